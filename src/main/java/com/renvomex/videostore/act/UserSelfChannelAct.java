/*
 * Shows one user's channel: a header with avatar, name, video count and a collect toggle above a
 * multi-column video list with pull-to-refresh and load-more. onCreate reads the User from the
 * intent, builds the views and, after 500 ms, requests page 1. First-page responses pass through
 * ActivityHandler into handleFirstPage, while later pages are parsed in nextPageSuccessListener
 * and appended to videoList. currentPage and totalCount are shared by both paths and decide when
 * onLoad stops requesting. Scrolling fades the action bar in as the header leaves the screen, and
 * collection events from EventCenter refresh the collect label.
 */
package com.renvomex.videostore.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.swiperefresh.view.RefreshLayout;
import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.adapter.VideoListAdapter;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.CollectionSyncDao;
import com.renvomex.videostore.db.ThemeManager;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.ChannelVideo;
import com.renvomex.videostore.entity.ProgramSite;
import com.renvomex.videostore.entity.User;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.fragment.ListScrollTracker;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.ThemeUtil;
import com.renvomex.videostore.waterfallflow.MultiColumnListView;
import com.renvomex.videostore.waterfallflow.PLA_AdapterView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 个人频道
 */
public class UserSelfChannelAct extends BaseAct implements
        View.OnClickListener, SwipeRefreshLayout.OnLoadListener,
        SwipeRefreshLayout.OnRefreshListener, PLA_AdapterView.OnItemClickListener {

    private ImageView avatarView;
    private TextView nameView;
    private TextView countView;
    private TextView collectionView;
    
    /**
     * Required intent extra "user"; handleFirstPage later overwrites its headImage and screen_name
     * with server values.
     */
    private User user;
    public MultiColumnListView listView;
    private VideoListAdapter adapter;

    private static final int FIRSTPAGE_SUCCESS = 0;
    private static final int FIRSTPAGE_ERROR = 1;
    /**
     * Created in a field initializer, so it is bound to the Looper of the thread that builds the
     * activity; it reaches the activity only through a SoftReference.
     */
    ActivityHandler handler = new ActivityHandler(this);

    RelativeLayout actionBarLayout;
    RelativeLayout headerLayout;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Both start at -1 and are overwritten from each response's paginator; onLoad stops requesting
     * once currentPage equals totalCount.
     */
    private int totalCount = -1;
    private int currentPage = -1;
    
    /**
     * Scroll distance in pixels over which the action bar fades, e.g. 49 dp at density 3 is 147
     * px.
     */
    int actionBarHeight = CommonUtil.dpToPx(SokuApp.context, 49);
    public int minScreenSide;
    
    /**
     * Backing list for the adapter: the first page replaces its contents, later pages append, and
     * refreshAdapter only notifies the adapter after each change.
     */
    private ArrayList<ChannelVideo> videoList = new ArrayList<ChannelVideo>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        user = getIntent().getExtras().getParcelable("user");
        // Without a user nothing below can work, so the activity finishes before setContentView
        // and before any listener is registered.
        if(user == null){
        	finish();
        	return;
        }
        
        setContentView(R.layout.act_user_self_channel);
        actionBarLayout = (RelativeLayout) findViewById(R.id.layout_actionbar);
        // Starts fully transparent; the scroll listener below raises the alpha as the header
        // scrolls away.
        actionBarLayout.setAlpha(0f);
        // Paired with the unregister in onDestroy; keeps the collect label current when
        // collections change on other screens.
        EventCenter.getInstance().register("notification:collection",collectionListener);

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // Shorter screen side in pixels, e.g. 720 on a 720x1280 screen.
        minScreenSide = (width < height) ? width: height;
        
        findViewById(R.id.ib_back).setOnClickListener(this);
        listView = (MultiColumnListView) findViewById(R.id.list);
        listView.init();
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));
        listView.setOnItemClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.attachScrollView(listView);
        swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
        swipeRefreshLayout.setLoadListener(this);

        headerLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.view_user_self_channel_header, null);
        // false makes the header unselectable; because it is a header, onItemClick must subtract
        // getHeaderViewsCount to reach adapter indexes.
        listView.addHeaderView(headerLayout, false);

        avatarView = (ImageView) headerLayout.findViewById(R.id.iv_avatar);
        collectionView = (TextView) headerLayout.findViewById(R.id.tv_collection);
        nameView = (TextView) headerLayout.findViewById(R.id.tv_name);
        countView = (TextView) headerLayout.findViewById(R.id.tv_count);
        collectionView.setOnClickListener(this);
        // The header height is known only after layout, so this listener runs once, unregisters
        // itself (the method name differs before Jelly Bean), then passes the height and the
        // height plus 30 dp as refresh offsets.
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public final void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            headerLayout.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                        } else {
                            headerLayout.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);
                        }
                        swipeRefreshLayout.setRefreshOffsets(headerLayout.getHeight(),
                                headerLayout.getHeight()
                                        + CommonUtil.dpToPx(UserSelfChannelAct.this,
                                                30));
                    }
                });
        
        // Fills the header at once from the intent's user; the first-page response later replaces
        // name and avatar.
        updateHeader();
        updateCollectionState();

        new ListScrollTracker(listView, (byte) 0).setOnScrollListener(new ListScrollTracker.OnScrollListener() {
            // Last alpha applied, so setAlpha is called only when the rounded value changes.
            private float lastAlpha = -1;
            @Override
            public final void onScroll(int dy, boolean scrolled, int position) {
                if (!scrolled){
                    return;
                }

                // Normalizes top: once the header row is past position 0 it counts as fully
                // scrolled off (-headerHeight); at position 0 with more than actionBarHeight still
                // visible, it is pinned so the visible part equals actionBarHeight, which gives
                // alpha 0.
                int headerHeight = headerLayout.getHeight();
                int top = headerLayout.getTop();
                if (position != 0 && -top != headerHeight) {
                    top = -headerHeight;
                } else if (position == 0 && headerHeight + top > actionBarHeight) {
                    top = actionBarHeight - headerHeight;
                }

                // 根据头部位置调整标题栏的透明度
                top = top + headerHeight;
                // After the shift, top is the header's visible height. Alpha is the hidden share
                // of the bar height, cut to hundredths by integer division: header 600, top -500,
                // bar 147 gives visible 100, (47*100)/147 = 31, alpha 0.31; visible 0 gives 1.0.
                if (top >= 0 && top <= actionBarHeight) {
                    float alpha = (float) (Math.round((actionBarHeight - top) * 100 / actionBarHeight) / 100.0);
                    // Alpha is applied only while the list actually moves (dy not zero), in either
                    // direction.
                    if (dy > 0 && lastAlpha != alpha) {
                        lastAlpha = alpha;
                        actionBarLayout.setAlpha(alpha);
                    } else if (dy < 0 && lastAlpha != alpha) {
                        lastAlpha = alpha;
                        actionBarLayout.setAlpha(alpha);
                    }
                }
            }
        });
        
        // 加载列表
        refreshAdapter();
        // After 500 ms it shows the refresh spinner and requests page 1; handleFirstPage or
        // handleFirstPageError clears the spinner.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadFirstPage();
            }
        }, 500);
        
    }
    
    private void updateHeader() {
        // Falls back to a local avatar chosen from id_enc when the user has no head image.
        if(!TextUtils.isEmpty(user.headImage)){
            ImageLoader.displayImage(user.headImage, avatarView,VideoUtils.bgColorFor(0));
        }else{
            avatarView.setImageResource(VideoUtils.avatarFor(user.id_enc));
        }
        nameView.setText(user.screen_name);
    }
    
    /** 是否收藏的状态 **/
    private void updateCollectionState(){
        // Label and color reflect whether a local collection record exists for this user id and
        // channel type.
        if(CollectionDao.existsCollection(user.id,VideoType.VideoTypeMode.自频道.getValue())){
            collectionView.setText(getResources().getString(R.string.txt_collectioned));
            collectionView.setTextColor(getResources().getColor(R.color.black_half_2));
        }else{
            collectionView.setText(getResources().getString(R.string.txt_collection));
            collectionView.setTextColor(getResources().getColor(R.color.black_2));
        }
    }
    
	@Override
	public final void applyTheme(){
		// Skips work when the theme is unchanged; themeId is only stored once the action bar is
		// found, so an early call leaves the theme to be applied on a later call.
		if (themeId == ThemeManager.getInstance().getThemeId())
			return;

		RelativeLayout actionbar = (RelativeLayout) findViewById(R.id.layout_actionbar);
		if (actionbar == null)
			return;

		themeId = ThemeManager.getInstance().getThemeId();
		actionbar.setBackgroundResource(ThemeUtil.getActionBarBackground(themeId));

		RelativeLayout holderView = (RelativeLayout) headerLayout.findViewById(R.id.album_detail_layout_holder);
		if (holderView != null)
			holderView.setBackgroundResource(ThemeUtil.getActionBarBackground(themeId));

		ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);
		if (backButton != null)
			backButton.setImageResource(ThemeUtil.getBackIcon(themeId));
	}
    
    /** 第一页回调的handler **/
    public static final class ActivityHandler extends Handler {
        SoftReference<UserSelfChannelAct> activityRef = null;

        ActivityHandler(UserSelfChannelAct activity) {
            this.activityRef = new SoftReference<UserSelfChannelAct>(activity);
        }

        @Override
        public final void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A late response may arrive after the activity was collected or is finishing; the
            // message is then dropped.
            UserSelfChannelAct activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
            case FIRSTPAGE_SUCCESS:
                JSONObject response = (JSONObject) msg.obj;
                activity.handleFirstPage(response);
                break;
            case FIRSTPAGE_ERROR:
                activity.handleFirstPageError();
                break;
            }
        }
    }

    /** 第一页回调的监听 **/
    private Response.Listener<JSONObject> firstPageSuccessListener = new Response.Listener<JSONObject>() {

        @Override
        public final void onResponse(JSONObject response) {
            // Forwards the response to handler so handleFirstPage runs on the handler's Looper and
            // only while the activity is alive.
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = response;
                msg.what = FIRSTPAGE_SUCCESS;
                handler.sendMessage(msg);
            }
        }
    };

    private Response.ErrorListener firstPageErrorListener = new Response.ErrorListener() {

        @Override
        public final void onErrorResponse(VolleyError error) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = FIRSTPAGE_ERROR;
                handler.sendMessage(msg);
            }
        }
    };
    
    @Override
    public final void onRefresh() {
        loadFirstPage();
    }

    @Override
    public final void onLoad() {
        // Before the first page request is sent both values are -1, so load-more then does nothing
        // but stop the footer spinner.
        if (currentPage == totalCount) {
            swipeRefreshLayout.setLoading(false);
        } else {
            // Advanced before the request. A successful response overwrites it with the
            // paginator's page; a failed one steps it back.
            currentPage++;
            // Requests page currentPage for this user id; the result arrives in
            // nextPageSuccessListener or nextPageErrorListener.
            d request = new d(SokuApi.getUserSelfChannelUrl(
                    String.valueOf(user.id), currentPage),
                    nextPageSuccessListener,nextPageErrorListener, (byte) 0);
            RequestManager.getInstance().addRequest(request);
            DebugLog.log("ServerAPIUtils.getUserSelfChannel()=="+ SokuApi.getUserSelfChannelUrl(String.valueOf(user.id), currentPage));
        }
    }

    private Response.Listener<JSONObject> nextPageSuccessListener = new Response.Listener<JSONObject>() {

        @Override
        public final void onResponse(JSONObject response) {
            // Ignored once finishing, so no views are touched after the user leaves.
            if (!isFinishing()) {
                // Only code 1 with a data key counts as success; anything else rolls currentPage
                // back so the same page is requested next time.
                if (response != null && response.containsKey("code") && response.containsKey("data") && response.getIntValue("code") == 1) {
                    JSONObject data = response.getJSONObject("data");
                    if (data != null && !data.isEmpty()) {
                        JSONArray dataArray = data.getJSONArray("datas");
                        if (dataArray != null && dataArray.size() > 0) {
                            // Only the first entry of datas carries videos; they are appended
                            // after the ones already listed.
                            JSONArray videoArray = dataArray.getJSONObject(0).getJSONArray("videoList");
                            if(videoArray != null && videoArray.size()>0){
                                int size = videoArray.size();
                                for (int i = 0; i < size; i++) {
                                    ChannelVideo entity = ChannelVideo.parse(videoArray.getJSONObject(i));
                                    videoList.add(entity);
                                }
                                refreshAdapter();
                            }
                        }
                        // When a paginator is present, the server's page and total replace the
                        // local counters.
                        if (data.containsKey("paginator")) {
                            JSONObject pager = data.getJSONObject("paginator");
                            if (pager.containsKey("page")) {
                                currentPage = pager.getIntValue("page");
                            }
                            if (pager.containsKey("total")) {
                                totalCount = pager.getIntValue("total");
                            }
                        }
                    }
                } else {
                    currentPage--;
                    showToast(R.string.toast_network_data_error);
                }
                // Stops the load-more spinner on every outcome.
                swipeRefreshLayout.setLoading(false);
            }
        }
    };

    private Response.ErrorListener nextPageErrorListener = new Response.ErrorListener() {

        @Override
        public final void onErrorResponse(VolleyError error) {
            if (!isFinishing()) {
                // Rolls back the page advanced in onLoad, then picks the toast by current
                // connectivity.
                currentPage--;
                if (CommonUtil.isNetworkAvailable()) {
                    showToast(R.string.toast_network_instable);
                } else {
                    showToast(R.string.toast_network_unavailable);
                }
                swipeRefreshLayout.setLoading(false);
            }
        }
    };
    
    @Override
    public final void onItemClick(View parent, int position) {
        // Converts list position to adapter index by skipping the header, e.g. position 3 with one
        // header is adapter item 2.
        ChannelVideo vod = adapter.getItem(position-listView.getHeaderViewsCount());
        // Opens the player with this channel as the group, plus the id of the tapped video.
        Intent itt = new Intent(UserSelfChannelAct.this, SmallScreenAct.class);
        itt.putExtra("video_group_type", VideoType.VideoTypeMode.自频道.getValue());
        itt.putExtra("video_group_id", user.id);
        itt.putExtra("video_group_name", user.screen_name);
        itt.putExtra("video_group_avatar", user.headImage);
        itt.putExtra("video_id", vod.videoId);
        startActivity(itt);
    }

    private EventCenter.Observer collectionListener = new EventCenter.Observer() {
        
        @Override
        public void onNotify(final String what, Object arg) {
            // Both arguments are ignored; the label is re-read from CollectionDao.
            updateCollectionState();
        }
    };
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_back:
            finish();
            break;
            
        case R.id.tv_collection:
            // Toggles the collection: removes it if present, otherwise adds it.
            if (CollectionDao.existsCollection(user.id,VideoType.VideoTypeMode.自频道.getValue())){
                // Remote sync runs only if the local removal succeeded. With a logged-in platform
                // a sync record is saved with flag 1 and syncPending is called; otherwise the
                // delete URL is requested with no listeners, so its result is not checked.
                if(CollectionDao.removeAndNotify(user.id,VideoType.VideoTypeMode.自频道.getValue())){
                    Platform sina = MeFragment.getLoggedPlatform();
                    if (sina != null) {
                        CollectionEntity cc = new CollectionEntity();
                        cc.mId = user.id;
                        cc.mType = VideoType.VideoTypeMode.自频道.getValue();
                        CollectionSyncDao.save(cc, sina, 1);
                        CollectionSyncDao.syncPending();
                    } else {
                        d re = new d(SokuApi.myLoveDeleteUrl(user.id, VideoType.VideoTypeMode.自频道.getValue()), null, null, (byte) 0);
                        RequestManager.getInstance().addRequest(re);
                    }
                }
            }else{
                // Adds a local record; a null result skips remote sync. Otherwise this mirrors
                // removal, saving with flag 0 or requesting the add URL.
                CollectionEntity entity = CollectionDao.addCollection(user.id,VideoType.VideoTypeMode.自频道.getValue(), user.screen_name, user.headImage, true, false, ProgramSite.ProgramSiteId.优酷网.getValue(), null, false, null);
                if (entity != null) {
                    Platform sina = MeFragment.getLoggedPlatform();
                    if (sina != null) {
                        CollectionSyncDao.save(entity, sina, 0);
                        CollectionSyncDao.syncPending();
                    } else {
                        d re = new d(SokuApi.myLoveAddUrl(entity.mId, VideoType.VideoTypeMode.自频道.getValue()), null, null, (byte) 0);
                        RequestManager.getInstance().addRequest(re);
                    }
                }
            }
            // Runs after either branch so the label matches the stored state, even when nothing
            // changed.
            updateCollectionState();
            break;
        }
    }
    
    private void refreshAdapter() {
        // Creates and attaches the adapter on the first call; later calls only notify it that
        // videoList changed.
        if (adapter == null) {
            adapter = new VideoListAdapter(this, videoList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadFirstPage() {
        // Resets to page 1, so a pull-to-refresh restarts paging from the start.
        currentPage = 1;
        d request = new d(SokuApi.getUserSelfChannelUrl(
                String.valueOf(user.id), currentPage),
                firstPageSuccessListener,firstPageErrorListener, (byte) 0);
        RequestManager.getInstance().addRequest(request);
        DebugLog.log("ServerAPIUtils.getUserSelfChannel()=="+ SokuApi.getUserSelfChannelUrl(String.valueOf(user.id), currentPage));
    }
    
    /** 处理首页的解析数据 **/
    public final void handleFirstPage(JSONObject response) {
        // Uses the same success test as later pages; on failure it only shows a toast and keeps
        // the current list.
        if (response != null && response.containsKey("code") && response.containsKey("data") && response.getIntValue("code") == 1) {
            JSONObject data = response.getJSONObject("data");
            if (data != null && !data.isEmpty()) {
                JSONArray dataArray = data.getJSONArray("datas");
                if (dataArray != null && dataArray.size() > 0) {
                    JSONObject detail = dataArray.getJSONObject(0);
                    // Header data comes from the first datas entry and updates user, the count
                    // label and the header views.
                    user.headImage = detail.getString("headImage");
                    user.screen_name = detail.getString("screen_name");
                    Long total = detail.getLong("videoTotal");
                    countView.setText(total + "个视频");
                    updateHeader();
                    
                    JSONArray videoArray = detail.getJSONArray("videoList");
                    if(videoArray != null && videoArray.size()>0){
                        // The list is cleared only when the new page has videos, so an empty first
                        // page leaves the old list on screen.
                        videoList.clear();
                        int size = videoArray.size();
                        for (int i = 0; i < size; i++) {
                            ChannelVideo entity = ChannelVideo.parse(videoArray.getJSONObject(i));
                            videoList.add(entity);
                        }
                        refreshAdapter();
                    }
                }
                if (data.containsKey("paginator")) {
                    JSONObject pager = data.getJSONObject("paginator");
                    if (pager.containsKey("page")) {
                        currentPage = pager.getIntValue("page");
                    }
                    if (pager.containsKey("total")) {
                        totalCount = pager.getIntValue("total");
                    }
                }
            }
        } else {
            showToast(R.string.toast_network_data_error);
        }
        // Ends the pull-to-refresh spinner in every case.
        swipeRefreshLayout.setRefreshing(false);
    }

    /** 处理首页加载异常的情况 **/
    public final void handleFirstPageError() {
        // The toast depends on whether any network is available at this moment.
        if (CommonUtil.isNetworkAvailable()) {
            showToast(R.string.toast_network_instable);
        } else {
            showToast(R.string.toast_network_unavailable);
        }
        swipeRefreshLayout.setRefreshing(false);
    }
    
    @Override
    public void onDestroy() {
        // Removes the observer so EventCenter no longer refers to this activity.
        EventCenter.getInstance().unregister("notification:collection",collectionListener);
        super.onDestroy();
    }
    

}
