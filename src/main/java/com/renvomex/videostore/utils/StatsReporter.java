/*
 * Sends one usage-statistics report per call as an HTTP GET. sendSokuAppStats gathers the device
 * GUID, the logged-in platform user, the stored gender and the current time, adds the caller's
 * values as query parameters, and hands the request to RequestManager's queue. Both listeners do
 * nothing, so the outcome of the request is never seen by the app. A shared instance is created
 * when the class loads.
 */
package com.renvomex.videostore.utils;

import android.net.Uri;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.GenderManager;
import com.renvomex.videostore.fragment.MeFragment;
import com.youku.analytics.utils.Tools;

public final class StatsReporter {

    /**
     * Created eagerly when the class loads; the class has no other state to initialise.
     */
    public static StatsReporter instance = new StatsReporter();

    /**
     * Empty on purpose of the shown code: responses are discarded, so the report is
     * fire-and-forget.
     */
    private com.android.volley.Response.Listener<JSONObject> responseListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(JSONObject jsonObject) {
        }
	};

    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public final void onErrorResponse(com.android.volley.VolleyError error) {
        }
	};
	
	public void sendSokuAppStats(int caller, int isOpt, double screenScale, String desc,
			int grade, int vc, int finger, int isAllowRemovableSd, int sdCanInstalled, int hasRootAuth,
			  String gameId, int isOptNew) {
        String g1 = Tools.getGUID(SokuApp.appContext);
        Platform p = MeFragment.getLoggedPlatform();
        String ouId = null;
        if (p != null) {
            // The user id combines the platform id and the platform's stored user id, e.g.
            // 7_12345; with no logged-in platform ouId stays null and the u parameter carries the
            // text null.
            ouId = p.getId() + "_" + p.getDb().getUserId();
        }
		int gender = GenderManager.getInstance().getGender();
		long t2 = System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();	
        // Values are appended as their string forms; desc and gameId are URL encoded before
        // they reach the query.
        sb.append(SokuApi.host("http://stats.example")).append("/app");
        sb.append("?l=");
        sb.append(caller);
        sb.append("&g1=");
        sb.append(g1);
        sb.append("&u=");
        sb.append(ouId);
        sb.append("&ge=");
        sb.append(gender);
        sb.append("&h=");
        sb.append(isOpt);
        sb.append("&w=");
        // A double is appended in Java's default form, e.g. 1.5 becomes w=1.5.
        sb.append(screenScale);
        sb.append("&v=");
        sb.append(Uri.encode(desc));
        sb.append("&sl=");
        sb.append(grade);
        sb.append("&vc=");
        sb.append(vc);
        sb.append("&f=");
        sb.append(finger);
        sb.append("&r=");
        sb.append(isAllowRemovableSd);
        sb.append("&st=");
        sb.append(sdCanInstalled);
        sb.append("&t2=");
        // Milliseconds since the epoch at the moment of building, e.g. t2=1700000000000.
        sb.append(t2);
        sb.append("&hl=");
        sb.append(hasRootAuth);
        sb.append("&ext=");
        sb.append((String) null);
        sb.append("&v2=");
        sb.append(Uri.encode(gameId));
        sb.append("&av=");
        sb.append(AppInfo.versionName);
        sb.append("&h2=");
        sb.append(isOptNew);
        
        String url = sb.toString();

        com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(url, responseListener, errorListener, (byte) 0);
        request.q();
		// The request is only enqueued here; any reply or error reaches the two empty listeners
		// above, so the caller gets no result.
		RequestManager.getInstance().addToQueue(request);
	}

}
