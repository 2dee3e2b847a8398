/*
 * Receives third-party platform login results from ShareSDK. When the user-info action completes,
 * it posts the helper's completion runnable to the helper's handler. It then queues a Volley
 * request to the account login URL built from the platform id and user id, with
 * LoginResponseListener and LoginErrorListener handling the outcome. Errors post a failure toast,
 * and cancels do nothing.
 */
package com.renvomex.videostore.utils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

final class ShareLoginListener implements PlatformActionListener {

	LoginHelper loginHelper;

	@Override
	public final void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Completions of any other action are ignored.
		if (action == Platform.ACTION_USER_INFOR) {
			// Posting runs the completion runnable on the handler's thread rather than on the SDK
			// callback thread.
			loginHelper.handler.post(loginHelper.completeRunnable);

			// The raw result map becomes the profile JSON that LoginResponseListener passes to
			// syncUserInfo on success.
			JSONObject userInfo = new JSONObject(res);
			String loginUrl = SokuApi.accountLoginUrl(platform.getId(), platform.getDb().getUserId());
			com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(loginUrl,
					new LoginResponseListener(loginHelper, platform, userInfo),
					new LoginErrorListener(loginHelper), (byte) 0);
			RequestManager.getInstance().addToQueue(request);
		}
	}

	@Override
	public final void onError(Platform platform, int action, Throwable t) {
		// Posted so the toast is shown on the handler's thread.
		loginHelper.handler.post(new ShowLoginFailedRunnable(this));
	}

	@Override
	public final void onCancel(Platform platform, int action) {
	}

}
