/*
 * Checks the gender inference. Packages installed through the Robolectric package manager feed
 * GenderManager's score, a server package list replaces the built-in one, and the login gender
 * counts half while logged out and in full once login prefs are set. The result is stored in the
 * "GenderManager" prefs. A second test checks that refreshUser writes its time stamp once and
 * leaves it unchanged on a second call.
 */
package com.renvomex.videostore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import cn.sharesdk.framework.ShareSDK;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.fragment.MeFragmentTest;

/** Gender inference from installed apps and the login gender; the daily account refresh. */
@RunWith(RobolectricTestRunner.class)
public class GenderManagerTest {

	@Before
	public void setUp() throws Exception {
		MeFragmentTest.freshProcess();
	}

	/**
	 * Registers the package with the shadow package manager; the applicationInfo carries the same
	 * package name.
	 */
	private static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void genderFollowsInstalledAppsTheServerListAndTheLogin() {
		// Both packages are installed before getInstance, and the built-in list then gives gender
		// 1.
		install("com.mogujie");
		install("com.meilishuo");
		GenderManager gm = GenderManager.getInstance();
		AppHost.settle(500);
		assertEquals(1, gm.getGender());

		// The server's list (com.example.football 2, com.example.makeup.* -3) replaces the built-in one.
		gm.refreshPackageList();
		AppHost.settle(1500);
		assertEquals(0, gm.getGender());
		install("com.example.football");
		// Each assertion follows a setLoginGender call, and the results show that call takes newly
		// installed packages into account.
		gm.setLoginGender(1);
		assertEquals(0, gm.getGender()); // 5 + 2: not logged in, the login gender counts half
		// Writing the login prefs with platform QQ makes the login gender count in full.
		prefs("MeFragment").edit().putBoolean("is_login", true).putString("last_login_platform", "QQ").commit();
		gm.setLoginGender(1);
		assertEquals(1, gm.getGender()); // 10 + 2
		install("com.example.makeup.pro");
		gm.setLoginGender(1);
		assertEquals(0, gm.getGender()); // 10 + 2 - 3
		// The computed gender is also saved as user_gender.
		assertEquals(0, prefs("GenderManager").getInt("user_gender", -1));
	}

	@Test
	public void refreshUserPostsTheProfileOnceADay() {
		prefs("MeFragment").edit().putBoolean("is_login", true).putString("last_login_platform", "QQ").commit();
		// Loads the QQ profile before refreshing, since refreshUser works on the logged-in
		// platform.
		ShareSDK.getPlatform("QQ").showUser(null);
		AppHost.settle(200);
		MeFragment.refreshUser();
		AppHost.settle(1500);
		long stamp = prefs("MeFragment").getLong("refresh_user_time", -1);
		// The first refresh stores a positive time stamp.
		assertTrue(stamp > 0);
		MeFragment.refreshUser();
		AppHost.settle(1500);
		// A second refresh on the same day leaves the stamp unchanged.
		assertEquals(stamp, prefs("MeFragment").getLong("refresh_user_time", -1));
	}
}
