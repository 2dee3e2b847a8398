/*
 * Shows one video group as a header plus a paged list of its videos, and lets the user follow or
 * unfollow the group, open a video and start downloads. onActivityCreated reads the group id and
 * the optional name, avatar and new-video count from the arguments, wires the views and posts the
 * first-page request. initialSuccessListener builds a fresh VideoAdapter from page one, and onLoad
 * with loadMoreSuccessListener appends later pages until curPage reaches totalPage. Row icons read
 * the shared downloadStates map, which the adapter re-reads on every notifyDataSetChanged, and
 * onResume redraws visible rows when item clicks or the video-state event have set a flag. The
 * header background is cut from one square image into two strips, and the strips built from the
 * bundled resource are kept in static fields for later instances.
 */
package com.renvomex.videostore.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baseproject.image.ImageLoader;
import com.renvomex.swiperefresh.view.RefreshLayout;
import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.CollectionSyncDao;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.ProgramSite.ProgramSiteId;
import com.renvomex.videostore.entity.VideoCollection;
import com.renvomex.videostore.entity.VideoCollection.VideoItem;
import com.renvomex.videostore.entity.VideoType.VideoTypeMode;
import com.renvomex.videostore.fragment.BaseVideoFragment;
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
import com.youku.analytics.AnalyticsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements the refresh and load listeners, so the swipe layout drives requestFirstPage through
 * onRefresh and later pages through onLoad. Clicks on the back and collection buttons and on list
 * rows come back to this same instance.
 */
public class AlbumDetailFragment extends BaseVideoFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        RefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {
    /** 标记刷新 */
    public static boolean needRefreshOnResume = false;
    /**
     * Set by videoStateListener when a video-state event arrives. onResume clears it after
     * recolouring the visible titles by play history.
     */
    private boolean needRefreshTextColor = false;
    /**
     * Read from the arguments. It is the key for the list request URLs and the collection lookups,
     * and it is passed as an extra to the player screen.
     */
    private long groupId;
    /**
     * May come from the arguments. It is then overwritten by the name in the first page response.
     */
    String groupName;
    String groupAvatar;
    /**
     * Derived once in onActivityCreated. For a 1080 px wide screen, itemWidth is 360 and
     * itemHeight is 360 * 9 / 16 = 202 after integer division, so each cover gets a 16:9 box one
     * third of the screen wide.
     */
    private int screenWidth, itemWidth, itemHeight;
    ListView listView;
    LinearLayout actionLayout;
    RelativeLayout holderLayout;
    SwipeRefreshLayout swipeRefreshLayout;
    View emptyView;
    VideoAdapter adapter;
    String firstTitle;

    /**
     * Both stay 0 until a first page arrives, and are then copied from the response's paginator.
     * onLoad compares them to decide whether another page exists.
     */
    int totalPage;
    int curPage;
    /**
     * Its image tracks whether the group is stored as a collection. It is re-checked on create, on
     * every resume and after each follow or unfollow.
     */
    private ImageButton collectionButton;

    /**
     * Encoded ids of the first newVideoCount videos received. bindItem shows a row's reminder
     * label only when the row's id is in this list.
     */
    List<String> newVideoIds = new LinkedList<String>();
    /**
     * Capped at 5 from the arguments. It is reset to 0 after a video is opened, so no further ids
     * are recorded.
     */
    int newVideoCount = 0;

    /**
     * Static, so they outlive this fragment. Once built from the bundled background, they are
     * reused by each later instance instead of decoding and cutting the resource again.
     */
    private static BitmapDrawable headerBackgroundDrawable;
    private static BitmapDrawable holderBackgroundDrawable;

    /**
     * True when an avatar came with the arguments. The first-page handler then keeps that avatar
     * instead of loading the one in the response.
     */
    boolean hasAvatar;
    /**
     * 70 dp converted to pixels. It is both the farthest the holder layout can slide up and the
     * height of the strip cut for the holder's background.
     */
    int scrollRange = CommonUtil.dpToPx(SokuApp.getInstance(), 70f);
    /**
     * Becomes true only once a first page with at least one video has loaded. Following the group
     * is refused before that.
     */
    boolean canFollow = false;

    /**
     * Bound to the looper of the thread that creates the fragment. The delayed adapter and list
     * updates are posted through it.
     */
    private Handler handler = new Handler();

    /**
     * Snapshot of download states keyed by the string form of a video's encoded id. The map is
     * replaced rather than updated, so each reader sees the last fetched map.
     */
    HashMap<String, Integer> downloadStates = DownloadManager.getInstance().getDownloadStates();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent. The fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.frag_album_detail, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();

        // getLong returns 0 when the key is absent.
        groupId = arguments.getLong("video_group_id");

        if (arguments.containsKey("video_group_name")) {
            groupName = arguments.getString("video_group_name");
            TextView nameTextView = (TextView) getView().findViewById(R.id.tv_name);
            nameTextView.setText(groupName);
        }

