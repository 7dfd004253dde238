/*
 * Starts an email compose chooser for an address and optional CC list taken from the content's
 * JSON data. newInstance reads the fields, createNavigableFragment returns false so no page is
 * shown, and startPendingIntent builds and launches the ACTION_SEND intent.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

public class MailFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {

    private String mEmail;
    private JSONArray mCc;

    /**
     * optString turns each array item into a string, so a numeric entry is passed as its text.
     */
    private String[] getCc() {
        String[] cc = new String[mCc.length()];
        for (int i = 0; i < mCc.length(); i++) {
            cc[i] = mCc.optString(i);
        }
        return cc;
    }

    public static MailFragment newInstance(JSONObject data, AppFragment fragment) {
        MailFragment content = new MailFragment();
        content.configure(data, fragment);
        content.mEmail = content.getData().optString("email");
        // optJSONArray gives null when cc is absent or not an array, which is why
        // startPendingIntent checks mCc before adding EXTRA_CC.
        content.mCc = content.getData().optJSONArray("cc");
        return content;
    }

    @Override
    public Boolean createNavigableFragment() {
        return false;
    }

    @Override
    public void startPendingIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mEmail });
        if (mCc != null) {
            intent.putExtra(Intent.EXTRA_CC, getCc());
        }
        getAppFragment().startActivity(Intent.createChooser(intent, null));
    }
}
