/*
 * Builds the drawer's button menu from the shared Config singleton, colouring each button and
 * placing its icon, and reports every tap to the host activity through NavigationDrawerCallbacks.
 * onAttach binds the activity as the callback target, and onCreate restores the last position and
 * selects a starting item straight away. onCreateView styles the buttons, and setUp, which the
 * activity must call once the fragment's view exists, ties the fragment to the DrawerLayout and
 * toolbar. All buttons, the locale button included, share one click listener that reads the
 * position from the view's tag. When the config has no menu, no toggle is created, so the
 * toggle-dependent methods check for null.
 */
package com.cyvibex.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.devspark.robototextview.widget.RobotoButton;
import com.cyvibex.components.layout.FlowLayout;
import com.cyvibex.core.model.Config;

import java.lang.reflect.Field;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {
    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Whether the user has opened the drawer manually; until then it is shown on launch.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    /**
     * Each button's tag must hold an integer string, e.g. a tag of "3" selects position 3. A
     * missing tag throws NullPointerException and a non-numeric tag throws NumberFormatException.
     */
    View.OnClickListener mOptionClickListener = v -> selectItem(Integer.parseInt(v.getTag().toString()));
    /**
     * Set by setUp to the activity view found by fragmentId, and used as the drawer to open and
     * close. It is null until setUp runs.
     */
    private View mFragmentContainerView;

    /**
     * Starts at 0, is overwritten by onCreate from saved state, and is written back out in
     * onSaveInstanceState.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * True only when onCreate restored state; setUp reads it so the drawer does not auto-open
     * again after a recreation such as a rotation.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Loaded from default shared preferences in onCreate, and set to true on the first manual
     * open.
     */
    private boolean mUserLearnedDrawer;
    public NavigationDrawerFragment() {
    }

    /**
     * Sets the text colour and the shared click listener, then gives each non-null compound
     * drawable an optional tint and moves it to the side named by menuPosition. left and right
     * also make the button full width, top keeps the current layout params, and any other value
     * puts the icon below the text. For example, a layout icon on the left with menuPosition top
     * ends up above the text. Each pass replaces all four drawables, so the last non-null drawable
     * is the one that remains.
     */
    private void configureButton(RobotoButton button, int color, Config.MenuPosition menuPosition, Boolean tint) {
        button.setTextColor(color);
        button.setOnClickListener(mOptionClickListener);
        for (Drawable drawable: button.getCompoundDrawables()) {
            if (drawable != null) {
                if (tint) {
                    // SRC_ATOP keeps the icon's shape and alpha but paints it in the given colour.
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
                switch (menuPosition) {
                    case left:
                        button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        button.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT));
                        break;
                    case right:
                        button.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        button.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.WRAP_CONTENT));
                        break;
                    case top:
                        button.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        break;
                    default:
                        button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable);
                        break;
                }
            }
        }
        button.setBackgroundColor(Config.getInstance().menuButtonBackgroundColor());
    }

    /**
     * Stores the position so onSaveInstanceState can persist it. It closes the drawer only once
     * setUp has run and notifies the activity only while one is attached. When onCreate calls it,
     * before setUp, only the callback fires.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    public void closeDrawer(){
        // Requires setUp to have run first; otherwise mDrawerLayout is null.
        mDrawerLayout.closeDrawers();
    }

    public void hideLocaleButton() {
        // Looks the button up through mFragmentContainerView, so this works only after setUp.
        mFragmentContainerView.findViewById(R.id.localeButton).setVisibility(View.GONE);
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, because mDrawerLayout is still null.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a clearer message,
            // which surfaces the mistake at attach time.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // No toggle exists when the config has no menu.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read here because setUp, which runs later, decides from it whether to auto-open the
        // drawer.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            // getInt returns 0 if the key is absent.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // Select the configured default item, else the last selected item when there is a public id, else the search.
        selectItem(Config.getInstance().hasDefaultMenuItemPosition() ? Config.getInstance().getDefaultMenuItemPosition() : (Config.getInstance().hasPublicId() ? mCurrentSelectedPosition : MainActivity.FRAGMENT_SEARCH));

        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment framework adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        int menuTextColor = Config.getInstance().getMenuTextColor();
        Config.MenuPosition menuPosition = Config.getInstance().getMenuPosition();
        // The top and bottom border lines are drawn in the menu text colour.
        view.findViewById(R.id.menuBorderTop).setBackgroundColor(menuTextColor);
        view.findViewById(R.id.menuBorderBottom).setBackgroundColor(menuTextColor);
        final RobotoButton btnHome = view.findViewById(R.id.btnHome);
        // A configured home icon replaces the layout's icon. configureButton then sets it again
        // with intrinsic bounds, so any bounds preset on the drawable do not matter. The home icon
        // always sits on the left, whatever menuPosition says.
        Drawable loaded = Config.getInstance().getHomeDrawable();
        if (loaded == null){
            // The layout's own home icon is always tinted. A configured icon is tinted only when
            // tintHomeDrawable allows it.
            configureButton(btnHome, menuTextColor, Config.MenuPosition.left, true);
        }
        else {
            btnHome.setCompoundDrawables(loaded, null, null, null);
            configureButton(btnHome, menuTextColor, Config.MenuPosition.left, Config.getInstance().tintHomeDrawable());
        }
        final RobotoButton btnRecent = view.findViewById(R.id.btnRecent);
        final RobotoButton btnQr = view.findViewById(R.id.btnQr);
        configureButton(btnQr, menuTextColor, menuPosition, true);
        RobotoButton btnSearch = view.findViewById(R.id.btnSearch);
        configureButton(btnSearch, menuTextColor, menuPosition, true);
        RobotoButton btnFavorite = view.findViewById(R.id.btnFavorite);
        configureButton(btnFavorite, menuTextColor, menuPosition, true);
        configureButton(btnRecent, menuTextColor, menuPosition, true);
        final RobotoButton btnNotifications = view.findViewById(R.id.btnNotifications);
        configureButton(btnNotifications, menuTextColor, menuPosition, true);
        final RobotoButton btnContentIntegrator = view.findViewById(R.id.btnContentIntegrator);
        configureButton(btnContentIntegrator, menuTextColor, menuPosition, true);
        RobotoButton btnAbout = view.findViewById(R.id.btnAbout);
        configureButton(btnAbout, menuTextColor, menuPosition, true);
        // Buttons are hidden after they are configured, so a hidden button keeps its listener but
        // cannot be tapped.
        if (Config.getInstance().hideQrButton()){
            btnQr.setVisibility(View.GONE);
        }
        if (Config.getInstance().hideSearchButton()){
            btnSearch.setVisibility(View.GONE);
        }
        if (Config.getInstance().hideFavoritesButton()){
            btnFavorite.setVisibility(View.GONE);
        }
        if (Config.getInstance().hideRecentButton()){
            btnRecent.setVisibility(View.GONE);
        }
        if (!Config.getInstance().pushNotificationsEnabled()) {
            btnNotifications.setVisibility(View.GONE);
        }
        // The content integrator button was already configured above. A config drawable replaces
        // its icon and a second configureButton call places and tints it again.
        if (!Config.getInstance().hasGi()) {
            view.findViewById(R.id.btnContentIntegrator).setVisibility(View.GONE);
        }
        else {
            Drawable loadedContentIntegrator = Config.getInstance().getGiDrawable();
            if (loadedContentIntegrator != null) {
                btnContentIntegrator.setCompoundDrawables(loadedContentIntegrator, null, null, null);
                configureButton(btnContentIntegrator, menuTextColor,  menuPosition, true);
            }
        }
        if (Config.getInstance().showPoweredByMenu()){
            // Shown only when the config asks; otherwise the visibility set in the layout stays.
            view.findViewById(R.id.txt_powered).setVisibility(View.VISIBLE);
        }
        // The locale button is an ImageView, so it is tinted with setColorFilter. Like the
        // buttons, it needs an integer tag for the shared listener.
        ImageView localeButton = view.findViewById(R.id.localeButton);
        localeButton.setColorFilter(menuTextColor, PorterDuff.Mode.SRC_ATOP);
        localeButton.setBackgroundColor(Config.getInstance().menuButtonBackgroundColor());
        localeButton.setOnClickListener(mOptionClickListener);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a later selectItem does not call into a detached activity.
        mCallbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mDrawerToggle != null) {
            // The toggle gets the first chance to handle the home/hamburger item. The superclass
            // runs only if the toggle does not consume it.
            return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored by onCreate when the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    public void openDrawer() {
        // Requires setUp to have run first.
        mDrawerLayout.openDrawer(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The id is resolved in the activity's view tree, not in this fragment's view.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;



        if (Config.getInstance().hasMenu()) {

            mDrawerToggle = new ActionBarDrawerToggle(getActivity(),  mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // The drawer can report events after the fragment is detached, when
                    // getActivity would return null, so the callback returns early.
                    if (!isAdded()) {
                        return;
                    }

                    getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if (!isAdded()) {
                        return;
                    }
                    // The first manual open is persisted with apply, an asynchronous write, so
                    // later launches skip the auto-open.
                    if (!mUserLearnedDrawer) {
                        // The user manually opened the drawer; store this flag to prevent auto-showing
                        // the navigation drawer automatically in the future.
                        mUserLearnedDrawer = true;
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                    }
                    getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                }
            };


            // Auto-opens the drawer only on a fresh start by a user who has never opened it.
            if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
                mDrawerLayout.openDrawer(mFragmentContainerView);
            }

            // syncState is posted so it runs after the DrawerLayout has restored its state and
            // laid out, keeping the indicator in step with the open/closed state.
            mDrawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mDrawerToggle.syncState();
                }
            });

            // The toggle receives slide, open and close events, which animates the indicator and
            // runs the overrides above.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // Clear the permanent menu key flag so the overflow menu is always shown.
            try {
                // This reflection relies on a private framework field. If the field is missing or
                // cannot be written, the exception is swallowed and nothing changes.
                ViewConfiguration config = ViewConfiguration.get(getActivity());
                Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
                if (menuKeyField != null) {
                    menuKeyField.setAccessible(true);
                    menuKeyField.setBoolean(config, false);
                }
            } catch (Exception ex) {
                // Ignore
            }
        } else {
            // With no menu configured, the drawer cannot be swiped open.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void showLocaleButton() {
        // Requires setUp to have run first, like hideLocaleButton.
        mFragmentContainerView.findViewById(R.id.localeButton).setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }

}
