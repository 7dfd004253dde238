/*
 * Drives the incidence module end to end under Robolectric. Helpers open the list from
 * MainActivity's drawer button, walk from the empty list through GiActivity to the form, pick a
 * point in the map picker and hand its result back to the form, and build a photo result.
 * Robolectric only records the intents an activity starts, so each next screen is built by hand
 * from Screens.started. Every test begins with Screens.start, makes Host.server() fail a path's
 * next request where an error path is checked, and waits with Host.until for loads and broadcasts.
 * The identifiers in Preferences decide which incidences the list asks for.
 */
package com.belrenia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrenia.core.activities.IncidenceActivity;
import com.belrenia.core.fragments.IncidencesFragment;
import com.belrenia.core.activities.IncidenceDetailActivity;
import com.belrenia.core.activities.IncidenceMapActivity;
import com.belrenia.core.model.Incidence;
import com.belrenia.core.model.Preferences;
import com.belrenia.core.model.Server;
import com.belrenia.core.model.Types;
import com.cyvibex.app.MainActivity;
import com.cyvibex.app.Screens;
import com.cyvibex.core.activity.GiActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.HostedTest;

/**
 * The incidence module from the app's drawer and from a content: list, new incidence with its
 * location and photo, detail and reply, suggestions, and the server's rules.
 */
public class IncidencesTest extends HostedTest {

