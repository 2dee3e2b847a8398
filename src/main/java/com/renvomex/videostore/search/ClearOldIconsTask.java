/*
 * Runnable that removes, from the icon subdirectory of an IconCache's iconDir, only the files
 * IconCache.OldFileFilter accepts: those whose last-modified time is more than seven days from
 * now. It turns reads and writes off on the cache during the sweep and restores both in finally,
 * including on the early return.
 */
package com.renvomex.videostore.search;

import java.io.File;

class ClearOldIconsTask implements Runnable {
    final IconCache cache;

    ClearOldIconsTask(IconCache context) {
        this.cache = context;
    }

    public void run() {
        IconCache iconCache = this.cache;
        iconCache.writable = false;
        iconCache.readable = false;
        try {
            // OldFileFilter is an inner class, so it needs an enclosing IconCache instance,
            // supplied here with cache.new.
            IconCache.OldFileFilter filter = this.cache.new OldFileFilter();
            File iconDir = new File(this.cache.iconDir, "icon");
            if (IconCache.isDirUsable(iconDir)) {
                File[] fileListPre = iconDir.listFiles(filter);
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
