package com.renvomex.videostore.photoedit;

import android.graphics.Movie;
import android.os.Handler;

import com.renvomex.videostore.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton that runs photo downloads on a pool of five threads. It tracks which
 * photos are in flight so the same photo is not queued twice.
 */
public final class PhotoDownloadManager {

	private PhotoInfo currentPhoto;
	private DownloadListener currentListener;
	
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	private List<PhotoInfo> downloadingPhotos = new ArrayList<PhotoInfo>();
	
	private static PhotoDownloadManager instance;
	
	private final Handler mainHandler = new Handler();
	
	public interface DownloadListener {
		void onError(PhotoInfo photo);
		void onComplete(PhotoInfo photo, Movie movie);
	}
	
	public static synchronized PhotoDownloadManager getInstance() {
		if(instance == null) {
			instance = new PhotoDownloadManager();
		}
		return instance;
	}
	
	// 照片去重复，按URL文件名缓存
	public final void startUrlDownload(PhotoInfo photo, DownloadListener listener) {
		// The check relies on PhotoInfo equality. A repeat request made while the first is still
		// pending is dropped, and its listener is never called.
		if(downloadingPhotos.contains(photo)) {
			DebugLog.logError("dingding", "startGifDownload==" + downloadingPhotos.contains(photo));
			return;
		}
		downloadingPhotos.add(photo);
		currentPhoto = photo;
		currentListener = listener;
		final PhotoInfo taskPhoto = photo;
		final DownloadListener taskListener = listener;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				new PhotoUrlDownloader().download(taskPhoto, taskListener, mainHandler);
			}
		});
	}
	
	// 照片去重复，按照片文件名缓存
	public final void startFileDownload(PhotoInfo photo, DownloadListener listener) {
		if(downloadingPhotos.contains(photo)) {
			DebugLog.logError("dingding", "startGifDownload==" + downloadingPhotos.contains(photo));
			return;
		}
		downloadingPhotos.add(photo);
		currentPhoto = photo;
		currentListener = listener;
		final PhotoInfo taskPhoto = photo;
		final DownloadListener taskListener = listener;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				new PhotoFileDownloader().download(taskPhoto, taskListener, mainHandler);
			}
		});
	}
	
	/**
	 * Each downloader calls this on the main handler before every onComplete or onError, after
	 * which the photo can be requested again.
	 */
	public final void removePhoto(PhotoInfo photo) {
		if(!(null != downloadingPhotos && downloadingPhotos.size() > 0)) {
			return;
		}
		downloadingPhotos.remove(photo);
	}
	
	private Runnable urlTask = new Runnable() {
		@Override
		public void run() {
			new PhotoUrlDownloader().download(currentPhoto, currentListener, mainHandler);
		}
	};
	
	private Runnable fileTask = new Runnable() {
		@Override
		public void run() {
			new PhotoFileDownloader().download(currentPhoto, currentListener, mainHandler);
		}
	};
	
}
