/*
 * Checks the receiver that listens for connectivity broadcasts. A user is marked as signed in
 * through SinaWeibo. The test then sends one broadcast with no network and one with Wi-Fi, and
 * reads the refresh_user_time value that the receiver stores in the "MeFragment" preferences.
 */
package com.renvomex.videostore.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import cn.sharesdk.framework.ShareSDK;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.fragment.MeFragmentTest;

/** The connectivity receiver refreshes the signed-in user once the network is back. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChangeReceiverTest {

	@Test
	public void networkBackRefreshesTheUserOfflineDoesNot() throws Exception {
		MeFragmentTest.freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences me = app.getSharedPreferences("MeFragment", Context.MODE_PRIVATE);
		// These two preferences mark the user as signed in and name the platform used to sign in.
		me.edit().putBoolean("is_login", true).putString("last_login_platform", "SinaWeibo").commit();
		// The platform is asked for the user once before the test, and the settle lets that
		// request finish.
		ShareSDK.getPlatform("SinaWeibo").showUser(null);
		AppHost.settle(100);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network is removed, so the broadcast arrives while the device is offline.
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.settle(1500);
		// The default of -1 shows that offline nothing was written.
		assertEquals(-1, me.getLong("refresh_user_time", -1));

		MeFragmentTest.wifi();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.settle(2000);
		// Back on Wi-Fi, the receiver stores a refresh time above zero.
		assertTrue(me.getLong("refresh_user_time", -1) > 0);
	}
}
