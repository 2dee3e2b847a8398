/*
 * Release helpers that accept null: each public method acts only on a non-null argument, and every
 * alias delegates to clear, close or recycleBitmap. Cursors and bitmaps are checked for being
 * closed or recycled first, so calling these twice does nothing the second time.
 */
package com.renvomex.videostore.utils;

import android.database.Cursor;
import android.graphics.Bitmap;

import java.io.Closeable;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * 释放资源的工具：清空集合、关闭流和游标、回收图片，参数为null时什么都不做。
 */
public final class ListUtils {

	public static void clear(List<?> list) {
		if (list != null) {
			list.clear();
		}
	}

	public static void clear(Map<?, ?> map) {
		if (map != null) {
			map.clear();
		}
	}

	public static void clearList(List<?> list) {
		clear(list);
	}

	public static void initList(List<?> list) {
		clear(list);
	}

	public static void prepare(List<?> list) {
		clear(list);
	}

	public static void resetList(List<?> list) {
		clear(list);
	}

	public static void release(List<?> list) {
		clear(list);
	}

	public static void close(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	public static void closeCursor(Cursor cursor) {
		close(cursor);
	}

	public static void release(Cursor cursor) {
		close(cursor);
	}

	/**
	 * Catches Exception rather than only IOException, so runtime exceptions thrown by close are
	 * swallowed as well.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// 关闭失败不影响调用方
			}
		}
	}

	public static void closeQuietly(Closeable closeable) {
		close(closeable);
	}

	public static void release(Closeable closeable) {
		close(closeable);
	}

	/**
	 * Only disconnect is called; streams obtained from the connection are not closed here.
	 */
	public static void close(HttpURLConnection connection) {
		if (connection != null) {
			connection.disconnect();
		}
	}

	public static void closeQuietly(HttpURLConnection connection) {
		close(connection);
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	public static void recycle(Bitmap bitmap) {
		recycleBitmap(bitmap);
	}

	public static void release(Bitmap bitmap) {
		recycleBitmap(bitmap);
	}

	/**
	 * Recycles each bitmap, skipping null entries and ones already recycled, then empties the list
	 * so it keeps no recycled bitmaps.
	 */
	public static void recycleBitmaps(List<Bitmap> bitmaps) {
		if (bitmaps != null) {
			for (Bitmap bitmap : bitmaps) {
				recycleBitmap(bitmap);
			}
			bitmaps.clear();
		}
	}

}
