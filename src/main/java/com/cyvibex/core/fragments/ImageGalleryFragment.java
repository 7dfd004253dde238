/*
 * Shows the content's images in a grid whose column count comes from "cols". Each cell loads a
 * thumbnail sized to one column's width. Tapping any cell opens ImageGalleryActivity with the
 * full-size URLs of every image and the index of the tapped one. The adapter, the click handler
 * and getImage all read the same mItems array.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyvibex.core.R;
import com.cyvibex.core.activity.ImageGalleryActivity;
import com.cyvibex.core.model.Server;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageGalleryFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {

	/**
	 * Parsed from the string value of "cols" in newInstance. It sets the number of grid columns
	 * and also divides the grid width to give the thumbnail size.
	 */
	private int mCols;
	private JSONArray mItems;

	private GridView mGridView;

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public String getItem(int location) {
			return ImageGalleryFragment.this.getImage(location);
		}

		@Override
		public int getCount() {
			return mItems != null ? mItems.length() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			ImageView imageView;

			if (view == null) {
				// Padding is given in raw pixels. The same ImageView is reused when the grid
				// recycles a cell.
				imageView =  new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(8, 8, 8, 8);
			} else {
				imageView = (ImageView) view;
			}

			// The last path segment is the cell width in pixels, found by integer division. For
			// example, a 1080 px wide grid with 3 columns requests 360.
			String url = Server.SERVER_APP_URL + "resource/thumbnail/" + getItem(position) + "/" + mGridView.getWidth() / mCols;
			ImageLoader.getInstance().displayImage(url, imageView);

			return imageView;
		}
	};

	private String getImage(int position) {
		return mItems.optJSONObject(position).optString("image");
	}

	public static ImageGalleryFragment newInstance(JSONObject data, AppFragment appFragment) {
		ImageGalleryFragment fragment = new ImageGalleryFragment();
		fragment.configure(data, appFragment);

		fragment.mCols = Integer.parseInt(fragment.getData().optString("cols"));
		fragment.mItems = fragment.getData().optJSONArray("items");

		return fragment;
	}

	@Override
	public Boolean createNavigableFragment() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_image_gallery, parent, false);

		mGridView = v.findViewById(R.id.gridView);
		mGridView.setNumColumns(mCols);
		mGridView.setAdapter(adapter);
		mGridView.setOnItemClickListener((parent1, view, position, id)->{

			// Builds the full list on every tap, so the gallery can page through all images and
			// start at the tapped position.
			ArrayList<String> list = new ArrayList<>();

			for (int i = 0; i < mItems.length(); i++) {
				list.add(Server.SERVER_APP_URL + "resource/image/" + getImage(i));
			}

			Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
			intent.putStringArrayListExtra(ImageGalleryActivity.IMAGE_LIST, list);
			intent.putExtra(ImageGalleryActivity.SELECTED_IMAGE_INDEX, position);
			startActivity(intent);
		});

		return v;
	}

	@Override
	public void startPendingIntent(Activity activity) {}
}
