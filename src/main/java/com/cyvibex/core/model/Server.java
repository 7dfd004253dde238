package com.cyvibex.core.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.provider.BaseColumns;

import com.cyvibex.core.tools.StringTools;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.koushikdutta.ion.Ion;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.koushikdutta.ion.builder.Builders;

public class Server {

  // shared actions
  public final static String SERVER_DID_LOAD_CATEGORIES = "SERVER_DID_LOAD_CATEGORIES";
  public final static String SERVER_LOAD_CONTENT_NOT_EXISTS = "SERVER_LOAD_CONTENT_NOT_EXISTS";
  public final static String SERVER_LOAD_APP_NOT_PARENT = "SERVER_LOAD_APP_NOT_PARENT";
  public final static String SERVER_LOAD_APP_ERROR = "SERVER_LOAD_APP_ERROR";

  public static String SERVER_APP_URL = System.getProperty("cyvibex.server", "https://www.appshowcase.com.example/");
  public static String BASE_URL = SERVER_APP_URL + "api/v1/";
  public static Boolean LOG_VISITS = true;

  // keep last search in memory
  private static SearchConfiguration sLastSearchConfiguration = null;
  private static List<App> sLastSearchResult = new ArrayList<>();
  /**
   * Starts as an empty cursor, so callers get a valid cursor before any search has run.
   */
  private static MatrixCursor sLastSearchResultCursor = new MatrixCursor( new String[]{
      BaseColumns._ID,
      "publicId",
      "title",
      "image",
      "color" });

  // keep track of downloaded apps, for purposes
  // of not downloading them again within a short time
  private static HashMap<String, Date> sDownloadedApps = new HashMap<>();

  public static class SearchConfiguration {
    public Boolean beginning = false;
    public Where where = Where.ALL;
    public String text = "";
    public String parentId = "";
    public Distance distance = Distance.UNLIMITED;
    public Double lat = null;
    public Double lon = null;

    public enum Where {
      ALL, NAME, TAG
    }

    public enum Distance {
      D500, D1000, UNLIMITED
    }

    public JsonObject toJson() {

      JsonObject json = new JsonObject();
      JsonObject options = new JsonObject();
      JsonObject geo = new JsonObject();

      json.addProperty("text", this.text);

      if( this.parentId != null && !this.parentId.isEmpty() )
        json.addProperty("parentId", this.parentId);

      options.addProperty("beginning", this.beginning);
      options.addProperty("where", this.where.toString());

      // Coordinates are sent only as a pair. A lone lat or lon is dropped.
      if( this.lat != null && this.lon != null ) {
        geo.addProperty("lat", this.lat);
        geo.addProperty("lon", this.lon);
      }

      // UNLIMITED sends no dist. The geo object is always attached, even when it is empty.
      if( !this.distance.equals(Distance.UNLIMITED) )
        geo.addProperty("dist", this.distance.toString());

      json.add("options", options);
      json.add("geo",geo);

      return json;
    }
  }

  private static Server sInstance = null;

  private static Context sContext = null;
  private Future<JsonArray> mSearch;

  private Server(Context context) {
    sContext = context;
  }

  /**
   * Get instance
   * @return Instance of server
   */
  public static Server getInstance() {
    // Null until initInstance has been called.
    return sInstance;
  }

  /**
   * Get regex matcher for app urls
   * @param url String url of the app
   * @return Matcher
   */
  private Matcher getMatcher(String url) {
    Pattern p = Pattern.compile("^https?://(www.)?appshowcase.(com|es|cat).example/(\\w\\w/)?([@|-].+?)$");
    return p.matcher(url);
  }

  /**
   * Add log values to a json object to be sent to the server. This is mainly
   * used for logging purposes
   * @param json JsonObject
   * @return JsonObject
   */
  private JsonObject addLogValues(JsonObject json) {

    json.addProperty("sdk", Build.VERSION.RELEASE);
    json.addProperty("platform","android");
    json.addProperty("version", sContext.getPackageName() + " - ");
    json.addProperty("device", Build.MANUFACTURER + " " + Build.MODEL);

    return json;
  }

  /**
   * Initialization
   * @param context Context
   */
  static public Server initInstance(Context context) {

    // Only the first context is kept. Later calls return the existing instance unchanged.
    if( sInstance == null ) sInstance = new Server(context);

    return sInstance;
  }

  /**
   * Get app id based on url
   * @param url Text
   * @return Text with the app id
   */
  public String getAppIdFromUrl(String url) {

    Matcher m = getMatcher(url);

    // Returns "" on no match, whereas getDomain returns null.
    if( m.matches() )
      return StringTools.removeAccents(m.group(4));
    else
      return "";
  }

