/*
 * Reads a stored string by key from the private "analytics_agent_header_" preferences file,
 * returning an empty string when the key is absent.
 */
package com.renvomex.videostore.service.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class AnalyticsPrefs {
    
    public static String getAnalyticsHeader(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("analytics_agent_header_", Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }
    
}