        if (arguments.containsKey("show_new_video_count")) {
            newVideoCount = arguments.getInt("show_new_video_count");
            // Capped so that at most five rows get the reminder label. For example, an argument of
            // 8 becomes 5.
            newVideoCount = Math.min(newVideoCount, 5);
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        itemWidth = screenWidth / 3;
        itemHeight = itemWidth * 9 / 16;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renvomex.service.download.ACTION_DOWNLOAD_FINISH");
        // Registered here and unregistered in onDestroy. Each finished download triggers a delayed
        // adapter refresh.
        getActivity().registerReceiver(downloadReceiver, filter);

        collectionButton = (ImageButton) getView().findViewById(R.id.ib_collection);
        collectionButton.setOnClickListener(this);
        getView().findViewById(R.id.ib_back).setOnClickListener(this);

        // The star image reflects the stored collection state before any network data arrives.
        if (CollectionDao.existsCollection(groupId,
                VideoTypeMode.主题.getValue())) {
            collectionButton.setImageResource(R.drawable.xingxing2);
        } else {
            collectionButton.setImageResource(R.drawable.xingxing3);
        }

        holderLayout = (RelativeLayout) getView().findViewById(R.id.album_detail_layout_holder);
        actionLayout = (LinearLayout) getView().findViewById(R.id.layout_action);
        // Measuring with unspecified specs gives the action bar's natural height before layout.
        // That height decides how tall the top strip cut for its background is.
        actionLayout.measure(0, 0);

        // Both cached drawables are set together in applyBlurredBackground. If either one is
        // missing, the resource is decoded and cut again.
        if (headerBackgroundDrawable != null && holderBackgroundDrawable != null) {
            actionLayout.setBackgroundDrawable(headerBackgroundDrawable);
            holderLayout.setBackgroundDrawable(holderBackgroundDrawable);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.wode_beijingtu);

            applyBlurredBackground(bitmap, actionLayout, holderLayout, actionLayout.getMeasuredHeight(), scrollRange,
                    true);

            // The decoded resource only serves as the source of the cuts, so it is released right
            // after them.
            ListUtils.recycleBitmap(bitmap);
        }

