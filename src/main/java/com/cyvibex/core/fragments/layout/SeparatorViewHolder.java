/*
 * Binds a separator component: a coloured bar inside a container that spans the available width.
 * configure derives the bar's height in pixels and its width from an optional fraction of the
 * available width. It turns margins into container padding while shrinking the bar by the same
 * amount, then places the bar by alignment.
 */
package com.cyvibex.core.fragments.layout;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvibex.core.R;
import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.fragments.layout.extra.SpanRect;
import com.cyvibex.core.tools.Color;

import org.json.JSONObject;

class SeparatorViewHolder extends BaseLayout {
    private final FrameLayout mView;
    private final FrameLayout mSeparatorView;

    private SeparatorViewHolder(View itemView, AppFragment appFragment) {
        super(itemView, appFragment);
        mView = itemView.findViewById(R.id.layoutSeparatorContainer);
        mSeparatorView = itemView.findViewById(R.id.layoutSeparator);
    }

    static SeparatorViewHolder getViewHolder(ViewGroup parent, AppFragment appFragment) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_layout_component_separator, parent, false);
        return new SeparatorViewHolder(view, appFragment);
    }

    public void configure(final JSONObject separator) {
        // Height is read in half units: height 2 at density 3 gives 2 * 0.5 * 3 = 3 pixels,
        // truncated.
        int height = (int) ((separator.optInt("height") * 0.5) * getResources().getDisplayMetrics().density);
        int width = separator.optInt("layoutParamsWidth");

        // width is a fraction of the available width: 0.5 of 360 gives 180.
        if (separator.has("width")) {
            width = (int) (separator.optDouble("width") * separator.optInt("layoutParamsWidth"));
        }

        FrameLayout.LayoutParams lp;

        // Margins become container padding and are also taken off the bar width, so 180 with 10 on
        // each side leaves a 160 bar.
        if (separator.has("margin")) {
            SpanRect margin = getMargin(separator);
            lp = new FrameLayout.LayoutParams(width - margin.width(), height);
            mView.setPadding(margin.left, margin.top, margin.right, margin.bottom);
        } else {
            lp = new FrameLayout.LayoutParams(width, height);
            mView.setPadding(0, 0, 0, 0);
        }

        if (separator.has("color")) {
            mSeparatorView.setBackgroundColor(Color.iOSAlphaColor(separator.optString("color")));
        } else {
            mSeparatorView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }

        // "c", "l" and "r" map to centre, start and end; any other value sets no gravity, while a
        // missing align centres the bar.
        if (separator.has("align")) {
            switch (separator.optString("align")) {
                case "c":
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    break;
                case "l":
                    lp.gravity = Gravity.START;
                    break;
                case "r":
                    lp.gravity = Gravity.END;
                    break;
            }
        } else {
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        }

        mSeparatorView.setLayoutParams(lp);

        // The container always spans the full available width, whatever the bar's own width.
        lp = new FrameLayout.LayoutParams(separator.optInt("layoutParamsWidth"), FrameLayout.LayoutParams.WRAP_CONTENT);
        mView.setLayoutParams(lp);
    }
}
