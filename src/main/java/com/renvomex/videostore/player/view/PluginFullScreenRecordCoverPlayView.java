/*
 * Full-screen panel for previewing a recorded cover as a looping GIF and choosing its playback
 * rate. showCover sizes the GifLocalView, resets it to the middle rate and starts it, and the
 * three speed buttons act as a radio group that changes the rate. Back clears the cover list and
 * cancels through the plugin. Complete takes the first comma-separated cover as the display image,
 * stores the chosen rate and finishes through the plugin. setPlugin and showCover must come before
 * back or complete, since both use the plugin and photoInfo.
 */
package com.renvomex.videostore.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.service.util.CommonUtil;

@SuppressLint("NewApi")
public class PluginFullScreenRecordCoverPlayView extends RelativeLayout implements
		View.OnClickListener {

	private FullScreenPlayOverlay plugin = null;
	private TextView previewView;
	private GifLocalView gifView;
	private Button quickSpeedButton;
	private Button middleSpeedButton;
	private Button slowSpeedButton;
	private PhotoInfo photoInfo;

	public PluginFullScreenRecordCoverPlayView(Context context) {
		super(context);
		initView();
	}

	public PluginFullScreenRecordCoverPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater
				.inflate(R.layout.plugin_fullscreen_record_cover_play_view, this, true);
		previewView = (TextView) view.findViewById(R.id.tv_preview);
		gifView = (GifLocalView) view.findViewById(R.id.gif_local_view);
		quickSpeedButton = (Button) view.findViewById(R.id.btn_speed_quick);
		middleSpeedButton = (Button) view.findViewById(R.id.btn_speed_middle);
		slowSpeedButton = (Button) view.findViewById(R.id.btn_speed_slow);
		previewView.setOnClickListener(this);
		(view.findViewById(R.id.iv_back)).setOnClickListener(this);
		(view.findViewById(R.id.tv_complete)).setOnClickListener(this);
		quickSpeedButton.setOnClickListener(this);
		middleSpeedButton.setOnClickListener(this);
		slowSpeedButton.setOnClickListener(this);
		setBackgroundResource(R.color.plugin_record_bg);
	}

	public final void setPlugin(FullScreenPlayOverlay plugin) {
		this.plugin = plugin;
	}

	/**
	 * A null info keeps the previous photoInfo, so back and complete act on the last photo bound.
	 */
	public final void showCover(PhotoInfo info) {
		if (info != null) {
			photoInfo = info;
		}
		setSpeedButtonSelected(quickSpeedButton, false);
		setSpeedButtonSelected(middleSpeedButton, true);
		setSpeedButtonSelected(slowSpeedButton, false);
		// The GIF is half the screen width at 16:9; a 1080 px wide screen gives 540 × 303, because
		// integer division drops the fraction.
		RelativeLayout.LayoutParams params = (LayoutParams) gifView.getLayoutParams();
		params.width = (CommonUtil.getScreenWidth(SokuApp.appContext)) / 2;
		params.height = params.width * 9 / 16;
		gifView.setLayoutParams(params);
		gifView.resetState();
		gifView.clear();
		// 250 matches the middle button selected above, so the buttons and the rate agree on every
		// fresh show.
		gifView.setPlayRate(250L);
		gifView.bindPhoto(info, (CommonUtil.getScreenWidth(SokuApp.appContext)) / 2);
		gifView.start();

	}

	private static void setSpeedButtonSelected(Button button, boolean isSelected) {
		button.setBackgroundResource(isSelected ? R.drawable.sulv_xuanzhong
				: R.drawable.sulv_weixuanzhong);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_speed_quick:
			case R.id.btn_speed_middle:
			case R.id.btn_speed_slow: {
				int playViewId = v.getId();
				setSpeedButtonSelected(quickSpeedButton, v.getId() == R.id.btn_speed_quick);
				setSpeedButtonSelected(middleSpeedButton, v.getId() == R.id.btn_speed_middle);
				setSpeedButtonSelected(slowSpeedButton, v.getId() == R.id.btn_speed_slow);
				// Quick maps to 125, middle to 250 and anything else (slow) to 500, and only the
				// pressed button gets the selected drawable.
				long gifViewSpeed = playViewId == R.id.btn_speed_quick ? 125
						: playViewId == R.id.btn_speed_middle ? 250 : 500;
				gifView.setPlayRate(gifViewSpeed);
			}
				break;
			case R.id.iv_back:
				// The covers are cleared before cancelling so the discarded list is not carried
				// back, and the GIF is stopped and released first.
				photoInfo.mVideoCovers = null;
				gifView.stop();
				gifView.release();
				plugin.cancelRecordCover(photoInfo, false);
				break;
			case R.id.tv_complete:
				gifView.stop();
				gifView.release();
				// Only covers[0] becomes the shown image; the saved rate is whatever the speed
				// buttons last set.
				String[] covers = photoInfo.mVideoCovers.split(",");
				photoInfo.setGifShowImage(covers[0]);
				photoInfo.mCoverRate = gifView.getPlayRate();
				plugin.finishRecordCover(photoInfo, true);
				break;
		}
	}
}
