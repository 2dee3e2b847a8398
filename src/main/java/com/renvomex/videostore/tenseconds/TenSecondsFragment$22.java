package com.renvomex.videostore.tenseconds;

import android.view.View;

final class TenSecondsFragment$22 implements View.OnClickListener {
    final TenSecondsFragment this$0;

    TenSecondsFragment$22(TenSecondsFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * Delegates to the fragment and passes nothing from the click.
     */
    public final void onClick(View view) {
        this.this$0.closePanel();
    }
}
