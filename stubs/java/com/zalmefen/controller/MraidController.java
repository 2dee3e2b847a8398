// Stand-in for the ad SDK's base of the script-bridge controllers.
package com.zalmefen.controller;

import android.content.Context;

import com.zalmefen.view.MraidView;

public abstract class MraidController {
    protected MraidView view;
    protected Context context;

    public MraidController(MraidView view, Context context) {
        this.view = view;
        this.context = context;
    }
}
