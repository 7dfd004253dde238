package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stand-in for EasyPrefs' Prefs (not served): the builder opens the shared preferences it
 * describes and keeps them.
 */
public final class Prefs {
    private static SharedPreferences sPreferences;

    /**
     * This gives null before build here, while EasyPrefs throws when it has not been built.
     */
    public static SharedPreferences getPreferences() {
        return sPreferences;
    }

    public static final class Builder {
        private Context mContext;
        private int mMode;
        private String mName;
        private boolean mUseDefault;

        public Builder setContext(Context context) { mContext = context; return this; }
        public Builder setMode(int mode) { mMode = mode; return this; }
        public Builder setPrefsName(String name) { mName = name; return this; }
        public Builder setUseDefaultSharedPreference(boolean useDefault) { mUseDefault = useDefault; return this; }

        /**
         * A missing name is passed on as it stands, while EasyPrefs falls back to the package
         * name.
         */
        public void build() {
            sPreferences = mUseDefault ? PreferenceManager.getDefaultSharedPreferences(mContext)
                    : mContext.getSharedPreferences(mName, mMode);
        }
    }
}
