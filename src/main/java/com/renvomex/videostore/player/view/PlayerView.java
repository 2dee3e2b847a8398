/*
 * A FrameLayout that shows a still image over a SurfaceView and plays a local video file into that
 * surface with a MediaPlayer. bindPhoto chooses the image and the video file according to
 * photoInfoSource and hands the path to play. play replaces any existing player and prepares it
 * asynchronously; once prepared, playback starts and the still image is hidden 100 ms later while
 * analytics and the listener are notified. Completion, errors and release() tear the player down
 * and bring the images back. Taps on the surface then replay, pause or resume, depending on the
 * shared released and paused flags.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baseproject.image.ImageLoader;
import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.utils.DebugLog;

import java.io.File;

/**
 * 视频播放view
 */
public class PlayerView extends FrameLayout implements View.OnClickListener {
    private final String TAG = PlayerView.class.getSimpleName();
    /* mp */
    private MediaPlayer mediaPlayer;
    /* sv */
    private SurfaceView surfaceView;
    /* sh */
    private SurfaceHolder surfaceHolder;
    /* view width */
    private int videoWidth;
    /* video path */
    private String videoPath;
    /* pause flag */
    private boolean paused = false;
    /* release flag */
    private boolean released = false;
    /* looping flag */
    private boolean looping = false;
    /* preview img view */
    private ImageView previewImage;
    /* video mask img view */
    private ImageView videoImage;
    /* photo info */
    private PhotoInfo photoInfo;
    /* from tag */
    private String fromTag;
    /**
     * Notified when the delayed task in onPrepared runs; it may be null because it is checked
     * before each call.
     */
    private OnVideoPlayListener listener;

    public PlayerView(Context context) {
        super(context);
        initViews();
    }

    public PlayerView(Context context, AttributeSet attr) {
        super(context, attr);
        initViews();
    }

    public final void setListener(OnVideoPlayListener listener){
        this.listener = listener;
    }


    /**
     * Sizes the surface to the shorter screen side at 16:9 with integer division. For example, a
     * 1080x1920 screen gives a width of 1080 and a height of 9720/16 = 607. The same LayoutParams
     * object is given to videoImage, so the mask image covers the surface exactly.
     */
    private void initViews() {

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        videoWidth = screenWidth >= screenHeight ? screenHeight : screenWidth;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View root = inflater.inflate(R.layout.player_view, this, true);
        surfaceView = (SurfaceView) root.findViewById(R.id.sv);
        previewImage = (ImageView) root.findViewById(R.id.iv_video_preview);
        videoImage = (ImageView) root.findViewById(R.id.iv_video);
        FrameLayout.LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
        lp.width = videoWidth;
        lp.height = videoWidth * 9 / 16;
        surfaceView.setLayoutParams(lp);
        videoImage.setLayoutParams(lp);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        surfaceHolder.addCallback(surfaceCallback);
        // Taps on the surface reach onClick, which switches on the id R.id.sv.
        surfaceView.setOnClickListener(this);
    }

    /**
     * Overrides the 16:9 size from initViews for both the surface and the mask in one step, again
     * through one shared LayoutParams object.
     */
    public final void setVideoSize(int width, int height){
        FrameLayout.LayoutParams lp = (LayoutParams) surfaceView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        surfaceView.setLayoutParams(lp);
        videoImage.setLayoutParams(lp);
    }

