/*
 * Runs a full-screen photo browser that sits on top of its host activity as an overlay. showImage
 * zooms a scaled copy of a thumbnail in over a blurred background. When that zoom ends, the hide
 * listener copies PhotoEditUtil.photoInfos into photoList, builds a PhotoPagerAdapter and jumps to
 * the requested page. Each page selection goes through updateCurrentPhoto, which refreshes the
 * like icon, the title and the chrome, queues a play-count request and starts the page's GIF.
 * close() reverses the zoom, and the same listener, seeing isClosing, tears the overlay down and
 * notifies the host. fromType picks the bottom layout and page layouts, and viewCache lets the GIF
 * loaders find the page views the adapter built.
 */
package com.renvomex.videostore.waterfallflow;

import android.content.Intent;
import android.graphics.Movie;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.analytics.stats.ImageStats;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.db.PhotoPraiseTable;
import com.renvomex.videostore.photoedit.PhotoDownloadManager;
import com.renvomex.videostore.photoedit.GifModifyActivity;
import com.renvomex.videostore.photoedit.PhotoEditModifyActivity;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.photoedit.PhotoShowActivity;
import com.renvomex.videostore.photoedit.ShareView;
import com.renvomex.videostore.photoedit.ViewPagerTransformer;
import com.renvomex.videostore.photoview.PhotoView;
import com.renvomex.videostore.photoview.PhotoViewAttacher;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.player.view.GifLocalView;
import com.renvomex.videostore.player.view.GifMovieView;
import com.renvomex.videostore.player.view.PageChangeListener;
import com.renvomex.videostore.player.view.GifZipView;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.view.ScaleImageView;
import com.youku.analytics.AnalyticsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own page-change listener and as the click listener for every chrome view registered
 * in onCreateView, so all behaviour lives in one object with shared state.
 */
