/*
 * Toggles fullscreen on API 11 and newer by setting system UI visibility flags on the anchor view.
 * The constructor builds the normal and fullscreen flag sets from flags, enterFullscreen and
 * exitFullscreen apply them, and init registers a listener. That listener only reports state back,
 * so init must run for the listener to be told of changes.
 */
package com.renvomex.videostore.systemui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import com.baseproject.utils.DeviceUtils;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class SystemUiFullscreenHelper extends LowApiFullscreenHelper {
	private boolean systemUiVisible = true;
	
	private View.OnSystemUiVisibilityChangeListener uiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
		@Override
		public void onSystemUiVisibilityChange(int vis) {
			// The UI counts as hidden when the system reports any bit of systemUiMask, meaning low
			// profile or a hidden navigation bar.
			if ((systemUiMask & vis) != 0) {
				// Below Jelly Bean the action bar and window fullscreen flag are toggled as well
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					if (activity.getActionBar() != null) {
						activity.getActionBar().hide();
					}
					activity.getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				listener.onVisibilityChanged(false);
				systemUiVisible = false;
			} else {
				// When the system shows its UI again, for example after a touch, normalFlags is
				// set back so the layout flags stay in force.
				view.setSystemUiVisibility(normalFlags);
				
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					if (activity.getActionBar() != null) {
						activity.getActionBar().show();
					}
					activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				listener.onVisibilityChanged(true);
				systemUiVisible = true;
			}
		}
	};
	
	private int normalFlags, fullscreenFlags;
	private int systemUiMask;

	protected SystemUiFullscreenHelper(Activity activity, View anchorView, boolean xiaomiPad) {
		super(activity, anchorView);
		normalFlags = 0;
		fullscreenFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		systemUiMask = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		
		// status bar
		if ((flags & 2) != 0) {
			normalFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			fullscreenFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		
		// navigation bar
		if ((flags & 6) != 0) {
			normalFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			fullscreenFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			systemUiMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		
		// The immersive flag is added only when the third constructor argument is true and
		// DeviceUtils.isImmersiveSupported() also returns true.
		if (xiaomiPad && DeviceUtils.isImmersiveSupported()) {
			fullscreenFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
		}
	}

	@Override
	public final void init() {
		view.setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
	}

	@Override
	public final void enterFullscreen() {
		// Only the view flags change here; the listener set in init reports the change and updates
		// the action bar and window.
		view.setSystemUiVisibility(fullscreenFlags);
	}

	@Override
	public final void exitFullscreen() {
		view.setSystemUiVisibility(normalFlags);
	}

}
