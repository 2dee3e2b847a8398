/*
 * A bottom share panel for the history screen that loads the available share platforms on a
 * background thread. It then marks each of five platform entries as available or greyed out and
 * tags each with its PlatformItem. show() slides the panel in and then reveals the entries one at
 * a time in random order through handler message 1, while message 2 applies a newly loaded
 * platform list. A click on an entry checks the network and the item's selected flag, reports the
 * click, hides the panel and passes the bound video's title, vid and image to ShareManager. bind()
 * must supply the video before any entry is clicked.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.HistoryAct;
import com.renvomex.videostore.entity.VideoInfo;
import com.renvomex.videostore.entity.VideoShareEntity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.share.PlatType;
import com.renvomex.videostore.service.share.PlatformItem;
import com.renvomex.videostore.service.share.ShareManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.ListUtils;
import com.youku.analytics.AnalyticsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements OnClickListener so the five entry layouts and the cancel text all go to onClick,
 * which tells them apart by view id.
 */
public class HistoryShareView extends FrameLayout implements View.OnClickListener {

    /**
     * dimiss on touch out side
     */
    private boolean dismissOnTouch = true;

    /**
     * Set by bind(); onClick and reportShare read its fields without a null check, so bind() has
     * to run before an entry is clicked.
     */
    private VideoInfo videoInfo;
    /**
     * Sent unchanged as the "page" value of each share-click analytics event.
     */
    private String pageName;

    /**
     * The inflating context, cast in init; used for toasts and as the analytics context.
     */
    private HistoryAct activity;

    /**
     * 微信好友
     */
    private ImageView wechatIcon;

    /**
     * 微信朋友圈
     */
    private ImageView wechatMomentsIcon;

    /**
     * qq好友
     */
    private ImageView qqFriendIcon;

    /*
     * qq空间
     */
    private ImageView qqZoneIcon;

    /**
     * 新浪微博
     */
    private ImageView sinaIcon;

    private View smallscreenShareLine;

    /**
     * Its click hides the panel without sharing, and it hides even when dismissOnTouch is false.
     */
    private TextView shareCancelText;



    private TextView wechatText;
    private TextView wechatMomentsText;
    private TextView qqText;
    private TextView qqZoneText;
    private TextView sinaText;

    private RelativeLayout wechatLayout;
    private RelativeLayout wechatMomentslayout;
    private RelativeLayout qqLayout;
    private RelativeLayout qqZoneLayout;
    private RelativeLayout sinaLayout;

    /**
     * The sliding panel inside this dimmed full-size frame; show() and hide() animate it, while
     * visibility is set on the frame itself.
     */
    private RelativeLayout shareRoot = null;

    /**
     * Replaced as a whole by the list from ShareManager's callback, so it can refer to a different
     * object after each refresh.
     */
    private List<PlatformItem> shareList = new ArrayList<PlatformItem>();
    /**
     * The five entry layouts in fixed order; show() copies them into pendingLayouts to start each
     * reveal.
     */
    private List<RelativeLayout> platformLayouts = new ArrayList<RelativeLayout>();
    /**
     * Entries still hidden in the current reveal; message 1 removes one per step until the list is
     * empty.
     */
    private List<RelativeLayout> pendingLayouts = new ArrayList<RelativeLayout>();


    public HistoryShareView(Context context) {
        super(context);
        this.init(context);
    }

    public HistoryShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    /**
     * Only stores the references; nothing is redrawn, and the values are read later, when an entry
     * is clicked.
     */
    public void bind(VideoInfo mVideoInfo, String pageName) {
        this.videoInfo = mVideoInfo;
        this.pageName = pageName;
    }

