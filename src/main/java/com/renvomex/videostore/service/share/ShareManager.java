/*
 * Sends video, image and link shares through ShareSDK and reports outcomes with toasts.
 * loadPlatforms lists the available platforms and records in static flags whether the Wechat and
 * SinaWeibo apps are installed. dispatchShare reads the Wechat flag, so sharing to Wechat or
 * WechatMoments shows only a toast until a load has set it to true. Each share method fills
 * shareParams through setImagePath or setImageUrl, usually doShare, and then dispatchShare, which
 * hands a copy to ScreenshotShare with this object as listener. A failed share starts a background
 * ShareCacheCleaner.
 */
package com.renvomex.videostore.service.share;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.VideoShareDao;
import com.renvomex.videostore.entity.VideoShareEntity;
import com.renvomex.videostore.service.share.impl.ScreenshotShare;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.ToastUtil;
import com.renvomex.videostore.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds one parameter map per manager and hands it to ShareSDK, receiving results itself. Keys in
 * shareParams other than the image keys are only ever added or overwritten here, so such a key set
 * by one share stays for the next share on the same instance.
 */
public final class ShareManager implements PlatformActionListener {
    /**
     * Every share method changes this map; dispatchShare sends a copy, so keys added while sending
     * stay out of it.
     */
    private HashMap<String, Object> shareParams = new HashMap<String, Object>();
    private PlatformActionListener actionListener;
    /**
     * Static, so one load sets these for every manager; each stays false if the platform list
     * lacks the matching entry.
     */
    public static boolean wechatInstalled = false;
    public static boolean sinaWeiboInstalled = false;
    /**
     * Main-thread handler that runs the ShareSDK initialization retry when loadPlatforms is called
     * off the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public ShareManager() {
        actionListener = this;
    }

    /**
     * Normally the callback runs on the calling thread; on the retry path it runs on the main
     * thread, possibly after this method returns. The catch covers the whole first attempt, so a
     * NullPointerException from fillPlatforms or the callback also triggers the retry.
     */
    public final void loadPlatforms(final Context context, final ShareCallback callback) {
        final List<PlatformItem> resultList = new ArrayList<PlatformItem>(8);
        try {
            fillPlatforms(context, ShareSDK.getPlatformList(), resultList, callback);
        } catch (NullPointerException ignored) {
            // ShareSDK not initialized yet: initialize it on the main thread and retry
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    ShareSDK.initSDK(context);
                    fillPlatforms(context, ShareSDK.getPlatformList(), resultList, callback);
                }
            };
            // Runs inline when already on the main looper; a thread with no looper, or with
            // another looper, posts instead.
            if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
                r.run();
            } else {
                mainHandler.post(r);
            }
        }
    }

    /**
     * Marks every platform selected and checks installation only for the Wechat and SinaWeibo
     * entries; WechatMoments relies on the Wechat flag. The callback fires even when platforms is
     * null or empty, and then gets an empty list.
     */
    private static void fillPlatforms(Context context, Platform[] platforms, List<PlatformItem> list, ShareCallback callback) {
        if (platforms != null && platforms.length > 0) {
            for (Platform p : platforms) {
                PlatformItem item = new PlatformItem();
                item.platform = p;
                item.selected = true;
                list.add(item);

                if (TextUtils.equals(Wechat.NAME, p.getName())) {
                    wechatInstalled = ShareUtils.isPlatformInstalled(context, Wechat.NAME);
                } else if (TextUtils.equals(SinaWeibo.NAME, p.getName())) {
                    sinaWeiboInstalled = ShareUtils.isPlatformInstalled(context, SinaWeibo.NAME);
                }
            }
        }
        callback.onPlatformsLoaded(list);
    }

    /**
     * Builds the video link with the platform's sokuapp number and uses imageUrl as the picture.
     * entity is saved after dispatching, even when dispatchShare only showed the Wechat toast.
     */
    public final void shareVideo(Platform platform, String subject, String text, String imageUrl, String dataValue, VideoShareEntity entity) {
        String url = ShareUtils.buildShareUrl(dataValue, ShareUtils.platTypeOf(platform.getName()));
        setImageUrl(imageUrl);

        shareParams.put("shareType", 6);
        doShare(platform, subject, text, url);

        VideoShareDao.saveVideoShare(entity);
    }

    /**
     * Same flow as shareVideo, but the picture is a local file.
     */
    public final void shareVideoWithFile(Platform platform, String subject, String text, File imageFile, String dataValue, VideoShareEntity entity) {
        String url = ShareUtils.buildShareUrl(dataValue, ShareUtils.platTypeOf(platform.getName()));
        // A null file gives an empty path, which setImagePath treats as no image.
        String path = imageFile != null ? imageFile.getAbsolutePath() : "";
        setImagePath(path);

        shareParams.put("shareType", 6);
        doShare(platform, subject, text, url);

        VideoShareDao.saveVideoShare(entity);
    }

    /**
     * For Wechat and WechatMoments the file goes out with shareType 2 and no fresh title, text or
     * url, so subject, text and dataValue are ignored there. Other platforms get an image-page
     * link through doShare.
     */
    public final void shareFile(Platform platform, String subject, String text, File imageFile, String dataValue) {
        String path = imageFile != null ? imageFile.getAbsolutePath() : "";
        setImagePath(path);
        if (PlatType.Wechat.name().equals(platform.getName()) || PlatType.WechatMoments.name().equals(platform.getName())) {
            shareParams.put("shareType", 2);
            dispatchShare(platform);
        } else {
            String url = ShareUtils.buildShareImageUrl(dataValue, ShareUtils.platTypeOf(platform.getName()));
            shareParams.put("shareType", 6);
            doShare(platform, subject, text, url);
        }
    }

    /**
     * Mirrors shareFile, but takes a remote image URL instead of a file.
     */
    public final void shareLink(Platform platform, String subject, String text, String imageUrl, String dataValue) {
        setImageUrl(imageUrl);

        if (PlatType.Wechat.name().equals(platform.getName()) || PlatType.WechatMoments.name().equals(platform.getName())) {
            shareParams.put("shareType", 2);
            dispatchShare(platform);
        } else {
            String url = ShareUtils.buildShareImageUrl(dataValue, ShareUtils.platTypeOf(platform.getName()));
            shareParams.put("shareType", 6);
            doShare(platform, subject, text, url);
        }
    }

    /**
     * Unlike shareFile, there is no platform check: every platform goes through doShare with
     * shareType 4.
     */
    public final void shareFileToDingding(Platform platform, String subject, String text, File imageFile, String dataValue) {
        String url = ShareUtils.buildShareImageUrl(dataValue, ShareUtils.platTypeOf(platform.getName()));
        String path = imageFile != null ? imageFile.getAbsolutePath() : "";
        setImagePath(path);
        shareParams.put("shareType", 4);
        doShare(platform, subject, text, url);
    }

    public final void shareLinkToDingding(Platform platform, String subject, String text, String imageUrl, String dataValue) {
        String url = ShareUtils.buildShareImageUrl(dataValue, ShareUtils.platTypeOf(platform.getName()));
        DebugLog.debug("dingding", "videoUrl==" + url);
        setImageUrl(imageUrl);
        shareParams.put("shareType", 4);
        doShare(platform, subject, text, url);
    }

    /**
     * Sets the title, link, text and site fields, then dispatches. For SinaWeibo the text is the
     * subject plus the link, so subject Cat and url U give Cat U, and the text argument is
     * dropped.
     */
    private void doShare(Platform platform, String subject, String text, String url) {
        shareParams.put("title", subject);
        shareParams.put("titleUrl", url);

        if (PlatType.SinaWeibo.name().equals(platform.getName())) {
            setText(subject + ' ' + url);
        } else {
            setText(text);
        }

        shareParams.put("url", url);
        String site = SokuApp.appContext.getString(R.string.app_name);
        shareParams.put("site", site);
        shareParams.put("siteUrl", "http://www.videosearch.example/app");

        dispatchShare(platform);
    }

    private void dispatchShare(Platform platform) {
        // Blocks both Wechat targets with a toast while the static flag is false, which includes
        // the case where loadPlatforms has not run.
        if (!wechatInstalled && (TextUtils.equals(Wechat.NAME, platform.getName())
                || TextUtils.equals(WechatMoments.NAME, platform.getName()))) {
            ToastUtil.showToast("包工头说安装微信才可以分享哦");
        } else {
            String platformName = platform.getName();
            // The copy keeps the platform key, and any imagePath that ScreenshotShare adds, out of
            // the reusable map.
            HashMap<String, Object> params = new HashMap<String, Object>(shareParams);
            params.put("platform", platformName);
            // Results come back to onComplete, onError or onCancel on this manager.
            platform.setPlatformActionListener(actionListener);
            ScreenshotShare impl = new ScreenshotShare();
            impl.share(platform, params);
        }
    }

    private void setText(String text) {
        shareParams.put("text", text);
    }

    private void setImagePath(String imagePath) {
        // Each share sets its own image source; an empty value leaves no image.
        shareParams.remove("imageUrl");
        if (!TextUtils.isEmpty(imagePath)) {
            shareParams.put("imagePath", imagePath);
        } else {
            shareParams.remove("imagePath");
        }
    }

    private void setImageUrl(String imageUrl) {
        // Removing imagePath first leaves at most one image source in the map.
        shareParams.remove("imagePath");
        if (!TextUtils.isEmpty(imageUrl)) {
            shareParams.put("imageUrl", imageUrl);
        } else {
            shareParams.remove("imageUrl");
        }
    }

    @Override
    public final void onComplete(Platform platform, int i, HashMap<String, Object> data) {
        // 9 is the share action
        if (i == 9) {
            // Shows a completion toast only for SinaWeibo when its app was not found at load time;
            // other platforms finish silently.
            if (TextUtils.equals(SinaWeibo.NAME, platform.getName()) && !sinaWeiboInstalled) {
                ToastUtil.showToastRes(R.string.share_completed);
            }
        }
    }

    @Override
    public final void onError(Platform platform, int i, Throwable throwable) {
        // 9 is the share action
        if (i == 9) {
            // The message depends on whether a network is available when the error arrives.
            if (CommonUtil.isNetworkAvailable()) {
                ToastUtil.showToastRes(R.string.share_failed);
            } else {
                ToastUtil.showToastRes(R.string.no_network_share_failed);
            }

            // Each failed share starts its own cleaner thread.
            ShareCacheCleaner cleaner = new ShareCacheCleaner(this);
            cleaner.start();
        }
    }

    @Override
    public final void onCancel(Platform platform, int i) {
    }

    /**
     * Receives the list from loadPlatforms; which thread calls it is set out at loadPlatforms.
     */
    public interface ShareCallback {
        void onPlatformsLoaded(List<PlatformItem> platformItems);
    }
}