    /**
     * Returns the list once the first load has ended, whether it filled rows or failed.
     */
    private static ListView openList(MainActivity main) {
        main.findViewById(com.cyvibex.app.R.id.btnContentIntegrator).performClick();
        // The fragment transaction commits later, so reading the container at once could still
        // find the previous fragment.
        Host.until(() -> main.getSupportFragmentManager().findFragmentById(com.cyvibex.app.R.id.container) instanceof IncidencesFragment);
        View screen = main.getSupportFragmentManager().findFragmentById(com.cyvibex.app.R.id.container).getView();
        // The progress bar going GONE marks the end of the first request; the retry test needs
        // this to find the retry button already shown.
        Host.until(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen.findViewById(R.id.listView);
    }

    /** The broadcasts of the incidence server, in order. */
    private static List<String> listen(String... actions) {
        // Each call gets its own list, filled by a receiver that stays registered for the rest of
        // the test. Earlier receivers keep hearing their actions but write only to their own
        // lists.
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        // LocalBroadcastManager.sendBroadcast delivers later through the main looper, so callers
        // wait on the returned list with Host.until instead of reading it right away.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        return heard;
    }

    /** From the empty list's "no incidences" button to the form, its types loaded. */
    private static IncidenceActivity newIncidence(MainActivity main) {
        // The list is empty here, so its "no incidences" text is shown and its click starts the
        // module's launcher.
        ListView list = openList(main);
        ((View) list.getParent()).findViewById(R.id.textViewNoIncidences).performClick();
        Intent gi = Screens.started(main);
        // GiActivity only forwards to the form; its started intent is read next.
        GiActivity giActivity = Robolectric.buildActivity(GiActivity.class, gi).setup().get();
        Intent form = Screens.started(giActivity);
        // The form takes the launcher's place, so back from it leaves the module.
        assertTrue(giActivity.isFinishing());
        IncidenceActivity incidence = Robolectric.buildActivity(IncidenceActivity.class, form).setup().get();
        Spinner types = incidence.findViewById(R.id.spinnerType);
        // Three entries means the types request has answered. Later tests call
        // Types.getInstance().get(0) and get(1), which need that load to have finished.
        Host.until(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        return incidence;
    }

    /** The picker's map once its camera has ended on the defaults at zoom 14. */
    private static GoogleMap shown(IncidenceMapActivity picker) {
        // A one-element array lets the async callback store the map where the lambda below can
        // read it.
        GoogleMap[] map = new GoogleMap[1];
        // The map fragment can appear after setup returns, so getMapAsync waits until it exists.
        Host.until(() -> picker.getFragmentManager().findFragmentById(R.id.map) != null);
        ((MapFragment) picker.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waiting for zoom 14 lets the picker's own opening camera move finish first, so a later
        // moveCamera is not overwritten by it.
        Host.until(() -> map[0] != null && map[0].getCameraPosition().zoom == 14);
        return map[0];
    }

    /** The person moves the picker's map, centred on the defaults, to the point. */
    private static void centreOn(IncidenceMapActivity picker, LatLng point) {
        // moveCamera without animation changes the camera position at once, and the position the
        // picker reads on confirm is that centre.
        shown(picker).moveCamera(CameraUpdateFactory.newLatLng(point));
    }

    /**
     * From the form's location button, the person picks the point on the map, or keeps the centre
     * it opened on when the point is null, and confirms it.
     */
    private static void locate(IncidenceActivity form, LatLng point) {
        form.findViewById(R.id.buttonLocation).performClick();
        Intent pick = Screens.started(form);
        IncidenceMapActivity picker = Robolectric.buildActivity(IncidenceMapActivity.class, pick).setup().get();
        // Even without a point the camera must settle first, so the confirmed centre is the
        // default one and not the map's starting camera.
        if (point == null) shown(picker);
        else centreOn(picker, point);
        // Confirming a point inside the area finishes the picker with a result intent.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_set_location));
        assertTrue(picker.isFinishing());
        // The picker's result is delivered by hand; passing the pick intent lets Robolectric match
        // the request code the form used.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Writes a 40 by 30 PNG into the cache and returns an intent with its file Uri as data, the
     * shape of a photo picker's result.
     */
    private static Intent photo(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "pothole.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    @Test
    public void listShowsTheUsersIncidencesRetriesAndDeletes() {
        MainActivity main = Screens.start();
        // The id of an incidence the user sent in an earlier session, with a street and no point on the map.
        Preferences.getInstance().configure(main);
        // The list asks the server for each saved identifier, so this one identifier yields the
        // single row checked below.
        Preferences.getInstance().addIncidenceIdentifier("urnieta-council-100");
        // The first list request fails, which leaves the list empty and shows the retry button.
        Host.server().failNext("/incidences");
        ListView list = openList(main);
        View retry = ((View) list.getParent()).findViewById(R.id.buttonRetry);
        Host.until(() -> retry.getVisibility() == View.VISIBLE);
        retry.performClick();
        ListView loaded = list;
        Host.until(() -> loaded.getAdapter().getCount() == 1);
        // getView builds a row from the adapter without layout; the same row is read for its texts
        // and passed as the clicked view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pavement", Screens.text(row, R.id.textViewType));
        assertEquals("#100", Screens.text(row, R.id.textViewId));
        assertEquals("In progress", Screens.text(row, R.id.textViewState));

        list.performItemClick(row, 0, 0);
        // The row click starts IncidenceDetailActivity; it is built from that intent, like every
        // screen in these tests.
        IncidenceDetailActivity detail = Robolectric.buildActivity(IncidenceDetailActivity.class, Screens.started(main)).setup().get();
        assertEquals("Kale Nagusia 3", Screens.text(detail.getWindow().getDecorView(), R.id.textViewAddress));
        // This incidence shows no reply area and one note, so the address, notes and reply layouts
        // are read from the detail's data.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutReply).getVisibility());
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.layoutNotes)).getChildCount());

        // The person long-presses the row and picks "Delete".
        IncidencesFragment incidences = (IncidencesFragment) main.getSupportFragmentManager().findFragmentById(com.cyvibex.app.R.id.container);
        // A real ContextMenuBuilder lets the fragment fill and answer the menu through its own
        // callbacks, in place of a long press on the row.
        android.view.ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(main);
        incidences.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row, 0, 0));
        assertEquals(main.getString(R.string.incidences_delete_one), menu.getItem(0).getTitle().toString());
        incidences.onContextItemSelected(menu.getItem(0));
        // Deleting removes the row and the saved identifier; with none left the empty-state text
        // is shown again.
        Host.until(() -> loaded.getAdapter().getCount() == 0);
        assertTrue(Preferences.getInstance().getAllIncidencesIdentifiers().isEmpty());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.textViewNoIncidences).getVisibility());
    }

    /** In native graphics, as the start runs, the photo is decoded for real before it is sent. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newIncidenceIsSentWithItsLocationAndPhotoAndListed() throws Exception {
        MainActivity main = Screens.start();
        IncidenceActivity form = newIncidence(main);
        // The hints mark required fields with a trailing " *", and the optional phone has none.
        assertEquals("Name *", ((EditText) form.findViewById(R.id.editTextName)).getHint().toString());
        assertEquals("Phone", ((EditText) form.findViewById(R.id.editTextPhone)).getHint().toString());
        assertEquals("Privacy *", ((TextView) form.findViewById(R.id.checkBoxRgpd)).getText().toString());

        // This point lies inside the area the picker accepts, so the picker finishes and the form
        // gets the location.
        locate(form, new LatLng(43.2470, -1.9930));
        form.findViewById(R.id.buttonPhoto).performClick();
        // The photo button starts a picker whose started intent is answered with the PNG from
        // photo.
        shadowOf(form).receiveResult(Screens.started(form), Activity.RESULT_OK, photo(form));

        type(form, R.id.editTextNotes, "A hole in the pavement");
        type(form, R.id.editTextAddress, "Kale Nagusia 5");
        type(form, R.id.editTextEmail, "ane@urnieta.example");
        ((android.widget.CheckBox) form.findViewById(R.id.checkBoxRgpd)).setChecked(true);
        // Every field is filled but the name, so the send ends in the name error dialog.
        form.findViewById(R.id.buttonSend).performClick();
        assertEquals(form.getString(R.string.incidence_error_name), shadowOf(Screens.dialog()).getMessage().toString());
        // reset drops Robolectric's record of the shown dialog, so the next Screens.dialog call
        // cannot return this one.
        ShadowAlertDialog.reset();

        type(form, R.id.editTextName, "Ane");
        form.findViewById(R.id.buttonSend).performClick();
        AlertDialog sent = Screens.dialog();
        assertEquals(form.getString(R.string.incidence_sent), shadowOf(sent).getMessage().toString());
        // A successful send saves the new identifier, which is used to read what the server stored
        // for it.
        String id = Preferences.getInstance().getAllIncidencesIdentifiers().get(0);
        assertEquals(1, Host.server().incidence(id).getAsJsonArray("photos").size());
        // A delta of 0 checks the picked latitude reached the server exactly, with no rounding on
        // the way.
        assertEquals(43.2470, Host.server().incidence(id).getAsJsonObject("address").getAsJsonObject("geolocation").get("latitude").getAsDouble(), 0);
        // Closing the "sent" dialog is what finishes the form.
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(form::isFinishing);
    }

    /** A create that the server fails with no body shows an error on the open form; the next send goes through. */
    @Test
    public void failedSendIsToldAndTheNextOneGoesThrough() {
        MainActivity main = Screens.start();
        IncidenceActivity form = newIncidence(main);
        locate(form, new LatLng(43.2466, -1.9924));
        type(form, R.id.editTextName, "Ane");
        type(form, R.id.editTextEmail, "ane@urnieta.example");
        type(form, R.id.editTextNotes, "A fallen tree");
        type(form, R.id.editTextAddress, "Plaza 1");
        ((android.widget.CheckBox) form.findViewById(R.id.checkBoxRgpd)).setChecked(true);

        // The next create fails, so the first send shows incidence_error and the form stays open
        // with its fields.
        Host.server().failNext("/create");
        form.findViewById(R.id.buttonSend).performClick();
        assertEquals(form.getString(R.string.incidence_error), shadowOf(Screens.dialog()).getMessage().toString());
        assertFalse(form.isFinishing());
        ShadowAlertDialog.reset();
        // The same filled form is sent again without retyping anything.
        form.findViewById(R.id.buttonSend).performClick();
        assertEquals(form.getString(R.string.incidence_sent), shadowOf(Screens.dialog()).getMessage().toString());
        // Only the send that went through saved an identifier.
        assertEquals(1, Preferences.getInstance().getAllIncidencesIdentifiers().size());
    }

    @Test
    public void mapPickerRefusesAPointOutsideTheArea() {
        MainActivity main = Screens.start();
        IncidenceActivity form = newIncidence(main);
        form.findViewById(R.id.buttonLocation).performClick();
        IncidenceMapActivity picker = Robolectric.buildActivity(IncidenceMapActivity.class, Screens.started(form)).setup().get();
        // Latitude 43.40 lies outside the accepted area.
        centreOn(picker, new LatLng(43.40, -1.90));
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.action_set_location));
        // A point outside the area keeps the picker open and shows the out-of-bounds dialog
        // instead of returning a result.
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.incidence_out_of_bounds), shadowOf(Screens.dialog()).getMessage().toString());
    }

    /** Confirming the centre the picker opened on, without moving the map, gives the form that centre. */
    @Test
    public void mapPickerConfirmsTheDefaultCentreAsItOpened() {
        MainActivity main = Screens.start();
        IncidenceActivity form = newIncidence(main);
        locate(form, null);
        // The form prints the default centre to five decimals, the same point the other tests send
        // as 43.2466, -1.9924.
        assertEquals("Location: 43.24660, -1.99240", Screens.text(form.getWindow().getDecorView(), R.id.textViewLocation));
    }

    @Test
    public void replyIsSentAndShownAndFailedOrClosedRepliesAreTold() throws Exception {
        MainActivity main = Screens.start();
        // The form is opened only so the incidence types are loaded before the direct create
        // below.
        IncidenceActivity form = newIncidence(main);
        // Listening starts before the create, so the success broadcast cannot pass unheard.
        List<String> heard = listen(Server.SERVER_DID_SEND_INCIDENCE);
        // The incidence is created through the Server API, without the form, which saves its
        // identifier like a form send.
        Server.getInstance().createIncidenceAsync(new Incidence(Types.getInstance().get(0), 43.2466, -1.9924, "Ane", "ane@urnieta.example",
                "", "", true, "The lamp is off", "Plaza 1", new ArrayList<>()));
        Host.until(() -> heard.contains(Server.SERVER_DID_SEND_INCIDENCE));

        // Going home first makes openList replace the container again, so the list loads after the
        // new identifier was saved.
        main.findViewById(com.cyvibex.app.R.id.btnHome).performClick();
        ListView mine = openList(main);
        Host.until(() -> mine.getAdapter().getCount() == 1);
        // A null view is enough for the list's item click; the detail opens from the position.
        mine.performItemClick(null, 0, 0);
        IncidenceDetailActivity detail = Robolectric.buildActivity(IncidenceDetailActivity.class, Screens.started(main)).setup().get();
        android.view.ViewGroup notes = detail.findViewById(R.id.layoutNotes);
        type(detail, R.id.editTextReply, "It is still off");
        ShadowAlertDialog.reset();
        // The first reply fails and shows the reply error dialog; the note is only added by the
        // second, successful click.
        Host.server().failNext("/addNote");
        detail.findViewById(R.id.buttonReply).performClick();
        assertEquals(detail.getString(R.string.incidence_reply_error), shadowOf(Screens.dialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        detail.findViewById(R.id.buttonReply).performClick();
        Host.until(() -> notes.getChildCount() == 1);
        // The note row ends with the reply text, so whatever is shown before it does not affect
        // this check.
        assertTrue(((TextView) notes.getChildAt(0)).getText().toString().endsWith("It is still off"));

        String id = Preferences.getInstance().getAllIncidencesIdentifiers().get(0);
        // Turning off publicUserCanRespond on the stored incidence makes the server refuse the
        // next reply.
        Host.server().incidence(id).addProperty("publicUserCanRespond", false);
        ShadowAlertDialog.reset();
        type(detail, R.id.editTextReply, "Hello?");
        detail.findViewById(R.id.buttonReply).performClick();
        assertEquals(detail.getString(R.string.incidence_reply_disabled), shadowOf(Screens.dialog()).getMessage().toString());
        // A refused reply shows incidence_reply_disabled and also hides the reply area.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutReply).getVisibility());
    }

    @Test
    public void suggestionsReachTheServer() {
        MainActivity main = Screens.start();
        openList(main);
        // Both outcomes are heard in one list, so their order shows which send got which answer.
        List<String> heard = listen(Server.SERVER_DID_SEND_SUGGESTION, Server.SERVER_SUGGESTION_ERROR);
        Server.getInstance().sendSuggestionAsync("Ane", "ane@urnieta.example", "", "More benches in the square");
        // Each send ends in one broadcast, success or error, so the size counts finished sends.
        Host.until(() -> heard.size() == 1);
        // Text of a single space is answered with the suggestion error.
        Server.getInstance().sendSuggestionAsync("Ane", "ane@urnieta.example", "", " ");
        Host.until(() -> heard.size() == 2);
        assertEquals(List.of(Server.SERVER_DID_SEND_SUGGESTION, Server.SERVER_SUGGESTION_ERROR), heard);
        // The first suggestion request carries the text exactly as given.
        assertEquals("More benches in the square", Host.server().requests().stream().filter(r -> r.path.endsWith("/suggestion"))
                .findFirst().get().json().get("text").getAsString());
    }

    /** The error code of each rule the server checks reaches the screen as its own broadcast. */
    @Test
    public void serverRulesAnswerTheirOwnErrors() {
        MainActivity main = Screens.start();
        IncidenceActivity form = newIncidence(main);
        // Each row is name, email, VAT number, privacy consent, notes, address, latitude and the
        // expected action. The last row is valid, and each row before it changes one field of it.
        Object[][] cases = {
                {"", "ane@urnieta.example", "", true, "Notes", "Plaza", 43.2466, Server.SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NAME},
                {"Ane", "", "", true, "Notes", "Plaza", 43.2466, Server.SERVER_SEND_INCIDENCE_ERROR_REQUIRED_EMAIL},
                {"Ane", "ane@", "", true, "Notes", "Plaza", 43.2466, Server.SERVER_SEND_INCIDENCE_ERROR_INVALID_EMAIL},
                {"Ane", "ane@urnieta.example", "", true, "", "Plaza", 43.2466, Server.SERVER_SEND_INCIDENCE_ERROR_REQUIRED_NOTES},
                {"Ane", "ane@urnieta.example", "", true, "Notes", "", 43.2466, Server.SERVER_SEND_INCIDENCE_ERROR_REQUIRED_ADDRESS},
                {"Ane", "ane@urnieta.example", "12345678A", true, "Notes", "Plaza", 43.2466, Server.SERVER_SEND_INCIDENCE_ERROR_INVALID_VAT},
                {"Ane", "ane@urnieta.example", "", false, "Notes", "Plaza", 43.2466, Server.SERVER_SEND_INCIDENCE_ERROR_REQUIRED_RGPD},
                {"Ane", "ane@urnieta.example", "", true, "Notes", "Plaza", 43.40, Server.SERVER_SEND_INCIDENCE_ERROR_OUT_OF_BOUNDS},
                {"Ane", "ane@urnieta.example", "12345678Z", true, "Notes", "Plaza", 43.2466, Server.SERVER_DID_SEND_INCIDENCE}};
        for (Object[] c : cases) {
            // The generic error action is heard too, so a case that fails any other way shows up
            // in the first-heard check.
            List<String> heard = listen((String) c[7], Server.SERVER_SEND_INCIDENCE_ERROR);
            // Only the latitude comes from the row; every case uses the longitude -1.9924 and the
            // second loaded type.
            Server.getInstance().createIncidenceAsync(new Incidence(Types.getInstance().get(1), (Double) c[6], -1.9924, (String) c[0],
                    (String) c[1], "", (String) c[2], (Boolean) c[3], (String) c[4], (String) c[5], new ArrayList<>()));
            Host.until(() -> !heard.isEmpty());
            assertEquals(c[7], heard.get(0));
        }
        assertNotNull(form);
    }
}
