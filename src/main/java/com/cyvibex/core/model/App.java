/*
 * An app record persisted with ORMLite: its public id, favorite and recent flags with timestamp
 * positions, a consent flag, and the raw JSON text in the data column. Most getters read the
 * parsed JSONObject mData with opt* calls, so a missing key yields an empty string, zero, false or
 * null rather than an exception. mData is set by the String constructor or by setData, and because
 * the data column uses getters and setters, loading a row also goes through setData. Content
 * lookups resolve ids against the "contents" object, mapping "@publicId" and the selected locale
 * onto a content id. save writes through AppList, which also broadcasts the change.
 */
package com.cyvibex.core.model;

import com.google.android.gms.maps.model.LatLng;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.cyvibex.core.interfaces.MainActivityInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable
public class App {
    public static final String FAVORITE = "favorite";
    public static final String FAVORITE_POSITION = "favorite_position";
    public static final String PUBLIC_ID = "public_id";
    public static final String RECENT = "recent";
    public static final String RECENT_POSITION = "recent_position";
    public static final String DATA = "data";
    public static final String RGPD_CONFIRMED="rgpd_confirmed";
    /**
     * The key text ends with a space, so senders and readers must both use this constant rather
     * than a retyped literal.
     */
    public static final String APPINFO_INTENT_PUBLIC_ID_KEY = "APPINFO_INTENT_PUBLIC_ID_KEY ";


    /**
     * publicId is the primary key that AppList's queryForId and createOrUpdate match on.
     */
    @DatabaseField(columnName = PUBLIC_ID, id = true, unique = true, canBeNull = false)
    private String publicId;
    @DatabaseField(columnName = FAVORITE, defaultValue = "false")
    private Boolean favorite;
    @DatabaseField(columnName = FAVORITE_POSITION)
    private long favoritePosition;
    @DatabaseField(columnName = RECENT, defaultValue = "true")
    private Boolean recent;
    @DatabaseField(columnName = RECENT_POSITION)
    private long recentPosition;
    @DatabaseField(columnName = RGPD_CONFIRMED, defaultValue = "false")
    private Boolean rgpdConfirmed;
    /**
     * With useGetSet, ORMLite writes the column through getData and fills it through setData,
     * which also parses mData.
     */
    @DatabaseField(columnName = DATA, useGetSet = true, canBeNull = false)
    private String data;
    /**
     * Neither field is persisted; mTheme stays null until configureTheme is called.
     */
    private JSONObject mData;
    private Theme mTheme;


    /**
     * The no-argument form is used when rows are loaded; mData stays null until setData runs.
     */
    public App() {

    }

    public App(String data) {
        // If the text is not valid JSON, the exception is swallowed and every field keeps its
        // default, including a null publicId.
        try {
            mData = new JSONObject(data);
            publicId = mData.optString("publicId");
            this.data = data;
            // A new app starts as recent and not favorite, and both setters stamp the current time
            // as the position.
            setRecent(true);
            setFavorite(false);
        } catch (Exception e) {

        }
    }

    private void setFavoritePosition(long favoritePosition) {
        this.favoritePosition = favoritePosition;
    }

    private void setRecentPosition(long recentPosition) {
        this.recentPosition = recentPosition;
    }

    public Boolean checkOwnContentId(String contentId) {
        // Ids starting with "@" refer to an app, not to a content item, so they never count as
        // this app's own.
        if (contentId.startsWith("@")) {
            return false;
        }

        // A content belongs to this app when it shares the first three characters of the default content id
        return (contentId.replace("-", "").startsWith(getDefaultContentId().substring(0, 3)));
    }

    public void configureTheme(MainActivityInterface mainActivityInterface) {
        mTheme = new Theme(mainActivityInterface, this);
    }

    public void confirmRGPD() {
        rgpdConfirmed = true;
    }

    public boolean equals(Object obj) {
        if (obj != null && obj instanceof App) {
            return ((App)obj).getPublicId().equals(this.getPublicId());
        }
        return false;
    }

    public List<Integer> getActivitiesIds() {
        // Entries are read with optInt, so a non-numeric entry becomes 0, the "Other" id. The
        // order is kept, and the first entry decides getMainActivity.
        JSONArray activitiesIds = mData.optJSONArray("activities");
        List<Integer> activities = new ArrayList<>();
        if (activitiesIds != null) {
            for (int i = 0; i < activitiesIds.length(); i++) {
                activities.add(activitiesIds.optInt(i));
            }
        }
        return activities;
    }

