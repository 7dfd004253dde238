/*
 * Loads the app's settings from a properties file in the assets once and exposes them through
 * typed getters. initInstance builds the single instance from a Context, and later calls return it
 * unchanged. getInstance just returns the stored instance, which is null before the first
 * initInstance. Most boolean options are true only for the exact text "true", so any other value
 * or a missing key gives that getter's default. The selected locale is kept apart in the default
 * shared preferences, and setPublicId only changes the loaded properties in memory.
 */
package com.cyvibex.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.util.Properties;

public class Config {
    /**
     * Read from the app's assets, so the file ships inside the package rather than living on the
     * file system.
     */
    private static final String CONFIG_FILE = "config.properties";
    private static Config sInstance;
    /**
     * Static and set by the constructor; the drawable lookups and the locale getter and setter use
     * it, so they fail with a NullPointerException before initInstance has run.
     */
    private static Context sContext;

    public enum MenuPosition {
        left, top, right, bottom
    }

    /**
     * Holds the loaded key/value pairs; it is never null after construction, since a failed load
     * leaves it empty.
     */
    private Properties mProperties;

    private Config() {
    }

    /**
     * Any failure opening or parsing the asset, such as a missing file, is swallowed and leaves an
     * empty set, so every getter then answers with its default.
     */
    private Config(Context context) {
        sContext = context;

        AssetManager am = context.getResources().getAssets();
        try (InputStream inputStream = am.open(CONFIG_FILE)) {
            mProperties = new Properties();
            mProperties.load(inputStream);
        } catch (Exception e) {
            mProperties = new Properties();
        }
    }

    public static Config getInstance(){
        // Null until initInstance has been called at least once.
        return sInstance;
    }

    public static Config initInstance(Context context){
        // Only the first Context is used; later calls ignore their argument and return the
        // existing instance.
        if (sInstance == null)
            sInstance = new Config(context);

        return sInstance;
    }

    public Boolean appInApp() {
        String value = mProperties.getProperty("appInApp", "false");
        // The comparison is exact and case-sensitive, so "True" or "yes" give false; the same
        // holds for the other "true" checks below.
        return value.equals("true");
    }

    public Boolean canBeFavorite(){
        String value = mProperties.getProperty("favorites", "true");
        return value.equals("true");
    }

    public boolean closeOnBack() {
        String value = mProperties.getProperty("closeOnBack", "false");
        return value.equals("true");
    }

    public String getAgent() {
        return mProperties.getProperty("agent", "");
    }

    public int getBaseColor() {
        // Color.parseColor throws IllegalArgumentException for text it cannot read, so a bad
        // baseColor value fails here.
        return Color.parseColor(getBaseColorString());
    }

    public String getBaseColorString() {
        return mProperties.getProperty("baseColor", "#DDDDDD");
    }

    public String getDefaultContentId(){
        // There is no default, so this is null when the key is absent.
        return mProperties.getProperty("defaultContentId");
    }

    public int getDefaultMenuItemPosition() {
        String value = mProperties.getProperty("defaultMenuItemPosition", "1");
        // An absent key gives 1; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(value);
    }

    public Drawable getGiDrawable() {
        // Null only when the key is absent; an empty value still goes on to the lookup below.
        String value = mProperties.getProperty("giDrawable", null);
        if(value == null){
            return null;
        }
        // Looks the name up as a drawable in this app's package; getIdentifier gives 0 for an
        // unknown name, and getDrawable then throws Resources.NotFoundException.
        int resourceId = sContext.getResources().getIdentifier(mProperties.getProperty("giDrawable"), "drawable",
                sContext.getPackageName());
        return sContext.getResources().getDrawable(resourceId);
    }

    public String getGiOwner() {
        return mProperties.getProperty("giOwner", "");
    }

    public Drawable getHomeDrawable() {
        String value = mProperties.getProperty("homeDrawable", null);
        // Unlike getGiDrawable, an empty value also returns null here.
        if(value == null || value.isEmpty()) return null;
        int resourceId = sContext.getResources().getIdentifier(mProperties.getProperty("homeDrawable"), "drawable",
                sContext.getPackageName());
        return sContext.getResources().getDrawable(resourceId);
    }

