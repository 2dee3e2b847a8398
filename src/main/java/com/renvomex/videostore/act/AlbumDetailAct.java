/*
 * Shows one video topic: a header with name, avatar, description and totals over a paged,
 * pull-to-refresh list of its videos, with follow, download and a quick-menu popup. onCreate
 * builds the views and posts loadFirstPage, whose response builds a fresh VideoAdapter; onLoad
 * then appends later pages through pageSuccessListener until the paginator's page reaches its
 * total. The adapter, onResume and the download receiver share the downloadStates map and the
 * newVideoIds list, and repaint visible rows from them. Flags set by the video_state event and by
 * item clicks are applied the next time onResume runs.
 */
package com.renvomex.videostore.act;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.swiperefresh.view.RefreshLayout;
import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.CollectionSyncDao;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.ProgramSite;
import com.renvomex.videostore.entity.VideoCollection;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.FindTopicFragment;
import com.renvomex.videostore.fragment.ListScrollTracker;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.download.DownloadTask;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.DownloadStarter;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.view.SokuScollListView;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

// 相册详情
@SuppressLint("NewApi")
public class AlbumDetailAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnLoadListener, RefreshLayout.OnRefreshListener {
    /**
     * Set by onItemClick when a video is opened and read by onResume, which then re-reads download
     * states and repaints the download icons of visible rows before clearing it; being static, any
     * instance can see it.
     */
    public static boolean needRefreshOnResume = false;
    /**
     * Cached slices of the default background; once built by the first instance they are reused by
     * every later one, so onCreate only slices wride_beijingtu when either of these is still null.
     */
    private static BitmapDrawable sharedTopDrawable;
    private static BitmapDrawable sharedBottomDrawable;

    /**
     * Built once in onCreate and added as the list footer only when the last page is reached;
     * firstPageSuccessListener removes it again before rebuilding the list.
     */
    FrameLayout mFooterLayout;
    /**
     * Both values come from the response paginator; onLoad compares them to decide between
     * requesting page mCurPage + 1 and ending load-more.
     */
    int mCurPage;
    int mTotalPage;
    long videoGroupId;
    String videoGroupName;
    String videoGroupAvatar;
    String firstVideoId;
    // for ui
    ImageView quickMenuNewBadge;
    ImageView newDownloadBadge;
    SwipeRefreshLayout swipeRefreshLayout;
    private ImageButton collectionButton;
    RelativeLayout holderLayout;

    private PopupWindow quickMenuPopup;
    private int screenWidth;
    private int smallImageWidth;
    private int smallImageHeight;
    /**
     * Set by videoStateListener; onResume recolours visible titles from play history and then
     * resets it, so several events before a resume cause one repaint.
     */
    private boolean needFollowRefresh = false;
    private String analyticsPage;
    /**
     * Filled in load order with the encodeVid of the first loaded videos until its size reaches
     * newVideoCount; bindItem shows tv_remind for any id in it, and clearNewVideoMarks empties it.
     */
    List<String> newVideoIds = new LinkedList<String>(); // 需要标记新的视频
    int newVideoCount = 0;

    /**
     * Also the farthest holderLayout may slide up while scrolling, and the height of the lower
     * background slice given to holderLayout.
     */
    int headerOffset = CommonUtil.dpToPx(SokuApp.getInstance(), 70.0F); // 头部偏移量

    SokuScollListView listView;
    View emptyView;

    LinearLayout actionLayout;
    boolean hasAvatar; // 是否已经装入了头像，如果装入了头像，则顶部布局的背景将不再自动获取，但依然需要分割背景图

    VideoAdapter adapter;
    boolean noMoreData = false; // 是否已经加载完所有数据，配合加载更多使用
    boolean canFollow = false; // 是否可以收藏

    private Handler handler = new Handler();

    /**
     * Maps a video's encodeVid string to its download state; it is re-read in onResume, in the
     * adapter's notifyDataSetChanged and after a download starts, so rows bind against a recent
     * copy.
     */
    HashMap<String, Integer> downloadStates = DownloadManager.getInstance().getDownloadStates();

    /**
     * Only records that a video state changed; the title colours are updated later in onResume,
     * not here.
     */
    private EventCenter.EventListener videoStateListener = new EventCenter.EventListener() {
        @Override
        public final void onEvent(String eventId, Object data) {
            needFollowRefresh = true;
        }
    };

