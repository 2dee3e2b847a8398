/*
 * Persists records of shared videos in the SQLite table video_share, taking the writable database
 * from DatabaseHelper2. createTable and upgradeTable set up the table, and saveVideoShare upserts
 * one row per combination of video id, group type and group id.
 */
package com.renvomex.videostore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvomex.videostore.entity.VideoShareEntity;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;

/**
 * 视频分享
 */
public final class VideoShareDao {
	private static final String TAG = CollectionDao.class.getSimpleName();

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS video_share (_id INTEGER PRIMARY KEY, title VARCHAR, vid VARCHAR, vgid INTEGER, vgtype INTEGER, vgName VARCHAR, vimage VARCHAR, firsttime INTEGER, lasttime INTEGER)");
	}

	/**
	 * Only old versions 1 and 2 create the table, using IF NOT EXISTS; every other old version
	 * leaves the schema unchanged.
	 */
	public static void upgradeTable(SQLiteDatabase db, int oldVersion) {
		switch (oldVersion) {
			case 1:
			case 2:
        db.execSQL("CREATE TABLE IF NOT EXISTS video_share (_id INTEGER PRIMARY KEY, title VARCHAR, vid VARCHAR, vgid INTEGER, vgtype INTEGER, vgName VARCHAR, vimage VARCHAR, firsttime INTEGER, lasttime INTEGER)");
          break;
			default:
				break;
		}
	}

	/**
	 * Returns quietly if either the database or the entity is null. Any exception is logged and
	 * not rethrown, and the cursor is always closed.
	 */
	public static void saveVideoShare(VideoShareEntity videoShare) {
		Cursor cursor = null;
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		if (db == null || videoShare == null) {
			return;
		}
		try {
			String[] whereArgs = { videoShare.mVid,
					String.valueOf(videoShare.mVideoGroupType),
					String.valueOf(videoShare.mVideoGroupId) };
			cursor = db.rawQuery(
					"select 1 from video_share where vid=? and vgtype=? and vgid=?",
					whereArgs);
			ContentValues values = new ContentValues();
			// A row that already exists only has lasttime updated, so its title, image and
			// firsttime keep their first-saved values. A new row gets all fields, which makes
			// firsttime the time of the first share.
			if (cursor.getCount() > 0) {
				values.put("lasttime",
						Long.valueOf(videoShare.mLastTime));
				db.update("video_share", values,
						"vid=? and vgtype=? and vgid=?", whereArgs);
			} else {
				values.put("title", videoShare.mTitle);
				values.put("vid", videoShare.mVid);
				values.put("vgtype",
						Integer.valueOf(videoShare.mVideoGroupType));
				values.put("vgid", Long.valueOf(videoShare.mVideoGroupId));
				values.put("vgName",
						videoShare.mVideoGroupName);
				values.put("vimage", videoShare.mImageUrl);
				values.put("firsttime",
						Long.valueOf(videoShare.mFirstTime));
				values.put("lasttime", Long.valueOf(videoShare.mLastTime));
				db.insert("video_share", null, values);
			}
		} catch (Exception e) {
			DebugLog.logError(TAG, "save", e);
		} finally {
			ListUtils.close(cursor);
		}
	}
}
