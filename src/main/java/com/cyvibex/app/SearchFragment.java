/*
 * Runs the app search screen, which combines a SearchView in the options menu, a tab host with an
 * activities tab and an optional map tab, and a back-stacked detail list for a chosen activity.
 * Typed or picked text goes through search. It builds a Server.SearchConfiguration from the text
 * and, when allowed, the last known position. On the server callback it swaps the suggestion
 * cursor and calls update on each tab fragment that exists. showActivity pushes a
 * SearchActivityFragment, and a back stack listener forgets it once the stack is empty. A local
 * broadcast hides the progress bar when categories finish loading.
 */
package com.cyvibex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvibex.core.model.Activity;
import com.cyvibex.core.model.Config;
import com.cyvibex.core.model.Server;
import com.cyvibex.core.tools.Color;
import com.nostra13.universalimageloader.core.ImageLoader;

import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

public class SearchFragment extends Fragment implements TabHost.OnTabChangeListener {

    /**
     * Implemented by the activities tab fragments; update is called after each finished search so
     * they redraw from Server's last result.
     */
    public interface SearchResultManager {
        void update();
    }

    private TabHost mTabHost;

    /**
     * Index of the selected tab; showCategories and showMap set it, and onActivityCreated
     * reapplies it.
     */
    private int mCurrentTab = 0;

    private String TAB_ACTIVITIES = "ACTIVITIES";
    private String TAB_MAP = "MAP";

    private SearchView mSearchView;
    private SimpleCursorAdapter mSuggestionsAdapter;

    private ProgressBar mProgressBar;

    /**
     * Last query sent to the server; search skips any call whose text equals it.
     */
    private String mLastQuery = null;

    /**
     * Detail fragment shown for a chosen activity, or null when none is open.
     */
    private SearchActivityFragment mCurrentActivityFragment = null;

    // Controla o tratamento da seleção das sugestões.
    SearchView.OnSuggestionListener suggestionListener = new SearchView.OnSuggestionListener() {

        // Both selection and click copy column 2 of the row, its title text, into the field
        // without submitting. Returning true stops SearchView from handling the row itself.
        @Override
        public boolean onSuggestionSelect(int position) {

            MatrixCursor cursor = (MatrixCursor) mSuggestionsAdapter.getItem(position);
            setQuery(cursor.getString(2));

            hideKeyboard();

            return true;
        }

        @Override
        public boolean onSuggestionClick(int position) {

            MatrixCursor cursor = (MatrixCursor) mSuggestionsAdapter.getItem(position);
            setQuery(cursor.getString(2));

            hideKeyboard();

            return true;
        }

        public void setQuery(String query) {
            mSearchView.setQuery(query, false);
        }
    };

    // Controla o tratamento do texto de pesquisa digitado.
    SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {

        // Every keystroke starts a search; the duplicate check in search drops unchanged text.
        @Override
        public boolean onQueryTextChange(String newText) {
            search(newText);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            search(query);
            hideKeyboard();
            return true;
        }
    };

    // Controla o tratamento do fechamento da pesquisa.
    SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {
        // Returning false leaves closing to SearchView's default handling.
        @Override
        public boolean onClose() {
            return false;
        }
    };

