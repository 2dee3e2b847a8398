// Stand-in for the maker's player SDK class: the player's playback preferences.
package com.youku.player.goplay;

public class Profile {

    /** Preferred quality: 0 super, 1 high, 2 standard, 4 1080p. */
    public static int videoQuality = 2;

    private static boolean skipHeadAndTail = false;
    private static int playMode;

    public static boolean isSkipHeadAndTail() {
        return skipHeadAndTail;
    }

    public static void setSkipHeadAndTail(boolean skip) {
        skipHeadAndTail = skip;
    }

    public static void setPlayMode(int mode) {
        playMode = mode;
    }
}
