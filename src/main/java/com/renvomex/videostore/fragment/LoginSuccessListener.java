/*
 * Handles the server's reply to the account login request, holding the platform and the profile
 * JSON captured when the third-party sign-in finished. A reply counts as success only when it has
 * both code and data keys and code equals 1; anything else resets the screen as LoginErrorListener
 * does. On success it publishes the login event, uploads the profile, resyncs local data with the
 * server's first-login flag and then shows the logged-in view.
 */
package com.renvomex.videostore.fragment;

import android.util.Pair;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.utils.EventCenter;

final class LoginSuccessListener implements com.android.volley.Response.Listener {
	final MeFragment fragment;
	final Platform platform;
	final JSONObject jObj;
	LoginSuccessListener(MeFragment fragment, Platform platform, JSONObject jObj) {
		this.fragment = fragment;
		this.platform = platform;
		this.jObj = jObj;
	}
	@Override
	public final void onResponse(Object o) {
		JSONObject response = (JSONObject) o;
		if (fragment.getActivity() == null) {
			return;
		}
		if (!response.containsKey("code")
				|| !response.containsKey("data")
				|| response.getIntValue("code") != 1) {
			fragment.dismissLoading();
			fragment.refreshLoginView(false);
			fragment.showToast("登录失败，请重试");
			return;
		}
		boolean firstLogin = response
				.getJSONObject("data")
				.getIntValue("fisrtLogin") == 1;
		// The true flag becomes the force-reload argument of refreshLoginView in MeFragment's
		// login listener, which also records is_login and this platform's name.
		EventCenter
				.getInstance()
				.publish(
						"notification:login",
						new Pair<String, Boolean>(
								platform.getName(),
								true));
		MeFragment.syncUserInfo(platform, jObj);
		MeFragment.clearLocalData(firstLogin);
		fragment
				.showToast("正在同步观看记录、关注、及剪辑信息");
		fragment.refreshLoginView(true);

		fragment.dismissLoading();
	}
}
