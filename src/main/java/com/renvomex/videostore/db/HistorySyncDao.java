/*
 * Queues play-history changes for each platform account in the sync_history table and replays them
 * to the server as GET requests. save keeps one row per video group type, group id, video id,
 * platform, user id and operation by deleting before inserting. syncPending loads every row on a
 * background executor, sends operation 0 rows as uploads and operation 1 rows as deletes, and
 * removes rows with any other operation. Rows are read into OfflineItem objects whose fields carry
 * the columns under other names, and remove and syncPending depend on that same mapping.
 */
package com.renvomex.videostore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.entity.OfflineItem;
import com.renvomex.videostore.entity.VideoInfo;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ExecutorUtils;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.SokuApi;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HistorySyncDao {
    private static final String TAG = HistorySyncDao.class.getSimpleName();

    /**
     * The six columns vgtype, vgid, vid, platform, UID and oper are the key matched by save and
     * remove; no unique constraint enforces it.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sync_history ("
                + "_id INTEGER PRIMARY KEY, "
                + "title VARCHAR, "
                + "vid VARCHAR, "
                + "vgid INTEGER, "
                + "vgtype INTEGER, "
                + "vgName VARCHAR, "
                + "platform int, "
                + "playTime INTEGER, "
                + "duration INTEGER, "
                + "lastPlayTime INTEGER, "
                + "UID VARCHAR, "
                + "vImage VARCHAR, "
                + "oper INTEGER"
                + ")");
    }

    /**
     * Old versions 1 to 3 fall through to a drop and recreate, which loses any queued history.
     * Other versions leave the table untouched.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
                db.execSQL("DROP TABLE IF EXISTS sync_history");
                createTable(db);
            default:
                break;
        }
    }

    /**
     * Returns without writing when the database or the platform is missing. The user id comes from
     * the platform's own store, so entries from different accounts on one platform are queued
     * separately.
     */
    public static void save(VideoInfo item, Platform platform, int operation) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();

        if (db == null || platform == null)
            return;

        try {
            db.beginTransaction();
            // The delete and the insert share one transaction, so a repeated save replaces the
            // queued row. If an exception is thrown, endTransaction rolls both back.
            db.delete("sync_history", "vgtype=? and vgid=? and vid=? and platform=? and UID=? and oper=?",
                      new String[] { String.valueOf(item.mVideoGroupType),
                                     String.valueOf(item.mVideoGroupId),
                                     item.vid,
                                     String.valueOf(platform.getId()),
                                     platform.getDb().getUserId(),
                                     String.valueOf(operation) });
            ContentValues values = new ContentValues();
            values.put("title", item.title);
            values.put("vid", item.vid);
            values.put("vgid", item.mVideoGroupId);
            values.put("vgtype", item.mVideoGroupType);
            values.put("vgName", item.mVideoGroupName);
            values.put("vImage", item.imageURL);
            values.put("playTime", item.playTime);
            values.put("duration", item.duration);
            values.put("lastPlayTime", item.lastPlayTime);
            values.put("platform", platform.getId());
            values.put("UID", platform.getDb().getUserId());
            values.put("oper", operation);
            db.insert("sync_history",
                      null,
                      values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLog.logError(TAG, "save", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each column lands in an OfflineItem field with another name: the vid column goes into title,
     * title into vid, vgid into size, vgtype into status, vgName into path, vImage into playUrl,
     * playTime into progress, duration into quality, lastPlayTime into createTime, platform into
     * itemType, UID into fileName and oper into count. A failed read is logged, and the partly
     * filled item is returned.
     */
    private static OfflineItem fromCursor(Cursor cursor) {
        OfflineItem item = new OfflineItem();
        try {
            item.vid = cursor.getString(cursor.getColumnIndex("title"));
            item.title = cursor.getString(cursor.getColumnIndex("vid"));
            item.progress = cursor.getInt(cursor.getColumnIndex("playTime"));
            item.quality = cursor.getInt(cursor.getColumnIndex("duration"));
            item.createTime = cursor.getLong(cursor.getColumnIndex("lastPlayTime"));
            item.size = cursor.getLong(cursor.getColumnIndex("vgid"));
            item.path = cursor.getString(cursor.getColumnIndex("vgName"));
            item.status = cursor.getInt(cursor.getColumnIndex("vgtype"));
            item.playUrl = cursor.getString(cursor.getColumnIndex("vImage"));
            item.itemType = cursor.getInt(cursor.getColumnIndex("platform"));
            item.fileName = cursor.getString(cursor.getColumnIndex("UID"));
            item.count = cursor.getInt(cursor.getColumnIndex("oper"));
        } catch (Exception e) {
            DebugLog.logError(TAG, "getSyncVideoEntity", e);
        }
        return item;
    }

    /**
     * Reads the whole table with no filter or order. It returns an empty list when there is no
     * database, and the rows read so far when a read fails.
     */
    public static List<OfflineItem> loadAll() {
        List<OfflineItem> list = new LinkedList<OfflineItem>();
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();

        if (db == null) {
            return list;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(false, "sync_history",
                              null,
                              null,
                              null,
                              null,
                              null,
                              null,
                              null);
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, "select", e);
        } finally {
            ListUtils.closeCursor(cursor);
        }

        return list;
    }

    /**
     * Rebuilds the save key from the mapped fields; for example, item.title supplies vid and
     * item.count supplies oper. It therefore matches rows only when given an item produced by
     * fromCursor.
     */
    public static void remove(OfflineItem item) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();

        if (db == null)
            return;

        try {
            db.delete("sync_history", "vgtype=? and vgid=? and vid=? and platform=? and UID=? and oper=?",
                      new String[] { String.valueOf(item.status),
                                     String.valueOf(item.size),
                                     item.title,
                                     String.valueOf(item.itemType),
                                     item.fileName,
                                     String.valueOf(item.count) });
        } catch (Exception e) {
            DebugLog.logError(TAG, "remove", e);
        }
    }

    /**
     * Returns at once and runs on the shared executor, sending one request per row in turn.
     */
    public static void syncPending() {
        ExecutorUtils.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                for (final OfflineItem entity : loadAll()) {
                    String url = null;
                    // Operation 0 uploads a single entry as a one-element JSON array. Keys such as
                    // encodeVid and folderId are filled from the mapped fields, so encodeVid gets
                    // the stored vid column.
                    if (entity.count == 0) {
                        // With no network, url stays null and the row waits for a later call.
                        if (CommonUtil.isNetworkAvailable()) {
                            JSONArray array = new JSONArray();
                            JSONObject item = new JSONObject();
                            item.put("encodeVid", entity.title);
                            item.put("vName", entity.vid);
                            item.put("folderId", entity.size);
                            item.put("folderType", entity.status);
                            item.put("folderName", entity.path);
                            item.put("playTimeLength", entity.progress);
                            item.put("videoTimeLength", entity.quality);
                            item.put("imageUrl", entity.playUrl);
                            item.put("lastPlayTime", entity.createTime);
                            array.add(item);
                            url = SokuApi.playHistoryUploadUrl(entity.itemType, entity.fileName,
                                                               array);
                        }
                    } else if (entity.count == 1){
                        if (CommonUtil.isNetworkAvailable()) {
                            JSONArray array = new JSONArray();
                            JSONObject item = new JSONObject();
                            item.put("encodeVid", entity.title);
                            item.put("folderId", entity.size);
                            item.put("folderType", entity.status);
                            array.add(item);
                            url = SokuApi.playHistoryDeleteUrl(entity.itemType, entity.fileName,
                                                               array);
                        }
                    } else {
                        // Rows with any other operation are dropped without a request.
                        remove(entity);
                    }

                    // continue also skips the pause, so only requests that were attempted are
                    // spaced apart.
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    
                    // The client is created inside try and checked for null in finally, so a
                    // failure while building it does not cause a second exception during shutdown.
                    // Both timeouts are 10 seconds.
                    HttpClient httpClient = null;
                    try {
                        httpClient = new DefaultHttpClient();
                        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
                                                            10000);
                        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
                                                            10000);
                        httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                                                            HttpVersion.HTTP_1_1);
                        HttpGet request = new HttpGet(url);
                        HttpResponse response = httpClient.execute(request);
                        HttpEntity entityResp = response.getEntity();
                        String respJson = EntityUtils.toString(entityResp, HTTP.UTF_8);
                        JSONObject resp = JSON.parseObject(respJson);
                        // Success means a JSON body whose code is 1. Anything else, including an
                        // empty or unparsable body or a network error swallowed by the catch,
                        // leaves the row for the next pass.
                        if (resp.containsKey("code")
                            && resp.getIntValue("code") == 1) {
                            // The row is deleted by key without comparing its contents, so
                            // whatever row holds that key at this moment is removed.
                            remove(entity);
                        }
                    } catch (Exception e) {

                    } finally {
                        if (httpClient != null) {
                            httpClient.getConnectionManager().shutdown();
                        }
                    }
                    try {
                        // A 60 ms pause between requests; an interrupt only cuts it short.
                        Thread.sleep(60);
                    } catch (InterruptedException e) {

                    }
                }
            }
        });
    }

}
