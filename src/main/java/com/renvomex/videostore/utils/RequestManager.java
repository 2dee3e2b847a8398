/*
 * Keeps one Volley request queue for the whole process, built from the SokuApp instance on the
 * first getInstance call. Requests sent through addToQueue, add or addRequest get the app's
 * User-Agent header, caching turned off and a 5000 ms timeout with Volley's default retry count
 * and backoff before being queued; cancel accepts null.
 */
package com.renvomex.videostore.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.renvomex.videostore.SokuApp;

public final class RequestManager {

    private static RequestManager instance;

    protected RequestQueue requestQueue;

    private RequestManager() {
        requestQueue = Volley.newRequestQueue(SokuApp.getInstance());
    }

    /**
     * Synchronized so that concurrent first calls build only one queue.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public final <T> Request<T> addToQueue(Request<T> request) {
        try {
            request.getHeaders().put("User-Agent", AppInfo.userAgent);
        } catch (AuthFailureError exception) {
            // headers unavailable; the request goes out without the user agent
        }
        // With caching off, Volley neither answers this request from its disk cache nor stores the
        // response there.
        request.setShouldCache(false);
        // Every request queued here gets its own retry policy object.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley's add returns the same request, so callers can keep it and later pass it to
        // cancel.
        return requestQueue.add(request);
    }

    public final <T> Request<T> add(Request<T> request) {
        return addToQueue(request);
    }

    public final <T> Request<T> addRequest(Request<T> request) {
        return addToQueue(request);
    }

    public final void cancel(Request<?> request) {
        if (request != null) {
            request.cancel();
        }
    }

}
