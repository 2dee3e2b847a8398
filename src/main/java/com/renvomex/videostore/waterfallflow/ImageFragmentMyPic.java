/*
 * A full-screen browser for a list of PhotoInfo items, opened by zooming a thumbnail into a
 * ScaleImageView. When that zoom ends, the view is swapped for a ViewPager driven by
 * PhotoPagerAdapter. Each page change runs refreshCurrentInfo, which updates currentIndex and
 * currentPhoto and then calls loadCurrentMedia to start GIF, frame-sequence or video playback on
 * the current page while releasing its neighbours. The bottom buttons save to the public Pictures
 * or Movies folders, share, open a playback screen, or start publishing. Downloads and conversions
 * report back through worker threads or resultReceiver, which share one loadingDialog. Callers
 * must run setPhotoList before showImage, and setMode only after onCreateView, because it touches
 * zanText.
 */
package com.renvomex.videostore.waterfallflow;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.fragment.BaseVideoFragment;
import com.renvomex.videostore.db.PhotoPraiseTable;
import com.renvomex.videostore.photoedit.PhotoDownloadManager;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.photoedit.SaveToLocalView;
import com.renvomex.videostore.photoedit.ShareView;
import com.renvomex.videostore.photoview.PhotoView;
import com.renvomex.videostore.photoview.PhotoViewAttacher;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.player.view.GifLocalView;
import com.renvomex.videostore.player.view.GifMovieView;
import com.renvomex.videostore.player.view.GifZipView;
import com.renvomex.videostore.player.view.PageChangeListener;
import com.renvomex.videostore.player.view.PlayerView;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.tenseconds.TenSecondsAddActivity;
import com.renvomex.videostore.utils.FileUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoProductionUtils;
import com.renvomex.videostore.view.ScaleImageView;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.goplay.Profile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageFragmentMyPic extends BaseVideoFragment implements ViewPager.OnPageChangeListener,View.OnClickListener{
	
    
	/**
	 * Shared progress dialog, created lazily by showSaveProgress. Whichever save download or
	 * conversion broadcast finishes first dismisses it, so overlapping saves share one dialog.
	 */
	Dialog loadingDialog;
	/**
	 * Supplies the text shown in each page's tv_from caption. It is consulted only when mode is
	 * not 0; with no provider set, the caption keeps its layout text.
	 */
	public static interface CaptionProvider {
		CharSequence getCaption(PhotoInfo photo);
	}
	private CaptionProvider captionProvider;
	
	private RelativeLayout rootLayout;
	private View blurView;
	private LinearLayout bottomLayout;
	private TextView topText;
	private ViewPager viewPager;
	private ScaleImageView scaleImageView;
	
	/**
	 * True from showScaleView until the zoom-out animation ends. It blocks a second close and
	 * tells onZoomOutEnd whether to hide the whole browser or to open the pager.
	 */
	private boolean closing;
	
	private PhotoPagerAdapter photoAdapter;
	private List<PhotoInfo> photos=new ArrayList<PhotoInfo>();
	private PhotoInfo currentPhoto;
	/**
	 * Index into photos of the page on screen. showImage sets it and onPageSelected updates it;
	 * refreshCurrentInfo and the media loaders read it.
	 */
	private int currentIndex = 0;
	private int lastIndex = -1;
	private TextView playText,downloadText,shareText,zanText;
	private ShareView shareView ;
	private SaveToLocalView saveView;
	ImageView rightTipsView;
	
	/**
	 * Maps an adapter position to its inflated page. instantiateItem adds entries and destroyItem
	 * removes them, so only pages the ViewPager currently holds can be found; other positions
	 * return null.
	 */
	SparseArray<View> pageViews = new SparseArray<View>(32);
	
	/**
	 * Cached clip path for a photo: a file name of "abc" gives gifCacheDir + "abc" + separator +
	 * "abc.mp4". Pages with type 3 check this file to decide whether a local video exists.
	 */
	private static String buildVideoPath(PhotoInfo photo){
		return PhotoEditUtil.gifCacheDir + photo.getFileName() + File.separator
                + photo.getFileName() + ".mp4";
	}
	
	/**
	 * Copies the entries into the fragment's own list, so later changes to the caller's list do
	 * not alter it. The adapter is not notified; the pager picks up the list when it is created at
	 * the end of the next zoom-in.
	 */
	public void setPhotoList(List<PhotoInfo> list) {
		photos.clear();
		photos.addAll(list);
		
	}
	private int mode = 0 ;
	/**
	 * Stores the mode that onZoomOutEnd, showScaleView, onClick, page captions and analytics read
	 * later. Only mode 2 makes zanText visible, giving it a drawable and the publish label; modes
	 * 0 and 1 hide it.
	 */
	public void setMode(int mode) {
		
		if(mode == 0 ){
			zanText.setVisibility(View.GONE);
		}else if(mode ==1){
			zanText.setVisibility(View.GONE);
			zanText.setText("编辑");
		}
		else{

			Drawable drawable = getResources().getDrawable(R.drawable.zhanshi_fabu_selector);
			zanText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			zanText.setVisibility(View.VISIBLE);
			zanText.setText("发布");
			
		}
		this.mode = mode;
	}
	
	/**
	 * Inflates the browser hidden (INVISIBLE) until showImage reveals it, wires this fragment as
	 * the click and page-change listener, and installs the hide listener. That listener's
	 * onZoomOutEnd either finishes a close or builds the pager after an open.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		closing = false;
	    rootLayout = (RelativeLayout) inflater.inflate(R.layout.frag_image_mypic, null);
	    rootLayout.setVisibility(View.INVISIBLE);
	    
	    blurView = rootLayout.findViewById(R.id.fragment_image_blurview);
	    topText = (TextView) rootLayout.findViewById(R.id.tv_top);
	    playText = (TextView) rootLayout.findViewById(R.id.tv_bo);
	    downloadText = (TextView) rootLayout.findViewById(R.id.tv_download);
	    viewPager = (ViewPager) rootLayout.findViewById(R.id.vp_photo_browse);
	    shareView = (ShareView) rootLayout.findViewById(R.id.image_share_view);
	    shareText = (TextView) rootLayout.findViewById(R.id.tv_share);
	    zanText = (TextView) rootLayout.findViewById(R.id.tv_zan);
	    rightTipsView = (ImageView) rootLayout.findViewById(R.id.iv_image_right_tips);
	    saveView = (SaveToLocalView) rootLayout.findViewById(R.id.image_save_view);
	    bottomLayout = (LinearLayout) rootLayout.findViewById(R.id.layout_bottom);
	    
	    downloadText.setOnClickListener(this);
	    playText.setOnClickListener(this);
	    shareText.setOnClickListener(this);
	    zanText.setOnClickListener(this);
	    viewPager.setOnPageChangeListener(this);
	    saveView.setOnClickListener(this);
	    
	    scaleImageView = (ScaleImageView) rootLayout.findViewById(R.id.fragment_image_scaleimageview);
	    scaleImageView.setBackgroundView(blurView);
	    scaleImageView.setOnHideListener(new ScaleImageView.OnHideListener() {
			
			@Override
			public void onZoomOutEnd() {
				
				// Close path: drop the zoom drawable, hide the root, and clear the flag so a later
				// showScaleView can close again.
				if(closing) {
					scaleImageView.setImageDrawable(null);
					rootLayout.setVisibility(View.GONE);
					closing = false;
				}
				else {
					
				    // Open path: a fresh adapter each time re-inflates every page from the current
				    // photos list, at the index passed to showImage.
				    int tmpIndex = currentIndex;
					currentPhoto = photos.get(tmpIndex);
					photoAdapter = new PhotoPagerAdapter();
					viewPager.setAdapter(photoAdapter);
					viewPager.setVisibility(View.VISIBLE);
					if(mode == 0){
						zanText.setVisibility(View.GONE);
					}else if(mode == 1){
						zanText.setVisibility(View.GONE);
						zanText.setText("编辑");
					}
					else{
						zanText.setVisibility(View.VISIBLE);
						zanText.setText("发布");
					}
					bottomLayout.setVisibility(View.VISIBLE);
					
					// ViewPager reports onPageSelected only when the item changes. Selecting 0 on
					// a fresh adapter is no change, so the counter and media are refreshed here by
					// hand; any other index reaches refreshCurrentInfo through onPageSelected.
					if(tmpIndex == 0) {
					    currentIndex = tmpIndex;
					    refreshCurrentInfo();
					}
					viewPager.setCurrentItem(tmpIndex);
					viewPager.setPageMargin(CommonUtil.dpToPx(getActivity(), 10f));
					
					// The swipe hint appears only while the stored preference is still true. The
					// flag is cleared before the animation, so it is not shown again.
					if(SokuApp.getBooleanPref("first_image_tips", true)) {
					    SokuApp.saveBoolean("first_image_tips", false);
					    
					    rightTipsView.setVisibility(View.VISIBLE);
					    ViewAnimator.animateWithEnd(rightTipsView, new ViewAnimator.AnimationEndListener() {
							
							@Override
							public void onAnimationEnd() {
							    rightTipsView.setVisibility(View.GONE);	
							}
						});
					}
					// The pager now covers the area, so the zoom view is hidden until
					// showScaleView brings it back for the zoom-out.
					scaleImageView.setVisibility(View.GONE);
				}
			}
		});
	    
	    return rootLayout;
	
	}
	/**
	 * Listens on the activity for the four GIF and MP4 conversion result actions. It is
	 * unregistered in onDestroy, so the receiver lives from activity creation to fragment
	 * destruction.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.renvomex.android.action.PHOTOS2GIF_SUCCESS");
		intentFilter.addAction("com.renvomex.android.action.PHOTOS2GIF_FAIL");
		intentFilter.addAction("com.renvomex.android.action.PHOTOS2VIDEO_SUCCESS");
		intentFilter.addAction("com.renvomex.android.action.PHOTOS2VIDEO_FAIL");
		getActivity().registerReceiver(resultReceiver, intentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(resultReceiver);
	}
	/**
	 * Entry point from the grid: remembers the index and analytics source, reveals the root and
	 * animates from the tapped thumbnail. The index must be valid for photos, because onZoomOutEnd
	 * calls photos.get on it.
	 */
	public void showImage(ImageView imageView, int index,String fromSource) {
		currentIndex = index;
		this.fromSource = fromSource;
		rootLayout.setVisibility(View.VISIBLE);
		scaleImageView.zoomFromImage(imageView);
		
	}
	/**
	 * Reports whether the browser is visible, meaning whether the root layout is VISIBLE.
	 */
	public boolean isShowing() {
	    
		return rootLayout.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Back press closes the topmost overlay first: the share panel, then the save panel. Only when
	 * neither is showing does it start the zoom-out close.
	 */
	public void handleBack() {
	    
		if(shareView.getVisibility() == View.VISIBLE){
			shareView.dismiss();
		}else if(saveView.getVisibility() == View.VISIBLE){
			saveView.hide();
		}
		else{
			showScaleView();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Photos of type 3 or 1 open the save-option panel, handled by saveOptionListener. Every
		// other type copies the still from photoDir into the public Pictures folder, and warns if
		// the source is not yet written.
		case R.id.tv_download:
			
			int fileType = currentPhoto.getPhotoType();
			if(fileType ==  3 || fileType == 1 ){
				saveView.setClickListener(saveOptionListener);
				saveView.show();

			}else{
				File source = new File(PhotoEditUtil.photoDir + currentPhoto.getFileName());
				if(!source.exists()){
					showToast("请稍后再保存图片");
					return;
				}
				File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) ,currentPhoto.getFileName());
				if(!target.getParentFile().exists()){
					target.getParentFile().mkdirs();
				}
				String path = target.getAbsolutePath();
				// If an identical copy is already there (same MD5), the copy is skipped but the
				// file is rescanned and success is still reported. Saving the same photo twice
				// therefore never duplicates it.
				if(target.exists() && TextUtils.equals(FileUtils.getFileMd5(source), FileUtils.getFileMd5(target))){
					scanMediaFile(target);
					showToast("已保存到手机相册");
					return ;
				}
				else if(FileUtils.copyFile(source, target)){
					scanMediaFile(target);
					showToast("已保存到手机相册");
				}
				else{
					showToast("保存失败，请稍候重试");
				}
			}
			break;
		// Sends mode-dependent analytics, hides the current page's spinner, and releases its
		// player 100 ms later. It then opens ImageVideoScreenAct with the current photo's video
		// group and video ids.
		case R.id.tv_bo:
			if(mode == 0){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("shot", currentPhoto.getFileName());
				AnalyticsAgent.pageClick(getActivity(), "buttonplay", "done_snapshot_browse", null, " s1. done_snapshot_browse.button.1_" + currentPhoto.getVideoId(), null, map);
			}else if(!TextUtils.isEmpty(fromSource)) {
			    AnalyticsTracker.trackPlaySokuButton(this.getActivity(), currentPhoto.getVideoId(),fromSource);
			}
			
			View pageView = pageViews.get(currentIndex);
			
			if(pageView != null) {
    			ProgressBar loadingBar = (ProgressBar) pageView.findViewById(R.id.pb_loading);
    			if(loadingBar != null) {
    			    loadingBar.setVisibility(View.GONE);
    			}
    			final PlayerView playerView = (PlayerView) pageView.findViewById(R.id.player_view);
    			if(playerView != null) {
    				playerView.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							playerView.release();
						}
					}, 100);
    			    
    			}
			}
            
            Intent intent = new Intent(getActivity(), ImageVideoScreenAct.class);
            intent.putExtra("video_group_type", currentPhoto.getVideoGroupType());
            intent.putExtra("video_group_id", currentPhoto.getVideoGroupId());
            intent.putExtra("video_group_name", currentPhoto.getVideoName());
            intent.putExtra("video_id", currentPhoto.getVideoId());
            
            startActivity(intent);
			break;
		case R.id.tv_share:
			// This local variable shadows the fromSource field and is used only for the share
			// panel and its tracking.
			String fromSource ;
			if(mode != 0 ){
				fromSource = "play_soku";
			}else{
				fromSource = "done_snapshot_browse";
			}
			
		    if(shareView != null){
		    	// With no server URL the share panel is told to use the local file; otherwise it
		    	// shares the remote copy.
		    	if(TextUtils.isEmpty(currentPhoto.getServerUrl())){
		    		shareView.setUseLocalFile(true);
		    	}else{
		    		shareView.setUseLocalFile(false);
		    	}
		    	shareView.setPhoto(currentPhoto,fromSource);
		    	AnalyticsTracker.trackShareClick(getActivity(), currentPhoto.getVideoId(),fromSource);
		    	shareView.show2();
		    }
			break;
			
		// Only mode 2 reacts. It starts cropping the clip between the photo's start and end times
		// (each divided by 1000) into the same path buildVideoPath gives. It crops locally when
		// DownloadManager has an entry for the video, otherwise from the network.
		case R.id.tv_zan:
			if(mode == 2){
				//发布

				if(currentPhoto!= null)
				{
					if(DownloadManager.getInstance().getDownloadInfo(currentPhoto.getVideoId())!=null)
					{
						//已下载
						VideoProductionUtils.cropLocalVideo(currentPhoto.getFileName(), currentPhoto.getVideoId(), currentPhoto.getStartTime()/1000L, currentPhoto.getEndTime()/1000L, 
								PhotoEditUtil.gifCacheDir + currentPhoto.getFileName() + File.separator
							            + currentPhoto.getFileName() + ".mp4");
					}
					else
					{
						// Format follows Profile.videoQuality: values 0 and 4 give hd2, 1 gives
						// mp4, 2 gives flv, and any other value leaves it null.
						String format = null;
						if (Profile.videoQuality == 4) {
							format = "hd2";
						} else if (Profile.videoQuality == 0) {
							format = "hd2";
						}else if (Profile.videoQuality == 1) {
							format = "mp4";
						}else if (Profile.videoQuality == 2) {
							format = "flv";
						}
						
						VideoProductionUtils.cropNetVideo(currentPhoto.getFileName(), currentPhoto.getVideoId(), format, currentPhoto.getStartTime()/1000L, currentPhoto.getEndTime()/1000L, 
								PhotoEditUtil.gifCacheDir + currentPhoto.getFileName() + File.separator
						        + currentPhoto.getFileName() + ".mp4");
					}
				}
				// The publish screen is launched with mAddSource set to 0 on the photo, and the
				// browser closes behind it.
				Intent addIntent = new Intent(getActivity(),TenSecondsAddActivity.class);
				currentPhoto.mAddSource = 0;
				addIntent.putExtra("photo_info", currentPhoto);
				startActivity(addIntent);
				showScaleView();
			}
			break;

		// Tapping the cover closes the browser, and a tap on the save panel's own background hides
		// it.
		case R.id.layout_cover:
			showScaleView();
			break;
		case R.id.image_save_view:
			saveView.hide();
			break;
		}
	}
	/**
	 * 制作GIF回调
	 */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || currentPhoto == null){
            	return;
            }
            if (!intent.getStringExtra("image_id").equals(currentPhoto.getFileName())) {
                return;
            }
            if (intent.getAction().equals("com.renvomex.android.action.PHOTOS2GIF_SUCCESS")) {
            	// The GIF target path matches the one saveOptionListener passes to convertToGif
            	// (Pictures/<name>.gif), so the scan indexes the file the conversion wrote.
            	final File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),currentPhoto.getFileName() + ".gif");
				String path = target.getAbsolutePath();
                
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                    	if(loadingDialog != null && loadingDialog.isShowing()){
                    		loadingDialog.dismiss();
                    	}
                    	scanMediaFile(target);
                    	showToast("已保存到手机相册");
                    	
                    }
                });
            } else if (intent.getAction().equals("com.renvomex.android.action.PHOTOS2GIF_FAIL")) {
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                      	if(loadingDialog != null && loadingDialog.isShowing()){
                    		loadingDialog.dismiss();
                    	}
                        showToast("保存失败，请检查网络");
                    }
                });
                
            } else if (intent.getAction().equals("com.renvomex.android.action.PHOTOS2VIDEO_SUCCESS")) {
            	// It likewise matches the Movies/<name>.mp4 path passed to convertToMp4.
            	final File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),currentPhoto.getFileName() + ".mp4");
				String path = target.getAbsolutePath();
                
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                    	if(loadingDialog != null && loadingDialog.isShowing()){
                    		loadingDialog.dismiss();
                    	}
                    	scanMediaFile(target);
                    	showToast("已保存到手机视频");
                    	
                    }
                });
            } else if (intent.getAction().equals("com.renvomex.android.action.PHOTOS2VIDEO_FAIL")) {
                handler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                      	if(loadingDialog != null && loadingDialog.isShowing()){
                    		loadingDialog.dismiss();
                    	}
                        showToast("保存失败，请检查网络");
                    }
                });
                
            }
        }
    };
    
    /**
     * Handles the save panel for photo types 1 and 3. Each format either reuses a matching copy,
     * downloads on a worker thread, copies from the cache, or asks VideoProductionUtils to
     * convert, in which case resultReceiver reports the outcome.
     */
    private View.OnClickListener saveOptionListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save_gif:
				File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),currentPhoto.getFileName() + ".gif");
				String path = target.getAbsolutePath();
				if(!target.getParentFile().exists()){
					target.getParentFile().mkdirs();
				}
				// A GIF URL means a remote GIF exists; without one the GIF is produced locally by
				// convertToGif.
				if(!TextUtils.isEmpty(currentPhoto.mGifUrl)){
					File source = new File(PhotoEditUtil.gifCacheDir, currentPhoto.getFileName() + ".gif");

					// The public copy already matches the cached GIF byte for byte, so only a
					// media rescan is needed.
					if(target.exists() && source.exists() && TextUtils.equals(FileUtils.getFileMd5(source), FileUtils.getFileMd5(target))){
						scanMediaFile(target);
						showToast("已保存到手机相册");
					}else if(!source.exists()){
						showSaveProgress();
						final String url = TextUtils.isEmpty(currentPhoto.mWaterGifUrl) ? currentPhoto.mGifUrl :currentPhoto.mWaterGifUrl;
						final File file = target;
						new Thread(new Runnable() {

							@Override
							public void run() {
								if (FileUtils.downloadFile(url, file)) {
									handler.post(new Runnable() {

										@Override
										public void run() {

											if(getActivity() != null) {
												scanMediaFile(file);
												showToast("已保存到手机相册");
											}
											if(loadingDialog != null && loadingDialog.isShowing()){
												loadingDialog.dismiss();
											}
										}
									});
								} else {
									handler.post(new Runnable() {

										@Override
										public void run() {
											if(getActivity() != null) {
												showToast("保存失败，请检查网络");
											}
											if(loadingDialog != null && loadingDialog.isShowing()){
												loadingDialog.dismiss();
											}
										}
									});
								}
							}
						}).start();

					}else if(FileUtils.copyFile(source, target)){
						scanMediaFile(target);
						showToast("已保存到手机相册");
					}else{
						showToast("保存失败，请检查网络");

					}
				}
				else{
					// Conversion runs elsewhere; the progress dialog stays up until resultReceiver
					// gets a matching success or failure broadcast.
					VideoProductionUtils.convertToGif(currentPhoto.getFileName(),path);
					showSaveProgress();
				}
				// The panel closes at once in every branch, while any download or conversion keeps
				// running.
				saveView.hide();
				break;
				
			// Unlike the GIF branch, the MP4 download goes into the cache path from
			// getGifVideoPath and is then copied to Movies, so a later save can reuse the cached
			// file.
			case R.id.btn_save_mp4:
				File mp4Target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),currentPhoto.getFileName() + ".mp4");
				String mp4Path = mp4Target.getAbsolutePath();
				if(!mp4Target.getParentFile().exists()){
					mp4Target.getParentFile().mkdirs();
				}
				if(!TextUtils.isEmpty(currentPhoto.videoUrl)){
					File mp4Source = new File(PhotoEditUtil.getGifVideoPath(currentPhoto));

					if(mp4Target.exists() && mp4Source.exists() && TextUtils.equals(FileUtils.getFileMd5(mp4Source), FileUtils.getFileMd5(mp4Target))){
						scanMediaFile(mp4Target);
						showToast("已保存到手机视频");
					}else if(!mp4Source.exists()){
						showSaveProgress();
						final String url = TextUtils.isEmpty(currentPhoto.mWaterMpsUrl) ? currentPhoto.videoUrl : currentPhoto.mWaterMpsUrl;
						final File sourceFile = mp4Source;
						final File targetFile = mp4Target;
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Both steps must succeed; if the download fails, && skips the
								// copy and the failure toast is shown.
								if (FileUtils.downloadFile(url, sourceFile) && FileUtils.copyFile(sourceFile, targetFile)) {
									handler.post(new Runnable() {

										@Override
										public void run() {

											if(getActivity() != null) {
												scanMediaFile(targetFile);
												showToast("已保存到手机视频");
											}
											if(loadingDialog != null && loadingDialog.isShowing()){
												loadingDialog.dismiss();
											}
										}
									});
								} else {
									handler.post(new Runnable() {

										@Override
										public void run() {
											if(getActivity() != null) {
												showToast("保存失败，请检查网络");
											}
											if(loadingDialog != null && loadingDialog.isShowing()){
												loadingDialog.dismiss();
											}
										}
									});
								}
							}
						}).start();

					}else if(FileUtils.copyFile(mp4Source, mp4Target)){
						scanMediaFile(mp4Target);
						showToast("已保存到手机视频");
					}else{
						showToast("保存失败，请检查网络");

					}
				}
				else{
					VideoProductionUtils.convertToMp4(currentPhoto.getFileName(),mp4Path);
					showSaveProgress();
				}
				saveView.hide();
				break;

			case R.id.btn_cancel:
				saveView.hide();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds the indeterminate, non-cancelable dialog once and re-shows the same instance on later
	 * saves.
	 */
	private void showSaveProgress(){
		if(loadingDialog == null){
			loadingDialog = ProgressDialog.show(getActivity(), "", "正在保存中...", true, false);
		}
		if(!loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}
	
	/**
	 * Asks the media scanner to index the saved file so it appears in the gallery. It needs an
	 * attached activity to send the broadcast.
	 */
	private void scanMediaFile(File target){
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(target);
		intent.setData(uri);
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Created at construction with no looper argument, so it posts to the looper of the thread
	 * that builds the fragment. Worker-thread save results and receiver callbacks go through it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Starts the close: stops media on the current page, hides the pager and bottom bar, and zooms
	 * the ScaleImageView back out. onZoomOutEnd then hides the root and clears closing.
	 */
	public void showScaleView() {
	    if(!closing) {
	        closing = true;
	        releasePage(currentIndex);
	        viewPager.setVisibility(View.GONE);
			if(mode == 0){
				zanText.setVisibility(View.GONE);
			}else if(mode == 1){
				zanText.setVisibility(View.GONE);
				zanText.setText("编辑");
			}
			else{
				zanText.setVisibility(View.VISIBLE);
				zanText.setText("发布");
			}
	        bottomLayout.setVisibility(View.GONE);
	        scaleImageView.setVisibility(View.VISIBLE);
	        scaleImageView.zoomOut();
	    }
	}
	
	/**
	 * A single tap on a still photo closes the browser.
	 */
	private PhotoViewAttacher.PhotoTapListener tapListener = new PhotoViewAttacher.PhotoTapListener() {
		
		@Override
		public void onPhotoTap() {
		    showScaleView();
			
		}
	};
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	/**
	 * Each swipe updates the index and reloads the counter and media through refreshCurrentInfo. A
	 * visible first-run hint has its animation cancelled.
	 */
	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
		refreshCurrentInfo();
		if(rightTipsView.getVisibility() != View.GONE) {
			ViewAnimator.cancelAnimation();
        }
		lastIndex = currentIndex;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	public void setCaptionProvider(CaptionProvider provider){
		this.captionProvider = provider;
	}
	
	/**
	 * Reads the fragment's photos list directly, so its count always matches that list. Returning
	 * POSITION_NONE makes notifyDataSetChanged rebuild every page instead of reusing any.
	 */
	public final class PhotoPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return photos.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
		
			return POSITION_NONE;
		}
		
		/**
		 * Removing the entry keeps pageViews limited to live pages, so loaders and releasePage get
		 * null for a destroyed position.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			pageViews.remove(position);
		    View view = (View) object;
		    ((ViewPager)container).removeView(view);
		}
		
		/**
		 * Inflates one page and sets which child views are visible by photo type and source.
		 * Playback is not started here: loadCurrentMedia does that for the current page after the
		 * page is registered in pageViews.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			final PhotoInfo info = photos.get(position);
			final View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_net_photo_browser, null);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_photo_browse);
			final ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo);
			final ImageView previewImage = (ImageView) view.findViewById(R.id.iv_gif_preview);
			final ProgressBar loadingBar = (ProgressBar) view.findViewById(R.id.pb_loading);
			final FrameLayout gifContainer = (FrameLayout) view.findViewById(R.id.fl_gif);
			final GifMovieView movieView = (GifMovieView) view.findViewById(R.id.gif_photo_browse);
			final GifZipView zipView = (GifZipView) view.findViewById(R.id.gif_zip_view);
			final RelativeLayout errorLayout = (RelativeLayout) view.findViewById(R.id.rl_gif_error);
			FrameLayout.LayoutParams errorLayoutParams = (FrameLayout.LayoutParams) errorLayout.getLayoutParams();
			TextView fromText = (TextView) view.findViewById(R.id.tv_from);
			if(mode != 0){
				if(captionProvider!=null){
					fromText.setText(captionProvider.getCaption(info));
				}
			}
			
			view.setOnClickListener(ImageFragmentMyPic.this);
			
			// The error panel is sized to screen width at 16:9. A 1080 px screen gives 9 * 1080 /
			// 16 = 607 px of height. The same params object is also given to imageView and later
			// to photoView.
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			errorLayoutParams.width = screenWidth;
			errorLayoutParams.height = 9 * screenWidth /16;
			errorLayout.setLayoutParams(errorLayoutParams);
			imageView.setLayoutParams(errorLayoutParams);
			
			// Type 1 pages show a cover in imageView and keep the movie, zip and error views ready
			// for loadGif and showLoadedGif.
			if(info.getPhotoType() == 1) {
				
				photoView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				// Source 0 takes the cover from the local cache, at gifCacheDir/<name>/<name>.jpg
				// as a file URI; source 1 loads it from the server URL.
				if(info.photoInfoSource == 0) {
					ImageLoader.displayImage("file://"+PhotoEditUtil.gifCacheDir + info.getFileName() + File.separator + info.getFileName() + ".jpg", imageView, 0);
					
					zipView.setVisibility(View.GONE);
					gifContainer.setVisibility(View.VISIBLE);
				}
				else if(info.photoInfoSource == 1) {
					ImageLoader.displayImage(info.getServerUrl(), imageView, 0);
					// With a video URL, all GIF views stay hidden; showLoadedGif later reveals the
					// PlayerView instead.
					if(!TextUtils.isEmpty(info.videoUrl)){
						gifContainer.setVisibility(View.GONE);
						zipView.setVisibility(View.GONE);
						previewImage.setVisibility(View.GONE);
					}else if(!TextUtils.isEmpty(info.zipUrl)){
						gifContainer.setVisibility(View.GONE);
						zipView.setVisibility(View.GONE);
						zipView.bindPhotoInfo(info);
					}
					else{
						zipView.setVisibility(View.GONE);
						gifContainer.setVisibility(View.VISIBLE);
					}
					
				}
				
				// The preview image is shown while the movie plays or has finished, and hidden
				// while it is paused.
				movieView.setStateListener(new PageChangeListener() {
					
					@Override
					public void onPageChanged(int viewId) {
						if(viewId == movieView.STATE_PLAYING) {
							previewImage.setVisibility(View.VISIBLE);
						}
						else if(viewId == movieView.STATE_PAUSED) {
							previewImage.setVisibility(View.GONE);
						}
						else if(viewId == movieView.STATE_FINISHED) {
							previewImage.setVisibility(View.VISIBLE);
						}
					}
				});
				
				// Tapping the movie toggles between paused and playing.
				movieView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(movieView.isPaused()) {
							movieView.setPaused(false);
						}
						else {
							movieView.setPaused(true);
						}

					}
				});
				// Tapping the error panel retries the load for this page's photo.
				errorLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						loadGif(errorLayout, loadingBar, info);
					}
				});
				
			} 
			else if(info.getPhotoType() == 3) {
			    imageView.setVisibility(View.GONE);
			    previewImage.setVisibility(View.GONE);
			    gifContainer.setVisibility(View.GONE);
			    zipView.setVisibility(View.GONE);
			    photoView.setVisibility(View.GONE);
			    if(!new File(buildVideoPath(info)).exists()) {
    			    if(info.photoInfoSource == 0) {
    			        
    			        loadingBar.setVisibility(View.GONE);
    			        
    			    }
    			    else if(info.photoInfoSource == 1) {
    			        
    			        errorLayout.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                
                                loadGif(errorLayout, loadingBar, info);
                                
                            }
                        });
    			    }
			    }
                
            }
			else {
				imageView.setVisibility(View.GONE);
				previewImage.setVisibility(View.GONE);
				gifContainer.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
                zipView.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                
				Bitmap b = PhotoEditUtil.loadBitmapByName(info.getFileName());
		        
                int sw = getResources().getDisplayMetrics().widthPixels;
                // Usable height excludes 230 dp for the surrounding controls; at density 3 on a
                // 1920 px screen that is 1920 - 690 = 1230 px.
                int sh = getResources().getDisplayMetrics().heightPixels - CommonUtil.dpToPx(SokuApp.appContext, 230);
                Bitmap displayBitmap = null;

                if(b != null) {
                    int bw = b.getWidth();
                    int bh = b.getHeight();
                    
                    // Wide images fit the width and tall ones fit the height; square ones fit the
                    // smaller side. On 1080 by 1230 px of space, 2000x1000 scales by 0.54 to
                    // 1080x540, 1000x2000 scales by 0.615 to 615x1230, and a square fits the 1080
                    // width.
                    float scalePercent = sw * 1.0f / bw;
                    if(bh > bw) {
                        scalePercent = sh * 1.0f / bh;
                    }
                    else if(bh == bw) {
                        if(sw >= sh) {
                            scalePercent = sh * 1.0f / bh;
                        }
                        else { 
                            //sw < sh
                            scalePercent = sw * 1.0f / bw;
                        }
                    }
                    
                    Matrix matrix = new Matrix();
                    matrix.postScale(scalePercent, scalePercent);
                    displayBitmap = Bitmap.createBitmap(b, 0, 0, bw, bh, matrix, true);
                }
                else {
                    displayBitmap = null;
                }
                
                // The page takes the scaled bitmap's size. When no bitmap loaded, the params keep
                // the 16:9 size set above.
                if(displayBitmap != null) {
                    errorLayoutParams.width = displayBitmap.getWidth();
                    errorLayoutParams.height = displayBitmap.getHeight();
                }
                photoView.setLayoutParams(errorLayoutParams);
                
                if(b != null) {
                    photoView.setImageDrawable(new BitmapDrawable(displayBitmap));
                } 
                
			}
			// The tap listener is attached on every page, even when PhotoView is hidden.
			photoView.setOnPhotoTapListener(tapListener);
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Registering the page lets loadCurrentMedia, releasePage and the download callbacks
			// find it by position.
			pageViews.put(position, view);
			return view;
		}
	};
	
	private String fromSource;
	
	/**
	 * Starts playback on the current page, but only for photo types 1 and 3. Adjacent pages are
	 * released first so only one plays. If the current page is not yet in pageViews, it retries
	 * every 50 ms through scheduleLoad until the page exists.
	 */
	public void loadCurrentMedia() {
	    
	    if(currentPhoto.getPhotoType() == 1 || currentPhoto.getPhotoType() == 3) {
    	    int pre = currentIndex - 1;
    	    if(pre >= 0) {
    	        releasePage(pre);
    	    }
    	    int next = currentIndex + 1;
    	    if(next < photos.size()) {
    	        releasePage(next);
    	    }
    	    final View pageView = pageViews.get(currentIndex);
    	    if(pageView != null) {
    	        final GifMovieView movieView = (GifMovieView) pageView.findViewById(R.id.gif_photo_browse);
    	        final RelativeLayout errorLayout = (RelativeLayout) pageView.findViewById(R.id.rl_gif_error);
    	        final ProgressBar loadingBar = (ProgressBar) pageView.findViewById(R.id.pb_loading);
    	        if(currentPhoto.getPhotoType() == 1) {
    	        	if(currentPhoto.photoInfoSource == 0) {
    	        		PhotoInfo pInfo = currentPhoto;
    	        		// The locally built GIF for a source-0 photo lives at
    	        		// gifCacheDir/<name>/<name>.gif.
    	        		String tmpGifPath = PhotoEditUtil.gifCacheDir+pInfo.getFileName()+File.separator+pInfo.getFileName()+".gif";
    	        		File gifFile = new File(tmpGifPath);
    	        		//本地文件存在
    	        		if(gifFile.exists()){
    	    	        	
    	    	        	if(movieView != null && errorLayout != null && loadingBar != null){
    	    	        		loadGif(errorLayout, loadingBar, currentPhoto);
    	    	        	}else{
								scheduleLoad();
    	    	        	}
    	        		//本地文件不存在
    	        		}else{
    	        			// With no local GIF, the frame files on disk are counted. If the count
    	        			// differs from the expected frame total, the photo is switched to
    	        			// source 1 for good and fetched remotely; if it matches, the frames
    	        			// are played by the zip view.
    	        			int fileCount = GifFileUtil.countFramesInDefaultDir(currentPhoto.getFileName());
    	        			if(fileCount != currentPhoto.getGifPhotoCount()){
    	        				currentPhoto.photoInfoSource = 1;
    	        				if(movieView != null && errorLayout != null && loadingBar != null){
    	    	        			loadGif(errorLayout, loadingBar, currentPhoto);
    	    	        		}else{
									scheduleLoad();
    	    	        		}
    	        			}
    	        			
    	        			else{
    	        		    	GifZipView zipView = (GifZipView) pageView.findViewById(R.id.gif_zip_view);
    	        		        loadingBar.setVisibility(View.GONE);
    	        		        zipView.setVisibility(View.VISIBLE);
    	        		        zipView.enableAutoPlay();
    	        		        zipView.bindPhotoInfo(currentPhoto);
    	        		        zipView.togglePlay();
    	        			}
    	        			
    	        		}
    	        	}else if(currentPhoto.photoInfoSource == 1){
	        			if(movieView != null && errorLayout != null && loadingBar != null){
							loadGif(errorLayout, loadingBar, currentPhoto);
    	    	        }else{
							scheduleLoad();
    	    	        }
    	        	}
    	        } else {
    	            // Type 3: a cached clip at buildVideoPath plays in a looping PlayerView, which
    	            // hides the spinner and cover once playback starts. Binding is posted so it
    	            // runs on a later pass of the main loop.
    	            String gifPath = buildVideoPath(currentPhoto);
                    File gifFile = new File(gifPath);
                    if(gifFile.exists()) {
                        final PlayerView mPlayerView = (PlayerView) pageView.findViewById(R.id.player_view);
                        mPlayerView.setVisibility(View.VISIBLE);
                        mPlayerView.enableLooping();
                        mPlayerView.setListener(new PlayerView.OnVideoPlayListener() {
                            
                            @Override
                            public void onVideoPlay() {
                                ProgressBar loadingBar = (ProgressBar) pageView.findViewById(R.id.pb_loading);
                                if(loadingBar != null) {
                                    loadingBar.setVisibility(View.GONE);
                                }
                                ImageView photoImage = (ImageView) pageView.findViewById(R.id.iv_photo);
                                if(photoImage != null) {
                                    photoImage.setVisibility(View.GONE);
                                }
                                
                            }
                        });
                        mPlayerView.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                mPlayerView.bindPhoto(currentPhoto,fromSource);            
                            }
                        });
						
                    } 
                    else {
                    	// Without a cached clip, source 0 plays its frames in the zip view and
                    	// source 1 downloads through loadGif.
                    	if(currentPhoto.photoInfoSource == 0) {
                    		GifZipView zipView = (GifZipView) pageView.findViewById(R.id.gif_zip_view);
                    		zipView.setVisibility(View.VISIBLE);
                    		zipView.enableAutoPlay();
                    		zipView.bindPhotoInfo(currentPhoto);
                    		zipView.togglePlay();
                    		
                    	}  else if(currentPhoto.photoInfoSource == 1){
                    		if(movieView != null && errorLayout != null && loadingBar != null){
    							loadGif(errorLayout, loadingBar, currentPhoto);
							}else{
								scheduleLoad();
        	    	        }
                    	}
                    }
    	            
    	        }
    	        
    	    }else{
				scheduleLoad();
    	    }
	    }
	}

	/**
	 * Retries loadCurrentMedia after 50 ms, posted on the pager so it runs on the UI thread.
	 */
	private void scheduleLoad() {
		viewPager.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadCurrentMedia();
			}
		}, 50L);
	}

	/**
	 * Shows the spinner and hides the error panel, then fetches the media. Source 1 downloads
	 * through PhotoDownloadManager; source 0 decodes the cached GIF on the calling thread. For any
	 * other source the spinner stays up and nothing is loaded.
	 */
	public void loadGif(final RelativeLayout errorLayout,final ProgressBar loadingBar, final PhotoInfo photo) {

		loadingBar.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		
		if(photo.photoInfoSource == 1) {
			
			PhotoDownloadManager.getInstance().startFileDownload(photo, new PhotoDownloadManager.DownloadListener() {
				
				@Override
				public void onError(PhotoInfo photo) {
					if(getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					// A download result is ignored if the user has left the activity or paged to
					// another photo, so a late callback cannot alter the wrong page.
					if(currentPhoto == null || (currentPhoto.getPhotoType() != 1 && currentPhoto.getPhotoType() != 3) || !currentPhoto.equals(photo)) {
						return;
					}
					
					View current = pageViews.get(currentIndex);
        			if(current != null) {
        			    RelativeLayout errorLayout = (RelativeLayout) current.findViewById(R.id.rl_gif_error);
        			    ProgressBar loadingBar = (ProgressBar) current.findViewById(R.id.pb_loading);
        			    if(errorLayout != null) {
							errorLayout.setVisibility(View.VISIBLE);
        			    }
        			    if(loadingBar != null) {
							loadingBar.setVisibility(View.GONE);
        			    }
        			}
					
				}
				
				@Override
				public void onComplete(PhotoInfo photo, Movie movie) {
					
					showLoadedGif(photo, movie);
				}
			});
		}
		else if(photo.photoInfoSource == 0) {
			Movie mMovie = PhotoEditUtil.decodeMovieFromPath(PhotoEditUtil.gifCacheDir
					+ photo.getFileName() + "/" + photo.getFileName() + ".gif");
			showLoadedGif(photo, mMovie);
		}
	}
	/**
	 * Displays a finished load on the current page after the same staleness checks as the error
	 * callback. A video URL takes precedence over a zip URL, which takes precedence over the
	 * decoded Movie; the movie argument is used only in the last case.
	 */
	private void showLoadedGif(PhotoInfo photo, Movie movie) {
	    
	    if(getActivity() == null || getActivity().isFinishing()) {
	        return;
	    }
	    if(currentPhoto == null || (currentPhoto.getPhotoType() != 1 && currentPhoto.getPhotoType() != 3) || !currentPhoto.equals(photo)) {
	        return;
	    }
	    final View current = pageViews.get(currentIndex);
	    if(current != null) {
			if (!TextUtils.isEmpty(photo.videoUrl)) {
	    			final PlayerView playerView = (PlayerView) current.findViewById(R.id.player_view);
	    			playerView.setVisibility(View.VISIBLE);
	    			playerView.bindPhoto(photo,fromSource);

	    			playerView.setListener(new PlayerView.OnVideoPlayListener() {

	    				@Override
	    				public void onVideoPlay() {
	    					ProgressBar loadingBar = (ProgressBar) current.findViewById(R.id.pb_loading);
	    					if(loadingBar != null) {
	    						loadingBar.setVisibility(View.GONE);
	    					}
	    					ImageView photoImage = (ImageView) current.findViewById(R.id.iv_photo);
	    					if(photoImage != null) {
	    						photoImage.setVisibility(View.GONE);
	    					}
	    				}
	    			});
			}else if(!TextUtils.isEmpty(photo.zipUrl)){

				final GifZipView zipView = (GifZipView) current.findViewById(R.id.gif_zip_view);
				ProgressBar loadingBar = (ProgressBar) current.findViewById(R.id.pb_loading);
				if(loadingBar != null) {
					loadingBar.setVisibility(View.GONE);
				}
				zipView.setVisibility(View.VISIBLE);
				zipView.bindPhotoInfo(photo);
				zipView.togglePlay();
				if(mode == 1){
					if(!TextUtils.isEmpty(fromSource)) {
						AnalyticsTracker.trackPlaying(getActivity(), currentPhoto.getVideoId(),fromSource);
					}
				}
			}

	    	else{
				GifMovieView movieView = (GifMovieView) current.findViewById(R.id.gif_photo_browse);
				RelativeLayout errorLayout = (RelativeLayout) current.findViewById(R.id.rl_gif_error);
				ProgressBar loadingBar = (ProgressBar) current.findViewById(R.id.pb_loading);

				if(movie != null && movieView != null && errorLayout != null) {
					// A movie with no usable size is treated as a failure and shows the error
					// panel.
					if(movie.height() <= 0 || movie.width() <= 0 || movieView == null) {
						if(errorLayout != null) {
							errorLayout.setVisibility(View.VISIBLE);
						}
						if(loadingBar != null) {
							loadingBar.setVisibility(View.GONE);
						}
					} else {
						// Sizes the movie view to screen width, with height in the movie's aspect
						// ratio. A 400x300 movie on a 1080 px screen gets 1080 * 300 / 400 = 810
						// px. Multiplying before dividing keeps integer precision.
						FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
								CommonUtil.getScreenWidth(SokuApp.appContext),
								CommonUtil.getScreenWidth(SokuApp.appContext)
										* movie.height() / movie.width());
						mParams.gravity = Gravity.CENTER;
						movieView.setLayoutParams(mParams);
						movieView.setVisibility(View.VISIBLE);
						movieView.setMovie(movie);
					}
				}

				// Playing analytics is sent only in mode 1, and only when an analytics source was
				// given to showImage.
				if(mode == 1){
					if(!TextUtils.isEmpty(fromSource)) {
						AnalyticsTracker.trackPlaying(getActivity(), currentPhoto.getVideoId(),fromSource);
					}
				}
			}
	        
        }
    
	}
	
	/**
	 * Stops whatever media a page holds: it resets local GIF and zip views and releases its
	 * player. An index with no live page is ignored.
	 */
	private void releasePage(int index) {
	    View view = pageViews.get(index);
	    if(view != null) {
            GifLocalView gifLocalView = (GifLocalView) view.findViewById(R.id.gif_local_view);
            if(gifLocalView != null) {
                
                gifLocalView.resetState();
            }
            GifZipView gifZipView = (GifZipView) view.findViewById(R.id.gif_zip_view);
            if(gifZipView != null) {
            	gifZipView.reset();
            }
            PlayerView playerView = (PlayerView) view.findViewById(R.id.player_view);
            if(playerView != null) {
                
                playerView.release();
            }
        }
	}
	
	/**
	 * Requires currentIndex to be within photos. It updates currentPhoto and the 1-based counter;
	 * showing index 2 of 10 writes "3/10". It swaps the like icon only while zanText shows that
	 * label, queues a request built from the photo's play URL, closes an open share panel, and
	 * finally loads the page's media.
	 */
	private void refreshCurrentInfo(){
		currentPhoto = photos.get(currentIndex);
		
		topText.setText((currentIndex+1)+"/"+photos.size());
		if (zanText.getText().equals("喜欢")) {
			if (PhotoPraiseTable.findPraise(currentPhoto.getFileName()) != null ) {
				zanText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.yulan_xihuan2), null, null);
			} else {
				zanText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.drawable.yulan_xihuan_selector), null, null);
			}
		}
		String inUrl = currentPhoto.getFileName();
		String url = SokuApi.addPlayUrl(inUrl);
		d request  = new d(url, null, null, (byte) 0);
		RequestManager.getInstance().addToQueue(request);

		if(shareView.getVisibility() == View.VISIBLE) {
		    shareView.dismiss();
		}
		loadCurrentMedia();
	}
	
}
