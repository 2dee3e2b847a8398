/*
 * Keeps a player host's on-screen controls and the system navigation bar in step. Each of show,
 * hide and hideNoAnimation sets the visible flag and calls the matching host method. Each then
 * tries to set up a SystemUiHider if none exists yet; once one does, it leaves fullscreen so the
 * bar appears with the controls, or enters fullscreen so the bar goes away with them. show also
 * restarts a 5000 ms timer by posting message 1 to the host's handler, and the host decides what
 * that message does.
 */
package com.renvomex.videostore.player.control;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.ViewConfiguration;

import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.systemui.SystemUiHider;
import com.renvomex.videostore.utils.DebugLog;

public class ControlVisibility {
	private static final String TAG = ControlVisibility.class.getSimpleName();

	/**
	 * Assigned only in setupSystemUiHider and read only while immersiveEnabled is true, so it is
	 * never used before a setup has succeeded.
	 */
	private SystemUiHider		systemUiHider;

	private VisibilityHost host = null;
	private boolean visible = false;
	/**
	 * True only when the host is a FullScreenPlayOverlay; setupSystemUiHider relies on this before
	 * casting host to that type.
	 */
	private boolean fullScreen = false;
	/**
	 * Stays false until a hider is created, so every show or hide retries the setup; a later
	 * rotation to landscape can still bring the bar under control.
	 */
	private boolean immersiveEnabled = false;

	public ControlVisibility(VisibilityHost host) {
		this.host = host;
		if (host instanceof FullScreenPlayOverlay) fullScreen = true;
	}

	public interface VisibilityHost{
		BasePlayerAct getActivity();
		
		Handler getHideHandler();

		void showControls();

		void hideControls();

		void hideControlsNoAnimation();
	}

	public final void setupSystemUiHiderIfNeeded() {
		if (!immersiveEnabled) immersiveEnabled = setupSystemUiHider(false);
	}

	public final void enableImmersive() {
		// Always builds a new hider in immersive mode and overwrites the flag with the result, so
		// in portrait or without a virtual bar this turns bar handling off.
		immersiveEnabled = setupSystemUiHider(true);
	}

	public final boolean isVisible() {return visible;}
	
	/**
	 * 切换
	 */
	public final void toggleVisibility() {
		if (fullScreen) {
			DebugLog.debug(TAG, "toggleVisiblity().full.isShowing():" + visible);
		} else {
			DebugLog.debug(TAG, "toggleVisiblity().small.isShowing():" + visible);
		}

		// A toggle hides through the no-animation path, not through hide().
		if (visible)
			hideNoAnimation();
		else
			show();
	}
	
	/**
	 * 显示
	 */
	public final void show() {
		// While the activity reports isPlayingCached, nothing changes: visible keeps its value and
		// no auto-hide is scheduled.
		if (host.getActivity().isPlayingCached)
			return;
		visible = true;

		if (fullScreen) {
			DebugLog.debug(TAG, "show().full.isShowing():" + visible);
		} else {
			DebugLog.debug(TAG, "show().small.isShowing():" + visible);
		}

		host.showControls();

		setupSystemUiHiderIfNeeded();

		if (immersiveEnabled) {
			DebugLog.debug(TAG, "mSystemUiHider.show()");
			systemUiHider.exitFullscreen();
		}

		scheduleAutoHide();
	}
	
	/**
	 * 隐藏
	 */
	public final void hideNoAnimation() {
		if (fullScreen) {
			DebugLog.debug(TAG, "hideNoAnimation().full.isShowing():" + visible);
		} else {
			DebugLog.debug(TAG, "hideNoAnimation().small.isShowing():" + visible);
		}
		visible = false;

		host.hideControlsNoAnimation();

		setupSystemUiHiderIfNeeded();

		if (immersiveEnabled) {
			DebugLog.debug(TAG, "mSystemUiHider.hide()");
			systemUiHider.enterFullscreen();
		}
	}
	
	public final void hide() {
		DebugLog.debug("devtrace", "hide+"+System.currentTimeMillis());
		if (fullScreen) {
			DebugLog.debug(TAG, "hide().full.isShowing():" + visible);
		} else {
			DebugLog.debug(TAG, "hide().small.isShowing():" + visible);
		}

		visible = false;

		host.hideControls();

		setupSystemUiHiderIfNeeded();

		if (immersiveEnabled) {
			DebugLog.debug(TAG, "mSystemUiHider.hide()");
			systemUiHider.enterFullscreen();
		}
	}

	// 消息1: 自动隐藏控制栏
	public final void scheduleAutoHide() {
		// Removing first keeps at most one message 1 queued; each show therefore pushes the hide a
		// full 5000 ms past the latest call.
		host.getHideHandler().removeMessages(1);
		host.getHideHandler().sendEmptyMessageDelayed(1, 5000L);
	}

	public final void cancelAutoHide() {
		host.getHideHandler().removeMessages(1);
	}

	/****
	 * 隐藏底部虚拟操作栏
	 */
	private boolean setupSystemUiHider(boolean isAddImmersive) {
		// The bar is only managed in landscape, and the FullScreenPlayOverlay cast below is valid
		// only because fullScreen is checked first.
		if (fullScreen && host.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			BasePlayerAct activity = host.getActivity();
			boolean tempHasVirtualButtonBar = false;
			// From API 18, a device without a permanent menu key is treated as having a virtual
			// button bar; on older versions the result stays false and no hider is made.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				tempHasVirtualButtonBar = !ViewConfiguration.get(activity).hasPermanentMenuKey();
				DebugLog.debug(TAG, "hasVirtualButtonBar().sdk" + Build.VERSION.SDK_INT + ":" + tempHasVirtualButtonBar);
			} else {
				DebugLog.debug(TAG, "hasVirtualButtonBar().sdk" + Build.VERSION.SDK_INT + ":" + false);
			}

			boolean hasVirtualButtonBar = tempHasVirtualButtonBar;
			if (hasVirtualButtonBar) {
				final FullScreenPlayOverlay host2 = (FullScreenPlayOverlay)host;
				
				systemUiHider = SystemUiHider.create(host.getActivity(), host2, isAddImmersive);
				systemUiHider.init();

				systemUiHider.setListener(new SystemUiHider.VisibilityListener() {
					@Override
					public final void onVisibilityChanged(boolean visible) {
						DebugLog.debug(TAG, "mSystemUiHider.onVisibilityChange.visible:" + visible);
					}
				});

				// In non-immersive mode the bar is hidden at once and message 2 is queued 1000 ms
				// later, with any earlier message 2 removed first.
				if (!isAddImmersive) {
					systemUiHider.enterFullscreen();
					// 消息2: 延时处理导航栏
					host.getHideHandler().removeMessages(2);
					host.getHideHandler().sendEmptyMessageDelayed(2, 1000L);
				}
				DebugLog.debug(TAG, "setupSystemUiHider().isAddImmersive:" + isAddImmersive);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

}
