// Stand-in for the ad SDK's location controller: location is never offered to ads.
package com.zalmefen.controller;

import android.content.Context;

import com.zalmefen.view.MraidView;

public class LocationController extends MraidController {
    public LocationController(MraidView view, Context context) {
        super(view, context);
    }

    public boolean isLocationEnabled() {
        return false;
    }

    public void stop() {
    }
}
