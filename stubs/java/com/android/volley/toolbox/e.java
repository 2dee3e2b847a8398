// Stand-in for the second short-named JSON request of the HTTP library's app build: the same
// fastjson GET request.
package com.android.volley.toolbox;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;

public class e extends d {
    public e(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, byte unused) {
        super(url, listener, errorListener, unused);
    }

    /** Low priority. */
    public void s() {
        q();
    }
}
