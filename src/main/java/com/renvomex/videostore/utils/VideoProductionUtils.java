/*
 * Turns video playlists and photo frame sets into clips through an FFmpeg binary, and reports each
 * outcome by an app-wide broadcast carrying the item's "image_id". Crop and MP4 jobs pass through
 * one gate. The public entry points run a job on a single-thread executor when the shared state is
 * not BUSY, and queue it otherwise. The state stays BUSY after a job's run returns, because FFmpeg
 * finishes later through callbacks; the success or failure callback sets DONE and starts the next
 * queued job. GIF conversion skips this gate and runs on its own thread, and initFfmpeg must run
 * first because the queued jobs fail at once until the binary load is reported.
 */
package com.renvomex.videostore.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.b;
import com.github.hiteshsondhi88.libffmpeg.i;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.utils.gif.GifEncoder;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.util.DeviceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VideoProductionUtils {

	/**
	 * Scratch directory for joined files, downloaded segments and renamed frames. It ends in "/"
	 * so that cacheDir + name forms a child path, and initFfmpeg empties it.
	 */
	private static String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/soku/handle_video/";
	/**
	 * One worker thread, so the cache clearing and each job's preparation steps run strictly one
	 * after another in submission order.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(1);
	/**
	 * Holds jobs submitted while the state is BUSY. It is guarded by the class lock and drained
	 * one job per reported outcome by runNextTask.
	 */
	private static List<Runnable> pendingTasks = new LinkedList<Runnable>();
	private static FFmpeg ffmpeg;
	/**
	 * Only STATE_BUSY changes behaviour: the other three values all let a new job start at once.
	 * The loader callbacks leave BUSY untouched, so a running job is not released early.
	 */
	private static int STATE_IDLE = 0;
	private static int STATE_READY = 1;
	private static int STATE_DONE = 2;
	private static int STATE_BUSY = 3;
	private static int state = STATE_IDLE;
	/**
	 * Volatile because the loader callback writes it on another thread while jobs read it through
	 * isReady without taking the lock.
	 */
	private static volatile boolean binaryLoaded = false;

	/**
	 * Returns true only after the loader's b() callback has reported the binary loaded. STATE_IDLE
	 * holds until initFfmpeg runs, and STATE_READY is set by the loader's a() callback or when
	 * loading throws.
	 */
	public static boolean isReady() {
		return binaryLoaded;
	}

	/**
	 * Does nothing on devices where the texture-view check fails, which leaves isReady false so
	 * later crop and MP4 jobs report failure. Otherwise it starts the binary load, whose callbacks
	 * arrive later, and queues the cache clearing on the worker.
	 */
	public static void initFfmpeg() {
		if (DeviceUtil.isAndroidSupportTextureView()) {
			try {
				ffmpeg = FFmpeg.getInstance(SokuApp.getInstance());
				ffmpeg.loadBinary(new i() {

					@Override
					public void b() {
						// Locks the class like the synchronized entry points, so the BUSY check
						// and the state change cannot interleave with a submission.
						synchronized (VideoProductionUtils.class) {
							binaryLoaded = true;
							if (state != STATE_BUSY) {
								state = STATE_DONE;
							}
						}
					}
					
					@Override
					public void a() {
						synchronized (VideoProductionUtils.class) {
							if (state != STATE_BUSY) {
								state = STATE_READY;
							}
						}
					}
				});
			} catch (Exception e) {
				// A load that throws never sets binaryLoaded, so jobs still fail at their
				// readiness check.
				state = STATE_READY;
			}
			// Runs on the same worker as the jobs, so the clearing finishes before any job
			// submitted after this call starts.
			executor.execute(clearCacheTask);
		}
	}

	private static Runnable clearCacheTask = new Runnable() {
		@Override
		public void run() {
			File dir = new File(cacheDir);
			// listFiles returns null when the directory does not exist yet, and the null check
			// turns that into a no-op. Only the top-level entries are handed to
			// FileUtils.deleteFile.
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				for (File f : files) {
					FileUtils.deleteFile(f.getAbsolutePath());
				}
			}
		}
	};

	/**
	 * Gate shared by the three queued entry points. The class lock makes the BUSY check and the
	 * switch to BUSY one step, so at most one job sits between its start and its reported outcome.
	 * The definition selects a playlist key from the fetched file list.
	 */
	public static synchronized void cropNetVideo(String id, String vid, String definition, long startTime, long endTime, String path) {
		CropNetVideoTask task = new CropNetVideoTask();
		task.mVid = vid;
		task.mDefinition = definition;
		task.mStartTime = startTime;
		task.mEndTime = endTime;
		task.mFinalPath = path;
		task.mImageId = id;
		if (state == STATE_BUSY) {
			pendingTasks.add(task);
		} else {
			state = STATE_BUSY;
			executor.execute(task);
		}
	}

	/**
	 * Same gate, for a video whose playlist is already on disk under the download record for vid.
	 */
	public static synchronized void cropLocalVideo(String id, String vid, long startTime, long endTime, String path) {
		CropLocalVideoTask task = new CropLocalVideoTask();
		task.mVid = vid;
		task.mStartTime = startTime;
		task.mEndTime = endTime;
		task.mFinalPath = path;
		task.mImageId = id;
		if (state == STATE_BUSY) {
			pendingTasks.add(task);
		} else {
			state = STATE_BUSY;
			executor.execute(task);
		}
	}

	/**
	 * Same gate; id names both the photo record and its frame folder.
	 */
	public static synchronized void convertToMp4(String id, String path) {
		ConvertToMp4Task task = new ConvertToMp4Task();
		task.mImageId = id;
		task.mFinalPath = path;
		if (state == STATE_BUSY) {
			pendingTasks.add(task);
		} else {
			state = STATE_BUSY;
			executor.execute(task);
		}
	}

	/**
	 * Not gated: runs on a new thread with no FFmpeg step and reports without resume, so the queue
	 * state is untouched.
	 */
	public static synchronized void convertToGif(String id, String path) {
		ConvertToGifTask task = new ConvertToGifTask();
		task.mImageId = id;
		task.mFinalPath = path;
		new Thread(task).start();
	}

	/**
	 * With resume, the state drops to DONE before runNextTask, so an empty queue lets the next
	 * submission start immediately.
	 */
	private synchronized static void broadcastImageResult(String action, String imageId, boolean resume) {
		Intent intent = new Intent(action);
		intent.putExtra("image_id", imageId);
		SokuApp.getInstance().sendBroadcast(intent);
		if (resume) {
			state = STATE_DONE;
			runNextTask();
		}
	}
	
	/**
	 * Identical to broadcastImageResult; the failure paths use this one.
	 */
	private synchronized static void broadcastImageResultCopy(String action, String imageId, boolean resume) {
		Intent intent = new Intent(action);
		intent.putExtra("image_id", imageId);
		SokuApp.getInstance().sendBroadcast(intent);
		if (resume) {
			state = STATE_DONE;
			runNextTask();
		}
	}

	private synchronized static void notifySuccess(String action, String imageId) {
		broadcastImageResult(action, imageId, true);
	}

	private synchronized static void notifyFailure(String action, String imageId) {
		broadcastImageResultCopy(action, imageId, true);
	}

	/**
	 * Called with the class lock held through its synchronized callers. Removing the head keeps
	 * submission order, and an empty queue leaves the state at DONE.
	 */
	private synchronized static void runNextTask() {
		if (pendingTasks.size() > 0) {
			Runnable task = pendingTasks.remove(0);
			if (task != null) {
				state = STATE_BUSY;
				executor.execute(task);
			}
		}
	}

	/**
	 * offset is the sum of the durations of all earlier playlist entries, and duration is this
	 * entry's length. Both use the playlist's unit: whole numbers from the local playlist,
	 * hundredths of a second for network ones.
	 */
	private static final class Segment {
		public long duration;
		public long offset;
		public String uri;

		@Override
		public String toString() {
			return "duration:" + duration + ",offset:" + offset + ",uri:" + uri;
		}
	}

	/**
	 * Parses the downloaded playlist, picks the entries covering the requested range, then cuts
	 * them with FFmpeg stream copy. Early exits and exceptions report through notifyFailure;
	 * otherwise the FFmpeg callbacks report.
	 */
	private static class CropLocalVideoTask implements Runnable {
		public String mVid;
		public long mStartTime;
		public long mEndTime;
		public String mFinalPath;
		public String mImageId;

		@Override
		public void run() {
			if (!VideoProductionUtils.isReady()) {
				notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
				return;
			}
			try {

				AnalyticsTracker.trackGetFile("0");
				DownloadInfo info = DownloadManager.getInstance().getDownloadInfo(mVid);
				// The playlist is read from a fixed file name inside the download's save folder. A
				// missing file fails the job before any parsing.
				File m3u8File = new File(info.savePath, "youku.m3u8");
				if (!m3u8File.exists()) {
					AnalyticsTracker.trackFailed("1");
					notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
					return;
				}
				AnalyticsTracker.trackComplete("1");

				Segment firstSegment = null;
				List<Segment> segments = new LinkedList<Segment>();

				InputStream is = new FileInputStream(m3u8File);
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				try {
				String line = null;
				int offset = 0;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("#EXTINF:")) {
						// The EXTINF value must be a plain integer here. Text such as a trailing
						// comma makes parseLong throw, and the outer catch then reports failure.
						long duration = Long.parseLong(line.substring(8).trim());
						if ((line = reader.readLine()) != null) {
							Segment segment = new Segment();
							segment.duration = duration;
							segment.offset = offset;
							segment.uri = line;
							offset += duration;

							// This test comes before the start check so the entry that opens the
							// range is added once, not twice. The list stays empty until that
							// entry is found, then takes every later one. Example: with entries of
							// 10, 10 and 10 and a range of 12 to 25, offset 0 is skipped. Offset
							// 10 holds 12 and is added. Offset 20 is added and also holds 25, so
							// reading stops with two entries.
							if (segments.size() > 0) {
								segments.add(segment);
							}

							// Both bounds are inclusive, so a start exactly on a boundary, such as
							// 10, matches the earlier entry at offset 0.
							if (firstSegment == null && mStartTime >= segment.offset && mStartTime <= segment.offset + segment.duration) {
								segments.add(segment);
								firstSegment = segment;
							}

							// Stops reading once the entry holding the end is seen; if no entry
							// holds it, the whole playlist is read.
							if (mEndTime >= segment.offset && mEndTime <= segment.offset + segment.duration) {
								break;
							}
						}
					}
				}
				} finally {
					ListUtils.release(reader);
					ListUtils.release(is);
				}
				final Segment startSegment = firstSegment;

				File dir = new File(cacheDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// The range lies inside one entry, so it is cut straight from that entry's URI.
				// With the entry at offset 10 and a range of 12 to 18, this passes -ss 2 and -t 6.
				if (segments.size() == 1) {
					AnalyticsTracker.trackCut();
					int startSecond = (int) (mStartTime - startSegment.offset);
					int duration = (int) (mEndTime - mStartTime);
					File finalFile = new File(mFinalPath);
					FileUtils.deleteRecursive(finalFile);
					b listener = new b() {
						@Override
						public void a() {
							AnalyticsTracker.trackComplete("5");
							notifySuccess("com.renvomex.android.action.CORP_VIDEO_SUCCESS", mImageId);
						}

						@Override
						public void b() {
							AnalyticsTracker.trackFailed("5");
							notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
						}
					};
					try {
						String[] cmd = {"-ss", String.valueOf(startSecond), "-i", startSegment.uri, "-t", String.valueOf(duration), "-acodec", "copy", "-vcodec", "copy", finalFile.getAbsolutePath()};
						ffmpeg.execute(cmd, listener);
					} catch (FFmpegCommandAlreadyRunningException e) {
						e.getMessage();
						listener.b();
					}
					return;
				}
				AnalyticsTracker.trackIntegrate();
				// With several entries, the FFmpeg concat protocol takes the URIs joined by "|".
				// aac_adtstoasc rewrites the ADTS audio headers so the audio can be copied into an
				// MP4 container.
				StringBuilder inputs = new StringBuilder();
				for (int i = 0; i < segments.size(); i++) {
					Segment segment = segments.get(i);
					if (inputs.length() > 0) {
						inputs.append("|");
					}
					inputs.append(segment.uri);
				}
				// Intermediate joined file, named after the video id in the scratch directory; the
				// second command cuts the final clip from it.
				final File finalFile = new File(cacheDir, mVid + ".mp4");
				FileUtils.deleteRecursive(finalFile);
				b listener = new b() {
					@Override
					public void a() {
						AnalyticsTracker.trackComplete("4");
						AnalyticsTracker.trackCut();
						// The joined file starts at the first selected entry, so the cut start is
						// measured from that entry's offset, e.g. 12 - 10 = 2.
						int startSecond = (int) (mStartTime - startSegment.offset);
						int duration = (int) (mEndTime - mStartTime);
						File tagetFile = new File(mFinalPath);
						FileUtils.deleteRecursive(tagetFile);
						b listener = new b() {
							@Override
							public void a() {
								AnalyticsTracker.trackComplete("5");
								notifySuccess("com.renvomex.android.action.CORP_VIDEO_SUCCESS", mImageId);
							}

							@Override
							public void b() {
								AnalyticsTracker.trackFailed("5");
								notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
							}
						};
						try {
							String[] cmd = {"-ss", String.valueOf(startSecond), "-i", finalFile.getAbsolutePath(), "-t", String.valueOf(duration), "-acodec", "copy", "-vcodec", "copy", tagetFile.getAbsolutePath()};
							ffmpeg.execute(cmd, listener);
						} catch (FFmpegCommandAlreadyRunningException e) {
							e.getMessage();
							listener.b();
						}
					}

					@Override
					public void b() {
						AnalyticsTracker.trackFailed("4");
						notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
					}
				};
				try {
					String[] cmd = {"-i", "concat:" + inputs.toString(), "-acodec", "copy", "-vcodec", "copy", "-absf", "aac_adtstoasc", finalFile.getAbsolutePath()};
					ffmpeg.execute(cmd, listener);
				} catch (FFmpegCommandAlreadyRunningException e) {
					e.getMessage();
					listener.b();
				}
			} catch (Exception e) {
				notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
			}
		}
	}

	/**
	 * Fetches a playlist over the network for the requested definition, downloads the covering
	 * segments into the scratch directory, then joins and cuts them in two FFmpeg steps.
	 */
	private static class CropNetVideoTask implements Runnable {

		public String mVid;
		public long mStartTime;
		public long mEndTime;
		public String mFinalPath;
		public String mImageId;
		public String mDefinition;

		@Override
		public void run() {
			if (!VideoProductionUtils.isReady()) {
				notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
				return;
			}

			boolean successed = false;
			String result = null;
			AnalyticsTracker.trackGetFile("1");
			// Up to two attempts. An attempt counts only once the whole response has been read;
			// any exception moves on to the next attempt.
			for (int i = 0; i < 2; i++) {
				try {
					URL url = new URL(SokuApi.host("https://openapi.youku.com") + "/v2/videos/m3u8.json?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&video_id=" + mVid);
					URLConnection conn = url.openConnection();
					InputStream is = conn.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					ListUtils.release(reader);
					ListUtils.release(is);
					result = sb.toString();
					successed = true;
					break;
				} catch (Exception e) {
					continue;
				}
			}
			if (successed) {
				AnalyticsTracker.trackComplete("1");
				AnalyticsAgent.trackExtendCustomEvent(SokuApp.getInstance(), "getclarity", "recoder", null, null, null);
			} else {
				AnalyticsTracker.trackFailed("1");
				notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
				return;
			}

			JSONObject o = null;
			try {
				// The response must hold a "files" object keyed by definition, such as "hd2" or
				// "flv". A parse error and a missing key both count as failure.
				o = JSONObject.parseObject(result).getJSONObject("files");
			} catch (Exception e) {
				o = null;
			}
			if (o == null || !o.containsKey(mDefinition)) {
				AnalyticsTracker.trackFailed("2");
				notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
				return;
			} else {
				AnalyticsTracker.trackComplete("2");
			}

			// Only the first URL listed for the definition is used.
			String m3u8url = o.getJSONArray(mDefinition).getString(0);
			successed = false;
			InputStream is = null;
			BufferedReader reader = null;
			Segment firstSegment = null;
			Segment lastSegment = null;
			List<Segment> segments = new LinkedList<Segment>();
			AnalyticsAgent.trackExtendCustomEvent(SokuApp.getInstance(), "downpetty", "recoder", null, null, null);
			// playlist durations are in hundredths of a second
			mStartTime = mStartTime * 100;
			mEndTime = mEndTime * 100;
			for (int i = 0; i < 2; i++) {
				try {
					// Each attempt restarts parsing from scratch, so entries read before a failed
					// attempt are not kept.
					segments.clear();
					firstSegment = null;
					String line = null;
					URL url = new URL(m3u8url);
					URLConnection conn = url.openConnection();
					is = conn.getInputStream();
					reader = new BufferedReader(new InputStreamReader(is));
					int offset = 0;
					while ((line = reader.readLine()) != null) {
						if (line.startsWith("#EXTINF:")) {
							// Commas are stripped and the seconds are truncated to hundredths, so
							// "#EXTINF:9.98," gives 998.
							float duration = Float.parseFloat(line.substring(8).trim().replace(",", ""));
							long du = (long) (duration * 100);
							if ((line = reader.readLine()) != null) {
								Segment segment = new Segment();
								segment.duration = du;
								segment.offset = offset;
								segment.uri = line;
								offset += du;

								if (segments.size() > 0) {
									segments.add(segment);
								}

								// Same range selection as the local task, now in hundredths: a
								// start of 12 seconds becomes 1200 and falls in an entry at offset
								// 998 with length 1000.
								if (firstSegment == null && mStartTime >= segment.offset && mStartTime <= segment.offset + segment.duration) {
									segments.add(segment);
									firstSegment = segment;
								}

								if (lastSegment == null && mEndTime >= segment.offset && mEndTime <= segment.offset + segment.duration) {
									lastSegment = segment;
									break;
								}
							}
						}
					}
					ListUtils.release(reader);
					ListUtils.release(is);
					successed = true;
					break;
				} catch (Exception e) {
					continue;
				}
			}
			if (!successed) {
				AnalyticsTracker.trackFailed("3");
				notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
				return;
			}

			File dir = new File(cacheDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			StringBuilder inputs = new StringBuilder();
			for (int i = 0; i < segments.size(); i++) {
				Segment segment = segments.get(i);
				// Segment files are keyed by video id and offset, so an entry already downloaded
				// for the same video is reused until initFfmpeg clears the directory. The concat
				// list always gets the local path.
				File segmentFile = new File(cacheDir, mVid + "_" + segment.offset + ".ts");
				if (inputs.length() > 0) {
					inputs.append("|");
				}
				inputs.append(segmentFile.getAbsolutePath());
				if (!segmentFile.exists()) {
					successed = false;
					// Up to two download attempts per segment. A failed attempt deletes the
					// partial file, so a later existence check cannot accept a truncated segment.
					for (int j = 0; j < 2; j++) {
						FileOutputStream fos = null;
						try {
							URL url = new URL(segments.get(i).uri);
							URLConnection conn = url.openConnection();
							is = conn.getInputStream();
							fos = new FileOutputStream(segmentFile);
							byte[] buffer = new byte[4 * 1024];
							int bytesRead = 0;
							while ((bytesRead = is.read(buffer)) != -1) {
								fos.write(buffer, 0, bytesRead);
							}
							ListUtils.release(fos);
							ListUtils.release(is);
							successed = true;
							break;
						} catch (Exception e) {
							ListUtils.release(fos);
							ListUtils.release(is);
							segmentFile.delete();
							continue;
						}
					}
					if (!successed) {
						AnalyticsTracker.trackFailed("3");
						notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
						return;
					}
				}
			}
			AnalyticsTracker.trackComplete("3");
			// All three definitions end in handleMp4, so the same concat-and-cut commands apply to
			// each.
			if (TextUtils.equals(mDefinition, "hd2")) {
				handlHD2(inputs.toString(), firstSegment);
			} else if (TextUtils.equals(mDefinition, "flv")) {
				handleFlv(inputs.toString(), firstSegment);
			} else {
				handleMp4(inputs.toString(), firstSegment);
			}
		}

		private void handlHD2(String params, Segment firstSegment) {
			handleMp4(params, firstSegment);
		}

		private void handleFlv(String params, Segment firstSegment) {
			handleMp4(params, firstSegment);
		}

		/**
		 * First joins the downloaded segments into the scratch file vid.mp4, and only on success
		 * cuts the requested range from it into mFinalPath.
		 */
		private void handleMp4(String params, final Segment firstSegment) {
			final File firstFile = new File(cacheDir, mVid + ".mp4");
			FileUtils.deleteRecursive(firstFile);
			AnalyticsTracker.trackIntegrate();
			b listener = new b() {
				@Override
				public void a() {
					AnalyticsTracker.trackComplete("4");
					// Each term is divided separately and truncated to whole seconds. A start of
					// 1200 and a first offset of 998 give 12 - 9 = 3; an end of 2500 gives a
					// length of (2500 - 1200) / 100 = 13.
					long startSecond = mStartTime / 100 - firstSegment.offset / 100;
					long duration = (mEndTime - mStartTime) / 100;
					File finalFile = new File(mFinalPath);
					FileUtils.deleteRecursive(finalFile);
					b listener = new b() {
						@Override
						public void a() {
							AnalyticsTracker.trackComplete("5");
							notifySuccess("com.renvomex.android.action.CORP_VIDEO_SUCCESS", mImageId);
						}

						@Override
						public void b() {
							AnalyticsTracker.trackFailed("5");
							notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
						}
					};
					try {
						String[] cmd = {"-ss", String.valueOf(startSecond), "-i", firstFile.getAbsolutePath(), "-t", String.valueOf(duration), "-acodec", "copy", "-vcodec", "copy", finalFile.getAbsolutePath()};
						ffmpeg.execute(cmd, listener);
					} catch (FFmpegCommandAlreadyRunningException e) {
						e.getMessage();
						listener.b();
					}
				}

				@Override
				public void b() {
					AnalyticsTracker.trackFailed("4");
					notifyFailure("com.renvomex.android.action.CORP_VIDEO_FAIL", mImageId);
				}
			};
			try {
				String[] cmd = {"-i", "concat:" + params, "-acodec", "copy", "-vcodec", "copy", "-absf", "aac_adtstoasc", firstFile.getAbsolutePath()};
				ffmpeg.execute(cmd, listener);
			} catch (FFmpegCommandAlreadyRunningException e) {
				e.getMessage();
				listener.b();
			}
		}
	}

	/**
	 * Builds a video from the frames stored for a photo record: it copies them into a numbered
	 * JPEG sequence and runs FFmpeg's image2 input over it.
	 */
	private static class ConvertToMp4Task implements Runnable {
		public String mImageId;
		public String mFinalPath;

		@Override
		public void run() {
			if (!VideoProductionUtils.isReady()) {
				notifyFailure("com.renvomex.android.action.PHOTOS2VIDEO_FAIL", mImageId);
				return;
			}

			PhotoInfo info = PhotoEditHelper.getPhotoByFileName(mImageId);
			if (info == null) {
				notifyFailure("com.renvomex.android.action.PHOTOS2VIDEO_FAIL", mImageId);
			} else {
				File dir = new File(cacheDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File srcDir = new File(PhotoEditUtil.gifCacheDir, mImageId);
				// Files ending in .mp4 or .jpg are left out; everything else in the folder is
				// treated as a frame.
				File[] images = srcDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return !filename.endsWith(".mp4") && !filename.endsWith(".jpg");
					}
				});
				// Only a folder that cannot be listed fails here; an empty folder still reaches
				// FFmpeg.
				if (images == null) {
					notifyFailure("com.renvomex.android.action.PHOTOS2VIDEO_FAIL", mImageId);
					return;
				}
				// A fresh per-record folder, so frames left from an earlier run cannot join the
				// new sequence.
				File saveDir = new File(cacheDir + mImageId);
				FileUtils.deleteRecursive(saveDir);
				if (!saveDir.exists()) {
					saveDir.mkdirs();
				}
				Arrays.sort(images, GifFileUtil.FRAME_ORDER);
				for (int i = 0; i < images.length; i++) {
					// Frames are renamed 01.jpg, 02.jpg and so on in the order of their names so the
					// image2 "%02d" pattern reads them as one sequence.
					if (!FileUtils.copyFile(images[i], new File(saveDir, String.format("%02d.jpg", i + 1)))) {
						notifyFailure("com.renvomex.android.action.PHOTOS2VIDEO_FAIL", mImageId);
						return;
					}
				}
				File finalFile = new File(mFinalPath);
				if (finalFile.exists()) {
					finalFile.delete();
				}
				b listener = new b() {
					@Override
					public void a() {
						notifySuccess("com.renvomex.android.action.PHOTOS2VIDEO_SUCCESS", mImageId);
					}

					@Override
					public void b() {
						notifyFailure("com.renvomex.android.action.PHOTOS2VIDEO_FAIL", mImageId);
					}
				};
				try {
					// The animation time is used as milliseconds per frame, and integer division
					// truncates: 100 ms gives 10 fps, 300 ms gives 3 fps.
					int fps = (int) (1000L / info.getGifAnimationTime());
					// The crop filter trims width and height down to even numbers, e.g. 641x481
					// becomes 640x480. The output format follows from the extension of mFinalPath.
					String[] cmd = {"-f", "image2", "-framerate", String.valueOf(fps), "-i", saveDir.getAbsolutePath() + "/%02d.jpg", "-vf", "crop=trunc(in_w/2)*2:trunc(in_h/2)*2", mFinalPath};
					ffmpeg.execute(cmd, listener);
				} catch (FFmpegCommandAlreadyRunningException e) {
					e.getMessage();
					listener.b();
				}
			}
		}
	}

	/**
	 * Encodes the same frames straight to a GIF with GifEncoder, with no FFmpeg step and no queue.
	 */
	private static class ConvertToGifTask implements Runnable {
		public String mImageId;
		public String mFinalPath;

		@Override
		public void run() {
			PhotoInfo info = PhotoEditHelper.getPhotoByFileName(mImageId);
			if (info == null) {
				broadcastImageResultCopy("com.renvomex.android.action.PHOTOS2GIF_FAIL", mImageId, false);
			} else {
				File srcDir = new File(PhotoEditUtil.gifCacheDir, mImageId);
				File[] images = srcDir.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return !filename.endsWith(".mp4") && !filename.endsWith(".jpg");
					}
				});
				// Unlike the MP4 task, an empty frame list fails here.
				if (images == null || images.length == 0) {
					broadcastImageResultCopy("com.renvomex.android.action.PHOTOS2GIF_FAIL", mImageId, false);
					return;
				}
				Arrays.sort(images, GifFileUtil.FRAME_ORDER);
				File dir = new File(cacheDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File finalFile = new File(mFinalPath);
				if (finalFile.exists()) {
					finalFile.delete();
				}
				OutputStream os = null;
				try {
					os = new FileOutputStream(finalFile);
					GifEncoder encoder = new GifEncoder();
					encoder.start(os);
					encoder.init();
					// The same animation time is used as the delay between GIF frames.
					encoder.setDelay(info.getGifAnimationTime());
					for (File f : images) {
						// A frame that fails to decode is skipped rather than failing the whole
						// GIF. Each bitmap is handed to ListUtils.release right after use.
						Bitmap bitmap = PhotoEditUtil.decodeSampledBitmap(f);
						if (bitmap != null) {
							encoder.addFrame(bitmap);
						}
						ListUtils.release(bitmap);
					}
					encoder.finish();
					// Reports without resume, so the crop and MP4 queue is not affected.
					broadcastImageResult("com.renvomex.android.action.PHOTOS2GIF_SUCCESS", mImageId, false);
				} catch (Exception e) {
					broadcastImageResultCopy("com.renvomex.android.action.PHOTOS2GIF_FAIL", mImageId, false);
				} finally {
					ListUtils.release(os);
				}
				System.gc();
			}
		}
	}
}
