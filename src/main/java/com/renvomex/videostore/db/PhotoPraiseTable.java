/*
 * Records praised photos by file name in the photo_praise table and looks them up again.
 * savePraise inserts the name and then publishes a praise notification carrying the caller's
 * object. findPraise returns a PhotoInfo holding only that file name.
 */
package com.renvomex.videostore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.ListUtils;

public final class PhotoPraiseTable { 

	/**
	 * The notification is published after the insert whether it succeeded or threw, and is skipped
	 * only when the database is null. insertOrThrow raises constraint failures as exceptions,
	 * which are logged here.
	 */
	public static synchronized void savePraise(PhotoInfo info ,Object object) {
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase(); 
		if (db == null) { 
			DebugLog.debug("dingding", "info"+info.getPhotoType());
			return;
		}  
			try {
 
				ContentValues values = new ContentValues(); 
	
					values.put("file_name", info.getFileName()); 
				db.insertOrThrow("photo_praise", null, values); 
			} catch (Exception e) {  
				DebugLog.logError("PhotoEditHelper", "savePhoto", e);
			} finally {
				DebugLog.debug("dingding", "info"+info.getPhotoType());
			} 
			EventCenter.getInstance().publish("notification:praise",object);
	}

	public static PhotoInfo findPraise(String filename) { 
		SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();

		PhotoInfo info = null;
		Cursor c = null;
		try {
			c = db.query("photo_praise", null, "file_name=? ", new String[] { filename  }, null,null,null);
			// When several rows match, the last one read wins; no match, or any failure including
			// a missing database, returns null.
			while (c.moveToNext()) {
				PhotoInfo praise = new PhotoInfo();
				final String file_name = c.getString(c.getColumnIndexOrThrow("file_name"));
				praise.setFileName(file_name);
				info = praise;
 
			}
		} catch (Exception e) {
			DebugLog.logError("PhotoEditHelper", "getLastData", e);
		} finally {
			ListUtils.closeCursor(c);
		}
		return info;
	} 
}
