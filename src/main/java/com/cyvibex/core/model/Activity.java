/*
 * A named, colored group of apps with an integer id. It holds apps without duplicates and derives
 * display text, an icon name and a background tint from its fields. Two groups are equal when
 * their ids match.
 */
package com.cyvibex.core.model;

import android.graphics.Color;

import java.util.ArrayList;

public class Activity {

    private int mId;
    private String mName;
    private String mColor;
    private ArrayList<App> mApps = new ArrayList<>();

    public Activity(int id, String name, String color) {
        mId = id;
        mName = name;
        // A null color, or the literal text "null", falls back to Config's base color, so Config
        // must already be initialized in that case.
        if (color == null || color.equals("null")) {
            mColor = Config.getInstance().getBaseColorString();
        } else {
            mColor = color;
        }
    }

    /**
     * contains relies on App.equals, which compares public ids, so re-adding the same app does
     * nothing.
     */
    public void addApp(App app) {
        if (mApps.contains(app) == false) {
            mApps.add(app);
        }
    }

    public void clear() {
        mApps.clear();
    }

    public boolean equals(Object o) {
        return o instanceof Activity && ((Activity) o).getId() == mId;
    }

    public ArrayList<App> getApps() {
        return mApps;
    }

    public int getBackgroundColor() {
        // mColor must be a string Color.parseColor accepts, such as "#00381f"; the tint is
        // recomputed on each call.
        return com.cyvibex.core.tools.Color.change(Color.parseColor(mColor), 1, 0.8f, 1.7f);
    }

    public String getColor() {
        return mColor;
    }

    public String getFullName() {
        // The name and the app count go on two lines, for example "Name\n(3)".
        return mName + "\n(" + mApps.size() + ")";
    }

    public String getIconName() {
        if (mId == ActivitiesList.ACTIVITY_ALL) {
            return "icon_all";
        } else {
            // Pads the id to two digits with the ROOT locale so the digits stay ASCII: id 7 gives
            // "icon_07" and id 0 gives "icon_00".
            return String.format(java.util.Locale.ROOT, "icon_%02d", mId);
        }
    }

    public int getId() { return mId; }

    public String getName() {
        return mName;
    }

    public boolean hasApps() {
        return mApps.size() > 0;
    }


}
