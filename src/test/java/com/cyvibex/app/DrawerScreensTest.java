/*
 * Robolectric tests of MainActivity's drawer screens: search with its suggestions, activity grid,
 * category web page and map tab; favorites and recents; notifications; what the drawer shows; and
 * push messages through FirebasePushMessagingService. Helpers find a view by type in the tree,
 * open search, write Config properties through reflection, and grant location with a simulated fix
 * in the town square. Tests wait on Host.until for server answers and read the requests
 * Host.server() recorded to check what the app sent. A value written with setConfig stays in the
 * Config singleton for the rest of that test.
 */
package com.cyvibex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.appcompat.widget.SearchView;

import com.cyvibex.core.activity.AppActivity;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppList;
import com.cyvibex.core.model.Config;
import com.cyvibex.core.model.PushStore;
import com.cyvibex.core.model.Server;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Properties;

import standin.Host;
import standin.HostedTest;

/**
 * The screens of the drawer (search, favorites, recents, notifications) and push messages.
 */
public class DrawerScreensTest extends HostedTest {

    /**
     * Depth-first in child order, the root included; returns the first view of the type, or null
     * when none is found.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static SearchView openSearch(MainActivity main) {
        main.findViewById(R.id.btnSearch).performClick();
        // The search screen is built by a fragment transaction, so the search view and the grid
        // are waited for together.
        Host.until(() -> find(main.getWindow().getDecorView(), SearchView.class) != null && main.findViewById(R.id.grid_view) != null);
        return find(main.getWindow().getDecorView(), SearchView.class);
    }

    private static void setConfig(String key, String value) throws Exception {
        // Writes straight into Config's private mProperties, so any later read of that key gets
        // the new value.
        java.lang.reflect.Field properties = Config.class.getDeclaredField("mProperties");
        properties.setAccessible(true);
        ((Properties) properties.get(Config.getInstance())).setProperty(key, value);
    }

    /** The person allows the location, and is in the town square. */
    private static void inTheSquare() {
        // Location is granted before the fix is simulated, so the app may read it as soon as it
        // asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location here = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
        here.setLatitude(43.2466);
        here.setLongitude(-1.9924);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        // Every provider is enabled and gets its own copy of the fix under its name, so whichever
        // provider the app reads has the same point.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setProviderEnabled(provider, true);
            here.setProvider(provider);
            shadowOf(locations).simulateLocation(new android.location.Location(here));
        }
    }

    @Test
    public void typingSearchesFromWhereTheUserIsAndASuggestionFillsTheQuery() throws Exception {
        inTheSquare();
        MainActivity main = Screens.start();
        SearchView search = openSearch(main);
        search.setQuery("pool", false);
        // Setting the query sends the search; one suggestion means the answer has arrived.
        Host.until(() -> search.getSuggestionsAdapter().getCount() == 1);
        com.google.gson.JsonObject sent = Host.server().last("/search").json();
        assertEquals("pool", sent.get("text").getAsString());
        // The request carries the simulated latitude, so the search runs from where the person is.
        assertEquals(43.2466, sent.getAsJsonObject("geo").get("lat").getAsDouble(), 0);
        // The result's distance is given from the simulated position and formatted in metres.
        assertEquals("262 m", Server.getInstance().getLastSearchResult().get(0).getDistance());
        Cursor suggestion = search.getSuggestionsAdapter().getCursor();
        suggestion.moveToFirst();
        // Column 2 of the suggestion cursor holds the title that the row view shows.
        assertEquals("Sports centre", suggestion.getString(2));
        View row = search.getSuggestionsAdapter().getView(0, null, (ViewGroup) search.getParent());
        assertEquals("Sports centre", Screens.text(row, R.id.autocomplete_item_title));
        // SearchView's listener is private, so reflection calls it as a tap on the first
        // suggestion would.
        java.lang.reflect.Field listener = SearchView.class.getDeclaredField("mOnSuggestionListener");
        listener.setAccessible(true);
        ((SearchView.OnSuggestionListener) listener.get(search)).onSuggestionClick(0);
        assertEquals("Sports centre", search.getQuery().toString());

        // A search that finds nothing leaves no tile of the one before enabled.
        search.setQuery("zzz", false);
        Host.until(() -> Server.getInstance().getLastSearchResult().isEmpty());
        GridView grid = main.findViewById(R.id.grid_view);
        // Every tile is disabled, so nothing from the earlier search can still be opened.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) assertFalse(grid.getAdapter().isEnabled(i));
        assertEquals(View.VISIBLE, main.findViewById(R.id.label).getVisibility());
    }

    @Test
    public void activityGridOpensTheAppsOfATile() {
        MainActivity main = Screens.start();
        SearchView search = openSearch(main);
        // An empty query returns all seven results, which fill the grid.
        search.setQuery("", false);
        GridView grid = main.findViewById(R.id.grid_view);
        Host.until(() -> Server.getInstance().getLastSearchResult().size() == 7);
        int culture = -1;
        // The tile is found by activity id, since the test does not fix the grid's order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((com.cyvibex.core.model.Activity) grid.getAdapter().getItem(i)).getId() == 5) culture = i;
        }
        assertTrue(grid.getAdapter().isEnabled(culture));
        grid.performItemClick(null, culture, 0);
        Host.until(() -> main.findViewById(R.id.list_view) != null);
        ListView apps = main.findViewById(R.id.list_view);
        assertEquals(1, apps.getAdapter().getCount());
        apps.performItemClick(null, 0, 0);
        // Opening an app from the list starts AppActivity with the "@" public id.
        assertEquals("@library", Screens.started(main).getStringExtra(AppActivity.APP_PUBLIC_ID));
    }

    /**
     * Copies the current configuration and swaps orientation and width and height, so the change
     * looks like a rotated device.
     */
    private static android.content.res.Configuration turned(MainActivity main) {
        android.content.res.Configuration turned = new android.content.res.Configuration(main.getResources().getConfiguration());
        turned.orientation = turned.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? android.content.res.Configuration.ORIENTATION_PORTRAIT : android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        int width = turned.screenWidthDp;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = width;
        return turned;
    }

    /** The screens hold what they show, so turning the device keeps them and what they do. */
    @Test
    public void turningTheDeviceKeepsTheContentAndSearchScreens() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Screens.launch();
        MainActivity main = controller.get();
        Screens.open(main, "urn-image");
        androidx.fragment.app.Fragment image = Screens.await(main, "urn-image");
        controller.configurationChange(turned(main));
        // The same activity instance and fragment after the change mean MainActivity handled the
        // change without being recreated.
        assertTrue(controller.get() == main && Screens.shown(main, "urn-image") == image);

        openSearch(main).setQuery("", false);
        GridView grid = main.findViewById(R.id.grid_view);
        Host.until(() -> Server.getInstance().getLastSearchResult().size() == 7);
        // The grid is turned with its results loaded, then a tile is clicked, checking its click
        // still works after the change.
        controller.configurationChange(turned(main));
        int all = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The tile with activity id -1 opens every result.
            if (((com.cyvibex.core.model.Activity) grid.getAdapter().getItem(i)).getId() == -1) all = i;
        }
        grid.performItemClick(null, all, 0);
        Host.until(() -> main.findViewById(R.id.list_view) != null);
        controller.configurationChange(turned(main));
        // After another turn the list still holds all seven results.
        assertEquals(7, ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount());

        // Without a menu there is no drawer toggle to tell of the change.
        setConfig("menu", "false");
        // A MainActivity built after menu is set to false has no drawer toggle; the configuration
        // change must still be handled on the same instance.
        org.robolectric.android.controller.ActivityController<MainActivity> plain = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = plain.get();
        plain.configurationChange(turned(before));
        assertTrue(plain.get() == before);
    }

    @Test
    public void categoryPageGetsTheResultsAndOpensWhatItIsToldTo() throws Exception {
        // Custom categories are switched on and loaded before MainActivity starts, so search opens
        // the web page instead of the grid.
        setConfig("hasCustomCategories", "true");
        com.cyvibex.core.model.CategoriesList.initInstance();
        Server.getInstance().getCategoriesAsync("1");
        Host.until(() -> !com.cyvibex.core.model.CategoriesList.getInstance().isEmpty());
        MainActivity main = Screens.start();
        main.findViewById(R.id.btnSearch).performClick();
        Host.until(() -> main.findViewById(R.id.webview) != null);
        WebView page = main.findViewById(R.id.webview);
        find(main.getWindow().getDecorView(), SearchView.class).setQuery("", false);
        Host.until(() -> Server.getInstance().getLastSearchResult().size() == 7);
        // The page is told the search data has ended; only then is the categories broadcast sent.
        Host.until(() -> shadowOf(page).getLastLoadedUrl().equals("javascript:endUpdatesDataSource()"));
        // The page reads the categories as the JSON they are, a name's quotes included.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("SERVER_DID_LOAD_CATEGORIES"));
        Host.until(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:setCategories('"));
        // Strips the javascript wrapper, leaving the quoted literal handed to setCategories.
        String literal = shadowOf(page).getLastLoadedUrl().replaceFirst("^javascript:setCategories\\('(.*)'\\)$", "$1");
        // Removing one level of backslash escapes gives JSON that must parse and keep a category
        // name's inner quotes.
        assertTrue(new org.json.JSONArray(literal.replaceAll("\\\\(.)", "$1")).toString().contains("Food and \\\"pintxos\\\""));
        // A js-apps-custom link is handled by the app, which opens a list of the apps named in
        // publicIds, two here.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "js-apps-custom://?name=Culture&color=%237B1FA2&publicIds=library,cinema"));
        Host.until(() -> main.findViewById(R.id.list_view) != null);
        assertEquals(2, ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount());
        // A js-app link opens that app directly.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "js-app://?@bakery"));
        assertEquals("@bakery", Screens.started(main).getStringExtra(AppActivity.APP_PUBLIC_ID));
    }

    @Test
    public void mapTabShowsTheResultsAndTheirPanelOpensTheApp() {
        inTheSquare();
        MainActivity main = Screens.start();
        SearchView search = openSearch(main);
        search.setQuery("zzz", false);
        // Waiting for the zzz request and its empty result means the map tab opens with nothing
        // found.
        Host.until(() -> "zzz".equals(Host.server().last("/search").json().get("text").getAsString())
                && Server.getInstance().getLastSearchResult().isEmpty());
        ((TabHost) main.findViewById(R.id.tab_host)).setCurrentTabByTag("MAP");
        Host.until(() -> main.findViewById(R.id.mapview) != null);
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.mapview)).getMapAsync(m -> map[0] = m);
        // With nothing found the map stays where the person is.
        Host.until(() -> map[0] != null && map[0].isMyLocationEnabled());
        // The camera is centred on the simulated longitude at zoom 16.
        assertEquals(-1.9924, map[0].getCameraPosition().target.longitude, 1e-9);
        assertEquals(16, map[0].getCameraPosition().zoom, 0);

        search.setQuery("a", false);
        // The query "a" gives five markers; their positions pick the library and the cinema below.
        Host.until(() -> map[0].getMarkers().size() == 5);
        for (com.google.android.gms.maps.model.Marker marker : map[0].getMarkers()) {
            // The exact latitude selects the library's marker, and clicking it shows the info
            // panel.
            if (marker.getPosition().latitude == 43.2470) map[0].performMarkerClick(marker);
        }
        View panel = main.findViewById(R.id.background_view_info_window);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.performClick();
        assertEquals("Town library", Screens.text(panel, R.id.textview_title_info_window));
        assertEquals("@library", Screens.started(main).getStringExtra(AppActivity.APP_PUBLIC_ID));
        // The cinema has no logo: the library's is not left in the panel.
        android.widget.ImageView logo = panel.findViewById(R.id.imageview_avatar_info_window);
        // The library's logo must have loaded before the cinema is picked, so the null check
        // proves it was cleared and not merely still loading.
        Host.until(() -> logo.getDrawable() != null);
        for (com.google.android.gms.maps.model.Marker marker : map[0].getMarkers()) {
            if (marker.getPosition().latitude == 43.26) map[0].performMarkerClick(marker);
        }
        assertEquals("Cinema", Screens.text(panel, R.id.textview_title_info_window));
        assertNull(logo.getDrawable());

        // The town notice has no address, so the map has nothing to show for it.
        search.setQuery("notice", false);
        // One result with no markers means the result has no address to place on the map.
        Host.until(() -> Server.getInstance().getLastSearchResult().size() == 1 && map[0].getMarkers().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.textview_no_results).getVisibility());
    }

    @Test
    public void favoritesAndRecentsListSavedAppsNewestFirst() throws Exception {
        MainActivity main = Screens.start();
        // Both apps are fetched and saved as favorites, bakery first and library second.
        for (String id : new String[]{"bakery", "library"}) {
            Host.Answer<App> answer = new Host.Answer<>();
            Server.getInstance().getApp("@" + id, main, answer);
            App app = answer.await().result;
            app.setFavorite(true);
            app.save();
            // The pause gives the two saves different times, which decides the newest-first order.
            Thread.sleep(5);
        }
        main.findViewById(R.id.btnFavorite).performClick();
        Host.until(() -> main.findViewById(R.id.list_view) != null && ((ListView) main.findViewById(R.id.list_view)).getAdapter().getCount() == 2);
        ListView favorites = main.findViewById(R.id.list_view);
        // The app saved last, the library, is listed first.
        assertEquals("library", ((App) favorites.getAdapter().getItem(0)).getPublicId());
        favorites.performItemClick(null, 1, 0);
        assertEquals("@bakery", Screens.started(main).getStringExtra(AppActivity.APP_PUBLIC_ID));
        favorites.getAdapter().getView(0, null, favorites).findViewById(R.id.buttonOptions).performClick();
        android.widget.PopupMenu options = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The row's options popup is answered directly to remove that favorite.
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().findItem(R.id.action_remove_favorites));
        Host.until(() -> favorites.getAdapter().getCount() == 1);

        main.findViewById(R.id.btnRecent).performClick();
        Host.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RecentFragment);
        RecentFragment recent = (RecentFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        Host.until(() -> ((ListView) recent.getView().findViewById(R.id.list_view)).getAdapter().getCount() >= 2);
        // Removing all recents asks for confirmation, and the list empties only after the positive
        // button.
        recent.onOptionsItemSelected(new RoboMenuItem(R.id.action_remove));
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> ((ListView) recent.getView().findViewById(R.id.list_view)).getAdapter().getCount() == 0);
    }

    @Test
    public void notificationsListTheServersAndOpenTheirContent() throws Exception {
        MainActivity main = Screens.start();
        main.findViewById(R.id.btnNotifications).performClick();
        // Two notifications mean the server's list has loaded.
        Host.until(() -> main.findViewById(R.id.listView) != null && ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount() == 2);
        ListView list = main.findViewById(R.id.listView);
        assertEquals("The festival starts on Friday", Screens.text(list.getAdapter().getView(0, null, list), R.id.txt_name));
        list.performItemClick(null, 0, 0);
        // Clicking a notification opens its content.
        Screens.await(main, "urn-feed");

        // Another user has none: the list that showed two is emptied.
        setConfig("userId", "2");
        main.findViewById(R.id.btnNotifications).performClick();
        Host.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationsFragment);
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ListView none = screen.findViewById(R.id.listView);
        // Waits for the request with the new user id, so the empty list below is that user's
        // answer.
        Host.until(() -> "2".equals(Host.server().last("/notifications").json().get("userId").getAsString()));
        // Both the adapter and the drawn children must be empty, so no row of the earlier list
        // stays on screen.
        Host.untilDrawn(main.getWindow().getDecorView(), () -> none.getAdapter().getCount() == 0 && none.getChildCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textView).getVisibility());
    }

    @Test
    public void drawerShowsTheSecondaryAppAndHidesWhatTheSettingsHide() {
        MainActivity main = Screens.start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.localeButton).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnContentIntegrator).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txt_powered).getVisibility());
        // OPEN_APP carries the public id without "@", as LinkToContent sends it; MainActivity
        // opens it as AppActivity with "@" added.
        Intent open = new Intent("OPEN_APP").putExtra("OPEN_APP_PUBLIC_ID", "library");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(main).sendBroadcast(open);
        assertEquals("@library", Screens.started(main).getStringExtra(AppActivity.APP_PUBLIC_ID));
    }

    @Test
    public void pushIsStoredNotifiedAndShownOnTheNextResume() {
        FirebasePushMessagingService service = Robolectric.setupService(FirebasePushMessagingService.class);
        // A message is both shown as a notification and stored in PushStore.
        service.onMessageReceived(new RemoteMessage.Builder("town@fcm").addData("text", "Road closed").addData("contentId", "urn-map").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Road closed", shadowOf(notification).getContentText().toString());

        assertEquals("urn-map", new PushStore(RuntimeEnvironment.getApplication()).getPush().contentId);

        org.robolectric.android.controller.ActivityController<MainActivity> controller = Screens.launch();
        MainActivity main = controller.get();
        // A message that arrives while MainActivity is paused is shown as a dialog on resume.
        controller.pause();
        service.onMessageReceived(new RemoteMessage.Builder("town@fcm").addData("text", "Road closed").addData("contentId", "urn-map").build());
        controller.resume();
        android.app.AlertDialog dialog = Screens.dialog();
        assertEquals("Road closed", shadowOf(dialog).getMessage().toString());
        // Accepting the dialog opens the message's content.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.await(main, "urn-map");

        controller.pause();
        // A message with a number and no content id opens the incidences list when accepted.
        service.onMessageReceived(new RemoteMessage.Builder("town@fcm").addData("text", "Your incidence changed").addData("number", "7").build());
        controller.resume();
        Screens.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.belrenia.core.fragments.IncidencesFragment);

        // A new token is stored and sent to the server as the udid of the registerPush request.
        service.onNewToken("token-1");
        assertEquals("token-1", new PushStore(main).getToken());
        assertEquals("token-1", Host.server().last("/registerPush").json().get("udid").getAsString());
        assertNotNull(main);
    }
}
