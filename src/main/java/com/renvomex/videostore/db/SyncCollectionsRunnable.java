/*
 * Queues every local collection into CollectionSyncDao for the logged-in platform, then pushes all
 * pending records; CollectionDao.syncCollections(true) runs it on the executor.
 */
package com.renvomex.videostore.db;

import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.fragment.MeFragment;

final class SyncCollectionsRunnable implements Runnable {
    public final void run() {
        for (CollectionEntity entity : CollectionDao.getAllCollections()) {
            CollectionSyncDao.save(entity, MeFragment.getLoggedPlatform(), 0);
        }
        CollectionSyncDao.syncPending();
    }
}
