/*
 * Downloads one video to local segment files on a background thread, splitting each segment into
 * byte-range blocks that CacheDownloadTask workers fetch in parallel on a fixed-size pool. run()
 * goes through preparation steps in order (segment info with retries, prepareSegInfo, prepareM3u8,
 * free-space check) and then loops over segments: network check, block dispatch, progress polling,
 * result check, advance segId. Progress and resume offsets live in the shared DownloadInfo fields
 * (segId, segBlockCacheSize, segDownloadedSize, downloadedSize), which this thread writes while
 * other threads call pause, goOn or cancel. The volatile mCancel flag is checked between every
 * step, so setting it stops the work at the next check.
 */
package com.renvomex.videostore.service.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.decapi.DecAPI;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.DownloadLogger;
import com.renvomex.videostore.service.util.StorageInfo;
import com.renvomex.videostore.service.util.ToastUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.Stopwatch;
import com.youku.service.acc.AcceleraterServiceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One instance serves one DownloadInfo; pause, goOn and cancel act on the volatile fields and the
 * current worker list, so other threads can call them while run() is in progress.
 */
public final class FileDownloadThread extends Thread {
	private static final String TAG = "Download_Thread";
	/**
	 * 1024 * 2048 = 2,097,152 bytes, the preferred block length when a segment is split for
	 * parallel download.
	 */
	private static final int CACHE_BLOCK_SIZE = 1024 * 2048;
	private DownloadInfo mInfo;
	/**
	 * Set by pause and cancel, and by this thread when the last segment ends or a failure is
	 * handled; nothing in this class sets it back to false.
	 */
	private volatile boolean mCancel = false;
	private DownloadServiceManager  downServiceManager;
	private ThreadPoolExecutor executor = null;
	/**
	 * Replaced with a fresh CopyOnWriteArrayList for each dispatched segment, so pause, goOn and
	 * cancel can iterate it from another thread while workers are still being added.
	 */
	private volatile List<CacheDownloadTask> execList = null;
	/**
	 * Futures are added in the same order as the tasks in execList, one per submitted block.
	 */
	private List<Future<DownloadResult>> execuResult = null;
	/**
	 * Shared attempt counter for step1Seginfo, checkAndGetFile and the URL lookups; it is reset to
	 * 0 after each of these so every stage gets its own retry budget.
	 */
	private int retryCount;
	
	public FileDownloadThread(DownloadInfo info) {
		super("FileDownloadThread");
		this.mInfo = info;
		downServiceManager = DownloadServiceManager.getInstance();
	}

	/**
	 * mCancel is set before the tasks are paused so the segment loop stops dispatching further
	 * segments; execList is null until the first segment has been dispatched.
	 */
	public void pause() {
		mCancel = true;
		if(execList!=null && !execList.isEmpty()){
			for(CacheDownloadTask item:execList){
				if(item!=null){
					item.pause();
				}
			}
		}
	}

	/**
	 * Only resumes the tasks of the current segment.
	 */
	public void goOn() {
		if(execList!=null && !execList.isEmpty()){
			for(CacheDownloadTask item:execList){
				if(item!=null){
					item.resume();
				}
			}
		}
	}

	/**
	 * Marks the thread stopped and forwards cancel to every worker of the current segment.
	 */
	public void cancel() {
		mCancel = true;
		if(execList!=null && !execList.isEmpty()){
			for(CacheDownloadTask item:execList){
				if(item!=null){
					item.cancel();
				}
			}
		}
	}

	public boolean isStop() {
		return mCancel;
	}

	public String getTaskId() {
		if (mInfo != null)
			return mInfo.taskId;
		return null;
	}

	@Override
	public void run() {
		// The thread was built with a name only and no Runnable, so Thread.run() does nothing
		// here.
		super.run();
		mInfo.canRunErr = true;
		if(mCancel)return;
		// Only this failure path bumps mInfo.retry; later failure paths log and toast only when
		// retry equals 1.
		if(!step1Seginfo()){
			mInfo.retry ++;
			mInfo.setState(2);
			ToastUtil.showToast(mInfo.getExceptionInfo());
			return;
		}
		// Clears the attempts used by step1Seginfo so later retry loops start from zero.
		retryCount  = 0;
		if(mCancel)return;
		if(!step2Info()){
			return;
		}
		if(mCancel)return;
		if(!step3M3u8()){
			return;
		}
		
		if(mCancel)return;
		if(!step4Space()){
			return;
		}
		if(mCancel)return;
		Stopwatch.create();
		step5LoopCacheSeg();
	}

