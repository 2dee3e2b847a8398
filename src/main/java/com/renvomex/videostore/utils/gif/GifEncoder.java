/*
 * Emits a GIF89a stream across calls that share out, the canvas size, delay and headerWritten. The
 * first addFrame after init writes the screen header and a looping extension. Each addFrame then
 * writes a control extension with the current delay, a descriptor with a local table from
 * quantize, and the indices compressed by LzwWriter. finish writes the trailer only if a header
 * was written.
 */
package com.renvomex.videostore.utils.gif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 动画GIF编码：start(输出流)，init()，setDelay(毫秒)，逐帧addFrame，最后finish()。
 * 画布大小取第一帧，其他尺寸的帧缩放到画布大小；无限循环播放。
 * 每帧用自己的256色表：按每通道5位统计颜色，取出现最多的256种（取其平均色），
 * 其余颜色映射到最接近的一种；图像数据用GIF的变长LZW编码。
 */
public class GifEncoder {

	private OutputStream out;
	private int width;
	private int height;
	private int delay;
	private boolean headerWritten;

	public void start(OutputStream os) {
		out = os;
	}

	/** 开始新的一组帧：下一帧决定画布大小并写出文件头 */
	public void init() {
		headerWritten = false;
		width = 0;
		height = 0;
	}

	/** 每帧显示时间（毫秒），GIF以1/100秒为单位 */
	public void setDelay(int ms) {
		// 45 ms gives 4.5, which rounds to 5 hundredths; anything below 5 ms gives 0.
		delay = Math.round(ms / 10f);
	}

	public void addFrame(Bitmap frame) throws IOException {
		if (!headerWritten) {
			width = frame.getWidth();
			height = frame.getHeight();
			writeHeader();
			headerWritten = true;
		}
		Bitmap image = frame;
		if (frame.getWidth() != width || frame.getHeight() != height) {
			// The scaled copy is temporary and is recycled once its pixels are copied; the
			// caller's frame is not recycled here.
			image = Bitmap.createScaledBitmap(frame, width, height, true);
		}
		int[] pixels = new int[width * height];
		image.getPixels(pixels, 0, width, 0, 0, width, height);
		if (image != frame) {
			image.recycle();
		}
		byte[] palette = new byte[256 * 3];
		byte[] indexed = quantize(pixels, palette);

		// 图形控制扩展：显示时间
		out.write(0x21);
		out.write(0xF9);
		out.write(4);
		out.write(0);
		writeShort(delay);
		out.write(0);
		out.write(0);
		// 图像描述符，带256色的局部颜色表
		out.write(0x2C);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		// 0x80 flags a local color table, and 7 means 2^(7+1) = 256 entries, so all 768 palette
		// bytes are written even when fewer colors were found.
		out.write(0x80 | 7);
		out.write(palette);
		out.write(8);
		new LzwWriter(out).write(indexed);
	}

	public void finish() throws IOException {
		if (headerWritten) {
			out.write(0x3B);
		}
		out.flush();
	}

