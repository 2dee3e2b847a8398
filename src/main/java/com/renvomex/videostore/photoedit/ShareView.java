/*
 * Shows a bottom share sheet over a half-transparent backdrop that lets the user send an edited
 * photo, GIF or clip to one of five social platforms. Construction inflates the layout, wires the
 * clicks and loads the platform list on a worker thread. The loader's callback posts message 2, so
 * the handler tags each platform row with its PlatformItem and greys out rows whose item is not
 * selected. show2 slides the panel in and then uses message 1 to pop the rows in one at a time in
 * random order, while hide, dismiss and hideImmediately clear the handler queue and set the view
 * GONE. A row click reads its tag and reports an analytics event, then shares either the local
 * file (with a badge for animated types) or the server URL, and starts an upload whose callback
 * stores the returned URL.
 */
package com.renvomex.videostore.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import cn.sharesdk.framework.Platform;

import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.share.PlatType;
import com.renvomex.videostore.service.share.PlatformItem;
import com.renvomex.videostore.service.share.ShareManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.youku.analytics.AnalyticsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Acts as its own click listener for the five platform rows and the cancel text. It is also the
 * SokuApi.UploadCallback handed to the PhotoEditUtil upload calls, so upload results come back to
 * onSuccess and onFailure.
 */
public class ShareView extends FrameLayout implements View.OnClickListener, SokuApi.UploadCallback {
    /**
     * Inner panel that slides in and out; the outer FrameLayout itself is the half-transparent
     * backdrop whose touches can hide the sheet.
     */
    private RelativeLayout container = null;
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
    private RelativeLayout wechatMomentsLayout = null;
    private RelativeLayout sinaWeiboLayout = null;
    private RelativeLayout qqLayout = null;
    private RelativeLayout wechatLayout = null;
    private RelativeLayout qzoneLayout = null;
    private TextView cancelText = null;
    /**
     * Divider shown with the cancel text; hideCancelButton hides both together.
     */
    private View shareLine = null;

    /**
     * 自动隐藏
     */
    private boolean autoHide = true;
    /**
     * When true, the default, a click shares files from PhotoEditUtil's local directories and may
     * start an upload. When false it goes through shareToPlatform, which works from the photo's
     * server URL and the image loader's disk cache.
     */
    private boolean useLocalFile = true;
    private String pageName;

    /**
     * The loader callback replaces this whole list from the worker thread, and message 2 then
     * reads it to tag the rows. Until that happens the rows carry no tag, so clicks stop at the
     * null check in onClick.
     */
    List<PlatformItem> platforms = new ArrayList<PlatformItem>();
    private Context context;

