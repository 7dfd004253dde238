/*
 * Lists the apps of one activity chosen in the search grid, reusing the list behavior of
 * ListAppFragmentBase. It uses the configured base color as background and the activity's full
 * name as title.
 */
package com.cyvibex.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvibex.core.model.Activity;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.Config;

import java.util.List;

public class SearchActivityFragment extends ListAppFragmentBase {

    private Activity mActivity;

    public static SearchActivityFragment newInstance(Activity activity) {
        SearchActivityFragment instance = new SearchActivityFragment();
        instance.mActivity = activity;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // getView only returns the base view once onViewCreated has run, so the background is set
        // here and not in onCreateView.
        getView().setBackgroundColor(Config.getInstance().getBaseColor());
    }

    @Override
    public String getEmptyListText() {
        return "";
    }

    /**
     * This override does nothing with a tapped app.
     */
    @Override
    public void appClicked(App app) {}

    @Override
    public List<App> getAppList() {
        return mActivity.getApps();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        ((MainActivity)this.getActivity()).setTitle(mActivity.getFullName());
        // The menu is cleared after the title is set, so items added earlier in this menu pass do
        // not show over the list.
        menu.clear();
    }

    /**
     * SearchFragment reads this in onResume to show the same activity again.
     */
    public Activity currentActivity() {
        return mActivity;
    }
}
