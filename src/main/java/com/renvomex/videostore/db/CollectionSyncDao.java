/*
 * Queues collection (follow) changes for each platform account in the sync_collection table and
 * later replays them to the server. save writes one row per show, type, platform, user ID and
 * operation, replacing any earlier row with that key. syncPending reads all rows on a background
 * executor, sends operation 0 rows as uploads and operation 1 rows as deletes, and drops rows with
 * any other operation. A row leaves the queue only once the server answers with code 1 and the row
 * still matches what was sent, so a change saved while a request is in flight stays queued for the
 * next pass.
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
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.ShowInfo;
import com.renvomex.videostore.entity.VideoType;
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

/**
 * All members are static and reach the database through DatabaseHelper2.getInstance(), so callers
 * never need an instance.
 */
public class CollectionSyncDao {
    private static final String TAG = CollectionSyncDao.class.getSimpleName();

    /**
     * The columns cid, type, platform, UID and oper together form the key that save, remove and
     * removeIfUnchanged match on. _id is only the SQLite row id, and no unique constraint enforces
     * that key. IF NOT EXISTS lets this run on a database that already has the table.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sync_collection ("
                + "_id INTEGER PRIMARY KEY, "
                + "cid INTEGER, "
                + "name VARCHAR, "
                + "image VARCHAR, "
                + "platform INTEGER, "
                + "ltime INTEGER, "
                + "cad INTEGER, "
                + "surl VARCHAR, "
                + "ad INTEGER, "
                + "push INTEGER, "
                + "isout INTEGER, "
                + "UID VARCHAR, "
                + "over INTEGER, "
                + "ds VARCHAR, "
                + "sid INTEGER,"
                + "oper INTEGER, "
                + "type INTEGER"
                + ")");
    }

    /**
     * Old versions 1, 2 and 3 fall through to a drop and recreate, which discards any changes
     * still queued. Any other old version leaves the table as it is.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion) {
        switch (oldVersion) {
            case 1:
            case 2:
            case 3:
                db.execSQL("DROP TABLE IF EXISTS sync_collection");
                createTable(db);
            default:
                break;
        }
    }

    /**
     * Stores the entity as a pending operation for the signed-in user of the given platform;
     * syncPending sends operation 0 as an upload and 1 as a delete. Returns without writing when
     * there is no database or no platform.
     */
    public static void save(CollectionEntity entity, Platform platform, int operation) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();

        if (db == null || platform == null)
            return;

