/*
 * Exercises the Server singleton against the HTTP server that Host runs. Each asynchronous call
 * gets a callback, either a Host.Answer or a local broadcast, and the test blocks on await() or
 * Host.until until it arrives. It then checks both the answer and the request bodies Host
 * recorded. The calls share state: they fill the AppList and CategoriesList singletons and
 * Server's remembered last search.
 */
package com.cyvibex.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.Host;
import standin.HostedTest;
import standin.StandInServer;

/**
 * The city-app server calls the jobs rest on, against the stand-in.
 */
public class ServerTest extends HostedTest {
    /**
     * The application Context is used both for every Server call and for registering the broadcast
     * receiver.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Turns the callback-based getApp into a blocking call. The Answer is handed over as the
     * callback, and await() returns it holding either a result or an error.
     */
    private Host.Answer<App> getApp(String id) {
        Host.Answer<App> answer = new Host.Answer<>();
        Server.getInstance().getApp(id, mContext, answer);
        return answer.await();
    }

    @Test
    public void getAppSavesANewAppAndAnswersTheSavedOneWhenNotModified() throws Exception {
        App app = getApp("@library").result;
        assertEquals("Town library", app.getTitle());
        // last("/app") gives the most recent body posted to that path. The first fetch sends
        // parentId "1" and no lastModificationDate, because nothing has been saved yet.
        JsonObject sent = Host.server().last("/app").json();
        assertEquals("1", sent.get("parentId").getAsString());
        assertFalse(sent.has("lastModificationDate"));
        // The fetched app is now stored in AppList under "@library", and its own public id is kept
        // without the "@".
        assertEquals("library", AppList.getInstance().getApp("@library").getPublicId());

        Thread.sleep(2100);
        Host.Answer<App> again = getApp("@library");
        // The second request carries the saved app's lastModificationDate "1". The answer comes
        // back with no error and the saved title, so the app kept from the first fetch is what is
        // returned.
        assertEquals("1", Host.server().last("/app").json().get("lastModificationDate").getAsString());
        assertNull(again.error);
        assertEquals("Town library", again.result.getTitle());
    }

    @Test
    public void getAppTurnsServerErrorsIntoMessages() {
        // Server failures arrive as an error whose message is one of Server's constants. Here they
        // are an unknown id, an app under another parent, and a request forced to fail.
        assertEquals(Server.SERVER_LOAD_CONTENT_NOT_EXISTS, getApp("@nowhere").error.getMessage());
        assertEquals(Server.SERVER_LOAD_APP_NOT_PARENT, getApp("@museum").error.getMessage());
        // failNext makes the next request to "/app" fail, so the "@pharmacy" fetch ends in an
        // error with no result.
        Host.server().failNext("/app");
        Host.Answer<App> failed = getApp("@pharmacy");
        assertEquals(Server.SERVER_LOAD_APP_ERROR, failed.error.getMessage());
        assertNull(failed.result);
    }

    @Test
    public void searchAppFiltersByTextAndFillsTheSuggestionsCursor() {
        Server.SearchConfiguration config = new Server.SearchConfiguration();
        // The search is filtered by text. The position is what the distance of each result is
        // computed from.
        config.text = "pool";
        config.lat = 43.2466;
        config.lon = -1.9924;
        Host.Answer<Boolean> answer = new Host.Answer<>();
        Server.getInstance().searchApp(config, mContext, answer);
        answer.await();

        List<App> result = Server.getInstance().getLastSearchResult();
        assertEquals(1, result.size());
        assertEquals("sports", result.get(0).getPublicId());
        // Distance is given as text; only its " m" ending is checked here.
        assertTrue(result.get(0).getDistance().endsWith(" m"));
        // The same results are also exposed as a Cursor for search suggestions, with a "title"
        // column.
        Cursor cursor = Server.getInstance().getLastSearchResultAsCursor();
        assertTrue(cursor.moveToFirst());
        assertEquals("Sports centre", cursor.getString(cursor.getColumnIndex("title")));
        // Server keeps the very configuration object passed in, not an equal copy.
        assertSame(config, Server.getInstance().getLastSearchConfiguration());
    }

    @Test
    public void getCategoriesFillsTheListAndTellsTheSearch() {
        // A one-element array lets the anonymous receiver set a flag the test can read.
        boolean[] told = {false};
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0] = true;
            }
        }, new IntentFilter(Server.SERVER_DID_LOAD_CATEGORIES));
        // Creates the list that the category fetch fills.
        CategoriesList.initInstance();
        Server.getInstance().getCategoriesAsync("1");
        // Polls until the SERVER_DID_LOAD_CATEGORIES broadcast has been received.
        Host.until(() -> told[0]);
        assertEquals(5, CategoriesList.getInstance().getAll().size());
        assertEquals("Culture", CategoriesList.getInstance().getCategory("culture").getName());
    }
}
