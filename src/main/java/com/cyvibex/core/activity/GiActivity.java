/*
 * Starts the incidence module for one owner. The owner id comes from saved state or the OWNER_ID
 * extra, and the App is taken from DataHolder. Each time the activity resumes and the config
 * enables Gi, Core.init is called with the owner id, the app's logo average colour and the push
 * token. Its callback either opens IncidenceActivity or shows an error dialog whose OK button
 * finishes this activity.
 */
package com.cyvibex.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.belrenia.core.activities.IncidenceActivity;
import com.belrenia.core.model.Core;
import com.cyvibex.core.R;
import com.cyvibex.core.base.DataHolder;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.Config;
import com.cyvibex.core.model.PushStore;

public class GiActivity extends Activity {
    public static final String OWNER_ID = "OWNER_ID";
    private App mApp;
    private String mOwnerId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the intent, so the id survives recreation of the
        // activity.
        mOwnerId = savedInstanceState != null ? savedInstanceState.getString(OWNER_ID, null) : getIntent().getStringExtra(OWNER_ID);
        mApp = (App) DataHolder.getData();
        // finish() does not return from onCreate, so the layout is still set afterwards.
        if (mOwnerId == null) finish();

        setContentView(R.layout.activity_gi);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(OWNER_ID, mOwnerId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Config.getInstance().hasGi()) {
            PushStore pushStore = new PushStore(getApplicationContext());
            // A successful init opens IncidenceActivity in this one's place, so back from it does
            // not resume this one. Color.parseColor throws on an unparsable colour string.
            Core.init(this, new com.belrenia.core.model.Config(mOwnerId, Color.parseColor(mApp.getLogoAverageColor()), pushStore.getToken()), (e, isInit) -> {
                if( isInit ) {
                    Intent giIntent = new Intent(this, IncidenceActivity.class);
                    startActivity(giIntent);
                    finish();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.dialog_error_title)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                            .show();

                }
            });
        }
    }
}
