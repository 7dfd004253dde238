/*
 * Renders one slider page by wrapping a single layout object in a one-element array and drawing it
 * through a nested vertical RecyclerView with its own LayoutAdapter. Each page therefore goes
 * through the same component pipeline as a full layout. getViewHolder inflates the page view and
 * stores the shared styles and listener, which are handed to every nested adapter. configure binds
 * the page content and then pins the inner list to the top, middle or bottom of its parent.
 */
package com.cyvibex.core.fragments.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvibex.core.R;
import com.cyvibex.core.fragments.AppFragment;

import org.json.JSONArray;
import org.json.JSONObject;

class SliderViewPageHolder extends BaseLayout {
    private final RecyclerView mView;
    private final JSONArray mStyles;
    private final LayoutAdapter.Listener mListener;

    private SliderViewPageHolder(View view, AppFragment appFragment, JSONArray styles, LayoutAdapter.Listener listener) {
        super(view, appFragment);

        mView = view.findViewById(R.id.layoutSliderPage);
        mStyles = styles;
        mListener = listener;
    }

    static SliderViewPageHolder getViewHolder(ViewGroup viewGroup, AppFragment appFragment, JSONArray styles, LayoutAdapter.Listener listener) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View sliderPageView = inflater.inflate(R.layout.fragment_layout_component_slider_page, viewGroup, false);

        return new SliderViewPageHolder(sliderPageView, appFragment, styles, listener);
    }

    public void configure(JSONObject layout, String sliderLayoutParamsGravity) {
        // LayoutAdapter takes an array of layouts, so the single page object is wrapped and the
        // adapter sees exactly one item.
        JSONArray layouts = new JSONArray();
        layouts.put(layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // A new adapter and layout manager are built on every configure call, so binding the
        // holder again replaces the page content rather than adding to it.
        mView.setAdapter(new LayoutAdapter(layouts, mStyles, this.getAppFragment(), mListener));
        mView.setLayoutManager(layoutManager);

        // The cast requires the inner RecyclerView's parent to be a RelativeLayout, and the
        // gravity code must be non-null because equals is called on it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
        // 0 clears the rule, so "t", "m" or "b" sets exactly one placement and any other value
        // sets none.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, sliderLayoutParamsGravity.equals("t") ? RelativeLayout.TRUE : 0);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, sliderLayoutParamsGravity.equals("m") ? RelativeLayout.TRUE : 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, sliderLayoutParamsGravity.equals("b") ? RelativeLayout.TRUE : 0);
    }
}
