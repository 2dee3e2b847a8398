/*
 * Builds a circular progress indicator inside a given FrameLayout. It is a CircleImageView showing
 * a ProgressDrawable, centred horizontally, tinted with four holo colours, and shown at full scale
 * and opacity from the start. startRefreshing and stopRefreshing then run and halt the drawable's
 * animation.
 */
package com.renvomex.swiperefresh.view;

import android.content.res.Resources;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.renvomex.videostore.SokuApp;

public final class RefreshIndicator {

	private CircleImageView indicatorView;
	private ProgressDrawable progressDrawable;

	public RefreshIndicator(FrameLayout parent) {
		indicatorView = new CircleImageView(SokuApp.appContext);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		progressDrawable = new ProgressDrawable(SokuApp.appContext, parent);
		progressDrawable.init();
		indicatorView.setImageDrawable(progressDrawable);

		parent.addView(indicatorView, layoutParams);

		// setColorSchemeResources reads exactly the first four ids, so this call must pass at
		// least four.
		setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		progressDrawable.setShowing(true);
		progressDrawable.setScale(1.0F);
		progressDrawable.setAlpha(255);
	}

	/**
	 * Visibility, scale and alpha are reset before starting, so a drawable left in another state
	 * still shows fully while it animates.
	 */
	public final void startRefreshing() {
		if (progressDrawable != null) {
			progressDrawable.setShowing(true);
			progressDrawable.setScale(1.0F);
			progressDrawable.setAlpha(255);
			progressDrawable.start();
		}
	}

	public final void stopRefreshing() {
		if (progressDrawable != null)
			progressDrawable.stop();
	}

	/**
	 * Resolves the first four resource ids to colour values through the application context. Fewer
	 * than four ids throws ArrayIndexOutOfBoundsException, and any ids beyond four are ignored.
	 */
	private void setColorSchemeResources(int... colorResIds) {
		final Resources res = SokuApp.appContext.getResources();
		int[] colorRes = new int[4];
		for (int i = 0; i < 4; i++) {
			colorRes[i] = res.getColor(colorResIds[i]);
		}
		progressDrawable.setColors(colorRes);
	}
}
