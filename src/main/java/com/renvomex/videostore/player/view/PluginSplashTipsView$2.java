package com.renvomex.videostore.player.view;

/**
 * Runnable that starts the outer view's splash animation when run.
 */
class PluginSplashTipsView$2 implements Runnable {

    final PluginSplashTipsView outer;

    PluginSplashTipsView$2(PluginSplashTipsView pluginsplashtipsview) {
        outer = pluginsplashtipsview;
    }

    public void run() {
        outer.startSplashAnimation();
    }
}
