/*
 * Keeps a map from path strings to softly referenced drawables and opens HTTP input streams.
 * ThumbnailDownloadThread reads such a stream into a file and fills the map, whose entries the
 * garbage collector may clear under memory pressure.
 */
package com.renvomex.videostore.service.download;

import android.graphics.drawable.Drawable;

import com.renvomex.videostore.utils.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public final class AsyncImageLoader {
    // 存放图片软引用
	HashMap<String, SoftReference<Drawable>> thumbnailCache;
	
	private static AsyncImageLoader instance = null;
	
   
   /**
    * Returns the connected stream, which the caller must close, or null after logging a malformed
    * URL or an I/O failure.
    */
   static InputStream openUrlStream(String urlString) {
		try {
			URL url = new URL(urlString);

			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();

			InputStream stream = connection.getInputStream();
			
			return stream;
		} catch (MalformedURLException e) {
			DebugLog.logError("AsyncImageLoader", "loadImageFromUrl", e);
		} catch (IOException e) {
			DebugLog.logError("AsyncImageLoader", "loadImageFromUrl", e);
		}
		return null;
	}
  
 

}
