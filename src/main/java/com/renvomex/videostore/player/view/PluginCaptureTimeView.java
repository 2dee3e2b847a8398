/*
 * Shows a countdown label that counts down in whole seconds and hides itself when the count ends.
 * HideTimer writes the remaining seconds into the owner's text on each tick and calls the owner's
 * hide() on finish; hide() cancels any running timer before setting the view GONE.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.player.control.ControlVisibility;

public class PluginCaptureTimeView extends LinearLayout {
	@SuppressWarnings("unused")
	private static final String TAG = PluginCaptureTimeView.class
			.getSimpleName();

	private ControlVisibility playerHelper = null;

	private TextView timeText = null;

	private HideTimer timer;

	/**
	 * owner must be assigned before the timer runs, because both callbacks dereference it.
	 */
	final class HideTimer extends CountDownTimer {
		PluginCaptureTimeView owner;

		protected HideTimer() {
			super(0L, 0L);
		}

		/**
		 * Remaining time is truncated to whole seconds: 2500 ms shows "2", and anything under 1000
		 * ms shows "0".
		 */
		public final void onTick(long millisUntilFinished) {
			owner.timeText.setText((millisUntilFinished / 1000) + "");
		}

		public final void onFinish() {
			owner.hide();
		}
	}

	public PluginCaptureTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PluginCaptureTimeView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.plugin_fullscreen_capture_time_view, this, true);
		timeText = (TextView)view.findViewById(R.id.plugin_fullscreen_capture_time);
	}
	
	/**
	 * Cancelling first stops a running countdown from calling hide() again or updating the label
	 * after the view is gone.
	 */
	public final void hide() {
		if(getVisibility() == View.VISIBLE) {
			if(timer != null) {
				timer.cancel();
			}
			setVisibility(View.GONE);
		}
	}
}
