/*
 * Records which perid values exist in the perfect_baoguang table and answers whether a given one
 * is recorded. savePerfectId looks for an existing row before inserting, so each id is stored at
 * most once through this path. hasPerfectId runs the same lookup to answer yes or no. Both ignore
 * empty ids and a missing database.
 */
package com.renvomex.videostore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;

/**
 * @ClassName: PerfectBaoguangTable
 * @Description: 曝光记录表
 */
public final class PerfectBaoguangTable {
    private static final String tag = CollectionDao.class.getSimpleName();

      public static void createTable(SQLiteDatabase db) {
        String str = "CREATE TABLE IF NOT EXISTS perfect_baoguang (_id INTEGER PRIMARY KEY, "
              + "perid VARCHAR"
              + ")";
        db.execSQL(str);
      }

      /**
       * Every old version from 1 to 4 falls through to the same create statement. IF NOT EXISTS
       * makes it harmless when the table is already there, and later versions change nothing.
       */
      public static void upgradeTable(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
          case 1:
          case 2:
          case 3:
          case 4:
           String str = "CREATE TABLE IF NOT EXISTS perfect_baoguang (_id INTEGER PRIMARY KEY, "
                  + "perid VARCHAR"
                  + ")";
              db.execSQL(str);
              break;
          default:
              break;
        }  
      }
      
      public static void savePerfectId(String perfectId) { 
          SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
          if (db == null || TextUtils.isEmpty(perfectId)) {
              return;
          } 

          Cursor c = null;
          try { 
                ContentValues values = new ContentValues(); 
                c = db.rawQuery("select 1 from perfect_baoguang where perid=?", new String[]{perfectId});
                // The insert happens only when the lookup returns no row; an exception is logged
                // and the id is left unsaved.
                if (c.getCount() <= 0) {
                    values.put("perid", perfectId ); 
                    db.insert("perfect_baoguang", null, values);
                }
          } catch (Exception e) {
              DebugLog.logError(tag, "save", e);
          } finally {
              ListUtils.closeCursor(c);
          }
      }

     public static boolean hasPerfectId(String perfectId) { 
         SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
         if (db == null || TextUtils.isEmpty(perfectId)) {
             return false;
         }

         Cursor c = null;
         try {
             c = db.rawQuery("select 1 from perfect_baoguang where perid=?", new String[]{perfectId});
             // An exception also yields false, so a failed lookup reads the same as an id never
             // saved.
             if (c.getCount() <= 0) {
                 return false;
             }
         } catch (Exception e) {
             DebugLog.logError(tag, "save", e);
             return false;
         } finally {
             ListUtils.closeCursor(c);
         }
         return true;
     }
 }
