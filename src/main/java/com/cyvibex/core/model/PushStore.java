/*
 * Keeps at most one pending push and a token in two separate private SharedPreferences files.
 * getPush is read-once: it returns the stored push and clears the file, so a second call gives
 * null until savePush runs again. The token lives in its own file so that clearing the push leaves
 * it intact.
 */
package com.cyvibex.core.model;

import android.content.Context;
import android.content.SharedPreferences;

public class PushStore {
    private final static String PREFS_NAME = "PUSH_STORE";
    private final static String PREFS_TOKEN_NAME = "TOKEN_STORE";
    private final static String KEY_MESSAGE = "MESSAGE";
    private final static String KEY_CONTENT = "CONTENT";
    private final static String KEY_TOKEN = "KEY_TOKEN";
    private final static String KEY_INCIDENCE = "INCIDENCE";

    private final Context context;

    public PushStore(Context context) {
        this.context = context;
    }

    public PushData getPush() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The message key marks a stored push; since putString with null removes a key, a push
        // saved with a null message reads as absent.
        if (!preferences.contains(KEY_MESSAGE))
            return null;

        PushData push = new PushData(preferences.getString(KEY_MESSAGE, ""), preferences.getString(KEY_CONTENT, ""), preferences.getString(KEY_INCIDENCE, ""));

        // After require content, clear values
        SharedPreferences.Editor editor = preferences.edit();
        // clear empties the whole push file, which holds only these three keys.
        editor.clear();
        // commit writes synchronously, so by the time this returns the stored push is gone.
        editor.commit();

        return push;
    }

    public String getToken() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_TOKEN_NAME, Context.MODE_PRIVATE);
        // Empty string until saveToken has been called.
        return preferences.getString(KEY_TOKEN, "");
    }

    public void savePush(PushData push) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_MESSAGE, push.message);
        editor.putString(KEY_CONTENT, push.contentId);
        editor.putString(KEY_INCIDENCE, push.incidenceNumber);
        // Overwrites any pending push; commit writes to disk before returning.
        editor.commit();
    }


    public void saveToken(String token) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_TOKEN_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }
}
