/*
 * Creates and reads the see_later table through DatabaseHelper2. queryAll maps every row into a
 * SeeLaterEntity with the newest rows first, and delete removes one row by its id. When the
 * database is null, queryAll returns an empty list and delete does nothing.
 */
package com.renvomex.videostore.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvomex.videostore.entity.SeeLaterEntity;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 稍后观看表see_later，_id即SeeLaterEntity.mId，新加入的排在前面。
 */
public final class SeeLaterDao {

	private static final String TAG = SeeLaterDao.class.getSimpleName();

	public static void createTable(SQLiteDatabase db) {
		// IF NOT EXISTS lets this run on every database open without failing when the table is
		// already there.
		db.execSQL("CREATE TABLE IF NOT EXISTS see_later (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, image_url TEXT, vid TEXT, group_id INTEGER, group_name TEXT, group_type INTEGER, duration INTEGER)");
	}

	public static List<SeeLaterEntity> queryAll() {
		List<SeeLaterEntity> list = new ArrayList<SeeLaterEntity>();
		SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
		if (db == null) {
			return list;
		}
		Cursor cursor = null;
		try {
			// AUTOINCREMENT ids always increase, so sorting by _id descending puts the latest
			// additions first.
			cursor = db.rawQuery("select * from see_later order by _id desc", null);
			while (cursor.moveToNext()) {
				SeeLaterEntity entity = new SeeLaterEntity();
				entity.mId = cursor.getLong(cursor.getColumnIndex("_id"));
				entity.title = cursor.getString(cursor.getColumnIndex("title"));
				entity.imageURL = cursor.getString(cursor.getColumnIndex("image_url"));
				entity.vid = cursor.getString(cursor.getColumnIndex("vid"));
				entity.mVideoGroupId = cursor.getLong(cursor.getColumnIndex("group_id"));
				entity.mVideoGroupName = cursor.getString(cursor.getColumnIndex("group_name"));
				entity.mVideoGroupType = cursor.getInt(cursor.getColumnIndex("group_type"));
				entity.duration = cursor.getInt(cursor.getColumnIndex("duration"));
				list.add(entity);
			}
		} catch (Exception e) {
			// Errors are only logged. The list returned still holds the rows read before the
			// failure.
			DebugLog.logError(TAG, "queryAll", e);
		} finally {
			// Runs on every path, including when the query itself threw.
			ListUtils.close(cursor);
		}
		return list;
	}

	public static void delete(long id) {
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		if (db != null) {
			// When no row has this id, nothing is removed.
			db.delete("see_later", "_id=?", new String[] { String.valueOf(id) });
		}
	}

}
