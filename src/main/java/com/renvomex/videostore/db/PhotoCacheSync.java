/*
 * Downloads the signed-in user's photo list and advert from the account center, caches image files
 * under the gif cache directory, and stores the result as one serialized AdInfo through SokuApp.
 * syncIfStale and startSync stamp a sync time in preferences and then call refreshPhotoCache,
 * which does the network work on a shared executor thread. The refresh parses the first response,
 * then requests pages 2 through the paginator total, appending every parsed PhotoInfo to the same
 * list before saving. It publishes a montage notification when that list is not empty.
 * clearPhotoCache empties the stored list while keeping the advert fields.
 */
package com.renvomex.videostore.db;

import android.text.TextUtils;
import android.text.format.DateUtils;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.entity.AdInfo;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.ExecutorUtils;
import com.renvomex.videostore.utils.FileUtils;
import com.renvomex.videostore.utils.SokuApi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public final class PhotoCacheSync {
    /**
     * Returns at once; the work runs later on the executor, so callers cannot tell when or whether
     * it finished.
     */
    private static void refreshPhotoCache() {
        // 从网络获取最新的数据
        ExecutorUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The logged platform is read on the executor thread, so the login state is taken
                // when the task runs, not when it was queued; with no platform nothing happens.
                Platform platform = MeFragment.getLoggedPlatform();
                if (platform != null) {
                    AdInfo adInfo = new AdInfo();
                    // photoList is created before the try so the check in finally never sees null.
                    adInfo.photoList = new ArrayList<PhotoInfo>();
                    try {
                        // Both the account id and the user id come from the logged platform. A
                        // null response or a missing data object skips the whole parse, and
                        // nothing is saved.
                        JSONObject json = requestJson(SokuApi.accountCenterUrl(
                                platform.getId(), platform.getDb().getUserId()));
                        if (json != null) {
                            JSONObject data = json.getJSONObject("data");
                            if (data != null) {

                                JSONObject adImageView = data.getJSONObject("adImageView");
                                if (adImageView != null) {
                                    adInfo.adId = adImageView.getInteger("id");
                                    adInfo.adName = adImageView.getString("adName");
                                    adInfo.adImage = adImageView.getString("adImage");
                                    adInfo.adLink = adImageView.getString("adLink");
                                    // The cache name is the image URL with its first 20 characters
                                    // dropped, and the length check keeps substring in range. For
                                    // a 25-character adImage the name is its last 5 characters,
                                    // and the file is written as ad_ followed by them.
                                    if (!TextUtils.isEmpty(adInfo.adImage)
                                            && adInfo.adImage.length() > 20) {
                                        String name = adInfo.adImage.substring(20,
                                                adInfo.adImage.length());
                                        // The download happens only when ad_ plus that name
                                        // resolves to a file directly inside the cache directory,
                                        // so a name with separators or .. segments is not written.
                                        if (isFileInCacheDir("ad_" + name)) {
                                            FileUtils.downloadFile(adInfo.adImage,
                                                    PhotoEditUtil.gifCacheDir + "ad_" + name);
                                        }
                                    }
                                }

                                // This playvv is read from data, while each photo below reads its
                                // own playvv into lookCount.
                                adInfo.playVv = data.getInteger("playvv");

                                // First-page photos go into a local list and are appended to
                                // adInfo only after the whole array is parsed. An exception
                                // partway through leaves adInfo without any of them.
                                final List<PhotoInfo> infos = new ArrayList<PhotoInfo>();
                                JSONArray objs = data.getJSONArray("imageViewList");
                                if (objs != null && !objs.isEmpty()) {
                                    int len = objs.size();
                                    for (int i = 0; i < len; ++i) {
                                        JSONObject photoJson = objs.getJSONObject(i);
                                        PhotoInfo info = new PhotoInfo();
                                        // Each line maps one response key onto PhotoInfo. Both
                                        // createtime and createTime are read, into time and
                                        // publish time, while isUpload, photoInfoSource and
                                        // mAnonymous get fixed values instead of response fields.
                                        info.setPhotoType(photoJson.getIntValue("imagetype"));
                                        info.setVideoGroupId(photoJson.getIntValue("showid"));
                                        info.setVideoGroupType(photoJson.getIntValue("cateid"));
                                        info.setVideoId(photoJson.getString("encodeVid"));
                                        info.setVideoName(photoJson.getString("catename"));
                                        info.setVideoEpisodeCollected(photoJson.getString("title"));
                                        info.setFileName(photoJson.getString("imageid"));
                                        info.setTime(photoJson.getLongValue("createtime"));
                                        info.setLimit(photoJson.getIntValue("limit"));
                                        info.setPublishTime(photoJson.getLongValue("createTime"));
                                        info.setEditContent(photoJson.getString("text"));
                                        info.setGifPhotoCount(photoJson.getIntValue("num"));
                                        info.setStartTime(photoJson.getLongValue("starttime"));
                                        info.setEndTime(photoJson.getLongValue("endtime"));
                                        info.setQuality(photoJson.getIntValue("quality"));
                                        info.setServerUrl(photoJson.getString("imageUrl"));
                                        info.setIsUpload(1);
                                        info.setIsEdit(photoJson.getIntValue("edited"));
                                        info.setIsShare(photoJson.getIntValue("isshare"));
                                        info.setGifAnimationTime(photoJson.getIntValue("rate"));
                                        info.setGifShowImage(photoJson.getString("gifShowImage"));
                                        info.mIntroduction = photoJson.getString("introduction");
                                        info.mGifUrl = photoJson.getString("gifUrl");
                                        info.zipUrl = photoJson.getString("zipUrl");
                                        info.videoUrl = photoJson.getString("videoUrl");
                                        info.lookCount = photoJson.getIntValue("playvv");
                                        info.zanCount = photoJson.getIntValue("praise");
                                        info.isShow = photoJson.getIntValue("isShow");
                                        info.photoInfoSource = 1;
                                        info.mAnonymous = 0;
                                        info.mTagInfo = photoJson.getString("tagInfo");
                                        info.mWaterMpsUrl = photoJson.getString("waterMpsUrl");
                                        info.mWaterGifUrl = photoJson.getString("waterGifUrl");

                                        // The thumbnail is saved as gifCacheDir plus
                                        // imageid/imageid.jpg, but only when that path stays under
                                        // the cache directory. Example: an imageid of abc writes
                                        // abc/abc.jpg inside it.
                                        if (isInsideCacheDir(info.getFileName())) {
                                            FileUtils.downloadToDir(info.getServerUrl(),
                                                    PhotoEditUtil.gifCacheDir + info.getFileName()
                                                            + File.separator,
                                                    info.getFileName() + ".jpg");
                                        }

                                        infos.add(info);
                                    }
                                }
                                adInfo.photoList.addAll(infos);

                                Paginator pag = new Paginator();
                                // A missing paginator makes getIntValue throw. The catch then
                                // skips saveKey, yet the finally block still publishes, because
                                // the first page is already in photoList.
                                final JSONObject paginator = data.getJSONObject("paginator");
                                pag.page = paginator.getIntValue("page");
                                pag.total = paginator.getIntValue("total");
                                pag.items = paginator.getIntValue("items");
                                pag.pageSize = paginator.getIntValue("pageSize");
                                // total is used as the last page number. With total 3, pages 2 and
                                // 3 are requested with the first response's pageSize; a total of 1
                                // or less makes no further request. A null page response stops the
                                // loop but keeps the pages already added.
                                for (int i = 2; i <= pag.total; i++) {
                                    List<PhotoInfo> pageInfos = new ArrayList<PhotoInfo>();
                                    JSONObject pageJson = requestJson(SokuApi.accountImageListUrl(
                                            platform.getId(), platform.getDb().getUserId(), i,
                                            pag.pageSize));
                                    if (pageJson == null) {
                                        break;
                                    }
                                    // Later pages hold their photo array directly under data,
                                    // unlike the first response, which nests it under
                                    // imageViewList.
                                    JSONArray pageObjs = pageJson.getJSONArray("data");
                                    if (pageObjs != null && !pageObjs.isEmpty()) {
                                        int len = pageObjs.size();
                                        for (int j = 0; j < len; ++j) {
                                            JSONObject photoJson = pageObjs.getJSONObject(j);
                                            PhotoInfo info = new PhotoInfo();
                                            // This is the same field mapping as the first page, so
                                            // a change to one block needs the same change here.
                                            info.setPhotoType(photoJson.getIntValue("imagetype"));
                                            info.setVideoGroupId(photoJson.getIntValue("showid"));
                                            info.setVideoGroupType(photoJson.getIntValue("cateid"));
                                            info.setVideoId(photoJson.getString("encodeVid"));
                                            info.setVideoName(photoJson.getString("catename"));
                                            info.setVideoEpisodeCollected(photoJson.getString("title"));
                                            info.setFileName(photoJson.getString("imageid"));
                                            info.setTime(photoJson.getLongValue("createtime"));
                                            info.setLimit(photoJson.getIntValue("limit"));
                                            info.setPublishTime(photoJson.getLongValue("createTime"));
                                            info.setEditContent(photoJson.getString("text"));
                                            info.setGifPhotoCount(photoJson.getIntValue("num"));
                                            info.setStartTime(photoJson.getLongValue("starttime"));
                                            info.setEndTime(photoJson.getLongValue("endtime"));
                                            info.setQuality(photoJson.getIntValue("quality"));
                                            info.setServerUrl(photoJson.getString("imageUrl"));
                                            info.setIsUpload(1);
                                            info.setIsEdit(photoJson.getIntValue("edited"));
                                            info.setIsShare(photoJson.getIntValue("isshare"));
                                            info.setGifAnimationTime(photoJson.getIntValue("rate"));
                                            info.setGifShowImage(photoJson.getString("gifShowImage"));
                                            info.mIntroduction = photoJson.getString("introduction");
                                            info.mGifUrl = photoJson.getString("gifUrl");
                                            info.zipUrl = photoJson.getString("zipUrl");
                                            info.videoUrl = photoJson.getString("videoUrl");
                                            info.lookCount = photoJson.getIntValue("playvv");
                                            info.zanCount = photoJson.getIntValue("praise");
                                            info.isShow = photoJson.getIntValue("isShow");
                                            info.photoInfoSource = 1;
                                            info.mAnonymous = 0;
                                            info.mTagInfo = photoJson.getString("tagInfo");
                                            info.mWaterMpsUrl = photoJson.getString("waterMpsUrl");
                                            info.mWaterGifUrl = photoJson.getString("waterGifUrl");

                                            if (isInsideCacheDir(info.getFileName())) {
                                                FileUtils.downloadToDir(info.getServerUrl(),
                                                        PhotoEditUtil.gifCacheDir + info.getFileName()
                                                                + File.separator,
                                                        info.getFileName() + ".jpg");
                                            }

                                            pageInfos.add(info);
                                        }
                                    }
                                    adInfo.photoList.addAll(pageInfos);
                                }
                                // The advert and all pages are written in a single call, and only
                                // after every page has been requested.
                                SokuApp.saveKey(adInfo.toJsonString());
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logError("PhotoEditCacheHelper", e);
                        e.printStackTrace();
                    } finally {
                        // Runs on success and after any exception, so listeners can be told of
                        // photos even when nothing new was stored; an empty list publishes
                        // nothing.
                        if (!adInfo.photoList.isEmpty()) {
                            // 通知更新 UI
                            EventCenter.getInstance().publish("notification:montage", null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the comparison. The added
     * separator stops a sibling such as cache2 from matching a base of cache. Example: a name of
     * ../x resolves outside and returns false. An IOException also returns false, which skips the
     * download.
     */
    private static boolean isInsideCacheDir(String name) {
        try {
            File base = new File(PhotoEditUtil.gifCacheDir).getCanonicalFile();
            File target = new File(PhotoEditUtil.gifCacheDir + name + File.separator,
                    name + ".jpg").getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Accepts only a file whose canonical parent is exactly the cache directory, so nested names
     * fail as well as names that leave it; an IOException returns false.
     */
    private static boolean isFileInCacheDir(String fileName) {
        try {
            File base = new File(PhotoEditUtil.gifCacheDir).getCanonicalFile();
            File target = new File(PhotoEditUtil.gifCacheDir + fileName).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces the photo list of the stored AdInfo with an empty one and writes it back, leaving
     * the advert fields as they were. Nothing is written when no AdInfo could be read.
     */
    public static void clearPhotoCache() {
        AdInfo adInfo = AdInfo.fromJsonString(SokuApp.getKey());
        if (adInfo != null) {
            adInfo.photoList = new ArrayList<PhotoInfo>();
            SokuApp.saveKey(adInfo.toJsonString());
        }
    }

    /**
     * Each call builds its own client and shuts its connection manager down in finally, so no
     * connection outlives the request. The connect and read timeouts are both 10 seconds. The
     * listed protocol, parse and I/O exceptions return null; other unchecked exceptions, such as a
     * failed JSON parse, reach the caller.
     */
    private static JSONObject requestJson(String url) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    HttpVersion.HTTP_1_1);

            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
            JSONObject json = JSON.parseObject(result);
            return json;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    // 同步超过 30 分钟，则从网络刷新
    public synchronized static void syncIfStale() {
        // The stamp is written before the refresh starts, so calls within the next 30 minutes
        // return at once even if that refresh fails. Example: a stamp 29 minutes old skips; one 30
        // minutes old, with a network available, refreshes.
        final long lastChecked = SokuApp.getLongPref("my_photo_cache_sync_time");
        if ((System.currentTimeMillis() - lastChecked >= (DateUtils.MINUTE_IN_MILLIS * 30))
                && CommonUtil.isNetworkAvailable()) {
            SokuApp.saveLong("my_photo_cache_sync_time", System.currentTimeMillis());
            refreshPhotoCache();
        }
    }

    // 立即启动一次下载
    public synchronized static void startSync() {
        // Ignores the 30-minute window and the network state, but still resets the stamp, so a
        // following syncIfStale waits a full 30 minutes.
        SokuApp.saveLong("my_photo_cache_sync_time", System.currentTimeMillis());
        refreshPhotoCache();
    }

    /**
     * Holds the paging values from the first response; only total and pageSize steer the page
     * loop.
     */
    static final class Paginator {
        public int page;
        public int total;
        public int items;
        public int pageSize;
    }

}
