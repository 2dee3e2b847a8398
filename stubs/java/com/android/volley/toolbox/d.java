// Stand-in for the short-named JSON request of the HTTP library's app build: a Volley GET
// request whose answer is parsed into a fastjson JSONObject.
package com.android.volley.toolbox;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class d extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> headers = new HashMap<String, String>();
    private Priority priority = Priority.NORMAL;

    public d(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, byte unused) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    /** Runs after the screens' requests: low priority. */
    public void q() {
        priority = Priority.LOW;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(JSON.parseObject(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