        if (arguments.containsKey("video_group_avatar")) {
            hasAvatar = true;
            groupAvatar = arguments.getString("video_group_avatar");
            // The listener runs when the avatar load finishes. A loaded bitmap also replaces the
            // header strips, while a failed load shows the fallback drawable and leaves the
            // background as it was.
            ImageLoader.loadImage(groupAvatar, (ImageView) getView().findViewById(R.id.iv_avatar),
                            new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                                @Override
                                public final void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage) {
                                    if (loadedImage != null) {
                                        // firstLoad is false here, so these strips only go on the
                                        // views and the static cache keeps the resource-based
                                        // ones.
                                        applyBlurredBackground(loadedImage, actionLayout, holderLayout,
                                                actionLayout.getMeasuredHeight(), scrollRange, false);
                                        ((ImageView) view).setImageBitmap(loadedImage);
                                    } else {
                                        ((ImageView) view).setImageResource(R.drawable.faxian_wuzhutitu);
                                    }
                                }
                            });
        }

        listView = (ListView) getView().findViewById(R.id.refresh_listview);

        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_container);
        swipeRefreshLayout.attachScrollView(listView);
        listView.setOnItemClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setLoadListener(this);
        swipeRefreshLayout
                .setRefreshOffsets(CommonUtil.dpToPx(getActivity(), 35f),
                        CommonUtil.dpToPx(getActivity(), 99f));

        // Slides the holder layout with the list: the scroll offset is added to the current
        // translation, and the sum is clamped to the range -scrollRange to 0. With scrollRange
        // 210, a sum of -250 becomes -210, a sum of 15 becomes 0 and a sum of -100 stays -100.
        new ListScrollTracker(listView, (byte) 0)
                .setCallback(new ListScrollTracker.ScrollCallback() {
                    @Override
                    public void onScrolled(int offset, int over, boolean down) {
                        // Only scrolls reported with down set move the holder; other callbacks
                        // leave its position unchanged.
                        if (down) {
                            float originalTranslationY = offset;
                            try {
                                originalTranslationY += com.nineoldandroids.view.ViewHelper.getTranslationY(holderLayout);
                            } catch (ExceptionInInitializerError e) {
                                // fall back to the raw scroll offset
                            }

                            if (originalTranslationY >= 0) {
                                com.nineoldandroids.view.ViewHelper.setTranslationY(holderLayout, 0);
                            } else if (originalTranslationY < -scrollRange) {
                                com.nineoldandroids.view.ViewHelper.setTranslationY(holderLayout, -scrollRange);
                            } else {
                                com.nineoldandroids.view.ViewHelper.setTranslationY(holderLayout, originalTranslationY);
                            }
                        }
                    }

                    @Override
                    public void onIdle() {
                    }
                });

        // The empty view is added as a full-size child of the list's grandparent. Tapping it
        // retries the first page with the spinner shown.
        emptyView = LayoutInflater.from(getActivity()).inflate(
                R.layout.view_empty,
                null);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefreshLayout.setRefreshing(true);
                requestFirstPage();
            }
        });
        emptyView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        ((ViewGroup) listView.getParent().getParent()).addView(emptyView);
        // The ListView shows emptyView in its place while its adapter is missing or empty. It
        // starts hidden so that nothing appears before the first response.
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);

        // The first request runs 100 ms later through the list's message queue, after the view
        // setup in this method has finished.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                requestFirstPage();
            }
        }, 100);

        // Removed again in onDestroy. The listener only sets a flag that onResume acts on.
        EventCenter.getInstance().addListener("notification:video_state",
                videoStateListener);

        // The event is tracked only when the caller names a source page in the arguments.
        if (arguments.containsKey("analytics_page")) {
            AnalyticsAgent.trackCustomEvent(getActivity(), "topicshow",
                    arguments.getString("analytics_page"), null, null);
        }
    }

    /**
     * Cuts the processed image into two header strips. The image is scaled to a screenWidth
     * square; rows 0 to preHeight go to actionLayout and rows preHeight to preHeight + backHeight
     * go to holderLayout. With screenWidth 1080, preHeight 150 and backHeight 210, the strips are
     * 1080x150 and 1080x210, taken from rows 0–150 and 150–360. When firstLoad is true, the strips
     * are also stored in the static fields.
     */
    final void applyBlurredBackground(final Bitmap loadedImage, final View actionLayout,
            final View holderLayout, final int preHeight, final int backHeight, boolean firstLoad) {
        // Scale the processed image to a screenWidth x screenWidth square.
        Bitmap bitmap = CommonUtil.processBitmap(loadedImage);
        // Scaling ignores the aspect ratio, so a non-square source is stretched to fill the
        // square.
        Bitmap mBg = Bitmap
                .createScaledBitmap(bitmap, screenWidth, screenWidth, false);
        if (mBg != bitmap) { // createScaledBitmap() may return source image if
            // no scaling needed. In this case recycling is bad.
            ListUtils.recycleBitmap(bitmap);
        }

        // Crop mBg from 0,0 to screenWidth,preHeight
        {
            // Copies the top band. The source and destination rectangles are the same size, so
            // this draw does no scaling.
            Bitmap outBg = Bitmap.createBitmap(screenWidth,
                    preHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBg);
            canvas.drawBitmap(mBg,
                    new Rect(0, 0, screenWidth, preHeight),
                    new Rect(0, 0, screenWidth, preHeight),
                    null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            if (firstLoad) {
                headerBackgroundDrawable = new BitmapDrawable(getResources(), outBg);
                actionLayout.setBackgroundDrawable(headerBackgroundDrawable);
            } else {
                actionLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), outBg));
            }
        }

        // Crop mBg from 0,preHeight to screenWidth,preHeight+backHeight
        {
            // Copies the band just below the header. The source rectangle starts at preHeight and
            // is drawn at the top of the new bitmap.
            Bitmap outBg2 = Bitmap.createBitmap(screenWidth,
                    backHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBg2);
            canvas.drawBitmap(mBg, new Rect(0, preHeight, screenWidth,
                    preHeight + backHeight), new Rect(0, 0, screenWidth,
                            backHeight),
                    null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            if (firstLoad) {
                holderBackgroundDrawable = new BitmapDrawable(getResources(), outBg2);
                holderLayout.setBackgroundDrawable(holderBackgroundDrawable);
            } else {
                holderLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), outBg2));
            }
        }

        // Both strips are new bitmaps drawn from mBg, so the scaled square is not needed once they
        // exist.
        ListUtils.recycleBitmap(mBg);
    }

    /**
     * Runs for each video-state notification but only marks the titles as stale. The recolouring
     * waits for the next onResume.
     */
    private EventCenter.EventListener videoStateListener = new EventCenter.EventListener() {
        @Override
        public void onEvent(String event, Object broadcastData) {
            needRefreshTextColor = true;
        }
    };

    @Override
    public void onResume() {
        // Set by onItemClick before a video is opened, so returning from the player re-reads the
        // download states and updates the icons of visible rows. Rows that are off screen get the
        // new states when bindItem runs for them.
        if (needRefreshOnResume) {
            if (needRefreshOnResume) {
                downloadStates = DownloadManager.getInstance().getDownloadStates();

                needRefreshOnResume = false;
                if (listView != null && listView.getChildCount() > 0) {
                    int childCount = listView.getChildCount();
                    int position = listView.getFirstVisiblePosition();
                    // 只查找可见范围内的item
                    for (int i = 0; i < childCount; i++, position++) {
                        ListItem item;
                        // position starts at the first visible adapter position and advances with
                        // i, so each child view is paired with its own item.
                        item = (ListItem) listView.getItemAtPosition(position);
                        // Only video rows, with itemType 1, have a download icon. The group label
                        // row is skipped.
                        if (null != item && item.itemType == 1) {
                            View child;
                            child = listView.getChildAt(i);
                            ImageView view = (ImageView) child.findViewById(R.id.iv_download);
                            if (null != view) {
                                // Same three-way choice as bindItem: state 2, any other state
                                // present, or no entry.
                                Integer state = downloadStates.get(String.valueOf(item.video.encodeVid));
                                if (state != null) {
                                    if (state == 2) {
                                        view.setImageResource(R.drawable.xiazaihou);
                                    } else {
                                        view.setImageResource(R.drawable.xiazaizhong);
                                    }
                                } else {
                                    view.setImageResource(R.drawable.zhongjianye_xiazai);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Re-read on every resume, so the star follows the stored state and not just the last
        // click made here.
        if (CollectionDao.existsCollection(groupId,
                VideoTypeMode.主题.getValue())) {
            collectionButton.setImageResource(R.drawable.xingxing2);
        } else {
            collectionButton.setImageResource(R.drawable.xingxing3);
        }

        // Titles of videos that have a play history entry turn light grey and the rest very dark
        // grey, matching bindItem.
        if (needRefreshTextColor) {
            if (needRefreshTextColor) {
                needRefreshTextColor = false;
                if (listView != null && listView.getChildCount() > 0) {
                    int childCount = listView.getChildCount();
                    int position = listView.getFirstVisiblePosition();
                    // 只查找可见范围内的item
                    for (int i = 0; i < childCount; i++, position++) {
                        ListItem item;
                        item = (ListItem) listView.getItemAtPosition(position);
                        if (null != item && item.itemType == 1) {
                            View child;
                            child = listView.getChildAt(i);
                            TextView view = (TextView) child.findViewById(R.id.tv_title);
                            if (null != view) {
                                if (PlayHistoryDb.existHistory(item.video.encodeVid)) {
                                    view.setTextColor(Color.parseColor("#ffaaaaaa"));
                                } else {
                                    view.setTextColor(Color.parseColor("#ff222222"));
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
     * The adapter refresh is posted 300 ms after the broadcast. VideoAdapter's
     * notifyDataSetChanged re-fetches the download states, so the rebound rows show the finished
     * download.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // adapter is null until the first page has loaded.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 300);
        }
    };

    @Override
    public void onDestroy() {
        EventCenter.getInstance().unregister("notification:video_state",
                videoStateListener);
        // The static cached drawables outlive this fragment. Clearing the backgrounds leaves them
        // no longer set on this fragment's destroyed views.
        if (actionLayout != null) {
            actionLayout.setBackgroundDrawable(null);
        }
        if (holderLayout != null) {
            holderLayout.setBackgroundDrawable(null);
        }
        // unregisterReceiver throws if the receiver is not registered, for instance when
        // onActivityCreated never ran. The error is logged and destruction continues.
        try {
            getActivity().unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            DebugLog.logError("AlbumDetailAct", "onDestroy",
                    e);
        }
        super.onDestroy();

        System.gc();
    }

    /**
     * Always asks for page 1 with the initial listeners. Their success handler replaces the
     * adapter, so both the first load and a pull-to-refresh rebuild the whole list.
     */
    final void requestFirstPage() {
        emptyView.setVisibility(View.GONE);
        com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
                SokuApi.folderVideoListUrl(groupId, 1),
                initialSuccessListener, initialErrorListener, (byte) 0);
        RequestManager.getInstance().addToQueue(request);
    }

    /**
     * Appends one page. It returns early if the activity is gone or the list was never built, and
     * shows an error toast when code or data is absent or code is not 1. Otherwise it adds each
     * video to the adapter.
     */
    private Response.Listener<JSONObject> loadMoreSuccessListener = new Response.Listener() {
        @Override
        public final void onResponse(Object response) {
            JSONObject jsonObject = (JSONObject) response;
            if (getActivity() == null || getActivity().isFinishing() || adapter == null) {
                return;
            } else {
                if (!jsonObject.containsKey("code") || !jsonObject.containsKey("data")
                        || jsonObject.getIntValue("code") != 1) {
                    showToast(R.string.toast_network_data_error);
                } else {
                    VideoCollection result = VideoCollection
                            .fromJson(jsonObject
                                    .getJSONObject("data"));
                    int videoCount = result.videoList.size();
                    if (videoCount > 0) {
                        ListItem item;
                        for (int i = 0; i < videoCount; i++) {
                            item = new ListItem(result.videoList.get(i));
                            adapter.add(item);

                            // New-video ids keep filling across pages until newVideoCount entries
                            // are held. With newVideoCount 5 and a first page of 3 videos, two
                            // more ids come from this page.
                            if (newVideoIds.size() < newVideoCount) {
                                newVideoIds.add(item.video.encodeVid);
                            }
                        }
                        // The paginator is read only when the page had videos, so an empty page
                        // leaves curPage and totalPage unchanged.
                        JSONObject paginator = jsonObject.getJSONObject("data").getJSONObject(
                                "paginator");
                        curPage = paginator.getIntValue("page");
                        totalPage = paginator.getIntValue("total");
                        adapter.notifyDataSetChanged();
                    }
                }
                // Stops the footer spinner on both the error-toast path and the success path.
                swipeRefreshLayout.setLoading(false);
            }
        }

    };

    /**
     * Picks the toast by whether any network is available, then ends the loading state. The page
     * counters are untouched, so the next load asks for the same page again.
     */
    private Response.ErrorListener loadMoreErrorListener = new Response.ErrorListener() {
        @Override
        public final void onErrorResponse(VolleyError error) {
            if (CommonUtil.isNetworkAvailable()) {
                showToast(R.string.toast_network_instable);
            } else {
                showToast(R.string.toast_network_unavailable);
            }
            swipeRefreshLayout.setLoading(false);
        }

    };

    @Override
    public final void onLoad() {
        // curPage and totalPage both start at 0. A load-more before the first page has succeeded
        // therefore takes this branch and turns loading off until the first page loads.
        if (curPage >= totalPage) {
            DebugLog.debug("dingding", "mCurPage >= mTotalPage mCurPage==" + curPage
                    + "mTotalPage==" + totalPage);
            showToast(R.string.toast_load_end);
            swipeRefreshLayout.setLoading(false);
            // Load more stays disabled until initialSuccessListener turns it back on after a
            // successful first page.
            swipeRefreshLayout.setLoadEnabled(false);
        } else {
            emptyView.setVisibility(View.GONE);
            // Requests the page after the last one received. After page 2 of 5, this asks for page
            // 3.
            com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
                    SokuApi.folderVideoListUrl(groupId, curPage + 1),
                    loadMoreSuccessListener, loadMoreErrorListener, (byte) 0);
            RequestManager.getInstance().addToQueue(request);
        }
    }

    /**
     * Handles page one. A non-empty video list fills the header texts, name and avatar, and
     * replaces the adapter with a group label row followed by the videos.
     */
    private Response.Listener<JSONObject> initialSuccessListener = new Response.Listener() {
        @Override
        public final void onResponse(Object response) {
            JSONObject jsonObject = (JSONObject) response;
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            } else {
                if (!jsonObject.containsKey("code") || !jsonObject.containsKey("data")
                        || jsonObject.getIntValue("code") != 1) {
                    showToast(R.string.toast_network_data_error);
                } else {
                    JSONObject data = jsonObject.getJSONObject("data");
                    VideoCollection result = VideoCollection.fromJson(data);
                    // A null list is treated as a data error. An empty list changes nothing and
                    // leaves any previous adapter in place.
                    if (result.videoList != null) {
                        int videoCount = result.videoList.size();
                        if (videoCount > 0) {
                            // From here on, the collection button can add the group.
                            canFollow = true;
                            holderLayout.setVisibility(View.VISIBLE);
                            ((TextView) holderLayout.findViewById(R.id.tv_desc))
                                    .setText(result.description);
                            ((TextView) holderLayout.findViewById(R.id.tv_total_pv)).setText("总播放："
                                    + VideoUtils.formatCount(result.totalVv));
                            ((TextView) holderLayout.findViewById(R.id.tv_total_video))
                                    .setText("视频：" + result.videoCount + "个");

                            // Kept for the collection entry created when the user follows the
                            // group.
                            firstTitle = result.videoList.get(0).title;

                            groupAvatar = result.headImg;
                            groupName = result.name;
                            ((TextView) getView().findViewById(R.id.tv_name)).setText(groupName);

                            // Without an avatar from the arguments, the response's headImg is
                            // loaded and, once loaded, also replaces the header strips.
                            if (!hasAvatar) {
                                ImageLoader.loadImage(groupAvatar, (ImageView) getView()
                                        .findViewById(R.id.iv_avatar),
                                        new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                                            @Override
                                            public final void onLoadingComplete(String imageUri, View view,
                                                    Bitmap loadedImage) {
                                                if (loadedImage != null) {
                                                    applyBlurredBackground(loadedImage, actionLayout, holderLayout,
                                                            actionLayout.getMeasuredHeight(), scrollRange, false);
                                                    ((ImageView) view).setImageBitmap(loadedImage);
                                                } else {
                                                    ((ImageView) view).setImageResource(R.drawable.faxian_wuzhutitu);
                                                }
                                            }
                                        });
                            }

                            // 32 is only the starting capacity; the list grows for larger pages.
                            List<ListItem> items = new ArrayList<ListItem>(32);
                            // The first row is a label with itemType 0, so adapter position 1
                            // holds the first video.
                            ListItem item = new ListItem("最新视频");
                            items.add(item);

                            for (int i = 0; i < videoCount; i++) {
                                item = new ListItem(result.videoList.get(i));
                                items.add(item);

                                // Once newVideoIds holds newVideoCount ids, nothing more is added.
                                // After a video has been opened, newVideoCount is 0, so no ids are
                                // added at all.
                                if (newVideoIds.size() < newVideoCount) {
                                    newVideoIds.add(item.video.encodeVid);
                                }
                            }

                            // A new adapter replaces any earlier one and drops the pages that load
                            // more had appended.
                            adapter = new VideoAdapter(getActivity(), items);
                            listView.setAdapter(adapter);
                            // Re-enables load more, which onLoad turns off once the last page is
                            // reached.
                            swipeRefreshLayout.setLoadEnabled(true);

                            JSONObject paginator = data.getJSONObject("paginator");
                            curPage = paginator.getIntValue("page");
                            totalPage = paginator.getIntValue("total");
                        }
                    } else {
                        showToast(R.string.toast_network_data_error);
                    }
                }

                // Runs for every response that gets past the activity check, including data
                // errors.
                swipeRefreshLayout.setRefreshing(false);
                // The label row alone makes the count non-zero. So the empty view shows only while
                // no adapter exists or the adapter holds nothing.
                if (adapter == null || adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Uses the same network check as load more, but ends the pull-to-refresh spinner and keeps any
     * list already shown. The empty view appears only when nothing was ever loaded.
     */
    private Response.ErrorListener initialErrorListener = new Response.ErrorListener() {
        @Override
        public final void onErrorResponse(VolleyError error) {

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

    @Override
    public final void onRefresh() {
        requestFirstPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button and the hardware back key both go through resetDrawer on the host.
            // The cast throws ClassCastException if the activity is not a HomeActivity.
            case R.id.ib_back:
                ((HomeActivity) getActivity()).resetDrawer();
                break;
            case R.id.ib_collection:
                // The stored collection decides between unfollow and follow, so the action always
                // matches the database rather than the star image.
                if (CollectionDao.existsCollection(groupId,
                        VideoTypeMode.主题.getValue())) {
                    com.umeng.analytics.b.a(getActivity(),
                            "topic_follow_cancel");
                    // The star image and the server sync change only when the local removal
                    // reports success.
                    if (CollectionDao.removeAndNotify(groupId,
                            VideoTypeMode.主题.getValue())) {
                        collectionButton.setImageResource(R.drawable.xingxing3);

                        HashMap<String, String> params = new HashMap<String, String>(2);
                        params.put("aid", String.valueOf(groupId));

                        // With a logged-in platform, the removal is queued through
                        // CollectionSyncDao with flag 1 and pending entries are sent. Without one,
                        // a delete request is sent directly, and its outcome is not handled
                        // because both listeners are null.
                        Platform loggedPlatform = MeFragment.getLoggedPlatform();
                        if (loggedPlatform != null) {
                            CollectionEntity collection = new CollectionEntity();
                            collection.mId = groupId;
                            collection.mType = VideoTypeMode.主题.getValue();
                            CollectionSyncDao.save(collection, loggedPlatform, 1);
                            CollectionSyncDao.syncPending();
                        } else {
                            // 没有验证信息仍需与服务器同步一次
                            com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
                                    SokuApi.myLoveDeleteUrl(groupId, VideoTypeMode.主题.getValue()),
                                    null, null, (byte) 0);
                            RequestManager.getInstance().addToQueue(request);
                        }

                        showToast(R.string.toast_collection_remove_success);
                    } else {
                        showToast(R.string.toast_collection_remove_fail);
                    }
                } else {
                    // canFollow stops the user from following a group whose first page, with its
                    // name, avatar and first title, never arrived.
                    if (canFollow) {
                        com.umeng.analytics.b.a(getActivity(), "topic_follow");

                        // The entry carries the name, avatar and first video title taken from the
                        // first page response.
                        CollectionEntity collection = CollectionDao.addCollection(groupId,
                                VideoTypeMode.主题
                                        .getValue(), groupName,
                                groupAvatar, true, false, ProgramSiteId.优酷网
                                        .getValue(),
                                null, false, firstTitle);

                        if (collection != null) {
                            collectionButton.setImageResource(R.drawable.xingxing2);

                            Platform loggedPlatform = MeFragment.getLoggedPlatform();

                            if (loggedPlatform != null) {
                                // Flag 0 here and flag 1 on removal tell the two kinds of pending
                                // sync apart for the same entry type.
                                CollectionSyncDao.save(collection, loggedPlatform, 0);
                                CollectionSyncDao.syncPending();
                            } else {
                                // 没有验证信息仍需与服务器同步一次
                                com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
                                        SokuApi.myLoveAddUrl(groupId, VideoTypeMode.主题.getValue()),
                                        null, null, (byte) 0);
                                RequestManager.getInstance().addToQueue(request);
                            }

                            showToast(R.string.toast_collection_add_success);
                        } else {
                            showToast(R.string.toast_collection_add_fail);
                        }
                    } else {
                        showToast(R.string.toast_collection_add_fail);
                    }
                }
            default:
                break;
        }
    }

    /**
     * Consumes the back key by resetting the drawer. Other keys go to the base fragment.
     */
    @Override
    public final boolean handleKeyEvent(final int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((HomeActivity) getActivity()).resetDrawer();
            ret = true;
        } else {
            ret = super.handleKeyEvent(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onItemClick(
            final AdapterView<?> parent,
            final View view,
            final int position,
            final long id) {
        // Uses the list's own adapter for the type check, so tapping a group label row opens
        // nothing.
        Adapter adapter;
        adapter = parent.getAdapter();
        if (VideoAdapter.TYPE_VIDEO == adapter.getItemViewType(position)) {
            ListItem item;
            item = (ListItem) adapter.getItem(position);
            // The player gets the group type, id, name and avatar together with the chosen video's
            // encoded id.
            Intent intent = new Intent(getActivity(), SmallScreenAct.class);
            intent.putExtra("video_group_type", VideoTypeMode.主题.getValue());
            intent.putExtra("video_group_id", groupId);
            intent.putExtra("video_group_name", groupName);
            intent.putExtra("video_group_avatar", groupAvatar);
            intent.putExtra("video_id", item.video.encodeVid);
            startActivity(intent);

            // One second after launch, the new-video markers are cleared. One second after that,
            // the reminder labels on visible rows are hidden; rows bound after the clear already
            // get no label from bindItem.
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public final void run() {
                            ListUtils.clearList(newVideoIds);
                            // Setting the count to zero stops later pages or refreshes from
                            // recording new ids.
                            newVideoCount = 0;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != listView && listView.getChildCount() > 0) {
                                        int childCount = listView.getChildCount();
                                        int position = listView.getFirstVisiblePosition();

                                        for (int i = 0; i < childCount; i++, position++) {
                                            ListItem item;
                                            item = (ListItem) listView.getItemAtPosition(position);
                                            if (item != null && item.itemType == 1) {
                                                TextView view;
                                                view = (TextView) listView.getChildAt(i).findViewById(
                                                        R.id.tv_remind);
                                                if (null != view) {
                                                    view.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                    }
                                }
                            }, 1000);
                        }
                    }, 1000);

            // Makes the next onResume refresh the download icons of the visible rows.
            needRefreshOnResume = true;
        }
    }

    /**
     * Binds ListItem rows to two view types. Label rows build a plain TextView on each call, while
     * video rows reuse inflated views through a ViewHolder stored as the view tag.
     */
    final class VideoAdapter extends ArrayAdapter<ListItem> {
        private static final int TYPE_GROUP = 0;
        private static final int TYPE_VIDEO = 1;

        public VideoAdapter(final Context context, final List<ListItem> results) {
            super(context, R.layout.item_album_detail_video, results);
        }

        @Override
        public final int getViewTypeCount() {
            return 2;
        }

        @Override
        public final int getItemViewType(final int position) {
            ListItem item;
            item = getItem(position);
            // ListView needs types below getViewTypeCount. The ListItem constructors set itemType
            // to 0 or 1, matching TYPE_GROUP and TYPE_VIDEO.
            return item.itemType;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            View view;

            // default shares the video case, so any other type is drawn as a video row.
            switch (getItemViewType(position)) {
                default:
                case TYPE_VIDEO: {
                    ViewHolder holder;

                    // ListView hands back only views of the same type here, so a recycled view's
                    // tag is already a ViewHolder.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(
                                R.layout.item_album_detail_video, null);

                        convertView.setBackgroundResource(R.drawable.item_grey_selector);

                        holder = new ViewHolder();
                        holder.coverImage = (ImageView)
                                convertView.findViewById(R.id.iv_pic);
                        holder.titleView = (TextView)
                                convertView.findViewById(R.id.tv_title);
                        holder.remindView = (TextView)
                                convertView.findViewById(R.id.tv_remind);
                        holder.updateTimeView = (TextView)
                                convertView.findViewById(R.id.tv_update_time);
                        holder.durationView = (TextView)
                                convertView.findViewById(R.id.tv_seconds);
                        holder.totalPvView = (TextView)
                                convertView.findViewById(R.id.tv_total_pv);
                        holder.downloadButton = (ImageView)
                                convertView.findViewById(R.id.iv_download);
                        holder.itemHolderLayout = (RelativeLayout)
                                convertView.findViewById(R.id.layout_holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    bindItem(holder, position);
                    // Stores the holder on newly inflated views, so later recycling reuses the
                    // lookups.
                    convertView.setTag(holder);

                    view = convertView;
                    break;
                }

                case TYPE_GROUP: {
                    ListItem item;
                    item = getItem(position);
                    TextView label;
                    // Not recycled: a fresh label with dp padding is built every time the row is
                    // drawn.
                    label = new TextView(getContext());

                    view = label;

                    label.setPadding(
                            CommonUtil.dpToPx(getActivity(), 10f) , CommonUtil.dpToPx(getActivity(), 15f),
                            0, CommonUtil.dpToPx(getActivity(), 8f));
                    label.setGravity(Gravity.CENTER_VERTICAL);
                    label.setTextColor(Color.parseColor("#ff999999"));
                    label.setText(item.title);
                    break;
                }
            }
            return view;
        }

        /**
         * Fills a video row from its ListItem. It reads listItem.video, so the position must hold
         * a video item.
         */
        private void bindItem(final ViewHolder holder, int position) {
            ListItem listItem = getItem(position);
            final VideoItem item = listItem.video;

            // The existing layout params are edited in place to size the cover to itemWidth by
            // itemHeight and the row to itemHeight tall. The casts require the cover's parent to
            // be a FrameLayout and the row's parent to be a LinearLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.coverImage.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }

            android.widget.LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.itemHolderLayout.getLayoutParams();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = itemHeight;
            }

            String key;
            key = item.logo;

            // The placeholder colour depends only on the row position.
            ImageLoader.loadImageWithPlaceholder(key,
                    holder.coverImage,
                    VideoUtils.bgColorFor(position));

            holder.titleView.setText(item.title);

            holder.durationView.setText(VideoUtils.formatDuration(item.seconds));
            holder.totalPvView.setText(VideoUtils.formatCount(item.totalPv));

            // Screens 480 px wide or narrower hide the upload time.
            if (screenWidth <= 480) {
                holder.updateTimeView.setVisibility(View.GONE);
            } else {
                holder.updateTimeView.setText(VideoUtils.formatTimeAgo(item.createTime));
                holder.updateTimeView.setVisibility(View.VISIBLE);
            }

            // A positive downloadLimit hides the download button; zero or a negative value shows
            // it.
            if (item.downloadLimit > 0) {
                holder.downloadButton.setVisibility(View.GONE);
            } else {
                holder.downloadButton.setVisibility(View.VISIBLE);
            }

            // Keyed by the string form of the encoded id, the same way onResume and the click
            // listener look up states.
            Integer state = downloadStates.get(String.valueOf(item.encodeVid));
            if (state != null) {
                if (state == 2) {
                    holder.downloadButton.setImageResource(R.drawable.xiazaihou);
                } else {
                    holder.downloadButton.setImageResource(R.drawable.xiazaizhong);
                }
            } else {
                holder.downloadButton.setImageResource(R.drawable.zhongjianye_xiazai);
            }

            // The tag carries the video to the shared click listener, which reads it back with
            // getTag.
            holder.downloadButton.setTag(item);
            holder.downloadButton.setOnClickListener(downloadClickListener);

            if (PlayHistoryDb.existHistory(item.encodeVid)) {
                holder.titleView.setTextColor(Color.parseColor("#ffaaaaaa"));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#ff222222"));
            }

            // With no ids recorded, every label is hidden. Otherwise the label shows only when the
            // row's id is found, in a linear scan over at most five entries.
            if (newVideoIds != null && newVideoIds.size() > 0) {
                holder.remindView.setVisibility(View.GONE);
                for (String vid : newVideoIds) {
                    if (item.encodeVid.equals(vid)) {
                        holder.remindView.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            } else {
                holder.remindView.setVisibility(View.GONE);
            }
        }

        /**
         * Re-reads the download states before rebinding, so every refresh that goes through the
         * adapter shows current icons.
         */
        @Override
        public void notifyDataSetChanged() {
            downloadStates = DownloadManager.getInstance().getDownloadStates();
            super.notifyDataSetChanged();
        }

        /**
         * Starts a download only for a video with no state entry. For a video that already has an
         * entry, it just corrects the icon and shows a toast saying whether the download is
         * finished or in progress.
         */
        private View.OnClickListener downloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final VideoItem item;
                item = (VideoItem) view.getTag();

                Integer state = downloadStates.get(String.valueOf(item.encodeVid));
                if (state == null) {
                    final DownloadParm parm = new DownloadParm();
                    parm.cateId = VideoTypeMode.主题.getValue();
                    parm.videoGroupId = groupId;
                    parm.videoGroupName = groupName;
                    parm.videoId = item.encodeVid;
                    parm.videoName = item.title;
                    parm.imgUrl = item.logo;
                    parm.videosize = item.size;
                    // The task callback re-reads the states and updates the clicked button,
                    // captured from onClick, only if the video now has an entry.
                    DownloadStarter.getInstance().prepareSingle(getActivity(), parm, new DownloadTask() {

                        @Override
                        public void execute() {
                            downloadStates = DownloadManager.getInstance().getDownloadStates();
                            ImageView _view = (ImageView) view;
                            Integer state = downloadStates.get(String.valueOf(parm.videoId));
                            if (state != null) {
                                if (state == 2) {
                                    _view.setImageResource(R.drawable.xiazaihou);
                                } else {
                                    _view.setImageResource(R.drawable.xiazaizhong);
                                }
                            }
                        }
                    })
                            .startDownload();
                } else if (state == 2) {
                    ((ImageView) view).setImageResource(R.drawable.xiazaihou);
                    // State 2 gets one icon and toast; every other present state falls to the
                    // branch below.
                    showToast(R.string.toast_download_state_ed);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.xiazaizhong);
                    showToast(R.string.toast_download_state_ing);
                }
            }
        };

        /**
         * Holds the row's child views so rebinding skips repeated findViewById lookups.
         */
        private final class ViewHolder {
            ImageView coverImage;
            TextView titleView;
            TextView remindView;
            TextView updateTimeView;
            TextView totalPvView;
            TextView durationView;
            ImageView downloadButton;
            RelativeLayout itemHolderLayout;
        }
    }

    /**
     * One list row. itemType 1 carries a video and itemType 0 carries a label title; the
     * constructor used decides which field is set.
     */
    static final class ListItem {
        public int itemType;
        public VideoItem video;
        public String title;

        /**
         * Private, so the type is set only through the two public constructors.
         */
        private ListItem(final int it) {
            itemType = it;
        }

        public ListItem(final VideoItem item) {
            this(1);
            video = item;
        }

        public ListItem(final String string) {
            this(0);
            title = string;
        }
    }
}
