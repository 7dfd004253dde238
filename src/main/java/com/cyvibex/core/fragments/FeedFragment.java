/*
 * Shows the feed items found in the content's "items" array as a list, and acts as that list's
 * adapter and its click listener. newInstance reads the items, onCreateView inflates the list and
 * the "no items" label, and onViewCreated attaches this object to the list. getView fills each row
 * from the item's fields and the content's display flags. A click turns the item into a new
 * content object that is handed to the app fragment: a detail content when "displayDetailView" is
 * set, and a link content otherwise.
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
import com.cyvibex.core.model.Tools;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedFragment extends BaseContentFragment implements FragmentFactory.ContentFragment, ListAdapter, AdapterView.OnItemClickListener {

	private ListView mListView;
	private TextView mTextViewNoItemsFound;

	private JSONArray mItems;

	@Override
	public JSONObject getItem(int position) {
		return mItems.optJSONObject(position);
	}

	/**
	 * Shortens text to the "descriptionLength" limit and cuts back to the last space before it.
	 * With a limit of 10, "hello big world" is cut to "hello big " and then to "hello big", which
	 * gives "hello big [...]". A limit of 0 or less, or text that is not longer than the limit,
	 * comes back unchanged.
	 */
	private String ellipsize(String text) {

		int max = getData().optInt("descriptionLength", 0);

		if (max > 0 && max < text.length()) {
			String result = text.substring(0, max);
			int pos = result.lastIndexOf(" ");
			// no space to cut at: cut at the limit
			if (pos < 0) {
				pos = max;
			}
			result = result.substring(0, pos).trim();

			return result + " [...]";
		} else {
			return text;
		}
	}

	public static FeedFragment newInstance(JSONObject data, AppFragment appFragment) {
		FeedFragment fragment = new FeedFragment();
		fragment.configure(data, appFragment);
		fragment.mItems = fragment.getData().optJSONArray("items");

		return fragment;
	}

	/**
	 * Turns line breaks into "\n" and paragraph ends into "\n\n", then drops every other tag. For
	 * example, "<p>Hi<br/>there</p>" becomes "Hi\nthere" once it is trimmed.
	 */
	private String stripHtmlTags(String s) {
		// replace <br />
		s = s.replaceAll("<\\s*[b|B][r|R]\\s*/?\\s*>", "\n");
		// replace </p>
		s = s.replaceAll("<\\s*/\\s*[p|P]\\s*>", "\n\n");
		// strip other tags
		s = s.replaceAll("<[^>]*>", "");
		// trim
		s = s.trim();
		return s;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Boolean createNavigableFragment() {
		return true;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Uses the view-holder pattern: a recycled row already carries its holder as its tag, so
		// findViewById runs only for newly inflated rows.
		RowListViewHolder viewHolder = null;

		if(view == null) {

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			view = inflater.inflate(R.layout.row_detail_list_item, parent, false);

			viewHolder = new RowListViewHolder();
			viewHolder.view = view;
			viewHolder.imageView = view.findViewById(R.id.imageView);
			viewHolder.textViewTitle = view.findViewById(R.id.textViewTitle);
			viewHolder.textViewTag = view.findViewById(R.id.textViewTag);
			viewHolder.textViewDescription = view.findViewById(R.id.textViewDescription);
			viewHolder.separator = view.findViewById(R.id.separator);
			viewHolder.imageViewLink = view.findViewById(R.id.imageViewLink);

			view.setTag(viewHolder);

		} else {
			viewHolder = (RowListViewHolder) view.getTag();
		}

		JSONObject item = getItem(position);

		// texto
		String text = item.optString(item.has("summary") ? "summary" : "description");
		text = Tools.clearString(text);
		text = stripHtmlTags(text);
		text = ellipsize(text);

		// Hides the description when nothing is left after cleaning, tag stripping and shortening.
		viewHolder.textViewDescription.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
		viewHolder.textViewDescription.setText(text);

		// data
		long pubDate = (long) item.optDouble("pubDate");

		if (getData().optBoolean("displayPubDate")) {
			viewHolder.textViewTag.setVisibility(View.VISIBLE);

			// "d" shows only the date and "t" only the time. Any other value, including a missing
			// one, shows both.
			switch (getData().optString("pubDateDisplay")) {
				case "d":
					viewHolder.textViewTag.setText(com.cyvibex.core.tools.Tools.timestampToDateString(pubDate));
					break;
				case "t":
					viewHolder.textViewTag.setText(com.cyvibex.core.tools.Tools.timestampToTimeString(pubDate));
					break;
				default:
					viewHolder.textViewTag.setText(com.cyvibex.core.tools.Tools.timestampToDateTimeString(pubDate));
			}

		} else {
			viewHolder.textViewTag.setVisibility(View.GONE);
		}

		// título
		text = item.optString("title");
		text = Tools.clearString(text);
		text = stripHtmlTags(text);

		if (text.isEmpty()) {
			// An empty title is removed from the layout when the date is shown. Otherwise it stays
			// INVISIBLE, so it still takes up its space in the row.
			viewHolder.textViewTitle.setVisibility(getData().optBoolean("displayPubDate") ? View.GONE : View.INVISIBLE);
		} else {
			viewHolder.textViewTitle.setVisibility(View.VISIBLE);
		}

		viewHolder.textViewTitle.setText(text);

		// seta
		viewHolder.imageViewLink.setVisibility(isEnabled(position) ? View.VISIBLE : View.INVISIBLE);

		// imagem
		String image = item.optString("image");
		image = Tools.clearString(image);

		if (!image.isEmpty() && getData().optBoolean("displayImages")) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(image, viewHolder.imageView);
		} else {
			viewHolder.imageView.setVisibility(View.GONE);
		}

		// separador
		viewHolder.separator.setVisibility(View.VISIBLE);

		// set style
		getAppFragment().getApp().getTheme().configureDetailListRow(viewHolder);

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// A row counts as enabled only when its "link" is non-empty after Tools.clearString. This
		// test also decides whether the row shows the arrow.
		String link = getItem(position).optString("link");
		link = Tools.clearString(link);

		return !link.isEmpty();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_detail_list, parent, false);
		mListView = v.findViewById(R.id.listView);
		mTextViewNoItemsFound = v.findViewById(R.id.textViewNoItems);

		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		JSONObject item = getItem(position);
		JSONObject newItem = new JSONObject();

		try {

			if (getData().optBoolean("displayDetailView")) {
				// The link serves as the id of the new content in both branches.
				newItem.put("id", item.optString("link"));
				newItem.put("kind", "fd.Detail");
				// This writes into the stored item itself, so the detail content receives the
				// feed's date settings.
				item.put("pubDateDisplay", getData().optString("pubDateDisplay"));
				item.put("displayPubDate", getData().optBoolean("displayPubDate"));
				newItem.put("data", item);
			} else {

				newItem.put("id", item.optString("link"));
				newItem.put("kind", "lk");

				JSONObject data = new JSONObject();
				data.put("url", item.optString("link"));
				data.put("external", false);
				data.put("hideControls", false);
				data.put("title", item.optString("title"));
				newItem.put("data", data);
			}

		} catch (JSONException e) {}

		getAppFragment().goToContent(newItem);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The label is shown when "items" is missing or empty. The list itself is still attached.
		mTextViewNoItemsFound.setVisibility(mItems != null && mItems.length() > 0 ? View.GONE : View.VISIBLE);
		getAppFragment().getApp().getTheme().configureContactFormLabel(mTextViewNoItemsFound);

		mListView.setAdapter(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}

	@Override
	public void startPendingIntent(Activity activity) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {}
}