  /**
   * Get the categories from the server
   * @param userId User id
   */
  public void getCategoriesAsync(String userId) {

    if( CategoriesList.getInstance().isEmpty() ) {

      JsonObject json = new JsonObject();
      json.addProperty("userId", userId);

      Builders.Any.F request = Ion.with(sContext).load("POST", BASE_URL + "categories")
                                        .setJsonObjectBody(json);

      request.asJsonArray().setCallback( (e, result) -> {

        JsonObject item;

        ArrayList<Category> categories = new ArrayList<>();

        // On error setCategories is skipped and the list keeps its previous content.
        if (e == null && result != null) {
          for (JsonElement element : result) {

            item = element.getAsJsonObject();
            LocalizedString name = new LocalizedString(item.get("name").getAsJsonObject());
            categories.add(new Category(
                item.get("id").getAsString(),
                name.toString(),
                item.get("color").getAsString()
              ));
          }

          CategoriesList.getInstance().setCategories(categories);
        }

        // This broadcast is sent on failure too. Receivers must read CategoriesList rather than
        // assume the load succeeded.
        LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(new Intent(SERVER_DID_LOAD_CATEGORIES));
      });
    } else {
      // The same intent is sent when the list is already filled, so listeners behave the same
      // either way.
      LocalBroadcastManager.getInstance(sContext).sendBroadcastSync(new Intent(SERVER_DID_LOAD_CATEGORIES));
    }
  }

  /**
   * Get app specific http domain based on url
   * @param url Text
   * @return String
   */
  public String getDomain(String url) {

    Matcher m = getMatcher(url);

    if( m.matches() )
      return m.group(2);
    else
      return null;
  }

  /**
   * Save recordusage to corresponding user
   * @param contentId Public id of the content
   */
  public void logAsync(String contentId) {

    // save recent activity if needed
    if( Server.LOG_VISITS ) {

      JsonObject json = new JsonObject();
      json.addProperty("contentId", contentId);

      json = addLogValues(json);

      Builders.Any.F request = Ion.with(sContext).load("POST", BASE_URL + "log")
                                        .setJsonObjectBody(json);

      // The response is ignored, so logging failures are silent.
      request.asString().setCallback((error, result) -> {});
    }
  }

  /**
   * Get last list of apps obtained by a search
   * @return List
   */
  public List<App> getLastSearchResult() {
    return sLastSearchResult;
  }

  /**
   * Get last list of apps obtained by a search, as a cursor
   * @return Cursor
   */
  public Cursor getLastSearchResultAsCursor() {
    return sLastSearchResultCursor;
  }

  /**
   * Get parameters of the last search
   * @return SearchConfiguration
   */
  public SearchConfiguration getLastSearchConfiguration() {
    // Returns null until the first search.
    return sLastSearchConfiguration;
  }

  /**
   * Check if a url is a google play redirect
   * @param url Url
   * @return Boolean
   */
  public Boolean isGooglePlayRedirect(String url) {

    // Matches only a single word-character path segment on the go. host, so no slashes and no
    // query string.
    Pattern p = Pattern.compile("^https?://go.appshowcase.(com|es|cat).example/(\\w+?)$");
    Matcher m = p.matcher(url);

    return m.matches();
  }

  /**
   * Check if url is a valid app url
   * @param url Url to an app
   * @return Boolean
   */
  public Boolean isValidUrl(String url) {
    return getMatcher(url).matches();
  }

  /**
   * Send a message to contact email
   * @param json Json object with the form contents
   * @param callback Callback
   */
  public void sendContactForm(JsonObject json, Context context, FutureCallback<Boolean> callback) {

    Builders.Any.F request = Ion.with(context).load("POST", BASE_URL + "form")
                                 .setJsonObjectBody(json);

    request.asJsonObject().setCallback((e, result) -> {

      if( e != null ) {
        callback.onCompleted(e, false);
        return;
      }

      // If the body has an error but no message, e is null here, so the callback gets a null
      // exception with false.
      if( !result.get("error").getAsBoolean() )
        callback.onCompleted(null, true);
      else
        callback.onCompleted(result.has("message") ? new Exception(result.get("message").getAsString()) : e, false);
    });

  }

