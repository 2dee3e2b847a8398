/*
 * Keeps a local play history in the SQLite table play_history and keeps it in step with a server
 * copy for the logged-in platform account. Every database access goes through the DatabaseHelper2
 * singleton, and rows are mapped to VideoInfo by getVideoInfo. Local writes upsert by vid. Changes
 * bound for the server are queued with HistorySyncDao.save, using flag 0 for saved history and 1
 * for removals, and then pushed with syncPending on the shared executor. syncHistoryWithServer
 * downloads every page of server history and merges it into the table, skipping entries still
 * queued in HistorySyncDao, then publishes "notification:history". The query and update methods
 * log exceptions and return false, 0, an empty result or null instead of throwing.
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
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.entity.OfflineItem;
import com.renvomex.videostore.entity.VideoInfo;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.ExecutorUtils;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.SokuApi;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 播放历史
 */
public final class PlayHistoryDb {

    /**
     * Log tag passed to every DebugLog.logError call in this class.
     */
    private static final String TAG = PlayHistoryDb.class.getSimpleName();

    /**
     * IF NOT EXISTS makes repeated calls harmless. vid has no UNIQUE constraint, so one row per
     * vid holds only because addToPlayHistory checks before inserting.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS play_history" +
                " (_id INTEGER PRIMARY KEY, title VARCHAR, vid VARCHAR," +
                " vgid INTEGER, vgtype INTEGER, vgName VARCHAR," +
                " showid VARCHAR, playTime INTEGER," +
                " duration INTEGER, lastPlayTime INTEGER, isStage INTEGER, vImage VARCHAR, stage INTEGER)");
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void init() {
    }

    /**
     * 插入 播放历史表
     */
    public static synchronized void addToPlayHistory(String vid, long vgid, int vgtype,
                                                     String vgName, String picUrl, int playTime,
                                                     String title, String showid, int duration, int isStage, int stage, long lastPlayTime) {
        // TextUtils.isEmpty already returns true for null, so null and "" are both dropped without
        // touching the database.
        if (vid == null || TextUtils.isEmpty(vid)) {
            return; // 不插入 播放历史表
        }

        // If the helper yields no database, the call silently does nothing.
        final SQLiteDatabase db = DatabaseHelper2.getInstance()
                .getWritableDatabase();
        if (db != null) {
            try {
                boolean isExist = false;
                Cursor c = null;
                try {
                    // Select-then-write upsert: the class-level synchronized lock stops two
                    // callers in this process from both seeing no row and inserting duplicates for
                    // the same vid.
                    c = db.rawQuery("select 1 from play_history where vid=?", new String[] { vid });
                    if (c != null) {
                        isExist = c.getCount() > 0;
                    }
                } finally {
                    ListUtils.release(c);
                }
                ContentValues values = new ContentValues();
                values.put("title", title);
                values.put("vid", vid);
                values.put("vgid", vgid);
                values.put("vgtype", vgtype);
                values.put("vgName", vgName);
                values.put("vImage", picUrl);
                // An empty showid falls back to vid, so getLatestPlayHistory's "vid=? or showid=?"
                // still finds the row when looked up by vid.
                values.put("showid", TextUtils.isEmpty(showid) ? vid : showid);
                values.put("playTime", playTime);
                values.put("duration", duration);
                values.put("lastPlayTime", lastPlayTime);
                values.put("isStage", Integer.valueOf(isStage));
                values.put("stage", Integer.valueOf(stage));
                // The update rewrites every column of every row with this vid, including
                // lastPlayTime, so the newest call always wins.
                if (isExist) {
                    db.update("play_history", values, "vid=?", new String[] { vid });
                } else {
                    db.insert("play_history", null, values);
                }

            } catch (Exception e) {
                DebugLog.logError(TAG, "addToPlayHistory", e);
            }
        }
    }

    /**
     * All three keys must match, so a row is kept if its stored group id or type differs from the
     * arguments. Returns true only when at least one row was deleted.
     */
    public static boolean deletePlayHistoryByVid(String vid, int vgtype, long vgid) {
        final SQLiteDatabase db = DatabaseHelper2.getInstance()
                .getWritableDatabase();
        boolean removed = false;
        if (db != null) {
            try {
                removed = db.delete("play_history", "vgtype=? and vgid=? and vid=?",
                        new String[] { String.valueOf(vgtype), String.valueOf(vgid), vid }) > 0;
            } catch (Exception e) {
                DebugLog.logError(TAG, "deletePlayHistoryByVid", e);
            }
        }
        return removed;
    }

