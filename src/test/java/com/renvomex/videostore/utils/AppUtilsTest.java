/*
 * Checks that AppUtils.openAppMarket falls back to WebViewPlayActivity with the Play store details
 * page when no app can open the market intent.
 */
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

/** With no market app installed, a site's app opens on the store's web page. */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void withoutAMarketTheStoreWebPage() {
		Application app = RuntimeEnvironment.getApplication();
		// With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
		// for an intent nothing resolves, and that sends openAppMarket to its web fallback.
		shadowOf(app).checkActivities(true); // no market app installed
		AppUtils.openAppMarket(Robolectric.buildActivity(Activity.class).setup().get(), "com.example.player");
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewPlayActivity.class.getName(), page.getComponent().getClassName());
		// The page URL carries the package name as id and asks for write_review=true.
		assertEquals("https://play.google.com/store/apps/details?id=com.example.player&write_review=true", page.getStringExtra("url"));
	}
}
