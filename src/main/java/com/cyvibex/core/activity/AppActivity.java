/*
 * Shows one app's content by placing an AppFragment, built from the id in the APP_PUBLIC_ID extra,
 * in the appContainer view under a toolbar whose close icon finishes the activity. Back first pops
 * fragment back stack entries and leaves the activity only when none are left. While resumed, a
 * local broadcast receiver listens for RelationFragment.APP_RELATED and opens a further
 * AppActivity for the related id it carries, so related apps stack up as new activities. File
 * chooser results are handed to the upload callback held by the WebViewFileChooser singleton.
 */
package com.cyvibex.core.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvibex.core.R;
import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.fragments.RelationFragment;
import com.cyvibex.core.interfaces.MainActivityInterface;
import com.cyvibex.core.model.Config;
import com.cyvibex.core.model.CyvibexCore;
import com.cyvibex.core.model.Server;
import com.cyvibex.core.model.WebViewFileChooser;

public class AppActivity extends AppCompatActivity implements MainActivityInterface {

    public static final String APP_PUBLIC_ID = "APP_PUBLIC_ID";
    private AppFragment mMainAppFragment;
    private Toolbar mToolbar;
    /**
     * Registered in onResume and removed in onPause, so only the activity in front reacts. Each
     * broadcast starts a new AppActivity, with APP_RELATED_PUBLIC_ID copied into APP_PUBLIC_ID
     * even when that extra is null.
     */
    private BroadcastReceiver mRelatedIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String relatedId = intent.getStringExtra(RelationFragment.APP_RELATED_PUBLIC_ID);
            Intent appActivity = new Intent(AppActivity.this, AppActivity.class);
            appActivity.putExtra(AppActivity.APP_PUBLIC_ID, relatedId);
            startActivity(appActivity);
        }
    };

    @Override
    public Toolbar getToolbar() { return mToolbar; }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the file chooser's request code is handled here. If no upload callback is pending,
        // the result goes to super.
        if (requestCode == WebViewFileChooser.FILECHOOSER_RESULTCODE) {
            if(null == WebViewFileChooser.getInstance().mUploadMessage) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

            // A cancelled pick or a result without data still calls the callback, with a
            // one-element array holding null.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

            WebViewFileChooser.getInstance().mUploadMessage.onReceiveValue(new Uri[]{result});
        }
    }

    @Override
    public void onBackPressed() {
        if( getSupportFragmentManager().getBackStackEntryCount() > 0 )
        {
            getSupportFragmentManager().popBackStack();
        }
        else{
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        mToolbar = findViewById(R.id.toolbar_app);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_close));

        // If either singleton is missing, CyvibexCore.initialize runs before any fragment is
        // created.
        if (Server.getInstance() == null || Config.getInstance() == null )
            CyvibexCore.initialize(this);

        // Without the extra the container stays empty.
        if( getIntent().getStringExtra(APP_PUBLIC_ID) != null )
        {
            if (mMainAppFragment == null) {
                mMainAppFragment = AppFragment.newInstance(getIntent().getStringExtra(APP_PUBLIC_ID));
            }

            // The fragment is put in place only while the back stack is empty, so pushed entries
            // are not swapped out.
            if ( getSupportFragmentManager().getBackStackEntryCount() == 0 ) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.appContainer, mMainAppFragment);
                fragmentTransaction.commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // The up button shows the close icon set in onCreate and finishes the activity instead of
        // navigating up.
        if (itemId== android.R.id.home) {
            finish();
            return true;
        }
        else{
            return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRelatedIdReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mRelatedIdReceiver, new IntentFilter(RelationFragment.APP_RELATED));
    }

    @Override
    public void setTitle(String title) {
        // Fulfils the interface by titling the toolbar found in onCreate.
        mToolbar.setTitle(title);
    }
}
