// Stand-in for the ad SDK's rich-media (MRAID) web view: a plain WebView that runs injected script.
package com.zalmefen.view;

import android.content.Context;
import android.webkit.WebView;

public class MraidView extends WebView {
    public MraidView(Context context) {
        super(context);
    }

    public int getLocationX() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location[0];
    }

    public int getLocationY() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location[1];
    }

    public void injectJs(String script) {
        loadUrl("javascript:" + script);
    }
}
