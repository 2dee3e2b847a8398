// Stand-in for the ad SDK's sensor controller: no sensor listeners are registered.
package com.zalmefen.controller;

import android.content.Context;

import com.zalmefen.view.MraidView;

public class SensorController extends MraidController {
    public SensorController(MraidView view, Context context) {
        super(view, context);
    }

    public void stop() {
    }
}