    /**
     * Returns false both for an already empty table and for a failed delete, so callers can't tell
     * the two apart.
     */
    public static boolean deleteAll() {
        final SQLiteDatabase db = DatabaseHelper2.getInstance()
                .getWritableDatabase();
        boolean removed = false;
        if (db != null) {
            try {
                removed = db.delete("play_history", null, null) > 0;
            } catch (Exception e) {
                DebugLog.logError(TAG, "deleteAll", e);
            }
        }
        return removed;
    }

    /**
     * Reads the row the cursor is on, looking up each column by name. If a read throws, the partly
     * filled VideoInfo is still returned rather than null. The group id, name and type columns
     * land in the mVideoGroup* fields.
     */
    private static VideoInfo getVideoInfo(Cursor cursor) {
        VideoInfo video = new VideoInfo();
        try {
            video.title = cursor.getString(cursor.getColumnIndex("title"));
            video.vid = cursor.getString(cursor.getColumnIndex("vid"));
            video.showid = cursor.getString(cursor.getColumnIndex("showid"));
            video.playTime = cursor.getInt(cursor.getColumnIndex("playTime"));
            video.duration = cursor.getInt(cursor.getColumnIndex("duration"));
            video.lastPlayTime = cursor.getLong(cursor.getColumnIndex("lastPlayTime"));
            video.isStage = cursor.getInt(cursor.getColumnIndex("isStage"));
            video.stage = cursor.getInt(cursor.getColumnIndex("stage"));

            video.mVideoGroupId = cursor.getLong(cursor.getColumnIndex("vgid"));
            video.mVideoGroupName = cursor.getString(cursor.getColumnIndex("vgName"));
            video.mVideoGroupType = cursor.getInt(cursor.getColumnIndex("vgtype"));
            video.imageURL = cursor.getString(cursor.getColumnIndex("vImage"));
        } catch (Exception e) {
            DebugLog.logError(TAG, "getVideoInfo", e);
        }
        return video;
    }

    /**
     * 历史数量
     */
    public static int getAllPlayHistoryCount() {
        Cursor cursor = null;
        int count = 0;
        final SQLiteDatabase db = DatabaseHelper2.getInstance()
                .getReadableDatabase();
        if (db != null) {
            try {
                // _id is the integer primary key, so count(_id) equals the total row count. The
                // result stays 0 when the database is missing or the query fails.
                cursor = db.rawQuery("select count(_id) from play_history", null);
                if (cursor != null && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "getAllPlayHistoryCount", e);
            } finally {
                ListUtils.release(cursor);
            }
        }
        return count;
    }

    /**
     * 全部历史记录
     */
    public static List<VideoInfo> getAllPlayHistory() {
        // Rows come back newest first by lastPlayTime. If reading fails partway, the rows
        // collected so far are still returned.
        final List<VideoInfo> list = new ArrayList<VideoInfo>();
        Cursor cursor = null;
        final SQLiteDatabase db = DatabaseHelper2.getInstance()
                .getReadableDatabase();
        if (db != null) {
            try {
                cursor = db.query(false, "play_history", null, null, null, null, null,
                        "lastPlayTime desc", null);

                while (cursor.moveToNext()) {
                    VideoInfo video = getVideoInfo(cursor);

                    list.add(video);
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "getAllPlayHistory", e);
            } finally {
                ListUtils.release(cursor);
            }
        }
        return list;
    }

    /**
     * Starts from an empty VideoInfo, so an empty table yields a blank object, never null. The row
     * limit is appended to the orderBy string instead of being passed as the limit argument.
     */
    public static VideoInfo getMostRecentHistory() {
        Cursor cursor = null;
        VideoInfo video = new VideoInfo();
        final SQLiteDatabase db = DatabaseHelper2.getInstance()
                .getReadableDatabase();
        if (db != null) {
            try {
                cursor = db.query(false, "play_history", null, null, null, null, null,
                        "lastPlayTime desc limit 1", null);

                if (cursor.moveToNext()) {
                    video = getVideoInfo(cursor);
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "getAllPlayHistory", e);
            } finally {
                ListUtils.release(cursor);
            }
        }
        return video;
    }

