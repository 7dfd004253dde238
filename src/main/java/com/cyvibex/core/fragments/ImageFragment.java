/*
 * Shows one server-hosted image that can be zoomed and starts fitted to the screen. When the
 * content has a "link", a single tap opens that linked content through the app fragment.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvibex.core.R;
import com.cyvibex.core.model.Server;

import com.nostra13.universalimageloader.core.ImageLoader;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import org.json.JSONObject;

public class ImageFragment extends BaseContentFragment implements FragmentFactory.ContentFragment {

	private String mImage, mLink;

	public static ImageFragment newInstance(JSONObject data, AppFragment appFragment) {
		ImageFragment fragment = new ImageFragment();
		fragment.configure(data, appFragment);
		// optString yields "" for a missing key. A fragment that the framework recreates through
		// its no-argument constructor has null here, which the check below also takes as no link.
		fragment.mImage    = fragment.getData().optString("image");
		fragment.mLink     = fragment.getData().optString("link");

		return fragment;
	}

	@Override
	public Boolean createNavigableFragment() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_image, parent, false);

		ImageViewTouch imageView = v.findViewById(R.id.imageView);
		imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

		// The image is loaded from the server's "resource/image/" path with the image name from
		// the content data.
		ImageLoader.getInstance().displayImage(Server.SERVER_APP_URL + "resource/image/" + mImage, imageView);

		// Without a link, no tap listener is set and a tap does nothing.
		if (!TextUtils.isEmpty(mLink)) {
			imageView.setSingleTapListener(()->{
				getAppFragment().goToContent(mLink);
			});
		}

		return v;
	}

	@Override
	public void startPendingIntent(Activity activity) {}
}
