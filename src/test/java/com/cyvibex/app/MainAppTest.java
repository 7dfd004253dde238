/*
 * Drives the main app's screens through Robolectric. Each test builds a SplashActivity, a
 * MainActivity or an AppActivity for a given public id, then taps rows and buttons through
 * Screens. It then checks the fragment shown, the dialog raised, the intent started, or the state
 * kept in AppList and Config. Tests that raise several dialogs clear ShadowAlertDialog between
 * them, because Screens.dialog returns the latest alert that is showing. Host.server records
 * requests and can be told to fail the next one, which the load-error test uses to reach the retry
 * and offline paths.
 */
package com.cyvibex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.cyvibex.core.activity.AppActivity;
import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.fragments.TextFragment;
import com.cyvibex.core.model.AppList;
import com.cyvibex.core.model.Config;
import com.cyvibex.core.model.Server;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Properties;

import standin.Host;
import standin.HostedTest;

/**
 * The main app around its contents: actions, the app menu, privacy notice, languages, secondary
 * apps, back navigation and the errors of loading an app.
 */
public class MainAppTest extends HostedTest {

    private static AppActivity secondary(String id) {
        Intent intent = new Intent().putExtra(AppActivity.APP_PUBLIC_ID, id);
        return Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    private static MenuItem item(Menu menu, int id) {
        return menu.findItem(id);
    }

    @Test
    public void splashShowsTheBrandAndOpensTheMainScreenOnceTheAppIsLoaded() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Only the brand image is shown; the large sponsor image stays gone.
        assertEquals(android.view.View.VISIBLE, splash.findViewById(R.id.imageview_brand).getVisibility());
        assertEquals(android.view.View.GONE, splash.findViewById(R.id.imageview_sponsor_big).getVisibility());
        // Screens.started waits for the next intent the splash starts, skipping permission
        // requests, and that intent must target MainActivity.
        Intent next = Screens.started(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The last request to the server's app endpoint must have asked for the main app's public
        // id.
        assertEquals("@urnieta", Host.server().last("/app").json().get("id").getAsString());
    }

    @Test
    public void actionsDriveTheMainScreen() {
        MainActivity main = Screens.start();
        // Each pair is a home row's content id and the fragment class it must put in the
        // container. After each one, back must bring the home content back to the resumed state
        // before the next row is tapped.
        Object[][] actions = {{"urn-ac-of", FavoritesFragment.class}, {"urn-ac-or", RecentFragment.class},
                {"urn-ac-osc", SearchFragment.class}, {"urn-ac-oqr", QrFragment.class}};
        for (Object[] action : actions) {
            Screens.open(main, (String) action[0]);
            Host.until(() -> ((Class<?>) action[1]).isInstance(main.getSupportFragmentManager().findFragmentById(R.id.container)));
            main.onBackPressed();
            Host.until(() -> Screens.shown(main, "urn-home") != null);
        }
        // This row also opens SearchFragment, but its tab host must switch to the tab tagged MAP.
        Screens.open(main, "urn-ac-osm");
        Host.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchFragment);
        android.widget.TabHost tabs = main.findViewById(R.id.tab_host);
        Host.until(() -> "MAP".equals(tabs.getCurrentTabTag()));
        main.onBackPressed();
        Host.until(() -> Screens.shown(main, "urn-home") != null);
        Screens.open(main, "urn-ac-om");
        // The menu row must open the navigation drawer; the condition is checked through
        // Host.untilDrawn on the decor view.
        Host.untilDrawn(main.getWindow().getDecorView(), () -> ((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.navigation_drawer)));
        main.onBackPressed();
        // The current AppFragment is kept so the check can show that the go-to-home row puts a new
        // AppFragment instance in the container, not just the old one's home.
        AppFragment before = Screens.mainApp(main);
        Screens.open(main, "urn-ac-gth");
        Host.until(() -> Screens.mainApp(main) != before && Screens.shown(main, "urn-home") != null);
    }

