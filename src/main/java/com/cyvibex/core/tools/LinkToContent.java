package com.cyvibex.core.tools;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.fragments.RelationFragment;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.Server;

/**
 * Opens app links inside the app: a content of the shown app goes to that content, another app
 * or content opens as a secondary app through MainActivity's OPEN_APP and APP_RELATED receivers.
 */
public class LinkToContent {

    /**
     * Returns false for a null URL, a Play redirect or any URL that is not an app link, so the
     * caller opens it elsewhere.
     */
    public static boolean openContentFromUrl(String url, AppFragment appFragment) {
        if (url == null || !Server.getInstance().isValidUrl(url)) {
            return false;
        }
        String id = Server.getInstance().getAppIdFromUrl(url);
        App app = appFragment.getApp();
        if (app != null && app.checkOwnContentId(id)) {
            appFragment.goToContent(id);
            return true;
        }
        Intent intent;
        if (id.startsWith("@")) {
            intent = new Intent("OPEN_APP");
            intent.putExtra("OPEN_APP_PUBLIC_ID", id.substring(1));
        } else {
            intent = new Intent(RelationFragment.APP_RELATED);
            intent.putExtra(RelationFragment.APP_RELATED_PUBLIC_ID, id);
        }
        LocalBroadcastManager.getInstance(appFragment.getActivity()).sendBroadcast(intent);
        return true;
    }
}
