/*
 * Reads and writes the theme index and the rewind step through SokuApp's integer preferences,
 * using one lazily created shared instance. getThemeId and getCurrentTheme are aliases for
 * getThemeIndex, which defaults to 0. Download quality is just passed through to SettingsManager.
 */
package com.renvomex.videostore.db;

import com.renvomex.videostore.SokuApp;

/**
 * 界面主题（0-3）和快退/快进步长（秒）的设置；下载清晰度由SettingsManager保存。
 */
public final class ThemeManager {

	private static final String KEY_THEME = "theme_index";
	private static final String KEY_GO_BACK_SPEED = "go_back_speed";

	private static ThemeManager instance;

	/**
	 * Synchronized so that threads calling at the same time cannot create two instances.
	 */
	public static synchronized ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	private ThemeManager() {
	}

	public int getThemeIndex() {
		return SokuApp.getIntPref(KEY_THEME, 0);
	}

	public int getThemeId() {
		return getThemeIndex();
	}

	public int getCurrentTheme() {
		return getThemeIndex();
	}

	public void setThemeIndex(int index) {
		SokuApp.saveInt(KEY_THEME, index);
	}

	public String getDownloadQuality() {
		return SettingsManager.getInstance().getDownloadQuality();
	}

	public void setDownloadQuality(String quality) {
		SettingsManager.getInstance().setDownloadQuality(quality);
	}

	/** 默认10秒 */
	public int getGoBackSpeed() {
		return SokuApp.getIntPref(KEY_GO_BACK_SPEED, 10);
	}

	public void setGoBackSpeed(int seconds) {
		SokuApp.saveInt(KEY_GO_BACK_SPEED, seconds);
	}

}
