// Stand-in for the short-named retry policy of the HTTP library's app build: hands on to
// Volley's DefaultRetryPolicy with the given timeout.
package com.android.volley;

public class b extends DefaultRetryPolicy {
    public b(int timeoutMs) {
        super(timeoutMs, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }
}
