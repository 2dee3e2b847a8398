/*
 * Shows a two-column, paged list of topics for one channel, with a filter grid of up to eight
 * channels, pull-to-refresh, load-more and follow toggling. On first start or a channel change,
 * the channel's cached first page is rendered at once, then page 1 is requested 100 ms later;
 * load-more asks for the next page. Every response, cached or fresh, goes through one listener
 * that replaces the list on page 1, appends later pages and rewrites the cache. Follow taps write
 * to the local collection store, then either save a sync record for a logged-in platform account
 * or send a request. Topic and channel taps are throttled by flags that a handler clears 350 ms
 * later, and static fields gate one hotshow analytics event per reset.
 */
package com.renvomex.videostore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.renvomex.swiperefresh.view.RefreshLayout;
import com.renvomex.swiperefresh.view.ScrollListView;
import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.AlbumDetailAct;
import com.renvomex.videostore.act.ChannelAlbumAct;
import com.renvomex.videostore.act.DownloadAct;
import com.renvomex.videostore.adapter.ChannelHeadAdapter;
import com.renvomex.videostore.adapter.FindTwoAdapter;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.CollectionSyncDao;
import com.renvomex.videostore.db.DatabaseHelper;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.HomeChannelEntity;
import com.renvomex.videostore.entity.ProgramSite;
import com.renvomex.videostore.entity.ShowSubscription;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.youku.analytics.AnalyticsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FindTopicFragment extends BaseVideoFragment implements
        View.OnClickListener, RefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    /**
     * Page name from the last sent hotshow event; static, so follow, abandon, topic and play click
     * events of every instance are reported under whichever page sent last.
     */
    private static String analyticsPageName; // 统计pagename
    /**
     * Channel id from the last sent hotshow event; trackHotShowDefault reuses it and only looks up
     * a channel when it is empty.
     */
    private static String analyticsChannelId; // 统计频道

    // 基本变量
    private Activity activity;
    public SwipeRefreshLayout swipeRefresh;

    // 常量
    private int smallSpacing = CommonUtil.dpToPx(SokuApp.getInstance(), 80.0F);
    private int largeSpacing = CommonUtil.dpToPx(SokuApp.getInstance(), 140.0F);

    // top bar
    private AnimatorSet topBarAnimator;
    private RelativeLayout topBar;
    private ImageButton backButton;

    // web cache
    private SharedPreferences cachePrefs;

    // 频道参数配置
    private long currentChannelId = 0; // 当前频道的id
    /**
     * Page last requested: loadFirstPage sets 1, onLoad adds one before requesting, and the error
     * listener takes one back while above 1, so a failed load of page 3 leaves 2 and the next
     * onLoad asks for 3 again.
     */
    private int pageNumber = 0;
    /**
     * Set when a response reports page == total; cleared when a first page is requested or
     * another channel is picked in the filter.
     */
    private boolean reachedLastPage = false;

    // listview filter
    private GridView filterGrid;
    private ChannelHeadAdapter filterAdapter;

    private TextView filterText; // 控件中选择标签过滤的文字

    // body
    private ScrollListView listView;
    private View emptyView; // 没有数据的时候显示

    // 传进来的常量id
    private long argChannelId;
    private String argChannelName;

    private int itemWidth;
    private int itemHeight;

    private FindTwoAdapter topicAdapter;

    private TextView titleText;
    private ImageButton downloadButton;
    public boolean collectionChanged = false; // 用于判断是否需要刷新收藏状态icon
    /**
     * Static one-shot gate for trackHotShow, shared by all instances and every static caller; this
     * fragment reopens it right after its own sends and in onResume.
     */
    private static boolean analyticsSent = false; // 在resume和hidden的时候要送统计

    private final int topicUnlockMsg = 5;// 点击解锁消息
    private final int channelUnlockMsg = 6;// 点击解锁消息
    private Handler clickHandler;
    /**
     * Set when a topic follow tap or a channel filter tap starts, and cleared by clickHandler 350
     * ms later; taps arriving in between are ignored.
     */
    private boolean topicClickBusy = false, channelClickBusy = false;
    private long clickDelayMillis = 350;
    private int selectedPosition;// 点击了哪个头条或推荐调用关注相关接口
    private ShowSubscription selectedTopic;
    private Handler uiHandler = new Handler();

    public interface PlayIntentCallback {
        void onPlayIntent(Intent intent);
    }

    public interface TopicClickCallback {
        void onTopicClick(int position);
    }

    private class ChannelFilterClickListener implements AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view,
                                      int position, long id) {
            DebugLog.logError("dingding", "onItemClick  pindaoYanchi=" + channelClickBusy);
            // Switches to the tapped channel: clears the end-of-list flag and the shown items,
            // renders the new channel's cached first page, then after 100 ms shows the spinner and
            // requests page 1.
            if (!channelClickBusy) {
                channelClickBusy = true;
                reachedLastPage = false;
                HomeChannelEntity selectedChannel = (HomeChannelEntity) parent
                        .getAdapter().getItem(position);
                currentChannelId = selectedChannel.mId; // 刷新当前频道的channel id
                markSelectedChannel(currentChannelId);
                filterAdapter.notifyDataSetChanged();
                filterText.setText(selectedChannel.mName);

                // flush current data.
                if (topicAdapter != null) {
                    topicAdapter.clear();
                    topicAdapter.notifyDataSetChanged();
                }

                // show the selected channel's cached first page.
                loadCachedTopics();

                // Hidden after the cache step, overriding whatever the cached response set, until
                // the fresh request's listener decides again.
                emptyView.setVisibility(View.GONE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshingNoAnimation(true);
                        swipeRefresh.setRefreshing(true);
                        loadFirstPage();
                    }
                }, 100);

                // Reopens the filter for taps after clickDelayMillis, 350 ms.
                clickHandler.sendEmptyMessageDelayed(channelUnlockMsg, clickDelayMillis);
            }
        }
    }

    /**
     * 点击关注/取消关注的处理
     *
     * @param position 被点击的专题位置
     */
    private void onTopicClick(int position) {
        // An unpinned topic is added to the local collection store and a pinned one removed, with
        // a click event logged either way. The pinned flag flips and the list refreshes only when
        // the store call succeeds. Then the change goes out as a sync record when a platform
        // account is logged in, or as a request otherwise.
        if (!topicClickBusy) {
            topicClickBusy = true;
            selectedPosition = position;
            selectedTopic = topics.get(selectedPosition);
            boolean isPlayer = false;
            /**
             * 如果关注的状态就走取消关注的接口，如果已经取消关注的状态就走关注的接口
             */
            if (!selectedTopic.pinned) {

                HashMap<String, String> log = new HashMap<String, String>();
                log.put("fid", String.valueOf(selectedTopic.showId));
                log.put("channel", String.valueOf(currentChannelId));
                AnalyticsAgent.pageClick(activity, "follow", analyticsPageName, null, null, null, log);

                // Null means the add failed, and then no toast, flip or upload happens.
                CollectionEntity entity = CollectionDao.addCollection(
                        selectedTopic.showId, VideoType.VideoTypeMode.主题.getValue(),
                        selectedTopic.name, selectedTopic.headImg,
                        true, false, ProgramSite.ProgramSiteId.优酷网
                                .getValue(), null, isPlayer,
                        selectedTopic.updateText);
                if (entity != null) {
                    showToast(R.string.toast_collection_add_success); // 添加成功
                    selectedTopic.pinned = !selectedTopic.pinned;
                    refreshTopicList();

                    Platform platform = MeFragment.getLoggedPlatform();
                    if (platform != null) {
                        // Saved with 0 here and with 1 in the removal branch, after which pending
                        // records are synced.
                        CollectionSyncDao.save(entity, platform, 0);
                        CollectionSyncDao.syncPending();
                    } else { // if not logged to any platform account, do upload
                        // me favorites
                        String url = SokuApi.myLoveAddUrl(
                                selectedTopic.showId,
                                VideoType.VideoTypeMode.主题.getValue());
                        // Built with null response and error listeners, so its outcome has no
                        // effect on the list or the pinned flag.
                        com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(url, null,
                                null, (byte) 0);
                        RequestManager.getInstance().addToQueue(request);
                    }
                }
            } else {

                HashMap<String, String> log = new HashMap<String, String>();
                log.put("aid", String.valueOf(selectedTopic.showId));
                log.put("channel", String.valueOf(currentChannelId));
                AnalyticsAgent.pageClick(activity, "abandon", analyticsPageName, null, null, null, log);

                boolean removed = CollectionDao.removeAndNotify(selectedTopic.showId,
                        VideoType.VideoTypeMode.主题.getValue());

                if (removed) {
                    showToast(R.string.toast_collection_remove_success); // "取关成功"
                    selectedTopic.pinned = !selectedTopic.pinned;
                    refreshTopicList();

                    Platform platform = MeFragment.getLoggedPlatform();
                    if (platform != null) {
                        CollectionEntity entity = new CollectionEntity();
                        entity.mId = selectedTopic.showId;
                        entity.mType = VideoType.VideoTypeMode.主题.getValue();
                        CollectionSyncDao.save(entity, platform, 1);
                        CollectionSyncDao.syncPending();
                    } else { // if not logged to any platform account, do
                        // delete from me favorites
                        String url = SokuApi.myLoveDeleteUrl(selectedTopic.showId, VideoType.VideoTypeMode.主题.getValue());
                        com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(url, null, null, (byte) 0);
                        RequestManager.getInstance().addToQueue(request);
                    }
                }
            }

            // Sent whether or not the store call succeeded, so the next follow tap is accepted 350
            // ms later.
            clickHandler.sendEmptyMessageDelayed(topicUnlockMsg, clickDelayMillis);
        }
    }

    /**
     * Topics currently listed, in server order; the response listener clears it for page 1 and
     * appends later pages, and it is passed to the adapter when refreshTopicList first builds it.
     */
    private ArrayList<ShowSubscription> topics = new ArrayList<ShowSubscription>();
    private int firstVisibleIndex = -1, lastVisibleIndex = -1;

    public FindTopicFragment() {
        // Created in the constructor, so it is bound to the looper of the thread that constructs
        // the fragment; its only job is clearing the two busy flags.
        clickHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {

                    case topicUnlockMsg:
                        topicClickBusy = false;
                        break;

                    case channelUnlockMsg:
                        channelClickBusy = false;
                        break;

                    default:
                        break;
                }
            }

            ;
        };
    }

    @Override
    public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed and resets the drawer; the cast requires the host to be a HomeActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((HomeActivity) getActivity()).resetDrawer();
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.frag_find_two, null);
        activity = getActivity();
        List<HomeChannelEntity> allChannels = new ArrayList<HomeChannelEntity>();

        // Id 0 is skipped and the loop stops at 8, so with ten selected channels including id 0
        // the grid gets the first eight others.
        for (HomeChannelEntity channel : DatabaseHelper.querySelectedChannels()) {
            if (channel.mId != 0)
                allChannels.add(channel); // "精选" 被过滤了
            if (allChannels.size() == 8)
                break; // only leave 8 entries.
        }

        // 当前显示的频道
        HomeChannelEntity currentDisplayChannel;
        // With no channel left, a placeholder with id 0 still gives currentChannelId and the
        // filter label a value.
        if (!allChannels.isEmpty()) {
            currentDisplayChannel = allChannels.get(0);
        } else {
            currentDisplayChannel = new HomeChannelEntity();
            currentDisplayChannel.mId = 0;
            currentDisplayChannel.mName = "精选"; // avoid null exception.
        }

        currentChannelId = currentDisplayChannel.mId;

        // Two columns share the width minus smallSpacing, each cell 16:9; if smallSpacing is 240
        // px on a 1080 px screen, itemWidth is 420 and itemHeight 420 * 9 / 16 = 236 after integer
        // division.
        itemWidth = (getResources().getDisplayMetrics().widthPixels - smallSpacing) / 2;
        itemHeight = itemWidth * 9 / 16;

        backButton = (ImageButton) root.findViewById(R.id.ib_back);
        titleText = (TextView) root.findViewById(R.id.ib_find_title);
        downloadButton = (ImageButton) root.findViewById(R.id.ib_find_download);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);

        listView = (ScrollListView) root.findViewById(R.id.lv_find_cont_push);
        swipeRefresh.attachScrollView(listView);

        topBar = (RelativeLayout) root.findViewById(R.id.layout_find_cont_topbar);

        // a channel passed in the arguments replaces the channel filter top bar.
        if ((getArguments() != null) && (getArguments().containsKey("channel_id"))) {

            // A channel_id argument pins the fragment to that channel: the title shows the passed
            // name, the filter top bar is hidden and the list padding removed.
            argChannelId = getArguments().getLong("channel_id");
            argChannelName = getArguments().getString("channel_name");
            titleText.setText(argChannelName);
            currentChannelId = argChannelId;
            topBar.setVisibility(View.GONE);
            listView.setPadding(0, 0, 0, 0);
            listView.attach(this, false);

        } else {
            // Without that argument the filter bar stays, and refresh offsets of 100 and 170 dp
            // are set on the swipe layout.
            listView.attach(this, true);
            swipeRefresh.setRefreshOffsets(CommonUtil.dpToPx(getActivity(), 100.0F), CommonUtil.dpToPx(getActivity(), 170.0F));
        }

        listView.setOnItemClickListener(new TopicItemClickListener());
        listView.setSelector(R.drawable.listview_download_selector);


        /*************************************
         * Find preview filter grid
         *************************************/

        filterAdapter = new ChannelHeadAdapter(activity, allChannels);
        // Flags the starting channel before the grid is shown; a channel_id argument not in the
        // grid leaves every item unflagged.
        markSelectedChannel(currentChannelId);

        // choose the data shown to the user.
        filterText = (TextView) root.findViewById(R.id.tv_find_topbar_zhezhao_sel);
        filterText.setText(currentDisplayChannel.mName);

        // filter body grid view
        filterGrid = (GridView) root.findViewById(R.id.gv_shaixuan);

        filterGrid.setAdapter(filterAdapter);
        filterGrid.setOnItemClickListener(new ChannelFilterClickListener());

        // Removed again in onDestroy; the listener only sets collectionChanged.
        EventCenter.getInstance().addListener("notification:collection", collectionListener);

        return root;
    }

    private boolean isTopBarShown() {
        // A translationY of 0 or more counts as shown; animateTopBar moves the bar between minus
        // its height and 0.
        return topBar != null && topBar.getTranslationY() >= 0.0F;
    }

    public final void animateTopBar(boolean show) {

        // Does nothing while a previous animation runs or when the bar is already in the requested
        // state, so repeated calls start at most one animation.
        if (topBarAnimator != null && topBarAnimator.isRunning()) {
            return;
        }
        if (isTopBarShown() && show) {
            return;
        }
        if (!isTopBarShown() && !show) {
            return;
        }

        int topBarHeight = topBar.getHeight();
        // Showing slides from minus the bar height to 0 and hiding slides back, over 150 ms;
        // topBarAnimator keeps the set so the running check above can see it.
        final PropertyValuesHolder pvhTranslationY = show ? PropertyValuesHolder.ofFloat("translationY", -1 * topBarHeight, 0) :
                PropertyValuesHolder.ofFloat("translationY", 0, -1 * topBarHeight);
        ObjectAnimator translationAnim = ObjectAnimator.ofPropertyValuesHolder(topBar, pvhTranslationY).setDuration(150);

        AnimatorSet animatorSet = new AnimatorSet();
        topBarAnimator = animatorSet;
        if (show) {
            animatorSet.play(translationAnim);
        } else {
            animatorSet.play(translationAnim);
        }
        animatorSet.start();
    }

    /**
     * 当收藏改变的时候，标记需要刷新相应的关注状态icon
     */
    private EventCenter.EventListener collectionListener = new EventCenter.EventListener() {
        @Override
        public void onEvent(String event, Object data) {
            // Only marks the star icons stale; refreshCollectionStars rereads the store when the
            // fragment resumes or is shown again.
            collectionChanged = true;
        }
    };

    @Override
    public void onDestroy() {
        EventCenter.getInstance().removeListener("notification:collection", collectionListener);

        super.onDestroy();
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        backButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);

        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setLoadListener(this);



        /*************************************
         * When no data do this ...
         *************************************/

        emptyView = LayoutInflater.from(activity).inflate(R.layout.view_empty, null);
        // The placeholder must exist before loadCachedTopics below, since the response listener
        // sets its visibility; tapping it reloads page 1.
        emptyView.setOnClickListener(new EmptyViewClickListener(this));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(lp);
        ((ViewGroup) listView.getParent().getParent()).addView(emptyView, 0);
        // Added at index 0 of the list's grandparent so it sits beneath the list; the listeners
        // then manage its visibility.
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);



        /*************************************
         * First loading.
         *************************************/
        loadCachedTopics();
        // The cached page is already on screen; the network request for page 1 follows 100 ms
        // later with the spinner shown.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshingNoAnimation(true);
                swipeRefresh.setRefreshing(true);
                loadFirstPage();
            }
        }, 100);

        // 统计
        trackHotShowForChannel("find_hottopic1", currentChannelId);
        // Reopens the gate right after this send so the next trackHotShow call can send again.
        analyticsSent = false;

    }

    private class TopicItemClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public final void onItemClick(AdapterView<?> parent, View view,
                                      int position, long id) {
            // Ignores positions at or past topics.size(), e.g. position 5 when five topics are
            // listed.
            if (!(topics.size() - 1 < position)) {
                ShowSubscription clickedTopic = topics.get(position);
                if (clickedTopic != null) {
                    /**
                     * 统计 进入专辑页的事件
                     **/
                    HashMap<String, String> log = new HashMap<String, String>();
                    log.put("channel", String.valueOf(currentChannelId));
                    log.put("topic", String.valueOf(clickedTopic.showId));

                    AnalyticsAgent.pageClick(activity, "clicktopic", analyticsPageName, null, null, null, log);

                    Intent intent = new Intent(activity, AlbumDetailAct.class);
                    intent.putExtra("video_group_id", clickedTopic.showId);
                    intent.putExtra("video_group_name", clickedTopic.name);
                    intent.putExtra("video_group_avatar", clickedTopic.headImg);

                    // 当前位置所代表的类型
                    intent.putExtra("analytics_page_2", 4);
                    // The analytics_page argument is passed on only when the fragment was given
                    // one.
                    if ((getArguments() != null) && (getArguments().containsKey("analytics_page"))) {
                        intent.putExtra("analytics_page", getArguments().getString("analytics_page"));
                    }

                    startActivity(intent);
                }

            }

        }
    }

    private static void trackHotShowForChannel(String pageName, long channelId) {
        trackHotShow(pageName, String.valueOf(channelId));
    }

    /**
     * 统计 hotshow 事件，每次允许发送后只发送一次
     */
    public static void trackHotShow(String pageName, String channelId) {

        // Sends only while the gate is open and then closes it; page and channel are stored
        // statically for later click events and for trackHotShowDefault.
        if (!analyticsSent) {
            analyticsSent = true;
            analyticsPageName = pageName;
            analyticsChannelId = channelId;
            HashMap<String, String> log = new HashMap<String, String>();
            log.put("channel", String.valueOf(channelId));

            AnalyticsAgent.trackExtendCustomEvent(SokuApp.getInstance(), "hotshow", pageName, null, null, log);

            Log.e("!!!", "analyticsAgentSend:" + pageName + "," + channelId);
        }

    }

    public static void trackHotShowDefault(String pageName) {

        // Without a stored channel id, the first selected channel with a nonzero id is used; if
        // there is none the value stays empty and is logged as it is.
        if (TextUtils.isEmpty(analyticsChannelId)) {

            for (HomeChannelEntity channel : DatabaseHelper.querySelectedChannels()) {
                if (channel.mId != 0) {
                    analyticsChannelId = String.valueOf(channel.mId);
                    break;
                }
            }

        }

        trackHotShow(pageName, analyticsChannelId);
    }

    /**
     * 从缓存恢复当前频道第一页的数据
     */
    private void loadCachedTopics() {

        // 恢复第一页数据， 从每个频道上一次最新一次请求得到的缓存中，默认值为null
        cachePrefs = activity.getSharedPreferences(String.valueOf(currentChannelId), Context.MODE_PRIVATE);
        // Each channel has its own preferences file named by its id, and the response listener
        // later writes page 1 into cachePrefs, so it must be switched here before loadFirstPage
        // runs for a new channel.
        JSONObject cache = JSON.parseObject(cachePrefs.getString("find_cache", null));
        if (cache != null) {
            // Fed through the same listener as a network response, so a cached page 1 replaces
            // topics, sets reachedLastPage when it was the last page and stops the spinner.
            topicsResponseListener.onResponse(cache);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // On becoming visible: send the hotshow event for the current channel, reopen the gate,
        // and refresh stars if a collection event arrived.
        if (!hidden) {
            trackHotShowForChannel("find_hottopic1", currentChannelId);
            analyticsSent = false;
            refreshCollectionStars();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // Reopens the gate so the next hotshow call, e.g. from onHiddenChanged, is sent.
        analyticsSent = false; // allow the next analytics event
        refreshCollectionStars();
        super.onResume();
    }

    /**
     * refresh the collection icon if there is any change.
     */
    private void refreshCollectionStars() {
        // Works only after a collection event has set collectionChanged.
        if (!collectionChanged) {
            return;
        }

        List<CollectionEntity> collections = CollectionDao.getAllCollections();

        if (topics != null && !topics.isEmpty()) {
            // Builds the set of every stored collection id and sets each topic's pinned by
            // membership, so a topic removed elsewhere turns unpinned here.
            Set<Long> followedIds = new HashSet<Long>();
            if (!collections.isEmpty()) {
                for (CollectionEntity collectionEntity : collections) {
                    followedIds.add(collectionEntity.mId);
                }
            }
            for (ShowSubscription dailyTopic : topics) {
                dailyTopic.pinned = followedIds.contains(dailyTopic.showId);

                // Row views are found by tags built from the topic id; rows not currently attached
                // are not found and are skipped, and only their pinned field changes.
                ImageView attImg = ((ImageView) (listView
                        .findViewWithTag("attImg" + dailyTopic.showId))); // 星星
                ImageView titleYgz = ((ImageView) (listView
                        .findViewWithTag("titleYgz" + dailyTopic.showId)));// 关注标识

                if (attImg != null && titleYgz != null) {
                    if (dailyTopic.pinned) {
                        attImg.setImageResource(R.drawable.xingxing2);
                        titleYgz.setVisibility(View.VISIBLE);
                    } else {
                        attImg.setImageResource(R.drawable.xingxing);
                        titleYgz.setVisibility(View.GONE);
                    }
                }
            }

        }

    }

    /**
     * 数据展示到listview的逻辑
     */
    private void refreshTopicList() {
        // Builds the adapter once, on the first non-empty response, wiring follow taps to
        // onTopicClick and play intents to startActivity plus a click event; later calls only
        // notify it.
        if (topicAdapter == null) {
            topicAdapter = new FindTwoAdapter(
                    activity,
                    topics,
                    itemWidth,
                    itemHeight,
                    new TopicClickCallback() {

                        @Override
                        public void onTopicClick(int position) {
                            FindTopicFragment.this.onTopicClick(position);
                        }
                    },
                    new PlayIntentCallback() {

                        @Override
                        public void onPlayIntent(Intent intent) {
                            startActivity(intent);

                            /**
                             * PageClick统计
                             */
                            HashMap<String, String> log = new HashMap<String, String>();
                            log.put("channel", String.valueOf(currentChannelId));

                            String pageName = FindTopicFragment.analyticsPageName;
                            long cid = intent.getLongExtra("video_group_id", 0);
                            int difPosition = intent.getIntExtra("analytics_position", 0);
                            String video_id = intent.getStringExtra("video_id");
                            int topPosition = intent.getIntExtra("analytics_position_2", 0);

                            // The event path joins the page name, topic id, the intent's
                            // analytics_position, video id and analytics_position_2; for page p,
                            // topic 12, positions 3 and 1 and video v it is
                            // s1.p.vlist_topic12_3.1_v_1.
                            AnalyticsAgent.pageClick(activity, "vlistplay", analyticsPageName, null,
                                    ("s1." + pageName + ".vlist_topic" + cid + "_" + (difPosition) + ".1_" + video_id + "_" + topPosition),
                                    null, log);
                        }
                    });
            listView.setAdapter(topicAdapter);
        } else {
            topicAdapter.notifyDataSetChanged();
        }
    }

    /*****************************************************************************************
     * Web request
     *****************************************************************************************/


    private com.android.volley.Response.Listener<JSONObject> topicsResponseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(JSONObject response) {
            // Only a response with code 1 and a data object is used; anything else, null included,
            // shows a data error toast but still stops both indicators below.
            if ((response != null) && response.containsKey("code")
                    && response.containsKey("data")
                    && response.getIntValue("code") == 1) {
                final JSONObject body = response.getJSONObject("data");

                JSONArray listData = body.getJSONArray("datas");
                JSONObject pager = body.getJSONObject("paginator");

                // A page equal to total marks the end, e.g. page 3 of 3; onLoad then only stops
                // the loading indicator.
                if (pager.getIntValue("page") == pager.getIntValue("total")) {
                    reachedLastPage = true;
                }
                DebugLog.debug("dingding", "page===" + pager.getIntValue("page"));
                if (listData != null && !listData.isEmpty()) {

                    // 将第一页数据保存
                    if (pager.getIntValue("page") == 1) {

                        // The whole page 1 response is stored under find_cache and topics cleared,
                        // so page 1 replaces while later pages append; an empty list leaves both
                        // topics and cache unchanged.
                        cachePrefs.edit()
                                .putString("find_cache", response.toString())
                                .commit();
                        topics.clear();
                    }

                    int size = listData.size();
                    for (int i = 0; i < size; i++) {

                        JSONObject object = listData.getJSONObject(i);
                        // Each parsed topic gets its pinned flag from the local collection store
                        // before it is added.
                        ShowSubscription topic = ShowSubscription.fromJson(object);

                        // 是否已关注
                        topic.pinned = CollectionDao
                                .existsCollection(topic.showId,
                                        VideoType.VideoTypeMode.主题
                                                .getValue());
                        topics.add(topic);
                    }

                    refreshTopicList();

                }

            } else {
                showToast(R.string.toast_network_data_error);
            }
            // Runs for cached and fresh responses alike; the placeholder shows exactly when the
            // adapter is missing or empty.
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setLoading(false);
            if (topicAdapter != null && topicAdapter.getCount() != 0) {
                emptyView.setVisibility(View.GONE);
            } else
                emptyView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public final void onLoad() {
        // Past the last page only the indicator stops; otherwise the next page is requested,
        // sharing the response and error listeners with page 1.
        if (reachedLastPage) {
            swipeRefresh.setLoading(false);
        } else {
            pageNumber++;
            emptyView.setVisibility(View.GONE);
            final String url = SokuApi.foundFolderListUrl(currentChannelId, pageNumber);
            com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(url, topicsResponseListener, topicsErrorListener, (byte) 0);
            RequestManager.getInstance().addToQueue(request);

        }

    }

    private com.android.volley.Response.ErrorListener topicsErrorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public final void onErrorResponse(com.android.volley.VolleyError error) {
            // A failed page 1 keeps pageNumber at 1; a failed later page steps back so the next
            // onLoad retries it.
            if (pageNumber > 1) {
                pageNumber--;
            }
            if (CommonUtil.isNetworkAvailable()) {
                showToast(R.string.toast_network_instable);
            } else {
                showToast(R.string.toast_network_unavailable);
            }
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setLoading(false);
            if (topicAdapter != null && topicAdapter.getCount() != 0) {
                emptyView.setVisibility(View.GONE);
            } else
                emptyView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public final void onRefresh() {
        loadFirstPage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back: {
                // Inside ChannelAlbumAct the back button closes that activity; any other host is
                // cast to HomeActivity.
                if (getActivity() instanceof ChannelAlbumAct) {
                    getActivity().finish();
                } else {
                    ((HomeActivity) getActivity()).resetDrawer();
                }
            }
            break;

            case R.id.ib_find_download: {

                Intent intent = new Intent(activity, DownloadAct.class);
                intent.putExtra("analytics_page", "done_down_worked2");
                startActivity(intent);
            }
            break;
        }
    }

    final void loadFirstPage() {
        pageNumber = 1;
        reachedLastPage = false;
        emptyView.setVisibility(View.GONE);
        // Captures the channel at request time; a response arriving after another channel was
        // picked is dropped, while errors still go to the shared error listener.
        final long requestChannelId = currentChannelId;
        final String url = SokuApi.foundFolderListUrl(currentChannelId, pageNumber);
        com.android.volley.Response.Listener<JSONObject> listener = new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {
                if (requestChannelId == currentChannelId) {
                    topicsResponseListener.onResponse(response);
                }
            }
        };
        com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(url, listener, topicsErrorListener, (byte) 0);
        RequestManager.getInstance().addToQueue(request);
    }

    /**
     * Mark which channel has been visited.
     */
    private void markSelectedChannel(long channelId) {
        // Sets mFindSelectFlag true on each grid item whose id equals channelId and false on all
        // others; callers that run after the grid is shown notify the adapter themselves.
        for (int j = 0; j < filterAdapter.getCount(); j++) {
            if (channelId == ((HomeChannelEntity) filterAdapter.getItem(j)).mId) {
                ((HomeChannelEntity) filterAdapter.getItem(j)).mFindSelectFlag = true;
            } else {
                ((HomeChannelEntity) filterAdapter.getItem(j)).mFindSelectFlag = false;
            }
        }
    }
}
