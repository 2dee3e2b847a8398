/*
 * Shows the login-failure toast through the listener's helper on whichever thread runs it, and
 * does nothing when the helper has no activity.
 */
package com.renvomex.videostore.utils;

class ShowLoginFailedRunnable implements Runnable {

	final ShareLoginListener shareLoginListener;

	ShowLoginFailedRunnable(ShareLoginListener listener) {
		super();
		shareLoginListener = listener;
	}

	@Override
	public void run() {
		if (shareLoginListener.loginHelper.activity != null) {
			shareLoginListener.loginHelper.showToast("登录失败，请重试");
		}

	}

}
