/*
 * Records a short animated capture of the playing video as a series of 400×225 JPEG frames, one
 * every 250 ms, with a seek bar showing progress. Capture runs as a loop: the handler takes a
 * screenshot, and a worker pool saves it and schedules the next frame message. A recording ends on
 * a second tap, when the seek bar finishes, at 80 frames, or when video data is lost. With fewer
 * than 12 frames the capture is discarded; otherwise its metadata is stored and the overlay shows
 * the end view. The handler, the click handlers and the worker tasks share recording, gifCount,
 * photoInfo and the two times.
 */
package com.renvomex.videostore.player.view;

import com.renvomex.videostore.view.CustomFramelayout;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.control.ControlVisibility;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.VideoProductionUtils;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginFullScreenRecordView extends CustomFramelayout implements
        View.OnClickListener {
    /**
     * Supplies the activity, the media player state and the record view's visibility. It must be
     * set through setPlugin before any click or recording, because nearly every method
     * dereferences it.
     */
    FullScreenPlayOverlay plugin = null;

    private ControlVisibility actionListener = null;

    private ImageButton backButton;
    private ImageView recordingIcon;
    private FrameLayout recordLayout;
    private ImageView recordIcon;
    private PluginFullScreenRecordSeekBar seekBar;

    /**
     * Milliseconds between frames, also stored as each frame's animation time. The 12-frame
     * minimum therefore equals 12 × 250 ms = 3 s.
     */
    private final int gifDelay = 250;
    /**
     * Message codes for the handler. Each handled message runs on the handler's thread and resets
     * the recording state there.
     */
    private final int endMessage = 1;
    private final int frameMessage = 3;
    private final int cancelMessage = 5;
    private final int shortMessage = 6;

    /**
     * Playback progress when recording starts and at the last captured frame. Both are written
     * into photoInfo when the recording is saved.
     */
    long startTime = 0;
    long endTime = 0;

    /**
     * Wall-clock time when the last frame message was handled, used to space frames 250 ms apart.
     */
    long lastFrameTime = 0;
    /**
     * Number of frames saved so far. The worker increments it after each JPEG is written, and
     * every handler message that ends a session resets it to 0.
     */
    private int gifCount = 0;
    public boolean recording = false;

    /**
     * Pool for the JPEG writes and the database save, which keeps disk work off the handler's
     * thread.
     */
    ExecutorService executor = Executors.newFixedThreadPool(5);
    PhotoInfo photoInfo = null;

    /**
     * Built with the default constructor, so messages run on the looper of the thread that creates
     * the view.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
            case endMessage:
                DebugLog.logError("dingding", "IMAGE_END_GIF_CAPTURE");
                recordIcon.setImageResource(R.drawable.quanping_luzhi);
                recording = false;
                gifCount = 0;
                // Normal end: the worker has already saved photoInfo before sending this message,
                // so the overlay shows a stored record.
                plugin.showRecordEndView(photoInfo);
                break;
            case frameMessage:
                // Marks when this frame begins, so the worker can subtract its own time from the
                // 250 ms gap.
                lastFrameTime = System.currentTimeMillis();
                captureFrame();
                break;
            case cancelMessage:
                recordIcon.setImageResource(R.drawable.quanping_luzhi);
                gifCount = 0;
                recording = false;
                break;
            case shortMessage:
                 // Used when a stop comes before 12 frames. Unlike the cancel case, it also stops
                 // the seek bar, hides the recording icon and closes the whole record view.
                 plugin.getActivity().showToast("录制时间低于3秒，请重新录制！");
                recordingIcon.setTag(false);
                recordingIcon.clearAnimation();
                recordingIcon.setVisibility(View.GONE);
                if(seekBar.isShown()){
                    seekBar.stopProgress();
                }
                gifCount = 0;
                recordIcon.setImageResource(R.drawable.quanping_luzhi);
                recording = false;
                plugin.hideRecordView();
                break;
            }
        }
    };

    public PluginFullScreenRecordView(Context context) {
        super(context);
        initViews();
    }

    public PluginFullScreenRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext())
                .inflate(R.layout.plugin_fullscreen_record_view, this, true);
        backButton = (ImageButton) root.findViewById(R.id.ib_back);
        recordingIcon = (ImageView) root.findViewById(R.id.iv_recording);
        recordLayout = (FrameLayout)root.findViewById(R.id.fl_record);
        recordIcon = (ImageView) root.findViewById(R.id.iv_record);
        seekBar = (PluginFullScreenRecordSeekBar) root.findViewById(R.id.pluginFullScreenRecordSeekBar);

        backButton.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
    }

    public final void setPlugin(FullScreenPlayOverlay plugin) {
        this.plugin = plugin;
    }

    /**
     * 开始录制，点击录制按钮后
     */
    public final void startRecording() {
        // Frames are written to external storage, so without a mounted card the user only gets a
        // toast.
        if (CommonUtil.isSdCardMounted()) {

            // A call made while already recording acts as a stop.
            if (!recording) {
                com.umeng.analytics.b.a(getContext(), "bigwindow_record_begin");

                // 录制起始时间
                long start = startTime;
                // 本宝宝的起止时间还得保存在本地数据库里...
                long end = endTime;

                DebugLog.debug("dingding", "bitmapWidth==400bitmapHeight==225");

                long now = System.currentTimeMillis();

                PhotoInfo info = new PhotoInfo();
                info.setVideoGroupId(plugin.getActivity().videoGroupId);
                info.setVideoGroupType(plugin.getActivity().videoGroupType);
                info.setVideoId(plugin.mMediaPlayerDelegate.nowVid);
                info.setVideoName(plugin.getActivity().videoGroupName);
                info.setVideoEpisodeCollected(plugin.getInteractHelper().getTitleForVid(plugin.mMediaPlayerDelegate.videoInfo.getTitle()));
                info.setTime(now);
                // This time-based file name names both the record and its frame folder,
                // gifCacheDir + fileName.
                info.setFileName(PhotoEditUtil.getGuidHash(now));
                info.setPhotoType(3);
                // The first frame is saved under the name "10", because frames are named gifCount
                // + 10.
                info.setGifShowImage("10");
                info.setGifAnimationTime(gifDelay);
                // gifCount is 0 at this point; finishRecording writes the real count.
                info.setGifPhotoCount(gifCount);
                info.setWidth(400);
                info.setHeight(225);
                // start and end still hold the previous session's values (0 on the first run).
                // finishRecording overwrites them with this session's times before saving.
                info.setStartTime(start);
                info.setEndTime(end);
                info.setQuality(plugin.mMediaPlayerDelegate.videoInfo.getCurrentQuality());
                photoInfo = info;
                // 创建必要的文件目录
                PhotoEditUtil
                        .ensureDirectory(PhotoEditUtil.gifCacheDir
                                + photoInfo.getFileName());

                if (VideoProductionUtils.isReady()) {
                    recordIcon.setImageResource(R.drawable.luzhi_3);
                } else {
                    recordIcon.setImageResource(R.drawable.luzhi_2);
                }

                if (plugin.hasVideoData()) {
                    AnalyticsTracker.trackBigScreenGif(plugin.getActivity(), 0,
                            plugin.getActivity().videoGroupType,
                            plugin.getActivity().videoGroupId,
                            plugin.getActivity().getMediaPlayerDelegate().nowVid);
                }
                // Must be true before captureFrame, which does nothing when it is false.
                recording = true;
                // Taken just before the first capture, so the saved range runs from here to the
                // progress at the last captured frame.
                startTime = plugin.mMediaPlayerDelegate.videoInfo.getProgress();
                captureFrame();
                if (!seekBar.isShown()) {
                    seekBar.setVisibility(View.VISIBLE);
                }
                seekBar.startProgress();
                // stopRecording is run on the activity's UI thread, where the views and the
                // handler state are touched.
                seekBar.setOnFinishListener(new PluginFullScreenRecordSeekBar.OnFinishListener() {
                    
                    @Override
                    public void onFinish() {
                        plugin.getActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                stopRecording();
                            }
                        });
                        
                    }
                });
                
                // The recording indicator starts only if it is not already shown. Its tag marks it
                // as animating.
                if (!recordingIcon.isShown()) {
                    recordingIcon.setTag(true);
                    recordingIcon.setVisibility(View.VISIBLE);
                    ViewAnimator.animateRecordingIcon(recordingIcon, null);
                }
                recordIcon.setTag(true);
                recordIcon.setVisibility(View.VISIBLE);
                ViewAnimator.animateRecordButton(recordIcon, null);
            } else {
                endRecording(false);
            }
        } else {
            plugin.getActivity().showToastResource(R.string.no_sd_card_tips);
        }

    }
    
    public final void stopRecording(){
        endRecording(false);
    }

    /**
     * 抓取视频桢
     */
    @SuppressLint("NewApi")
    private void captureFrame() {
        // Ends at 80 frames (80 × 250 ms = 20 s) or when video data is gone. Does nothing once
        // recording has been cleared.
        if (!recording) {
            return;
        }
        // finishRecording(false) saves the capture when 12 or more frames exist and discards it
        // otherwise.
        if (gifCount >= 80 || !plugin.hasVideoData()) {
            finishRecording(false);
        } else {
            // Drops any queued frame message, so only one capture loop is active.
            handler.removeMessages(frameMessage);
            BasePlayerAct act = plugin.getActivity();
            Bitmap bitmap_screenshot = Bitmap.createBitmap(400, 225,
                    Bitmap.Config.RGB_565);
            
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();  
            bitmap_screenshot.compress(Bitmap.CompressFormat.JPEG,88, bStream); 
            // 截屏
            final Bitmap bit = act.getScreenshot(bitmap_screenshot);
            
            if (bit != null) {
            	// 截屏成功
                // 保存到本地
                endTime = plugin.mMediaPlayerDelegate.videoInfo.getProgress();
                DebugLog.logError("dingding", "startTime=" + startTime
                        + "  endTime=" + endTime);
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // Example: the first frame goes to gifCacheDir/fileName/10 and the twelfth
                        // to .../21.
                        String cacheGifPath = PhotoEditUtil.gifCacheDir
                                + photoInfo.getFileName()
                                + File.separator
                                + (gifCount + 10);
                        
                        PhotoEditUtil.saveJpeg(bit, cacheGifPath);
                        
                        ListUtils.recycle(bit);
                        System.gc();
                        gifCount++;

                        long curTime = System.currentTimeMillis();
                        // Example: if the handler set lastFrameTime at t and the save finishes at
                        // t+90, the next frame waits 160 ms. A save taking 300 ms gives a negative
                        // delay, which Handler treats as zero, so the next frame is posted at
                        // once. The same applies to the first frame, whose lastFrameTime is older.
                        long delayTime = gifDelay - (curTime - lastFrameTime);
                        DebugLog.logError("dingding", "gifCount=" + gifCount
                                + "  delayTime=" + delayTime);
                        handler.sendEmptyMessageDelayed(frameMessage,
                                delayTime);
                        }

                });

            }

        }
    }

    /**
     * isCancel 是否是取消gif录制
     */
    private void finishRecording(boolean isCancel) {
        // This UI reset runs on every end path, whether the frames are saved or discarded.
        if (seekBar.isShown()) {
            seekBar.stopProgress();
            seekBar.setVisibility(View.GONE);
        }
        if (recordingIcon.isShown()) {
            recordingIcon.setTag(false);
            recordingIcon.clearAnimation();
            recordingIcon.setVisibility(View.GONE);
        }
        recordIcon.setTag(false);
        recordIcon.clearAnimation();
        recordIcon.setAlpha(1f);
        recordIcon.setImageResource(R.drawable.quanping_luzhi);

        // A cancel, or fewer than 12 frames (3 s), discards the capture. recording is only cleared
        // later, when cancelMessage is handled.
        if (isCancel || gifCount<12) {
            handler.removeMessages(frameMessage);
            handler.sendEmptyMessage(cancelMessage);
        } else {
            if (plugin.hasVideoData()) {
                // Cleared before the save task, so any pending captureFrame returns at once.
                recording = false;
                handler.removeMessages(frameMessage);
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        // The final count and time range are written here, replacing the
                        // placeholder values set in startRecording.
                        photoInfo.setGifPhotoCount(gifCount);
                        photoInfo.setStartTime(startTime);
                        photoInfo.setEndTime(endTime);
                        PhotoEditHelper.savePhoto(photoInfo);
                        // Sent only after the database save, so showRecordEndView receives a
                        // stored record.
                        handler.sendEmptyMessage(endMessage);

                    }

                });
            } else {
                // Video data is gone, so nothing is saved.
                handler.sendEmptyMessage(cancelMessage);
            }
        }
    }

    /**
     * 结束录制，点击录制按钮后或者seekbar自动结束。
     */
    private void endRecording(boolean isCancel) {
        // Does nothing when not recording, so repeated taps or a seek bar finish after an end are
        // ignored.
        if (recording) {
            if (plugin.hasVideoData()) {
                AnalyticsTracker.trackBigScreenGif(plugin.getActivity(), 1,
                        plugin.getActivity().videoGroupType,
                        plugin.getActivity().videoGroupId,
                        plugin.getActivity().getMediaPlayerDelegate().nowVid);
            }
            DebugLog.logError("dingding", "gifCount==" + gifCount);
            

            // Example: a stop after about 2 s has roughly 8 frames, so the short-recording message
            // is sent instead of saving. A cancel skips this check and goes straight to
            // finishRecording's discard.
            if (!isCancel && gifCount<12) {// 录制不足3秒
                handler.removeMessages(frameMessage);
                handler.sendEmptyMessage(shortMessage);
            } else {
            	finishRecording(isCancel);
            }
        }
    }

    public final void setActionListener(ControlVisibility actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Back cancels any recording, discarding its frames, and then closes the record view.
        case R.id.ib_back:
            endRecording(true);
            plugin.hideRecordView();
            break;
        // Taps toggle the recording: a tap while recording stops it, otherwise it starts one.
        case R.id.fl_record:
            if (recording) {
                endRecording(false);
            } else {
                startRecording();
            }
            break;
        }

    }
}
