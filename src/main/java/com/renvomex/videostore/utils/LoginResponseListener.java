/*
 * Handles the server's reply to the account login request. A reply with code 1 and a data object
 * leads to several steps: a "notification:login" event carrying the platform name is published,
 * the user profile is synced, and local data is cleared. A syncing toast is then shown and the
 * loading dialog is closed. Any other reply closes the dialog and shows a failure toast. Nothing
 * happens if the helper has no activity.
 */
package com.renvomex.videostore.utils;

import android.util.Pair;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.fragment.MeFragment;

final class LoginResponseListener implements com.android.volley.Response.Listener {

	final LoginHelper loginHelper;
	final Platform platform;
	final JSONObject userInfo;

	LoginResponseListener(LoginHelper loginHelper, Platform platform, JSONObject userInfo) {
		this.loginHelper = loginHelper;
		this.platform = platform;
		this.userInfo = userInfo;
	}

	@Override
	public final void onResponse(Object response) {
		// The cast assumes the request delivers a fastjson JSONObject; any other type throws
		// ClassCastException.
		JSONObject userData = (JSONObject) response;
		if (loginHelper.activity != null) {
			// Success needs both keys to be present and code to equal 1. Any other shape, for
			// example code 0 or a missing data key, takes the failure branch.
			if (userData.containsKey("code") && userData.containsKey("data") && userData.getIntValue("code") == 1) {
				boolean fisrtLogin = false;
				// From here on, userData refers to the nested data object, not the whole reply.
				userData = userData.getJSONObject("data");
				// Only the value 1 marks a first login; a missing field reads as 0 and leaves the
				// flag false.
				if (userData.getIntValue("fisrtLogin") == 1) {
					fisrtLogin = true;
				}

				// 发布登录事件
				Pair<String, Boolean> loginUser = new Pair<String, Boolean>(platform.getName(), true);
				// Subscribers receive a Pair of the platform name and true.
				EventCenter.getInstance().publish("notification:login", loginUser);

				MeFragment.syncUserInfo(platform, userInfo);

				// Runs after syncUserInfo and passes the first-login flag through.
				MeFragment.clearLocalData(fisrtLogin);

				// 提示
				loginHelper.showToast("正在同步观看记录、关注、及剪辑信息");

				if (loginHelper.loadingDialog != null && loginHelper.loadingDialog.isShowing()) {
					loginHelper.loadingDialog.dismiss();
				}
			} else {
				if (loginHelper.loadingDialog != null && loginHelper.loadingDialog.isShowing()) {
					loginHelper.loadingDialog.dismiss();
				}
				loginHelper.showToast("登录失败，请重试");
			}
		}
	}

}