    public MenuPosition getMenuPosition() {
        String value = mProperties.getProperty("menuPosition", "top");
        switch (value) {
            case "top": return MenuPosition.top;
            case "right": return MenuPosition.right;
            case "bottom": return MenuPosition.bottom;
            // A missing key gives top; any unrecognised text, such as "center", reaches the
            // default label and falls through to left.
            default:
            case "left": return MenuPosition.left;
        }
    }

    public int getMenuTextColor() {
        String color = mProperties.getProperty("menuTextColor", "#FFFFFF");
        return Color.parseColor(color);
    }

    public String getPublicId() {
        // Prefixes the raw id, e.g. publicId=shop gives "@shop"; with no id this is just "@".
        return "@" + getPublicIdCleared();
    }

    public String getPublicIdCleared() {
        return mProperties.getProperty("publicId", "");
    }

    public String getSelectedLocale() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(sContext);
        // Empty until setSelectedLocale has stored a code.
        return settings.getString("LOCALE_CODE", "");
    }

    public String getSenderId() {
        // Null when the key is absent, like getUserId below.
        return mProperties.getProperty("senderID");
    }

    public String getUserId() {
        return mProperties.getProperty("userId");
    }

    public Boolean hasAgent() {
        return !getAgent().isEmpty();
    }

    public Boolean hasCustomCategories(){
        String value = mProperties.getProperty("hasCustomCategories", "false");
        return value.equals("true");
    }

    public Boolean hasDefaultMenuItemPosition() {
        // Uses "false" as the default so a missing key reads false, but any present value other
        // than "false", even "0", reads true; getDefaultMenuItemPosition instead treats a missing
        // key as 1.
        String value = mProperties.getProperty("defaultMenuItemPosition", "false");
        return !value.equals("false");
    }

    public Boolean hasGi() {
        return !getGiOwner().isEmpty();
    }

    public Boolean hasMainLogo() {
        String value = mProperties.getProperty("mainLogo", "");
        return !value.isEmpty() && (value.equals("true"));
    }

    public Boolean hasMenu() {
        String value = mProperties.getProperty("menu", "false");
        return value.equals("true");
    }

    public Boolean hasPublicId() {
        // Sees ids set through setPublicId, since both work on the same loaded properties.
        return !mProperties.getProperty("publicId", "").isEmpty();
    }

    public Boolean hasSponsorBig() {
        String value = mProperties.getProperty("sponsorBig", "");
        return !value.isEmpty() && (value.equals("true"));
    }

    public Boolean hasSponsorLogo() {
        String value = mProperties.getProperty("sponsorLogo", "");
        return !value.isEmpty() && (value.equals("true"));
    }

    public Boolean hideFavoritesButton() {
        String value = mProperties.getProperty("hideFavoritesButton", "false");
        return value.equals("true");
    }

    public Boolean hideCyvibexLogo(){
        String value = mProperties.getProperty("hideCyvibex", "");
        return !value.isEmpty() && (value.equals("true"));
    }

    public Boolean hideQrButton() {
        String value = mProperties.getProperty("hideQrButton", "false");
        return value.equals("true");
    }

    public Boolean hideRecentButton() {
        String value = mProperties.getProperty("hideRecentButton", "false");
        return value.equals("true");
    }

    public Boolean hideSearchButton() {
        String value = mProperties.getProperty("hideSearchButton", "false");
        return value.equals("true");
    }

    public Boolean hideSearchMap() {
        String value = mProperties.getProperty("hideSearchMap", "false");
        return value.equals("true");
    }

    public int menuButtonBackgroundColor() {
        // The default #00000000 is ARGB with zero alpha, so it is fully transparent.
        return Color.parseColor(mProperties.getProperty("menuButtonBackgroundColor", "#00000000"));
    }

    public Boolean pushNotificationsEnabled() {
        return mProperties.getProperty("pushNotificationsEnabled", "").equals("true");
    }

    public void setPublicId(String publicId) {
        // Changes only the loaded properties; the asset is not rewritten, so the value lasts only
        // as long as this instance.
        mProperties.setProperty("publicId", publicId);
    }

    public void setSelectedLocale(String locale) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(sContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LOCALE_CODE", locale);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    public Boolean showPoweredByMenu() {
        String value = mProperties.getProperty("showPoweredByMenu", "false");
        return value.equals("true");
    }

    public Boolean tintHomeDrawable() {
        String value = mProperties.getProperty("tintHomeDrawable", "false");
        return value.equals("true");
    }
}
