/*
 * Runs background upkeep whenever this receiver gets a broadcast. With Wi-Fi connected it cleans
 * up stale photo-edit files. With any network available it resyncs server time, the photo cache,
 * play history and collections, then refreshes the user in MeFragment. The two checks are
 * independent, so both parts can run on one broadcast.
 */
package com.renvomex.videostore.service.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.PhotoCacheSync;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.photoedit.PhotoEditUtil;

public class DeviceChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
        if (CommonUtil.isWifiConnected()) {
            PhotoEditUtil.cleanupStaleFiles();
        }

        if (CommonUtil.isNetworkAvailable()) {
            SokuApp.syncServerTime(false);

            PhotoCacheSync.syncIfStale();
            PlayHistoryDb.syncHistoryIfStale();
            CollectionDao.syncIfStale();

            MeFragment.refreshUser();
        }
    }
}
