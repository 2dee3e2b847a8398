/*
 * Checks the checks that DownloadStarter makes before DownloadManager receives any task. These are
 * the dialog asking for default settings on the first cache, the refusal when offline, the
 * question before using mobile data, and the move to the other storage when one is full. Each test
 * first prepares parameters with prepareSingle or prepareMulti and then calls startDownload.
 * Calling startDownload again without preparing again starts the same parameters. The dialog
 * helpers click through the latest dialog by its visible text.
 */
package com.renvomex.videostore.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.DownloadAct;
import com.renvomex.videostore.act.test.ActTest;
import com.renvomex.videostore.db.SettingsManager;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadManagerTest;
import com.renvomex.videostore.service.download.DownloadParm;

/** The pre-checks before a download starts: network, first-cache settings, mobile data, free space. */
@RunWith(RobolectricTestRunner.class)
public class DownloadStarterTest {

	private Activity activity;
	private DownloadManager manager;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a reset process on Wi-Fi, with a test activity to host the
		// dialogs.
		DownloadManagerTest.freshProcess();
		activity = Robolectric.buildActivity(ActTest.class).setup().get();
		manager = DownloadManager.getInstance();
	}

	/** Clicks the view showing {@code text} in the latest dialog; returns the dialog's texts. */
	public static List<String> clickInDialog(String text) {
		// The texts are collected before the click, so the caller can check a dialog that the
		// click may close.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		View root = dialog.getWindow().getDecorView();
		List<String> texts = AppHost.texts(root);
		View v = find(root, text);
		assertNotNull("no " + text + " in " + texts, v);
		v.performClick();
		// Idling the main looper runs the click handlers before the helper returns.
		ShadowLooper.idleMainLooper();
		return texts;
	}

	/**
	 * Searches depth first and returns the first matching TextView. Visibility is checked on that
	 * view only, not on its parents.
	 */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theFirstDownloadAsksForSettingsThenLaterOnesStartAtOnce() {
		// The null entry in the array is skipped, so only two tasks are created.
		DownloadStarter.getInstance().prepareMulti(activity, new DownloadParm[] { DownloadManagerTest.parm("XMTAwMDAwMDAx", "早高峰", 101, 1),
				null, DownloadManagerTest.parm("XMTAwMDAwMDAy", "新能源", 101, 2) }, null).startDownload();
		// Nothing is queued until the first-cache dialog is confirmed.
		assertTrue(manager.getDownloadMap().isEmpty());
		assertTrue(clickInDialog("确认").contains("默认缓存设置"));
		assertFalse(SokuApp.getBooleanPref("theFirstCacheKaiguan", true));
		assertEquals(2, manager.getDownloadingData().size());
		assertEquals("新能源", manager.getDownloadInfo("XMTAwMDAwMDAy").title);
		// No new dialog appears for the next download, because the first-cache flag is now false.
		Dialog settings = ShadowDialog.getLatestDialog();
		DownloadStarter.getInstance().prepareSingle(activity, DownloadManagerTest.parm("XMTAwMDAwMDA0", "猫咪", 106, 1), null).startDownload();
		assertEquals(settings, ShadowDialog.getLatestDialog());
		assertEquals(3, manager.getDownloadingData().size());
	}

	@Test
	public void withoutNetworkNothingStartsAndMobileDataAsksEachTime() {
		// The first-cache dialog is turned off, so only the network checks are left.
		SokuApp.saveBoolean("theFirstCacheKaiguan", false);
		DownloadManagerTest.network(-1);
		DownloadStarter.getInstance().prepareSingle(activity, DownloadManagerTest.parm("XMTAwMDAwMDAx", "早高峰", 101, 1), null).startDownload();
		ShadowLooper.idleMainLooper();
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		DownloadManagerTest.network(ConnectivityManager.TYPE_MOBILE);
		// This call is made again without preparing, so it retries the same single request, now on
		// mobile data.
		DownloadStarter.getInstance().startDownload();
		assertTrue(clickInDialog("取消").contains("非WIFI环境缓存可能产生流量费用，是否继续？（仅一次）"));
		ShadowLooper.idleMainLooper();
		// Cancelling shows a toast and queues nothing.
		assertEquals("取消缓存", ShadowToast.getTextOfLatestToast());
		assertTrue(manager.getDownloadMap().isEmpty());
		DownloadStarter.getInstance().startDownload();
		clickInDialog("继续缓存");
		// Choosing to continue queues the task, which then carries the consent flag.
		assertTrue(manager.getDownloadInfo("XMTAwMDAwMDAx").sureCan3gCache);
		// with the setting on, mobile data asks no more and the engine downloads over it
		Dialog asked = ShadowDialog.getLatestDialog();
		// With downloading over mobile allowed, the mobile data question is no longer asked.
		SettingsManager.getInstance().setDownloadOverMobile(true);
		DownloadStarter.getInstance().prepareSingle(activity, DownloadManagerTest.parm("XMTAwMDAwMDAy", "新能源", 101, 2), null).startDownload();
		assertEquals(asked, ShadowDialog.getLatestDialog());
		// a real mobile network has a subtype (the engine grades the link by it)
		ReflectionHelpers.setField(((ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mSubtypeName", "LTE");
		DownloadManagerTest.settleDownloads();
		assertEquals(1, manager.getDownloadInfo("XMTAwMDAwMDAy").getState());
	}

	@Test
	public void pendingDownloadsThatFillOneStorageMoveTheNextToTheOtherThenOfferCleaning() {
		SokuApp.saveBoolean("theFirstCacheKaiguan", false);
		String phone = manager.getCurrentDownloadPath();
		fill(phone, "XMTAwMDAwMDEy");
		DownloadStarter.getInstance().prepareSingle(activity, DownloadManagerTest.parm("XMTAwMDAwMDEz", "神扑", 105, 2), null).startDownload();
		ShadowLooper.idleMainLooper();
		assertEquals("手机已满，已存储到SD卡", ShadowToast.getTextOfLatestToast());
		String card = manager.getDownloadInfo("XMTAwMDAwMDEz").saveSDCardPath;
		// The second volume in StorageInfo's list is where the task is moved, and that path is
		// also saved as the download path preference.
		assertEquals(StorageInfo.getVolumes().get(1).path, card);
		assertEquals(card, SokuApp.getStringPref("download_file_path"));
		// Pausing this task keeps it from downloading before the card is filled.
		manager.pauseDownload("XMTAwMDAwMDEz");
		fill(card, "XMTAwMDAwMDEx");
		DownloadStarter.getInstance().prepareSingle(activity, DownloadManagerTest.parm("XMTAwMDAwMDA1", "狗狗", 106, 2), null).startDownload();
		assertTrue(clickInDialog("去清理").contains("手机、SD卡空间不足，请释放空间"));
		// No task is created for the refused video. Choosing to clean opens DownloadAct with
		// gtDownload set to "ed".
		assertNull(manager.getDownloadInfo("XMTAwMDAwMDA1"));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DownloadAct.class.getName(), next.getComponent().getClassName());
		assertEquals("ed", next.getStringExtra("gtDownload"));
	}

	/** A paused task on this storage whose remaining bytes are all its free space. */
	private void fill(String path, String vid) {
		manager.setCurrentDownloadPath(path);
		DownloadParm huge = DownloadManagerTest.parm(vid, "大", 105, 1);
		// The size equals the free space of this storage, so this one paused task leaves room for
		// no other.
		huge.videosize = new StorageInfo(path).getFreeSize();
		manager.createDownload(huge, null, false);
		manager.pauseDownload(vid);
	}
}
