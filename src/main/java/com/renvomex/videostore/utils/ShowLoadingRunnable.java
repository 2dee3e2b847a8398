/*
 * Shows a non-cancelable "登录中" dialog and stores it in loginHelper.loadingDialog, where the
 * response and error listeners later dismiss it.
 */
package com.renvomex.videostore.utils;

import com.renvomex.videostore.view.LoadingDialog;

class ShowLoadingRunnable implements Runnable {

	final LoginHelper loginHelper;

	ShowLoadingRunnable(LoginHelper loginHelper) {
		this.loginHelper = loginHelper;
	}

	@Override
	public void run() {
		// Skips creation while a dialog is already showing, so repeated posts do not stack
		// dialogs; it also skips when there is no activity.
		if ((loginHelper.loadingDialog == null || !loginHelper.loadingDialog.isShowing())
				&& loginHelper.activity != null) {
			loginHelper.loadingDialog = new LoadingDialog(loginHelper.activity, "登录中");
			loginHelper.loadingDialog.disableCancel();
			loginHelper.loadingDialog.show();
		}
	}

}
