/*
 * Volley error callback for the login request. If the helper still has an activity, it closes the
 * loading dialog when that dialog is showing, then shows a retry toast.
 */
package com.renvomex.videostore.utils;

final class LoginErrorListener implements com.android.volley.Response.ErrorListener {

	final LoginHelper loginHelper;

	LoginErrorListener(LoginHelper loginHelper) {
		this.loginHelper = loginHelper;
	}

	@Override
	public final void onErrorResponse(com.android.volley.VolleyError error) {
		// With a null activity there is nothing to update, so the error is dropped silently.
		if (loginHelper.activity != null) {
			if (loginHelper.loadingDialog != null && loginHelper.loadingDialog.isShowing()) {
				loginHelper.loadingDialog.dismiss();
			}
			loginHelper.showToast("登录失败，请重试");
		}
	}

}
