// Stand-in for the maker's player SDK class: the player's state and controls. No stream is
// fetched or decoded: the delegate keeps the video info, play state, position and quality, lets
// the position run on the main looper's clock while playing, and calls the plugins' callbacks in
// the order the app's plugins expect. The video info comes from the app's own records (downloads
// through ICacheInfo, play history through IVideoHistoryInfo) and, for a network video, from the
// API host's /video/segInfo answer (title, length, the streams of each format).
package com.youku.player.plugin;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.utils.SokuApi;
import com.youku.player.apiservice.ICacheInfo;
import com.youku.player.apiservice.IVideoHistoryInfo;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.goplay.Profile;
import com.youku.player.module.VideoCacheInfo;
import com.youku.player.module.VideoHistoryInfo;
import com.youku.player.module.VideoUrlInfo;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TreeMap;

public class MediaPlayerDelegate {

    /** How often the position is reported while playing, in ms. */
    private static final int TICK = 1000;

    public static ICacheInfo mICacheInfo;
    public static IVideoHistoryInfo mIVideoHistoryInfo;
    public static Object mIPayCallBack;

    public VideoUrlInfo videoInfo;
    public String nowVid;
    public String playType;
    public boolean isFullScreen;
    public boolean isPause;
    public boolean isReleased = true;
    public boolean isChangeLan;
    public boolean isAdStartSended;
    public boolean isAdEndSended;
    public boolean isADInterrupt;
    public boolean isVVBegin998Send;
    public boolean isStartPlay;
    public boolean isComplete;
    public boolean isSeeking;
    public boolean pauseDuringSeek;
    public boolean changeQuality;
    public boolean isADShowing;
    public boolean isLoading;
    public int lastPosition;
    /** No system decoder is used. */
    public MediaPlayer mediaPlayer;
    public PluginManager pluginManager = new PluginManager();

