/*
 * Runs the capture strip of the full-screen player: a screenshot button, a record button and a
 * round preview of the latest capture. A screenshot tap logs analytics, gets a frame from the
 * activity, stores a PhotoInfo record plus a JPEG file, builds a square thumbnail for the overlay
 * and posts a montage event. Each accepted screenshot tap restarts a countdown on
 * mCountdownHandler that fades the strip and, at zero, hides it together with the controller.
 * refreshPhotoState and checkPhotoDeleted sync the preview icon and mCaptureStatus with the last
 * saved photo, and showAnimated reveals the buttons with a one-time pop-in. setPlugin must be
 * called before clicks or showAnimated, since those paths dereference the overlay.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baseproject.image.d;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.ui.CircularImage;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.VideoProductionUtils;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.util.ClickUtils;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginFullScreenCaptureView extends LinearLayout implements View.OnClickListener {
    private FullScreenPlayOverlay mPluginFullScreenPlay = null;
    private ImageView mScreenshotBtn = null;
    private ImageView mGifBtn = null;
    private CircularImage mScreenshotImage = null;
    /**
     * Playback progress when the last screenshot was taken; mEndProgress is set to 0 for
     * screenshots.
     */
    long mStartProgress = 0;
    long mEndProgress = 0;
    /**
     * Set to 1 when no saved photo exists, 2 when one does, and 3 after a screenshot; sent as
     * status when the preview is tapped.
     */
    int mCaptureStatus = 0;
    /**
     * Latest photo record, either read from PhotoEditHelper or the one built for the screenshot
     * just taken.
     */
    PhotoInfo mPhotoInfo = null;
    ExecutorService mExecutor = Executors.newFixedThreadPool(1);
    /**
     * Ticks left before auto-hide; each tick is 100 ms, so 130 gives about 13 seconds.
     */
    private int mCountdown = 130;
    /**
     * Set once the first pop-in ends; after that, showAnimated only cancels auto-hide.
     */
    boolean mAnimationShown = false;
    private Handler mCountdownHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    // Each tick decrements the countdown. The first 30 ticks leave alpha
                    // untouched.
                    PluginFullScreenCaptureView.this.mCountdown = PluginFullScreenCaptureView.this.mCountdown - 1;
                    if (PluginFullScreenCaptureView.this.mCountdown <= 100) {
                        // From 100 down, alpha falls linearly: 0.5 at 100, 0.3 at 50, about 0.104
                        // at 1.
                        PluginFullScreenCaptureView.this.setAlpha((float) (0.4 * PluginFullScreenCaptureView.this.mCountdown / 100.0 + 0.1));
                    }
                    // At zero the strip fades out and the controller hides, and no further tick is
                    // posted.
                    if (PluginFullScreenCaptureView.this.mCountdown == 0) {
                        PluginFullScreenCaptureView.this.hideAnimated();
                        PluginFullScreenCaptureView.this.mPluginFullScreenPlay.getController().hide();
                        break;
                    }
                    // Any other value schedules the next tick, so the countdown keeps itself
                    // running until it reaches zero or is stopped.
                    PluginFullScreenCaptureView.this.startCountdown();
                    break;
                default:
                    break;
            }
        }
    };

    public PluginFullScreenCaptureView(Context context) {
        super(context);
        init();
    }

    public PluginFullScreenCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.plugin_fullscreen_capture_view, this, true);
        this.mScreenshotBtn = (ImageView) view.findViewById(R.id.plugin_fullscreen_screenshot_btn);
        this.mGifBtn = (ImageView) view.findViewById(R.id.plugin_fullscreen_gif_btn);
        this.mScreenshotImage = (CircularImage) view.findViewById(R.id.plugin_fullscreen_screenshot_image);
        this.mScreenshotBtn.setOnClickListener(this);
        this.mGifBtn.setOnClickListener(this);
        this.mScreenshotImage.setOnClickListener(this);
        // Only the icon depends on isReady(). The record button stays clickable either way.
        if (VideoProductionUtils.isReady()) {
            this.mGifBtn.setImageResource(R.drawable.daping_luzhishipin);
        } else {
            this.mGifBtn.setImageResource(R.drawable.daping_luzhishipin2);
        }
    }

    /**
     * Must be called before clicks or showAnimated, which use the overlay without a null check.
     */
    public final void setPlugin(FullScreenPlayOverlay plugin) {
        this.mPluginFullScreenPlay = plugin;
    }

    /**
     * Always rewrites the status and icon from the last saved photo, unlike checkPhotoDeleted,
     * which only acts when no photo remains.
     */
    public final void refreshPhotoState() {
        this.mPhotoInfo = PhotoEditHelper.getLastData();
        if (this.mPhotoInfo != null) {
            this.mCaptureStatus = 2;
            this.mScreenshotImage.setImageResource(R.drawable.quanping_tuku);
            return;
        }
        this.mCaptureStatus = 1;
        this.mScreenshotImage.setImageResource(R.drawable.quanping_tuku2);
    }

    /**
     * Reverts to the empty state only when no saved photo remains, and also removes the border
     * that setScreenshot turns on; an existing photo leaves the preview untouched.
     */
    public final void checkPhotoDeleted() {
        this.mPhotoInfo = PhotoEditHelper.getLastData();
        if (this.mPhotoInfo == null) {
            this.mCaptureStatus = 1;
            this.mScreenshotImage.setImageResource(R.drawable.quanping_tuku2);
            this.mScreenshotImage.setBorderVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plugin_fullscreen_screenshot_btn:
                // When checkDoubleClickEvent() returns false the tap is dropped entirely, and the
                // countdown is not restarted.
                if (ClickUtils.checkDoubleClickEvent()) {
                    com.umeng.analytics.b.a(getContext(), "bigwindow_screenshot");
                    if (this.mPluginFullScreenPlay.hasVideoData()) {
                        BasePlayerAct activity = this.mPluginFullScreenPlay.getActivity();
                        int videoGroupType = this.mPluginFullScreenPlay.getActivity().videoGroupType;
                        long videoGroupId = this.mPluginFullScreenPlay.getActivity().videoGroupId;
                        String nowVid = this.mPluginFullScreenPlay.getActivity().getMediaPlayerDelegate().nowVid;
                        HashMap<String, String> map = new HashMap<>();
                        // cateid example for group id 42: topic42 for 主题, ugc for 无类型 whatever the
                        // id, and prog42 for any other type.
                        if (videoGroupType == VideoType.VideoTypeMode.主题.getValue()) {
                            map.put("cateid", "topic" + videoGroupId);
                        } else if (videoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {
                            map.put("cateid", "ugc");
                        } else {
                            map.put("cateid", "prog" + videoGroupId);
                        }
                        map.put("vid", nowVid);
                        AnalyticsAgent.pageClick(activity, "camera", "play_bigscreen", null, "s1.play_bigscreen.camera", null, map);
                    }
                    // Without a mounted SD card only a toast is shown; the countdown is still
                    // restarted below.
                    if (CommonUtil.isSdCardMounted()) {
                        if (ClickUtils.checkDoubleClickEvent() && this.mPluginFullScreenPlay.hasVideoData()) {
                            BasePlayerAct activity = this.mPluginFullScreenPlay.getActivity();
                            // Capture width comes from the texture view's height, capped at 600
                            // and forced to 400 when d.a(getContext()) returns 64 or less. The
                            // height is width*9/16 in integer math, so a width of 600 gives
                            // 600x337.
                            int width = this.mPluginFullScreenPlay.getActivity().playerView.textureView.getHeight();
                            boolean lowMemory = d.a(getContext()) <= 64;
                            if (width > 600) {
                                width = 600;
                            }
                            if (lowMemory) {
                                width = 400;
                            }
                            Bitmap bitmap = Bitmap.createBitmap(width, width * 9 / 16, Bitmap.Config.RGB_565);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                            // The blank RGB_565 bitmap is handed to the activity, whose result may
                            // be null; a null result records 0 for both sizes and yields a null
                            // thumbnail.
                            Bitmap screenshot = activity.getScreenshot(bitmap);
                            this.mCaptureStatus = 3;
                            // The current playback position is recorded as the start, with the end
                            // set to 0.
                            this.mStartProgress = this.mPluginFullScreenPlay.mMediaPlayerDelegate.videoInfo.getProgress();
                            this.mEndProgress = 0L;
                            long startTime = this.mStartProgress;
                            long endTime = this.mEndProgress;
                            int bitmapWidth = screenshot == null ? 0 : screenshot.getWidth();
                            int bitmapHeight = screenshot == null ? 0 : screenshot.getHeight();
                            DebugLog.debug("jsmith", "bitmapWidth==" + bitmapWidth + "bitmapHeight==" + bitmapHeight);
                            // One timestamp feeds both setTime and the file name, keeping the
                            // record and its JPEG paired.
                            long currentTimeMillis = System.currentTimeMillis();
                            PhotoInfo info = new PhotoInfo();
                            info.setVideoGroupId(this.mPluginFullScreenPlay.getActivity().videoGroupId);
                            info.setVideoGroupType(this.mPluginFullScreenPlay.getActivity().videoGroupType);
                            info.setVideoId(this.mPluginFullScreenPlay.mMediaPlayerDelegate.nowVid);
                            info.setVideoName(this.mPluginFullScreenPlay.getActivity().videoGroupName);
                            info.setVideoEpisodeCollected(this.mPluginFullScreenPlay.getInteractHelper().getTitleForVid(this.mPluginFullScreenPlay.mMediaPlayerDelegate.videoInfo.getTitle()));
                            info.setTime(currentTimeMillis);
                            info.setFileName(PhotoEditUtil.getFileNameByTime(currentTimeMillis) + ".jpg");
                            info.setPhotoType(0);
                            info.setWidth(bitmapWidth);
                            info.setHeight(bitmapHeight);
                            info.setStartTime(startTime);
                            info.setEndTime(endTime);
                            info.setQuality(this.mPluginFullScreenPlay.mMediaPlayerDelegate.videoInfo.getCurrentQuality());
                            this.mPhotoInfo = info;
                            // The record is saved first, then the photo directory is ensured and
                            // the bitmap is written under the record's file name.
                            PhotoEditHelper.savePhoto(this.mPhotoInfo);
                            PhotoEditUtil.ensureDirectory(PhotoEditUtil.photoDir);
                            PhotoEditUtil.saveBitmap(screenshot, this.mPhotoInfo.getFileName());
                            // Centered square thumbnail, trimming 15% of the shorter side on each edge
                            Bitmap thumbnail;
                            if (screenshot == null) {
                                thumbnail = screenshot;
                            } else {
                                int srcWidth = screenshot.getWidth();
                                int srcHeight = screenshot.getHeight();
                                int shortSide;
                                if (srcWidth > srcHeight) {
                                    shortSide = srcHeight;
                                } else {
                                    shortSide = srcWidth;
                                }
                                // Example for a 600x337 screenshot: short side 337, margin
                                // (int)50.55 = 50, side 237, offset (600-237)/2 = 181. The source
                                // rect (181,50)-(418,287) is copied into a 237x237 bitmap.
                                int margin = (int) (shortSide * 0.15);
                                int side = shortSide - margin * 2;
                                thumbnail = Bitmap.createBitmap(side, side, Bitmap.Config.RGB_565);
                                Canvas canvas = new Canvas(thumbnail);
                                if (srcWidth > srcHeight) {
                                    int offset = (srcWidth - side) / 2;
                                    canvas.drawBitmap(screenshot, new Rect(offset, margin, offset + side, side + margin),
                                            new Rect(0, 0, side, side), null);
                                } else {
                                    int offset = (srcHeight - side) / 2;
                                    canvas.drawBitmap(screenshot, new Rect(margin, offset, side + margin, offset + side),
                                            new Rect(0, 0, side, side), null);
                                }
                                canvas.save(31);
                                canvas.restore();
                            }
                            // The full screenshot is recycled once the thumbnail is a separate
                            // bitmap, after it has been written to disk; with a null screenshot
                            // both are null and nothing is recycled.
                            if (thumbnail != screenshot) {
                                ListUtils.recycle(screenshot);
                            }
                            System.gc();
                            // The overlay receives the thumbnail, and then the montage
                            // notification is posted with no payload.
                            this.mPluginFullScreenPlay.onScreenshotCaptured(thumbnail);
                            EventCenter.getInstance().post("notification:montage", null);
                        }
                    } else {
                        this.mPluginFullScreenPlay.getActivity().showToastResource(R.string.no_sd_card_tips);
                    }
                    DebugLog.info("jsmith", "initAction");
                    // Any accepted tap, whether or not a screenshot was made, makes the strip
                    // opaque and restarts the full 130-tick countdown.
                    PluginFullScreenCaptureView.this.setAlpha(1.0f);
                    PluginFullScreenCaptureView.this.mCountdown = 130;
                    PluginFullScreenCaptureView.this.startCountdown();
                    return;
                }
                return;
            case R.id.plugin_fullscreen_gif_btn:
                if (ClickUtils.checkDoubleClickEvent()) {
                    com.umeng.analytics.b.a(getContext(), "bigwindow_record");
                    this.mPluginFullScreenPlay.showRecordView();
                    return;
                }
                return;
            case R.id.plugin_fullscreen_screenshot_image:
                if (ClickUtils.checkDoubleClickEvent()) {
                    com.umeng.analytics.b.a(getContext(), "bigwindow_myclips");
                    Context context = getContext();
                    // The current mCaptureStatus is sent as status before the photo view opens.
                    int status = this.mCaptureStatus;
                    HashMap<String, String> pageNoData = new HashMap<>();
                    pageNoData.put("status", String.valueOf(status));
                    AnalyticsAgent.pageClick(context, "pictures", "play_bigscreen", null, "s1.play_bigscreen.pictures", null, pageNoData);
                    this.mPluginFullScreenPlay.showBottomPhotoView();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only acts while visible. After the fade the countdown is stopped and alpha reset to 1, so
     * the next showing starts opaque, and the view is set GONE.
     */
    public final void hideAnimated() {
        if (getVisibility() == View.VISIBLE) {
            ViewAnimator.fadeOut(this, new ViewAnimator.AnimationEndListener() {
                @Override
                public final void onAnimationEnd() {
                    PluginFullScreenCaptureView.this.stopCountdown();
                    PluginFullScreenCaptureView.this.setAlpha(1.0f);
                    PluginFullScreenCaptureView.this.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Cancels the controller's auto-hide on every call. The first call shows only the record
     * button and pops it in; when that ends, it reveals the screenshot button and preview and
     * shows the controls.
     */
    public final void showAnimated() {
        this.mPluginFullScreenPlay.getController().cancelAutoHide();
        if (!this.mAnimationShown) {
            PluginFullScreenCaptureView.this.mScreenshotBtn.setVisibility(View.GONE);
            PluginFullScreenCaptureView.this.mGifBtn.setVisibility(View.VISIBLE);
            PluginFullScreenCaptureView.this.mScreenshotImage.setVisibility(View.GONE);
            ViewAnimator.popIn(PluginFullScreenCaptureView.this.mGifBtn, new ViewAnimator.AnimationEndListener() {
                @Override
                public final void onAnimationEnd() {
                    PluginFullScreenCaptureView.this.mAnimationShown = true;
                    PluginFullScreenCaptureView.this.mScreenshotBtn.setVisibility(View.VISIBLE);
                    PluginFullScreenCaptureView.this.mScreenshotImage.setVisibility(View.VISIBLE);
                    PluginFullScreenCaptureView.this.mPluginFullScreenPlay.showControls();
                }
            });
        }
    }

    /**
     * Shows the bitmap in the preview with its border turned on; does nothing if the preview view
     * is missing.
     */
    public final void setScreenshot(Bitmap bitmap) {
        if (this.mScreenshotImage != null) {
            this.mScreenshotImage.setImageBitmap(bitmap);
            this.mScreenshotImage.setBorderVisible(true);
            this.mScreenshotImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes any pending tick before posting one 100 ms out, so repeated calls never stack ticks
     * and at most one is pending.
     */
    public final void startCountdown() {
        DebugLog.info("jsmith", "continueAction");
        this.mCountdownHandler.removeMessages(7);
        this.mCountdownHandler.sendEmptyMessageDelayed(7, 100L);
    }

    /**
     * Cancels the pending tick, which freezes mCountdown and alpha at their current values.
     */
    public final void stopCountdown() {
        DebugLog.info("jsmith", "clearAction");
        this.mCountdownHandler.removeMessages(7);
    }
}
