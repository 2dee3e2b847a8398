package com.renvomex.videostore.search;

/**
 * Null-safe string helpers for the search screens.
 */
public final class TextUtil {

    /**
     * Trims the string; null gives "".
     */
    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