    @Test
    public void appMenuSavesFavoritesAndLeavesTheApp() {
        MainActivity main = Screens.start();
        AppFragment app = Screens.mainApp(main);
        // A RoboMenu is inflated with the app menu and prepared as the activity would prepare it,
        // so item visibility can be read without an action bar.
        Menu menu = new RoboMenu(main);
        main.getMenuInflater().inflate(com.cyvibex.core.R.menu.app, menu);
        com.cyvibex.core.helper.AppUI.configureMenu(menu, app.getApp());
        app.onCreateOptionsMenu(menu, main.getMenuInflater());
        // Only the item that changes the app's state is shown.
        assertTrue(item(menu, R.id.action_add_favorites).isVisible());
        assertFalse(item(menu, R.id.action_remove_favorites).isVisible());

        // Choosing add marks the app as a favorite in AppList. onCreateOptionsMenu is called again
        // so visibility follows the new state, swapping the add and remove items.
        app.onOptionsItemSelected(item(menu, R.id.action_add_favorites));
        assertTrue(AppList.getInstance().getApp("urnieta").isFavorite());
        app.onCreateOptionsMenu(menu, main.getMenuInflater());
        assertFalse(item(menu, R.id.action_add_favorites).isVisible());
        assertTrue(item(menu, R.id.action_remove_favorites).isVisible());
        app.onOptionsItemSelected(item(menu, R.id.action_remove_favorites));
        assertFalse(AppList.getInstance().getApp("urnieta").isFavorite());

        // Each remaining action leaves the app through an intent. Screens.started takes intents in
        // the order they were started, so each one is read right after its item is chosen.
        app.onOptionsItemSelected(item(menu, R.id.action_phone));
        assertEquals("tel:+34943550000", Screens.started(main).getDataString());
        app.onOptionsItemSelected(item(menu, R.id.action_map));
        assertTrue(Screens.started(main).getDataString().startsWith("geo:43.2466,-1.9924"));
        app.onOptionsItemSelected(item(menu, R.id.action_email));
        assertNotNull(Screens.started(main));
        app.onOptionsItemSelected(item(menu, R.id.action_contact));
        assertEquals(Intent.ACTION_INSERT, Screens.started(main).getAction());
        app.onOptionsItemSelected(item(menu, R.id.action_share));
        // Sharing goes through a chooser whose EXTRA_INTENT holds the share intent. Its text ends
        // with the server's app address followed by the public id.
        Intent share = Screens.started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Server.SERVER_APP_URL + "@urnieta"));
    }

    @Test
    public void languageButtonShowsTheChosenLanguagesContent() {
        MainActivity main = Screens.start();
        main.findViewById(R.id.localeButton).performClick();
        AlertDialog languages = Screens.dialog();
        // Item 1 of the language dialog is the second language. After choosing it, the home
        // content is awaited under its id with the language suffix, and Config keeps the chosen
        // locale.
        shadowOf(languages).clickOnItem(1);
        Screens.await(main, "urn-home-eu");
        assertEquals("eu", Config.getInstance().getSelectedLocale());
    }

    @Test
    public void privacyNoticeComesBeforeTheFirstContent() {
        // The privacy notice comes up before any content. The home becomes resumed only after the
        // positive button, which also records the confirmation on the app in AppList.
        AppActivity cinema = secondary("@cinema");
        AlertDialog notice = Screens.dialog();
        assertEquals(cinema.getString(com.cyvibex.core.R.string.dialog_rgpd_message), shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(cinema, "cin-home");
        assertTrue(AppList.getInstance().getApp("cinema").hasConfirmedRGPD());
    }

    @Test
    public void secondaryAppOpensInAppActivityOrInTheMainWindow() throws Exception {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-related");
        // With the default config, the related row starts an intent. Building an AppActivity from
        // that same intent shows the library's home.
        Intent intent = Screens.started(main);
        AppActivity library = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
        Screens.await(library, "lib-home");

        // Config keeps its values in a private Properties field. Setting appInApp there through
        // reflection makes the same row open the related app inside the main window, with a
        // secondary button carrying its title.
        java.lang.reflect.Field properties = Config.class.getDeclaredField("mProperties");
        properties.setAccessible(true);
        ((Properties) properties.get(Config.getInstance())).setProperty("appInApp", "true");
        Screens.open(main, "urn-related");
        Host.until(() -> Screens.shown(main, "lib-home") != null);
        assertEquals("Town library", ((android.widget.Button) main.findViewById(R.id.buttonSecondary)).getText().toString());
    }

    @Test
    public void backReturnsThroughContentsAndCloseFirstContentFinishes() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-feed");
        Screens.await(main, "urn-feed");
        // Back from a content reached from home returns to home.
        main.onBackPressed();
        Screens.await(main, "urn-home");
        // The home button goes back to the first content from deeper ones.
        Screens.open(main, "urn-feed");
        Screens.await(main, "urn-feed");
        // A RoboMenuItem with android.R.id.home is passed as the up action of the action bar.
        Screens.mainApp(main).onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        Screens.await(main, "urn-home");

        // The notice app's first content is an alert whose buttons are rows of a list. Its last
        // row closes the content, and because this is the first content, the activity finishes.
        AppActivity notice = secondary("@notice");
        AlertDialog alert = Screens.dialog();
        ListView buttons = alert.findViewById(com.cyvibex.core.R.id.listView);
        // The row's view is built through the adapter and clicked directly, so the click handler
        // set on that view runs.
        buttons.getAdapter().getView(buttons.getAdapter().getCount() - 1, null, buttons).performClick();
        assertTrue(notice.isFinishing());

        // A second AppActivity for the same app shows the alert again. Its first row opens a text
        // content, and up from there finishes the activity.
        AppActivity again = secondary("@notice");
        ListView first = Screens.dialog().findViewById(com.cyvibex.core.R.id.listView);
        first.getAdapter().getView(0, null, first).performClick();
        assertTrue(Screens.await(again, "not-text") instanceof TextFragment);
        again.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(again.isFinishing());
    }

    @Test
    public void loadErrorsOfferRetryOfflineBrowserAndTellMissingApps() throws Exception {
        AppActivity missing = secondary("@nowhere");
        // An unknown public id gets the not-exists message.
        assertEquals(missing.getString(com.cyvibex.core.R.string.dialog_content_not_exists), shadowOf(Screens.dialog()).getMessage().toString());
        // Resetting clears the latest alert, so the next Screens.dialog waits for the next app's
        // dialog instead of returning this one.
        ShadowAlertDialog.reset();

        AppActivity museum = secondary("@museum");
        // For this app, the positive button opens the app's web address through a browser intent.
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Server.SERVER_APP_URL + "@museum", Screens.started(museum).getDataString());
        ShadowAlertDialog.reset();

        // The next request to the app endpoint fails, so the bakery shows an error dialog. Its
        // positive button retries, and the retry shows the home.
        Host.server().failNext("/app");
        AppActivity broken = secondary("@bakery");
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(broken, "bak-home");
        ShadowAlertDialog.reset();

        // A little over two seconds pass between the two failing loads of the same app. This time
        // the negative button is labeled for browsing offline, and clicking it still shows the
        // home.
        Thread.sleep(2100);
        Host.server().failNext("/app");
        AppActivity offline = secondary("@bakery");
        AlertDialog error = Screens.dialog();
        assertEquals(offline.getString(com.cyvibex.core.R.string.dialog_browse_offline), error.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.await(offline, "bak-home");
    }
}
