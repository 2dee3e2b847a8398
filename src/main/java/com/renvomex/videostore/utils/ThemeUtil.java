/*
 * Maps a theme number to resources. index turns any out-of-range theme into 0, and isLight, true
 * only for theme 3, selects the dark back icon and dark title color.
 */
package com.renvomex.videostore.utils;

import android.content.Context;

import com.renvomex.videostore.R;

/**
 * 主题（0-3）对应的标题栏背景、返回图标和标题颜色。主题3是浅色标题栏，用深色图标和文字。
 */
public final class ThemeUtil {

	private static final int[] BARS = { R.color.theme_bar_0, R.color.theme_bar_1, R.color.theme_bar_2,
			R.color.theme_bar_3 };

	private static int index(int theme) {
		// For example, theme -1 or 7 gets exactly the resources of theme 0.
		return theme >= 0 && theme < BARS.length ? theme : 0;
	}

	private static boolean isLight(int theme) {
		return index(theme) == 3;
	}

	public static int getActionBarBackground(int theme) {
		return BARS[index(theme)];
	}

	public static int getBackIcon(int theme) {
		return isLight(theme) ? R.drawable.theme_back_dark : R.drawable.theme_back_light;
	}

	public static int getTitleColor(Context context, int theme) {
		return context.getResources().getColor(isLight(theme) ? R.color.theme_title_dark : R.color.theme_title_light);
	}

	public static int getTextColor(Context context, int theme) {
		return getTitleColor(context, theme);
	}

}
