/*
 * Lists recently opened apps from AppList through the ListAppFragmentBase hooks. Clicking an app
 * updates its recent position and saves it. The options menu offers to clear every recent entry
 * after a yes/no confirmation.
 */
package com.cyvibex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppList;

import java.util.List;

public class RecentFragment extends ListAppFragmentBase {

    @Override
    public void appClicked(App app) {
        // The new position is saved right after it is updated.
        app.updateRecentPosition();
        app.save();
    }

    @Override
    public List<App> getAppList() {
        return AppList.getInstance().getRecent();
    }

    @Override
    public String getEmptyListText() {
        return getString(R.string.desc_no_recents);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(R.string.title_recent);
        // The options menu is enabled at attach, so onCreateOptionsMenu swaps in the recent menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.recent, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_remove) {
            // Yes clears all recents in AppList. No does nothing beyond closing the dialog.
            new AlertDialog.Builder(getActivity()).setTitle(R.string.title_clear_recents).setMessage(R.string.desc_clear_recents).setPositiveButton(android.R.string.yes, (dialog, which) -> AppList.getInstance().clearRecent()).setNegativeButton(android.R.string.no, (dialog, which) -> {

            }).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
