/*
 * Queues photo downloads onto a shared five-thread pool, running each one with a new downloader
 * that caches either by URL file name (startUrlDownload) or by photo file name
 * (startFileDownload). A photo already in the in-flight list is ignored, so a repeated request
 * gets no listener call of its own. The downloaders call removePhoto on the main handler just
 * before notifying their listener, which lets the photo be requested again.
 */
package com.renvomex.videostore.photoedit;

import android.graphics.Movie;
import android.os.Handler;

import com.renvomex.videostore.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PhotoDownloadManager {

	private ExecutorService executor = Executors.newFixedThreadPool(5);
	/**
	 * Holds the photos that are queued or running, checked with contains and remove, so what
	 * counts as a duplicate depends on PhotoInfo's equality.
	 */
	private List<PhotoInfo> downloadingPhotos = new ArrayList<PhotoInfo>();
	
	private static PhotoDownloadManager instance;
	
	/**
	 * It is built with no Looper argument, so it posts to the looper of whichever thread first
	 * calls getInstance, and that thread must have one.
	 */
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
	public final void startUrlDownload(final PhotoInfo photo, final DownloadListener listener) {
		if(downloadingPhotos.contains(photo)) {
			DebugLog.logError("dingding", "startGifDownload==" + downloadingPhotos.contains(photo));
			return;
		}
		downloadingPhotos.add(photo);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				new PhotoUrlDownloader().download(photo, listener, mainHandler);
			}
		});
	}
	
	// 照片去重复，按照片文件名缓存
	public final void startFileDownload(final PhotoInfo photo, final DownloadListener listener) {
		if(downloadingPhotos.contains(photo)) {
			DebugLog.logError("dingding", "startGifDownload==" + downloadingPhotos.contains(photo));
			return;
		}
		downloadingPhotos.add(photo);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				new PhotoFileDownloader().download(photo, listener, mainHandler);
			}
		});
	}
	
	public final void removePhoto(PhotoInfo photo) {
		// An empty list has nothing to remove, so the call returns at once.
		if(!(null != downloadingPhotos && downloadingPhotos.size() > 0)) {
			return;
		}
		downloadingPhotos.remove(photo);
	}
	
}
