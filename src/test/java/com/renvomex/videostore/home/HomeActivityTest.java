package com.renvomex.videostore.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.act.SplashAct;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.db.PerfectHciTable;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.fragment.PerfectFragment;
import com.renvomex.videostore.service.download.DownloadService;
import com.renvomex.videostore.tenseconds.TenSecondsFragment;
import com.renvomex.videostore.utils.SiteInfo;

/** Home's start-up work and its three tabs (daily picks, ten seconds, watch more). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private static List<String> siteIds(List<SiteInfo> sites) {
		List<String> out = new ArrayList<String>();
		for (SiteInfo site : sites) {
			out.add(site.getSiteId() + ":" + site.getPac());
		}
		return out;
	}

	/**
	 * Home's pages are one-per-process singletons (home ends its process when it is destroyed):
	 * a test that starts home begins as a new process would, with none of them made yet,
	 */
	public static void freshProcess() throws Exception {
		for (Class<?> cls : new Class<?>[] { HomeViewPagerFragment.class, HomeFragment2.class, WatchMoreFragment.class,
				PerfectFragment.class, TenSecondsFragment.class, MeFragment.class }) {
			Field instance = cls.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// and with a new database helper, on this test's fresh files
		DatabaseHelper2.getInstance().close();
		Constructor<DatabaseHelper2> db = DatabaseHelper2.class.getDeclaredConstructor();
		db.setAccessible(true);
		Field helper = Class.forName(DatabaseHelper2.class.getName() + "$SingletonHolder").getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, db.newInstance());
		Field remote = CollectionDao.class.getDeclaredField("remoteCollections");
		remote.setAccessible(true);
		remote.set(null, null);
	}

	/** The first text of each row but the footer (a title, or a date row's day). */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemViewType(i) >= 0) {
				out.add(AppHost.texts(list.getAdapter().getView(i, null, list)).get(0));
			}
		}
		return out;
	}

	@Test
	public void startUpWorkAndDailyPicks() throws Exception {
		AppHost.startServer();
		freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		// the download service is kicked 2 s after start
		long start = SystemClock.uptimeMillis();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		while (shadowOf(app).peekNextStartedService() == null && SystemClock.uptimeMillis() - start < 3000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(SystemClock.uptimeMillis() - start >= 2000);
		Intent kick = shadowOf(app).peekNextStartedService();
		assertEquals(DownloadService.class.getName(), kick.getComponent().getClassName());
		assertEquals("startNewTask", kick.getAction());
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

		// daily picks: the newest day's videos of /headline/getData, newest first; five are few, so
		// the day before follows under its date row
		List<String> texts = AppHost.texts(home.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("今日精选", "秒高潮", "刷刷看")));
		ListView picks = (ListView) PerfectFragment.getInstance().getView().findViewById(R.id.swipe_listview);
		assertEquals("[联赛十佳进球, 办公室爆笑瞬间, 海边音乐节现场, 猫咪和镜子的对决, 城市早高峰新变化, 12月15日, 红毯造型盘点, 狗狗学会开门了, 新能源汽车销量创新高]",
				rows(picks).toString());
		picks.performItemClick(picks.getChildAt(0), 0, 0);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(SmallScreenAct.class.getName(), play.getComponent().getClassName());
		assertEquals("XMTAwMDAwMDEy", play.getStringExtra("video_id"));
		assertEquals(105L, play.getLongExtra("video_group_id", 0));
		assertEquals(1001, play.getIntExtra("video_group_type", 0));
		AppHost.settle(300);
		assertTrue(PerfectHciTable.hasPerfectId("1011"));
		assertFalse(PerfectHciTable.hasPerfectId("1005"));

		// pull to refresh: nothing new today, and the day before that is still few enough to go on
		PerfectFragment.getInstance().onRefresh();
		AppHost.settle(1000);
		assertEquals("暂无新视频", ShadowToast.getTextOfLatestToast());
		assertEquals("[12月14日, 门将神扑集锦, 冬季第一场雪]", rows(picks).subList(9, 12).toString());
		// more: the day before
		PerfectFragment.getInstance().onLoad();
		AppHost.settle(1000);
		assertEquals("[12月13日, 相声新段子, 山村小学的冬天]", rows(picks).subList(12, 15).toString());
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
		freshProcess();
		SokuApp.saveInt("home", 2);
		HomeActivity home = AppHost.start(HomeActivity.class, null, 2000);
		HomeFragment2 tabs = HomeFragment2.getInstance();
		assertEquals(1, tabs.getViewPager().getCurrentItem());
		List<String> clips = AppHost.texts(tabs.getViewPager().getChildAt(1));
		assertTrue(clips.toString(), clips.contains("镜子里是谁"));
		tabs.getViewPager().setCurrentItem(2);
		AppHost.settle(1500);
		List<String> more = AppHost.texts(tabs.getViewPager().getChildAt(2));
		assertTrue(more.toString(), more.contains("联赛十佳进球"));

		// a clip's "open home" comes back with go10Seconds: the ten-seconds tab again
		home.onNewIntent(new Intent(home, HomeActivity.class).putExtra("go10Seconds", true));
		AppHost.settle(300);
		assertEquals(1, tabs.getViewPager().getCurrentItem());
		// back closes an open drawer first, then leaves the Me page for the tabs
		NavigationDrawerFragment drawer = (NavigationDrawerFragment) home.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		drawer.openDrawer();
		AppHost.settle(300);
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AppHost.settle(300);
		assertFalse(drawer.isDrawerOpen());
		ViewPager outer = HomeViewPagerFragment.getInstance(drawer).getViewPager();
		outer.setCurrentItem(1);
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(0, outer.getCurrentItem());
	}
}
