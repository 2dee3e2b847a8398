/*
 * Holds the widget's state in a single process-wide instance from getInstance: the tab shown, the
 * clip list, the download list and row bitmaps keyed by URL. Setters store the list they are given
 * without copying it, so caller and cache share one list object. Only instance creation and the
 * bitmap map are guarded by locks; the tab and list fields are read and written without one.
 */
package com.renvomex.videostore.widget;

import android.graphics.Bitmap;

import com.renvomex.videostore.entity.TenSecondsEntity;
import com.renvomex.videostore.service.download.DownloadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The widget's state, shared by its services: the tab shown (0 = ten-second clips, 1 = downloads),
 * the two lists and the row images. The services name the same state in three ways.
 */
public class WidgetDataCache {
    private static WidgetDataCache instance;

    /**
     * In getCount, 0 selects the clip list and any other value selects the download list.
     */
    private int type = 0;
    private List<TenSecondsEntity> tenSeconds = new ArrayList<TenSecondsEntity>();
    private List<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    /**
     * Synchronized so two threads asking at once for the first time still get the same instance.
     */
    public static synchronized WidgetDataCache getInstance() {
        if (instance == null) {
            instance = new WidgetDataCache();
        }
        return instance;
    }

    /**
     * Reads the same field as getCurrentTab and getDataType, so a write through either setter is
     * seen by all three getters.
     */
    public int getCurruntType() {
        return type;
    }

    public void setCurruntType(int type) {
        this.type = type;
    }

    public int getCurrentTab() {
        return type;
    }

    public void setCurrentTab(int tab) {
        this.type = tab;
    }

    public int getDataType() {
        return type;
    }

    public List<TenSecondsEntity> getTenSecondsDatas() {
        return tenSeconds;
    }

    /**
     * The list may be null; the getters then return null, while getCount reports 0 for that tab.
     */
    public void setTenSecondsDatas(List<TenSecondsEntity> list) {
        this.tenSeconds = list;
    }

    public List<TenSecondsEntity> getTensecondsEntitys() {
        return tenSeconds;
    }

    public void setTensecondsEntitys(List<TenSecondsEntity> list) {
        this.tenSeconds = list;
    }

    public List<TenSecondsEntity> getTenSeconds() {
        return tenSeconds;
    }

    public List<DownloadInfo> getDatas() {
        return downloads;
    }

    public void setDatas(List<DownloadInfo> list) {
        this.downloads = list;
    }

    public List<DownloadInfo> getDownloadedInfos() {
        return downloads;
    }

    public void setDownloadedInfos(List<DownloadInfo> list) {
        this.downloads = list;
    }

    public List<DownloadInfo> getDownloads() {
        return downloads;
    }

    /** Rows of the tab shown. */
    public int getCount() {
        // For example, tab 1 with five downloads gives 5, and tab 2 also counts downloads because
        // only 0 picks the clips.
        List<?> list = type == 0 ? tenSeconds : downloads;
        return list == null ? 0 : list.size();
    }

    public Bitmap getBitmap(String url) {
        // Locks on the map itself so that gets and puts from different threads do not race; a URL
        // not yet stored gives null.
        synchronized (bitmaps) {
            return bitmaps.get(url);
        }
    }

    public void putBitmap(String url, Bitmap bitmap) {
        synchronized (bitmaps) {
            bitmaps.put(url, bitmap);
        }
    }
}
