/*
 * Persists and checks cache tasks on disk: a task's fields become JSON in the info file inside its
 * savePath directory and are restored field by field through reflection. fetchSegInfo fills the
 * segment arrays from the segInfo API, prepareM3u8 turns them into a local playlist, and
 * isComplete checks that every numbered segment file exists. Segment files are named savePath +
 * number + "." + the format's postfix, a naming that prepareM3u8 and isComplete share.
 */
package com.renvomex.videostore.service.download;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.SokuApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 缓存任务的信息文件（任务目录下的 info）、分片信息、m3u8 与完成检查
 */
public final class DownloadInfoHelper {
	private static final String TAG = "DownloadInfoHelper";
	static final String INFO_FILE = "info";

	private DownloadInfoHelper() {
	}

	/**
	 * 取视频的分片信息（地址、大小、时长）。视频不存在时 exceptionId 为 4，无分片时为 5，网络错误为 2。
	 */
	public static boolean fetchSegInfo(DownloadInfo info) {
		JSONObject data;
		try {
			String url = SokuApi.apiHost + "/video/segInfo?vid=" + URLEncoder.encode(info.videoid, "UTF-8")
					+ "&format=" + info.format;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			JSONObject json;
			try {
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				json = JSON.parseObject(CommonUtil.readStream(conn.getInputStream()));
			} finally {
				conn.disconnect();
			}
			// A missing body, a code other than 1 or a missing data object all count as missing
			// video info (4); only exceptions during the request map to 2.
			if (json == null || json.getIntValue("code") != 1 || (data = json.getJSONObject("data")) == null) {
				info.setExceptionId(4);
				return false;
			}
		} catch (Exception e) {
			DebugLog.logError(TAG, "fetchSegInfo", e);
			info.setExceptionId(2);
			return false;
		}
		JSONArray segs = data.getJSONArray("segs");
		if (segs == null || segs.isEmpty()) {
			info.setExceptionId(5);
			return false;
		}
		int n = segs.size();
		// A changed segment count invalidates the saved offsets; a matching count keeps segId and
		// the downloaded sizes, so the task resumes.
		if (info.segCount != n) {
			// 分片变了，从头缓存
			info.segId = 1;
			info.downloadedSize = 0;
			info.segDownloadedSize = 0;
			info.segBlockCount = 0;
		}
		info.segCount = n;
		info.segsSize = new long[n];
		info.segsSeconds = new int[n];
		info.segsUrl = new String[n];
		info.segsfileId = new String[n];
		long size = 0;
		int seconds = 0;
		// Totals come only from the segments; example: sizes 10 and 20 with seconds 6 and 7 give
		// size 30 and seconds 13.
		for (int i = 0; i < n; i++) {
			JSONObject seg = segs.getJSONObject(i);
			info.segsSize[i] = seg.getLongValue("size");
			info.segsSeconds[i] = seg.getIntValue("seconds");
			info.segsUrl[i] = seg.getString("url");
			info.segsfileId[i] = seg.getString("fileId");
			size += info.segsSize[i];
			seconds += info.segsSeconds[i];
		}
		info.size = size;
		info.seconds = seconds;
		info.token = data.getString("token");
		info.oip = data.getString("oip");
		info.sid = data.getString("sid");
		// A title set at creation is kept; the server title only fills a null one.
		if (info.title == null) {
			info.title = data.getString("title");
		}
		info.getUrlTime = System.currentTimeMillis();
		return true;
	}

	/** 当前的缓存清晰度 */
	public static int getFormatIndex() {
		return DownloadManager.getInstance().getDownloadFormat();
	}

	/** 建立任务目录并保存信息 */
	public static boolean prepareSegInfo(DownloadInfo info) {
		File dir = new File(info.savePath);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		return writeInfo(info);
	}