    /**
     * Fixed list of the five rows, in the order init adds them; show2 copies it into
     * pendingLayouts each time the slide-in ends.
     */
    private List<RelativeLayout> platformLayouts = new ArrayList<RelativeLayout>();
    /**
     * Rows still waiting to pop in; message 1 removes one per step until the list is empty.
     */
    private List<RelativeLayout> pendingLayouts = new ArrayList<RelativeLayout>();

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that builds
     * the view. The row updates in message 2 rely on that being the thread that owns the views.
     */
    Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Message 1 pops in one random pending row and posts itself again 100 ms
                    // later. With five rows they appear over five steps about 100 ms apart, and
                    // the sixth message finds the list empty and ends the chain. hide, dismiss and
                    // hideImmediately cut the chain short by clearing the queue.
                    if (pendingLayouts.size() > 0) {
                        RelativeLayout toShow = pendingLayouts.get(new Random().nextInt(pendingLayouts.size()));
                        toShow.setVisibility(View.VISIBLE);
                        ViewAnimator.popIn(toShow);
                        // Removing the row that was just shown keeps it from being picked a second
                        // time.
                        pendingLayouts.remove(toShow);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                    break;

                case 2:
                    // Runs once the platform list has loaded. Each item whose platform name
                    // matches a PlatType name is stored as the tag of the matching row, which
                    // onClick reads later. An unselected item gets the greyed icon variant and
                    // grey_dark text, and items with any other name are ignored.
                    for (PlatformItem platform : platforms) {
                        if (PlatType.SinaWeibo.name().equals(platform.platform.getName())) {
                            sinaWeiboLayout.setTag(platform);
                            if (!platform.selected) {
                                sinaWeiboIcon.setImageResource(R.drawable.weibo4);
                                sinaWeiboText.setTextColor(ShareView.this.getResources().getColor(R.color.grey_dark));
                            } else {
                                sinaWeiboIcon.setImageResource(R.drawable.weibo3);
                            }
                        } else if (PlatType.Wechat.name().equals(platform.platform.getName())) {
                            wechatLayout.setTag(platform);
                            if (!platform.selected) {
                                wechatIcon.setImageResource(R.drawable.weixin4);
                                wechatText.setTextColor(ShareView.this.getResources().getColor(R.color.grey_dark));
                            } else {
                                wechatIcon.setImageResource(R.drawable.weixin3);
                            }
                        } else if (PlatType.WechatMoments.name().equals(platform.platform.getName())) {
                            wechatMomentsLayout.setTag(platform);
                            if (!platform.selected) {
                                wechatMomentsIcon.setImageResource(R.drawable.pengyouquan4);
                                wechatMomentsText.setTextColor(ShareView.this.getResources().getColor(R.color.grey_dark));
                            } else {
                                wechatMomentsIcon.setImageResource(R.drawable.pengyouquan3);
                            }
                        } else if (PlatType.QQ.name().equals(platform.platform.getName())) {
                            qqLayout.setTag(platform);
                            if (!platform.selected) {
                                qqIcon.setImageResource(R.drawable.qq4);
                                qqText.setTextColor(ShareView.this.getResources().getColor(R.color.grey_dark));
                            } else {
                                qqIcon.setImageResource(R.drawable.qq3);
                            }
                        } else if (PlatType.QZone.name().equals(platform.platform.getName())) {
                            qzoneLayout.setTag(platform);
                            if (!platform.selected) {
                                qzoneIcon.setImageResource(R.drawable.qqkongjian4);
                                qzoneText.setTextColor(ShareView.this.getResources().getColor(R.color.grey_dark));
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

    public ShareView(final Context context) {
        super(context);
        init(context);
    }

    public ShareView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Notified on every row click before the network and install checks, so it fires even when
     * nothing ends up shared.
     */
    private ShareClickListener listener;

    public final void setListener(ShareClickListener listener) {
        this.listener = listener;
    }

    private PhotoInfo photoInfo;

    /**
     * Sets the photo that every click shares and the page name sent with analytics. It must be
     * called before the first platform row is clicked, because the click path reads photoInfo
     * without a null check.
     */
    public final void setPhoto(PhotoInfo photo, String pageName) {
        this.photoInfo = photo;
        this.pageName = pageName;
    }

    public final void setUseLocalFile(final boolean useLocalFile) {
        this.useLocalFile = useLocalFile;
    }

    /**
     * Inflates with attachToRoot true, so the layout becomes this FrameLayout's child. It then
     * looks up every row, icon and label and starts the asynchronous platform load.
     */
    private void init(final Context context) {
        this.context = context;
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.small_bottom_share_view, this, true);
        setBackgroundResource(R.color.half_tran_black);
        container = (RelativeLayout) rootView.findViewById(R.id.rl_share_view);

        wechatIcon = (ImageView) rootView.findViewById(R.id.iv_wechat);
        wechatMomentsIcon = (ImageView) rootView.findViewById(R.id.iv_wechatmoments);
        qqIcon = (ImageView) rootView.findViewById(R.id.iv_qq);
        qzoneIcon = (ImageView) rootView.findViewById(R.id.iv_qzone);
        sinaWeiboIcon = (ImageView) rootView.findViewById(R.id.iv_sinaweibo);
        shareLine = rootView.findViewById(R.id.smallscreen_share_line);
        cancelText = (TextView) rootView.findViewById(R.id.tv_share_cancel);
        wechatText = (TextView) rootView.findViewById(R.id.tv_wechat);
        wechatMomentsText = (TextView) rootView.findViewById(R.id.tv_wechatmoments);
        qqText = (TextView) rootView.findViewById(R.id.tv_qq);
        qzoneText = (TextView) rootView.findViewById(R.id.tv_qzone);
        sinaWeiboText = (TextView) rootView.findViewById(R.id.tv_sinaweibo);

        wechatLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wechat);
        wechatMomentsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wechatmoments);
        qqLayout = (RelativeLayout) rootView.findViewById(R.id.rl_qq);
        qzoneLayout = (RelativeLayout) rootView.findViewById(R.id.rl_qzone);
        sinaWeiboLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sinaweibo);

        wechatLayout.setOnClickListener(this);
        wechatMomentsLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        sinaWeiboLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);

