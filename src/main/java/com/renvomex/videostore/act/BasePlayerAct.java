/*
 * Base activity for the video player screens. onCreate builds the player view, and
 * onInitializationSuccess then attaches the full-screen and small-screen plugins, turns off every
 * ad type and registers two callbacks: one that hands the player's cache requests to
 * DownloadManager, and one that reads and writes play history. playVideo plays a completed
 * download from disk, or streams the video over the network after a mobile-data check, and
 * loadVideo resets the delegate's state before it asks for the new video's URL info. The static
 * videoGroupCache links each vid to its group: playVideo and playVideoGroup fill it, and both
 * callbacks read it. Lifecycle methods save history, release the wake lock and, when isOwnPlayer
 * is set, clear the delegate's static callbacks.
 */
package com.renvomex.videostore.act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.debug.hv.ViewServer;
import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.AppConfig;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.LocalPlayHistoryTable;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.entity.VideoInfo;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.entity.VideoCollection.VideoItem;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.fragment.download.DownloadedFragment;
import com.renvomex.videostore.player.data.VideoGroup;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.plugin.PluginSmall;
import com.renvomex.videostore.search.Badge;
import com.renvomex.videostore.search.SearchItem2;
import com.renvomex.videostore.search.SearchResult;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadInfoHelper;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.AppInfo;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.SokuApi;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.Track;
import com.youku.player.ad.AdState;
import com.youku.player.apiservice.ICacheInfo;
import com.youku.player.apiservice.IStartCacheCallBack;
import com.youku.player.apiservice.IVideoHistoryInfo;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.base.YoukuPlayerView;
import com.youku.player.config.MediaPlayerConfiguration;
import com.youku.player.goplay.GoplayException;
import com.youku.player.module.VideoCacheInfo;
import com.youku.player.module.VideoHistoryInfo;
import com.youku.player.module.VideoUrlInfo;
import com.youku.player.p2p.P2pManager;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.util.DisposableStatsUtils;
import com.youku.player.util.SessionUnitil;
import com.youku.statistics.IRVideoWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Subclasses supply the layout. Many methods below use fullScreenPlugin and smallScreenPlugin
 * without a null check, so those methods must run only after onInitializationSuccess.
 */
public abstract class BasePlayerAct extends YoukuBasePlayerActivity {

    /**
     * Serves as the log tag and as the wake lock's tag.
     */
    private final static String TAG = BasePlayerAct.class.getSimpleName();

    // --- 播放相关
    public String defaultVid;
    /**
     * Stays null until onInitializationSuccess. playVideo plays nothing while it is null, but
     * savePlayHistory and replayVideo read it directly.
     */
    public YoukuPlayer player;
    /**
     * Created and initialized in onCreate.
     */
    public YoukuPlayerView playerView;
    /**
     * Both plugins are built in onInitializationSuccess around the player's delegate, and both are
     * null before then.
     */
    public FullScreenPlayOverlay fullScreenPlugin;
    public PluginSmall smallScreenPlugin;

    /** 为true时，移动网络下也直接播放，不弹出3G提示 */
    public boolean isNetworkRestricted = false;
    // --- 下载相关
    protected DownloadManager downloadManager = DownloadManager.getInstance();

    /** 销毁时是否清除播放器的回调接口 */
    protected boolean isOwnPlayer = true;

