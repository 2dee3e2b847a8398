/*
 * Shows a full-screen, swipeable browser over a list of PhotoInfo items and lets the user delete,
 * save or share the selected one. showPhotos installs a PhotoPagerAdapter whose instantiateItem
 * inflates each page, stores it in viewCache by position and picks a PhotoView, GifLocalView or
 * PlayerView for it. onPageSelected updates currentIndex, and showCurrentPhoto then sets
 * selectedPhoto and starts playback through loadCurrentMedia, which also releases the neighbouring
 * pages. Saving types 1 and 3 can start a conversion whose result comes back as a broadcast;
 * photoToMediaReceiver matches it to selectedPhoto by file name and dismisses the progress dialog.
 * setPluginController must be called before the view is attached, because registering the
 * receiver, hiding and showing toasts all go through the controller's activity.
 */
package com.renvomex.videostore.player.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.photoedit.SaveToLocalView;
import com.renvomex.videostore.photoedit.ShareView;
import com.renvomex.videostore.photoview.PhotoView;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.FileUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoProductionUtils;

import java.io.File;
import java.util.List;

public class PluginFullScreenPhotoView extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private FullScreenPlayOverlay pluginController = null;

    private ViewPager viewPager;
    private TextView deleteText;
    private TextView downloadText;
    private TextView shareText;
    private ShareView shareView;
    private SaveToLocalView saveToLocalView;

    private List<PhotoInfo> photoList;
    private PhotoPagerAdapter adapter;
    /**
     * Page root views keyed by adapter position, filled in instantiateItem and cleared in
     * destroyItem. loadCurrentMedia and releaseItem look pages up here, so a position with no live
     * page gives null and is either retried or skipped.
     */
    SparseArray<View> viewCache = new SparseArray<View>(32);
    /** 当前选中 */
    private int currentIndex;
    /**
     * The item at currentIndex, set only by showCurrentPhoto. Delete, save, share and the
     * broadcast receiver all act on this item.
     */
    private PhotoInfo selectedPhoto;

    /**
     * Created lazily by showSaveProgress and reused afterwards. The receiver dismisses it when a
     * conversion result for the selected photo arrives.
     */
    private Dialog progressDialog;


    public PluginFullScreenPhotoView(Context context) {
        super(context);
        initViews();
    }


    public PluginFullScreenPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void setPluginController(FullScreenPlayOverlay controller) {
        pluginController = controller;

    }

    private void initViews(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View parent = inflater.inflate(R.layout.plugin_fullscreen_photo_view, this, true);

        viewPager = (ViewPager)parent.findViewById(R.id.viewpager_photo);
        deleteText = (TextView)parent.findViewById(R.id.tv_delete);
        downloadText = (TextView)parent.findViewById(R.id.tv_download);
        shareText = (TextView)parent.findViewById(R.id.tv_share);
        shareView = (ShareView)parent.findViewById(R.id.image_share_view);
        saveToLocalView = (SaveToLocalView)parent.findViewById(R.id.image_save_view);


        deleteText.setOnClickListener(this);
        downloadText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        saveToLocalView.setOnClickListener(this);

    }

    public final void showPhotos(List<PhotoInfo> list, int index) {
        // The caller's list is held by reference, so a delete in this view also removes the item
        // from the caller's list.
        photoList = list;
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
        // Index 0 is loaded directly here. For any other index the load is left to onPageSelected,
        // which the change of page triggers.
        if (index == 0) {
            currentIndex = 0;
            showCurrentPhoto();
        }
        viewPager.setCurrentItem(index);
    }

    /**
     * Called when a delete empties the list or when a page is tapped. Unlike hideAfterShare, it
     * asks the controller to show the photo preview rather than hide it.
     */
    private void hideAndReset(){

        releaseItem(currentIndex);
        setVisibility(View.GONE);
        pluginController.showPhotoPreview();
        pluginController.unlockOrientation();

    }

    /**
     * Reached through shareListener once a share platform is picked. It stops the current page,
     * hides the preview and forces the share panel closed.
     */
    public final void hideAfterShare(){

        releaseItem(currentIndex);
        setVisibility(View.GONE);
        pluginController.hidePhotoPreview();
        // 强制重置ShareView为不可见状态
        shareView.hideImmediately();
        pluginController.unlockOrientation();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The four actions are the success and failure results of the gif and mp4 conversions
        // started from saveOptionsListener. Registration here is paired with unregistration in
        // onDetachedFromWindow.
        IntentFilter itf = new IntentFilter();
        itf.addAction("com.renvomex.android.action.PHOTOS2GIF_SUCCESS");
        itf.addAction("com.renvomex.android.action.PHOTOS2GIF_FAIL");
        itf.addAction("com.renvomex.android.action.PHOTOS2VIDEO_SUCCESS");
        itf.addAction("com.renvomex.android.action.PHOTOS2VIDEO_FAIL");
        pluginController.getActivity().registerReceiver(photoToMediaReceiver, itf);
        if(shareView != null){
            shareView.setListener(shareListener);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pluginController.getActivity().unregisterReceiver(photoToMediaReceiver);
        if(shareView != null){
            shareView.setListener(null);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // This is the only place the pager's position is copied into currentIndex, apart from the
        // delete path.
        this.currentIndex = position;
        showCurrentPhoto();
    }

    ShareView.ShareClickListener shareListener = new ShareView.ShareClickListener() {

        @Override
        public final void onPlatformClicked() {
            hideAfterShare();
        }
    };

    private Handler handler = new Handler();

    final void showCurrentPhoto(){
        // currentIndex must already lie inside photoList, or List.get throws. An open share panel
        // is dismissed because it was set up for the previous photo.
        selectedPhoto = photoList.get(currentIndex);
        if(shareView.getVisibility() == View.VISIBLE){
            shareView.dismiss();
        }
        loadCurrentMedia();
    }

    //加载当前内容
    public final void loadCurrentMedia(){
        // Only types 1 and 3 need work here; other types are loaded by ImageLoader when their page
        // is instantiated. The pages on either side are released so that only the current page
        // keeps playing.
        if (selectedPhoto.getPhotoType() == 1 || selectedPhoto.getPhotoType() == 3) {
            //如果是GIF，需要释放前后两页的播放
            int preIndex = currentIndex - 1;
            if (preIndex >= 0) {
                releaseItem(preIndex);
            }
            int nextIndex = currentIndex + 1;
            if (nextIndex < photoList.size()) {
                releaseItem(nextIndex);
            }

            // If the adapter has not instantiated this position yet, the method retries every 50
            // ms until the page shows up in viewCache. This also covers the delete path, where
            // notifyDataSetChanged rebuilds all pages.
            View currentView = viewCache.get(currentIndex);
            if (currentView != null) {
                //这里需要判断展示的是否是转为视频地址的
                GifLocalView gview = (GifLocalView)currentView.findViewById(R.id.gif_local_view);
                PlayerView pView = (PlayerView)currentView.findViewById(R.id.player_view);
                // A converted video for the gif takes priority: if its file exists, the PlayerView
                // loops it; otherwise the GifLocalView plays the gif scaled to the screen width.
                // instantiateItem makes the same existence check when it chooses which view is
                // visible.
                String path = PhotoEditUtil.getGifVideoPath(selectedPhoto);
                File file = new File(path);
                if(file.exists()){
                    pView.enableLooping();
                    pView.bindPhoto(selectedPhoto, null);
                }else{
                    gview.bindPhoto(selectedPhoto, CommonUtil.getScreenWidth(getContext()));
                }

            } else { //当前页还未创建，稍后重试
                viewPager.postDelayed( new Runnable(){
                    @Override
                    public void run(){
                        loadCurrentMedia();
                    }
                },50);

            }
        }
    }

    /***
     * 释放相应位置的播放器
     * @param position
     */
    public final void  releaseItem(int position) {
        // Each of the three media views is reset only if the page layout contains it. A position
        // with no cached page, including one outside the list, just returns.
        View view = viewCache.get(position);
        if (view != null) {
            GifLocalView gview = (GifLocalView)view.findViewById(R.id.gif_local_view);
            if(gview != null ){
                gview.resetState();
            }

            GifZipView grview = (GifZipView) view.findViewById(R.id.gif_zip_view);
            if(grview != null){
                grview.reset();
            }

            PlayerView pView =(PlayerView) view.findViewById(R.id.player_view);
            if(pView != null){
                pView.release();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_delete:
            // Types 1 and 3 are stored under gifCacheDir and every other type under photoDir. The
            // file, the database row and the server record are all keyed by the file name.
            com.umeng.analytics.b.a(getContext(), "bigwindow_myclips_details_delete");
            // 删除文件
            if (selectedPhoto.getPhotoType() != 1 &&
                    selectedPhoto.getPhotoType() != 3) {
                FileUtils.deleteRecursive(new File(PhotoEditUtil.photoDir, selectedPhoto.getFileName()));
            } else {
                FileUtils.deleteRecursive(new File(PhotoEditUtil.gifCacheDir, selectedPhoto.getFileName()));
            }
            //移除数据库
            PhotoEditHelper.removeSinglePhoto(selectedPhoto.getFileName());
            //通知服务器
            com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.removePhotoUrl(selectedPhoto.getFileName()), null, null, (byte) 0);
            RequestManager.getInstance().addToQueue(request);
            pluginController.getActivity().showToast((CharSequence) "删除成功");
            //移除内存
            photoList.remove(currentIndex);
            if (photoList.size() == 0) { // 没有图片可浏览
                hideAndReset();
            } else {
                adapter.notifyDataSetChanged();
                if (photoList.size() == 1) {
                    currentIndex = 0;
                }
                // Posted so that the pager can rebuild its pages first, since getItemPosition
                // returns POSITION_NONE. If the page still isn't ready, loadCurrentMedia keeps
                // retrying.
                viewPager.post(new Runnable() {

                    @Override
                    public void run() { // 加载下一张photo资源
                        showCurrentPhoto();
                    }
                });
            }
            if(pluginController != null){
                pluginController.resetPhotoViews();
            }

            break;
        case R.id.tv_download:
            com.umeng.analytics.b.a(getContext(), "bigwindow_myclips_details_save");
            DebugLog.logError("devtag", "selectedPhoto=" + selectedPhoto);
            if (selectedPhoto != null) {
                int type = selectedPhoto.getPhotoType();
                // Types 1 and 3 offer a choice between gif and mp4 through saveToLocalView. Every
                // other type is copied unchanged into the public Pictures directory under its file
                // name.
                if (type == 1 || type == 3) {
                    saveToLocalView.setClickListener(saveOptionsListener);
                    saveToLocalView.show();
                } else {

                    //将本地图片保存到本地相册
                    String originPhotoPath = PhotoEditUtil.getPhotoPath(selectedPhoto);
                    File originPhoto = new File(originPhotoPath);
                    // The source file may not exist locally yet; the user is then asked to retry
                    // later and nothing is written.
                    if (!originPhoto.exists()) {
                        pluginController.getActivity().showToast((CharSequence) "请稍后再保存图片");
                        return;
                    }
                    File file = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            selectedPhoto.getFileName());
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    String filePath = file.getAbsolutePath();
                    // If a file with the same name and the same MD5 is already in Pictures, it is
                    // only rescanned. Otherwise copyFile is tried, and its result decides which
                    // toast is shown.
                    if (file.exists() && TextUtils.equals(FileUtils.getFileMd5(originPhoto), FileUtils.getFileMd5(file))) {
                        scanFile(file);
                        pluginController.getActivity().showToast((CharSequence) "已保存到手机相册");
                    } else {
                    	boolean isCopy = FileUtils.copyFile(originPhoto, file);
                    	if(isCopy){
                              scanFile(file);
                              pluginController.getActivity().showToast((CharSequence) "已保存到手机相册"); 
                    	}else{
                    		pluginController.getActivity().showToast((CharSequence) "保存失败，请稍候重试"); 
                    	}
                      
                    }
                }
            }
            break;
        case R.id.tv_share:
            com.umeng.analytics.b.a(getContext(), "bigwindow_myclips_details_share");
            // 分享图片
            if (selectedPhoto != null && shareView != null) {
                // The share panel is set to use the local file of the selected photo before it is
                // shown.
                shareView.setUseLocalFile(true);
                shareView.setPhoto(selectedPhoto, null);
                AnalyticsTracker.trackShareClick(pluginController.getActivity(), selectedPhoto.getVideoId(), "done_snapshot_browse");
                shareView.show2();
            }

            break;
        case R.id.image_save_view:
            saveToLocalView.hide();
            break;
        default:
            break;
        }
    }

    private View.OnClickListener saveOptionsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_save_gif:
                // An existing .gif with this name under Pictures counts as already saved, without
                // any content check. Otherwise a conversion is started, and the progress dialog
                // stays up until photoToMediaReceiver gets the gif result for this file name.
                if (selectedPhoto != null) {
                    File gifFile = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            selectedPhoto.getFileName() + ".gif");
                    if (!gifFile.getParentFile().exists()) {
                        gifFile.getParentFile().mkdirs();
                    }
                    String filePath = gifFile.getAbsolutePath();
                    if (gifFile.exists()) {
                        scanFile(gifFile);
                        pluginController.getActivity().showToast((CharSequence) "已保存到手机相册");
                    } else {
                        VideoProductionUtils.convertToGif(selectedPhoto.getFileName(), filePath);
                        showSaveProgress();
                    }
                }
                // The options panel closes after either choice, whether the save finished at once
                // or is still converting.
                saveToLocalView.hide();
                break;
            case R.id.btn_save_mp4:
            	int type = selectedPhoto.getPhotoType();
                if (selectedPhoto != null) {
                    File mp4File = new File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                            selectedPhoto.getFileName() + ".mp4");
                    if (!mp4File.getParentFile().exists()) {
                        mp4File.getParentFile().mkdirs();
                    }
                    String filePath = mp4File.getAbsolutePath();
                    //如果已经合成过视频，则复制后保存到相册
                    File newFile = new File(PhotoEditUtil.getGifVideoPath(selectedPhoto));
                    // There are three cases. A matching MD5 between the saved mp4 and the
                    // converted video only triggers a rescan. A converted video whose content
                    // differs replaces the mp4 by deleting it and copying the video. With no
                    // converted video, a conversion is started and the progress dialog waits for
                    // the video result broadcast.
                    if (mp4File.exists() && newFile.exists() && TextUtils.equals(FileUtils.getFileMd5(newFile), FileUtils.getFileMd5(mp4File))) {
                        scanFile(mp4File);
                        pluginController.getActivity().showToast((CharSequence) "已保存到手机视频");
                    } else if(newFile.exists()){
                        FileUtils.deleteRecursive(mp4File);
                        if (FileUtils.copyFile(newFile, mp4File)) {
                            scanFile(mp4File);
                            pluginController.getActivity().showToast((CharSequence) "已保存到手机视频");
                        }else{
                            pluginController.getActivity().showToast((CharSequence) "视频保存失败");
                        }

                    }
                    else{
                        VideoProductionUtils.convertToMp4(selectedPhoto.getFileName(), filePath);
                        showSaveProgress();
                    }

                }
                saveToLocalView.hide();
                break;
            case R.id.btn_cancel:
                saveToLocalView.hide();
                break;
            default:
                break;
            }
        }
    };


    private BroadcastReceiver photoToMediaReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for a different file name, or arriving while no photo is selected, are
            // ignored. The output path is rebuilt from selectedPhoto the same way
            // saveOptionsListener built it, so the scan targets the file that was written.
            if (intent == null) {
                return;
            }
            String fileName = intent.getStringExtra("image_id");
            if (selectedPhoto == null || !TextUtils.equals(fileName, selectedPhoto.getFileName())) {
                return;
            }
            if (intent.getAction().equals("com.renvomex.android.action.PHOTOS2GIF_SUCCESS")) {
                File gifFile = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        selectedPhoto.getFileName() + ".gif");
                String filePath = gifFile.getAbsolutePath();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                scanFile(gifFile);
                pluginController.getActivity().showToast((CharSequence) "已保存到手机相册");
            } else if (intent.getAction().equals("com.renvomex.android.action.PHOTOS2GIF_FAIL")) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                pluginController.getActivity().showToast((CharSequence) "保存失败");

            } else if (intent.getAction().equals("com.renvomex.android.action.PHOTOS2VIDEO_SUCCESS")) {
                File mp4File = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                        selectedPhoto.getFileName() + ".mp4");
                String filePath = mp4File.getAbsolutePath();
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                scanFile(mp4File);
                pluginController.getActivity().showToast((CharSequence) "已保存到手机视频");

            } else if (intent.getAction().equals("com.renvomex.android.action.PHOTOS2VIDEO_FAIL")) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                pluginController.getActivity().showToast((CharSequence) "保存失败");
            }
        }
    };

    /**
     * Asks the system media scanner to index the file so it appears in the gallery. This runs
     * after every successful save, including when the file already existed.
     */
    private void scanFile(File file) {
        pluginController.getActivity().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Reads photoList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    public final class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged. This keeps viewCache positions in step with photoList after a
            // delete.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the cache entry keeps releaseItem and loadCurrentMedia from touching a page
            // the pager has dropped.
            viewCache.remove(position);
            View toRemove = (View) object;
            ((ViewPager) container).removeView(toRemove);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoInfo photo = photoList.get(position);
            photo.photoInfoSource = 0;
            View root = LayoutInflater.from(getContext()).inflate(R.layout.item_photo_browser_local,
                    null);
            PhotoView photoView = (PhotoView) root.findViewById(R.id.iv_photo_browse);
            GifLocalView gifView = (GifLocalView) root.findViewById(R.id.gif_local_view);
            PlayerView playerView = (PlayerView) root.findViewById(R.id.player_view);
            // Every media view gets a centred box half the screen width wide at 16:9. On a 1080 px
            // screen that is 540 wide and 540*9/16 = 303 high, using integer division.
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(CommonUtil.getScreenWidth(getContext()) / 2, CommonUtil.getScreenWidth(getContext()) / 2 * 9/16);
            flp.gravity = Gravity.CENTER;
            // Types 1 and 3 show either the PlayerView, when a converted video exists, or the
            // GifLocalView. Every other type shows the PhotoView with the image loaded from its
            // file URL.
            if ((photo.getPhotoType() == 1 || photo.getPhotoType() == 3)) {
            	String path = PhotoEditUtil.getGifVideoPath(photo);
                //如果已经生成视频
            	File file = new File(path);
                if(file.exists()){
                    playerView.setLayoutParams(flp);
                    playerView.setVideoSize(flp.width, flp.height);
                    gifView.setVisibility(GONE);
                    photoView.setVisibility(GONE);
                }else{
                    playerView.setVisibility(GONE);
                    gifView.setLayoutParams(flp);
                    gifView.setVisibility(VISIBLE);
                    photoView.setVisibility(GONE);
                }
            } else { //普通图像
                photoView.setLayoutParams(flp);
                playerView.setVisibility(GONE);
                gifView.setVisibility(GONE);
                photoView.setVisibility(VISIBLE);
                String imageUrl = PhotoEditUtil.getFileUrl(photo.getFileName());
                if (photo.getPhotoType() == 2) {
                    ImageLoader.displayImage(imageUrl, photoView);
                } else {
                    ImageLoader.displayImage(imageUrl, photoView, 0);
                }
            }

            // Tapping anywhere on a page closes the browser.
            root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    com.umeng.analytics.b.a(getContext(), "bigwindow_myclips_details_close");
                    hideAndReset();
                }
            });

            // The page is cached before being returned, so a pending retry in loadCurrentMedia can
            // find it.
            viewCache.put(position, root);
            container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return root;

        }


    }

    private void showSaveProgress() {
        // The dialog has an empty title, an indeterminate bar and cannot be cancelled. It is
        // created once and shown again for later conversions.
        if (progressDialog == null)
            progressDialog = ProgressDialog.show(pluginController.getActivity(), "",
                    "正在保存中...", true, false);
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

}
