package com.renvomex.videostore.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.act.SplashAct;
import com.renvomex.videostore.db.PerfectHciTable;
import com.renvomex.videostore.fragment.PerfectFragment;
import com.renvomex.videostore.service.download.DownloadService;
import com.renvomex.videostore.utils.SiteInfo;

/** A4-A7: home's start-up work and its three tabs (daily picks, ten seconds, watch more). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private static List<String> siteIds(List<SiteInfo> sites) {
		List<String> out = new ArrayList<String>();
		for (SiteInfo site : sites) {
			out.add(site.getSiteId() + ":" + site.getPac());
		}
		return out;
	}

	@Test
	public void startUpWorkAndDailyPicks() throws Exception {
		AppHost.startServer();
		Application app = RuntimeEnvironment.getApplication();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		AppHost.settle(1500);
		// a desktop shortcut to the launcher screen, asked once
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(SplashAct.class.getName(),
				((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getComponent().getClassName());
		assertTrue(SokuApp.getBooleanPref("create_shortcut"));
		// the site list from /channel/findAllShowSite, by level
		assertTrue(siteIds(SiteInfo.level1Sites).contains("14:com.renvomex.videostore"));
		assertTrue(siteIds(SiteInfo.level2Sites).contains("1:com.example.videoone"));
		assertTrue(siteIds(SiteInfo.level2Sites).contains("2:com.example.videotwo"));
		// the download service is kicked 2 s after start
		assertEquals(null, shadowOf(app).peekNextStartedService());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent kick = shadowOf(app).peekNextStartedService();
		assertEquals(DownloadService.class.getName(), kick.getComponent().getClassName());
		assertEquals("startNewTask", kick.getAction());

		// daily picks: the newest day's videos of /headline/getData, newest first
		List<String> texts = AppHost.texts(home.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("今日精选", "秒高潮", "刷刷看")));
		ListView picks = (ListView) PerfectFragment.getInstance().getView().findViewById(R.id.swipe_listview);
		assertEquals(5, picks.getAdapter().getCount());
		assertTrue(texts.indexOf("联赛十佳进球") >= 0 && texts.indexOf("联赛十佳进球") < texts.indexOf("办公室爆笑瞬间"));
		picks.performItemClick(picks.getChildAt(0), 0, 0);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(SmallScreenAct.class.getName(), play.getComponent().getClassName());
		assertEquals("XMTAwMDAwMDEy", play.getStringExtra("video_id"));
		assertEquals(105L, play.getLongExtra("video_group_id", 0));
		assertEquals(1001, play.getIntExtra("video_group_type", 0));
		AppHost.settle(300);
		assertTrue(PerfectHciTable.hasPerfectId("1011"));
		assertFalse(PerfectHciTable.hasPerfectId("1005"));

		// more: a date row, then the day before's three videos
		PerfectFragment.getInstance().onLoad();
		AppHost.settle(1000);
		assertEquals(9, picks.getAdapter().getCount());
		assertEquals(5, picks.getAdapter().getItemViewType(5));
		// the second home of the day asks for no second shortcut
		int broadcasts = shadowOf(app).getBroadcastIntents().size();
		Robolectric.buildActivity(HomeActivity.class).setup();
		for (Intent sent : shadowOf(app).getBroadcastIntents().subList(broadcasts, shadowOf(app).getBroadcastIntents().size())) {
			assertFalse("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction()));
		}
	}

	@Test
	public void savedHomeSettingOpensTheTenSecondsTabAndWatchMoreShowsVideos() throws Exception {
		AppHost.startServer();
		SokuApp.saveInt("home", 2);
		HomeActivity home = AppHost.start(HomeActivity.class, null, 2000);
		HomeFragment2 tabs = HomeFragment2.getInstance();
		assertEquals(1, tabs.getViewPager().getCurrentItem());
		List<String> clips = AppHost.texts(tabs.getViewPager().getChildAt(1));
		assertTrue(clips.toString(), clips.contains("镜子里是谁"));
		tabs.getViewPager().setCurrentItem(2);
		AppHost.settle(1500);
		List<String> more = AppHost.texts(home.getWindow().getDecorView());
		assertTrue(more.toString(), more.contains("刷刷看"));
	}
}
