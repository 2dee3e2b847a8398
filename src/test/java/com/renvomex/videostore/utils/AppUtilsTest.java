package com.renvomex.videostore.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.renvomex.videostore.search.WebViewPlayActivity;

/** N6: rate the app / open the app market, with the web page when no market app is there. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void marketOrItsWebPage() {
		Application app = RuntimeEnvironment.getApplication();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		AppUtils.rateApp(screen);
		assertEquals("market://details?id=com.renvomex.videostore", shadowOf(app).getNextStartedActivity().getDataString());
		AppUtils.openAppMarket(screen, "com.example.player");
		assertEquals("market://details?id=com.example.player", shadowOf(app).getNextStartedActivity().getDataString());

		shadowOf(app).checkActivities(true); // no market app installed
		AppUtils.rateApp(screen);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewPlayActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("为我评分", page.getStringExtra("name"));
		assertEquals("http://www.videosearch.example/app", page.getStringExtra("url"));
		AppUtils.openAppMarket(screen, "com.example.player");
		assertEquals("https://play.google.com/store/apps/details?id=com.example.player&write_review=true",
				shadowOf(app).getNextStartedActivity().getStringExtra("url"));
	}
}
