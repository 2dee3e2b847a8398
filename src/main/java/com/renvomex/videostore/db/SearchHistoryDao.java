/*
 * Stores the user's search keywords in the search_history table, one row per keyword, and returns
 * them for the recent list and for suggestions while typing. saveSearchHistory inserts a new
 * keyword with its pinyin initial, or only refreshes the time of a known one. updateSearchHistory
 * later attaches type, vid and group data. getRelationList matches the typed prefix and also
 * prunes stale rows. The writers that check and then insert hold the class lock, so two concurrent
 * saves cannot insert the same keyword twice.
 */
package com.renvomex.videostore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.renvomex.videostore.search.PinyinFormatter;
import com.renvomex.videostore.search.SearchItem;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;

import java.util.ArrayList;
import java.util.Date;

public final class SearchHistoryDao {
    private static final String TAG = SearchHistoryDao.class.getSimpleName();

    /**
     * Current schema; DatabaseHelper2.onCreate calls this on a new file.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, pinyin TEXT, type TEXT, vid INTEGER, group_name TEXT, group_id INTEGER, time INTEGER)");
    }

    /**
     * Migrates by the file's old version. A version 1 file gets the full current schema through
     * CREATE IF NOT EXISTS. A version 2 or 3 file gains the four columns that createTable has
     * beyond keyword, pinyin and time. Version 4 and later need nothing.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            case 1:
                db.execSQL("CREATE TABLE IF NOT EXISTS search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, keyword TEXT, pinyin TEXT, type TEXT, vid INTEGER, group_name TEXT, group_id INTEGER, time INTEGER)");
                return;
            case 2:
            case 3:
                db.execSQL("ALTER TABLE search_history ADD COLUMN type TEXT");
                db.execSQL("ALTER TABLE search_history ADD COLUMN vid INTEGER");
                db.execSQL("ALTER TABLE search_history ADD COLUMN group_name TEXT");
                db.execSQL("ALTER TABLE search_history ADD COLUMN group_id INTEGER");
                return;
            default:
                return;
        }
    }

    public static synchronized void saveSearchHistory(PinyinFormatter pinyinFormatter, String keyword, long time, String type, String videoVid, String seriesName, int seriesId) {
        synchronized (SearchHistoryDao.class) {
            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            // A null database or an empty keyword makes the call do nothing.
            if (!(db == null || TextUtils.isEmpty(keyword))) {
                try {
                    boolean isExists;
                    // The existence check and the insert both run under the class lock, so each
                    // keyword stays in a single row among rows written here.
                    Cursor cursor = db.query("search_history", null, "keyword=?", new String[]{keyword}, null, null, null);
                    if (cursor.getCount() > 0) {
                        isExists = true;
                    } else {
                        isExists = false;
                    }
                    ListUtils.closeCursor(cursor);
                    // A repeated search only sets the row's time to the new value and keeps its
                    // original pinyin and metadata, so it sorts to the top of time-ordered lists.
                    if (isExists) {
                        ContentValues cv = new ContentValues();
                        cv.put("time", Long.valueOf(time));
                        db.update("search_history", cv, "keyword=?", new String[]{keyword});
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("keyword", keyword);
                        values.put("time", Long.valueOf(time));
                        // Only the first letter of the pinyin is stored, uppercased: if toPinyin
                        // gave "beijing", pinyin becomes "B", and a first character outside A to
                        // Z, such as a digit, stores "#". An empty pinyin string makes substring
                        // throw; the catch logs it and nothing is inserted.
                        String firstChar = pinyinFormatter.toPinyin(keyword).substring(0, 1).toUpperCase();
                        if (firstChar.matches("[A-Z]")) {
                            values.put("pinyin", firstChar.toUpperCase());
                        } else {
                            values.put("pinyin", "#");
                        }
                        values.put("type", type);
                        values.put("vid", videoVid);
                        values.put("group_name", seriesName);
                        values.put("group_id", Integer.valueOf(seriesId));
                        // insertOrThrow sends an insert failure to the catch below instead of
                        // returning -1.
                        db.insertOrThrow("search_history", null, values);
                    }
                } catch (Exception e) {
                    DebugLog.logError(TAG, "saveSearchHistory", e);
                }
            }
        }
    }

    public static synchronized void removeSearchHistory(String keyword) {
        synchronized (SearchHistoryDao.class) {
            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            if (db != null) {
                try {
                    // Deletes the row whose keyword matches exactly; a keyword with no row is not
                    // an error.
                    db.delete("search_history", "keyword=?", new String[]{keyword});
                } catch (Exception e) {
                    DebugLog.logError(TAG, "removeOneSearchHistory", e);
                }
            }
        }
    }

    /**
     * Walks every row newest first, deleting expired ones and collecting matches for the typed
     * query.
     */
    public static synchronized ArrayList<SearchItem> getRelationList(String query) {
        ArrayList<SearchItem> result;
        synchronized (SearchHistoryDao.class) {
            result = new ArrayList<>();
            SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
            Cursor cursor = null;
            if (db != null) {
                Date date2 = new Date(System.currentTimeMillis());
                try {
                    // The transaction groups the read with any deletions. If an exception skips
                    // setTransactionSuccessful, endTransaction rolls the deletions back.
                    db.beginTransaction();
                    cursor = db.query("search_history", null, null, null, null, null, "time desc ");
                    while (cursor.moveToNext()) {
                        Date date1 = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
                        String strKeyword = cursor.getString(cursor.getColumnIndexOrThrow("keyword"));
                        String strpinyin = cursor.getString(cursor.getColumnIndexOrThrow("pinyin"));
                        // entries older than 30 days are dropped
                        if (CommonUtil.daysBetween(date1, date2) >= 30) {
                            db.delete("search_history", "keyword=?", new String[]{strKeyword});
                        } else if (strKeyword.length() >= query.length() && (strKeyword.substring(0, query.length()).equals(query) || strpinyin.equals(query) || strpinyin.toLowerCase().equals(query))) {
                            SearchItem item = new SearchItem();
                            item.setTitle(strKeyword);
                            item.setSelected(true);
                            // Suggestions are marked not completed, while getAllSearchHistory
                            // marks its items completed.
                            item.setCompleted(false);
                            // The metadata columns go into other SearchItem setters: type to
                            // author, vid to summary, group_name to url and group_id to type. A
                            // null string or a zero group_id leaves that setter uncalled.
                            if (cursor.getString(cursor.getColumnIndexOrThrow("type")) != null) {
                                item.setAuthor(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                            }
                            if (cursor.getString(cursor.getColumnIndexOrThrow("vid")) != null) {
                                item.setSummary(cursor.getString(cursor.getColumnIndexOrThrow("vid")));
                            }
                            if (cursor.getString(cursor.getColumnIndexOrThrow("group_name")) != null) {
                                item.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("group_name")));
                            }
                            if (cursor.getInt(cursor.getColumnIndexOrThrow("group_id")) != 0) {
                                item.setType(cursor.getInt(cursor.getColumnIndexOrThrow("group_id")));
                            }
                            result.add(item);
                        }
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    DebugLog.logError(TAG, "getRelationList", e);
                } finally {
                    ListUtils.closeCursor(cursor);
                    db.endTransaction();
                }
            }
        }
        return result;
    }

