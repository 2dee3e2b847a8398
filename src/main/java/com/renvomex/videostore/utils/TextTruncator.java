/*
 * Adds half-width units char by char and cuts the string before the first char that exceeds the
 * limit.
 */
package com.renvomex.videostore.utils;

/**
 * 按显示宽度截断文字：全角字符占1格，0-255的字符占半格（与VideoUtils.getDisplayLength相同）。
 */
public final class TextTruncator {

	/**
	 * 返回不超过maxWidth格的前缀；text为null时返回空串
	 */
	public static CharSequence truncate(String text, int maxWidth) {
		if (text == null) {
			return "";
		}
		int halves = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			halves += c <= 255 ? 1 : 2;
			// With maxWidth 2 and "ab中文", 文 brings the total to 6 halves, so "ab中" is returned.
			if (halves > maxWidth * 2) {
				return text.substring(0, i);
			}
		}
		return text;
	}

}
