/*
 * Shows a dimmed bottom panel over the player with five share rows and a cancel button, and shares
 * the current video to the tapped platform. Construction inflates the rows and starts a background
 * load of platform items, which reaches animHandler as message 2 to tag each row with its item.
 * show() stops playback, logs the click and animates the panel in, then message 1 reveals the rows
 * one at a time. A row tap checks network and availability, hides the panel, gathers title, image
 * and id, and calls shareVideo. setPlayerAct must come before show().
 */
package com.renvomex.videostore.player.view;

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

import com.baseproject.image.ImageLoader;
import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.LookChannelEntity;
import com.renvomex.videostore.entity.VideoBrief;
import com.renvomex.videostore.entity.VideoShareEntity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.share.PlatType;
import com.renvomex.videostore.service.share.PlatformItem;
import com.renvomex.videostore.service.share.ShareManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.waterfallflow.ImageVideoScreenAct;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SmallBottomShareView extends FrameLayout implements View.OnClickListener {

    private final static String TAG = SmallBottomShareView.class.getSimpleName();
    /**
     * Must be set before show(), which calls getPageName() on it before any null check; later code
     * reads its mode flag, player delegate, plugin and group fields.
     */
    private BasePlayerAct playerAct = null;

    private RelativeLayout shareContainer = null;
    private ImageView wechatMomentsIcon = null;
    private ImageView sinaWeiboIcon = null;
    private ImageView qqIcon = null;
    private ImageView wechatIcon = null;
    private ImageView qzoneIcon = null;
    private TextView wechatMomentsText = null;
    private TextView sinaWeiboText = null;
    private TextView qqText = null;
    private TextView wechatText = null;
    private TextView qzoneText = null;
    private RelativeLayout sinaWeiboLayout = null;
    private RelativeLayout wechatMomentsLayout = null;
    private RelativeLayout qqLayout = null;
    private RelativeLayout wechatLayout = null;
    private RelativeLayout qzoneLayout = null;
    private TextView cancelText = null;
    /**
     * Page name captured on every show() call and sent with each share-target analytics event.
     */
    private String playType;
    /**
     * Vid of the playing video, refreshed in show() only outside list-screen mode; detail-mode
     * lookups and analytics read it, so in list-screen mode it keeps whatever an earlier show()
     * stored.
     */
    private String currentVid = null;
    /**
     * True only when show() found the video playing and paused or released it; hideAnimated reads
     * it to decide whether to toggle playback back on.
     */
    private boolean pausedOnShow = false;
    /**
     * Replaced as a whole by the loader callback and read by message 2 on the handler's thread;
     * rows stay untagged until that message runs.
     */
    private List<PlatformItem> shareTargets = new ArrayList<PlatformItem>();

    public SmallBottomShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SmallBottomShareView(Context context) {
        super(context);
        initViews();
    }

    public void setPlayerAct(BasePlayerAct playerAct) {
        this.playerAct = playerAct;
    }

    /**
     * The five rows in fixed order; each show() copies them into pendingLayouts once the container
     * has animated in.
     */
    private List<RelativeLayout> platformLayouts = new ArrayList<RelativeLayout>();

    @SuppressWarnings("deprecation")
    private void initViews() {
        // attachToRoot is true, so the inflated children become children of this FrameLayout and
        // the findViewById calls below resolve against them.
        LayoutInflater.from(getContext()).inflate(R.layout.small_bottom_share_view, this, true);
        // The dim background covers the area around the panel; touches there reach onTouchEvent
        // and close the panel.
        setBackgroundResource(R.color.half_tran_black);
        shareContainer = (RelativeLayout) findViewById(R.id.rl_share_view);

        wechatIcon = (ImageView) findViewById(R.id.iv_wechat);
        wechatMomentsIcon = (ImageView) findViewById(R.id.iv_wechatmoments);
        qqIcon = (ImageView) findViewById(R.id.iv_qq);
        qzoneIcon = (ImageView) findViewById(R.id.iv_qzone);
        sinaWeiboIcon = (ImageView) findViewById(R.id.iv_sinaweibo);

        cancelText = (TextView) findViewById(R.id.tv_share_cancel);
        wechatText = (TextView) findViewById(R.id.tv_wechat);
        wechatMomentsText = (TextView) findViewById(R.id.tv_wechatmoments);
        qqText = (TextView) findViewById(R.id.tv_qq);
        qzoneText = (TextView) findViewById(R.id.tv_qzone);
        sinaWeiboText = (TextView) findViewById(R.id.tv_sinaweibo);

        wechatLayout = (RelativeLayout) findViewById(R.id.rl_wechat);
        wechatMomentsLayout = (RelativeLayout) findViewById(R.id.rl_wechatmoments);
        qqLayout = (RelativeLayout) findViewById(R.id.rl_qq);
        qzoneLayout = (RelativeLayout) findViewById(R.id.rl_qzone);
        sinaWeiboLayout = (RelativeLayout) findViewById(R.id.rl_sinaweibo);

        // All row taps go to onClick, which finds the platform through the row's tag; until
        // message 2 has tagged a row, a tap on it does nothing past the network check.
        wechatLayout.setOnClickListener(this);
        wechatMomentsLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        sinaWeiboLayout.setOnClickListener(this);

        platformLayouts.clear();
        platformLayouts.add(wechatLayout);
        platformLayouts.add(wechatMomentsLayout);
        platformLayouts.add(qqLayout);
        platformLayouts.add(qzoneLayout);
        platformLayouts.add(sinaWeiboLayout);

        // Cancel closes with hideAnimated, so playback paused by show() resumes.
        cancelText.setOnClickListener(this);

        // Started from every constructor, so the platform list begins loading before the first
        // show().
        loadShareList();
    }

    /**
     * 在后台线程加载分享平台列表，加载完成后刷新平台图标
     */
    public void loadShareList() {
        ListUtils.clear(shareTargets);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The callback touches no views: it swaps the list and posts message 2, so the row
                // updates run on animHandler's thread, the one that built this view.
                ShareManager sm = new ShareManager();
                sm.loadPlatforms(getContext(), new ShareManager.ShareCallback() {
                    @Override
                    public void onPlatformsLoaded(List<PlatformItem> platforms) {
                        shareTargets = platforms;
                        animHandler.sendEmptyMessage(2);
                    }
                });
            }
        })).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_cancel:
                hideAnimated();
                break;

            case R.id.rl_wechat:
            case R.id.rl_qq:
            case R.id.rl_sinaweibo:
            case R.id.rl_wechatmoments:
            case R.id.rl_qzone:
                // 点击分享时先判断网络状态

                if (!CommonUtil.isNetworkAvailable()) {
                    this.playerAct.showToast(getResources().getString(R.string.no_network_share_failed));
                    return;
                }

                // Cleared when the tapped platform is reported unavailable; then the panel stays
                // open and nothing is shared.
                boolean hide = true;
                PlatformItem item = (PlatformItem) v.getTag();
                if (item == null) {
                    return;
                }
                if (this.playerAct != null) {
                    // Each branch logs a share with a platform code (Wechat 1, WechatMoments 2, QQ
                    // 3, QZone 4, SinaWeibo 5), taking the vid from the list item tag in
                    // list-screen mode and from currentVid otherwise. An item whose selected flag
                    // is false gets a not-installed toast; otherwise hide() starts, which unlike
                    // hideAnimated leaves playback paused. E.g. a QQ tap with selected false logs
                    // code 3, shows the toast and stops at the check after the branches.
                    if (PlatType.SinaWeibo.name().equals(item.platform.getName())) {

                        if ((this.playerAct).isListViewSmallScreen) {
                            VideoBrief video = (VideoBrief) playerAct.playerView.getTag(R.id.tag_first);
                            if (video != null) {
                                AnalyticsTracker.trackShareToApp(playerAct, video.encodeVid, 5, playType);
                            }
                        } else {
                            AnalyticsTracker.trackShareToApp(playerAct, currentVid, 5, playType);
                        }

                        if (!item.selected) {
                            this.playerAct.showToast("未安装微博");
                            hide = false;
                        } else {
                            hide();
                        }

                    } else if (PlatType.Wechat.name().equals(item.platform.getName())) {
                        if ((this.playerAct).isListViewSmallScreen) {
                            VideoBrief video = (VideoBrief) playerAct.playerView.getTag(R.id.tag_first);
                            if (video != null) {
                                AnalyticsTracker.trackShareToApp(playerAct, video.encodeVid, 1, playType);
                            }
                        } else {
                            AnalyticsTracker.trackShareToApp(playerAct, currentVid, 1, playType);
                        }

                        if (!item.selected) {
                            this.playerAct.showToast("未安装微信");
                            hide = false;
                        } else {
                            hide();
                        }

                    } else if (PlatType.WechatMoments.name().equals(item.platform.getName())) {
                        if ((this.playerAct).isListViewSmallScreen) {
                            VideoBrief video = (VideoBrief) playerAct.playerView.getTag(R.id.tag_first);
                            if (video != null) {
                                AnalyticsTracker.trackShareToApp(playerAct, video.encodeVid, 2, playType);
                            }
                        } else {
                            AnalyticsTracker.trackShareToApp(playerAct, currentVid, 2, playType);
                        }

                        if (!item.selected) {
                            this.playerAct.showToast("未安装微信");
                            hide = false;
                        } else {
                            hide();
                        }

                    } else if (PlatType.QQ.name().equals(item.platform.getName())) {
                        if ((this.playerAct).isListViewSmallScreen) {
                            VideoBrief video = (VideoBrief) playerAct.playerView.getTag(R.id.tag_first);
                            if (video != null) {
                                AnalyticsTracker.trackShareToApp(playerAct, video.encodeVid, 3, playType);
                            }
                        } else {
                            AnalyticsTracker.trackShareToApp(playerAct, currentVid, 3, playType);
                        }

                        if (!item.selected) {
                            this.playerAct.showToast("未安装QQ");
                            hide = false;
                        } else {
                            hide();
                        }

                    } else if (PlatType.QZone.name().equals(item.platform.getName())) {
                        if ((this.playerAct).isListViewSmallScreen) {
                            VideoBrief video = (VideoBrief) playerAct.playerView.getTag(R.id.tag_first);
                            if (video != null) {
                                AnalyticsTracker.trackShareToApp(playerAct, video.encodeVid, 4, playType);
                            }
                        } else {
                            AnalyticsTracker.trackShareToApp(playerAct, currentVid, 4, playType);
                        }
                        if (!item.selected) {
                            this.playerAct.showToast("未安装QQ");
                            hide = false;
                        } else {
                            hide();
                        }
                    } else {
                        // Any other platform name hides the panel without an analytics event and
                        // still goes on to share.
                        hide();
                    }
                }

                // From here the panel is already animating out; later failures show a toast, or
                // nothing at all when the list item tag is missing.
                if (this.playerAct == null || !hide) {
                    break;
                }

                String title = "";
                String mVid = "";
                String mImageUrl = "";
                String logo = "";

                // List-screen mode reads the VideoBrief stored on the player view; its logo fills
                // both the image and logo values, and a null tag ends the tap silently.
                if ((this.playerAct).isListViewSmallScreen) {

                    VideoBrief videoBrief = (VideoBrief) playerAct.playerView.getTag(R.id.tag_first);
                    if (videoBrief != null) {
                        title = videoBrief.title;
                        logo = videoBrief.logo;
                        mVid = videoBrief.encodeVid;
                        mImageUrl = videoBrief.logo;
                        // The caption is built from the act's group name, which only matters for
                        // the theme group type.
                        String mVideoGroupName = buildShareTitle(playerAct.videoGroupName);

                        // If the brief lacks title, image or vid, all three are replaced from the
                        // player's video info, and sharing goes ahead only when those three are
                        // all non-empty.
                        if (isAnyEmpty(title, mImageUrl, mVid)) {
                            if (hasVideoInfo()) {
                                title = playerAct.getMediaPlayerDelegate().videoInfo
                                        .getTitle();
                                logo = playerAct.getMediaPlayerDelegate().videoInfo.getimgUrl();
                                mVid = playerAct.getMediaPlayerDelegate().videoInfo.getVid();
                                if (isAnyEmpty(title, logo, mVid)) {
                                    this.playerAct.showToast("获取数据信息异常");
                                } else {
                                    shareVideo(item, title, mVideoGroupName, logo, mVid);
                                }
                            } else {
                                this.playerAct.showToast("获取数据信息异常");
                            }
                        } else {
                            shareVideo(item, title, mVideoGroupName, logo, mVid);
                        }
                    }
                } else {
                    // Outside list-screen mode, title, image url and share id come from VideoUtils
                    // lookups keyed by currentVid.
                    title = VideoUtils.getNameById(playerAct, currentVid);
                    String mVideoGroupName = playerAct.videoGroupName;
                    mVideoGroupName = buildShareTitle(mVideoGroupName);
                    mImageUrl = VideoUtils.getSubtitleById(playerAct, currentVid);
                    mVid = VideoUtils.getIdById(playerAct, currentVid);
                    // Any empty lookup sends all three to the player's video info; an empty live
                    // image url then falls back to the download record for that vid before the
                    // final check.
                    if (isAnyEmpty(title, mImageUrl, mVid)) {
                        if (hasVideoInfo()) {
                            title = playerAct.getMediaPlayerDelegate().videoInfo.getTitle();
                            mVid = playerAct.getMediaPlayerDelegate().videoInfo.getVid();
                            mImageUrl = playerAct.getMediaPlayerDelegate().videoInfo.getimgUrl();
                            //获取分享用的图片，优先使用实时获取的，如果没有获取到为null，则使用下载管理的
                            if (TextUtils.isEmpty(mImageUrl)) {
                                mImageUrl = DownloadManager.getInstance().getDownloadInfo(mVid).imgUrl;
                            }
                            DebugLog.debug("sharedev", "title==" + title + "groupName==" + mVideoGroupName + "logo==" + mImageUrl + "vid==" + mVid + "logo16_9==" + playerAct.getMediaPlayerDelegate().videoInfo.getItem_img_16_9());

                            if (isAnyEmpty(title, mImageUrl, mVid)) {
                                this.playerAct.showToast("获取数据信息异常");
                            } else {
                                shareVideo(item, title, mVideoGroupName, mImageUrl, mVid);
                            }
                        } else {
                            this.playerAct.showToast("获取数据信息异常");
                        }
                    } else {
                        shareVideo(item, title, mVideoGroupName, mImageUrl, mVid);
                    }
                }
                break;
        }
    }

    /**
     * 分享
     *
     * @param item        分享类型
     * @param title       标题
     * @param groupName   视频信息组标题
     * @param logo        分享图
     * @param vid         分享视频id
     */
    private void shareVideo(PlatformItem item, String title, String groupName, String logo, String vid) {
        DebugLog.debug("sharedev", "title==" + title + "groupName==" + groupName + "logo==" + logo + "vid==" + vid);
        ShareManager shareManager = new ShareManager();
        // Builds the share record: first and last time are the same current timestamp, and group
        // type and id come from the player act when one is set.
        VideoShareEntity videoShareEntity = new VideoShareEntity();

        videoShareEntity.mTitle = title;
        videoShareEntity.mVid = vid;
        videoShareEntity.mImageUrl = logo;
        videoShareEntity.mFirstTime = System.currentTimeMillis();
        videoShareEntity.mLastTime = videoShareEntity.mFirstTime;
        if (playerAct != null) {
            videoShareEntity.mVideoGroupType = playerAct.videoGroupType;
            videoShareEntity.mVideoGroupId = playerAct.videoGroupId;
        }
        videoShareEntity.mVideoGroupName = groupName;

        // Looks up the image's disk-cache file by its url. A cached file is shared directly for
        // every platform except QZone; QZone, and any image without a cached file, is shared by
        // url.
        File imgFile = ImageLoader.getInstance().getDiscCache().get(logo);
        if (!TextUtils.equals(PlatType.QZone.name(), item.platform.getName())
                && imgFile.exists()) {
            //有缓存的图片，而且不是QZone，直接分享本地图片
            shareManager.shareVideoWithFile(item.platform, title, groupName, imgFile, vid, videoShareEntity);
        } else {
            shareManager.shareVideo(item.platform, title, groupName, logo, vid, videoShareEntity);
        }

    }

    /**
     * Checks each link of the chain so callers can read videoInfo fields without a null pointer.
     */
    private boolean hasVideoInfo() {
        return playerAct != null &&
                playerAct.getMediaPlayerDelegate() != null &&
                playerAct.getMediaPlayerDelegate().videoInfo != null;
    }

    /**
     * Only the 主题 group type puts the given title into the caption, inside 【】 after the fixed
     * prefix; 无类型, 电视剧 and every other type return the same fixed caption. E.g. title "Cats" with
     * type 主题 gives the prefix followed by 【Cats】.
     */
    private String buildShareTitle(String title) {
        String groupName = "";
        if (playerAct.videoGroupType == VideoType.VideoTypeMode.主题
                .getValue()) {
            groupName = "分享自搜库视频【" + title + "】";
        } else if (playerAct.videoGroupType == VideoType.VideoTypeMode.无类型
                .getValue()) {

            groupName = "分享自搜库视频";
        } else if (playerAct.videoGroupType == VideoType.VideoTypeMode.电视剧
                .getValue()) {
            groupName = "分享自搜库视频";

        } else {
            groupName = "分享自搜库视频";
        }
        return groupName;
    }

    /**
     * TextUtils.isEmpty is true for null or zero length, so a missing value and an empty one both
     * count.
     */
    private static boolean isAnyEmpty(String title, String logo, String id) {
        return TextUtils.isEmpty(title)
                || TextUtils.isEmpty(logo)
                || TextUtils.isEmpty(id);
    }


    /**
     * Any touch not consumed by a clickable child, such as one on the dim area, closes the panel
     * with resume; returning true keeps it from reaching the player beneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideAnimated();
        return true;
    }

    // 1: 随机逐个显示平台图标；2: 按平台列表刷新图标状态
    private Handler animHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 is cleared when the panel closes, so a pending message 2 still
            // refreshes the rows.
            switch (msg.what) {
                case 1:
                    // Reveals one random still-hidden row, removes it and schedules the next pass
                    // 100 ms later, stopping when none remain; five rows appear at 0, 100, 200,
                    // 300 and 400 ms after the first message.
                    if (pendingLayouts.size() > 0) {
                        RelativeLayout rl = pendingLayouts.get(new Random().nextInt(pendingLayouts.size()));
                        rl.setVisibility(View.VISIBLE);
                        ViewAnimator.animateItemIn(rl);
                        pendingLayouts.remove(rl);
                        animHandler.sendEmptyMessageDelayed(1, 100);
                    }

                    break;
                case 2:
                    // Tags each row with its platform item. Unavailable items get the grey icon
                    // variant and light text; available ones get the normal icon with text color
                    // left as it is. Items with other platform names are skipped, so their rows
                    // keep a null tag.
                    for (PlatformItem item : shareTargets) {
                        if (PlatType.SinaWeibo.name().equals(item.platform.getName())) {
                            sinaWeiboLayout.setTag(item);
                            if (!item.selected) {
                                sinaWeiboIcon.setImageResource(R.drawable.weibo4);
                                sinaWeiboText.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                sinaWeiboIcon.setImageResource(R.drawable.weibo3);
                            }
                        } else if (PlatType.Wechat.name().equals(item.platform.getName())) {
                            wechatLayout.setTag(item);
                            if (!item.selected) {
                                wechatIcon.setImageResource(R.drawable.weixin4);
                                wechatText.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                wechatIcon.setImageResource(R.drawable.weixin3);
                            }

                        } else if (PlatType.WechatMoments.name().equals(item.platform.getName())) {
                            wechatMomentsLayout.setTag(item);
                            if (!item.selected) {
                                wechatMomentsIcon.setImageResource(R.drawable.pengyouquan4);
                                wechatMomentsText.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                wechatMomentsIcon.setImageResource(R.drawable.pengyouquan3);
                            }
                        } else if (PlatType.QQ.name().equals(item.platform.getName())) {
                            qqLayout.setTag(item);
                            if (!item.selected) {
                                qqIcon.setImageResource(R.drawable.qq4);
                                qqText.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                qqIcon.setImageResource(R.drawable.qq3);
                            }
                        } else if (PlatType.QZone.name().equals(item.platform.getName())) {
                            qzoneLayout.setTag(item);
                            if (!item.selected) {
                                qzoneIcon.setImageResource(R.drawable.qqkongjian4);
                                qzoneText.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                qzoneIcon.setImageResource(R.drawable.qqkongjian3);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Rows not yet revealed in the current show; filled from platformLayouts when the container
     * animation ends and drained by message 1.
     */
    private List<RelativeLayout> pendingLayouts = new ArrayList<RelativeLayout>();

    public void show() {
        // Runs on every call, even while already visible, so the analytics page name follows the
        // latest call.
        playType = playerAct.getPageName();
        DebugLog.debug("sharedev", "playtype==" + playType);
        // Everything else happens only when the panel is not already visible, so a repeated show()
        // does not pause twice or restart the reveal.
        if (getVisibility() != View.VISIBLE) {
            // 点击分享按钮时停掉播放,播放器释放掉
            pausedOnShow = false;
            if (playerAct != null && playerAct.getMediaPlayerDelegate() != null) {
                if (playerAct.getMediaPlayerDelegate().isPlaying()) {
                    pausedOnShow = true;
                    // While loading or buffering the player is released rather than paused;
                    // otherwise the plugin's play/pause toggle pauses it.
                    if (playerAct.smallScreenPlugin.isLoadingOrBuffering()) {
                        playerAct.getMediaPlayerDelegate().release();
                    } else {
                        playerAct.smallScreenPlugin.toggleBottomPlayPause();
                    }

                }
            }
            // Logs the share-button click by mode: list-screen mode needs both view tags, the
            // image-video act logs play_map, and other acts pick a label by group type, appending
            // the group id for topic, series and shows. E.g. group id 42 with type 主题 logs
            // play_topic42.
            if ((playerAct).isListViewSmallScreen) {
                VideoBrief video = (VideoBrief) playerAct.playerView.getTag(R.id.tag_first);
                LookChannelEntity entity = (LookChannelEntity) playerAct.playerView.getTag(R.id.tag_second);
                if (video != null && entity != null) {

                    AnalyticsTracker.trackShareClick(getContext(), video.encodeVid, "refresh");
                }
            } else if ((playerAct instanceof ImageVideoScreenAct)) {
                if (playerAct != null) {
                    if (playerAct.getMediaPlayerDelegate() != null) {
                        currentVid = playerAct.getMediaPlayerDelegate().nowVid;
                        AnalyticsTracker.trackShareClick(getContext(), currentVid, "play_map");
                    }
                }
            } else {
                if (playerAct != null) {
                    if (playerAct.getMediaPlayerDelegate() != null) {
                        currentVid = playerAct.getMediaPlayerDelegate().nowVid;
                        if (playerAct.videoGroupType == VideoType.VideoTypeMode.主题.getValue()) {
                            AnalyticsTracker.trackShareClick(getContext(), currentVid, "play_topic" + playerAct.videoGroupId);
                        } else if (playerAct.videoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {
                            AnalyticsTracker.trackShareClick(getContext(), currentVid, "play_ugc");
                        } else if (playerAct.videoGroupType == VideoType.VideoTypeMode.电视剧.getValue()) {
                            AnalyticsTracker.trackShareClick(getContext(), currentVid, "play_series" + playerAct.videoGroupId);

                        } else {
                            AnalyticsTracker.trackShareClick(getContext(), currentVid, "play_shows" + playerAct.videoGroupId);
                        }
                    }
                }
            }


            // Rows start invisible so that message 1 can reveal them one by one after the
            // container animation.
            qqLayout.setVisibility(View.INVISIBLE);
            qzoneLayout.setVisibility(View.INVISIBLE);
            sinaWeiboLayout.setVisibility(View.INVISIBLE);
            wechatLayout.setVisibility(View.INVISIBLE);
            wechatMomentsLayout.setVisibility(View.INVISIBLE);

            setVisibility(View.VISIBLE);

            // The reveal begins only after the container has finished animating in, from a fresh
            // copy of all five rows.
            ViewAnimator.animateIn(shareContainer, new ViewAnimator.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    pendingLayouts.clear();
                    pendingLayouts.addAll(platformLayouts);
                    animHandler.sendEmptyMessage(1);
                }
            });
        }
    }

    /**
     * Full close used by cancel and outside touches: after the out animation it stops pending
     * reveals, hides the view and resumes playback that show() paused.
     */
    private void hideAnimated() {
        if (getVisibility() != View.GONE) {
            ViewAnimator.animateOut(shareContainer, new ViewAnimator.AnimationEndListener()

            {
                @Override
                public void onAnimationEnd() {
                    animHandler.removeMessages(1);
                    setVisibility(View.GONE);
                    if (playerAct != null) {
                        if (playerAct.getMediaPlayerDelegate() != null) {
                            // Resumes by toggling only when show() stopped playback and the player
                            // is not already playing.
                            if (pausedOnShow && !playerAct.getMediaPlayerDelegate().isPlaying()) {
                                playerAct.smallScreenPlugin.toggleBottomPlayPause();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Close used after a successful platform tap: same animation and cleanup as hideAnimated but
     * playback stays paused; pausedOnShow keeps its value until the next show() resets it.
     */
    public void hide() {
        if (getVisibility() != View.GONE) {
            ViewAnimator.animateOut(shareContainer, new ViewAnimator.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    animHandler.removeMessages(1);
                    setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Immediate close with no animation and no playback resume.
     */
    public void dismiss() {
        if (getVisibility() != View.GONE) {
            animHandler.removeMessages(1);
            setVisibility(View.GONE);
        }
    }
}
