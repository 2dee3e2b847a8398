/*
 * Shows a half-transparent panel of five share rows and shares a photo to the platform the user
 * taps. The constructor loads the platform list on a background thread; the callback stores the
 * list and posts message 2, and animHandler then tags each row with its PlatformItem and greys out
 * those that are not selected. A row tap checks the network and the tag, records analytics and
 * refuses unselected platforms. It then animates the panel out and calls shareToPlatform, which
 * chooses between sharing a file and sharing a link. The cancel text and touches on the backdrop
 * dismiss the panel.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.share.PlatType;
import com.renvomex.videostore.service.share.PlatformItem;
import com.renvomex.videostore.service.share.ShareManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 分享弹出面板
 *
 */
public class ImageShareView extends FrameLayout implements View.OnClickListener {
    private final static String TAG = ImageShareView.class.getSimpleName();

    /**
     * Toasts, analytics and sharing all need this to be non-null; while it is null, a row tap has
     * no effect.
     */
    private BaseAct activity = null;

    /**
     * Supplies the video id for analytics and the title, server URL, file name and photo type for
     * sharing. It must be non-null once a share goes ahead, because the share path reads it
     * without a check.
     */
    private PhotoInfo photoInfo = null;

    private RelativeLayout containerLayout = null;
    private ImageView wechatMomentsIcon = null;
    private ImageView sinaWeiboIcon = null;
    private ImageView qqIcon = null;
    private ImageView wechatIcon = null;
    private ImageView qzoneIcon = null;
    private TextView wechatMomentsLabel = null;
    private TextView sinaWeiboLabel = null;
    private TextView qqLabel = null;
    private TextView wechatLabel = null;
    private TextView qzoneLabel = null;
    private RelativeLayout wechatMomentsLayout = null;
    private RelativeLayout sinaWeiboLayout = null;
    private RelativeLayout qqLayout = null;
    private RelativeLayout wechatLayout = null;
    private RelativeLayout qzoneLayout = null;
    private TextView cancelText = null;

    /**
     * The loader callback replaces this list as a whole, and message 2 reads whichever list is
     * current.
     */
    private List<PlatformItem> shareTargets = new ArrayList<PlatformItem>();

    private List<RelativeLayout> shareLayouts = new ArrayList<RelativeLayout>();
    /**
     * Rows waiting to be revealed by message 1, which takes out one row per message.
     */
    private List<RelativeLayout> pendingLayouts = new ArrayList<RelativeLayout>();


