/*
 * Keeps the activity's fabVisible flag in step with two callbacks: a() clears it and b() sets it;
 * HotVideoAct$3 reads the flag when a scroll stops.
 */
package com.renvomex.videostore.search;

final class HotVideoAct$1 implements com.melnykov.fab.c {
    final HotVideoAct activity;
    
    HotVideoAct$1(final HotVideoAct activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void a() {
        this.activity.fabVisible = false;
    }
    
    @Override
    public final void b() {
        this.activity.fabVisible = true;
    }
}
