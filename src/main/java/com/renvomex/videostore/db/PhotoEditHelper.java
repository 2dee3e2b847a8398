/*
 * Stores records of saved photos and GIFs in the SQLite table photo_edit and reads them back as
 * PhotoInfo objects, with file_name serving in practice as each row's key. createTable builds the
 * table for a new database, and upgradeTable brings older tables up to the same column set.
 * savePhoto or savePhotoEdit inserts a row, and the update methods then move it through its flags:
 * for example, markUploaded sets is_upload to 1, and updateServerUrl fills server_url only once
 * that flag is set. Readers that return rows map each one through cursorToPhotoInfo, and three of
 * them delete rows whose file is gone from disk and queue a removal call. Exceptions from the
 * query, insert and update calls are caught and logged, so a failure shows up as an empty list,
 * null, zero or an unchanged row.
 */
package com.renvomex.videostore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.toolbox.d;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds no instance state: every member is static, and each call fetches the database from
 * DatabaseHelper2.getInstance(), so the photo_edit table is the only state the methods share. Only
 * savePhoto, savePhotoEdit and removeSinglePhoto are synchronized, on the class object; the other
 * reads and writes take no lock here.
 */
public final class PhotoEditHelper {

    private static final String TAG = PhotoEditHelper.class.getSimpleName();