    private BroadcastReceiver mServerDidLoadCategoriesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered in onResume and unregistered in onPause. The null check
            // skips the call when no progress bar has been inflated.
            if(mProgressBar!=null) mProgressBar.setVisibility(View.GONE);
        }
    };

    private SearchResultManager mActivitiesFragment;
    private SearchMapFragment mMapFragment;

    private static final int SEARCH_SETTINGS = 1;

    private boolean checkLocationPermission() {
        // True below Android M, where the permission comes with the install, or when fine location
        // is granted. It is false only on M and later without that grant.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (getActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ? false : true;
    }

    private String getProviderName() {
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Asks for a low-power, coarse, free provider. getBestProvider with true looks only at
        // enabled providers and may return null, which search checks.
        Criteria criteria = new Criteria();
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(true);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(false);

        return locationManager.getBestProvider(criteria, true);
    }

    private void hideKeyboard() {

        // Focus leaves the field first. The keyboard is then hidden through the focused view's
        // window token, which needs an attached activity with a focused view.
        mSearchView.clearFocus();

        if (this.getActivity() != null && this.getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Clears the detail reference once the stack is back to empty, so the next tap builds a new
     * detail fragment.
     */
    FragmentManager.OnBackStackChangedListener onBackStackChangedListener = () -> {

        if (getFragmentManager() != null &&
            getFragmentManager().getBackStackEntryCount() == 0) {
            mCurrentActivityFragment = null;
        }

    };

    private void recreateLastSearch() {

        Server.SearchConfiguration lastConfig = Server.getInstance().getLastSearchConfiguration();
        if(lastConfig!=null) {
            // Only the text of the last configuration is restored. Setting it fires
            // onQueryTextChange, so search runs again unless the text equals mLastQuery.
            mSearchView.setQuery(lastConfig.text, false);
            return;
        }
    }

    private void search(String query) {

        // For example, retyping the same text, or restoring it from the menu, hits this branch,
        // which only hides the progress bar.
        if (mLastQuery != null && mLastQuery.equals(query)) {
            mProgressBar.setVisibility(View.GONE);
            return;
        }

        mLastQuery = query;

        Server.SearchConfiguration config = new Server.SearchConfiguration();

        if (checkLocationPermission()) {

            LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
            String providerName = getProviderName();

            if (providerName != null) {

                Location lastKnownLocation = locationManager.getLastKnownLocation(providerName);
                // The position is used only if it reports an accuracy and neither coordinate is
                // exactly 0. A fix at latitude 0.0, longitude 12.3 is skipped, and the
                // configuration keeps its default lat and lon.
                if (lastKnownLocation != null &&
                    lastKnownLocation.hasAccuracy() &&
                    !(lastKnownLocation.getLatitude() == 0 || lastKnownLocation.getLongitude() == 0)) {
                    config.lat = lastKnownLocation.getLatitude();
                    config.lon = lastKnownLocation.getLongitude();
                }
            }
        }

        config.text = query;

        mProgressBar.setVisibility(View.VISIBLE);
        // Fade when progress bar is showing.
        mTabHost.getTabContentView().setAlpha(0.5f);

        // The callback first undoes the progress state. It then hands the new result cursor to the
        // suggestions and lets each existing tab fragment redraw. The e and success values are not
        // read.
        Server.getInstance().searchApp(config, getActivity(), (e, success) -> {
            mProgressBar.setVisibility(View.GONE);
            mTabHost.getTabContentView().setAlpha(1f);

            mSuggestionsAdapter.changeCursor(Server.getInstance().getLastSearchResultAsCursor());

            // Atualiza o mapa de pesquisa.
            if (mMapFragment != null) {
                mMapFragment.update();
            }

            // Atualiza a lista de aplicativos.
            if (mActivitiesFragment != null) {
                mActivitiesFragment.update();
            }
        });
    }

    /**
     * Called whatever the grant result is. The stored query goes back through search, which
     * returns early when that query is non-null because it equals mLastQuery.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        search(mLastQuery);
    }

    private void updateTab(String tab, int containerId) {

        final FragmentManager fragmentManager = getFragmentManager();

        Fragment currentFragment = null;

        // Tab fragments are created once and kept in fields, so switching tabs shows the same
        // instance again. With custom categories the plugin fragment is used, and the progress bar
        // stays up until the categories broadcast arrives.
        if (tab.equals(TAB_ACTIVITIES)) {
            if (mActivitiesFragment == null) {
                if (Config.getInstance().hasCustomCategories()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mActivitiesFragment = SearchPluginFragment.newInstance(this);
                }else {
                    mActivitiesFragment = SearchActivitiesFragment.newInstance(this);
                }
            }

            currentFragment = (Fragment) mActivitiesFragment;

        } else if (tab.equals(TAB_MAP)) {

            if (mMapFragment == null) {

                mMapFragment = new SearchMapFragment();
            }

            currentFragment = mMapFragment;
        }

        // The tab name doubles as the fragment tag; an unknown name creates and commits nothing.
        if (currentFragment != null) {

            fragmentManager.beginTransaction()
                    .replace(containerId, currentFragment, tab)
                    .commit();
        }
    }

    private TabHost.TabSpec newTab(String name, int labelResource, int containerId) {

        // The content is a view id inside the tab host layout, and the tab name is what
        // onTabChanged receives.
        TabHost.TabSpec spec = mTabHost.newTabSpec(name);
        spec.setIndicator(getString(labelResource));
        spec.setContent(containerId);

        return spec;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The listener is set before the saved tab is selected. The activities tab is filled
        // explicitly below instead of waiting for a tab change.
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setCurrentTab(mCurrentTab);

        updateTab(TAB_ACTIVITIES, R.id.recommendation_categories);

        // The title and image columns map to the two item views, and the binder below sets both
        // from columns 2 (text), 3 (icon name) and 4 (color).
        int[] to = new int[]{R.id.autocomplete_item_title, R.id.autocomplete_item_icon };
        String[] from = new String[] { "title", "image" };
        mSuggestionsAdapter = new SimpleCursorAdapter(getActivity(), R.layout.autocomplete_item, Server.getInstance().getLastSearchResultAsCursor(), from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        mSuggestionsAdapter.setViewBinder((v, cursor, columnIndex) -> {
            // For the title the binder returns false, so SimpleCursorAdapter afterwards also
            // applies its own text binding of the title column. The icon branch returns true and
            // is fully handled here.
            if(v.getId() == R.id.autocomplete_item_title) {
                TextView textView = (TextView)v;
                textView.setText(cursor.getString(2));
                textView.setBackgroundColor(cursor.getInt(4));
                textView.setTextColor(Color.contrastForColor(cursor.getInt(4)));
            } else if(v.getId() == R.id.autocomplete_item_icon) {
                ImageView imageView = (ImageView)v;
                imageView.setColorFilter(Color.contrastForColor(cursor.getInt(4)));
                // With custom categories the icon is loaded from the server by its name; otherwise
                // it is a bundled drawable with that name.
                if(Config.getInstance().hasCustomCategories()) {
                    ImageLoader.getInstance().displayImage(Server.SERVER_APP_URL + "resources/category/" + cursor.getString(3), imageView);
                }else {
                    imageView.setImageResource(SearchFragment.this.getResources().getIdentifier(cursor.getString(3), "drawable", SearchFragment.this.getActivity().getPackageName()));
                }
                return true;
            }
            return false;
        });

        // Asks for fine location on M and later when it is not yet granted; the answer arrives in
        // onRequestPermissionsResult.
        if (!checkLocationPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION }, 1);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        getActivity().setTitle(R.string.title_search);

        // Clearing first drops items added earlier in this pass, so only the search menu remains.
        menu.clear();

        inflater.inflate(R.menu.search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setSuggestionsAdapter(mSuggestionsAdapter);
        mSearchView.setOnSuggestionListener(suggestionListener);
        mSearchView.setOnQueryTextListener(textListener);
        mSearchView.setOnCloseListener(closeListener);
        mSearchView.setIconifiedByDefault(false);

        // Putting mLastQuery back fires onQueryTextChange, which search ignores because the text
        // is unchanged.
        mSearchView.setQuery(mLastQuery, false);

        recreateLastSearch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.search_layout, container, false);
        mTabHost = view.findViewById(R.id.tab_host);
        mProgressBar = view.findViewById(R.id.progress_bar);

        // setup must run before any tab is added. When the map is hidden, the tab strip is hidden
        // too, leaving one tab.
        mTabHost.setup();

        mTabHost.addTab(newTab(TAB_ACTIVITIES, R.string.label_categories, R.id.recommendation_categories));
        if(Config.getInstance().hideSearchMap()) {
            mTabHost.getTabWidget().setVisibility(View.GONE);
        }else {
            mTabHost.addTab(newTab(TAB_MAP, R.string.label_map, R.id.recommendation_map));
        }

        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the tab fragments makes updateTab build new ones for the next view.
        mActivitiesFragment = null;
        mMapFragment = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getFragmentManager() != null) {
            // The listener is removed before the pop, so the pop does not clear
            // mCurrentActivityFragment and onResume can show the same activity again.
            getFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
            getFragmentManager().popBackStack();
        }

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mServerDidLoadCategoriesReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pushes the kept detail fragment again; showActivity reuses that same instance.
        if (mCurrentActivityFragment != null) {
            showActivity(mCurrentActivityFragment.currentActivity());
        }

        if (Server.getInstance().getLastSearchResult().size() > 0 && mCurrentActivityFragment != null) {
            mCurrentActivityFragment.update();
        }

        // With an entry already on the stack the reference is dropped, so a later showActivity
        // builds a fresh fragment.
        if (getFragmentManager().getBackStackEntryCount() >= 1) {
            mCurrentActivityFragment = null;
        }

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mServerDidLoadCategoriesReceiver, new IntentFilter(Server.SERVER_DID_LOAD_CATEGORIES));

        // The tab strip takes the toolbar's background color, and the tab host takes a variant of
        // it from Color.change.
        int backgroundColor = ((MainActivity)getActivity()).getToolbar().getDrawingCacheBackgroundColor();
        mTabHost.getTabWidget().setBackgroundColor(backgroundColor);
        mTabHost.setBackgroundColor(Color.change(backgroundColor, 1f, 0.2f, 4f));
    }

    @Override
    public void onTabChanged(String tabName) {

        if (TAB_ACTIVITIES.equals(tabName)) {

            updateTab(tabName, R.id.recommendation_categories);
            showCategories();

        } else if (TAB_MAP.equals(tabName)) {

            updateTab(tabName, R.id.recommendation_map);
            showMap();
        }
    }

    public void showActivity(Activity activity) {

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // An existing detail fragment is reused as it is; the new activity only names the fragment
        // tag and the back stack entry.
        if (mCurrentActivityFragment == null) {
            mCurrentActivityFragment = SearchActivityFragment.newInstance(activity);
        }

        transaction.replace(R.id.recommendation_activity, mCurrentActivityFragment, String.valueOf(activity.getId()));
        transaction.addToBackStack(String.valueOf(activity.getId()));

        // Removed first, so that repeated calls keep a single registration for onPause to remove.
        getFragmentManager().removeOnBackStackChangedListener(onBackStackChangedListener);
        getFragmentManager().addOnBackStackChangedListener(onBackStackChangedListener);

        transaction.commit();
    }

    /**
     * Both tab handlers reset the detail reference and store the tab index, 0 for activities and 1
     * for the map, for onActivityCreated to restore.
     */
    public void showCategories() {
        mCurrentActivityFragment = null;
        mCurrentTab = 0;
    }

    public void showMap() {
        mCurrentActivityFragment = null;
        mCurrentTab = 1;
    }
}
