/*
 * A FrameLayout that shows a GIF photo's cover and plays its frames from GifFileUtil.loadFrame.
 * Frames are decoded on a new background thread and passed as Bitmaps to frameHandler, which sets
 * them on photoImage. Messages with what 1 come from tap playback and showFrameAt, and messages
 * with what 2 come from start(). Tap playback runs once from previewIndex to endIndex and toggles
 * between pause and resume on each tap, while start() loops from startIndex to endIndex until
 * stop(). Playback reads photoInfo, which bindPhoto sets; each new thread takes a fresh
 * playGeneration, so an older thread quits at its next check.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.utils.DebugLog;

import java.io.File;

public class GifLocalView extends FrameLayout implements View.OnClickListener {


    /**
     * Inclusive frame indexes, counted in the FRAME_ORDER listing that loadFrame uses; bindPhoto
     * sets endIndex to the photo's getGifPhotoCount().
     */
    int startIndex = 0;
    int endIndex;
    /**
     * True after a tap or resetState and false after showFrameAt. frameHandler uses it to decide
     * whether reaching endIndex ends tap playback, or whether a single shown frame brings back the
     * play icon.
     */
    private boolean tapped = false;
    /**
     * Read by the playback threads between frames. playGeneration is volatile; each thread keeps
     * the value it started with and quits once a later thread has taken a new one.
     */
    boolean stopped = false;
    /**
     * Set only by lockPreview; it disables tap playback and keeps previewImage hidden.
     */
    private boolean previewLocked = false;
    /**
     * True while a playback thread is meant to run; a tap while it is true pauses instead of
     * starting.
     */
    private boolean playing;
    private volatile int playGeneration;
    /**
     * Index of the last frame shown through a what 1 message. Tap playback resumes from it, and 0
     * means begin at startIndex.
     */
    int previewIndex;
    PhotoInfo photoInfo;
    private Bitmap photoBitmap;
    private ImageView photoImage;
    private ImageView previewImage;
    private Drawable photoDrawable;
    private FrameLayout.LayoutParams layoutParams;
    private GifStateListener listener;
    public GifLocalView(Context context) {
        super(context);
        initViews();
    }

    public GifLocalView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews();
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.gif_local, this, true);
        photoImage = (ImageView) rootView.findViewById(R.id.gif_photo);
        previewImage = (ImageView) rootView.findViewById(R.id.gif_photo_preview);
        photoImage.setOnClickListener(this);
        setBackgroundColor(Color.parseColor("#ff222222"));
    }

    public final void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public final void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public final void showPlayIcon() {
        previewImage.setImageResource(R.drawable.gaochao_bofang);
    }

    public final void lockPreview() {
        previewLocked = true;
        previewImage.setVisibility(View.GONE);
    }

    /**
     * Photo types 1 and 3 take their cover from the GIF frame directory, using the name from
     * getGifShowImage(); other types load by file name. If no cover loads, the method returns
     * before touching the layout, endIndex or background, so those keep their previous values.
     */
    public final void bindPhoto(PhotoInfo photoinfo,int contentWidth) {
        this.photoInfo = photoinfo;
        if(photoinfo != null) {
            if(photoinfo.getPhotoType() == 1 ||
                    photoinfo.getPhotoType() == 3) {
                photoBitmap = PhotoEditUtil.loadBitmap(PhotoEditUtil.gifCacheDir + File.separator 
                        + photoinfo.getFileName() + File.separator + photoinfo.getGifShowImage());
                if(photoBitmap != null) {
                    // Drawing the loaded bitmap onto a new ARGB_8888 bitmap gives a mutable copy
                    // of the same size, which replaces the loaded bitmap.
                    Bitmap bitmapCopy = Bitmap.createBitmap(photoBitmap.getWidth(), photoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmapCopy);
                    Paint paint= new Paint();
                    canvas.drawBitmap(photoBitmap, 0, 0, paint);
                    photoBitmap = bitmapCopy;
                }
            } else {
                photoBitmap = PhotoEditUtil.loadBitmapByName(photoinfo.getFileName());
            }

            if(photoBitmap == null) return;
            photoDrawable = new BitmapDrawable(getResources(), photoBitmap);
            // Height is 9/16 of the width, with the integer division done first: 1080 / 16 = 67,
            // times 9 = 603, not 607.5.
            layoutParams = new FrameLayout.LayoutParams(contentWidth, contentWidth / 16 * 9);
            layoutParams.gravity = Gravity.CENTER;
        }

        // When photoinfo is null, whatever layoutParams and photoDrawable already hold is applied
        // again.
        if(layoutParams != null) {
        	photoImage.setLayoutParams(layoutParams);
        }
        if(photoinfo != null) {
            endIndex = photoinfo.getGifPhotoCount();
        }
        photoImage.setBackgroundDrawable(photoDrawable);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gif_photo:
                if(!previewLocked) {
                    tapped = true;
                    stopped = false;
                    if(!playing) {
                        // On starting, the listener hears paused(false) and then finished(false)
                        // before the thread is created, and the play icon is hidden.
                        if(listener != null) {
                            listener.onAnimationPaused(false);
                        }
                        if(listener != null) {
                            listener.onAnimationFinished(false);
                        }
                        playing = true;
                        previewImage.setVisibility(View.GONE);
                        final int generation = ++playGeneration;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // previewIndex is written by frameHandler and read here. A resumed
                                // run starts at the frame last shown, so that frame appears again.
                                if(previewIndex == 0) {
                                    previewIndex = startIndex;
                                }
                                for (int i = previewIndex; i <= endIndex; i++) {
                                    if(stopped || generation != playGeneration) break;
                                    DebugLog.logError("dingding", "index=" + i);
                                    long start = System.currentTimeMillis();
                                    Message msg = frameHandler.obtainMessage();
                                    msg.what = 1;
                                    msg.arg1 = i;
                                    msg.obj = GifFileUtil.loadFrame(photoInfo.getFileName(), i);
                                    frameHandler.sendMessage(msg);
                                    long finish = System.currentTimeMillis();
                                    long running = finish - start;
                                    // Each frame takes getGifAnimationTime() in total: with 100 ms
                                    // and a 30 ms load the thread sleeps 70 ms, and a load longer
                                    // than the frame time gets no sleep at all.
                                    if (running < photoInfo.getGifAnimationTime()) {
                                        try {
                                            Thread.sleep(photoInfo.getGifAnimationTime() - running);
                                        } catch (InterruptedException e) {
                                        }
                                    }
                                }
                            }
                        }).start();

                    } else {
                        // On pausing, the running thread sees stopped before its next frame and
                        // exits, while previewIndex keeps the last shown frame for the next tap.
                        playing = false;
                        stopped = true;
                        previewImage.setVisibility(View.VISIBLE);
                        if(listener != null) {
                            listener.onAnimationPaused(true);
                        }
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Built with the no-argument Handler constructor, it uses the Looper of the thread that
     * creates the view, and the frames are applied to photoImage on that thread.
     */
    Handler frameHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            if (photoDrawable != null) {
                photoDrawable = null;
            }
            switch (msg.what) {
                case 1:
                    photoDrawable = new BitmapDrawable(getResources(), (Bitmap) msg.obj);
                    photoImage.setBackgroundDrawable(photoDrawable);
                    previewIndex = msg.arg1;
                    DebugLog.logError("dingding", "previewIndex1=" + previewIndex);
                    // Tap playback ends when the frame at endIndex arrives. The cover comes back,
                    // previewIndex returns to 0 so the next tap starts again at startIndex, and
                    // the listener gets finished(true).
                    if (tapped && msg.arg1 == endIndex) {
                        // 点击播放到最后一帧时，恢复封面并显示播放图标
                        photoDrawable = new BitmapDrawable(getResources(), photoBitmap);
                        photoImage.setBackgroundDrawable(photoDrawable);
                        if(!previewLocked) {
                            previewImage.setVisibility(View.VISIBLE);
                        }
                        previewIndex = 0;
                        playing = false;
                        if(listener != null) {
                            listener.onAnimationFinished(true);
                        }
                        DebugLog.logError("dingding","isTapImage="+tapped+"msg.arg1="+msg.arg1+"endIndex"+endIndex+"previewIndex=="+previewIndex);
                    } else if(!tapped){
                        if(!previewLocked) {
                            previewImage.setVisibility(View.VISIBLE);
                        }
                        previewIndex = 0;
                    }

                    break;
                case 2:
                    // A frame of start(): it is shown and nothing else changes.
                    photoDrawable = new BitmapDrawable(getResources(), (Bitmap) msg.obj);
                    photoImage.setBackgroundDrawable(photoDrawable);
                    break;
                default:
                    break;
            }
        }
    };

    /** The frame time of start() in ms; 0 plays at the photo's own animation time. */
    private long playRate = 0;

    /**
     * The start() thread reads this for every frame, so a change takes effect on the next frame.
     */
    public final void setPlayRate(long playRate) {
        this.playRate = playRate;
    }

    public final long getPlayRate() {
        return playRate;
    }

    /**
     * Plays the frames from startIndex to endIndex over and over, until stop().
     */
    public final void start() {
        // Does nothing while any playback is marked as playing, and nothing before bindPhoto has
        // set a photo.
        if (playing || photoInfo == null) {
            return;
        }
        playing = true;
        stopped = false;
        previewImage.setVisibility(View.GONE);
        final int generation = ++playGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both loops check stopped and the generation, so stop() or a newer thread ends
                // playback after the current frame's sleep.
                while (!stopped && generation == playGeneration) {
                    for (int i = startIndex; i <= endIndex && !stopped && generation == playGeneration; i++) {
                        long begin = System.currentTimeMillis();
                        Message msg = frameHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = GifFileUtil.loadFrame(photoInfo.getFileName(), i);
                        frameHandler.sendMessage(msg);
                        // With playRate 0 and an animation time of 80 ms, a 20 ms load leaves a 60
                        // ms sleep; a positive playRate such as 40 takes the place of the 80.
                        long frameTime = playRate > 0 ? playRate : photoInfo.getGifAnimationTime();
                        long rest = frameTime - (System.currentTimeMillis() - begin);
                        if (rest > 0) {
                            try {
                                Thread.sleep(rest);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    // A photo with no frames would loop without pause.
                    if (endIndex < startIndex) {
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * Only the flags are set and the thread is not interrupted. It finishes its current sleep, and
     * a frame already sent may still be shown; clear() removes pending what 2 frames.
     */
    public final void stop() {
        stopped = true;
        playing = false;
    }

    /** Takes the shown frame away. */
    public final void clear() {
        frameHandler.removeMessages(2);
        photoImage.setBackgroundDrawable(null);
        photoDrawable = null;
    }

    /** Stops and lets the photo's bitmaps go. */
    public final void release() {
        // Stops first so the loop sends nothing after its current frame, then clears what is shown
        // and drops the cover bitmap.
        stop();
        clear();
        photoBitmap = null;
    }

    /**
     * Prepares for a fresh tap run: with tapped true, reaching endIndex ends the run, and endIndex
     * stays 0 until bindPhoto sets it again.
     */
    public final void resetState() {
        tapped = true;
        stopped = false;
        playing = false;
        previewIndex = 0;
        endIndex =0;
        previewImage.setVisibility(View.GONE);
    }

    /**
     * The frame is decoded on the calling thread. The playback flags are cleared, so a running
     * thread quits at its next check. Because tapped is false, the handler then shows the play
     * icon and resets previewIndex. photoInfo must already be set by bindPhoto.
     */
    public final void showFrameAt(int frameIndex) {
        stopped = true;
        playing = false;
        tapped = false;
        Message msg = frameHandler.obtainMessage();
        msg.what = 1;
        msg.arg1 = frameIndex;
        msg.obj = GifFileUtil.loadFrame(photoInfo.getFileName(), frameIndex);
        frameHandler.sendMessage(msg);
    }
    public final void setGifListener(GifStateListener listener) {
        this.listener = listener;
    }

    /**
     * Tap playback sends onAnimationPaused(false) and onAnimationFinished(false) when it begins,
     * onAnimationPaused(true) when a tap pauses it, and onAnimationFinished(true) when it reaches
     * endIndex. start() and stop() send nothing.
     */
    public interface GifStateListener {
        // 当自动播放完时
        void onAnimationFinished(boolean lastFrame);

        // 当暂停播放时
        void onAnimationPaused(boolean paused);
    }
}
