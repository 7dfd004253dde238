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

    private static ListView openList(MainActivity main) {
        main.findViewById(com.cyvibex.app.R.id.btnContentIntegrator).performClick();
        Host.until(() -> main.getSupportFragmentManager().findFragmentById(com.cyvibex.app.R.id.container) instanceof IncidencesFragment);
        View screen = main.getSupportFragmentManager().findFragmentById(com.cyvibex.app.R.id.container).getView();
        Host.until(() -> screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen.findViewById(R.id.listView);
    }

    /** The broadcasts of the incidence server, in order. */
    private static List<String> listen(String... actions) {
        List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        return heard;
    }

    private static IncidenceActivity newIncidence(MainActivity main) {
        Intent gi = Screens.started(main);
        GiActivity giActivity = Robolectric.buildActivity(GiActivity.class, gi).setup().get();
        Intent form = Screens.started(giActivity);
        return Robolectric.buildActivity(IncidenceActivity.class, form).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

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
        // The id of an incidence the user sent in an earlier session.
        Preferences.getInstance().configure(main);
        Preferences.getInstance().addIncidenceIdentifier("urnieta-council-100");
        Host.server().failNext("/incidences");
        ListView list = openList(main);
        View retry = ((View) list.getParent()).findViewById(R.id.buttonRetry);
        Host.until(() -> retry.getVisibility() == View.VISIBLE);
        retry.performClick();
        ListView loaded = list;
        Host.until(() -> loaded.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pavement", Screens.text(row, R.id.textViewType));
        assertEquals("#100", Screens.text(row, R.id.textViewId));
        assertEquals("In progress", Screens.text(row, R.id.textViewState));

        list.performItemClick(row, 0, 0);
        IncidenceDetailActivity detail = Robolectric.buildActivity(IncidenceDetailActivity.class, Screens.started(main)).setup().get();
        assertEquals("Kale Nagusia 3", Screens.text(detail.getWindow().getDecorView(), R.id.textViewAddress));
        assertEquals(View.GONE, detail.findViewById(R.id.layoutReply).getVisibility());
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.layoutNotes)).getChildCount());

        // The person long-presses the row and picks "Delete".
        IncidencesFragment incidences = (IncidencesFragment) main.getSupportFragmentManager().findFragmentById(com.cyvibex.app.R.id.container);
        android.view.ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(main);
        incidences.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row, 0, 0));
        assertEquals(main.getString(R.string.incidences_delete_one), menu.getItem(0).getTitle().toString());
        incidences.onContextItemSelected(menu.getItem(0));
        Host.until(() -> loaded.getAdapter().getCount() == 0);
        assertTrue(Preferences.getInstance().getAllIncidencesIdentifiers().isEmpty());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.textViewNoIncidences).getVisibility());
    }
}