    /**
     * The 300 ms delay is posted on the activity handler; the adapter's notifyDataSetChanged
     * override re-reads downloadStates before rebinding, so a finished download gets its state
     * icon without extra work here.
     */
    private BroadcastReceiver downloadFinishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 300);
        }
    };

    /**
     * Cuts one picture into two stacked backgrounds: the source is scaled to a screenWidth square,
     * rows 0 to topViewHeight go to topView and the next bottomViewHeight rows go to bottomView,
     * so the two views together look like one image. Example with screenWidth 1080, topViewHeight
     * 150 and bottomViewHeight 210: the top slice is rows 0–150 and the bottom slice rows 150–360
     * of the 1080×1080 square.
     */
    final void splitBackground(Bitmap bitmap, View topView, View bottomView, int topViewHeight, int bottomViewHeight,
            boolean needRefresh) {
        // The processed copy is recycled right after scaling unless createScaledBitmap handed back
        // the same object, in which case recycling it would destroy the bitmap still needed below.
        Bitmap allocBitmap = CommonUtil.processBitmap(bitmap);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(allocBitmap, screenWidth, screenWidth, false); // 缩放成正方形
        if (scaledBitmap != allocBitmap)
            ListUtils.recycleBitmap(allocBitmap);

        // Source and destination rects are the same size, so the top rows are copied one to one
        // without further scaling.
        Bitmap topBitmap = Bitmap.createBitmap(screenWidth, topViewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(topBitmap);
        canvas.drawBitmap(scaledBitmap, new Rect(0, 0, screenWidth, topViewHeight), new Rect(0, 0, screenWidth,
                topViewHeight), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        Bitmap bottomBitmap = Bitmap.createBitmap(screenWidth, bottomViewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bottomBitmap);
        // The source rect starts at topViewHeight, which makes the bottom slice continue exactly
        // where the top slice ended.
        canvas.drawBitmap(scaledBitmap, new Rect(0, topViewHeight, screenWidth, topViewHeight + bottomViewHeight),
                new Rect(0, 0, screenWidth, bottomViewHeight), null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // Both slices now hold their own pixels, so the square intermediate can be recycled; the
        // caller still owns and recycles the bitmap passed in.
        ListUtils.recycleBitmap(scaledBitmap);

        // Only the default-background call passes true, so the static shared drawables keep the
        // default image; avatar-based backgrounds are set on this instance's views only.
        if (needRefresh) {
            sharedTopDrawable = new BitmapDrawable(getResources(), topBitmap);
            sharedBottomDrawable = new BitmapDrawable(getResources(), bottomBitmap);
            topView.setBackgroundDrawable(sharedTopDrawable);
            bottomView.setBackgroundDrawable(sharedBottomDrawable);
        } else {
            topView.setBackgroundDrawable(new BitmapDrawable(getResources(), topBitmap));
            bottomView.setBackgroundDrawable(new BitmapDrawable(getResources(), bottomBitmap));
        }
    }

    /**
     * Reads the topic id and optional name, avatar and new-video count from the intent extras,
     * sizes the thumbnails, wires buttons, background, list, scroll tracking and empty view, posts
     * the first load and builds the quick-menu popup. The receiver and event listener registered
     * here are released in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_album_detail);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        videoGroupId = bundle.getLong("video_group_id");
        analyticsPage = bundle.getString("analytics_page");
        if (bundle.containsKey("video_group_name")) {
            videoGroupName = bundle.getString("video_group_name");
            ((TextView) findViewById(R.id.tv_name)).setText(videoGroupName);
        }
        if (bundle.containsKey("show_new_video_count")) {
            newVideoCount = bundle.getInt("show_new_video_count");
            newVideoCount = Math.min(newVideoCount, 5); // 显示的新视频数目不能超过5
        }
        if (bundle.containsKey("analytics_page")) {
            AnalyticsAgent.trackCustomEvent(this, "topicshow", bundle.getString("analytics_page"), null, null);
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        // Thumbnails take 40% of the screen width at a 16:9 ratio, for example 1080 px wide gives
        // 432 × 243.
        smallImageWidth = (int) (screenWidth * 0.4);
        smallImageHeight = smallImageWidth * 9 / 16;

        // Registered here and unregistered in onDestroy, so the list refreshes its download icons
        // for as long as the activity lives.
        IntentFilter downloadFinishFilter = new IntentFilter();
        downloadFinishFilter.addAction("com.renvomex.service.download.ACTION_DOWNLOAD_FINISH");
        registerReceiver(downloadFinishReceiver, downloadFinishFilter);
        collectionButton = (ImageButton) findViewById(R.id.ib_collection);
        quickMenuNewBadge = (ImageView) findViewById(R.id.iv_quick_menu_new);

        collectionButton.setOnClickListener(this);
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.ib_quick_menu).setOnClickListener(this);

        // xingxing2 is shown when this topic already exists as a collection entry and xingxing3
        // otherwise; onResume repeats the check because the entry can change while other screens
        // are on top.
        if (CollectionDao.existsCollection(videoGroupId, VideoType.VideoTypeMode.主题.getValue())) {
            collectionButton.setImageResource(R.drawable.xingxing2);
        } else {
            collectionButton.setImageResource(R.drawable.xingxing3);
        }

        // The footer is a green button inset 50 dp on every side with a 45 dp height, leading to
        // ChannelAlbumAct after logging the hot-topic event with this topic's id.
        int viewHeight = CommonUtil.dpToPx(this, 45.0F);
        int margin = CommonUtil.dpToPx(this, 50.0F);
        mFooterLayout = new FrameLayout(this);
        mFooterLayout.setPadding(margin, margin, margin, margin);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
        Button btn = new Button(this);
        btn.setTextColor(Color.WHITE);
        btn.setGravity(Gravity.CENTER);
        btn.setBackgroundResource(R.drawable.btn_big_green_normal);
        btn.setText("看看还有哪些热门主题");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FindTopicFragment.trackHotShowDefault("find_hottopic4_" + videoGroupId);
                Intent intent = new Intent(AlbumDetailAct.this, ChannelAlbumAct.class);
                startActivity(intent);
            }
        });
        mFooterLayout.addView(btn, params);

        holderLayout = (RelativeLayout) findViewById(R.id.album_detail_layout_holder);
        actionLayout = (LinearLayout) findViewById(R.id.layout_action);
        // Measuring with zero specs asks for an unspecified size, giving actionLayout a measured
        // height before the first layout pass so it can be used as the top slice height below.
        actionLayout.measure(0, 0);
        // When either shared slice is missing the default picture is sliced and stored; otherwise
        // the cached drawables are reused without decoding anything.
        if (sharedTopDrawable == null || sharedBottomDrawable == null) {
            Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wode_beijingtu);
            splitBackground(defaultBitmap, actionLayout, holderLayout, actionLayout.getMeasuredHeight(), headerOffset, true);
            ListUtils.recycleBitmap(defaultBitmap);
        } else {
            actionLayout.setBackgroundDrawable(sharedTopDrawable);
            holderLayout.setBackgroundDrawable(sharedBottomDrawable);
        }
        // With an avatar extra the avatar is loaded now and hasAvatar stops the first-page
        // response from loading the avatar again; a loaded bitmap also replaces the background
        // with slices of the avatar, and a failed load shows faxian_wuzhutitu.
        if (bundle.containsKey("video_group_avatar")) {
            hasAvatar = true;
            videoGroupAvatar = bundle.getString("video_group_avatar");
            final ImageView avatarView = (ImageView) findViewById(R.id.iv_avatar);
            ImageLoader.displayImage(videoGroupAvatar, avatarView, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                @Override
                public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    if (bitmap != null) {
                        splitBackground(bitmap, actionLayout, holderLayout, actionLayout.getMeasuredHeight(), headerOffset, false);
                        ((ImageView) view).setImageBitmap(bitmap);
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.faxian_wuzhutitu);
                    }
                }
            });
        }

        listView = (SokuScollListView) findViewById(R.id.refresh_listview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.attachScrollView(listView);
        listView.setOnItemClickListener(this);
        swipeRefreshLayout.setLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.setRefreshOffsets(CommonUtil.dpToPx(this, 35.0F), CommonUtil.dpToPx(this, 99.0F));
        // While the user scrolls, holderLayout slides with the list by adding dy to its current
        // translation and clamping the sum to the range from -headerOffset to 0.
        new ListScrollTracker(listView, (byte) 0).setCallback(new ListScrollTracker.ScrollCallback() {
            @Override
            public final void onIdle() {

            }

            @Override
            public final void onScrolled(int dy, int totalDy, boolean fromUser) {
                if (fromUser) {
                    float value = dy;
                    try {
                        value += com.nineoldandroids.view.ViewHelper.getTranslationY(holderLayout);
                    } catch (ExceptionInInitializerError e) {
                        // current translation unavailable, use the scroll offset alone
                    }
                    // Example with headerOffset 210: translation -100 plus dy -150 gives -250,
                    // which is clamped to -210; translation -20 plus dy 50 gives 30, which is
                    // clamped to 0.
                    if (value >= 0) {
                        com.nineoldandroids.view.ViewHelper.setTranslationY(holderLayout, 0);
                    } else if (value < -headerOffset) {
                        com.nineoldandroids.view.ViewHelper.setTranslationY(holderLayout, -headerOffset);
                    } else {
                        com.nineoldandroids.view.ViewHelper.setTranslationY(holderLayout, value);
                    }
                }
            }

        });

        // The empty view is added to the list's grandparent so it can cover the list area, and
        // tapping it shows the refresh spinner and retries the first page; it stays hidden until a
        // first-page load ends with no rows.
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);
                loadFirstPage();
            }
        });
        emptyView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) listView.getParent().getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);

        // The first load is posted 100 ms later instead of being started directly, and turns the
        // refresh spinner on before the request is queued.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadFirstPage();
            }
        }, 100);

        // quick menu
        quickMenuPopup = new PopupWindow(this);
        // Each menu entry reports to this activity's onClick, which tells them apart by view id.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_quick_menu_more, null);
        contentView.findViewById(R.id.tv_collection).setOnClickListener(this);
        contentView.findViewById(R.id.tv_download).setOnClickListener(this);
        contentView.findViewById(R.id.tv_history).setOnClickListener(this);
        // The gallery entry is shown and wired only when the device supports TextureView;
        // otherwise it is hidden and gets no listener.
        if (DeviceUtil.isAndroidSupportTextureView()) {
            contentView.findViewById(R.id.fl_gallery).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.tv_gallery).setOnClickListener(this);
        } else {
            contentView.findViewById(R.id.fl_gallery).setVisibility(View.GONE);
        }
        newDownloadBadge = (ImageView) contentView.findViewById(R.id.iv_download_new);
        quickMenuPopup.setContentView(contentView);
        // A transparent background is set together with outside touch and focus so the popup can
        // be dismissed by touching outside it or pressing back.
        quickMenuPopup.setBackgroundDrawable(new ColorDrawable(0));
        quickMenuPopup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        quickMenuPopup.setOutsideTouchable(true);
        quickMenuPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        quickMenuPopup.setFocusable(true);
        quickMenuPopup.setTouchable(true);

        // Paired with the unsubscribe in onDestroy using the same event id and listener object.
        EventCenter.getInstance().addListener("notification:video_state", videoStateListener);

    }

    /**
     * Applies the pending refresh flags to the rows on screen only, without rebinding the adapter:
     * download icons when needRefreshOnResume is set, title colours when needFollowRefresh is set;
     * the follow star is re-checked on every resume.
     */
    @Override
    protected void onResume() {
        if (needRefreshOnResume) {
            if (needRefreshOnResume) {
                downloadStates = DownloadManager.getInstance().getDownloadStates();
                needRefreshOnResume = false;
                // Child i of the list shows adapter position firstVisible + i, so each on-screen
                // row is matched with its item; header rows (type 0) are skipped.
                if (listView != null && listView.getChildCount() > 0) {
                    final int length = listView.getChildCount();
                    int fp = listView.getFirstVisiblePosition();
                    int p;
                    ListItem item;
                    ImageView downloadView;
                    for (int i = 0; i < length; i++) {
                        p = fp + i;

                        item = (ListItem) listView.getItemAtPosition(p);
                        if (item != null && item.type == 1) {
                            downloadView = (ImageView) listView.getChildAt(i).findViewById(R.id.iv_download);
                            if (downloadView != null) {
                                Integer downloadState = downloadStates
                                        .get(String.valueOf(item.video.encodeVid));
                                if (downloadState != null) {
                                    // A recorded state of 2 shows xiazaihou, any other recorded
                                    // state shows xiazaizhong, and a video with no entry shows
                                    // zhongjianye_xiazai, the same mapping bindItem uses.
                                    if (downloadState == 2) {
                                        downloadView.setImageResource(R.drawable.xiazaihou);
                                    } else {
                                        downloadView.setImageResource(R.drawable.xiazaizhong);
                                    }
                                } else {
                                    downloadView.setImageResource(R.drawable.zhongjianye_xiazai);
                                }
                            }

                        }
                    }
                }
            }
        }

        // 恢复收藏按钮
        if (CollectionDao.existsCollection(videoGroupId, VideoType.VideoTypeMode.主题.getValue())) {
            collectionButton.setImageResource(R.drawable.xingxing2);
        } else {
            collectionButton.setImageResource(R.drawable.xingxing3);
        }

        // Titles of videos with play history turn light grey (#ffaaaaaa) and the rest dark
        // (#ff222222), matching bindItem.
        if (needFollowRefresh) {
            if (needFollowRefresh) {
                needFollowRefresh = false;
                if (listView != null && listView.getChildCount() > 0) {
                    final int length = listView.getChildCount();
                    int fp = listView.getFirstVisiblePosition();
                    int p;
                    ListItem item;
                    TextView tvContent;
                    for (int i = 0; i < length; i++) {
                        p = fp + i;

                        item = (ListItem) listView.getItemAtPosition(p);
                        if (item != null && item.type == 1) {
                            tvContent = (TextView) listView.getChildAt(i).findViewById(R.id.tv_title);
                            if (tvContent != null) {
                                // Play history is queried once for each visible video row on each
                                // such resume.
                                if (PlayHistoryDb.existHistory(item.video.encodeVid)) {
                                    tvContent.setTextColor(Color.parseColor("#ffaaaaaa"));
                                } else {
                                    tvContent.setTextColor(Color.parseColor("#ff222222"));
                                }
                            }
                        }
                    }
                }
            }
        }

        super.onResume();
    }

    /**
     * Emptying newVideoIds and zeroing newVideoCount stops bindItem from showing remind labels and
     * stops later pages from adding ids; the delayed pass also hides tv_remind on rows already on
     * screen, since those are not rebound.
     */
    private void clearNewVideoMarks() {
        ListUtils.clearList(newVideoIds);
        newVideoCount = 0;
        // The rows are hidden 1000 ms after the call, so a caller that itself waits 1000 ms, as
        // onItemClick does, hides them about two seconds after the click.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listView != null && listView.getChildCount() > 0) {
                    final int length = listView.getChildCount();
                    int fp = listView.getFirstVisiblePosition();
                    int p;
                    ListItem item;
                    TextView tvRemind;
                    for (int i = 0; i < length; i++) {
                        p = fp + i;

                        item = (ListItem) listView.getItemAtPosition(p);
                        if (item != null && item.type == 1) {
                            tvRemind = (TextView) listView.getChildAt(i).findViewById(R.id.tv_remind);
                            if (tvRemind != null) {
                                tvRemind.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }, 1000);
    }

    /**
     * Undoes onCreate's registrations and detaches the backgrounds from the views; the static
     * shared drawables stay cached for the next instance.
     */
    @Override
    public void onDestroy() {

        // 视频播放状态监听
        EventCenter.getInstance().unsubscribe("notification:video_state", videoStateListener);

        // The views let go of their background drawables here, while the static fields keep the
        // shared ones for reuse.
        if (actionLayout != null) {
            actionLayout.setBackgroundDrawable(null);
        }
        if (holderLayout != null) {
            holderLayout.setBackgroundDrawable(null);
        }
        // An unregister failure is only logged, so super.onDestroy still runs.
        try {
            unregisterReceiver(downloadFinishReceiver);
        } catch (Exception e) {
            DebugLog.logError("AlbumDetailAct", "onDestroy", e);
        }
        super.onDestroy();
        System.gc();
    }

    /**
     * Hides the empty view and queues a request for page 1 of this topic; its success listener
     * replaces the whole adapter, so it serves both the first load and pull-to-refresh.
     */
    final void loadFirstPage() {
        emptyView.setVisibility(View.GONE);
        d request = new d(SokuApi.folderVideoListUrl(videoGroupId, 1),
                firstPageSuccessListener, firstPageErrorListener, (byte) 0);
        RequestManager.getInstance().addToQueue(request);
    }

    /**
     * Load-more: when the last page is already loaded it shows the end toast and disables loading;
     * otherwise it requests the next page, for example mCurPage 2 with mTotalPage 4 requests page
     * 3.
     */
    @Override
    public final void onLoad() {
        if (mCurPage >= mTotalPage) {
            DebugLog.debug("xiaoming", "mCurPage >= mTotalPage mCurPage==" + mCurPage + "mTotalPage==" + mTotalPage);
            // 已经是最后 一页了
            showToast(R.string.toast_load_end);
            // Loading stays disabled until a successful first-page response calls
            // setLoadEnabled(true) again.
            swipeRefreshLayout.setLoading(false);
            swipeRefreshLayout.setLoadEnabled(false);
        } else {
            emptyView.setVisibility(View.GONE);
            d request = new d(SokuApi.folderVideoListUrl(videoGroupId, mCurPage + 1), pageSuccessListener,
                    pageErrorListener, (byte) 0);
            RequestManager.getInstance().addToQueue(request);
        }
    }

    @Override
    public final void onRefresh() {
        loadFirstPage();
    }

    /**
     * Appends one further page to the existing adapter. It ignores responses after finish or
     * before the first page created an adapter, requires code 1 with a data object, updates the
     * paginator values, and adds the end footer once page reaches total or the page is empty. The
     * loading indicator is reset in every case that passes the two early returns.
     */
    private Response.Listener<JSONObject> pageSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(JSONObject response) {
            if (isFinishing()) {
                return;
            }
            // Without an adapter there is no list to append to; in that case the loading indicator
            // is left as it is.
            if (adapter == null) {
                return;
            }

            if (response.containsKey("code") && response.containsKey("data")
                    && response.getIntValue("code") == 1) {
                VideoCollection channelVideos = VideoCollection.fromJson(response.getJSONObject("data"));
                final int videoLength = channelVideos.videoList.size();
                if (videoLength > 0) {
                    for (int i = 0; i < videoLength; i++) {
                        VideoCollection.VideoItem video = channelVideos.videoList.get(i);
                        final AlbumDetailAct.ListItem listItem = new AlbumDetailAct.ListItem(video);
                        adapter.add(listItem);
                        // The size check keeps the marked ids at no more than newVideoCount,
                        // counting ids already collected from earlier pages.
                        if (newVideoIds.size() < newVideoCount)
                            newVideoIds.add(listItem.video.encodeVid);
                    }
                    JSONObject paginator = response.getJSONObject("data").getJSONObject("paginator");
                    mCurPage = paginator.getIntValue("page");
                    mTotalPage = paginator.getIntValue("total");
                    // Example: page 4 of total 4 sets noMoreData and shows the footer button for
                    // other topics.
                    if (mCurPage >= mTotalPage) {
                        noMoreData = true;
                        listView.addFooterView(mFooterLayout);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // 无数据
                    noMoreData = true;
                    listView.addFooterView(mFooterLayout);
                }
            } else {
                showToast(R.string.toast_network_data_error);
            }
            // Reached after success, empty data or a bad code, so the load-more spinner never
            // stays on after a handled response.
            swipeRefreshLayout.setLoading(false);
        }

    };

    /**
     * Picks the toast by current network availability and resets the load-more spinner; the list
     * and paging state are left unchanged, so the same page can be requested again.
     */
    private Response.ErrorListener pageErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (CommonUtil.isNetworkAvailable()) {
                showToast(R.string.toast_network_instable);
            } else {
                showToast(R.string.toast_network_unavailable);
            }
            swipeRefreshLayout.setLoading(false);
        }
    };

    /**
     * Rebuilds everything from page 1: it resets the paging flags, removes an old footer, fills
     * the header texts, loads the avatar when none was given, creates a new adapter whose first
     * row is the 最新视频 header, and adds the footer if this was the only page. Afterwards the
     * refresh spinner stops and the empty view shows only if there are still no rows.
     */
    private Response.Listener<JSONObject> firstPageSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(JSONObject response) {
            if (!isFinishing()) {
                if (response.containsKey("code") && response.containsKey("data")
                        && response.getIntValue("code") == 1) {
                    JSONObject dataJson = response.getJSONObject("data");
                    VideoCollection channelVideos = VideoCollection.fromJson(dataJson);

                    // Load-more is re-enabled on every successful first-page response, undoing a
                    // setLoadEnabled(false) from an earlier end of list.
                    noMoreData = false;
                    swipeRefreshLayout.setLoadEnabled(true);
                    // The footer is removed before a new adapter is set, so a refresh does not
                    // leave the end button above the reloaded rows.
                    if (listView.getAdapter() != null) {
                        // 把footview移除掉
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(mFooterLayout);
                        }
                    }

                    if (channelVideos.videoList != null) {
                        final int videoLength = channelVideos.videoList.size();
                        if (videoLength > 0) {
                            // Following is allowed only once the topic has returned at least one
                            // video, which also supplies the name and avatar saved with the
                            // collection entry.
                            canFollow = true;
                            holderLayout.setVisibility(View.VISIBLE);
                            ((TextView) holderLayout.findViewById(R.id.tv_desc)).setText(channelVideos.description);
                            ((TextView) holderLayout.findViewById(R.id.tv_total_pv)).setText("总播放："
                                    + VideoUtils.formatCount(channelVideos.totalVv));
                            ((TextView) holderLayout.findViewById(R.id.tv_total_video)).setText("视频："
                                    + channelVideos.videoCount + "个");

                            firstVideoId = channelVideos.videoList.get(0).title;
                            videoGroupAvatar = channelVideos.headImg;
                            videoGroupName = channelVideos.name;
                            ((TextView) findViewById(R.id.tv_name)).setText(videoGroupName);
                            // hasAvatar is true only when the intent carried an avatar, so the
                            // response's headImg is loaded here just when onCreate has not already
                            // loaded one.
                            if (!hasAvatar) {
                                ImageLoader.displayImage(videoGroupAvatar, (ImageView) findViewById(R.id.iv_avatar),
                                        new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                                    @Override
                                    public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                        if (bitmap != null) {
                                            splitBackground(bitmap, actionLayout, holderLayout,
                                                    actionLayout.getMeasuredHeight(), headerOffset, false);
                                            ((ImageView) view).setImageBitmap(bitmap);
                                        } else {
                                            ((ImageView) view).setImageResource(R.drawable.faxian_wuzhutitu);
                                        }
                                    }
                                });
                            }
                            // Position 0 holds the header item (type 0) and positions from 1 on
                            // hold videos (type 1); getItemViewType depends on this typing.
                            final List<ListItem> items = new ArrayList<ListItem>(32);
                            items.add(new AlbumDetailAct.ListItem("最新视频"));
                            for (int i = 0; i < videoLength; i++) {
                                VideoCollection.VideoItem video = channelVideos.videoList.get(i);
                                final AlbumDetailAct.ListItem listItem = new AlbumDetailAct.ListItem(video);
                                items.add(listItem);
                                // newVideoIds is not emptied here, so ids gathered by an earlier
                                // load count toward newVideoCount on a refresh.
                                if (newVideoIds.size() < newVideoCount)
                                    newVideoIds.add(listItem.video.encodeVid);
                            }
                            // A new adapter is built instead of clearing the old one, so every
                            // earlier page is dropped and paging restarts from this response.
                            adapter = new VideoAdapter(AlbumDetailAct.this, items);
                            listView.setAdapter(adapter);

                            JSONObject paginator = dataJson.getJSONObject("paginator");
                            mCurPage = paginator.getIntValue("page");
                            mTotalPage = paginator.getIntValue("total");
                            // Example: a topic with a single page returns page 1 of total 1, so
                            // the footer is added at once and onLoad will report the end.
                            if (mCurPage >= mTotalPage) {
                                noMoreData = true;
                                listView.addFooterView(mFooterLayout);
                            }
                        } else {
                            // 无数据
                            noMoreData = true;
                            listView.addFooterView(mFooterLayout);
                        }
                    } else {
                        showToast(R.string.toast_network_data_error);
                    }
                } else {
                    showToast(R.string.toast_network_data_error);
                }
                swipeRefreshLayout.setRefreshing(false);
                // The empty view is shown only when no adapter exists or it has no rows; an
                // earlier list survives a failed refresh and keeps the empty view hidden.
                if (adapter == null || adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            }
        }
    };

    /**
     * Same toast choice as the page error listener, but it stops the refresh spinner and shows the
     * empty view only when there are no rows to keep.
     */
    private Response.ErrorListener firstPageErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (CommonUtil.isNetworkAvailable()) {
                showToast(R.string.toast_network_instable);
            } else {
                showToast(R.string.toast_network_unavailable);
            }
            swipeRefreshLayout.setRefreshing(false);
            if (adapter == null || adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Handles the top-bar buttons and the quick-menu entries, which all register this activity as
     * their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.ib_collection:
                // Tapping the star toggles the follow state: an existing entry is removed,
                // otherwise one is added only if canFollow is set; the star icon changes only when
                // the local database call succeeds.
                if (CollectionDao.existsCollection(this.videoGroupId, VideoType.VideoTypeMode.主题.getValue())) {
                    // 取消收藏
                    com.umeng.analytics.b.a(this, "topic_follow_cancel");
                    if (CollectionDao.removeAndNotify(this.videoGroupId, VideoType.VideoTypeMode.主题.getValue())) {
                        collectionButton.setImageResource(R.drawable.xingxing3);
                        Platform platform;
                        // With a logged-in platform the change is stored with CollectionSyncDao (1
                        // for removal, 0 for addition below) and pending changes are synced;
                        // without one a fire-and-forget request with no listeners is queued.
                        if ((platform = MeFragment.getLoggedPlatform()) != null) {
                            CollectionEntity entity = new CollectionEntity();
                            entity.mId = videoGroupId;
                            entity.mType = VideoType.VideoTypeMode.主题.getValue();
                            CollectionSyncDao.save(entity, platform, 1);
                            CollectionSyncDao.syncPending();
                        } else {
                            d request = new d(SokuApi.myLoveDeleteUrl(videoGroupId,
                                    VideoType.VideoTypeMode.主题.getValue()), null, null, (byte) 0);
                            RequestManager.getInstance().addToQueue(request);
                        }
                        showToast(R.string.toast_collection_remove_success);
                    } else {
                        showToast(R.string.toast_collection_remove_fail);
                    }
                } else {
                    // 增加收藏
                    if (canFollow) {
                        com.umeng.analytics.b.a(this, "topic_follow");
                        // The stored entry uses the name and avatar taken from the intent or the
                        // first-page response, and firstVideoId from the first video of page 1.
                        CollectionEntity entity = CollectionDao.addCollection(this.videoGroupId,
                                VideoType.VideoTypeMode.主题.getValue(), this.videoGroupName, this.videoGroupAvatar,
                                true, false, ProgramSite.ProgramSiteId.优酷网.getValue(), null, false, firstVideoId);
                        if (entity != null) {
                            collectionButton.setImageResource(R.drawable.xingxing2);
                            Platform platform;
                            if ((platform = MeFragment.getLoggedPlatform()) != null) {
                                CollectionSyncDao.save(entity, platform, 0);
                                CollectionSyncDao.syncPending();
                            } else {
                                d request = new d(SokuApi.myLoveAddUrl(videoGroupId,
                                        VideoType.VideoTypeMode.主题.getValue()), null, null, (byte) 0);
                                RequestManager.getInstance().addToQueue(request);
                            }
                            showToast(R.string.toast_collection_add_success);
                        } else {
                            showToast(R.string.toast_collection_add_fail);
                        }
                    } else {
                        // Reached when no first-page response with videos has arrived, so there is
                        // no data to save yet.
                        showToast(R.string.toast_collection_add_fail);
                    }
                }
                break;
            case R.id.ib_quick_menu:
                com.umeng.analytics.b.a(this, "topic_more");
                // Opening while the popup is already showing does nothing, avoiding a second show
                // of the same window.
                if (!quickMenuPopup.isShowing()) {
                    quickMenuPopup.showAsDropDown(v);
                }
                break;
            case R.id.tv_collection:
                com.umeng.analytics.b.a(this, "topic_more_follow");
                Intent collectionIntent = new Intent(this, CollectionAct.class);
                collectionIntent.putExtra("analytics_page", "done_followed2");
                startActivity(collectionIntent);
                clearNewVideoMarks();
                quickMenuPopup.dismiss();
                break;
            case R.id.tv_history:
                com.umeng.analytics.b.a(this, "topic_more_history");
                Intent playHistory = new Intent(this, HistoryAct.class);
                playHistory.putExtra("analytics_page", "done_history2");
                startActivity(playHistory);
                clearNewVideoMarks();
                quickMenuPopup.dismiss();
                break;
            case R.id.tv_download:
                com.umeng.analytics.b.a(this, "topic_more_download");
                Intent download = new Intent(AlbumDetailAct.this, DownloadAct.class);
                download.putExtra("downloadAct", "down");
                download.putExtra("analytics_page", "done_down_worked3");
                // The gtDownload extra is added only while the new-download badge on the menu
                // button is visible; both badges are then hidden because the download list has
                // been opened.
                if (quickMenuNewBadge.getVisibility() == View.VISIBLE) {
                    download.putExtra("gtDownload", "ing");
                }
                startActivity(download);
                clearNewVideoMarks();
                quickMenuPopup.dismiss();
                // These badges become visible again only after the next download start animation
                // ends.
                if (newDownloadBadge.getVisibility() == View.VISIBLE) {
                    newDownloadBadge.setVisibility(View.GONE);
                }
                if (quickMenuNewBadge.getVisibility() == View.VISIBLE) {
                    quickMenuNewBadge.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_gallery:
                com.umeng.analytics.b.a(this, "topic_more_gallery");
                startActivity(new Intent(this, MyPicStorageAct.class));
                quickMenuPopup.dismiss();
                break;
        }
    }

    /**
     * Only video rows (type 1) react. The clicked video, the topic fields and the video id go to
     * SmallScreenAct; new-video marks are cleared later and the download icons are refreshed on
     * the next resume.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        Adapter adapter = parent.getAdapter();
        if (1 == adapter.getItemViewType(pos)) {
            final ListItem item = (ListItem) adapter.getItem(pos);
            int total = adapter.getCount();
            int index = 0;
            final String vid = item.video.encodeVid;
            for (; index < total; index++) {
                int itemViewType = adapter.getItemViewType(index);
                if (1 == itemViewType) {
                    if (((ListItem) adapter.getItem(index)).video.encodeVid.equals(vid)) {
                        break;
                    }
                }
            }
            // videoGroupName and videoGroupAvatar may come from the intent or from the first-page
            // response, whichever set them last.
            Intent player = new Intent(this, SmallScreenAct.class);
            player.putExtra("video_group_type", VideoType.VideoTypeMode.主题.getValue());
            player.putExtra("video_group_id", videoGroupId);
            player.putExtra("video_group_name", videoGroupName);
            player.putExtra("video_group_avatar", videoGroupAvatar);
            player.putExtra("video_id", item.video.encodeVid);
            startActivity(player);
            // Clearing is delayed by 1000 ms, and clearNewVideoMarks waits another 1000 ms before
            // hiding labels on screen.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearNewVideoMarks();
                }
            }, 1000);
            // Set after startActivity so the onResume run on return repaints download icons
            // changed during playback.
            needRefreshOnResume = true;
        }
    }

    /**
     * Portrait orientation cancels a pending DownloadStarter alert and any other orientation
     * confirms it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            DownloadStarter.getInstance().onAlertCancel();
        } else {
            DownloadStarter.getInstance().onAlertConfirm();
        }
    }

    /**
     * One list row: type 0 is a header that uses only headerText, type 1 is a video that uses only
     * video, and the adapter reports type as the view type.
     */
    static final class ListItem {
        public String headerText;
        public int type;
        public VideoCollection.VideoItem video;

        /**
         * Private so rows are built only through the header or video constructors, which always
         * set a matching type and payload.
         */
        private ListItem(int type) {
            this.type = type;
        }

        public ListItem(String headerText) {
            this(0);
            this.headerText = headerText;
        }

        public ListItem(VideoCollection.VideoItem video) {
            this(1);
            this.video = video;
        }
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    private static final class ViewHolder {
        public ImageView downloadView;
        public ImageView picView;
        public TextView secondsView, titleView, remindView, updateTimeView, totalPvView;
        public RelativeLayout holderView;

        private ViewHolder() {
        }

        /**
         * The byte argument is not used; this package-visible constructor only delegates to the
         * private one.
         */
        ViewHolder(byte b) {
            this();
        }
    }

    /**
     * Renders header rows as plain text views and video rows with the item_album_detail_video
     * layout, reading thumbnails size, download states, play history and new-video ids from the
     * activity.
     */
    final class VideoAdapter extends ArrayAdapter<ListItem> {
        public VideoAdapter(Context context, List<ListItem> list) {
            super(context, R.layout.item_album_detail_video, list);
        }

        /**
         * Refreshes downloadStates first so every rebind triggered through this adapter sees
         * current states.
         */
        @Override
        public final void notifyDataSetChanged() {
            downloadStates = DownloadManager.getInstance().getDownloadStates();
            super.notifyDataSetChanged();
        }

        /**
         * Shared by all download icons; the tapped view's tag carries the VideoItem that bindItem
         * stored, so one listener serves every row.
         */
        private View.OnClickListener downloadClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                final VideoCollection.VideoItem video = (VideoCollection.VideoItem) view.getTag();
                Integer downloadState = downloadStates.get(String.valueOf(video.encodeVid));

                // No recorded state means the video has never been queued, so a download is
                // prepared; otherwise only the matching icon and toast are shown.
                if (downloadState == null) {
                    final DownloadParm parm = new DownloadParm();
                    parm.cateId = VideoType.VideoTypeMode.主题.getValue();
                    parm.videoGroupId = videoGroupId;
                    parm.videoGroupName = videoGroupName;
                    parm.videoId = video.encodeVid;
                    parm.videoName = video.title;
                    parm.imgUrl = video.logo;
                    parm.videosize = video.size;

                    final AlbumDetailAct act = AlbumDetailAct.this;
                    // The task's execute runs after DownloadStarter has handled the request; it
                    // re-reads the states and animates only if this video now has an entry.
                    DownloadStarter.getInstance().prepareSingle(act, parm, new DownloadTask() {

                        @Override
                        public void execute() {
                            // The map is re-read because the download just added an entry that the
                            // old copy does not contain.
                            act.downloadStates = DownloadManager.getInstance().getDownloadStates();
                            final ImageView downloadView = (ImageView) view;
                            Integer downloadState = act.downloadStates.get(String.valueOf(parm.videoId));
                            if (downloadState != null) {
                                if (downloadState == 2) {
                                    downloadView.setImageResource(R.drawable.xiazaihou);
                                } else {
                                    downloadView.setImageResource(R.drawable.xiazaizhong);
                                }
                                // 从下载按钮飞向快捷菜单的动画
                                int[] location = new int[2];
                                // The flying image starts at the centre of the download icon in
                                // window coordinates, with width and height halved and added to
                                // the top-left corner.
                                downloadView.getLocationInWindow(location);
                                location[0] += downloadView.getWidth() / 2;
                                location[1] += downloadView.getHeight() / 2;
                                // A full-screen transparent layer is added to the decor view so
                                // the image can move over the list and the top bar.
                                final ViewGroup vgContent = (ViewGroup) act.getWindow().getDecorView();
                                final LinearLayout action = new LinearLayout(act);
                                action.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                action.setId(Integer.MAX_VALUE);
                                action.setBackgroundResource(android.R.color.transparent);
                                vgContent.addView(action);
                                final ImageView animView = new ImageView(act);
                                animView.setImageResource(R.drawable.series_item_new_img);
                                action.addView(animView);
                                int x = location[0], y = location[1];
                                LinearLayout.LayoutParams animParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Margins inside the layer place the image's top-left corner at
                                // the computed start point.
                                animParams.leftMargin = x;
                                animParams.topMargin = y;
                                animView.setLayoutParams(animParams);
                                location = new int[2];
                                View targetView = act.findViewById(R.id.ib_quick_menu);
                                targetView.getLocationInWindow(location);
                                // The animation distances are target centre minus start point.
                                // Example: start (900, 1200), menu button at (980, 60) sized 96×96
                                // gives endX 980 − 900 + 48 = 128 and endY 60 − 1200 + 48 = −1092.
                                int endX = location[0] - x + targetView.getWidth() / 2;
                                int endY = location[1] - y + targetView.getHeight() / 2;
                                TranslateAnimation horAnim = new TranslateAnimation(0, endX, 0, 0);
                                horAnim.setInterpolator(new LinearInterpolator());
                                horAnim.setRepeatCount(0);
                                horAnim.setFillAfter(true);
                                TranslateAnimation vertAnim = new TranslateAnimation(0, 0, 0, endY);
                                vertAnim.setInterpolator(new AccelerateInterpolator());
                                vertAnim.setRepeatCount(0);
                                vertAnim.setFillAfter(true);
                                // With false each child keeps its own interpolator, so the image
                                // moves sideways at a steady speed while its vertical motion
                                // speeds up, drawing a curve over 800 ms.
                                AnimationSet set = new AnimationSet(false);
                                set.setFillAfter(false);
                                set.addAnimation(vertAnim);
                                set.addAnimation(horAnim);
                                set.setDuration(800);
                                animView.startAnimation(set);
                                set.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        animView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        animView.setVisibility(View.GONE);
                                        // The layer is removed in a posted runnable, after the
                                        // animation-end callback has returned, rather than from
                                        // inside it.
                                        vgContent.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                vgContent.removeView(action);
                                            }
                                        });
                                        // The end of the animation makes the badge in the popup
                                        // and on the menu button visible; opening the download
                                        // entry hides them.
                                        if (act.newDownloadBadge.getVisibility() == View.GONE) {
                                            act.newDownloadBadge.setVisibility(View.VISIBLE);
                                        }
                                        if (act.quickMenuNewBadge.getVisibility() == View.GONE) {
                                            act.quickMenuNewBadge.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }

                        }

                    }).startDownload();

                } else {
                    // State 2 shows xiazaihou with the toast_download_state_ed toast, any other
                    // state shows xiazaizhong with the toast_download_state_ing toast.
                    if (downloadState == 2) {
                        ((ImageView) view).setImageResource(R.drawable.xiazaihou);
                        showToast(R.string.toast_download_state_ed);
                    } else {
                        ((ImageView) view).setImageResource(R.drawable.xiazaizhong);
                        showToast(R.string.toast_download_state_ing);
                    }
                }
            }
        };

        /**
         * Two view types keep a recycled header view from being passed to the video branch, since
         * recycling is done per type.
         */
        @Override
        public final int getViewTypeCount() {
            return 2;
        }

        /**
         * Returns the ListItem type, 0 for headers and 1 for videos.
         */
        @Override
        public final int getItemViewType(int position) {
            return getItem(position).type;
        }

        /**
         * Header rows are rebuilt as new text views each time; video rows reuse convertView with
         * its holder when one is given and are then bound again.
         */
        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                // The header is built fresh, ignoring convertView, with 10 dp left, 15 dp top and
                // 8 dp bottom padding in grey text.
                case 0:
                    final ListItem item = getItem(position);
                    final TextView headerView = new TextView(getContext());
                    convertView = headerView;

                    headerView.setPadding(CommonUtil.dpToPx(AlbumDetailAct.this, 10f),
                            CommonUtil.dpToPx(AlbumDetailAct.this, 15f), 0, CommonUtil.dpToPx(AlbumDetailAct.this, 8f));
                    headerView.setGravity(Gravity.CENTER_VERTICAL);
                    headerView.setTextColor(Color.parseColor("#ff999999"));
                    headerView.setText(item.headerText);
                    break;
                default:
                    final ViewHolder holder;
                    // A newly inflated row gets its holder filled here; a recycled row already
                    // carries its holder in the tag.
                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.item_album_detail_video, null);
                        convertView.setBackgroundResource(R.drawable.item_grey_selector);
                        holder = new ViewHolder((byte) 0);
                        holder.picView = (ImageView) convertView.findViewById(R.id.iv_pic);
                        holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                        holder.remindView = (TextView) convertView.findViewById(R.id.tv_remind);
                        holder.updateTimeView = (TextView) convertView.findViewById(R.id.tv_update_time);
                        holder.secondsView = (TextView) convertView.findViewById(R.id.tv_seconds);
                        holder.totalPvView = (TextView) convertView.findViewById(R.id.tv_total_pv);
                        holder.downloadView = (ImageView) convertView.findViewById(R.id.iv_download);
                        holder.holderView = (RelativeLayout) convertView.findViewById(R.id.layout_holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    bindItem(holder, position);
                    // The tag is set again after binding, which also stores the holder on a newly
                    // inflated row.
                    convertView.setTag(holder);
                    break;
            }
            return convertView;
        }

        /**
         * Sizes the row to the thumbnail dimensions from onCreate, then fills image, title,
         * duration, play count, update time, download icon, title colour and the remind label from
         * the item and the activity's shared state.
         */
        private void bindItem(ViewHolder holder, final int position) {
            final ListItem item = getItem(position);
            FrameLayout.LayoutParams picParams = (FrameLayout.LayoutParams) holder.picView.getLayoutParams();
            if (picParams != null) {
                picParams.width = smallImageWidth;
                picParams.height = smallImageHeight;
            }
            LinearLayout.LayoutParams holderParams = (LinearLayout.LayoutParams) holder.holderView.getLayoutParams();
            if (holderParams != null) {
                // -1 is MATCH_PARENT, so the row holder spans the full width and is as tall as the
                // thumbnail.
                holderParams.width = -1;
                holderParams.height = smallImageHeight;
            }
            // The position picks the background colour the thumbnail shows, through
            // VideoUtils.bgColorFor.
            ImageLoader.displayWithBackground(item.video.logo, holder.picView, VideoUtils.bgColorFor(position));
            holder.titleView.setText(item.video.title);
            holder.secondsView.setText(VideoUtils.formatDuration(item.video.seconds));
            holder.totalPvView.setText(VideoUtils.formatCount(item.video.totalPv));

            // Screens 480 px wide or narrower hide the update time; wider ones show the time since
            // createTime.
            if (screenWidth <= 480) {
                holder.updateTimeView.setVisibility(View.GONE);
            } else {
                holder.updateTimeView.setText(VideoUtils.formatTimeAgo(item.video.createTime));
                holder.updateTimeView.setVisibility(View.VISIBLE);
            }

            // A positive downloadLimit hides the download button; zero or less shows it.
            if (item.video.downloadLimit > 0) {
                holder.downloadView.setVisibility(View.GONE);
            } else {
                holder.downloadView.setVisibility(View.VISIBLE);
            }

            // Same state-to-icon mapping as onResume: 2 gives xiazaihou, other states give
            // xiazaizhong, no entry gives zhongjianye_xiazai.
            Integer downloadState = downloadStates.get(String.valueOf(item.video.encodeVid));
            if (downloadState != null) {
                if (downloadState == 2) {
                    holder.downloadView.setImageResource(R.drawable.xiazaihou);
                } else {
                    holder.downloadView.setImageResource(R.drawable.xiazaizhong);
                }
            } else {
                holder.downloadView.setImageResource(R.drawable.zhongjianye_xiazai);
            }
            holder.downloadView.setTag(item.video);
            holder.downloadView.setOnClickListener(downloadClickListener);
            // Watched videos get the light grey title, matching the colours that onResume applies
            // after a video state event.
            if (PlayHistoryDb.existHistory(item.video.encodeVid)) {
                holder.titleView.setTextColor(Color.parseColor("#ffaaaaaa"));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#ff222222"));
            }

            // The label is reset first because recycled rows may still show it from an earlier
            // item; it is shown again only when this video's id is in newVideoIds.
            holder.remindView.setVisibility(View.GONE);
            if (newVideoIds != null && newVideoIds.size() > 0) {
                for (String str : newVideoIds) {
                    if (item.video.encodeVid.equals(str)) {
                        holder.remindView.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }
    }
}
