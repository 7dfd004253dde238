package com.cyvibex.core.model;

import android.database.CursorWindow;

import java.lang.reflect.Field;

/**
 * Sets the size of the SQLite cursor windows opened from now on, so that rows with a large data
 * JSON fit in one window.
 */
public class CursorWindowSizeHelper {

    /**
     * Platforms without the hidden field keep their default; the failure is ignored.
     */
    public static void setCursorWindowSize(int bytes) {
        try {
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, bytes);
        } catch (Exception ignored) {
        }
    }
}
