/*
 * Renders HTML from the content data's "html" field in a WebView with JavaScript and DOM storage
 * enabled. Before loading, it inlines bundled Bulma CSS and Vue JS in place of their placeholders
 * so the page needs no network for them. Link clicks go to in-app content when LinkToContent
 * accepts them, else to an external app. Scroll offsets are stored in a fragment-held Bundle when
 * the view is destroyed and applied when it is created again.
 */
package com.cyvibex.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvibex.core.R;
import com.cyvibex.core.tools.LinkToContent;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

public class SourceFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {
    /**
     * Kept on the fragment object, so it carries the scroll offsets from onDestroyView to the next
     * onViewCreated.
     */
    private Bundle mSavedState = null;

    private String mCode;
    private WebView mWebView;

    @Override
    public Boolean createNavigableFragment() {
        return true;
    }

    @Override
    public void startPendingIntent(Activity activity) {

    }

    public static SourceFragment newInstance(JSONObject data, AppFragment appFragment) {
        SourceFragment f = new SourceFragment();
        f.configure(data, appFragment);
        // The placeholders are replaced in this field itself, so on a later onCreateView they are
        // already gone and the raw files are not read again.
        f.mCode = f.getData().optString("html");

        return f;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_source, container, false);

        mWebView = (WebView) rootView;

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; it navigates only
                // when the URL is not in-app content and starting an external activity throws.
                if (!LinkToContent.openContentFromUrl(url, getAppFragment())) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        getAppFragment().startActivity(i);

                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }

                return true;
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Offline bulma
        if (mCode.contains("[[OFFLINE_BULMA_CSS]]")) {
            InputStream inputStream = getResources().openRawResource(R.raw.bulma_min);
            // The \A delimiter makes next() return the whole stream as one token; an empty
            // resource leaves the placeholder in place.
            Scanner s = new Scanner(inputStream, "utf-8").useDelimiter("\\A");
            if (s.hasNext()) {
                // String.replace swaps every occurrence, each one for a full copy of the
                // stylesheet.
                mCode = mCode.replace("[[OFFLINE_BULMA_CSS]]", "<style>" + s.next() + "</style>");
            }
            s.close();
        }

        // Offline Vue
        if (mCode.contains("[[OFFLINE_VUE_JS]]")) {
            InputStream inputStream = getResources().openRawResource(R.raw.vue_min);
            Scanner s = new Scanner(inputStream, "utf-8").useDelimiter("\\A");
            if (s.hasNext()) {
                mCode = mCode.replace("[[OFFLINE_VUE_JS]]", "<script>" + s.next() + "</script>");
            }
            s.close();
        }

        mWebView.loadDataWithBaseURL("", mCode, "text/html", "utf-8", null);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same Bundle is reused across view cycles, and only the "x" and "y" keys are written.
        if (mSavedState == null) {
            mSavedState = new Bundle();
        }
        mSavedState.putInt("x", mWebView.getScrollX());
        mSavedState.putInt("y", mWebView.getScrollY());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mSavedState != null) {
            // On the first view nothing has been saved, so no scroll is applied.
            mWebView.scrollTo(mSavedState.getInt("x"), mSavedState.getInt("y"));
        }
    }
}
