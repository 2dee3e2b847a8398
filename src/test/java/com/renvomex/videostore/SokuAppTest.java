package com.renvomex.videostore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renvomex.videostore.db.SettingsManager;
import com.renvomex.videostore.service.download.DownloadManagerTest;

/** The preference helpers: every alias name reaches the one key, and the settings screen's key is the one the engine reads. */
@RunWith(RobolectricTestRunner.class)
public class SokuAppTest {

	@Test
	public void aliasesReachOneKey() throws Exception {
		SokuApp.putPref("a", true);
		assertTrue(SokuApp.getBoolean("a") && SokuApp.readBoolean("a") && SokuApp.getBooleanSetting("a") && SokuApp.getBooleanPref("a", false));
		SokuApp.writeValue("a", false);
		assertFalse(SokuApp.getBooleanPref("a", true));
		SokuApp.putString("s", "x");
		assertEquals("x", SokuApp.readString("s"));
		assertEquals("x", SokuApp.getStringSetting("s"));
		SokuApp.putLong("l", 7L);
		assertEquals(7L, SokuApp.getLong("l"));
		assertEquals(0, SokuApp.getIntPref("missing"));
		DownloadManagerTest.freshProcess();
		SettingsManager.getInstance().setDownloadOverMobile(true);
		assertTrue(SokuApp.getBooleanPref("allowCache3G", false));
		assertTrue(com.renvomex.videostore.service.download.DownloadManager.getInstance().canUseMobileNetwork());
	}
}
