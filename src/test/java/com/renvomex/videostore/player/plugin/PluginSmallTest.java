/*
 * Tests the small-screen player's controls on one network video, which setUp starts before each
 * test. The tests cover play and pause, the links in the more menu, full screen, a replay on
 * completion in single-loop mode, and the full-screen next and back buttons. play is public and
 * static so that other tests reuse it to reach a playing SmallScreenAct. It starts the local
 * server, reports a connected Wi-Fi network and launches the activity with the video and group
 * extras.
 */
package com.renvomex.videostore.player.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupWindow;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.CollectionAct;
import com.renvomex.videostore.act.HistoryAct;
import com.renvomex.videostore.act.SmallScreenAct;

@RunWith(RobolectricTestRunner.class)
public class PluginSmallTest {

	public static SmallScreenAct play(String vid, long groupId, int type, String name) {
		AppHost.startServer();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is set before the activity starts, so its first network check already finds
		// Wi-Fi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmallScreenAct.class);
		intent.putExtra("video_id", vid);
		intent.putExtra("video_group_id", groupId);
		intent.putExtra("video_group_type", type);
		intent.putExtra("video_group_name", name);
		return AppHost.start(SmallScreenAct.class, intent, 2500);
	}

	/**
	 * The activity playing the default video, started again by setUp for each test.
	 */
	private SmallScreenAct act;

	@Before
	public void setUp() {
		act = play("XMTAwMDAwMDA2", 3002, 3, "笑声工厂");
	}

	@Test
	public void playPauseMoreMenuAndFullScreen() {
		assertTrue(act.getMediaPlayerDelegate().isPlaying());
		View playButton = act.findViewById(R.id.plugin_small_play_control_btn);
		// The button toggles: the first click pauses and the second below resumes.
		playButton.performClick();
		assertFalse(act.getMediaPlayerDelegate().isPlaying());
		// isPause is checked as well, since not playing alone would also hold for a stopped
		// player.
		assertTrue(act.getMediaPlayerDelegate().isPause);
		playButton.performClick();
		assertTrue(act.getMediaPlayerDelegate().isPlaying());

		// the top bar's "more" menu opens the history and the follows
		act.findViewById(R.id.ib_small_screen_more).performClick();
		// getLatestPopupWindow returns the menu that the click just showed.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.tv_history).performClick();
		assertEquals(HistoryAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		// The second pick goes through the content view of the popup fetched earlier, so this step
		// relies on the activity showing that same window again.
		act.findViewById(R.id.ib_small_screen_more).performClick();
		menu.getContentView().findViewById(R.id.tv_collection).performClick();
		assertEquals(CollectionAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		act.findViewById(R.id.plugin_small_fullscreen_btn).performClick();
		AppHost.settle(300);
		assertTrue(act.getMediaPlayerDelegate().isFullScreen);
		// Full screen asks for sensor landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());
	}

	@Test
	public void aVideoThatEndsInSingleLoopModePlaysAgain() {
		// the setting's "single loop" play mode
		SokuApp.saveInt("play_mode", 3);
		act.getMediaPlayerDelegate().onComplete();
		AppHost.settle(1000);
		// An unchanged nowVid shows that the same video started again rather than the next one.
		assertEquals("XMTAwMDAwMDA2", act.getMediaPlayerDelegate().nowVid);
		assertTrue(act.getMediaPlayerDelegate().isPlaying());
	}

	@Test
	public void fullScreenPausesPlaysNextAndGoesBack() {
		act.findViewById(R.id.plugin_small_fullscreen_btn).performClick();
		AppHost.settle(300);
		act.findViewById(R.id.plugin_fullscreen_play_control_btn).performClick();
		assertFalse(act.getMediaPlayerDelegate().isPlaying());
		// the next episode of the programme
		act.findViewById(R.id.plugin_fullscreen_play_next_btn).performClick();
		AppHost.settle(1000);
		// Next moves from XMTAwMDAwMDA2 to XMTAwMDAwMDA3.
		assertEquals("XMTAwMDAwMDA3", act.getMediaPlayerDelegate().nowVid);
		act.findViewById(R.id.player_back_btn_left).performClick();
		AppHost.settle(300);
		assertFalse(act.getMediaPlayerDelegate().isFullScreen);
		// Back leaves full screen and asks for portrait again.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
	}
}