    //检测是否有最新的历史记录
    public static List<VideoInfo> getRecentPlayHistory() {
        // Same query as getMostRecentHistory but with the limit passed as "1", so the list holds
        // zero or one entry.
        final List<VideoInfo> list = new ArrayList<>();
        Cursor cursor = null;
        final SQLiteDatabase db = DatabaseHelper2.getInstance()
                .getReadableDatabase();
        if (db != null) {
            try {
                cursor = db.query(false, "play_history", null, null, null, null, null,
                        "lastPlayTime desc", "1");

                while (cursor.moveToNext()) {
                    VideoInfo video = getVideoInfo(cursor);
                    list.add(video);
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "getAllPlayHistory", e);
            } finally {
                ListUtils.release(cursor);
            }
        }
        return list;
    }

    /**
     * Returns null when nothing matches. Because showid defaults to vid on insert, a lookup by vid
     * matches either column, and the newest match wins.
     */
    public static VideoInfo getLatestPlayHistory(String vid) {
        VideoInfo videoInfo = null;
        Cursor cursor = null;
        final SQLiteDatabase db = DatabaseHelper2.getInstance()
                .getReadableDatabase();
        if (db != null) {
            try {
                cursor = db.rawQuery("select * from play_history where vid=? or showid=? order by lastPlayTime desc",
                        new String[] { vid, vid });
                if (cursor != null && cursor.moveToFirst()) {
                    videoInfo = getVideoInfo(cursor);
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "getLatestPlayHistory", e);
            } finally {
                ListUtils.release(cursor);
            }
        }
        return videoInfo;
    }

