/*
 * Shows the activities of the last search as a grid of colored tiles and reports a tapped tile to
 * the owning SearchFragment. The adapter reads everything from the shared ActivitiesList
 * singleton. update therefore fills that list from Server's last search result and then tells the
 * adapter to redraw. A tile whose activity has no apps is disabled and drawn with a faded
 * background.
 */
package com.cyvibex.app;

import androidx.fragment.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvibex.core.model.ActivitiesList;
import com.cyvibex.core.model.Activity;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.Server;
import com.cyvibex.core.tools.Color;

import java.util.List;

public class SearchActivitiesFragment extends Fragment implements SearchFragment.SearchResultManager{

    private GridView mGridView;
    private TextView mTextViewNoResults;
    private SearchFragment mSearchFragment;

    /**
     * The parent is kept only in this field, and the click listener calls showActivity on it
     * without a null check, so instances are created through this method.
     */
    public static SearchActivitiesFragment newInstance(SearchFragment searchFragment){
        SearchActivitiesFragment instance = new SearchActivitiesFragment();
        instance.mSearchFragment = searchFragment;
        return instance;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            mSearchFragment.showActivity((Activity)adapter.getItem(i));
        }
    };

    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() { return ActivitiesList.getInstance().getAll().size(); }

        @Override
        public Activity getItem(int i) { return ActivitiesList.getInstance().getActivityAtIndex(i); }

        @Override
        public long getItemId(int i) { return 0; }

        // Returning false makes the grid ask isEnabled for each position, which turns off clicks
        // on tiles whose activity has no apps.
        @Override
        public boolean areAllItemsEnabled() { return false; }

        @Override
        public boolean isEnabled(int i) { return getItem(i).hasApps(); }

        // Tiles are recycled. On first inflation a ViewHolder with the tile, icon and label is
        // stored in the view's tag, and later calls read it back instead of searching the view
        // again.
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_grid_item, viewGroup, false);
                holder = new ViewHolder();
                holder.view = view;
                holder.imageView = view.findViewById(R.id.image);
                holder.textView = view.findViewById(R.id.name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }


            Activity activity = getItem(i);
            // The icon is looked up by name among the app's drawables. Its tint and the label
            // color are the contrast color of the tile background, so both stay readable on any
            // tile color.
            holder.imageView.setImageResource(SearchActivitiesFragment.this.getResources().getIdentifier(activity.getIconName(), "drawable", SearchActivitiesFragment.this.getActivity().getPackageName()));
            holder.imageView.setColorFilter(Color.contrastForColor(activity.getBackgroundColor()));
            holder.textView.setText(activity.getFullName());
            holder.textView.setTextColor(Color.contrastForColor(activity.getBackgroundColor()));
            holder.view.setBackgroundColor(activity.getBackgroundColor());
            if (activity.hasApps()) {
                holder.view.setAlpha(1f);
            } else {
                // Alpha 102 of 255 makes only the background drawable about 40 percent opaque,
                // while the icon and label keep full strength.
                holder.view.getBackground().setAlpha(102);
            }
            return view;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_grid_fragment, container, false);

        mTextViewNoResults = view.findViewById(R.id.label);

        mGridView = view.findViewById(R.id.grid_view);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(itemClickListener);

        // Runs after the label and grid are assigned, since update touches both the label and the
        // adapter.
        update();

        return view;
    }

    @Override
    public void update(){

        List<App> apps = Server.getInstance().getLastSearchResult();

        // An empty result shows the no-results label. Either way the grid is rebuilt from the
        // result, so an empty one leaves no tile of the previous search enabled.
        if(apps != null && apps.size()==0) {
            mTextViewNoResults.setVisibility(View.VISIBLE);
        }else{
            // A null result also reaches this branch, so the label is hidden and categorizeApps
            // receives the null.
            mTextViewNoResults.setVisibility(View.GONE);
        }
        ActivitiesList.getInstance().categorizeApps(apps);
        adapter.notifyDataSetChanged();
    }

    class ViewHolder {
        View view;
        ImageView imageView;
        TextView textView;
    }
}
