/*
 * Checks EventCenter's topic listeners on the shared singleton.
 */
package com.renvomex.videostore.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {

	@Test
	public void aListenerAddedTwiceHearsOnceAndNotAfterRemoval() {
		final List<Object> heard = new ArrayList<Object>();
		EventCenter.EventListener listener = new EventCenter.EventListener() {
			@Override
			public void onEvent(String type, Object object) {
				heard.add(object);
			}
		};
		EventCenter center = EventCenter.getInstance();
		center.addListener("test:topic", listener);
		// Adding the same listener to the same topic twice still delivers each event once.
		center.addListener("test:topic", listener);
		center.publish("test:topic", "a");
		// An event on another topic does not reach this listener.
		center.publish("test:other", "b");
		center.removeListener("test:topic", listener);
		// After removeListener, "c" is not heard, so only "a" is ever recorded.
		center.publish("test:topic", "c");
		assertEquals(1, heard.size());
		assertEquals("a", heard.get(0));
	}
}