        // This order only sets what gets copied into pendingLayouts; the pop-in order itself is
        // random.
        platformLayouts.clear();
        platformLayouts.add(wechatLayout);
        platformLayouts.add(wechatMomentsLayout);
        platformLayouts.add(qqLayout);
        platformLayouts.add(qzoneLayout);
        platformLayouts.add(sinaWeiboLayout);
        // The list is reset before loading; the loader callback later swaps in a new reference
        // rather than filling this one.
        ListUtils.resetList(platforms);

        // Loading runs off the calling thread. The callback only assigns the list and posts
        // message 2, so all view updates happen on the handler's thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                new ShareManager().loadPlatforms(getContext(), new ShareManager.ShareCallback() {
                    @Override
                    public final void onPlatformsLoaded(List<PlatformItem> list) {
                        platforms = list;
                        handler.sendEmptyMessage(2);
                    }
                });
            }
        }).start();
    }

    /**
     * All five rows share one path: notify the listener, check the network, read the tag set by
     * message 2, report the click, then share if the item is selected. The cancel text only hides
     * the sheet.
     */
    public void onClick(View v) {
        boolean canshare = false;
        switch (v.getId()) {
            case R.id.rl_wechat:
            case R.id.rl_qq:
            case R.id.rl_sinaweibo:
            case R.id.rl_wechatmoments:
            case R.id.rl_qzone:
                if (listener != null) {
                    v.getTag();
                    listener.onPlatformClicked();
                }

                // With no network a toast is shown and nothing is reported or shared, although the
                // listener has already been notified.
                if (!CommonUtil.isNetworkAvailable()) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_network_share_failed), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The tag stays null until message 2 has run, so a click made before the platform
                // list loads ends here.
                PlatformItem item = (PlatformItem) v.getTag();
                if (item == null) {
                    return;
                }
                // Each known platform reports its code and shares only when its item is selected;
                // an unselected item gets a not-installed toast instead. An item matching none of
                // these names is shared without any code being reported.
                if (PlatType.SinaWeibo.name().equals(item.platform.getName())) {
                    reportShareClick("5");
                    if (!item.selected) {
                        Toast.makeText(getContext(), "未安装微博", Toast.LENGTH_SHORT).show();
                    } else {
                        canshare = true;
                    }
                } else if (PlatType.Wechat.name().equals(item.platform.getName())) {
                    reportShareClick("1");
                    if (!item.selected) {
                        Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                    } else {
                        canshare = true;
                    }
                } else if (PlatType.WechatMoments.name().equals(item.platform.getName())) {
                    reportShareClick("2");
                    if (!item.selected) {
                        Toast.makeText(getContext(), "未安装微信", Toast.LENGTH_SHORT).show();
                    } else {
                        canshare = true;
                    }
                } else if (PlatType.QQ.name().equals(item.platform.getName())) {
                    reportShareClick("3");
                    if (!item.selected) {
                        Toast.makeText(getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
                    } else {
                        canshare = true;
                    }
                } else if (PlatType.QZone.name().equals(item.platform.getName())) {
                    reportShareClick("4");
                    if (!item.selected) {
                        Toast.makeText(getContext(), "未安装QQ", Toast.LENGTH_SHORT).show();
                    } else {
                        canshare = true;
                    }
                } else {
                    canshare = true;
                }
                // dismiss only starts the slide-out animation, so the share code below runs while
                // the panel is still moving. With autoHide off, the sheet stays open after
                // sharing.
                if (canshare && autoHide) {
                    dismiss();
                }
                if (canshare) {
                    // The title falls back to getVideoEpisodeCollected when mImageTitle is empty.
                    // For example, an empty mImageTitle and a non-empty episode string give that
                    // string. If both are empty, or the file name is empty, the data error toast
                    // is shown and nothing is shared.
                    String title = TextUtils.isEmpty(photoInfo.mImageTitle) ? photoInfo.getVideoEpisodeCollected() : photoInfo.mImageTitle;
                    boolean dataInfoError = TextUtils.isEmpty(title) || TextUtils.isEmpty(photoInfo.getFileName());
                    if (!dataInfoError) {
                        if (useLocalFile) {
                            // Only the still-image branch below uses this path: a file named after
                            // the photo inside PhotoEditUtil.photoDir.
                            File imageFile = new File(PhotoEditUtil.photoDir, photoInfo.getFileName());
                            // The photo is marked shared in memory and through PhotoEditHelper
                            // before any share call, whether or not a share actually starts below.
                            photoInfo.setIsShare(1);
                            PhotoEditHelper.markShared(photoInfo.getFileName());
                            // photo types 1 (GIF) and 3 are shared as animated clips, the rest as still images
                            if (photoInfo.getPhotoType() == 1 || photoInfo.getPhotoType() == 3) {
                                ShareManager manager = new ShareManager();
                                // The show image is looked up in a directory whose path is
                                // gifCacheDir with the file name appended directly. If that file
                                // is missing, no share call is made at all, but the upload step
                                // below still runs.
                                File file = new File(PhotoEditUtil.gifCacheDir + photoInfo.getFileName(), photoInfo.getGifShowImage());
                                if (file.exists()) {
                                    // SinaWeibo receives the cached file as it is. The other four
                                    // platforms get a center-cropped thumbnail with a badge drawn
                                    // over it, saved through PhotoEditUtil.saveShareImage.
                                    if (PlatType.SinaWeibo.name().equals(item.platform.getName())) {
                                        manager.shareFileToDingding(item.platform, title + "，小伙伴们快去#样例应用#录制GIF，保存重要片段，你懂的~", "样例应用", file, photoInfo.getFileName());
                                    } else {
                                        // The badge is gif_biao for type 1 and shipin for type 3,
                                        // except that QZone uses gif_biao_small for type 1. bitmap
                                        // stays null when the platform matches none of the four
                                        // names, and then the unbadged file is shared.
                                        Bitmap bitmap = null;
                                        if (PlatType.Wechat.name().equals(item.platform.getName())) {
                                            bitmap = PhotoEditUtil.overlayBitmap(PhotoEditUtil.centerCropThumb(PhotoEditUtil.loadBitmap(file.getAbsolutePath())), BitmapFactory.decodeResource(getResources(), photoInfo.getPhotoType() == 1 ? R.drawable.gif_biao : R.drawable.shipin));
                                        } else if (PlatType.WechatMoments.name().equals(item.platform.getName())) {
                                            bitmap = PhotoEditUtil.overlayBitmap(PhotoEditUtil.centerCropThumb(PhotoEditUtil.loadBitmap(file.getAbsolutePath())), BitmapFactory.decodeResource(getResources(), photoInfo.getPhotoType() == 1 ? R.drawable.gif_biao : R.drawable.shipin));
                                        } else if (PlatType.QQ.name().equals(item.platform.getName())) {
                                            bitmap = PhotoEditUtil.overlayBitmap(PhotoEditUtil.centerCropThumb(PhotoEditUtil.loadBitmap(file.getAbsolutePath())), BitmapFactory.decodeResource(getResources(), photoInfo.getPhotoType() == 1 ? R.drawable.gif_biao : R.drawable.shipin));
                                        } else if (PlatType.QZone.name().equals(item.platform.getName())) {
                                            bitmap = PhotoEditUtil.overlayBitmap(PhotoEditUtil.centerCropThumb(PhotoEditUtil.loadBitmap(file.getAbsolutePath())), BitmapFactory.decodeResource(getResources(), photoInfo.getPhotoType() == 1 ? R.drawable.gif_biao_small : R.drawable.shipin));
                                        }
                                        if (bitmap != null) {
                                            manager.shareFileToDingding(item.platform, title + "，小伙伴们快去#样例应用#录制GIF，保存重要片段，你懂的~", "样例应用", PhotoEditUtil.saveShareImage(bitmap), photoInfo.getFileName());
                                        } else {
                                            manager.shareFileToDingding(item.platform, title + "，小伙伴们快去#样例应用#录制GIF，保存重要片段，你懂的~", "样例应用", file, photoInfo.getFileName());
                                        }
                                    }
                                }
                                // An empty server URL means the file has no upload yet. It is
                                // marked uploaded before the upload starts; type 1 goes to
                                // uploadGif and type 3 to uploadVideo, and the resulting URL
                                // arrives through onSuccess.
                                if (TextUtils.isEmpty(photoInfo.getServerUrl())) {
                                    PhotoEditHelper.markUploaded(photoInfo.getFileName());
                                    if (photoInfo.getPhotoType() == 1) {
                                        PhotoEditUtil.uploadGif(photoInfo, this);
                                    } else {
                                        PhotoEditUtil.uploadVideo(photoInfo, this);
                                    }
                                } else {
                                    // With a server URL already known, no upload is started; a
                                    // request for SokuApi.sharePhotoUrl of this file name is
                                    // queued on RequestManager instead.
                                    d request = new d(SokuApi.sharePhotoUrl(photoInfo.getFileName()), null, null, (byte) 0);
                                    RequestManager.getInstance().addToQueue(request);
                                }
                            } else {
                                // Still images: SinaWeibo and every platform other than QZone
                                // always get the local file. QZone gets a link when a server URL
                                // exists and the local file otherwise.
                                Platform platform = item.platform;
                                String url = photoInfo.getServerUrl();
                                ShareManager manager = new ShareManager();
                                if (PlatType.SinaWeibo.name().equals(platform.getName())) {
                                    manager.shareFile(platform, title, "样例应用", imageFile, photoInfo.getFileName());
                                } else if (TextUtils.equals(PlatType.QZone.name(), platform.getName())) {
                                    if (TextUtils.isEmpty(url)) {
                                        manager.shareFile(platform, title, "样例应用", imageFile, photoInfo.getFileName());
                                    } else {
                                        manager.shareLink(platform, title, "样例应用", url, photoInfo.getFileName());

                                    }
                                } else {
                                    manager.shareFile(platform, title, "样例应用", imageFile, photoInfo.getFileName());
                                }
                                // Same upload rule as for animated types, but every type other
                                // than 1 and 3 goes through uploadPhoto.
                                if (TextUtils.isEmpty(photoInfo.getServerUrl())) {
                                    PhotoEditHelper.markUploaded(photoInfo.getFileName());
                                    PhotoEditUtil.uploadPhoto(photoInfo, this);
                                } else {
                                    d request = new d(SokuApi.sharePhotoUrl(photoInfo.getFileName()), null, null, (byte) 0);
                                    RequestManager.getInstance().addToQueue(request);
                                }
                            }
                        } else {
                            // Without local files, the server URL is passed on as the share text,
                            // and shareToPlatform decides between a cached file and a link.
                            if (PlatType.SinaWeibo.name().equals(item.platform.getName())) {
                                shareToPlatform(item, title, "样例应用", photoInfo.getServerUrl(), photoInfo.getFileName());
                            } else {
                                shareToPlatform(item, title, "样例应用", photoInfo.getServerUrl(), photoInfo.getFileName());
                            }
                        }
                    } else {
                        // A missing title or file name shows a data error toast and shares
                        // nothing. With autoHide on, the sheet has already started to slide out by
                        // this point.
                        Toast.makeText(getContext(), "获取数据信息异常", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tv_share_cancel:
                // Cancel hides the sheet with animation whether or not autoHide is set.
                hide();
                break;
        }
    }

    /**
     * Shares from the server URL; at its call sites the text parameter carries that URL. Files
     * come from the ImageLoader disk cache, keyed by the server URL for types 1 and 3 and by text
     * otherwise. Nothing is uploaded or marked as shared here.
     */
    private void shareToPlatform(PlatformItem item, String title, String content, String text, String imageId) {
        DebugLog.logError("ShareView", "title==" + title + "selectedPhoto.getPhotoType()==" + photoInfo.getPhotoType() + "groupName==" + content + "logo==" + text + "imageId==" + imageId);
        ShareManager manager = new ShareManager();
        if (photoInfo.getPhotoType() == 1 || photoInfo.getPhotoType() == 3) {
            File file = ImageLoader.getInstance().getDiskCache().getFile(photoInfo.getServerUrl());
            // For types 1 and 3, SinaWeibo gets a cached file as it is and other platforms get a
            // badged copy, as in onClick. With no cached file, or when no badge bitmap was made,
            // the server URL is shared as a link instead.
            if (file.exists()) {
                Bitmap bitmap = null;
                if (PlatType.SinaWeibo.name().equals(item.platform.getName())) {
                    manager.shareFileToDingding(item.platform, title + "，小伙伴们快去#样例应用#录制GIF，保存重要片段，你懂的~", content, file, imageId);
                } else {
                    if (PlatType.Wechat.name().equals(item.platform.getName())) {
                        bitmap = PhotoEditUtil.overlayBitmap(PhotoEditUtil.centerCropThumb(PhotoEditUtil.loadBitmap(file.getAbsolutePath())), BitmapFactory.decodeResource(getResources(), photoInfo.getPhotoType() == 1 ? R.drawable.gif_biao : R.drawable.shipin));
                    } else if (PlatType.WechatMoments.name().equals(item.platform.getName())) {
                        bitmap = PhotoEditUtil.overlayBitmap(PhotoEditUtil.centerCropThumb(PhotoEditUtil.loadBitmap(file.getAbsolutePath())), BitmapFactory.decodeResource(getResources(), photoInfo.getPhotoType() == 1 ? R.drawable.gif_biao : R.drawable.shipin));
                    } else if (PlatType.QQ.name().equals(item.platform.getName())) {
                        bitmap = PhotoEditUtil.overlayBitmap(PhotoEditUtil.centerCropThumb(PhotoEditUtil.loadBitmap(file.getAbsolutePath())), BitmapFactory.decodeResource(getResources(), photoInfo.getPhotoType() == 1 ? R.drawable.gif_biao : R.drawable.shipin));
                    } else if (PlatType.QZone.name().equals(item.platform.getName())) {
                        bitmap = PhotoEditUtil.overlayBitmap(PhotoEditUtil.centerCropThumb(PhotoEditUtil.loadBitmap(file.getAbsolutePath())), BitmapFactory.decodeResource(getResources(), photoInfo.getPhotoType() == 1 ? R.drawable.gif_biao_small : R.drawable.shipin));
                    }
                    if (bitmap != null) {
                        manager.shareFileToDingding(item.platform, title + "，小伙伴们快去#样例应用#录制GIF，保存重要片段，你懂的~", content, PhotoEditUtil.saveShareImage(bitmap), imageId);
                    } else {
                        manager.shareLinkToDingding(item.platform, title + "，小伙伴们快去#样例应用#录制GIF，保存重要片段，你懂的~", content, photoInfo.getServerUrl(), imageId);
                    }
                }
            } else {
                manager.shareLinkToDingding(item.platform, title + "，小伙伴们快去#样例应用#录制GIF，保存重要片段，你懂的~", content, photoInfo.getServerUrl(), imageId);
            }
        } else {
            File file = ImageLoader.getInstance().getDiskCache().getFile(text);
            // Still images: QZone always gets a link. Any other platform gets the cached file only
            // when it exists; for example, a missing cache entry falls back to shareLink with the
            // URL.
            if (TextUtils.equals(PlatType.QZone.name(), item.platform.getName()) || !file.exists()) {
                manager.shareLink(item.platform, title, content, text, imageId);
            } else {
                manager.shareFile(item.platform, title, content, file, imageId);
            }
        }
    }

    /**
     * Always returns true, so touches that reach the backdrop stop here, and with autoHide on they
     * also hide the sheet. A touch on a row with a click listener is consumed by that row and
     * never reaches this method.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (autoHide) {
            hide();
        }
        return true;
    }

    /**
     * Acts only when the sheet is not already visible. The rows are made invisible first so that
     * the slide-in shows an empty panel. When the slide ends, pendingLayouts is refilled and
     * message 1 starts the staggered pop-in.
     */
    public final void show2() {
        if ((getVisibility() != View.VISIBLE)) {
            qqLayout.setVisibility(View.INVISIBLE);
            qzoneLayout.setVisibility(View.INVISIBLE);
            sinaWeiboLayout.setVisibility(View.INVISIBLE);
            wechatLayout.setVisibility(View.INVISIBLE);
            wechatMomentsLayout.setVisibility(View.INVISIBLE);
            setVisibility(View.VISIBLE);
            ViewAnimator.slideIn(container, new ViewAnimator.AnimationEndListener() {

                @Override
                public final void onAnimationEnd() {
                    pendingLayouts.clear();
                    pendingLayouts.addAll(platformLayouts);
                    handler.sendEmptyMessage(1);
                }
            });
        }
    }

    /**
     * Same visibility check as show2, but all five rows become visible at once and no handler
     * messages are posted.
     */
    public final void showInstant() {
        if ((getVisibility() != View.VISIBLE)) {
            qqLayout.setVisibility(View.VISIBLE);
            qzoneLayout.setVisibility(View.VISIBLE);
            sinaWeiboLayout.setVisibility(View.VISIBLE);
            wechatLayout.setVisibility(View.VISIBLE);
            wechatMomentsLayout.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the panel out. When the animation ends it clears every queued handler message, so no
     * row pops in after the sheet is gone, then sets it GONE. A call while already GONE does
     * nothing.
     */
    private void hide() {
        if (getVisibility() != View.GONE) {
            ViewAnimator.slideOut(container, new ViewAnimator.AnimationEndListener() {

                @Override
                public final void onAnimationEnd() {
                    handler.removeCallbacksAndMessages(null);
                    setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Public counterpart of hide that takes the same steps; onClick calls it after a successful
     * share when autoHide is on.
     */
    public final void dismiss() {
        if (getVisibility() != View.GONE) {
            ViewAnimator.slideOut(container, new ViewAnimator.AnimationEndListener() {

                @Override
                public final void onAnimationEnd() {
                    handler.removeCallbacksAndMessages(null);
                    setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Skips the animation: it clears the handler queue and sets the view GONE at once.
     */
    public final void hideImmediately() {
        if (getVisibility() != View.GONE) {
            handler.removeCallbacksAndMessages(null);
            setVisibility(View.GONE);
        }
    }

    /**
     * The argument goes straight to setBackgroundColor, so it is used as a color value and is not
     * looked up as a resource.
     */
    public final void setContainerBackgroundColor(int resId) {
        if (container != null) {
            container.setBackgroundColor(resId);
        }
    }

    public final void hideCancelButton() {
        if (cancelText != null) {
            cancelText.setVisibility(View.GONE);
        }
        if (shareLine != null) {
            shareLine.setVisibility(View.GONE);
        }
    }

    /**
     * No method in this class turns autoHide back on. Afterwards, neither backdrop touches nor
     * successful shares hide the sheet.
     */
    public final void disableAutoHide() {
        autoHide = false;
    }

    /**
     * The single callback takes no arguments, so the listener cannot tell which platform was
     * clicked.
     */
    public interface ShareClickListener {
        void onPlatformClicked();
    }

    /**
     * Sets all five labels to one fixed grey; icons and the tags set by message 2 are left
     * unchanged.
     */
    public final void resetTextColor() {
        if (wechatText != null) {
            wechatText.setTextColor(Color.parseColor("#666666"));
        }
        if (wechatMomentsText != null) {
            wechatMomentsText.setTextColor(Color.parseColor("#666666"));
        }
        if (qqText != null) {
            qqText.setTextColor(Color.parseColor("#666666"));
        }
        if (qzoneText != null) {
            qzoneText.setTextColor(Color.parseColor("#666666"));
        }
        if (sinaWeiboText != null) {
            sinaWeiboText.setTextColor(Color.parseColor("#666666"));
        }
    }

    @Override
    public final void onSuccess(String filename, String serverUrl) {
        if (this.photoInfo != null && TextUtils.equals(filename, this.photoInfo.getFileName())) {
            this.photoInfo.setServerUrl(serverUrl);
        }
        PhotoEditHelper.updateServerUrl(filename, serverUrl);
    }

    @Override
    public final void onFailure() {
    }

    /**
     * Sends a share_toapp click event carrying the photo's video id, the platform code and the
     * page name from setPhoto, so photoInfo must be set when this runs.
     */
    private void reportShareClick(String toPos) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("svid", photoInfo.getVideoId());
        params.put("to", toPos);  //分享到的平台，1：微信朋友、2：朋友圈、3:QQ、4：QQ空间、5：微博
        params.put("page", pageName);
        AnalyticsAgent.pageClick(context, "toclick", "share_toapp", null, null, null, params);
    }


}
