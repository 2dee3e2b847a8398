package com.renvomex.videostore.search;

import android.icu.text.Transliterator;

/**
 * Turns search words into pinyin, so the search history can be indexed by first letter. Also
 * known to its callers as the search-history helper.
 */
public final class PinyinFormatter {
    private static PinyinFormatter instance;
    private final Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");

    public static synchronized PinyinFormatter getInstance() {
        if (instance == null) {
            instance = new PinyinFormatter();
        }
        return instance;
    }

    /**
     * Chinese characters become toneless pinyin, e.g. "电影" gives "dian ying"; other text stays
     * as it is.
     */
    public synchronized String toPinyin(String text) {
        return transliterator.transliterate(text);
    }
}
