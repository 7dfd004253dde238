/*
 * Gives process-wide access to stored App rows through an ORMLite DAO with its object cache on,
 * and broadcasts changes locally. initInstance must run before getInstance returns anything but
 * null. Queries return an empty list or null when they fail. Writes send LIST_UPDATE_NOTIFICATION,
 * with the app's public id attached when a single app was saved.
 */
package com.cyvibex.core.model;

import android.content.Context;
import android.content.Intent;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AppList {
    private Dao<App, String> mDao;
    private Context mContext;
    private static AppList sInstance;

    public static final String LIST_UPDATE_NOTIFICATION = "LIST_UPDATE_NOTIFICATION";


    private AppList(Context context) {
        mContext = context;
        // Sets the cursor window to 10 * 1024 * 1024 = 10,485,760 bytes before the helper and DAO
        // are created, so every later query runs with it.
        CursorWindowSizeHelper.setCursorWindowSize(10 * 1024 * 1024);
        DBHelper databaseHelper = OpenHelperManager.getHelper(context, DBHelper.class);
        try {
            mDao = databaseHelper.getAppDao();
            // With the object cache on, ORMLite hands back the same App instance for the same id,
            // so a change to one instance is seen by every holder of it.
            mDao.setObjectCache(true);
        } catch (Exception e) {
            // Every list call needs the DAO, so the app can't go on without it.
            throw new IllegalStateException("The app database could not be opened", e);
        }
    }

    public static AppList getInstance() {
        return sInstance;
    }

    public static void initInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppList(context);
        }
    }

    private void sendNotification(App app) {
        Intent intent = new Intent(AppList.LIST_UPDATE_NOTIFICATION);
        // A null app sends the broadcast with no id, which signals a change to the whole list, as
        // clearRecent does.
        if (app != null) {
            intent.putExtra(App.APPINFO_INTENT_PUBLIC_ID_KEY, app.getPublicId());
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void clearRecent() {
        try {
            // A single update sets recent to false on every row. The notification below is sent
            // even if this update fails.
            UpdateBuilder<App, String> updateBuilder = mDao.updateBuilder();
            updateBuilder.updateColumnValue(App.RECENT, false);
            updateBuilder.update();
        } catch (Exception e) { }
        sendNotification(null);
    }

    public List<App> getAll() {
        try {
            return mDao.queryForAll();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    public App getApp(String publicId) {
        String id = publicId;
        // Strips one leading "@" or "-", matching the id forms App.getContent accepts; for
        // example, "@X1" is looked up as "X1". Returns null when no row matches or the query
        // fails.
        if (id.startsWith("@") || id.startsWith("-")) {
            id = id.substring(1);
        }
        try {
            return mDao.queryForId(id);
        } catch (Exception e) {
            return null;
        }
    }

    public List<App> getFavorites() {
        try {
            QueryBuilder<App, String> queryBuilder = mDao.queryBuilder();
            queryBuilder.setWhere(queryBuilder.where().eq(App.FAVORITE, true));
            // Sorts favorites with the newest position first.
            queryBuilder.orderBy(App.FAVORITE_POSITION, false);
            PreparedQuery<App> whereFavoritesQuery = queryBuilder.prepare();
            return mDao.query(whereFavoritesQuery);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public List<App> getRecent() {
        try {
            QueryBuilder<App, String> queryBuilder = mDao.queryBuilder();
            queryBuilder.setWhere(queryBuilder.where().eq(App.RECENT, true));
            queryBuilder.orderBy(App.RECENT_POSITION, false);
            PreparedQuery<App> whereRecentQuery = queryBuilder.prepare();
            return mDao.query(whereRecentQuery);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public void saveAppInfo(App app) {
        if (app != null) {
            try {
                // Inserts or updates by publicId; the notification is sent only when this
                // succeeds, and a null app is ignored.
                mDao.createOrUpdate(app);
                sendNotification(app);
            } catch (SQLException e) { }
        }
    }
}
