/*
 * Loads a JSON color palette from a raw resource, picked by theme name, and uses it to color the
 * status bar, toolbar and many views and HTML templates. The constructors pick a palette name and
 * base color, then configure loads the palette, merges any per-app scheme over it, and paints the
 * window chrome. Each public configure method looks up dotted keys through getValue, which walks
 * nested JSON objects and turns strings, booleans or computed arrays into hex text. getColor and
 * getHtmlRGB then parse that text. Computed colors are written back into mTheme, so the palette
 * changes as it is read.
 */
package com.cyvibex.core.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvibex.core.R;
import com.cyvibex.core.fragments.ContactFragment;
import com.cyvibex.core.helper.RowListViewHolder;
import com.cyvibex.core.interfaces.MainActivityInterface;
import com.cyvibex.core.tools.Color;

import java.io.InputStream;
import java.util.Scanner;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Theme {

    /**
     * Theme name that selects the light palette; any name that is neither constant is parsed as a
     * hex color and selects the automatic palette.
     */
    public static final String THEME_LIGHT = "LightColors";
    public static final String THEME_DARK = "DarkColors";

    /**
     * Parsed palette, or null if the resource held invalid JSON; getValue replaces computed array
     * entries here with hex strings.
     */
    private JSONObject mTheme;
    /**
     * Either one of the two constants or a "#RRGGBB"-style color string, which the four-element
     * color arrays in getValue also parse as their base color.
     */
    private String mThemeName = null;

    /**
     * Color used for the status bar and toolbar; in the automatic branch it is overwritten by the
     * color parsed from the theme name.
     */
    private int mAppColor;

    public Theme(MainActivityInterface activity, int appColor) {
        // A bright app color gets the light palette, presumably so its contents contrast with the
        // bright bars.
        boolean isBrightColor = Color.isBrightColor(appColor);
        this.configure(activity, appColor, isBrightColor ? THEME_LIGHT : THEME_DARK, null);
    }

    public Theme(MainActivityInterface activity, App app) {
        if (app != null) {
            int logoAverageColor = android.graphics.Color.parseColor(app.getLogoAverageColor());
            // The app's theme id doubles as the theme name, so it can be a hex color, and its
            // scheme is merged over the loaded palette.
            this.configure(activity, logoAverageColor, app.getThemeId(), app.getThemeScheme());
        } else {
            // Without an app, falls back to a white bar with the light palette.
            this.configure(activity, android.graphics.Color.WHITE, THEME_LIGHT, null);
        }
    }

    // Private

    private void configure(MainActivityInterface activity, int appColor, String themeName, JSONObject themeScheme) {
        this.mAppColor = appColor;
        this.mThemeName = themeName;

        // The palette must be loaded before the merge below, since the merge writes into mTheme.
        switch (mThemeName) {
            case THEME_LIGHT:
                this.loadTheme((Activity) activity, R.raw.lights_colors);
                break;
            case THEME_DARK:
                this.loadTheme((Activity) activity, R.raw.dark_colors);
                break;
            default: // #ffffff
                // Any other name, such as "#336699", loads the automatic palette and uses the name
                // itself as the bar color.
                this.loadTheme((Activity) activity, R.raw.automatic);

                // load automatic color scheme
                this.mAppColor = android.graphics.Color.parseColor(mThemeName);
                break;
        }

        // merge color palette
        if (themeScheme != null) {
            // Merges deeply: values from the app scheme override palette entries key by key, and
            // nested objects are merged rather than replaced.
            mTheme = Tools.mergeJsonObjects(mTheme, themeScheme);
        }

        // configure status bar
        Window window = ((Activity) activity).getWindow();
        // The status bar color below only takes effect when the window draws the system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(mAppColor);

        // configure toolbar
        View toolbar = activity.getToolbar();
        if (toolbar != null) {
            toolbar.setBackgroundColor(mAppColor);
            toolbar.setDrawingCacheBackgroundColor(mAppColor);
        }
    }

    private boolean getBoolean(String key) {
        String value = this.getValue(key);
        // Only the exact text "true" counts; a missing key yields "" and therefore false.
        return value.equals("true");
    }

    private int getColor(String key) {
        // getValue returns hex without '#', in AARRGGBB or RRGGBB form, which parseColor accepts
        // once the '#' is prefixed.
        String value = "#" + this.getValue(key);
        return android.graphics.Color.parseColor(value);
    }

    private String getHtmlRGB(String key) {
        int init = 0;

        String value = this.getValue(key);
        // An 8-character value from getValue is AARRGGBB, so the alpha pair is skipped; for
        // example "80FF0000" gives "#FF0000", while "336699" is kept whole as "#336699".
        if (value.length() == 8) {
            init = 2;
        }

        return "#" + value.substring(init, 6 + init);
    }

    private String getValue(String key) {
        JSONObject inner = mTheme;
        String value = "";

        // A key like "contents.contactForm.labelFontColor" walks down through "contents" and
        // "contactForm", leaving the last token to be read from the innermost object.
        StringTokenizer tok = new StringTokenizer(key, ".");
        while (tok.countTokens() > 1) {
            String token = tok.nextToken();
            if (inner != null) {
                // A missing level sets inner to null, so the method returns "" rather than
                // throwing.
                inner = inner.optJSONObject(token);
            }
        }

        if (inner != null) {
            try {
                String lastKey = tok.nextToken();
                Object obj = inner.get(lastKey);

                if (obj instanceof String) {
                    // Web colors are displayed like RRGGBB, and Android needs AARRGGBB
                    value = (String) obj;

                    // Rewrite web color including alpha channel
                    if (value.length() == 8) {
                        // Moves a trailing alpha to the front, turning web RRGGBBAA into Android
                        // AARRGGBB; for example "FF000080" becomes "80FF0000".
                        value = value.substring(6, 8) + value.substring(0, 6);
                    }

                    // Clear extra character
                    value = value.replace("#", "");

                } else if (obj instanceof Boolean) {
                    value = (Boolean) obj ? "true" : "false";

                } else if (obj instanceof JSONArray) {
                    JSONArray jArr = (JSONArray) obj;
                    int argb = android.graphics.Color.WHITE;
                    float alpha = 1.0f;
                    switch (jArr.length()) {
                        case 2:
                        case 3:
                            /*
                                In case that color configuration is:
                                  modifiedColor = [_, baseColor, alpha]
                             */
                            String base = jArr.getString(1);
                            // Index 1 names another palette key, which is resolved through
                            // getColor (and may itself be computed), and the contrasting color for
                            // it is used.
                            argb = Color.contrastForColor(this.getColor(base));
                            alpha = (float) jArr.getDouble(2);
                            break;
                        case 4:
                            /*
                                In case that color configuration is:
                                  modifiedColor = [contrast, saturation, brightness, alpha]
                             */
                            int baseColor = android.graphics.Color.parseColor(mThemeName);
                            float brightness = (float) jArr.getDouble(2);
                            float saturation = (float) jArr.getDouble(1);
                            float contrast = (float) jArr.getDouble(0);
                            argb = Color.change(baseColor, brightness, saturation, contrast);
                            alpha = (float) jArr.getDouble(3);
                            break;
                    }

                    // The last array element is the alpha factor applied to the computed color; it
                    // stays 1.0 for array lengths not handled above.
                    int modifiedColor = Color.adjustAlpha(argb, alpha);

                    value = Color.hexColor(modifiedColor);

                    // Rewrite the modified value in mTheme, ready to reuse it!
                    inner.put(lastKey, value);

                } else {
                    // Any other JSON type resolves to fully transparent white.
                    value = "00FFFFFF";
                }
            } catch (Exception e) {
                // Any failure, such as a missing last key or a bad array element, falls back to
                // opaque white as six-digit hex.
                value = "FFFFFF";
            }
        }

        return value;
    }

    private void loadTheme(Context context, int resource) {
        InputStream is = context.getResources().openRawResource(resource);
        // The "\A" delimiter matches only at the start of input, so the single token read next is
        // the whole file.
        Scanner s = new Scanner(is, "utf-8").useDelimiter("\\A");
        if (s.hasNext()) {
            String rawTheme = s.next();
            try {
                mTheme = new JSONObject(rawTheme);
            } catch (JSONException e) {
                // Invalid JSON leaves no palette, so every later lookup returns the empty string.
                mTheme = null;
            }
        }
        s.close();
    }

    // Public

    public void configureContactCheckbox(CheckBox checkbox) {
        int color = this.getColor("contents.contactForm.labelFontColor");
        checkbox.setTextColor(color);

        // The same color for the checked and unchecked states keeps the box tint constant
        // whichever state it is in.
        int[] colors = {color, color};
        int[][] states = {{android.R.attr.state_checked}, {-android.R.attr.state_checked}};
        ColorStateList buttonTint = new ColorStateList(states, colors);
        checkbox.setButtonTintList(buttonTint);
    }

    public void configureContactFormButton(TextView textView) {
        int color = this.getColor("contents.contactForm.labelFontColor");
        textView.setTextColor(color);

        // Index 0 is the left compound drawable, which is tinted to match the label text.
        Drawable draw = textView.getCompoundDrawables()[0];
        draw.setColorFilter(this.getColor("contents.contactForm.labelFontColor"), PorterDuff.Mode.SRC_ATOP);
    }

    public void configureContactFormEditText(EditText editText) {
        Drawable draw = editText.getBackground();
        draw.setColorFilter(this.getColor("contents.contactForm.textBoxBorderColor"), PorterDuff.Mode.SRC_ATOP);

        // Setting the tinted background back makes the view use it after the color filter change.
        editText.setBackground(draw);
    }

    public void configureContactFormHint(TextView textView) {
        textView.setTextColor(this.getColor("contents.contactForm.hintFontColor"));

        int shadowColor = this.getColor("contents.contactForm.hintFontShadowColor");
        textView.setShadowLayer(1.0f, 0f, 0f, shadowColor);
    }

    public void configureContactFormLabel(TextView textView) {
        textView.setTextColor(this.getColor("contents.contactForm.labelFontColor"));
    }

    public void configureContactFormSeparator(View view) {
        view.setBackgroundColor(this.getColor("contents.contactForm.separatorLineColor"));
    }

    public void configureContactFormSpinner(Spinner spinner) {
        Drawable draw = spinner.getBackground();
        draw.setColorFilter(this.getColor("contents.contactForm.textBoxBorderColor"), PorterDuff.Mode.SRC_ATOP);
        spinner.setBackground(draw);
    }

    public void configureContactFormSubmit(Button button) {
        button.setTextColor(this.getColor("contents.contactForm.submitButtonFontColor"));
    }

    public void configureContactRow(ContactFragment.ViewHolder holder) {
        holder.textViewTitle.setTextColor(this.getColor("contents.contact.headTextFontColor"));
        holder.textViewValue.setTextColor(this.getColor("contents.contact.textFontColor"));
    }

    public void configureContactTitle(TextView titleTextView, TextView subtitleTextView) {
        titleTextView.setTextColor(this.getColor("contents.contact.titleFontColor"));
        subtitleTextView.setTextColor(this.getColor("contents.contact.subtitleFontColor"));
    }

    public void configureDetailListRow(RowListViewHolder holder) {
        View containerView = holder.view.findViewById(R.id.containerView);
        if (holder.isHeader) {
            // Header
            holder.view.setBackgroundColor(this.getColor("contents.detailList.header.backgroundColor"));

            int color = this.getColor("contents.detailList.header.titleFontColor");
            holder.textViewTitle.setTextColor(color);

            int colorShadow = this.getColor("contents.detailList.header.titleFontShadowColor");
            holder.textViewTitle.setShadowLayer(1.0f, 0f, 0f, colorShadow);

            // Header rows get tighter vertical padding than cells; setPadding takes pixels, not
            // dp.
            containerView.setPadding(10, 2, 10, 2);

        } else {
            // Not header
            int textColor = this.getColor("contents.detailList.cell.titleFontColor");
            holder.textViewTitle.setTextColor(textColor);

            int shadowColor = this.getColor("contents.detailList.cell.titleFontShadowColor");
            holder.textViewTitle.setShadowLayer(0.5f, 0f, 0f, shadowColor);

            if (this.getBoolean("contents.detailList.cell.titleFontBold")) {
                // Keeps the current typeface family and changes only the style.
                holder.textViewTitle.setTypeface(holder.textViewTitle.getTypeface(), Typeface.BOLD);
            } else {
                holder.textViewTitle.setTypeface(holder.textViewTitle.getTypeface(), Typeface.NORMAL);
            }

            textColor = this.getColor("contents.detailList.cell.subtitleFontColor");
            holder.textViewDescription.setTextColor(textColor);

            shadowColor = this.getColor("contents.detailList.cell.subtitleFontShadowColor");
            holder.textViewDescription.setShadowLayer(0.5f, 0f, 0f, shadowColor);

            textColor = this.getColor("contents.detailList.cell.badgeFontColor");
            holder.textViewTag.setTextColor(textColor);

            shadowColor = this.getColor("contents.detailList.cell.badgeBorderColor");
            holder.textViewTag.setShadowLayer(0.5f, 0f, 0f, shadowColor);

            Drawable draw = holder.textViewTag.getBackground();
            // The badge background is tinted with the subtitle font color, not with a
            // badge-specific key.
            draw.setColorFilter(this.getColor("contents.detailList.cell.subtitleFontColor"), PorterDuff.Mode.SRC_ATOP);

            holder.textViewTag.setBackground(draw);

            int separatorColor = this.getColor("contents.detailList.cell.separatorColor");
            holder.separator.setBackgroundColor(separatorColor);

            containerView.setPadding(10, 10, 10, 10);

            int chevronTint = this.getColor("contents.detailList.cell.chevronTintColor");
            holder.imageViewLink.getDrawable().setColorFilter(chevronTint, PorterDuff.Mode.SRC_ATOP);

            int backgroundColor = this.getColor("contents.detailList.cell.backgroundColor");
            holder.view.setBackgroundColor(backgroundColor);
        }
    }

    public void configureInfoView(View view, ImageView separator) {
        int separatorColor = this.getColor("contents.detailList.cell.separatorColor");
        view.setBackgroundColor(separatorColor);
        separator.setBackgroundColor(separatorColor);
    }

    public void configureLayoutChevron(ImageView imageView) {
        int color = this.getColor("contents.detailList.cell.chevronTintColor");
        imageView.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    public void configureLayoutText(TextView textView) {
        textView.setTextColor(this.getColor("basics.commonFontColor"));
    }

    public void configureLinkButtons(LinearLayout layoutContainer, App app) {
        String averageColor = app.getLogoAverageColor();
        // An empty average color leaves the container background unchanged; any other value must
        // be a color parseColor accepts.
        if (!averageColor.isEmpty()) {
            layoutContainer.setBackgroundColor(android.graphics.Color.parseColor(averageColor));
        }
    }

    public void configurePdf(View webView, TextView textViewTitle, View searchBar) {
        int backgroundColor = this.getColor("basics.backgroundColor");
        webView.setBackgroundColor(backgroundColor);

        int commonFontColor = this.getColor("basics.commonFontColor");
        textViewTitle.setTextColor(commonFontColor);

        searchBar.setBackgroundColor(backgroundColor);
    }

    public void configureRootView(View rootView) {
        rootView.setBackgroundColor(this.getColor("basics.backgroundColor"));
    }

    public String configureTextHtml(String html) {
        String fontColor = this.getHtmlRGB("basics.commonFontColor");
        // Replaces every "%@(fontColor)" placeholder with "#RRGGBB", with the alpha dropped
        // because the value goes into HTML.
        return html.replace("%@(fontColor)", fontColor);
    }

    public String configureFeedDetailHtml(String html, App app) {
        html = html.replace("%@(linksColor)", this.getHtmlRGB("contents.feedDetail.linksColor"));
        html = html.replace("%@(titleColor)", this.getHtmlRGB("contents.feedDetail.titleColor"));
        html = html.replace("%@(titleShadowColor)", this.getHtmlRGB("contents.feedDetail.titleShadowColor"));
        html = html.replace("%@(dateColor)", this.getHtmlRGB("contents.feedDetail.dateColor"));
        html = html.replace("%@(textColor)", this.getHtmlRGB("contents.feedDetail.textColor"));
        // The logo average color is inserted as stored, without conversion by getHtmlRGB.
        html = html.replace("%@(average_color)", app.getLogoAverageColor());
        return html;
    }

    public int getColorForTrack(int index) {
        // Indices below 10 map to keys "trackColor0" through "trackColor9"; index 10 and above
        // reuse "trackColor0".
        String key = (index < 10) ? "contents.map.trackColor" + index : "contents.map.trackColor0";
        return this.getColor(key);
    }

    @Override
    public String toString() {
        // A hex theme name such as "#336699" prints as "336699", while named themes print
        // unchanged.
        return mThemeName.replace("#", "");
    }
}
