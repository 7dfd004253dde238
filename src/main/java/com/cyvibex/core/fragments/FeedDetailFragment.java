/*
 * Renders one RSS feed entry in a WebView from a bundled HTML template. The template is read whole
 * from a raw resource, passed through the theme, and its %@(...) placeholders are replaced with
 * the entry's title, description, link, image and optional publication date. The result is then
 * loaded as HTML.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvibex.core.R;
import com.cyvibex.core.tools.Tools;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Fragment que muestra el detalle de un Feed RSS
 */
@SuppressWarnings("deprecation")
public class FeedDetailFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {

	
	public static FeedDetailFragment newInstance(JSONObject data, AppFragment appFragment) {

		FeedDetailFragment theFragment = new FeedDetailFragment();

        theFragment.configure(data, appFragment);

        return theFragment;
	}
	
    // ---------- BaseContentFragment methods ----------

    @Override
    public Boolean createNavigableFragment() {

        return true;
    }

    // ---------- Fragment methods ----------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View view = inflater.inflate(R.layout.fragment_feed_detail, container, false);

        // The layout's root view must itself be the WebView, or this cast fails.
        WebView webView = (WebView) view;
        // The page runs no script of its own, so the feed's HTML gets none either.
        webView.getSettings().setJavaScriptEnabled(false);
        
    	InputStream is = getResources().openRawResource(R.raw.feed_detail);
    	// The "\A" delimiter matches only at the start of input, so the whole resource comes back
    	// as one token from next().
    	Scanner s = new Scanner(is, "utf-8").useDelimiter("\\A");
    	

    	// An empty resource has no token, so nothing is loaded and the WebView stays blank; the
    	// scanner is still closed below.
    	if (s.hasNext()) {
    		String html = s.next();
    		// The theme edits the template before any placeholders are filled, so it never sees
    		// feed content.
    		html = this.getAppFragment().getApp().getTheme().configureFeedDetailHtml(html, this.getAppFragment().getApp());

    		String image = "";
    		// The entry's own image wins; otherwise the app's image URL format is filled with 960
    		// and 300 in that order.
    		if ( ! this.getData().optString("image").isEmpty()) {
    			image = this.getData().optString("image");
    		}
    		else {
    			String urlFormat = this.getAppFragment().getApp().getImageUrl();
    			image = String.format(urlFormat, 960, 300);
    		}

    		// Only the title is HTML-encoded, so a "<" in it shows as text; description, link and
    		// image go in as given, and the description's markup renders.
    		html = html.replace("%@(title)", TextUtils.htmlEncode(this.getData().optString("title")));
    		html = html.replace("%@(text)", this.getData().optString("description"));
    		html = html.replace("%@(link)", this.getData().optString("link"));
    		html = html.replace("%@(image)", image);
    		
    		String date = "";
    		boolean displayPubDate = this.getData().optBoolean("displayPubDate"); 
    		// "d" shows the date only, "t" the time only, and any other value both. A missing
    		// pubDate reads as 0. With the flag off, %@(date) becomes empty.
    		if (displayPubDate) 
    		{
    			String pubDateDisplay = this.getData().optString("pubDateDisplay");
    			switch (pubDateDisplay) {
					case "d": 
						date = Tools.timestampToDateString(this.getData().optLong("pubDate"));
						break;
					case "t":
						date = Tools.timestampToTimeString(this.getData().optLong("pubDate"));
	    				break;
					default:
						date = Tools.timestampToDateTimeString(this.getData().optLong("pubDate"));
    				break;
				}
    		}
    		html = html.replace("%@(date)", date);
    		webView.loadDataWithBaseURL("", html, "text/html", "utf-8", null);
    	}
    	s.close();

        return view;
    }
    
	@Override
	public void startPendingIntent(Activity activity) {

		// esta clase no ejecuta intents asi que no necesita esta funcionalidad
	}
    
}
