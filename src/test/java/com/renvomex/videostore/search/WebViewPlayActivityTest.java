package com.renvomex.videostore.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.fragment.PerfectFragment;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.home.HomeActivityTest;

/** A programme's page (here a daily pick of another site) in the web view; links of the page's own site go to its app or to the market. */
@RunWith(RobolectricTestRunner.class)
public class WebViewPlayActivityTest {

	private static WebViewPlayActivity open(String url, String name, int siteId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewPlayActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("name", name);
		intent.putExtra("programid", 3001L);
		intent.putExtra("siteid", siteId);
		return AppHost.start(WebViewPlayActivity.class, intent, 300);
	}

	@Test
	public void playsThePageAndHandsSiteLinksOn() throws Exception {
		String base = AppHost.startServer();
		// home loads the site list (schemes and packages) from /channel/findAllShowSite
		HomeActivityTest.freshProcess();
		AppHost.start(HomeActivity.class, null, 1500);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// a daily pick from another site (play type 2) opens its page here
		ListView picks = (ListView) PerfectFragment.getInstance().getView().findViewById(R.id.swipe_listview);
		picks.performItemClick(picks.getChildAt(2), 2, 2);
		WebViewPlayActivity one = (WebViewPlayActivity) AppHost.followNext(300);
		WebView web = (WebView) one.findViewById(R.id.webview_play);
		assertEquals(base + "/media/XMTAwMDAwMDEw.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("海边音乐节现场", ((TextView) one.findViewById(R.id.webview_title_text)).getText().toString());
		WebViewClient client = shadowOf(web).getWebViewClient();

		// a plain page link stays in the web view; the other site's scheme is not this page's
		assertFalse(client.shouldOverrideUrlLoading(web, "http://m.videoone.example/v/2.html"));
		assertFalse(client.shouldOverrideUrlLoading(web, "videotwo://play?id=2"));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// the site's app is not installed: its market page
		assertTrue(client.shouldOverrideUrlLoading(web, "videoone://play?id=2"));
		assertEquals(Uri.parse("market://details?id=com.example.videoone"),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
		assertFalse(one.isFinishing());

		// installed: the link opens the app and the page closes
		WebViewPlayActivity two = open(base + "/media/two.html", "笑声工厂", 2);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("videotwo://play?id=7"));
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.videotwo";
		app.activityInfo.name = "Player";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(link, app);
		web = (WebView) two.findViewById(R.id.webview_play);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "videotwo://play?id=7"));
		assertEquals("videotwo://play?id=7", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(two.isFinishing());

		// back with no page history closes the screen
		one.findViewById(R.id.webview_back_text).performClick();
		assertTrue(one.isFinishing());
	}
}
