/*
 * Opens the phone dialer with the number from the content's "phoneNumber" field, letting the user
 * place the call.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

public class CallFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {
    private String mPhone;

    public static CallFragment newInstance(JSONObject content, AppFragment appFragment) {
        CallFragment fragment = new CallFragment();
        fragment.configure(content, appFragment);
        // A missing field gives an empty string, so the dialer opens with only "tel:".
        fragment.mPhone = fragment.getData().optString("phoneNumber");

        return fragment;
    }

    @Override
    public Boolean createNavigableFragment() {
        return false;
    }

    @Override
    public void startPendingIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhone));
        // Started from the AppFragment, so one must have been passed to newInstance.
        getAppFragment().startActivity(intent);
    }
}
