/*
 * Abstract unit of work; each subclass supplies its own execute step.
 */
package com.renvomex.videostore.service.download;

public abstract class DownloadTask {
	public abstract void execute();
}
