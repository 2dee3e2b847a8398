/*
 * Callback for the small bottom player view. onClose dismisses the activity's player, and
 * onStateChanged ignores the state it is given.
 */
package com.renvomex.videostore.search;

import com.renvomex.videostore.player.view.PluginSmallBottomView;

final class HotVideoAct$6 implements PluginSmallBottomView.Callback {
    final HotVideoAct activity;
    
    HotVideoAct$6(final HotVideoAct activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClose() {
        this.activity.dismissPlayer();
    }
    
    @Override
    public final void onStateChanged(final boolean state) {
    }
}
