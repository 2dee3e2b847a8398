/*
 * Shows a photo's still image and, on tap, plays its frames, which are stored as image files in a
 * cache folder. A background worker decodes one frame per interval and posts each bitmap to a
 * Handler that runs on the thread that built the view. After the last frame the Handler restores
 * the still image, shows the preview overlay, clears the playback state and restarts if auto-play
 * is on. currentFrame, frameCount and worker are shared by both threads, and togglePlay reads
 * photoInfo without a null check, so bindPhotoInfo must supply a non-null PhotoInfo first.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.service.util.CommonUtil;

import java.io.File;
import java.util.Arrays;

public class GifZipView extends FrameLayout implements View.OnClickListener {
    private ImageView photoView, previewView;
    private PhotoInfo photoInfo;
    /**
     * These are written on the UI thread and read by the worker, hence volatile. currentFrame is
     * the last index posted and is where the next run resumes; setting frameCount to 0 makes the
     * worker's loop test fail, which is how playback stops.
     */
    private volatile int currentFrame, frameCount;
    /**
     * Each start replaces this reference, and an older thread that sees it no longer matches
     * itself leaves its loop.
     */
    private volatile Thread worker;
    private String fileName;
    private boolean playing, autoPlay = false;

    public GifZipView(Context context) {
        super(context);
        initView();
    }

    public GifZipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Nothing here turns it off again; once set, every finished pass restarts playback from the
     * Handler.
     */
    public final void enableAutoPlay() {
        autoPlay = true;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.gif_local, this, true);
        photoView = (ImageView) view.findViewById(R.id.gif_photo);
        previewView = (ImageView) view.findViewById(R.id.gif_photo_preview);
        photoView.setOnClickListener(this);
    }

    /**
     * The image is sized to the screen width at 16:9, and the division comes first: a 1080-pixel
     * width gives 1080 / 16 = 67, then 67 * 9 = 603. A null PhotoInfo only clears the field.
     * Binding neither stops a running worker nor resets currentFrame.
     */
    public final void bindPhotoInfo(PhotoInfo photoInfo) {
        previewView.setVisibility(View.GONE);
        this.photoInfo = photoInfo;

        if (photoInfo != null) {
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(CommonUtil.getScreenWidth(SokuApp.appContext), (CommonUtil.getScreenWidth
                    (SokuApp.appContext) / 16) * 9);
            ll.gravity = Gravity.CENTER;
            photoView.setLayoutParams(ll);

            if (photoInfo.photoInfoSource == 1) {
                // For source 1 the frames are those PhotoFileDownloader unzipped into the photo's
                // folder. Any other source keeps the fileName from the previous bind.
                fileName = photoInfo.getFileName();
                ImageLoader.displayImage(photoInfo.getServerUrl(), photoView, 0);
            } else if (photoInfo.photoInfoSource == 0) {
                fileName = photoInfo.getFileName();
                ImageLoader.displayImage("file://" + PhotoEditUtil.gifCacheDir + photoInfo.getFileName() + File.separator + photoInfo.getGifShowImage(), photoView, 0);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gif_photo:
                togglePlay();
                break;
        }
    }

    /**
     * If the frame check fails it returns and leaves all state unchanged. While playing it only
     * clears frameCount and shows the preview, keeping currentFrame; otherwise it starts a new
     * worker.
     */
    public final void togglePlay() {
        // only play when the number of frame files matches the recorded frame count
        boolean gifFramesIntact;
        // bindPhotoInfo sets fileName only for these two sources, so any other source skips the
        // check.
        if (photoInfo.photoInfoSource == 1 || photoInfo.photoInfoSource == 0) {
            gifFramesIntact = GifFileUtil.countFramesInDefaultDir(fileName) == photoInfo.getGifPhotoCount();
        } else {
            gifFramesIntact = true;
        }
        if (!gifFramesIntact) {
            return;
        }

        if (!playing) {
            playing = true;
            frameCount = photoInfo.getGifPhotoCount();
            previewView.setVisibility(View.GONE);
        } else {
            playing = false;
            frameCount = 0;
            previewView.setVisibility(View.VISIBLE);
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Resuming repeats the last posted frame: if playback stopped after frame 4 was
                // posted, currentFrame is 4 and the new run posts 4 again before 5.
                int index = currentFrame;
                while (worker == Thread.currentThread() && index < frameCount) {
                    long starTime = System.currentTimeMillis();
                    Message message = frameHandler.obtainMessage();
                    message.what = 1;
                    message.arg1 = index;
                    String gifName = fileName;
                    int source = photoInfo.photoInfoSource;
                    String defaultName = photoInfo.getFileName();
                    if (!TextUtils.isEmpty(gifName)) {
                        if (gifName.endsWith(".gif")) {
                            // Dropping ".gif" makes the name match the frame directory, so
                            // "abc.gif" becomes "abc".
                            gifName = gifName.substring(0, gifName.length() - 4);
                        }
                    }

                    File gifDir = null;
                    // Only sources 1 and 0 have a frame folder. For any other source gifDir stays
                    // null, so each message carries a null bitmap and the Handler draws nothing
                    // but still checks the index.
                    if (source == 1) {
                        gifDir = new File(PhotoEditUtil.gifCacheDir + gifName);
                    } else if (source == 0) {
                        gifDir = new File(PhotoEditUtil.gifCacheDir + defaultName);
                    }
                    Bitmap map = null;
                    if (gifDir != null && gifDir.exists()) {
                        // The folder is listed and sorted with FRAME_ORDER on every frame so that
                        // index follows that order; an index past the listed files leaves the
                        // bitmap null.
                        File[] files = gifDir.listFiles();
                        Arrays.sort(files, GifFileUtil.FRAME_ORDER);
                        if ((index >= 0) && (index <= files.length - 1)) {
                            map = PhotoEditUtil.decodeSampledBitmap(files[index]);
                        }
                    }
                    message.obj = map;

                    // This is checked again after decoding, which takes time, so a stopped or
                    // replaced worker posts no frame.
                    if (worker != Thread.currentThread()) {
                        break;
                    }
                    currentFrame = index;
                    frameHandler.sendMessage(message);
                    index++;
                    // keep each frame on screen for the animation interval
                    long endTime = System.currentTimeMillis() - starTime;
                    if (endTime < photoInfo.getGifAnimationTime()) {
                        try {
                            Thread.sleep(photoInfo.getGifAnimationTime() - endTime);
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
        });
        worker.start();
    }


    /**
     * Clearing frameCount stops any running worker at its next loop test, and the next start
     * begins at frame 0.
     */
    public final void reset() {
        playing = false;
        currentFrame = 0;
        frameCount = 0;
        previewView.setVisibility(View.GONE);
    }

    /**
     * It is built without a Looper, so messages run on the thread that constructs the view, which
     * is where the ImageViews are changed.
     */
    private Handler frameHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (msg.obj != null) {
                        photoView.setImageBitmap((Bitmap) msg.obj);
                    }
                    // The last index is gifPhotoCount - 1, for example 11 for 12 frames. playing
                    // is cleared before togglePlay, so the call starts a fresh run from frame 0
                    // rather than acting as a stop.
                    if (msg.arg1 == photoInfo.getGifPhotoCount() - 1) {
                        if (photoInfo.photoInfoSource == 1) {
                            ImageLoader.displayImage(photoInfo.getServerUrl(), photoView, 0);
                        } else if (photoInfo.photoInfoSource == 0) {
                            ImageLoader.displayImage("file://" + PhotoEditUtil.gifCacheDir + photoInfo.getFileName() + File.separator + photoInfo.getGifShowImage(), photoView, 0);
                        }
                        previewView.setVisibility(View.VISIBLE);

                        currentFrame = 0;
                        playing = false;
                        frameCount = 0;

                        if (autoPlay) {
                            togglePlay();
                        }
                    }
                    break;
            }
        }
    };
}
