package com.renvomex.videostore.tenseconds;

class TenSecondsFragment$17$1 implements Runnable {
    final TenSecondsFragment$17 this$1;

    TenSecondsFragment$17$1(TenSecondsFragment$17 this$1) {
        this.this$1 = this$1;
    }

    public void run() {
        // Reaches the fragment through the enclosing listener and reloads its list whenever this
        // runnable runs.
        this.this$1.this$0.refreshList();
    }
}