  /**
   * Get app from server
   * @param publicId String PublicID
   * @param context Context
   * @param callback Callback
   */
  public void getApp(final String publicId, Context context, FutureCallback<App> callback ) {

    App app = AppList.getInstance().getApp(publicId);
    // The lookup key drops every "@", so "@foo" is looked up as "foo". Dates are stored under
    // getPublicId(), so the two-second throttle only applies when both forms agree.
    Date downloadDate = sDownloadedApps.get(publicId.replace("@",""));

    // download unless the app was fetched in the last two seconds
    if( app == null || downloadDate == null || ( ( new Date() ).getTime() - downloadDate.getTime() > 2000 )) {

      String lastModificationDate = null;
      // Only a cached app that has data sends its modification date. Without it the server has
      // nothing to compare against.
      if( app != null && app.getData() != null )
        lastModificationDate = app.getLastModificationDate();

      // prepare the request
      JsonObject json = new JsonObject();
      json.addProperty("id", publicId);

      if( lastModificationDate != null )
        json.addProperty("lastModificationDate", lastModificationDate );

      // add user id
      if( Config.getInstance().getUserId() != null && !Config.getInstance().getUserId().isEmpty() )
        json.addProperty("parentId", Config.getInstance().getUserId());

      // if we have agent, add it
      if( Config.getInstance().hasAgent() )
        json.addProperty("agent", Config.getInstance().getAgent());

      // add statistics-related information
      json = addLogValues(json);

      // do the remote call
      Ion.getDefault(context).cancelAll(context);
      Builders.Any.F request = Ion.with(context).load("POST", BASE_URL + "app").setTimeout(10000).setJsonObjectBody(json);

      request.asJsonObject().withResponse().setCallback((e, response) -> {
        Exception error = null;

        if (e == null && response != null) {

          // On 204 the cached app is returned as is. If nothing was cached, the callback gets a
          // null app together with a null error.
          if (response.getHeaders().code() == 204) {

            // the app is up to date, so save copy to memory
            if( app != null ) {
              sDownloadedApps.put(app.getPublicId(), new Date());
              app.updateRecentPosition();
              AppList.getInstance().saveAppInfo(app);
            }

            callback.onCompleted(null, app);
            return;
          } else if (response.getHeaders().code() == 200 && response.getResult() != null) {

            JsonObject data = response.getResult();

            if (!data.has("error")) {

              App newApp = new App(data.toString());
              // The timestamp is recorded before saving, so a repeat request within two seconds is
              // served from AppList.
              sDownloadedApps.put(newApp.getPublicId(), new Date());

              if (app == null) {

                // we obtained a new app, so save it to memory and return it
                AppList.getInstance().saveAppInfo(newApp);
                callback.onCompleted(null, newApp);
                return;

              } else {

                // we have updated an app, so update its json and return
                app.setData(data.toString());
                app.updateRecentPosition();
                AppList.getInstance().saveAppInfo(app);
                callback.onCompleted(null, app);
                return;

              }

            } else {
              // Only -120 and -140 get their own messages. Any other code, and any other status,
              // ends as SERVER_LOAD_APP_ERROR.
              int responseError = data.get("error").getAsInt();

              if (responseError == -120) {
                error = new Exception(SERVER_LOAD_CONTENT_NOT_EXISTS);
              } else if (responseError == -140) {
                error = new Exception(SERVER_LOAD_APP_NOT_PARENT);
              } else {
                error = new Exception(SERVER_LOAD_APP_ERROR);
              }
            }
          } else {
            error = new Exception(SERVER_LOAD_APP_ERROR);
          }
        }
        else {
          error = new Exception(SERVER_LOAD_APP_ERROR);
        }

        callback.onCompleted(error, null);
      });
    }
    else {
      // This branch is reached only when app is non-null, because a null app always takes the
      // download branch.
      app.updateRecentPosition();
      callback.onCompleted(null, app);
    }
  }

  /**
   * Trigger a search with specific criteria
   * @param config SearchConfiguration
   * @param context Context
   */
  public void searchApp(SearchConfiguration config, Context context, FutureCallback<Boolean> callback ) {

    String url = BASE_URL + "search";

    // This is stored before the request runs. It stays set if the search fails or is cancelled,
    // while the result and cursor keep the previous search.
    sLastSearchConfiguration = config;

    // Only one search is tracked, and the earlier one is cancelled before the new one starts.
    if( this.mSearch != null )
      this.mSearch.cancel(false);

    // add user id
    config.parentId = Config.getInstance().getUserId();

    Builders.Any.F request = Ion.with(context).load("POST", url).setJsonObjectBody(config.toJson());
    this.mSearch = request.asJsonArray();
    this.mSearch.setCallback( (error, response) -> {
      ArrayList<App> apps = new ArrayList<>();
      // A fresh cursor is filled and swapped in only on success, so existing readers never see a
      // partly built cursor.
      MatrixCursor cursor = new MatrixCursor( new String[]{
          BaseColumns._ID,
          "publicId",
          "title",
          "image",
          "color" });

      Activity activity;
      Category category;

      if (error == null && response != null) {
        // _ID is the 0-based position in the response order.
        int i = 0;
        for (JsonElement element : response) {
          App app = new App(element.toString());

          // The image and color columns come from the main category or the main activity,
          // depending on this setting.
          if( Config.getInstance().hasCustomCategories() ) {
            category = app.getMainCategory();
            cursor.addRow(new Object[]{
                i, app.getPublicId(), app.getTitle(), category.getStringId(), category.getBackgroundColor()
            });
          }
          else {
            activity = app.getMainActivity();
            cursor.addRow(new Object[]{
                i, app.getPublicId(), app.getTitle(), activity.getIconName(), activity.getBackgroundColor()
            });
          }

          i++;
          apps.add(app);
        }

        Server.sLastSearchResult = apps;
        Server.sLastSearchResultCursor = cursor;

        callback.onCompleted(null, true);
      }
      else {
        callback.onCompleted(error, false);
      }
    } );
  }

  /**
   * Get notifications
   * @param userId
   */
  public void getNotifications(String userId, FutureCallback<JsonArray> callback) {

    JsonObject json = new JsonObject();
    json.addProperty("userId", userId);
    json.addProperty("device","android");

    json = addLogValues(json);

    Builders.Any.F request = Ion.with(sContext).load("POST", BASE_URL + "notifications")
                                      .setJsonObjectBody(json);

    request.asJsonArray().setCallback(callback);

  }
}
