/*
 * Opens ImageVideoScreenAct the way a picture's play button does, with the local server running
 * and Wi-Fi connected. It checks the player's vid, full-screen state, playback and group id, once
 * in full screen and once in the small player.
 */
package com.renvomex.videostore.waterfallflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvomex.videostore.AppHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImageVideoScreenActTest {

	/** The host's state while playing: the stand-in server, a Wi-Fi network. */
	public static void onWifi() {
		AppHost.startServer();
		// The shadow ConnectivityManager reports a connected TYPE_WIFI network as the active one.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Opens the screen as a picture's "play" button does. */
	public static ImageVideoScreenAct play(String vid, long groupId, boolean full) {
		// The video id, group id and full-screen flag come from the arguments, while the group
		// type (1) and group name are fixed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageVideoScreenAct.class);
		intent.putExtra("video_id", vid);
		intent.putExtra("video_group_id", groupId);
		intent.putExtra("video_group_type", 1);
		intent.putExtra("video_group_name", "今日头条速览");
		intent.putExtra("isFull", full);
		return AppHost.start(ImageVideoScreenAct.class, intent, 1500);
	}

	@Test
	public void playsThePicturesVideoStraightInFullScreenOrInTheSmallPlayer() throws Exception {
		onWifi();
		ImageVideoScreenAct full = play("XMTAwMDAwMDA0", 101, true);
		AppHost.screenshot(full, "imagevideo-full");
		// The player's current vid and the activity's videoGroupId come straight from the extras.
		assertEquals("XMTAwMDAwMDA0", full.getMediaPlayerDelegate().nowVid);
		assertTrue(full.getMediaPlayerDelegate().isFullScreen);
		assertTrue(full.getMediaPlayerDelegate().isPlaying());
		assertEquals(101, full.videoGroupId);
		// The first screen is finished before the second one is started.
		full.finish();

		ImageVideoScreenAct small = play("XMTAwMDAwMDAx", 102, false);
		assertEquals("XMTAwMDAwMDAx", small.getMediaPlayerDelegate().nowVid);
		// With isFull false the player stays out of full screen. Playback is not checked in this
		// case.
		assertFalse(small.getMediaPlayerDelegate().isFullScreen);
		assertEquals(102, small.videoGroupId);
	}
}
