/*
 * Binds one photo component, described by a JSON object, to an inflated item view: a sized
 * container, an optional remote background image with a flat placeholder in its average colour, an
 * optional tint, and a two-part styled caption. configure is the single entry point. It sizes the
 * container and picks either a background colour or an image, preparing the loading placeholder
 * before it starts the image request. It then builds the caption and hands text, link and
 * accessibility setup to the shared BaseLayout helpers. The options builder and placeholder bitmap
 * last across binds of the same holder, so each bind either replaces or clears the loading image
 * left by the previous one.
 */
package com.cyvibex.core.fragments.layout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvibex.core.R;
import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.model.Server;
import com.cyvibex.core.tools.Color;

import org.json.JSONObject;

class PhotoViewHolder extends BaseLayout {
    private final RelativeLayout mView;
    private final TextView mTextView;
    private final ImageView mImageViewBackground;
    private final View mTintView;

    /**
     * One builder is kept for the holder's lifetime and every display request builds its options
     * from it, so whichever loading image was last set or cleared applies to the next request;
     * memory and disk caching stay on throughout.
     */
    private DisplayImageOptions.Builder displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
    /**
     * Solid-colour bitmap shown while the image loads; owned by this holder and recycled when a
     * later bind replaces it.
     */
    private Bitmap placeholderBitmap;

    private PhotoViewHolder(View itemView, AppFragment appFragment) {
        super(itemView, appFragment);
        mView = itemView.findViewById(R.id.layoutPhoto);
        mTextView = itemView.findViewById(R.id.textView);
        mImageViewBackground = itemView.findViewById(R.id.imageViewBackground);
        mTintView = itemView.findViewById(R.id.tintView);
    }

    /**
     * Used when the photo gives no image size, so no placeholder from an earlier bind shows while
     * the new image loads.
     */
    private void clearLoadingImage() {
        displayImageOptions.showImageOnLoading(null);
    }

