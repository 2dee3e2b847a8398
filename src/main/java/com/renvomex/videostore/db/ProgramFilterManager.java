/*
 * Keeps a server-provided rule set that decides whether a category or a show is hidden. The
 * constructor restores the last rule set from private preferences. refreshFilter fetches a new one
 * and replaces both the cache and the in-memory filter only when the response has changed.
 * isFiltered checks queries against whatever filter is current, and with no cached or fetched
 * rules nothing is filtered.
 */
package com.renvomex.videostore.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.entity.CloseConfig;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;

import java.util.Iterator;

public final class ProgramFilterManager {
    private static final String TAG = ProgramFilterManager.class.getSimpleName();
    private static ProgramFilterManager instance;
    /**
     * Null until rules are loaded from preferences or the network; isFiltered treats null as no
     * filtering.
     */
    private CloseConfig filter;
    private SharedPreferences preferences = SokuApp.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE);

    public static synchronized ProgramFilterManager getInstance() {
        if (instance == null) {
            instance = new ProgramFilterManager();
        }
        return instance;
    }

    private ProgramFilterManager() {
        String data = preferences.getString("program_filter", null);
        // The stored value is the whole server response saved by refreshFilter, so it is parsed
        // with the same CloseConfig.fromJson call.
        if (!TextUtils.isEmpty(data)) {
            JSONObject json = JSON.parseObject(data);
            if (json != null) {
                filter = CloseConfig.fromJson(json);
            }
        }
    }

    public final void refreshFilter() {
        com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.showPlayRuleUrl(),
                new com.android.volley.Response.Listener() {
            @Override
            public final void onResponse(Object response) {
                JSONObject json = (JSONObject) response;
                // Only a response with both keys and code 1 is used; any other response leaves the
                // previous filter in place.
                if (json != null && json.containsKey("code") && json.containsKey("data") && json.getIntValue("code") == 1) {
                    String oldMd5 = preferences.getString("program_filter_md5", "");
                    String data = json.toString();
                    // The hash of the full response text is compared with the stored one, so an
                    // identical response skips both the preference write and the reparse.
                    String newMd5 = CommonUtil.md5(data);
                    if (!TextUtils.equals(oldMd5, newMd5)) {
                        // Hash and data are written in one commit before the in-memory filter is
                        // swapped.
                        preferences.edit().putString("program_filter_md5", newMd5).putString("program_filter", data).commit();
                        filter = CloseConfig.fromJson(json);
                    }
                }
            }
        }, null, (byte) 0);
        request.q();
        RequestManager.getInstance().addToQueue(request);
    }

    // closeAll: 1 filters nothing, 2 filters everything, 0 filters by category and show ids
    public final boolean isFiltered(int cateId, long videoId) {
        if (filter == null) {
            return false;
        }
        if (filter.closeAll == 1) {
            return false;
        }
        if (filter.closeAll == 2) {
            return true;
        }
        // Any closeAll value other than 0, 1 or 2 also filters nothing.
        if (filter.closeAll != 0) {
            return false;
        }
        // Example: with closeAll 0 and closeCateIds [3], cateId 3 returns true here without
        // checking show ids. cateId 4, with a videoId not in closeShowIds, falls through to false.
        if (filter.closeCateIds.size() > 0) {
            for (Integer intValue : filter.closeCateIds) {
                if (cateId == intValue.intValue()) {
                    return true;
                }
            }
        }
        if (filter.closeShowIds.size() <= 0) {
            return false;
        }
        for (Long longValue : filter.closeShowIds) {
            if (videoId == longValue.longValue()) {
                return true;
            }
        }
        return false;
    }
}
