/*
 * Click listener that asks the activity passed to its constructor to refresh.
 */
package com.renvomex.videostore.search;

import android.view.View;

final class HotVideoAct$2 implements View.OnClickListener {
    final HotVideoAct activity;
    
    HotVideoAct$2(final HotVideoAct activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        this.activity.refresh();
    }
}
