/*
 * Binds a slider component by giving its ViewPager2 a new SliderAdapter built from the slider
 * JSON, then applying swipe setting, padding, margins, width and background to the pager. The
 * adapter is created first and reads the views array. The loop at the end then overwrites the page
 * widths the adapter wrote. JSON errors are rethrown unchecked.
 */
package com.cyvibex.core.fragments.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.cyvibex.core.R;
import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.fragments.layout.extra.SpanRect;
import com.cyvibex.core.tools.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SliderViewHolder extends BaseLayout {
    private final LayoutAdapter.Listener mListener;
    private final ViewPager2 mViewPager;
    private final JSONArray mStyles;

    private SliderViewHolder(View itemView, AppFragment appFragment, JSONArray styles, LayoutAdapter.Listener listener) {
        super(itemView, appFragment);
        mViewPager = itemView.findViewById(R.id.layoutSlider);
        mStyles = styles;
        mListener = listener;
    }

    static SliderViewHolder getViewHolder(ViewGroup parent, AppFragment appFragment, JSONArray styles, LayoutAdapter.Listener listener) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_layout_component_slider, parent, false);
        return new SliderViewHolder(view, appFragment, styles, listener);
    }

    public void configure(JSONObject slider) {
        try {
            // A new adapter, with its own auto-scroll timer, is built on every configure; the timer
            // of the one it replaces ends.
            SliderAdapter adapter = new SliderAdapter(mAppFragment, mStyles, slider, mListener, mViewPager);
            // Setting the new adapter detaches the old one, which unregisters its page callback.
            mViewPager.setAdapter(adapter);
            // scrollable defaults to true; false blocks swiping, while auto-scroll can still move
            // pages.
            mViewPager.setUserInputEnabled(slider.optBoolean("scrollable", true));

            SpanRect padding = getPadding(slider);
            SpanRect margin = getMargin(slider);
            // Width net of horizontal margins: 360 with 16 on each side gives 328. The slider keeps
            // its own width, so binding it again gives the same.
            int width = slider.optInt("layoutParamsWidth", RecyclerView.LayoutParams.MATCH_PARENT) - (margin.left + margin.right);
            mViewPager.setPadding(padding.left, padding.top, padding.right, padding.bottom);

            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin.left, margin.top, margin.right, margin.bottom);
            mViewPager.setLayoutParams(lp);

            // Replaces the colour the adapter parsed from the same key; without the key the pager
            // ends transparent, not the adapter's white.
            if (slider.has("backgroundColor")) {
                mViewPager.setBackgroundColor(Color.iOSAlphaColor(slider.optString("backgroundColor")));
            } else {
                mViewPager.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }

            // Same array the adapter holds, so this loop overwrites the full slider width with the
            // margin-net width minus the left padding, e.g. 328 - 12 = 316; pages bound afterwards
            // read that value.
            JSONArray views = slider.getJSONArray("views");

            for (int i = 0; i < views.length(); i++) {
                views.getJSONObject(i).put("layoutParamsWidth", width - padding.left);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
