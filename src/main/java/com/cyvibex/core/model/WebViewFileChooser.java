/*
 * Holds one app-wide instance that carries a web view's pending file chooser callback, plus the
 * request code used to match its result.
 */
package com.cyvibex.core.model;

import android.net.Uri;
import android.webkit.ValueCallback;

public class WebViewFileChooser {

    public ValueCallback<Uri[]> mUploadMessage;

    public final static int FILECHOOSER_RESULTCODE = 1;

    private static final WebViewFileChooser ourInstance = new WebViewFileChooser();

    private WebViewFileChooser() {

    }

    public static WebViewFileChooser getInstance() {
        return ourInstance;
    }

}
