package com.cyvibex.core.fragments.layout;

import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.SupportMapFragment;
import com.cyvibex.core.R;
import com.cyvibex.core.components.Map;
import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.fragments.layout.extra.SpanRect;

import org.json.JSONObject;

/**
 * Each holder owns one map fragment and its Map, and reuses them across binds.
 */
class MapViewHolder extends BaseLayout {

    private RelativeLayout mView;
    private TextView mTextView;
    private Map mMap;
    private SupportMapFragment mMapFragment;
    private boolean mMapAddedToView;

    private MapViewHolder(View view, AppFragment fragment) {
        super(view, fragment);
        mView =view.findViewById(R.id.layoutMap);
        mTextView =view.findViewById(R.id.textView);
        mMapFragment =SupportMapFragment.newInstance();
        mMap=new Map(getContext(), mMapFragment, getAppFragment());
    }

    static MapViewHolder getViewHolder(ViewGroup parent, AppFragment fragment) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_layout_component_map,parent,false);
        return new MapViewHolder(view,fragment);
    }

    public void configure(JSONObject serverData) {
        if (!mMapAddedToView) {
            // The fragment is added to R.id.mapView after a 250 ms delay. The flag is set at once,
            // so a second bind within the delay adds it no second time.
            mMapAddedToView = true;
            new Handler().postDelayed(() -> {
                // A holder that left the screen within the delay has no container to add to; a
                // later bind adds the map.
                if (!mView.isAttachedToWindow()) {
                    mMapAddedToView = false;
                    return;
                }
                FragmentTransaction transaction = getAppFragment().getChildFragmentManager().beginTransaction();
                transaction.add(R.id.mapView, mMapFragment);
                transaction.commit();
            }, 250);
        }

        // Heights are in dp: 98 by default, 198 for "m" and 318 for "l", else the given "height",
        // else wrap-content.
        int mapHeight=98;
        if (serverData.has("size")) {
            switch (serverData.optString("size")) {
                case "m":
                    mapHeight=198;
                    break;
                case "l":
                    mapHeight=318;
                    break;
            }
        } else if (serverData.has("height")) {
            mapHeight=serverData.optInt("height");
        } else {
            mapHeight=ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        float dp = getResources().getDisplayMetrics().density;
        // Each int multiplication truncates. For "m" at density 2 and factor 0.5, 198 becomes 396
        // and then 198 px. Wrap-content is no size and stays as it is.
        if (mapHeight > 0) {
            mapHeight *=dp;
            mapHeight *= serverData.optDouble("layoutParamsWidthFactor", 1);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(serverData.optInt("layoutParamsWidth"), mapHeight);
        SpanRect margin = getMargin(serverData);
        layoutParams.setMargins(margin.left, margin.top, margin.right, margin.bottom);
        mView.setLayoutParams(layoutParams);

        mMap.initWithData(serverData, getAppFragment());
        mMap.update();

        mTextView.setVisibility(serverData.has("title") ? View.VISIBLE : View.GONE);

        // Relative title size: titleFontSize / 10 + 1, so 5 gives 1.5 and an absent size gives
        // 1.0.
        float textSize = serverData.optInt("titleFontSize", 0) / FONT_SIZE_FACTOR + 1f;
        SpannableString sb = new SpannableString(serverData.optString("title"));
        sb.setSpan(new RelativeSizeSpan(textSize), 0, serverData.optString("title").length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Passing mView as the reference lets titlePosition place the title over the map.
        configureTextView(mTextView, serverData, mView, sb, "titleColor", "titleBackgroundColor", "titlePosition", "titleAlign", "titleMargin", "titlePadding", serverData.optInt("layoutParamsWidth"));
    }

    public Map getMap() {
        return mMap;
    }
}
