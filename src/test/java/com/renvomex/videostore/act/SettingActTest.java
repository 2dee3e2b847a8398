/*
 * Tests of the settings screen and of the update flow that it starts. Switches and quality choices
 * go through the SettingsManager singleton. Clearing its static instance forces the next start to
 * read them back from the settings file, and a truncated file falls back to the defaults. Update
 * checks go through AppUpdateManager against the test server. Lowering AppInfo.versionCode to 0
 * makes the server's 1.0 count as newer. The package is then downloaded into APK_DIR with
 * notification id 1, and tapping the notification starts an install intent. A half-downloaded file
 * is completed. A forced update is offered again on every resume of the home screen.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.SettingsManager;
import com.renvomex.videostore.fragment.MeFragmentTest;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.home.HomeActivityTest;
import com.renvomex.videostore.utils.AppInfo;
import com.renvomex.videostore.utils.AppUpdateManager;

/** Settings, and the update check and download that settings starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActTest {

	@Before
	public void setUp() throws Exception {
		MeFragmentTest.freshProcess();
	}

	@Test
	public void switchesAndQualitiesAreKept() throws Exception {
		SettingAct act = AppHost.start(SettingAct.class, null, 200);
		AppHost.screenshot(act, "settings");
		// Each click flips its box. Push starts on (the truncated-file test shows the default is
		// checked) and download over mobile starts off, which is why the two asserts expect false
		// and true.
		act.findViewById(R.id.cb_receive_push).performClick();
		act.findViewById(R.id.cb_download_mobile).performClick();
		assertFalse(SettingsManager.getInstance().isReceivePush());
		assertTrue(SettingsManager.getInstance().isDownloadOverMobile());

		act.findViewById(R.id.layout_play_quality).performClick();
		// Item 0 of the play quality dialog and item 2 of the download quality dialog are the
		// choices asserted just below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		act.findViewById(R.id.layout_download_quality).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("超清", SettingsManager.getInstance().getPlayQuality());
		assertEquals("标清", SettingsManager.getInstance().getDownloadQuality());

		// A new start reads them back from the settings file.
		MeFragmentTest.setStatic(SettingsManager.class, "instance", null);
		act = AppHost.start(SettingAct.class, null, 200);
		assertFalse(((CheckBox) act.findViewById(R.id.cb_receive_push)).isChecked());
		assertTrue(((CheckBox) act.findViewById(R.id.cb_download_mobile)).isChecked());
		assertEquals("超清", ((TextView) act.findViewById(R.id.tv_play_quality)).getText().toString());
		assertEquals("标清", ((TextView) act.findViewById(R.id.tv_download_quality)).getText().toString());
	}

	@Test
	public void aSettingsFileCutShortByACrashStartsWithTheDefaults() throws Exception {
		// The settings file path is a private static field, read by reflection so the broken
		// content is written exactly where the manager loads from.
		java.lang.reflect.Field f = SettingsManager.class.getDeclaredField("settingFile");
		f.setAccessible(true);
		File file = (File) f.get(null);
		file.getParentFile().mkdirs();
		// The JSON is cut off partway through a value. Loading it must not fail, and the screen
		// must show the defaults: push on and play quality "高清".
		java.nio.file.Files.write(file.toPath(), "{\"skip_titles\":tr".getBytes("UTF-8"));
		MeFragmentTest.setStatic(SettingsManager.class, "instance", null);
		SettingAct act = AppHost.start(SettingAct.class, null, 200);
		assertTrue(((CheckBox) act.findViewById(R.id.cb_receive_push)).isChecked());
		assertEquals("高清", ((TextView) act.findViewById(R.id.tv_play_quality)).getText().toString());
	}

	@Test
	public void updateCheckSaysLatestOrDownloadsTheNewVersion() throws Exception {
		SettingAct act = AppHost.start(SettingAct.class, null, 200);
		act.findViewById(R.id.layout_check_update).performClick();
		AppHost.settle(1500);
		// With the real version code, the server's version is not newer, so only the "already
		// latest" toast appears.
		assertEquals("当前已经是最新版本", MeFragmentTest.toast());

		// An older install (version 0) is offered the server's 1.0.
		MeFragmentTest.setStatic(AppUpdateManager.class, "instance", null);
		AppInfo.versionCode = 0;
		act.findViewById(R.id.layout_check_update).performClick();
		AppHost.settle(1500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		assertTrue(AppHost.texts(root).toString(), AppHost.texts(root).contains("立即更新"));
		MeFragmentTest.clickText(root, "立即更新");
		AppHost.settle(3000);
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is the download notification. Its RemoteViews are inflated into a
		// FrameLayout so the state text can be read.
		Notification n = shadowOf(nm).getNotification(1);
		View shown = n.contentView.apply(act, new FrameLayout(act));
		assertEquals("下载完成，点击安装", ((TextView) shown.findViewById(R.id.download_notify_state)).getText().toString());
		File apk = new File(AppUpdateManager.APK_DIR, "soku_1.0.apk");
		// Matching the length of the served package file rules out a partial download.
		assertEquals(new File("stubs/server/data/update.apk").length(), apk.length());
		// Firing the notification's content intent must start an install intent with the
		// package-archive MIME type that points at the downloaded file.
		n.contentIntent.send();
		AppHost.settle(200);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("soku_1.0.apk"));

		// asked again, the whole package it kept is installed, not fetched again
		act.findViewById(R.id.layout_check_update).performClick();
		AppHost.settle(500);
		MeFragmentTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即更新");
		AppHost.settle(1500);
		// The length is unchanged and an install starts again, so the kept complete file is
		// reused.
		assertEquals(new File("stubs/server/data/update.apk").length(), apk.length());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath().endsWith("soku_1.0.apk"));
	}

	@Test
	public void aPackageFetchedHalfWayIsFinishedAndOfferedForInstall() throws Exception {
		// an earlier download that stopped half way left the first half of the package
		byte[] whole = Files.readAllBytes(new File("stubs/server/data/update.apk").toPath());
		File apk = new File(AppUpdateManager.APK_DIR, "soku_1.0.apk");
		apk.getParentFile().mkdirs();
		// Writes the first half of the package (whole.length / 2, rounded down) under the name the
		// download uses. Completing the download has to produce the whole package byte for byte.
		Files.write(apk.toPath(), Arrays.copyOf(whole, whole.length / 2));
		AppInfo.versionCode = 0;
		SettingAct act = AppHost.start(SettingAct.class, null, 200);
		act.findViewById(R.id.layout_check_update).performClick();
		AppHost.settle(1500);
		MeFragmentTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即更新");
		AppHost.settle(3000);
		NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertNotNull(n);
		View shown = n.contentView.apply(act, new FrameLayout(act));
		assertEquals("下载完成，点击安装", ((TextView) shown.findViewById(R.id.download_notify_state)).getText().toString());
		assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));
		// Removes the package so later tests do not find a leftover file in APK_DIR.
		apk.delete();
	}

	@Test
	public void aForcedUpdateOffersOnlyUpdateNowOnEveryHomeResume() throws Exception {
		// a catalogue whose update entry says type 2 (forced), served to an older install
		AppHost.serveCatalogue("forced-update", catalogue -> catalogue.getJSONObject("update").put("type", 2));
		AppInfo.versionCode = 0;

		// home checks at its start and, on Wi-Fi, fetches the package; each resume then asks again
		HomeActivityTest.freshProcess();
		// setup() runs create, start and resume. The 3000 ms settle covers the start-up check and
		// the package fetch.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		AppHost.settle(3000);
		Dialog last = ShadowDialog.getLatestDialog();
		// Two pause and resume cycles. Each must show a new dialog, not the one from before,
		// offering only "立即更新" without "暂不更新".
		for (int resume = 0; resume < 2; resume++) {
			home.pause().resume();
			AppHost.settle(200);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog != last && dialog.isShowing());
			List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
			assertTrue(texts.toString(), texts.contains("立即更新") && !texts.contains("暂不更新"));
			last = dialog;
		}
		// Destroys the home activity so it does not outlive the test.
		home.pause().stop().destroy();
	}
}