public class ImageFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Its visibility is the showing state that isShowing reads. It is INVISIBLE after creation,
     * VISIBLE from showImage and GONE once the close animation ends.
     */
    private RelativeLayout rootView;
    private RelativeLayout fullscreenLayout;
    private BlurView blurView;
    private ScaleImageView scaleImageView;
    private LinearLayout controlLayout,   editLayout;
    private RelativeLayout topBar;

    private TextView fromText, boText;
    private TextView editBoText;
    private ViewPager viewPager;
    private TextView zanText;
    private TextView editCreativeText, editShareText;

    /**
     * Entry of photoList at currentPosition, set on open and in updateCurrentPhoto. GIF download
     * callbacks compare their result with it to drop downloads for pages the user has left.
     */
    private PhotoInfo currentPhoto;
    private int currentPosition = 0;
    private ImageButton backButton = null;

    /**
     * True while the chrome (back button, title, top bar and the active bottom layout) is hidden;
     * toggleUi flips it.
     */
    private boolean uiHidden = false;
    /**
     * Shorter side of the display in pixels, used to size the "more" page at 16:9.
     */
    private int screenSize;
    private TextView shareText;
    private ShareView shareView;
    /**
     * Set by close() so the zoom-end callback tears down instead of setting up, and so that a
     * second close() does nothing while the zoom-out runs.
     */
    private boolean isClosing;
    /**
     * 0 shows the edit layout and local-file pages. Any other value shows the control layout and
     * server images. 2 also skips the extra "more" page and refreshes the square list after a
     * like.
     */
    private int fromType;
    private ArrayList<PhotoInfo> photoList = new ArrayList<PhotoInfo>();
    /**
     * Page position mapped to its inflated view, filled in instantiateItem and removed in
     * destroyItem, so it holds only pages the pager keeps alive. GIF code gets null here for a
     * page not built yet.
     */
    Map<Integer, View> viewCache = new HashMap<Integer, View>();
    private PhotoPagerAdapter pagerAdapter;
    ImageView rightTipsView;
    /**
     * -1 means no page has been selected since showImage, so the first onPageSelected records no
     * scroll direction.
     */
    private int lastPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isClosing = false;

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // For example, a 1080x1920 display gives 1080 in either orientation.
        screenSize = width >= height ? height : width;

        rootView = (RelativeLayout) inflater.inflate(R.layout.frag_image, null);
        // Kept invisible until showImage, so the overlay does not cover the host before a photo is
        // opened.
        rootView.setVisibility(View.INVISIBLE);

        fullscreenLayout = (RelativeLayout) rootView.findViewById(R.id.rl_fullscreen);

        blurView  = (BlurView) rootView.findViewById(R.id.fragment_image_blurview);
        controlLayout = (LinearLayout) rootView.findViewById(R.id.ll_image_control);
        editLayout = (LinearLayout) rootView.findViewById(R.id.ll_image_edit);

        topBar = (RelativeLayout) rootView.findViewById(R.id.rl_top);
        fromText = (TextView) rootView.findViewById(R.id.tv_from);
        boText = (TextView) rootView.findViewById(R.id.tv_bo);
        editBoText = (TextView) rootView.findViewById(R.id.tv_edit_bo);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_photo_browse);
        shareView = (ShareView) rootView.findViewById(R.id.image_share_view);

        shareText = (TextView) rootView.findViewById(R.id.tv_share);
        zanText = (TextView) rootView.findViewById(R.id.tv_zan);
        editCreativeText = (TextView) rootView.findViewById(R.id.tv_edit_creative);
        editShareText = (TextView) rootView.findViewById(R.id.tv_edit_share);
        backButton = (ImageButton) rootView.findViewById(R.id.ib_back);
        rightTipsView = (ImageView) rootView.findViewById(R.id.iv_image_right_tips);



        /*** 背景*/
        fullscreenLayout.setOnClickListener(this);
        boText.setOnClickListener(this);
        editBoText.setOnClickListener(this);
        fromText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareText.setOnClickListener(this);

        editCreativeText.setOnClickListener(this);
        editShareText.setOnClickListener(this);
        zanText.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);

        scaleImageView = (ScaleImageView) rootView.findViewById(R.id.fragment_image_scaleimageview);
        // The blurred view is drawn behind the zooming image, so the background fades in and out
        // with it.
        scaleImageView.setBackgroundView(blurView);
        // Runs at the end of every zoom, both in and out; isClosing decides whether this is the
        // end of an open or of a close.
        scaleImageView.setOnHideListener(new ScaleImageView.OnHideListener() {
            @Override
            public final void onZoomOutEnd() {
                // End of the zoom-out: the drawable is dropped, the overlay hidden, and whichever
                // of the two host activities holds the fragment is told to remove it. Resetting
                // isClosing lets the next close() run.
                if (isClosing) {

                    scaleImageView.setImageDrawable(null);
                    rootView.setVisibility(View.GONE);

                    if (getActivity() instanceof PhotoSquareActivity) {
                        ((PhotoSquareActivity) getActivity()).toggleImageFragment(null, false, 0);
                    } else if (getActivity() instanceof PhotoShowActivity) {
                        ((PhotoShowActivity) getActivity()).toggleImagePreview(fromType, null, false, 0);
                    }

                    isClosing = false;
                } else {
                    // The list is copied from PhotoEditUtil.photoInfos on every open, and the
                    // position from showImage() indexes into that copy. The position must be below
                    // its size, or below size + 1 once the extra page is added, or get() throws.
                    int position = currentPosition;

                    photoList.clear();
                    // For example, 5 photos opened with fromType 1 give a list of 6 after the line
                    // below adds the extra page, and index 5 is that page.
                    photoList.addAll(PhotoEditUtil.photoInfos);
                    if (!uiHidden) {
                        // showImage reset uiHidden to false, so this hides the chrome and leaves
                        // uiHidden true. The lines below then re-show the bottom layout, and the
                        // top bar is shown again further down; updateCurrentPhoto re-shows the
                        // rest only for a photo with a title.
                        toggleUi();
                    }

                    if (fromType == 0) {
                        editLayout.setVisibility(View.VISIBLE);
                        controlLayout.setVisibility(View.GONE);
                    } else {
                        editLayout.setVisibility(View.GONE);

                        controlLayout.setVisibility(View.VISIBLE);
                    }

                    // the last page links to the photo square, except when opened from there
                    if (fromType != 2) {

                        // A type-3 PhotoInfo is the marker that instantiateItem turns into the
                        // "more" page and that updateCurrentPhoto skips for play counts.
                        PhotoInfo moreInfo = new PhotoInfo();
                        moreInfo.setPhotoType(3);

                        photoList.add(moreInfo);
                    }

                    currentPhoto = photoList.get(position);


                    // A fresh adapter on every open, so pages from a previous opening are not
                    // reused against the new list.
                    pagerAdapter = new PhotoPagerAdapter();
                    viewPager.setAdapter(pagerAdapter);

                    viewPager.setVisibility(View.VISIBLE);
                    topBar.setVisibility(View.VISIBLE);

                    // Selecting item 0 may not fire onPageSelected, so the current photo is
                    // refreshed directly. For other positions onPageSelected does the refresh.
                    if (position == 0) {
                        currentPosition = position;
                        updateCurrentPhoto();
                    }
                    viewPager.setCurrentItem(position);
                    viewPager.setPageTransformer(true, new ViewPagerTransformer());

                    // The hint is shown once: the preference is set to false before the animation
                    // starts, and the view is hidden again when the animation ends.
                    if (SokuApp.getBooleanPref("first_image_tips", true)) {
                        SokuApp.putPref("first_image_tips", Boolean.valueOf(false));
                        rightTipsView.setVisibility(View.VISIBLE);
                        ViewAnimator.showTipsAnimation(rightTipsView, new ViewAnimator.AnimationEndListener() {
                            @Override
                            public final void onAnimationEnd() {
                                rightTipsView.setVisibility(View.GONE);
                            }
                        });
                    }

                    // The pager now shows the photo, so the zoom copy is hidden; close() shows it
                    // again for the zoom-out.
                    scaleImageView.setVisibility(View.GONE);
                }
            }
        });

        return rootView;
    }

    /**
     * Shows the fragment, scaling in from the given image view.
     */
    public final void showImage(int fromType, ImageView imageView, int position) {
        // Precondition: onCreateView has run, and position must index PhotoEditUtil.photoInfos as
        // it is when the zoom-in ends. Per-open state is reset here, but the pager itself is only
        // built in the zoom-end callback.
        this.fromType = fromType;
        uiHidden = false;
        currentPosition = position;
        lastPosition = -1;
        rootView.setVisibility(View.VISIBLE);
        blurView.blur();
        scaleImageView.zoomFromImage(imageView);
    }

    public final boolean isShowing() {
        // Only VISIBLE counts: both the INVISIBLE state before the first open and the GONE state
        // after a close report false.
        return rootView.getVisibility() == View.VISIBLE ? true : false;
    }

    public final void handleBack() {
        // Back first dismisses an open share panel; only a back press with the panel hidden closes
        // the overlay.
        if (shareView.getVisibility() == View.VISIBLE) {
            shareView.dismiss();
        } else {
            close();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        updateCurrentPhoto();
        // Any page change stops the first-use swipe hint if it is still running.
        if (rightTipsView.getVisibility() != View.GONE) {
            ViewAnimator.cancelTipsAnimation();
        }

        // Direction 1 is forward and 0 is backward. For example, 2 to 3 tracks 1 and 3 to 2 tracks
        // 0; an equal position tracks nothing.
        if (lastPosition != -1) {
            if (currentPosition > lastPosition) {
                ImageStats.trackPageScroll(getActivity(), 1);
            } else if (currentPosition < lastPosition) {
                ImageStats.trackPageScroll(getActivity(), 0);
            }
        }
        lastPosition = currentPosition;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                close();
                break;
            case R.id.rl_fullscreen:
                toggleUi();
                break;
            case R.id.tv_zan:
                PhotoInfo photoInfo = currentPhoto;
                // The check and save both key on the file name, so a photo can be liked only once
                // per device.
                if (PhotoPraiseTable.findPraise(photoInfo.getFileName()) == null) {
                    // Likes are deduplicated locally by file name through PhotoPraiseTable. The
                    // request has no listeners, so its response is ignored, and the count is
                    // raised locally without waiting for it.
                    d request = new d(SokuApi.addPraiseUrl(photoInfo.getFileName()), null, null, (byte) 0);
                    RequestManager.getInstance().add(request);

                    // The count changes on the PhotoInfo object itself, which is the same object
                    // held in PhotoEditUtil.photoInfos, because addAll copied references.
                    photoInfo.praise = photoInfo.praise + 1;
                    // Saving here makes the next tap take the already-liked branch, and
                    // updateCurrentPhoto then shows the filled icon.
                    PhotoPraiseTable.savePraise(photoInfo, null);

                    FragmentActivity activity = getActivity();
                    String fileName = photoInfo.getFileName();
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("mid", fileName);
                    AnalyticsAgent.pageClick(activity, "vote", "enjoy_detail", null, null, null, params);

                    zanText.setCompoundDrawablesWithIntrinsicBounds(null,
                            getActivity().getResources().getDrawable(R.drawable.yulan_xihuan2), null, null);

                    // With fromType 2 the host is the square activity, whose list is refreshed so
                    // it shows the new count.
                    if (fromType == 2) {
                        ((PhotoSquareActivity) getActivity()).refreshAdapter();
                    }
                } else {
                    ((BaseAct) getActivity()).showToast("已经喜欢过了");
                }
                break;
            case R.id.tv_bo:
                openVideoScreen();
                break;
            case R.id.tv_share:
                share();
                break;
            case R.id.tv_edit_creative:
                //拼图再次编辑
                if (currentPhoto != null
                        && currentPhoto.getPhotoType() == 2) {
                    // Type 2 is rejected with a toast. Type 1 opens GifModifyActivity, and any
                    // other type opens PhotoEditModifyActivity with the photo passed as an extra.
                    Toast.makeText(
                            getActivity(),
                            "同学，拼图不可再次编辑哦",
                            Toast.LENGTH_LONG).show();
                    return;
                }


                if (currentPhoto != null) {
                    if (currentPhoto.getPhotoType() == 1) {
                        Intent intent = new Intent(getActivity(), GifModifyActivity.class);
                        intent.putExtra("PhotoInfo", currentPhoto);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), PhotoEditModifyActivity.class);
                        intent.putExtra("PhotoInfo", currentPhoto);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_edit_bo:
                openVideoScreen();
                break;
            case R.id.tv_edit_share:
                share();
                break;
        }
    }


    /**
     * Picks an analytics page name from fromType and, for fromType 0, from the photo type: 0 is
     * capture_picture, 1 is capture_gif, anything else capture_together. It then hands the photo
     * to the share panel and shows it.
     */
    private void share() {
        if (shareView != null) {
            String mPageName = null;
            if (fromType == 0) {
                if (currentPhoto.getPhotoType() == 0) {
                    mPageName = "capture_picture";
                } else if (currentPhoto.getPhotoType() == 1) {
                    mPageName = "capture_gif";
                } else {
                    mPageName = "capture_together";
                }
            } else if (fromType == 1) {
                mPageName = "enjoy_detail";
                // fromType 1 and 2 turn off the local-file option for the panel; fromType 0 leaves
                // the panel's setting untouched.
                shareView.setUseLocalFile(false);
            } else if (fromType == 2) {
                mPageName = "enjoy_detail";
                shareView.setUseLocalFile(false);
            }

            ImageStats.trackShare(getActivity(), currentPhoto.getVideoId(), mPageName);
            shareView.setPhoto(currentPhoto, mPageName);
            shareView.show2();
        }
    }

    /**
     * Logs a click tagged with the current video id, then opens ImageVideoScreenAct with the video
     * group type, group id, video name and video id of the current photo.
     */
    private void openVideoScreen() {
        AnalyticsAgent.pageClick(getActivity(), "fromplay",
                "enjoy_detail", null,
                "s1.enjoy_detail.fromicon.1_"
                        + currentPhoto.getVideoId(), null, null);

        Intent intent = new Intent(getActivity(), ImageVideoScreenAct.class);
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

    /**
     * Hides the pager and chrome, then runs the zoom-out on the scale view. The actual teardown
     * happens in onZoomOutEnd, which reads isClosing.
     */
    public final void close() {
        if (!isClosing) {
            isClosing = true;
            viewPager.setVisibility(View.GONE);
            if (fromType == 0) {
                editLayout.setVisibility(View.GONE);
            } else {
                controlLayout.setVisibility(View.GONE);
            }
            topBar.setVisibility(View.GONE);
            scaleImageView.setVisibility(View.VISIBLE);
            scaleImageView.zoomOut();
        }
    }

    /**
     * Does nothing unless the current photo is a GIF (type 1). Otherwise it resets the GIF views
     * on the two neighbouring pages so only the current one plays, then starts the current page's
     * GIF.
     */
    public final void loadCurrentGif() {
        if (currentPhoto.getPhotoType() != 1) {
            return;
        }
        // For example, at position 3 the pages at 2 and 4 are reset; at position 0 only page 1 is.
        int pre = currentPosition - 1;
        if (pre >= 0) {
            releaseGifAt(pre);
        }

        int next = currentPosition + 1;
        if (next < photoList.size()) {
            releaseGifAt(next);
        }

        if (fromType == 0) {
            // Local pages bind the GifLocalView to screen width and start it by clicking its
            // gif_photo view, as a tap would.
            View view = viewCache.get(currentPosition);
            if (view != null) {
                GifLocalView gifView = (GifLocalView) view
                        .findViewById(R.id.gif_local_view);
                gifView.bindPhoto(currentPhoto, CommonUtil.getScreenWidth(getActivity()));
                gifView.findViewById(R.id.gif_photo).performClick();
            } else {
                // Until the pager has built the current page, this reschedules itself every 50 ms.
                retryLoadGif();
            }
        } else {
            View view = viewCache.get(currentPosition);
            if (view != null) {
                GifMovieView photoBroswer = (GifMovieView) view
                        .findViewById(R.id.gif_photo_browse);
                RelativeLayout rlError = (RelativeLayout) view
                        .findViewById(R.id.rl_gif_error);
                ProgressBar progressBar = (ProgressBar) view
                        .findViewById(R.id.pb_loading);
                // Remote pages need the movie view, error panel and progress bar to exist before
                // the download starts; otherwise it retries.
                if (photoBroswer != null && rlError != null && progressBar != null) {
                    loadGif(rlError, progressBar, currentPhoto);
                } else
                    retryLoadGif();
            } else {
                retryLoadGif();
            }
        }
    }

    // the page view may not be instantiated yet, so try again shortly
    private void retryLoadGif() {
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCurrentGif();
            }
        }, 50);
    }

    /**
     * Shows progress, hides the error panel and starts the download. Both callbacks act only if
     * the activity is alive and the current photo is still the same GIF, so a result for a page
     * the user swiped away from is dropped. Views are looked up again through viewCache rather
     * than the parameters.
     */
    public final void loadGif(final RelativeLayout rlError,
                        final ProgressBar progressBar, final PhotoInfo photo) {
        progressBar.setVisibility(View.VISIBLE);
        rlError.setVisibility(View.GONE);
        PhotoDownloadManager.getInstance().startUrlDownload(photo, new PhotoDownloadManager.DownloadListener() {
            @Override
            public final void onComplete(PhotoInfo info, Movie movie) {
                DebugLog.debug("gifdebug", "selectedPhoto.equals(photo)==" + currentPhoto.equals(info));
                if (getActivity() != null && !getActivity().isFinishing() && currentPhoto != null && currentPhoto.getPhotoType() == 1 && currentPhoto.equals(info)) {
                    View view = viewCache.get(currentPosition);
                    if (view != null) {
                        // Without a zipUrl the downloaded Movie is shown in the movie view; with
                        // one, the zip view is bound to the photo and toggled into playback.
                        if (TextUtils.isEmpty(info.zipUrl)) {
                            GifMovieView gifMovieView = (GifMovieView) view.findViewById(R.id.gif_photo_browse);
                            RelativeLayout rlGifError = (RelativeLayout) view.findViewById(R.id.rl_gif_error);
                            ProgressBar gifProgressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
                            if (gifMovieView != null && rlGifError != null)
                                showMovie(movie, gifProgressBar, gifMovieView, rlGifError);
                        } else {
                            GifZipView gifZipView = (GifZipView) view.findViewById(R.id.gif_zip_view);

                            ProgressBar gifProgressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
                            if (gifProgressBar != null) {
                                gifProgressBar.setVisibility(View.GONE);
                            }

                            gifZipView.setVisibility(View.VISIBLE);
                            gifZipView.bindPhotoInfo(info);
                            gifZipView.togglePlay();
                        }
                    }
                }
            }

            @Override
            public final void onError(PhotoInfo info) {
                // The error panel shown here retries the download when tapped, through the
                // listener set in instantiateItem.
                if (getActivity() != null && !getActivity().isFinishing() && currentPhoto != null && currentPhoto.getPhotoType() == 1 && currentPhoto.equals(info)) {

                    View view = viewCache.get(currentPosition);
                    if (view != null) {
                        RelativeLayout rlGifError = (RelativeLayout) view.findViewById(R.id.rl_gif_error);
                        ProgressBar gifProgressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
                        if (rlGifError != null)
                            rlGifError.setVisibility(View.VISIBLE);
                        if (gifProgressBar != null)
                            gifProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * A page view has a GifLocalView or a GifZipView depending on its layout, so each is checked
     * for null before it is reset. Positions not in viewCache are skipped.
     */
    private void releaseGifAt(int position) {
        View view = viewCache.get(position);
        if (view != null) {
            GifLocalView localGifView = (GifLocalView) view.findViewById(R.id.gif_local_view);
            if (localGifView != null)
                localGifView.resetState();

            GifZipView gifZipView = (GifZipView) view.findViewById(R.id.gif_zip_view);
            if (gifZipView != null)
                gifZipView.reset();
        }
    }

    private void updateCurrentPhoto() {
        // Precondition: currentPosition is below photoList.size(), which holds for positions
        // reported by the pager over this adapter.
        currentPhoto = photoList.get(currentPosition);
        // The icon shows the liked state from the local praise table, so it stays correct after
        // paging away and back.
        if (PhotoPraiseTable.findPraise(currentPhoto.getFileName()) != null) {
            zanText.setCompoundDrawablesWithIntrinsicBounds(null,
                    getActivity().getResources().getDrawable(R.drawable.yulan_xihuan2), null, null);
        } else {
            zanText.setCompoundDrawablesWithIntrinsicBounds(null,
                    getActivity().getResources().getDrawable(R.drawable.yulan_xihuan_selector), null, null);
        }
        // Queues a play-count request built from the file name for every page except the "more"
        // page.
        if (currentPhoto.getPhotoType() != 3) {
            String fileName = currentPhoto.getFileName();
            d request = new d(SokuApi.addPlayUrl(fileName), null, null, (byte) 0);
            RequestManager.getInstance().add(request);
        }

        // The title comes from mImageTitle first, then from the episode text. With either, the top
        // bar is shown and hidden chrome is restored.
        if (!TextUtils.isEmpty(currentPhoto.mImageTitle)) {
            fromText.setText(currentPhoto.mImageTitle);
            topBar.setVisibility(View.VISIBLE);
            if (uiHidden) {
                toggleUi();
            }
        } else if (!TextUtils.isEmpty(currentPhoto.getVideoEpisodeCollected())) {
            fromText.setText(currentPhoto.getVideoEpisodeCollected());
            topBar.setVisibility(View.VISIBLE);
            if (uiHidden) {
                toggleUi();
            }
        } else {
            // With no title and the chrome showing, everything is hidden and then the back button
            // and top bar are forced visible again. Only those two remain, and uiHidden stays
            // true.
            if (!uiHidden) {
                toggleUi();
                backButton.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.VISIBLE);
            }
        }


        // The share panel is closed so it never stays open over a photo other than the one it was
        // opened for.
        if (shareView.getVisibility() == View.VISIBLE) {
            shareView.dismiss();
        }

        loadCurrentGif();
    }


    /**
     * Flips uiHidden and the chrome together. Only the bottom layout that belongs to fromType is
     * touched, so the other one keeps whatever visibility onCreateView's callback gave it.
     */
    final void toggleUi() {
        if (!uiHidden) {
            backButton.setVisibility(View.GONE);
            if (fromType == 0) {
                editLayout.setVisibility(View.GONE);
            } else {
                controlLayout.setVisibility(View.GONE);
            }
            fromText.setVisibility(View.GONE);
            topBar.setVisibility(View.GONE);
            uiHidden = true;
        } else {
            backButton.setVisibility(View.VISIBLE);
            if (fromType == 0) {
                editLayout.setVisibility(View.VISIBLE);
            } else {
                controlLayout.setVisibility(View.VISIBLE);
            }
            fromText.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            uiHidden = false;
        }
    }

    /**
     * Sizes the movie view to screen width while keeping the GIF's aspect ratio, multiplying
     * before dividing in integer math. For example, 480x270 on a 1080-pixel screen gives 1080x607.
     * A zero width or height shows the error panel instead.
     */
    public static void showMovie(Movie movie, final ProgressBar progressBar, GifMovieView gifMovieView, RelativeLayout rlError) {
        if (movie.height() > 0 && movie.width() > 0 && gifMovieView != null) {

            int mWidth = CommonUtil.getScreenWidth(SokuApp.context);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mWidth, mWidth * movie.height() / movie.width());
            lp.gravity = Gravity.CENTER;
            gifMovieView.setLayoutParams(lp);
            gifMovieView.setVisibility(View.VISIBLE);
            gifMovieView.setMovie(movie);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

        } else {
            if (rlError != null)
                rlError.setVisibility(View.VISIBLE);
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * One page per photoList entry, with the page view itself used as the pager's key object.
     */
    public final class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public final int getCount() {
            return photoList.size();
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager destroy and rebuild every page whenever the
            // data set is reported as changed.
            return POSITION_NONE;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // Keeps viewCache limited to live pages, so GIF lookups for destroyed pages get null
            // and retry.
            viewCache.remove(position);
            View view = (View) object;
            ((ViewPager) container).removeView(view);
        }


        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Builds one of three layouts: the "more" page for type 3, a local page for fromType
            // 0, or a remote page otherwise. Each built page is added to the container and
            // recorded in viewCache.
            final PhotoInfo info = photoList.get(position);
            View view;
            if (info.getPhotoType() == 3) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_photo_browser_more, null);
                RelativeLayout rlMore = (RelativeLayout) view.findViewById(R.id.rl_more);
                FrameLayout.LayoutParams moreLp = (FrameLayout.LayoutParams) rlMore.getLayoutParams();
                // A 16:9 box over the shorter screen side; for example, 1080 gives 1080x607.
                moreLp.height = screenSize * 9 / 16;
                moreLp.width = screenSize;
                rlMore.setLayoutParams(moreLp);

                rlMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PhotoSquareActivity.class);
                        startActivity(intent);
                    }
                });

                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            } else if (fromType == 0) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_photo_browser_local, null);
                final PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_photo_browse);
                GifLocalView gifLocalView = (GifLocalView) view.findViewById(R.id.gif_local_view);
                // Local GIFs are bound to screen width here, but they start only when
                // loadCurrentGif runs for this position. A tap on their frame toggles the chrome.
                if (info.getPhotoType() == 1) {
                    gifLocalView.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.GONE);
                    gifLocalView.bindPhoto(info, CommonUtil.getScreenWidth(getActivity()));
                    ((FrameLayout) gifLocalView.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toggleUi();
                        }
                    });
                } else {
                    gifLocalView.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    // Local stills load from a file URL built from the file name, and a tap on the
                    // photo toggles the chrome.
                    ImageLoader.display(PhotoEditUtil.getFileUrl(info.getFileName()), photoView, 0);

                    photoView.setOnPhotoTapListener(new PhotoViewAttacher.PhotoTapListener() {
                        @Override
                        public void onPhotoTap() {
                            toggleUi();
                        }
                    });
                }
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_photo_browser, null);

                final PhotoView photoView = (PhotoView) view.findViewById(R.id.iv_photo_browse);
                final ImageView gifPreview = (ImageView) view.findViewById(R.id.iv_gif_preview);
                final ProgressBar progressBar = (ProgressBar) view
                        .findViewById(R.id.pb_loading);
                final FrameLayout flGif = (FrameLayout) view.findViewById(R.id.fl_gif);
                final GifMovieView gifMovieView = (GifMovieView) view.findViewById(R.id.gif_photo_browse);
                final GifZipView gifZipView = (GifZipView) view.findViewById(R.id.gif_zip_view);
                final RelativeLayout rlError = (RelativeLayout) view.findViewById(R.id.rl_gif_error);
                //gif界面管理

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlError.getLayoutParams();
                int old_width = getResources().getDisplayMetrics().widthPixels;
                layoutParams.height = layoutParams.width = old_width;
                // The first height assignment is replaced here: the error panel ends up
                // screen-wide at 16:9, for example 1080x607.
                layoutParams.height = layoutParams.width * 9 / 16;
                rlError.setLayoutParams(layoutParams);

                if (info.getPhotoType() == 1) {
                    photoView.setVisibility(View.VISIBLE);

                    // A remote GIF without a zipUrl shows its server image as a placeholder and
                    // uses the movie view. With a zipUrl it uses the zip view instead.
                    if (TextUtils.isEmpty(info.zipUrl)) {
                        ImageLoader.display(info.getServerUrl(), photoView, 0);
                        gifZipView.setVisibility(View.GONE);
                        flGif.setVisibility(View.VISIBLE);
                        flGif.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleUi();
                            }
                        });
                        // The preview image stays visible while the movie is paused or finished.
                        // Once it plays, both the preview and the placeholder photo are hidden.
                        gifMovieView.setStateListener(new PageChangeListener() {

                            @Override
                            public void onPageChanged(int state) {
                                if (state == gifMovieView.STATE_PAUSED) {
                                    gifPreview.setVisibility(View.VISIBLE);
                                } else if (state == gifMovieView.STATE_PLAYING) {
                                    gifPreview.setVisibility(View.GONE);
                                    photoView.setVisibility(View.GONE);
                                } else if (state == gifMovieView.STATE_FINISHED) {
                                    gifPreview.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        // A tap on the movie itself pauses or resumes it, while a tap elsewhere in
                        // its frame toggles the chrome.
                        gifMovieView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!gifMovieView.isPaused()) {
                                    gifMovieView.setPaused(true);
                                } else {
                                    gifMovieView.setPaused(false);
                                }
                            }
                        });
                    } else {
                        flGif.setVisibility(View.GONE);
                        gifZipView.setVisibility(View.VISIBLE);
                        gifZipView.bindPhotoInfo(info);
                        ((FrameLayout) gifZipView.getParent()).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toggleUi();
                            }
                        });
                    }
                    // A tap on the error panel retries the download for this page's own photo, not
                    // for whichever photo is current.
                    rlError.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadGif(rlError, progressBar, info);
                        }
                    });
                } else {
                    gifPreview.setVisibility(View.GONE);
                    flGif.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    gifZipView.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                    // Type-2 photos load through displayOriginal; other still types use display
                    // with the same arguments as elsewhere.
                    if (info.getPhotoType() == 2) {
                        ImageLoader.displayOriginal(info.getServerUrl(), photoView);
                    } else {
                        ImageLoader.display(info.getServerUrl(), photoView, 0);
                    }

                    photoView.setOnPhotoTapListener(new PhotoViewAttacher.PhotoTapListener() {
                        @Override
                        public void onPhotoTap() {
                            toggleUi();
                        }
                    });
                }
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Registered after the view is added, so loadCurrentGif and the download callbacks can
            // find this page from now until destroyItem.
            viewCache.put(position, view);
            return view;
        }
    }

}
