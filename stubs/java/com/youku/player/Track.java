// Stand-in for the maker's player SDK class (play tracking): there is no tracking service, so
// only the language-change flag is kept.
package com.youku.player;

import android.content.Context;

public class Track {

    public static boolean mIsChangingLanguage = false;

    public static void pause() {
    }

    public static void pauseForIRVideo(Context context) {
    }
}
