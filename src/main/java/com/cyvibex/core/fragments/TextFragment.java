/*
 * Shows the content's "text" inside a bundled rich-text HTML template. The theme adjusts the
 * template, every "%@" is replaced by the text, and the result is loaded into a WebView with
 * JavaScript enabled. Links are offered to LinkToContent first.
 */
package com.cyvibex.core.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class TextFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {
    private String mText;

    @Override
    public Boolean createNavigableFragment() {
        return true;
    }

    @Override
    public void startPendingIntent(Activity activity) {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text, container, false);
        WebView webView = (WebView) rootView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for URLs that LinkToContent does not open lets the WebView
                // navigate to them itself.
                return LinkToContent.openContentFromUrl(url, getAppFragment());
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        InputStream inputStream = getResources().openRawResource(R.raw.rich_text);
        // \A reads the whole template as one token; if the resource is empty, nothing is loaded.
        Scanner s = new Scanner(inputStream, "utf-8").useDelimiter("\\A");
        if (s.hasNext()) {
            String code = s.next();
            // The text is spliced in as raw HTML, so any markup it contains is rendered.
            webView.loadDataWithBaseURL("", getAppFragment().getApp().getTheme().configureTextHtml(code).replace("%@", mText), "text/html", "utf-8", null);
        }
        s.close();

        return rootView;
    }

    public static TextFragment newInstance(JSONObject data, AppFragment appFragment) {
        TextFragment f = new TextFragment();
        f.configure(data, appFragment);
        f.mText = f.getData().optString("text");

        return f;
    }
}