    static PhotoViewHolder getViewHolder(ViewGroup parent, AppFragment appFragment) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_layout_component_photo, parent, false);
        return new PhotoViewHolder(view, appFragment);
    }

    /**
     * Requests a server-side blurred and resized copy of the image identified by imageHash, with
     * the wanted size carried in the URL path.
     */
    private void loadImage(int originalWidth, int originalHeight, String imageHash, int blurRadius, int viewWidth) {
        // Height keeps the source aspect ratio at viewWidth and is rounded down to even, the same
        // rule setLoadingImage uses, so placeholder and image match: 1000x753 shown at 360 gives
        // 271080 / 1000 = 271, odd, so 270. originalWidth must not be 0, since the integer
        // division would throw.
        int viewHeight = (originalHeight * viewWidth) / originalWidth;
        if (viewHeight % 2 != 0) {
            viewHeight--;
        }

        // Path segments in order are hash, blur radius, width and height; options are built at
        // this moment so the current loading image is included.
        ImageLoader.getInstance().displayImage(
                Server.SERVER_APP_URL + "resource/image_custom_blur/" + imageHash + "/" + blurRadius + "/" + viewWidth + "/" + viewHeight,
                mImageViewBackground, displayImageOptions.build()
        );
    }

    /**
     * Fills a viewWidth by even-rounded-height bitmap with the average colour and installs it as
     * the loading image; it must run before loadImage for that request to show it.
     */
    private void setLoadingImage(int originalWidth, int originalHeight, String averageColor, int viewWidth) {
        if (placeholderBitmap != null) {
            placeholderBitmap.recycle();
        }

        int viewHeight = (originalHeight * viewWidth) / originalWidth;
        if (viewHeight % 2 != 0) {
            viewHeight--;
        }

        // RGB_565 has no alpha channel, so any transparency in the average colour is dropped.
        placeholderBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        placeholderBitmap.eraseColor(Color.iOSAlphaColor(averageColor));
        displayImageOptions.showImageOnLoading(new BitmapDrawable(getResources(), placeholderBitmap));
    }

    public void configure(final JSONObject photo) {
        int layoutParamsWidth = photo.optInt("layoutParamsWidth");
        // The tint view starts hidden on every bind and is shown again only when a tint applies
        // without a background image.
        mTintView.setVisibility(View.GONE);
        mView.setLayoutParams(new LinearLayout.LayoutParams(layoutParamsWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        mImageViewBackground.setVisibility(photo.has("background") ? View.VISIBLE : View.GONE);

        if (!photo.has("background")) {
            if (photo.has("backgroundColor")) {
                mView.setBackgroundColor(Color.iOSAlphaColor(photo.optString("backgroundColor")));
            } else {
                mView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            }
        } else {
            // No colour of a photo bound before stays behind the image; a tint below sets its own.
            mView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            // A fixed backgroundHeight sizes the image exactly; otherwise the image fills the
            // container height and backgroundPosition chooses the scale type.
            if (photo.has("backgroundHeight")) {
                mImageViewBackground.setLayoutParams(new RelativeLayout.LayoutParams(photo.optInt("layoutParamsWidth"), photo.optInt("backgroundHeight")));
            } else {
                mImageViewBackground.setLayoutParams(new RelativeLayout.LayoutParams(photo.optInt("layoutParamsWidth"), RelativeLayout.LayoutParams.MATCH_PARENT));
                String align = photo.optString("backgroundPosition", "");
                // "t", "m" and "b" crop the image to fill the view; any other value, including
                // none, fits the whole image and lets the view bounds follow its aspect ratio.
                switch (align) {
                    case "t":
                    case "m":
                    case "b":
                        mImageViewBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        break;
                    default:
                        mImageViewBackground.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        mImageViewBackground.setAdjustViewBounds(true);
                        break;
                }
            }

            // Both placeholder and image need the source size for the aspect ratio; without it the
            // image still loads, but with no placeholder.
            if (photo.has("backgroundImageSize")) {
                JSONObject photoSize = photo.optJSONObject("backgroundImageSize");

                setLoadingImage(
                        photoSize.optInt("width", 0),
                        photoSize.optInt("height", 0),
                        photo.optString("backgroundAverageColor"),
                        layoutParamsWidth
                );

                loadImage(
                        photoSize.optInt("width", 0),
                        photoSize.optInt("height", 0),
                        photo.optString("background"),
                        photo.optInt("backgroundBlurRadius", 0),
                        layoutParamsWidth
                );
            } else {
                clearLoadingImage();
            }
        }

        // Without a background image the tint is drawn by the separate tint view; with one, the
        // tint colour becomes the container's background instead, replacing the transparent colour
        // set above.
        if (photo.has("backgroundTintColor")) {
            if (!photo.has("background")) {
                mTintView.setVisibility(View.VISIBLE);
                mTintView.setBackgroundColor(Color.iOSAlphaColor(photo.optString("backgroundTintColor", "#00000000")));
            } else {
                mView.setBackgroundColor(Color.iOSAlphaColor(photo.optString("backgroundTintColor", "#00000000")));
                mTintView.setVisibility(View.GONE);
            }
        } else {
            mTintView.setVisibility(View.GONE);
        }

        SpannableString spannable;
        String title;
        String subtitle;

        if (!photo.has("title") && !photo.has("subtitle")) {
            spannable = new SpannableString("");
        } else {
            // Title and subtitle go on separate lines only when both exist and textInline is
            // false; otherwise a space joins them. A missing part reads as an empty string, so a
            // subtitle alone gives " There" with a leading space.
            String separator = (!photo.optBoolean("textInline", false) && photo.has("title") && photo.has("subtitle")) ? "\n" : " ";
            spannable = new SpannableString(photo.optString("title") + separator + photo.optString("subtitle"));
            title = photo.optString("title");
            subtitle = photo.optString("subtitle");
            // With no title, title is empty and the size and bold spans cover nothing.
            spannable.setSpan(new RelativeSizeSpan(1.4f), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            if (photo.has("title")) {
                // This size span compounds with the 1.4 one, since relative size spans multiply;
                // titleFontSize 0 gives a factor of 1 and leaves the 1.4 size as it is.
                spannable.setSpan(new RelativeSizeSpan((photo.optInt("titleFontSize", 0) / FONT_SIZE_FACTOR) + 1f), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (photo.has("subtitle")) {
                // Subtitle range starts after the separator: title "Hi", subtitle "There" and a
                // newline give 3 to 8.
                int start = title.length() + separator.length();
                int end = start + subtitle.length();
                spannable.setSpan(new RelativeSizeSpan((photo.optInt("subtitleFontSize", 0) / FONT_SIZE_FACTOR) + 1f), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        // Passes the caption with the names of the keys under which this photo keeps its text
        // settings, plus the background image view and the container width.
        configureTextView(
                mTextView,
                photo,
                mImageViewBackground,
                spannable,
                "textColor",
                "textBackgroundColor",
                "textPosition",
                "textAlign",
                "textMargin",
                "textPadding",
                photo.optInt("layoutParamsWidth")
        );

        // A hint, when given, becomes the container's spoken description.
        if (photo.has("hint")) {
            mView.setContentDescription(photo.optString("hint"));
        }

        addLink(photo, mView);
    }
}
