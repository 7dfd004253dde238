/*
 * Shows a JSON-described alert as a dialog that the user can leave only through one of its
 * buttons. newInstance reads the title, message and "items" button list. When there are no items
 * it uses a single OK button, then keeps only the buttons that ContentCondition reports as
 * visible. When the parent reports this is its first content, it also appends a cancel button that
 * closes the activity. startPendingIntent inflates the layout and lists those buttons. A click
 * dismisses the dialog, then finishes the activity or opens the linked content.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvibex.core.R;
import com.cyvibex.core.model.ContentCondition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {
	/**
	 * Sentinel link value: a button carrying it finishes the host activity instead of navigating
	 * to content.
	 */
	private static final String CLOSE = "__CLOSE__";

	private String mTitle;
	private String mMessage;
	private JSONArray mButtons;

	public static AlertFragment newInstance(final JSONObject data, final AppFragment parentFragment) {
		final AlertFragment fragment = new AlertFragment();
		fragment.configure(data, parentFragment);
		fragment.mTitle = fragment.getData().optString("title", "");
		fragment.mMessage = fragment.getData().optString("message", "");
		fragment.mButtons = fragment.getData().optJSONArray("items");

		// The default OK button has no "link", so clicking it only dismisses the dialog.
		if (fragment.mButtons == null) {
			fragment.mButtons = new JSONArray();
			final JSONObject button = new JSONObject();

			try {
				button.put("text", parentFragment.getActivity().getString(android.R.string.ok));
				fragment.mButtons.put(button);
			} catch (final JSONException e) {
				//nothing to do
			}
		}

		ContentCondition condition = ContentCondition.getInstance(parentFragment.getActivity().getApplicationContext());
		// Filtering runs before the cancel button is appended, so visibility rules never remove
		// that button.
		fragment.mButtons = condition.filterItemsByVisibility(fragment.mButtons);

		if (parentFragment.isThisFirstContent()) {
			try {
				final JSONObject button = new JSONObject();
				button.put("text", parentFragment.getActivity().getString(android.R.string.cancel));
				button.put("link", AlertFragment.CLOSE);
				fragment.mButtons.put(button);
			} catch (JSONException e) {
				//nothing to do
			}
		}
		return fragment;
	}

	@Override
	public Boolean createNavigableFragment() {
		return false;
	}

	@Override
	public void startPendingIntent(final Activity activity) {
		final AlertDialog alert = new AlertDialog.Builder(activity).create();

		final View root = activity.getLayoutInflater().inflate(R.layout.fragment_alert, activity.<ViewGroup>findViewById(R.id.root), false);
		((TextView) root.findViewById(R.id.textViewTitle)).setText(mTitle);
		((TextView) root.findViewById(R.id.textViewMessage)).setText(mMessage);

		((ListView) root.findViewById(R.id.listView)).setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mButtons.length();
			}

			@Override
			public JSONObject getItem(final int position) {
				return (JSONObject) mButtons.opt(position);
			}

			@Override
			public long getItemId(final int position) {
				return position;
			}

			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				final JSONObject item = getItem(position);
				// A fresh Button is built on every call and convertView is ignored.
				final Button button = new Button(activity);
				button.setText(item.optString("text"));

				button.setOnClickListener(v -> {
					alert.dismiss();

					// Buttons without a "link" only dismiss the dialog.
					if (item.has("link")) {
						if (item.optString("link").equals(CLOSE)) {
							if (getAppFragment() != null && getAppFragment().getActivity() != null) {
								getAppFragment().getActivity().finish();
							}
						} else {
							getAppFragment().goToContent(item.optString("link"));
						}
					}
				});

				return button;
			}
		});

		alert.setView(root);
		// Back and outside touches cannot dismiss the dialog, so a button press is the only way
		// out.
		alert.setCancelable(false);
		alert.show();
	}
}
