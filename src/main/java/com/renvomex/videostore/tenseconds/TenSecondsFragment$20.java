package com.renvomex.videostore.tenseconds;

import com.melnykov.fab.c;

final class TenSecondsFragment$20 implements c {
    final TenSecondsFragment this$0;

    TenSecondsFragment$20(TenSecondsFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * Only writes fabVisible. The scroll listener reads it to choose which row to snap to.
     */
    public final void a() {
        this.this$0.fabVisible = false;
    }

    /**
     * Sets fabVisible, so the next idle scroll anchors on the last visible row instead of the
     * first.
     */
    public final void b() {
        this.this$0.fabVisible = true;
    }
}
