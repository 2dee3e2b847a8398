/*
 * Downloads, stores and checks the splash ad image under soku/adimg in the storage path.
 * saveAdImage removes the old files, streams the image into theadimg, then creates the theadimg.ok
 * marker; hasAdImage tests only that marker, so an image written without it counts as missing.
 * loadBitmap fetches any URL into memory and decodes it. Each path helper returns null when the
 * storage path is empty.
 */
package com.renvomex.videostore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvomex.videostore.service.util.StorageInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class AdImageHelper {
	
	/**
	 * Reads the whole response into memory before decoding; returns null when an IOException
	 * occurs or the bytes do not decode as an image.
	 */
	public static Bitmap loadBitmap(String url) {
		Bitmap bitmap = null;
		InputStream in = null;
		BufferedOutputStream out = null;

		try {
			in = new BufferedInputStream(new URL(url).openStream(), 1024);

			final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			out = new BufferedOutputStream(dataStream, 1024);

			copyStream(in, out);
			// The flush pushes the buffered tail into dataStream before its bytes are taken.
			out.flush();

			final byte[] data = dataStream.toByteArray();
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			
			try {
				if (out != null) { out.close(); }
			} catch (final IOException e) {
			}
			try {
				if (in != null) { in.close(); }
			} catch (final IOException e) {
			}
		}

		return bitmap;

	}
	
	
	/**
	 * Copies in 1KB chunks until read returns -1; neither stream is closed here.
	 */
	private static void copyStream(InputStream is, OutputStream os) throws IOException {

		byte[] bytes = new byte[1024];
		
		while (true) {
			int count = is.read(bytes);
			if (count == -1) { break; }
			os.write(bytes, 0, count);
		}
	}

	/**
	 * Does network I/O on the calling thread, so it must run off the main thread, as
	 * AdResponseListener arranges.
	 */
	public static void saveAdImage(String url) {


		// getAdDirectory also creates the folder when it is missing.
		String savePath = AdImageHelper.getAdDirectory();
		if (!TextUtils.isEmpty(savePath)) {
			
			DebugLog.logError("AdUtils", "开始下载文件");
			// 删除旧的图片文件
			deleteAdImages();

			// 写入当前的图片
			File imageFile = new File(getImagePath());
			InputStream is = null;
			FileOutputStream fos = null;
			
			try {
				URL aUrl =  new URL(url);
				HttpURLConnection conn = (HttpURLConnection) aUrl.openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setDoInput(true);

				conn.connect();
				is = conn.getInputStream();
	
				fos = new FileOutputStream(imageFile);
				byte[] buffer = new byte[1024];
				int len;
				// The loop runs while read returns a positive count, so end of stream (-1) stops
				// it.
				while ((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				fos.flush();
				
				// 创建 ok 标记
				String okPath = getOkFlagPath();
				// The marker is made only after the whole image was copied and flushed; it is
				// created as a directory, which still satisfies the exists check in hasAdImage.
				if (!TextUtils.isEmpty(okPath)) {
					File okFile = new File(okPath);
					if (!okFile.exists()) {
						okFile.mkdirs();
					}
				}
				DebugLog.logError("AdUtils", "成功下载了图片");
			} catch (Exception ex) {
				// 下载出现异常，把文件删除掉
				deleteAdImages();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {}
				}
			}

		} else {
			DebugLog.logError("AdUtils", "savePath 空：" + savePath);
		}
	}

	/**
     * Delete downloaded splash image
     */
    public static void deleteAdImages() {
        // With no storage path, getImagePath returns null, the File constructor throws
        // NullPointerException, and the catch logs it.
        try {
            // delete flag file and splash image
            File imageFile = new File(getImagePath());
            if (imageFile.exists()) {
                imageFile.delete();
            }
            File okFile = new File(getOkFlagPath());
            if (okFile.exists()) {
            	okFile.delete();
            }
        } catch (Exception e) {
            DebugLog.logError("AdUtils", "deleteADImage : " + e.getLocalizedMessage());
        }
    }
	
    /**
     * True only when the marker exists; the image file itself is not checked.
     */
    public static boolean hasAdImage() {
    	boolean res = false;
    	String path = getOkFlagPath();
    	if (!TextUtils.isEmpty(path)) {
    		File file = new File(path);
			if (file.exists()) {
				res = true;
			}
    	}
    	return res;
    }

	/**
     * Get image path.
     */
    public static String getImagePath() {
        // The directory path already ends with a slash, so the file name is appended directly.
        String path = getAdDirectory();
        return (!TextUtils.isEmpty(path) ? (path + "theadimg") : null);
    }

	/**
     * Get ok file path.
     */
    private static String getOkFlagPath() {
        String path = getAdDirectory();
        return (!TextUtils.isEmpty(path) ? (path + "theadimg.ok") : null);
    }

	/**
     * Get ad directory.
     */
    private static String getAdDirectory() {
        String storagePath = StorageInfo.getStoragePath();
        String adPath = null;
        if (!TextUtils.isEmpty(storagePath)) {
            // ensure ad directory exists
        	adPath = storagePath + "/soku/adimg/";
            // The folder is created as a side effect, so every path lookup may touch the file
            // system.
            File adDirectory = new File(adPath);
            if (!adDirectory.exists()) {
                adDirectory.mkdirs();
            }
        }
        return adPath;
    }
}
