package com.cyvibex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyvibex.core.fragments.AppFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;

/**
 * What a person does in the tests: starts the app, picks the first language, taps rows, reads
 * what is shown and the intents that leave the app.
 */
public final class Screens {

    /** MainActivity showing the main app's home list. */
    public static MainActivity start() {
        return launch().get();
    }

    /** As start, handing back the activity's lifecycle. */
    public static ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        MainActivity main = controller.get();
        Host.until(() -> shown(main, "urn-home") != null || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (shown(main, "urn-home") == null) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.until(() -> shown(main, "urn-home") != null && main.findViewById(com.cyvibex.core.R.id.listView) != null);
        // The drawer opens by itself on a first start; the person closes it.
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START, false);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        ShadowAlertDialog.reset();
        return controller;
    }

    public static AppFragment mainApp(MainActivity main) {
        return (AppFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the row of the shown detail list that links to the content id. */
    public static void open(FragmentActivity activity, String id) {
        Host.until(() -> activity.findViewById(com.cyvibex.core.R.id.listView) != null);
        ListView list = activity.findViewById(com.cyvibex.core.R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (id.equals(((JSONObject) list.getAdapter().getItem(i)).optString("link"))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row links to " + id);
    }

    /** The resumed fragment tagged with the content id, or null. */
    public static Fragment shown(FragmentActivity activity, String id) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(id);
        return fragment != null && fragment.isResumed() ? fragment : null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T await(FragmentActivity activity, String id) {
        Host.until(() -> shown(activity, id) != null);
        return (T) shown(activity, id);
    }

    /** The next activity the app starts, permission requests left aside. */
    public static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        Host.until(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) next[0] = intent;
            return next[0] != null;
        });
        return next[0];
    }

    public static AlertDialog dialog() {
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
