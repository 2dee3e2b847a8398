// Stand-in for the ad SDK's network controller: reports the active connection type.
package com.zalmefen.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalmefen.view.MraidView;

public class NetworkController extends MraidController {
    public NetworkController(MraidView view, Context context) {
        super(view, context);
    }

    public String getNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "offline";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cell";
    }

    public void stop() {
    }
}
