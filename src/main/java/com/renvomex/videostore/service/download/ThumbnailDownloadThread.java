/*
 * Background thread that copies the stream openUrlStream opens for webUrl into a file at savePath.
 * It then decodes that file with Drawable.createFromPath and stores the result in the owner's
 * thumbnailCache as a SoftReference keyed by savePath. info.isThumbnailDownloading is true while
 * run executes and is reset in finally on success or failure, and errors are only logged.
 */
package com.renvomex.videostore.service.download;

import android.graphics.drawable.Drawable;

import com.renvomex.videostore.utils.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

class ThumbnailDownloadThread extends Thread {
	final AsyncImageLoader owner;
	final DownloadInfo info;
	final String webUrl;
	final String savePath; 
	
	ThumbnailDownloadThread(AsyncImageLoader owner, DownloadInfo info, String webUrl, String savePath) {
		this.owner = owner;
		this.info = info;
		this.webUrl = webUrl;
		this.savePath = savePath;
	}
	
	@Override
	public void run() {
		try {
			info.isThumbnailDownloading = true;
			
			DebugLog.debug("AsyncImageLoader", "url:" + webUrl);
			InputStream is = AsyncImageLoader.openUrlStream(webUrl);
			try {
				File file = new File(savePath);

				if (file.exists()) {
					file.delete();
				}

				FileOutputStream fo = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[1024];
					int i = 0;
					// Copies 1024 bytes at a time until read returns -1 at end of stream; the file
					// stream closes before the network stream.
					while ((i = is.read(buffer)) > 0) {
						fo.write(buffer, 0, i);
					}
					fo.flush();
				} finally {
					fo.close();
				}
			} finally {
				is.close();
			}

			Drawable d = Drawable.createFromPath(savePath);
			
			owner.thumbnailCache.put(savePath, new SoftReference<Drawable>(d));
		} catch (IOException e) {
			DebugLog.logError("AsyncImageLoader", "loadDrawable", e);
		} catch (Exception e) {
			DebugLog.logError("AsyncImageLoader", "loadDrawable", e);
		} finally {
			info.isThumbnailDownloading = false;
		}
	}
}
