/*
 * Plays a YouTube or Vimeo video named by the content data, either on the service's page in a
 * WebView or through an ACTION_VIEW intent. newInstance chooses between them: in view when this
 * content is the app's default content or the service's app is missing. createNavigableFragment
 * reports that choice. The view's button and startPendingIntent launch the same intent, which
 * targets the YouTube app when it is installed and web URLs otherwise.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvibex.core.R;

import org.json.JSONObject;

public class VideoFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {
    private String mService;
    private String mVideo;
    /**
     * Stays false unless newInstance or a play method sets it; a service other than "youtube" or
     * "vimeo" keeps it false.
     */
    private Boolean mLoadInView = false;
    private WebView mWebView;

    /**
     * The AppFragment must be attached to an activity, since its PackageManager answers the check;
     * a non-null launch intent counts as installed.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getAppFragment().getActivity().getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        return intent != null;
    }

    private boolean isVimeoInstalled() {
        return isAppInstalled("com.vimeo.android.videoapp");
    }

    private boolean isYoutubeInstalled() {
        return isAppInstalled("com.google.android.youtube");
    }

    public static VideoFragment newInstance(JSONObject data, AppFragment appFragment) {
        VideoFragment f = new VideoFragment();
        f.configure(data, appFragment);
        f.mService = f.getData().optString("service");
        f.mVideo = f.getData().optString("video");

        // Load in the view for the default content or when the external app is missing
        switch (f.mService) {
            case "youtube":
                // For example, default content plays in view even with the app installed, other
                // content plays in view when YouTube is missing, and otherwise the app is
                // launched.
                f.mLoadInView = f.getAppFragment().getApp().getDefaultContentId().equals(f.getContentId()) || !f.isYoutubeInstalled();

                break;
            case "vimeo":
                f.mLoadInView = f.getAppFragment().getApp().getDefaultContentId().equals(f.getContentId()) || !f.isVimeoInstalled();

                break;
        }

        return f;
    }

    @Override
    public Boolean createNavigableFragment() {
        return mLoadInView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        WebView webView = view.findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // An unknown service loads nothing, and the button then launches nothing either.
        switch (mService) {
            case "youtube":
                webView.loadUrl("https://www.youtube.com/watch?v=" + mVideo);
                break;
            case "vimeo":
                webView.loadUrl("https://vimeo.com/" + mVideo);
                break;
        }

        view.findViewById(R.id.button).setOnClickListener(
                (v) -> startPendingIntent(getAppFragment().getActivity())
        );

        return view;
    }

    /**
     * If no activity handles the player URL, mLoadInView is set so a later createNavigableFragment
     * call reports in-view playback.
     */
    @JavascriptInterface
    public void playVimeo(String video) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://player.vimeo.com/video/" + video));
            getAppFragment().getActivity().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            mLoadInView = true;
        }
    }

    /**
     * The vnd.youtube: scheme targets the YouTube app; an ActivityNotFoundException switches the
     * fragment to in-view playback.
     */
    public void playYoutube(String video) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video));
            getAppFragment().getActivity().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            mLoadInView = true;
        }
    }

    /**
     * Unlike playVimeo, an ActivityNotFoundException here is not caught and propagates to the
     * caller.
     */
    private void openVimeoApp() {
        Uri playUri = Uri.parse("https://player.vimeo.com/video/" + mVideo);
        Intent playIntent = new Intent(Intent.ACTION_VIEW, playUri);
        getAppFragment().getActivity().startActivity(playIntent);
    }

    private void openYoutubeApp() {

        Intent playIntent;

        // Uses the app's vnd.youtube scheme when the app is installed, otherwise the web watch
        // URL, which a browser can open.
        if (isYoutubeInstalled()) {
            playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + mVideo));
        } else {
            playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + mVideo));
        }

        getAppFragment().getActivity().startActivity(playIntent);
    }

    @Override
    public void startPendingIntent(Activity activity) {
        // Mirrors the switch in onCreateView: any other service value launches nothing.
        switch (mService) {
            case "youtube":
                openYoutubeApp();
                break;
            case "vimeo":
                openVimeoApp();
                break;
        }
    }
}
