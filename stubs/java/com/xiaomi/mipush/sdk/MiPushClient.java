// Stand-in for the push SDK's client: the aliases set on this device are kept in memory.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {
    private static final Set<String> aliases = new LinkedHashSet<String>();

    /** Sets an alias. */
    public static synchronized void a(Context context, String alias) {
        aliases.add(alias);
    }

    /** Unsets an alias. */
    public static synchronized void b(Context context, String alias) {
        aliases.remove(alias);
    }

    /** All aliases set. */
    public static synchronized List<String> b(Context context) {
        return new ArrayList<String>(aliases);
    }
}
