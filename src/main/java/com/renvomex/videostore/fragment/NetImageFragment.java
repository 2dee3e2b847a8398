/*
 * Shows a full-screen browser over a list of PhotoInfo items. Tapping a thumbnail calls showPhoto,
 * which zooms a ScaleImageView out of that thumbnail; when the scale view reports onZoomOutEnd
 * with isClosed false, a ViewPager is built with one page per photo. Each page selection updates
 * currentIndex and currentPhoto, refreshes the like icon, counter or uploader header, and starts
 * animated content (looping video, zip frames or a decoded GIF movie) through
 * PhotoDownloadManager. Bottom-bar clicks save, like, share or open the source video. closePhoto
 * reverses this by hiding the pager and zooming out; teardown finishes in the same onZoomOutEnd
 * callback. setPhotoData must come before showPhoto, and onCreateView must have run before any
 * method that touches views.
 */
package com.renvomex.videostore.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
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

import com.baseproject.image.ImageLoader;
import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.OtherUserAct;
import com.renvomex.videostore.db.PhotoPraiseTable;
import com.renvomex.videostore.photoedit.PhotoDownloadManager;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.photoedit.SaveToLocalView;
import com.renvomex.videostore.photoedit.ShareView;
import com.renvomex.videostore.photoview.PhotoView;
import com.renvomex.videostore.photoview.PhotoViewAttacher;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.player.view.GifLocalView;
import com.renvomex.videostore.player.view.GifMovieView;
import com.renvomex.videostore.player.view.GifZipView;
import com.renvomex.videostore.player.view.PageChangeListener;
import com.renvomex.videostore.player.view.PlayerView;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.ui.CircularImage;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.FileUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.view.ScaleImageView;
import com.renvomex.videostore.waterfallflow.ImageVideoScreenAct;
import com.youku.analytics.AnalyticsAgent;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class NetImageFragment extends BaseVideoFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Index into photos of the page on screen. showPhoto sets it before the pager exists and
     * onPageSelected updates it later. It is also the key used for every pageViews lookup, so the
     * two must stay in step.
     */
    private int currentIndex = 0;

    /**
     * The caller's own list, read live by the adapter. If it is still null when the pager is
     * built, size() and get() throw NullPointerException.
     */
    private List<PhotoInfo> photos;

    /**
     * Maps pager position to inflated page view. instantiateItem adds entries and destroyItem
     * removes them, so only pages the ViewPager keeps alive are present and lookups for other
     * positions return null. 32 is only an initial capacity.
     */
    SparseArray<View> pageViews = new SparseArray<View>(32);

    private PhotoPagerAdapter pagerAdapter;

    /**
     * PhotoInfo at currentIndex. Download callbacks compare their result with it and drop
     * responses for photos no longer on screen.
     */
    private PhotoInfo currentPhoto;

    /**
     * Animates between the tapped thumbnail and full screen. It is visible only while a transition
     * runs; otherwise the pager is visible.
     */
    private ScaleImageView scaleImageView;

    private RelativeLayout rootLayout;

    private View blurView;

    private ViewPager photoPager;

    private ShareView shareView;

    private TextView downloadText;

    private TextView originalText;

    private TextView shareText;

    private TextView zanText;

    private TextView countText;

    private LinearLayout topLayout;

    private LinearLayout bottomLayout;

    private TextView nameText;

    private CircularImage avatarImage;

    /**
     * Chooser between GIF and MP4 saving. Its buttons go to bottomClickListener, and a tap on the
     * panel itself hides it.
     */
    private SaveToLocalView saveView;

    /**
     * One-time swipe hint, shown only on the first opening ever, controlled by a stored preference
     * flag.
     */
    ImageView rightTipsView;

    /**
     * Concatenated into the page name sent with the playback analytics event in loadGif.
     */
    private String pageGroup;
    private String pageName;

    /**
     * Stores the list reference rather than a copy, so later edits by the caller change what the
     * pager reads. Call this before showPhoto, because onZoomOutEnd indexes into photos.
     */
    public final void setPhotoData(List<PhotoInfo> photos, String pageGroup,
            String pageName) {
        this.photos = photos;
        this.pageGroup = pageGroup;
        this.pageName = pageName;
    }

    /**
     * Created on the first save that needs a download, then reused. The background save paths
     * dismiss it through runOnUiIfAttached.
     */
    private Dialog saveDialog;

    /**
     * True from closePhoto until the next showPhoto or onCreateView. It makes closePhoto run once,
     * tells onZoomOutEnd whether to tear down or build the pager, and stops loadGif from starting
     * playback after close.
     */
    private boolean isClosed;

    /**
     * Tag given to showPhoto, passed to PlayerView.bindPhoto and AnalyticsTracker. When it is null
     * or empty, the tracking calls are skipped.
     */
    private String fromTag;

    private int lastIndex = -1;

    /**
     * Optional interface on the host activity. After a new like, onLikeChanged is called and then
     * onLikeAdded.
     */
    public interface PhotoActionListener {
        void onLikeAdded();

        void onLikeChanged();
    }

    /**
     * Supplies the text of each page's tv_from label. With no provider set, the label keeps
     * whatever its layout gives it.
     */
    public static interface CaptionProvider {
        public CharSequence getCaption(PhotoInfo photoInfo);
    }

    private CaptionProvider captionProvider;

    /**
     * Inflates one page per photo and picks the page's widgets by photo type. It also records each
     * live page in pageViews so the fragment can find the current page later.
     */
    public final class PhotoPagerAdapter extends PagerAdapter {

        public int getCount() {
            return photos.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged, so
         * all live pages are destroyed and inflated again.
         */
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The entry is removed before the view is detached, so later lookups by this index get
         * null rather than a detached view.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            pageViews.remove(position);
            View view = (View) object;
            container.removeView(view);
        }

        /**
         * The returned view is also the pager's key object, which isViewFromObject matches by
         * identity.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoInfo photo = photos.get(position);
            LayoutInflater inflater = LayoutInflater
                    .from(getActivity());
            // Inflated with no parent, so the container's layout params are not applied here;
            // addView below supplies MATCH_PARENT in both directions.
            View view = inflater.inflate(R.layout.item_net_photo_browser, null);
            final PhotoView photoBrowse = (PhotoView) view
                    .findViewById(R.id.iv_photo_browse);
            final ImageView photoView = (ImageView) view
                    .findViewById(R.id.iv_photo);
            final ImageView gifPreview = (ImageView) view
                    .findViewById(R.id.iv_gif_preview);
            final ProgressBar loadingBar = (ProgressBar) view
                    .findViewById(R.id.pb_loading);
            final FrameLayout gifLayout = (FrameLayout) view
                    .findViewById(R.id.fl_gif);
            final GifMovieView gifPhotoView = (GifMovieView) view
                    .findViewById(R.id.gif_photo_browse);
            final GifZipView gifZipView = (GifZipView) view
                    .findViewById(R.id.gif_zip_view);

            final RelativeLayout gifErrorLayout = (RelativeLayout) view
                    .findViewById(R.id.rl_gif_error);
            // This same params object is also given to photoView below, so the error panel and the
            // cover image share one size.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gifErrorLayout
                    .getLayoutParams();

            TextView fromText = (TextView) view.findViewById(R.id.tv_from);

            // Without a provider the caption is left untouched.
            if (captionProvider != null) {
                fromText.setText(captionProvider.getCaption(photo));
            }

            // The page root sends clicks to the fragment's onClick, which acts only on the ids it
            // lists in its switch.
            view.setOnClickListener(NetImageFragment.this);

            // Full screen width at a 16:9 ratio, using integer division. For example, 1080 px wide
            // gives 1080*9/16 = 607 px high (607.5 truncated).
            params.width = getResources().getDisplayMetrics().widthPixels;
            params.height = params.width * 9 / 16;
            gifErrorLayout.setLayoutParams(params);

            photoView.setLayoutParams(params);

            // The layout branch is taken from this page's own photo. Types 1 and 3 get the
            // animated layout; other types get the zoomable PhotoView.
            if (photo.getPhotoType() == 1
                    || photo.getPhotoType() == 3) {
                photoBrowse.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(photo.getServerUrl(), photoView, 0);

                // Only one animated source is used, in priority order: videoUrl first, then
                // zipUrl, then a decoded GIF movie. loadGif uses the same order. For video, only
                // the cover stays visible; the PlayerView is revealed when the download completes.
                if (!TextUtils.isEmpty(photo.videoUrl)) {
                    gifLayout.setVisibility(View.GONE);
                    gifZipView.setVisibility(View.GONE);
                    gifPreview.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(photo.zipUrl)) {
                    gifLayout.setVisibility(View.GONE);
                    gifZipView.setVisibility(View.GONE);
                    gifZipView.bindPhotoInfo(photo);
                } else {
                    gifZipView.setVisibility(View.GONE);
                    gifLayout.setVisibility(View.VISIBLE);

                    // Shows the gif preview overlay while playing or finished and hides it while
                    // paused. On pause the zoomable PhotoView is hidden as well.
                    gifPhotoView.setStateListener(new PageChangeListener() {

                        @Override
                        public void onPageChanged(int state) {
                            if (state == gifPhotoView.STATE_PLAYING) {
                                gifPreview.setVisibility(View.VISIBLE);
                            } else if (state == gifPhotoView.STATE_PAUSED) {
                                gifPreview.setVisibility(View.GONE);
                                photoBrowse.setVisibility(View.GONE);
                            } else if (state == gifPhotoView.STATE_FINISHED) {
                                gifPreview.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // Tapping the movie toggles between paused and playing.
                    gifPhotoView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (gifPhotoView.isPaused()) {
                                gifPhotoView.setPaused(false);
                            } else {
                                gifPhotoView.setPaused(true);
                            }
                        }
                    });
                }

                // The error panel doubles as a retry button: tapping it restarts loadGif for this
                // page's photo, which shows the spinner and hides the panel again.
                gifErrorLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadGif(gifErrorLayout, loadingBar, photo);
                    }
                });

            } else {
                // Still images: only the zoomable PhotoView is shown, and every animated widget
                // and the spinner are hidden.
                photoView.setVisibility(View.GONE);
                gifPreview.setVisibility(View.GONE);
                gifLayout.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                gifZipView.setVisibility(View.GONE);

                photoBrowse.setVisibility(View.VISIBLE);

                // Type 2 uses the two-argument displayImage overload; the other still types pass
                // the extra 0 argument.
                if (photo.getPhotoType() == 2) {
                    ImageLoader.displayImage(photo.getServerUrl(), photoBrowse);
                } else {
                    ImageLoader.displayImage(photo.getServerUrl(), photoBrowse, 0);
                }
            }
            // A tap on the zoomable image closes the whole browser.
            photoBrowse.setOnPhotoTapListener(photoTapListener);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Registered so releasePage, playCurrentGif and the download callbacks can find this
            // page by index.
            pageViews.put(position, view);
            return view;
        }
    }

    /**
     * One listener shared by every page. It calls closePhoto, which does nothing if the browser is
     * already closing.
     */
    private PhotoViewAttacher.PhotoTapListener photoTapListener = new PhotoViewAttacher.PhotoTapListener() {

        @Override
        public void onPhotoTap() {
            closePhoto();
        }
    };

    /**
     * 0 shows the "n/total" counter; any other value shows topLayout with the uploader's name and
     * avatar. updateCurrentPhoto fills whichever is active.
     */
    private int displayMode = 0;

    /**
     * Touches views, so it needs onCreateView to have run. It can be called while the browser is
     * open and takes effect at once.
     */
    public final void setDisplayMode(int mode) {
        if (mode == 0) {
            countText.setVisibility(View.VISIBLE);
            topLayout.setVisibility(View.GONE);
        } else {
            countText.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
        }
        displayMode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The root starts INVISIBLE so nothing shows until showPhoto makes it VISIBLE and starts
        // the zoom.
        isClosed = false;
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.frag_net_image,
                null);

        rootLayout.setVisibility(View.INVISIBLE);

        blurView = rootLayout.findViewById(R.id.fragment_image_blurview);
        countText = (TextView) rootLayout.findViewById(R.id.tv_top);
        originalText = (TextView) rootLayout.findViewById(R.id.tv_bo);
        downloadText = (TextView) rootLayout.findViewById(R.id.tv_download);
        photoPager = (ViewPager) rootLayout
                .findViewById(R.id.vp_photo_browse);
        shareView = (ShareView) rootLayout.findViewById(R.id.image_share_view);
        shareText = (TextView) rootLayout.findViewById(R.id.tv_share);
        zanText = (TextView) rootLayout.findViewById(R.id.tv_zan);
        rightTipsView = (ImageView) rootLayout
                .findViewById(R.id.iv_image_right_tips);
        saveView = (SaveToLocalView) rootLayout
                .findViewById(R.id.image_save_view);
        bottomLayout = (LinearLayout) rootLayout
                .findViewById(R.id.layout_bottom);
        topLayout = (LinearLayout) rootLayout.findViewById(R.id.layout_top);

        nameText = (TextView) rootLayout.findViewById(R.id.tv_name);
        avatarImage = (CircularImage) rootLayout.findViewById(R.id.iv_avatar);
        downloadText.setOnClickListener(this);
        originalText.setOnClickListener(this);
        shareText.setOnClickListener(this);
        zanText.setOnClickListener(this);
        // Page changes come to onPageSelected, which keeps currentIndex and currentPhoto current.
        photoPager.setOnPageChangeListener(this);
        saveView.setOnClickListener(this);

        scaleImageView = (ScaleImageView) rootLayout
                .findViewById(R.id.fragment_image_scaleimageview);
        // The scale view is given the blur view as its background, to change alongside the zoom
        // animation.
        scaleImageView.setBackgroundView(blurView);
        scaleImageView.setOnHideListener(new ScaleImageView.OnHideListener() {

            @Override
            public void onZoomOutEnd() {
                // Closing: clear the drawable, hide everything and release the current page's
                // player, after closePhoto has started the zoom out.
                if (isClosed) {
                    scaleImageView.setImageDrawable(null);
                    rootLayout.setVisibility(View.GONE);
                    releaseCurrentPlayer();
                } else {
                    int index = currentIndex;
                    // currentPhoto is set to the opening photo before the pager is built.
                    currentPhoto = photos.get(index);
                    // A new adapter on every opening, so pages are inflated against the photos
                    // list as it is now.
                    pagerAdapter = new PhotoPagerAdapter();
                    photoPager.setAdapter(pagerAdapter);
                    photoPager.setVisibility(View.VISIBLE);

                    // Shows the counter or the uploader header to match displayMode; closePhoto
                    // hides the same one.
                    if (displayMode == 0) {
                        countText.setVisibility(View.VISIBLE);
                    } else {
                        topLayout.setVisibility(View.VISIBLE);
                    }
                    bottomLayout.setVisibility(View.VISIBLE);

                    // After setAdapter the pager is already at item 0, so setCurrentItem(0)
                    // reports no selection and onPageSelected would not run. For 0 the update is
                    // done by hand; for, say, index 3, setCurrentItem(3) fires onPageSelected(3),
                    // which calls updateCurrentPhoto.
                    if (index == 0) {
                        currentIndex = index;
                        updateCurrentPhoto();
                    }
                    photoPager.setCurrentItem(index);
                    // 10 dp gap between pages, converted to pixels for the current screen density.
                    photoPager.setPageMargin(CommonUtil.dpToPx(getActivity(),
                            10.0F));

                    // The flag is cleared before the hint is shown, so the hint appears on only
                    // one opening even if this one is cut short.
                    boolean isFirst = SokuApp.getBooleanPref(
                            "first_image_tips", true);
                    if (isFirst) {
                        SokuApp.saveBoolean("first_image_tips", false);
                        rightTipsView.setVisibility(View.VISIBLE);
                        ViewAnimator.showTipsAnimation(rightTipsView,
                                new ViewAnimator.AnimationEndListener() {

                                    @Override
                                    public void onAnimationEnd() {
                                        rightTipsView.setVisibility(View.GONE);
                                    }
                                });
                    }
                    // The pager now covers the screen, so the zoom overlay is hidden until
                    // closePhoto shows it again.
                    scaleImageView.setVisibility(View.GONE);
                }
            }
        });
        return rootLayout;
    }

    /**
     * imageView is the thumbnail the zoom starts from, and index selects the photo in the list
     * given to setPhotoData. fromTag may be null, which turns off the tracking that depends on it.
     */
    public final void showPhoto(ImageView imageView, int index, String fromTag) {
        isClosed = false;
        this.fromTag = fromTag;
        currentIndex = index;
        rootLayout.setVisibility(View.VISIBLE);
        scaleImageView.zoomFromImage(imageView);
    }

    /**
     * True during the zoom animations and while browsing. False before the first showPhoto
     * (INVISIBLE) and after the closing zoom ends (GONE).
     */
    public final boolean isShowing() {
        return rootLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Back dismisses the topmost overlay first: the share panel, then the save chooser. Only when
     * neither is open does it close the browser.
     */
    public final void handleBack() {
        if (shareView.getVisibility() == View.VISIBLE) {
            shareView.dismiss();
        } else if (saveView.getVisibility() == View.VISIBLE) {
            saveView.hide();
        } else {
            closePhoto();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_download: {
            if (getActivity() instanceof OtherUserAct) {
                com.umeng.analytics.b.a(getActivity(),
                        "otherhome_detail_save");
            }
            // Animated types: with no videoUrl the GIF is saved; with a video but no GIF url the
            // MP4 is saved; with both, the chooser lets the user pick.
            if (currentPhoto.getPhotoType() == 1
                    || currentPhoto.getPhotoType() == 3) {
                if (TextUtils.isEmpty(currentPhoto.videoUrl)) {
                    saveGif();
                } else {
                    if (TextUtils.isEmpty(currentPhoto.mGifUrl)) {
                        saveMp4();
                    } else {
                        saveView.setClickListener(bottomClickListener);
                        saveView.show();
                    }
                }
            } else {
                // Still images are copied from the image loader's disk cache. If the image has not
                // been cached yet, the user is asked to try again later.
                File file = ImageLoader.getInstance().getDiskCache()
                        .getCacheFile(currentPhoto.getServerUrl());
                if (file != null && file.exists()) {
                    File local = new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            currentPhoto.getFileName());
                    if (!local.getParentFile().exists()) {
                        local.getParentFile().mkdirs();
                    }
                    local.getAbsolutePath();
                    // If an identical file (equal MD5) is already in Pictures, the copy is
                    // skipped, but the media scan and the success toast still run.
                    if (local.exists() && TextUtils.equals(
                            FileUtils.getFileMd5(file),
                            FileUtils.getFileMd5(local))) {
                        notifyMediaScanner(local);
                        showToast("已保存到手机相册");
                    } else {
                        boolean r = FileUtils.copyFile(file, local);
                        if (r) {
                            notifyMediaScanner(local);
                            showToast("已保存到手机相册");
                        } else {
                            showToast("保存失败，请检查网络");
                        }
                    }
                } else {
                    showToast("请稍后再保存图片");
                }
            }
        }
            break;
        case R.id.tv_zan: {
            // 赞
            if (getActivity() instanceof OtherUserAct) {
                com.umeng.analytics.b.a(getActivity(),
                        "otherhome_detail_praise");
            }
            PhotoInfo photo = currentPhoto;
            // A like is recorded once per file name in PhotoPraiseTable. A new like queues a
            // request built from addPraiseUrl, saves the record and switches the icon to its
            // pressed state.
            if (PhotoPraiseTable.findPraise(photo.getFileName()) == null) {
                // 新增赞
                String url = SokuApi.addPraiseUrl(photo.getFileName());
                com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(url, null, null, (byte) 0);
                RequestManager.getInstance().addToQueue(request);

                PhotoPraiseTable.savePraise(photo, this);
                Drawable d = getActivity().getResources().getDrawable(R.drawable.zhanshi_xihuan_pressed);
                zanText.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);

                // 更新点赞数
                FragmentActivity activity = getActivity();
                // The host is told only when it implements PhotoActionListener, with onLikeChanged
                // first and onLikeAdded second.
                if (activity instanceof PhotoActionListener) {
                    ((PhotoActionListener) activity).onLikeChanged();
                    ((PhotoActionListener) activity).onLikeAdded();
                }
            } else {
                // 已经点赞过了
                showToast("已经喜欢过了");
            }
        }
            break;
        case R.id.tv_bo: {
            if (getActivity() instanceof OtherUserAct) {
                com.umeng.analytics.b.a(getActivity(),
                        "otherhome_detail_original_video");
            }
            // The current page's player is released before the video screen starts, so both
            // screens do not play at once.
            releaseCurrentPlayer();
            if (!TextUtils.isEmpty(fromTag)) {
                AnalyticsTracker.trackPlaySokuButton(getActivity(),
                        currentPhoto.getVideoId(), fromTag);
            }

            // The video screen receives the group type, group id, name and video id of the photo
            // on screen.
            Intent intent = new Intent(getActivity(),
                    ImageVideoScreenAct.class);
            intent.putExtra("video_group_type",
                    currentPhoto.getVideoGroupType());
            intent.putExtra("video_group_id",
                    currentPhoto.getVideoGroupId());
            intent.putExtra("video_group_name",
                    currentPhoto.getVideoName());
            intent.putExtra("video_id",
                    currentPhoto.getVideoId());
            startActivity(intent);
        }
            break;
        case R.id.tv_share:
            if (getActivity() instanceof OtherUserAct) {
                com.umeng.analytics.b.a(getActivity(),
                        "otherhome_detail_share");
            }
            // 分享
            if (shareView != null) {
                shareView.setUseLocalFile(false);
                shareView.setPhoto(currentPhoto, null);
                shareView.show2();
            }
            break;
        case R.id.image_save_view: {
            saveView.hide();
        }
            break;
        case R.id.layout_cover: {
            closePhoto();
        }
            break;
        default:
            break;
        }
    }

    /**
     * Indeterminate, non-cancelable progress dialog, created once and shown again if it was
     * dismissed. Only the download paths call it; a save from the backup copy runs synchronously
     * with no dialog.
     */
    private void showSaveProgress() {
        if (saveDialog == null) {
            saveDialog = ProgressDialog.show(getActivity(), "", "正在保存中...",
                    true, false);
        }
        if (!saveDialog.isShowing()) {
            saveDialog.show();
        }
    }

    /**
     * Broadcasts a scan request for the file so gallery apps pick up a copy in the public
     * directories.
     */
    private void notifyMediaScanner(File file) {
        // notify media scanner
        Intent intent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(file));
        getActivity().sendBroadcast(intent);
    }

    /**
     * Used by background save threads. The activity is checked both when posting and when running,
     * because the fragment may detach between the two; if detached, the runnable is dropped.
     */
    private void runOnUiIfAttached(final Runnable r) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() != null) {
                        r.run();
                    }
                }
            });
        }
    }

    /**
     * Saves to Pictures/<fileName>.gif and keeps a second copy in gifCacheBackupDir. There are
     * three paths: both files exist with equal MD5, so only rescan; no backup yet, so download to
     * the backup on a thread and then copy; backup present, so copy at once.
     */
    private void saveGif() {
        File local = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                currentPhoto.getFileName() + ".gif");

        final File backup = new File(PhotoEditUtil.gifCacheBackupDir,
                currentPhoto.getFileName() + ".gif");

        if (!local.getParentFile().exists()) {
            local.getParentFile().mkdirs();
        }
        local.getAbsolutePath();
        // Both files must exist and match. A Pictures file alone, with no backup, still goes
        // through download or copy.
        if (local.exists() && backup.exists()
                && TextUtils.equals(FileUtils.getFileMd5(backup),
                        FileUtils.getFileMd5(local))) {
            notifyMediaScanner(local);
            showToast("已保存到手机相册");
        } else {
            File backupParent = new File(PhotoEditUtil.gifCacheBackupDir);
            if (!backupParent.exists()) {
                backupParent.mkdirs();
            }

            if (!backup.exists()) {
                showSaveProgress();
                // 先下载。
                final String url = TextUtils.isEmpty(currentPhoto.mWaterGifUrl) ? currentPhoto.mGifUrl 
                        : currentPhoto.mWaterGifUrl;
                final File target = local;
                // Download and copy run off the UI thread. Each of the three outcomes (copy ok,
                // copy failed, download failed) posts a toast and a dialog dismissal back to the
                // UI thread.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // The download writes into the backup file, so a later save of the same
                        // photo can skip the network.
                        boolean success = FileUtils
                                .downloadFile(url, backup);
                        if (success) {
                            success = FileUtils.copyFile(
                                    backup, target);
                            if (success) {
                                runOnUiIfAttached(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        notifyMediaScanner(target);
                                                        showToast("已保存到手机相册");
                                                        // Checked before dismissing, since the dialog may
                                                        // already be closed.
                                                        if (saveDialog != null
                                                                && saveDialog
                                                                        .isShowing()) {
                                                            saveDialog
                                                                    .dismiss();
                                                        }
                                                    }
                                                });
                            } else {
                                runOnUiIfAttached(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        showToast("保存失败，请检查网络");
                                                        if (saveDialog != null
                                                                && saveDialog
                                                                        .isShowing()) {
                                                            saveDialog
                                                                    .dismiss();
                                                        }
                                                    }
                                                });
                            }
                        } else {
                            runOnUiIfAttached(
                                            new Runnable() {

                                                @Override
                                                public void run() {
                                                    showToast("保存失败，请检查网络");
                                                    if (saveDialog != null
                                                            && saveDialog
                                                                    .isShowing()) {
                                                        saveDialog
                                                                .dismiss();
                                                    }
                                                }
                                            });
                        }
                    }

                }).start();
            } else {
                // 已经下载好了。复制一份到目标目录
                boolean success = FileUtils.copyFile(backup,
                        local);
                if (success) {
                    notifyMediaScanner(local);
                    showToast("已保存到手机相册");
                } else {
                    showToast("保存失败，请检查网络");
                }
            }
        }
    }

    /**
     * Mirrors saveGif for video: the target is Movies/<fileName>.mp4, the backup shares
     * gifCacheBackupDir and is told apart by the .mp4 extension, and the watermarked MP4 url is
     * preferred over videoUrl.
     */
    private void saveMp4() {
        File local = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                currentPhoto.getFileName() + ".mp4");

        final File backup = new File(PhotoEditUtil.gifCacheBackupDir,
                currentPhoto.getFileName() + ".mp4");

        if (!local.getParentFile().exists()) {
            local.getParentFile().mkdirs();
        }
        local.getAbsolutePath();
        // A match of existing local and backup files again skips the copy but still rescans.
        if (local.exists() && backup.exists()
                && TextUtils.equals(FileUtils.getFileMd5(backup),
                        FileUtils.getFileMd5(local))) {
            notifyMediaScanner(local);
            showToast("已保存到手机视频");
        } else {
            File backupParent = new File(PhotoEditUtil.gifCacheBackupDir);
            if (!backupParent.exists()) {
                backupParent.mkdirs();
            }

            if (!backup.exists()) {
                showSaveProgress();
                // 先下载。
                final String url = TextUtils.isEmpty(currentPhoto.mWaterMpsUrl) ? currentPhoto.videoUrl 
                        : currentPhoto.mWaterMpsUrl;
                final File target = local;
                // Same three background outcomes as saveGif, each posted back through
                // runOnUiIfAttached.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        boolean success = FileUtils
                                .downloadFile(url, backup);
                        if (success) {
                            success = FileUtils.copyFile(
                                    backup, target);
                            if (success) {
                                runOnUiIfAttached(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        notifyMediaScanner(target);
                                                        showToast("已保存到手机视频");
                                                        if (saveDialog != null
                                                                && saveDialog
                                                                        .isShowing()) {
                                                            saveDialog
                                                                    .dismiss();
                                                        }
                                                    }
                                                });
                            } else {
                                runOnUiIfAttached(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        showToast("保存失败，请检查网络");
                                                        if (saveDialog != null
                                                                && saveDialog
                                                                        .isShowing()) {
                                                            saveDialog
                                                                    .dismiss();
                                                        }
                                                    }
                                                });
                            }
                        } else {
                            runOnUiIfAttached(
                                            new Runnable() {

                                                @Override
                                                public void run() {
                                                    showToast("保存失败，请检查网络");
                                                    if (saveDialog != null
                                                            && saveDialog
                                                                    .isShowing()) {
                                                        saveDialog
                                                                .dismiss();
                                                    }
                                                }
                                            });
                        }
                    }

                }).start();
            } else {
                // 已经下载好了。复制一份到目标目录
                boolean success = FileUtils.copyFile(backup,
                        local);
                if (success) {
                    notifyMediaScanner(local);
                    showToast("已保存到手机视频");
                } else {
                    showToast("保存失败，请检查网络");
                }
            }
        }
    }

    /**
     * Handles the save chooser's buttons. Each button runs its save and then hides the chooser,
     * and the save keeps going after the chooser is hidden.
     */
    private View.OnClickListener bottomClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_save_gif:
                if (getActivity() instanceof OtherUserAct) {
                    com.umeng.analytics.b.a(getActivity(),
                            "otherhome_detail_save_gif");
                }
                saveGif();
                saveView.hide();
                break;
            case R.id.btn_save_mp4:
                if (getActivity() instanceof OtherUserAct) {
                    com.umeng.analytics.b.a(getActivity(),
                            "otherhome_detail_save_mp4");
                }
                saveMp4();
                saveView.hide();
                break;
            case R.id.btn_cancel:
                if (getActivity() instanceof OtherUserAct) {
                    com.umeng.analytics.b.a(getActivity(),
                            "otherhome_detail_save_cancel");
                }
                saveView.hide();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Acts only on the page at currentIndex, and only if that page is still alive. The player is
     * released 100 ms later through a post on the player view itself, after the spinner has been
     * hidden.
     */
    private void releaseCurrentPlayer() {
        View currentView = pageViews.get(currentIndex);
        if (currentView != null) {
            ProgressBar loadingBar = (ProgressBar) currentView
                    .findViewById(R.id.pb_loading);
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
            PlayerView mPlayerView = (PlayerView) currentView
                    .findViewById(R.id.player_view);
            if (mPlayerView != null) {
                final PlayerView fPlayerView = mPlayerView;
                fPlayerView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        fPlayerView.release();
                    }
                }, 100);
            }
        }
    }


    /**
     * Runs once per opening because of isClosed. It releases the current page's animations, hides
     * the pager and bars, shows the overlay and zooms out; onZoomOutEnd then clears the image and
     * hides the root.
     */
    public final void closePhoto() {
        DebugLog.logError("playerview", "closePhoto");
        if (!isClosed) {
            isClosed = true;
            releasePage(currentIndex);
            photoPager.setVisibility(View.GONE);
            if (displayMode == 0) {
                countText.setVisibility(View.GONE);
            } else {
                topLayout.setVisibility(View.GONE);
            }
            bottomLayout.setVisibility(View.GONE);

            scaleImageView.setVisibility(View.VISIBLE);
            scaleImageView.zoomOut();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * currentIndex must be set before updateCurrentPhoto, which reads it to choose the photo. A
     * swipe while the first-run hint is visible cancels the hint animation.
     */
    @Override
    public void onPageSelected(final int position) {
        currentIndex = position;
        updateCurrentPhoto();


        if (rightTipsView.getVisibility() != View.GONE) {
            ViewAnimator.cancelTipsAnimation();
        }

        lastIndex = currentIndex;
    }

    /**
     * Works only for animated types 1 and 3. Neighbouring pages are reset first so only the
     * current page plays. If the current page is not inflated yet, for example right after
     * setCurrentItem, it retries every 50 ms until the page appears.
     */
    public final void playCurrentGif() {
        if (currentPhoto.getPhotoType() == 1
                || currentPhoto.getPhotoType() == 3) {
            int preIndex = currentIndex - 1;
            if (preIndex >= 0) {
                releasePage(preIndex);
            }

            int nextIndex = currentIndex + 1;
            if (nextIndex < photos.size()) {
                releasePage(nextIndex);
            }

            View view = pageViews.get(currentIndex);
            if (view != null) {
                GifMovieView gifPhotoView = (GifMovieView) view
                        .findViewById(R.id.gif_photo_browse);
                RelativeLayout gifErrorLayout = (RelativeLayout) view
                        .findViewById(R.id.rl_gif_error);
                ProgressBar loadingBar = (ProgressBar) view
                        .findViewById(R.id.pb_loading);
                // All three widgets must be found before loading; otherwise it waits for the page
                // to finish instead.
                if (gifPhotoView != null && gifErrorLayout != null
                        && loadingBar != null) {
                    loadGif(gifErrorLayout, loadingBar, currentPhoto);
                } else {
                    schedulePlayCheck();
                }
            } else {
                schedulePlayCheck();
            }
        }
    }

    /**
     * Re-runs playCurrentGif on the pager's handler after 50 ms. Each run checks currentPhoto
     * again, so the retries stop once a still photo is selected.
     */
    private void schedulePlayCheck() {
        photoPager.postDelayed(new Runnable() {

            @Override
            public void run() {
                playCurrentGif();
            }
        }, 50);
    }

    /**
     * Resets whichever animated widgets the page contains. Each lookup may return null and is
     * checked, and an index with no live page does nothing.
     */
    private void releasePage(int index) {
        View view = pageViews.get(index);
        if (view != null) {
            GifLocalView gifPhotoView = (GifLocalView) view
                    .findViewById(R.id.gif_local_view);
            if (gifPhotoView != null) {
                gifPhotoView.resetState();
            }

            GifZipView gifZipView = (GifZipView) view
                    .findViewById(R.id.gif_zip_view);
            if (gifZipView != null) {
                gifZipView.reset();
            }

            PlayerView playerView = (PlayerView) view
                    .findViewById(R.id.player_view);
            if (playerView != null) {
                playerView.release();
            }
        }

    }

    /**
     * Expects currentIndex to be set already. It refreshes currentPhoto, the like icon, a
     * play-count request, the share panel, animated playback, the counter or header, and the
     * original-video button.
     */
    private void updateCurrentPhoto() {
        final PhotoInfo photo = currentPhoto = photos.get(currentIndex);
        // A saved like record shows the pressed heart; otherwise the normal selector is used.
        if (PhotoPraiseTable.findPraise(photo.getFileName()) != null) {
            Drawable d = getActivity().getResources().getDrawable(R.drawable.zhanshi_xihuan_pressed);
            zanText.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        } else {
            Drawable d = getActivity().getResources().getDrawable(R.drawable.zhanshi_xihuan_selector);
            zanText.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
        }

        String fileName = photo.getFileName();
        // A play-count request is queued for each page shown, including pages visited again.
        String url = SokuApi.addPlayUrl(fileName);
        com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(url, null, null, (byte) 0);
        RequestManager.getInstance().addToQueue(request);

        // An open share panel belongs to the previous photo, so it is closed.
        if (shareView.getVisibility() == View.VISIBLE) {
            shareView.dismiss();
        }

        playCurrentGif();

        if (displayMode == 0) {
            // Evaluated left to right: int addition comes before the string concatenation. For
            // example, currentIndex 0 with 12 photos gives "1/12".
            countText.setText(currentIndex + 1 + "/" + photos.size());
        } else {
            final int platform = photo.mPlatform;
            final String account = photo.mUID;
            final String nickName = photo.mNickname;
            final String avatar = photo.mAvatar;
            final String deviceId = photo.mDeviceId;

            // Only a positive platform makes the name and avatar open the uploader's profile.
            // Otherwise the listeners are cleared so the previous page's handler does not stay
            // attached, and the avatar comes from VideoUtils.avatarFor(deviceId).
            if (platform > 0) {
                // 大于0，可以点击逛逛
                View.OnClickListener onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                OtherUserAct.class);
                        intent.putExtra("user_account",
                                account);
                        intent.putExtra("user_platid",
                                platform);
                        intent.putExtra("user_nickname",
                                nickName);
                        intent.putExtra("user_avatar", avatar);
                        startActivity(intent);
                    }
                };

                nameText.setOnClickListener(onClickListener);
                avatarImage.setOnClickListener(onClickListener);

                ImageLoader.displayImageWithDefault(avatar, avatarImage,
                        R.drawable.wode_moren_touxiang);
            } else {
                nameText.setOnClickListener(null);
                avatarImage.setOnClickListener(null);
                avatarImage.setImageResource(VideoUtils.avatarFor(deviceId));
            }
            nameText.setText(nickName);
        }

        // The button that opens the source video is shown only when the photo says it has one.
        originalText.setVisibility(photo.mHasOriginalVideo ? View.VISIBLE
                : View.GONE);
    }

    public void onPageScrollStateChanged(int state) {

    }

    public final void setCaptionProvider(CaptionProvider captionProvider) {
        this.captionProvider = captionProvider;
    }

    /**
     * Shows the spinner and hides the error panel, then downloads. Both callbacks ignore a result
     * if the activity is gone or finishing, or if currentPhoto is no longer that animated photo,
     * so a late reply never touches a page the user has swiped away from.
     */
    public final void loadGif(final RelativeLayout errorView,
            final ProgressBar loadingBar, final PhotoInfo photoInfo) {
        loadingBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        PhotoDownloadManager.getInstance().startUrlDownload(photoInfo,
                new PhotoDownloadManager.DownloadListener() {

                    @Override
                    public void onComplete(PhotoInfo responseInfo, Movie movie) {
                        if (getActivity() == null
                                || getActivity().isFinishing()) {
                            return;
                        }
                        if (currentPhoto == null
                                || !(currentPhoto.getPhotoType() == 1 || currentPhoto
                                        .getPhotoType() == 3)
                                || !currentPhoto.equals(responseInfo)) {
                            return;
                        }
                		// Looked up when the callback runs, so this is the page now on screen,
                		// which the check above tied to this response.
                		final View currentView = pageViews.get(currentIndex);
                		DebugLog.logError("PlayerView", "onLoadComplete   isClose=" + isClosed);
                		
                		FragmentActivity activity = getActivity();
                		String videoId = photos.get(currentIndex).getVideoId();
                        String pageName1 = pageGroup +pageName;
                        // The playback analytics event is sent before the isClosed check, so it
                        // goes out even if the browser closed during the download.
                        HashMap extra = new HashMap();
                        extra.put("vid", videoId);
                		AnalyticsAgent.pageClick(activity, "vsetplay", pageName1, null, null,
                                null, extra);
                		
                        // No playback starts after close; the page is left as it is.
                        if (isClosed) {
                            return;
                        }
                        
                        // Same priority as instantiateItem: video first. The player loops, and the
                        // spinner and cover image are hidden only when playback actually starts,
                        // through OnVideoPlayListener.
                        if (currentView != null && !TextUtils.isEmpty(responseInfo.videoUrl)) {
                            final PlayerView playerView = (PlayerView) currentView.findViewById(R.id.player_view);
                            playerView.setVisibility(View.VISIBLE);
                            playerView.enableLooping();
                            playerView.bindPhoto(responseInfo, fromTag);
                            playerView.setListener(new PlayerView.OnVideoPlayListener() {
                				
                				@Override
                				public void onVideoPlay() {
                					DebugLog.logError("PlayerView", "OnVideoPlayListener   isClose=" + isClosed);
                					ProgressBar loadingBar = (ProgressBar)currentView.findViewById(R.id.pb_loading);
                					if (loadingBar != null) {
										loadingBar.setVisibility(View.GONE);
									}
                					ImageView iv_cover = (ImageView) currentView.findViewById(R.id.iv_photo);
                					if (iv_cover != null) {
										iv_cover.setVisibility(View.GONE);
									}
                				}
                			});
                            
                        } else {
                            // Zip frames: the spinner is hidden at once, then autoplay is enabled,
                            // the view is bound to the response and playback toggled on.
                            if (currentView != null && !TextUtils.isEmpty(responseInfo.zipUrl)) {
                                final GifZipView gifZipView = (GifZipView) currentView.findViewById(R.id.gif_zip_view);
                                ProgressBar loadingBar = (ProgressBar) currentView
                                        .findViewById(R.id.pb_loading);
                                if (loadingBar != null) {
                                    loadingBar.setVisibility(View.GONE);
                                }
                                gifZipView.setVisibility(View.VISIBLE);
                                gifZipView.enableAutoPlay();
                                gifZipView.bindPhotoInfo(responseInfo);
                                gifZipView.togglePlay();
                                if (!TextUtils.isEmpty(fromTag)) {
                                    AnalyticsTracker.trackPlaying(getActivity(),
                                            currentPhoto.getVideoId(), fromTag);
                                }                           	
                            } else if (currentView != null) {
                                final GifMovieView gifPhotoView = (GifMovieView) currentView
                                        .findViewById(R.id.gif_photo_browse);
                                final RelativeLayout gifErrorLayout = (RelativeLayout) currentView
                                        .findViewById(R.id.rl_gif_error);
                                final ProgressBar loadingBar = (ProgressBar) currentView
                                        .findViewById(R.id.pb_loading);
                                if (gifPhotoView != null
                                        && gifErrorLayout != null) {
                                    showMovie(movie, loadingBar, gifPhotoView,
                                            gifErrorLayout);
                                }
                                if (!TextUtils.isEmpty(fromTag)) {
                                    AnalyticsTracker.trackPlaying(getActivity(),
                                            currentPhoto.getVideoId(), fromTag);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(PhotoInfo photoInfo) {
                        if (getActivity() == null
                                || getActivity().isFinishing()) {
                            return;
                        }
                        if (currentPhoto == null
                                || !(currentPhoto.getPhotoType() == 1 || currentPhoto
                                        .getPhotoType() == 3)
                                || !currentPhoto.equals(photoInfo)) {
                            return;
                        }

                        final View currentView = pageViews.get(currentIndex);
                        if (currentView != null) {
                            final RelativeLayout gifErrorLayout = (RelativeLayout) currentView
                                    .findViewById(R.id.rl_gif_error);
                            final ProgressBar loadingBar = (ProgressBar) currentView
                                    .findViewById(R.id.pb_loading);
                            if (gifErrorLayout != null) {
                                gifErrorLayout.setVisibility(View.VISIBLE);
                            }
                            if (loadingBar != null) {
                                loadingBar.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Static, so it depends on no fragment state. A movie with a zero or negative dimension, or a
     * missing view, shows the error panel instead. Otherwise the view fills the screen width at
     * the movie's aspect ratio: a 400x300 movie on a 1080 px wide screen gets 1080*300/400 = 810
     * px height.
     */
    public static void showMovie(Movie movie, ProgressBar loadingBar,
            GifMovieView gifPhotoView, RelativeLayout errorView) {
        if (movie.height() <= 0 || movie.width() <= 0 || gifPhotoView == null) {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                CommonUtil.getScreenWidth(SokuApp.appContext),
                CommonUtil.getScreenWidth(SokuApp.appContext) * movie.height()
                        / movie.width());
        // The view is centred in its frame, so a short movie gets equal space above and below.
        lp.gravity = Gravity.CENTER;
        gifPhotoView.setLayoutParams(lp);
        gifPhotoView.setVisibility(View.VISIBLE);
        gifPhotoView.setMovie(movie);
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }
}
