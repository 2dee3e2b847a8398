/*
 * Builds the full-screen player's top toolbar with back, definition, lock and share buttons, and
 * two popups: a definition list and five share-platform icons. The constructor inflates everything
 * and starts a background thread that loads share platforms; its callback stores them in
 * shareTargets and posts message 1 to messageHandler, which tags each icon with its PlatformItem
 * and picks its drawable. Opening a popup cancels the controller's auto-hide, and the popup's
 * dismissal schedules it again through continueAction2. A share-button press records currentVid,
 * and a later icon tap reads it, gathers title, image URL and vid, and passes them to
 * shareToPlatform.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.entity.VideoBrief;
import com.renvomex.videostore.entity.VideoShareEntity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.player.adapter.DefinitionListAdapter;
import com.renvomex.videostore.player.control.ControlVisibility;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.PlayerUtil;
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

/**
 * 播放界面顶端工具条,属于可隐藏的view
 */
public class PluginFullScreenTopView extends LinearLayout implements View.OnClickListener{

    private static final String TAG = PluginFullScreenTopView.class.getSimpleName();
    /**
     * Controller whose auto-hide is cancelled by resetHideTimer when a popup opens and scheduled
     * again by continueAction2 when it closes; every use is null-checked, so without it the bar
     * simply stays as it is.
     */
    private ControlVisibility playerController = null;
    /**
     * Gives access to the hosting activity and the media player delegate; the back, lock and share
     * paths read their state (lock flag, list-item tag, group type and id) through it.
     */
    private FullScreenPlayOverlay playerPlugin = null;
    private TextView titleView = null;
    private ImageView definitionButton = null;
    private ImageView lockButton = null;
    private ImageView shareButton = null;
    private ImageView wechatMomentsView = null;
    private ImageView sinaWeiboView = null;
    private ImageView qqView = null;
    private ImageView wechatView = null;
    private ImageView qzoneView = null;

    /**
     * Created once in the constructor and only shown or dismissed afterwards; its dismiss listener
     * clears the definition button's selected state.
     */
    private PopupWindow definitionPopup = null;
    /**
     * Holds shareView; a tap on any share icon dismisses it before sharing starts.
     */
    private PopupWindow sharePopup = null;
    private ListView definitionListView = null;
    private View shareView = null;
    private DefinitionListAdapter playerState = null;

    private ImageView backButton = null;
    /**
     * Written only when the share button is pressed in full-screen mode with video data, and read
     * by the later icon tap, so the vid shared is the one current when the popup was opened.
     */
    private String currentVid = null;
    /**
     * Only its size is read, to choose the popup's horizontal offset: more than one entry shifts
     * it 40dp left of the share button, otherwise 90dp.
     */
    private ArrayList<String> shareItems = new ArrayList<String>();
    /**
     * Replaced wholesale by the list from the background loader; messageHandler reads it on
     * message 1 to bind the icons.
     */
    List<PlatformItem> shareTargets = new ArrayList<PlatformItem>();

