package com.renvomex.videostore.act;

import com.renvomex.videostore.R;

/**
 * Shows the add-to-collection success toast through the owning activity when run.
 */
class SmallScreenAct$20 implements Runnable {
    final SmallScreenAct owner;

    SmallScreenAct$20(SmallScreenAct act) {
        this.owner = act;
    }

    @Override
    public void run() {
        this.owner.showToastResource(R.string.toast_collection_add_success);
    }
}
