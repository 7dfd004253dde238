/*
 * Opens the app's SQLite database through ORMLite, with one table mapped from App, and hands out a
 * cached DAO for it. The DAO is fetched after the database is opened and is dropped on close, so a
 * reopen gets a new one.
 */
package com.cyvibex.core.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "data";
    /**
     * Raising this makes existing databases go through onUpgrade, which rebuilds the table.
     */
    private static final int DATABASE_VERSION = 2;

    private Dao<App, String> appDao;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void close() {
        super.close();
        appDao = null;
    }

    public Dao<App, String> getAppDao() throws SQLException {
        // Opening the database here first runs onCreate or onUpgrade when needed.
        getWritableDatabase();
        if (appDao == null) {
            appDao = getDao(App.class);
        }
        return appDao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, App.class);
        } catch (SQLException ex) {
            // Wrapped as unchecked so that a failed create aborts opening the database.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, e.g. when the table does not exist.
            TableUtils.dropTable(connectionSource, App.class, true);
            if (oldVersion == 2) {
                appDao.executeRaw("ALTER TABLE `App` ADD COLUMN rgpd_confirmed BOOLEAN;");
            }
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }
        // Recreates the table from the current App mapping; rows stored before the upgrade are not
        // kept.
        onCreate(sqLiteDatabase, connectionSource);
    }
}
