/*
 * Runs the small-screen player page for one video group: the player sits on top, and below it a
 * list or grid of the group's videos that the user can play, select for batch caching, or download
 * one at a time. readIntentExtras fills the group fields, setupPageViews picks the list or grid
 * and adapter by videoGroupType, and requestVideoList starts a Volley request whose listener fills
 * searchResults, videoEntries or searchItems in place. Without network, or when a request fails,
 * loadDownloadedVideos fills the same lists from DownloadManager. The editMode flag, the three
 * selected lists and DownloadManager's per-video states decide how each adapter draws its rows,
 * and refreshAdapters redraws them after plays, downloads and broadcasts.
 */
package com.renvomex.videostore.act;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baseproject.image.ImageLoader;
import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.CollectionSyncDao;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.ProgramSite;
import com.renvomex.videostore.entity.VideoCollection;
import com.renvomex.videostore.entity.VideoType.VideoTypeMode;
import com.renvomex.videostore.fragment.ListScrollTracker;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.control.PlaybackController;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.player.view.GifMovieView;
import com.renvomex.videostore.player.view.SmallBottomShareView;
import com.renvomex.videostore.search.Badge;
import com.renvomex.videostore.search.SearchItem2;
import com.renvomex.videostore.search.SearchResult;
import com.renvomex.videostore.search.VideoMode;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.download.DownloadTask;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.DownloadStarter;
import com.renvomex.videostore.service.util.StorageInfo;
import com.renvomex.videostore.ui.CircularImage;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.view.DownloadSpaceProgressBar;
import com.renvomex.videostore.view.SokuScollListView;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.base.YoukuPlayer;
import com.youku.player.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 小屏播放页面
 */
