/*
 * Renders a block of image buttons from a component's "items" array, grouped into rows by
 * "columns". configure clears the previous rows, works out the button height, margins and
 * alignment, then splits the items into rows by colspan and pads short rows with empty entries.
 * Rows that have colspans and no "align" become one-row stretched TableLayouts; all other rows
 * become horizontal LinearLayouts with weights. configureButton creates each button: it loads the
 * image at the button's share of the width and wires the link through the base class.
 */
package com.cyvibex.core.fragments.layout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.cyvibex.core.R;
import com.cyvibex.core.fragments.AppFragment;
import com.cyvibex.core.fragments.layout.extra.SpanRect;
import com.cyvibex.core.model.Server;
import com.cyvibex.core.tools.Color;

import org.json.JSONArray;
import org.json.JSONObject;

class ButtonsViewHolder extends BaseLayout {

    /**
     * Container that receives one child per row and is emptied on every bind.
     */
    private LinearLayout mView;

    private ButtonsViewHolder(View view, AppFragment fragment) {
        super(view, fragment);
        mView =view.findViewById(R.id.layoutButtons);
    }

    /**
     * A null entry yields a blank transparent button. Width w is the button's share of
     * layoutParamsWidth: colspan 2 of 4 columns at 1080 px with scale 1 gives 540, and that width
     * is also the last path segment of the image URL. Entries without "image", such as the row
     * fillers, show a 1×1 placeholder. FIT_CENTER applies only when a size is set and scaleFactor
     * is exactly 1; otherwise the image is centred without scaling.
     */
    private ImageButton configureButton(JSONObject serverData, int columns, boolean isPersonalized, double scaleFactor, int layoutParamsWidth) {
        ImageButton imageButton =new ImageButton(getContext());
        imageButton.setPadding(0,0,0,0);
        imageButton.setAdjustViewBounds(true);
        imageButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        if(serverData!=null) {
            imageButton.setContentDescription(serverData.has("hint")?serverData.optString("hint"):"\u00A0");

            int w=(int)(serverData.optInt("colspan",1)*layoutParamsWidth*scaleFactor/columns);
            if(serverData.has("image")) {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true);
                JSONObject imageSize = serverData.optJSONObject("imageSize");
                // Height keeps the aspect ratio from imageSize: at w = 540, an image of 300×200
                // gives 360. The placeholder bitmap reserves that size while the image loads; without
                // a known size there is none.
                if (imageSize != null && imageSize.optInt("width",0) > 0) {
                    int h = w * imageSize.optInt("height",0) / imageSize.optInt("width",0);
                    Bitmap placeholder = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
                    BitmapDrawable placeholderDrawable = new BitmapDrawable(getContext().getResources(), placeholder);
                    builder.showImageOnLoading(placeholderDrawable);
                }
                ImageLoader.getInstance()
                        .displayImage(Server.SERVER_APP_URL + "resource/image/" + serverData.optString("image") + "/" + w,
                                imageButton, builder.build());
            } else {
                Bitmap placeholder=Bitmap.createBitmap(1,1,Bitmap.Config.ALPHA_8);
                BitmapDrawable placeholderDrawable=new BitmapDrawable(getContext().getResources(), placeholder);
                imageButton.setImageDrawable(placeholderDrawable);
            }

            imageButton.setScaleType(isPersonalized && scaleFactor==1?ImageView.ScaleType.FIT_CENTER:ImageView.ScaleType.CENTER);

            addLink(serverData,imageButton);
        }
        return imageButton;
    }

    static ButtonsViewHolder getViewHolder(ViewGroup parent, AppFragment fragment) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_layout_component_buttons,parent,false);
        return new ButtonsViewHolder(view,fragment);
    }

    /**
     * Width 0 with stretched columns lets the table divide the row into cells, and span makes a
     * button with colspan 2 cover two cells.
     */
    private TableLayout withColspan (JSONArray rowData, int horizontalMargin, int verticalMargin, int buttonHeight, int columns, double scaleFactor, boolean isPersonalized, int layoutParamsWidth) {
        TableLayout tableLayout =new TableLayout(getContext());
        TableRow tableRow=new TableRow(getContext());
        tableLayout.setStretchAllColumns(true);
        for (int j=0;j<rowData.length();j++) {
            JSONObject component=rowData.optJSONObject(j);
            View imageButton=configureButton(component,columns,isPersonalized, scaleFactor, layoutParamsWidth);
            TableRow.LayoutParams layoutParams=new TableRow.LayoutParams(0,buttonHeight);
            layoutParams.setMargins(horizontalMargin,verticalMargin,horizontalMargin,verticalMargin);
            imageButton.setLayoutParams(layoutParams);
            if(component.optInt("colspan",1)>1) {
                layoutParams.span =component.optInt("colspan");
            }
            imageButton.setLayoutParams(layoutParams);
            tableRow.addView(imageButton);
        }
        tableLayout.addView(tableRow);
        return tableLayout;
    }

    /**
     * itemSize is the layout weight: 1 lets buttons grow into the free width, while 0 keeps them
     * at content width, grouped by the row gravity.
     */
    private LinearLayout withoutColspan(JSONArray rowData, int horizontalMargin, int verticalMargin, int buttonHeight, int itemSize, int align, int columns, double scaleFactor, boolean isPersonalized, int layoutParamsWidth) {
        LinearLayout linearLayout=new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(align);
        for (int j=0;j< rowData.length();j++) {
            JSONObject component= rowData.optJSONObject(j);
            View imageButton=configureButton(component,columns,isPersonalized, scaleFactor, layoutParamsWidth);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, buttonHeight,itemSize);
            layoutParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            imageButton.setLayoutParams(layoutParams);
            linearLayout.addView(imageButton);
        }
        return linearLayout;
    }

    public void configure(JSONObject serverData) {
        try {
            // Holders are recycled, so the rows from the previous bind are removed first.
            mView.removeAllViewsInLayout();
            mView.setBackgroundColor(Color.iOSAlphaColor(serverData.optString("backgroundColor", "#00000000")));
            String size = serverData.optString("size");
            SpanRect margin = getMargin(serverData);
            int layoutParamsWidth = serverData.optInt("layoutParamsWidth");
            // An empty or absent "size" means the buttons are not personalised and their height is
            // wrap-content.
            boolean isPersonalized = !size.isEmpty();
            int columns = serverData.optInt("columns", 0);
            // without an alignment the buttons share the row width evenly
            int itemSize;
            int align;
            switch (serverData.optString("align")) {
                case "l":
                    itemSize = 0;
                    align = Gravity.START;
                    break;
                case "c":
                    itemSize = 0;
                    align = Gravity.CENTER;
                    break;
                case "r":
                    itemSize = 0;
                    align = Gravity.END;
                    break;
                default:
                    itemSize = 1;
                    align = Gravity.NO_GRAVITY;
                    break;
            }
            mView.setLayoutParams(new LinearLayout.LayoutParams(serverData.optInt("layoutParamsWidth"), LinearLayout.LayoutParams.WRAP_CONTENT));
            configurePadding(mView, serverData);
            // Each button gets a quarter of the margin's width() on its left and right and a
            // quarter of its height() on its top and bottom.
            int horizontalMargin = margin.width() / 4;
            int verticalMargin = margin.height() / 4;
            int buttonHeight = 0;
            // Sizes "l", "m" and "s" are 80, 50 and 35 dp and are scaled to pixels below; any
            // other value gives wrap-content.
            if (size != null) {
                switch (size) {
                    case "l":
                        buttonHeight = 80;
                        break;
                    case "m":
                        buttonHeight = 50;
                        break;
                    case "s":
                        buttonHeight = 35;
                        break;
                }
            }
            if (buttonHeight > 0) {
                float dp = getResources().getDisplayMetrics().density;
                buttonHeight = (int) (buttonHeight * dp);
            } else {
                buttonHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            JSONArray items = serverData.optJSONArray("items");
            if (items != null) {
                // If square-ish buttons of buttonHeight plus margins and padding would exceed the
                // width, weight 1 is forced so the buttons shrink to fit.
                if ((mView.getPaddingLeft() + mView.getPaddingRight()) + items.length() * buttonHeight + (items.length() + 1) * horizontalMargin > layoutParamsWidth) {
                    // For example, 4 items at 100 px with 10 px margins and no padding need 400 +
                    // 50 = 450 px, which exceeds a width of 400, so weights are turned on.
                    itemSize = 1;
                }

                // Sums every item's span for the row count and notes whether any item spans more
                // than one cell.
                Boolean hasColspans = false;
                int colspan = 0;

                for (int j = 0; j < items.length(); j++) {
                    int span = ((JSONObject) items.opt(j)).optInt("colspan", 1);
                    colspan += span;
                    if (span > 1) {
                        hasColspans = true;
                    }
                }

                // Rows are the total colspan over columns, rounded up. For example, 7 spans over 3
                // columns give 3 rows.
                int rowCount = columns == 0 ? 1 : (int) Math.ceil((float) colspan / (float) columns);
                // With columns 0, all items go into a single row.
                int columnCount = columns == 0 ? items.length() : columns;

                // An empty items array gives 0.
                if (rowCount == 0) {
                    rowCount = 1;
                }

                // k is shared across rows, so each row resumes where the previous one stopped.
                int k = 0;
                for (int j = 1; j <= rowCount; j++) {
                    JSONArray rowData = new JSONArray();

                    int nDone = 0;
                    // Items are taken until the row's span reaches columnCount or the array ends.
                    // An item may overshoot: with 3 columns, spans 2 and 2 share the first row as
                    // 4.
                    while (nDone < columnCount && items.optJSONObject(k) != null) {
                        JSONObject component = (JSONObject) items.opt(k);
                        nDone += component.optInt("colspan", 1);
                        rowData.put(items.optJSONObject(k));
                        k++;
                    }

                    // Short rows are padded with empty objects, which become blank buttons without
                    // links. For spans 2, 2 and 1 over 3 columns, the second row holds the span-1
                    // item and two fillers.
                    if (nDone < columnCount) {
                        while (nDone < columnCount) {
                            rowData.put(new JSONObject());
                            nDone++;
                        }
                    }

                    // Colspans are honoured as cells only when there is no "align". With an
                    // alignment, the row uses weights and gravity, and a spanning item only
                    // requests a wider image.
                    if (hasColspans && !serverData.has("align")) {
                        mView.addView(withColspan(rowData, horizontalMargin, verticalMargin, buttonHeight, columnCount, serverData.optDouble("scaleFactor", 1.0), isPersonalized, layoutParamsWidth));
                    } else {
                        mView.addView(withoutColspan(rowData, horizontalMargin, verticalMargin, buttonHeight, itemSize, align, columnCount, serverData.optDouble("scaleFactor", 1.0), isPersonalized, layoutParamsWidth));
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
