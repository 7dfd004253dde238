/*
 * Shows the current user's notifications in a list, fetched from Server as a JSON array. Rows that
 * carry "contentId" are tappable and open that content through MainActivity. A fetch starts in
 * onAttach when nothing is loaded yet and again on every onCreateView. Each successful reply
 * replaces the array that the adapter reads, then shows or hides the empty-list text.
 */
package com.cyvibex.app;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvibex.core.model.Config;
import com.cyvibex.core.model.Server;
import com.cyvibex.core.tools.Tools;

public class NotificationsFragment extends Fragment {

    /**
     * Starts empty so the adapter has something to read before the first reply. Each successful
     * fetch replaces it as a whole.
     */
    private JsonArray mNotifications = new JsonArray();
    private TextView mTextView;
    /**
     * The adapter reads mNotifications on every call, so replacing the array and calling
     * notifyDataSetChanged is enough to refresh the list.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public JsonObject getItem(int position) {
            return mNotifications.get(position).getAsJsonObject();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each row.
            return false;
        }

        @Override
        public int getCount() {
            return mNotifications.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only rows with "contentId" are clickable. The click listener below depends on this
            // when it reads that field.
            return getItem(position).has("contentId");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when there is no view to recycle. The holder saves repeated
            // findViewById calls on recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_notification, parent, false);
                holder = new ViewHolder();
                holder.textViewTitle = convertView.findViewById(R.id.txt_name);
                holder.textViewDate = convertView.findViewById(R.id.txt_description);
                holder.imageViewLink = convertView.findViewById(R.id.imgGo);
                // The link icon is tinted with the base colour once, when the row is first
                // created.
                holder.imageViewLink.getDrawable().setColorFilter(Config.getInstance().getBaseColor(), PorterDuff.Mode.SRC_ATOP);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            JsonObject notificationObject = getItem(position);
            // Each item must hold "text" and a numeric "date", read as a long timestamp; without
            // them, binding throws.
            holder.textViewTitle.setText(notificationObject.get("text").getAsString());
            holder.textViewDate.setText(Tools.timestampToDateTimeString(notificationObject.get("date").getAsLong()));
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without a link
            // line up.
            holder.imageViewLink.setVisibility(notificationObject.has("contentId") ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

        class ViewHolder {
            TextView textViewTitle;
            TextView textViewDate;
            ImageView imageViewLink;
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.setTitle(R.string.title_notifications);
        // Fetches only when nothing is loaded yet. onCreateView fetches again anyway, so the first
        // display can issue two requests.
        if (mNotifications == null || mNotifications.size() == 0) {
            update();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        mTextView = view.findViewById(R.id.textView);
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(mAdapter);
        // The cast requires the host to be MainActivity. Only rows with "contentId" reach here,
        // because isEnabled blocks the others.
        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            JsonObject notificationObject = (JsonObject) mAdapter.getItem(i);
            String contentId = notificationObject.get("contentId").getAsString();
            ((MainActivity)getActivity()).goToMainContentId(contentId);
        });
        update();
        listView.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    private void update() {
        // The reply updates mTextView, which onCreateView assigns.
        Server.getInstance().getNotifications(Config.getInstance().getUserId(), (exception, notifications) -> {
            // On error the current list and empty-text state stay as they were. No list counts as an
            // empty one.
            if (exception == null) {
                mNotifications = notifications != null ? notifications : new JsonArray();
                if (mNotifications.size() > 0) {
                    mTextView.setVisibility(View.GONE);
                }
                else {
                    mTextView.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
