/*
 * Shows a two-column waterfall grid of photos that are fetched page by page from a server, with
 * pull-down to reload the first page and pull-up to append the next one. Both response listeners
 * parse each JSON item into a PhotoInfo and add it to the static list
 * PhotoEditUtil.squarePhotoList. The adapter wraps that list, so each listener then only calls
 * notifyDataSetChanged, while mCurrentPage and mTotalPage decide whether a load-more request is
 * sent. Tapping a cell copies the list into PhotoEditUtil.photoInfos and shows ImageFragment at
 * the tapped index, and Back goes to that fragment first while it is showing. The question banner,
 * the like button and the watch-video button read or write app settings, PhotoPraiseTable and
 * PlayHistoryDb.
 */
package com.renvomex.videostore.waterfallflow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.analytics.stats.ImageStats;
import com.renvomex.swiperefresh.view.RefreshLayout;
import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.db.PhotoPraiseTable;
import com.renvomex.videostore.entity.VideoInfo;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.umeng.analytics.b;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.util.ClickUtils;
import com.youku.player.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片
 */
public class PhotoSquareActivity extends BaseAct implements View.OnClickListener,
        SwipeRefreshLayout.OnLoadListener, RefreshLayout.OnRefreshListener {

    private ImageButton backButton;// 返回按钮
    /**
     * The watch-video button starts hidden or visible as the layout sets it, and photoListListener
     * shows it only after a non-empty first page on a device that supports TextureView.
     */
    private ImageButton tryButton;// 看视频按钮
    /** 总页数 */
    private int mTotalPage = -1;
    /** 当前页 */
    private int mCurrentPage = -1;
    /**
     * Found in the layout during onCreate and hidden by a posted transaction; toggleImageFragment
     * and onBackPressed both dereference it without a null check.
     */
    ImageFragment imageFragment;// 图片滑动Fragment
    /** 屏幕窄边分辨率 */
    private int screenShortSide;
    /**
     * Half of the screen's short side minus 14dp. For example, on a 1080-px-wide portrait screen
     * where 14dp converts to 42 px, this is 540 - 42 = 498 px, and getView gives every cell's
     * image this width.
     */
    private int itemWidth;// 每个item的长度
    /*** 上下拉刷新Layout */
    private SwipeRefreshLayout refreshLayout;
    /** 请求第一页时携带的图片id */
    private String mImageId = null;

    /**
     * The banner, when added as a header here, shifts grid positions, so both the click handler
     * and getView correct by getHeaderViewsCount.
     */
    public MultiColumnListView listView = null;
    /**
     * Built near the end of onCreate over the shared static list; the response listeners still
     * check it for null before notifying.
     */
    private PhotoSquareAdapter adapter = null;
    /**
     * Always this activity once onCreate has run; the inner adapter and the listeners use it for
     * inflation and analytics.
     */
    private Context mContext;

    /**
     * Pull-down always restarts from page 1 and sends mImageId again, and photoListListener then
     * replaces the whole list rather than appending to it.
     */
    @Override
    public final void onRefresh() {// 下拉刷新,回到顶部
        loadFirstPage();
    }

    /**
     * Pull-up advances mCurrentPage before the request goes out, and the error listener or a
     * failed reply steps it back so that the same page is asked for on the next pull. For example,
     * after page 1 of 3 has loaded, the first pull requests page 2. When mCurrentPage has reached
     * mTotalPage, or both are still -1 because no page has loaded, the loading spinner stops and
     * the end toast appears only if ClickUtils.checkClickEvent(2000L) returns true.
     */
    @Override
    public final void onLoad() {
        if (mCurrentPage < mTotalPage) {
            mCurrentPage++;
            // Unlike loadFirstPage, the next-page URL is built with a null image id, and its
            // replies go to morePhotosListener and morePhotosErrorListener.
            final d request = new d(SokuApi.photoSquareUrl(mCurrentPage,
                    null), morePhotosListener, morePhotosErrorListener, (byte) 0);
            RequestManager.getInstance().add(request);
        } else {
            refreshLayout.setLoading(false);
            if (ClickUtils.checkClickEvent(2000L)) {
                showToast(R.string.toast_load_end);
            }
        }
    }

    /**
     * Runs these steps in order: layout and grid setup, click handling, resetting the shared list,
     * hiding the fragment, the optional banner header, binding the adapter, and then the first
     * request with the spinner already showing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_square);
        mContext = this;
        // Despite their names these are pixel values, and keeping the smaller of the two makes
        // itemWidth the same in portrait and in landscape.
        int widthDp = getResources().getDisplayMetrics().widthPixels;
        int heightDp = getResources().getDisplayMetrics().heightPixels;
        screenShortSide = widthDp < heightDp ? (int) widthDp : (int) heightDp;
        itemWidth = screenShortSide / 2 - CommonUtil.dpToPx(mContext, 14.0F);

        listView = (MultiColumnListView) findViewById(R.id.list);
        listView.setSelector(listView.getResources().getDrawable(R.color.transparent));
        listView.setCacheColorHint(getResources().getColor(R.color.transparent));

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Linking the grid lets the refresh layout detect pull-up, and registering this activity
        // twice routes pull-up to onLoad and pull-down to onRefresh.
        refreshLayout.attachScrollView(listView);
        refreshLayout.setLoadListener(this);
        refreshLayout.setOnRefreshListener(this);
        // 返回按钮
        backButton = (ImageButton) findViewById(R.id.photo_back);
        // 看视频按钮
        tryButton = (ImageButton) findViewById(R.id.photo_try);
        backButton.setOnClickListener(this);
        tryButton.setOnClickListener(this);

        listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // The click position is shifted by the header count before it is used as a list
                // index. getView adds the same offset back when it asks for the column, so the two
                // must stay in step.
                position = position - listView.getHeaderViewsCount();
                // The viewer list is rebuilt as a copy of squarePhotoList on every click. Items
                // that later page loads append to squarePhotoList therefore do not change the list
                // the fragment indexes with this position.
                PhotoEditUtil.photoInfos.clear();
                PhotoEditUtil.photoInfos.addAll(PhotoEditUtil.squarePhotoList);
                ImageView ivItemImage = (ImageView) view
                        .findViewById(R.id.iv_photo);
                HashMap<String, String> extend = new HashMap<String, String>();
                // The analytics value "mid" is the photo's file name, which the listeners fill
                // from the server's imageid field.
                extend.put("mid", PhotoEditUtil.photoInfos.get(position).getFileName());
                AnalyticsAgent.pageClick(mContext, "mapclick",
                        "enjoy_map", null, null, null, extend);
                // The tapped cell's image view and the index into the freshly copied list are
                // passed on to the fragment together.
                toggleImageFragment(ivItemImage, true, position);
            }
        });

        // The list is static, so reopening this screen reuses the same instance and hands it to
        // ListUtils.clear. The adapter created below and every later response then share one
        // object.
        if (PhotoEditUtil.squarePhotoList == null) {
            PhotoEditUtil.squarePhotoList = new ArrayList<PhotoInfo>();
        } else {
            ListUtils.clear(PhotoEditUtil.squarePhotoList);
        }
        imageFragment = (ImageFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_image_fragment);
        // The hide is posted to the grid's message queue instead of being committed here, so it
        // runs after the current onCreate work; toggleImageFragment later shows the fragment with
        // its own transaction.
        listView.post(new Runnable() {

            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction()
                        .hide(imageFragment).commit();
            }
        });
        /*
         * 问卷调查banner：未被关闭过且设备支持TextureView时，作为列表头显示
         */
        if (!SokuApp.getBooleanSetting("question_close") && DeviceUtil.isAndroidSupportTextureView()) {
            // The banner is built only when question_close is unset, TextureView is supported and
            // a non-empty question URL is stored in settings.
            final String question_url = SokuApp.getStringSetting("question_url");
            if (!TextUtils.isEmpty(question_url)) {
                final RelativeLayout rlQuestion = (RelativeLayout) LayoutInflater
                        .from(PhotoSquareActivity.this).inflate(
                                R.layout.view_question, null, false);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlQuestion
                        .findViewById(R.id.iv_question).getLayoutParams();
                // The banner image spans the full screen width at a 4:1 ratio, so a 1080-px-wide
                // screen gives a 270-px-tall banner through integer division.
                lp.width = CommonUtil
                        .getScreenWidth(PhotoSquareActivity.this);
                lp.height = lp.width / 4;
                rlQuestion.updateViewLayout(
                        rlQuestion.findViewById(R.id.iv_question), lp);
                rlQuestion.findViewById(R.id.iv_question).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                b.a(
                                        PhotoSquareActivity.this,
                                        "gallerysquare_banner");
                                // ACTION_VIEW lets any installed handler open the URL, and if none
                                // exists the ActivityNotFoundException is caught and a toast asks
                                // the user to install a browser.
                                Uri uri = Uri.parse(question_url);
                                Intent intent = new Intent("android.intent.action.VIEW",
                                        uri);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    showToast("手机未安装浏览器，请先安装浏览器");
                                }
                            }
                        });
                rlQuestion.findViewById(R.id.v_close).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                b.a(
                                        PhotoSquareActivity.this,
                                        "gallerysquare_banner_close");
                                // Storing question_close keeps the banner from being built on
                                // later visits. On this visit it is only set to GONE and stays a
                                // header, and a notification:question event is posted through
                                // EventCenter.
                                SokuApp.putSetting("question_close", true);
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlQuestion
                                        .findViewById(R.id.iv_question).getLayoutParams();
                                lp.height = 0;
                                rlQuestion.setVisibility(View.GONE);
                                EventCenter.getInstance()
                                        .post(
                                                "notification:question",
                                                null);
                            }
                        });
                // Adding the banner as a header shifts every adapter item by the header count in
                // grid positions, which onItemClick subtracts and getView adds back.
                listView.addHeaderView(rlQuestion);
            }
        }
        // The adapter holds the static list itself and not a copy of its items, so the listeners
        // change squarePhotoList and then only need notifyDataSetChanged.
        adapter = new PhotoSquareAdapter(this, PhotoEditUtil.squarePhotoList);
        listView.setAdapter(adapter);
        if (getIntent() != null) {
            // image_id is optional; when it is absent mImageId stays null and the first-page URL
            // is built without it.
            mImageId = getIntent().getStringExtra("image_id");
        }

        // 加载数据
        refreshLayout.setRefreshing(true);
        // The spinner is switched on by hand before the first request, because photoListListener
        // and photoListErrorListener both switch it off.
        loadFirstPage();
    }

    /**
     * Binds PhotoInfo items to photo_square_item cells in two columns. Each image is sized to
     * itemWidth with the photo's aspect ratio kept, and margins depend on the column so that the
     * outer edge gap (9dp) is wider than the gap between the columns (6.5dp).
     */
    private final class PhotoSquareAdapter extends ArrayAdapter<PhotoInfo> {
        /** 记录图片外侧边距，9dp */
        private int leftGap = CommonUtil.dpToPx(
                PhotoSquareActivity.this, 9f);
        /** 记录图片内侧边距，6.5dp */
        private int rightGap = CommonUtil
                .dpToPx(PhotoSquareActivity.this, 6.5f);
        /** 记录第一排图片顶边距，8dp */
        private int firstRowTopMargin = CommonUtil.dpToPx(
                PhotoSquareActivity.this, 8f);
        /** 记录其它行图片顶边距，6dp */
        private int otherRowTopMargin = CommonUtil.dpToPx(
                PhotoSquareActivity.this, 6f);

        public PhotoSquareAdapter(Context context, List<PhotoInfo> objects) {
            super(context, R.layout.photo_square_item, objects);
        }

        /**
         * Also attaches a new like-click listener on every bind, so each cell's listener always
         * refers to the photo the cell currently shows.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View v = null;
            final ViewHolder holder;
            // New cells cache their child views in a ViewHolder kept in the view tag, and recycled
            // cells reuse that holder. Every property set below is therefore set in each branch,
            // or a recycled cell would keep the badge, colour or text of the photo it showed
            // before.
            if (convertView == null) {
                holder = new ViewHolder();
                v = LayoutInflater.from(mContext).inflate(
                        R.layout.photo_square_item, null);
                holder.photoImage = (ImageView) v.findViewById(R.id.iv_photo);
                holder.badgeImage = (ImageView) v.findViewById(R.id.iv_biao);
                holder.likeImage = (ImageView) v.findViewById(R.id.iv_zan);
                holder.infoText = (TextView) v
                        .findViewById(R.id.tv_photo_info);
                holder.totalPvText = (TextView) v.findViewById(R.id.tv_total_pv);
                holder.likeCountText = (TextView) v.findViewById(R.id.tv_zan);
                holder.likeLayout = (RelativeLayout) v.findViewById(R.id.rl_zan);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            final PhotoInfo photo = getItem(position);

            // 如果有标题，显示标题
            if (!TextUtils.isEmpty(photo.mImageTitle)) {
                // The title takes priority; without one the episode name is shown, and with
                // neither the text view is hidden.
                holder.infoText.setVisibility(View.VISIBLE);
                holder.infoText.setText(photo.mImageTitle);
            } else if (!TextUtils.isEmpty(photo.getVideoEpisodeCollected())) {
                // 没有标题则显示剧集
                holder.infoText.setVisibility(View.VISIBLE);
                holder.infoText.setText(photo.getVideoEpisodeCollected());
            } else {
                holder.infoText.setVisibility(View.GONE);
            }

            // Like state is read from PhotoPraiseTable on each bind rather than cached, so a like
            // made in any row shows up after notifyDataSetChanged.
            if (PhotoPraiseTable
                    .findPraise(photo.getFileName()) != null) {
                holder.likeImage.setImageResource(R.drawable.wantu_xihuan2);
                holder.likeCountText.setTextColor(getResources().getColor(R.color.image_item_title_red));
            } else {
                holder.likeImage.setImageResource(R.drawable.wantu_xihuan);
                holder.likeCountText.setTextColor(getResources().getColor(R.color.black));
            }

            // 动图展示gif标志
            if (photo.getPhotoType() == 1) {
                // Type 1 gets the GIF badge.
                holder.badgeImage.setVisibility(View.VISIBLE);
                holder.badgeImage.setImageResource(R.drawable.tuku_gif);
            } else if (photo.getPhotoType() == 2) {
                // Type 2 gets the collage badge, and any other type hides the badge so that a
                // recycled cell loses an old one.
                holder.badgeImage.setVisibility(View.VISIBLE);
                holder.badgeImage.setImageResource(R.drawable.tuku_pintu);
            } else {
                holder.badgeImage.setVisibility(View.GONE);
            }
            // 按图片比例设置宽高
            if (photo.width > 0 && photo.height > 0) {
                // The height keeps the photo's ratio using integer math. For example, itemWidth
                // 498 and a 640x480 photo give 498*480/640 = 373 px. When either size is 0 or
                // missing, the params are left unchanged, so a recycled cell keeps the previous
                // photo's size.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.photoImage
                        .getLayoutParams();
                params.width = itemWidth;
                params.height = itemWidth * photo.height / photo.width;
                holder.photoImage.setLayoutParams(params);
            }
            // 点赞、播放量
            holder.totalPvText.setText(VideoUtils.formatCount((long) photo.playvv));
            // The view count and the like count are both shown through VideoUtils.formatCount and
            // widened to long first.
            holder.likeCountText.setText(VideoUtils.formatCount((long) photo.praise));
            // 加载图片
            ImageLoader.displayImage(photo.getServerUrl(), holder.photoImage,
                    VideoUtils.bgColorFor(position));
            // 点赞逻辑
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {

                // A like is recorded once per photo. If PhotoPraiseTable has no record for the
                // file name, a request is built from SokuApi.addPraiseUrl and queued with no
                // listeners attached here. The count is then raised locally, saved to the table
                // and drawn at once; otherwise a toast says the photo is already liked.
                @Override
                public void onClick(View v) {
                    if (PhotoPraiseTable
                            .findPraise(photo.getFileName()) == null) {
                        // 发送请求
                        d request = new d(
                                SokuApi.addPraiseUrl(photo.getFileName()),
                                null, null, (byte) 0);
                        RequestManager.getInstance().add(request);
                        HashMap<String, String> extend = new HashMap<String, String>();
                        extend.put("mid", photo.getFileName());
                        AnalyticsAgent.pageClick(mContext, "vote",
                                "enjoy_map", null, null, null, extend);
                        // The increment changes the shared PhotoInfo object, and photoInfos holds
                        // the same object references after addAll, so the full-screen viewer and
                        // later binds see the new count.
                        photo.praise++;
                        PhotoPraiseTable.savePraise(photo, null);
                        // 数字和修改后的localDb字段一致
                        holder.likeCountText.setText(String.valueOf(photo.praise));
                        holder.likeCountText.setTextColor(getResources()
                                .getColor(R.color.image_item_title_red));
                        holder.likeImage.setImageResource(R.drawable.wantu_xihuan2);
                        // The new icon and colour are set before the press animation, so the
                        // animation plays on the liked state.
                        ViewAnimator.animatePress(holder.likeImage);
                    } else {
                        showToast("已经喜欢过了");
                    }
                }
            });
            // Each bind overwrites the tag with the current position, so it stays right after the
            // view is recycled for another item.
            holder.photoImage.setTag(position);
            FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) v
                    .findViewById(R.id.ll_squre_item_bg).getLayoutParams();
            // 判断item的位置是否为第0列，绘制左右边距
            if (listView.getColumnIndex(listView.getHeaderViewsCount() + position) == 0) {
                // The column is looked up by grid position, so the header count is added back to
                // the adapter position. The left column gets the 9dp gap outside and the 6.5dp gap
                // inside, and the right column gets the mirror image.
                mParams.leftMargin = leftGap;
                mParams.rightMargin = rightGap;
            } else {
                mParams.leftMargin = rightGap;
                mParams.rightMargin = leftGap;
            }
            // 判断是否为第一排，绘制顶边距
            if (position == 0 || position == 1) {
                // Adapter positions 0 and 1 are treated as the top row and get 8dp; every other
                // item gets 6dp.
                mParams.topMargin = firstRowTopMargin;
            } else {
                mParams.topMargin = otherRowTopMargin;
            }
            ((ViewGroup) v).updateViewLayout(v
                    .findViewById(R.id.ll_squre_item_bg), mParams);

            // The margins were pushed to the cell's background container through updateViewLayout,
            // so they apply even when the cell is reused.
            return v;
        }

        private final class ViewHolder {
            /** 图片 */
            public ImageView photoImage;
            /** 右上角标志 */
            public ImageView badgeImage;
            /** 点赞图标 */
            public ImageView likeImage;
            /** 显示剧集/标题 */
            public TextView infoText;
            /** 当前图片总被播放次数 */
            public TextView totalPvText;
            /** 点赞的数字 */
            public TextView likeCountText;
            /**
             * The whole like area is the click target, not only the heart icon.
             */
            public RelativeLayout likeLayout;
        }
    }

    /**
     * 刷新Adapter
     */
    public final void refreshAdapter() {
        // Re-runs getView for the visible cells, which rereads like state from PhotoPraiseTable
        // and redraws counts from the shared list.
        adapter.notifyDataSetChanged();
    }

    /**
     * 打开图片
     *
     * @param imageView
     *            view
     * @param showNeedTitle
     *            true显示图片Fragment，false隐藏
     * @param position
     *            展示的图片下标
     */
    public final void toggleImageFragment(ImageView imageView,
                                    boolean showNeedTitle, int position) {
        // Showing commits a transaction and then calls showImage with the constant 2, the tapped
        // view and the index; hiding only commits a transaction. Commits are scheduled rather than
        // run at once, so showImage is called before the show has taken effect.
        if (showNeedTitle) {
            getSupportFragmentManager().beginTransaction().show(imageFragment)
                    .commit();
            imageFragment.showImage(
                    2,
                    imageView, position);
        } else {
            getSupportFragmentManager().beginTransaction().hide(imageFragment)
                    .commit();
        }
    }

    /** 图片列表监听 */
    private Response.Listener<JSONObject> photoListListener =   new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            // Replaces the list with the first page. Only code 1 counts as success. When "datas"
            // is empty or missing, the old items, page counters and watch-video button are left as
            // they were, and in every case where the activity is not finishing the refresh spinner
            // stops.
            if (!isFinishing()) {// Activity未被销毁
                if (response != null && response.getIntValue("code") == 1) {// 获取数据成功
                    DebugLog.log("dingding",
                            "response.toJSONString()==" + response.toJSONString());
                    JSONObject dataResult = response.getJSONObject("data");
                    JSONArray infoList = dataResult.getJSONArray("datas");
                    if (infoList != null && infoList.size() > 0) {// 获取到数据
                        // The list is cleared only after new data has arrived, so a failed or
                        // empty reload keeps the old grid on screen.
                        ListUtils.clear(PhotoEditUtil.squarePhotoList);
                        for (int i = 0; i < infoList.size(); i++) {
                            PhotoInfo photo = new PhotoInfo();
                            JSONObject jsObject = infoList.getJSONObject(i);
                            // Every item is mapped field by field in the same way in
                            // morePhotosListener, so a new field must be added in both places.
                            photo.setPhotoType(jsObject.getIntValue("imagetype"));// photoType(1为GIF动图，2为拼图)
                            photo.setFileName(jsObject.getString("imageid"));
                            photo.setVideoGroupType(jsObject.getIntValue("cateid"));
                            photo.setVideoGroupId(jsObject.getLongValue("showid"));
                            photo.setVideoId(jsObject.getString("encodeVid"));
                            photo.setQuality(jsObject.getIntValue("quality"));
                            photo.setTime(jsObject.getLongValue("createtime"));
                            photo.setStartTime(jsObject.getLongValue("starttime"));
                            photo.setEndTime(jsObject.getLongValue("endtime"));
                            photo.setEditContent(jsObject.getString("text"));
                            photo.setIsEdit(jsObject.getIntValue("edited"));// 是否编辑过
                            photo.setLimit(jsObject.getIntValue("limit"));
                            photo.setServerUrl(jsObject.getString("imageUrl"));
                            photo.setVideoName(jsObject.getString("catename"));// 视频名称
                            photo.setVideoEpisodeCollected(jsObject.getString("title"));// 剧集名称
                            photo.setGifAnimationTime(jsObject.getIntValue("rate"));// 动图播放一整轮所需要的时间
                            photo.setGifPhotoCount(jsObject.getIntValue("num"));// GIF按照rate时间播放的帧数
                            photo.mGifUrl = jsObject.getString("gifUrl");
                            photo.width = jsObject.getIntValue("width");
                            photo.height = jsObject.getIntValue("height");
                            photo.praise = jsObject.getIntValue("praise");// 被赞次数
                            photo.playvv = jsObject.getIntValue("playvv");// PV：本图片总被播放次数
                            photo.mImageTitle = jsObject.getString("imageTitle");
                            photo.zipUrl = jsObject.getString("zipUrl");
                            PhotoEditUtil.squarePhotoList.add(photo);
                        }

                        // The adapter already holds this list, so notifying is enough to redraw
                        // the grid.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // 不支持TextureView或没有图片时，“看视频”隐藏
                        if (DeviceUtil.isAndroidSupportTextureView()
                                && PhotoEditUtil.squarePhotoList.size() > 0) {
                            tryButton.setVisibility(View.VISIBLE);
                        } else {
                            tryButton.setVisibility(View.GONE);
                        }
                        // The page and total from the paginator overwrite the 1 set by
                        // loadFirstPage, and onLoad compares them to decide whether another page
                        // exists.
                        JSONObject pageInfo = dataResult.getJSONObject("paginator");
                        // 当前页
                        mCurrentPage = pageInfo.getIntValue("page");
                        // 总页数
                        mTotalPage = pageInfo.getIntValue("total");
                        Log.d("dingding", "mCurrentPage==" + mCurrentPage
                                + "mTotalPage==" + mTotalPage);
                        AnalyticsAgent.trackExtendCustomEvent(mContext, "mapshow",
                                "enjoy_map", null, null, null);
                    }
                    refreshLayout.setRefreshing(false);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        }
    };

    /** 图片列表遇到错误时的监听 */
    private Response.ErrorListener photoListErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // A network error stops only the spinner and shows a toast; the list and mTotalPage
            // keep their previous values, while mCurrentPage stays at the 1 set by loadFirstPage.
            if (!isFinishing()) {// Activity未被销毁
                showToast(R.string.toast_network_unavailable);
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * 加载第一页
     */
    private void loadFirstPage() {
        // mCurrentPage is set to 1 before any reply arrives, and mImageId is sent only with this
        // first-page request.
        mCurrentPage = 1;
        final d request = new d(SokuApi
                .photoSquareUrl(mCurrentPage, mImageId), photoListListener, photoListErrorListener, (byte) 0);
        RequestManager.getInstance().add(request);
    }

    /** 更多图片的监听 */
    private Response.Listener<JSONObject> morePhotosListener =   new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            // Appends the next page without clearing. A reply whose code is not 1 steps
            // mCurrentPage back for a retry, while a successful reply takes page and total from
            // the paginator; in every case where the activity is not finishing the loading spinner
            // stops.
            if (!isFinishing()) {// Activity未被销毁
                if (response != null && response.getIntValue("code") == 1) {// 获取数据成功
                    DebugLog.log("dingding",
                            "JsonString==" + response.toJSONString());
                    JSONObject dataResult = response.getJSONObject("data");
                    JSONArray infoList = dataResult.getJSONArray("datas");
                    // An empty or missing "datas" on a successful reply leaves mCurrentPage at the
                    // advanced value and leaves mTotalPage unchanged.
                    if (infoList != null && infoList.size() > 0) {
                        for (int i = 0; i < infoList.size(); i++) {
                            PhotoInfo photo = new PhotoInfo();
                            JSONObject jsObject = infoList.getJSONObject(i);
                            photo.setPhotoType(jsObject.getIntValue("imagetype"));
                            photo.setFileName(jsObject.getString("imageid"));
                            photo.setVideoGroupType(jsObject.getIntValue("cateid"));
                            photo.setVideoGroupId(jsObject.getLongValue("showid"));
                            photo.setVideoId(jsObject.getString("encodeVid"));
                            photo.setQuality(jsObject.getIntValue("quality"));
                            photo.setTime(jsObject.getLongValue("createtime"));
                            photo.setStartTime(jsObject.getLongValue("starttime"));
                            photo.setEndTime(jsObject.getLongValue("endtime"));
                            photo.setEditContent(jsObject.getString("text"));
                            photo.setIsEdit(jsObject.getIntValue("edited"));// 是否编辑过
                            photo.setLimit(jsObject.getIntValue("limit"));
                            photo.setServerUrl(jsObject.getString("imageUrl"));
                            photo.setVideoName(jsObject.getString("catename"));// 视频名称
                            photo.setVideoEpisodeCollected(jsObject.getString("title"));// 剧集名称
                            photo.setGifAnimationTime(jsObject.getIntValue("rate"));// 动图播放一整轮所需要的时间
                            photo.setGifPhotoCount(jsObject.getIntValue("num"));// GIF按照rate时间播放的帧数
                            photo.mGifUrl = jsObject.getString("gifUrl");
                            photo.width = jsObject.getIntValue("width");
                            photo.height = jsObject.getIntValue("height");
                            photo.praise = jsObject.getIntValue("praise");// 被赞次数
                            photo.playvv = jsObject.getIntValue("playvv");// PV：本图片总被播放次数
                            photo.mImageTitle = jsObject.getString("imageTitle");
                            photo.zipUrl = jsObject.getString("zipUrl");
                            PhotoEditUtil.squarePhotoList.add(photo);
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        JSONObject pageInfo = dataResult.getJSONObject("paginator");
                        // 当前页
                        mCurrentPage = pageInfo.getIntValue("page");
                        // 总页数
                        mTotalPage = pageInfo.getIntValue("total");
                    }
                    refreshLayout.setLoading(false);
                } else {
                    mCurrentPage--;
                    refreshLayout.setLoading(false);
                }
            }
        }
    };

    /** 更多图片发生错误时的监听 */
    private Response.ErrorListener morePhotosErrorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!isFinishing()) {// Activity未被销毁
                // This undoes the increment made in onLoad before the request went out, so the
                // next pull-up asks for the same page again.
                mCurrentPage--;
                showToast(R.string.toast_network_unavailable);
                refreshLayout.setLoading(false);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The back button finishes the activity. The watch-video button prefers the most recent
        // play-history entry that has a vid, falls back to the first photo's video, and does
        // nothing if neither one exists.
        switch (v.getId()) {
            case R.id.photo_back:
                finish();
                break;
            case R.id.photo_try:
                VideoInfo videoInfo = PlayHistoryDb.getMostRecentHistory();
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.vid)) {
                    ImageStats.trackVideoClick(mContext, videoInfo.vid);
                    Intent intent = new Intent(PhotoSquareActivity.this,
                            ImageVideoScreenAct.class);
                    // Both branches send the same five extras, filled either from VideoInfo or
                    // from the corresponding PhotoInfo fields, and isFull is always true.
                    intent.putExtra("isFull", true);
                    intent.putExtra("video_group_type",
                            videoInfo.mVideoGroupType);
                    intent.putExtra("video_group_id", videoInfo.mVideoGroupId);
                    intent.putExtra("video_group_name",
                            videoInfo.mVideoGroupName);
                    intent.putExtra("video_id", videoInfo.vid);
                    startActivity(intent);
                } else {
                    // 没有当前视频时，打开列表第一张图片对应的视频
                    if (PhotoEditUtil.squarePhotoList != null
                            && PhotoEditUtil.squarePhotoList.size() > 0) {
                        // Only the first photo is checked; if it has no video id, the later photos
                        // are not tried.
                        PhotoInfo photoInfo = PhotoEditUtil.squarePhotoList
                                .get(0);
                        if (photoInfo != null
                                && !TextUtils.isEmpty(photoInfo.getVideoId())) {
                            ImageStats.trackVideoClick(mContext,
                                    photoInfo.getVideoId());
                            Intent intent = new Intent(
                                    PhotoSquareActivity.this,
                                    ImageVideoScreenAct.class);
                            intent.putExtra("isFull", true);
                            intent.putExtra("video_group_type",
                                    photoInfo.getVideoGroupType());
                            intent.putExtra("video_group_id",
                                    photoInfo.getVideoGroupId());
                            intent.putExtra("video_group_name",
                                    photoInfo.getVideoName());
                            intent.putExtra("video_id",
                                    photoInfo.getVideoId());
                            startActivity(intent);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the image fragment is showing, Back goes to its handleBack instead of closing the
        // activity.
        if (imageFragment.isShowing()) {
            imageFragment.handleBack();
        } else {
            super.onBackPressed();
        }
    }
}
