/*
 * Supplies the base list fragment with the favourites from the shared AppList and a no-favourites
 * message for the empty state, and sets the activity title to the favourites heading when
 * attached.
 */
package com.cyvibex.app;

import android.app.Activity;

import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppList;

import java.util.List;

public class FavoritesFragment extends ListAppFragmentBase {

    @Override
    public List<App> getAppList() {
        return AppList.getInstance().getFavorites();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(R.string.my_favorites);


    }


    /**
     * Does nothing, so a row tap only triggers the base class broadcast of the selected app.
     */
    @Override
    public void appClicked(App app) {

    }

    @Override
    public String getEmptyListText() {
        return getString(R.string.no_favs_message);
    }

}
