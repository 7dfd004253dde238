package com.cyvibex.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A modal, transparent dialog holding a spinning progress indicator.
 */
public class DialogProgress extends Dialog {

    private DialogProgress(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Creates the dialog and shows it at once.
     */
    public static DialogProgress show(Context context) {
        DialogProgress dialog = new DialogProgress(context);
        dialog.show();
        return dialog;
    }
}
