/*
 * Runnable that, when run, passes the activity and view holder captured at construction to
 * HotVideoAct.loadImage, so the load can be handed to whatever runs it.
 */
package com.renvomex.videostore.search;

class HotVideoAct$4 implements Runnable {
    final HotVideoAct activity;
    final HotVideoAct.HotVideoViewHolder viewHolder;
    
    HotVideoAct$4(final HotVideoAct activity, final HotVideoAct.HotVideoViewHolder viewHolder) {
        super();
        this.activity = activity;
        this.viewHolder = viewHolder;
    }
    
    @Override
    public void run() {
        HotVideoAct.loadImage(this.activity, this.viewHolder);
    }
}
