package com.cyvibex.core.fragments;

import com.cyvibex.core.model.ContentCondition;

import org.json.JSONObject;

/**
 * Resolves alias content to the fragment it links to.
 */
public class Alias {

	/**
	 * Returns the linked fragment.
	 *
	 * @param data           the JSON object with the fragment data.
	 * @param parentFragment the parent fragment.
	 * @return the linked fragment, or null if there is none.
	 */
	public static FragmentFactory.ContentFragment getLinkedFragment(final JSONObject data, final AppFragment parentFragment) {
		// Content without "data" resolves to no fragment.
		if (data.has("data")) {
			final JSONObject item = data.optJSONObject("data");
			// Picks the best visible entry from "items". If none qualifies, the "default" link is
			// used instead.
			JSONObject condition = ContentCondition.getInstance(parentFragment.getActivity().getApplicationContext()).getBestItemByVisibility(item.optJSONArray("items"));
			final JSONObject linkedContent;
			if (condition == null) {
				linkedContent = parentFragment.getApp().getContent(item.optString("default"), true);
			} else {
				linkedContent = parentFragment.getApp().getContent(condition.optString("link"), true);
			}

			// A link that resolves to no content yields null rather than a fragment.
			if (linkedContent != null) {
				return FragmentFactory.getFragment(linkedContent, parentFragment);
			}
		}

		return null;
	}
}