    private void init(Context context) {
        // The cast means this view can only be built with a HistoryAct context; any other context
        // throws ClassCastException here.
        this.activity = (HistoryAct) context;

        // Inflating with attachToRoot true adds the layout as a child of this frame, so the
        // returned mView is this view itself.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.small_bottom_share_view, this, true);
        this.setBackgroundResource(R.color.half_tran_black);

        shareRoot = (RelativeLayout) mView.findViewById(R.id.rl_share_view);

        /**
         * 微信
         */
        wechatIcon = (ImageView) mView.findViewById(R.id.iv_wechat);

        /**
         * 微信朋友圈
         */
        wechatMomentsIcon = (ImageView) mView.findViewById(R.id.iv_wechatmoments);

        /**
         * qq好友
         */
        qqFriendIcon = (ImageView) mView.findViewById(R.id.iv_qq);

        /**
         * qq空间
         */
        qqZoneIcon = (ImageView) mView.findViewById(R.id.iv_qzone);


        /**
         * 新浪微博
         */
        sinaIcon = (ImageView) mView.findViewById(R.id.iv_sinaweibo);

        smallscreenShareLine = mView.findViewById(R.id.smallscreen_share_line);

        shareCancelText = (TextView) mView.findViewById(R.id.tv_share_cancel);


        wechatText = (TextView) mView.findViewById(R.id.tv_wechat);
        wechatMomentsText = (TextView) mView.findViewById(R.id.tv_wechatmoments);
        qqText = (TextView) mView.findViewById(R.id.tv_qq);
        qqZoneText = (TextView) mView.findViewById(R.id.tv_qzone);
        sinaText = (TextView) mView.findViewById(R.id.tv_sinaweibo);

        wechatLayout = (RelativeLayout) mView.findViewById(R.id.rl_wechat);
        wechatMomentslayout = (RelativeLayout) mView.findViewById(R.id.rl_wechatmoments);
        qqLayout = (RelativeLayout) mView.findViewById(R.id.rl_qq);
        qqZoneLayout = (RelativeLayout) mView.findViewById(R.id.rl_qzone);
        sinaLayout = (RelativeLayout) mView.findViewById(R.id.rl_sinaweibo);

        wechatLayout.setOnClickListener(this);
        wechatMomentslayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qqZoneLayout.setOnClickListener(this);
        sinaLayout.setOnClickListener(this);

        // Clearing first keeps the list at exactly five entries even if init ran again.
        platformLayouts.clear();
        platformLayouts.add(wechatLayout);
        platformLayouts.add(wechatMomentslayout);
        platformLayouts.add(qqLayout);
        platformLayouts.add(qqZoneLayout);
        platformLayouts.add(sinaLayout);

        shareCancelText.setOnClickListener(this);

        // Platform availability is fetched on every construction, so the entries keep their layout
        // defaults until message 2 is handled.
        refreshShareList();
    }

