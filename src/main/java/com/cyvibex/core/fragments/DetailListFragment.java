/*
 * Shows a list of linked rows taken from the "items" array of the fragment's JSON data.
 * newInstance filters that array through ContentCondition's visibility rules and keeps the result,
 * and the fragment serves it to its ListView as its own adapter. Each row shows title, tag,
 * subtitle, thumbnail and a link icon chosen by the kind of link. Header rows show only title and
 * tag. Tapping a row with a non-empty link passes that link to the app fragment's goToContent.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.core.R;
import com.cyvibex.core.helper.RowListViewHolder;
import com.cyvibex.core.model.ContentCondition;
import com.cyvibex.core.model.Server;
import com.cyvibex.core.model.Tools;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailListFragment extends BaseContentFragment 
	implements FragmentFactory.ContentFragment, ListAdapter, AdapterView.OnItemClickListener {
	
	/**
	 * Filtered items, set once in newInstance and never null afterwards.
	 */
	private JSONArray mItems;
	
	private TextView mTextViewNoItemsFound;
	private ListView mListView;
	
	@Override
	public JSONObject getItem(int position) {
		// optJSONObject returns null when the position holds no JSON object.
		return this.mItems.optJSONObject(position);
	}
	
    /**
     * Filters the items by visibility. A null result, such as for a missing "items" key, becomes
     * an empty array, so the adapter and the empty label always have an array.
     */
    public static DetailListFragment newInstance(JSONObject data, AppFragment appFragment) {

    	DetailListFragment theFragment = new DetailListFragment();

        theFragment.configure(data, appFragment);
        JSONArray items = theFragment.getData().optJSONArray("items");
        theFragment.mItems = ContentCondition.getInstance(appFragment.getActivity().getApplicationContext())
        					.filterItemsByVisibility(items);
        if (theFragment.mItems == null) {
            theFragment.mItems = new JSONArray();
        }
    	return theFragment;
    }

    // ---------- BaseContentFragment methods ----------
    @Override
    public Boolean createNavigableFragment() {

        return true;
    }

    @Override
    public void startPendingIntent(Activity activity) {
    }
    
    // ---------- Fragment methods ----------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_detail_list, container, false);
        this.mListView = mainView.findViewById(R.id.listView);
        
        this.mTextViewNoItemsFound = mainView.findViewById(R.id.textViewNoItems); 
        // The "no items" label shows only when the filtered array is empty.
        this.mTextViewNoItemsFound.setVisibility(this.mItems != null && this.mItems.length() > 0 ? View.GONE : View.VISIBLE);

        return mainView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    	super.onViewCreated(view, savedInstanceState);
    	
        this.getAppFragment().getApp().getTheme().configureContactFormLabel(this.mTextViewNoItemsFound);

        // The list view was stored in onCreateView, which runs before this.
        this.mListView.setAdapter(this);
        this.mListView.setOnItemClickListener(this);
    		
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        JSONObject data = this.getItem(position);
    	// ListView dispatches clicks only for rows that isEnabled reports, so the link here is
    	// non-empty.
    	this.getAppFragment().goToContent( data.optString("link") );
    }
    
    // ---------- ListAdapter methods ----------

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        
    	// A row is enabled only when its cleaned link is non-empty.
    	String link = Tools.clearString(this.getItem(position).optString("link"));
        return ! link.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return this.mItems != null ? this.mItems.length() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Every visibility is set on each call, because a recycled row keeps what the previous item
     * set.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final RowListViewHolder holder;
        if (convertView == null) {

        	convertView = LayoutInflater.from(this.getActivity()).inflate(R.layout.row_detail_list_item, parent, false);

            holder = new RowListViewHolder();
            holder.view = convertView;
            holder.imageView = convertView.findViewById(R.id.imageView);
            holder.textViewTitle = convertView.findViewById(R.id.textViewTitle); 
            holder.textViewTag = convertView.findViewById(R.id.textViewTag);
            holder.textViewDescription = convertView.findViewById(R.id.textViewDescription); 
            holder.separator = convertView.findViewById(R.id.separator);
            holder.imageViewLink = convertView.findViewById(R.id.imageViewLink);
            convertView.setTag(holder);

        } else {

            holder = (RowListViewHolder) convertView.getTag();
        }

        JSONObject data = this.getItem(position);
                
        String description = Tools.clearString(data.optString("subtitle"));
        int visibility = description.isEmpty() ? View.GONE : View.VISIBLE;
        holder.textViewDescription.setVisibility(visibility);
        holder.textViewDescription.setText(description);
        
        String tag = Tools.clearString(data.optString("right"));
        if ( ! tag.isEmpty())
        {
        	holder.textViewTag.setVisibility(View.VISIBLE);
        	holder.textViewTag.setText(tag);
        }
        else {
        	holder.textViewTag.setVisibility(View.GONE);
        }
        
        String title = Tools.clearString(data.optString("title")); 
        // A title shows when present. An empty title with a tag becomes INVISIBLE and keeps its
        // space; with no tag it is GONE.
        visibility = title.isEmpty() ? (tag.isEmpty() ? View.GONE : View.INVISIBLE) : View.VISIBLE;
        holder.textViewTitle.setVisibility(visibility);
        holder.textViewTitle.setText(title);

        // The icon comes from the first matching check: call, then browse, then calendar event,
        // else a generic link.
        if (this.isEnabled(position))
        {
        	holder.imageViewLink.setVisibility(View.VISIBLE);
        	String link = this.getItem(position).optString("link");
        	int resourceId;
        	if (this.getAppFragment().getApp().linkWillCall(link)) {
        		resourceId = R.drawable.ic_row_call;
        	}
        	else if (this.getAppFragment().getApp().linkWillBrowse(link)) {
        		resourceId = R.drawable.ic_row_external;
        	}
        	else if (this.getAppFragment().getApp().linkWillAddCalendar(link)) {
        		resourceId = R.drawable.ic_row_calendar_event;
        	}
        	else {
        		resourceId = R.drawable.ic_row_link;
        	}
        	holder.imageViewLink.setImageResource(resourceId);
        }
        else {

        	// INVISIBLE keeps the icon's space on rows without a link.
        	holder.imageViewLink.setVisibility(View.INVISIBLE);
        }

        String imageName = Tools.clearString(data.optString("image"));
        if ( ! imageName.isEmpty()) {
            holder.imageView.setVisibility(View.VISIBLE);

            // The thumbnail is requested at the image view's layout size; 80 by 80 params and
            // image "a.png" give ".../thumbnail_shadow/a.png/80/80/" plus the theme string.
            int height = holder.imageView.getLayoutParams().height;
        	int width = holder.imageView.getLayoutParams().width;
            String url = Server.SERVER_APP_URL + "resource/thumbnail_shadow/" + imageName + "/" + width + "/" + height + "/" + this.getAppFragment().getApp().getTheme().toString();
            ImageLoader.getInstance().displayImage(url, holder.imageView);
        }
        else {
            holder.imageView.setVisibility(View.GONE);
        }
        
        // This runs after the image and link handling, so header rows hide the image, subtitle and
        // link icon set above.
        boolean isHeader = data.optBoolean("header");
        holder.isHeader = isHeader;
        if (isHeader) {
            holder.separator.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.textViewDescription.setVisibility(View.GONE);
            holder.imageViewLink.setVisibility(View.GONE);
        }
        else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        // Theme styling comes last, so it sees the final visibilities and header flag.
        this.getAppFragment().getApp().getTheme().configureDetailListRow(holder);
        
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
    
}
