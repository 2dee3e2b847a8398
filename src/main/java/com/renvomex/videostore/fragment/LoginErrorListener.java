/*
 * Handles a failed account login request for MeFragment: if the fragment is still attached, it
 * hides the loading dialog, redraws the logged-out view and toasts a retry message.
 */
package com.renvomex.videostore.fragment;

final class LoginErrorListener implements com.android.volley.Response.ErrorListener {
	final MeFragment fragment;
	LoginErrorListener(MeFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public final void onErrorResponse(com.android.volley.VolleyError error) {
		if (fragment.getActivity() == null) {
			return;
		}
		fragment.dismissLoading();
		fragment.refreshLoginView(false);
		fragment.showToast("登录失败，请重试");
	}
}