    /**
     * Keeps surfaceHolder current; play passes whatever holder is stored at call time to
     * setDisplay.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        public void surfaceCreated(SurfaceHolder holder) {
            // initViews already stored a holder, so this only fills it after surfaceDestroyed has
            // cleared it.
            if (surfaceHolder == null) {
                surfaceHolder = holder;
            }
        }

        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            surfaceHolder = holder;
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            surfaceHolder = null;
        }
    };

    private static String getPhotoUri(PhotoInfo info){
        return "file://" + PhotoEditUtil.gifCacheDir + info.getFileName() + File.separator+ info.getFileName() + ".jpg";
    }

    /**
     * bind photoinfo, loading image, loading video
     */
    public final void bindPhoto(PhotoInfo info, String fromTag){
        this.photoInfo = info;
        this.fromTag = fromTag;
        // For source 1 a videoUrl is required. The cached jpg is preferred over the server URL for
        // the mask, and the video comes from getGifVideoPath or else from the backup directory. If
        // neither file exists nothing plays, and videoPath keeps any earlier value.
        if(photoInfo.photoInfoSource == 1){
            if(info != null && !TextUtils.isEmpty(info.videoUrl)){
                File f = new File(PhotoEditUtil.gifCacheDir + info.getFileName() + File.separator + info.getFileName() + ".jpg");
                if(f.exists()){
                    ImageLoader.displayImage(getPhotoUri(info), videoImage, 0);
                }else {
                    ImageLoader.displayImage(info.getServerUrl(), videoImage, 0);
                }
                String localVideoPath = PhotoEditUtil.getGifVideoPath(info);
                File video = new File(localVideoPath);
                if(video.exists()){
                    videoPath = video.getAbsolutePath();
                    play(videoPath);
                }else {
                    // Takes the last path segment, e.g. ".../v/clip.mp4" gives "clip.mp4". With no
                    // slash, lastIndexOf returns -1, so the whole URL is used.
                    String backupName = info.videoUrl.substring(info.videoUrl.lastIndexOf("/")+1);
                    File backupFile = new File(PhotoEditUtil.gifCacheBackupDir+backupName);
                    if(backupFile.exists()){
                        videoPath = backupFile.getAbsolutePath();
                        play(videoPath);
                    }
                }
            }
        }else if(photoInfo.photoInfoSource == 0){
            String bgImage = "file://" + PhotoEditUtil.gifCacheDir + photoInfo.getFileName() +  File.separator + photoInfo.getGifShowImage();
            ImageLoader.displayImage(bgImage, videoImage, 0);
            String localVideoPath = PhotoEditUtil.getGifVideoPath(info);
            File video = new File(localVideoPath);
            if(video.exists()){
                videoPath = video.getAbsolutePath();
                play(videoPath);
            }
        }
    }

    /**
     * 设置循环标志
     */
    public final void enableLooping() {
        // Takes effect only on the next play call, because setLooping is applied when the player
        // is created.
        this.looping = true;
    }

    private void play(String path) {
        MediaPlayer mp = null;
        try {
            previewImage.setVisibility(View.GONE);

            // Releases the previous player first, so the view holds at most one live player.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mp = new MediaPlayer();
            mediaPlayer = mp;

            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    DebugLog.log(TAG, "mediaPlayer.start()"+"  onPrepared");
                    // released is cleared only here, so until preparation finishes a tap still
                    // sees the earlier state.
                    released = false;
                    mediaPlayer.start();
                    // The mask is hidden 100 ms after start rather than at once; analytics are
                    // tracked only when fromTag is non-empty.
                    videoImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DebugLog.log("playerview", "onVideoPlay");
                            if(!TextUtils.isEmpty(fromTag)){
                                AnalyticsTracker.trackPlaying(getContext(), photoInfo.getVideoId(), fromTag);
                            }
                            if(listener!=null){
                                listener.onVideoPlay();
                            }
                            videoImage.setVisibility(View.GONE);
                        }
                    }, 100);
                }
            });
            // Completion ends in release(), which restores the mask and preview images.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    release();
                }
            });
            // Returning false makes MediaPlayer call the completion listener after an error, so
            // errors also end in release().
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what,
                                       int extra) {
                    return false;
                }
            });
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDisplay(surfaceHolder);
            mp.setDataSource(path);
            mp.setLooping(looping);
            mp.setScreenOnWhilePlaying(true);

            // Returns at once; start happens later in onPrepared.
            mp.prepareAsync();
            DebugLog.log(TAG, "prepareAsync");
        } catch (Exception e) {
            DebugLog.logError(TAG, "play", e);
            if (mp != null) {
                mp.release();
            }
            mediaPlayer = null;
            previewImage.setVisibility(View.VISIBLE);
            released = true;
        }
    }

    /**
     * Guarded by released, so repeated calls do nothing. The listeners are cleared before stop so
     * that no callback reaches the player being torn down.
     */
    public final void release(){
        DebugLog.log(TAG, "release");
        if(!released){
            if(mediaPlayer != null){
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer.setOnErrorListener(null);
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
            }
            surfaceView.setVisibility(View.INVISIBLE);
            surfaceView.setVisibility(View.VISIBLE);

            videoImage.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            released = true;
        }
    }

    @Override
    public void onClick(View v) {
        // If released, a tap replays videoPath when one is set. A tap on a playing video pauses it
        // and shows the preview. A tap on a paused video resumes it. Otherwise a tap only seeks to
        // 0 without calling start.
        switch (v.getId()){
            case R.id.sv:
                if(released){
                    if(!TextUtils.isEmpty(videoPath)){
                        play(videoPath);
                    }
                }else {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                            paused = true;
                            previewImage.setVisibility(View.VISIBLE);
                        } else {
                            if (paused) {
                                mediaPlayer.start();
                                paused = false;
                            } else {
                                mediaPlayer.seekTo(0);
                            }
                            previewImage.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Implemented by the host to learn when the video has visibly started playing.
     */
    public static interface OnVideoPlayListener{
        public void onVideoPlay();
    }
}