    public static boolean existHistory(String vid) {
        boolean result = false;
        final SQLiteDatabase db = DatabaseHelper2.getInstance()
                .getReadableDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                // True when at least one row has this vid; false on a missing database or a query
                // error.
                cursor = db.rawQuery("select 1 from play_history where vid=?", new String[] { vid });
                if (cursor != null) {
                    result = cursor.getCount() > 0;
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "existHistory", e);
            } finally {
                ListUtils.release(cursor);
            }
        }
        return result;
    }

    public static boolean existHistoryForLook(String vid) {
        boolean result = false;
        final SQLiteDatabase db = DatabaseHelper2.getInstance()
                .getReadableDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                // Only rows last played at least 24 hours (86,400,000 ms) ago count. For example,
                // if now is 100,000,000 ms, rows with lastPlayTime up to 13,600,000 match. The
                // cutoff is concatenated into the SQL as a number, while vid is bound.
                cursor = db.rawQuery("select 1 from play_history where vid=? and lastPlayTime<="
                        + (System.currentTimeMillis() - 24 * 60 * 60 * 1000), new String[] { vid });
                if (cursor != null) {
                    result = cursor.getCount() > 0;
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, "existHistoryForLook", e);
            } finally {
                ListUtils.release(cursor);
            }
        }
        return result;
    }

    /**
     * 同步历史记录 <br/>
     * 
     * @param login
     *            true 将本地全部历史加入待同步记录并提交 false 清空本地表后从服务器拉取
     */
    public static synchronized void refreshHistory(boolean login) {
        // With login true, all work runs on the executor: every local row is queued, then pushed.
        // Otherwise the local table is cleared synchronously on the caller's thread, listeners are
        // notified of the empty history, and the server download runs in the background.
        if (login) {
            ExecutorUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // 更新 HistorySync
                    final List<VideoInfo> list = getAllPlayHistory();
                    for (VideoInfo video : list) {
                        // Flag 0 marks an entry to save on the server, in contrast to
                        // removeHistory's 1.
                        HistorySyncDao.save(video, MeFragment.getLoggedPlatform(), 0);
                    }
                    HistorySyncDao.syncPending();
                }
            });

        } else {
            deleteAll();
            EventCenter.getInstance().publish("notification:history", null);
            syncHistoryWithServer();
        }
    }

    /**
     * 在子线程保存待同步历史并提交
     */
    public static void uploadHistory(final VideoInfo videoInfo) {
        // Queues one entry with flag 0 and pushes the pending queue, both off the calling thread.
        ExecutorUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                HistorySyncDao.save(videoInfo, MeFragment.getLoggedPlatform(), 0);
                HistorySyncDao.syncPending();
            }
        });
    }

    private static void syncHistoryWithServer() {
        ExecutorUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // With no logged-in platform the task does nothing, so no download and no
                // notification.
                final Platform logged = MeFragment.getLoggedPlatform();
                if (logged != null) {
                    // Despite its name, this list holds the local rows. Each server item removes
                    // its local match from it, so afterwards it holds only local-only rows.
                    final List<VideoInfo> remote = getAllPlayHistory();// 本地记录
                    final List<OfflineItem> backup = HistorySyncDao.loadAll();// 历史同步记录
                    int page = 1;
                    final List<VideoInfo> servers = new LinkedList<VideoInfo>();
                    int total = 1;
                    boolean hasChanged = false;
                    try {
                        // total starts at 1, so page 1 is always fetched. page++ sends the current
                        // page and then advances. With a paginator total of 3, pages 1, 2 and 3
                        // are fetched. If data is null, total keeps its last value.
                        do {
                            // A fresh client is built for each page and its connection manager is
                            // shut down in finally, even when the request throws.
                            HttpClient httpClient = new DefaultHttpClient();
                            String result;
                            try {
                                httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10 * 1000);
                                httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 10 * 1000);

                                httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                                // The request uses the current page number, then advances it for
                                // the loop test.
                                HttpGet httpGet = new HttpGet(SokuApi.playHistoryDownloadUrl(logged.getId(), logged.getDb().getUserId(), page++));
                                HttpResponse response = httpClient.execute(httpGet);
                                result = EntityUtils.toString(response.getEntity(), "UTF-8");
                            } finally {
                                httpClient.getConnectionManager().shutdown();
                            }
                            JSONObject jsonObject = JSON.parseObject(result);
                            // A code of 0 aborts the whole download through the outer catch, so no
                            // merge happens and nothing is published.
                            if (jsonObject.getIntValue("code") == 0) {
                                throw new RuntimeException("code is error");
                            }
                            if (!jsonObject.containsKey("data")) {
                                throw new RuntimeException("data is error");
                            }
                            JSONObject data = jsonObject.getJSONObject("data");
                            // A null data object adds nothing and leaves total as it was.
                            if (data != null) {
                                final JSONArray array = data.getJSONArray("datas");
                                final int size = array.size();
                                for (int i = 0; i < size; i++) {
                                    JSONObject histObject = array.getJSONObject(i);
                                    final VideoInfo info = new VideoInfo();
                                    info.vid = histObject.getString("encodeVid");
                                    info.mVideoGroupId = histObject.getLongValue("folderId");
                                    info.mVideoGroupType = histObject.getIntValue("folderType");
                                    info.mVideoGroupName = histObject.getString("folderName");
                                    info.imageURL = histObject.getString("imageUrl");

                                    info.playTime = (histObject.getIntValue("playTimeLength"));// 播放进度
                                    info.title = histObject.getString("vName");
                                    info.duration = (histObject.getIntValue("videoTimeLength"));// 总时长
                                    info.lastPlayTime = (histObject.getLongValue("lastPlayTime"));

                                    servers.add(info);
                                }
                                // paginator 返回分页
                                total = data.getJSONObject("paginator").getIntValue("total");
                            }
                        } while (page <= total);

                        // Re-reads the logged platform after the download. If the user or platform
                        // changed meanwhile, the downloaded data is discarded instead of being
                        // merged into another account's history.
                        final Platform l = MeFragment.getLoggedPlatform();
                        if (l != null && TextUtils.equals(l.getName(), logged.getName())
                                && TextUtils.equals(l.getDb().getUserId(), logged.getDb().getUserId())) {
                            // 替换本次已变更到服务器的数据 防止waiting 数据覆盖
                            for (VideoInfo video : servers) {
                                // Walks backwards so remove(i) can't shift indices not yet
                                // visited. Only the first matching local row is removed per server
                                // item.
                                for (int i = remote.size() - 1; i >= 0; i--) {
                                    VideoInfo one = remote.get(i);
                                    if (video.mVideoGroupId == one.mVideoGroupId
                                            && video.mVideoGroupType == one.mVideoGroupType
                                            && TextUtils.equals(video.vid, one.vid)) {
                                        remote.remove(i);
                                        break;
                                    }
                                }
                                boolean synced = true;
                                // 已变更到服务器的数据 不应该保存
                                for (OfflineItem item : backup) {
                                    // Only queued removals (count 1, the flag used by
                                    // removeHistory) matter here. Of these, only ones whose size,
                                    // status and title equal the group id, group type and vid, and
                                    // whose itemType and fileName equal the platform id and user
                                    // id, block the server entry.
                                    if (item.count != 1) {
                                        continue;
                                    }

                                    if (item.size == video.mVideoGroupId && item.status == video.mVideoGroupType
                                            && TextUtils.equals(item.title, video.vid)
                                            && l.getId() == item.itemType
                                            && TextUtils.equals(l.getDb().getUserId(), item.fileName)) {
                                        // A removal is still queued for this entry, so re-adding
                                        // it locally would undo the user's delete.
                                        synced = false;
                                        break;
                                    }
                                }
                                if (!synced) {
                                    continue;
                                }
                                hasChanged = true;
                                // Passing an empty showid makes the stored showid the vid. isStage
                                // and stage are reset to 0 because the server data doesn't carry
                                // them.
                                PlayHistoryDb.addToPlayHistory(video.vid, video.mVideoGroupId, video.mVideoGroupType,
                                        video.mVideoGroupName, video.imageURL, video.playTime, video.title, "", video.duration, 0, 0, video.lastPlayTime);
                            }

                            // 针对只在本地的历史 可以删除
                            for (VideoInfo one : remote) {// 本地记录
                                boolean unsynced = false;
                                // 此时待提交到服务的历史记录 不应该删除
                                for (OfflineItem item : backup) {
                                    // Here only queued saves (count 0) matter: a local row waiting
                                    // to be uploaded must survive even though the server doesn't
                                    // have it yet.
                                    if (item.count != 0) {
                                        continue;
                                    }

                                    if (item.size == one.mVideoGroupId && item.status == one.mVideoGroupType
                                            && TextUtils.equals(item.title, one.vid)
                                            && l.getId() == item.itemType
                                            && TextUtils.equals(l.getDb().getUserId(), item.fileName)) {
                                        unsynced = true;
                                        break;
                                    }
                                }
                                if (unsynced) {
                                    continue;
                                }
                                hasChanged = true;
                                // Local-only rows with nothing queued are treated as deleted on
                                // the server and removed locally.
                                PlayHistoryDb.deletePlayHistoryByVid(one.vid, one.mVideoGroupType, one.mVideoGroupId);
                            }
                        }
                    } catch (Exception e) {
                        // Rows already written or deleted before the exception stay changed, and
                        // the finally block still publishes if any were.
                        DebugLog.logError(TAG, e);
                    } finally {
                        // The three working lists are handed to ListUtils.release whether the
                        // merge finished or failed.
                        ListUtils.release(servers);
                        ListUtils.release(remote);
                        ListUtils.release(backup);
                        if (hasChanged) {
                            // 刷新视频历史
                            EventCenter.getInstance().publish("notification:history", null);
                        }
                    }
                }
            }
        });
    }

    /**
     * 删除播放历史
     */
    public static void removeHistory(final List<VideoInfo> removeList) {
        // Only queues the entries with flag 1 and pushes them; the local rows are not deleted
        // here.
        ExecutorUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // 更新 HistorySync
                for (VideoInfo video : removeList) {
                    HistorySyncDao.save(video, MeFragment.getLoggedPlatform(), 1);// 1为要提交到服务器的变动
                }
                HistorySyncDao.syncPending();
            }
        });
    }

    public synchronized static void syncHistoryIfStale() {
        // Throttles syncing to once per 1,800,000 ms (30 minutes). For example, a call 20 minutes
        // after the stored time returns at once.
        long l = SokuApp.getLongPref("history_sync_time");
        if (System.currentTimeMillis() - l < 1800000) {
            return;
        }
        // With no network the stored time is left unchanged, so the next call tries again.
        if (!CommonUtil.isNetworkAvailable()) {
            return;
        }
        // The timestamp is saved before the download starts, so a download that later fails still
        // blocks retries for 30 minutes.
        SokuApp.saveLong("history_sync_time", System.currentTimeMillis());
        syncHistoryWithServer();
        // Runs on the calling thread while the download runs on the executor, so the two have no
        // fixed order.
        HistorySyncDao.syncPending();
    }

}
