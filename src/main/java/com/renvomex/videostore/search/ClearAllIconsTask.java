/*
 * Runnable that empties the icon subdirectory of an IconCache's iconDir, trying to delete each
 * entry listFiles returns. While it runs, both cache flags are false, so saveBitmap, loadBitmap
 * and hasBitmap return early; the finally block turns them back on even after the empty-directory
 * return or an exception.
 */
package com.renvomex.videostore.search;

import java.io.File;

/**
 * Clear all icons
 */
class ClearAllIconsTask implements Runnable {
    final IconCache cache;

    ClearAllIconsTask(IconCache context) {
        this.cache = context;
    }

    public void run() {
        IconCache iconCache = this.cache;
        iconCache.writable = false;
        iconCache.readable = false;
        try {
            File iconDir = new File(this.cache.iconDir, "icon");
            if (IconCache.isDirUsable(iconDir)) {
                File[] fileListPre = iconDir.listFiles();
                if (fileListPre == null || fileListPre.length == 0) {
                    return;
                }
                int len = fileListPre.length;
                for (int i = 0; i < len; i++) {
                    fileListPre[i].delete();
                }
            }
        } catch (Exception e) {
            // ignored
        } finally {
            iconCache = this.cache;
            iconCache.writable = true;
            iconCache.readable = true;
        }
    }
}
