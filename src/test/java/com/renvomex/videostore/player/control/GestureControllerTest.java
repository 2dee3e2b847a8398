/*
 * Plays a video that has been watched before, switches to full screen, lays the player surface out
 * at 1920 by 1080 and sends it synthetic touches. swipe sends a down, five evenly spaced moves and
 * an up over 120 ms, then lets the looper settle so that changes land before the assertions. The
 * steps run in order on one surface: a tap, a left-edge swipe up, a right-edge swipe down, a
 * middle swipe up, then a sideways swipe.
 */
package com.renvomex.videostore.player.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.player.plugin.PluginSmallTest;

/** Full-screen gestures: the left edge sets the volume, the right edge the brightness, a sideways swipe seeks. */
@RunWith(RobolectricTestRunner.class)
public class GestureControllerTest {

	private static void swipe(View view, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		// All events share the down time t; the event times step by 20 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 5; i++) {
			// Move i of 5 sits at fraction i / 5 of the path; from y 900 to 200 the moves fall at
			// 760, 620, 480, 340 and 200.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		AppHost.settle(300);
	}

	@Test
	public void edgesAdjustVolumeAndBrightnessAndASidewaysSwipeSeeks() {
		// watched before: the player knows the video's length (180 s) from the history
		PlayHistoryDb.addToPlayHistory("XMTAwMDAwMDA2", 3002, 3, "笑声工厂", null, 0, "办公室爆笑瞬间", null, 180, 0, 1,
				System.currentTimeMillis() / 1000);
		SmallScreenAct act = PluginSmallTest.play("XMTAwMDAwMDA2", 3002, 3, "笑声工厂");
		act.findViewById(R.id.plugin_small_fullscreen_btn).performClick();
		AppHost.settle(300);
		View surface = act.fullScreenPlugin.getView();
		// Measuring and laying out by hand gives the surface a 1920 by 1080 size, so x = 40, 1900
		// and 960 fall at its left edge, right edge and middle.
		surface.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
		surface.layout(0, 0, 1920, 1080);

		// a tap puts the first-time gesture tips away
		long t = SystemClock.uptimeMillis();
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 960, 540, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 960, 540, 0));
		AppHost.settle(500);

		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		int start = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// An upward swipe of 700 pixels at x = 40.
		swipe(surface, 40, 900, 40, 200);
		assertTrue("volume " + audio.getStreamVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC) > start);

		swipe(surface, 1900, 200, 1900, 900);
		float brightness = act.getWindow().getAttributes().screenBrightness;
		// Any value from 0.1 up to, but not including, 1 passes, so the check does not hang on the
		// size of each step.
		assertTrue("brightness " + brightness, brightness >= 0.1f && brightness < 1f);

		// a swipe in the middle moves neither
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		swipe(surface, 960, 900, 960, 200);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		int before = act.getMediaPlayerDelegate().getCurrentPosition();
		// 1200 pixels to the right with a 20-pixel drift; the position must move more than 10000
		// ms into the 180-second video.
		swipe(surface, 300, 500, 1500, 520);
		assertTrue(act.getMediaPlayerDelegate().getCurrentPosition() > before + 10000);
	}
}
