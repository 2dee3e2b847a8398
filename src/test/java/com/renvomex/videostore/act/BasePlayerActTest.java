/*
 * Checks what the small-screen player stores in play history when it pauses. The history keeps the
 * video's group id and name and a play time, and playback resumes past its old position. Two
 * videos played in turn give two history entries, and a released player leaves none. setUp reuses
 * SmallScreenActTest's setup so the same prepared state applies here.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.entity.VideoInfo;

@RunWith(RobolectricTestRunner.class)
public class BasePlayerActTest {

	@Before
	public void setUp() throws Exception {
		// Runs SmallScreenActTest's own setup, so both tests start from the same state.
		new SmallScreenActTest().setUp();
	}

	/**
	 * setup brings the player to resumed. The 3000 ms settle lets playback run long enough to have
	 * a nonzero play time.
	 */
	private static ActivityController<SmallScreenAct> open(String vid, long groupId, int type, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmallScreenAct.class);
		intent.putExtra("video_id", vid);
		intent.putExtra("video_group_id", groupId);
		intent.putExtra("video_group_type", type);
		intent.putExtra("video_group_name", name);
		ActivityController<SmallScreenAct> controller = Robolectric.buildActivity(SmallScreenAct.class, intent).setup();
		AppHost.settle(3000);
		return controller;
	}

	@Test
	public void leavingThePlayerSavesHistoryWithTheGroupAndComingBackPlaysOn() {
		ActivityController<SmallScreenAct> c = open("XMTAwMDAwMDA1", 106, 1001, "动物趣事");
		// Pausing is what writes the history entry read next.
		c.pause();
		VideoInfo saved = PlayHistoryDb.getLatestPlayHistory("XMTAwMDAwMDA1");
		assertEquals(106, saved.mVideoGroupId);
		assertEquals("动物趣事", saved.mVideoGroupName);
		assertTrue("played " + saved.playTime, saved.playTime >= 1);
		// coming back plays on from where it stopped
		int at = c.get().getMediaPlayerDelegate().getCurrentPosition();
		c.resume();
		AppHost.settle(1500);
		assertTrue(c.get().getMediaPlayerDelegate().isPlaying());
		assertTrue(c.get().getMediaPlayerDelegate().getCurrentPosition() > at);
		c.pause();

		c = open("XMTAwMDAwMDA3", 3002, 3, "笑声工厂");
		c.pause();
		assertEquals(3002, PlayHistoryDb.getLatestPlayHistory("XMTAwMDAwMDA3").mVideoGroupId);
		// The first video's entry is still there beside the second's, which makes two.
		assertEquals(2, PlayHistoryDb.getAllPlayHistoryCount());

		// a stopped player (neither playing nor paused) leaves no history
		c = open("XMTAwMDAwMDAx", 101, 1001, "今日头条速览");
		// Releasing leaves the player neither playing nor paused before the pause, so no entry is
		// written.
		c.get().getMediaPlayerDelegate().release();
		c.pause();
		assertNull(PlayHistoryDb.getLatestPlayHistory("XMTAwMDAwMDAx"));
	}
}