	/**
	 * Starts from the already saved bytes, e.g. 30 MB of 120 MB gives 25.0; a size of 0 yields NaN
	 * or Infinity rather than an exception. Segment ids are 1-based and the loop ends on cancel,
	 * on state 1 or 4, on a network or segment failure, or after the last segment.
	 */
	private void step5LoopCacheSeg() {
		double prog = (mInfo.downloadedSize * 100.0 / mInfo.size);
		mInfo.setProgress(prog);
		mInfo.setState(0);
		DownloadLogger.trackDownloadDetail("downstart", mInfo.videoid,
				mInfo.taskId, String.valueOf(mInfo.size),String.valueOf(mInfo.threadCount));
		while(   true ){
			
			if(mCancel) break;
			if(!(mInfo.segId<=mInfo.segCount)) break;
			
			if (mInfo.getState() == 1) {
				break;
			} else if (mInfo.getState() == 4) {
				break;
			}
			
			if(!valNetworkAtLoopCacheSeg()) break; 
			if(mCancel) break;
			
			if(!moreTaskCacheOneSeg()) break;
			if(mCancel) break;
			
			if(!afterCacheSegDoneAtLoopCacheSeg()) break;
			
		}
	}

	/**
	 * Downloads the segment at segId. edSize is read before any block work so it counts only
	 * earlier segments. An existing block layout is kept so cached offsets survive a restart, and
	 * an already complete segment returns true at once so the loop can advance. Otherwise it
	 * resolves the URL, dispatches blocks, polls until all workers end and then checks the
	 * results.
	 */
	private boolean moreTaskCacheOneSeg() {
		boolean result = true;
		long edSize = fetchEdSegsSize();
		initSegBlockInfo(false);
		if(mCancel){
			result = false;
			return result;
		}
		// Returns null only after repeated file creation failures; a missing file also rebuilds
		// the block layout from scratch.
		File segFile = checkAndGetFile();
		if(segFile==null){
			if(mInfo.retry==1){
				DownloadLogger.trackDownloadErrorDetail("downfailed", mInfo.videoid,
						mInfo.taskId,"fre", "33", String.valueOf(mInfo.size),String.valueOf(mInfo.threadCount));
			}
			mInfo.setState(2);
			result = false;
			return result;
		}
		retryCount  = 0;
		if(mCancel){
			result = false;
			return result;
		}
		// downSegFinish also clears the block layout, which makes afterCacheSegDoneAtLoopCacheSeg
		// start the next segment with a new layout.
		if(downSegFinish()){
			return result;
		}
		
		if(mCancel){
			result = false;
			return result;
		}
		String url = getRealSegUrl(DownloadServiceManager.isPreferAcc());
		// getRealSegUrl may have used retries; the counter is reset so later stages start fresh.
		retryCount  = 0;
		if(mCancel){
			result = false;
			return result;
		}
		
		if (TextUtils.isEmpty(url)) {
			if (mInfo.retry == 1) {
				DownloadLogger.trackDownloadErrorDetail("downfailed", mInfo.videoid,
						mInfo.taskId, "fre", "35", String.valueOf(mInfo.size),String.valueOf(mInfo.threadCount));
			}
			mInfo.setState(2);
			result = false;
			return result;
		}
		
		try{
			iiExecutor(segFile,url);
		}catch(Exception e){
			DebugLog.logError(TAG, "        [new_cache] 派发线程异常: ",e);
			if (mInfo.retry == 1) {
				DownloadLogger.trackDownloadErrorDetail("downfailed", mInfo.videoid,
						mInfo.taskId, "fre", "36",  String.valueOf(mInfo.size),String.valueOf(mInfo.threadCount));
			}
			mInfo.setState(2);
			result = false;
			return result;
		}
		
		if(mCancel){
			result = false;
			return result;
		}
		
		DebugLog.debug(TAG, "        [new_cache] 派发线程完毕");
		if(mCancel){
			result = false;
			return result;
		}
		
		// Takes a snapshot of each block's cached bytes before any progress is written back; tasks
		// report only bytes they fetched themselves, so a block's total is snapshot plus task
		// count.
		long[] iss = fetchIngSegsSizes();
		try{
			// lookConsumer returns only after the executor has terminated, and assistConsumer then
			// takes one last count so bytes written after the final poll are included.
			lookConsumer(edSize, iss);
			assistConsumer(edSize, iss);
		}catch(Exception e){
			DebugLog.logError(TAG, "        [new_cache] 观察中异常异常: ",e);
			if(executor!=null){
				// shutdownNow interrupts the running workers so they do not keep writing after the
				// failure.
				executor.shutdownNow();
			}
			if (mInfo.retry == 1) {
				DownloadLogger.trackDownloadErrorDetail("downfailed", mInfo.videoid,
						mInfo.taskId, "fre", "36",  String.valueOf(mInfo.size),String.valueOf(mInfo.threadCount));
			}
			mInfo.setState(2);
			result = false;
			return result;
		}
		
		result = endSuccessOrError();
		return result;
	}

