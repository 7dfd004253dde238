/*
 * Opens the favorites screen while no app is a favorite, then marks the main app as a favorite and
 * saves it. The list that is already shown must grow to that one entry without being opened again.
 */
package com.cyvibex.app;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppList;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Host;
import standin.HostedTest;

public class FavoritesFragmentTest extends HostedTest {

    /** AppList's LIST_UPDATE_NOTIFICATION reaches the open favorites list, which reloads. */
    @Test
    public void savingAFavoriteRefreshesTheOpenList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The favorites button is clicked only after the app list holds the main app, so the later
        // lookup of the same id finds it.
        Host.until(() -> AppList.getInstance().getApp("urnieta") != null);
        main.findViewById(R.id.btnFavorite).performClick();
        Host.until(() -> main.findViewById(R.id.list_view) != null);
        ListView list = main.findViewById(R.id.list_view);
        assertEquals(0, list.getAdapter().getCount());

        App app = AppList.getInstance().getApp("urnieta");
        app.setFavorite(true);
        app.save();
        Host.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Urnieta", ((App) list.getAdapter().getItem(0)).getTitle());
    }
}
