package com.renvomex.videostore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.service.download.DownloadManagerTest;

/** Following saves once per show, and the account's follows go up to the server and come back on another device. */
@RunWith(RobolectricTestRunner.class)
public class CollectionDaoTest {

	@Before
	public void setUp() throws Exception {
		DownloadManagerTest.freshProcess();
	}

	/** Signs in with the sign-in stand-in's platform {@code name}, as the login flow leaves it. */
	public static Platform login(String name) throws Exception {
		java.lang.reflect.Field f = MeFragment.class.getDeclaredField("prefs");
		f.setAccessible(true);
		f.set(null, null);
		f = ShareSDK.class.getDeclaredField("platforms");
		f.setAccessible(true);
		f.set(null, null);
		Context app = RuntimeEnvironment.getApplication();
		ShareSDK.initSDK(app);
		app.getSharedPreferences("sharesdk_local", Context.MODE_PRIVATE).edit().putBoolean(name, true).commit();
		app.getSharedPreferences("MeFragment", Context.MODE_PRIVATE).edit().putBoolean("is_login", true)
				.putString("last_login_platform", name).commit();
		return MeFragment.getLoggedPlatform();
	}

	/** Follows as the follow buttons do: stored locally, queued for the account, sent. */
	public static void follow(Platform platform, long id, String name) {
		CollectionEntity e = CollectionDao.addCollection(id, 1001, name, "", true, false, 0, "", false, "");
		CollectionSyncDao.save(e, platform, 0);
		CollectionSyncDao.syncPending();
	}

	public static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (CollectionEntity e : CollectionDao.getAllCollections()) {
			names.add(e.mName);
		}
		return names;
	}

	/** Waits for the background sync until nothing is queued and {@code count} follows are stored. */
	public static void awaitSync(int count) {
		AppHost.settle(500);
		for (int i = 0; i < 50 && (!CollectionSyncDao.loadAll().isEmpty() || CollectionDao.countCollections() != count); i++) {
			AppHost.settle(100);
		}
	}

	@Test
	public void followsSyncUpAndComeBackOnAnotherDevice() throws Exception {
		Platform platform = login("QZone");
		follow(platform, 101, "今日头条速览");
		follow(platform, 105, "足球集锦");
		CollectionDao.addCollection(105, 1001, "足球集锦", "", false, false, 0, "", false, "");
		awaitSync(2);
		assertEquals(2, CollectionDao.countCollections());
		assertTrue(CollectionSyncDao.loadAll().isEmpty());
		// another device of the same account: nothing local, the server's list comes down
		CollectionDao.clearCollections();
		CollectionDao.syncCollections(false);
		awaitSync(2);
		List<String> names = names();
		assertTrue(names.toString(), names.contains("今日头条速览") && names.contains("足球集锦"));
		assertEquals(2, names.size());
		// an unfollow queued for sync keeps the show from coming back before it reaches the server
		CollectionDao.removeAndNotify(105, 1001);
		CollectionEntity gone = new CollectionEntity();
		gone.mId = 105;
		gone.mType = 1001;
		CollectionSyncDao.save(gone, platform, 1);
		CollectionDao.syncCollections(false);
		awaitSync(1);
		assertNull(CollectionDao.getCollection(105, 1001));
		CollectionSyncDao.syncPending();
		awaitSync(1);
		CollectionDao.syncCollections(false);
		awaitSync(1);
		assertEquals("[今日头条速览]", names().toString());
	}
}
