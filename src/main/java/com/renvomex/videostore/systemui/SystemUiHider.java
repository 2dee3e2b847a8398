package com.renvomex.videostore.systemui;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * A utility class that helps with showing and hiding system UI such as the
 * status bar and navigation/system bar. Devices below Android 3.0 are handled
 * through window flags, newer devices through the system UI visibility of a view.
 * <p>
 * A {@link SystemUiHider} instance is obtained by calling
 * {@link SystemUiHider#create(Activity, View, boolean)}.
 */
public abstract class SystemUiHider {
	/**
	 * The view on which {@link View#setSystemUiVisibility(int)} will be called.
	 */
	protected View view;
	protected Activity activity;
	protected int flags;
	
	/**
	 * visible is false once the system UI has been hidden and true once it is shown again.
	 */
	public static interface VisibilityListener {
		void onVisibilityChanged(boolean visible);
	}
	
	private static VisibilityListener NO_OP_LISTENER = new VisibilityListener() {
		@Override
		public void onVisibilityChanged(boolean visible) {}
	};
	/**
	 * Subclasses call listener without a null check, so setListener must not be given null.
	 */
	protected VisibilityListener listener = NO_OP_LISTENER;

	/**
	 * Creates and returns an instance of {@link SystemUiHider} that is
	 * appropriate for this device: a {@link SystemUiFullscreenHelper} on
	 * Android 3.0+, a {@link LowApiFullscreenHelper} otherwise.
	 * 
	 * @param activity
	 *            The activity whose window's system UI should be controlled by
	 *            this class.
	 * @param anchorView
	 *            The view on which {@link View#setSystemUiVisibility(int)} will
	 *            be called.
	 * @param isPadSupport
	 *            Whether the immersive flag may be added when entering
	 *            fullscreen on Android 3.0+.
	 */
	public static SystemUiHider create(Activity activity, View anchorView, boolean isPadSupport) {
		int sdkInt = Build.VERSION.SDK_INT;
		SystemUiHider hider;
		// Below Honeycomb there is no View system UI visibility, so only window flags can be used.
		if (sdkInt < Build.VERSION_CODES.HONEYCOMB) {
			hider = new LowApiFullscreenHelper(activity, anchorView);
		} else {
			hider = new SystemUiFullscreenHelper(activity, anchorView, isPadSupport);
		}
		return hider;
	}
	

	/**
	 * Constructor not intended to be called by clients. Use
	 * {@link SystemUiHider#create} to obtain an instance.
	 */
	protected SystemUiHider(Activity activity, View anchorView) {
		this.activity = activity;
		this.view = anchorView;
		// bit 2: status bar, bits 2|4: navigation bar
		flags = 6;
	}
	
	public final void setListener(VisibilityListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Prepares the window or view before the system UI is toggled.
	 */
	public abstract void init();

	/**
	 * Hide the system UI.
	 */
	public abstract void enterFullscreen();

	/**
	 * Show the system UI.
	 */
	public abstract void exitFullscreen();
}
