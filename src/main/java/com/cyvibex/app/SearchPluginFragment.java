/*
 * Shows the last search result through a bundled HTML page in a WebView, passing data in by
 * running JavaScript with loadUrl. After the page loads it receives the language and server URL,
 * then the categories, then the results. Categories are sent again whenever the server broadcasts
 * that they loaded, while the fragment is between onResume and onPause. The page answers through
 * two custom URL schemes caught in shouldOverrideUrlLoading. One builds an Activity from chosen
 * results for the SearchFragment given to newInstance; the other broadcasts an app selection.
 */
package com.cyvibex.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cyvibex.core.model.Activity;
import com.cyvibex.core.model.App;
import com.cyvibex.core.model.CategoriesList;
import com.cyvibex.core.model.Category;
import com.cyvibex.core.model.Server;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class SearchPluginFragment extends Fragment implements SearchFragment.SearchResultManager {

    // Class Objects
    private WebView mWebView;
    private TextView mTextViewNoResults;
    /**
     * Set only by newInstance, and used to show activities built by the page.
     */
    private SearchFragment mSearchFragment;
    /**
     * Sends the categories again when the server reports it loaded them; registered in onResume
     * and unregistered in onPause.
     */
    private BroadcastReceiver mServerDidLoadCategoriesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateCategories();
        }
    };

    public SearchPluginFragment() {
        // Required empty public constructor
    }

    public static SearchPluginFragment newInstance( SearchFragment searchFragment) {
        SearchPluginFragment fragment = new SearchPluginFragment();
        fragment.mSearchFragment = searchFragment;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create the root view
        View view = inflater.inflate(R.layout.fragment_search_plugin, container, false);
        // <Layout>
        mTextViewNoResults = view.findViewById(R.id.textview_no_results);
        mWebView = view.findViewById(R.id.webview);
        // <Layout> WebView
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Calls into the page start once it has loaded: settings first, then categories,
                // then results.
                setSettings();
                updateCategories();
                update();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // These URLs carry name, color and a comma-separated publicIds list, for example
                // publicIds=a,b. Each '#' is removed before parsing so it is not read as the start
                // of a fragment.
                if (url.startsWith("js-apps-custom://?")) {
                    Uri uri = Uri.parse(url.replace("#",""));
                    Activity activity = new Activity(0,uri.getQueryParameter("name"),uri.getQueryParameter("color"));
                    List<String> publicIds = Arrays.asList(uri.getQueryParameter("publicIds").split(","));
                    for ( App app : Server.getInstance().getLastSearchResult() ) {
                        if ( publicIds.contains(app.getPublicId())) {
                            activity.addApp(app);
                        }
                    }
                    // An activity with no matching results is not shown, but the URL is still
                    // consumed.
                    if (activity.hasApps()) {
                        mSearchFragment.showActivity(activity);
                    }
                    // Returning true keeps the WebView from trying to load the custom URL.
                    return true;
                }
                if (url.startsWith("js-app://?") ) {
                    Uri uri = Uri.parse(url);
                    // Open App
                    Intent i = new Intent(ListAppFragmentBase.APP_SELECTED);
                    i.putExtra(ListAppFragmentBase.APP_SELECTED_PUBLIC_ID, uri.getQuery().replace("@",""));
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(i);
                    return true;
                }
                // Any other URL gets the default handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });
        mWebView.loadUrl("file:///android_asset/plugins/search/index.html");
        // Transparent so the views behind the page show through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mServerDidLoadCategoriesReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mServerDidLoadCategoriesReceiver, new IntentFilter(Server.SERVER_DID_LOAD_CATEGORIES));
    }

    /**
     * Both values are placed inside single-quoted JS string literals. The JSON below goes in such
     * literals too, with its backslashes and quotes escaped so the page parses the same JSON.
     */
    public void setSettings(){
        // getLanguage gives the locale's lowercase language code, for example en.
        mWebView.loadUrl("javascript:setLanguageCode('" + Locale.getDefault().getLanguage() +  "')");
        mWebView.loadUrl("javascript:setCyvibexBaseURL('" + Server.SERVER_APP_URL +  "')");
    }

    @Override
    public void update() {
        // With results, the full list is sent at once, and then each app is sent again, one call
        // each, between beginUpdatesDataSource and endUpdatesDataSource.
        List<App> apps = Server.getInstance().getLastSearchResult();
        // With no results the page is hidden and only the text shows.
        if ( apps == null || apps.size() == 0) {
            // Empty List
            mTextViewNoResults.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
        } else {

            // <JSON> JSONArray
            JSONArray jsonArray = new JSONArray();
            for ( App app : apps) {
                jsonArray.put(app.getJson());
            }
            // <Plugin Call> setDataSource(data)
            mWebView.loadUrl("javascript:setDataSource('" + jsonArray.toString().replace("\\", "\\\\").replace("'", "\\'") +  "')");
            mWebView.loadUrl("javascript:beginUpdatesDataSource()");
            mTextViewNoResults.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            for ( App app : apps) {
                // <Plugin Call> addDataSourceElement(data)
                mWebView.loadUrl("javascript:addDataSourceElement('" + Base64.encodeToString(app.getJson().toString().getBytes(),Base64.DEFAULT) +  "')");
            }
            mWebView.loadUrl("javascript:endUpdatesDataSource()");
        }
    }

    /**
     * Sends every category of CategoriesList as one JSON array, escaped the same way as the
     * results; called after page load and on each categories broadcast.
     */
    public void updateCategories() {
        // <JSON> JSONArray
        JSONArray jsonArray = new JSONArray();
        for ( Category category : CategoriesList.getInstance().getAll()) {
            jsonArray.put(category.getJson());
        }
        // <Plugin Call> setCategories(data)
        mWebView.loadUrl("javascript:setCategories('" + jsonArray.toString().replace("\\", "\\\\").replace("'", "\\'") +  "')");
    }
}