    /**
     * Creates the full current column set in one statement, so a new table needs none of the ALTER
     * steps in upgradeTable. IF NOT EXISTS makes a second call a no-op, even when the existing
     * table lacks some columns. Under SQLite's type-name rules, LONG columns get NUMERIC affinity
     * and VARCHAR columns get TEXT affinity. file_name has no UNIQUE constraint, so nothing here
     * prevents two rows from sharing a name.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS photo_edit ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "video_group_id LONG, "
                + "photo_type INTEGER, "
                + "video_group_type INTEGER, "
                + "video_id TEXT, "
                + "video_name TEXT, "
                + "video_episode_collected TEXT, "
                + "time LONG, "
                + "plimits INTEGER, "
                + "gif_photo_count INTEGER, "
                + "start_time LONG, " // 视频开始时间
                + "end_time LONG, " // 视频结束时间
                + "publish_time LONG, " // gif的发布时间
                + "quality INTEGER, " // gif图的质量
                + "file_name TEXT, " // 文件名
                + "server_url TEXT, " // 服务器URL
                + "is_upload INTEGER, " // 是否已经上传
                + "is_edit INTEGER, " // 是否已经编辑
                + "is_share INTEGER, " // 是否已经分享了
                + "gif_animation_time INTEGER, " // Gif动画帧的间隔时间，单位毫秒
                + "gif_show_image TEXT, "
                + "width INTEGER, " // GIF的宽度
                + "height INTEGER, " // GIF的高度
                + "Recommend INTEGER, " // 是否被推荐
                + "edit_content TEXT, " // 标记内容
                + "lool_count LONG, " // 浏览数（播放数）
                + "platform INTEGER, " // 平台
                + "UID VARCHAR, " // 唯一ID
                + "nickname VARCHAR, " // 用户昵称
                + "avatar VARCHAR, " // 用户头像
                + "introduction VARCHAR, " // 描述
                + "tagInfo VARCHAR, "
                + "anonymous INTEGER, " // 是否匿名
                + "addSource INTEGER, " // 添加源头
                + "zan_count LONG" // zan数
                + ")");
    }

    /**
     * Brings a table created under an older schema number up to the createTable column set. The
     * cases fall through: version 1 creates the full table and then runs the checks for versions 2
     * to 4, which find every column already present and add nothing. Any version outside 1 to 4
     * matches no case and leaves the table as it is.
     */
    public static void upgradeTable(SQLiteDatabase db, int version) {
        switch (version) {
        case 1:
            // Matches the createTable statement column for column; a column added to one and not
            // the other would leave fresh and upgraded tables with different shapes.
            db.execSQL("CREATE TABLE IF NOT EXISTS photo_edit ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "video_group_id LONG, "
                    + "photo_type INTEGER, "
                    + "video_group_type INTEGER, "
                    + "video_id TEXT, "
                    + "video_name TEXT, "
                    + "video_episode_collected TEXT, "
                    + "time LONG, "
                    + "plimits INTEGER, "
                    + "gif_photo_count INTEGER, "
                    + "start_time LONG, " // 视频开始时间
                    + "end_time LONG, " // 视频结束时间
                    + "publish_time LONG, " // gif的发布时间
                    + "quality INTEGER, " // gif图的质量
                    + "file_name TEXT, " // 文件名
                    + "server_url TEXT, " // 服务器URL
                    + "is_upload INTEGER, " // 是否已经上传
                    + "is_edit INTEGER, " // 是否已经编辑
                    + "is_share INTEGER, " // 是否已经分享了
                    + "gif_animation_time INTEGER, " // Gif动画帧的间隔时间，单位毫秒
                    + "gif_show_image TEXT, "
                    + "width INTEGER, " // GIF的宽度
                    + "height INTEGER, " // GIF的高度
                    + "Recommend INTEGER, " // 是否被推荐
                    + "edit_content TEXT, " // 标记内容
                    + "lool_count LONG, " // 浏览数（播放数）
                    + "platform INTEGER, " // 平台
                    + "UID VARCHAR, " // 唯一ID
                    + "nickname VARCHAR, " // 用户昵称
                    + "avatar VARCHAR, " // 用户头像
                    + "introduction VARCHAR, " // 描述
                    + "tagInfo VARCHAR, "
                    + "anonymous INTEGER, " // 是否匿名
                    + "addSource INTEGER, " // 添加源头
                    + "zan_count LONG" // zan数
                    + ")");
        // 继续执行：补齐旧表中缺少的字段
        case 2:
        case 3:
        case 4:
            // Each ALTER is guarded by checkColumnExists because SQLite rejects ADD COLUMN for a
            // name that already exists, and that error would abort the upgrade. With the guards,
            // the block works on a table holding any subset of these thirteen columns; for
            // example, a table that already has Recommend and platform gains only the other
            // eleven.
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "Recommend")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN Recommend INTEGER"); 
            }
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "edit_content")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN edit_content TEXT"); 
            }
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "lool_count")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN lool_count LONG");
            }
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "platform")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN platform INTEGER");  
            }
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "UID")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN UID VARCHAR"); 
            }
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "nickname")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN nickname VARCHAR"); 
            }
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "avatar")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN avatar VARCHAR"); 
            }
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "introduction")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN introduction VARCHAR"); 
            }
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "tagInfo")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN tagInfo VARCHAR"); 
            }
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "anonymous")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN anonymous INTEGER");  
            }
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "addSource")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN addSource INTEGER");   
            }
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "zan_count")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN zan_count LONG");
            }
            // ADD COLUMN appends, so on an upgraded table publish_time ends up after zan_count
            // rather than in its createTable position. This does no harm, because
            // cursorToPhotoInfo looks up every column by name.
            if (!DatabaseHelper2.getInstance().checkColumnExists(
                    db, "photo_edit", "publish_time")) {
                db.execSQL("ALTER TABLE photo_edit ADD COLUMN publish_time LONG");
            }
            break;
        }
    }

    /**
     * 保存已拍的GIF图
     */
    public static synchronized void savePhoto(PhotoInfo info) {
        // Inserts a row for a newly captured item with fixed starting values: plimits 1, empty
        // edit_content and server_url, all three flags 0 and gif_animation_time 250, whatever the
        // PhotoInfo holds for those fields. lool_count and zan_count are not written, so they stay
        // NULL until updatePhoto sets them.
        DatabaseHelper2 helper = DatabaseHelper2.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Without a database the insert is skipped and only a debug line is logged; the caller
        // gets no signal that nothing was stored.
        if (db == null) {
            DebugLog.debug("dingding", "info" + info.getPhotoType());
            return;
        }
        try {
            ContentValues value = new ContentValues();
            value.put("photo_type", info.getPhotoType());
            value.put("video_group_id", info.getVideoGroupId());
            value.put("video_group_type", info.getVideoGroupType());
            value.put("video_id", info.getVideoId());
            value.put("video_name", info.getVideoName());
            value.put("video_episode_collected", info.getVideoEpisodeCollected());
            value.put("file_name", info.getFileName());
            value.put("time", info.getTime());
            value.put("plimits", 1);
            value.put("edit_content", "");
            value.put("gif_photo_count", info.getGifPhotoCount());
            value.put("start_time", info.getStartTime());
            value.put("end_time", info.getEndTime());
            value.put("publish_time", info.getPublishTime());
            value.put("quality", info.getQuality());
            // Stored as an empty string rather than NULL. getNeedSyncPhotos treats both as
            // missing, so the row becomes a sync candidate as soon as markUploaded sets is_upload
            // to 1.
            value.put("server_url", "");
            value.put("is_upload", 0);
            value.put("is_edit", 0);
            value.put("is_share", 0);
            value.put("gif_animation_time", 250);
            value.put("gif_show_image", info.getGifShowImage());
            value.put("width", info.getWidth());
            value.put("height", info.getHeight());
            value.put("Recommend", info.mIsRecommend);
            value.put("platform", info.mPlatform);
            value.put("anonymous", info.mAnonymous);
            value.put("addSource", info.mAddSource);
            value.put("UID", info.mUID);
            value.put("nickname", info.mNickname);
            value.put("avatar", info.mAvatar);
            value.put("introduction", info.mIntroduction);
            value.put("tagInfo", info.mTagInfo);
            // insertOrThrow throws on a failed insert instead of returning -1, so the failure
            // reaches the catch below and is logged. Calling this twice for one file adds a second
            // row with the same file_name, and later updates and deletes by file_name then affect
            // both rows.
            db.insertOrThrow("photo_edit", null, value);
        } catch (Exception e) {
            DebugLog.logError("PhotoEditHelper", "savePhoto", e);
        } finally {
            DebugLog.debug("dingding", "info" + info.getPhotoType());
        }
    }

    /**
     * Inserts a row using the caller's own values for plimits, edit_content, server_url,
     * is_upload, is_edit and gif_animation_time, which savePhoto fixes to defaults; only is_share
     * is forced to 0. Like savePhoto, it adds a row even when one with this file_name already
     * exists, and it writes neither lool_count nor zan_count.
     */
    public static synchronized void savePhotoEdit(PhotoInfo info) {
        DatabaseHelper2 helper = DatabaseHelper2.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null database makes the call a silent no-op; unlike savePhoto, it logs nothing.
        if(db != null){
            try {
                ContentValues value = new ContentValues();
                value.put("photo_type", info.getPhotoType());
                value.put("video_group_id", info.getVideoGroupId());
                value.put("video_group_type", info.getVideoGroupType());
                value.put("video_id", info.getVideoId());
                value.put("video_name", info.getVideoName());
                value.put("video_episode_collected", info.getVideoEpisodeCollected());
                value.put("file_name", info.getFileName());
                value.put("time", info.getTime());
                value.put("plimits", info.getLimit());
                value.put("edit_content", info.getEditContent());
                value.put("gif_photo_count", info.getGifPhotoCount());
                value.put("start_time", info.getStartTime());
                value.put("end_time", info.getEndTime());
                value.put("publish_time", info.getPublishTime());
                value.put("quality", info.getQuality());
                value.put("server_url", info.getServerUrl());
                value.put("is_upload", info.getIsUpload());
                value.put("is_edit", info.getIsEdit());
                value.put("is_share", 0);
                value.put("gif_animation_time", info.getGifAnimationTime());
                value.put("gif_show_image", info.getGifShowImage());
                value.put("width", info.getWidth());
                value.put("height", info.getHeight());
                value.put("Recommend", info.mIsRecommend);
                value.put("platform", info.mPlatform);
                value.put("anonymous", info.mAnonymous);
                value.put("addSource", info.mAddSource);
                value.put("UID", info.mUID);
                value.put("nickname", info.mNickname);
                value.put("avatar", info.mAvatar);
                value.put("introduction", info.mIntroduction);
                value.put("tagInfo", info.mTagInfo);
                db.insertOrThrow("photo_edit", null, value);
            } catch (Exception e) {
                DebugLog.logError("PhotoEditHelper", "savePhotoEdit", e);
            }
        }
    }

    /**
     * Deletes every row whose file_name matches, not just one, so duplicates left by repeated
     * inserts are removed together. A name with no match deletes nothing and raises no error.
     * getAllPhotos, getVideoPhotos and getImagePhotos call this while their own cursor over the
     * table is still open.
     */
    public static synchronized void removeSinglePhoto(String fileName) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        try {
            db.delete("photo_edit", "file_name=?",
                    new String[]{fileName});
        } catch (Exception e) {
            DebugLog.logError("PhotoEditHelper", "removeSinglePhoto", e);
        }
    }

    /**
     * 返回最新的一个
     */
    public static PhotoInfo getLastData() {
        // Picks the row with the largest time. The orderBy string carries the LIMIT clause, which
        // query appends after ORDER BY to form "ORDER BY time desc limit 1", so the loop runs at
        // most once. An empty table or a query error leaves photoInfo null, and the cursor is
        // closed in finally before either return hands the value back.
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        PhotoInfo photoInfo = null;
        try {
            cursor = db.query("photo_edit", null, null, null, null, null,
                    "time desc limit 1");
            while (cursor.moveToNext()) {
                photoInfo = cursorToPhotoInfo(cursor);
            }
            return photoInfo;
        } catch (Exception e) {
            DebugLog.logError("PhotoEditHelper", "getLastData", e);
        } finally {
            ListUtils.close(cursor);
        }
        return photoInfo;
    }

    /**
     * Finds the row for one file name. When duplicates exist, time desc with limit 1 picks the
     * newest; for example, rows with time 100 and 200 yield the one with 200. Returns null when
     * nothing matches or the query fails, and the error is logged under the tag getLastData.
     */
    public static PhotoInfo getPhotoByFileName(String fileName) {
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        PhotoInfo photoInfo = null;
        try {
            cursor = db.query("photo_edit", null, "file_name=? ", new String[]{
                    fileName}, null, null,
                    "time desc limit 1");
            while (cursor.moveToNext()) {
                photoInfo = cursorToPhotoInfo(cursor);
            }
            return photoInfo;
        } catch (Exception e) {
            DebugLog.logError("PhotoEditHelper", "getLastData", e);
        } finally {
            ListUtils.close(cursor);
        }
        return photoInfo;
    }

    /**
     * Collects uploaded rows of photo types 1 and 3 that were stored with anonymous 1, newest
     * first. Each result gets photoInfoSource set to 0; cursorToPhotoInfo never sets that field,
     * so objects from the other readers keep PhotoInfo's own default.
     */
    public static List<PhotoInfo> getAnonymousUploadedPhotos() {
        List<PhotoInfo> photoInfo = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "photo_edit",
                    null,
                    "(photo_type=1 or photo_type=3) and anonymous= 1 and is_upload=1",
                    null, null, null, "time desc");
            while (cursor.moveToNext()) {
                PhotoInfo info = cursorToPhotoInfo(cursor);
                info.photoInfoSource = 0;
                photoInfo.add(info);
            }
        } catch (Exception e) {
            DebugLog.logError("PhotoEditHelper", "getTenSecondsPhoto", e);
        } finally {
            ListUtils.close(cursor);
        }
        return photoInfo;
    }

    /**
     * Returns every uploaded row, of any photo_type, for one platform and UID; no orderBy is
     * passed, so the order is not specified. platform is an int, so the concatenated text is
     * digits only; for example, platform 2 gives "platform=2 and UID= ? and is_upload=1". uid is
     * bound instead, and String.valueOf turns a null uid into the text "null", which matches only
     * rows whose UID is literally that text.
     */
    public static List<PhotoInfo> getUploadedPhotos(int platform, String uid) {
        List<PhotoInfo> photoInfo = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "photo_edit",
                    null,
                    "platform=" + platform + " and UID= ? and is_upload=1",
                    new String[]{String.valueOf(uid)},
                    null, null, null);
            while (cursor.moveToNext()) {
                PhotoInfo info = cursorToPhotoInfo(cursor);
                photoInfo.add(info);
            }
        } catch (Exception e) {
            DebugLog.logError("PhotoEditHelper", "getTenSecondsPhoto", e);
        } finally {
            ListUtils.close(cursor);
        }
        return photoInfo;
    }

    /**
     * Uses the same filter as getUnuploadedCount, so for an unchanged table and no errors the list
     * size equals that count; rows come newest first.
     */
    public static List<PhotoInfo> getUnuploadedPhotos() {
        List<PhotoInfo> photoInfo = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "photo_edit",
                    null,
                    "(photo_type=1 or photo_type=3) and is_upload=0", null,
                    null, null, "time desc");
            while (cursor.moveToNext()) {
                PhotoInfo info = cursorToPhotoInfo(cursor);
                photoInfo.add(info);
            }
        } catch (Exception e) {
            DebugLog.logError("PhotoEditHelper", "getTenSecondsPhoto", e);
        } finally {
            ListUtils.close(cursor);
        }
        // Logged through logError even on success, under the tag dingding.
        DebugLog.logError("dingding", "photoInfo.size()==" + photoInfo.size());
        return photoInfo;
    }

    /**
     * Counts by fetching the matching rows and calling getCount rather than running COUNT(*); all
     * columns are selected, though none are read. Returns 0 when nothing matches or the query
     * throws.
     */
    public static int getUnuploadedCount() {
        int count = 0;
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    "photo_edit",
                    null,
                    "(photo_type=1 or photo_type=3) and is_upload=0", null,
                    null, null, null);
            count = cursor.getCount();
        } catch (Exception e) {
            DebugLog.logError("PhotoEditHelper", "getAllCollectionCount", e);
        } finally {
            ListUtils.close(cursor);
        }
        DebugLog.logError("dingding", "count==" + count);
        return count;
    }

    /**
     * 获取本地的图片
     */
    public static List<PhotoInfo> getLocalPhotos() {
        // Returns rows of photo types 0 and 2, newest first, straight from the table. Unlike
        // getImagePhotos, it neither checks that the files exist nor deletes rows.
        List<PhotoInfo> photoInfo = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("photo_edit", null, "photo_type=0 or photo_type=2",
                    null, null, null,
                    "time desc");
            while (cursor.moveToNext()) {
                PhotoInfo info = cursorToPhotoInfo(cursor);
                photoInfo.add(info);
            }
        } catch (Exception e) {
            DebugLog.logError("PhotoEditHelper", "getTenSecondsPhoto", e);
        } finally {
            ListUtils.close(cursor);
        }
        return photoInfo;
    }

    /**
     * 获取所有本地的图片(GIF图，视频Gif、拍摄图片)
     */
    public static List<PhotoInfo> getAllPhotos() {
        // Walks every row newest first and returns only those whose file is still on disk,
        // deleting the others as it goes, so a call can shrink the table. The directory checked
        // depends on the type: types 1 and 3 are looked up in gifCacheDir, and every other value,
        // including 0 and 2, in photoDir. For example, a type 2 row for a.jpg is kept only if
        // photoDir/a.jpg exists.
        List<PhotoInfo> photoInfo = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("photo_edit", null, null, null, null, null,
                    "time desc");
            while (cursor.moveToNext()) {
                PhotoInfo info = cursorToPhotoInfo(cursor);
                // 本地文件已不存在时，删除记录并通知服务器
                if (info.getPhotoType() == 1 || info.getPhotoType() == 3) {
                    File imgFile = new File(PhotoEditUtil.gifCacheDir, info.getFileName());
                    if (!imgFile.exists()) {
                        removeSinglePhoto(info.getFileName());
                        // Builds a d from SokuApi.removePhotoUrl for this file name and hands it
                        // to RequestManager's queue. The local row is already deleted whatever
                        // becomes of that request.
                        d r = new d(SokuApi.removePhotoUrl(info.getFileName()), null, null, (byte) 0);
                        RequestManager.getInstance().addToQueue(r);
                        // continue skips the add below, so a deleted row never appears in the
                        // result.
                        continue;
                    }
                }else {
                    // Reached for any photo_type other than 1 or 3, including values the other
                    // readers never select.
                    File imgFile = new File(PhotoEditUtil.photoDir, info.getFileName());
                    if (!imgFile.exists()) {
                        removeSinglePhoto(info.getFileName());
                        d r = new d(SokuApi.removePhotoUrl(info.getFileName()), null, null, (byte) 0);
                        RequestManager.getInstance().addToQueue(r);
                        continue;
                    }
                }
                photoInfo.add(info);
            }
        } catch (Exception e) {
            DebugLog.logError("PhotoEditHelper", "getAllPhoto", e);
        } finally {
            ListUtils.close(cursor);
        }
        return photoInfo;
    }

    /**
     * 获取表里的所有的视频Gif图
     */
    public static List<PhotoInfo> getVideoPhotos() {
        // Runs the same check-delete-queue walk as getAllPhotos, but only over types 1 and 3 and
        // always against gifCacheDir.
        List<PhotoInfo> photoInfo = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("photo_edit", null, "photo_type=1 or photo_type=3",
                    null, null, null,
                    "time desc");
            while (cursor.moveToNext()) {
                PhotoInfo info = cursorToPhotoInfo(cursor);
                File imgFile = new File(PhotoEditUtil.gifCacheDir, info.getFileName());
                if (!imgFile.exists()) {
                    removeSinglePhoto(info.getFileName());
                    d r = new d(SokuApi.removePhotoUrl(info.getFileName()), null, null, (byte) 0);
                    RequestManager.getInstance().addToQueue(r);
                    continue;
                }
                photoInfo.add(info);
            }
        } catch (Exception e) {
            DebugLog.logError("PhotoEditHelper", "getTenSecondsPhoto", e);
        } finally {
            ListUtils.close(cursor);
        }
        return photoInfo;
    }

    /**
     * Returns only type 0 rows whose file exists in photoDir; type 2 rows, which getLocalPhotos
     * and getAllPhotos include, are left out. The bound "0" is text, but because photo_type has
     * INTEGER affinity, SQLite compares it as the number 0.
     */
    public static List<PhotoInfo> getImagePhotos() {
        List<PhotoInfo> photoInfo = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("photo_edit", null, "photo_type=?",
                    new String[]{"0"}, null, null,
                    "time desc");
            while (cursor.moveToNext()) {
                PhotoInfo info = cursorToPhotoInfo(cursor);
                File imgFile = new File(PhotoEditUtil.photoDir, info.getFileName());
                if (!imgFile.exists()) {
                    removeSinglePhoto(info.getFileName());
                    d r = new d(SokuApi.removePhotoUrl(info.getFileName()), null, null, (byte) 0);
                    RequestManager.getInstance().addToQueue(r);
                    continue;
                }
                photoInfo.add(info);
            }
        } catch (Exception e) {
            DebugLog.logError("PhotoEditHelper", "getPhoto", e);
        } finally {
            ListUtils.close(cursor);
        }
        return photoInfo;
    }

    /**
     * Sets is_share from 0 to 1 on every row with this name. Rows already at 1 are left alone, and
     * an unknown name changes nothing. Afterwards updatePhoto no longer touches the row, because
     * its update also requires is_share=0.
     */
    public static void markShared(String fileName) {
        DatabaseHelper2 helper = DatabaseHelper2.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            ContentValues value = new ContentValues();
            value.put("is_share", 1);
            String[] whereArgs = {fileName};
            try {
                db.update("photo_edit", value,
                        "file_name=? and is_share=0",
                        whereArgs);
            } catch (Exception e) {
                DebugLog.logError("PhotoEditHelper", "updatePhotoUrl", e);
            }
        }
    }

    /**
     * Rewrites every column from the PhotoInfo, matching rows by its file name, and is the only
     * method here that writes lool_count and zan_count. The is_share=0 condition leaves a shared
     * row entirely as it is; for example, after markShared a new tagInfo passed here is dropped,
     * whereas updateTagInfo has no such condition. file_name is written back with the same value
     * it is matched on, so this method cannot rename a row.
     */
    public static void updatePhoto(PhotoInfo photoInfo) {
        DatabaseHelper2 helper = DatabaseHelper2.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {

            ContentValues value = new ContentValues();
            value.put("photo_type", photoInfo.getPhotoType());
            value.put("video_group_id", photoInfo.getVideoGroupId());
            value.put("video_group_type", photoInfo.getVideoGroupType());
            value.put("video_id", photoInfo.getVideoId());
            value.put("video_name", photoInfo.getVideoName());
            value.put("video_episode_collected", photoInfo.getVideoEpisodeCollected());
            value.put("file_name", photoInfo.getFileName());
            value.put("time", photoInfo.getTime());
            value.put("plimits", photoInfo.getLimit());
            value.put("edit_content", photoInfo.getEditContent());
            value.put("gif_photo_count", photoInfo.getGifPhotoCount());
            value.put("start_time", photoInfo.getStartTime());
            value.put("end_time", photoInfo.getEndTime());
            value.put("publish_time", photoInfo.getPublishTime());
            value.put("quality", photoInfo.getQuality());
            value.put("server_url", photoInfo.getServerUrl());
            value.put("is_upload", photoInfo.getIsUpload());
            value.put("is_edit", photoInfo.getIsEdit());
            // is_share is taken from the object, but only rows with is_share 0 match. Passing 1
            // therefore marks the row shared in the same step as the other changes.
            value.put("is_share", photoInfo.getIsShare());
            value.put("gif_animation_time", photoInfo.getGifAnimationTime());
            value.put("gif_show_image", photoInfo.getGifShowImage());
            value.put("width", photoInfo.getWidth());
            value.put("height", photoInfo.getHeight());
            value.put("Recommend", photoInfo.mIsRecommend);
            value.put("platform", photoInfo.mPlatform);
            value.put("UID", photoInfo.mUID);
            value.put("nickname", photoInfo.mNickname);
            value.put("avatar", photoInfo.mAvatar);
            value.put("introduction", photoInfo.mIntroduction);
            value.put("tagInfo", photoInfo.mTagInfo);
            value.put("anonymous", photoInfo.mAnonymous);
            value.put("addSource", photoInfo.mAddSource);
            value.put("lool_count", photoInfo.lookCount);
            value.put("zan_count", photoInfo.zanCount);

            String[] whereArgs = {photoInfo.getFileName()};
            try {
                db.update("photo_edit", value,
                        "file_name=? and is_share=0",
                        whereArgs);
            } catch (Exception e) {
                DebugLog.logError("PhotoEditHelper", "updatePhotoUrl", e);
            }
        }
    }

    /**
     * Resets is_upload to 0 on every row with this name, whether or not it is shared. A type 1 or
     * 3 row then shows up again in getUnuploadedPhotos and getUnuploadedCount, and markUploaded
     * can later set the flag back to 1. server_url is left unchanged.
     */
    public static void updateUploadInfo(String fileName, long startTime, long endTime,
            int gifPhotoCount, int gifAnimationTime) {
        DatabaseHelper2 helper = DatabaseHelper2.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            ContentValues value = new ContentValues();
            value.put("is_upload", 0);
            value.put("start_time", startTime);
            value.put("end_time", endTime);
            value.put("gif_photo_count", gifPhotoCount);
            // The two ints are added before the empty string is appended, so gifAnimationTime 250
            // stores "260", not "25010". The gif_animation_time column itself is not written here.
            value.put("gif_show_image", gifAnimationTime + 10 + "");
            String[] whereArgs = {fileName};
            try {
                db.update("photo_edit", value, "file_name=?", whereArgs);
            } catch (Exception e) {
                DebugLog.logError("PhotoEditHelper", "updatePhotoUpload", e);
            }
        }
    }

    /**
     * Changes is_upload from 0 to 1 only, so repeated calls change nothing. It has to run before
     * updateServerUrl, which matches only rows with is_upload=1. It also makes the row a
     * getNeedSyncPhotos candidate while server_url is still empty.
     */
    public static void markUploaded(String fileName) {
        DatabaseHelper2 helper = DatabaseHelper2.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            ContentValues value = new ContentValues();
            value.put("is_upload", 1);
            String[] whereArgs = {fileName};
            try {
                db.update("photo_edit", value,
                        "file_name=? and is_upload=0",
                        whereArgs);
            } catch (Exception e) {
                DebugLog.logError("PhotoEditHelper", "updatePhotoUpload", e);
            }
        }
    }

    /**
     * Writes tagInfo on every row with this name with no flag condition, so it also reaches shared
     * rows that updatePhoto skips.
     */
    public static void updateTagInfo(String fileName, String tagInfo) {
        DatabaseHelper2 helper = DatabaseHelper2.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            ContentValues value = new ContentValues();
            value.put("tagInfo", tagInfo);
            String[] whereArgs = {fileName};
            try {
                db.update("photo_edit", value, "file_name=?", whereArgs);
            } catch (Exception e) {
                DebugLog.logError("PhotoEditHelper", "updatePhotoTagInfo", e);
            }
        }
    }

    /**
     * Sets photo_type to 1 on the named rows, whatever type they had before. From then on, the
     * readers that select types 1 and 3 include these rows, and getAllPhotos looks for their file
     * in gifCacheDir rather than photoDir. If the file is still in photoDir, the row is deleted on
     * the next walk.
     */
    public static void updatePhotoType(String fileName) {
        DatabaseHelper2 helper = DatabaseHelper2.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            ContentValues value = new ContentValues();
            value.put("photo_type", 1);
            String[] whereArgs = {fileName};
            try {
                db.update("photo_edit", value, "file_name=?", whereArgs);
            } catch (Exception e) {
                DebugLog.logError("PhotoEditHelper", "updatePhotoType", e);
            }
        }
    }

    /**
     * Stores the URL only on rows already marked uploaded; called before markUploaded, it changes
     * nothing and raises no error. Once the URL is non-empty, the row drops out of
     * getNeedSyncPhotos.
     */
    public static void updateServerUrl(String fileName, String serverUrl) {
        DatabaseHelper2 helper = DatabaseHelper2.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db != null) {
            ContentValues value = new ContentValues();
            value.put("server_url", serverUrl);
            String[] whereArgs = {fileName};
            try {
                db.update("photo_edit", value,
                        "file_name=? and is_upload=1",
                        whereArgs);
            } catch (Exception e) {
                DebugLog.logError("PhotoEditHelper", "updatePhotoUrl", e);
            }
        }
    }

    /**
     * Lists uploaded rows that still lack a server URL, newest first, in a LinkedList. ifnull
     * folds NULL into '' so both forms match: savePhoto stores '', while savePhotoEdit stores NULL
     * when the PhotoInfo has no URL. A null database returns the empty list.
     */
    public static List<PhotoInfo> getNeedSyncPhotos() {
        List<PhotoInfo> photoInfo = new LinkedList<PhotoInfo>();
        SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.query("photo_edit", null, "is_upload=1 and ifnull(server_url,'')=''", null, null, null, "time desc");
                while (cursor.moveToNext()) {
                    PhotoInfo info = cursorToPhotoInfo(cursor);
                    photoInfo.add(info);
                }
            } catch (Exception e) {
                DebugLog.logError("PhotoEditHelper", "getNeedSyncPhoto", e);
            } finally {
                ListUtils.close(cursor);
            }
        }

        return photoInfo;
    }

    /**
     * Maps the cursor's current row onto a new PhotoInfo, looking up each column index by name on
     * every call; _id is not read. The caller must already have moved onto a row, as each loop
     * does with moveToNext. Every listed column must be in the result set; this holds because each
     * caller passes a null column list and createTable or upgradeTable supplies all of these
     * columns, whereas getColumnIndex would return -1 for a missing one.
     */
    private static PhotoInfo cursorToPhotoInfo(Cursor cursor) {
        PhotoInfo info = new PhotoInfo();
        info.setPhotoType(cursor.getInt(cursor.getColumnIndex("photo_type")));
        info.setVideoGroupId(cursor.getLong(cursor.getColumnIndex("video_group_id")));
        info.setVideoGroupType(cursor.getInt(cursor.getColumnIndex("video_group_type")));
        info.setVideoId(cursor.getString(cursor.getColumnIndex("video_id")));
        info.setVideoName(cursor.getString(cursor.getColumnIndex("video_name")));
        info.setVideoEpisodeCollected(cursor.getString(cursor.getColumnIndex("video_episode_collected")));
        info.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        info.setLimit(cursor.getInt(cursor.getColumnIndex("plimits")));
        info.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        info.setEditContent(cursor.getString(cursor.getColumnIndex("edit_content")));
        info.setGifPhotoCount(cursor.getInt(cursor.getColumnIndex("gif_photo_count")));
        info.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
        info.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
        info.setPublishTime(cursor.getLong(cursor.getColumnIndex("publish_time")));
        info.setQuality(cursor.getInt(cursor.getColumnIndex("quality")));
        info.setServerUrl(cursor.getString(cursor.getColumnIndex("server_url")));
        info.setIsUpload(cursor.getInt(cursor.getColumnIndex("is_upload")));
        info.setIsEdit(cursor.getInt(cursor.getColumnIndex("is_edit")));
        info.setIsShare(cursor.getInt(cursor.getColumnIndex("is_share")));
        info.setGifAnimationTime(cursor.getInt(cursor.getColumnIndex("gif_animation_time")));
        info.setGifShowImage(cursor.getString(cursor.getColumnIndex("gif_show_image")));
        info.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
        info.setHeight(cursor.getInt(cursor.getColumnIndex("height")));

        // Reads mIsRecommend here, the same field every writer stores in this column.
        info.mIsRecommend = cursor.getInt(cursor.getColumnIndex("Recommend"));
        // Only updatePhoto writes these two columns, so rows it has never touched hold NULL in
        // both.
        info.lookCount = cursor.getLong(cursor.getColumnIndex("lool_count"));
        info.zanCount = cursor.getLong(cursor.getColumnIndex("zan_count"));
        info.mPlatform = cursor.getInt(cursor.getColumnIndex("platform"));
        info.mAnonymous = cursor.getInt(cursor.getColumnIndex("anonymous"));
        info.mAddSource = cursor.getInt(cursor.getColumnIndex("addSource"));

        info.mUID = cursor.getString(cursor.getColumnIndex("UID"));
        info.mNickname = cursor.getString(cursor.getColumnIndex("nickname"));
        info.mAvatar = cursor.getString(cursor.getColumnIndex("avatar"));
        info.mIntroduction = cursor.getString(cursor.getColumnIndex("introduction"));
        info.mTagInfo = cursor.getString(cursor.getColumnIndex("tagInfo"));
        return info;
    }
}
