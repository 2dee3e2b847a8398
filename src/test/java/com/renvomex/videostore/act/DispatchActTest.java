/*
 * Feeds VIEW links with different queries to the dispatcher. It checks which screen each fromType
 * opens and the extras it carries: album, search, in-app web view or external browser, player and
 * tag. Queries with a video but no category fall back to the splash screen, while unknown or
 * malformed types open nothing. A tag page's cover link resolves back to the dispatcher, which
 * opens the album. The second test checks that percent-encoded ampersands and plus signs survive
 * decoding.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.net.Uri;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.search.SearchResultActivity;
import com.renvomex.videostore.search.WebViewPlayActivity;

/** A VIEW link's query picks the screen and its extras; the dispatcher always finishes. */
@RunWith(RobolectricTestRunner.class)
public class DispatchActTest {

	/**
	 * Every call checks that the dispatcher has finished. It returns the next started intent,
	 * which is null when nothing opened.
	 */
	private static Intent dispatch(String query) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("videostore://open?" + query));
		view.putExtra("analytics_position", 2);
		DispatchAct act = Robolectric.buildActivity(DispatchAct.class, view).setup().get();
		assertTrue(act.isFinishing());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void queryPicksTheScreen() throws Exception {
		AppHost.startServer();
		Intent album = dispatch("fromType=3&id=102");
		assertEquals(AlbumDetailAct.class.getName(), album.getComponent().getClassName());
		assertEquals(102L, album.getLongExtra("video_group_id", 0));
		// The album intent also carries an analytics page name that the dispatcher sets.
		assertEquals("left_find_topic5", album.getStringExtra("analytics_page"));

		// The keyword is percent-encoded UTF-8 and arrives decoded as 搞笑.
		Intent search = dispatch("fromType=5&kw=%E6%90%9E%E7%AC%91");
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("搞笑", search.getStringExtra("search_keyword"));

		// to=0 opens the URL in the app's web view. The to=1 case below hands it to a plain VIEW
		// intent instead.
		Intent web = dispatch("fromType=1&to=0&url=http://m.site.example/v/1.html");
		assertEquals(WebViewPlayActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.site.example/v/1.html", web.getStringExtra("url"));
		Intent browser = dispatch("fromType=1&to=1&url=http://m.site.example/v/2.html");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://m.site.example/v/2.html", browser.getDataString());

		Intent video = dispatch("fromType=4&cateId=1001&id=3&vid=XMTAwMg");
		assertEquals(SmallScreenAct.class.getName(), video.getComponent().getClassName());
		assertEquals(3L, video.getLongExtra("video_group_id", 0));
		assertEquals("XMTAwMg", video.getStringExtra("video_id"));
		assertEquals(1001, video.getIntExtra("video_group_type", 0));
		// a video link without a category opens the app from its start
		assertEquals(SplashAct.class.getName(), dispatch("fromType=4&id=3").getComponent().getClassName());

		// a tag link, and type 6 that goes on as a tag: the tag page opens from the id alone
		Intent tag = dispatch("fromType=7&id=12");
		assertEquals(TagAct.class.getName(), tag.getComponent().getClassName());
		assertEquals(12L, tag.getLongExtra("tag_id", 0));
		assertEquals(5L, dispatch("fromType=6&id=5").getLongExtra("tag_id", 0));
		// The tag page is started from the dispatched intent, which holds only the tag id. It must
		// not finish, and it must show the tag name it fetched.
		TagAct tagAct = Robolectric.buildActivity(TagAct.class, tag).setup().get();
		AppHost.settle(1500);
		assertTrue(!tagAct.isFinishing());
		assertTrue(AppHost.texts(tagAct.getWindow().getDecorView()).toString(),
				AppHost.texts(tagAct.getWindow().getDecorView()).contains("#进球"));
		// the tag's cover link is the app's own: the host hands it to the dispatcher, which opens the album
		tagAct.findViewById(R.id.tag_top_big_img).performClick();
		Intent cover = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The cover intent is implicit, so resolveActivity shows which declared activity takes it.
		assertEquals(DispatchAct.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(cover, 0).activityInfo.name);
		Robolectric.buildActivity(DispatchAct.class, cover).setup();
		album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AlbumDetailAct.class.getName(), album.getComponent().getClassName());
		assertEquals(105L, album.getLongExtra("video_group_id", 0));

		// type 2, an unknown type, a type that is not a number and no query: nothing opens
		assertNull(dispatch("fromType=2&id=1"));
		assertNull(dispatch("fromType=9&id=1"));
		assertNull(dispatch("fromType=web&id=1"));
		assertNull(dispatch(""));
	}

	@Test
	public void anEncodedValueKeepsItsAmpersandAndPlus() throws Exception {
		AppHost.startServer();
		// Uri.encode escapes the inner & and =, so the whole inner URL stays one query value.
		Intent web = dispatch("fromType=1&to=0&url=" + Uri.encode("http://m.site.example/v/3.html?from=app&p=2"));
		assertEquals("http://m.site.example/v/3.html?from=app&p=2", web.getStringExtra("url"));
		// %2B decodes to a literal plus sign rather than a space, giving C++.
		assertEquals("C++", dispatch("fromType=5&kw=C%2B%2B").getStringExtra("search_keyword"));
	}
}