        try {
            db.beginTransaction();
            // Deleting the row with the same key first makes a repeated save replace the queued
            // change instead of adding a second copy. If the insert throws, endTransaction runs
            // without setTransactionSuccessful, so the delete is rolled back too.
            db.delete("sync_collection", "cid=? and type=? and platform=? and UID=? and oper=?",
                    new String[] { String.valueOf(entity.mId),
                                   String.valueOf(entity.mType),
                                   String.valueOf(platform.getId()),
                                   platform.getDb().getUserId(),
                                   String.valueOf(operation) });
            ContentValues values = new ContentValues();
            values.put("cid", entity.mId);
            values.put("name", entity.mName);
            values.put("image", entity.mImageUrl);
            values.put("type", entity.mType);
            values.put("ltime", entity.mLastUpdateTime);
            // SQLite has no boolean type, so flags are stored as 1 or 0, and fromCursor reads them
            // back by comparing with 1.
            values.put("push", entity.mPush ? 1 : 0);
            values.put("cad", entity.mCanAutoDownload ? 1 : 0);
            values.put("ad", entity.mAutoDownload ? 1 : 0);
            values.put("isout", entity.mIsOutside ? 1 : 0);
            values.put("sid", entity.mSiteId);
            values.put("surl", entity.mSiteUrl);
            values.put("over", entity.mIsOver ? 1 : 0);
            values.put("ds", entity.mSummary);
            values.put("platform", platform.getId());
            values.put("UID", platform.getDb().getUserId());
            values.put("oper", operation);
            db.insert("sync_collection",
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
     * Maps a row onto ShowInfo fields whose names differ from the columns: cad goes to isFollowed,
     * push to isHidden, ltime to totalVv, surl to lastTitle, sid to sortIndex, platform to cateId
     * and oper to sourceType. syncPending, remove and removeIfUnchanged rely on this same pairing
     * to rebuild the request and the delete key. If a read fails, the partly filled object is
     * still returned.
     */
    private static ShowInfo fromCursor(Cursor cursor) {
        ShowInfo entity = new ShowInfo();
        try {
            entity.showId = cursor.getLong(cursor.getColumnIndex("cid"));
            entity.showName = cursor.getString(cursor.getColumnIndex("name"));
            entity.coverUrl = cursor.getString(cursor.getColumnIndex("image"));
            entity.type = cursor.getInt(cursor.getColumnIndex("type"));
            entity.isFollowed = cursor.getInt(cursor.getColumnIndex("cad")) == 1;
            entity.isOffline = cursor.getInt(cursor.getColumnIndex("ad")) == 1;
            entity.isHidden = cursor.getInt(cursor.getColumnIndex("push")) == 1;
            entity.totalVv = cursor.getLong(cursor.getColumnIndex("ltime"));
            entity.sortIndex = cursor.getInt(cursor.getColumnIndex("sid"));
            entity.lastTitle = cursor.getString(cursor.getColumnIndex("surl"));
            entity.allowDownload = cursor.getInt(cursor.getColumnIndex("over")) == 1;
            entity.description = cursor.getString(cursor.getColumnIndex("ds"));
            entity.isSelected = cursor.getInt(cursor.getColumnIndex("isout")) == 1;
            entity.cateId = cursor.getInt(cursor.getColumnIndex("platform"));
            entity.userId = cursor.getString(cursor.getColumnIndex("UID"));
            entity.sourceType = cursor.getInt(cursor.getColumnIndex("oper"));
        } catch (Exception e) {
            DebugLog.logError(TAG, "getSyncCollectionEntity", e);
        }
        return entity;
    }

    /**
     * Returns every queued row in whatever order SQLite yields, with no filter by user or
     * platform. An unavailable database gives an empty list, and a failure part-way through keeps
     * the rows already read.
     */
    public static List<ShowInfo> loadAll() {
        List<ShowInfo> list = new LinkedList<ShowInfo>();
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();

        if (db == null) {
            return list;
        }

        Cursor cursor = null;
        try {
            cursor = db.query(false, "sync_collection",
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
     * Deletes by the same five-column key that save uses, taking the values from a ShowInfo built
     * by fromCursor, so platform comes from cateId and operation from sourceType. Errors are only
     * logged.
     */
    public static void remove(ShowInfo info) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();

        if (db == null)
            return;

        try {
            db.delete("sync_collection",
                      "cid=? and type=? and platform=? and UID=? and oper=?",
                      new String[] { String.valueOf(info.showId),
                                     String.valueOf(info.type),
                                     String.valueOf(info.cateId),
                                     info.userId,
                                     String.valueOf(info.sourceType) });
        } catch (Exception e) {
            DebugLog.logError(TAG, "remove", e);
        }
    }

    /**
     * Removes the queued row only if it still holds the data that was sent.
     */
    private static void removeIfUnchanged(ShowInfo sent) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();

        if (db == null)
            return;

        Cursor cursor = null;
        try {
            db.beginTransaction();
            cursor = db.query("sync_collection", null,
                              "cid=? and type=? and platform=? and UID=? and oper=?",
                              new String[] { String.valueOf(sent.showId),
                                             String.valueOf(sent.type),
                                             String.valueOf(sent.cateId),
                                             sent.userId,
                                             String.valueOf(sent.sourceType) },
                              null, null, null);
            // Only the first matching row is compared; if no row matches, nothing is deleted.
            if (cursor.moveToFirst()) {
                ShowInfo row = fromCursor(cursor);
                // The key columns already matched in the query, so only the payload fields are
                // compared. For example, if the user turns push on after loadAll read the row,
                // save replaces the row with push 1. row.isHidden then differs from sent.isHidden,
                // and the newer row stays queued.
                if (TextUtils.equals(row.showName, sent.showName)
                    && TextUtils.equals(row.coverUrl, sent.coverUrl)
                    && TextUtils.equals(row.lastTitle, sent.lastTitle)
                    && TextUtils.equals(row.description, sent.description)
                    && row.isFollowed == sent.isFollowed
                    && row.isOffline == sent.isOffline
                    && row.isHidden == sent.isHidden
                    && row.totalVv == sent.totalVv
                    && row.sortIndex == sent.sortIndex
                    && row.allowDownload == sent.allowDownload
                    && row.isSelected == sent.isSelected) {
                    remove(sent);
                }
            }
            // The transaction wraps the read and the conditional delete so that they commit
            // together, whether or not a row was removed.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLog.logError(TAG, "removeIfUnchanged", e);
        } finally {
            ListUtils.closeCursor(cursor);
            db.endTransaction();
        }
    }

    /**
     * Returns at once, and the work runs on the shared executor. Queued rows are sent one at a
     * time, each in its own GET request.
     */
    public static void syncPending() {
        ExecutorUtils.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                for (final ShowInfo entity : loadAll()) {
                    String url = null;
                    // Operation 0 sends the full entry as a one-element JSON array. It uses the
                    // same short keys as the table columns, plus st, the style looked up from
                    // VideoType.typeStyles by type.
                    if (entity.sourceType == 0) {
                        // Without a network, url stays null and the row is kept for a later call.
                        if (CommonUtil.isNetworkAvailable()) {
                            JSONArray array = new JSONArray();
                            JSONObject item = new JSONObject();
                            item.put("id", entity.showId);
                            item.put("type", entity.type);
                            item.put("name", entity.showName);
                            item.put("url", entity.coverUrl);
                            item.put("cad", entity.isFollowed ? 1 : 0);
                            item.put("ad", entity.isOffline ? 1 : 0);
                            item.put("push", entity.isHidden ? 1 : 0);
                            item.put("ltime", entity.totalVv);
                            item.put("sid", entity.sortIndex);
                            item.put("surl", entity.lastTitle);
                            item.put("ds", entity.description);
                            item.put("over", entity.allowDownload ? 1 : 0);
                            item.put("isout", entity.isSelected ? 1 : 0);
                            item.put("st", VideoType.typeStyles.get(entity.type));
                            array.add(item);
                            url = SokuApi.followUploadUrl(entity.cateId, entity.userId,
                                                          array);
                        }
                    } else if (entity.sourceType == 1){
                        if (CommonUtil.isNetworkAvailable()) {
                            JSONArray array = new JSONArray();
                            JSONObject item = new JSONObject();
                            item.put("id", entity.showId);
                            item.put("type", entity.type);
                            item.put("st", VideoType.typeStyles.get(entity.type));
                            array.add(item);
                            url = SokuApi.followDeleteUrl(entity.cateId, entity.userId,
                                                          array);
                        }
                    } else {
                        // Any other operation is never sent: the row is dropped, and the null url
                        // skips the request.
                        remove(entity);
                    }

                    // continue also skips the pause below, so only requests that were actually
                    // attempted are spaced apart.
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }
                    
                    // A new client is created for each row and shut down in finally, so no
                    // connection outlives that row's request. Both the connect and the read
                    // timeouts are 10 seconds.
                    HttpClient httpClient = new DefaultHttpClient();
                    try {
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
                        // Only a JSON body whose code is 1 counts as success. Any other code, an
                        // unparsable body or a network error is swallowed by the catch and leaves
                        // the row queued.
                        if (resp.containsKey("code")
                            && resp.getIntValue("code") == 1) {
                            // removeIfUnchanged is used so that a newer save made during the
                            // request is not deleted along with the sent data.
                            removeIfUnchanged(entity);
                        }
                    } catch (Exception e) {

                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                    try {
                        // The 60 ms pause spaces out consecutive requests; an interrupt only ends
                        // the pause early, and the loop goes on.
                        Thread.sleep(60);
                    } catch (InterruptedException e) {

                    }
                }
            }
        });
    }

}