    /**
     * Overwrites the four metadata columns of an existing keyword without changing its time. A
     * missing keyword updates nothing, and any failure is dropped without logging.
     */
    public static synchronized void updateSearchHistory(String keyword, String type, String vid, String groupName, int groupID) {
        synchronized (SearchHistoryDao.class) {
            SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
            if (database != null) {
                ContentValues values = new ContentValues();
                values.put("type", type);
                values.put("vid", vid);
                values.put("group_name", groupName);
                values.put("group_id", Integer.valueOf(groupID));
                String[] keyObject = new String[1];
                keyObject[0] = keyword;
                try {
                    database.update("search_history", values, "keyword=? ", keyObject);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns at most the five newest keywords, titles only; the limit is carried in the orderBy
     * string, which SQLite appends after ORDER BY. It reads without the class lock and does not
     * prune old rows.
     */
    public static ArrayList<SearchItem> getAllSearchHistory() {
        ArrayList<SearchItem> result = new ArrayList<>();
        SQLiteDatabase database = DatabaseHelper2.getInstance().getReadableDatabase();
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.query("search_history", null, null, null, null, null, "time desc limit 0,5");
                while (cursor.moveToNext()) {
                    SearchItem item = new SearchItem();
                    item.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("keyword")));
                    item.setSelected(true);
                    item.setCompleted(true);
                    result.add(item);
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "getAllSearchHistory", e);
            } finally {
                ListUtils.closeCursor(cursor);
            }
        }
        return result;
    }

    public static void clearSearchHistory() {
        SQLiteDatabase database = DatabaseHelper2.getInstance().getWritableDatabase();
        try {
            // Removes every row; any failure, a null database included, is logged rather than
            // thrown.
            database.delete("search_history", null, null);
        } catch (Exception e) {
            DebugLog.logError(TAG, "clearSearchHistory", e);
        }
    }
}
