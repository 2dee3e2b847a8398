/*
 * Toggles fullscreen on platforms below API 11 through window flags, then reports the new
 * visibility to the listener. init sets layout flags once, and enterFullscreen and exitFullscreen
 * set and clear FLAG_FULLSCREEN.
 */
package com.renvomex.videostore.systemui;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class LowApiFullscreenHelper extends SystemUiHider {
	private boolean systemUiVisible = true;
	
	protected LowApiFullscreenHelper(Activity activity, View anchorView) {
		super(activity, anchorView);
	}

	@Override
	public void init() {
		// With the flags value 6 set in SystemUiHider, bit 1 is clear, so the window is laid out
		// in the whole screen.
		if ((flags & 1) == 0) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public void enterFullscreen() {
		// Bit 2 (status bar) is set in 6, so FLAG_FULLSCREEN is toggled; the listener is told the
		// new state either way.
		if ((flags & 2) != 0) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		listener.onVisibilityChanged(false);
		systemUiVisible = false;
	}

	@Override
	public void exitFullscreen() {
		if ((flags & 2) != 0) {
			// A value of 0 under the FLAG_FULLSCREEN mask clears that flag and leaves other window
			// flags alone.
			activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		listener.onVisibilityChanged(true);
		systemUiVisible = true;
	}

}
