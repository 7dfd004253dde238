package com.cyvibex.core.fragments;

import android.app.Activity;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvibex.core.model.App;

import org.json.JSONObject;

/**
 * Represents a fragment that performs an action.
 */
public class ActionFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {

	/**
	 * Action "of"
	 */
	public static final String ACTION_OPEN_FAVORITES = "ACTION_OPEN_FAVORITES";

	/**
	 * Action "om"
	 */
	public static final String ACTION_OPEN_MAIN_MENU = "ACTION_OPEN_MAIN_MENU";

	/**
	 * Action "or"
	 */
	public static final String ACTION_OPEN_RECENT = "ACTION_OPEN_RECENT";

	/**
	 * Action "gth"
	 */
	public static final String ACTION_GO_TO_HOME = "ACTION_GO_TO_HOME";

	/**
	 * Action "osc"
	 */
	public static final String ACTION_OPEN_SEARCH_CATEGORIES = "ACTION_OPEN_SEARCH_CATEGORIES";

	/**
	 * Action "osm"
	 */
	public static final String ACTION_OPEN_SEARCH_MAP = "ACTION_OPEN_SEARCH_MAP";

	/**
	 * Action "oqr"
	 */
	public static final String ACTION_OPEN_CAMERA = "ACTION_OPEN_CAMERA";

	/**
	 * Extra key that stores the action type.
	 */
	public static final String ACTION = "ACTION";

	private String mAction;
	private App mApp;

	/**
	 * Creates a new action fragment.
	 *
	 * @param data           the JSON object with the fragment data.
	 * @param parentFragment the parent fragment.
	 * @return the action fragment.
	 */
	public static ActionFragment newInstance(final JSONObject data, final AppFragment parentFragment) {
		final ActionFragment fragment = new ActionFragment();
		fragment.configure(data, parentFragment);
		// Missing "action" gives an empty string rather than null, so the switch below never sees
		// null.
		fragment.mAction = fragment.getData().optString("action");
		fragment.mApp = parentFragment.getApp();
		return fragment;
	}

	@Override
	public Boolean createNavigableFragment() {
		return false;
	}

	@Override
	public void startPendingIntent(final Activity activity) {
		// The broadcast action and the extra key share the value of ACTION; receivers filter on it
		// and then read the action code from the extra.
		final Intent intent = new Intent(ACTION);

		// Maps the short codes from content data to action names. An unknown or empty code matches
		// no case, and the broadcast is still sent without an ACTION extra.
		switch (mAction) {
			case "of":
				intent.putExtra(ACTION, ACTION_OPEN_FAVORITES);
				break;
			case "om":
				intent.putExtra(ACTION, ACTION_OPEN_MAIN_MENU);
				break;
			case "or":
				intent.putExtra(ACTION, ACTION_OPEN_RECENT);
				break;
			case "gth":
				intent.putExtra(ACTION, ACTION_GO_TO_HOME);
				break;
			case "osc":
				intent.putExtra(ACTION, ACTION_OPEN_SEARCH_CATEGORIES);
				break;
			case "osm":
				intent.putExtra(ACTION, ACTION_OPEN_SEARCH_MAP);
				break;
			case "oqr":
				intent.putExtra(ACTION, ACTION_OPEN_CAMERA);
				break;
		}

		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
}
