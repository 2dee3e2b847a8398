/*
 * Stores local video playback progress in the local_play_history table, keeping one row per
 * save_path. addPlayHistory first asks hasPlayHistory whether that path already has a row, then
 * inserts or updates, so repeated calls with the same path keep a single record holding the latest
 * title, progress, duration and thumbnail.
 */
package com.renvomex.videostore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;

public final class LocalPlayHistoryTable {

	private static final String tag = LocalPlayHistoryTable.class
			.getSimpleName();

	/**
	 * IF NOT EXISTS lets this run on every open without error. save_path is not declared unique,
	 * so one row per path depends on the check in addPlayHistory.
	 */
	public static void createTable(SQLiteDatabase db) {
		String e = "CREATE TABLE IF NOT EXISTS local_play_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title VARCHAR, save_path VARCHAR , play_progress INTEGER, duration INTEGER , thumbnail_path VARCHAR"
                + ")";
		db.execSQL(e);
	}

	public static void noOp() {
	};

    /**
     * A null database returns silently, and any exception is logged and swallowed, so callers get
     * no signal that the write was skipped.
     */
    public static void addPlayHistory(String title, String savePath, int playProgress,int duration,String thumbnailPath) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("save_path", savePath);
            values.put("play_progress", playProgress);
            values.put("duration", duration);
            values.put("thumbnail_path", thumbnailPath);
            if (!hasPlayHistory(savePath)) {
                db.insert("local_play_history", null, values);
            } else {
                // The update rewrites every column of each row whose save_path matches, including
                // the title and thumbnail, not only the progress.
                db.update("local_play_history", values, "save_path=?", new String[]{savePath});
            }
            values.clear();
        } catch (Exception e) {
            DebugLog.logError(tag, "addLocalVideoPlayHistory", e);
        }
    }

    /**
     * Returns false when the database is unavailable or the query throws, which leads
     * addPlayHistory to insert.
     */
    private static boolean hasPlayHistory(String savePath) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        if (db != null) {
            Cursor cursorHis = null;
            try {
                cursorHis = db.query("local_play_history", new String[] {"save_path"},
                        "save_path=?", new String[] { savePath }, null, null, null);
                if (cursorHis != null && cursorHis.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                DebugLog.logError(tag, "hasLocalVideoPlayHistory", e);
            } finally {
                ListUtils.closeCursor(cursorHis);
            }
        }
        return false;
    }
}
