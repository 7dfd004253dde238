/*
 * Binds one text component from a JSON object onto a TextView. configure applies, in order, the
 * width, alignment, padding, Markdown-styled text scaled by a relative size, the background and
 * text colours, and finally a link through the base class's addLink. getViewHolder inflates the
 * view that configure later fills.
 */
package com.cyvibex.core.fragments.layout;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvibex.core.R;
import com.cyvibex.core.components.Markdown;
import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.tools.Color;

import org.json.JSONObject;

class TextViewHolder extends BaseLayout {
    private TextView mTextView;

    private TextViewHolder(View view, AppFragment appFragment) {
        super(view, appFragment);

        mTextView = view.findViewById(R.id.textView);
    }

    static TextViewHolder getViewHolder(ViewGroup viewGroup, AppFragment appFragment) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View textView = inflater.inflate(R.layout.fragment_layout_component_text, viewGroup, false);

        return new TextViewHolder(textView, appFragment);
    }

    public void configure(JSONObject layout) {
        // A missing layoutParamsWidth gives 0, so the parent is expected to supply it;
        // ViewGroupHolder writes this key into each child before binding.
        mTextView.setLayoutParams(new RelativeLayout.LayoutParams(layout.optInt("layoutParamsWidth"), RelativeLayout.LayoutParams.WRAP_CONTENT));

        if (layout.has("align")) {
            String align = layout.optString("align");

            // An align value other than c, l or r matches no case, so the view keeps whatever
            // gravity it already had from an earlier bind.
            switch (align) {
                case "c":
                    mTextView.setGravity(Gravity.CENTER);
                    break;
                case "l":
                    mTextView.setGravity(Gravity.START);
                    break;
                case "r":
                    mTextView.setGravity(Gravity.END);
                    break;
            }
        } else {
            mTextView.setGravity(Gravity.START);
        }

        configureTextPadding(mTextView, layout);

        // Line breaks are swapped for a literal backslash-n before escapeHtml and swapped back
        // afterwards, so the Markdown parser still sees real line breaks. A side effect is that
        // text which already contained a typed backslash-n also comes out as a line break.
        String text = Html.escapeHtml(layout.optString("text").replace("\n", "\\n")).replace("\\n", "\n");

        Markdown markdown = new Markdown(text);
        SpannableString spannable = markdown.getSpannable();

        // A missing fontSize reads as 0, so the span scales the text by exactly 1.
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1f + (layout.optInt("fontSize", 0) / FONT_SIZE_FACTOR));
        // The span covers the whole text, from 0 to its length, so the size change applies evenly
        // on top of any Markdown styling.
        spannable.setSpan(relativeSizeSpan, 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        mTextView.setText(spannable);

        if (layout.has("backgroundColor")) {
            mTextView.setBackgroundColor(Color.iOSAlphaColor(layout.optString("backgroundColor")));
        } else {
            mTextView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }

        if (layout.has("color")) {
            mTextView.setTextColor(Color.iOSAlphaColor(layout.optString("color")));
        } else {
            // Without an explicit color, the app's theme decides the text colour instead of
            // leaving the previous one.
            this.getAppFragment().getApp().getTheme().configureLayoutText(mTextView);
        }

        this.addLink(layout, mTextView);
    }
}