    public void refreshShareList() {

        ListUtils.clear(shareList);

        // Platform loading runs off the calling thread; the callback hands the result back through
        // the handler so the views are only changed on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShareManager mShareManager = new ShareManager();
                mShareManager.loadPlatforms(
                        HistoryShareView.this.getContext(), new ShareManager.ShareCallback() {
                            @Override
                            public void onPlatformsLoaded(List<PlatformItem> list) {
                                // The list reference is swapped before the message is posted, so
                                // case 2 iterates this list when it runs.
                                HistoryShareView.this.shareList = list;
                                HistoryShareView.this.handler.sendEmptyMessage(2);
                            }
                        });
            }
        }).start();

    }

    /**
     * Built by the no-argument Handler constructor during field initialisation, before the
     * constructor body calls init. It is therefore bound to the Looper of the thread that
     * constructs the view, and it exists by the time refreshShareList posts to it.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // show the pending platform entries one by one in random order
                    if (pendingLayouts.size() > 0) {
                        // Worked case: with all five entries pending, the first shows at once and
                        // the rest follow at 100 ms intervals, the last at about 400 ms; the
                        // message at about 500 ms finds the list empty and the chain stops.
                        Random rand = new Random();
                        int t = rand.nextInt(pendingLayouts.size());
                        RelativeLayout currentShowLayout = pendingLayouts.get(t);
                        currentShowLayout.setVisibility(View.VISIBLE);
                        ViewAnimator.popIn(currentShowLayout);
                        pendingLayouts.remove(currentShowLayout);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                    break;
                case 2:
                    // Each recognised platform tags its layout with the item, which onClick reads
                    // back. An unselected item gets the grey icon variant and a light grey label;
                    // a selected one gets the normal icon. Names that match none of the five
                    // PlatType values are ignored, and a layout with no matching item keeps a null
                    // tag.
                    for (PlatformItem platformItem : shareList) {
                        if (PlatType.SinaWeibo.name().equals(platformItem.platform.getName())) {
                            sinaLayout.setTag(platformItem);
                            if (!platformItem.selected) {
                                sinaIcon.setImageResource(R.drawable.weibo4);
                                sinaText.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                sinaIcon.setImageResource(R.drawable.weibo3);
                            }
                        } else if (PlatType.Wechat.name().equals(platformItem.platform.getName())) {
                            wechatLayout.setTag(platformItem);
                            if (!platformItem.selected) {
                                wechatIcon.setImageResource(R.drawable.weixin4);
                                wechatText.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                wechatIcon.setImageResource(R.drawable.weixin3);
                            }
                        } else if (PlatType.WechatMoments.name().equals(platformItem.platform.getName())) {
                            wechatMomentslayout.setTag(platformItem);
                            if (!platformItem.selected) {
                                wechatMomentsIcon.setImageResource(R.drawable.pengyouquan4);
                                wechatMomentsText.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                wechatMomentsIcon.setImageResource(R.drawable.pengyouquan3);
                            }
                        } else if (PlatType.QQ.name().equals(platformItem.platform.getName())) {
                            qqLayout.setTag(platformItem);
                            if (!platformItem.selected) {
                                qqFriendIcon.setImageResource(R.drawable.qq4);
                                qqText.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                qqFriendIcon.setImageResource(R.drawable.qq3);
                            }
                        } else if (PlatType.QZone.name().equals(platformItem.platform.getName())) {
                            qqZoneLayout.setTag(platformItem);
                            if (!platformItem.selected) {
                                qqZoneIcon.setImageResource(R.drawable.qqkongjian4);
                                qqZoneText.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                qqZoneIcon.setImageResource(R.drawable.qqkongjian3);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The five entry ids fall through to one shared branch, which tells platforms apart by the
        // tag's platform name rather than by view id.
        switch (v.getId()) {
            // 微信朋友圈
            case R.id.rl_wechatmoments:
                // 微信好友
            case R.id.rl_wechat:
                // 新浪微博
            case R.id.rl_sinaweibo:
                // QQ好友
            case R.id.rl_qq:
                // QQ空间
            case R.id.rl_qzone:

                // 网络不可用
                if (!CommonUtil.isNetworkAvailable()) {
                    this.activity.showToast(R.string.no_network_share_failed);
                    return;
                }

                // A null tag means the platform list had no item for this entry or has not been
                // applied yet, so the click does nothing.
                PlatformItem item = (PlatformItem) v.getTag();
                if (item == null) {
                    return;
                }
                // showTitle turns false when the tapped platform's item is not selected: a toast
                // is shown and both the hide and the share are skipped, although the click has
                // already been reported.
                boolean showTitle = true;
                if (PlatType.SinaWeibo.name().equals(item.platform.getName())) {
                    // Each platform reports its own "to" code: "1" Wechat, "2" WechatMoments, "3"
                    // QQ, "4" QZone, "5" SinaWeibo.
                    this.reportShare("5");
                    if (!item.selected) {
                        Toast.makeText(this.getContext(), "未安装微博", Toast.LENGTH_SHORT).show();
                        showTitle = false;
                    }
                } else if (PlatType.Wechat.name().equals(item.platform.getName())) {
                    this.reportShare("1");
                    if (!item.selected) {
                        Toast.makeText(this.getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                        showTitle = false;
                    }
                } else if (PlatType.WechatMoments.name().equals(item.platform.getName())) {
                    this.reportShare("2");
                    if (!item.selected) {
                        Toast.makeText(this.getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                        showTitle = false;
                    }
                } else if (PlatType.QQ.name().equals(item.platform.getName())) {
                    this.reportShare("3");
                    if (!item.selected) {
                        Toast.makeText(this.getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
                        showTitle = false;
                    }
                } else if (PlatType.QZone.name().equals(item.platform.getName())) {
                    this.reportShare("4");
                    if (!item.selected) {
                        Toast.makeText(this.getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
                        showTitle = false;
                    }
                }

                if (showTitle && this.dismissOnTouch && this.getVisibility() != View.GONE) {
                    ViewAnimator.animateHide(shareRoot, new ViewAnimator.AnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            // Clearing the reveal messages drops any remaining reveal steps. A
                            // platform-list update that has not run yet is kept.
                            HistoryShareView.this.handler.removeMessages(1);
                            HistoryShareView.this.setVisibility(View.GONE);
                        }
                    });
                }

                // 准备数据
                if (showTitle) {
                    // Only the VideoTypeMode value tested first puts the group name, in brackets,
                    // after the fixed share text; every other group type uses the fixed text
                    // alone.
                    String title = videoInfo.title;
                    String mVideoGroupName = videoInfo.mVideoGroupName;
                    if (videoInfo.mVideoGroupType == VideoType.VideoTypeMode.主题.getValue()) {
                        mVideoGroupName = "分享自搜库视频" + "【" + mVideoGroupName + "】";
                    } else if (videoInfo.mVideoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {
                        mVideoGroupName = "分享自搜库视频";
                    } else if (videoInfo.mVideoGroupType == VideoType.VideoTypeMode.电视剧.getValue()) {
                        mVideoGroupName = "分享自搜库视频";
                    } else {
                        mVideoGroupName = "分享自搜库视频";
                    }

                    String imageURL = videoInfo.imageURL;
                    String vid = videoInfo.vid;
                    // Title, imageURL and vid must all be non-empty; otherwise nothing is shared
                    // and the activity shows an error toast.
                    boolean missingInfo = TextUtils.isEmpty(title) || TextUtils.isEmpty(imageURL) || TextUtils.isEmpty(vid);
                    if (!missingInfo) {
                        ShareManager mShareManager = new ShareManager();
                        VideoShareEntity mHistoryShareEntity = new VideoShareEntity();
                        mHistoryShareEntity.mTitle = title;
                        mHistoryShareEntity.mVid = vid;
                        mHistoryShareEntity.mImageUrl = imageURL;
                        // First and last times come from one clock read, so they are equal.
                        mHistoryShareEntity.mFirstTime = mHistoryShareEntity.mLastTime = System.currentTimeMillis();
                        mHistoryShareEntity.mVideoGroupType = videoInfo.mVideoGroupType;
                        mHistoryShareEntity.mVideoGroupId = videoInfo.mVideoGroupId;
                        mHistoryShareEntity.mVideoGroupName = mVideoGroupName;
                        // If the cover image is already in the image loader's disk cache, the file
                        // is shared instead of the URL; QZone always gets the URL even when the
                        // file exists.
                        File file = ImageLoader.getInstance().getDiskCache().getFile(imageURL);
                        if (!TextUtils.equals(PlatType.QZone.name(), item.platform.getName()) && file.exists()) {
                            mShareManager.shareVideoWithFile(item.platform, title, mVideoGroupName, file,
                                vid, mHistoryShareEntity);
                        } else {
                            mShareManager.shareVideo(item.platform, title, mVideoGroupName, imageURL,
                                vid, mHistoryShareEntity);
                        }
                    } else {
                        this.activity.showToast("获取数据信息异常");
                    }
                }
                break;
            // 取消
            case R.id.tv_share_cancel:
                this.hide();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any event that reaches this frame, meaning one no child consumed, starts a hide.
        // Returning true consumes every event, even when dismissOnTouch is false, so nothing
        // behind the backdrop receives it.
        if (this.dismissOnTouch) {
            this.hide();
        }
        return true;
    }

    public void show() {
        // A second call while visible is ignored, so a reveal in progress is not restarted.
        if (this.getVisibility() == View.VISIBLE) {
            return;
        } else {
            // INVISIBLE rather than GONE keeps each entry's space in the layout, so the panel size
            // stays fixed while entries pop in.
            qqLayout.setVisibility(View.INVISIBLE);
            qqZoneLayout.setVisibility(View.INVISIBLE);
            sinaLayout.setVisibility(View.INVISIBLE);
            wechatLayout.setVisibility(View.INVISIBLE);
            wechatMomentslayout.setVisibility(View.INVISIBLE);

            this.setVisibility(View.VISIBLE);
            ViewAnimator.animateShow(shareRoot, new ViewAnimator.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    // The reveal starts only after the slide-in animation ends, and refilling from
                    // platformLayouts queues all five entries every time.
                    pendingLayouts.clear();
                    pendingLayouts.addAll(platformLayouts);
                    handler.sendEmptyMessage(1);
                }
            });
        }
    }

    private void hide() {
        if (this.getVisibility() != View.GONE) {
            ViewAnimator.animateHide(shareRoot, new ViewAnimator.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    // The same teardown as after a share: the reveal chain is cut before the frame
                    // goes GONE.
                    HistoryShareView.this.handler.removeMessages(1);
                    HistoryShareView.this.setVisibility(View.GONE);
                }
            });
        }
    }

    private void reportShare(String to) {
        // The extras carry the video id, the platform code and the page name, and are sent under
        // fixed event names.
        HashMap<String, String> extend = new HashMap<String, String>();
        extend.put("svid", videoInfo.vid);
        extend.put("to", to);
        extend.put("page", this.pageName);

        AnalyticsAgent.pageClick(activity, "toclick", "share_toapp", null, null, null, extend);
    }
}
