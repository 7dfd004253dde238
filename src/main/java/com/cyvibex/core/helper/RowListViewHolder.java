/*
 * Groups a list row's view references in public fields that callers fill in; isHeader starts as
 * false rather than null.
 */
package com.cyvibex.core.helper;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class RowListViewHolder {
    public View view;
    public TextView textViewTitle;
    public TextView textViewDescription;
    public TextView textViewTag;
    public ImageView imageView;
    public ImageView imageViewLink;
    public View separator;
    public Boolean isHeader;

    public RowListViewHolder() {
        isHeader = false;
    }
}
