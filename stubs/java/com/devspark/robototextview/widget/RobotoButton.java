package com.devspark.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Stand-in for robototextview's RobotoButton (the served one is built on the old support
 * library): a plain AppCompat button in the default typeface.
 */
public class RobotoButton extends AppCompatButton {
    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
