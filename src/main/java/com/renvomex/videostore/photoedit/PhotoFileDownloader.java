/*
 * Runs on a pool thread, saves one photo's media into a folder named after the photo's file name
 * under PhotoEditUtil.gifCacheDir, and reports back through the given Handler. download picks the
 * source: type 3 uses videoUrl, and type 1 prefers videoUrl, then zipUrl, then mGifUrl. It reuses
 * a cached copy that passes its check and otherwise calls downloadFile, which makes the same URL
 * choice, streams the URL to disk and verifies the result. Every posted callback first removes the
 * photo from PhotoDownloadManager's in-flight list, then calls onComplete or onError.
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

public final class PhotoFileDownloader {

	/**
	 * The stream and connection are kept in fields so that the finally block in downloadFile can
	 * pass them to closeStreams.
	 */
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private HttpURLConnection connection = null;
	private Handler handler;
        /**
         * Set by download, and read by posted callbacks through PhotoFileDownloader.this.photo.
         */
        PhotoInfo photo;
	
	/**
	 * Used for both the connect and the read timeout, in milliseconds (15 seconds).
	 */
	private static int connectTimeout = 15000;
	
	/**
	 * Only photo types 3 and 1 are handled; for any other type the method returns without posting
	 * anything.
	 */
	public final void download(PhotoInfo photoInfo, final DownloadListener listener, Handler handler) {
		this.photo = photoInfo;
		this.handler = handler;
		File file;
		String url;
		
		if(photo.getPhotoType() == 3) {
			if(TextUtils.isEmpty(photo.videoUrl)) {
				return;
			}
			url = photo.videoUrl;
			downloadVideo(listener);
		} else if(photo.getPhotoType() == 1) {
			if(!TextUtils.isEmpty(photo.videoUrl)) {
				url = photo.videoUrl;
				downloadVideo(listener);
			} else if(!TextUtils.isEmpty(photo.zipUrl)) {
				url = photo.zipUrl;
				// Only the cache root is created here; downloadFile creates the per-photo
				// subfolder before it writes the file.
				File dir = new File(PhotoEditUtil.gifCacheDir);
				if(!dir.exists()) {
					dir.mkdirs();
				}
				// The zip goes to <cache>/<name>/<name>.zip and is unpacked into <cache>/<name>/,
				// while cacheFile at <cache>/<name>/<name> is the path whose presence marks an
				// earlier unpack.
				file = new File(PhotoEditUtil.gifCacheDir + photo.getFileName() + File.separator + photo.getFileName() + ".zip");
				File cacheFile = new File(PhotoEditUtil.gifCacheDir + photo.getFileName() + File.separator + photo.getFileName());
				if(cacheFile.exists()) {
					// A cached unpack is reused only when GifFileUtil counts exactly
					// getGifPhotoCount frames; for example, 12 expected but 9 found deletes both
					// the zip and the folder and downloads again.
					if(GifFileUtil.countFramesInDefaultDir(photo.getFileName()) == photo.getGifPhotoCount()) {
						cacheFile.setLastModified(System.currentTimeMillis());
						handler.post(new Runnable() {
							@Override
							public void run() {
								PhotoDownloadManager.getInstance().removePhoto(photo);
								listener.onComplete(photo, null);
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
				downloadFile(file, photo, listener);
			} else {
				url = photo.mGifUrl;
				File dir = new File(PhotoEditUtil.gifCacheDir);
				if(!dir.exists()) {
					dir.mkdirs();
				}
				file = new File(PhotoEditUtil.gifCacheDir + photo.getFileName() + File.separator + photo.getFileName() + ".gif");
				if(!file.exists()) {
					downloadFile(file, photo, listener);
				} else {
					// An existing GIF is reused only if it decodes to a Movie with positive width
					// and height; otherwise it is deleted so that downloadFile fetches it again
					// instead of skipping the download.
					final Movie movie = PhotoEditUtil.decodeMovie(file);
					if(movie == null || !(movie.height() > 0 && movie.width() > 0)) {
						file.delete();
						downloadFile(file, photo, listener);
					} else {
						file.setLastModified(System.currentTimeMillis());
						handler.post(new Runnable() {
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
	}
	
	/**
	 * Used by both video branches: a cached <cache>/<name>/<name>.mp4 is reused without a size
	 * check and reported complete with a null Movie.
	 */
	private void downloadVideo(final DownloadListener listener) {
		File file;
		File dir = new File(PhotoEditUtil.gifCacheDir);
		if(!dir.exists()) {
			dir.mkdirs();
		}
		file = new File(PhotoEditUtil.gifCacheDir + photo.getFileName() + File.separator + photo.getFileName() + ".mp4");
		if(!file.exists()) {
			downloadFile(file, photo, listener);
		} else {
			file.setLastModified(System.currentTimeMillis());
			handler.post(new Runnable() {
				@Override
				public void run() {
					PhotoDownloadManager.getInstance().removePhoto(photo);
					listener.onComplete(photo, null);
				}
			});
			
		}
	}
	
	private void downloadFile(final File file, final PhotoInfo photo, final DownloadListener listener) {
		int length = 0 ;
		if(!file.exists()) {
			String url = "";
			try {
				// The URL is chosen with the same priority as in download, so it matches the file
				// path the caller built.
				if(photo.getPhotoType() == 3) {
					if(TextUtils.isEmpty(photo.videoUrl)) {
						return;
					}
					url = photo.videoUrl;
				} else if(photo.getPhotoType() == 1) {
					if(!TextUtils.isEmpty(photo.videoUrl)) {
						url = photo.videoUrl;
					} else if(!TextUtils.isEmpty(photo.zipUrl)) {
						url = photo.zipUrl;
					} else {
						url = photo.mGifUrl;
					}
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
				// The per-photo subfolder is created here because download only makes sure the
				// cache root exists.
				file.getParentFile().mkdirs();
				file.createNewFile();
				outputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024 * 4];
				int bytesRead = -1;
				// This is -1 when the server sends no Content-Length, in which case the size check
				// below is skipped.
				length = connection.getContentLength();
				while ((bytesRead = inputStream.read(buf)) != -1) {
						DebugLog.debug("dingding", "inputSize==" + bytesRead);
					outputStream.write(buf, 0, bytesRead);
				}
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
				file.delete();
				handler.post(new Runnable() {
					public void run() {
						PhotoDownloadManager.getInstance().removePhoto(photo);
						listener.onError(photo);
					}
				});
				return;
			} finally {
				// This runs both after a successful copy and before the early return in the catch
				// block.
				closeStreams(outputStream, inputStream, connection);
			}
		}
		if(photo.getPhotoType() == 3) {
			if(!TextUtils.isEmpty(photo.videoUrl)) {
				DebugLog.logError("dingding", "file.length()==" + file.length() + "   length==" + length);
				// A size mismatch deletes the file, and notifyFileReady then reports onError
				// because the file is gone; for example, a Content-Length of 5000 with 4096 bytes
				// written fails.
				if(length >= 0 && file.length() != length) {
					file.delete();
				}
				notifyFileReady(file, listener);
			}
		} else if(photo.getPhotoType() == 1) {
			if(!TextUtils.isEmpty(photo.videoUrl)) {
				DebugLog.logError("dingding", "file.length()==" + file.length() + "   length==" + length);
				if(length >= 0 && file.length() != length) {
					file.delete();
				}
				notifyFileReady(file, listener);
			} else if(!TextUtils.isEmpty(photo.zipUrl)) {
				try {
					// The zip is unpacked into the photo's folder and then deleted. On the main
					// thread, success is judged by the same frame-count check that download
					// applies to a cached folder.
					FileUtils.unzipFile(file, PhotoEditUtil.gifCacheDir + photo.getFileName() + File.separator);
					FileUtils.deleteRecursive(file);
					handler.post(new Runnable() {
						public void run() {
							PhotoDownloadManager.getInstance().removePhoto(photo);
							if(GifFileUtil.countFramesInDefaultDir(photo.getFileName()) == PhotoFileDownloader.this.photo.getGifPhotoCount()) {
								listener.onComplete(PhotoFileDownloader.this.photo, null);
							} else {
								listener.onError(PhotoFileDownloader.this.photo);
							}
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							PhotoDownloadManager.getInstance().removePhoto(photo);
							listener.onError(PhotoFileDownloader.this.photo);
						}
					});
				}
				
			} else {
				// Only a null Movie counts as failure here. The file is kept, so the next request
				// decodes it again in download and fetches it again if its size is not positive.
				final Movie movie = PhotoEditUtil.decodeMovieFromPath(PhotoEditUtil.gifCacheDir + photo.getFileName() + File.separator + photo.getFileName() + ".gif");
				if(movie != null) {
					File f = new File(PhotoEditUtil.gifCacheDir + photo.getFileName() + File.separator + photo.getFileName() + ".gif");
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
							listener.onError(PhotoFileDownloader.this.photo);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Whether the file exists is checked on the handler's thread, after the size check may have
	 * deleted it, and that check chooses onComplete with a null Movie or onError.
	 */
	private void notifyFileReady(final File file, final DownloadListener listener) {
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
	}
	
	/**
	 * The output stream is closed first, then the input stream, then the connection.
	 */
	private static void closeStreams(OutputStream outputStream,
			InputStream inputStream, HttpURLConnection connection) {
		ListUtils.close(outputStream);
		ListUtils.close(inputStream);
		ListUtils.close(connection);
		DebugLog.debug("dingding", "close");
	}
	
}