    private boolean isPluginsReady = false;
    /*
     * 播放过程中，视频信息查询回调接口
     */
    private ICacheInfo cacheInfoCallback = new ICacheInfo() {
        // No refresh is needed, so afresh is left empty.
        @Override
        public void afresh() {
        }

        // Starts downloading one video, with no image. The password, flag and callback are not
        // passed on to DownloadManager.
        @Override
        public void startCache(String videoId, String videoName,
                String password, int flag, IStartCacheCallBack callback) {
            // imgUrl stays null here. addToPlayHistory later looks up the image through
            // findDownloadInfo when the player supplies none.
            DownloadParm mPrepareInfo = new DownloadParm();
            mPrepareInfo.videoId = videoId;
            mPrepareInfo.imgUrl = null;
            mPrepareInfo.videoName = videoName;
            
            // Group fields are filled only when playVideo or playVideoGroup cached a group for
            // this vid. If the entry was evicted or never set, the download is started without
            // group data.
            if(videoGroupCache.get(videoId) != null){
            	mPrepareInfo.videoGroupId = videoGroupCache.get(videoId).getmVideoGroupId();
            	mPrepareInfo.videoGroupName = videoGroupCache.get(videoId).getmVideoGroupName();
            }
            
            // The null and false arguments are passed exactly as the batch version below passes
            // them.
            downloadManager
                    .startDownload(mPrepareInfo, null, false);
        }

        // Batch form of startCache. Each showids[i] pairs with showname[i], so showname must be at
        // least as long as showids.
        @Override
        public void startCache(String[] showids, String[] showname,
                String password, int flag,
                IStartCacheCallBack callback) {

            // The array is sized from showids and is filled in the same order.
            DownloadParm mPrepareInfo[] = new DownloadParm[showids.length];
            for (int i = 0; i < showids.length; i++) {
                DownloadParm prepareInfo = new DownloadParm();
                prepareInfo.videoId = showids[i];
                prepareInfo.imgUrl = null;
                prepareInfo.videoName = showname[i];
                
                if(videoGroupCache.get(showids[i]) != null){
                	prepareInfo.videoGroupId = videoGroupCache.get(showids[i]).getmVideoGroupId();
                	prepareInfo.videoGroupName = videoGroupCache.get(showids[i]).getmVideoGroupName();
                }
                
                mPrepareInfo[i] = prepareInfo;
            }
            downloadManager.startDownload(
                    mPrepareInfo, null, false);
        }

        @Override
        public boolean isDownloadFinished(String videoId) {
            return downloadManager.isFinished(videoId);
        }

        // Finds the downloaded video that comes after videoId. For a series, only entries with the
        // same showid are kept, and the one after the current video in sorted order is returned.
        // For example, if episodes 1, 2 and 3 are downloaded and 2 is playing, episode 3 is
        // returned; if 3 is playing, the result is null. For a video outside a series, every entry
        // is sorted and the first later entry that is not part of a series is returned. When
        // videoId has no download record, the result is null.
        @Override
        public VideoCacheInfo getNextDownloadInfo(String videoId) {
            DownloadInfo info = downloadManager.getDownloadInfo(videoId);
            if (info != null) {
                List<DownloadInfo> allInfos = new ArrayList<DownloadInfo>();
                Iterator<Map.Entry<String, DownloadInfo>> iterator = downloadManager
                        .getDownloadMap().entrySet().iterator();
                if (info.isSeries()) {
                    while (iterator.hasNext()) {
                        DownloadInfo value = iterator.next().getValue();
                        if (value.showid.equals(info.showid)) {
                            allInfos.add(value);
                        }
                    }
                    // compareBySeq is static on DownloadInfo and is set just before the sort. It
                    // stays set after this method returns, so every later sort of DownloadInfo
                    // objects sees the value from the last call.
                    DownloadInfo.compareBySeq = true;
                } else {
                    while (iterator.hasNext()) {
                        allInfos.add(iterator.next().getValue());
                    }
                    DownloadInfo.compareBySeq = false;
                }
                // Sorts by DownloadInfo's natural ordering, which can differ from the map's
                // iteration order.
                Collections.sort(allInfos);
                boolean found = false;
                for (DownloadInfo downloadInfo : allInfos) {
                    if (info.isSeries()) {
                        // found is set on the current entry, so the entry returned is the one
                        // right after it.
                        if (found) {
                            return toVideoCacheInfo(downloadInfo);
                        }
                        if (downloadInfo.videoid.equals(videoId)) {
                            found = true;
                        }
                    } else {
                        // In this mode, entries that belong to a series are passed over even when
                        // they follow the current one.
                        if (found && !downloadInfo.isSeries()) {
                            return toVideoCacheInfo(downloadInfo);
                        }
                        if (info.videoid.equals(downloadInfo.videoid)) {
                            found = true;
                        }
                    }

                }
            }
            return toVideoCacheInfo(null);
        }

        // Here vid is matched against showid, not videoid, and seq is matched against
        // show_videoseq. The first entry that matches and whose state is not 4 is returned. A null
        // vid, or no match, gives null.
        @Override
        public VideoCacheInfo getDownloadInfo(String vid, int seq) {
            DownloadInfo info = null;
           
            if (vid != null) {
                Iterator<Map.Entry<String, DownloadInfo>> iterator = downloadManager
                        .getDownloadMap().entrySet().iterator();
                while (iterator.hasNext()) {
                    DownloadInfo value = iterator.next().getValue();
                    if (vid.equals(value.showid)
                            && value.show_videoseq == seq) {
                    	// Skipped entries do not end the search, so a later duplicate with another
                    	// state can still match.
                    	if(value.getState() != 4){
                    		info = value;
                    		break;
                    	}
                    }
                }
            }
            return toVideoCacheInfo(info);
        }

        // Copies the player's VideoCacheInfo into a new DownloadInfo and writes it through
        // DownloadInfoHelper. quality and points are not copied back. A null info leads to
        // writeInfo(null).
        @Override
        public void makeDownloadInfoFile(VideoCacheInfo info) {
            DownloadInfo downloadInfo = null;
            if (info != null) {
                downloadInfo = new DownloadInfo();
                downloadInfo.title = info.title;
                downloadInfo.videoid = info.videoid;
                downloadInfo.format = info.format;
                downloadInfo.language = info.language;
                downloadInfo.playTime = info.playTime;
                downloadInfo.lastPlayTime = info.lastPlayTime;
                downloadInfo.showid = info.showid;
                downloadInfo.showname = info.showname;
                downloadInfo.show_videoseq = info.show_videoseq;
                downloadInfo.seconds = info.seconds;
                downloadInfo.setProgress(info.progress);
                downloadInfo.lastUpdateTime = info.lastUpdateTime;
                downloadInfo.segCount = info.segCount;
                downloadInfo.segId = info.segId;
                // The arrays are cloned, so the written record and the player's object do not
                // share segment arrays.
                downloadInfo.segsSize = info.segsSize.clone();
                downloadInfo.segsSeconds = info.segsSeconds.clone();
                downloadInfo.savePath = info.savePath;
            }
            DownloadInfoHelper.writeInfo(downloadInfo);
        }

        // Converts a download record into the player's cache form, copying field by field. A null
        // record gives null, and that is how every lookup in this callback reports "not found".
        private VideoCacheInfo toVideoCacheInfo(DownloadInfo info) {
            VideoCacheInfo videoCacheInfo = null;
            if (info != null) {
                videoCacheInfo = new VideoCacheInfo();
                videoCacheInfo.title = info.title;
                videoCacheInfo.videoid = info.videoid;
                videoCacheInfo.format = info.format;
                videoCacheInfo.language = info.language;
                videoCacheInfo.playTime = info.playTime;
                videoCacheInfo.lastPlayTime = info.lastPlayTime;
                videoCacheInfo.showid = info.showid;
                videoCacheInfo.showname = info.showname;
                videoCacheInfo.show_videoseq = info.show_videoseq;
                videoCacheInfo.seconds = info.seconds;
                videoCacheInfo.progress = info.getProgress();
                videoCacheInfo.lastUpdateTime = info.lastUpdateTime;
                videoCacheInfo.segCount = info.segCount;
                videoCacheInfo.segId = info.segId;
                videoCacheInfo.segsSize = info.segsSize.clone();
                videoCacheInfo.segsSeconds = info.segsSeconds.clone();
                videoCacheInfo.savePath = info.savePath;
                // 由下载格式推出清晰度
                if (info.format == 5) {
                    videoCacheInfo.quality = 2;
                } else if (info.format == 1
                        || info.format == 2) {
                    videoCacheInfo.quality = 1;
                } else if (info.format == 7) {
                    videoCacheInfo.quality = 0;
                }
                // points is shared with the record rather than cloned, unlike the two segment
                // arrays above.
                videoCacheInfo.points = info.points;
            }
            return videoCacheInfo;
        }

        // Looks up videoId directly and converts the record. Unlike the seq overload, it does not
        // check state.
        @Override
        public VideoCacheInfo getDownloadInfo(String videoId) {
            DownloadInfo info = downloadManager.getDownloadInfo(videoId);
            return toVideoCacheInfo(info);
        }

    };
    