	private void writeHeader() throws IOException {
		out.write(new byte[] { 'G', 'I', 'F', '8', '9', 'a' });
		writeShort(width);
		writeShort(height);
		out.write(0x70); // 无全局颜色表，每通道8位
		out.write(0);
		out.write(0);
		// NETSCAPE2.0扩展：循环次数0即无限循环
		out.write(0x21);
		out.write(0xFF);
		out.write(11);
		out.write(new byte[] { 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0' });
		out.write(3);
		out.write(1);
		writeShort(0);
		out.write(0);
	}

	private void writeShort(int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}

	/**
	 * 生成颜色表（写入palette）并返回每个像素的颜色序号
	 */
	static byte[] quantize(int[] pixels, byte[] palette) {
		int[] count = new int[32768];
		long[] sumR = new long[32768];
		long[] sumG = new long[32768];
		long[] sumB = new long[32768];
		for (int p : pixels) {
			// Bins colors by the top 5 bits of each channel and keeps per-bin sums, so each
			// palette color is the mean of its pixels.
			int bin = bin(p);
			count[bin]++;
			sumR[bin] += (p >> 16) & 0xff;
			sumG[bin] += (p >> 8) & 0xff;
			sumB[bin] += p & 0xff;
		}
		// 出现次数最多的至多256个颜色格
		int[] chosen = new int[256];
		int colors = 0;
		boolean[] taken = new boolean[32768];
		// Each round takes the untaken bin with the highest count, with ties going to the lower
		// bin. The loop stops early when fewer than 256 bins are used.
		for (; colors < 256; colors++) {
			int best = -1;
			for (int bin = 0; bin < 32768; bin++) {
				if (count[bin] > 0 && !taken[bin] && (best < 0 || count[bin] > count[best])) {
					best = bin;
				}
			}
			if (best < 0) {
				break;
			}
			taken[best] = true;
			chosen[colors] = best;
		}
		int[] pr = new int[colors];
		int[] pg = new int[colors];
		int[] pb = new int[colors];
		for (int i = 0; i < colors; i++) {
			int bin = chosen[i];
			pr[i] = (int) (sumR[bin] / count[bin]);
			pg[i] = (int) (sumG[bin] / count[bin]);
			pb[i] = (int) (sumB[bin] / count[bin]);
			palette[i * 3] = (byte) pr[i];
			palette[i * 3 + 1] = (byte) pg[i];
			palette[i * 3 + 2] = (byte) pb[i];
		}
		// 每个颜色格映射到最接近的颜色，结果按格缓存
		int[] map = new int[32768];
		java.util.Arrays.fill(map, -1);
		for (int i = 0; i < colors; i++) {
			map[chosen[i]] = i;
		}
		byte[] indexed = new byte[pixels.length];
		for (int n = 0; n < pixels.length; n++) {
			int p = pixels[n];
			int bin = bin(p);
			// A bin outside the palette is matched once, by squared RGB distance to the averaged
			// colors, and the result is cached for the rest of that bin.
			if (map[bin] < 0) {
				int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
				int best = 0;
				int bestDist = Integer.MAX_VALUE;
				for (int i = 0; i < colors; i++) {
					int dr = r - pr[i], dg = g - pg[i], db = b - pb[i];
					int dist = dr * dr + dg * dg + db * db;
					if (dist < bestDist) {
						bestDist = dist;
						best = i;
					}
				}
				map[bin] = best;
			}
			indexed[n] = (byte) map[bin];
		}
		return indexed;
	}

	private static int bin(int p) {
		// Example: 0xFF8040 gives r 31, g 16 and b 8, so the bin is 31<<10 | 16<<5 | 8 = 32264.
		// Alpha bits are masked away.
		return ((p >> 9) & 0x7C00) | ((p >> 6) & 0x3E0) | ((p >> 3) & 0x1F);
	}

	/**
	 * GIF的LZW压缩（最小码长8）：码宽从9位增长到12位，码表满时发清除码；
	 * 输出按255字节分块。
	 */
	static final class LzwWriter {
		private static final int CLEAR = 256;
		private static final int END = 257;
		private static final int TABLE_SIZE = 8192;

		private final OutputStream out;
		private final int[] keys = new int[TABLE_SIZE];
		private final int[] codes = new int[TABLE_SIZE];
		private final byte[] block = new byte[255];
		private int blockLength;
		private int bitBuffer;
		private int bitCount;
		private int width;
		private int next;

		LzwWriter(OutputStream out) {
			this.out = out;
		}

		void write(byte[] data) throws IOException {
			resetTable();
			emit(CLEAR);
			int prefix = data.length > 0 ? data[0] & 0xff : 0;
			for (int i = 1; i < data.length; i++) {
				int k = data[i] & 0xff;
				// Packs the prefix code and the next byte into one int; the +1 keeps the key
				// nonzero, since 0 marks an empty slot.
				int key = ((prefix << 8) | k) + 1;
				int slot = find(key);
				if (keys[slot] == key) {
					prefix = codes[slot];
					continue;
				}
				emit(prefix);
				// Codes stop at 4095 (12 bits). When the table is full, the prefix already sent is
				// followed by a clear code, and the table restarts at 258.
				if (next < 4096) {
					keys[slot] = key;
					codes[slot] = next++;
				} else {
					emit(CLEAR);
					resetTable();
				}
				prefix = k;
			}
			emit(prefix);
			emit(END);
			if (bitCount > 0) {
				addByte(bitBuffer & 0xff);
			}
			flushBlock();
			out.write(0);
		}

		private void resetTable() {
			java.util.Arrays.fill(keys, 0);
			next = 258;
			width = 9;
		}

		private int find(int key) {
			// The top 13 bits of the multiplicative hash index the 8192 slots, with linear probing
			// after that. At most 3838 codes are stored per table, so a free slot is always found.
			int slot = (key * 0x9E3779B1 >>> 19) & (TABLE_SIZE - 1);
			while (keys[slot] != 0 && keys[slot] != key) {
				slot = (slot + 1) & (TABLE_SIZE - 1);
			}
			return slot;
		}

		/** 以当前码宽写出一个码；写出后码表将超出当前码宽时加宽 */
		private void emit(int code) throws IOException {
			// Bits are packed least significant first; 7 leftover bits plus a 12-bit code still
			// fit in the int.
			bitBuffer |= code << bitCount;
			bitCount += width;
			while (bitCount >= 8) {
				addByte(bitBuffer & 0xff);
				bitBuffer >>>= 8;
				bitCount -= 8;
			}
			if (code == CLEAR) {
				width = 9;
			} else if (next > (1 << width) - 1 && width < 12) {
				width++;
			}
		}

		private void addByte(int b) throws IOException {
			block[blockLength++] = (byte) b;
			if (blockLength == 255) {
				flushBlock();
			}
		}

		private void flushBlock() throws IOException {
			if (blockLength > 0) {
				out.write(blockLength);
				out.write(block, 0, blockLength);
				blockLength = 0;
			}
		}
	}

}
