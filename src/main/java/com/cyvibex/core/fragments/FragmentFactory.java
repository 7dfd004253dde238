/*
 * Builds the content screen for a JSON content object by matching its "kind" string to a fragment
 * class. getFragment returns null for an unknown kind and also when any exception occurs while
 * reading "kind" or creating the fragment. newInstance replaces that null with an ErrorFragment
 * and then asks the fragment whether it is navigable. A navigable fragment is returned for
 * display. A non-navigable one returns null, and its startPendingIntent runs 100 ms later on the
 * calling thread's looper.
 */
package com.cyvibex.core.fragments;

import android.app.Activity;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class FragmentFactory {

	public static ContentFragment getFragment(JSONObject content, AppFragment appFragment) {

		ContentFragment fragment = null;

		try {

			// getString throws when "kind" is missing, and the catch below turns that into a null
			// result.
			switch (content.getString("kind")) {

				case "al":
					fragment = AlertFragment.newInstance(content, appFragment);
					break;
				case "lk":
					fragment = LinkFragment.newInstance(content, appFragment);
					break;
				case "im":
					fragment = ImageFragment.newInstance(content, appFragment);
					break;
				case "dl":
					fragment = DetailListFragment.newInstance(content, appFragment);
					break;
				case "ca":
					fragment = CallFragment.newInstance(content, appFragment);
					break;
				case "mt":
					fragment = MailFragment.newInstance(content, appFragment);
					break;
				case "vd":
					fragment = VideoFragment.newInstance(content, appFragment);
					break;
				case "ct":
					fragment = ContactFragment.newInstance(content, appFragment);
					break;
				case "cf":
					fragment = ContactFormFragment.newInstance(content, appFragment);
					break;
				case "tf":
					fragment = TextFragment.newInstance(content, appFragment);
					break;
				case "mp":
					fragment = MapFragment.newInstance(content, appFragment);
					break;
				case "ig":
					fragment = ImageGalleryFragment.newInstance(content, appFragment);
					break;
				case "rl":
					fragment = RelationFragment.newInstance(content, appFragment);
					break;
				case "ce":
					fragment = CalendarEventFragment.newInstance(content, appFragment);
					break;
				case "fd":
					fragment = FeedFragment.newInstance(content, appFragment);
					break;
				case "sc":
					fragment = SourceFragment.newInstance(content, appFragment);
					break;
				case "ly":
					fragment = LayoutFragment.newInstance(content, appFragment);
					break;
				case "ln":
					// The "ln" and "qr" kinds are resolved through Alias and Qr instead of a
					// fragment's own newInstance.
					fragment = Alias.getLinkedFragment(content, appFragment);
					break;
				case "qr":
					fragment = Qr.getLinkedFragment(content, appFragment);
					break;
				case "pd":
					fragment = PdfFragment.newInstance(content, appFragment);
					break;
				case "ac":
					fragment = ActionFragment.newInstance(content, appFragment);
					break;
				case "gi":
					fragment = GiLauncherFragment.newInstance(content, appFragment);
					break;
				case "fd.Detail":
					fragment = FeedDetailFragment.newInstance(content, appFragment);
					break;
			}

		} catch (Exception e) {}

		return fragment;
	}

	public static Fragment newInstance(JSONObject content, AppFragment appFragment) {
		ContentFragment contentFragment = getFragment(content, appFragment);

		if (contentFragment == null) {
			contentFragment = ErrorFragment.newInstance(content, appFragment);
		}

		// Decides between showing the fragment and only running its deferred action.
		Boolean navigable = contentFragment.createNavigableFragment();
		// The lambda needs an effectively final variable, and contentFragment is reassigned
		// above.
		ContentFragment pendingFragment = contentFragment;

		if (!navigable) {
			new Handler().postDelayed(()->{
				pendingFragment.startPendingIntent(appFragment.getActivity());
			}, 100);
		}

		// Implementations are expected to be Fragment subclasses, and this cast fails for any that
		// are not.
		return navigable ? (Fragment) contentFragment : null;
	}

	/**
	 * The contract every content screen follows: createNavigableFragment states whether the screen
	 * is shown, and startPendingIntent carries out the action of a screen that is not shown.
	 */
	public interface ContentFragment {

		Boolean createNavigableFragment();

		void startPendingIntent(Activity activity);
	}
}