public class SmallScreenAct extends BasePlayerAct implements View.OnClickListener,
        SwipeRefreshLayout.OnLoadListener {
    /**
     * Public and static so other code can ask for a redraw; onResume calls refreshAdapters once
     * while it is set and then clears it.
     */
    public static boolean needRefresh = false;
    /**
     * Header image of the group; its click toggles the subscription in onClick, and it is hidden
     * when there is no avatar or poster.
     */
    private CircularImage headImage;
    /**
     * Group header row; hidden for the 无类型 kind, which has no group to show.
     */
    private RelativeLayout groupLayout;
    private TextView collectionNameView;
    private TextView collectionCountView;
    private TextView clipPhotoCountView;
    /**
     * Strip of clip photos; clipListener fills it and stores the tag id it opens as the view tag.
     */
    private RelativeLayout clipView;
    private ImageView shareView;
    private ImageView downloadView;
    private LinearLayout photoLayout;
    /**
     * Subscribe icon; it only reflects whether CollectionDao holds this group, while the head
     * image does the toggling.
     */
    private ImageView collectionView;

    private FrameLayout playerContainer;
    /**
     * Bar above the list whose height becomes the list's top padding and which bindScrollHelper
     * slides up while the list scrolls.
     */
    private RelativeLayout editBar;
    /**
     * Bar holding the select-all and cache buttons, shown only in edit mode for kinds other than
     * 电视剧.
     */
    private RelativeLayout downloadEditBar;

    private Button selectAllButton;
    /**
     * Cache button; its label carries the selection count, and download callbacks reset it to the
     * plain label.
     */
    Button downloadAllButton;

    /**
     * Swipe layout around the list; only load-more is used, and its listener is this activity's
     * onLoad.
     */
    public SwipeRefreshLayout seriesView;
    /**
     * Set to null when the 电视剧 grid is shown, so every use checks it first.
     */
    SokuScollListView seriesListView;
    /**
     * Used only for the 电视剧 kind with network; set to null when any list layout is built.
     */
    private GridView seriesGridView;

    /**
     * Shown instead of the download bar while the 电视剧 grid is in edit mode.
     */
    private RelativeLayout downloadSpacer;

    private DownloadSpaceProgressBar downloadSpaceProgressBar;

    private TextView downloadSpaceDescView;
    private SmallBottomShareView bottomShareView;
    /**
     * Set to this in readIntentExtras and used as the Context for inflating, dp conversion and
     * analytics inside the adapters and listeners.
     */
    SmallScreenAct activity;
    /**
     * Only the adapter matching the current layout is created, but refreshAdapters notifies each
     * one that is non-null.
     */
    private ThemeVideoAdapter themeVideoAdapter;
    private RelatedVideoAdapter relatedVideoAdapter;
    private EpisodeListAdapter episodeListAdapter;
    private EpisodeGridAdapter episodeGridAdapter;
    /**
     * Shorter screen side in pixels, set in readIntentExtras; list rows hide their time-ago text
     * when it is 480 or less.
     */
    private int screenShortSide;

    /** 缩略图宽度 */
    private int itemWidth;

    /** 缩略图高度 */
    private int itemHeight;
    /**
     * Parcelable from the intent extra videomode; used to place and fill in the video being played
     * at the top of the related list.
     */
    private VideoMode videoMode;
    /**
     * Replaced on each bindScrollHelper call, so it tracks only the most recently bound list or
     * grid.
     */
    private ListScrollTracker listScrollHelper;
    /**
     * Gate for renameDownloadedFiles: the recoloring runs only while this is true and clears it;
     * it starts true and the video-state event sets it again.
     */
    private boolean needHighlight = true;
    /**
     * Built once in setupPageViews; its entries send clicks to onClick.
     */
    private PopupWindow moreMenuPopup = null;
    private TextView titleView = null;
    private TextView infoView = null;

    /**
     * 集合下载
     */
    private TextView batchDownloadView = null;
    private TextView popupCollectionView = null;
    private TextView popupDownloadView = null;
    private TextView popupHistoryView = null;
    /**
     * Avatar URL from the intent; themeListener replaces it with the theme's head image, and the
     * theme subscription stores it.
     */
    private String avatarUrl = null;
    /**
     * Makes onVideoInfoLoaded fill the trailer entry with the player's title and image only once
     * per activity instance.
     */
    private boolean trailerHandled = false;
    /**
     * True until the first list response scrolls to the playing row; while true, onVideoChanging
     * leaves the top download icon alone. onNewIntent sets it again.
     */
    private boolean firstLoad = true;
    /**
     * Page of the theme list last loaded and the page total; themeListener overwrites both from
     * the paginator and onLoad compares them, e.g. page 2 of 3 allows one more load, 3 of 3 ends
     * paging.
     */
    private int curPage = 1;
    private int totalPage = 1;

    /** The paging state of a SmallDownloadView hosted here, which it mirrors in and takes back. */
    public int currentPage, totalCount, firstPage;
    public boolean loaded;
    /**
     * True while rows show selection marks for batch caching instead of playing on tap; only
     * setEditMode changes it.
     */
    boolean editMode = false;
    /**
     * Set in onPause and read in onResume, so only a resume that follows a pause restarts
     * playback.
     */
    private boolean pausedOnce = false;
    /**
     * Shared DownloadManager; getVideoStates maps a video id to its state, where a missing key
     * means not queued, 2 selects the finished icons and any other value the in-progress icons.
     */
    DownloadManager downloadManager2 = DownloadManager.getInstance();
    /**
     * Photos from the latest clip response; clipListener clears and refills it together with
     * photoLayout.
     */
    public List<PhotoInfo> clipPhotos = new ArrayList<PhotoInfo>();
    /**
     * Batch selections, one list per group kind; only the one matching videoGroupType is used, and
     * setupPageViews empties all three.
     */
    public List<VideoCollection.VideoItem> selectedThemeVideos = new ArrayList<VideoCollection.VideoItem>();
    public List<SearchItem2> selectedRelatedVideos = new ArrayList<SearchItem2>();
    public List<Badge> selectedEpisodes = new ArrayList<Badge>();

    /**
     * Registered in onCreate for the download-finish action and unregistered in onDestroy; the
     * redraw is posted 300 ms later on the inherited handler rather than done inside onReceive.
     */
    private BroadcastReceiver downloadFinishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    refreshAdapters();
                }
            }, 300);
        }
    };

    /**
     * onPause releases the player unless background play is on, so coming back must start
     * playback again. Non-local playback resumes with start() when the plugin allows it and
     * nothing is playing. Local playback, and every other case, reloads the group at nowVid
     * through playVideoGroup.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume after onCreate this is false, so starting playback then is left to
        // onInitializationSuccess.
        if (pausedOnce) {
            if (fullScreenPlugin.shouldResumePlay() && !getMediaPlayerDelegate().isPlaying()) {
                getMediaPlayerDelegate().isPause = false;
                if (!getMediaPlayerDelegate().playType.equals("local")) {
                    acquireWakeLock();
                    getMediaPlayerDelegate().start();
                } else {
                    playVideoGroup(getMediaPlayerDelegate().nowVid, videoGroupId, videoGroupName,
                            videoGroupType);
                }
            } else {
                playVideoGroup(getMediaPlayerDelegate().nowVid, videoGroupId, videoGroupName,
                        videoGroupType);
            }
            // Cleared so a resume without a pause in between does not restart the player again.
            pausedOnce = false;
        }

        if (needRefresh) {
            refreshAdapters();
            needRefresh = false;
        }

        // The 无类型 kind has no group to subscribe to; for other kinds the icon shows whether
        // CollectionDao holds a record for this group id and type.
        if (videoGroupType == VideoTypeMode.无类型.getValue()) {
            collectionView.setVisibility(View.GONE);
        } else if (CollectionDao.getCollection(videoGroupId, videoGroupType) != null) {
            collectionView.setImageResource(R.drawable.xiaoping_dingyuehou);
        } else {
            collectionView.setImageResource(R.drawable.xiaoping_dingyue);
        }

        // A video-state event arrived while the page was away, so all visible titles are recolored
        // with no row excluded.
        if (needHighlight) {
            renameDownloadedFiles(null);
        }
        // Reloads the share targets each time the page comes back.
        bottomShareView.loadShareList();
    }

    /**
     * Recolors the titles of the visible list rows by play history: rows whose video has history
     * get the #ffaaaaaa color and the rest #ff222222, while the row for vid (the playing video)
     * always gets #ff222222. It does nothing unless needHighlight is set, and clears it, so each
     * set of the flag gives one pass; the grid is never touched.
     */
    private void renameDownloadedFiles(String vid) {
        if (needHighlight) {
            needHighlight = false;

            if (seriesListView != null) {
                ListView list = seriesListView;
                if (list != null && list.getChildCount() > 0) {
                    // last is one past the last visible adapter position; i walks adapter
                    // positions while j walks child indexes, e.g. first visible position 4 with 6
                    // children covers positions 4 to 9 and children 0 to 5.
                    int last = list.getFirstVisiblePosition() + list.getChildCount();
                    for (int i = list.getFirstVisiblePosition(), j = 0; i < last; i++, j++) {
                        Object o = list.getItemAtPosition(i);
                        // Footer rows were added with null data, so they return null here and are
                        // skipped.
                        if (o == null) {
                            continue;
                        }

                        TextView titleText = (TextView) list.getChildAt(j).findViewById(
                                R.id.tv_series_listview_item_title);
                        if (titleText == null) {
                            continue;
                        }

                        // Each of the three list entity kinds keeps its video id in a different
                        // field.
                        String videoId = null;
                        if (o instanceof VideoCollection.VideoItem) {
                            videoId = ((VideoCollection.VideoItem) o).encodeVid;
                        } else if (o instanceof SearchItem2) {
                            videoId = ((SearchItem2) o).getCodeId();
                        } else if (o instanceof Badge) {
                            videoId = ((Badge) o).getUrl();
                        }

                        // A null vid excludes no row, so every row with history is dimmed.
                        if (videoId != null && !videoId.equals(vid)) {
                            if (PlayHistoryDb.existHistory(videoId)) {
                                titleText.setTextColor(Color.parseColor("#ffaaaaaa"));
                            } else {
                                titleText.setTextColor(Color.parseColor("#ff222222"));
                            }
                        } else {
                            titleText.setTextColor(Color.parseColor("#ff222222"));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells onResume that playback has to be restarted.
        pausedOnce = true;
        // The share sheet does not stay open across a pause.
        bottomShareView.hide();
        // Skipped when the player is already released, because onDestroy releases it again behind
        // the same check, and while background play is on.
        if (!mPlayBackground && getMediaPlayerDelegate() != null && !getMediaPlayerDelegate().isReleased) {
            getMediaPlayerDelegate().release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        readIntentExtras(getIntent());

        setContentView(R.layout.act_small_screen);
        groupLayout = (RelativeLayout) findViewById(R.id.rl_group);
        headImage = (CircularImage) findViewById(R.id.iv_head);
        collectionView = (ImageView) findViewById(R.id.iv_collection);
        collectionNameView = (TextView) findViewById(R.id.tv_collection_name);
        collectionCountView = (TextView) findViewById(R.id.tv_collection_count);
        shareView = (ImageView) findViewById(R.id.iv_share);
        downloadView = (ImageView) findViewById(R.id.iv_download);
        clipView = (RelativeLayout) findViewById(R.id.rl_clip_view);
        clipPhotoCountView = (TextView) findViewById(R.id.tv_clip_photo_count);
        photoLayout = (LinearLayout) findViewById(R.id.ll_photo);
        playerContainer = (FrameLayout) findViewById(R.id.ll_player_container);
        editBar = (RelativeLayout) findViewById(R.id.rl_small_screen_editbar);
        downloadEditBar = (RelativeLayout) findViewById(R.id.rl_download_editbar);
        selectAllButton = (Button) findViewById(R.id.bt_selected_all);
        downloadAllButton = (Button) findViewById(R.id.bt_download_all);
        titleView = (TextView) findViewById(R.id.tv_small_screen_name);
        infoView = (TextView) findViewById(R.id.tv_small_screen_info);
        batchDownloadView = (TextView) findViewById(R.id.tv_small_screen_download_all);

        downloadSpacer = (RelativeLayout) findViewById(R.id.download_viewpage_spacer);

        downloadSpaceProgressBar = (DownloadSpaceProgressBar) findViewById(R.id.pb_download_space_progressbar);
        downloadSpaceDescView = (TextView) findViewById(R.id.pb_download_space_progress_desc);

        bottomShareView = (SmallBottomShareView) findViewById(R.id.small_bottom_share_view);
        bottomShareView.setPlayerAct(this);

        selectAllButton.setOnClickListener(this);
        downloadAllButton.setOnClickListener(this);
        batchDownloadView.setOnClickListener(this);
        headImage.setOnClickListener(this);
        shareView.setOnClickListener(this);
        downloadView.setOnClickListener(this);

        super.onCreate(null);

        // Clears the shared image cache so thumbnails of a previous page are not kept.
        ImageLoader.getInstance().clearCache();
        setupPageViews();
        requestVideoList();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvomex.service.download.ACTION_DOWNLOAD_FINISH");
        // Receives the download-finish broadcast so the row and top icons switch to their finished
        // state.
        registerReceiver(downloadFinishReceiver, filter);

        // Video-state events only set needHighlight; the recoloring waits for the next onResume or
        // small-screen switch.
        EventCenter.getInstance().addListener("notification:video_state", videoStateListener);
        trackPushOpen();
        // Also sends the clip request, whose response applies the list padding.
        loadCollectionCount();
    }

    /**
     * Runs only for intents with from_push true; the mid extra is reported under a page name
     * chosen by group kind, the same names getPageName returns.
     */
    private void trackPushOpen() {
        if (getIntent().getBooleanExtra("from_push", false)) {
            if (videoGroupType == VideoTypeMode.无类型.getValue()) {
                AnalyticsTracker.trackPushOn(this, "play_ugc", getIntent().getStringExtra("mid"));
            } else if (videoGroupType == VideoTypeMode.主题.getValue()) {
                AnalyticsTracker.trackPushOn(this, "play_topic" + videoGroupId,
                        getIntent().getStringExtra("mid"));
            } else if (videoGroupType == VideoTypeMode.电视剧.getValue()) {
                AnalyticsTracker.trackPushOn(this, "play_series" + videoGroupId,
                        getIntent().getStringExtra("mid"));
            } else {
                AnalyticsTracker.trackPushOn(this, "play_shows" + videoGroupId,
                        getIntent().getStringExtra("mid"));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DebugLog.debug("dingding", "onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        firstLoad = true;
        readIntentExtras(intent);

        setupPageViews();
        requestVideoList();

        setEditMode(true);
        selectAllButton.setText("全选");
        downloadAllButton.setText("缓存");
        if (!TextUtils.isEmpty(defaultVid) && !defaultVid.equals("0")) {
            playVideoGroup(defaultVid, videoGroupId, videoGroupName, videoGroupType);
        }
        trackPushOpen();
        loadCollectionCount();
    }

    @Override
    protected void onDestroy() {
        ImageLoader.getInstance().clearCache();
        EventCenter.getInstance().unsubscribe("notification:video_state", videoStateListener);
        unregisterReceiver(downloadFinishReceiver);
        isOwnPlayer = false;
        if (getMediaPlayerDelegate() != null && !getMediaPlayerDelegate().isReleased) {
            getMediaPlayerDelegate().release();
        }
        super.onDestroy();
    }

    /**
     * Copies the group extras into fields; a missing group id or type reads as -1, which
     * requestVideoList and loadDownloadedVideos treat as no group. The thumbnail size comes from
     * the shorter screen side: 1080x1920 gives screenShortSide 1080, itemWidth 360 and itemHeight
     * 360*9/16 = 202.
     */
    private void readIntentExtras(Intent intent) {
        isListViewSmallScreen = false;
        defaultVid = intent.getStringExtra("video_id");
        videoGroupId = intent.getLongExtra("video_group_id", -1L);
        videoGroupType = intent.getIntExtra("video_group_type", -1);
        videoGroupName = intent.getStringExtra("video_group_name");
        avatarUrl = intent.getStringExtra("video_group_avatar");
        videoMode = (VideoMode) intent.getParcelableExtra("videomode");
        activity = this;
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The shorter side is taken so the thumbnail size does not depend on the current
        // orientation.
        screenShortSide = width >= height ? height : width;
        itemWidth = screenShortSide / 3;
        itemHeight = itemWidth * 9 / 16;

        Log.d("dingding", "videoGroupId==" + videoGroupId + "videoGroupType=="
                + videoGroupType + "videoGroupName==" + videoGroupName + "videoGroupAvatar=="
                + avatarUrl + "vid==" + defaultVid);
    }

    @Override
    public final void onVideoChanging(String vid) {
        if (!firstLoad) {
            boolean isFree = true;
            if (videoGroupType == VideoTypeMode.主题.getValue()) {
                isFree = VideoUtils.isFreeInInfoList(vid, videoEntries);
            } else if (videoGroupType == VideoTypeMode.无类型.getValue()) {
                isFree = VideoUtils.isFreeInShowList(vid, searchResults);
            } else {
                isFree = VideoUtils.checkItemById(vid, searchItems);
            }

            if (!isFree) {
                downloadView.setVisibility(View.GONE);
                return;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareView
                    .getLayoutParams();
            // Moves the share icon 82 dp from the right edge to make room for the download icon
            // that becomes visible next.
            params.rightMargin = CommonUtil.dpToPx(activity, 82);
            shareView.setLayoutParams(params);
            downloadView.setVisibility(View.VISIBLE);
            // No state shows the plain download icon, state 2 the finished icon, and any other
            // state the in-progress icon.
            Integer videoState = (Integer) downloadManager2.getVideoStates().get(vid);
            if (videoState != null) {
                if (videoState.intValue() == 2) {
                    downloadView.setImageResource(R.drawable.xiazaihou);
                } else {
                    downloadView.setImageResource(R.drawable.xiazaizhong);
                }
            } else {
                downloadView.setImageResource(R.drawable.xiaoping_xiazai);
            }
        }
    }

    /**
     * The 无类型 kind has no group header, so the header is hidden and list padding applied at once.
     * For other kinds two requests go out, the follower count for the header and the clip photos
     * for defaultVid, and padding then waits for clipListener, which calls applyListPadding after
     * showing or hiding the clip strip.
     */
    private void loadCollectionCount() {
        if (videoGroupType == VideoTypeMode.无类型.getValue()) {
            groupLayout.setVisibility(View.GONE);
            applyListPadding();
        } else {
            groupLayout.setVisibility(View.VISIBLE);
            // 关注人数
            com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
                    SokuApi.loveStatusUrl(videoGroupType, videoGroupId), collectionCountListener,
                    collectionCountErrorListener, (byte) 0);

            DebugLog.logError("dingding", "ServerAPIUtils.getVideoCollectionCount(videoGroupType, videoGroupId)==" + SokuApi.loveStatusUrl(
                    videoGroupType, videoGroupId));
            RequestManager.getInstance().addToQueue(request);
            // 该视频的作品条，回来后列表留出编辑栏的高度
            RequestManager.getInstance().addToQueue(new com.android.volley.toolbox.d(
                    SokuApi.videoClipsUrl(defaultVid), clipListener, clipErrorListener, (byte) 0));
        }
    }

    /**
     * Posted to editBar so its height is measured before it is read. The list gets top padding
     * equal to that height, so its first row starts below the bar, plus 54 dp at the bottom; the
     * grid gets only the top padding. A one-shot layout listener puts editBar's translation back
     * to 0 once the padded layout is done.
     */
    private void applyListPadding() {
        editBar.post(new Runnable() {
            @Override
            public void run() {
                if (seriesListView != null) {
                    seriesListView.setVisibility(View.VISIBLE);
                    seriesListView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                @SuppressLint("NewApi")
                                public final void onGlobalLayout() {
                                    // The listener removes itself on its first call; API 16
                                    // renamed the removal method, hence the version check.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        seriesListView
                                                .getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                    } else {
                                        seriesListView
                                                .getViewTreeObserver()
                                                .removeGlobalOnLayoutListener(this);
                                    }
                                    com.nineoldandroids.view.ViewHelper.setTranslationY(editBar, 0f);
                                }
                            });

                    seriesListView.setPadding(0, editBar.getHeight(), 0,
                            CommonUtil.dpToPx(activity, 54));

                }

                if (seriesGridView != null) {
                    seriesGridView.setVisibility(View.VISIBLE);
                    seriesGridView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {

                                @Override
                                @SuppressLint("NewApi")
                                public final void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        seriesGridView
                                                .getViewTreeObserver()
                                                .removeOnGlobalLayoutListener(this);
                                    } else {
                                        seriesGridView
                                                .getViewTreeObserver()
                                                .removeGlobalOnLayoutListener(this);
                                    }
                                    com.nineoldandroids.view.ViewHelper.setTranslationY(editBar, 0f);
                                }
                            });
                    seriesGridView.setPadding(0, editBar.getHeight(), 0, 0);
                }

            }
        });
    }

    /**
     * Builds the page for the current group and runs from onCreate and again from onNewIntent, so
     * it first empties every list and selection the previous group filled. The 电视剧 kind gets the
     * five-column grid when online and the episode list when offline, 主题 and 无类型 get their own
     * list adapters and click handlers, and every other kind uses the episode list. The popup menu
     * is built only once, while the cache-space bar is refreshed on each call.
     */
    private void setupPageViews() {
        // Adds the player only when it is not attached yet; adding a view that already has a
        // parent throws IllegalStateException.
        if (playerView.getParent() == null) {
            playerContainer.addView(playerView);
        }

        if (selectedThemeVideos != null) {
            selectedThemeVideos.clear();
        }

        if (selectedRelatedVideos != null) {
            selectedRelatedVideos.clear();
        }

        if (selectedEpisodes != null) {
            selectedEpisodes.clear();
        }

        if (videoEntries != null) {
            videoEntries.clear();
        }

        // Dropped so a subscription click before the new response arrives cannot use the previous
        // group's show data.
        if (searchHelper != null) {
            searchHelper = null;
        }

        if (searchItems != null) {
            searchItems.clear();
        }

        if (searchResults != null) {
            searchResults.clear();
        }

        // Theme avatars fall back to a default drawable; other kinds load the URL as is, and with
        // no URL the head image is hidden.
        if (!TextUtils.isEmpty(avatarUrl)) {
            if (videoGroupType == VideoTypeMode.主题.getValue()) {
                ImageLoader.loadImageWithDefault(avatarUrl, headImage, R.drawable.faxian_wuzhutitu);
            } else {
                ImageLoader.loadImage(avatarUrl, headImage);
            }
        } else {
            headImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(videoGroupName)) {
            collectionNameView.setText(videoGroupName);
        } else {
            collectionNameView.setText("");
        }

        if (videoGroupType == VideoTypeMode.电视剧.getValue()) {
            // The grid is built only with network; offline the episode list shows the downloaded
            // episodes instead.
            if (CommonUtil.isNetworkAvailable()) {
                DebugLog.debug("dingding", "initGridView");
                if (seriesListView != null) {
                    seriesListView.setVisibility(View.GONE);
                    // The list reference is dropped, so applyListPadding, loadDownloadedVideos,
                    // scrollToPosition and the recoloring skip it while the grid is shown.
                    seriesListView = null;
                }
                seriesGridView = (GridView) findViewById(R.id.gv_series);
                seriesGridView.setVisibility(View.VISIBLE);
                seriesGridView.setNumColumns(5);
                seriesGridView.setColumnWidth(-1);
                seriesGridView.setGravity(Gravity.CENTER);
                seriesGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                // The grid drives editBar's slide like the lists do.
                bindScrollHelper(seriesGridView, editBar);
                episodeGridAdapter = new EpisodeGridAdapter(searchItems);
                seriesGridView.setAdapter(episodeGridAdapter);
                // Grid taps go to SeriesGridItemClickListener, which downloads at once in edit
                // mode instead of selecting.
                seriesGridView.setOnItemClickListener(new SeriesGridItemClickListener(this));
            } else {
                setupEpisodeListView();
            }
        } else if (videoGroupType == VideoTypeMode.主题.getValue()) {
            if (seriesGridView != null) {
                seriesGridView.setVisibility(View.GONE);
                seriesGridView = null;
            }

            seriesListView = (SokuScollListView) findViewById(R.id.lv_series);
            seriesView = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
            seriesListView.setVisibility(View.VISIBLE);

            // setup refresh listener which triggers the loading of more data
            seriesView.setLoadListener(this);
            seriesView.attachScrollView(seriesListView);
            // Only load-more is used; pull-to-refresh stays off.
            seriesView.setRefreshEnabled(false);

            bindScrollHelper(seriesListView, editBar);

            themeVideoAdapter = new ThemeVideoAdapter(videoEntries);

            View footerView = LayoutInflater.from(activity).inflate(
                    R.layout.refresh_listview_paddingbottom, null);
            seriesListView.addFooterView(footerView, null, false);
            seriesListView.setAdapter(themeVideoAdapter);
            seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    Object targetObject;
                    // Header rows are subtracted before the adapter lookup; a position outside the
                    // adapter, such as the footer, yields no item and the tap is ignored.
                    int pos = position - seriesListView.getHeaderViewsCount();
                    VideoCollection.VideoItem item = null;
                    if (pos >= 0 && pos < themeVideoAdapter.getCount()
                            && (targetObject = themeVideoAdapter.getItem(pos)) != null) {
                        item = (VideoCollection.VideoItem) targetObject;
                    }

                    if (item == null) {
                        return;
                    }

                    // In edit mode a tap toggles the selection instead of playing. Items with a
                    // download limit and items that already have a download state are refused with
                    // a toast, so the selection holds only items that can still be queued.
                    if (editMode) {

                        if (item.downloadLimit > 0) {
                            showToastResource(R.string.cache_fragment_isLimit_tips);
                            return;
                        }

                        Integer videoState = (Integer) downloadManager2.getVideoStates().get(
                                item.encodeVid);
                        if (videoState != null) {
                            showToastResource(R.string.toast_download_unselect);
                            return;
                        }

                        // Each row's mark carries the encodeVid as its tag (set in getView), so
                        // findViewWithTag finds it while the row is on screen; a null result is
                        // handled by updateThemeDownloadState.
                        ImageView imageView = (ImageView) seriesListView
                                .findViewWithTag(item.encodeVid);
                        if (selectedThemeVideos.contains(item)) {
                            selectedThemeVideos.remove(item);
                        } else {
                            selectedThemeVideos.add(item);
                        }

                        // The cache button shows the selection count, e.g. three selected items
                        // give 缓存(3), and the plain label at zero.
                        if (selectedThemeVideos.size() > 0) {
                            downloadAllButton.setText("缓存("
                                    + selectedThemeVideos.size() + ")");
                        } else {
                            downloadAllButton.setText("缓存");
                        }

                        updateThemeDownloadState(item, imageView);
                    } else {
                        // Plays the tapped video in the same group, then redraws so the playing
                        // marker moves.
                        playVideoGroup(item.encodeVid, videoGroupId, videoGroupName,
                                videoGroupType);
                        refreshAdapters();
                    }
                }
            });
            // Themes show no update notice line.
            infoView.setVisibility(View.GONE);
        } else if (videoGroupType == VideoTypeMode.无类型.getValue()) {
            if (seriesGridView != null) {
                seriesGridView.setVisibility(View.GONE);
                seriesGridView = null;
            }

            seriesListView = (SokuScollListView) findViewById(R.id.lv_series);
            seriesView = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
            seriesListView.setVisibility(View.VISIBLE);

            // setup refresh listener which triggers the loading of more data
            seriesView.setLoadListener(this);
            seriesView.attachScrollView(seriesListView);
            seriesView.setRefreshEnabled(false);

            View footerView = LayoutInflater.from(activity).inflate(
                    R.layout.refresh_listview_paddingbottom, null);
            seriesListView.addFooterView(footerView, null, false);
            bindScrollHelper(seriesListView, editBar);
            relatedVideoAdapter = new RelatedVideoAdapter(searchResults);
            seriesListView.setAdapter(relatedVideoAdapter);
            seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    // The list wraps its adapter once a footer is added, and the footer position
                    // returns null, which ends the tap here.
                    SearchItem2 item = (SearchItem2) parent.getAdapter().getItem(position);
                    if (item == null) {
                        return;
                    }

                    // Same rules as the theme list: limited or already tracked videos cannot be
                    // selected.
                    if (editMode) {

                        if (item.getDownloadLimit() > 0) {
                            showToastResource(R.string.cache_fragment_isLimit_tips);
                            return;
                        }

                        Integer videoState = (Integer) downloadManager2.getVideoStates().get(
                                item.getCodeId());
                        if (videoState != null) {
                            showToastResource(R.string.toast_download_unselect);
                            return;
                        }

                        ImageView imageView = (ImageView) seriesListView
                                .findViewWithTag(item.getCodeId());
                        if (selectedRelatedVideos.contains(item)) {
                            selectedRelatedVideos.remove(item);
                        } else {
                            selectedRelatedVideos.add(item);
                        }

                        if (selectedRelatedVideos.size() > 0) {
                            downloadAllButton.setText("缓存("
                                    + selectedRelatedVideos.size() + ")");
                        } else {
                            downloadAllButton.setText("缓存");
                        }

                        updateRelatedDownloadState(item, imageView);
                    } else {
                        // The delegate's pause flag is cleared before the new video starts.
                        refreshAdapters();
                        getMediaPlayerDelegate().isPause = false;
                        playVideoGroup(item.getCodeId(), videoGroupId, videoGroupName,
                                videoGroupType);
                    }

                }
            });
            infoView.setVisibility(View.GONE);
            // For the 无类型 kind the header name is filled later from the player's video info in
            // onVideoInfoLoaded.
            collectionNameView.setText("");
        } else {
            setupEpisodeListView();
        }

        // Created once per activity; the gallery entry is shown and wired to onClick only where
        // DeviceUtil reports TextureView support.
        if (moreMenuPopup == null) {
            moreMenuPopup = new PopupWindow(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View menuView = inflater.inflate(R.layout.pop_quick_menu_more, null);
            popupCollectionView = (TextView) menuView.findViewById(R.id.tv_collection);
            popupDownloadView = (TextView) menuView.findViewById(R.id.tv_download);
            popupHistoryView = (TextView) menuView.findViewById(R.id.tv_history);
            if (DeviceUtil.isAndroidSupportTextureView()) {
                menuView.findViewById(R.id.fl_gallery).setVisibility(View.VISIBLE);
                menuView.findViewById(R.id.tv_gallery).setOnClickListener(SmallScreenAct.this);
            } else {
                menuView.findViewById(R.id.fl_gallery).setVisibility(View.GONE);
            }
            popupCollectionView.setOnClickListener(this);
            popupDownloadView.setOnClickListener(this);
            popupHistoryView.setOnClickListener(this);
            moreMenuPopup.setContentView(menuView);
            moreMenuPopup.setBackgroundDrawable(new ColorDrawable(0));
            moreMenuPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            moreMenuPopup.setOutsideTouchable(true);
            moreMenuPopup.setAnimationStyle(android.R.style.Animation_Dialog);
            moreMenuPopup.setFocusable(true);
            moreMenuPopup.setTouchable(true);
        }

        // 设置磁盘缓存进度
        StorageInfo storageInfo = new StorageInfo(downloadManager2.getCachePath());

        // 计算进度条百分比
        float percent = storageInfo.getUsedPercent();
        downloadSpaceProgressBar.setProgress((int) percent);
        String desc = CommonUtil.formatCacheInfo(storageInfo.getUsedSize(), storageInfo.getFreeSize());
        downloadSpaceDescView.setText(desc);
    }

    @Override
    public final void onVideoInfoLoaded() {
        super.onVideoInfoLoaded();

        if (videoGroupType == VideoTypeMode.无类型.getValue()) {
            if (getMediaPlayerDelegate() != null && getMediaPlayerDelegate().videoInfo != null) {
                headImage.setVisibility(View.GONE);
                collectionNameView.setText(getMediaPlayerDelegate().videoInfo.getTitle());
            }

            if (!trailerHandled && videoMode != null && videoMode.getIs_trailer() == 1) {
                trailerHandled = true;
                if (searchResults.size() > 0
                        && searchResults.get(0).getCodeId().equals(videoMode.getEncodeVid())) {
                    searchResults.get(0).setPicUrl(
                            getMediaPlayerDelegate().videoInfo.getimgUrl());
                    searchResults.get(0).setTitle(
                            getMediaPlayerDelegate().videoInfo.getTitle());
                }
            }
        }

        refreshAdapters();
    }

    /**
     * Shows the episode list backed by searchItems; it is used offline for 电视剧 and for every kind
     * other than 主题 and 无类型. In edit mode taps toggle the selection, otherwise they play the
     * episode unless it is the one already playing.
     */
    private void setupEpisodeListView() {
        if (seriesGridView != null) {
            seriesGridView.setVisibility(View.GONE);
            seriesGridView = null;
        }
        seriesListView = (SokuScollListView) findViewById(R.id.lv_series);
        seriesView = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        seriesListView.setVisibility(View.VISIBLE);

        // setup refresh listener which triggers the loading of more data
        seriesView.setLoadListener(this);
        seriesView.attachScrollView(seriesListView);
        seriesView.setRefreshEnabled(false);

        View footerView = LayoutInflater.from(activity).inflate(
                R.layout.refresh_listview_paddingbottom, null);
        seriesListView.addFooterView(footerView, null, false);

        bindScrollHelper(seriesListView, editBar);

        episodeListAdapter = new EpisodeListAdapter(searchItems);
        seriesListView.setAdapter(episodeListAdapter);
        seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Badge item = (Badge) parent.getAdapter().getItem(position);
                // The footer and entries without a url have nothing to play or download, so taps
                // on them do nothing.
                if (item != null && item.getUrl() != null) {
                    if (editMode) {

                        // Episodes that VideoUtils.isSupported rejects can be neither selected nor
                        // downloaded.
                        if (!VideoUtils.isSupported(item)) {
                            showToastResource(R.string.cache_fragment_isLimit_tips);
                            return;
                        }

                        Integer videoState = (Integer) downloadManager2.getVideoStates().get(item.getUrl());
                        if (videoState != null) {
                            showToastResource(R.string.toast_download_unselect);
                            return;
                        }

                        ImageView imageView = (ImageView) seriesListView.findViewWithTag(item
                                .getUrl());
                        if (selectedEpisodes.contains(item)) {
                            selectedEpisodes.remove(item);
                        } else {
                            selectedEpisodes.add(item);
                        }
                        if (selectedEpisodes.size() > 0) {
                            downloadAllButton.setText("缓存(" + selectedEpisodes.size() + ")");
                        } else {
                            downloadAllButton.setText("缓存");
                        }
                        updateEpisodeDownloadState(item, imageView);
                    } else {
                        // The click is reported with the episode url and the raw list position.
                        AnalyticsAgent.pageClick(activity, "play", "play_shows" + videoGroupId,
                                null, "s1.play_shows" + videoGroupId + ".plist.1_" + item.getUrl()
                                + "_" + position, null, null);
                        // 正在播放不再播放
                        if (getMediaPlayerDelegate().videoInfo != null && item.getUrl().equals(getMediaPlayerDelegate().videoInfo.getVid()) &&
                                getMediaPlayerDelegate().isPlaying()) {
                            showToast("正在播放");
                        } else {
                            playVideoGroup(item.getUrl(), videoGroupId, videoGroupName,
                                    videoGroupType);
                            refreshAdapters();
                        }
                    }
                }
            }
        });

    }

    /**
     * Redraws the rows, then waits for the player view's next layout before moving the list, so
     * the given row ends up at the top; negative positions are clamped to 0. 100 ms later
     * editBar's translation is reset so the bar is fully shown. When the grid is in use only the
     * redraw happens.
     */
    public final void scrollToPosition(final int position) {
        refreshAdapters();

        DebugLog.debug("dingding", "scrollPositionFromTop  position==" + position);
        if (seriesListView == null) {
            return;
        }

        final ListView list = seriesListView;
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressLint("NewApi")
            public final void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    playerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                list.setSelectionFromTop(position > 0 ? position : 0, 0);
                list.postDelayed(new Runnable() {
                    public void run() {
                        com.nineoldandroids.view.ViewHelper.setTranslationY(editBar, 0f);
                    }
                }, 100);

            }
        });

    }

    /**
     * Makes target follow the list's scrolling: each scroll moves it by half the delta, never
     * below its rest position and never more than 196 dp above it, and it snaps back to 0 when
     * scrolling stops at the top of the list. Example at density 2 (maxOffset 392 px): translation
     * -100 with deltaY -30 gives -115; translation -380 with deltaY -40 gives -400, clamped to
     * -392; any result at 0 or above sets 0.
     */
    private void bindScrollHelper(final AbsListView listView, final View target) {
        final int maxOffset = CommonUtil.dpToPx(this, 196);
        listScrollHelper = new ListScrollTracker(listView);
        listScrollHelper.setCallback(new ListScrollTracker.ScrollCallback() {
            @Override
            public final void onScrolled(int deltaY, int scrollY, boolean firstScroll) {
                if (firstScroll) {
                    // deltaY / 2 is integer division before the conversion to float, so a deltaY
                    // of -15 contributes -7.
                    float newOffset = deltaY / 2;
                    try {
                        newOffset += com.nineoldandroids.view.ViewHelper.getTranslationY(target);
                    } catch (ExceptionInInitializerError e) {

                    }

                    if (newOffset >= maxOffset) {
                        newOffset = maxOffset;
                    } else if (newOffset <= -maxOffset) {
                        newOffset = -maxOffset;
                    }
                    if (newOffset >= 0) {
                        com.nineoldandroids.view.ViewHelper.setTranslationY(target, 0f);
                    } else if (newOffset < -maxOffset) {
                        com.nineoldandroids.view.ViewHelper.setTranslationY(target, -maxOffset);
                    } else {
                        com.nineoldandroids.view.ViewHelper.setTranslationY(target, newOffset);
                    }
                }
            }

            @Override
            public final void onIdle() {
                // Only when the list has come to rest at its first row is the bar shown fully
                // again.
                if (listView.getFirstVisiblePosition() == 0 && listView.getTop() >= 0) {
                    com.nineoldandroids.view.ViewHelper.setTranslationY(target, 0f);
                }
            }
        });

    }

    /**
     * Chooses the request by group kind: related videos of defaultVid for 无类型, one theme page by
     * curPage for 主题, and the show's episodes for the rest. A group id of -1 sends nothing, and in
     * the last branch only sets the title. Offline, loadDownloadedVideos fills the lists instead.
     * onLoad calls this again after raising curPage, which only the theme request reads.
     */
    private void requestVideoList() {
        if (CommonUtil.isNetworkAvailable()) {
            if (videoGroupType == VideoTypeMode.无类型.getValue()) {
                com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
                        SokuApi.relatedVideosUrl(defaultVid), relatedListener, requestErrorListener, (byte) 0);
                RequestManager.getInstance().addToQueue(request);
            } else if (videoGroupType == VideoTypeMode.主题.getValue()) {
                if (videoGroupId != -1) {

                    DebugLog.logError("dingding", "url==" + SokuApi.folderVideoListByVidUrl(videoGroupId, curPage, defaultVid));

                    com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
                            SokuApi.folderVideoListByVidUrl(videoGroupId, curPage, defaultVid),
                            themeListener, requestErrorListener, (byte) 0);
                    RequestManager.getInstance().addToQueue(request);
                }
            } else if (videoGroupType == VideoTypeMode.电视剧.getValue()) {
                if (videoGroupId != -1) {
                    com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
                            SokuApi.searchDirectUrl(videoGroupId), seriesListener, requestErrorListener, (byte) 0);
                    RequestManager.getInstance().addToQueue(request);

                    DebugLog.logError("dingding", "ServerAPIUtils.getAllSeriesVideo(videoGroupId)==" + SokuApi.searchDirectUrl(videoGroupId));
                }
            } else {

                if (videoGroupId != -1) {

                    DebugLog.logError("dingding", "url==" + SokuApi.searchDirectUrl(videoGroupId));
                    com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
                            SokuApi.searchDirectUrl(videoGroupId), seriesListener, requestErrorListener, (byte) 0);
                    RequestManager.getInstance().addToQueue(request);
                } else {
                    titleView.setText("相关");
                }
            }
        } else {
            loadDownloadedVideos();
        }
    }

    /**
     * 无网络时，用已缓存的视频填充列表
     */
    private void loadDownloadedVideos() {
        // With the edit bar hidden, the padding that made room for it is removed.
        editBar.setVisibility(View.GONE);
        if (seriesListView != null) {
            seriesListView.setPadding(0, 0, 0, 0);
        }
        if (seriesGridView != null) {
            seriesGridView.setPadding(0, 0, 0, 0);
        }
        // With no group id nothing is listed.
        if (videoGroupId != -1) {
            DownloadManager downloadManager = downloadManager2;
            long showId = videoGroupId;
            int cateId = videoGroupType;
            HashMap<String, DownloadInfo> map = new HashMap<String, DownloadInfo>();
            for (DownloadInfo info : downloadManager.getDownloadInfos().values()) {
                if (showId == info.videoGroupId && cateId == info.cateId) {
                    map.put(info.videoid, info);
                }
            }

            Set<Map.Entry<String, DownloadInfo>> entrys = null;
            // If no download matches this group id and type, all downloads are listed instead.
            if (map.size() <= 0) {
                entrys = downloadManager2.getDownloadInfos().entrySet();
            } else {
                entrys = map.entrySet();
            }
            Iterator<Map.Entry<String, DownloadInfo>> itor = entrys.iterator();
            List<DownloadInfo> downloadVideos = new ArrayList<DownloadInfo>();
            while (itor.hasNext()) {
                DownloadInfo v = itor.next().getValue();
                downloadVideos.add(v);
            }

            // DownloadInfo.sortMode is static and is set right before each sort to pick the order;
            // each branch below sets its own mode and sorts again.
            DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.播放顺序;
            Collections.sort(downloadVideos);

            if (videoGroupType == VideoTypeMode.无类型.getValue()) {
                DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.缓存完成时间倒序;

                Collections.sort(downloadVideos);
                // Each download becomes a related-video entry; the play count is left null so the
                // row hides it.
                for (DownloadInfo item : downloadVideos) {
                    SearchItem2 relatedVideo = new SearchItem2();
                    relatedVideo.setCodeId(item.videoid);
                    relatedVideo.setTitle(item.title);
                    relatedVideo.setPicUrl(item.imgUrl);
                    relatedVideo.setTotalTime(String.valueOf(item.seconds));
                    relatedVideo.setPlayAmount(null);
                    searchResults.add(relatedVideo);
                }
                // Scrolls to the playing video's row in the list just built.
                scrollToPosition(VideoUtils.indexOfNowPlayingShow(activity, searchResults));
            } else if (videoGroupType == VideoTypeMode.主题.getValue()) {

                DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.缓存完成时间倒序;

                Collections.sort(downloadVideos);
                for (DownloadInfo item : downloadVideos) {
                    VideoCollection.VideoItem themeVideo = new VideoCollection.VideoItem();
                    themeVideo.encodeVid = item.videoid;
                    themeVideo.title = item.title;
                    themeVideo.createTime = item.createTime;
                    themeVideo.logo = item.imgUrl;
                    themeVideo.seconds = item.seconds;
                    videoEntries.add(themeVideo);
                }

                scrollToPosition(VideoUtils.indexOfNowPlayingInfo(activity, videoEntries));
            } else {
                // Episodes keep play order rather than finish time.
                DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.播放顺序;

                Collections.sort(downloadVideos);

                if (videoGroupId != -1) {
                    for (DownloadInfo item : downloadVideos) {
                        Badge badge = new Badge();
                        badge.setUrl(item.videoid);
                        badge.setName(item.title);
                        badge.setLastUpdate(item.createTime);
                        badge.setLogo(item.imgUrl);
                        badge.setSeconds(item.seconds);
                        searchItems.add(badge);
                    }
                    scrollToPosition(VideoUtils.indexOfNowPlayingItem(activity, searchItems));
                } else {
                    titleView.setText("相关");
                }
            }
        }
    }

    /**
     * With a logged-in platform the addition is saved through CollectionSyncDao with flag 0 (the
     * removal path uses 1) and pending entries are synced. Otherwise the add URL is requested with
     * no response or error listener, so its result is not observed.
     */
    private void saveCollection(final CollectionEntity collection) {
        Platform platform = MeFragment.getLoggedPlatform();
        if (platform != null) {
            CollectionSyncDao.save(collection, platform, 0);
            CollectionSyncDao.syncPending();
        } else {
            com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
                    SokuApi.myLoveAddUrl(videoGroupId, videoGroupType), null, null, (byte) 0);
            RequestManager.getInstance().addToQueue(request);
        }
    }

    @Override
    public void onInitializationSuccess(YoukuPlayer player) {
        super.onInitializationSuccess(player);
        if (!TextUtils.isEmpty(defaultVid) && !defaultVid.equals("0")) {
            playVideoGroup(defaultVid, videoGroupId, videoGroupName, videoGroupType);
        }
    }

    @Override
    public void onFullscreenListener() {
        if(bottomShareView.getVisibility()==View.VISIBLE){
            bottomShareView.dismiss();
        }
        super.onFullscreenListener();
        setEditMode(true);
    }

    @Override
    public void onSmallscreenListener() {
        super.onSmallscreenListener();
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressLint("NewApi")
            public final void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    playerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                if (getMediaPlayerDelegate() != null) {
                    if (getMediaPlayerDelegate().isPlaying()) {
                        renameDownloadedFiles(getMediaPlayerDelegate().nowVid);
                    } else {
                        renameDownloadedFiles(null);
                    }
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (videoGroupType == VideoTypeMode.无类型.getValue()) {
                scrollToPosition(VideoUtils.indexOfNowPlayingShow(activity, searchResults));
            } else if (videoGroupType == VideoTypeMode.主题.getValue()) {
                scrollToPosition(VideoUtils.indexOfNowPlayingInfo(activity, videoEntries));
            } else {
                scrollToPosition(VideoUtils.indexOfNowPlayingItem(activity, searchItems));
            }
            DownloadStarter.getInstance().onAlertCancel();
        } else {
            DownloadStarter.getInstance().onAlertConfirm();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPlayingCached) {
                showToast("当前处于录制模式");
                return true;
            } else {
                if (bottomShareView.getVisibility() == View.VISIBLE) {
                    bottomShareView.hide();
                    return true;
                } else if (fullScreenPlugin.onKeyDown(keyCode, event)) {
                    return true;
                } else {
                    fullScreenPlugin.hideControls();
                    fullScreenPlugin.exitPlayer();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onBack true leaves edit mode and false enters it, so setEditMode(editMode) toggles. The 电视剧
     * grid never shows the download bar, since its taps download at once, and shows downloadSpacer
     * instead. The theme list's loading state is cleared, the title switches, and all rows are
     * redrawn to show or hide their marks.
     */
    private void setEditMode(boolean onBack) {
        if (onBack) {
            editMode = false;
            infoView.setVisibility(View.VISIBLE);
            batchDownloadView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            batchDownloadView.setText("批量缓存");
        } else {
            editMode = true;
            infoView.setVisibility(View.GONE);
            Drawable drawable = getResources().getDrawable(R.drawable.bofang_guanbi_selector);
            batchDownloadView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            batchDownloadView.setText(null);
        }

        if (videoGroupType == VideoTypeMode.无类型.getValue()) {
            setDownloadBarVisible(onBack);
            if (onBack) {
                titleView.setText("相关");
            } else {
                titleView.setText("请选择要缓存的视频");
            }
        } else {
            if (videoGroupType == VideoTypeMode.主题.getValue()) {
                if (seriesListView != null) {
                    seriesView.setLoading(false);
                }
            }
            if (videoGroupType == VideoTypeMode.电视剧.getValue()) {
                if (!onBack) {
                    downloadSpacer.setVisibility(View.VISIBLE);
                    ViewAnimator.animateShow(downloadSpacer, null);
                } else {
                    downloadSpacer.setVisibility(View.GONE);
                    ViewAnimator.animateHide(downloadSpacer, null);
                }
                // Always hidden for the 电视剧 kind, in and out of edit mode.
                setDownloadBarVisible(true);
            } else {
                setDownloadBarVisible(onBack);
            }
            if (onBack) {
                titleView.setText("选集");
            } else {
                titleView.setText("请选择要缓存的视频");
            }
        }

        refreshAdapters();
    }

    /**
     * Same sense as setEditMode: true hides the download bar and false shows it, each with an
     * animation.
     */
    private void setDownloadBarVisible(boolean onBack) {
        if (onBack) {
            downloadEditBar.setVisibility(View.GONE);
            ViewAnimator.animateHide(downloadEditBar, null);
        } else {
            downloadEditBar.setVisibility(View.VISIBLE);
            ViewAnimator.animateShow(downloadEditBar, null);
        }
    }

    /**
     * Sets a row's mark: the disabled icon when the video has a download state or a download
     * limit, otherwise the pressed or plain select icon by selection. A null view (row off screen)
     * is skipped; the row gets its mark from getView when it is next drawn.
     */
    private void updateRelatedDownloadState(final SearchItem2 item, ImageView imageView) {
        if (imageView != null) {
            Integer videoState = (Integer) downloadManager2.getVideoStates().get(item.getCodeId());
            if (videoState != null || item.getDownloadLimit() > 0) {
                imageView.setImageResource(R.drawable.ic_xiazai_zhihui);
            } else {
                if (selectedRelatedVideos.contains(item)) {
                    imageView.setImageResource(R.drawable.ic_xiazai_xuanze_pressed);
                } else {
                    imageView.setImageResource(R.drawable.ic_xiazai_xuanze);
                }
            }
        }

    }

    /**
     * Same as the related-video version without a limit check; callers check
     * VideoUtils.isSupported first.
     */
    private void updateEpisodeDownloadState(final Badge item, ImageView imageView) {
        if (imageView != null) {
            Integer videoState = (Integer) downloadManager2.getVideoStates().get(item.getUrl());
            if (videoState != null) {
                imageView.setImageResource(R.drawable.ic_xiazai_zhihui);
            } else {
                if (selectedEpisodes.contains(item)) {
                    imageView.setImageResource(R.drawable.ic_xiazai_xuanze_pressed);
                } else {
                    imageView.setImageResource(R.drawable.ic_xiazai_xuanze);
                }
            }
        }
    }

    /**
     * The download limit is checked before the download state; both give the disabled icon.
     */
    private void updateThemeDownloadState(final VideoCollection.VideoItem item, ImageView imageView) {
        if (imageView != null) {
            if (item.downloadLimit > 0) {
                imageView.setImageResource(R.drawable.ic_xiazai_zhihui);
            } else if ((Integer) downloadManager2.getVideoStates().get(item.encodeVid) != null) {
                imageView.setImageResource(R.drawable.ic_xiazai_zhihui);
            } else {
                if (selectedThemeVideos.contains(item)) {
                    imageView.setImageResource(R.drawable.ic_xiazai_xuanze_pressed);
                } else {
                    imageView.setImageResource(R.drawable.ic_xiazai_xuanze);
                }
            }
        }
    }

    /**
     * Turns the selection for the current kind into DownloadParm entries and starts them as one
     * batch, then clears the selection and leaves edit mode. 无类型 entries carry no group id or
     * name, theme entries also carry the size, and episodes report to the series or show analytics
     * by kind. An empty selection only shows a toast.
     */
    private void downloadSelected() {

        DebugLog.debug("dingding", "selectedVideos.size==" + selectedRelatedVideos.size());
        if (videoGroupType == VideoTypeMode.无类型.getValue()) {

            if (selectedRelatedVideos.size() > 0) {
                AnalyticsTracker.trackUgcListDown(activity, selectedRelatedVideos);
                DownloadParm[] downloadParms = new DownloadParm[selectedRelatedVideos.size()];
                for (int i = 0; i < selectedRelatedVideos.size(); i++) {
                    SearchItem2 item = selectedRelatedVideos.get(i);
                    DownloadParm downloadParm = new DownloadParm();
                    downloadParm.imgUrl = item.getPicUrl();
                    downloadParm.videoId = item.getCodeId();
                    downloadParm.videoName = item.getTitle();
                    downloadParm.cateId = videoGroupType;
                    downloadParms[i] = downloadParm;
                }

                startBatchDownload(downloadParms);

                selectedRelatedVideos.clear();
                setEditMode(true);
            } else {
                showToast("请选择要缓存的视频");
            }

        } else if (videoGroupType == VideoTypeMode.主题.getValue()) {
            if (selectedThemeVideos.size() > 0) {
                AnalyticsTracker.trackTopicListDown(activity, videoGroupId, selectedThemeVideos);
                DownloadParm[] downloadParms = new DownloadParm[selectedThemeVideos.size()];
                for (int i = 0; i < selectedThemeVideos.size(); i++) {
                    VideoCollection.VideoItem item = selectedThemeVideos.get(i);
                    DownloadParm downloadParm = new DownloadParm();
                    downloadParm.imgUrl = item.logo;
                    downloadParm.videoId = item.encodeVid;
                    downloadParm.videoName = item.title;
                    downloadParm.videoGroupId = videoGroupId;
                    downloadParm.videoGroupName = videoGroupName;
                    downloadParm.videosize = item.size;
                    downloadParm.cateId = videoGroupType;
                    downloadParms[i] = downloadParm;
                }
                startBatchDownload(downloadParms);
                selectedThemeVideos.clear();
                setEditMode(true);
            } else {
                showToast("请选择要缓存的视频");
            }
        } else {
            if (selectedEpisodes.size() > 0) {

                if (videoGroupType == VideoTypeMode.电视剧.getValue()) {
                    AnalyticsTracker.trackSeriesListDown(activity, videoGroupId, selectedEpisodes);
                } else {
                    AnalyticsTracker.trackShowListDown(activity, videoGroupId, selectedEpisodes);
                }

                DownloadParm[] downloadParms = new DownloadParm[selectedEpisodes.size()];
                for (int i = 0; i < selectedEpisodes.size(); i++) {
                    Badge item = selectedEpisodes.get(i);
                    DownloadParm downloadParm = new DownloadParm();
                    downloadParm.imgUrl = item.getLogo();
                    downloadParm.videoId = item.getUrl();
                    downloadParm.videoName = item.getName();
                    downloadParm.videoGroupId = videoGroupId;
                    downloadParm.videoGroupName = videoGroupName;
                    downloadParm.cateId = videoGroupType;
                    downloadParms[i] = downloadParm;
                }

                startBatchDownload(downloadParms);
                selectedEpisodes.clear();
                setEditMode(true);
            } else {
                showToast("请选择要缓存的视频");
            }
        }
    }

    /**
     * The DownloadTask given to DownloadStarter treats the batch as started when at least one of
     * its ids now has a download state, and only then resets the cache button, shows the player's
     * top views and redraws the rows.
     */
    private void startBatchDownload(final DownloadParm[] parms) {
        DownloadStarter.getInstance().prepareMulti(this, parms, new DownloadTask() {
            @Override
            public final void execute() {
                boolean isNewAdded = false;
                for (int i = 0; i < parms.length; i++) {
                    DownloadParm parm = parms[i];
                    Integer videoState = (Integer) downloadManager2.getVideoStates().get(parm.videoId);
                    if (videoState != null) {
                        isNewAdded = true;
                        break;
                    }
                }

                if (isNewAdded) {
                    downloadAllButton.setText("缓存");
                    smallScreenPlugin.showTopViews();
                    refreshAdapters();
                }
            }
        }).startDownload();
    }

    /**
     * A download started from a hosted SmallDownloadView: the marks and the download dot follow.
     */
    public final void onDownloadStarted() {
        // Redraws the rows and shows the player's top views.
        refreshAdapters();
        smallScreenPlugin.showTopViews();
    }

    /**
     * Single-item version used by the row download buttons and the grid; the UI changes only if
     * the id now has a download state.
     */
    public final void startDownload(final DownloadParm parm) {
        DownloadStarter.getInstance().prepareSingle(this, parm, new DownloadTask() {
            @Override
            public final void execute() {
                Integer videoState = (Integer) downloadManager2.getVideoStates().get(parm.videoId);
                if (videoState != null) {
                    refreshAdapters();
                    smallScreenPlugin.showTopViews();
                    downloadAllButton.setText("缓存");
                }
            }
        }).startDownload();
    }

    /**
     * Central redraw: recolors the visible titles (only while needHighlight is set), updates the
     * top download icon for the playing video, and notifies every adapter that exists.
     */
    public final void refreshAdapters() {
        if (getMediaPlayerDelegate() != null) {
            renameDownloadedFiles(getMediaPlayerDelegate().nowVid);
            onVideoChanging(getMediaPlayerDelegate().nowVid);
        }
        if (episodeGridAdapter != null) {
            episodeGridAdapter.notifyDataSetChanged();
        }

        if (themeVideoAdapter != null) {
            themeVideoAdapter.notifyDataSetChanged();
        }

        if (relatedVideoAdapter != null) {
            relatedVideoAdapter.notifyDataSetChanged();
        }

        if (episodeListAdapter != null) {
            episodeListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showDownloadView(View anchorView) {
        super.showDownloadView(anchorView);
        if (getMediaPlayerDelegate().isFullScreen) {
            this.refreshAdapters();
        }
    }

    @Override
    public final void onLoad() {
        if (curPage >= totalPage) {
            DebugLog.debug("dingding", "mCurPage >= mTotalPage mCurPage==" + curPage
                    + "mTotalPage==" + totalPage);
            showToastResource(R.string.toast_load_end);
            seriesView.setLoading(false);
            seriesView.setLoadEnabled(false);
        } else {
            curPage++;
            requestVideoList();
        }
    }

    @Override
    public final void initPlayerLayout() {
        DebugLog.debug("dingding", "SmallScreenAct=onShowShareView=");
        if (bottomShareView != null) {
            bottomShareView.show();
        }
    }

    @Override
    public final String getPageName() {
        if (videoGroupType == VideoTypeMode.无类型.getValue()) {
            return "play_ugc";
        } else if (videoGroupType == VideoTypeMode.主题.getValue()) {
            return "play_topic" + videoGroupId;
        } else if (videoGroupType == VideoTypeMode.电视剧.getValue()) {
            return "play_series" + videoGroupId;
        } else {
            return "play_shows" + videoGroupId;
        }
    }

    /**
     * 当前播放的视频不在相关列表中时，插入到列表顶部
     */
    private void refreshVideoEntriesIfNeeded() {
        DebugLog.logError("dingding", "video===" + videoMode);
        // Does nothing without a videoMode from the intent.
        if (videoMode != null) {
            SearchItem2 current = null;
            for (int i = 0; i < searchResults.size(); i++) {
                SearchItem2 item = searchResults.get(i);
                if (TextUtils.equals(item.getCodeId(), videoMode.getEncodeVid())) {
                    current = item;
                    break;
                }
            }
            if (current == null) {
                SearchItem2 nowVideo = new SearchItem2();
                nowVideo.setCodeId(videoMode.getEncodeVid());
                nowVideo.setCodeIdCopy(videoMode.getEncodeVid());
                nowVideo.setPlayAmount(String.valueOf(videoMode.getTotal_pv()));
                nowVideo.setTotalTime(videoMode.getSeconds());
                // A trailer takes its image and title from the player's video info when loaded;
                // otherwise onVideoInfoLoaded fills them in later.
                if (videoMode.getIs_trailer() == 1) {
                    if (getMediaPlayerDelegate() != null && getMediaPlayerDelegate().videoInfo != null) {
                        nowVideo.setPicUrl(getMediaPlayerDelegate().videoInfo.getimgUrl());
                        nowVideo.setTitle(getMediaPlayerDelegate().videoInfo.getTitle());
                    }
                } else {
                    // A logo that is not a full http URL is joined to the image host given by
                    // SokuApi.host through VideoUtils.identity.
                    if (videoMode.getLogo() != null && videoMode.getLogo().startsWith("http://")) {
                        nowVideo.setPicUrl(videoMode.getLogo());
                    } else {
                        nowVideo.setPicUrl(SokuApi.host("http://g2.ykimg.com") + "/" + VideoUtils.identity(videoMode.getLogo()));
                    }
                    nowVideo.setTitle(videoMode.getTitle());
                }
                // The current video goes first, so index 0 is the row onVideoInfoLoaded checks for
                // a trailer.
                searchResults.add(0, nowVideo);
            }
        }
    }

    /**
     * Subscribed in onCreate and removed in onDestroy; it only sets needHighlight.
     */
    private EventCenter.EventListener videoStateListener = new EventCenter.EventListener() {
        @Override
        public final void onEvent(String topic, Object data) {
            needHighlight = true;
        }
    };

    /**
     * 专辑信息
     */
    VideoCollection themeEntity = null;

    /**
     * Replaces searchResults with the parsed data array, makes sure the played video is in the
     * list, hides the edit bar for an empty result, reports whether anything was shown, and
     * scrolls to the playing row on the first response. Any exception is printed and the rest of
     * the handler is skipped.
     */
    private Response.Listener<JSONObject> relatedListener = new Response.Listener<JSONObject>() {

        @Override
        public final void onResponse(JSONObject response) {
            try {
                DebugLog.logError("dingding", "response===" + response.toJSONString());

                if (response != null) {
                    searchResults.clear();
                    Log.d("dingding", "json===" + response.toJSONString());
                    searchResults.addAll(SearchItem2.parseList(response.getJSONArray("data")));
                    titleView.setText("相关");
                }
                refreshVideoEntriesIfNeeded();
                DebugLog.debug("dingding", "mVideos.size()===" + searchResults.size());
                if (searchResults.size() == 0) {
                    editBar.setVisibility(View.GONE);
                    if (seriesListView != null) {
                        seriesListView.setPadding(0, 0, 0, 0);
                    }
                    AnalyticsTracker.trackRefreshShow(activity, 0);
                } else {
                    AnalyticsTracker.trackRefreshShow(activity, 1);
                }

                if (firstLoad) {
                    firstLoad = false;
                    int index = VideoUtils.indexOfNowPlayingShow(activity, searchResults);
                    scrollToPosition(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only code 1 is used: a positive count is shown through VideoUtils.formatCount, zero or less
     * hides the count view, and other codes leave the view as it was.
     */
    private Response.Listener<JSONObject> collectionCountListener = new Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(JSONObject response) {
            if (response != null && response.getIntValue("code") == 1) {
                DebugLog.logError("dingding", "response.toJSONString()==" + response.toJSONString());
                JSONObject jobj = response.getJSONObject("data");

                long count = jobj.getLongValue("count");
                if (count > 0) {
                    collectionCountView.setText("" + VideoUtils.formatCount(count) + "人关注");
                } else {
                    collectionCountView.setVisibility(View.GONE);
                }
            }
        }
    };
    /**
     * Failures are ignored and the count view keeps whatever it showed.
     */
    private Response.ErrorListener collectionCountErrorListener = new Response.ErrorListener() {
        @Override
        public final void onErrorResponse(VolleyError error) {
        }
    };
    /**
     * Each response replaces the photos in clipPhotos and photoLayout. The tag id
     * stored on clipView is what the clip click reads back as a Long.
     */
    private Response.Listener<JSONObject> clipListener = new Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(JSONObject response) {
            if (response != null && response.getIntValue("code") == 1) {
                DebugLog.logError("dingding", response.toJSONString());
                JSONObject jobj = response.getJSONObject("data");
                JSONArray array = jobj.getJSONArray("imageViewList");
                clipPhotos.clear();
                photoLayout.removeAllViews();
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        PhotoInfo photo = new PhotoInfo();
                        JSONObject jphoto = array.getJSONObject(i);
                        photo.setPhotoType(jphoto.getIntValue("imagetype"));
                        photo.setFileName(jphoto.getString("imageid"));
                        photo.setVideoGroupType(jphoto.getIntValue("cateid"));
                        photo.setVideoGroupId(jphoto.getLongValue("showid"));
                        photo.setVideoId(jphoto.getString("encodeVid"));
                        photo.setQuality(jphoto.getIntValue("quality"));
                        photo.setTime(jphoto.getLongValue("createtime"));
                        photo.setStartTime(jphoto.getLongValue("starttime"));
                        photo.setEndTime(jphoto.getLongValue("endtime"));
                        photo.setEditContent(jphoto.getString("text"));
                        photo.setIsEdit(jphoto.getIntValue("edited"));
                        photo.setLimit(jphoto.getIntValue("limit"));
                        photo.setServerUrl(jphoto.getString("imageUrl"));
                        photo.setVideoName(jphoto.getString("catename"));
                        photo.setVideoEpisodeCollected(jphoto.getString("title"));
                        photo.setGifAnimationTime(jphoto.getIntValue("rate"));
                        photo.setGifPhotoCount(jphoto.getIntValue("num"));
                        photo.mGifUrl = jphoto.getString("gifUrl");
                        photo.width = jphoto.getIntValue("width");
                        photo.height = jphoto.getIntValue("height");
                        photo.praise = jphoto.getIntValue("praise");
                        photo.playvv = jphoto.getIntValue("playvv");
                        photo.mImageTitle = jphoto.getString("imageTitle");
                        photo.zipUrl = jphoto.getString("zipUrl");
                        photo.videoUrl = jphoto.getString("videoUrl");
                        clipPhotos.add(photo);
                    }

                    if (clipPhotos != null && clipPhotos.size() > 0) {
                        long count = jobj.getLongValue("count");
                        long tagId = jobj.getLongValue("tagId");
                        clipPhotoCountView.setText(String.valueOf(count));
                        for (int i = 0; i < clipPhotos.size(); i++) {
                            PhotoInfo photo = clipPhotos.get(i);
                            LayoutInflater li = LayoutInflater.from(activity);
                            View view = li.inflate(R.layout.item_smallscreen_clip_photo, null);
                            ImageView imageView = (ImageView) view.findViewById(R.id.iv_clip_photo);
                            FrameLayout.LayoutParams photoParams = (FrameLayout.LayoutParams) imageView
                                    .getLayoutParams();
                            // Each thumbnail is 60 dp wide with a 16:9 height; at density 3 that
                            // is 180 px by 180*9/16 = 101 px, with a 5 dp right margin.
                            photoParams.width = CommonUtil.dpToPx(activity, 60);
                            photoParams.height = CommonUtil.dpToPx(activity, 60) * 9 / 16;
                            photoParams.rightMargin = CommonUtil.dpToPx(activity, 5);
                            imageView.setLayoutParams(photoParams);
                            DebugLog.logError("dingding", "photo.getServerUrl()==" + photo.getServerUrl());
                            photoLayout.addView(view, photoParams);
                            // The placeholder color cycles by index through VideoUtils.bgColorFor.
                            ImageLoader.loadImageWithColor(photo.getServerUrl(), imageView, VideoUtils
                                    .bgColorFor(i));
                        }
                        // Stored as a Long because the clip click unboxes the tag as one.
                        clipView.setTag(Long.valueOf(tagId));
                        clipView.setOnClickListener(SmallScreenAct.this);
                    } else {
                        clipView.setVisibility(View.GONE);
                    }
                } else {
                    clipView.setVisibility(View.GONE);
                }
                // Padding is applied after the strip is filled or hidden, whatever the photo
                // count.
                applyListPadding();
            }
        }
    };
    /**
     * On error only the strip is hidden; the list padding is not applied from this path.
     */
    private Response.ErrorListener clipErrorListener = new Response.ErrorListener() {
        @Override
        public final void onErrorResponse(VolleyError error) {
            clipView.setVisibility(View.GONE);
        }
    };
    /**
     * Reads the show keyed by videoGroupId inside result, copies its fields into a new
     * SearchResult, and takes the episodes from the programmeSite entry whose siteId is 14. The
     * episodes replace searchItems. With no start video the first episode that has a url plays,
     * the first response scrolls to the playing episode, and an empty list hides the edit bar.
     * Exceptions are printed and stop the handler.
     */
    private Response.Listener<JSONObject> seriesListener = new Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(JSONObject response) {
            try {
                SearchResult mSearchHelper = new SearchResult();
                DebugLog.debug("dingding", "json===" + response.toJSONString());
                JSONObject json = response.getJSONObject("result");

                if (json != null) {
                    JSONObject programme = json.getJSONObject(String.valueOf(videoGroupId));
                    if (programme != null) {
                        mSearchHelper.setRank(programme.getIntValue("id"));
                        mSearchHelper.setTitle(programme.getString("name"));
                        mSearchHelper.setSubtitle(programme.getString("updateNotice"));
                        mSearchHelper.setThumbnail(programme.getString("pic"));
                        mSearchHelper.setPoster(programme.getString("vpic"));
                        mSearchHelper.setTotal(programme.getIntValue("paid"));
                        mSearchHelper.setDescription(programme.getString("displaystatus"));
                        mSearchHelper.setEpisodeCount(programme.getIntValue("sitedId"));
                        mSearchHelper.setUpdatedCount(programme.getIntValue("episodeCollected"));
                        mSearchHelper.setRating(programme.getIntValue("hd"));
                        mSearchHelper.setQuality(programme.getIntValue("completed"));
                        mSearchHelper.setExtra(programme.getString("outerId"));
                        JSONArray siteArray = programme.getJSONArray("programmeSite");

                        if (siteArray != null) {
                            for (int i = 0; i < siteArray.size(); i++) {
                                int siteId = siteArray.getJSONObject(i).getIntValue("siteId");
                                // If several entries have this siteId, the episodes of the last
                                // one are kept.
                                if (siteId == 14) {
                                    mSearchHelper
                                            .setBadges(Badge.parseList(siteArray.getJSONObject(i)
                                                    .getJSONArray("episode")));
                                }
                            }
                        }
                    }
                }

                searchHelper = mSearchHelper;
                if (searchHelper != null) {
                    searchItems.clear();
                    searchItems.addAll(searchHelper.getBadges());
                    DebugLog.debug("dingding", "programFromYoukuMode.getCompleted()===" + searchHelper.getQuality());
                    if (videoGroupType == VideoTypeMode.电视剧.getValue() ||
                            videoGroupType == VideoTypeMode.动漫.getValue()) {

                        // quality holds the completed field; for 电视剧 and 动漫 a zero value reverses
                        // the episode order and shows the update notice, a non-zero value hides
                        // the notice line.
                        if (searchHelper.getQuality() != 0) {
                            infoView.setVisibility(View.GONE);
                        } else {
                            // 默认顺序升序
                            Collections.reverse(searchItems);
                            if (!TextUtils.isEmpty(searchHelper.getSubtitle())) {
                                infoView.setText(searchHelper.getSubtitle());
                            }
                        }
                    } else {
                        infoView.setVisibility(View.GONE);
                    }

                    // The grid draws url-less episodes as disabled cells, so only the 电视剧 kind
                    // keeps them; other kinds drop them.
                    if (videoGroupType != VideoTypeMode.电视剧.getValue()) {
                        List<Badge> tempList = new ArrayList<Badge>();
                        for (Badge badge : searchItems) {
                            if (badge.getUrl() == null || badge.getUrl().equals("")) {
                                tempList.add(badge);
                            }
                        }
                        searchItems.removeAll(tempList);
                    }

                    titleView.setText("选集");

                    // Later downloads and the theme-less subscription path use this show name as
                    // the group name.
                    videoGroupName = searchHelper.getTitle();
                    if (!TextUtils.isEmpty(searchHelper.getPoster())) {
                        headImage.setVisibility(View.VISIBLE);
                        ImageLoader.loadImage(searchHelper.getPoster(), headImage);
                    } else {
                        headImage.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(searchHelper.getTitle())) {
                        collectionNameView.setText(searchHelper.getTitle());
                    }
                }

                // With no start video, the first episode that has a url is played.
                if (searchItems != null && searchItems.size() > 0 &&
                        (TextUtils.isEmpty(defaultVid) || defaultVid.equals("0"))) {
                    for (int i = 0; i < searchItems.size(); i++) {
                        Badge badge = searchItems.get(i);
                        if (badge == null || TextUtils.isEmpty(badge.getUrl())) {
                            continue;
                        }
                        playVideoGroup(badge.getUrl(), videoGroupId, videoGroupName, videoGroupType);
                        break;
                    }
                }

                if (firstLoad) {
                    firstLoad = false;
                    scrollToPosition(VideoUtils.indexOfNowPlayingItem(activity, searchItems));
                }

                if (searchItems == null || searchItems.size() == 0) {
                    editBar.setVisibility(View.GONE);
                    if (seriesListView != null) {
                        seriesListView.setPadding(0, 0, 0, 0);
                    }
                    if (seriesGridView != null) {
                        seriesGridView.setPadding(0, 0, 0, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Appends one page of theme videos to videoEntries, updates the header from the theme, and
     * stores the paginator page and total. autoPlay is read from firstLoad before the first-load
     * scroll clears it, so a start video is chosen only on the first response and only when
     * defaultVid is empty. A curVideo entry, when present, goes in at position 0; a reply without
     * code 1 and data empties the list, and any exception is swallowed silently.
     */
    private Response.Listener<JSONObject> themeListener = new Response.Listener<JSONObject>() {

        @Override
        public final void onResponse(JSONObject response) {
            try {
                boolean autoPlay = firstLoad;
                if (response.containsKey("code") && response.containsKey("data")
                        && response.getIntValue("code") == 1) {
                    JSONObject jobj = response.getJSONObject("data");
                    themeEntity = VideoCollection.fromJson(jobj);
                    if (themeEntity != null) {
                        selectAllButton.setText("全选");
                        titleView.setText("选集");

                        videoEntries.addAll(themeEntity.videoList);
                        videoGroupName = themeEntity.name;
                        DebugLog.debug("dingding", "mSeriesVideos.size()==" + videoEntries.size());
                        if (!TextUtils.isEmpty(themeEntity.headImg)) {
                            avatarUrl = themeEntity.headImg;
                            headImage.setVisibility(View.VISIBLE);

                            ImageLoader.loadImageWithDefault(themeEntity.headImg, headImage, R.drawable.faxian_wuzhutitu);
                        } else {
                            headImage.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(themeEntity.name)) {
                            videoGroupName = themeEntity.name;
                            collectionNameView.setText(themeEntity.name);
                        }
                        if (autoPlay && videoEntries != null && videoEntries.size() > 0 &&
                                TextUtils.isEmpty(defaultVid)) {
                            // Playing the first entry clears autoPlay, so the fallback loop below
                            // does not play a second one.
                            if (!videoEntries.get(0).encodeVid.isEmpty()) {
                                playVideoGroup(videoEntries.get(0).encodeVid, videoGroupId,
                                        videoGroupName, videoGroupType);
                                autoPlay = false;
                            }
                        }
                        // Only the first response scrolls; later pages just redraw.
                        if (firstLoad) {
                            firstLoad = false;
                            scrollToPosition(VideoUtils.indexOfNowPlayingInfo(activity,
                                    videoEntries));
                        } else {
                            refreshAdapters();
                        }

                        JSONObject paginator = jobj.getJSONObject("paginator");
                        curPage = paginator.getIntValue("page");
                        totalPage = paginator.getIntValue("total");
                    }

                    // 当前播放的视频放在列表顶部
                    JSONObject curVideo = jobj.getJSONObject("curVideo");
                    if (curVideo != null) {
                        videoEntries.add(0, VideoCollection.VideoItem.fromJson(curVideo));
                    }
                } else {
                    videoEntries.clear();
                }

                // Ends the load indicator after every response so the next load-more can start.
                seriesView.setLoading(false);

                // Fallback when the first entry had no id: the first entry that has one is played.
                if (autoPlay && videoEntries != null && videoEntries.size() > 0 &&
                        TextUtils.isEmpty(defaultVid)) {
                    for (int i = 0; i < videoEntries.size(); i++) {
                        VideoCollection.VideoItem item = videoEntries.get(i);
                        if (TextUtils.isEmpty(item.encodeVid)) {
                            continue;
                        }
                        playVideoGroup(item.encodeVid, videoGroupId, videoGroupName, videoGroupType);
                        break;
                    }
                }

                if (videoEntries.size() == 0) {
                    editBar.setVisibility(View.GONE);
                    if (seriesListView != null) {
                        seriesListView.setPadding(0, 0, 0, 0);
                    }
                    if (seriesGridView != null) {
                        seriesGridView.setPadding(0, 0, 0, 0);
                    }
                }

                HashMap<String, String> eventOne = new HashMap<String, String>();
                AnalyticsAgent.trackExtendCustomEvent(activity, "play_topicshow", "play_topic"
                        + videoGroupId, null, null, eventOne);

            } catch (Exception e) {
            }
        }
    };

    /**
     * Any list request error falls back to the downloaded videos for the group, shows the
     * unstable-network toast, and handles an empty result per kind like the success listeners do;
     * for 无类型 the played video is still put at the top of the list. Rows are redrawn at the end.
     */
    @SuppressLint("ShowToast")
    private Response.ErrorListener requestErrorListener = new Response.ErrorListener() {
        @Override
        public final void onErrorResponse(VolleyError error) {

            loadDownloadedVideos();
            showToastResource(R.string.toast_network_instable);

            if (videoGroupType == VideoTypeMode.无类型.getValue()) {
                if (searchResults.size() == 0) {
                    AnalyticsTracker.trackRefreshShow(activity, 0);
                    editBar.setVisibility(View.GONE);
                    if (seriesListView != null) {
                        seriesListView.setPadding(0, 0, 0, 0);
                    }
                    if (seriesGridView != null) {
                        seriesGridView.setPadding(0, 0, 0, 0);
                    }
                }
                refreshVideoEntriesIfNeeded();

            } else if (videoGroupType == VideoTypeMode.主题.getValue()) {
                if (videoEntries.size() == 0) {
                    editBar.setVisibility(View.GONE);
                    if (seriesListView != null) {
                        seriesListView.setPadding(0, 0, 0, 0);
                    }
                    if (seriesGridView != null) {
                        seriesGridView.setPadding(0, 0, 0, 0);
                    }
                }
                // Ends the load indicator so load-more can be tried again.
                seriesView.setLoading(false);
            } else if (videoGroupId != -1) {
                if (searchItems.size() == 0) {
                    editBar.setVisibility(View.GONE);
                    if (seriesListView != null) {
                        seriesListView.setPadding(0, 0, 0, 0);
                    }
                    if (seriesGridView != null) {
                        seriesGridView.setPadding(0, 0, 0, 0);
                    }
                }
            } else {
                titleView.setText("相关");
            }

            refreshAdapters();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share://分享
                com.umeng.analytics.b.a(this, "smallwindow_share");
                // The share icon opens the bottom share sheet through initPlayerLayout.
                initPlayerLayout();
                break;
            // The head image toggles the subscription for this group id and type; the subscribe
            // icon only shows the result.
            case R.id.iv_head://订阅
                if (CollectionDao.getCollection(videoGroupId, videoGroupType) != null) {
                    boolean result = CollectionDao.removeAndNotify(videoGroupId,
                            videoGroupType);
                    if (result) {
                        if (videoGroupType != VideoTypeMode.主题.getValue()) {
                            VideoTypeMode.电视剧.getValue();
                        }

                        collectionView.setImageResource(R.drawable.xiaoping_dingyue);

                        // The removal is recorded for sync with flag 1 when logged in; otherwise
                        // the delete URL is requested with no listeners.
                        Platform platform = MeFragment.getLoggedPlatform();
                        if (platform != null) {
                            CollectionEntity pending = new CollectionEntity();
                            pending.mId = videoGroupId;
                            pending.mType = videoGroupType;
                            CollectionSyncDao.save(pending, platform, 1);
                            CollectionSyncDao.syncPending();
                        } else {
                            com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
                                    SokuApi.myLoveDeleteUrl(videoGroupId, videoGroupType), null,
                                    null, (byte) 0);
                            RequestManager.getInstance().addToQueue(request);
                        }

                        showToastResource(R.string.toast_collection_remove_success);
                    } else {
                        showToastResource(R.string.toast_collection_remove_fail);
                    }
                } else {
                    com.umeng.analytics.b.a(this, "smallwindow_follow");

                    // What is stored depends on the kind: 电影 needs the show data, 主题 needs at
                    // least one theme video and stores the first one's title, and other kinds need
                    // the show data and pass flags chosen by its quality value. Without the needed
                    // data the add-failed toast is shown.
                    CollectionEntity collection;
                    if (videoGroupType == VideoTypeMode.电影.getValue()) {
                        if (searchHelper != null) {
                            collection = CollectionDao.addCollection(videoGroupId,
                                    videoGroupType, searchHelper.getTitle(),
                                    searchHelper.getPoster(), false, false, ProgramSite.ProgramSiteId.优酷网.getValue(),
                                    null, true, searchHelper.getDescription());
                            if (collection != null) {
                                saveCollection(collection);
                                collectionView.setImageResource(R.drawable.xiaoping_dingyuehou);
                                showToastResource(R.string.toast_collection_add_success);
                            } else {
                                showToastResource(R.string.toast_collection_add_fail);
                            }
                        } else {
                            showToastResource(R.string.toast_collection_add_fail);
                        }
                    } else if (videoGroupType == VideoTypeMode.主题.getValue()) {
                        if (themeEntity != null && themeEntity.videoList != null
                                && themeEntity.videoList.size() > 0) {
                            collection = CollectionDao.addCollection(videoGroupId,
                                    videoGroupType, videoGroupName, avatarUrl, true,
                                    false, ProgramSite.ProgramSiteId.优酷网.getValue(), null,
                                    false, themeEntity.videoList.get(0).title);
                            if (collection != null) {
                                saveCollection(collection);
                                collectionView.setImageResource(R.drawable.xiaoping_dingyuehou);
                                showToastResource(R.string.toast_collection_add_success);
                            } else {
                                showToastResource(R.string.toast_collection_add_fail);
                            }
                        } else {
                            showToastResource(R.string.toast_collection_add_fail);
                        }
                    } else if (searchHelper != null) {
                        int completed = VideoTypeMode.电视剧.getValue();
                        completed = searchHelper.getQuality();
                        // A zero quality value stores the second flag argument as true, unlike the
                        // other branches.
                        if (completed == 0) {
                            VideoUtils.checkResult(searchHelper);
                            collection = CollectionDao.addCollection(videoGroupId,
                                    videoGroupType, searchHelper.getTitle(),
                                    searchHelper.getPoster(), true, false, ProgramSite.ProgramSiteId.优酷网.getValue(),
                                    null, false, searchHelper.getDescription());
                            if (collection != null) {
                                saveCollection(collection);
                                collectionView.setImageResource(R.drawable.xiaoping_dingyuehou);
                                showToastResource(R.string.toast_collection_add_success);
                            } else {
                                showToastResource(R.string.toast_collection_add_fail);
                            }
                        } else {

                            if (searchHelper.getQuality() == 0) {
                                collection = CollectionDao.addCollection(videoGroupId,
                                        videoGroupType, searchHelper.getTitle(),
                                        searchHelper.getPoster(), false, false,
                                        ProgramSite.ProgramSiteId.优酷网.getValue(), null, false, searchHelper.getDescription());

                                if (collection != null) {
                                    saveCollection(collection);
                                    collectionView.setImageResource(R.drawable.xiaoping_dingyuehou);
                                    showToastResource(R.string.toast_collection_add_success);
                                } else {
                                    showToastResource(R.string.toast_collection_add_fail);
                                }
                            } else {
                                collection = CollectionDao.addCollection(videoGroupId,
                                        videoGroupType, searchHelper.getTitle(),
                                        searchHelper.getPoster(), false, false,
                                        ProgramSite.ProgramSiteId.优酷网.getValue(), null, true, searchHelper.getDescription());

                                if (collection != null) {
                                    saveCollection(collection);
                                    collectionView.setImageResource(R.drawable.xiaoping_dingyuehou);
                                    showToastResource(R.string.toast_collection_add_success);
                                } else {
                                    showToastResource(R.string.toast_collection_add_fail);
                                }
                            }
                        }
                    } else {
                        showToastResource(R.string.toast_collection_add_fail);

                    }
                }
                break;
            // Downloads the playing video. The analytics source 1 marks this top icon, while row
            // buttons report 3 for the playing row and 4 for any other.
            case R.id.iv_download: {//下载
                final DownloadParm parm = new DownloadParm();
                com.umeng.analytics.b.a(this, "smallwindow_download");

                if (videoGroupType == VideoTypeMode.无类型.getValue()) {
                    AnalyticsTracker.trackUgcDown(activity, getMediaPlayerDelegate().nowVid, 1);
                } else if (videoGroupType == VideoTypeMode.主题.getValue()) {
                    AnalyticsTracker.trackTopicDown(activity, videoGroupId, getMediaPlayerDelegate().nowVid, 1);
                } else if (videoGroupType == VideoTypeMode.电视剧.getValue()) {
                    AnalyticsTracker.trackSeriesDown(activity, videoGroupId, getMediaPlayerDelegate().nowVid, 1);
                    // For the show kinds the episode index comes from PlaybackController's current
                    // index.
                    PlaybackController playback = new PlaybackController(this, null);
                    parm.show_videoseq = playback.getCurrentIndex();
                } else {
                    AnalyticsTracker.trackShowDown(activity, videoGroupId, getMediaPlayerDelegate().nowVid, 1);
                    PlaybackController playback = new PlaybackController(this, null);
                    parm.show_videoseq = playback.getCurrentIndex();
                }

                // When VideoUtils.hasNowPlaying reports no playing video, the click only sends
                // analytics.
                if (VideoUtils.hasNowPlaying(activity)) {
                    Integer videoState = (Integer) downloadManager2.getVideoStates().get(getMediaPlayerDelegate().nowVid);
                    if (videoState == null) {
                        parm.imgUrl = getMediaPlayerDelegate().videoInfo.getimgUrl();
                        parm.videoId = getMediaPlayerDelegate().videoInfo.getVid();
                        parm.videoName = getMediaPlayerDelegate().videoInfo
                                .getTitle();
                        parm.videoGroupId = videoGroupId;
                        parm.videoGroupName = videoGroupName;
                        parm.cateId = videoGroupType;
                        DownloadStarter.getInstance()
                                .prepareSingle(SmallScreenAct.this, parm, new DownloadTask() {
                                    @Override
                                    public final void execute() {
                                        refreshAdapters();
                                        smallScreenPlugin.showTopViews();
                                        Integer videoState = (Integer) DownloadManager.getInstance()
                                                .getVideoStates().get(parm.videoId);
                                        if (videoState != null) {
                                            if (videoState.intValue() == 2) {
                                                downloadView.setImageResource(R.drawable.xiazaihou);
                                            } else if (videoState.intValue() == 1) {
                                                downloadView.setImageResource(R.drawable.xiazaizhong);
                                            }
                                        } else {
                                            downloadView.setImageResource(R.drawable.xiaoping_xiazai);
                                        }
                                        downloadAllButton.setText("缓存");
                                    }
                                }).startDownload();
                    } else {
                        // Already tracked: the icon is brought up to date and the matching toast
                        // explains why nothing starts.
                        if (videoState.intValue() == 2) {
                            ((ImageView) v).setImageResource(R.drawable.xiazaihou);
                            showToastResource(R.string.toast_download_state_ed);
                        } else {
                            ((ImageView) v).setImageResource(R.drawable.xiazaizhong);
                            showToastResource(R.string.toast_download_state_ing);
                        }
                    }
                }
                break;
            }
            // Opens TagAct with the tag id that clipListener stored on this view.
            case R.id.rl_clip_view: {
                com.umeng.analytics.b.a(this, "smallwindow_tag");
                long tagId = (Long) v.getTag();
                DebugLog.logError("dingding", "tagId=" + tagId);
                Intent intent = new Intent(activity, TagAct.class);
                intent.putExtra("tag_id", tagId);
                startActivity(intent);
                break;
            }
            // Toggles edit mode, but only online; offline a network toast is shown.
            case R.id.tv_small_screen_download_all:

                if (CommonUtil.isNetworkAvailable()) {
                    setEditMode(editMode);
                } else {
                    showToastResource(R.string.toast_network_unavailable);
                }
                break;
            // The button label decides the action: when it reads 取消全选 the selection is cleared,
            // otherwise every listed item without a download state is selected, themes also
            // skipping limited items and episodes skipping unsupported ones. Example: ten related
            // videos with three already tracked select seven and the cache button shows 缓存(7).
            case R.id.bt_selected_all:
                if (videoGroupType == VideoTypeMode.无类型.getValue()) {
                    String text = selectAllButton.getText().toString();
                    if (text.equals("取消全选")) {
                        selectedRelatedVideos.clear();
                        selectAllButton.setText("全选");
                    } else {
                        selectedRelatedVideos.clear();
                        ArrayList<SearchItem2> selectedList = new ArrayList<SearchItem2>();
                        for (SearchItem2 item : searchResults) {
                            Integer videoState = (Integer) downloadManager2.getVideoStates().get(
                                    item.getCodeId());
                            if (videoState == null) {
                                selectedList.add(item);
                            }
                        }

                        // The selection was just cleared, so the candidates are added whenever
                        // there is at least one.
                        if (selectedRelatedVideos.size() < selectedList.size()) {
                            selectedRelatedVideos.addAll(selectedList);
                        }
                        selectAllButton.setText("取消全选");
                    }

                    if (selectedRelatedVideos.size() > 0) {
                        downloadAllButton.setText("缓存(" + selectedRelatedVideos.size() + ")");
                    } else {
                        downloadAllButton.setText("缓存");
                    }

                    relatedVideoAdapter.notifyDataSetChanged();
                } else if (videoGroupType == VideoTypeMode.主题.getValue()) {
                    String text = selectAllButton.getText().toString();
                    if (text.equals("取消全选")) {
                        selectedThemeVideos.clear();
                        selectAllButton.setText("全选");
                    } else {
                        selectedThemeVideos.clear();
                        ArrayList<VideoCollection.VideoItem> selectedList = new ArrayList<VideoCollection.VideoItem>();
                        for (VideoCollection.VideoItem item : videoEntries) {
                            if (item.downloadLimit > 0) {
                                continue;
                            }

                            Integer videoState = (Integer) downloadManager2.getVideoStates().get(
                                    item.encodeVid);
                            if (videoState == null) {
                                selectedList.add(item);
                            }
                        }

                        if (selectedThemeVideos.size() < selectedList.size()) {
                            selectedThemeVideos.addAll(selectedList);
                        }
                        selectAllButton.setText("取消全选");
                    }

                    if (selectedThemeVideos.size() > 0) {
                        downloadAllButton.setText("缓存(" + selectedThemeVideos.size() + ")");
                    } else {
                        downloadAllButton.setText("缓存");
                    }

                    themeVideoAdapter.notifyDataSetChanged();
                } else {
                    String text = selectAllButton.getText().toString();
                    if (text.equals("取消全选")) {
                        selectedEpisodes.clear();
                        selectAllButton.setText("全选");
                    } else {
                        selectedEpisodes.clear();
                        ArrayList<Badge> selectedList = new ArrayList<Badge>();
                        for (Badge item : searchItems) {

                            Integer videoState = (Integer) downloadManager2.getVideoStates().get(
                                    item.getUrl());
                            if (videoState == null && VideoUtils.isSupported(item)) {
                                selectedList.add(item);
                            }
                        }

                        if (selectedEpisodes.size() < selectedList.size()) {
                            selectedEpisodes.addAll(selectedList);
                        }
                        selectAllButton.setText("取消全选");
                    }

                    if (selectedEpisodes.size() > 0) {
                        downloadAllButton.setText("缓存(" + selectedEpisodes.size() + ")");
                    } else {
                        downloadAllButton.setText("缓存");
                    }
                    episodeListAdapter.notifyDataSetChanged();
                }

                break;
            // Starts the batch only online; offline the tap does nothing.
            case R.id.bt_download_all:
                if (CommonUtil.isNetworkAvailable()) {
                    downloadSelected();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Grid cells for 电视剧 episodes, backed by the shared searchItems list, which the listeners
     * change in place before notifying. getItem returns null outside 0 to size-1, and getItemId
     * always returns 0.
     */
    public final class EpisodeGridAdapter extends BaseAdapter {
        private List<Badge> episodes = null;

        @Override
        public final Object getItem(int position) {
            if (episodes == null || position < 0
                    || position > episodes.size() - 1) {
                return null;
            }
            return episodes.get(position);
        }

        public EpisodeGridAdapter(List<Badge> mBadges) {
            this.episodes = mBadges;
        }

        @Override
        public final int getCount() {
            if (episodes == null) {
                return 0;
            }
            return episodes.size();
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder;
            if (convertView == null) {
                holder = new GridItemHolder();
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.small_screen_series_grid_item, null);
                holder.numberView = (TextView) convertView.findViewById(R.id.series_gridview_item_num);
                holder.selectedView = (ImageView) convertView
                        .findViewById(R.id.iv_gridview_item_selected);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }

            final Badge badge = episodes.get(position);
            String vid = badge.getUrl();
            // The cell shows the episode's order number, not its list position.
            holder.numberView.setText(String.valueOf(badge.getOrderStage()));

            if (vid == null) {
                holder.selectedView.setVisibility(View.GONE);
                holder.numberView
                        .setBackgroundResource(R.drawable.small_screen_series_item_unedit_normal);
                holder.numberView.setTextColor(getResources().getColor(
                        R.color.un_edit_white));
            } else {
                if (editMode) {
                    if (VideoUtils.isSupported(badge)) {
                        holder.numberView.setTextColor(getResources().getColor(R.color.black));
                        holder.numberView
                                .setBackgroundResource(R.drawable.small_screen_series_btn_edit_selector);
                        holder.numberView.setSelected(false);
                        holder.selectedView.setVisibility(View.VISIBLE);
                        Integer videoState = (Integer) downloadManager2.getVideoStates().get(vid);
                        if (videoState != null) {
                            if (videoState.intValue() == 2) {
                                holder.selectedView
                                        .setImageResource(R.drawable.bofang_xiazaihou_xiao);
                            } else {
                                holder.selectedView
                                        .setImageResource(R.drawable.bofang_xiazaizhong_xiao);
                            }
                        } else {
                            holder.selectedView.setImageDrawable(null);
                        }
                    } else {
                        holder.selectedView.setVisibility(View.GONE);
                        holder.numberView
                                .setBackgroundResource(R.drawable.small_screen_series_item_unedit_normal);
                        holder.numberView.setTextColor(getResources().getColor(
                                R.color.un_edit_white));
                    }
                } else {
                    holder.numberView
                            .setBackgroundResource(R.drawable.small_screen_series_btn_selector);
                    holder.selectedView.setVisibility(View.GONE);
                    if ((getMediaPlayerDelegate() != null)
                            && (vid.equals(getMediaPlayerDelegate().nowVid))) {
                        holder.numberView.setSelected(true);
                        holder.numberView.setTextColor(getResources().getColor(
                                R.color.white));
                    } else {
                        holder.numberView.setSelected(false);
                        holder.numberView.setTextColor(getResources().getColor(
                                R.color.black));
                    }
                }
            }

            holder.numberView.setTag(vid);

            return convertView;
        }

        /**
         * View holder kept as the cell's tag so recycled cells skip the lookups.
         */
        final class GridItemHolder {
            private TextView numberView;
            private ImageView selectedView;
        }

    }

    /**
     * Episode list rows backed by searchItems; used offline for 电视剧 and for every kind other than
     * 主题 and 无类型. getItem returns null outside the list.
     */
    public final class EpisodeListAdapter extends BaseAdapter {
        private List<Badge> episodes = null;

        @Override
        public final Object getItem(int position) {
            if (episodes == null || position < 0
                    || position > episodes.size() - 1) {
                return null;
            }
            return episodes.get(position);
        }

        public EpisodeListAdapter(List<Badge> mBadges) {
            this.episodes = mBadges;
        }

        @Override
        public final int getCount() {
            if (episodes == null) {
                return 0;
            }
            return episodes.size();
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            EpisodeItemHolder holder;
            if (convertView == null) {
                holder = new EpisodeItemHolder();
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.small_screen_series_list_item, null);
                holder.selectedView = (ImageView) convertView
                        .findViewById(R.id.iv_list_item_selected);
                holder.playNumView = (TextView) convertView
                        .findViewById(R.id.tv_series_item_play_num);
                holder.playTimeView = (TextView) convertView.findViewById(R.id.tv_play_time);
                holder.durationView = (TextView) convertView.findViewById(R.id.tv_series_item_time);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_series_listview_item_title);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_item);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_item_img);
                // 设置item LayoutParams
                RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                itemParams.width = itemWidth;
                itemParams.height = itemHeight;
                itemParams.leftMargin = CommonUtil.dpToPx(activity, 10);
                itemParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_list_item_selected);
                holder.itemLayout.setLayoutParams(itemParams);
                holder.playingView = (GifMovieView) convertView
                        .findViewById(R.id.iv_series_listview_item_play);
                holder.downloadView = (ImageView) convertView.findViewById(R.id.iv_series_item_download);

                convertView.setTag(holder);
            } else {
                holder = (EpisodeItemHolder) convertView.getTag();
            }
            final Badge item = episodes.get(position);
            if (item != null && item.getUrl() != null) {
                convertView.setVisibility(View.VISIBLE);
                holder.playNumView.setVisibility(View.GONE);
                holder.titleView.setText(item.getName());

                if (item.getLastUpdate() > 0) {
                    // The time-ago text is shown only when the shorter screen side is over 480 px.
                    if (screenShortSide > 480) {
                        holder.durationView.setText(VideoUtils.formatTimeAgo(item.getLastUpdate()));
                    } else {
                        holder.durationView.setVisibility(View.GONE);
                    }
                } else {
                    holder.durationView.setVisibility(View.GONE);
                }

                holder.playTimeView.setText(VideoUtils.formatDuration(item.getSeconds()));
                holder.thumbView.setImageResource(R.drawable.ic_default_video);
                // The default picture shows until the image loads, over a placeholder color chosen
                // by position.
                ImageLoader.loadImageWithColor(item.getLogo(), holder.thumbView, VideoUtils
                        .bgColorFor(position));

                if (editMode) {
                    holder.selectedView.setVisibility(View.VISIBLE);
                    holder.downloadView.setVisibility(View.GONE);
                    holder.playingView.setVisibility(View.GONE);
                    if (VideoUtils.isSupported(item)) {
                        updateEpisodeDownloadState(item, holder.selectedView);
                    } else {
                        holder.selectedView
                                .setImageResource(R.drawable.ic_xiazai_zhihui);
                        holder.downloadView.setVisibility(View.GONE);
                    }

                } else {
                    holder.selectedView.setVisibility(View.GONE);
                    DebugLog.logError("dingding", "vid==" + item.getUrl() + "  getMediaPlayerDelegate().nowVid=" + getMediaPlayerDelegate().nowVid);
                    if (activity != null && activity.getMediaPlayerDelegate() != null &&
                            item.getUrl().equals(activity.getMediaPlayerDelegate().nowVid)) {

                        holder.playingView.disableScaling();
                        holder.playingView.setVisibility(View.VISIBLE);
                        convertView.setBackgroundColor(getResources().getColor(
                                R.color.playing_bg));
                    } else {
                        convertView.setBackgroundResource(R.drawable.item_grey_selector);
                        holder.playingView.setVisibility(View.INVISIBLE);
                    }

                    if (VideoUtils.isSupported(item)) {
                        holder.downloadView.setVisibility(View.VISIBLE);
                        Integer videoState = (Integer) downloadManager2.getVideoStates().get(item.getUrl());
                        if (videoState != null) {
                            if (videoState.intValue() == 2) {

                                holder.selectedView
                                        .setImageResource(R.drawable.bofang_xiazaihou_xiao);
                                holder.downloadView.setImageResource(R.drawable.xiazaihou);
                            } else {

                                holder.selectedView
                                        .setImageResource(R.drawable.bofang_xiazaizhong_xiao);
                                holder.downloadView.setImageResource(R.drawable.xiazaizhong);
                            }
                        } else {
                            holder.selectedView
                                    .setImageResource(R.drawable.ic_xiazai_xuanze);
                            holder.downloadView.setImageResource(R.drawable.xiaoping_xiazai);
                        }
                    } else {
                        holder.downloadView.setVisibility(View.GONE);
                    }
                }

                // The mark's tag is the url, which the item click finds again with
                // findViewWithTag.
                holder.selectedView.setTag(item.getUrl());
                // A new listener is set on each bind, so it acts on this row's current item.
                // Analytics source 3 means the row is the playing video, 4 any other; an untracked
                // supported episode starts a single download, and a tracked one shows its state.
                holder.downloadView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View v) {


                        if (VideoUtils.hasNowPlaying(activity) &&
                                item.getUrl().equals(getMediaPlayerDelegate().nowVid)) {
                            AnalyticsTracker.trackShowDown(activity, videoGroupId, item.getUrl(), 3);
                        } else {
                            AnalyticsTracker.trackShowDown(activity, videoGroupId, item.getUrl(), 4);
                        }

                        if (VideoUtils.isSupported(item)) {
                            Integer videoState = (Integer) downloadManager2.getVideoStates().get(item.getUrl());
                            if (videoState == null) {
                                DownloadParm downloadParm = new DownloadParm();
                                downloadParm.imgUrl = item.getLogo();
                                downloadParm.videoId = item.getUrl();
                                downloadParm.videoName = item.getName();
                                downloadParm.videoGroupId = videoGroupId;
                                downloadParm.videoGroupName = videoGroupName;
                                downloadParm.cateId = videoGroupType;
                                downloadParm.show_videoseq = item.getOrderStage();
                                startDownload(downloadParm);
                            } else {
                                if (videoState.intValue() == 2) {
                                    ((ImageView) v).setImageResource(
                                            R.drawable.xiazaihou);
                                    showToastResource(R.string.toast_download_state_ed);
                                } else {
                                    ((ImageView) v).setImageResource(
                                            R.drawable.xiazaizhong);
                                    showToastResource(R.string.toast_download_state_ing);
                                }
                            }
                        } else {
                            showToastResource(R.string.cache_fragment_isLimit_tips);
                        }

                    }
                });

            } else {
                convertView.setVisibility(View.GONE);
            }

            // Titles of videos with play history get the #ffaaaaaa color and others #ff222222, the
            // same colors renameDownloadedFiles applies to visible rows.
            if (PlayHistoryDb.existHistory(item.getUrl())) {
                holder.titleView.setTextColor(Color.parseColor("#ffaaaaaa"));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#ff222222"));
            }

            return convertView;
        }

        final class EpisodeItemHolder {
            private RelativeLayout itemLayout;
            private TextView playNumView;
            private TextView titleView;
            private TextView durationView;
            private TextView playTimeView;
            private ImageView selectedView;
            private ImageView thumbView;
            private ImageView downloadView;
            private GifMovieView playingView;
        }
    }

    /**
     * Rows for related videos of the 无类型 kind, backed by searchResults; getItem returns null
     * outside the list.
     */
    public final class RelatedVideoAdapter extends BaseAdapter {
        private List<SearchItem2> relatedVideos = null;

        @Override
        public final Object getItem(int position) {
            if (relatedVideos == null || position < 0
                    || position > relatedVideos.size() - 1) {
                return null;
            }
            return relatedVideos.get(position);
        }

        public RelatedVideoAdapter(List<SearchItem2> mVideos) {
            this.relatedVideos = mVideos;
        }

        @Override
        public final int getCount() {
            if (relatedVideos == null) {
                return 0;
            }
            return relatedVideos.size();
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            RelatedVideoHolder holder;
            if (convertView == null) {
                holder = new RelatedVideoHolder();
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.small_screen_series_list_item, null);
                holder.selectedView = (ImageView) convertView
                        .findViewById(R.id.iv_list_item_selected);
                holder.playNumView = (TextView) convertView
                        .findViewById(R.id.tv_series_item_play_num);
                holder.playTimeView = (TextView) convertView.findViewById(R.id.tv_play_time);
                holder.durationView = (TextView) convertView.findViewById(R.id.tv_series_item_time);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_series_listview_item_title);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_item);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_item_img);
                // 设置item LayoutParams
                RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                itemParams.width = itemWidth;
                itemParams.height = itemHeight;
                itemParams.leftMargin = CommonUtil.dpToPx(activity, 10);
                itemParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_list_item_selected);
                holder.itemLayout.setLayoutParams(itemParams);
                holder.playingView = (GifMovieView) convertView
                        .findViewById(R.id.iv_series_listview_item_play);
                holder.downloadView = (ImageView) convertView.findViewById(R.id.iv_series_item_download);
                convertView.setTag(holder);
            } else {
                holder = (RelatedVideoHolder) convertView.getTag();
            }

            final SearchItem2 item = relatedVideos.get(position);
            if (item.getPlayAmount() != null) {
                holder.playNumView.setText(VideoUtils.formatCount(item.getPlayAmount()));
            } else {
                holder.playNumView.setVisibility(View.GONE);
            }
            holder.titleView.setText(item.getTitle());

            holder.durationView.setVisibility(View.GONE);
            // totalTime holds seconds as text, parsed with Long.parseLong; offline entries store
            // String.valueOf of the downloaded seconds.
            if (item.getTotalTime() != null) {
                holder.playTimeView
                        .setText(VideoUtils.formatDuration(Long.parseLong(item.getTotalTime())));
                holder.playTimeView.setVisibility(View.VISIBLE);
            } else {
                holder.playTimeView.setVisibility(View.GONE);
            }
            holder.thumbView.setImageResource(R.drawable.ic_default_video);
            ImageLoader.loadImageWithColor(item.getPicUrl(), holder.thumbView, VideoUtils
                    .bgColorFor(position));

            if (editMode) {
                holder.selectedView.setVisibility(View.VISIBLE);
                updateRelatedDownloadState(item, holder.selectedView);
                holder.downloadView.setVisibility(View.GONE);
                holder.playingView.setVisibility(View.GONE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
                DebugLog.logError("dingding", "vid==" + item.getCodeId() + "  getMediaPlayerDelegate().nowVid=" + getMediaPlayerDelegate().nowVid);
                if (getMediaPlayerDelegate() != null && String.valueOf(item.getCodeId()).equals(
                        getMediaPlayerDelegate().nowVid)) {
                    holder.playingView.disableScaling();
                    holder.playingView.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(getResources().getColor(R.color.playing_bg));
                } else {
                    convertView.setBackgroundResource(R.drawable.item_grey_selector);
                    holder.playingView.setVisibility(View.INVISIBLE);
                }

                // Videos with a download limit get no download button.
                if (item.getDownloadLimit() > 0) {
                    holder.downloadView.setVisibility(View.GONE);
                } else {
                    Integer videoState = (Integer) downloadManager2.getVideoStates().get(item.getCodeId());
                    if (videoState != null) {
                        if (videoState.intValue() == 2) {

                            holder.selectedView
                                    .setImageResource(R.drawable.bofang_xiazaihou_xiao);
                            holder.downloadView.setImageResource(R.drawable.xiazaihou);
                        } else {

                            holder.selectedView
                                    .setImageResource(R.drawable.bofang_xiazaizhong_xiao);
                            holder.downloadView.setImageResource(R.drawable.xiazaizhong);
                        }
                    } else {
                        holder.selectedView
                                .setImageResource(R.drawable.ic_xiazai_xuanze);
                        holder.downloadView.setImageResource(R.drawable.xiaoping_xiazai);
                    }
                    holder.selectedView.setVisibility(View.GONE);
                    holder.downloadView.setVisibility(View.VISIBLE);
                }

            }

            holder.selectedView.setTag(item.getCodeId());
            // Analytics source 3 for the playing row and 4 for others; an untracked video starts a
            // single download with no group id or name, and a tracked one shows its state.
            holder.downloadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    if (VideoUtils.hasNowPlaying(activity) &&
                            item.getCodeId().equals(getMediaPlayerDelegate().nowVid)) {
                        AnalyticsTracker.trackUgcDown(activity, item.getCodeId(), 3);
                    } else {
                        AnalyticsTracker.trackUgcDown(activity, item.getCodeId(), 4);
                    }
                    Integer videoState = (Integer) downloadManager2.getVideoStates().get(item.getCodeId());
                    if (videoState == null) {
                        DownloadParm downloadParm = new DownloadParm();
                        downloadParm.imgUrl = item.getPicUrl();
                        downloadParm.videoId = item.getCodeId();
                        downloadParm.videoName = item.getTitle();
                        downloadParm.cateId = videoGroupType;
                        startDownload(downloadParm);
                    } else {
                        if (videoState.intValue() == 2) {
                            ((ImageView) v).setImageResource(
                                    R.drawable.xiazaihou);
                            showToastResource(R.string.toast_download_state_ed);
                        } else {
                            ((ImageView) v).setImageResource(
                                    R.drawable.xiazaizhong);
                            showToastResource(R.string.toast_download_state_ing);
                        }
                    }
                }
            });

            if (PlayHistoryDb.existHistory(item.getCodeId())) {
                holder.titleView.setTextColor(Color.parseColor("#ffaaaaaa"));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#ff222222"));
            }
            return convertView;
        }

        final class RelatedVideoHolder {
            private RelativeLayout itemLayout;
            private TextView playNumView;
            private TextView titleView;
            private TextView playTimeView;
            private TextView durationView;
            private ImageView selectedView;
            private ImageView thumbView;
            private ImageView downloadView;
            private GifMovieView playingView;
        }

    }

    /**
     * Rows for theme videos, backed by videoEntries, which themeListener appends to page by page;
     * getItem returns null outside the list.
     */
    public final class ThemeVideoAdapter extends BaseAdapter {
        private List<VideoCollection.VideoItem> themeVideos = null;

        @Override
        public final Object getItem(int position) {
            if (themeVideos == null || position < 0
                    || position > themeVideos.size() - 1) {
                return null;
            }
            return themeVideos.get(position);
        }

        public ThemeVideoAdapter(List<VideoCollection.VideoItem> mVideos) {
            this.themeVideos = mVideos;
        }

        @Override
        public final int getCount() {
            if (themeVideos == null) {
                return 0;
            }
            return themeVideos.size();
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ThemeVideoHolder holder;
            if (convertView == null) {
                holder = new ThemeVideoHolder();
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.small_screen_series_list_item, null);
                holder.selectedView = (ImageView) convertView
                        .findViewById(R.id.iv_list_item_selected);
                holder.playNumView = (TextView) convertView
                        .findViewById(R.id.tv_series_item_play_num);
                holder.playTimeView = (TextView) convertView.findViewById(R.id.tv_play_time);
                holder.durationView = (TextView) convertView.findViewById(R.id.tv_series_item_time);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_series_listview_item_title);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_item);
                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_item_img);
                // 设置item LayoutParams
                RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
                itemParams.width = itemWidth;
                itemParams.height = itemHeight;
                itemParams.leftMargin = CommonUtil.dpToPx(activity, 10);
                itemParams.addRule(RelativeLayout.RIGHT_OF, R.id.iv_list_item_selected);
                holder.itemLayout.setLayoutParams(itemParams);
                holder.playingView = (GifMovieView) convertView
                        .findViewById(R.id.iv_series_listview_item_play);
                holder.downloadView = (ImageView) convertView.findViewById(R.id.iv_series_item_download);
                convertView.setTag(holder);
            } else {
                holder = (ThemeVideoHolder) convertView.getTag();
            }
            final VideoCollection.VideoItem item = themeVideos.get(position);
            holder.playNumView.setText(VideoUtils.formatCount(item.totalPv));
            holder.titleView.setText(item.title);

            // The time-ago text appears only for a positive createTime on screens whose shorter
            // side exceeds 480 px.
            if (item.createTime > 0) {
                if (screenShortSide > 480) {
                    holder.durationView.setText(VideoUtils.formatTimeAgo(item.createTime));
                } else {
                    holder.durationView.setVisibility(View.GONE);
                }
            } else {
                holder.durationView.setVisibility(View.GONE);
            }

            holder.playTimeView.setText(VideoUtils.formatDuration(item.seconds));
            holder.thumbView.setImageResource(R.drawable.ic_default_video);
            ImageLoader.loadImageWithColor(item.logo, holder.thumbView, VideoUtils
                    .bgColorFor(position));

            if (editMode) {
                holder.selectedView.setVisibility(View.VISIBLE);
                updateThemeDownloadState(item, holder.selectedView);
                holder.downloadView.setVisibility(View.GONE);
                holder.playingView.setVisibility(View.GONE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
                if (item.downloadLimit > 0) {
                    holder.downloadView.setVisibility(View.GONE);
                } else {
                    holder.downloadView.setVisibility(View.VISIBLE);
                }
                DebugLog.logError("dingding", "vid==" + defaultVid + "  getMediaPlayerDelegate().nowVid=" + getMediaPlayerDelegate().nowVid);

                if (getMediaPlayerDelegate() != null && item.encodeVid.equals(
                        getMediaPlayerDelegate().nowVid)) {
                    holder.playingView.disableScaling();
                    holder.playingView.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(getResources().getColor(R.color.playing_bg));
                } else {
                    convertView.setBackgroundResource(R.drawable.item_grey_selector);
                    holder.playingView.setVisibility(View.INVISIBLE);
                }

                Integer videoState = (Integer) downloadManager2.getVideoStates().get(item.encodeVid);
                if (videoState != null) {
                    if (videoState.intValue() == 2) {

                        holder.selectedView
                                .setImageResource(R.drawable.bofang_xiazaihou_xiao);
                        holder.downloadView.setImageResource(R.drawable.xiazaihou);
                    } else {

                        holder.selectedView
                                .setImageResource(R.drawable.bofang_xiazaizhong_xiao);
                        holder.downloadView.setImageResource(R.drawable.xiazaizhong);
                    }
                } else {
                    holder.selectedView.setImageResource(R.drawable.ic_xiazai_xuanze);
                    holder.downloadView.setImageResource(R.drawable.xiaoping_xiazai);
                }

            }

            holder.selectedView.setTag(item.encodeVid);

            // Analytics source 3 for the playing row and 4 for others; an untracked video starts a
            // single download that also carries the group and the size.
            holder.downloadView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    if (VideoUtils.hasNowPlaying(activity) && item.encodeVid
                            .equals(getMediaPlayerDelegate().nowVid)) {
                        AnalyticsTracker.trackTopicDown(activity, videoGroupId, item.encodeVid, 3);
                    } else {
                        AnalyticsTracker.trackTopicDown(activity, videoGroupId, item.encodeVid, 4);
                    }
                    Integer videoState = (Integer) downloadManager2.getVideoStates().get(item.encodeVid);
                    if (videoState == null) {
                        DownloadParm downloadParm = new DownloadParm();
                        downloadParm.imgUrl = item.logo;
                        downloadParm.videoId = item.encodeVid;
                        downloadParm.videoName = item.title;
                        downloadParm.videoGroupId = videoGroupId;
                        downloadParm.videoGroupName = videoGroupName;
                        downloadParm.videosize = item.size;
                        downloadParm.cateId = videoGroupType;
                        startDownload(downloadParm);
                    } else {
                        if (videoState.intValue() == 2) {
                            ((ImageView) v).setImageResource(
                                    R.drawable.xiazaihou);
                            showToastResource(R.string.toast_download_state_ed);
                        } else {
                            ((ImageView) v).setImageResource(
                                    R.drawable.xiazaizhong);
                            showToastResource(R.string.toast_download_state_ing);
                        }
                    }
                }
            });

            if (PlayHistoryDb.existHistory(item.encodeVid)) {
                holder.titleView.setTextColor(Color.parseColor("#ffaaaaaa"));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#ff222222"));
            }

            return convertView;
        }

        final class ThemeVideoHolder {
            private RelativeLayout itemLayout;
            private TextView playNumView;
            private TextView playTimeView;
            private TextView durationView;
            private TextView titleView;
            private ImageView selectedView;
            private ImageView thumbView;
            private ImageView downloadView;
            private GifMovieView playingView;
        }

    }

    /**
     * Grid tap handler holding the activity as owner. Cells without a url do nothing. In edit mode
     * a tap starts a single download at once after the network and support checks, or toasts when
     * the episode already has a state; outside edit mode only supported episodes play, and the one
     * already playing only toasts.
     */
    static final class SeriesGridItemClickListener implements AdapterView.OnItemClickListener {
        final SmallScreenAct owner;

        SeriesGridItemClickListener(SmallScreenAct act) {
            this.owner = act;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Badge badge = (Badge) parent.getAdapter().getItem(position);

            String videoId = badge.getUrl();

            if (videoId == null) {
                return;
            }

            if (this.owner.editMode) {
                if (!CommonUtil.isNetworkAvailable()) {
                    this.owner.showToastResource(R.string.toast_network_unavailable);
                    return;
                } else if (VideoUtils.isSupported(badge)) {
                    // Analytics source 3 when the tapped episode is the playing one, 4 otherwise.
                    if (VideoUtils.hasNowPlaying(this.owner.activity) && videoId.equals(this.owner.getMediaPlayerDelegate().nowVid)) {
                        AnalyticsTracker.trackSeriesDown(this.owner.activity, this.owner.videoGroupId, videoId, 3);
                    } else {
                        AnalyticsTracker.trackSeriesDown(this.owner.activity, this.owner.videoGroupId, videoId, 4);
                    }
                } else {
                    this.owner.showToastResource(R.string.cache_fragment_isLimit_tips);
                    return;
                }

                boolean isAdded = false;

                // 2 表示已下载完成
                Integer code = (Integer) this.owner.downloadManager2.getVideoStates().get(videoId);

                if (code == null) {
                    isAdded = true;
                } else if (code.intValue() == 2) {
                    this.owner.showToastResource(R.string.toast_download_state_ed);
                } else {
                    this.owner.showToastResource(R.string.toast_download_state_ing);
                }

                if (isAdded) {
                    DownloadParm parm = new DownloadParm();
                    parm.imgUrl = badge.getLogo();
                    parm.videoId = videoId;
                    parm.videoName = badge.getName();
                    parm.videoGroupId = this.owner.videoGroupId;
                    parm.videoGroupName = this.owner.videoGroupName;
                    parm.cateId = this.owner.videoGroupType;
                    parm.show_videoseq = badge.getOrderStage();

                    this.owner.startDownload(parm);
                }
            } else if (VideoUtils.isSupported(badge)) {
                // Only episodes that VideoUtils.isSupported accepts will play.
                AnalyticsAgent.pageClick(this.owner.activity, "play",
                        "play_series" + this.owner.videoGroupId, null,
                        "s1.play_series" + this.owner.videoGroupId + ".plist.1_" + videoId + "_" + (position + 1), null,
                        null);

                if (this.owner.getMediaPlayerDelegate().videoInfo != null &&
                        videoId.equals(this.owner.getMediaPlayerDelegate().videoInfo.getVid()) &&
                        this.owner.getMediaPlayerDelegate().isPlaying()) {
                    this.owner.showToast("正在播放");
                } else {
                    this.owner.playVideoGroup(videoId, this.owner.videoGroupId,
                            this.owner.videoGroupName, this.owner.videoGroupType);
                    this.owner.refreshAdapters();
                }
            }
        }
    }

    /**
     * Runnable that shows the collection-added toast on its owner when run.
     */
    static final class CollectionAddedToast implements Runnable {
        final SmallScreenAct owner;

        CollectionAddedToast(SmallScreenAct act) {
            this.owner = act;
        }

        @Override
        public void run() {
            this.owner.showToastResource(R.string.toast_collection_add_success);
        }
    }
}
