// Stand-in for the maker's player SDK class (one-off ad statistics): there is no statistics
// service, so nothing is sent.
package com.youku.player.util;

import android.content.Context;

public class DisposableStatsUtils {

    public static void disposeAdLoss(Context context, int step, String session, String type) {
    }
}
