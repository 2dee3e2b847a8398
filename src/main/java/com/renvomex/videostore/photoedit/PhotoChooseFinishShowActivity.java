/*
 * Shows a finished photo, lets the user share it and, when the screen was not opened in show mode,
 * uploads it over Wi-Fi. The "photoinfo" parcelable and the "showFlag" extra drive everything: the
 * flag picks the analytics page name and the share label, decides whether the upload runs, and
 * hides the saved label. The stored file is loaded once. A copy fitted to the screen sizes the
 * image view, and a processed copy of the source fills the background. A successful upload writes
 * the server URL into both the record and the database.
 */
package com.renvomex.videostore.photoedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.SokuApi;
import com.youku.analytics.AnalyticsAgent;

import java.util.HashMap;
import java.util.List;

public class PhotoChooseFinishShowActivity extends BaseAct implements View.OnClickListener, SokuApi.UploadCallback {

    private PhotoInfo mPhotoInfo;

    private Bitmap sourceBitmap;
    private Bitmap extraBitmap;
    private Bitmap mBitmap;
    private List<Bitmap> cacheList;

    private TextView backTv;
    private ShareView shareView;
    private RelativeLayout titleLayout;
    private ImageView blurImageView;
    private ImageView edieImageView;
    private RelativeLayout mRlContainer;
    private TextView saveSuccess;
    private int screenWidth;
    private int screenHeight;

    private String showFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_choose_finish_show_activity);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        screenWidth = metrics.widthPixels;
        // Height available for the photo: the screen height minus 260dp. It bounds the fitted
        // bitmap and becomes the container height.
        screenHeight = metrics.heightPixels - CommonUtil.dpToPx(SokuApp.appContext, 260);

        if (getIntent() != null && getIntent().getExtras() != null) {
            // Inside this block mPhotoInfo is dereferenced without a check, so the "photoinfo"
            // extra must be present whenever extras exist.
            mPhotoInfo = (PhotoInfo) getIntent().getExtras().getParcelable("photoinfo");
            showFlag = getIntent().getExtras().getString("showFlag");
            mPhotoInfo.getPhotoType();
            String svid = mPhotoInfo.getVideoId();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("svid", svid);
            // "Y" selects the capture_together page name, and any other value or null selects
            // capture_together_edited. The same choice is repeated for the share view below.
            if (TextUtils.equals("Y", showFlag)) {
                params.put("page", "capture_together");
            } else {
                params.put("page", "capture_together_edited");
            }
            AnalyticsAgent.pageClick(this, "sclick", "share_click", null, null, null, params);
        }

        if (mPhotoInfo != null) {
            sourceBitmap = PhotoEditUtil.loadBitmapByName(mPhotoInfo.getFileName());

            if (sourceBitmap != null) {
                // Fitted to screenWidth by screenHeight; this copy only decides the image view's
                // size and is never put on a view.
                mBitmap = PhotoEditUtil.fitBitmap(sourceBitmap, screenWidth, screenHeight);
            }

            // The upload runs only outside show mode and only on Wi-Fi. Its result returns through
            // onSuccess or onFailure on this activity.
            if (!TextUtils.equals("Y", showFlag)) {
                if (CommonUtil.isWifiConnected()) {
                    PhotoEditUtil.uploadPhoto(mPhotoInfo, this);//上传照片
                }
            }

        }

        titleLayout = (RelativeLayout) findViewById(R.id.photo_edit_finish_layout);
        // Fixed ids are set before the rules below call getId(), so BELOW and ABOVE refer to these
        // two layouts.
        titleLayout.setId(1001);
        RelativeLayout bottomLayout = (RelativeLayout) findViewById(R.id.photo_share_bottom);
        bottomLayout.setId(9001);
        mRlContainer = (RelativeLayout) findViewById(R.id.photo_edit_finish_photo);
        backTv = (TextView) findViewById(R.id.photo_edit_finish_back);
        backTv.setOnClickListener(this);
        saveSuccess = (TextView) findViewById(R.id.tv_save_sucess);

        if ("Y".equals(showFlag)) {
            saveSuccess.setVisibility(View.INVISIBLE);
        }

        blurImageView = (ImageView) findViewById(R.id.photo_edit_finish_blur_imageview);
        edieImageView = (ImageView) findViewById(R.id.photo_edit_finish_imageview);
        shareView = (ShareView) findViewById(R.id.photo_edit_finish_share_view);

        if (mBitmap != null) {
            // The height passed here is replaced two lines down by screenHeight, and the width by
            // screenWidth.
            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBitmap.getHeight() + CommonUtil.dpToPx(this, 100));
            containerParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
            containerParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
            containerParams.height = screenHeight;
            containerParams.width = screenWidth;
            mRlContainer.setLayoutParams(containerParams);
            // The image view is sized exactly to the fitted bitmap and centred in the container.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight());
            params.addRule(RelativeLayout.CENTER_IN_PARENT, mRlContainer.getId());
            edieImageView.setLayoutParams(params);
        }

        shareView.setContainerBackgroundColor(Color.parseColor("#0d0d0e"));
        shareView.hideCancelButton();
        shareView.disableAutoHide();
        shareView.resetTextColor();

        if (mPhotoInfo != null) {
            shareView.setPhoto(mPhotoInfo, TextUtils.equals("Y", showFlag) ? "capture_together" : "capture_together_edited");
            // The view's pixels come from the file URL through ImageLoader, with a placeholder
            // shown until it loads.
            ImageLoader.displayImage(PhotoEditUtil.getFileUrl(mPhotoInfo.getFileName()), edieImageView, R.drawable.bg_color_hui);
        }

        if (sourceBitmap != null) {
            // Uses the unfitted source bitmap passed through CommonUtil.processBitmap, so it is
            // skipped when the file failed to load.
            blurImageView.setBackgroundDrawable(new BitmapDrawable(getResources(), CommonUtil.processBitmap(sourceBitmap)));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.sendBroadcast(new Intent("tag_photo_gallery_finish"));
                finish();
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        ListUtils.recycleBitmap(sourceBitmap);
        ListUtils.recycleBitmap(extraBitmap);
        ListUtils.recycleBitmap(mBitmap);

        if (cacheList != null && cacheList.size() > 0) {
            for (Bitmap bitmap : cacheList) {
                ListUtils.recycleBitmap(bitmap);
            }
        }

        ListUtils.recycleBitmaps(cacheList);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_edit_finish_back:
                this.sendBroadcast(new Intent("tag_photo_gallery_finish"));
                finish();
                break;
        }
    }

    @Override
    public final void onSuccess(String fileName, String serverUrl) {
        mPhotoInfo.setServerUrl(serverUrl);
        PhotoEditHelper.updateServerUrl(fileName, serverUrl);
    }

    @Override
    public final void onFailure() {
    }
}
