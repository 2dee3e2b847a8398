// Stand-in for the maker's player SDK class (third-party audience-measurement wrapper): no
// measurement service is reached, so the end of a video view is not reported anywhere.
package com.youku.statistics;

import android.content.Context;

public class IRVideoWrapper {

    public static void videoEnd(Context context) {
    }
}
