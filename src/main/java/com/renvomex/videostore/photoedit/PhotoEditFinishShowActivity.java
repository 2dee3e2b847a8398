/*
 * Shows an edited still photo or GIF with a blurred backdrop, a share panel and tap-to-replay GIF
 * playback. onCreate loads the image from the GIF cache folder or by file name, scales it, sizes
 * the views around it and, for non-GIF photos on Wi-Fi, starts an upload whose callbacks land in
 * onSuccess and onFailure. GIF playback runs on a worker thread that posts frame indexes to
 * frameHandler on the main thread, paced by the GIF's animation time. The worker and the activity
 * share frameCount, isResumed and playThread, which decide when a worker stops and when a new one
 * may start. The back key and back button both broadcast a finish action, release all bitmaps and
 * close the screen.
 */
package com.renvomex.videostore.photoedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.SokuApi;
import com.youku.analytics.AnalyticsAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 图片编辑完成后分享页面
 */
public class PhotoEditFinishShowActivity extends BaseAct implements View.OnClickListener, SokuApi.UploadCallback {
    private PhotoInfo photoInfo;
    private ImageView imageView;
    private ImageView blurImageView;// 背景虚化显示的图片
    private RelativeLayout photoContainer;
    private TextView backButton;
    private ImageView previewImage;// 点击后重新播放GIF
    private ShareView shareView;
    private Bitmap originalBitmap;
    private Bitmap scaledBitmap;   //图片缩放后的Bitmap
    private Bitmap shareBitmap;
    private List<Bitmap> gifFrames;
    private Drawable currentDrawable;
    private RelativeLayout finishLayout;
    /**
     * Number of frames the worker loops over; zero means no playback is running, so playGifFrames
     * may start one, and setting it to zero ends a running loop at its next bound check.
     */
    private volatile int frameCount;
    /**
     * Set in onResume and cleared in onPause; the worker reads it before each frame to decide
     * whether to post the frame or post message 2 and stop.
     */
    private volatile boolean isResumed = false;
    // The worker thread of the current playback; older workers stop when it changes.
    private volatile Thread playThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_edit_finish_show_activity);

        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            photoInfo = this.getIntent().getExtras().getParcelable("photoinfo");

            //统计上报
            int type = photoInfo.getPhotoType();
        	String videoId = photoInfo.getVideoId();
        	HashMap<String,String> params = new HashMap<String, String>();
        	params.put("svid", videoId);
        	// Type 0 is reported as an edited picture and any other type as an edited GIF,
        	// matching the page names given to shareView below.
        	if(type == 0){
        		params.put("page", "capture_picture_edited");
        	}else{
        		params.put("page", "capture_gif_edited");
        	}
            AnalyticsAgent.pageClick(PhotoEditFinishShowActivity.this, "sclick", "share_click", null, null, null, params);
        }

        if (photoInfo != null) {
            if (photoInfo.getPhotoType() == 1) {
                originalBitmap = PhotoEditUtil.loadBitmap(PhotoEditUtil.gifCacheDir + File.separator + photoInfo.getFileName()
                        + File.separator + photoInfo.getGifShowImage());
                if (originalBitmap != null) {
                    // The target is computed with integer division before multiplying, so a
                    // 1080-pixel-wide screen gives 1080 / 16 = 67, times 9 = 603, not 607.5.
                    scaledBitmap = PhotoEditUtil.scaleHeightShrink(originalBitmap, CommonUtil.getScreenWidth(this) / 16 * 9);
                }
            } else {
                originalBitmap = PhotoEditUtil.loadBitmapByName(photoInfo.getFileName());
                if (originalBitmap != null) {
                    scaledBitmap = PhotoEditUtil.scaleHeightShrink(originalBitmap, CommonUtil.getScreenWidth(this) / 16 * 9);
                }
            }

            // Only non-GIF photos are uploaded, and only on Wi-Fi; this activity is the callback,
            // so the result arrives in onSuccess or onFailure.
            if (CommonUtil.isWifiConnected() && photoInfo.getPhotoType() != 1) {
                PhotoEditUtil.uploadPhoto(photoInfo, this);
            }
        }

        finishLayout = (RelativeLayout) findViewById(R.id.photo_edit_finish_layout);
        // The id is reassigned so the BELOW rule on photoContainer can name it; the two values
        // must stay the same.
        finishLayout.setId(1001);  //设置finishLayout的id为1001
        photoContainer = (RelativeLayout) findViewById(R.id.photo_edit_finish_photo);
        backButton = (TextView) findViewById(R.id.photo_edit_finish_back);
        backButton.setOnClickListener(this);

        blurImageView = (ImageView) findViewById(R.id.photo_edit_finish_blur_imageview);
        imageView = (ImageView) findViewById(R.id.photo_edit_finish_imageview);
        imageView.setOnClickListener(this);
        shareView = (ShareView) findViewById(R.id.photo_edit_finish_share_view);
        if (scaledBitmap != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    scaledBitmap.getHeight() + CommonUtil.dpToPx(this, 100.0F));
            params.addRule(RelativeLayout.BELOW, 1001);// 使photoContainer显示在finishLayout下方
            photoContainer.setLayoutParams(params);

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(scaledBitmap.getWidth(), scaledBitmap.getHeight());
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, photoContainer.getId());// 使imageView在photoContainer中居中显示
            imageView.setLayoutParams(imageParams);
        }
        shareView.setContainerBackgroundColor(Color.parseColor("#0d0d0e"));
        shareView.hideCancelButton();
        shareView.disableAutoHide();
        shareView.resetTextColor();

        if (photoInfo != null) {
            if (photoInfo.getPhotoType() == 0){
            	shareView.setPhoto(photoInfo,"capture_picture_edited");
            }else{
            	shareView.setPhoto(photoInfo,"capture_gif_edited");
            }
        }

        previewImage = (ImageView) findViewById(R.id.photo_edit_finish_preview);
        previewImage.setOnClickListener(this);

        if(originalBitmap != null){
            // The blurred backdrop is built from the full-size bitmap first, because that bitmap
            // is recycled on the next line and cannot be used afterwards.
            blurImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), CommonUtil.processBitmap(originalBitmap)));
            ListUtils.recycleBitmap(originalBitmap);
        }
        if(scaledBitmap != null) {
            imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), scaledBitmap));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the same broadcast as the back button, then zeroes frameCount so a running
            // worker ends its loop.
            Intent intent = new Intent("tag_photo_gallery_finish");
            sendBroadcast(intent);
            frameCount = 0;
            finish();
            // The background is cleared before the bitmaps are recycled, so the view no longer
            // points at a released bitmap.
            imageView.setBackgroundDrawable(null);
            ListUtils.recycleBitmap(originalBitmap);
            ListUtils.recycleBitmap(shareBitmap);
            ListUtils.recycleBitmap(scaledBitmap);
            if (gifFrames != null && gifFrames.size() > 0) {
                for (Bitmap bitmap : gifFrames) {
                    ListUtils.recycleBitmap(bitmap);
                }
            }
            ListUtils.clearList(gifFrames);
            // Returning true consumes the back key, so the default back handling does not run as
            // well.
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        isResumed = true;
        // Each return to the foreground replays a GIF; playGifFrames itself skips the start while
        // frameCount is above zero.
        if (photoInfo != null && photoInfo.getPhotoType() == 1) {
            playGifFrames();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        isResumed = false;
        // Zeroing the count lets the next onResume start a fresh playback from the first frame.
        frameCount = 0;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        frameCount = 0;
        ListUtils.recycleBitmap(originalBitmap);
        ListUtils.recycleBitmap(shareBitmap);
        ListUtils.recycleBitmap(scaledBitmap);
        if (gifFrames != null && gifFrames.size() > 0) {
            for (Bitmap bitmap : gifFrames) {
                ListUtils.recycleBitmap(bitmap);
            }
        }
        ListUtils.clearList(gifFrames);
        // Drops frame messages still queued, so handleMessage does not run against the frame list
        // after it was recycled and cleared.
        frameHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void playGifFrames() {
        // Frames are loaded once and reused by later replays; a reload happens only when the list
        // is null or empty.
        if (photoInfo != null && (gifFrames == null || gifFrames.size() <= 0)) {
            gifFrames = GifFileUtil.loadFrames(photoInfo.getFileName());
        }
        // The frameCount guard stops a second worker from starting while one is still playing.
        if (gifFrames != null && gifFrames.size() > 0 && frameCount <= 0) {
            frameCount = gifFrames.size();
            previewImage.setVisibility(View.GONE);
            // Assigning a new thread here makes any older worker leave its loop at its next check,
            // since it compares this field with itself.
            playThread = new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < frameCount; i++) {
                        if (PhotoEditFinishShowActivity.this.isFinishing() || playThread != Thread.currentThread()) {
                            break;
                        }
                        // While paused, the worker posts message 2 once to show the first frame
                        // with the replay button, then exits instead of waiting.
                        if (isResumed) {
                            Message msg = frameHandler.obtainMessage();
                            msg.what = 1;
                            msg.arg1 = i;
                            frameHandler.sendMessage(msg);
                            try {
                                // The pause between frames is the GIF's animation time; an
                                // interrupt only shortens that pause and playback goes on.
                                Thread.sleep(photoInfo.getGifAnimationTime());
                            } catch (InterruptedException e) {
                            }
                        } else {
                            frameHandler.sendEmptyMessage(2);
                            break;
                        }
                    }
                }
            });
            playThread.start();
        }
    }

    /**
     * Created with the activity on the main thread, so this handler runs on the main thread and
     * may touch views the worker cannot.
     */
    private Handler frameHandler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            if (PhotoEditFinishShowActivity.this.isFinishing()) {
                return;
            }
            if (currentDrawable != null) {
                currentDrawable = null;
            }
            switch (msg.what) {
                case 1:
                    currentDrawable = new BitmapDrawable(getResources(), gifFrames.get(msg.arg1));
                    imageView.setBackgroundDrawable(currentDrawable);
                    // On the last index, for example 4 of 5 frames, the scaled still replaces the
                    // frame, the replay button reappears and frameCount is reset so the next tap
                    // can replay.
                    if (msg.arg1 == gifFrames.size() - 1) {
                        currentDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                        imageView.setBackgroundDrawable(currentDrawable);
                        previewImage.setVisibility(View.VISIBLE);
                        frameCount = 0;
                    }
                    break;
                case 2:
                    // Message 2 comes from a paused worker: the first frame stays on screen with
                    // the replay button, so playback can be restarted.
                    currentDrawable = new BitmapDrawable(getResources(), gifFrames.get(0));
                    imageView.setBackgroundDrawable(currentDrawable);
                    previewImage.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same cleanup as the back key, except that finish() runs after the bitmaps are
            // released instead of before.
            case R.id.photo_edit_finish_back:
                Intent intent = new Intent("tag_photo_gallery_finish");
                sendBroadcast(intent);
                frameCount = 0;
                imageView.setBackgroundDrawable(null);
                ListUtils.recycleBitmap(originalBitmap);
                ListUtils.recycleBitmap(shareBitmap);
                ListUtils.recycleBitmap(scaledBitmap);
                if (gifFrames != null && gifFrames.size() > 0) {
                    for (Bitmap bitmap : gifFrames) {
                        ListUtils.recycleBitmap(bitmap);
                    }
                }
                ListUtils.clearList(gifFrames);
                finish();
                break;
            // Tapping either the replay button or the image starts playback again.
            case R.id.photo_edit_finish_preview:
            case R.id.photo_edit_finish_imageview:
                playGifFrames();
                break;
        }
    }

    @Override
    public final void onSuccess(String fileName, String serverUrl) {
        // The URL is stored on the in-memory photoInfo and persisted for the same file name, so
        // both copies agree.
        photoInfo.setServerUrl(serverUrl);
        PhotoEditHelper.updateServerUrl(fileName, serverUrl);
    }

    /**
     * A failed upload changes nothing, so photoInfo keeps no server URL.
     */
    @Override
    public final void onFailure() {
    }
}
