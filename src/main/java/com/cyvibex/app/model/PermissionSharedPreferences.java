/*
 * Stores in private shared preferences whether the camera permission was already requested.
 */
package com.cyvibex.app.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers across launches which runtime permissions the app has already asked for.
 */
public class PermissionSharedPreferences {
    private static final String PREFERENCES = "PERMISSIONS";
    private static final String KEY_CAMERA = "ASKED_FOR_CAMERA";

    private final SharedPreferences mPreferences;

    public PermissionSharedPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean askedForCamera() {
        // False until setAskedForCamera(true) has been stored.
        return mPreferences.getBoolean(KEY_CAMERA, false);
    }

    public void setAskedForCamera(boolean asked) {
        // apply() writes in the background; the value reads back at once from memory.
        mPreferences.edit().putBoolean(KEY_CAMERA, asked).apply();
    }
}
