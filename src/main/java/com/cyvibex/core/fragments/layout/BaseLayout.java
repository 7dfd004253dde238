/*
 * Serves as the base holder for layout components built from server JSON. Subclasses call its
 * helpers while binding to turn dp sizes into pixel padding and margins, to set up a positioned
 * and coloured TextView, and to make a view open a link. Sizes come from objects keyed by side,
 * where "vertical" and "horizontal" set defaults that "top", "right", "bottom" and "left"
 * override. The fragment and its activity context are fixed at construction and are used for
 * resources, navigation and theming.
 */
package com.cyvibex.core.fragments.layout;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.fragments.layout.extra.SpanRect;
import com.cyvibex.core.tools.Color;

import org.json.JSONObject;

class BaseLayout extends RecyclerView.ViewHolder {

    protected Context mContext;

    protected AppFragment mAppFragment;
    /**
     * There is one listener per holder, so addLink can attach it to any view that has a link and
     * detach it again by passing null.
     */
    protected View.OnTouchListener mTouchFeedbackListener = this::onTouchFeedback;
    /**
     * Divisor for font size values: MapViewHolder turns a titleFontSize of 5 into a relative size
     * of 5 / 10 + 1 = 1.5.
     */
    static final float FONT_SIZE_FACTOR=10f;

    /**
     * Extra dp added to each side of text padding unless the data sets "absolutePadding".
     */
    private static final int BASE_PADDING=9;

    void configurePadding(View view, JSONObject serverData) {
        configurePadding(view,serverData,"padding", false);
    }

    SpanRect getMargin(JSONObject serverData) {
        return getMargin(serverData,"margin");
    }

    /**
     * Each side falls back to vertical or horizontal, then to 0. For text, 9 dp is added to each
     * side, then every side is scaled by density and truncated. For example, {"vertical":4} at
     * density 2 gives a top of 26 px and a left of 18 px.
     */
    private void configurePadding(View view, JSONObject serverData, String key, Boolean isText) {
        int top=0;
        int bottom=0;
        int left=0;
        int right=0;
        if(serverData.has(key)) {
            JSONObject sizes = serverData.optJSONObject(key);
            int vertical = sizes.optInt("vertical", 0);
            int horizontal = sizes.optInt("horizontal", 0);
            top = sizes.optInt("top", vertical);
            right = sizes.optInt("right", horizontal);
            bottom = sizes.optInt("bottom", vertical);
            left = sizes.optInt("left", horizontal);
        }

        if(isText && !serverData.optBoolean("absolutePadding")) {
            left+=BASE_PADDING;
            top+=BASE_PADDING;
            right+=BASE_PADDING;
            bottom+=BASE_PADDING;
        }

        float dp = getResources().getDisplayMetrics().density;
        view.setPadding((int)(left*dp),(int)(top*dp),(int)(right*dp),(int)(bottom*dp));
    }

    /**
     * Returns pixel sides in a new SpanRect, all 0 when the key is absent. For
     * {"horizontal":8,"left":2} at density 1.5, left is 3 px and right is 12 px; the int cast
     * truncates.
     */
    private SpanRect getMargin(JSONObject serverData, String key) {
        SpanRect sr=new SpanRect();
        if(serverData.has(key)) {
            JSONObject margin=serverData.optJSONObject(key);
            sr.top=sr.bottom=margin.optInt("vertical",0);
            sr.left=sr.right=margin.optInt("horizontal",0);
            sr.top=margin.optInt("top",sr.top);
            sr.right=margin.optInt("right",sr.right);
            sr.bottom=margin.optInt("bottom",sr.bottom);
            sr.left=margin.optInt("left",sr.left);
        }
        float dp = getResources().getDisplayMetrics().density;
        sr.top=(int)(sr.top*dp);
        sr.right=(int)(sr.right*dp);
        sr.bottom=(int)(sr.bottom*dp);
        sr.left=(int)(sr.left*dp);
        return sr;
    }

    BaseLayout(View view, AppFragment fragment) {
        super(view);
        mAppFragment=fragment;
        mContext =fragment.getActivity();
    }

