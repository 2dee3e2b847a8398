/*
 * Blurs a bitmap in place with a separable box filter of radius 12. The pixels are copied out,
 * blurred along rows into a scratch array, then blurred along columns back into the first array
 * and written into the bitmap. Each output channel, alpha included, is the integer mean of a
 * 25-pixel window.
 */
package com.renvomex.videostore.utils;

import android.graphics.Bitmap;

/**
 * 模糊图片：对可修改的位图做两遍（横向、纵向）盒式模糊，结果写回原位图并返回它。
 */
public final class ImageBlur {

	private static final int RADIUS = 12;

	public static Bitmap blur(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		boxBlur(pixels, temp, w, h, 1, w);
		// Column pass: len h with step w walks down a column, and lineStep 1 moves to the next
		// column; it reads the row-blurred temp array.
		boxBlur(temp, pixels, h, w, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 沿一个方向模糊：lines条线，每条len个像素，线内相邻像素下标差step，相邻线的起点差lineStep。
	 * 超出边缘的像素取边缘像素的值。
	 */
	private static void boxBlur(int[] src, int[] dst, int len, int lines, int step, int lineStep) {
		int window = RADIUS * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int i = -RADIUS; i <= RADIUS; i++) {
				int p = src[start + clamp(i, len) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
				// The window slides by dropping pixel i-RADIUS and adding pixel i+RADIUS+1. At i=0
				// the window covers -12..12, so the first pixel is counted 13 times.
				int out = src[start + clamp(i - RADIUS, len) * step];
				int in = src[start + clamp(i + RADIUS + 1, len) * step];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int len) {
		return i < 0 ? 0 : (i >= len ? len - 1 : i);
	}

}