    /**
     * Builds an address from the first entry only. For example, street "Main", number "5", floor
     * "2", door "B", city "X", province "P" and state "S" give "Main 5, 2 - B X P (S)". An empty
     * floor or door is dropped, a missing zipCode drops city, province and state, and no address
     * at all gives "".
     */
    public String getAddress() {
        JSONArray addresses = mData.optJSONArray("addresses");
        if (addresses != null && addresses.length() > 0) {
            JSONObject address = mData.optJSONArray("addresses").optJSONObject(0);
            if (address != null) {
                String result = address.optString("street") + " " + address.optString("number");
                String floor = address.optString("floor");
                if (floor.isEmpty() == false) {
                    result += ", " + floor;
                }
                String door = address.optString("door");
                if (door.isEmpty() == false) {
                    result += " - " + door;
                }
                JSONObject jsonZipCode = address.optJSONObject("zipCode");
                if (jsonZipCode != null) {
                    JSONArray jsonCities = jsonZipCode.optJSONArray("cities");
                    if (jsonCities != null && jsonCities.length() > 0) {
                        JSONObject jsonCity = jsonCities.optJSONObject(0);
                        if (jsonCity != null) {
                            result += " " + jsonCity.optString("name");
                        }
                    }
                    result += " " + jsonZipCode.optString("province");
                    result += " (" + jsonZipCode.optString("state") + ")";
                }
                return result;
            }
        }
        return "";
    }

    public JSONObject getAllContents() {
        return mData.optJSONObject("contents");
    }

    /**
     * Returns ids as strings so they can be matched against CategoriesList.getCategory.
     */
    public List<String> getCategoriesIds() {
        JSONArray categoriesIds = mData.optJSONArray("categories");
        List<String> categories = new ArrayList<>();
        if (categoriesIds != null) {
            for (int i = 0; i < categoriesIds.length(); i++) {
                    categories.add(categoriesIds.optString(i));
            }
        }
        return categories;
    }

    public JSONObject getContent(String contentId, Boolean log) {
        // One leading "-" is stripped first. For example, "-@X1" on the app X1 becomes "@X1",
        // which then maps to the default content id.
        if (contentId.startsWith("-")) {
            contentId = contentId.substring(1);
        }
        JSONObject contents = getAllContents();
        if (contents != null) {
            if (contentId.equals("@" + getPublicId())) {
                contentId = getDefaultContentId();
            }
            // Logging happens before the lookup, so an id missing from contents is still logged.
            if (log && !contentId.equals(getDefaultContentId())) {
                Server.getInstance().logAsync(contentId);
            }
            // Returns null when the id is not a key of contents or its value is not an object.
            return contents.optJSONObject(contentId);
        } else {
            return null;
        }
    }

    public String getData() {
        return data;
    }

    public JSONObject getDefaultContent() {
        // This never logs: the id passed in is the default id, which getContent excludes from
        // logging.
        return getContent(getDefaultContentId(), true);
    }

    public String getDefaultContentId() {
        // If Config has a non-empty selected locale and a locales entry has that "code", the
        // entry's "contentId" wins over "default". The first match is used, and each entry is cast
        // to JSONObject.
        String result = mData.optString("default");
        if (Config.getInstance() != null) {
            if (Config.getInstance().getSelectedLocale().isEmpty() == false) {
                String selectedLocale = Config.getInstance().getSelectedLocale();
                for (int i = 0; i < getLocales().length(); i++) {
                    if (((JSONObject)(getLocales().opt(i))).optString("code").equals(selectedLocale)) {
                        return ((JSONObject)(getLocales().opt(i))).optString("contentId");
                    }
                }
            }
        }
        return result;
    }

    public String getDistance() {
        // The value is treated as kilometres. A missing value or 0 gives "". For example, 0.45
        // gives "450 m" and 3.14159 gives "3.14 km", with the decimal separator following the
        // default locale.
        Double distance = mData.optDouble("distance", 0);
        if (distance == 0) {
            return "";
        } else {
            if (distance < 1) {
                return String.format("%d m", (int)(distance * 1000));
            } else {
                return String.format("%.2f km", distance);
            }
        }
    }

    public String getEmail() {
      return mData.optString("email");
     }

    public Boolean getFavorite() {
        return favorite;
    }

    public long getFavoritePosition() {
        return favoritePosition;
    }

    public String getId() {
        // Reads the id from the JSON, whereas getPublicId returns the stored key field; the String
        // constructor sets both from the same value.
        return mData.optString("publicId");
    }

    public String getImageId() {
        return mData.optString("logo");
    }

    public String getImageUrl() {
        if (Tools.clearString(getImageId()).isEmpty()) {
            return "";
        }
        // The URL ends with two %d placeholders that the caller fills with String.format. A logo
        // id that Tools.clearString reduces to empty yields "" instead.
        return Server.SERVER_APP_URL + "resource/thumbnail/" + getImageId() + "/%d/%d";
    }

    public JSONObject getJson() {
        return mData;
    }

    public String getLastModificationDate() {
        // A missing value reads as 0, so the result is "0".
        return String .valueOf(mData.optInt("lastModificationDate"));
    }

