/*
 * Hosts the main screen: a toolbar, a navigation drawer and one container whose content is swapped
 * between fragments chosen by the integer positions declared at the top. Requests from other
 * screens arrive as local broadcasts, which are registered in onResume and unregistered in
 * onPause. Most of them end in loadSecondaryApp or onNavigationDrawerItemSelected, which show the
 * main app fragment, show a secondary app fragment or start a separate activity. Each time the
 * activity resumes, pending push data is read and shown as a dialog whose OK button routes to
 * content or to incidences. The back key checks, in turn, the drawer, a one-shot flag set by
 * actions, the fragment back stack and configuration before falling back to the default.
 */
package com.cyvibex.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrenia.core.fragments.IncidencesFragment;
import com.belrenia.core.interfaces.BelreNiaActivityInterface;
import com.belrenia.core.model.Core;
import com.cyvibex.core.activity.AppActivity;
import com.cyvibex.core.activity.GiActivity;
import com.cyvibex.core.base.DataHolder;
import com.cyvibex.core.fragments.ActionFragment;
import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.fragments.RelationFragment;
import com.cyvibex.core.interfaces.MainActivityInterface;
import com.cyvibex.core.model.ActivitiesList;
import com.cyvibex.core.model.Activity;
import com.cyvibex.core.model.Config;
import com.cyvibex.core.model.CyvibexCore;
import com.cyvibex.core.model.PushData;
import com.cyvibex.core.model.PushStore;
import com.cyvibex.core.model.Server;
import com.cyvibex.core.model.Theme;
import com.cyvibex.core.model.WebViewFileChooser;

import hooks.ActivityHooks;