    /**
     * Only the XML-inflation constructor exists. Click listeners are set and the platform load
     * starts here, so a tap that arrives before message 2 finds no tag and is ignored.
     */
    public ImageShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.small_bottom_share_view, this, true);

        // The backdrop fills this whole view, so touches outside the rows reach onTouchEvent.
        setBackgroundResource(R.color.half_tran_black);

        containerLayout = (RelativeLayout) view.findViewById(R.id.rl_share_view);

        wechatIcon = (ImageView) view.findViewById(R.id.iv_wechat);
        wechatMomentsIcon = (ImageView) view.findViewById(R.id.iv_wechatmoments);
        qqIcon = (ImageView) view.findViewById(R.id.iv_qq);
        qzoneIcon = (ImageView) view.findViewById(R.id.iv_qzone);
        sinaWeiboIcon = (ImageView) view.findViewById(R.id.iv_sinaweibo);

        cancelText = (TextView) view.findViewById(R.id.tv_share_cancel);

        wechatLabel = (TextView) view.findViewById(R.id.tv_wechat);
        wechatMomentsLabel = (TextView) view.findViewById(R.id.tv_wechatmoments);
        qqLabel = (TextView) view.findViewById(R.id.tv_qq);
        qzoneLabel = (TextView) view.findViewById(R.id.tv_qzone);
        sinaWeiboLabel = (TextView) view.findViewById(R.id.tv_sinaweibo);

        wechatLayout = (RelativeLayout) view.findViewById(R.id.rl_wechat);
        wechatMomentsLayout = (RelativeLayout) view.findViewById(R.id.rl_wechatmoments);
        qqLayout = (RelativeLayout) view.findViewById(R.id.rl_qq);
        qzoneLayout = (RelativeLayout) view.findViewById(R.id.rl_qzone);
        sinaWeiboLayout = (RelativeLayout) view.findViewById(R.id.rl_sinaweibo);


        // The listeners sit on the row layouts, so onClick switches on the row ids rather than the
        // icon or label ids.
        wechatLayout.setOnClickListener(this);
        wechatMomentsLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        sinaWeiboLayout.setOnClickListener(this);

        shareLayouts.clear();
        shareLayouts.add(wechatLayout);
        shareLayouts.add(wechatMomentsLayout);
        shareLayouts.add(qqLayout);
        shareLayouts.add(qzoneLayout);
        shareLayouts.add(sinaWeiboLayout);

        cancelText.setOnClickListener(this);


        ListUtils.initList(shareTargets);
        // Loading runs off the UI thread, and the result reaches the views only through
        // animHandler, which was created along with the view on the constructing thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                new ShareManager().loadPlatforms(getContext(), new ShareManager.ShareCallback() {

                    @Override
                    public void onPlatformsLoaded(List<PlatformItem> infoList) {
                        // Assigned on whatever thread delivers the callback; the rows change only
                        // when the message that follows is handled.
                        shareTargets = infoList;

                        animHandler.sendEmptyMessage(2);

                    }

                });

            }
        }).start();


    }


    /**
     * Cancel dismisses the panel. A row tap needs a network, then a PlatformItem tag, then a
     * non-null activity; each failed step returns, with at most a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_cancel:
                dismiss();
                break;
            case R.id.rl_wechat:
            case R.id.rl_qq:
            case R.id.rl_sinaweibo:
            case R.id.rl_wechatmoments:
            case R.id.rl_qzone:
                if (!CommonUtil.isNetworkAvailable()) {
                    if (activity != null) {
                        activity.showToast(getResources().getString(R.string.no_network_share_failed));
                    }
                    return;
                }
                // The tag is the PlatformItem that message 2 attached to this layout after the
                // platforms loaded. Until then a tap does nothing.
                PlatformItem shareItem = (PlatformItem) v.getTag();
                if (shareItem == null) {
                    return;
                }
                if (activity != null) {
                    // Platforms are matched by comparing the item's platform name with the
                    // PlatType constant's name. Each match records an analytics event with its own
                    // code (Wechat 1, WechatMoments 2, QQ 3, QZone 4, SinaWeibo 5) before selected
                    // is checked, so taps on unselected platforms are counted too. A name that
                    // matches none of the five leaves isShare true.
                    boolean isShare = true;
                    if (PlatType.SinaWeibo.name().equals(shareItem.platform.getName())) {
                        if (photoInfo != null) {
                            AnalyticsTracker.trackShareToApp(activity, photoInfo.getVideoId(), 5, "capture_picture_shared");
                        }
                        if (!shareItem.selected) {
                            activity.showToast("未安装微博");
                            isShare = false;
                        }

                    } else if (PlatType.Wechat.name().equals(shareItem.platform.getName())) {
                        if (photoInfo != null) {
                            AnalyticsTracker.trackShareToApp(activity, photoInfo.getVideoId(), 1, "capture_picture_shared");
                        }
                        if (!shareItem.selected) {
                            activity.showToast("未安装微信");
                            isShare = false;
                        }
                    } else if (PlatType.WechatMoments.name().equals(shareItem.platform.getName())) {
                        if (photoInfo != null) {
                            AnalyticsTracker.trackShareToApp(activity, photoInfo.getVideoId(), 2, "capture_picture_shared");
                        }
                        if (!shareItem.selected) {
                            activity.showToast("未安装微信");
                            isShare = false;
                        }
                    } else if (PlatType.QQ.name().equals(shareItem.platform.getName())) {
                        if (photoInfo != null) {
                            AnalyticsTracker.trackShareToApp(activity, photoInfo.getVideoId(), 3, "capture_picture_shared");
                        }
                        if (!shareItem.selected) {
                            activity.showToast("未安装QQ");
                            isShare = false;
                        }
                    } else if (PlatType.QZone.name().equals(shareItem.platform.getName())) {
                        if (photoInfo != null) {
                            AnalyticsTracker.trackShareToApp(activity, photoInfo.getVideoId(), 4, "capture_picture_shared");
                        }
                        if (!shareItem.selected) {
                            activity.showToast("未安装QQ");
                            isShare = false;
                        }
                    }
                    // The panel slides out while the share starts. When the animation ends, every
                    // pending handler message, including row reveals, is dropped before the view
                    // is hidden.
                    if (isShare) {
                        if (getVisibility() != View.GONE) {
                            ViewAnimator.animateOut(containerLayout, new ViewAnimator.AnimationEndListener() {
                                @Override
                                public void onAnimationEnd() {

                                    animHandler.removeCallbacksAndMessages(null);

                                    setVisibility(View.GONE);
                                }
                            });
                        }
                        // Only SinaWeibo gets the topic suffix after the title. Every platform
                        // gets the same group name, the server URL as logo and the file name as
                        // image id.
                        if (PlatType.SinaWeibo.name().equals(shareItem.platform.getName())) {
                            shareToPlatform(shareItem, photoInfo.getVideoEpisodeCollected() + " #示例影城#>>", "示例影城", photoInfo.getServerUrl(), photoInfo.getFileName());
                        } else {
                            shareToPlatform(shareItem, photoInfo.getVideoEpisodeCollected(), "示例影城", photoInfo.getServerUrl(), photoInfo.getFileName());

                        }
                    }

                }
                break;
        }
    }

    /**
     * For photo type 1 it looks up the disk-cache file for the server URL: SinaWeibo gets that
     * file unchanged, and the other four get a badged copy saved and shared as a file; with no
     * cached file it shares the server URL as a link. For other types it shares the cached file
     * for logo, except for QZone or a missing file, which fall back to a link to logo.
     */
    private void shareToPlatform(PlatformItem shareItem, String title, String groupName, String logo, String imageId) {

        DebugLog.debug("share_debug", "title==" + title + "selectedPhoto.getPhotoType()==" + photoInfo.getPhotoType() + "groupName==" + groupName + "logo==" + logo +
                "imageId==" + imageId);
        // A new ShareManager is created for each share; the instance that loaded the platforms is
        // not reused.
        ShareManager shareManager = new ShareManager();

        // 类型 1 的图片加上 gif 角标后再分享
        if (photoInfo.getPhotoType() == 1) {
            File file = ImageLoader.getInstance().getDiskCache().get(photoInfo.getServerUrl
                    ());
            if (file.exists()) {
                if (PlatType.SinaWeibo.name().equals(shareItem.platform.getName())) {
                    shareManager.shareFile(shareItem.platform, title , groupName, file, imageId);
                } else {
                    Bitmap showBit = null;
                    // Each of the four branches loads the cached file, scales it to a width of 200
                    // and draws a badge drawable over it; only QZone uses the small badge.
                    if (PlatType.Wechat.name().equals(shareItem.platform.getName())) {
                        Bitmap bitmap = PhotoEditUtil.loadBitmap(file.getAbsolutePath());
                        bitmap = PhotoEditUtil.scaleToWidth(bitmap, 200.0);
                        Bitmap logoBit = BitmapFactory.decodeResource(this.getResources(), R.drawable.gif_biao);

                        showBit = PhotoEditUtil.overlayBitmap(bitmap, logoBit);
                    } else if (PlatType.WechatMoments.name().equals(shareItem.platform.getName())) {
                        Bitmap bitmap = PhotoEditUtil.loadBitmap(file.getAbsolutePath());
                        bitmap = PhotoEditUtil.scaleToWidth(bitmap, 200.0);
                        Bitmap logoBit = BitmapFactory.decodeResource(this.getResources(), R.drawable.gif_biao);

                        showBit = PhotoEditUtil.overlayBitmap(bitmap, logoBit);
                    } else if (PlatType.QQ.name().equals(shareItem.platform.getName())) {
                        Bitmap bitmap = PhotoEditUtil.loadBitmap(file.getAbsolutePath());
                        bitmap = PhotoEditUtil.scaleToWidth(bitmap, 200.0);
                        Bitmap logoBit = BitmapFactory.decodeResource(this.getResources(), R.drawable.gif_biao);

                        showBit = PhotoEditUtil.overlayBitmap(bitmap, logoBit);
                    } else if (PlatType.QZone.name().equals(shareItem.platform.getName())) {
                        Bitmap bitmap = PhotoEditUtil.loadBitmap(file.getAbsolutePath());
                        bitmap = PhotoEditUtil.scaleToWidth(bitmap, 200.0);
                        Bitmap logoBit = BitmapFactory.decodeResource(this.getResources(), R.drawable.gif_biao_small);

                        showBit = PhotoEditUtil.overlayBitmap(bitmap, logoBit);
                    }

                    // showBit stays null only when the platform name matched none of the four
                    // branches, and then the server URL is shared as a link.
                    if (showBit != null) {
                        // The composed bitmap is written out through saveShareImage, and that
                        // file, not the cached original, is what gets shared.
                        File showFile = PhotoEditUtil.saveShareImage(showBit);

                        shareManager.shareFile(shareItem.platform, title, groupName, showFile, imageId);
                    } else {
                        shareManager.shareLink(shareItem.platform, title, groupName, photoInfo.getServerUrl(), imageId);
                    }

                }
            } else {
                shareManager.shareLink(shareItem.platform, title, groupName, photoInfo.getServerUrl(), imageId);
            }

        } else {
            File file = ImageLoader.getInstance().getDiskCache().get(logo);

            // QQ 空间分享使用图片地址，其他平台优先使用本地缓存文件
            if (!TextUtils.equals(PlatType.QZone.name(), shareItem.platform.getName()) && file.exists()) {
                shareManager.shareFile(shareItem.platform, title, groupName, file, imageId);
            } else {
                shareManager.shareLink(shareItem.platform, title, groupName, logo, imageId);
            }
        }

    }

    /**
     * Consumes every touch that reaches the panel itself, so views beneath it receive none, and
     * starts a dismiss on each event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();

        return true;

    }

    /**
     * The panel stays visible until the slide-out finishes. Only then are the handler messages
     * cleared and the whole view set to GONE, so a message 2 still queued at that point never
     * runs.
     */
    private void dismiss() {
        if (getVisibility() != View.GONE) {
            ViewAnimator.animateOut(containerLayout, new ViewAnimator.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {

                    animHandler.removeCallbacksAndMessages(null);

                    setVisibility(View.GONE);
                }
            });

        }
    }

    /**
     * Message 1 reveals pending rows one at a time; message 2 applies the loaded platform list to
     * the rows.
     */
    Handler animHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Picks a random pending row, shows it, animates it in, removes it, and queues
                    // itself again 100 ms later until the list is empty. Three pending rows
                    // therefore appear at 0, 100 and 200 ms, in random order.
                    if (pendingLayouts.size() > 0) {
                        RelativeLayout layout = pendingLayouts.get(new Random().nextInt(pendingLayouts.size()));
                        layout.setVisibility(View.VISIBLE);
                        ViewAnimator.animateIn(layout);
                        pendingLayouts.remove(layout);

                        animHandler.sendEmptyMessageDelayed(1, 100);
                    }
                    break;
                case 2:


                    // Each recognised item becomes its row's tag, which is what lets taps on that
                    // row work. A selected platform gets the icon whose name ends in 3; an
                    // unselected one gets the icon ending in 4 and a light grey label. Items that
                    // match no constant are skipped, and rows with no matching item keep a null
                    // tag.
                    for (PlatformItem item : shareTargets) {
                        if (PlatType.SinaWeibo.name().equals(item.platform.getName())) {
                            sinaWeiboLayout.setTag(item);
                            if (!item.selected) {
                                sinaWeiboIcon.setImageResource(R.drawable.weibo4);

                                sinaWeiboLabel.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                sinaWeiboIcon.setImageResource(R.drawable.weibo3);

                            }
                        } else if (PlatType.Wechat.name().equals(item.platform.getName())) {
                            wechatLayout.setTag(item);
                            if (!item.selected) {
                                wechatIcon.setImageResource(R.drawable.weixin4);

                                wechatLabel.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                wechatIcon.setImageResource(R.drawable.weixin3);

                            }
                        } else if (PlatType.WechatMoments.name().equals(item.platform.getName())) {
                            wechatMomentsLayout.setTag(item);
                            if (!item.selected) {
                                wechatMomentsIcon.setImageResource(R.drawable.pengyouquan4);

                                wechatMomentsLabel.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                wechatMomentsIcon.setImageResource(R.drawable.pengyouquan3);

                            }
                        } else if (PlatType.QQ.name().equals(item.platform.getName())) {
                            qqLayout.setTag(item);
                            if (!item.selected) {
                                qqIcon.setImageResource(R.drawable.qq4);

                                qqLabel.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                qqIcon.setImageResource(R.drawable.qq3);

                            }
                        } else if (PlatType.QZone.name().equals(item.platform.getName())) {
                            qzoneLayout.setTag(item);
                            if (!item.selected) {
                                qzoneIcon.setImageResource(R.drawable.qqkongjian4);

                                qzoneLabel.setTextColor(getResources().getColor(R.color.grey_light));
                            } else {
                                qzoneIcon.setImageResource(R.drawable.qqkongjian3);

                            }
                        }
                    }


                    break;


            }
        }
    };


}
