package com.renvomex.videostore.tenseconds;

import android.view.View;

final class TenSecondsFragment$4 implements View.OnClickListener {
    final TenSecondsFragment this$0;

    TenSecondsFragment$4(TenSecondsFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * Hides the overlay with the same animation its own cancel button uses.
     */
    public final void onClick(View view) {
        this.this$0.moreView.hide();
    }
}
