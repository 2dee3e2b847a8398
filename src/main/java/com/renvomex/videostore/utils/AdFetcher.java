/*
 * Starts the splash-ad request. It reads the stored ad id, 0 when none is saved, builds the ad URL
 * from it, and queues a request whose reply goes to an AdResponseListener tied to this fetcher.
 */
package com.renvomex.videostore.utils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response.Listener;
import com.renvomex.videostore.SokuApp;

public final class AdFetcher {

	private Listener<JSONObject> responseListener;
	
	public AdFetcher() {
		this.responseListener = new AdResponseListener(this);
	}

	public final void fetch() {
		DebugLog.logError("AdFetch", "~ ~ ~ 开始请求广告");
		
		int cachedAdId = SokuApp.getIntPref("splashADID", 0);
		DebugLog.logError("AdFetch", "~ ~ ~ mCacheADID : " + cachedAdId);
		
		String uri = SokuApi.adImageUrl(cachedAdId);
		DebugLog.logError("AdFetch", "~ ~ ~ uri : " + uri);
		
		com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(uri, responseListener, null, (byte) 0);
		RequestManager.getInstance().addToQueue(request);
	}
}
