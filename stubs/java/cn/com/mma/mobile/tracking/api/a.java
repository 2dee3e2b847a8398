// Stand-in for the ad-exposure tracking SDK: keeps its settings, sends nothing.
package cn.com.mma.mobile.tracking.api;

import android.content.Context;

public class a {
    /** Debug logging. */
    public static boolean a_4;
    /** Location tracking. */
    public static boolean b_3;
    private static final a instance = new a();
    private Context context;

    public static a a() {
        return instance;
    }

    /** The context once initialised, else null. */
    public Object b() {
        return context;
    }

    /** Initialise with a config URL. */
    public void a(Context context, String configUrl) {
        this.context = context;
    }

    public void a(Context context) {
        this.context = context;
    }
}