	/** 写出本地播放列表 youku.m3u8，每个分片一行时长、一行文件 */
	public static boolean prepareM3u8(DownloadInfo info) {
		StringBuilder sb = new StringBuilder("#EXTM3U\n");
		// Example: two segments in format 1 give the lines savePath1.mp4 and savePath2.mp4, each
		// after its #EXTINF duration; format must be a valid index into FORMAT_POSTFIX.
		for (int i = 0; i < info.segCount; i++) {
			sb.append("#EXTINF:").append(info.segsSeconds[i]).append('\n');
			sb.append(info.savePath).append(i + 1).append('.').append(DownloadInfo.FORMAT_POSTFIX[info.format]).append('\n');
		}
		sb.append("#EXT-X-ENDLIST\n");
		return write(new File(info.savePath, "youku.m3u8"), sb.toString());
	}

	/** 分片地址在这里直接可用，只检查是否为 http 地址 */
	public static String decryptUrl(String url) {
		return url != null && url.startsWith("http") ? url : null;
	}

	/** 保存任务信息；任务目录不存在（已删除）时不写 */
	public static boolean writeInfo(DownloadInfo info) {
		// Returns false without writing when the directory is gone, so a late setState or
		// setProgress on a deleted task leaves nothing behind.
		if (info == null || info.savePath == null || !new File(info.savePath).isDirectory()) {
			return false;
		}
		return write(new File(info.savePath, INFO_FILE), toJson(info));
	}

	static String toJson(DownloadInfo info) {
		JSONObject o = (JSONObject) JSON.toJSON(info);
		// progress and exceptionId are private, so they are put explicitly under the keys that
		// parse reads back.
		o.put("progress", info.getProgress());
		o.put("exceptionId", info.getExceptionId());
		return o.toJSONString();
	}

	/** 读回任务信息，失败时返回 null */
	static DownloadInfo readInfo(File file) {
		try {
			RandomAccessFile in = new RandomAccessFile(file, "r");
			byte[] bytes;
			try {
				bytes = new byte[(int) in.length()];
				in.readFully(bytes);
			} finally {
				in.close();
			}
			return parse(new String(bytes, "UTF-8"));
		} catch (Exception e) {
			DebugLog.logError(TAG, "readInfo " + file, e);
			return null;
		}
	}

	/** 由 toJson 的文本还原任务信息 */
	static DownloadInfo parse(String json) throws Exception {
		JSONObject o = JSON.parseObject(json);
		DownloadInfo info = new DownloadInfo();
		// Only public non-static fields present in the JSON are set; absent keys keep the
		// DownloadInfo defaults such as state -1 and segId 1, and state is written directly
		// without setState's side effects.
		for (java.lang.reflect.Field f : DownloadInfo.class.getFields()) {
			if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && o.containsKey(f.getName())) {
				f.set(info, o.getObject(f.getName(), f.getGenericType()));
			}
		}
		info.setExceptionId(o.getIntValue("exceptionId"));
		// 不经 setProgress，读入时不写回也不通知
		java.lang.reflect.Field p = DownloadInfo.class.getDeclaredField("progress");
		p.setAccessible(true);
		p.setDouble(info, o.getDoubleValue("progress"));
		return info.videoid == null ? null : info;
	}

	/** 已完成且每个分片文件都在 */
	public static boolean isComplete(DownloadInfo info) {
		if (info.getState() != 1) {
			return false;
		}
		// Segments are numbered from 1; example: segCount 3 checks files 1, 2 and 3, while
		// segCount 0 with state 1 counts as complete.
		for (int i = 1; i <= info.segCount; i++) {
			if (!new File(info.savePath + i + "." + DownloadInfo.FORMAT_POSTFIX[info.format]).isFile()) {
				return false;
			}
		}
		return true;
	}

	public static String formatPercent(DownloadInfo info) {
		return String.format("%.1f", info.getProgress());
	}

	/** 是否有等待或进行中的任务 */
	public static boolean hasPendingTasks() {
		return DownloadManager.getInstance().hasDownloadingTask();
	}

	/**
	 * Overwrites the whole file; an IOException is logged and reported as false.
	 */
	private static boolean write(File file, String text) {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			DebugLog.logError(TAG, "write " + file, e);
			return false;
		}
	}
}