    /**
     * Static, so every player activity in the process shares it. LruCache with the default sizeOf
     * counts entries, so it holds at most 128 vids and evicts the least recently used one. Each
     * get also counts as a use.
     */
    public static LruCache<String, VideoGroup> videoGroupCache = new LruCache<String, VideoGroup>(128);

    private IVideoHistoryInfo historyInfoCallback = new IVideoHistoryInfo() {

        // Returns the newest history row for vid, copied into the player's type, or null when no
        // history exists.
        @Override
        public VideoHistoryInfo getVideoHistoryInfo(String vid) {
            VideoInfo info = PlayHistoryDb.getLatestPlayHistory(vid);
            VideoHistoryInfo vhInfo = null;
            if (info != null) {
                vhInfo = new VideoHistoryInfo();
                vhInfo.duration = info.duration;
                vhInfo.isStage = info.isStage;
                vhInfo.lastPlayTime = info.lastPlayTime;
                vhInfo.playTime = info.playTime;
                vhInfo.showid = info.showid;
                vhInfo.stage = info.stage;
                vhInfo.title = info.title;
                vhInfo.vid = info.vid;
            }
            
            return vhInfo;
        }
        
        // Records progress only when videoGroupCache holds a group for the vid. Without a group,
        // nothing is written and the other screens are not marked dirty.
        @Override
        public void addToPlayHistory(VideoUrlInfo videoUrlInfo) {
        	
        	DebugLog.logError(TAG, "addToPlayHistory  videoUrlInfo" + videoUrlInfo + " getMediaPlayerDelegate()=" + getMediaPlayerDelegate() + " vid=" + TextUtils.isEmpty(videoUrlInfo.getVid()));
        	
			if (videoUrlInfo != null && getMediaPlayerDelegate() != null
					&& !TextUtils.isEmpty(videoUrlInfo.getVid())) {
				DebugLog.logError(TAG, "addToPlayHistory  videoUrlInfo.getProgress()" + videoUrlInfo.getProgress());
				VideoGroup videoGroup = videoGroupCache.get(videoUrlInfo.getVid());
				DebugLog.logError(TAG, "videoGroup=" + videoGroup);

				if (videoGroup != null) {
					long mVideoGroupId = videoGroup.getmVideoGroupId();
					String mVideoGroupName = videoGroup.getmVideoGroupName();
					int mVideoGroupType = videoGroup.getmVideoGroupType();
            
		            // These static flags tell the history, download and "me" screens to reload the
		            // next time they show.
		            HistoryAct.needsRefresh = true;
		            DownloadedFragment.sFirstShow = true;
		            MeFragment.historyDirty = true;
		            MeFragment.downloadDirty = true;
		
		            EventCenter.getInstance().publish("notification:video_state", null);
		
		            // External videos go to the local table, keyed by cache URL. Progress and
		            // duration are converted from milliseconds to seconds, and the group is not
		            // stored.
		            if (videoUrlInfo.isExternalVideo) {
		                LocalPlayHistoryTable.addPlayHistory(videoUrlInfo.getTitle(),
		                        videoUrlInfo.getCacheUrl(),
		                        videoUrlInfo.getProgress() / 1000,
		                        videoUrlInfo.getDurationMills() / 1000, "");
		            } else {
		
		                String vid = videoUrlInfo.getVid();
		                if (!TextUtils.isEmpty(vid)) {
		                    DownloadManager downloadManager = DownloadManager
		                            .getInstance();
		                    // When the video is also a download, its record gets the position too.
		                    // For example, progress 90500 ms becomes playTime 90, and lastPlayTime
		                    // is in milliseconds here.
		                    if (downloadManager.getDownloadMap().containsKey(vid)) {
		                        DownloadInfo downloadInfo = downloadManager
		                                .getDownloadMap().get(vid);
		                        downloadInfo.playTime = videoUrlInfo
		                                .getProgress() / 1000;
		                        downloadInfo.lastPlayTime = System
		                                .currentTimeMillis();
		                        DownloadInfoHelper.writeInfo(downloadInfo);
		                    }
		
		                    String imageUrl = videoUrlInfo.getimgUrl();
		                    // When the player has no image URL, the download record's image is
		                    // used, if there is one.
		                    if (imageUrl == null) {
		                        DownloadInfo info = downloadManager
		                                .findDownloadInfo(videoUrlInfo.getVid());
		                        if (info != null) {
		                            imageUrl = info.imgUrl;
		                        }
		                    }
		                    
		                    // The history row stores lastPlayTime in seconds, while the download
		                    // record above stores it in milliseconds.
		                    long lastPlayTime = System.currentTimeMillis()/1000;
		                    PlayHistoryDb.addToPlayHistory(
		                            videoUrlInfo.getVid(),
		                            mVideoGroupId,
		                            mVideoGroupType,
		                            mVideoGroupName,
		                            imageUrl,
		                            videoUrlInfo.getProgress() / 1000,
		                            videoUrlInfo.getTitle(),
		                            videoUrlInfo.getShowId(),
		                            videoUrlInfo.getDurationMills() / 1000,
		                            videoUrlInfo.getHaveNext(),
		                            videoUrlInfo.getShow_videoseq(), lastPlayTime);
		                    
		                    // Uploading to the server happens only when a platform login is
		                    // present.
		                    if(MeFragment.getLoggedPlatform() != null) {
		                    	
		                    	// Any pending upload is removed and a new one is posted 200 ms
		                    	// later. If several calls arrive within 200 ms, only the last
		                    	// values are uploaded, because every call writes into the same
		                    	// runnable's mVideoInfo.
		                    	handler.removeCallbacks(syncHistoryRunnable);
		                    	
		                    	syncHistoryRunnable.mVideoInfo.mVideoGroupType = mVideoGroupType;
		                    	syncHistoryRunnable.mVideoInfo.mVideoGroupId = mVideoGroupId;
		                    	syncHistoryRunnable.mVideoInfo.mVideoGroupName = mVideoGroupName;
		                    	
		                    	syncHistoryRunnable.mVideoInfo.vid = videoUrlInfo.getVid();
		                    	syncHistoryRunnable.mVideoInfo.title = videoUrlInfo.getTitle() ;
		                    	syncHistoryRunnable.mVideoInfo.playTime = videoUrlInfo.getProgress()/1000;
		                    	syncHistoryRunnable.mVideoInfo.imageURL = imageUrl;
		                    	syncHistoryRunnable.mVideoInfo.duration = videoUrlInfo.getDurationMills()/1000;
		                    	syncHistoryRunnable.mVideoInfo.lastPlayTime = lastPlayTime;
		                    	
		                    	handler.postDelayed(syncHistoryRunnable, 200);
		                    	
		                    }
		
		                }
		            }
		        }
			}
        }
    };

