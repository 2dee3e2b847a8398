/*
 * Builds an overlay for one video entry with a share panel and buttons that save the entry as a
 * GIF into the public Pictures folder or as an MP4 into the public Movies folder. showVideoEntity
 * fills the view from a VideoInfo2 and fades the panel in. Each save click checks for a local
 * copy, then a cached copy, and downloads on a worker thread only when there is no cached copy.
 * The broadcast receiver handles conversion results sent by other code. All paths share photoInfo
 * as the file-name key and one reusable progress dialog.
 */
package com.renvomex.videostore.tenseconds;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.VideoInfo2;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.photoedit.ShareView;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.utils.FileUtils;

import java.io.File;

/**
 * Overlay offering a share panel plus save-as-GIF and save-as-MP4 buttons for one entry. The
 * hosting context must be a BasePlayerAct. The receiver is registered on attach and
 * unregistered on detach, so these two must stay paired.
 */
public class TenSecondsMoreView extends FrameLayout implements View.OnClickListener {
    /**
     * The constructor context cast to BasePlayerAct; it is used for toasts, receiver registration,
     * the progress dialog, runOnUiThread and media-scan broadcasts.
     */
    BasePlayerAct playerAct;
    private Button saveMp4Button;
    private Button saveGifButton;
    private Button cancelButton;

    private View layoutHolder;
    private ShareView shareView;

    /**
     * The entry most recently passed to showVideoEntity.
     */
    private VideoInfo2 videoEntity;
    /**
     * Rebuilt by each showVideoEntity call and null before the first one. Its file name names the
     * saved and cached files and is matched against incoming broadcasts.
     */
    private PhotoInfo photoInfo;

    /**
     * Acts only when the intent's image_id equals the current photoInfo file name, so results for
     * an entry that is no longer shown are ignored. Intents that arrive before any entry is shown
     * are dropped by the null check.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && TenSecondsMoreView.this.photoInfo != null) {
                String imageId = intent.getStringExtra("image_id");
                if (imageId.equals(TenSecondsMoreView.this.photoInfo.getFileName())) {
                    // On GIF success the file is expected at Pictures/<fileName>.gif; the dialog
                    // is dismissed, the file is scanned and a toast is shown.
                    if (intent.getAction().equals("com.renvomex.android.action.PHOTOS2GIF_SUCCESS")) {
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), TenSecondsMoreView.this.photoInfo.getFileName() + ".gif");
                        if (TenSecondsMoreView.this.progressDialog != null && TenSecondsMoreView.this.progressDialog.isShowing()) {
                            TenSecondsMoreView.this.progressDialog.dismiss();
                        }
                        TenSecondsMoreView.this.scanFile(file);
                        TenSecondsMoreView.this.playerAct.showToast((CharSequence) "已保存到手机相册");
                    } else if (intent.getAction().equals("com.renvomex.android.action.PHOTOS2GIF_FAIL")) {
                        if (TenSecondsMoreView.this.progressDialog != null && TenSecondsMoreView.this.progressDialog.isShowing()) {
                            TenSecondsMoreView.this.progressDialog.dismiss();
                        }
                        TenSecondsMoreView.this.playerAct.showToast((CharSequence) "保存失败");
                    } else if (intent.getAction().equals("com.renvomex.android.action.PHOTOS2VIDEO_SUCCESS")) {
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), TenSecondsMoreView.this.photoInfo.getFileName() + ".mp4");
                        if (TenSecondsMoreView.this.progressDialog != null && TenSecondsMoreView.this.progressDialog.isShowing()) {
                            TenSecondsMoreView.this.progressDialog.dismiss();
                        }
                        TenSecondsMoreView.this.scanFile(file);
                        TenSecondsMoreView.this.playerAct.showToast((CharSequence) "已保存到手机视频");
                    } else if (intent.getAction().equals("com.renvomex.android.action.PHOTOS2VIDEO_FAIL")) {
                        if (TenSecondsMoreView.this.progressDialog != null && TenSecondsMoreView.this.progressDialog.isShowing()) {
                            TenSecondsMoreView.this.progressDialog.dismiss();
                        }
                        TenSecondsMoreView.this.playerAct.showToast((CharSequence) "保存失败");
                    }
                }
            }
        }
    };
    /**
     * Created lazily by showProgressDialog and then reused. The receiver and both download
     * callbacks dismiss it, each only when it is showing.
     */
    Dialog progressDialog;

    public TenSecondsMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public TenSecondsMoreView(Context context) {
        super(context);
        setupViews(context);
    }

