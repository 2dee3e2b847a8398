// Stand-in for the ad SDK's asset controller: ads here have no assets to fetch.
package com.zalmefen.controller;

import android.content.Context;

import com.zalmefen.view.MraidView;

public class AssetsController extends MraidController {
    public AssetsController(MraidView view, Context context) {
        super(view, context);
    }

    public void load() {
    }

    public void unload() {
    }
}
