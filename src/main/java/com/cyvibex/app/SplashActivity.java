/*
 * Shows a splash screen with the images Config asks for, and opens MainActivity after a timer ends
 * and the app is loaded, whichever of the two happens last. The timer's onFinish and the server
 * callback share two flags. The one that finishes second opens MainActivity. If the timer ends
 * before the load, it also shows a progress dialog, which showMainActivity dismisses. Without a
 * configured public id no timer or load starts, and MainActivity opens at once.
 */
package com.cyvibex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.cyvibex.core.model.Config;
import com.cyvibex.core.model.CyvibexCore;
import com.cyvibex.core.model.Server;
import com.cyvibex.core.widget.DialogProgress;

/**
 * Shows branding for at least 2 seconds. When the default menu position is the main app, it also
 * waits for the app details before opening MainActivity.
 */
public class SplashActivity extends Activity {

    /**
     * Set when no load is needed or the load has returned; onFinish then opens MainActivity.
     */
    private Boolean mAppLoaded = false;
    /**
     * Set when the timer ended first; the load callback then opens MainActivity.
     */
    private Boolean mSplashTimeout = false;
    /**
     * Shown only after the timer ends while the load is still pending.
     */
    private DialogProgress myProgressDialog;

    private void showMainActivity() {
        try {
            // Close the dialog
            if ( myProgressDialog != null) {
                myProgressDialog.dismiss();
                myProgressDialog = null;
            }
            Intent i = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(i);
            // New screen slides in from the right while this one slides out to the left.
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } catch ( Exception e) {
            // Do nothing
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Show Splash
        setContentView(R.layout.activity_splash);
        // Start Core
        CyvibexCore.initialize(getApplicationContext());
        // Check configuration
        if (!Config.getInstance().hasPublicId()) {
            // Show main activity
            showMainActivity();
        } else {
            // <Layout> Main Logo
            if (Config.getInstance().hasMainLogo()) {
                ImageView mainLogo = findViewById(R.id.imageview_main_logo);
                // Each drawable is looked up by name at run time, not through R.
                int resId = getResources().getIdentifier("ic_main_logo","drawable", getPackageName());
                mainLogo.setImageResource(resId);
                mainLogo.setVisibility(View.VISIBLE);
            }
            // <Layout> Sponsor Big
            if (Config.getInstance().hasSponsorBig()) {
                ImageView sponsorBig = findViewById(R.id.imageview_sponsor_big);
                int resId = getResources().getIdentifier("ic_sponsor_big","drawable", getPackageName());
                sponsorBig.setImageResource(resId);
                sponsorBig.setVisibility(View.VISIBLE);
            }
            // <Layout> Sponsor Logo
            if ( Config.getInstance().hasSponsorLogo()) {
                ImageView sponsorLogo = findViewById(R.id.imageview_sponsor_logo);
                int resId = getResources().getIdentifier("ic_sponsor_logo","drawable", getPackageName());
                sponsorLogo.setImageResource(resId);
                sponsorLogo.setVisibility(View.VISIBLE);
            }
            // <Layout> Brand
            if ( !Config.getInstance().hideCyvibexLogo()) {
                ImageView brand = findViewById(R.id.imageview_brand);
                int resId = getResources().getIdentifier("ic_brand","drawable", getPackageName());
                brand.setImageResource(resId);
                brand.setVisibility(View.VISIBLE);
            }
            // Show splash (Minimum 2 seconds)
            new CountDownTimer(2 * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                    try {
                        if ( !mAppLoaded ) {
                            mSplashTimeout = true;
                            myProgressDialog = DialogProgress.show(SplashActivity.this);
                        } else {
                            showMainActivity();
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }
                }
            }.start();
            // Check default position
            if ( Config.getInstance().getDefaultMenuItemPosition() == MainActivity.FRAGMENT_APP) {
                // Ensure app details
                Server.getInstance().getApp(Config.getInstance().getPublicId(),this,(exception,jsonApp)->{
                    if ( mSplashTimeout ) {
                        showMainActivity();
                    } else {
                        mAppLoaded = true;
                    }
                });
            } else {
                // No load is needed, so the timer alone decides when to move on.
                mAppLoaded = true;
            }
        }
    }
}