	/**
	 * Blocks lie back to back in the segment file starting at offset 0. Example with block sizes
	 * [4,4,4] and cached [4,1,0]: block 0 gets start 4, end 3 and no task, block 1 fetches 5..7
	 * and block 2 fetches 8..11. The pool has one thread per block and an unbounded queue.
	 */
	private void iiExecutor(File segFile, String url) {
		long fPos = 0;
		if(mInfo.segBlockCount <= 0){
			return;
		}
		execuResult = new ArrayList<Future<DownloadResult>>(mInfo.segBlockCount);
		execList = new CopyOnWriteArrayList<CacheDownloadTask>();
		executor = new ThreadPoolExecutor(mInfo.segBlockCount, 
				mInfo.segBlockCount, 0L, 
				TimeUnit.MILLISECONDS, 
				new LinkedBlockingQueue<Runnable>());
		
		for ( int i=0; i<mInfo.segBlockCount; i++ ){
			if(mCancel)break;
			
			// resume each block after the bytes it already has cached
			long start = fPos + mInfo.segBlockCacheSize[i];
			long end  = fPos + mInfo.segBlockSize[i] -1;
			fPos = end +1;
			
			CacheDownloadTask cache = null;
			// Only ranges with start not above end get a task. Skipped blocks mean execList positions
			// need not match block numbers, so each task carries its own index.
			if( start <= end  ){
				cache = new CacheDownloadTask(segFile, url, i, start, end);
			}
			if(cache!=null){
				execList.add(cache);
				execuResult.add(executor.submit(cache));
			}
		}
		// shutdown lets submitted tasks finish but accepts no new ones, which is what lets
		// isTerminated in lookConsumer become true.
		executor.shutdown();
	}
	
	
	/**
	 * Every 600 ms it adds the snapshot total to each task's fetched bytes. Example: edSize 10 MB,
	 * snapshot [1,0] MB, tasks report 0.5 and 2 MB, so nowSigSize is 3.5 MB and downloadedSize
	 * 13.5 MB. Blocks without a task still count through the snapshot total.
	 */
	private void lookConsumer(long edSize,long[] iss) {
		long oldSize = 0;
		long nowSigSize = 0;
		while( !executor.isTerminated() ){
			if(execList==null || execList.isEmpty()){
				DebugLog.debug(TAG, "        [new_cache] lookConsumer : 未发现ing线程");
			}else{
				nowSigSize = fetchArraySize(iss);
				for(CacheDownloadTask item:execList){
					if(item!=null){
						long isk = iss[item.getIndex()];
						long sk = item.getDownloadedBytes();
						
						// Writing back per-block totals while running means a later restart
						// resumes each block after the bytes already fetched.
						mInfo.segBlockCacheSize[item.getIndex()] = isk+sk;
						nowSigSize += sk;
					}
				}
				mInfo.segDownloadedSize = nowSigSize ;
				mInfo.downloadedSize = edSize+nowSigSize;
				if( oldSize!=nowSigSize ){
					double progress = (mInfo.downloadedSize *100.0/ mInfo.size);
					DebugLog.debug(TAG, "        [new_cache] 循环中 : progress: " +progress);
					mInfo.setProgress(progress);
				}else{
					DebugLog.debug(TAG, "        [new_cache] 循环中 : progress 没变化");
				}
				oldSize = nowSigSize;
			}
			
			try {
		        // An interrupt is swallowed, so polling continues until the executor terminates.
		        Thread.sleep(600);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Same tally as one lookConsumer pass, but it always publishes progress, even when nothing
	 * changed.
	 */
	private void assistConsumer(long edSize,long[] iss) {
		if(execList==null || execList.isEmpty()){
			DebugLog.debug(TAG, "        [new_cache] assistConsumer : 未发现ing线程");
		}else{
			long nowSigSize = fetchArraySize(iss);
			for(CacheDownloadTask item:execList){
				if(item!=null){
					long isk = iss[item.getIndex()];
					long sk = item.getDownloadedBytes();
					mInfo.segBlockCacheSize[item.getIndex()] = isk+sk;
					nowSigSize += sk;
				}
			}
			mInfo.segDownloadedSize = nowSigSize ;
			mInfo.downloadedSize = nowSigSize + edSize;
			double progress = (mInfo.downloadedSize *100.0/ mInfo.size);
			DebugLog.debug(TAG, "        [new_cache] 结束了 : progress: " +progress);
			mInfo.setProgress(progress);
		}
	}
	
	/**
	 * Returns true only when no block reported status 2 and the segment's downloaded size has
	 * reached its length. get() does not wait long here because the executor has already
	 * terminated; a worker that threw arrives as ExecutionException. An incomplete segment or any
	 * exception falls through to the failure block, which sets exception id 9 and state 2 unless
	 * already cancelled.
	 */
	private boolean endSuccessOrError(){
		boolean result = true;
		int errCount = 0; Throwable errThrowable = null;
		try {
			for(Future<DownloadResult> item:execuResult){
				DownloadResult s = item.get();
				if(s.status == 2){
					errCount++;
					// Only the last failing block's error is kept and later classified by
					// errorDone.
					errThrowable = s.error;
				}
			}
			result = errorDone(errCount,errThrowable);
			if(!result){
				return result;
			}
			result = downSegFinish();
			if(result){
				return result;
			}
		} catch (InterruptedException e) { 
			DebugLog.logError("Download_Thread", "endSuccessOrError异常", e);
		} catch (ExecutionException e) {
			DebugLog.logError("Download_Thread", "endSuccessOrError异常", e);
			e.printStackTrace();
		}catch( Exception e){
			DebugLog.logError("Download_Thread", "Exception异常", e);
			e.printStackTrace();
		}
		if( !mCancel ){
			if (mInfo.retry == 1) {
				ToastUtil.showToast(mInfo.getExceptionInfo());
				DownloadLogger.trackDownloadErrorDetail("downfailed", mInfo.videoid,
						mInfo.taskId, "fre", "36",  String.valueOf(mInfo.size),String.valueOf(mInfo.threadCount));
			}
			mInfo.setExceptionId(9);
			mCancel = true;
			mInfo.setState(2);
		}
		
		return false;
	}

	/**
	 * With errors it always returns false. Without network it only sets exception id 2 and leaves
	 * state and mCancel alone. In state 3 or 4 nothing changes. Otherwise the last error picks the
	 * log code and exception id, and the download is cancelled with state 2.
	 */
	private boolean errorDone(int errCount,Throwable errThrowable){
		boolean result = false;
		if( errCount<=0 ){
			result = true;
			return result;
		}
		String errCode = "36";
		boolean showTost = false;
		if (errCount > 0) {
			boolean isNet = CommonUtil.isNetworkAvailable();
			if(!isNet){
				mInfo.setExceptionId(2);
				return result;
			}
			if (mInfo.getState() != 3
					&& mInfo.getState() != 4) {

				// Subclass checks come first; SocketException and SocketTimeoutException are
				// excluded from the general IOException branch so they reach their own branches
				// below.
				if (errThrowable instanceof FileNotFoundException) {
					errCode = "33";
					showTost = false;
					NotificationManager no = (NotificationManager)SokuApp.app
							.getSystemService(Context.NOTIFICATION_SERVICE);
					no.cancel(2046);
					
					mInfo.setExceptionId(8);
					
				} else if (errThrowable instanceof IOException
						&& !(errThrowable instanceof SocketException)
						&& !(errThrowable instanceof SocketTimeoutException)) {
					errCode = "34";
					showTost = false;
					
					// Keeps the part before the first occurrence of the marker, e.g.
					// "/storage/x/soku/offlinedata/abc/" becomes "/storage/x"; without the marker
					// the whole path is used.
					String sdPath = mInfo.savePath.split("/soku/offlinedata/")[0];
					StorageInfo storeInfo = new StorageInfo(sdPath);
					if (!storeInfo.isAvailable()) {
						showTost = true;
						mInfo.setExceptionId(1);
					} else if ((storeInfo.getFreeSize() - mInfo.size <= 0 )) {
						showTost = true;
						mInfo.setExceptionId(3);
					}else{
						mInfo.setExceptionId(8);
					}
					
				}else if( errThrowable instanceof SocketException ){
					errCode = "35";
					showTost = false;
					mInfo.setExceptionId(2);
					
				}else if ( errThrowable instanceof SocketTimeoutException ) {
					errCode = "35";
					showTost = false;
					mInfo.setExceptionId(2);
				}else if ( errThrowable instanceof NumberFormatException ) {
					errCode = "36";
					showTost = false;
					mInfo.setExceptionId(2);
				}else{
					errCode = "36";
					showTost = false;
				}

				// Storage problems always toast; other errors toast and log only when retry equals
				// 1.
				if (mInfo.retry == 1 || showTost) {
					ToastUtil.showToast(mInfo.getExceptionInfo());
					DownloadLogger.trackDownloadErrorDetail("downfailed", mInfo.videoid,
							mInfo.taskId, "fre", errCode, 
							String.valueOf(mInfo.size),String.valueOf(mInfo.threadCount));
				}
				mCancel = true;
				mInfo.setState(2);
			}
		} 
		result = false;
		return result;
	}
	
	
	/**
	 * Example: 10,000,000 bytes with threadCount 3 gives m = ceil(4.77) = 5 > 3, so sam =
	 * 3,333,333 and the last block 3,333,334 is kept, three blocks. Example: 5,000,000 bytes with
	 * threadCount 4 gives m = 3, so three 2 MiB blocks, but the last (805,696) is at most half of
	 * sam and merges, leaving 2,097,152 and 2,902,848. A zero-length segment gives zero blocks.
	 */
	private void initSegBlockInfo(boolean force){
		if(force==false){
			if(mInfo.segBlockCount>0){
				return ;
			}
		}
		
		int taskCount = 1;
		if(mInfo.threadCount>0){
			taskCount = mInfo.threadCount;
		}

		// split the segment into blocks of CACHE_BLOCK_SIZE, or into threadCount blocks if there are more
		long ed = mInfo.segsSize[mInfo.segId-1];
		int m = (int)Math.ceil( ed * 1.0 / CACHE_BLOCK_SIZE );
		long sam = CACHE_BLOCK_SIZE;
		
		if ( m > taskCount ) {
			sam = ed / taskCount;
		}else{
			taskCount = m;
		}
		// merge a too small last block into the previous one
		if( taskCount>1 && ( ed - (taskCount-1) * sam ) <= sam /2 ){
			taskCount--;
		}
		mInfo.segBlockCount = taskCount;
		mInfo.segBlockSize = new long[taskCount];
		mInfo.segBlockCacheSize = new long[taskCount];
		for (int i = 0; i < taskCount; i++) {
			mInfo.segBlockCacheSize[i] = 0;
			if (i == taskCount - 1) {
				mInfo.segBlockSize[i] = ed - (taskCount - 1) * sam;
			} else {
				mInfo.segBlockSize[i] = sam;
			}
		}
		
		DownloadInfoHelper.prepareSegInfo(mInfo);
		
	}
	
	/**
	 * With segBlockCount at 0, the next initSegBlockInfo(false) builds a new layout.
	 */
	private void clearSegBlockInfo(){
		mInfo.segBlockCount = 0;
		mInfo.segBlockSize = null;
		mInfo.segBlockCacheSize = null;
	}
	
	
	/**
	 * Does nothing when segment info is already complete. Each attempt refreshes the format index
	 * first. Exception ids 4 and 5 stop at once; otherwise failures repeat until retryCount
	 * reaches 3, i.e. four attempts from a counter of 0.
	 */
	private boolean step1Seginfo() {
		boolean result = false;
		while ( !isOkSeginfo() ) {
			int fromat = DownloadInfoHelper.getFormatIndex();
			mInfo.format = fromat;

			if (mCancel)
				return result;
			if (DownloadInfoHelper.fetchSegInfo(mInfo)) {
				break;
			} 
			int e = mInfo.getExceptionId();
			if(e==4){
				DownloadLogger.trackDownloadError("downreadyfail", mInfo.videoid,
						mInfo.taskId, "drf", "231");
				return result;
			}
			if(e==5){
				DownloadLogger.trackDownloadError("downreadyfail",mInfo.videoid,
						mInfo.taskId, "drf", "232");
				return result;
			}
			if (retryCount >= 3) {
				DownloadLogger.trackDownloadError("downreadyfail",
						mInfo.videoid, mInfo.taskId, "drf", "20");
				return result;
			}
			retryCount++;
		}
		result = true;
		return result;
	}
	
	/**
	 * Only the first segment size is checked for being non-zero.
	 */
	private boolean isOkSeginfo(){
		if(mInfo.segCount==0 
				||mInfo.segsSize==null
				||mInfo.segsSize.length==0
				||mInfo.segsSize[0]==0){
			return false;
		}
		return true;
	}
	
	/**
	 * prepareSegInfo gets a second try before the task is failed with exception id 8 and state 2;
	 * step3M3u8 follows the same pattern with prepareM3u8.
	 */
	private boolean step2Info(){
		boolean result = true;
		if (!DownloadInfoHelper.prepareSegInfo(mInfo)) {
			if (!DownloadInfoHelper.prepareSegInfo(mInfo)) {
				mInfo.setExceptionId(8);
				mInfo.setState(2);
				result = false;
				if (mInfo.retry == 1) {
					DownloadLogger.trackDownloadError("downreadyfail",
							mInfo.videoid, mInfo.taskId, "drf", "24");
					ToastUtil.showToast(mInfo.getExceptionInfo());
					
				}
			} 
		} 
		return result;
	}
	
	private boolean step3M3u8(){
		boolean result = true;
		if (!DownloadInfoHelper.prepareM3u8(mInfo)) {
			if (!DownloadInfoHelper.prepareM3u8(mInfo)) {
				mInfo.setExceptionId(8);
				mInfo.setState(2);
				result = false;
				if (mInfo.retry == 1) {
					DownloadLogger.trackDownloadError("downreadyfail",
							mInfo.videoid, mInfo.taskId, "drf", "24");
					ToastUtil.showToast(mInfo.getExceptionInfo());
					
				}
			}
		}
		return result;
	}
	
	/**
	 * No space ends with state 3, unlike the other preparation failures, which use state 2.
	 */
	private boolean step4Space(){
		boolean result = true;
		if (!hasEnoughSpace(mInfo)) {
			DownloadLogger.trackDownloadError("downreadyfail", mInfo.videoid,
					mInfo.taskId, "drf", "25");
			mInfo.setExceptionId(3);
			mInfo.setState(3);
			ToastUtil.showToast(mInfo.getExceptionInfo());
			result = false;
		} 
		return result;
	}

	/**
	 * Requires at least 100 MiB (104,857,600 bytes) left after the missing bytes are written.
	 * Example: 500 MB free and 450 MB remaining leaves 50 MB, so false. The storage lookup is
	 * tried twice before giving up.
	 */
	private boolean hasEnoughSpace(DownloadInfo info) {
		String savePath = info.saveSDCardPath;
		if (TextUtils.isEmpty(savePath)) {
			savePath = downServiceManager.getDefaultSavePath();
			if ("".equals(savePath)) {
				savePath = downServiceManager.getDefaultSavePath();
			}
		}
		StorageInfo storeInfo = new StorageInfo(savePath);
		if (!storeInfo.isAvailable()) {
			storeInfo = new StorageInfo(savePath);
			if (!storeInfo.isAvailable()) {
				return false;
			}
		}
		long remainSize = info.size - info.downloadedSize;
		if ((storeInfo.getFreeSize() - remainSize) < 100 * 1024 * 1024) {
			return false;
		}
		return true;
	}
	
	/**
	 * No network gives state 5 with code 31. Wifi passes; otherwise a non-wifi connection passes
	 * only with the allowCache3G preference or the task's sureCan3gCache flag, or else state 5
	 * with code 32.
	 */
	private boolean valNetworkAtLoopCacheSeg() {
		boolean result = true;
		boolean isNet = CommonUtil.isNetworkAvailable();
		if (!isNet) {
			DownloadLogger.trackDownloadErrorDetail("downfailed", mInfo.videoid,
					mInfo.taskId, "fre", "31",
					String.valueOf(mInfo.size),
					String.valueOf(mInfo.threadCount));
			mInfo.setState(5);
			result = false;
			return result;
		}

		if (CommonUtil.isWifiConnected()) {
			return result;
		}

		if (SokuApp.getBooleanPref("allowCache3G", false)) {
			return result;
		}

		if (mInfo.sureCan3gCache) {
			return result;
		}
		DownloadLogger.trackDownloadErrorDetail("downfailed", mInfo.videoid,
				mInfo.taskId, "fre", "32",
				String.valueOf(mInfo.size),
				String.valueOf(mInfo.threadCount));

		mInfo.setState(5);
		result = false;
		return result;
	}
	
	/**
	 * Returns true only after advancing to the next segment. On the last segment it sets mCancel
	 * and returns false either way: state 1 and removal from the manager's task map when complete,
	 * state 2 otherwise.
	 */
	private boolean afterCacheSegDoneAtLoopCacheSeg(){
		boolean result = false;
		
		if (mInfo.segId == mInfo.segCount) {
			boolean readyFinish = downSegFinish();
			if (readyFinish) {
				DownloadLogger.trackDownloadDetail("downdone", mInfo.videoid,
						mInfo.taskId, String.valueOf(mInfo.size),String.valueOf(mInfo.threadCount));
				mCancel = true;
				downServiceManager.getTaskMap().remove(mInfo.taskId);
				mInfo.segUrl = null;
				mInfo.setState(1);
				result = false;
			}else {
				mCancel = true;
				mInfo.segUrl = null;
				mInfo.setState(2);
				result = false;
			}
			
		} else {
			mInfo.segId++;
			mInfo.segDownloadedSize = 0;
			clearSegBlockInfo();
			mInfo.segUrl = null;
			result = true;
		}
		return result;
	}
	
	/**
	 * Relies on segDownloadedSize, which lookConsumer, assistConsumer and checkAndGetFile keep
	 * current.
	 */
	private boolean downSegFinish(){
		boolean result = false;
		long sz = mInfo.segsSize[mInfo.segId - 1];
		if (mInfo.segDownloadedSize >= sz) {
			clearSegBlockInfo();
			result = true;
			return result;
		}
		return result;
	}
	
	/**
	 * The path is savePath + segId + "." + format postfix, e.g. "/a/" with segId 2 gives
	 * "/a/2.<postfix>". For an existing file with a different length, progress is recomputed from
	 * the block cache sizes, not from the file length. A same-named directory is deleted before
	 * the empty file is created. IOException retries until retryCount reaches 2, then null is
	 * returned.
	 */
	private File checkAndGetFile(){
		while( true ){
			File file = new File(mInfo.savePath + mInfo.segId + "." + 
					DownloadInfo.FORMAT_POSTFIX[mInfo.format]);
			if (file.exists() && file.isFile()) {
				long aSize = file.length();
				if (mInfo.segDownloadedSize != aSize) {
					mInfo.segDownloadedSize = fetchIngSegsSize() ;
					mInfo.downloadedSize = fetchEdSegsSize() + mInfo.segDownloadedSize;
				}
			} else {
				initSegBlockInfo(true);
				mInfo.segDownloadedSize = 0;
				mInfo.downloadedSize = fetchEdSegsSize();
				try {
					if (file.isDirectory()) {
						CommonUtil.deleteFile(file);
					}
					file.createNewFile();
				} catch (IOException e) {
					file = null;
				}
			}
			// file is non-null on every path except a failed createNewFile.
			if (file != null || retryCount >= 2) {
				return file;
			}
			retryCount++;
		}
	}
	
	/**
	 * The fetchSegInfo call runs only when the cached URL data is missing, inconsistent with
	 * segCount or stale. It loops until a non-empty URL is produced or retryCount reaches 2; when
	 * the condition fails it sets state 2 and returns null.
	 */
	private String getRealSegUrl(){
		String url = null;
		// refetch the segment info when it is missing or older than 2.5 hours
		while ((mInfo.segsfileId != null
				&& mInfo.segsUrl != null
				&& mInfo.segCount == mInfo.segsUrl.length
				&& !((System.currentTimeMillis() - mInfo.getUrlTime) > 3600000 * 2.5))
				|| DownloadInfoHelper.fetchSegInfo(mInfo)) {
			url = DecAPI.getEncreptUrl(mInfo.segsUrl[mInfo.segId - 1], mInfo.segsfileId[mInfo.segId - 1],
					mInfo.token, mInfo.oip, mInfo.sid, 0); 
			url = DownloadInfoHelper.decryptUrl(url);
			if (!TextUtils.isEmpty(url) || retryCount >= 2) {
				mInfo.segUrl = url;
				return url;
			}
			retryCount++;
		}
		mInfo.setState(2);
		ToastUtil.showToast(mInfo.getExceptionInfo());
		return null;
	}
	
	/**
	 * Makes one attempt. When acceleration is preferred and available, its parameters are appended
	 * before decryptUrl; an empty result with retries left falls back to the no-argument version,
	 * which builds the URL without them. On the other path it stores segUrl and reports the source
	 * through accSatae.
	 */
	private String getRealSegUrl(boolean isPreferAcc) {
		String url = null;
		boolean addAccSuffix = false;
		// refetch the segment info when it is missing or older than 2.5 hours
		if ((mInfo.segsfileId != null
				&& mInfo.segsUrl != null
				&& mInfo.segCount == mInfo.segsUrl.length
				&& !((System.currentTimeMillis() - mInfo.getUrlTime) > 3600000 * 2.5))
				|| DownloadInfoHelper.fetchSegInfo(mInfo)) {
			String encreptUrl = DecAPI.getEncreptUrl(mInfo.segsUrl[mInfo.segId - 1],
					mInfo.segsfileId[mInfo.segId - 1], mInfo.token, 
					mInfo.oip, mInfo.sid, 0); 
			
			if (isPreferAcc && downServiceManager.isAccAvailable()) {
				addAccSuffix = true;
			}
			
			url = DownloadInfoHelper.decryptUrl(addAccSuffix
					? encreptUrl + downServiceManager.getAccUrlParams() : encreptUrl);
			
			if (TextUtils.isEmpty(url) && retryCount < 2 ) {
				retryCount++;
				url = getRealSegUrl();
			}else{
				if (addAccSuffix) {
					url = url + "?ua=mp&st=down";  
				} 
				mInfo.segUrl = url;
				accSatae(addAccSuffix);
			}
		} else {
			mInfo.setState(2);
			ToastUtil.showToast(mInfo.getExceptionInfo());
			url = null;
		}
		return url;
	}

	/**
	 * Network type 1 maps to state 0, type 0 to state 3, any other to 1; source is 2 when
	 * acceleration was used, otherwise 1.
	 */
	private void accSatae(boolean isUseP2p) {
		int networdType = downServiceManager.getNetworkType();
		int type = 1;
		if (networdType == 1){
			type = 0;
		}else if(networdType == 0 ){
			type = 3;
		}

		int source_p2p = 1;
		if (isUseP2p )
			source_p2p = 2;
		
		Intent p2pIntent = new Intent("android.intent.action.DOWNLOAD_TRACKER");
		p2pIntent.putExtra("vid", mInfo.videoid);
		p2pIntent.putExtra("state", type);
		p2pIntent.putExtra("source", source_p2p);
		p2pIntent.putExtra("p2pVersion", AcceleraterServiceManager.getAccVersionName());
		SokuApp.app.sendBroadcast(p2pIntent);
	}

	/**
	 * Total bytes cached for the current segment; 0 when no block layout exists.
	 */
	private long fetchIngSegsSize(){
		long sz = 0L;
		if(mInfo.segBlockCount<=0){
			return sz;
		}
		if(mInfo.segBlockCacheSize==null){
			return sz;
		}
		for(int i=0;i<mInfo.segBlockCount;i++){
			sz += mInfo.segBlockCacheSize[i];
		}
		return sz;
	}
	
	/**
	 * Returns a copy, so later writes to segBlockCacheSize by lookConsumer leave the snapshot
	 * unchanged; null when there is no layout.
	 */
	private long[] fetchIngSegsSizes(){
		long[] sz = null;
		if(mInfo.segBlockCount<=0){
			return sz;
		}
		if(mInfo.segBlockCacheSize==null){
			return sz;
		}
		sz = new long[mInfo.segBlockCount];
		for(int i=0;i<mInfo.segBlockCount;i++){
			sz[i] = mInfo.segBlockCacheSize[i];
		}
		return sz;
	}
	
	/**
	 * Bytes of all segments before segId, e.g. sizes [5,7,9] with segId 3 gives 12.
	 */
	private long fetchEdSegsSize(){
		long sz = 0L;
		for(int i=0;i<(mInfo.segId - 1);i++){
			sz+=mInfo.segsSize[i];
		}
		return sz;
	}
	
	/**
	 * A null or empty array counts as 0, so a missing snapshot adds nothing.
	 */
	private long fetchArraySize(long[] ii){
		long sz = 0l;
		if(ii==null){
			return sz;
		}
		if(ii.length<=0){
			return sz;
		}
		for(long ss:ii){
			sz += ss;
		}
		return sz;
	}
}
