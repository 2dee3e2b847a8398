/*
 * Lets the user pick a cover frame for a gif-type PhotoInfo, using a strip of frame thumbnails in
 * CoverHorizontalView next to a GifLocalView preview locked to the chosen frame. showPhoto counts
 * the frame files, rebuilds the thumbnails through loadFrameBitmaps and sizes the preview.
 * onCoverSelected shows the picked frame and stores its file name on the PhotoInfo.
 * setPluginController must be called before any click, because back and complete both hand the
 * photo to the controller.
 */
package com.renvomex.videostore.player.view;

import com.renvomex.videostore.view.CustomFramelayout;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.photoedit.CoverHorizontalView;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.service.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi") public class PluginFullScreenRecordCoverView extends CustomFramelayout implements View.OnClickListener, CoverHorizontalView.CoverListener {

    private FullScreenPlayOverlay pluginController = null;

    public PluginFullScreenRecordCoverView(Context context) {
        super(context);
        initViews();
    }

    public PluginFullScreenRecordCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private ImageView backButton;

    private TextView previewText;
    private TextView completeText;

    /** gif预览界面 */
    private GifLocalView gifPreview;

    private CoverHorizontalView coverStrip;

    /** Thumbnail width in dp as set up by the strip, before any call resizes it. */
    private int baseItemWidth;

    private List<Bitmap> bitmaps;

    private PhotoInfo photoInfo;
    /**
     * The number of frame files counted by showPhoto. When it is 0, loadFrameBitmaps and
     * onCoverSelected do nothing.
     */
    private int frameCount;

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View parent = inflater.inflate(R.layout.plugin_fullscreen_record_cover_view, this, true);

        backButton = (ImageView) parent.findViewById(R.id.iv_back);
        previewText = (TextView) parent.findViewById(R.id.tv_preview);
        completeText = (TextView) parent.findViewById(R.id.tv_complete);

        gifPreview = (GifLocalView) parent.findViewById(R.id.gif_local_view);
        coverStrip = (CoverHorizontalView) parent.findViewById(R.id.item_gif_horizontal_view);
        baseItemWidth = coverStrip.itemWidth;

        backButton.setOnClickListener(this);
        previewText.setOnClickListener(this);
        completeText.setOnClickListener(this);

        coverStrip.setOnCoverListener(this);

    }

    public final void setPluginController(FullScreenPlayOverlay controller) {
        pluginController = controller;

    }

    private void loadFrameBitmaps() {
        if (frameCount != 0) {
            Bitmap bitmap = null;
            int cutWidth;
            // maxCut is how many thumbnails of baseItemWidth plus 1 dp fit in the screen width
            // minus 50 dp and the selector. For example, 1080 px at density 3 with a 90 px
            // selector and a 40 dp base gives 840 / 123 = 6.
            int maxCut = (CommonUtil.getScreenWidth(getContext()) - CommonUtil.dpToPx(getContext(), 50) - coverStrip.getSelectorWidth()) / CommonUtil.dpToPx(getContext(), baseItemWidth + 1);

            // With at least maxCut frames, the strip is subsampled: the first and last frames are
            // always kept, and in between a frame is taken when (i+1) is a multiple of averageStep
            // until maxCut-1 are held. For example, 20 frames with maxCut 6 gives a step of 18/4 =
            // 4 and keeps frames 0, 3, 7, 11, 15 and 19, each cut 840/6 = 140 px wide and cropped
            // square.
            if (frameCount >= maxCut) {
                cutWidth = (CommonUtil.getScreenWidth(getContext()) - CommonUtil.dpToPx(getContext(), 50) - coverStrip.getSelectorWidth()) / maxCut;
                coverStrip.itemWidth = CommonUtil.pxToDp(getContext(), cutWidth);
                int averageStep = (frameCount - 2) / (maxCut - 2);
                for (int i = 0; i < frameCount; i++) {
                    if (i == 0 || i == frameCount - 1) {
                        // 首尾两帧始终保留
                        bitmap = GifFileUtil.loadFrame(photoInfo.getFileName(), i);
                        bitmap = PhotoEditUtil.cropSquare(bitmap, CommonUtil.dpToPx(getContext(), coverStrip.itemWidth));
                        bitmaps.add(bitmap);
                    } else if (bitmaps.size() < maxCut - 1 && ((i + 1) % averageStep == 0)) {
                        bitmap = GifFileUtil.loadFrame(photoInfo.getFileName(), i);
                        bitmap = PhotoEditUtil.cropSquare(bitmap, CommonUtil.dpToPx(getContext(), coverStrip.itemWidth));
                        bitmaps.add(bitmap);
                    }
                }
            } else {
                // With fewer frames than maxCut, every frame is shown, each as wide as the
                // available width divided by frameCount and centre-cropped to 45 dp high.
                cutWidth = (CommonUtil.getScreenWidth(getContext()) - CommonUtil.dpToPx(getContext(), 50) - coverStrip.getSelectorWidth()) / frameCount;
                coverStrip.itemWidth = CommonUtil.pxToDp(getContext(), cutWidth);
                for (int i = 0; i < frameCount; i++) {
                    bitmap = GifFileUtil.loadFrame(photoInfo.getFileName(), i);
                    int height = CommonUtil.dpToPx(getContext(), 45);
                    bitmap = PhotoEditUtil.cropCenter(bitmap, cutWidth, height);
                    bitmaps.add(bitmap);

                }
            }
            coverStrip.setFrames(bitmaps);
            coverStrip.setItemCount(frameCount);

            int interval = CommonUtil.dpToPx(getContext(), 1);
            int totalWidth = CommonUtil.getScreenWidth(getContext());
            // The thumbnails are centred on the screen and shifted 10 dp left. For the six 140 px
            // thumbnails above, with a 3 px gap, that is (1080 - 143*6)/2 - 30 = 81. top centres
            // them in a 60 dp band.
            int leftOffset = (totalWidth - (cutWidth + interval) * bitmaps.size()) / 2 - CommonUtil.dpToPx(getContext(), 10);
            int top = (CommonUtil.dpToPx(getContext(), 60) - (frameCount >= maxCut ? CommonUtil.dpToPx(getContext(), coverStrip.itemWidth) : CommonUtil.dpToPx(getContext(), 45))) / 2;
            coverStrip.layoutFrames(leftOffset, top);
            coverStrip.postInvalidate();
        }
    }

    public final void showPhoto(PhotoInfo photo) {

        // A null photo keeps the previous photoInfo and frameCount. The list is cleared so that
        // repeated calls rebuild the strip instead of appending to it.
        if (photo != null) {
            photoInfo = photo;
            frameCount = GifFileUtil.countFramesInPhotoDir(photo.getFileName());
        }
        if (bitmaps == null) {
            bitmaps = new ArrayList<Bitmap>();
        } else {
            bitmaps.clear();
        }
        loadFrameBitmaps();

        // 缩略图尺寸按照预览界面一致
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gifPreview.getLayoutParams();
        lp.width = CommonUtil.getScreenWidth(SokuApp.appContext) / 2;
        lp.height = CommonUtil.getScreenWidth(SokuApp.appContext) * 9 / 2 / 16;
        gifPreview.setLayoutParams(lp);
        gifPreview.bindPhoto(photo, CommonUtil.getScreenWidth(SokuApp.appContext) / 2);
        gifPreview.lockPreview();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Back and complete both return to the release view with the current photo.
        case R.id.iv_back:
            pluginController.showRecordReleaseView(photoInfo, true);
            break;
        case R.id.tv_complete:

            pluginController.showRecordReleaseView(photoInfo, true);
            break;

        case R.id.iv_save:
            pluginController.showRecordReleaseView(photoInfo, true);
            break;
        case R.id.iv_cancel:
            setVisibility(View.GONE);
            pluginController.resumePlayback();
            break;
        default:
            break;
        }
    }

    @Override
    public final void onItemCountChanged() {
    }

    @Override
    public final void onCoverSelected(int index) {
        if (frameCount > 0) {
            gifPreview.showFrameAt(index);
            // The stored cover value is the name of the index-th frame left after trimming, in the
            // order of their names. Nothing is stored when the gif has no frames.
            File[] frames = new File(PhotoEditUtil.gifCacheDir + photoInfo.getFileName()).listFiles();
            // listFiles returns no defined order, so the frames are sorted with FRAME_ORDER before
            // indexing.
            Arrays.sort(frames, GifFileUtil.FRAME_ORDER);
            photoInfo.setGifShowImage(frames[index].getName());
        }
    }

}