    /**
     * Inflates the bar into this layout, wires its buttons, builds both popups off-window, and
     * starts the platform load, so the share icons have no PlatformItem tag until that load
     * reports back.
     */
    public PluginFullScreenTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.plugin_fullscreen_top_view, this,
                true);
        backButton =  (ImageView) view.findViewById(R.id.player_back_btn_left);
        titleView = (TextView) view.findViewById(R.id.plugin_fullscreen_top_view_title);
        definitionButton = (ImageView) view.findViewById(R.id.fullscreen_top_definition_btn);
        lockButton = (ImageView) view.findViewById(R.id.plugin_fullscreen_top_lock_btn);
        shareButton = (ImageView) view.findViewById(R.id.plugin_fullscreen_top_share_btn);

        // Giving the root view a click listener makes the whole bar clickable, so taps on its
        // empty areas are consumed here and fall to the default branch of onClick, which does
        // nothing.
        view.setOnClickListener(this);

        backButton.setOnClickListener(this);
        definitionButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);


        // Inflated with no parent because the view becomes the popup's content rather than part of
        // this bar.
        View continer = LayoutInflater.from(context).inflate(R.layout.fullscreen_top_definition_view, null);
        definitionListView = (ListView)continer.findViewById(R.id.top_definition_view_listview);

        definitionPopup = new PopupWindow(continer, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        // A transparent background together with setOutsideTouchable lets a tap outside the popup
        // dismiss it, which then runs the listener below.
        definitionPopup.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        definitionPopup.setOutsideTouchable(true);
        definitionPopup.setTouchable(true);
        definitionPopup.setFocusable(true);
        // Runs on every dismissal, whether by an outside tap or by code, undoing the selected
        // state set when the popup was shown and restarting the auto-hide that the opening click
        // cancelled.
        definitionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public final void onDismiss() {
                if (definitionButton != null) {
                    definitionButton.setSelected(false);
                    PluginFullScreenTopView.this.continueAction2();
                }
            }
        });


        // Inflated without a parent for use as the share popup's content; each icon is looked up
        // here and later receives its PlatformItem as its tag.
        shareView = LayoutInflater.from(context).inflate(R.layout.fullscreen_top_share_view, null);
        wechatMomentsView = (ImageView)shareView.findViewById(R.id.iv_wechatmoments);
        sinaWeiboView = (ImageView)shareView.findViewById(R.id.iv_sinaweibo);
        wechatView = (ImageView)shareView.findViewById(R.id.iv_wechat);
        qqView = (ImageView)shareView.findViewById(R.id.iv_qq);
        qzoneView = (ImageView)shareView.findViewById(R.id.iv_qzone);

        // All five icons share this view's onClick, which tells them apart by id and reads the
        // platform from the icon's tag.
        wechatMomentsView.setOnClickListener(this);
        sinaWeiboView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        qqView.setOnClickListener(this);
        qzoneView.setOnClickListener(this);


        sharePopup = new PopupWindow(shareView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        sharePopup.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        sharePopup.setOutsideTouchable(true);
        sharePopup.setTouchable(true);
        sharePopup.setFocusable(true);
        // Same pattern as the definition popup: clears the share button's selected state and
        // restarts auto-hide.
        sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public final void onDismiss() {
                if (shareButton != null) {
                    shareButton.setSelected(false);
                    PluginFullScreenTopView.this.continueAction2();
                }
            }
        });


        ListUtils.prepare(shareTargets);
        // Platform loading runs off the calling thread; the callback does not touch views directly
        // but posts message 1 to messageHandler, which was created while this view was being built
        // and so handles it on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShareManager shareManager = new ShareManager();
                shareManager.loadPlatforms(getContext(), new ShareManager.ShareCallback() {
                    @Override
                    public void onPlatformsLoaded(List<PlatformItem> platforms) {
                        // Assigned on the loader's thread before the message is sent, so
                        // handleMessage sees the new list when it runs.
                        shareTargets = platforms;
                        messageHandler.sendEmptyMessage(1);
                    }
                });
            }
        }).start();
    }

    /**
     * Cancels the controller's auto-hide so the toolbar stays visible while a popup is open or a
     * button is being used; continueAction2 is its counterpart.
     */
    private void resetHideTimer() {
        if (playerController != null) {
            playerController.cancelAutoHide();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.player_back_btn_left:
                // With a delegate present the activity leaves full screen through goSmall; with a
                // plugin but no delegate it calls goBack instead.
                if (playerPlugin != null && playerPlugin.mMediaPlayerDelegate != null) {
                    playerPlugin.getActivity().goSmall();
                } else if (playerPlugin != null) {
                    playerPlugin.getActivity().goBack();
                }
                break;
            case R.id.fullscreen_top_definition_btn:
                resetHideTimer();
                if (!definitionPopup.isShowing()) {
                    // The popup drops below the definition button, shifted 22dp to the left and
                    // 10dp down; an already showing popup is left alone.
                    definitionPopup.showAsDropDown(definitionButton, -CommonUtil.dpToPx(getContext(),22.0f), CommonUtil.dpToPx(getContext(),10.0f));
                    definitionButton.setSelected(true);
                }
                break;
            case R.id.plugin_fullscreen_top_lock_btn :
                resetHideTimer();
                if (playerPlugin != null) {
                    // Toggles the activity's lock flag: unlocking restores the default
                    // orientation, locking forces landscape from the current rotation and then
                    // disables orientation changes.
                    if (playerPlugin.getActivity().isVideoLock) {
                        playerPlugin.getActivity().isVideoLock = false;
                        lockButton.setImageResource(R.drawable.bofang_suo1);
                        PlayerUtil.setDefaultOrientation(playerPlugin.getActivity());
                    } else {
                        playerPlugin.getActivity().isVideoLock = true;
                        lockButton.setImageResource(R.drawable.bofang_suo2);
                        PlayerUtil.setLandscapeByRotation(playerPlugin.getActivity());
                        playerPlugin.getActivity().setOrientionDisable();
                    }
                }
                break;
            case R.id.plugin_fullscreen_top_share_btn :
                resetHideTimer();

                //首页小屏播放时，分享对应的数据
                if (playerPlugin != null && playerPlugin.getActivity().isListViewSmallScreen) {
                    VideoBrief videoBrief = (VideoBrief) playerPlugin.getActivity().listItemView.getTag(R.id.tag_first);
                    if (videoBrief != null) {
                        AnalyticsTracker.trackShareClick(getContext(), videoBrief.encodeVid, "play_bigscreen");
                    }
                } else if (playerPlugin != null && playerPlugin.getActivity() instanceof ImageVideoScreenAct) { //图片视频大屏播放时，分享对应的数据
                    if (playerPlugin != null && playerPlugin.hasVideoData()) {
                        // currentVid is stored here so the share icon tap that follows uses the
                        // same vid; in small-screen mode it is not updated and the list item's
                        // VideoBrief is used instead.
                        currentVid = playerPlugin.mMediaPlayerDelegate.nowVid;
                        AnalyticsTracker.trackShareClick(getContext(), currentVid, "play_map");
                    }
                } else { //点播大屏播放时
                    if (playerPlugin != null && playerPlugin.hasVideoData()) {
                        currentVid = playerPlugin.mMediaPlayerDelegate.nowVid;
                        AnalyticsTracker.trackShareClick(getContext(), currentVid, "play_bigscreen");
                    }
                }
                // Both branches anchor the popup 10dp below the share button; only the horizontal
                // shift differs, decided by the size of shareItems.
                if (!sharePopup.isShowing()) {
                    if (shareItems.size() > 1) {
                        sharePopup.showAsDropDown(shareButton, -CommonUtil.dpToPx(getContext(),40.0f), CommonUtil.dpToPx(getContext(),10.0f));
                        shareButton.setSelected(true);
                    } else {
                        sharePopup.showAsDropDown(shareButton, -CommonUtil.dpToPx(getContext(),90.0f), CommonUtil.dpToPx(getContext(),10.0f));
                        shareButton.setSelected(true);
                    }
                }
                break;

            case R.id.iv_wechat:
            case R.id.iv_qq:
            case R.id.iv_sinaweibo:
            case R.id.iv_wechatmoments:
            case R.id.iv_qzone:
                // The popup is closed first so that it is gone even when the network check below
                // fails.
                if (sharePopup != null && sharePopup.isShowing()) {
                    sharePopup.dismiss();
                }
                // With no network only a toast is shown and nothing else in this block runs.
                if( !CommonUtil.isNetworkAvailable()) {
                    playerPlugin.getActivity().showToast((CharSequence)(this.getResources().getString(R.string.no_network_share_failed)));
                } else {
                    // The tag is the PlatformItem set by messageHandler; before the platform load
                    // has finished it is null and the tap does nothing further.
                    PlatformItem platform = (PlatformItem) v.getTag();
                    if (platform != null && playerPlugin != null && playerPlugin.getActivity() != null) {
                        // Stays true unless the matching platform item is not selected; a platform
                        // whose name matches none of the five branches is shared without any
                        // check.
                        boolean isInstaryed = true;
                        // Each branch logs a share-to-app event with its own code, taking the vid
                        // from the list item's VideoBrief in small-screen mode or from currentVid
                        // otherwise, and then checks the item's selected flag.
                        if (PlatType.SinaWeibo.name().equals(platform.platform.getName())) {
                            if (playerPlugin.getActivity().isListViewSmallScreen) {
                                VideoBrief videoBrief = (VideoBrief) playerPlugin.getActivity().listItemView.getTag(R.id.tag_first);
                                if (videoBrief != null) {
                                    AnalyticsTracker.trackShareToApp(playerPlugin.getActivity(), videoBrief.encodeVid, 5, "play_bigscreen");
                                }
                            } else {
                                AnalyticsTracker.trackShareToApp(playerPlugin.getActivity(), currentVid, 5, "play_bigscreen");
                            }

                            // A platform item with selected false gets a not-installed toast and
                            // no share; messageHandler shows such items with their alternate
                            // drawable.
                            if(!platform.selected) {
                                playerPlugin.getActivity().showToast((CharSequence)"未安装微博");
                                isInstaryed = false;
                            }
                        } else if (PlatType.Wechat.name().equals(platform.platform.getName())) {
                            if (playerPlugin.getActivity().isListViewSmallScreen) {
                                VideoBrief videoBrief = (VideoBrief) playerPlugin.getActivity().listItemView.getTag(R.id.tag_first);
                                if (videoBrief != null) {
                                    AnalyticsTracker.trackShareToApp(playerPlugin.getActivity(), videoBrief.encodeVid, 1, "play_bigscreen");
                                }
                            } else {
                                AnalyticsTracker.trackShareToApp(playerPlugin.getActivity(), currentVid, 1, "play_bigscreen");
                            }
                            if(!platform.selected) {
                                playerPlugin.getActivity().showToast((CharSequence)"未安装微信");
                                isInstaryed = false;
                            }
                        } else if (PlatType.WechatMoments.name().equals(platform.platform.getName())) {
                            if (playerPlugin.getActivity().isListViewSmallScreen) {
                                VideoBrief videoBrief = (VideoBrief) playerPlugin.getActivity().listItemView.getTag(R.id.tag_first);
                                if (videoBrief != null) {
                                    AnalyticsTracker.trackShareToApp(playerPlugin.getActivity(), videoBrief.encodeVid, 2, "play_bigscreen");
                                }
                            } else {
                                AnalyticsTracker.trackShareToApp(playerPlugin.getActivity(), currentVid, 2, "play_bigscreen");
                            }
                            if(!platform.selected) {
                                playerPlugin.getActivity().showToast((CharSequence)"未安装微信");
                                isInstaryed = false;
                            }
                        } else if (PlatType.QQ.name().equals(platform.platform.getName())) {
                            if (playerPlugin.getActivity().isListViewSmallScreen) {
                                VideoBrief videoBrief = (VideoBrief) playerPlugin.getActivity().listItemView.getTag(R.id.tag_first);
                                if (videoBrief != null) {
                                    AnalyticsTracker.trackShareToApp(playerPlugin.getActivity(), videoBrief.encodeVid, 3, "play_bigscreen");
                                }
                            } else {
                                AnalyticsTracker.trackShareToApp(playerPlugin.getActivity(), currentVid, 3, "play_bigscreen");
                            }
                            if(!platform.selected) {
                                playerPlugin.getActivity().showToast((CharSequence)"未安装QQ");
                                isInstaryed = false;
                            }
                        } else if (PlatType.QZone.name().equals(platform.platform.getName())) {
                            if (playerPlugin.getActivity().isListViewSmallScreen) {
                                VideoBrief videoBrief = (VideoBrief) playerPlugin.getActivity().listItemView.getTag(R.id.tag_first);
                                if (videoBrief != null) {
                                    AnalyticsTracker.trackShareToApp(playerPlugin.getActivity(), videoBrief.encodeVid, 4, "play_bigscreen");
                                }
                            } else {
                                AnalyticsTracker.trackShareToApp(playerPlugin.getActivity(), currentVid, 4, "play_bigscreen");
                            }
                            if(!platform.selected) {
                                playerPlugin.getActivity().showToast((CharSequence)"未安装QQ");
                                isInstaryed = false;
                            }
                        }

                        if (isInstaryed) {
                            // Small-screen path: title, logo and vid come from the list item's
                            // VideoBrief; if any of them is empty, the delegate's videoInfo is
                            // tried next, and a toast is shown when neither gives all three.
                            if (playerPlugin.getActivity().isListViewSmallScreen) {
                                VideoBrief videoBrief = (VideoBrief) playerPlugin.getActivity().listItemView.getTag(R.id.tag_first);
                                if (videoBrief != null) {
                                    String videoName = videoBrief.title;
                                    // The group title part of the share text comes from the
                                    // activity's videoGroupTitle in both paths, independent of
                                    // which source supplies the video fields.
                                    String getVideoTile = buildShareTitle(playerPlugin.getActivity().videoGroupTitle);
                                    String imageUrl = videoBrief.logo;
                                    String vid = videoBrief.encodeVid;
                                    if (!isAnyEmpty(videoName, imageUrl, vid)) {
                                        shareToPlatform(platform, videoName,
                                                getVideoTile, imageUrl, vid);
                                    } else {
                                        if (hasVideoInfo()) {
                                            videoName = playerPlugin.getActivity().getMediaPlayerDelegate().videoInfo.getTitle();
                                            imageUrl = playerPlugin.getActivity().getMediaPlayerDelegate().videoInfo.getimgUrl();
                                            vid = playerPlugin.getActivity().getMediaPlayerDelegate().videoInfo.getVid();
                                            if (!isAnyEmpty(videoName, imageUrl, vid)) {
                                                shareToPlatform(platform, videoName,
                                                        getVideoTile, imageUrl, vid);
                                            } else {
                                                playerPlugin.getActivity().showToast((CharSequence) "获取数据信息异常");
                                            }
                                        } else {
                                            playerPlugin.getActivity().showToast((CharSequence) "获取数据信息异常");
                                        }
                                    }
                                }
                            } else {
                                // Full-screen path: the three fields are looked up from currentVid
                                // through VideoUtils, and the delegate's videoInfo is tried only
                                // if one of them comes back empty.
                                String videoName = VideoUtils.getNameById(playerPlugin.getActivity(),currentVid);
                                String getVideoTile = buildShareTitle(playerPlugin.getActivity().videoGroupTitle);
                                String imageUrl = VideoUtils.getSubtitleById(playerPlugin.getActivity(),currentVid);
                                String vid = VideoUtils.getIdById(playerPlugin.getActivity(),currentVid);
                                if (!isAnyEmpty(videoName, imageUrl, vid)) {
                                    shareToPlatform(platform, videoName,
                                            getVideoTile, imageUrl, vid);
                                } else {
                                    if (hasVideoInfo()) {
                                        videoName = playerPlugin.getActivity().getMediaPlayerDelegate().videoInfo.getTitle();
                                        imageUrl = playerPlugin.getActivity().getMediaPlayerDelegate().videoInfo.getimgUrl();
                                        vid = playerPlugin.getActivity().getMediaPlayerDelegate().videoInfo.getVid();
                                        // Only this path falls back further, to the image URL held
                                        // by the download manager's record for the vid.
                                        if (TextUtils.isEmpty(imageUrl)) {
                                            imageUrl = DownloadManager.getInstance().getDownloadInfo(vid).imgUrl;
                                        }
                                        if (!isAnyEmpty(videoName, imageUrl, vid)) {
                                            shareToPlatform(platform, videoName,
                                                    getVideoTile, imageUrl, vid);
                                        } else {
                                            playerPlugin.getActivity().showToast((CharSequence) "获取数据信息异常");
                                        }
                                    } else {
                                        playerPlugin.getActivity().showToast((CharSequence) "获取数据信息异常");
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when any of the three values is null or the empty string, so sharing only goes
     * ahead with all three present; for example ("Title", "", "v1") returns true.
     */
    private static boolean isAnyEmpty(String videoName, String imageUrl, String vid) {
        if(videoName == null || videoName.equals("") ||
                imageUrl == null || imageUrl.equals("") ||
                vid == null || vid.equals("")) {
            return true;
        }
        return  false;
    }

    /**
     * Binds loaded platforms to the share icons: for each item whose platform name matches one of
     * the five PlatType names, the matching icon gets the item as its tag and the normal drawable
     * when selected is true, the alternate one when false.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 1:
                    // Items with an unknown platform name are skipped, and if two items share a
                    // name the later one wins, since its tag and drawable are set last.
                    for (PlatformItem item : shareTargets) {
                        if(PlatType.SinaWeibo.name().equals(item.platform.getName())) {
                            PluginFullScreenTopView.this.sinaWeiboView.setTag(item);
                            if (!item.selected) {
                                PluginFullScreenTopView.this.sinaWeiboView.setImageResource(R.drawable.weibo2);
                            } else {
                                PluginFullScreenTopView.this.sinaWeiboView.setImageResource(R.drawable.weibo);
                            }
                        } else if (PlatType.Wechat.name().equals(item.platform.getName())) {
                            PluginFullScreenTopView.this.wechatView.setTag(item);
                            if (!item.selected) {
                                PluginFullScreenTopView.this.wechatView.setImageResource(R.drawable.weixin2);
                            } else {
                                PluginFullScreenTopView.this.wechatView.setImageResource(R.drawable.weixin);
                            }
                        } else if (PlatType.WechatMoments.name().equals(item.platform.getName())) {
                            PluginFullScreenTopView.this.wechatMomentsView.setTag(item);
                            if (!item.selected) {
                                PluginFullScreenTopView.this.wechatMomentsView.setImageResource(R.drawable.pengyouquan2);
                            } else {
                                PluginFullScreenTopView.this.wechatMomentsView.setImageResource(R.drawable.pengyouquan);
                            }
                        } else if (PlatType.QQ.name().equals(item.platform.getName())) {
                            PluginFullScreenTopView.this.qqView.setTag(item);
                            if (!item.selected) {
                                PluginFullScreenTopView.this.qqView.setImageResource(R.drawable.qq2);
                            } else {
                                PluginFullScreenTopView.this.qqView.setImageResource(R.drawable.qq);

                            }
                        } else if (PlatType.QZone.name().equals(item.platform.getName())) {
                            PluginFullScreenTopView.this.qzoneView.setTag(item);
                            if (!item.selected) {
                                PluginFullScreenTopView.this.qzoneView.setImageResource(R.drawable.qqkongjian2);
                            } else {
                                PluginFullScreenTopView.this.qzoneView.setImageResource(R.drawable.qqkongjian);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds a VideoShareEntity from the given fields and hands it to a new ShareManager; the
     * first and last times both get the same current timestamp, and group type and id are copied
     * only when the activity is present.
     */
    private void shareToPlatform(PlatformItem platform, String mTitle, String mVideoGroupName, String mImageUrl, String mVid) {
        ShareManager shareManager = new ShareManager();

        VideoShareEntity shareEntity = new VideoShareEntity();
        shareEntity.mTitle = mTitle;
        shareEntity.mVid = mVid;
        shareEntity.mImageUrl = mImageUrl;

        long currentTime = System.currentTimeMillis();
        shareEntity.mFirstTime = shareEntity.mLastTime = currentTime;
        if (playerPlugin.getActivity() != null) {
            shareEntity.mVideoGroupType = playerPlugin.getActivity().videoGroupType;
            shareEntity.mVideoGroupId = playerPlugin.getActivity().videoGroupId;
        }

        shareEntity.mVideoGroupName = mVideoGroupName;
        // The image URL is looked up in the image loader's disk cache; an existing cached file
        // lets every platform except PlatType.QZone share the local file rather than the URL.
        File requestFile = ImageLoader.getInstance().getDiskCache().getCacheFile(mImageUrl);
        // QZone is always shared by image URL, other platforms use the cached file when present
        if (!TextUtils.equals(PlatType.QZone.name(), platform.platform.getName()) && requestFile.exists()) {
            shareManager.shareVideoWithFile(platform.platform, mTitle,
                    mVideoGroupName, requestFile, mVid, shareEntity);
        } else {
            shareManager.shareVideo(platform.platform, mTitle,
                    mVideoGroupName, mImageUrl, mVid, shareEntity);
        }
    }


    /**
     * True only when the activity, its media player delegate and the delegate's videoInfo are all
     * non-null, which the fallback paths in onClick require before reading videoInfo.
     */
    private boolean hasVideoInfo() {
        return playerPlugin.getActivity() != null
                && playerPlugin.getActivity().getMediaPlayerDelegate() != null
                && playerPlugin.getActivity().getMediaPlayerDelegate().videoInfo != null;
    }

    /**
     * Builds the share caption from the activity's group type: only the 主题 type puts the given
     * title inside 【】 after the fixed text, e.g. "Cats" gives 分享自示例视频【Cats】; every other type
     * returns the fixed text alone.
     */
    private String buildShareTitle(String videoTitle) {
        String getVideoTile = "";
        if (playerPlugin.getActivity().videoGroupType == VideoType.VideoTypeMode.主题.getValue()) {
            getVideoTile = "分享自示例视频【" +  videoTitle + "】";
        } else if (playerPlugin.getActivity().videoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {
            getVideoTile = "分享自示例视频";
        } else {
        	int videoType = playerPlugin.getActivity().videoGroupType;
			if(videoType == VideoType.VideoTypeMode.电视剧.getValue()) {

			}
			getVideoTile = "分享自示例视频";
        }
        return getVideoTile;
    }

    /**
     * Schedules the controller's auto-hide again; both popups call it on dismissal to undo
     * resetHideTimer.
     */
    public final void continueAction2() {
        DebugLog.debug(TAG, "continueAction()");
        if (playerController != null) {
            playerController.scheduleAutoHide();
        }
    }
}