    /**
     * The context must be a BasePlayerAct, or the cast throws ClassCastException. The view starts
     * GONE, so the first showVideoEntity call runs the show animation.
     */
    private void setupViews(Context context) {
        this.playerAct = (BasePlayerAct) context;
        // With attachToRoot true, inflate returns the root, so contentView is this FrameLayout and
        // the translucent background covers the whole overlay.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.view_tenseconds_more, this, true);
        contentView.setBackgroundColor(Color.parseColor("#cc000000"));
        this.shareView = (ShareView) contentView.findViewById(R.id.share_view);
        this.layoutHolder = contentView.findViewById(R.id.layout_holder);
        this.saveGifButton = (Button) contentView.findViewById(R.id.btn_save_gif);
        this.saveMp4Button = (Button) contentView.findViewById(R.id.btn_save_mp4);
        this.cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
        this.saveGifButton.setOnClickListener(this);
        this.saveMp4Button.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        setVisibility(GONE);
    }

    /**
     * Listens for the four conversion result actions for as long as the view stays attached.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renvomex.android.action.PHOTOS2GIF_SUCCESS");
        intentFilter.addAction("com.renvomex.android.action.PHOTOS2GIF_FAIL");
        intentFilter.addAction("com.renvomex.android.action.PHOTOS2VIDEO_SUCCESS");
        intentFilter.addAction("com.renvomex.android.action.PHOTOS2VIDEO_FAIL");
        this.playerAct.registerReceiver(this.resultReceiver, intentFilter);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.playerAct.unregisterReceiver(this.resultReceiver);
    }

    /**
     * Both save cases follow the same order: reuse an identical local copy, otherwise copy from
     * the cache, otherwise download into the cache and then copy.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_holder:
            case R.id.btn_cancel:
                hide();
                return;
            case R.id.btn_save_gif: {
                // The target is <fileName>.gif in the public Pictures folder. The cache copy has
                // the same name in PhotoEditUtil.gifCacheBackupDir.
                final File gifLocalFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), this.photoInfo.getFileName() + ".gif");
                final File gifCacheFile = new File(PhotoEditUtil.gifCacheBackupDir, this.photoInfo.getFileName() + ".gif");
                if (!gifLocalFile.getParentFile().exists()) {
                    gifLocalFile.getParentFile().mkdirs();
                }
                // When both files exist and their MD5 digests match, nothing is copied; the file
                // is only rescanned. If the local file was deleted, exists() is false and the flow
                // goes on to copy it.
                if (gifLocalFile.exists() && gifCacheFile.exists() && TextUtils.equals(FileUtils.getFileMd5(gifCacheFile), FileUtils.getFileMd5(gifLocalFile))) {
                    scanFile(gifLocalFile);
                    this.playerAct.showToast((CharSequence) "已保存到手机相册");
                    return;
                }
                File file = new File(PhotoEditUtil.gifCacheBackupDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // With no cached copy, the download and the copy both run off the main thread, and
                // both must return true for success. The dialog is shown before the thread starts
                // and is dismissed in either outcome.
                if (!gifCacheFile.exists()) {
                    showProgressDialog();
                    final String gifUrl = this.photoInfo.mGifUrl;
                    new Thread(new Runnable() {
                        public void run() {
                            if (FileUtils.downloadFile(gifUrl, gifCacheFile) && FileUtils.copyFile(gifCacheFile, gifLocalFile)) {
                                // The scan, toast and dialog calls are posted back to the UI
                                // thread.
                                playerAct.runOnUiThread(new Runnable() {
                                    public void run() {
                                        scanFile(gifLocalFile);
                                        playerAct.showToast((CharSequence) "已保存到手机相册");
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            } else {
                                playerAct.runOnUiThread(new Runnable() {
                                    public void run() {
                                        playerAct.showToast((CharSequence) "保存失败，请检查网络");
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                    return;
                }
                // The cache exists but the local file is missing or differs, so the copy runs
                // synchronously on the UI thread without the dialog.
                if (FileUtils.copyFile(gifCacheFile, gifLocalFile)) {
                    scanFile(gifLocalFile);
                    this.playerAct.showToast((CharSequence) "已保存到手机相册");
                    return;
                }
                // A failed local copy shows the same message as a failed download.
                this.playerAct.showToast((CharSequence) "保存失败，请检查网络");
                return;
            }
            case R.id.btn_save_mp4: {
                // Mirrors the GIF case, but the target is the public Movies folder. The cache
                // shares gifCacheBackupDir, and the .mp4 extension keeps both formats apart.
                final File videoLocalFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), this.photoInfo.getFileName() + ".mp4");
                final File videoCacheFile = new File(PhotoEditUtil.gifCacheBackupDir, this.photoInfo.getFileName() + ".mp4");
                if (!videoLocalFile.getParentFile().exists()) {
                    videoLocalFile.getParentFile().mkdirs();
                }
                if (videoLocalFile.exists() && videoCacheFile.exists() && TextUtils.equals(FileUtils.getFileMd5(videoCacheFile), FileUtils.getFileMd5(videoLocalFile))) {
                    scanFile(videoLocalFile);
                    this.playerAct.showToast((CharSequence) "已保存到手机视频");
                    return;
                }
                File file = new File(PhotoEditUtil.gifCacheBackupDir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (!videoCacheFile.exists()) {
                    showProgressDialog();
                    final String videoUrl = this.photoInfo.videoUrl;
                    new Thread(new Runnable() {
                        public void run() {
                            if (FileUtils.downloadFile(videoUrl, videoCacheFile) && FileUtils.copyFile(videoCacheFile, videoLocalFile)) {
                                playerAct.runOnUiThread(new Runnable() {
                                    public void run() {
                                        scanFile(videoLocalFile);
                                        playerAct.showToast((CharSequence) "已保存到手机视频");
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            } else {
                                playerAct.runOnUiThread(new Runnable() {
                                    public void run() {
                                        playerAct.showToast((CharSequence) "保存失败，请检查网络");
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                    return;
                }
                if (FileUtils.copyFile(videoCacheFile, videoLocalFile)) {
                    scanFile(videoLocalFile);
                    this.playerAct.showToast((CharSequence) "已保存到手机视频");
                    return;
                }
                this.playerAct.showToast((CharSequence) "保存失败，请检查网络");
                return;
            }
            default:
        }
    }

    /**
     * Prefers the watermarked URLs when they are non-empty. For example, an empty waterGifUrl with
     * a set gifUrl makes mGifUrl equal gifUrl. The buttons are shown only for the formats that
     * have a URL.
     */
    public final void showVideoEntity(VideoInfo2 videoEntity) {
        this.videoEntity = videoEntity;
        this.photoInfo = new PhotoInfo();
        this.photoInfo.setFileName(this.videoEntity.imageId);
        this.photoInfo.setPhotoType(this.videoEntity.imageType);
        this.photoInfo.mGifUrl = TextUtils.isEmpty(this.videoEntity.waterGifUrl) ? this.videoEntity.gifUrl : this.videoEntity.waterGifUrl;
        this.photoInfo.videoUrl = TextUtils.isEmpty(this.videoEntity.waterMpsUrl) ? this.videoEntity.videoUrl : this.videoEntity.waterMpsUrl;
        // Every branch sets both buttons, so nothing carries over from an earlier call.
        if (TextUtils.isEmpty(this.photoInfo.videoUrl)) {
            this.saveMp4Button.setVisibility(GONE);
            this.saveGifButton.setVisibility(TextUtils.isEmpty(this.photoInfo.mGifUrl) ? GONE : VISIBLE);
        } else if (TextUtils.isEmpty(this.photoInfo.mGifUrl)) {
            this.saveGifButton.setVisibility(GONE);
            this.saveMp4Button.setVisibility(VISIBLE);
        } else {
            this.saveGifButton.setVisibility(VISIBLE);
            this.saveMp4Button.setVisibility(VISIBLE);
        }
        // The share panel gets its own PhotoInfo of type 3, built from the entry's remote image
        // URL, so setUseLocalFile(false) makes it share the server copy.
        PhotoInfo shareInfo = new PhotoInfo();
        shareInfo.setPhotoType(3);
        shareInfo.mImageTitle = this.videoEntity.title;
        shareInfo.setVideoId(this.videoEntity.encodeVid);
        shareInfo.setVideoEpisodeCollected(this.videoEntity.introduction);
        shareInfo.setServerUrl(this.videoEntity.imageUrl);
        shareInfo.setFileName(this.videoEntity.imageId);
        this.shareView.setPhoto(shareInfo, "play_soku");
        this.shareView.setUseLocalFile(false);
        this.shareView.hideCancelButton();
        this.shareView.showInstant();
        this.shareView.disableAutoHide();
        // The share click is tracked on every call, even when the panel is already visible.
        AnalyticsTracker.trackShareClick(this.getContext(), this.videoEntity.encodeVid, "play_soku");
        // Repeat calls while the panel is showing only refresh its content and do not replay the
        // animation.
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            ViewAnimator.showWithAnimation(this.layoutHolder, new ViewAnimator.AnimationEndListener() {
                public final void onAnimationEnd() {
                }
            });
        }
    }

    /**
     * The view stays VISIBLE until the hide animation ends, so a second hide call during the
     * animation starts another hide animation.
     */
    public final void hide() {
        if (getVisibility() != GONE) {
            ViewAnimator.hideWithAnimation(this.layoutHolder, new ViewAnimator.AnimationEndListener() {
                public final void onAnimationEnd() {
                    setVisibility(GONE);
                }
            });
        }
    }

    /**
     * ProgressDialog.show creates an indeterminate dialog that the user cannot cancel, so only the
     * result paths close it. Later calls reuse the same instance and re-show it after it has been
     * dismissed.
     */
    private void showProgressDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = ProgressDialog.show(this.playerAct, "", "正在保存中...", true, false);
        }
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    /**
     * Sends the media-scanner intent with a file Uri so the gallery indexes the saved file. This
     * also runs when the file was already in place.
     */
    private void scanFile(File file) {
        this.playerAct.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
    }
}
