/*
 * Opens each kind of content from the main app's home through Screens.open and checks what a
 * person would meet or what leaves the app. The checks cover the fragment resumed under the
 * content id, what its WebView loaded, the dialog shown, markers on the map, the rows of a layout,
 * or the intent started. Helpers read the GoogleMap from any SupportMapFragment, send a down and
 * up touch, and make a RecyclerView bind its holders again. Some tests grant storage permissions,
 * set the default time zone or use screen qualifiers before the activity starts, so those settings
 * already hold when the content is built.
 */
package com.cyvibex.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvibex.app.MainActivity;
import com.cyvibex.app.Screens;
import com.cyvibex.core.R;
import com.cyvibex.core.activity.AppActivity;
import com.cyvibex.core.activity.GiActivity;
import com.cyvibex.core.activity.ImageGalleryActivity;
import com.cyvibex.core.model.WebViewFileChooser;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.TimeZone;

import standin.Host;
import standin.HostedTest;

/**
 * Each content kind, opened from the main app's home list as a person would.
 */
public class ContentScreensTest extends HostedTest {

    /**
     * The one-element array lets the async callback hand the map out of the lambda. The method
     * returns only once the map has at least one marker, so callers can read markers at once.
     */
    private static GoogleMap map(MainActivity main) {
        GoogleMap[] map = new GoogleMap[1];
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportMapFragment) ((SupportMapFragment) f).getMapAsync(m -> map[0] = m);
        }
        Host.until(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        return map[0];
    }

    /** A finger down and up near the view's corner. */
    private static void tap(View view) {
        // Both events share one down time and are 50 ms apart, at point (10, 10) with no meta
        // state.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void alertButtonGoesToItsLink() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-alert");
        AlertDialog dialog = Screens.dialog();
        ListView buttons = dialog.findViewById(R.id.listView);
        // The alert's message and its single button row come from the content. Clicking the row's
        // view goes to the linked map content.
        assertEquals("The main street is closed this week.", Screens.text(dialog.getWindow().getDecorView(), R.id.textViewMessage));
        assertEquals(1, buttons.getAdapter().getCount());
        buttons.getAdapter().getView(0, null, buttons).performClick();
        Screens.await(main, "urn-map");
    }

    @Test
    public void webPageLoadsInAppAndOpensOutside() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-web");
        LinkFragment page = Screens.await(main, "urn-web");
        WebView web = page.getView().findViewById(R.id.webView);
        assertEquals("https://www.urnieta.example/", shadowOf(web).getLastLoadedUrl());
        // Two history entries are pushed so the back and forward buttons have pages to move
        // between: back lands on the first and forward on the second.
        shadowOf(web).pushEntryToHistory("https://www.urnieta.example/");
        shadowOf(web).pushEntryToHistory("https://www.urnieta.example/agenda");
        page.getView().findViewById(R.id.buttonBack).performClick();
        assertEquals("https://www.urnieta.example/", web.getUrl());
        page.getView().findViewById(R.id.buttonForward).performClick();
        assertEquals("https://www.urnieta.example/agenda", web.getUrl());
        // The open-outside action starts an intent for the starting address, not the page reached
        // by moving forward.
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_link_open));
        assertEquals("https://www.urnieta.example/", Screens.started(main).getDataString());
        main.onBackPressed();
        // This row's web content opens outside at once, as a view intent, with no fragment.
        Screens.open(main, "urn-web-out");
        Intent outside = Screens.started(main);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://www.urnieta.example/", outside.getDataString());
    }

    @Test
    public void webPageOpensOtherAppsAsABrowserWouldAndDownloadsAndPicksFiles() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Screens.start();
        Screens.open(main, "urn-web");
        LinkFragment page = Screens.await(main, "urn-web");
        WebView web = page.getView().findViewById(R.id.webView);

        ComponentName agenda = new ComponentName("com.example.calendar", "com.example.calendar.Agenda");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        links.addDataScheme("https");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(agenda);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(agenda, links);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "intent://www.urnieta.example/agenda#Intent;scheme=https;package=com.example.calendar;end"));
        Intent other = Screens.started(main);
        assertTrue(other.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(other.getComponent());

        // The file name comes from the Content-Disposition value, and the request queued with
        // DownloadManager has a destination ending in the Download folder with that name.
        shadowOf(web).getDownloadListener().onDownloadStart("https://www.urnieta.example/files/bylaws.pdf", "",
                "attachment; filename=\"bylaws.pdf\"", "application/pdf", 100);
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath().endsWith("/Download/bylaws.pdf"));

        // The person leaves the file picker without a file: the page hears null, once.
        Uri[][] picked = {{}};
        // picked starts as a non-null empty array, so a null afterwards shows the callback ran
        // with null.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, files -> picked[0] = files, null);
        // The cancel result is delivered for the picker intent the chooser started. Afterwards
        // WebViewFileChooser no longer holds the callback, so it cannot be answered twice.
        shadowOf(main).receiveResult(Screens.started(main), Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
        assertNull(WebViewFileChooser.getInstance().mUploadMessage);

        // A permission request that is interrupted answers with no results.
        page.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void imageLoadsFromTheServerAndTapFollowsItsLink() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-image");
        ImageFragment image = Screens.await(main, "urn-image");
        // The image counts as fetched once the server has a request for its resource path.
        Host.until(() -> Host.server().last("/resource/image/plaza") != null);
        it.sephiroth.android.library.imagezoom.ImageViewTouch view = image.getView().findViewById(R.id.imageView);
        // A tap on the zoomable image follows the image's link to the gallery.
        tap(view);
        Screens.await(main, "urn-gallery");
    }

    @Test
    public void callAndMailLeaveTheApp() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-call");
        // Calling starts a dial intent, which only fills in the number, rather than placing a
        // call.
        Intent call = Screens.started(main);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+34943550000", call.getDataString());
        Screens.open(main, "urn-mail");
        // Mail goes through a chooser; the send intent inside carries the recipient as the first
        // EXTRA_EMAIL entry.
        Intent chooser = Screens.started(main);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@urnieta.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void videoPlaysInTheWebViewWithoutTheYoutubeApp() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-video");
        VideoFragment video = Screens.await(main, "urn-video");
        String loaded = shadowOf((WebView) video.getView().findViewById(R.id.webView)).getLastLoadedUrl();
        // The loaded address is matched on the video id alone, and the address is the assertion's
        // message when the check fails.
        assertTrue(loaded, loaded.contains("urnieta01"));
    }

    @Test
    public void contactRowsDialAndAddToContacts() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-contact");
        ContactFragment contact = Screens.await(main, "urn-contact");
        ListView rows = contact.getView().findViewById(R.id.listView);
        // Rows are found by their shown value rather than by position; an index stays -1 if no row
        // shows that value.
        int phone = -1, mail = -1, web = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            String value = Screens.text(rows.getAdapter().getView(i, null, rows), R.id.textViewValue);
            if (value.equals("+34943550000")) phone = i;
            if (value.equals("info@urnieta.example")) mail = i;
            if (value.equals("www.urnieta.example")) web = i;
        }
        // performItemClick is given a null view, so the list's item click listener works only from
        // the position.
        rows.performItemClick(null, phone, phone);
        assertEquals("tel:+34943550000", Screens.started(main).getDataString());
        rows.performItemClick(null, mail, mail);
        assertEquals("info@urnieta.example", Screens.started(main).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        rows.performItemClick(null, web, web);
        // The web row's value has no scheme, and the opened address gains an http prefix.
        assertEquals("http://www.urnieta.example", Screens.started(main).getDataString());
        contact.onOptionsItemSelected(new RoboMenuItem(R.id.action_contact_save));
        assertEquals(Intent.ACTION_INSERT, Screens.started(main).getAction());
    }

    @Test
    public void contactFormShowsTheServersAnswer() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-form");
        ContactFormFragment form = Screens.await(main, "urn-form");
        // The form's view is a ScrollView whose first child stacks the fields. Fields are found by
        // their tags, the send button is the Button that is not a CheckBox (CheckBox extends
        // Button), and the result text is the last child.
        LinearLayout fields = (LinearLayout) ((ScrollView) form.getView()).getChildAt(0);
        Button send = null;
        TextView result = null;
        for (int i = 0; i < fields.getChildCount(); i++) {
            View v = fields.getChildAt(i);
            if ("name".equals(v.getTag())) ((EditText) v).setText("Ane");
            if (v instanceof Button && !(v instanceof CheckBox)) send = (Button) v;
            if (i == fields.getChildCount() - 1) result = (TextView) v;
        }
        // The first send carries a name and no message, and the result text then shows that the
        // message is required.
        send.performClick();
        TextView answer = result;
        Host.until(() -> answer.getVisibility() == View.VISIBLE);
        assertEquals("Message is required", answer.getText().toString());

        for (int i = 0; i < fields.getChildCount(); i++) {
            View v = fields.getChildAt(i);
            if ("message".equals(v.getTag())) ((EditText) v).setText("The lamp is broken");
            if ("consent".equals(v.getTag())) ((CheckBox) v).setChecked(true);
        }
        // The second send adds message and consent. The test never fills the topic, so the topic
        // the server received was set by the form itself.
        send.performClick();
        Host.until(() -> answer.getText().toString().equals("Your message was sent"));
        assertEquals("Streets", Host.server().last("/form").json().getAsJsonObject("fields").get("topic").getAsString());
    }

    @Test
    public void richTextShowsTheHtmlAndOpensAppLinksInside() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-text");
        TextFragment text = Screens.await(main, "urn-text");
        WebView web = (WebView) text.getView();
        // The HTML reaches the WebView through loadDataWithBaseURL, so it is read from the
        // shadow's last such call.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("A town in Gipuzkoa"));
        // An app-site address whose path is a dash and a content id is taken over and opened
        // inside the app as that content.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.appshowcase.com.example/-urn-map"));
        Screens.await(main, "urn-map");
    }

    @Test
    public void mapShowsMarkersTracksAndExternalSourcesAndFollowsLinks() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-map");
        MapFragment screen = Screens.await(main, "urn-map");
        GoogleMap map = map(main);
        // The content gives three markers and one track line on a hybrid map.
        assertEquals(3, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        Marker linkOnly = null, townHall = null;
        for (Marker marker : map.getMarkers()) {
            // A marker with no title follows its link on a plain click; the titled one follows its
            // link through an info window click.
            if (marker.getTitle() == null) linkOnly = marker;
            if ("Town hall".equals(marker.getTitle())) townHall = marker;
        }
        map.performMarkerClick(townHall);
        map.performInfoWindowClick(townHall);
        Screens.await(main, "urn-contact");
        // Coming back builds the map again, so markers are read again from the new GoogleMap
        // before the next click.
        main.onBackPressed();
        Screens.await(main, "urn-map");
        GoogleMap again = map(main);
        for (Marker marker : again.getMarkers()) if (marker.getTitle() == null) linkOnly = marker;
        again.performMarkerClick(linkOnly);
        Screens.await(main, "urn-gallery");
        assertNotNull(screen);
    }

    @Test
    public void galleryOpensTheFullScreenPagerAtTheTappedImage() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-gallery");
        ImageGalleryFragment gallery = Screens.await(main, "urn-gallery");
        GridView grid = gallery.getView().findViewById(R.id.gridView);
        assertEquals(3, grid.getAdapter().getCount());
        // Clicking position 1 starts the pager with the whole image list, and the pager built from
        // that intent opens at index 1 of 3.
        grid.performItemClick(null, 1, 1);
        Intent intent = Screens.started(main);
        ArrayList<String> images = intent.getStringArrayListExtra("IMAGE_LIST");
        assertTrue(images.get(1).endsWith("resource/image/church"));
        ImageGalleryActivity pager = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        androidx.viewpager.widget.ViewPager view = pager.findViewById(R.id.image_gallery);
        assertEquals(1, view.getCurrentItem());
        assertEquals(3, view.getAdapter().getCount());
    }

    @Test
    public void relatedAppOpensAsSecondaryApp() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-related");
        Intent intent = Screens.started(main);
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("@library", intent.getStringExtra(AppActivity.APP_PUBLIC_ID));
    }

    @Test
    public void calendarEventGoesToTheCalendar() {
        // The JVM default zone is changed and then restored in finally, so later tests see the old
        // zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            MainActivity main = Screens.start();
            Screens.open(main, "urn-event");
            Intent intent = Screens.started(main);
            assertEquals(Intent.ACTION_EDIT, intent.getAction());
            assertEquals("Town festival", intent.getStringExtra(CalendarContract.Events.TITLE));
            // The start is moved by the zone's offset, four hours back in July.
            assertEquals(1785369600000L - 4 * 3600000, intent.getLongExtra("beginTime", 0));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void feedRowOpensItsDetailWithTheDate() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-feed");
        FeedFragment feed = Screens.await(main, "urn-feed");
        ListView rows = feed.getView().findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        // The first row's detail is tagged with the item's address rather than a content id.
        FeedDetailFragment detail = Screens.await(main, "https://www.urnieta.example/news/1");
        String html = shadowOf((WebView) detail.getView()).getLastLoadDataWithBaseURL().data;
        // The ampersand in the title is escaped in the HTML, and the detail's WebView runs without
        // JavaScript.
        assertTrue(html.contains("<h1>New library hours &amp; events</h1>"));
        assertFalse(((WebView) detail.getView()).getSettings().getJavaScriptEnabled());
        // The expected date is produced by the same Tools formatting, so the check does not depend
        // on the locale or zone the test runs in.
        assertTrue(html.contains(com.cyvibex.core.tools.Tools.timestampToDateString(1765900800)));
    }

    @Test
    public void htmlSourceGetsTheOfflineStylesAndOpensAppLinksInside() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-source");
        SourceFragment source = Screens.await(main, "urn-source");
        WebView web = (WebView) source.getView();
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The source HTML gets its style and script libraries inlined rather than linked.
        assertTrue(html.contains("<style>/*! bulma.io v0.9.4 "));
        assertTrue(html.contains("<script>/*!\n * Vue.js v2.7.16\n"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.appshowcase.com.example/-urn-map"));
        Screens.await(main, "urn-map");
    }

    @Test
    public void layoutShowsEveryComponentWithHeaderAndFooter() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-layout");
        LayoutFragment layout = Screens.await(main, "urn-layout");
        RecyclerView items = layout.getView().findViewById(R.id.recyclerView);
        // The content has nine body rows, one header row and one footer row.
        assertEquals(9, items.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) layout.getView().findViewById(R.id.recyclerViewHeader)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) layout.getView().findViewById(R.id.recyclerViewFooter)).getAdapter().getItemCount());
        // The list is measured and laid out at 360 by 5000 pixels so its first rows exist as child
        // views. The first row's click goes to the gallery.
        items.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 360, 5000);
        items.getChildAt(0).performClick();
        Screens.await(main, "urn-gallery");
    }

    /** A quick refresh of the same data: each holder is bound again. */
    private static void refresh(RecyclerView items) {
        // notifyDataSetChanged followed by an exact measure and layout at the current size makes
        // the RecyclerView bind each visible holder again at once.
        items.getAdapter().notifyDataSetChanged();
        items.measure(View.MeasureSpec.makeMeasureSpec(items.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(items.getHeight(), View.MeasureSpec.EXACTLY));
        items.layout(items.getLeft(), items.getTop(), items.getRight(), items.getBottom());
    }

    /**
     * Buttons fill every row they need, a map takes its given height, and a quick refresh that binds
     * each component again changes no width, adds no second map, timer or tap.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h3000dp")
    public void layoutComponentsKeepTheirShapeWhenBoundAgain() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-layout");
        LayoutFragment layout = Screens.await(main, "urn-layout");
        RecyclerView items = layout.getView().findViewById(R.id.recyclerView);
        // The tall screen lets all nine rows become children, which the index lookups below rely
        // on: 3 buttons, 4 map, 5 row, 6 slider, 7 group.
        Host.until(() -> items.getChildCount() == 9);
        // Four buttons, one without an image size, over three columns.
        assertEquals(2, ((LinearLayout) items.getChildAt(3).findViewById(R.id.layoutButtons)).getChildCount());
        // The map row takes the height the content gives it.
        assertEquals(150, items.getChildAt(4).findViewById(R.id.layoutMap).getLayoutParams().height);
        View group = items.getChildAt(7).findViewById(R.id.layoutViewGroup);
        int groupWidth = group.getLayoutParams().width;
        androidx.viewpager2.widget.ViewPager2 slider = items.getChildAt(6).findViewById(R.id.layoutSlider);

        // Two binds come 1500 ms apart. Had the first bind's timer survived, the slider would
        // already have moved by 3200 ms, but it stays on 0 until 3200 ms after the second bind.
        refresh(items);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        refresh(items);
        assertEquals(groupWidth, group.getLayoutParams().width);
        // Only the last bound slider's timer runs: three seconds after that bind it moves on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1700));
        assertEquals(0, slider.getCurrentItem());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertEquals(1, slider.getCurrentItem());

        // One tap on the row after the rebinds must add exactly one back stack entry, not one per
        // bind.
        int entries = main.getSupportFragmentManager().getBackStackEntryCount();
        View row = items.getChildAt(5).findViewById(R.id.layoutRow);
        tap(row);
        Screens.await(main, "urn-feed");
        assertEquals(entries + 1, main.getSupportFragmentManager().getBackStackEntryCount());

        // Leaving the layout right after its map is bound leaves the map no place to go.
        main.onBackPressed();
        LayoutFragment again = Screens.await(main, "urn-layout");
        Host.until(() -> ((RecyclerView) again.getView().findViewById(R.id.recyclerView)).getChildCount() == 9);
        main.onBackPressed();
        Screens.await(main, "urn-home");
        // The looper runs 300 ms after leaving, so any map work scheduled by the last bind runs
        // with the layout gone.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    @Test
    public void conditionalLinkAndQrAliasResolveToTheirTargets() {
        MainActivity main = Screens.start();
        // Of two dated entries the one that started later wins, however long ago both started.
        Screens.open(main, "urn-cond");
        assertTrue(Screens.await(main, "urn-cond") instanceof FeedFragment);
        main.onBackPressed();
        Screens.await(main, "urn-home");
        // The QR content resolves through its alias to a text content shown under the alias id.
        Screens.open(main, "urn-qr");
        assertTrue(Screens.await(main, "urn-qr") instanceof TextFragment);
    }

    @Test
    public void pdfIsDownloadedFromTheServerAndShown() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Screens.start();
        Screens.open(main, "urn-pdf");
        PdfFragment pdf = Screens.await(main, "urn-pdf");
        PDFView view = pdf.getView().findViewById(R.id.pdfview);
        // The view gets its file only after the download, and that file keeps the name given in
        // the content.
        Host.until(() -> view.getFile() != null);
        assertEquals("bylaws.pdf", view.getFile().getName());
    }

    @Test
    public void incidenceKindOpensTheIncidenceModule() {
        MainActivity main = Screens.start();
        Screens.open(main, "urn-gi");
        // The incidence module starts as its own activity, with the owner id as an extra.
        Intent intent = Screens.started(main);
        assertEquals(GiActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("urnieta-council", intent.getStringExtra(GiActivity.OWNER_ID));
    }

    @Test
    public void unknownKindAndMissingContentShowTheErrorScreen() {
        MainActivity main = Screens.start();
        // An unknown kind shows ErrorFragment under the content id, with a message naming the app.
        Screens.open(main, "urn-unknown");
        ErrorFragment error = Screens.await(main, "urn-unknown");
        assertTrue(Screens.text(error.getView(), R.id.textView).contains("can't be shown in Urnieta"));
        main.onBackPressed();
        Screens.await(main, "urn-home");
        Screens.open(main, "urn-missing");
        // Missing content puts ErrorFragment into the content container and raises no dialog.
        Host.until(() -> main.getSupportFragmentManager().findFragmentById(R.id.contentContainer) instanceof ErrorFragment);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
