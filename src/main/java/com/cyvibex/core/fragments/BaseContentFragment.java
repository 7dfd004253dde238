/*
 * Wraps one content item: configure stores the item's JSON and owning AppFragment, reads its
 * "data" object and captures the title from it. Subclasses call configure before anything else,
 * since every accessor reads the stored JSON. When the view is created, a theme is applied to the
 * root view. On resume, the activity toolbar subtitle is set to the title, or blanked when this is
 * the app's default content and that title is hidden. Both lifecycle steps then hand the content
 * to checkDefaultContentId. The host activity must implement MainActivityInterface.
 */
package com.cyvibex.core.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyvibex.core.R;
import com.cyvibex.core.interfaces.MainActivityInterface;
import com.cyvibex.core.model.Config;
import com.cyvibex.core.model.Theme;

import org.json.JSONObject;

public class BaseContentFragment extends Fragment {
    private JSONObject mContent;
    private AppFragment mAppFragment;
    private JSONObject mData;
    private String mTitle;

    public void configure(JSONObject content, AppFragment appFragment) {
        // mContent must be set before getData runs on the next lines, or the data lookup sees null
        // and is never cached.
        mContent = content;
        mAppFragment = appFragment;
        mTitle = getData().optString("title");
    }

    public AppFragment getAppFragment() {
        return mAppFragment;
    }

    public JSONObject getContent() {
        return mContent;
    }

    public String getContentId() {
        return mContent.optString("id");
    }

    public JSONObject getData() {
        // Caches the "data" object on first call; while content is unset, null is returned and
        // nothing is cached.
        if (mData == null && mContent != null) {
            mData = mContent.optJSONObject("data");
        }

        return mData;
    }

    public String getTitle() {
        // Falls back when the stored title is missing, empty or the text "null" that a JSON null
        // becomes.
        if (mTitle == null || mTitle.isEmpty() || mTitle.equals("null")) {
            if(mContent != null) {
                // Fall back to a generic title for the content kind
                String kind = mContent.optString("kind");
                // A kind not listed here falls through and the unusable stored title is returned
                // as is.
                if(kind.equals("dl")) {
                    return getString(R.string.content_detail_list_title);
                } else if(kind.equals("im")) {
                    return getString(R.string.content_image_title);
                } else if(kind.equals("ig")) {
                    return getString(R.string.content_image_gallery_title);
                } else if(kind.equals("lk")) {
                    return getString(R.string.content_link_title);
                } else if(kind.equals("vd")) {
                    return getString(R.string.content_video_title);
                } else if(kind.equals("ct")) {
                    return getString(R.string.content_contact_title);
                } else if(kind.equals("tf")) {
                    return getString(R.string.content_text_title);
                } else if(kind.equals("cf")) {
                    return getString(R.string.content_contact_form_title);
                } else if(kind.equals("mp")) {
                    return getString(R.string.content_map_title);
                }
            }
        }

        return mTitle;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getAppFragment() != null && getAppFragment().getApp() != null) {
            // The blank subtitle is chosen only when this content's id matches the app default and
            // the app asks to hide the main content title.
            if (getAppFragment().getApp().getDefaultContentId().equals(mContent.optString("id")) == true &&
                    getAppFragment().getApp().hiddenTitleMainContent() == true) {
                ((MainActivityInterface)getActivity()).getToolbar().setSubtitle("");
            } else {
                ((MainActivityInterface)getActivity()).getToolbar().setSubtitle(getTitle());
            }

        } else {
            ((MainActivityInterface)getActivity()).getToolbar().setSubtitle("");
        }

        if (mAppFragment != null && mContent != null) {
            mAppFragment.checkDefaultContentId(mContent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // If the app exists but has no theme, the root view is left unthemed.
            Theme theme;
            if (getAppFragment() != null && getAppFragment().getApp() != null) {
                if (getAppFragment().getApp().getTheme() != null) {
                    getAppFragment().getApp().configureTheme((MainActivityInterface)getActivity());
                    theme = getAppFragment().getApp().getTheme();
                    theme.configureRootView(view);
                }
            } else {
                // With no app to ask, a fresh theme built from the configured base color is used.
                theme = new Theme((MainActivityInterface)getActivity(), Config.getInstance().getBaseColor());
                theme.configureRootView(view);
            }
        }

        if (mAppFragment != null && mContent != null) {
            mAppFragment.checkDefaultContentId(mContent);
        }
    }
}
