package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.utils.AdFetcher;
import com.renvomex.videostore.utils.AdImageHelper;

/** The launch splash (intro on the first launch, image then home later), /sys/button, the ad refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActTest {

	@Before
	public void setUp() {
		AppHost.startServer();
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsIntroWhoseLastPageOpensHome() throws Exception {
		SplashAct splash = AppHost.start(SplashAct.class, null, 1500);
		assertEquals(View.VISIBLE, splash.findViewById(R.id.pluginSplashView).getVisibility());
		assertEquals(View.GONE, splash.findViewById(R.id.iv_pic).getVisibility());
		assertEquals(1, SokuApp.getIntPref("launchTimes"));
		// /sys/button answered local=1: saved under "home"
		assertEquals(1, SokuApp.getIntPref("home"));
		// no timer on this branch: the intro waits for the user
		assertNull(nextStarted());

		ViewPager pager = (ViewPager) splash.findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		AppHost.settle(300);
		// of the pages laid out (the second and third), only the last one leaves
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View image = pager.getChildAt(i).findViewById(R.id.image_view);
			if (image.hasOnClickListeners()) {
				assertNull(last);
				last = image;
			}
		}
		last.performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterLaunchOpensHomeAfterTwoSecondsThenCachesTheAdForTheNext() throws Exception {
		SokuApp.saveInt("launchTimes", 1);
		AdImageHelper.deleteAdImages();
		SplashAct splash = Robolectric.buildActivity(SplashAct.class).setup().get();
		assertEquals(View.GONE, splash.findViewById(R.id.pluginSplashView).getVisibility());
		AppHost.settle(1000);
		assertNull(nextStarted());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_pic).getVisibility());
		AppHost.settle(1500);
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// the ad fetch followed: the server's ad 1 is stored with its image
		for (int i = 0; i < 30 && !AdImageHelper.hasAdImage(); i++) {
			AppHost.settle(100);
		}
		assertEquals(1, SokuApp.getIntPref("splashADID"));
		assertTrue(AdImageHelper.hasAdImage());

		// the next launch shows the cached ad in place of the built-in picture
		splash = AppHost.start(SplashAct.class, null, 500);
		assertEquals(View.GONE, splash.findViewById(R.id.iv_pic).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_bground).getVisibility());
		assertTrue(splash.findViewById(R.id.iv_bground).getBackground() != null);

		// the same ad id again: update 0, the image stays; a deleted image is fetched again
		new AdFetcher().fetch();
		AppHost.settle(500);
		assertTrue(AdImageHelper.hasAdImage());
		AdImageHelper.deleteAdImages();
		new AdFetcher().fetch();
		for (int i = 0; i < 30 && !AdImageHelper.hasAdImage(); i++) {
			AppHost.settle(100);
		}
		assertTrue(AdImageHelper.hasAdImage());
		assertEquals(1, SokuApp.getIntPref("splashADID"));
		// back is blocked on the splash
		splash.onBackPressed();
		assertFalse(splash.isFinishing());
	}
}
