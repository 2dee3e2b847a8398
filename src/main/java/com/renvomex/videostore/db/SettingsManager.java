/*
 * Holds the user's playback, download and push preferences in memory and stores them as one JSON
 * object in an app-private file. The constructor loads that file, or writes the field defaults
 * when the file is absent, unparsable or empty. Most setters act only when the value changes: they
 * update the JSON and rewrite the file. For player and download options they also push the value
 * into SokuApp preferences and into Profile or DownloadManager. setPlayQuality pushes its mapping
 * to the player even when the value is unchanged. Getters return the in-memory fields without
 * reading the file.
 */
package com.renvomex.videostore.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.utils.FileUtils;
import com.youku.player.goplay.Profile;

import java.io.File;

public final class SettingsManager {
    private static final File settingFile = new File(SokuApp.getInstance().getFilesDir(), "setting.conifg");
    private static SettingsManager instance;
    /**
     * The field initialisers are the defaults that resetDefaults writes when no usable file
     * exists.
     */
    private boolean continuousPlay = true;
    private boolean dirty = false;
    private String downloadQuality = "高清";
    private boolean downloadOverMobile = false;
    private String playQuality = "高清";
    private boolean receivePush = true;
    /**
     * File form of the fields; every setter writes into it, so it must be non-null once the
     * constructor returns, and both constructor paths make sure of that.
     */
    private JSONObject settings;
    private boolean skipTitles = true;

    public static synchronized SettingsManager getInstance() {
        SettingsManager settingsManager;
        synchronized (SettingsManager.class) {
            if (instance == null) {
                instance = new SettingsManager();
            }
            settingsManager = instance;
        }
        return settingsManager;
    }

    private SettingsManager() {
        if (settingFile.exists()) {
            try {
                this.settings = JSON.parseObject(FileUtils.readFileToString(settingFile));
            } catch (JSONException e) {
                this.settings = null;
            }
            if (this.settings == null || this.settings.isEmpty()) {
                resetDefaults();
                return;
            }
            // Missing keys are not defaulted here: booleans read as false through getBooleanValue,
            // and the quality strings read as null.
            this.skipTitles = this.settings.getBooleanValue("skip_titles");
            this.continuousPlay = this.settings.getBooleanValue("continuous_play");
            this.playQuality = this.settings.getString("play_quality");
            this.downloadOverMobile = this.settings.getBooleanValue("download_mobile_network");
            this.downloadQuality = this.settings.getString("download_quality");
            this.receivePush = this.settings.getBooleanValue("receive_push");
            return;
        }
        resetDefaults();
    }

    public final boolean isSkipTitles() {
        return this.skipTitles;
    }

    public final void setSkipTitles(boolean skipTitles) {
        if (this.skipTitles != skipTitles) {
            this.skipTitles = skipTitles;
            this.settings.put("skip_titles", Boolean.valueOf(this.skipTitles));
            this.dirty = true;
            save();
            // The value is also copied to SokuApp under "skip_head" and applied to the player
            // right away through Profile.
            SokuApp.saveBoolean("skip_head", Boolean.valueOf(skipTitles));
            Profile.setSkipHeadAndTail(skipTitles);
        }
    }

    public final boolean isContinuousPlay() {
        return this.continuousPlay;
    }

    public final void setContinuousPlay(boolean continuousPlay) {
        if (this.continuousPlay != continuousPlay) {
            this.continuousPlay = continuousPlay;
            this.settings.put("continuous_play", Boolean.valueOf(this.continuousPlay));
            this.dirty = true;
            save();
            // On maps to play mode 1 and off maps to 2, both stored under "play_mode" and applied
            // to Profile.
            if (continuousPlay) {
                SokuApp.saveInt("play_mode", 1);
                Profile.setPlayMode(1);
                return;
            }
            SokuApp.saveInt("play_mode", 2);
            Profile.setPlayMode(2);
        }
    }

    public final String getPlayQuality() {
        return this.playQuality;
    }

    public final void setPlayQuality(String playQuality) {
        // The mapping runs before the change check, so every call applies it again: "超清" gives 0,
        // "高清" gives 1, and any other label, "标清" included, gives 2.
        if (playQuality.equals("超清")) {
            SokuApp.saveInt("video_quality", 0);
            Profile.videoQuality = 0;
        } else if (playQuality.equals("高清")) {
            SokuApp.saveInt("video_quality", 1);
            Profile.videoQuality = 1;
        } else {
            SokuApp.saveInt("video_quality", 2);
            Profile.videoQuality = 2;
        }
        // Only a changed label is stored and written to the file.
        if (!this.playQuality.equals(playQuality)) {
            this.playQuality = playQuality;
            this.settings.put("play_quality", this.playQuality);
            this.dirty = true;
            save();
        }
    }

    public final boolean isDownloadOverMobile() {
        return this.downloadOverMobile;
    }

    public final void setDownloadOverMobile(boolean downloadOverMobile) {
        if (this.downloadOverMobile != downloadOverMobile) {
            this.downloadOverMobile = downloadOverMobile;
            this.settings.put("download_mobile_network", Boolean.valueOf(this.downloadOverMobile));
            this.dirty = true;
            save();
            SokuApp.saveBoolean("allowCache3G", Boolean.valueOf(downloadOverMobile));
            DownloadManager.getInstance().setAllowCache3G(downloadOverMobile);
        }
    }

    public final String getDownloadQuality() {
        return this.downloadQuality;
    }

    public final void setDownloadQuality(String downloadQuality) {
        if (!this.downloadQuality.equals(downloadQuality)) {
            this.downloadQuality = downloadQuality;
            this.settings.put("download_quality", this.downloadQuality);
            this.dirty = true;
            save();
            // Only the three known labels change the download format: "超清" gives 7, "高清" gives 1
            // and "标清" gives 5. Any other label is still saved but leaves the format as it was.
            if ("超清".equals(downloadQuality)) {
                DownloadManager.getInstance().setDownloadFormat(7);
            } else if ("高清".equals(downloadQuality)) {
                DownloadManager.getInstance().setDownloadFormat(1);
            } else if ("标清".equals(downloadQuality)) {
                DownloadManager.getInstance().setDownloadFormat(5);
            }
        }
    }

    public final boolean isReceivePush() {
        return this.receivePush;
    }

    public final void setReceivePush(boolean receivePush) {
        if (this.receivePush != receivePush) {
            this.receivePush = receivePush;
            this.settings.put("receive_push", Boolean.valueOf(this.receivePush));
            this.dirty = true;
            save();
        }
    }

    /**
     * Builds a new object from the current field values, which in the constructor are still the
     * initialisers, and writes it out at once so the next launch finds a file.
     */
    private void resetDefaults() {
        this.settings = new JSONObject(16);
        this.settings.put("skip_titles", Boolean.valueOf(this.skipTitles));
        this.settings.put("continuous_play", Boolean.valueOf(this.continuousPlay));
        this.settings.put("play_quality", this.playQuality);
        this.settings.put("download_mobile_network", Boolean.valueOf(this.downloadOverMobile));
        this.settings.put("download_quality", this.downloadQuality);
        this.settings.put("receive_push", Boolean.valueOf(this.receivePush));
        saveToFile(this.settings);
    }

    private void save() {
        saveToFile(this.settings);
    }

    /**
     * Writes the full JSON text to the settings file on every save and then clears dirty; a null
     * argument writes nothing.
     */
    private void saveToFile(JSONObject settings) {
        if (settings != null) {
            this.settings = settings;
            FileUtils.writeFile(settingFile, settings.toJSONString());
            if (this.dirty) {
                this.dirty = false;
            }
        }
    }
}
