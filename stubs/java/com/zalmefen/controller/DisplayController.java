// Stand-in for the ad SDK's display controller: reports sizes as script object literals.
package com.zalmefen.controller;

import android.content.Context;
import android.util.DisplayMetrics;

import com.zalmefen.view.MraidView;

public class DisplayController extends MraidController {
    private int width = -1;
    private int height = -1;

    public DisplayController(MraidView view, Context context) {
        super(view, context);
    }

    private static String size(int w, int h) {
        return "{ width: " + w + ", height: " + h + " }";
    }

    public String getSize() {
        return size(view.getWidth(), view.getHeight());
    }

    public String getMaxSize() {
        return width >= 0 ? size(width, height) : getScreenSize();
    }

    public String getScreenSize() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return size(metrics.widthPixels, metrics.heightPixels);
    }

    public String getOrientation() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels > metrics.heightPixels ? "90" : "0";
    }

    public void setDisplaySize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void reset() {
        width = height = -1;
    }
}
