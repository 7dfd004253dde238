/*
 * Provides an abstract list screen of apps in which subclasses supply the list, a tap hook and the
 * empty-state text. onCreateView binds the shared adapter and calls update, which replaces the
 * list with getAppList's result and shows the empty text when it is empty. Between onResume and
 * onPause a local receiver reruns update on each AppList list-update broadcast. Tapping a row
 * calls appClicked and then synchronously broadcasts the app's public id; each row's options
 * button opens a popup menu that AppUI configures and handles.
 */
package com.cyvibex.app;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvibex.core.helper.AppUI;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.AppList;
import com.cyvibex.core.model.Tools;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public abstract class ListAppFragmentBase extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Action and extra key of the local broadcast sent by onItemClick, for listeners of app
     * selection.
     */
    public static final String APP_SELECTED = "OPEN_APP";
    public static final String APP_SELECTED_PUBLIC_ID = "OPEN_APP_PUBLIC_ID";
    /**
     * The menu and app of the most recent popup; the popup's listener reads these fields when an
     * item is chosen, so opening another popup replaces them.
     */
    private Menu mMenu;
    private List<App> mApps = new ArrayList<>();
    private App mLastPopupApp = null;

    private TextView mTextView;

    public abstract List<App> getAppList();

    public abstract void appClicked(App app);

    public abstract String getEmptyListText();

    /**
     * Adapter over mApps; item ids are simply positions.
     */
    BaseAdapter listAdapter = new BaseAdapter() {
        class ViewHolder {
            public View view;
            public ImageView imageView;
            public AutofitTextView textViewTitle;
            public AutofitTextView textViewDistance;
            public ImageButton buttonOptions;
        }

        @Override
        public int getCount() {
            return mApps.size();
        }

        @Override
        public App getItem(int position) {
            return mApps.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder;
            // Only newly inflated rows look up their child views and attach the options listener;
            // recycled rows reuse the holder stored in the tag.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                view = inflater.inflate(R.layout.category_list_item_layout, viewGroup, false);

                holder = new ViewHolder();
                holder.view = view;
                holder.imageView = view.findViewById(R.id.imageView);
                holder.textViewTitle = view.findViewById(R.id.nametextView);
                holder.textViewDistance = view.findViewById(R.id.distancetextView);
                holder.buttonOptions = view.findViewById(R.id.buttonOptions);
                holder.buttonOptions.setOnClickListener(ListAppFragmentBase.this);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }


            // Set on every bind, not only at inflation, because a recycled row's button must
            // report its current position to onClick.
            holder.buttonOptions.setTag(i);

            App app = getItem(i);

            String averageColor = app.getLogoAverageColor();
            // Color.parseColor throws IllegalArgumentException for an unparseable string, which
            // falls back to a black background. An empty string leaves the background as it was.
            if (!averageColor.isEmpty()) {
                try {
                    holder.view.setBackgroundColor(Color.parseColor(averageColor));
                } catch (Exception e) {
                    holder.view.setBackgroundColor(Color.BLACK);
                }
            }
            holder.textViewTitle.setText(Tools.clearString(app.getTitle()));

            // The row's minimum height is one sixth of the list width, so a width of 1080 gives
            // 180.
            int w = viewGroup.getWidth();
            int h = (int) (w / 6f);

            holder.view.setMinimumHeight(h);


            holder.textViewDistance.setText(app.getDistance());

            if (!app.getImageUrl().isEmpty()) {
                holder.imageView.setVisibility(View.VISIBLE);
                // The width and height are passed to String.format, so format placeholders in the
                // image URL receive them, 1080 and 180 in the example above.
                String s = String.format(app.getImageUrl(), w, h);

                // Reset-before-loading clears a recycled row's old image while the new one loads,
                // and results are cached in memory and on disk.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(true)
                        .resetViewBeforeLoading(true)
                        .displayer(new FadeInBitmapDisplayer(100))
                        .build();

                ImageLoader.getInstance()
                        .displayImage(s, holder.imageView, options);
            } else {
                // INVISIBLE rather than GONE keeps the image's space in the row layout.
                holder.imageView.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    };


    /**
     * Reloads the list whenever an AppList update is broadcast while the fragment is resumed.
     */
    private BroadcastReceiver mListUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    @Override
    public void onClick(View view) {
        // The tag holds the row position set in getView.
        int i = (Integer) view.getTag();

        mLastPopupApp = (App) listAdapter.getItem(i);

        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.inflate(R.menu.single_app_options_menu);

        AppUI.configureMenu(popup.getMenu(), mLastPopupApp);

        mMenu = popup.getMenu();

        // AppUI handles the chosen item for the stored app, using its default content id.
        popup.setOnMenuItemClickListener(menuItem ->
                AppUI.onOptionsItemSelected(getActivity(), mMenu, menuItem, mLastPopupApp, mLastPopupApp.getDefaultContentId(), null));

        popup.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.simple_list_layout, container, false);

        // Must be assigned before update() runs, since update sets this view's visibility and
        // text.
        mTextView = v.findViewById(R.id.nametextView);

        ListView listView = v.findViewById(R.id.list_view);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        // Fills the list once at creation; later changes arrive through the receiver registered in
        // onResume.
        update();

        listView.setBackgroundColor(Color.TRANSPARENT);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        App app = (App) listAdapter.getItem(i);
        appClicked(app);

        Intent intent = new Intent(APP_SELECTED);
        intent.putExtra(APP_SELECTED_PUBLIC_ID, app.getPublicId());
        // sendBroadcastSync runs the matching receivers before returning, after the subclass hook
        // has already run.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so updates are received only while the fragment
        // is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mListUpdateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mListUpdateReceiver, new IntentFilter(AppList.LIST_UPDATE_NOTIFICATION));
    }

    public void update() {
        // The whole list is replaced by whatever getAppList returns, then the adapter is told to
        // redraw.
        mApps = getAppList();
        listAdapter.notifyDataSetChanged();
        // The empty text is set on every update even when it is hidden, because the view is shown
        // only for an empty list.
        mTextView.setVisibility(mApps.size() > 0 ? View.GONE : View.VISIBLE);
        mTextView.setText(getEmptyListText());
    }
}
