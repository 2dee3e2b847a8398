/*
 * Opens the app's single SQLite file "soku.db" at schema version 5 and delegates table setup to
 * the table classes. A fresh file runs onCreate, where each table class creates its own table and
 * the photo_praise table is created inline. An older file runs onUpgrade, which passes the old
 * version number to the table classes in a fixed order. Callers get the one shared instance
 * through getInstance and must handle a null database, because both database getters log failures
 * and return null instead of throwing.
 */
package com.renvomex.videostore.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.utils.DebugLog;

public final class DatabaseHelper2 extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper2.class.getSimpleName();

    /**
     * Holder idiom: the helper is built on the first getInstance call, and class initialisation
     * ensures there is only one instance across threads.
     */
    private static final class SingletonHolder {
        public static DatabaseHelper2 instance = new DatabaseHelper2();
    }

    public static DatabaseHelper2 getInstance() {
        return SingletonHolder.instance;
    }

    private DatabaseHelper2() {
        // The version passed here decides which callback runs on open: a missing file triggers
        // onCreate, and a stored version below 5 triggers onUpgrade with that old version.
        super(SokuApp.getInstance(), "soku.db", null, 5);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        PlayHistoryDb.createTable(db);
        LocalPlayHistoryTable.createTable(db);
        DatabaseHelper.createTable(db);
        LookChannelTable.createTable(db);
        SearchHistoryDao.createTable(db);
        CollectionDao.createTable(db);
        PhotoEditHelper.createTable(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS photo_praise (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT)");
        VideoShareDao.createTable(db);
        HistorySyncDao.createTable(db);
        CollectionSyncDao.createTable(db);
        PerfectHciTable.createTable(db);
        PerfectBaoguangTable.createTable(db);
        SeeLaterDao.createTable(db);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PlayHistoryDb.init();
        LocalPlayHistoryTable.noOp();
        // Table classes are called in the same order as in onCreate, and each upgradeTable chooses
        // its SQL from oldVersion.
        DatabaseHelper.upgradeTable(db, oldVersion);
        LookChannelTable.noOp();
        SearchHistoryDao.upgradeTable(db, oldVersion);
        CollectionDao.prepare();
        PhotoEditHelper.upgradeTable(db, oldVersion);
        // photo_praise has no table class, so its migration lives here: files at version 1 to 3
        // get the table, and IF NOT EXISTS makes running it again harmless.
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
                db.execSQL("CREATE TABLE IF NOT EXISTS photo_praise (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT)");
                break;
        }
        VideoShareDao.upgradeTable(db, oldVersion);
        HistorySyncDao.upgradeTable(db, oldVersion);
        CollectionSyncDao.upgradeTable(db, oldVersion);
        PerfectHciTable.upgradeTable(db, oldVersion);
        PerfectBaoguangTable.upgradeTable(db, oldVersion);
    }

    @Override
    public final SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        // Any open or migration failure is logged and returned as null, so every caller has to
        // check for null.
        try {
            db = super.getWritableDatabase();
        } catch (Exception e) {
            DebugLog.logError(TAG, "getWritableDatabase", e);
        }
        return db;
    }

    @Override
    public final SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = super.getReadableDatabase();
        } catch (Exception e) {
            DebugLog.logError(TAG, "getWritableDatabase", e);
        }
        return db;
    }

    /**
     * Reports whether the named column is in the named table. It returns false when the query
     * fails, for example on a missing table, and the finally block closes the cursor on both
     * paths.
     */
    public static boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        boolean exists = false;
        try {
            // an empty result still carries the table's column names
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                exists = true;
            }
        } catch (Exception e) {
            DebugLog.logMessage(TAG, "checkColumnExists..." + e.getMessage());
            return exists;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return exists;
    }
}
