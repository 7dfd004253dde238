/*
 * Resolves the nested data.link of an entry to app content and builds its fragment, returning null
 * when the "data" key is absent.
 */
package com.cyvibex.core.fragments;

import org.json.JSONObject;

public class Qr {
    public static FragmentFactory.ContentFragment getLinkedFragment(JSONObject data, AppFragment appFragment) {
        if (data.has("data")) {
            JSONObject d = data.optJSONObject("data");
            return FragmentFactory.getFragment(appFragment.getApp().getContent(d.optString("link"), true), appFragment);
        }

        return null;
    }
}