public class MainActivity extends AppCompatActivity
        implements MainActivityInterface, BelreNiaActivityInterface, NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Drawer positions understood by onNavigationDrawerItemSelected; the broadcast receivers and
     * the push dialog also use them to pick a screen.
     */
    public static final int FRAGMENT_APP = 0;
    public static final int FRAGMENT_SEARCH = 1;
    public static final int FRAGMENT_QR = 2;
    public static final int FRAGMENT_FAVORITES = 3;
    public static final int FRAGMENT_RECENT = 4;
    public static final int FRAGMENT_NOTIFICATIONS = 5;
    public static final int FRAGMENT_INCIDENCES = 6;
    public static final int FRAGMENT_SECONDARY_APP = 7;
    public static final int POWERED_BY = 8;
    /**
     * Position 8 shows no fragment: the switch in onNavigationDrawerItemSelected handles it by
     * asking the main app fragment to pick a locale.
     */
    public static final int SELECT_LOCALE = 8;


    /**
     * Looked up from the layout in onCreate; the receivers, checkLocales and onBackPressed use it
     * to open, close and query the drawer and to toggle its locale button.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    private Toolbar mToolbar;

    /**
     * These fragments are created on first selection and reused afterwards, so each keeps its
     * instance across drawer switches. The go-to-home action clears mMainAppFragment so that the
     * next selection builds a fresh one.
     */
    private AppFragment mMainAppFragment;
    private SearchFragment mSearchFragment;
    private QrFragment mQrFragment;
    private FavoritesFragment mFavoritesFragment;
    private RecentFragment mRecentFragment;
    private NotificationsFragment mNotificationsFragment;
    private IncidencesFragment mIncidencesFragment;
    /**
     * Replaced by a new instance each time the secondary position is selected while app-in-app is
     * on.
     */
    private AppFragment mSecondaryAppFragment;

    /**
     * Id of the next secondary app, stored by loadSecondaryApp just before it selects
     * FRAGMENT_SECONDARY_APP.
     */
    private String mSecondaryPublicId;
    /**
     * Set by mActionReceiver when a recognized action changes the screen. The next back press then
     * returns to the main app instead of the normal back handling, and clears the flag.
     */
    private Boolean mNextBackWillShowMainApp = false;

    /**
     * The secondary button and the last separator are revealed by mAppWillShowReceiver when an app
     * other than the configured one is about to show. The main button and the first separator are
     * hidden when no public id is configured.
     */
    private Button mMainButton;
    private Button mSecondaryButton;
    private FrameLayout mFirstSeparator;
    private FrameLayout mLastSeparator;

    /**
     * Fragment now placed in the container; it is compared with the requested one so that
     * re-selecting the same screen commits no transaction.
     */
    private Fragment mCurrentFragment = null;

    /**
     * Sets the toolbar title from a resource and clears the subtitle, then passes the resolved
     * text to the String overload. Before onCreate has set mToolbar, nothing happens.
     */
    @Override
    public void setTitle(int titleId) {
        if ( mToolbar != null ) {
            mToolbar.setTitle(titleId);
            mToolbar.setSubtitle("");
            setTitle(getString(titleId));
        }
    }

    @Override
    public void setTitle(String title){
        if ( mToolbar != null ) {
            mToolbar.setTitle(title);
        }
    }

    /**
     * Shows the drawer's locale button only when the main app fragment has a loaded app with at
     * least one locale. Otherwise, including before the app has loaded, the button is hidden.
     */
    private void checkLocales() {
        if ( mMainAppFragment != null && mMainAppFragment.getApp() != null && mMainAppFragment.getApp().getLocales().length() > 0 ) {
            mNavigationDrawerFragment.showLocaleButton();
        } else {
            mNavigationDrawerFragment.hideLocaleButton();
        }
    }

    /**
     * Shows a dialog for a stored push, if there is one. On OK, a content id owned by the main app
     * switches to the main fragment and goes to that content, and any other content id is opened
     * as a secondary app. An incidence number then also switches to incidences, so a push carrying
     * both ends on the incidences screen.
     */
    private void checkNotification() {
        PushData pushData = new PushStore(this).getPush();
        if ( pushData != null ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.title_notification)
                .setMessage(pushData.message)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    if ( !pushData.contentId.isEmpty() ) {
                        if ( mMainAppFragment != null
                                && mMainAppFragment.getApp() != null
                                && mMainAppFragment.getApp().checkOwnContentId(pushData.contentId) ) {
                            onNavigationDrawerItemSelected(FRAGMENT_APP);
                            mMainAppFragment.goToContent(pushData.contentId);
                        } else {
                            loadSecondaryApp(pushData.contentId);
                        }
                    }
                    if ( !pushData.incidenceNumber.isEmpty() ) {
                        onNavigationDrawerItemSelected(FRAGMENT_INCIDENCES);
                    }
                })
                .show();
        }
    }

    /**
     * A non-null id that differs from the configured public id selects the secondary position; a
     * null id or the main app's own id falls back to FRAGMENT_APP. The id is stored before the
     * selection because the secondary branch of onNavigationDrawerItemSelected reads
     * mSecondaryPublicId.
     */
    private void loadSecondaryApp(String secondaryId){
        int position = FRAGMENT_APP;
        if ( secondaryId != null && !secondaryId.equals(Config.getInstance().getPublicId()) ) {
            mSecondaryPublicId = secondaryId;
            position = FRAGMENT_SECONDARY_APP;
        }
        onNavigationDrawerItemSelected(position);
    }

    /**
     * Reacts to an app fragment announcing the app it is about to show. For an app other than the
     * configured one, the secondary button gets the title and a tinted icon and is revealed. For
     * the main app, the locale button is re-evaluated.
     */
    private BroadcastReceiver mAppWillShowReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String publicId = intent.getStringExtra(AppFragment.APP_WILL_SHOW_PUBLIC_ID);
            String title = intent.getStringExtra(AppFragment.APP_WILL_SHOW_TITLE);
            // The position indexes ActivitiesList and defaults to 0 when the extra is missing.
            int position = intent.getIntExtra(AppFragment.APP_WILL_SHOW_ACTIVITY, 0);

            // The comparison uses the cleared public id, whereas loadSecondaryApp compares against
            // getPublicId.
            if ( publicId != null && !publicId.equals( Config.getInstance().getPublicIdCleared() ) ) {

                Activity activity = ActivitiesList.getInstance().getActivity(position);
                mSecondaryButton.setText(title);

                // Resolves the activity's icon name to a drawable resource in this package, scales
                // it to 80 by 80 pixels and tints it with the button's text color so it matches
                // the label.
                int resourceId = getResources().getIdentifier(activity.getIconName(), "drawable", getPackageName());
                Bitmap iconBitmap = ((BitmapDrawable)getResources().getDrawable(resourceId)).getBitmap();
                Bitmap bitmapScaled = Bitmap.createScaledBitmap(iconBitmap, 80, 80, true);

                Drawable icon = new BitmapDrawable(getResources(), bitmapScaled);
                icon.setColorFilter(mSecondaryButton.getCurrentTextColor(), PorterDuff.Mode.SRC_ATOP);

                mSecondaryButton.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
                mSecondaryButton.setVisibility(View.VISIBLE);
                mLastSeparator.setVisibility(View.VISIBLE);

            } else if ( publicId != null && mMainAppFragment != null ) {
                checkLocales();
            }

        }
    };

    /**
     * The app id from a scanned QR code goes straight to loadSecondaryApp.
     */
    private BroadcastReceiver mQrScannedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String qrPublicId = intent.getStringExtra(QrFragment.QR_SCANNED_ID);
            loadSecondaryApp(qrPublicId);
        }
    };

    private BroadcastReceiver mAppSelectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String appPublicId = intent.getStringExtra(ListAppFragmentBase.APP_SELECTED_PUBLIC_ID);
            appPublicId = "@" + appPublicId;
            loadSecondaryApp(appPublicId);
        }
    };

    /**
     * A related app id is loaded as a secondary app, or as the main app when it equals the
     * configured one.
     */
    private BroadcastReceiver mRelatedIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String secondaryId = intent.getStringExtra(RelationFragment.APP_RELATED_PUBLIC_ID);
            loadSecondaryApp(secondaryId);
        }
    };

    /**
     * Maps an action name to a drawer position and shows it; the main-menu action opens the drawer
     * instead. The back flag is set up front and reset only when the action is unrecognized, so
     * any recognized action, drawer opening included, makes the next back press return to the main
     * app.
     */
    private BroadcastReceiver mActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // -2 opens the drawer, -1 means an unknown action
            int showFragmentIndex = -1;

            mNextBackWillShowMainApp = true;

            String action = intent.getStringExtra(ActionFragment.ACTION);
            switch (action) {
                case ActionFragment.ACTION_OPEN_MAIN_MENU : {
                    showFragmentIndex = -2;
                    break;
                }
                case ActionFragment.ACTION_GO_TO_HOME : {
                    showFragmentIndex = FRAGMENT_APP;
                    // Dropping the cached main fragment makes onNavigationDrawerItemSelected build
                    // a new one, so home reopens at the default content.
                    mMainAppFragment = null;
                    break;
                }
                case ActionFragment.ACTION_OPEN_FAVORITES : {
                    showFragmentIndex = FRAGMENT_FAVORITES;
                    break;
                }
                case ActionFragment.ACTION_OPEN_RECENT : {
                    showFragmentIndex = FRAGMENT_RECENT;
                    break;
                }
                case ActionFragment.ACTION_OPEN_CAMERA : {
                    showFragmentIndex = FRAGMENT_QR;
                    break;
                }
                case ActionFragment.ACTION_OPEN_SEARCH_CATEGORIES : {
                    showFragmentIndex = FRAGMENT_SEARCH;

                    // The search fragment is created here, before selection, so that its
                    // categories or map mode can be set before it is shown; the selection below
                    // then reuses this same instance.
                    if ( mSearchFragment == null ) {
                        mSearchFragment = new SearchFragment();
                    }

                    mSearchFragment.showCategories();

                    break;
                }
                case ActionFragment.ACTION_OPEN_SEARCH_MAP : {
                    showFragmentIndex = FRAGMENT_SEARCH;

                    if ( mSearchFragment == null ) {
                        mSearchFragment = new SearchFragment();
                    }

                    mSearchFragment.showMap();

                    break;
                }
            }

            if ( showFragmentIndex == -2 ) {
                mNavigationDrawerFragment.openDrawer();
            } else if ( showFragmentIndex > -1 ) {
                onNavigationDrawerItemSelected(showFragmentIndex);
            } else {
                mNextBackWillShowMainApp = false;
            }

        }
    };

    /**
     * Fetches the main app from the server through a callback. Only when an app arrives is it
     * handed to GiActivity through DataHolder, along with the owner id in the intent; a null app
     * starts nothing.
     */
    @Override
    public void createIncidence() {
        Server.getInstance().getApp(Config.getInstance().getPublicId(), this, (exception, app) -> {
            if ( app != null ) {
                DataHolder.setData(app);
                Intent intent = new Intent(this, GiActivity.class);
                intent.putExtra(GiActivity.OWNER_ID, Config.getInstance().getGiOwner());
                startActivity(intent);
            }
        });
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Content that belongs to the main app is queued on the main fragment with nextContentToGo
     * after switching to it. Any other content id is opened as a secondary app.
     */
    public void goToMainContentId(String contentId){
        if ( mMainAppFragment != null
                && mMainAppFragment.getApp() != null
                && mMainAppFragment.getApp().checkOwnContentId(contentId)
            ) {
            onNavigationDrawerItemSelected(FRAGMENT_APP);
            mMainAppFragment.nextContentToGo(contentId);
        } else {
            loadSecondaryApp(contentId);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Only the file chooser's request code carries the WebView's result; other codes go to
        // the default handling.
        if (requestCode != WebViewFileChooser.FILECHOOSER_RESULTCODE) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        // Without a pending callback there is nothing to answer.
        if(WebViewFileChooser.getInstance().mUploadMessage == null)
            return;

        // A cancelled pick or a result without data answers the callback with null. The callback
        // answers once, so it is dropped afterwards.
        Uri result = intent == null || resultCode != RESULT_OK ? null
                :  intent.getData();

        WebViewFileChooser.getInstance().mUploadMessage.onReceiveValue(result == null ? null : new Uri[]{result});
        WebViewFileChooser.getInstance().mUploadMessage = null;

    }

    /**
     * Without a menu, back uses the default handling. With a menu, the checks run in order: close
     * an open drawer; return to the main app if an action set the flag; pop the fragment back
     * stack; switch to search when it is not already current, is not hidden and close-on-back is
     * off; otherwise use the default. For example, after the favorites action, back goes to the
     * main app, the next back goes to search, and the one after that uses the default.
     */
    @Override
    public void onBackPressed() {

        if ( Config.getInstance().hasMenu() ) {

            if ( mNavigationDrawerFragment.isDrawerOpen() ) {

                mNavigationDrawerFragment.closeDrawer();

            } else {

                if ( mNextBackWillShowMainApp ) {

                    mNextBackWillShowMainApp = false;
                    onNavigationDrawerItemSelected(FRAGMENT_APP);

                } else {

                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                        getSupportFragmentManager().popBackStack();

                    } else if( getSupportFragmentManager().getBackStackEntryCount() == 0
                               && mCurrentFragment.equals(mSearchFragment) == false
                               && Config.getInstance().hideSearchButton() == false
                               && Config.getInstance().closeOnBack() == false
                            ) {

                        onNavigationDrawerItemSelected(FRAGMENT_SEARCH);

                    } else {

                        super.onBackPressed();

                    }

                }

            }

        } else {

            super.onBackPressed();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ActivityHooks.attach receives the activity before super.onCreate runs.
        ActivityHooks.attach(this);
        super.onCreate(savedInstanceState);

        // Also initialized in Cyvibex.onCreate; called again here for this activity.
        CyvibexCore.initialize(getApplicationContext());

        setContentView(R.layout.activity_main);

        // Views are looked up only after setContentView has inflated the layout.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        mMainButton = findViewById(R.id.buttonMain);

        mFirstSeparator = findViewById(R.id.firstSeparator);

        mSecondaryButton = findViewById(R.id.buttonSecondary);

        mLastSeparator = findViewById(R.id.lastSeparator);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Without a configured public id there is no main app to return to, so its button and
        // separator are hidden.
        if ( !Config.getInstance().hasPublicId() ) {
            mMainButton.setVisibility(View.GONE);
            mFirstSeparator.setVisibility(View.GONE);
        }

        // The drawer is set up after the toolbar has become the action bar, and it receives that
        // toolbar.
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, findViewById(R.id.drawer_layout), mToolbar);

        Theme theme = new Theme(this, Config.getInstance().getBaseColor());

        // The runtime location permission applies from API 23 on, and it is requested with code 1
        // only while it is not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }

    }

    /**
     * Fragments report their title when they attach, and it is shown in the toolbar.
     */
    @Override
    public void onFragmentAttached(String title) {
        setTitle(title);
    }

    /**
     * Resolves a position to a fragment, creating and caching it on first use, then replaces the
     * container content only when that fragment differs from the current one. The secondary
     * position and the locale selection may produce no fragment, and the container then stays as
     * it is.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {

        Fragment fragment = null;

        switch ( position ) {
            case FRAGMENT_APP: {
                if ( mMainAppFragment == null ) {
                    // The main app opens at the configured default content id when there is one,
                    // otherwise at the public id.
                    mMainAppFragment = AppFragment.newInstance( Config.getInstance().getDefaultContentId() != null ? Config.getInstance().getDefaultContentId() : Config.getInstance().getPublicId() );
                }
                fragment = mMainAppFragment;
                break;
            }
            case FRAGMENT_SEARCH: {
                if ( mSearchFragment == null ) {
                    mSearchFragment = new SearchFragment();
                }
                fragment = mSearchFragment;
                break;
            }
            case FRAGMENT_QR: {
                if ( mQrFragment == null ) {
                    mQrFragment = new QrFragment();
                }
                fragment = mQrFragment;
                break;
            }
            case FRAGMENT_FAVORITES: {
                if ( mFavoritesFragment == null ) {
                    mFavoritesFragment = new FavoritesFragment();
                }
                fragment = mFavoritesFragment;
                break;
            }
            case FRAGMENT_RECENT: {
                if ( mRecentFragment == null ) {
                    mRecentFragment = new RecentFragment();
                }
                fragment = mRecentFragment;
                break;
            }
            case FRAGMENT_NOTIFICATIONS: {
                if ( mNotificationsFragment == null ) {
                    mNotificationsFragment = new NotificationsFragment();
                }
                fragment = mNotificationsFragment;
                break;
            }
            case FRAGMENT_INCIDENCES: {
                if ( mIncidencesFragment == null ) {
                    // The incidences library is initialized once, before its first fragment, with
                    // the owner id and the base color parsed from its string form.
                    Core.init(
                        this,
                        new com.belrenia.core.model.Config(
                            Config.getInstance().getGiOwner(),
                            Color.parseColor( Config.getInstance().getBaseColorString() )
                        ),
                        null
                    );
                    mIncidencesFragment = new IncidencesFragment();
                }
                fragment = mIncidencesFragment;
                break;
            }
            case FRAGMENT_SECONDARY_APP: {

                // With app-in-app, a fresh fragment is built for the stored id inside this
                // activity. Otherwise AppActivity is started for a non-null id, and the current
                // fragment stays in place.
                if ( Config.getInstance().appInApp() ) {
                    mSecondaryAppFragment = AppFragment.newInstance( mSecondaryPublicId );
                    if ( mSecondaryAppFragment != null ) {
                        fragment = mSecondaryAppFragment;
                    }
                } else if ( mSecondaryPublicId != null ) {
                    Intent intent = new Intent(this, AppActivity.class);
                    intent.putExtra(AppActivity.APP_PUBLIC_ID, mSecondaryPublicId);
                    startActivity(intent);
                }

                break;
            }
            case SELECT_LOCALE: {
                // Locale selection is delegated to the main app fragment and does not switch
                // screens.
                mMainAppFragment.selectLocale();
                break;
            }
            default:
                break;

        }

        // Fragment equality is identity, so re-selecting a cached screen commits nothing, while a
        // newly built secondary fragment always replaces the current one.
        if (fragment != null && (mCurrentFragment == null || !mCurrentFragment.equals(fragment)) ) {
            mCurrentFragment = fragment;
            // The replace is not added to the back stack, so back does not undo drawer switches;
            // onBackPressed decides instead.
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
        }

    }

    /**
     * Receivers are unregistered while the activity is paused, so broadcasts sent in that time are
     * not delivered here; onResume registers them again.
     */
    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppWillShowReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mQrScannedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAppSelectedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRelatedIdReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mActionReceiver);

        // CyvibexCore is paused together with the activity.
        CyvibexCore.pause(getApplicationContext());

    }

    /**
     * Registers the five receivers, then refreshes the locale button and shows any stored push, so
     * a push stored while the activity was away is shown when it returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mAppWillShowReceiver, new IntentFilter(AppFragment.APP_WILL_SHOW));
        LocalBroadcastManager.getInstance(this).registerReceiver(mQrScannedReceiver, new IntentFilter(QrFragment.VALID_QR_SCANNED));
        LocalBroadcastManager.getInstance(this).registerReceiver(mAppSelectedReceiver, new IntentFilter(ListAppFragmentBase.APP_SELECTED));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRelatedIdReceiver, new IntentFilter(RelationFragment.APP_RELATED));
        LocalBroadcastManager.getInstance(this).registerReceiver(mActionReceiver, new IntentFilter(ActionFragment.ACTION));

        checkLocales();
        checkNotification();
    }
}
