/*
 * Renders a container component by styling a RecyclerView with padding, margins and a background,
 * then handing the object's "views" array to a nested LayoutAdapter so each child is drawn by its
 * own holder. Before building the adapter it writes a width into every child object, which child
 * holders such as TextViewHolder read as layoutParamsWidth. Padding and margin come from the base
 * class as SpanRect values. Any JSON error, such as a missing "views" array, is rethrown as an
 * unchecked RuntimeException.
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
import com.cyvibex.core.fragments.layout.extra.SpanRect;
import com.cyvibex.core.tools.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ViewGroupHolder extends BaseLayout {
    private final RecyclerView mView;
    private final JSONArray mStyles;
    private final LayoutAdapter.Listener mListener;

    private ViewGroupHolder(View view, AppFragment appFragment, JSONArray styles, LayoutAdapter.Listener listener) {
        super(view, appFragment);

        mView = view.findViewById(R.id.layoutViewGroup);
        mStyles = styles;
        mListener = listener;
    }

    static ViewGroupHolder getViewHolder(ViewGroup viewGroup, AppFragment appFragment, JSONArray styles, LayoutAdapter.Listener listener) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View viewContent = inflater.inflate(R.layout.fragment_layout_component_view_group, viewGroup, false);

        return new ViewGroupHolder(viewContent, appFragment, styles, listener);
    }

    public void configure(JSONObject layout) {
        try {
            SpanRect padding = this.getPadding(layout);
            SpanRect margin = this.getMargin(layout);

            // Width shrinks by both horizontal margins: 1000 with margins 20 and 20 gives 960. The
            // layout object keeps its own width, so binding it again gives the same.
            int layoutParamsWidth = layout.optInt("layoutParamsWidth", RelativeLayout.LayoutParams.MATCH_PARENT) - (margin.width());

            // Padding is set on the list itself, so the children are inset inside the container's
            // background.
            mView.setPadding(padding.left, padding.top, padding.right, padding.bottom);

            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(layoutParamsWidth, RecyclerView.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin.left, margin.top, margin.right, margin.bottom);
            mView.setLayoutParams(params);

            // Without a backgroundColor the view is made transparent, so a recycled holder does
            // not keep the colour from an earlier bind.
            if (layout.has("backgroundColor")) {
                mView.setBackgroundColor(Color.iOSAlphaColor(layout.optString("backgroundColor")));
            } else {
                mView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }

            JSONArray layouts = layout.getJSONArray("views");

            for (int i = 0; i < layouts.length(); i++) {
                // Children are changed in place in the source JSON, so the width stays in the
                // layout data after binding. Only the left padding is subtracted: a width of 960
                // with a left padding of 16 gives each child 944.
                layouts.getJSONObject(i).put("layoutParamsWidth", layoutParamsWidth - padding.left);
            }

            LinearLayoutManager layoutManager
                    = new LinearLayoutManager(this.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            // A fresh adapter is built on each bind, so rebinding replaces the children instead of
            // adding to them.
            mView.setAdapter(new LayoutAdapter(layouts, mStyles, this.getAppFragment(), mListener));
            mView.setLayoutManager(layoutManager);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
