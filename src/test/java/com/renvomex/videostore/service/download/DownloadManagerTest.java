/*
 * Drives DownloadManager end to end against the local server and then reads its files and states.
 * The static helpers here are shared with other tests. freshProcess clears the cached singletons
 * through reflection, network fakes the connection, parm builds a request, and settleDownloads
 * runs the app until the queue drains. One test downloads two known videos and one unknown video,
 * then rebuilds the manager from disk. The other pauses, resumes and deletes a single task.
 */
package com.renvomex.videostore.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.DownloadStarter;
import com.renvomex.videostore.ui.DownloadChannel;

/** The engine writes each segment from the server's bytes; pause, resume, delete; the task list on disk. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	/** The process-wide singletons of downloads and the database start afresh, as in a new process, on Wi-Fi. */
	public static void freshProcess() throws Exception {
		// The server is started before the singletons are cleared, so that code rebuilt afterwards
		// can reach it.
		AppHost.startServer();
		// Each of these classes keeps its singleton in a static field named instance, and setting
		// that field to null makes the next getInstance build a new one.
		for (Class<?> c : new Class<?>[] { DownloadManager.class, DownloadServiceManager.class, DownloadStarter.class, DownloadChannel.class }) {
			setStatic(c, "instance", null);
		}
		// CommonUtil keeps its ConnectivityManager in a static field, and clearing it makes the
		// next lookup see the network set below.
		setStatic(CommonUtil.class, "connectivityManager", null);
		setStatic(com.renvomex.videostore.db.SettingsManager.class, "instance", null);
		// The settings file is deleted so that the rebuilt SettingsManager starts from its default
		// values.
		Field settings = com.renvomex.videostore.db.SettingsManager.class.getDeclaredField("settingFile");
		settings.setAccessible(true);
		((File) settings.get(null)).delete();
		// The database helper is rebuilt through its private constructor and put into the static
		// holder, so the test does not reuse the previous test's database object.
		Constructor<DatabaseHelper2> db = DatabaseHelper2.class.getDeclaredConstructor();
		db.setAccessible(true);
		setStatic(Class.forName(DatabaseHelper2.class.getName() + "$SingletonHolder"), "instance", db.newInstance());
		network(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Makes the only network a connected one of this type (-1: no network at all). */
	public static void network(int type) {
		// Every network is removed and the active network cleared first, so a type of -1 leaves
		// the device offline.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
		if (type >= 0) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
			shadowOf(info).setConnectionType(type);
			// The type name is set by reflection to "WIFI" for Wi-Fi and to "MOBILE" for every
			// other type.
			org.robolectric.util.ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
			shadowOf(cm).setActiveNetworkInfo(info);
			shadowOf(cm).setNetworkInfo(type, info);
		}
	}

	/**
	 * The group name is derived from the id, so group 101 is named "group101", and every request
	 * uses category 1.
	 */
	public static DownloadParm parm(String vid, String name, long group, int seq) {
		DownloadParm p = new DownloadParm();
		p.videoId = vid;
		p.videoName = name;
		p.videoGroupId = group;
		p.videoGroupName = "group" + group;
		p.show_videoseq = seq;
		p.cateId = 1;
		return p;
	}

	/** Lets the app run (services included) until no task waits or runs. */
	public static void settleDownloads() {
		// The loop runs at most 60 rounds of 200 ms each. After that it returns even if tasks
		// still wait, and the caller's assertions then fail.
		for (int i = 0; i < 60; i++) {
			AppHost.settle(200);
			boolean busy = false;
			for (DownloadInfo info : DownloadManager.getInstance().getDownloadingData().values()) {
				// A single waiting task keeps the loop going.
				busy |= DownloadManager.isWaiting(info);
			}
			if (!busy) {
				return;
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		freshProcess();
	}

	@Test
	public void downloadsWriteEachSegmentAndAnUnknownVideoFails() throws Exception {
		DownloadManager m = DownloadManager.getInstance();
		m.createDownloads(new DownloadParm[] { parm("XMTAwMDAwMDAx", "早高峰", 101, 1), parm("XMTAwMDAwMDA0", "猫咪", 106, 1),
				parm("XMnone", "不存在", 0, 0) }, null, false);
		// Right after the call, and before any download runs, the states map already holds 1 for
		// the new video.
		assertEquals(Integer.valueOf(1), m.getDownloadStates().get("XMTAwMDAwMDAx"));
		settleDownloads();
		for (String vid : new String[] { "XMTAwMDAwMDAx", "XMTAwMDAwMDA0" }) {
			DownloadInfo info = m.getDownloadInfo(vid);
			assertEquals(1, info.getState());
			assertEquals(100.0, info.getProgress(), 0.01);
			// Each known video is written as two segments under savePath, named 1.mp4 and 2.mp4,
			// and each is 65536 bytes.
			assertEquals(65536, new File(info.savePath + "1.mp4").length());
			assertEquals(65536, new File(info.savePath + "2.mp4").length());
			assertTrue(DownloadInfoHelper.isComplete(info));
		}
		DownloadInfo bad = m.getDownloadInfo("XMnone");
		// The id missing from the server ends in state 2 with exception id 4.
		assertEquals(2, bad.getState());
		assertEquals(4, bad.getExceptionId());
		int finished = 0;
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			finished += DownloadManager.ACTION_DOWNLOAD_FINISH.equals(b.getAction()) ? 1 : 0;
		}
		// Only the two successful downloads send a finish broadcast; the failed one sends none.
		assertEquals(2, finished);
		// a new process reads the task list back from disk
		setStatic(DownloadManager.class, "instance", null);
		DownloadInfo back = DownloadManager.getInstance().getDownloadInfo("XMTAwMDAwMDA0");
		assertEquals("猫咪", back.title);
		assertEquals(106, back.videoGroupId);
		assertEquals(100.0, back.getProgress(), 0.01);
		assertEquals(2, DownloadManager.getInstance().getDownloadedList().size());
		// The failed task is still reloaded, and its entry in the states map holds 1.
		assertEquals(1, DownloadManager.getInstance().getDownloadStates().get("XMnone").intValue());
	}

	@Test
	public void pauseHoldsTheTaskResumeFinishesItDeleteRemovesTaskAndFiles() {
		DownloadManager m = DownloadManager.getInstance();
		m.createDownload(parm("XMTAwMDAwMDAy", "新能源", 101, 2), null, false);
		// The task is paused before the app gets to run, so no segment file is written and the
		// task settles in state 3.
		m.pauseDownload("XMTAwMDAwMDAy");
		settleDownloads();
		DownloadInfo info = m.getDownloadInfo("XMTAwMDAwMDAy");
		assertEquals(3, info.getState());
		assertFalse(m.hasDownloadingTask());
		assertFalse(new File(info.savePath + "1.mp4").exists());
		// Resuming the same task object lets the later assertion read its new state directly from
		// info.
		m.startDownload("XMTAwMDAwMDAy");
		settleDownloads();
		assertEquals(1, info.getState());
		assertEquals(1, m.getDownloadedList().size());
		// Deleting removes the task, its save directory and its states entry. The assertions below
		// check all three.
		m.deleteDownloaded(info);
		assertNull(m.getDownloadInfo("XMTAwMDAwMDAy"));
		assertFalse(new File(info.savePath).exists());
		assertTrue(m.getDownloadStates().isEmpty());
	}
}