    /**
     * Built while the activity is constructed, so it posts to that thread's looper. It runs the
     * history upload and the touch restore. onDestroy clears it only when isOwnPlayer is set.
     */
    protected Handler handler = new Handler();
    
    /**
     * Created in onCreate, acquired by playVideo and released by restoreBrightness.
     */
    private PowerManager.WakeLock wakeLock;
    
    public List<VideoItem> videoEntries = new ArrayList<VideoItem>();
    public SearchResult searchHelper = null;
    public List<Badge> searchItems = new ArrayList<Badge>();
    public List<SearchItem2> searchResults = new ArrayList<SearchItem2>();
    /**
     * A single worker thread, so the stop tasks from stopPlayback run one at a time and in order.
     * onDestroy shuts it down, so stopPlayback cannot queue work after that.
     */
    ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * stopPlayback sets it to true while stopping a video, and loadVideo sets it back to false
     * when a new one loads.
     */
    public boolean isSwitchingVideo = false;

    public boolean screencapture = false;

    public boolean isPlayingCached = false;

    /** 全屏锁屏: the lock button of the full-screen left bar flips it. */
    public boolean isVideoLock = false;

    /** Set by a double tap on the small player before it goes full screen. */
    public boolean isPlayerReady = false;

    /** Whether this player page is the home screen. */
    protected boolean isHomeAct() {
        // Subclasses that serve as the home screen return true.
        return false;
    }

    /** True between onPause and onResume. */
    public boolean onPause = false;

    /**
     * Holds the shared ImageLoader instance.
     */
    public ImageLoader mImageLoader = ImageLoader.getInstance();

    /** 后台播放: the player goes on playing while the screen is left. */
    public boolean mPlayBackground = SokuApp.getBooleanPref("play_background", false);

    /** The row of the list whose video plays in the list's small screen (its tag_first holds the VideoBrief). */
    public View listItemView;

    /** The title of the group that plays, the subtitle of a share. */
    public String videoGroupTitle;

    /**
     * Updates the field and saves it under the same preference key the field is read from, so the
     * choice survives a restart.
     */
    public final void setPlayBackground(boolean playBackground) {
        mPlayBackground = playBackground;
        SokuApp.saveBoolean("play_background", playBackground);
    }

    /**
     * 返回: full screen goes back to the small screen, the small screen leaves the player.
     */
    public void goBack() {
        // Full screen only leaves full screen. Otherwise playback stops and the activity finishes.
        if (getMediaPlayerDelegate() != null && getMediaPlayerDelegate().isFullScreen) {
            goSmall();
        } else {
            stopAndFinish();
        }
    }
    
    /**
     * These defaults go into videoGroupCache for vids that have no group yet. playVideoGroup
     * overwrites them, so a later plain playVideo reuses the last group given.
     */
    public long videoGroupId = 0l;
    public int videoGroupType = VideoType.VideoTypeMode.无类型.getValue();
    public String videoGroupName = "";
    
    /**
     * Subclasses build their player layout here.
     */
    public abstract void initPlayerLayout();
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // While isTouchEnabled is false, returning true swallows every touch, so views get no
        // input during the one second after onSmallscreenListener.
        if (!isTouchEnabled) {
            return true;
        }
		return super.dispatchTouchEvent(ev);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets video_lock to true the first time. After that the check fails and nothing is
        // written.
        if(!SokuApp.getBooleanPref("video_lock", false)) {
            SokuApp.saveBoolean("video_lock", true);
        }
        
        // In debug mode the window is registered with ViewServer, and onDestroy removes it again.
        if (SokuApp.debugMode) {
            // 将当前Activity加入到调试列表
            com.baseproject.utils.b.a();
            ViewServer.get(BasePlayerAct.this).addWindow(BasePlayerAct.this);
        }

        PowerManager powerManager = (PowerManager) getSystemService(
                Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness. ON_AFTER_RELEASE lets it
        // stay lit a little longer after release.
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                TAG);

