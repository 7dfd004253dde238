/*
 * Carries a relatedId from the content data to receivers of APP_RELATED. The id is read once in
 * newInstance and sent only when startPendingIntent runs.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Never shown in place: createNavigableFragment() is false. Opening it hands an APP_RELATED intent
 * to LocalBroadcastManager.
 */
public class RelationFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {
    public static final String APP_RELATED = "APP_RELATED";
    public static final String APP_RELATED_PUBLIC_ID = "APP_RELATED_PUBLIC_ID";

    private String mRelatedId;

    @Override
    public Boolean createNavigableFragment() {
        return false;
    }

    @Override
    public void startPendingIntent(Activity activity) {
        final Intent intent = new Intent(APP_RELATED);
        intent.putExtra(APP_RELATED_PUBLIC_ID, mRelatedId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // sendBroadcastSync runs the matching receivers before it returns; with a null activity
        // nothing is sent.
        if (activity != null)
            LocalBroadcastManager.getInstance(activity).sendBroadcastSync(intent);
    }

    public static RelationFragment newInstance(JSONObject data, AppFragment appFragment) {
        RelationFragment f = new RelationFragment();
        f.configure(data, appFragment);
        // A missing relatedId gives optString's default string, not null, so the extra is always a
        // string.
        f.mRelatedId = f.getData().optString("relatedId");

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
