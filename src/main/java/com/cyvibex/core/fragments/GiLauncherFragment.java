/*
 * A content that has no screen of its own and launches GiActivity instead. Because
 * createNavigableFragment returns false, FragmentFactory calls startPendingIntent, which places
 * the app in DataHolder and starts the activity with the stored "key" as its OWNER_ID extra.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.content.Intent;

import com.cyvibex.core.activity.GiActivity;
import com.cyvibex.core.base.DataHolder;

import org.json.JSONObject;

public class GiLauncherFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {

	private String mKey;

	public static GiLauncherFragment newInstance(JSONObject data, AppFragment appFragment) {
		GiLauncherFragment fragment = new GiLauncherFragment();
		fragment.configure(data, appFragment);
		fragment.mKey = fragment.getData().optString("key");

		return fragment;
	}


	@Override
	public Boolean createNavigableFragment() {
		return false;
	}

	@Override
	public void startPendingIntent(Activity activity) {
		// Set before the activity starts, so the launched activity can read it from DataHolder.
		DataHolder.setData(getAppFragment().getApp());
		Intent intent = new Intent(getAppFragment().getActivity(), GiActivity.class);
		intent.putExtra(GiActivity.OWNER_ID, mKey);
		getAppFragment().startActivity(intent);
	}
}
