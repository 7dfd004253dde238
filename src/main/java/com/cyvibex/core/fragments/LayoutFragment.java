/*
 * Shows a scrollable main list with an optional header and footer above and below it. Each part is
 * a RecyclerView backed by a LayoutAdapter over JSON items and the shared "rowStyles". Main items
 * are first filtered by ContentCondition visibility. Header and footer hold at most one item each,
 * and an absent one is removed from the layout. Maps created by the adapters are registered
 * through addMap, and the fragment forwards its resume, low-memory and view-destruction events to
 * them. The main list's scroll state is saved when the view is destroyed and restored the next
 * time it is created.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvibex.core.R;
import com.cyvibex.core.components.Map;
import com.cyvibex.core.fragments.layout.LayoutAdapter;
import com.cyvibex.core.model.ContentCondition;
import com.cyvibex.core.tools.Color;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayoutFragment extends BaseContentFragment implements FragmentFactory.ContentFragment, LayoutAdapter.Listener {

	private RelativeLayout mLayout;
	private RecyclerView mMainView, mHeaderView, mFooterView;
	private LinearLayoutManager mLinearLayoutManager;

	private JSONArray mItems, mHeaderItems, mFooterItems;
	private JSONArray mStyles;

	/**
	 * Holds the main list's scroll state between onDestroyView and the next onViewCreated on the
	 * same fragment instance.
	 */
	private Parcelable mSavedState = null;

	/**
	 * Filled through addMap, the Listener callback given to each LayoutAdapter.
	 */
	private ArrayList<Map> mMaps = new ArrayList<>();

	public static LayoutFragment newInstance(JSONObject data, AppFragment appFragment) {
		LayoutFragment fragment = new LayoutFragment();
		fragment.configure(data, appFragment);

		fragment.mItems = ContentCondition.getInstance(appFragment.getActivity().getApplicationContext()).filterItemsByVisibility(fragment.getData().optJSONArray("items"));
		fragment.mHeaderItems = new JSONArray();
		if (fragment.getData().has("headerItem"))
			fragment.mHeaderItems.put(fragment.getData().optJSONObject("headerItem"));
		fragment.mFooterItems = new JSONArray();
		if (fragment.getData().has("footerItem"))
			fragment.mFooterItems.put(fragment.getData().optJSONObject("footerItem"));
		fragment.mStyles = fragment.getData().optJSONArray("rowStyles");

		return fragment;
	}

	@Override
	public void addMap(Map map) {
		mMaps.add(map);
	}

	@Override
	public Boolean createNavigableFragment() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		mLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_layout, parent, false);
		mMainView = mLayout.findViewById(R.id.recyclerView);
		mHeaderView = mLayout.findViewById(R.id.recyclerViewHeader);
		mFooterView = mLayout.findViewById(R.id.recyclerViewFooter);

		return mLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Saved here because the fragment instance, and with it this field, outlives its view.
		mSavedState = mLinearLayoutManager.onSaveInstanceState();

		for (Map map : mMaps) {
			// Each map saves its camera position before its view goes away.
			map.saveCamera();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		for (Map map : mMaps) {
			map.lowMemory();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		for (Map map : mMaps) {
			map.resume();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// main
		mLinearLayoutManager = new LinearLayoutManager(getActivity());
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		// Each list gets its own decorator instance built from the same "marginCells" object.
		mMainView.addItemDecoration(new DividerDecorator(getData().optJSONObject("marginCells")));
		mMainView.setAdapter(new LayoutAdapter(mItems, mStyles, getAppFragment(), this));
		mMainView.setLayoutManager(mLinearLayoutManager);

		// header
		if (mHeaderItems.length() > 0) {
			mHeaderView.addItemDecoration(new DividerDecorator(getData().optJSONObject("marginCells")));
			mHeaderView.setAdapter(new LayoutAdapter(mHeaderItems, mStyles, getAppFragment(), this));
			// Its own manager, so mLinearLayoutManager keeps the main list's scroll state.
			mHeaderView.setLayoutManager(new LinearLayoutManager(getActivity()));
			mHeaderView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		} else {
			mLayout.removeView(mHeaderView);
		}

		// footer
		if (mFooterItems.length() > 0) {
			mFooterView.addItemDecoration(new DividerDecorator(getData().optJSONObject("marginCells")));
			mFooterView.setAdapter(new LayoutAdapter(mFooterItems, mStyles, getAppFragment(), this));
			mFooterView.setLayoutManager(new LinearLayoutManager(getActivity()));
			mFooterView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		} else {
			mLayout.removeView(mFooterView);
		}

		// The state is applied after the adapter and the layout manager are attached, so it is
		// restored against the new main list.
		if (mSavedState != null) {
			mLinearLayoutManager.onRestoreInstanceState(mSavedState);
		}

		for (Map map : mMaps) {
			map.prepare();
		}

		// Applied only when "backgroundColor" is non-empty, so the layout's own background stays
		// otherwise.
		if (getView() != null && !getData().optString("backgroundColor", "").equals("")) {
			getView().setBackgroundColor(Color.iOSAlphaColor(getData().optString("backgroundColor")));
		}
	}

	@Override
	public void startPendingIntent(Activity activity) {}

	/**
	 * Adds vertical space between rows of a list. It needs getResources, so it can be built only
	 * while the fragment is attached, as it is in onViewCreated.
	 */
	private class DividerDecorator extends RecyclerView.ItemDecoration {

		private int mMargin = 0;

		private DividerDecorator(JSONObject margin) {

			if (margin != null) {
				// Turns the "vertical" value from dp into pixels. For example, 8 at a density of
				// 2.75 gives (int) 22.0 = 22 px.
				mMargin = (int) (margin.optInt("vertical", 0) * getResources().getDisplayMetrics().density);
			}
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

			int position = parent.getChildAdapterPosition(view);

			// Only rows after the first get a top offset, so the space falls between rows and not
			// above the list. A position of -1 (no adapter position) gets no offset either.
			if (position > 0) {
				outRect.top = mMargin;
			}
		}
	}
}