    /**
     * The link is kept in the view tag so the click handler reads the current value. Without a
     * link, both listeners are cleared, so a recycled view does not keep the previous component's
     * link or fade.
     */
    void addLink(JSONObject serverData, View view) {
        if(serverData.has("link")) {
            view.setTag(serverData.optString("link"));
            view.setOnClickListener(v -> getAppFragment().goToContent((String) v.getTag()));
        } else {
            view.setOnClickListener(null);
        }
        view.setOnTouchListener(serverData.has("link") ? mTouchFeedbackListener : null);
    }

    void configureTextPadding(View view, JSONObject serverData) {
        configurePadding(view,serverData,"padding", true);
    }

    /**
     * The width is scaled by "textWidth" first, so 300 px with 0.5 gives 150. The keys are passed
     * in so each holder can use its own names, as MapViewHolder does with its title keys. Position
     * or alignment letters not handled below add no rule and leave the gravity as it is.
     */
    void configureTextView(TextView textView, JSONObject serverData, View referenceView, SpannableString text,
                           String colorKey, String backgroundKey, String posKey, String alignKey, String marginKey, String paddingKey,
                           int width) {
        if(serverData.has("textWidth"))
            width=(int)(width*serverData.optDouble("textWidth"));

        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Positioning needs a reference view; "b" aligns the text's bottom with that view through
        // its id.
        if(referenceView!=null && serverData.has(posKey)) {
            String position=serverData.optString(posKey);
            switch(position) {
                case "t":
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
                    break;
                case "m":
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                    break;
                case "b":
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,referenceView.getId());
                    break;
            }
        }

        if(serverData.has(alignKey)) {
            switch (serverData.optString(alignKey)) {
                case "c":
                    textView.setGravity(Gravity.CENTER);
                    break;
                case "l":
                    textView.setGravity(Gravity.START);
                    break;

                case "r":
                    textView.setGravity(Gravity.END);
                    break;
            }
        } else {
            textView.setGravity(Gravity.START);
        }

        // Margins go on the layout params and padding on the view itself, and both include the 9
        // dp base only for padding.
        SpanRect margin=getMarginByKey(serverData,marginKey);
        layoutParams.setMargins(margin.left,margin.top,margin.right,margin.bottom);

        configurePadding(textView,serverData,paddingKey, true);

        textView.setText(text);

        // Reset to transparent so a recycled view does not keep the last background.
        if(serverData.has(backgroundKey)) {
            textView.setBackgroundColor(Color.iOSAlphaColor(serverData.optString(backgroundKey)));
        } else {
            textView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }

        if(serverData.has(colorKey)) {
            textView.setTextColor(Color.iOSAlphaColor(serverData.optString(colorKey)));
        } else {
            // Without a colour key, the app theme styles the text.
            getAppFragment().getApp().getTheme().configureLayoutText(textView);
        }

        textView.setLayoutParams(layoutParams);
    }

    AppFragment getAppFragment() {
        return mAppFragment;
    }

    Context getContext() {
        return mContext;
    }

    SpanRect getMarginByKey(JSONObject serverData, String key) { return getMargin(serverData,key); }

    /**
     * Reads the same side keys as margins from "padding", in pixels and without the text base
     * padding.
     */
    SpanRect getPadding(JSONObject serverData) { return getMargin(serverData,"padding"); }

    Resources getResources() {
        return mContext.getResources();
    }

    SpanRect getTextMargin(JSONObject serverData) {
        return getMargin(serverData,"textMargin");
    }

    // Fades the touched view while pressed and restores it on release or cancel
    boolean onTouchFeedback(View view, MotionEvent motionEvent) {
        float alpha=-1;
        if(motionEvent.getAction()== MotionEvent.ACTION_DOWN)
            alpha=.5f;
        else if(motionEvent.getAction()==MotionEvent.ACTION_CANCEL || motionEvent.getAction()==MotionEvent.ACTION_UP)
            alpha=1.0f;

        if(alpha>=0) {
            AlphaAnimation animation = new AlphaAnimation(view.getAlpha(), alpha);
            animation.setDuration(150);
            animation.setFillAfter(true);
            view.startAnimation(animation);
        }
        return false;
    }

}
