/*
 * Callback for per-download progress updates and a completion signal.
 */
package com.renvomex.videostore.service.download;

public interface DownloadListener {
	void onDownloadUpdate(DownloadInfo info);
	
	void onDownloadComplete();
}
