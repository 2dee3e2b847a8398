/*
 * Keeps the user's collections in the local SQLite table "collection", keyed by the pair of
 * collection_id and type, and keeps them in step with the server and the push service. Reads turn
 * rows into entities through fromCursor. Writes also patch the lazily loaded in-memory list of
 * not-over collections, subscribe or unsubscribe push topics, and can publish
 * "notification:collection". fetchRemoteCollections pages through the logged-in account's server
 * list on a worker thread and posts saves and removals back to the main looper, sparing entries
 * that still have pending CollectionSyncDao records. scheduleSync uploads push-enabled collections
 * every ten minutes, and SyncResponseListener stores the reply in remoteCollections, which
 * getRemoteCollections hands out.
 */
package com.renvomex.videostore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.FavoriteFolder;
import com.renvomex.videostore.entity.ShowInfo;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.service.push.MsgReceiver;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.ExecutorUtils;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 收藏的增删查改操作
 */
public final class CollectionDao {
    private static final String TAG = CollectionDao.class.getSimpleName();
    /**
     * Filled lazily by getNotOverCollections and null until then, so the write methods only patch
     * it once it has been loaded. After loading, callers receive this same list object, so they
     * see every later patch.
     */
    private static List<CollectionEntity> collectionCache = null;
    /**
     * Runs follow-up work on the main looper: the ten-minute reschedule, and the saves and
     * removals produced by fetchRemoteCollections.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Handle of the upload last submitted by scheduleSync; a new upload is submitted only when
     * this is null or done.
     */
    private static Future<?> syncFuture;
    /**
     * One listener is shared by every upload request; it fills remoteCollections from the reply.
     */
    private static com.android.volley.Response.Listener<JSONObject> syncResponseListener = new SyncResponseListener();
    /**
     * Posted by scheduleSync with a 600000 ms delay, so the upload repeats every ten minutes.
     */
    private static Runnable syncScheduleRunnable = new Runnable() {
        public final void run() {
            CollectionDao.scheduleSync();
        }
    };
    /**
     * Runs on the executor. It builds one JSON entry per push-enabled, not-over collection,
     * holding its id, a type code and its last local update time, and sends all of them in a
     * single request. With no such collections no request is made, and remoteCollections keeps its
     * old value.
     */
    private static Runnable uploadRunnable = new Runnable() {
        public final void run() {
            List pushCollections = CollectionDao.getPushCollections();
            if (pushCollections.size() != 0) {
                JSONArray jsonArray = new JSONArray(pushCollections.size());
                Iterator it = pushCollections.iterator();
                while (it.hasNext()) {
                    CollectionEntity collectionEntity = (CollectionEntity) it.next();
                    if (!collectionEntity.mIsOver) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("folderId", Long.valueOf(collectionEntity.mId));
                        // Only VideoType.VideoTypeMode.主题 collections send type 1; every other
                        // type is sent as 3.
                        if (collectionEntity.mType == VideoType.VideoTypeMode.主题.getValue()) {
                            jsonObject.put("type", Integer.valueOf(1));
                        } else {
                            jsonObject.put("type", Integer.valueOf(3));
                        }
                        jsonObject.put("clientTime", Long.valueOf(collectionEntity.mLastUpdateTime));
                        jsonArray.add(jsonObject);
                    }
                }
                // The whole array goes into the URL, and the reply is handled by
                // syncResponseListener.
                com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.myLoveNewNumUrl(jsonArray), CollectionDao.syncResponseListener, null, (byte) 0);
                request.q();
                RequestManager.getInstance().addToQueue(request);
            }
        }
    };

    public static void prepare() {
    }

    /**
     * Because of IF NOT EXISTS, calling this on an existing database does nothing, and it will not
     * add columns to an older table.
     */
    public static void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS collection (_id INTEGER PRIMARY KEY, collection_id INTEGER, name VARCHAR, image VARCHAR, lock INTEGER, last_update_time INTEGER, can_auto_download INTEGER, siteUrl VARCHAR, auto_download INTEGER, push INTEGER, is_outside INTEGER, is_over INTEGER, summary VARCHAR, siteId INTEGER,position INTEGER, type INTEGER)");
    }

    /**
     * Reads the row the cursor is currently on. The cursor must be positioned on a row and include
     * every named column, which is why callers query with a null projection. Flag columns hold 1
     * or 0, and any value other than 1 reads as false.
     */
    private static CollectionEntity fromCursor(Cursor cursor) {
        boolean isOutside = true;
        CollectionEntity collectionEntity = new CollectionEntity();
        collectionEntity.mId = cursor.getLong(cursor.getColumnIndex("collection_id"));
        collectionEntity.mName = cursor.getString(cursor.getColumnIndex("name"));
        collectionEntity.mImageUrl = cursor.getString(cursor.getColumnIndex("image"));
        collectionEntity.mLock = cursor.getInt(cursor.getColumnIndex("lock")) == 1;
        collectionEntity.mType = cursor.getInt(cursor.getColumnIndex("type"));
        collectionEntity.mCanAutoDownload = cursor.getInt(cursor.getColumnIndex("can_auto_download")) == 1;
        collectionEntity.mAutoDownload = cursor.getInt(cursor.getColumnIndex("auto_download")) == 1;
        collectionEntity.mPush = cursor.getInt(cursor.getColumnIndex("push")) == 1;
        collectionEntity.mLastUpdateTime = cursor.getLong(cursor.getColumnIndex("last_update_time"));
        collectionEntity.mPosition = cursor.getInt(cursor.getColumnIndex("position"));
        collectionEntity.mSiteId = cursor.getInt(cursor.getColumnIndex("siteId"));
        collectionEntity.mSiteUrl = cursor.getString(cursor.getColumnIndex("siteUrl"));
        collectionEntity.mIsOver = cursor.getInt(cursor.getColumnIndex("is_over")) == 1;
        collectionEntity.mSummary = cursor.getString(cursor.getColumnIndex("summary"));
        if (cursor.getInt(cursor.getColumnIndex("is_outside")) != 1) {
            isOutside = false;
        }
        collectionEntity.mIsOutside = isOutside;
        return collectionEntity;
    }

    /**
     * True when at least one row matches both id and type. False when the database is unavailable
     * or the query throws.
     */
    public static boolean existsCollection(long collectionId, int type) {
        Cursor cursor = null;
        boolean exists = false;
        SQLiteDatabase writableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
        if (writableDatabase != null) {
            try {
                cursor = writableDatabase.query("collection", new String[]{"_id"}, "collection_id=? and type=?", new String[]{String.valueOf(collectionId), String.valueOf(type)}, null, null, null);
                exists = (cursor == null || cursor.getCount() <= 0) ? false : true;
                ListUtils.close(cursor);
            } catch (Exception e) {
                DebugLog.logError(TAG, "exist", e);
                ListUtils.close(cursor);
            } catch (Throwable th) {
                ListUtils.close(cursor);
                throw th;
            }
        }
        return exists;
    }

    /**
     * Returns 0 when the database is unavailable, the cursor has no row, or the query fails.
     */
    public static int countCollections() {
        Cursor cursor = null;
        int count = 0;
        SQLiteDatabase readableDatabase = DatabaseHelper2.getInstance().getReadableDatabase();
        if (readableDatabase != null) {
            try {
                cursor = readableDatabase.rawQuery("select count(_id) from collection", null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                }
                ListUtils.close(cursor);
            } catch (Exception e) {
                DebugLog.logError(TAG, "getAllCollectionCount", e);
                ListUtils.close(cursor);
            } catch (Throwable th) {
                ListUtils.close(cursor);
                throw th;
            }
        }
        return count;

    }

    /**
     * Returns the first row matching both id and type. Returns null when none matches, the
     * database is missing, or the query fails.
     */
    public static CollectionEntity getCollection(long collectionId, int type) {
        CollectionEntity collectionEntity = null;
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = DatabaseHelper2.getInstance().getReadableDatabase();
        if (readableDatabase != null) {
            try {
                cursor = readableDatabase.query("collection", null, "collection_id=? and type=?", new String[]{String.valueOf(collectionId), String.valueOf(type)}, null, null, null);
                collectionEntity = (cursor == null || !cursor.moveToFirst()) ? null : fromCursor(cursor);
                ListUtils.close(cursor);
            } catch (Exception e) {
                DebugLog.logError(TAG, "getCollectionEntity", e);
                ListUtils.close(cursor);
            } catch (Throwable th) {
                ListUtils.close(cursor);
                throw th;
            }
        }
        return collectionEntity;
    }

    /**
     * Always returns a new, non-null list with the newest inserted row first (_id desc). It is
     * empty when the database is missing or the query fails, and callers may modify it freely.
     */
    public static List<CollectionEntity> getAllCollections() {
        List<CollectionEntity> arrayList = new ArrayList(16);
        SQLiteDatabase readableDatabase = DatabaseHelper2.getInstance().getReadableDatabase();
        if (readableDatabase != null) {
            Cursor cursor = null;
            try {
                cursor = readableDatabase.query("collection", null, null, null, null, null, "_id desc");
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        arrayList.add(fromCursor(cursor));
                    }
                }
                ListUtils.close(cursor);
            } catch (Exception e) {
                DebugLog.logError(TAG, "getAllCollection", e);
                ListUtils.close(cursor);
            } catch (Throwable th) {
                ListUtils.close(cursor);
                throw th;
            }
        }
        return arrayList;
    }

    /**
     * Queries rows with is_over=0 only on the first call and then returns that same cached list.
     * Later saves, removals, timestamp updates and clears modify it in place.
     */
    public static synchronized List<CollectionEntity> getNotOverCollections() {
        List<CollectionEntity> list;
        synchronized (CollectionDao.class) {
            if (collectionCache == null) {
                // Set before querying, so a missing database or a failed query still counts as
                // loaded. The cache keeps whatever was read, possibly nothing, and is never
                // reloaded.
                collectionCache = new LinkedList();
                SQLiteDatabase readableDatabase = DatabaseHelper2.getInstance().getReadableDatabase();
                if (readableDatabase != null) {
                    Cursor cursor = null;
                    try {
                        cursor = readableDatabase.query("collection", null, "is_over=0", null, null, null, "_id desc");
                        if (cursor != null && cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                collectionCache.add(fromCursor(cursor));
                            }
                        }
                        ListUtils.close(cursor);
                    } catch (Exception e) {
                        DebugLog.logError(TAG, "initNotOverCollection", e);
                        ListUtils.close(cursor);
                    } catch (Throwable th) {
                        ListUtils.close(cursor);
                        throw th;
                    }
                }
            }
            list = collectionCache;
        }
        return list;
    }

    /**
     * Not-over collections with push enabled, newest first; this is the input for the periodic
     * upload.
     */
    public static List<CollectionEntity> getPushCollections() {
        List<CollectionEntity> arrayList = new ArrayList(16);
        SQLiteDatabase readableDatabase = DatabaseHelper2.getInstance().getReadableDatabase();
        if (readableDatabase != null) {
            Cursor cursor = null;
            try {
                cursor = readableDatabase.query("collection", null, "is_over=0 and push=1", null, null, null, "_id desc");
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        arrayList.add(fromCursor(cursor));
                    }
                }
                ListUtils.close(cursor);
            } catch (Exception e) {
                DebugLog.logError(TAG, "getAllCollection", e);
                ListUtils.close(cursor);
            } catch (Throwable th) {
                ListUtils.close(cursor);
                throw th;
            }
        }
        return arrayList;
    }

    /**
     * Stamps last_update_time with the current time and returns true only if at least one row
     * changed. On success, when an account is logged in, the refreshed row is queued in
     * CollectionSyncDao and pending syncs are pushed. The cached entry, if the cache is loaded,
     * gets the same timestamp.
     */
    public static boolean updateLastTime(long collectionId, int type) {
        boolean updated = true;
        boolean result = false;
        SQLiteDatabase writableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
        if (writableDatabase != null) {
            // Read once, so the database row and the cached entry get the identical timestamp.
            long currentTimeMillis = System.currentTimeMillis();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("last_update_time", Long.valueOf(currentTimeMillis));
                if (writableDatabase.update("collection", contentValues, "collection_id=? and type=?", new String[]{String.valueOf(collectionId), String.valueOf(type)}) <= 0) {
                    updated = false;
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "updateLastTime", e);
                // result is still false here, so a failing update returns false and skips the sync
                // and cache steps.
                updated = result;
            }
            if (updated) {
                Platform loggedPlatform = MeFragment.getLoggedPlatform();
                if (loggedPlatform != null) {
                    // Read back after the update, so the queued entity carries the new timestamp.
                    CollectionEntity collection = getCollection(collectionId, type);
                    if (collection != null) {
                        CollectionSyncDao.save(collection, loggedPlatform, 0);
                        CollectionSyncDao.syncPending();
                    }
                }
                if (collectionCache != null) {
                    // Only the first matching cache entry is updated. The early return gives the
                    // same value as falling through.
                    for (int index = 0; index < collectionCache.size(); index++) {
                        CollectionEntity collectionEntity = collectionCache.get(index);
                        if (collectionEntity.mId == collectionId && collectionEntity.mType == type) {
                            collectionEntity.mLastUpdateTime = currentTimeMillis;
                            return updated;
                        }
                    }
                }
            }
            result = updated;
        }
        return result;
    }

    /**
     * Overwrites the site and status columns of the matching row. It does not touch
     * last_update_time or the in-memory cache. Returns true if at least one row changed.
     */
    public static boolean updateInfo(long collectionId, int type, boolean isOutside, int siteId, String siteUrl, boolean isOver, String summary) {
        SQLiteDatabase writableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
        if (writableDatabase == null) {
            return false;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("is_outside", Integer.valueOf(isOutside ? 1 : 0));
            contentValues.put("siteId", Integer.valueOf(siteId));
            contentValues.put("siteUrl", siteUrl);
            contentValues.put("is_over", Integer.valueOf(isOver ? 1 : 0));
            contentValues.put("summary", summary);
            return writableDatabase.update("collection", contentValues, "collection_id=? and type=?", new String[]{String.valueOf(collectionId), String.valueOf(type)}) > 0;
        } catch (Exception e) {
            DebugLog.logError(TAG, "updateInfo", e);
            return false;
        }
    }

    /**
     * Shorthand that always passes canAutoDownload as true.
     */
    public static boolean updateSetting(long collectionId, int type, boolean push, boolean autoDownload) {
        return updateSetting(collectionId, type, push, true, autoDownload);
    }

    /**
     * Writes the three flags as 1 or 0 and leaves the cache untouched. Returns false when no row
     * matches, the database is missing, or the update throws.
     */
    public static boolean updateSetting(long collectionId, int type, boolean push, boolean canAutoDownload, boolean autoDownload) {
        boolean updated = true;
        boolean result = false;
        SQLiteDatabase writableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
        if (writableDatabase != null) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("push", Integer.valueOf(push ? 1 : 0));
                contentValues.put("can_auto_download", Integer.valueOf(canAutoDownload ? 1 : 0));
                contentValues.put("auto_download", Integer.valueOf(autoDownload ? 1 : 0));
                if (writableDatabase.update("collection", contentValues, "collection_id=? and type=?", new String[]{String.valueOf(collectionId), String.valueOf(type)}) <= 0) {
                    updated = false;
                }
                result = updated;
            } catch (Exception e) {
                DebugLog.logError(TAG, "updateSetting", e);
            }
        }
        return result;
    }

    /**
     * Upsert keyed on id and type: it checks for an existing row first, then inserts or updates
     * every column except lock and position. The returned entity is built from the arguments, not
     * read back, and is null only when the database is missing or a step throws. On success it can
     * publish "notification:collection", and it subscribes the push topic that removeCollection
     * later drops. For example, id 42 in 主题 mode gives "topic42", and any other type gives
     * "program42".
     */
    public static CollectionEntity saveCollection(long id, int type, String name, String imageUrl, boolean push, boolean canAutoDownload, boolean autoDownload, boolean isOutside, int siteId, String siteUrl, boolean isOver, String summary, long lastUpdateTime, boolean notify) {
        boolean exists = false;
        SQLiteDatabase writableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
        if (writableDatabase == null) {
            return null;
        }
        CollectionEntity collectionEntity = null;
        try {
            Cursor rawQuery = writableDatabase.rawQuery("select 1 from collection where collection_id=? and type=?", new String[]{String.valueOf(id), String.valueOf(type)});
            if (rawQuery != null && rawQuery.getCount() > 0) {
                exists = true;
            }
            ListUtils.close(rawQuery);
            ContentValues contentValues = new ContentValues();
            contentValues.put("collection_id", Long.valueOf(id));
            contentValues.put("name", name);
            contentValues.put("image", imageUrl);
            contentValues.put("type", Integer.valueOf(type));
            contentValues.put("last_update_time", Long.valueOf(lastUpdateTime));
            contentValues.put("push", Integer.valueOf(push ? 1 : 0));
            contentValues.put("can_auto_download", Integer.valueOf(canAutoDownload ? 1 : 0));
            contentValues.put("auto_download", Integer.valueOf(autoDownload ? 1 : 0));
            contentValues.put("is_outside", Integer.valueOf(isOutside ? 1 : 0));
            contentValues.put("siteId", Integer.valueOf(siteId));
            contentValues.put("siteUrl", siteUrl);
            contentValues.put("is_over", Integer.valueOf(isOver ? 1 : 0));
            contentValues.put("summary", summary);
            if (!exists) {
                writableDatabase.insert("collection", null, contentValues);
            } else {
                writableDatabase.update("collection", contentValues, "collection_id=? and type=?", new String[]{String.valueOf(id), String.valueOf(type)});
            }
            CollectionEntity newEntity = new CollectionEntity();
            newEntity.mId = id;
            newEntity.mName = name;
            newEntity.mImageUrl = imageUrl;
            newEntity.mType = type;
            newEntity.mLastUpdateTime = lastUpdateTime;
            newEntity.mPush = push;
            newEntity.mCanAutoDownload = canAutoDownload;
            newEntity.mAutoDownload = autoDownload;
            newEntity.mIsOutside = isOutside;
            newEntity.mSiteId = siteId;
            newEntity.mSiteUrl = siteUrl;
            newEntity.mIsOver = isOver;
            newEntity.mSummary = summary;
            // For an existing row only the cached timestamp is refreshed; a new row is appended to
            // the cache as given. A cache that was never loaded stays null.
            if (collectionCache != null) {
                if (exists) {
                    int index = 0;
                    while (true) {
                        if (index >= collectionCache.size()) {
                            // Reached when the row exists in the database but not in the cache;
                            // the cache is left unchanged.
                            collectionEntity = newEntity;
                            break;
                        }
                        CollectionEntity cached = collectionCache.get(index);
                        if (cached.mId == newEntity.mId && cached.mType == newEntity.mType) {
                            cached.mLastUpdateTime = newEntity.mLastUpdateTime;
                            collectionEntity = newEntity;
                            break;
                        }
                        index++;
                    }
                } else {
                    collectionCache.add(newEntity);
                    collectionEntity = newEntity;
                }
            } else {
                collectionEntity = newEntity;
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, "add", e);
        }
        if (collectionEntity == null) {
            return collectionEntity;
        }
        if (notify) {
            EventCenter.getInstance().publish("notification:collection", null);
        }
        if (collectionEntity.mType == VideoType.VideoTypeMode.主题.getValue()) {
            MsgReceiver.addTopic(SokuApp.getInstance(), new StringBuilder("topic").append(collectionEntity.mId).toString());
            return collectionEntity;
        }
        MsgReceiver.addTopic(SokuApp.getInstance(), new StringBuilder("program").append(collectionEntity.mId).toString());
        return collectionEntity;
    }

    /**
     * A new collection starts with both auto-download flags off, the current time as its last
     * update, and a change notification.
     */
    public static CollectionEntity addCollection(long id, int type, String name, String imageUrl, boolean push, boolean isOutside, int siteId, String siteUrl, boolean isOver, String summary) {
        return saveCollection(id, type, name, imageUrl, push, false, false, isOutside, siteId, siteUrl, isOver, summary, System.currentTimeMillis(), true);
    }

    public static boolean removeAndNotify(long collectionId, int type) {
        return removeCollection(collectionId, type, true);
    }

    /**
     * Deletes the matching row. Only when at least one row was deleted does it publish (if
     * notify), unsubscribe the topic name saveCollection subscribed, and drop the first matching
     * cache entry. It returns true in exactly that case.
     */
    public static boolean removeCollection(long collectionId, int type, boolean notify) {
        boolean removed = true;
        boolean result = false;
        SQLiteDatabase writableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
        if (writableDatabase != null) {
            try {
                if (writableDatabase.delete("collection", "collection_id=? and type=?", new String[]{String.valueOf(collectionId), String.valueOf(type)}) <= 0) {
                    removed = false;
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "remove", e);
                removed = result;
            }
            if (removed) {
                if (notify) {
                    EventCenter.getInstance().publish("notification:collection", null);
                }
                if (type == VideoType.VideoTypeMode.主题.getValue()) {
                    MsgReceiver.removeTopic(SokuApp.getInstance(), new StringBuilder("topic").append(collectionId).toString());
                } else {
                    MsgReceiver.removeTopic(SokuApp.getInstance(), new StringBuilder("program").append(collectionId).toString());
                }
                if (collectionCache != null) {
                    for (int index = 0; index < collectionCache.size(); index++) {
                        CollectionEntity collectionEntity = collectionCache.get(index);
                        if (collectionEntity.mId == collectionId && collectionEntity.mType == type) {
                            collectionCache.remove(index);
                            return removed;
                        }
                    }
                }
            }
            result = removed;
        }
        return result;
    }

    /**
     * Deletes every row and returns true only if at least one row went, so an empty table gives
     * false. Push topics are refreshed and the cache is emptied whenever the database is
     * available, even if the delete threw.
     */
    public static boolean clearCollections() {
        boolean cleared = false;
        SQLiteDatabase writableDatabase = DatabaseHelper2.getInstance().getWritableDatabase();
        if (writableDatabase != null) {
            try {
                cleared = writableDatabase.delete("collection", null, null) > 0;
            } catch (Exception e) {
                DebugLog.logError(TAG, "remove", e);
            }
            MsgReceiver.refreshTopic(SokuApp.getInstance());
            ListUtils.clear(collectionCache);
        }
        return cleared;
    }

    /**
     * Submits uploadRunnable only when no earlier upload is still running. Each submit cancels any
     * pending reschedule and posts a new one 600000 ms (ten minutes) later. If the previous upload
     * has not finished, the call does nothing and leaves any already-posted reschedule in place.
     */
    private static synchronized void scheduleSync() {
        synchronized (CollectionDao.class) {
            if (syncFuture == null || syncFuture.isDone()) {
                mainHandler.removeCallbacks(syncScheduleRunnable);
                syncFuture = ExecutorUtils.getExecutor().submit(uploadRunnable);
                mainHandler.postDelayed(syncScheduleRunnable, 600000);
            }
        }
    }

    /**
     * Server folder list in display order, written by SyncResponseListener. It stays null until
     * the first reply with code 1 and a non-empty data array.
     */
    static List<FavoriteFolder> remoteCollections;

    /**
     * Returns the current remote list, which may be null. When it is null, an upload is scheduled
     * so the listener can fill the list later.
     */
    public static synchronized List<FavoriteFolder> getRemoteCollections() {
        List<FavoriteFolder> list;
        synchronized (CollectionDao.class) {
            if (remoteCollections == null) {
                scheduleSync();
            }
            list = remoteCollections;
        }
        return list;
    }

    /**
     * With uploadLocal, every local collection is queued into CollectionSyncDao on the executor
     * and then pushed. Otherwise the local table is wiped and the change announced first, so the
     * server fetch that follows finds no local-only rows to delete.
     */
    public static synchronized void syncCollections(boolean uploadLocal) {
        synchronized (CollectionDao.class) {
            if (uploadLocal) {
                ExecutorUtils.getExecutor().execute(new SyncCollectionsRunnable());
            } else {
                clearCollections();
                EventCenter.getInstance().publish("notification:collection", null);
                fetchRemoteCollections();
            }
        }
    }

    /**
     * Fetches and pushes at most once per 1800000 ms (thirty minutes), and only while a network is
     * available. The time is saved before the fetch starts, so a failed fetch still waits the full
     * interval; for example, a last sync 20 minutes ago does nothing.
     */
    public static synchronized void syncIfStale() {
        synchronized (CollectionDao.class) {
            long lastSyncTime = SokuApp.getLongPref("collection_sync_time");
            if (System.currentTimeMillis() - lastSyncTime >= 1800000 && CommonUtil.isNetworkAvailable()) {
                SokuApp.saveLong("collection_sync_time", System.currentTimeMillis());
                fetchRemoteCollections();
                CollectionSyncDao.syncPending();
            }
        }
    }

    /**
     * Runs on the executor and does nothing when no account is logged in. It snapshots the local
     * rows and the pending CollectionSyncDao records, then fetches every page. It then reconciles:
     * fetched entries are saved locally and local entries absent from the server are removed. An
     * entry is spared when a pending record with the matching sourceType (1 for fetched, 0 for
     * local-only), type, show id and account exists.
     */
    private static void fetchRemoteCollections() {
        ExecutorUtils.getExecutor().execute(new Runnable() {
            public final void run() {
                Platform platform = MeFragment.getLoggedPlatform();
                if (platform != null) {
                    List<CollectionEntity> allCollections = CollectionDao.getAllCollections();
                    List<ShowInfo> pendingSyncs = CollectionSyncDao.loadAll();
                    List<CollectionEntity> fetchedCollections = new LinkedList();
                    boolean changed = false;
                    // total starts at 1 so that page 1 is fetched. Each reply with data replaces
                    // total from the paginator; for example, total 3 fetches pages 1, 2 and 3.
                    int total = 1;
                    int page = 1;
                    try {
                        do {
                            // A new client is made for each page and shut down in the finally, so
                            // its connections are released even when the request throws.
                            HttpClient httpClient = new DefaultHttpClient();
                            // Connect and read timeouts are both 10000 ms.
                            httpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(10000));
                            httpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(10000));
                            httpClient.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
                            JSONObject response;
                            try {
                                // The page URL is built from the platform id, its user id and the
                                // page number. The body is read as UTF-8 and parsed with fastjson.
                                response = JSON.parseObject(EntityUtils.toString(httpClient.execute(new HttpGet(SokuApi.followDownloadUrl(platform.getId(), platform.getDb().getUserId(), page))).getEntity(), "UTF-8"));
                            } finally {
                                httpClient.getConnectionManager().shutdown();
                            }
                            // A code of 0 or a missing data key aborts the whole fetch through the
                            // outer catch, so nothing is reconciled.
                            if (response.getIntValue("code") == 0) {
                                throw new RuntimeException("code is error");
                            }
                            if (!response.containsKey("data")) {
                                throw new RuntimeException("data is error");
                            }
                            // A null data object keeps the previous total and moves on to the next
                            // page.
                            if (response.getJSONObject("data") != null) {
                                JSONArray items = response.getJSONObject("data").getJSONArray("datas");
                                int size = items.size();
                                for (int index = 0; index < size; index++) {
                                    JSONObject item = items.getJSONObject(index);
                                    CollectionEntity collectionEntity = new CollectionEntity();
                                    collectionEntity.mId = item.getLongValue("id");
                                    collectionEntity.mName = item.getString("name");
                                    collectionEntity.mImageUrl = item.getString("url");
                                    collectionEntity.mType = item.getIntValue("type");
                                    collectionEntity.mLastUpdateTime = item.getLongValue("ltime");
                                    collectionEntity.mPush = item.getIntValue("push") == 1;
                                    collectionEntity.mCanAutoDownload = item.getIntValue("cad") == 1;
                                    collectionEntity.mAutoDownload = item.getIntValue("ad") == 1;
                                    collectionEntity.mIsOutside = item.getIntValue("isout") == 1;
                                    collectionEntity.mSiteId = item.getIntValue("sid");
                                    collectionEntity.mSiteUrl = item.getString("surl");
                                    collectionEntity.mIsOver = item.getIntValue("over") == 1;
                                    collectionEntity.mSummary = item.getString("ds");
                                    fetchedCollections.add(collectionEntity);
                                }
                                total = response.getJSONObject("data").getJSONObject("paginator").getIntValue("total");
                            }
                            page++;
                        } while (page <= total);
                        Platform currentPlatform = MeFragment.getLoggedPlatform();
                        // the logged-in account may have changed while fetching
                        if (currentPlatform == null || !TextUtils.equals(currentPlatform.getName(), platform.getName()) || !TextUtils.equals(currentPlatform.getDb().getUserId(), platform.getDb().getUserId())) {
                            return;
                        }
                        for (final CollectionEntity remoteEntity : fetchedCollections) {
                            // Removing each matched local entry leaves allCollections holding only
                            // local-only rows for the second loop. Counting down keeps indices
                            // valid while removing.
                            for (int index = allCollections.size() - 1; index >= 0; index--) {
                                CollectionEntity localEntity = allCollections.get(index);
                                if (remoteEntity.mType == localEntity.mType && remoteEntity.mId == localEntity.mId) {
                                    allCollections.remove(index);
                                    break;
                                }
                            }
                            boolean hasPendingSync = false;
                            for (ShowInfo showInfo : pendingSyncs) {
                                // A match needs sourceType 1, the same type and show id, and the
                                // current platform id and user id. A match leaves the local row as
                                // it is.
                                if (showInfo.sourceType == 1 && showInfo.type == remoteEntity.mType && showInfo.showId == remoteEntity.mId && currentPlatform.getId() == showInfo.cateId && TextUtils.equals(currentPlatform.getDb().getUserId(), showInfo.userId)) {
                                    hasPendingSync = true;
                                    break;
                                }
                            }
                            // The save runs on the main looper with notify false; a single
                            // notification is sent at the end instead.
                            if (!hasPendingSync) {
                                changed = true;
                                mainHandler.post(new Runnable() {
                                    public final void run() {
                                        CollectionDao.saveCollection(remoteEntity.mId, remoteEntity.mType, remoteEntity.mName, remoteEntity.mImageUrl, remoteEntity.mPush, remoteEntity.mCanAutoDownload, remoteEntity.mAutoDownload, remoteEntity.mIsOutside, remoteEntity.mSiteId, remoteEntity.mSiteUrl, remoteEntity.mIsOver, remoteEntity.mSummary, remoteEntity.mLastUpdateTime, false);
                                    }
                                });
                            }
                        }
                        // Whatever is left did not appear in any fetched page, so it is deleted
                        // locally unless a pending sourceType 0 record for this account protects
                        // it.
                        for (final CollectionEntity localOnlyEntity : allCollections) {
                            boolean hasPendingSync = false;
                            for (ShowInfo showInfo : pendingSyncs) {
                                if (showInfo.sourceType == 0 && showInfo.type == localOnlyEntity.mType && showInfo.showId == localOnlyEntity.mId && currentPlatform.getId() == showInfo.cateId && TextUtils.equals(currentPlatform.getDb().getUserId(), showInfo.userId)) {
                                    hasPendingSync = true;
                                    break;
                                }
                            }
                            if (!hasPendingSync) {
                                changed = true;
                                mainHandler.post(new Runnable() {
                                    public final void run() {
                                        CollectionDao.removeCollection(localOnlyEntity.mId, localOnlyEntity.mType, false);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logException(CollectionDao.TAG, e);
                    } finally {
                        // The runnables already posted hold the entity objects themselves, so
                        // clearing these lists does not affect them.
                        ListUtils.clear(fetchedCollections);
                        ListUtils.clear(allCollections);
                        ListUtils.clear(pendingSyncs);
                        // Posted to the same looper after every save and remove post, so it runs
                        // after them. It sends one change notification, then starts a fresh upload
                        // to refresh remoteCollections.
                        if (changed) {
                            mainHandler.post(new Runnable() {
                                public final void run() {
                                    EventCenter.getInstance().publish("notification:collection", null);
                                    CollectionDao.scheduleSync();
                                }
                            });
                        }
                    }
                }
            }
        });
    }
}
