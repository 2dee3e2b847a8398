/*
 * Runs on a pool thread and caches one photo's media directly in PhotoEditUtil.gifCacheBackupDir,
 * naming each entry after the last path segment of its URL, so photos with the same source file
 * name share one entry. Photo type plays no part here: videoUrl is used if present, then zipUrl,
 * then mGifUrl. download reuses a cached entry that passes its check and otherwise calls
 * downloadFile, which fetches, verifies and posts the result on the Handler. Every posted callback
 * first removes the photo from PhotoDownloadManager's in-flight list.
 */
package com.renvomex.videostore.photoedit;

import android.graphics.Movie;
import android.os.Handler;
import android.text.TextUtils;

import com.renvomex.videostore.photoedit.PhotoDownloadManager.DownloadListener;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.utils.AppInfo;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.FileUtils;
import com.renvomex.videostore.utils.ListUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PhotoUrlDownloader {
	/**
	 * The stream and connection are kept in fields so that the finally block in downloadFile can
	 * pass them to closeStreams.
	 */
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private HttpURLConnection connection = null;
	private Handler handler;
        PhotoInfo photo;

	/**
	 * Used for both the connect and the read timeout, in milliseconds.
	 */
	private static int connectTimeout = 15000;

	public final void download(PhotoInfo photoInfo, final DownloadListener listener, Handler handler) {
		this.photo = photoInfo;
		this.handler = handler;
		if(!TextUtils.isEmpty(photo.videoUrl)) {
			// The cache name is everything after the last '/'; for example, a URL ending in
			// /v/clip.mp4 gives clip.mp4. With no '/' at all, lastIndexOf returns -1 and the whole
			// string is used.
			final String fileName = photo.videoUrl.substring(photo.videoUrl.lastIndexOf("/") + 1);
			File dir = new File(PhotoEditUtil.gifCacheBackupDir);
			if(!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(PhotoEditUtil.gifCacheBackupDir + fileName);
			// An existing video entry is reused without a size check.
			if(!file.exists()) {
				downloadFile(file, photo, listener, fileName);
			} else {
				file.setLastModified(System.currentTimeMillis());
				this.handler.post(new Runnable() {
					@Override
					public void run() {
						PhotoDownloadManager.getInstance().removePhoto(photo);
						listener.onComplete(photo, null);
					}
				});
			}
		} else if(!TextUtils.isEmpty(photo.zipUrl)) {
			final String fileName = photo.zipUrl.substring(photo.zipUrl.lastIndexOf("/") + 1);
			File dir = new File(PhotoEditUtil.gifCacheBackupDir);
			if(!dir.exists()) {
				dir.mkdirs();
			}
			// For example, a zipUrl ending in frames.zip saves the download as frames.zip.zip
			// beside the folder frames.zip, and that folder's presence marks an earlier unpack.
			File file = new File(PhotoEditUtil.gifCacheBackupDir + fileName + ".zip");
			File cacheFile = new File(PhotoEditUtil.gifCacheBackupDir + fileName);
			if(cacheFile.exists()) {
				// Reuse needs countGifFrames to match getGifPhotoCount exactly; otherwise both the
				// zip and the folder are removed and downloaded again.
				if(GifFileUtil.countGifFrames(fileName) == photo.getGifPhotoCount()) {
					cacheFile.setLastModified(System.currentTimeMillis());
					this.handler.post(new Runnable() {
						@Override
						public void run() {
							PhotoDownloadManager.getInstance().removePhoto(photo);
							listener.onComplete(PhotoUrlDownloader.this.photo, null);
						}
					});
					return;
				} else {
					FileUtils.deleteRecursive(file);
					FileUtils.deleteRecursive(cacheFile);
				}
			} else if(file.exists()){
				FileUtils.deleteRecursive(file);
			}
			downloadFile(file, photo, listener, fileName);
		} else  {
			// mGifUrl is read here without a check, so when both other URLs are empty it must be
			// non-null.
			final String fileName = photo.mGifUrl.substring(photo.mGifUrl.lastIndexOf("/") + 1);
			File dir = new File(PhotoEditUtil.gifCacheBackupDir);
			if(!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(PhotoEditUtil.gifCacheBackupDir + fileName);
			if(!file.exists()) {
				downloadFile(file, photo, listener, fileName);
			} else {
				
				final Movie movie = PhotoEditUtil.decodeMovie(file);
				// A GIF that is missing a Movie or has a non-positive size is deleted first,
				// because downloadFile skips fetching when the file exists.
				if(movie == null || !(movie.height() > 0 && movie.width() > 0)) {
					file.delete();
					downloadFile(file, photo, listener, fileName);
				} else {
					file.setLastModified(System.currentTimeMillis());
					this.handler.post(new Runnable() {
						@Override
						public void run() {
							PhotoDownloadManager.getInstance().removePhoto(photo);
							listener.onComplete(photo, movie);
						}
					});
					return;
				}
			}
		}
		
		
	}
	
	/**
	 * fileName is passed on so that the frame count and the GIF reload can find the cache entry.
	 */
	private void downloadFile(final File file, final PhotoInfo photo, final DownloadListener listener, final String fileName) {
		int length = 0 ;
		if(!file.exists()) {
			String url = "";
			try {
				if(!TextUtils.isEmpty(photo.videoUrl)) {
					url = photo.videoUrl;
				} else if(!TextUtils.isEmpty(photo.zipUrl)) {
					url = photo.zipUrl;
				} else {
					url = photo.mGifUrl;
				}
				DebugLog.debug("dingding", "url==" + url);
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(connectTimeout);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("User-Agent", AppInfo.userAgent);
				connection.connect();
				inputStream = connection.getInputStream();
				// No parent folder has to be created, because every entry sits directly in
				// gifCacheBackupDir, which download has already created.
				file.createNewFile();
				outputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024 * 4];
				int bytesRead = -1;
				// This is -1 when no Content-Length is sent, in which case the size check below
				// is skipped.
				length = connection.getContentLength();
				while ((bytesRead = inputStream.read(buf)) != -1) {
					DebugLog.debug("dingding", "inputSize==" + bytesRead);
					outputStream.write(buf, 0, bytesRead);
				}
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				// The partial file is deleted so that a later request does not treat it as a
				// cached copy.
				file.delete();
				handler.post(new Runnable() {
					public void run() {
						PhotoDownloadManager.getInstance().removePhoto(photo);
						listener.onError(photo);
					}
				});
				return;
			} finally {
				closeStreams(outputStream, inputStream, connection);
			}
		}
		if(!TextUtils.isEmpty(photo.videoUrl)) {
			DebugLog.logError("dingding", "file.length()==" + file.length() + "   length==" + length);
			// A Content-Length that differs from the bytes written deletes the file, so the
			// callback reports onError; for example, 5000 expected against 4096 written.
			if(length >= 0 && file.length() != length) {
				file.delete();
			}
			handler.post(new Runnable() {
				public void run() {
					PhotoDownloadManager.getInstance().removePhoto(photo);
					if(file.exists()) {
						listener.onComplete(photo, null);
					} else {
						listener.onError(photo);
					}
				}
			});
		} else if(!TextUtils.isEmpty(photo.zipUrl)) {
			try {
				// Unpacks into a folder named after the URL's file name and then deletes the zip;
				// for example, frames.zip.zip is unpacked into frames.zip/.
				FileUtils.unzipFile(file, PhotoEditUtil.gifCacheBackupDir + fileName + "/");
				FileUtils.deleteRecursive(file);
				handler.post(new Runnable() {
					public void run() {
						PhotoDownloadManager.getInstance().removePhoto(photo);
						// The frame count is checked on the handler's thread, against the same
						// expected count that download uses for a cached folder.
						if(GifFileUtil.countGifFrames(fileName) == photo.getGifPhotoCount()) {
							listener.onComplete(photo, null);
						} else {
							listener.onError(photo);
						}
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					public void run() {
						PhotoDownloadManager.getInstance().removePhoto(photo);
						listener.onError(photo);
					}
				});
			}
		} else {
		    // The GIF is reloaded by file name alone, and its modified time is refreshed only
		    // after it decodes successfully.
		    final Movie movie = PhotoEditUtil.loadGifMovie(fileName);
			if(movie != null) {
				File f = new File(PhotoEditUtil.gifCacheBackupDir + fileName);
				f.setLastModified(System.currentTimeMillis());
				handler.post(new Runnable() {
					public void run() {
						PhotoDownloadManager.getInstance().removePhoto(photo);
						listener.onComplete(photo, movie);
					}
				});
			} else {
				handler.post(new Runnable() {
					public void run() {
						PhotoDownloadManager.getInstance().removePhoto(photo);
						listener.onError(photo);
					}
				});
			}
		}
	}

	/**
	 * Closes the output stream, the input stream and then the connection, in that order.
	 */
	private static void closeStreams(OutputStream outputStream,
			InputStream inputStream, HttpURLConnection connection) {
		ListUtils.close(outputStream);
		ListUtils.close(inputStream);
		ListUtils.close(connection);
		DebugLog.debug("dingding", "close");
	}

}
