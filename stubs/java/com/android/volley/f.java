// Stand-in for the short-named Response of the HTTP library's app build: its listener types,
// which are Volley's own listeners under short method names.
package com.android.volley;

public final class f {
    /** Error listener: implement a() or a(VolleyError). */
    public interface a extends Response.ErrorListener {
        default void a() {
        }

        default void a(VolleyError error) {
            a();
        }

        @Override
        default void onErrorResponse(VolleyError error) {
            a(error);
        }
    }

    /** Response listener. */
    public interface b<T> extends Response.Listener<T> {
        void a(T response);

        @Override
        default void onResponse(T response) {
            a(response);
        }
    }
}
