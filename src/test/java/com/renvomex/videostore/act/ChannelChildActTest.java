/*
 * Opens channel sub-pages with a channel id and name and checks the visible texts: only that
 * channel's folders appear. ChannelAlbumAct filters the same way when given the same extras, and
 * an unknown channel shows none of the known folders.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.content.Intent;

import com.renvomex.videostore.AppHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChannelChildActTest {

	/**
	 * Starts the screen with the channel extras, waits 2000 ms for the server's reply, and returns
	 * every visible text on the window.
	 */
	private static List<String> open(Class<? extends Activity> cls, long channel, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("channel_id", channel);
		intent.putExtra("channel_name", name);
		Activity act = AppHost.start(cls, intent, 2000);
		return AppHost.texts(act.getWindow().getDecorView());
	}

	@Test
	public void aSubPageListsTheFoldersOfItsChannel() {
		AppHost.startServer();
		List<String> funny = open(ChannelChildAct.class, 52, "搞笑");
		assertTrue(funny.toString(), funny.contains("爆笑合集") && funny.contains("动物趣事"));
		assertFalse(funny.toString(), funny.contains("明星那些事"));
		// one title bar: the screen's own
		assertEquals(1, Collections.frequency(funny, "搞笑"));
		// The zone screen filters by channel when given these same extras.
		List<String> gossip = open(ChannelAlbumAct.class, 38, "八卦");
		assertTrue(gossip.toString(), gossip.contains("明星那些事"));
		assertFalse(gossip.toString(), gossip.contains("爆笑合集"));
		// Channel 999 has no folders on the server, so neither known title shows.
		List<String> none = open(ChannelChildAct.class, 999, "空");
		assertFalse(none.toString(), none.contains("爆笑合集") || none.contains("明星那些事"));
	}
}
