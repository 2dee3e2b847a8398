/*
 * Shows a recorded clip as a strip of sampled frames with a trimmable range, a small preview
 * player above it, and a line that sweeps across the strip in step with that preview.
 * bindPhotoInfo counts the frame files and calls buildFrameStrip, which creates lineAnimator and
 * its PlaybackSyncUpdater; the preview's listener then starts, suspends or resumes that animator.
 * Range callbacks from the strip store the chosen indices and retime the line. Save uses those
 * indices to cut frame files, rescale the clip times and start a video crop, while cancel deletes
 * the clip. onClick reads plugin, so setPlugin must come before any click.
 */
package com.renvomex.videostore.player.view;

import com.renvomex.videostore.view.CustomFramelayout;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.GifVideoHorizontalView;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.FileUtils;
import com.renvomex.videostore.utils.VideoProductionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PluginFullScreenRecordEndView extends CustomFramelayout implements View.OnClickListener, GifVideoHorizontalView.OnRangeChangeListener {

	/**
	 * Host overlay that supplies the player delegate, the activity and the view switches used by
	 * onClick; it stays null until setPlugin.
	 */
	private FullScreenPlayOverlay plugin = null;

	private GifVideoHorizontalView gifHorizontalView;
	private ImageView gifLineView;
	private GifLocalView gifLocalView;
	private ImageView saveButton;
	private ImageView cancelButton;
	private PhotoInfo photoInfo;
	/**
	 * Number of frame files found for the clip; zero makes buildFrameStrip return early and makes
	 * both strip callbacks do nothing.
	 */
	private int frameCount;
	private List<Bitmap> frameBitmaps;
	/**
	 * Inclusive frame range from the last onRangeChanged, 0 and 0 until the first callback; save
	 * keeps endIndex - startIndex + 1 frames.
	 */
	private int startIndex;
	private int endIndex;
	private float startX, endX;
	private ObjectAnimator lineAnimator;
	private PlaybackSyncUpdater updateListener;
	/**
	 * Reset on each bind so the crop event is reported once per bound clip.
	 */
	private boolean cropReported = false;

	public PluginFullScreenRecordEndView(Context context) {
		super(context);
		initView();
	}

	public PluginFullScreenRecordEndView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.plugin_fullscreen_record_end_view, this, true);
		gifLocalView = (GifLocalView) rootView.findViewById(R.id.gif_local_view);
		gifHorizontalView = (GifVideoHorizontalView) rootView.findViewById(R.id.item_gif_horizontal_view);
		gifLineView = (ImageView) rootView.findViewById(R.id.item_gif_horizontal_line);
		saveButton = (ImageView) rootView.findViewById(R.id.iv_save);
		cancelButton = (ImageView) rootView.findViewById(R.id.iv_cancel);
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		gifLocalView.showPlayIcon();
		gifHorizontalView.setListener(this);
	}

	public final void setPlugin(final FullScreenPlayOverlay plugin) {
		this.plugin = plugin;
	}

	/**
	 * A null photo keeps the previous photoInfo and frameCount, but the bitmap list is still
	 * emptied and the strip rebuilt, because buildFrameStrip only appends.
	 */
	final public void bindPhotoInfo(final PhotoInfo photo) {
		cropReported = false;
		if (photo != null) {
			photoInfo = photo;
			frameCount = GifFileUtil.countFramesInPhotoDir(photo.getFileName());
		}

		if (frameBitmaps == null) {
			frameBitmaps = new ArrayList<Bitmap>();
		} else {
			frameBitmaps.clear();
		}

		buildFrameStrip();

		final RelativeLayout.LayoutParams pojo = (RelativeLayout.LayoutParams) gifLocalView.getLayoutParams();
		pojo.width = CommonUtil.getScreenWidth(SokuApp.appContext) * 3 / 5;
		// The preview is 3/5 of the screen width at 16:9, e.g. a 1080 px screen gives 648 x 364,
		// with integer division dropping the half pixel.
		pojo.height = CommonUtil.getScreenWidth(SokuApp.appContext) * 9 * 3 / 5 / 16;
		gifLocalView.setLayoutParams(pojo);
		gifLocalView.bindPhoto(photoInfo, CommonUtil.getScreenWidth(SokuApp.appContext) * 3 / 5);

		// The listener reads lineAnimator and updateListener when it fires, so it always drives
		// the ones made by the latest buildFrameStrip; a non-finished start either resumes a
		// suspended line or starts it and shows it.
		gifLocalView.setGifListener(new GifLocalView.GifStateListener() {
			@Override
			public void onAnimationFinished(boolean finished) {
				if (finished) {
					gifLineView.setVisibility(View.GONE);
				} else {
					if (updateListener.suspended) {
						updateListener.resume();
					} else {
						lineAnimator.start();
						gifLineView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onAnimationPaused(boolean paused) {
				if (paused) {
					updateListener.suspend();
				} else {
					updateListener.resume();
				}
			}
		});

	}

	/**
	 * Freezes the line while the preview is paused without cancelling the animator. On the first
	 * update after suspend it records play time and fraction and swaps in an interpolator that
	 * always returns that fraction. Each later update schedules a reset to the recorded play time
	 * one frame delay later. resume clears both flags, and the next update sets the interpolator
	 * to null, which ValueAnimator treats as linear.
	 */
	private final class PlaybackSyncUpdater implements ValueAnimator.AnimatorUpdateListener {

		private boolean suspended = false;
		private boolean timeFrozen = false;
		private float frozenFraction = 0.0f;
		private long frozenPlayTime = 0;

		public final void suspend() {
			suspended = true;
		}

		public final void resume() {
			suspended = false;
			timeFrozen = false;
		}

		@Override
		public final void onAnimationUpdate(final ValueAnimator animation) {
			if (suspended) {
				if (!timeFrozen) {
					frozenPlayTime = animation.getCurrentPlayTime();
					frozenFraction = animation.getAnimatedFraction();
					animation.setInterpolator(new TimeInterpolator() {
						@Override
						public float getInterpolation(float argo) {
							return frozenFraction;
						}

					});
					timeFrozen = true;
				}
				// keep the line where it was paused by resetting the play time after one frame
				final long delay = ValueAnimator.getFrameDelay();
				// With interval equal to the total time, the timer fires only onFinish, once after
				// one frame delay; a new timer is started for every update while suspended.
				new CountDownTimer(delay, delay) {

					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						lineAnimator.setCurrentPlayTime(frozenPlayTime);
					}
				}.start();
			} else {
				animation.setInterpolator(null);
			}
		}
	}

	/**
	 * Fits frames into 3/5 of the screen width using slots of about 63 dp. With enough frames it
	 * samples frameShowCount of them, otherwise it shows each frame. Leftover pixels go to
	 * leftMargin and bottomMargin.
	 */
	private void buildFrameStrip() {
		if (frameCount == 0) {
			return;
		}
		int frameWidth = 0;
		int leftMargin = 0;
		int frameShowCount = 0;
		int previewLen = CommonUtil.getScreenWidth(getContext()) * 3 / 5;
		// E.g. a 648 px preview at density 3 has 189 px slots, so 648 / 189 = 3 frames are shown.
		frameShowCount = previewLen / CommonUtil.dpToPx(getContext(), 63.0F);
		if (frameCount >= frameShowCount) {
			frameWidth = previewLen / frameShowCount;
			int mOffset = previewLen % frameShowCount;
			leftMargin = mOffset / frameShowCount;
			int bottomMargin = mOffset % frameShowCount;

			gifHorizontalView.setItemLayout(CommonUtil.pxToDp(getContext(), frameWidth), leftMargin, bottomMargin);

			for (int i = 0; i < frameShowCount; i++) {
				// The step is integer-divided, e.g. 40 frames over 3 slots gives step 13 and
				// indices 0, 13, 26, so frames after 26 never appear in the strip.
				int index = i * (frameCount / frameShowCount);
				// The last slot is decoded with bottomMargin added instead of leftMargin.
				if (i == frameShowCount - 1) {
					Bitmap bitmap = PhotoEditUtil.decodeScaledBitmap(GifFileUtil.getFramePath(photoInfo.getFileName(), index), CommonUtil.dpToPx(getContext(), 35.0F) + bottomMargin);
					frameBitmaps.add(bitmap);
				} else {
					Bitmap bitmap = PhotoEditUtil.decodeScaledBitmap(GifFileUtil.getFramePath(photoInfo.getFileName(), index), CommonUtil.dpToPx(getContext(), 35.0F) + leftMargin);
					frameBitmaps.add(bitmap);
				}
			}
		} else {
			// E.g. 5 frames in 648 px gives width 129, remainder 3, leftMargin 0 and bottomMargin
			// 3.
			frameWidth = previewLen / frameCount;
			int mOffset = previewLen % frameCount;
			leftMargin = mOffset / frameCount;
			int bottomMargin = mOffset % frameCount;

			gifHorizontalView.setItemLayout(CommonUtil.pxToDp(getContext(), frameWidth), leftMargin, bottomMargin);

			for (int i = 0; i < frameCount; i++) {
				Bitmap bitmap = PhotoEditUtil.decodeScaledBitmap(GifFileUtil.getFramePath(photoInfo.getFileName(), i), CommonUtil.dpToPx(getContext(), 45.0F));
				frameBitmaps.add(bitmap);
			}
		}
		DebugLog.logError("dingding", "width=" + frameWidth + "size=" + frameShowCount + "size*width=" + frameShowCount * frameWidth);
		gifHorizontalView.setBitmaps(frameBitmaps);
		gifHorizontalView.setSegmentCount(frameCount);
		// Centers the preview width plus 50 px on the screen.
		int originX = (CommonUtil.getScreenWidth(getContext()) - previewLen - 50) / 2;
		// Offsets the strip by (90 dp - 62 dp) / 2, centering 62 dp inside 90 dp; the line below
		// gets the same top margin.
		gifHorizontalView.setOrigin(originX, (CommonUtil.dpToPx(getContext(), 90.0F) - CommonUtil.dpToPx(getContext(), 62.0F)) / 2);
		DebugLog.logError("dingding", " GifVideoHorizontalView.viewHeight=90  mGifHorizontalView.PHOTOWIDTH=" + gifHorizontalView.itemWidth);

		android.widget.FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		lineParams.topMargin = (CommonUtil.dpToPx(getContext(), 90.0F) - CommonUtil.dpToPx(getContext(), 62.0F)) / 2;
		gifLineView.setLayoutParams(lineParams);
		// The line starts a quarter handle width past the origin and ends past the last bitmap,
		// counting one extra pixel per frame plus 5 dp.
		startX = originX + gifHorizontalView.getHandleWidth() / 4;
		endX = startX + (frameWidth + 1) * frameBitmaps.size() + CommonUtil.dpToPx(getContext(), 5.0F);
		lineAnimator = ObjectAnimator.ofFloat(gifLineView, "x", startX, endX);
		// One frame time per gap between frames, so 20 frames at 100 give 1900 for the sweep.
		lineAnimator.setDuration((long) (photoInfo.getGifAnimationTime() * (frameCount - 1)));
		lineAnimator.setInterpolator(new LinearInterpolator());
		updateListener = new PlaybackSyncUpdater();
		lineAnimator.addUpdateListener(updateListener);
		gifHorizontalView.postInvalidate();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_save:
			com.umeng.analytics.b.a(getContext(), "bigwindow_record_save");
			// Frame files outside the chosen range are removed before the clip's times are
			// rewritten.
			GifFileUtil.deleteFramesOutsideRange(PhotoEditUtil.gifCacheDir + photoInfo.getFileName(), startIndex, endIndex);
			long mStartTime = photoInfo.getStartTime(), mEndTime = photoInfo.getEndTime();
			// E.g. start 10000, end 14000 and 20 frames give 200 per frame.
			long singPhotoTime = (long) ((mEndTime - mStartTime) / photoInfo.getGifPhotoCount());
			// End is computed before start is overwritten so both use the original start; with
			// indices 5 and 15 this gives 11000 to 13000 and a count of 11.
			mEndTime = mStartTime + singPhotoTime * endIndex;
			mStartTime = startIndex * singPhotoTime + mStartTime;
			photoInfo.setStartTime(mStartTime);
			photoInfo.setEndTime(mEndTime);
			photoInfo.setGifPhotoCount(endIndex - startIndex + 1);
			photoInfo.setGifShowImage(String.valueOf(startIndex + 10));
			PhotoEditHelper
					.updateUploadInfo(photoInfo.getFileName(), photoInfo.getStartTime(), photoInfo.getEndTime(), photoInfo.getGifPhotoCount(), startIndex);

			if (plugin.mMediaPlayerDelegate.videoInfo.playType.equals("net")) {
				// 如果是网络视频
				String videoLevel = null;
				// Quality 0 and 4 map to "hd2", 1 to "mp4", 2 to "flv"; any other value leaves
				// videoLevel null.
				switch (photoInfo.getQuality()) {
				case 0:
					videoLevel = "hd2";
					break;
				case 1:
					videoLevel = "mp4";
					break;
				case 2:
					videoLevel = "flv";
					break;
				case 4:
					videoLevel = "hd2";
					break;
				}

				// Times are integer-divided by 1000, dropping any remainder, and the output goes
				// to an mp4 inside the clip's cache folder.
				VideoProductionUtils.cropNetVideo(photoInfo.getFileName(), plugin.mMediaPlayerDelegate.nowVid, videoLevel, photoInfo.getStartTime() / 1000,
						photoInfo.getEndTime() / 1000, PhotoEditUtil.gifCacheDir + photoInfo.getFileName() + File.separator + photoInfo.getFileName() + ".mp4");

			} else {
				// 如果是本地视频
				VideoProductionUtils.cropLocalVideo(photoInfo.getFileName(), plugin.mMediaPlayerDelegate.nowVid, photoInfo.getStartTime() / 1000,
						photoInfo.getEndTime() / 1000, PhotoEditUtil.gifCacheDir + photoInfo.getFileName() + File.separator + photoInfo.getFileName() + ".mp4");
			}
			plugin.getActivity().showToast("已保存到我的剪辑");
			// The overlay switches to the release view before the clip-update event is published.
			plugin.showRecordReleaseView(photoInfo, false);
			// 通知剪辑更新
			EventCenter.getInstance().publish("notification:montage", null);
			break;

		case R.id.iv_cancel:
			com.umeng.analytics.b.a(getContext(), "bigwindow_record_discard");
			PhotoEditHelper.removeSinglePhoto(photoInfo.getFileName());
			// The folder is named after the file without its ".gif" suffix.
			File file = new File(PhotoEditUtil.gifCacheDir + getName(photoInfo.getFileName()));
			FileUtils.deleteRecursive(file);
			plugin.resetToPlayback();
			break;
		}
	}

	/**
	 * Strips a trailing ".gif" only, e.g. "clip.gif" becomes "clip"; empty, null or other names
	 * come back unchanged.
	 */
	private String getName(String fileName) {
		if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".gif")) {
			return fileName.substring(0, fileName.length() - 4);
		}
		return fileName;
	}

	/**
	 * Hides the sweep line and shows the single selected frame in the preview.
	 */
	@Override
	public void onIndexSelected(int index) {
		if (!cropReported) {
			cropReported = true;
			com.umeng.analytics.b.a(getContext(), "bigwindow_record_crop");
		}
		if (frameCount > 0) {
			gifLineView.setVisibility(View.GONE);
			gifLocalView.showFrameAt(index);
		}
	}

	/**
	 * Stores the new range and passes it to the preview, then retimes the line.
	 */
	@Override
	public void onRangeChanged(int startIndex, int endIndex, float startx, float endx) {
		DebugLog.logError("dingding", "startIndex==" + startIndex + "endIndex==" + endIndex + "startx==" + startx + "endx==" + endx);
		if (frameCount > 0) {
			gifLineView.setVisibility(View.GONE);
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			gifLocalView.setStartIndex(startIndex);
			gifLocalView.setEndIndex(endIndex);

			// A zero x position skips the retiming, so such a callback only updates the indices.
			if (lineAnimator != null && startx != 0 && endx != 0) {
				// resume clears any frozen state first, then end() stops the animator before its
				// values are replaced.
				updateListener.resume();
				lineAnimator.end();
				this.startX = startx;
				this.endX = endx;
				lineAnimator.setFloatValues(startX, endX);
				// Duration counts gaps in the range, e.g. indices 5 to 15 at 100 per frame give
				// 1000.
				lineAnimator.setDuration((long) (photoInfo.getGifAnimationTime() * (endIndex - startIndex)));
			}
		}

	}

}