    public LatLng getLatLng() {
        // Uses the throwing get* calls, so a missing key or wrong type at any level ends in the
        // catch and returns null, just as an empty addresses array does.
        try {
            JSONArray addresses = mData.getJSONArray("addresses");
            if (addresses.length() == 0) {
                return null;
            }
            JSONObject address = addresses.getJSONObject(0);
            JSONObject geolocation = address.getJSONObject("geolocation");
            return new LatLng(geolocation.getDouble("lat"), geolocation.getDouble("lon"));
        } catch (Exception e) {
            return null;
        }
    }

    public JSONArray getLocales() {
        // Returns an empty array rather than null when the key is absent, so callers can loop
        // without a null check.
        if (mData.has("locales") == false) {
            return new JSONArray();
        }
        return mData.optJSONArray("locales");
    }

    public String getLogoAverageColor() {
        String color = Tools.clearString(mData.optString("logoAverageColor"));
        if (color.isEmpty()) {
            // Falls back to a fixed dark gray when the logo color is blank.
            color = "#202020";
        }
        return  color;
    }

    public Activity getMainActivity() {
        // Uses the first listed activity id, or "Other" when the list is empty. ActivitiesList
        // must already be initialized, and an unknown id gives null.
        List<Integer> activities = getActivitiesIds();
        if (activities.size() > 0) {
            return ActivitiesList.getInstance().getActivity(activities.get(0));
        } else {
            return ActivitiesList.getInstance().getActivity(ActivitiesList.ACTIVITY_OTHER);
        }
    }

    public Category getMainCategory() {
        // With categories, returns the loaded Category for the first id, or null if CategoriesList
        // doesn't hold it. Without categories, it wraps the main activity: activity 12 gives
        // Category("12", its name, its color).
        List<String> categories = getCategoriesIds();
        if (categories.size() > 0) {
            return CategoriesList.getInstance().getCategory(categories.get(0));
        } else {
            Activity activity = getMainActivity();
            return new Category(String.valueOf(activity.getId()), activity.getName(), activity.getColor());
        }
    }

    public String getPhone() {
        return mData.optString("tel");
    }

    public String getPublicId() {
        return publicId;
    }

    public Boolean getRecent() {
        return recent;
    }

    public long getRecentPosition() {
        return recentPosition;
    }

    public Theme getTheme() {
        return mTheme;
    }

    public String getThemeId() {
        return mData.optString("theme");
    }

    public JSONObject getThemeScheme() {
        return mData.optJSONObject("themeScheme");
    }

    public String getTitle() {
        String title = mData.optString("name");
        // The literal text "null" is mapped to "" so it never shows as a title.
        return (title == null || title.equals("null")) ? "" : title ;
    }

    public Boolean hasConfirmedRGPD() {
        // Consent is needed only when the JSON sets "rgpd" to true. In that case the stored flag
        // decides, with null counting as not confirmed.
        if (!mData.optBoolean("rgpd", false)){
            return true;
        }

        return rgpdConfirmed != null ? rgpdConfirmed : false;
    }

    public Boolean hiddenHeader() {
        return mData.optBoolean("hiddenHeader");
    }

    public Boolean hiddenTitleHeader() {
        return mData.optBoolean("hiddenTitleHeader");
    }

    public Boolean hiddenTitleMainContent() {
        return mData.optBoolean("hiddenTitleMainContent");
    }

    public Boolean isFavorite() {
        return favorite;
    }

    public Boolean isHeaderAnimated() {
        return mData.optBoolean("animatedHeader");
    }

    public Boolean isRecent() {
        return recent;
    }

    public boolean linkWillAddCalendar(String link) {
        JSONObject content = getContent(link, false);
        // The link checks below pass log=false so that testing a link doesn't log it, and each
        // compares the content's "kind" code.
        return (content != null && content.optString("kind", "").equals("ce"));
    }

    public boolean linkWillBrowse(String link) {
        JSONObject content = getContent(link, false);
        // Browsing also requires the content's "data" object to have "external" set to true.
        return (content != null && content.optString("kind", "").equals("lk") && content.optJSONObject("data").optBoolean("external"));
    }

    public boolean linkWillCall(String link) {
        JSONObject content = getContent(link, false);
        return (content != null && content.optString("kind", "").equals("ca"));
    }

    public void save() {
        AppList.getInstance().saveAppInfo(this);
    }

    public void setData(String data) {
        try {
            // On invalid JSON, mData becomes null while data keeps its previous text.
            mData = new JSONObject(data);
            this.data = data;
        } catch (Exception e) {
            mData = null;
        }
    }

    public void setFavorite(Boolean favorite) {
        // Every call restamps the position, even when the flag doesn't change. AppList sorts
        // favorites by this stamp in descending order, so the latest call comes first.
        this.favorite = favorite;
        setFavoritePosition(new Date().getTime());
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setRecent(Boolean recent) {
        // The recent list is likewise sorted by this stamp, newest first.
        this.recent = recent;
        setRecentPosition(new Date().getTime());
    }

    public void updateRecentPosition() {
        // Once saved, this moves the app to the top of the recent list without changing its flag.
        setRecentPosition(new Date().getTime());
    }
}