        if (cn.com.mma.mobile.tracking.api.a.a().b() == null) {
            try {
                cn.com.mma.mobile.tracking.api.a.a_4 = SokuApp.debugMode;
                cn.com.mma.mobile.tracking.api.a.a().a(getApplicationContext(),
                        "http://valf.atm.example/sdkconfig.xml");
                cn.com.mma.mobile.tracking.api.a.a()
                        .a(getApplicationContext());
                cn.com.mma.mobile.tracking.api.a.b_3 = true;
            } catch (Exception e) {
            }
        }
        
        // Only the view is built here. The plugins and callbacks are attached later, in
        // onInitializationSuccess, which receives the player.
        playerView = new YoukuPlayerView(this);
        playerView.initialize(this, 10001, AppConfig.analyticsAppKey,
                AppInfo.appVersion, AppInfo.uaForService, false,
                Long.valueOf(SokuApi.lastRequestTime),
                "YOUR_PLAYER_SECRET");
        
    }

    @Override
    protected void onPause() {
        // The flag is set before the history is saved. Then the analytics sessions end, and the
        // window brightness and wake lock are returned to the system.
        onPause = true;
        // 保存播放历史纪录
        savePlayHistory();
        // 统计相关
        AnalyticsAgent.endSession(this, null);
        com.umeng.analytics.b.a(this);
        // 恢复系统亮度
        restoreBrightness();
        
        super.onPause();
    }

    /**
     * Does nothing once the activity is finishing.
     */
    public final void showToast(CharSequence text) {
        if (!isFinishing()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }
    
    public final void showToastResource(int text) {
        if (!isFinishing()) {
            showToast(getText(text));
        }
    }
    
    /**
     * 保存播放历史纪录
     */
    public final void savePlayHistory() {
        DebugLog.logError(TAG, "getMediaPlayerDelegate()=" + getMediaPlayerDelegate()
                + " videoInfo=" + (getMediaPlayerDelegate() != null ? getMediaPlayerDelegate().videoInfo : null));
        if (getMediaPlayerDelegate() != null
                && getMediaPlayerDelegate().videoInfo != null) {
            if(player.mMediaPlayerDelegate.isPlaying() || player.mMediaPlayerDelegate.isPause) {
                historyInfoCallback.addToPlayHistory(
                        getMediaPlayerDelegate().videoInfo);
            }
        }
    }

    /**
     * 打开屏幕互锁
     */
    public final void acquireWakeLock() {
        // Any exception from acquire is swallowed, so playback goes on without the lock.
        try {
            wakeLock.acquire();
        } catch (Exception e) {
        }
    }

    /**
     * 恢复系统屏幕亮度
     */
    public final void restoreBrightness() {
        // Posted with runOnUiThread, so onPause and stopPlayback can call this from any thread
        // while the window change happens on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // -1 is WindowManager's BRIGHTNESS_OVERRIDE_NONE, which hands brightness back to
                // the system setting.
                lp.screenBrightness = -1;
                getWindow().setAttributes(lp);
                // isHeld guards the release, because releasing a lock that is not held throws an
                // exception.
                if (wakeLock != null && wakeLock.isHeld()) {
                    try {
                        wakeLock.release();
                    } catch (java.lang.SecurityException e) {
                    }
                }
            }
        });
    }

    /**
     * The pad layout needs no change here, so the override is empty.
     */
    @Override
    public void setPadHorizontalLayout() {

    }

    /**
     * Returns null by default. Subclasses may return a page name.
     */
    public String getPageName() {
        return null;
    }

    @Override
    protected void onResume() {
        // Clears the pause flag and restarts both analytics sessions. It also stops the capture
        // view that onInitializationSuccess started, and enables touch again in case a one-second
        // block was still active.
        onPause = false;
        // 统计相关
        AnalyticsAgent.startSession(BasePlayerAct.this,
                getClass().getSimpleName(), null);
        com.umeng.analytics.b.b(BasePlayerAct.this);
        
        if(fullScreenPlugin != null){
        	fullScreenPlugin.stopCaptureView();
        }
        
        super.onResume();
        isTouchEnabled = true;
        if (SokuApp.debugMode) {
            ViewServer.get(BasePlayerAct.this).setFocusedWindow(BasePlayerAct.this);
        }
    }
    
    @Override
    public void onInitializationSuccess(YoukuPlayer player) {
        // The plugins wrap the new player's delegate and are registered with the base class before
        // player is stored.
        fullScreenPlugin = new FullScreenPlayOverlay(BasePlayerAct.this, player.getMediaPlayerDelegate());
        fullScreenPlugin.startCaptureView();
        smallScreenPlugin = new PluginSmall(BasePlayerAct.this, player.getMediaPlayerDelegate());

        setPluginFullScreenPlay(fullScreenPlugin);
        setPluginSmallScreenPlay(smallScreenPlugin);

        this.player = player;
        // Sets three P2P retries and two error retries, and turns every ad type off.
        MediaPlayerConfiguration.getInstance().setP2PRetryTimes(3);
        MediaPlayerConfiguration.getInstance().setErrorRetryTimes(2);
        MediaPlayerConfiguration.getInstance().setShowMidAd(false);
        MediaPlayerConfiguration.getInstance().setShowPauseAd(false);
        MediaPlayerConfiguration.getInstance().setShowPreAd(false);
        MediaPlayerConfiguration.getInstance().setShowOfflineAd(false);
        MediaPlayerConfiguration.getInstance().setShowAdWebView(false);
        // Applies the saved video_size preference, which defaults to 100.
        resizeMediaPlayer(SokuApp.getIntPref("video_size", 100));
        addPlugins();

        // The cache and history callbacks are set last, after the plugins are added.
        if (player != null) {
            player.setICacheInfo(cacheInfoCallback);
            player.setIVideoHistoryInfo(historyInfoCallback);
        }
        isPluginsReady = true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen drops full screen, so on return the player shows in its small form.
        if (player != null && player.mMediaPlayerDelegate.isFullScreen) {
            player.mMediaPlayerDelegate.goSmall();
        }
    }
    
    @Override
    protected void onDestroy() {
        // The capture view's pending hide message is cancelled and the executor is shut down.
        // Tasks already queued still run.
        super.onDestroy();
        if (SokuApp.debugMode) {
            ViewServer.get(BasePlayerAct.this).removeWindow(BasePlayerAct.this);
        }

        if (fullScreenPlugin != null) {
        	fullScreenPlugin.cancelHideMessage();
        }

        executor.shutdown();

        // The delegate's setters are static. Clearing them unregisters the callbacks for every
        // player, so this happens only for an activity that owns its player. With isOwnPlayer
        // false, handler messages are kept as well.
        if(isOwnPlayer){
            handler.removeCallbacksAndMessages(null);
            MediaPlayerDelegate.setIUserInfo(null);
            MediaPlayerDelegate.setICacheInfo(null);
            MediaPlayerDelegate.setILanguageCode(null);
            MediaPlayerDelegate.setIDownloadApk(null);
            MediaPlayerDelegate.mIPayCallBack = null;
            MediaPlayerDelegate.setIVideoHistoryInfo(null);
        }
    }

    /**
     * A hook that loadVideo calls first, with the incoming vid. Empty by default.
     */
    public void onVideoChanging(String vid) {

    }
    
    /**
     * Stops the full-screen plugin's play helper, if that plugin exists.
     */
    public final void resetFullScreenPlugin() {
        if(fullScreenPlugin != null) {
            fullScreenPlugin.stopPlayHelper();
        }
    }
    
    /**
     * A hook for the end of a video. Empty by default.
     */
    public void onVideoFinished() {

    }
    
    @Override
    public void onFullScreenPlayComplete() {
    }
    
    /**
     * True only while the full-screen plugin shows its series list.
     */
    public final boolean isPluginShowing() {
        if (fullScreenPlugin != null) {
            return fullScreenPlugin.isSeriesShown();
        }
        return false;
    }

    @Override
    public void playVideo(String vid) {

        // An empty vid does nothing at all.
        if (!TextUtils.isEmpty(vid)) {

            // The group is added only when absent, so a group stored by playVideoGroup is not
            // replaced by this screen's defaults.
            if(videoGroupCache.get(vid) == null){
            	VideoGroup videoGroup = new VideoGroup();
            	
            	videoGroup.setmVideoGroupId(videoGroupId);
            	videoGroup.setmVideoGroupName(videoGroupName);
            	videoGroup.setmVideoGroupType(videoGroupType);
            	
            	videoGroupCache.put(vid, videoGroup);
            }
            DebugLog.logError(TAG, "sVideoGroupLru" + String.valueOf(videoGroupCache.get(vid)));
            
            // Without both the view and the player, only the group entry is recorded.
            if (playerView != null && player != null) {
                // The screen is held on for each play. restoreBrightness releases the lock.
                acquireWakeLock();

                // 关闭loading画面
                if (isListViewSmallScreen) {
                    // In list mode, the small screen's play view is hidden before loading starts.
                    smallScreenPlugin.playView.setVisibility(View.GONE);
                } 
                clearPlayCompletePage();

                // 播放本地视频
                DownloadInfo info = DownloadManager.getInstance().findDownloadInfo(vid);  
                
                // The full-screen plugin's play helper is stopped before both the local branch and
                // the network branch.
                fullScreenPlugin.stopPlayHelper();
                
                // A download record sends playback to the local file. If the download is
                // incomplete, renameDownloadedFiles returns false and nothing plays.
                if (info != null) {
                    boolean res = renameDownloadedFiles(vid);
                    if (res) {
                        String imageUrl = info.imgUrl;
                        boolean isLocal = true;
                        loadVideo(info.videoid, isLocal);
                    }
                } else {
                    // 播放网络视频
                    smallScreenPlugin.showGestureTips();
                    // nowVid first takes defaultVid. The mobile-data branch sets it to vid, and
                    // loadVideo does the same on the network path.
                    getMediaPlayerDelegate().nowVid = defaultVid;
                    // On mobile data, with no Wi-Fi and isNetworkRestricted false, the player
                    // stops and both plugins show the mobile-data tips instead of loading.
                    // replayVideo does not change isNetworkRestricted, so it reaches this same
                    // branch until that flag is true.
                    if(CommonUtil.isNetworkAvailable() && !CommonUtil.isWifiConnected() && !isNetworkRestricted){
                    	 is3GPause = true;
                         if (smallScreenPlugin != null) {
                             smallScreenPlugin.show3GTips();
                         }
                         if (fullScreenPlugin != null) {
                             fullScreenPlugin.show3GTips();
                         }
                         if (getMediaPlayerDelegate() != null
                                 && !getMediaPlayerDelegate().isReleased) {
                             getMediaPlayerDelegate().release();
                         }
                         // Remembers the requested vid so that replayVideo can play it.
                         getMediaPlayerDelegate().nowVid = vid;
                    } else {
                         is3GPause = false;
                         if (player != null) {
                             boolean isLocal = false;
                             loadVideo(vid, isLocal);
                         }
                    }
                }
            }
        }
    }

    /**
     * 记录视频所属分组后播放
     */
    public final void playVideoGroup(String vid, long groupId, String groupName, int groupType) {
        // Always overwrites the cache entry for vid, unlike playVideo. So the absence check in the
        // playVideo call below keeps this group.
        if (!TextUtils.isEmpty(vid)) {
            VideoGroup videoGroup = new VideoGroup();
            videoGroup.setmVideoGroupId(groupId);
            videoGroup.setmVideoGroupName(groupName);
            videoGroup.setmVideoGroupType(groupType);
            videoGroupCache.put(vid, videoGroup);
            // The activity fields are updated too, so later plain playVideo calls fall back to
            // this group.
            this.videoGroupId = groupId;
            this.videoGroupName = groupName;
            this.videoGroupType = groupType;
            playVideo(vid);
        }
    }

    @Override
    public void onSmallscreenListener() {
        // Hides the full-screen controls when going small, then blocks touch for one second.
        // Removing the pending restore first makes a new call restart the full second.
        DebugLog.debug(TAG, "onSmallscreenListener");
        fullScreenPlugin.hideControls();
        fullScreenPlugin.showProgressUi();
        handler.removeCallbacks(restoreTouchRunnable);
        isTouchEnabled = false;
        handler.postDelayed(restoreTouchRunnable, 1000);
    }

    /**
     * Read by dispatchTouchEvent. onResume and restoreTouchRunnable set it to true, and
     * onSmallscreenListener sets it to false.
     */
    private boolean isTouchEnabled = true;
    private Runnable restoreTouchRunnable = new Runnable() {

        @Override
        public void run() {
            isTouchEnabled = true;
        }
    };
    @Override
    public void onFullscreenListener() {
        // If the video is not playing when going full screen, the small screen's play/pause is
        // toggled. Then the full-screen gesture tips are shown.
        DebugLog.debug(TAG, "onFullscreenListener   "
                + SokuApp.getBooleanPref("isFirstFullScreen", true));
        
        if(getMediaPlayerDelegate() != null && !getMediaPlayerDelegate().isPlaying()){
        	smallScreenPlugin.toggleBottomPlayPause();
        }
        
        fullScreenPlugin.showGestureTips();
    }

	@Override
	public void noRightPlay(GoplayException goplayException) {
	}
	
    /**
     * No download view is shown by default.
     */
    public void showDownloadView(final View v) {

    }

    /**
     * Always false, since the ads are turned off in onInitializationSuccess.
     */
    public static boolean isAdPlaying() {

        return false;
    }

    /** No live streams are played here. */
    public static boolean isPlayLive() {
        return false;
    }

    /** The player keeps no state to set up again before a retry. */
    public static void setUp() {
    }

    /** 付费观看: nothing can be bought here, so the video stays unpaid. */
    public void onPayClick() {
        showToastResource(R.string.pay_video_tips);
    }

    /** There is no tips plugin over this player, so nothing is hidden or shown again. */
    public void hideTipsPlugin() {
    }

    public void unHideTipsPlugin() {
    }

    /**
     * 设置不可改变方向: a sensor orientation is replaced by the fixed one the screen shows now.
     */
    public void setOrientionDisable() {
        // Only sensor-driven or unspecified orientations are changed. For example, SENSOR with the
        // device in landscape becomes SCREEN_ORIENTATION_LANDSCAPE. An orientation that is already
        // fixed is left as it is.
        int requested = getRequestedOrientation();
        if (requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR
                || requested == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || requested == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
    /**
     * finish is called right after the stop task is queued. The stop may therefore run after
     * finish, and the executor's shutdown in onDestroy still lets it complete.
     */
    public final void stopAndFinish() {
        stopPlayback();

        this.finish();
    }
    
    /**
     * Brightness and the wake lock are restored at once. Stopping the player happens on the
     * executor thread, and only when it is playing or paused.
     */
    public final void stopPlayback() {
    	
        restoreBrightness();

        executor.execute(new Runnable() {

            @Override
            public void run() {
                if (playerView != null && player != null
                        && player.mMediaPlayerDelegate != null
                        && (player.mMediaPlayerDelegate.isPlaying() || player.mMediaPlayerDelegate.isPause)) {
                    // Marks the stop so other code can tell it apart from a normal end. loadVideo
                    // clears the flag.
                    isSwitchingVideo = true;
                    player.mMediaPlayerDelegate.stop();
                    player.mMediaPlayerDelegate.setFirstUnloaded();

                    if (!player.mMediaPlayerDelegate.isReleased) {
                        player.mMediaPlayerDelegate.release();
                    }

                    // Outside a language change, the view-end statistics are sent. During a
                    // change, the flag is used up here and Track is told a language change is
                    // under way.
                    if (!getMediaPlayerDelegate().isChangeLan) {
                    	getMediaPlayerDelegate().onVVEnd();
                        IRVideoWrapper.videoEnd(getApplicationContext());
                        Track.mIsChangingLanguage = false;
                    } else {
                        getMediaPlayerDelegate().isChangeLan = false;
                        Track.mIsChangingLanguage = true;
                    }
                }
            }
        });
    }
    
    /**
     * A static nested class, so it holds no reference to the activity. One instance is reused, and
     * addToPlayHistory fills mVideoInfo before each post.
     */
    private static class SyncPlayHistoryRunnable implements Runnable {
    	
    	
    	public VideoInfo mVideoInfo = new VideoInfo();
    	
		@Override
		public void run() {
			// Runs on the handler's thread and uploads whatever mVideoInfo holds at that moment.
			PlayHistoryDb.uploadHistory(mVideoInfo);
		}
    	
    }
    
	private SyncPlayHistoryRunnable syncHistoryRunnable = new SyncPlayHistoryRunnable();

	/**
	 * Returns no container by default.
	 */
	public ViewGroup getVideoContainer() {
		return null;
	}
    
    /**
     * Switches the delegate to a new vid. It saves the previous video's history, resets the
     * delegate's playback, ad and seek state, releases the old media player and plugins, recreates
     * the surface, then requests URL info for vid.
     */
    private void loadVideo(final String vid, boolean isLocal) {
        onVideoChanging(vid);

        // 保存上一个视频的播放历史
        if (getMediaPlayerDelegate() != null
                && getMediaPlayerDelegate().videoInfo != null) {
            // History is saved only while the delegate is not released, so a video already
            // released by stopPlayback or the mobile-data branch is not recorded twice.
            if (getMediaPlayerDelegate() != null
                    && !getMediaPlayerDelegate().isReleased) {
                addToPlayHistory(getMediaPlayerDelegate().videoInfo);
            }
        }

        isSwitchingVideo = false;
        if (!TextUtils.isEmpty(vid)) {
            getMediaPlayerDelegate().nowVid = vid;

            // Reports ad loss when the previous video carried ads but no ad start was sent. The
            // arguments are passed through unchanged.
            if (getMediaPlayerDelegate().videoInfo != null
                    && !getMediaPlayerDelegate().videoInfo.isAdvEmpty()
                    && !getMediaPlayerDelegate().isAdStartSended) {
                DisposableStatsUtils.disposeAdLoss(this, 3,
                        SessionUnitil.playEvent_session,
                        "mf");
            }

            // Seek state is cleared and lastPosition set to 0, so the new video starts from the
            // beginning. P2P is turned off.
            getMediaPlayerDelegate().isReleased = true;
            getMediaPlayerDelegate().pauseDuringSeek = false;
            getMediaPlayerDelegate().isSeeking = false;
            getMediaPlayerDelegate().lastPosition = 0;
            P2pManager.getInstance().setUsingP2P(false);
            getMediaPlayerDelegate().changeQuality = false;
            // For an HLS video, the Track statistics are paused before the media player is
            // released.
            if (getMediaPlayerDelegate().videoInfo != null
                    && getMediaPlayerDelegate().videoInfo.isHLS) {
                Track.pauseForIRVideo(BasePlayerAct.this);
                Track.pause();
            }

            if (getMediaPlayerDelegate().mediaPlayer != null) {
                getMediaPlayerDelegate().mediaPlayer.release();
            }

            if (getMediaPlayerDelegate().pluginManager != null) {
                getMediaPlayerDelegate().pluginManager.onRelease();
            }

            // The old media player is released above, and a new surface holder is made for the
            // next one.
            recreateSurfaceHolder();

            if (getMidAdControl() != null) {
                getMidAdControl().resetAfterRelease();
            }

            hideWebView();

            // These per-video ad flags are reset only when there was a previous videoInfo to
            // clear.
            if (getMediaPlayerDelegate().videoInfo != null) {
                getMediaPlayerDelegate().isStartPlay = false;
                if (BasePlayerAct.this != null) {
                    clearMidAD();
                }
                getMediaPlayerDelegate().videoInfo.clear();
                getMediaPlayerDelegate().isVVBegin998Send = false;
                getMediaPlayerDelegate().isAdStartSended = false;
                getMediaPlayerDelegate().isAdEndSended = false;
                getMediaPlayerDelegate().isADInterrupt = false;
            }
            releaseInvestigate();
            dismissInteractiveAD();
            getMediaPlayerDelegate().isComplete = false;
            getMediaPlayerDelegate().isPause = false;
            // playType records whether this load is from disk or from the network.
            if (isLocal) {
                getMediaPlayerDelegate().playType = "local";
            } else {
                getMediaPlayerDelegate().playType = "net";
            }

            // Plugins are told that video info is being fetched, and the ad state returns to
            // INITIALIZE.
            getMediaPlayerDelegate().pluginManager.onVideoInfoGetting();
            setAdState(AdState.INITIALIZE);
        }
        // This request runs whether or not the reset above ran. The literal arguments are passed
        // unchanged.
        if (getMediaPlayerDelegate() != null) {
            getMediaPlayerDelegate().getVideoUrlInfo(vid, null, isLocal, 0, 0,
                    true,  true, false,
                    -1, null, null, null, null);
        }
    }
    
    /**
     * Returns false when there is no record or the download is not complete. For format 7, each
     * segment file savePath + N + ".flv" (N from 1 to the segment count) is renamed to the postfix
     * that FORMAT_POSTFIX gives for format 7. renameTo's result is not checked, so a complete
     * download returns true.
     */
    private static boolean renameDownloadedFiles(String vid) {

        DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(vid);
        if (info == null) {
            return false;
        } else if (!DownloadInfoHelper.isComplete(info)) {
            return false;
        } else {
            if (info.format == 7) {
                for (int i = 0; i < info.segsSeconds.length; i++) {
                    File fileTemp = new File(info.savePath + (i + 1) + ".flv");

                    if (fileTemp.exists() && fileTemp.isFile()) {
                        fileTemp.renameTo(new File(info.savePath + (i + 1)
                                + "." + DownloadInfo.FORMAT_POSTFIX[info.format]));
                    }
                }
            }
            return true;
        }
    }
    
    public final void replayVideo() {
        // Replays the video in nowVid, which playVideo set when it paused for mobile data, after
        // clearing is3GPause.
        fullScreenPlugin.stopPlayHelper();
        is3GPause = false;
        playVideo(player.getMediaPlayerDelegate().nowVid);
    }

    public final void showPlugins() {
        // Shows the loading views in both plugins.
        smallScreenPlugin.showLoadingView(true);
        fullScreenPlugin.showLoading(true);
    }

    public final void resumePlugins() {
        // Shows the buffering views in both plugins.
        smallScreenPlugin.showBufferingView();
        fullScreenPlugin.showBufferingView();
    }

    public final void pausePlugins() {
        // The full screen shows its completion page, and the small screen resets its loading view.
        fullScreenPlugin.showPlayComplete();
        smallScreenPlugin.resetLoadingView();
    }

    /**
     * A hook before playback. Empty by default.
     */
    public void onPreparePlay() {

    }

    public final void clearPlayCompletePage() {
        DebugLog.debug(TAG, "BasePlayerAct.clearPlayCompletePage==");
        // Hides the completion page and the small loading view. playVideo calls this before each
        // load.
        fullScreenPlugin.hidePlayComplete();
        smallScreenPlugin.hideLoadingView();
    }

    public final void applySizeMode(int size) {
        // Passes size to showErrorView on both plugins.
        smallScreenPlugin.showErrorView(size);
        fullScreenPlugin.showErrorView(size);
    }

}