    private final YoukuBasePlayerActivity activity;
    private final ViewGroup playerView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean playing;
    private int position;
    private long tickBase;
    /** Raised by every new load and release, so steps of an older load that are still posted do nothing. */
    private int loadId;
    private ViewGroup smallParent;
    private int smallIndex;
    private ViewGroup.LayoutParams smallLayoutParams;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            advance();
            int duration = videoInfo != null ? videoInfo.getDurationMills() : 0;
            if (duration > 0 && position >= duration) {
                onComplete();
                return;
            }
            pluginManager.positionChanged(position);
            handler.postDelayed(this, TICK);
        }
    };

    public MediaPlayerDelegate(YoukuBasePlayerActivity activity, ViewGroup playerView) {
        this.activity = activity;
        this.playerView = playerView;
    }

    public static void setICacheInfo(ICacheInfo cacheInfo) {
        mICacheInfo = cacheInfo;
    }

    public static void setIVideoHistoryInfo(IVideoHistoryInfo historyInfo) {
        mIVideoHistoryInfo = historyInfo;
    }

    /** The player has no sign-in, language or app-download services, so these are not kept. */
    public static void setIUserInfo(Object info) {
    }

    public static void setILanguageCode(Object code) {
    }

    public static void setIDownloadApk(Object apk) {
    }

    /**
     * Looks up the video and starts it. A local video is described by the app's download record
     * (title, length, resume point, its segment files); a network video by the API host's answer,
     * fetched on a background thread, and its play history, if any.
     */
    public void getVideoUrlInfo(final String vid, String password, final boolean isLocal, final int point,
            int videoStage, boolean isFirstVV, boolean fromSite, boolean noAdv, int quality,
            String languageCode, String playlistCode, String playlistId, String albumId) {
        stopTicker();
        final int id = ++loadId;
        nowVid = vid;
        playType = isLocal ? "local" : "net";
        isLoading = true;
        final JSONObject[] answer = new JSONObject[1];
        final Runnable loaded = new Runnable() {
            @Override
            public void run() {
                if (id != loadId) {
                    return;
                }
                VideoUrlInfo info = describe(vid, isLocal, answer[0]);
                if (info == null) {
                    isLoading = false;
                    pluginManager.videoInfoGetFail();
                    return;
                }
                videoInfo = info;
                videoInfo.playType = playType;
                position = point > 0 ? point : info.getProgress();
                isReleased = false;
                isComplete = false;
                pluginManager.videoInfoGetted();
                activity.onVideoInfoLoaded();
                pluginManager.prepared();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != loadId) {
                            return;
                        }
                        isLoading = false;
                        isStartPlay = true;
                        pluginManager.loaded();
                        pluginManager.realVideoStart();
                        start();
                    }
                });
            }
        };
        if (isLocal) {
            handler.post(loaded);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                answer[0] = fetchInfo(vid);
                handler.post(loaded);
            }
        }, "video-info").start();
    }

    /** The data of the API host's /video/segInfo answer for a video, or null when it has none. */
    private static JSONObject fetchInfo(String vid) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(SokuApi.apiHost + "/video/segInfo?vid="
                    + URLEncoder.encode(vid, "UTF-8") + "&format=" + formatOf(Profile.videoQuality)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            JSONObject json = JSON.parseObject(in, JSONObject.class);
            in.close();
            conn.disconnect();
            return json != null && json.getIntValue("code") == 1 ? json.getJSONObject("data") : null;
        } catch (Exception e) {
            return null;
        }
    }

    private VideoUrlInfo describe(String vid, boolean isLocal, JSONObject answer) {
        if (vid == null || vid.length() == 0) {
            return null;
        }
        // A network video that neither the API host nor the play history knows has no info.
        VideoHistoryInfo history = mIVideoHistoryInfo != null ? mIVideoHistoryInfo.getVideoHistoryInfo(vid) : null;
        if (!isLocal && answer == null && history == null) {
            return null;
        }
        VideoUrlInfo info = new VideoUrlInfo();
        info.setVid(vid);
        info.setCurrentQuality(Profile.videoQuality);
        if (history != null) {
            info.setTitle(history.title);
            info.setShowId(history.showid);
            info.setDurationMills(history.duration * 1000);
            if (history.playTime < history.duration) {
                info.setProgress(history.playTime * 1000);
            }
        }
        if (answer != null) {
            info.setTitle(answer.getString("title"));
            info.setDurationMills(answer.getIntValue("seconds") * 1000);
            JSONObject streams = answer.getJSONObject("streams");
            for (String format : streams.keySet()) {
                info.setvSeg(Integer.parseInt(format), new ArrayList<String>(streams.getJSONArray(format).toJavaList(String.class)));
            }
        }
        if (isLocal) {
            VideoCacheInfo cache = mICacheInfo != null ? mICacheInfo.getDownloadInfo(vid) : null;
            if (cache == null) {
                return null;
            }
            info.setTitle(cache.title);
            info.setShowId(cache.showid);
            info.setShow_videoseq(cache.show_videoseq);
            info.setDurationMills(cache.seconds * 1000);
            info.setProgress(cache.playTime < cache.seconds ? cache.playTime * 1000 : 0);
            info.setCurrentQuality(cache.quality);
            info.setCacheUrl(cache.savePath);
            info.setHaveNext(mICacheInfo.getNextDownloadInfo(vid) != null ? 1 : 0);
            info.setvSeg(formatOf(cache.quality), segmentFiles(cache.savePath));
        }
        return info;
    }

    /** The stream format that carries a quality (see VideoUrlInfo.getvSeg). */
    private static int formatOf(int quality) {
        switch (quality) {
            case 0:
                return 7;
            case 1:
                return 1;
            case 4:
                return 8;
            default:
                return 5;
        }
    }

    /** The numbered segment files ("1.mp4", "2.mp4" ...) in a download's folder, in order. */
    private static ArrayList<String> segmentFiles(String savePath) {
        TreeMap<Integer, String> segs = new TreeMap<Integer, String>();
        File[] files = savePath != null ? new File(savePath).listFiles() : null;
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (f.isFile() && name.matches("\\d{1,9}\\..+")) {
                    segs.put(Integer.valueOf(name.substring(0, name.indexOf('.'))), f.getAbsolutePath());
                }
            }
        }
        return new ArrayList<String>(segs.values());
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPlayLocalType() {
        return "local".equals(playType);
    }

    public int getCurrentPosition() {
        if (playing) {
            advance();
        }
        return position;
    }

    /** Plays on; a released player loads its video again and goes on from where it was. */
    public void start() {
        if (isReleased && nowVid != null) {
            getVideoUrlInfo(nowVid, null, isPlayLocalType(), position, 0, false, false, true, -1, null, null, null, null);
            return;
        }
        if (videoInfo == null || isReleased) {
            return;
        }
        if (isComplete) {
            position = 0;
            videoInfo.setProgress(0);
        }
        isPause = false;
        isComplete = false;
        if (!playing) {
            playing = true;
            tickBase = SystemClock.uptimeMillis();
            handler.postDelayed(ticker, TICK);
        }
        pluginManager.started();
    }

    public void pause() {
        if (playing) {
            advance();
        }
        stopTicker();
        isPause = true;
        pluginManager.paused();
    }

    public void seekTo(int msec) {
        if (playing) {
            tickBase = SystemClock.uptimeMillis();
        }
        position = Math.max(0, msec);
        lastPosition = position;
        if (videoInfo != null) {
            videoInfo.setProgress(position);
        }
        pluginManager.seekComplete();
    }

    /** The video has reached its end. */
    public void onComplete() {
        stopTicker();
        isComplete = true;
        isPause = false;
        if (videoInfo != null) {
            position = videoInfo.getDurationMills();
            videoInfo.setProgress(position);
        }
        pluginManager.completed();
    }

    /** The end of a video view, which the statistics would count; there is none to tell. */
    public void onVVEnd() {
    }

    /** Plays the current video again from its start. */
    public void replayVideo() {
        if (videoInfo == null || isReleased) {
            retry();
            return;
        }
        stopTicker();
        position = 0;
        videoInfo.setProgress(0);
        pluginManager.replay();
        start();
    }

    /** Loads the current video again. */
    public void retry() {
        if (nowVid != null) {
            getVideoUrlInfo(nowVid, null, isPlayLocalType(), 0, 0, false, false, true, -1, null, null, null, null);
        }
    }

    public void changeVideoQuality(int quality) {
        if (videoInfo == null) {
            return;
        }
        changeQuality = true;
        videoInfo.setCurrentQuality(quality);
        pluginManager.qualityChanged();
        changeQuality = false;
    }

    public void finishActivity() {
        activity.finish();
    }

    /** Lays the player view over the whole screen in landscape, with the full-screen overlay. */
    public void goFullScreen() {
        if (isFullScreen) {
            return;
        }
        isFullScreen = true;
        smallParent = (ViewGroup) playerView.getParent();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (smallParent != null && content != null && smallParent != content) {
            smallIndex = smallParent.indexOfChild(playerView);
            smallLayoutParams = playerView.getLayoutParams();
            smallParent.removeView(playerView);
            content.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            smallParent = null;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        pluginManager.addPlugins();
        activity.onFullscreenListener();
    }

    /** Puts the player view back in its place in the page, in portrait, with the small overlay. */
    public void goSmall() {
        if (!isFullScreen) {
            return;
        }
        isFullScreen = false;
        if (smallParent != null) {
            if (playerView.getParent() != null) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            smallParent.addView(playerView, Math.min(smallIndex, smallParent.getChildCount()), smallLayoutParams);
            smallParent = null;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pluginManager.addPlugins();
        activity.onSmallscreenListener();
    }

    public void stop() {
        if (playing) {
            advance();
        }
        stopTicker();
        isPause = false;
    }

    public void release() {
        stop();
        loadId++;
        isLoading = false;
        isReleased = true;
    }

    /** The next load counts as the first start of its video again. */
    public void setFirstUnloaded() {
        isStartPlay = false;
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        position += (int) (now - tickBase);
        tickBase = now;
        if (videoInfo != null) {
            videoInfo.setProgress(position);
        }
    }

    private void stopTicker() {
        playing = false;
        handler.removeCallbacks(ticker);
    }

    /** The overlays over the video: the small-screen one and the full-screen one. */
    public class PluginManager {

        private PluginOverlay small;
        private PluginOverlay full;

        public void setSmallPlugin(PluginOverlay plugin) {
            small = plugin;
        }

        public void setFullPlugin(PluginOverlay plugin) {
            full = plugin;
        }

        /** Puts the overlay of the current screen mode over the video. */
        public void addPlugins() {
            PluginOverlay shown = isFullScreen ? full : small;
            PluginOverlay hidden = isFullScreen ? small : full;
            if (hidden != null && hidden.getParent() == playerView) {
                playerView.removeView(hidden);
            }
            if (shown != null && shown.getParent() == null) {
                playerView.addView(shown, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (shown != null) {
                shown.onPluginAdded();
            }
        }

        private PluginOverlay[] plugins() {
            if (small == null) {
                return full == null ? new PluginOverlay[0] : new PluginOverlay[] {full};
            }
            return full == null ? new PluginOverlay[] {small} : new PluginOverlay[] {small, full};
        }

        /** Drops the steps of a load that are still to come. */
        public void onRelease() {
            loadId++;
        }

        public void onVideoInfoGetting() {
            for (PluginOverlay p : plugins()) {
                p.onVideoInfoGetting();
            }
        }

        void videoInfoGetted() {
            for (PluginOverlay p : plugins()) {
                p.onVideoInfoGetted();
            }
        }

        void videoInfoGetFail() {
            for (PluginOverlay p : plugins()) {
                p.onVideoInfoGetFail(true);
            }
        }

        void prepared() {
            for (PluginOverlay p : plugins()) {
                p.OnPreparedListener();
                p.onLoadingListener();
            }
        }

        void loaded() {
            for (PluginOverlay p : plugins()) {
                p.onLoadedListener();
            }
        }

        void realVideoStart() {
            for (PluginOverlay p : plugins()) {
                p.onRealVideoStart();
                p.onRealVideoStarted();
            }
        }

        void started() {
            for (PluginOverlay p : plugins()) {
                p.onStart();
            }
        }

        void paused() {
            for (PluginOverlay p : plugins()) {
                p.onPause();
            }
        }

        void positionChanged(int msec) {
            for (PluginOverlay p : plugins()) {
                p.OnCurrentPositionChangeListener(msec);
            }
        }

        void seekComplete() {
            for (PluginOverlay p : plugins()) {
                p.OnSeekCompleteListener();
            }
        }

        void completed() {
            for (PluginOverlay p : plugins()) {
                p.onCompletionListener();
            }
        }

        void replay() {
            for (PluginOverlay p : plugins()) {
                p.onReplay();
            }
        }

        void qualityChanged() {
            for (PluginOverlay p : plugins()) {
                p.onNotifyChangeVideoQuality();
            }
        }
    }
}
