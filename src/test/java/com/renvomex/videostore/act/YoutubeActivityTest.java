/*
 * Opens the player activity with a fixed group and one vid, taps a row to show the drag panel and
 * play, then slides the panel down and switches to full screen. A second launch with vid "0"
 * checks that the panel opens with no video info. frames advances the slide by calling
 * computeScroll by hand between settles.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {

	@Before
	public void setUp() throws Exception {
		// Reuses SmallScreenActTest's setup, so both tests start from the same state.
		new SmallScreenActTest().setUp();
	}

	/**
	 * Only the vid changes between launches; group 106 of type 1001, named "动物趣事", is always
	 * passed.
	 */
	private static YoutubeActivity open(String vid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeActivity.class);
		intent.putExtra("video_id", vid);
		intent.putExtra("video_group_id", 106L);
		intent.putExtra("video_group_type", 1001);
		intent.putExtra("video_group_name", "动物趣事");
		return AppHost.start(YoutubeActivity.class, intent, 1500);
	}

	/** Lets the slide run: the host draws frames, and each frame asks the layout to scroll on. */
	private static void frames(ViewGroup drag) {
		// Runs 20 rounds, each a settle followed by one computeScroll, then one more settle; a
		// slide that needs more rounds would stop part way, and the position check would fail.
		for (int i = 0; i < 20; i++) {
			AppHost.settle(100);
			drag.computeScroll();
		}
		AppHost.settle(100);
	}

	@Test
	public void aRowPlaysTheVideoAndTheListsDragThePanel() {
		YoutubeActivity act = open("XMTAwMDAwMDA0");
		ViewGroup drag = (ViewGroup) act.findViewById(R.id.youtube_draglayout);
		// The drag layout starts GONE, and only the row click shows it.
		assertEquals(View.GONE, drag.getVisibility());
		ListView list = (ListView) act.findViewById(R.id.listView);
		assertEquals("object3", list.getAdapter().getItem(3));
		// Item 3 is the string "object3"; performItemClick accepts a null view and passes position
		// and id 3 to the listener.
		list.performItemClick(null, 3, 3);
		AppHost.settle(1000);
		assertEquals(View.VISIBLE, drag.getVisibility());
		assertEquals("XMTAwMDAwMDA0", act.getMediaPlayerDelegate().nowVid);
		View header = drag.getChildAt(0);
		// A header top of 0 means the panel is fully open.
		assertEquals(0, header.getTop());

		// the description list sends the player down to a strip at the bottom
		((ListView) act.findViewById(R.id.desc)).performItemClick(null, 0, 0);
		frames(drag);
		// When collapsed, the header sits at the bottom: its top equals layout height minus header
		// height, for example 1920 − 400 = 1520. The header is also scaled down.
		assertEquals(drag.getHeight() - header.getHeight(), header.getTop());
		assertTrue(header.getScaleX() < 1f);

		act.findViewById(R.id.fullscreen).performClick();
		assertTrue(act.getMediaPlayerDelegate().isFullScreen);

		// vid "0" is no video: the panel opens, nothing plays
		act = open("0");
		((ListView) act.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		AppHost.settle(500);
		assertEquals(View.VISIBLE, act.findViewById(R.id.youtube_draglayout).getVisibility());
		// The panel becomes visible, but videoInfo stays null.
		assertNull(act.getMediaPlayerDelegate().videoInfo);
	}
}
