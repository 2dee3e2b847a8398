/*
 * Comparator that SyncResponseListener uses to order FavoriteFolder items by lastVideoTime within
 * each group.
 */
package com.renvomex.videostore.db;

import com.renvomex.videostore.entity.FavoriteFolder;

import java.util.Comparator;

final class LastTimeComparator implements Comparator {
    /**
     * Holds the listener that created it; compare does not use it.
     */
    final SyncResponseListener owner;

    LastTimeComparator(SyncResponseListener owner) {
        this.owner = owner;
    }
    
    /**
     * Sorts ascending by lastVideoTime. Ties return 0.
     */
    public final int compare(Object lhs, Object rhs) {
    	FavoriteFolder o1 = (FavoriteFolder) lhs;
    	FavoriteFolder o2 = (FavoriteFolder) rhs;
    	return o1.lastVideoTime > o2.lastVideoTime ? 1 : (o1.lastVideoTime < o2.lastVideoTime ? -1 : 0);
    }
}
