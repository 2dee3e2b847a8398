/*
 * Drives the Me page of a real HomeActivity under Robolectric. setUp resets the app's static
 * singletons, fakes a connected Wi-Fi network, starts home, taps its me button and keeps the
 * MeFragment's root view. Tests then use the login buttons, the login screen, the history card and
 * the settings button. They check results through the "MeFragment" shared preferences, which of
 * the logged-in and logged-out layouts is visible, toasts, and the intents recorded by the shadow
 * application.
 */
package com.renvomex.videostore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.LoginAct;
import com.renvomex.videostore.act.SettingAct;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.GenderManager;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.service.share.ShareManager;

/** The Me page, login through the sign-in stand-in and the server, the account refresh. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeFragmentTest {

	/** Singletons that outlive one app: the host starts each test with a fresh process. */
	public static void freshProcess() throws Exception {
		AppHost.startServer();
		// Each reset nulls a static so the next access builds a new object for this test; if a
		// field is renamed or moved, getDeclaredField throws NoSuchFieldException and every test
		// fails in setUp.
		setStatic(MeFragment.class, "instance", null);
		setStatic(MeFragment.class, "prefs", null);
		setStatic(GenderManager.class, "instance", null);
		setStatic(cn.sharesdk.framework.ShareSDK.class, "platforms", null);
		setStatic(PlayerUtil.class, "lastThrottleTime", 0L);
		setStatic(com.renvomex.videostore.db.SettingsManager.class, "instance", null);
		setStatic(com.renvomex.videostore.utils.AppUpdateManager.class, "instance", null);
		// EventCenter keeps its single instance in a nested SingletonHolder. A new object made
		// through its declared no-argument constructor replaces it, so subscriptions left by an
		// earlier test's fragments no longer receive this test's publish calls.
		java.lang.reflect.Constructor<EventCenter> fresh = EventCenter.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		setStatic(Class.forName(EventCenter.class.getName() + "$SingletonHolder"), "instance", fresh.newInstance());
		// Both share flags start false; the login test relies on this to get the refusal toast
		// from the first platform button.
		ShareManager.wechatInstalled = false;
		ShareManager.sinaWeiboInstalled = false;
		wifi();
	}

	/**
	 * Writes a static field declared on exactly cls, since getDeclaredField does not search
	 * superclasses; setAccessible lets it reach private fields, and the null target only works for
	 * static fields.
	 */
	public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** A connected Wi-Fi network, as the code checks for. */
	public static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by hand so that getTypeName() also reports "WIFI", not just
		// getType() giving TYPE_WIFI.
		org.robolectric.util.ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		// Registered both as the active network and under TYPE_WIFI, so a check through either
		// getActiveNetworkInfo() or getNetworkInfo(TYPE_WIFI) sees the same connected network.
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** The latest toast's words: its text, or the texts of its own view. */
	public static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		// Null when no toast has been shown.
		if (t == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		if (text != null) {
			return text;
		}
		// A toast built with its own view has no plain text, so the strings AppHost.texts collects
		// from that view are joined with single spaces.
		return android.text.TextUtils.join(" ", AppHost.texts(t.getView()));
	}

	/** Clicks the visible view under root whose text is {@code text}. */
	public static void clickText(View root, String text) {
		View v = find(root, text);
		assertNotNull("no view with text " + text, v);
		v.performClick();
	}

	/**
	 * Depth-first search in child order that returns the first match. A view that is not VISIBLE
	 * is skipped with its whole subtree, so text under a GONE or INVISIBLE parent is never found.
	 * Matching is exact on getText().toString().
	 */
	public static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * home is the HomeActivity started in setUp; me is the Me page's root view, read once, so
	 * later assertions look at that same fragment's views.
	 */
	private Activity home;
	private View me;

	@Before
	public void setUp() throws Exception {
		freshProcess();
		// Home's page fragments live in static instance fields; clearing them makes HomeActivity
		// build new ones for this test instead of reusing fragments tied to an earlier activity.
		for (Class<?> page : new Class<?>[] {com.renvomex.videostore.home.HomeFragment2.class,
				com.renvomex.videostore.home.HomeViewPagerFragment.class, com.renvomex.videostore.home.WatchMoreFragment.class,
				PerfectFragment.class, com.renvomex.videostore.tenseconds.TenSecondsFragment.class}) {
			setStatic(page, "instance", null);
		}
		// Home's "me" button turns the main pager to page 1, MeFragment.getInstance().
		home = AppHost.start(HomeActivity.class, null, 1500);
		home.findViewById(R.id.home_me).performClick();
		AppHost.settle(300);
		me = MeFragment.getInstance().getView();
		// Drops the intents recorded while home started, so each test's getNextStartedActivity()
		// returns only activities its own clicks launched.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/**
	 * The private preferences file named "MeFragment", in which the tests read is_login and
	 * last_login_platform.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MeFragment", Context.MODE_PRIVATE);
	}

	@Test
	public void loginButtonsSignInWithThePlatformAndTheServer() throws Exception {
		assertEquals(View.VISIBLE, me.findViewById(R.id.noLogin_layout).getVisibility());
		AppHost.screenshot(home, "me_logged_out");

		// WeChat is not installed: the code refuses it.
		me.findViewById(R.id.iv_avatar_wechat).performClick();
		// The first platform is refused with a toast because freshProcess marked it not installed,
		// and is_login stays false.
		assertEquals("包工头说安装微信才可以登录哦", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("is_login", false));

		// Each later click first waits 1.6 s of real wall-clock time.
		Thread.sleep(1600);
		me.findViewById(R.id.iv_avatar_qq).performClick();
		AppHost.settle(2000);
		// After 2 s of settling, the login flag, the platform name, the logged-in layout and the
		// nickname are all expected to have changed together.
		assertTrue(prefs().getBoolean("is_login", false));
		assertEquals("QQ", prefs().getString("last_login_platform", ""));
		assertEquals(View.VISIBLE, me.findViewById(R.id.logined_layout).getVisibility());
		assertEquals("本地用户", ((TextView) me.findViewById(R.id.tv_nickname)).getText().toString());
		AppHost.screenshot(home, "me_logged_in");

		// Another platform replaces the first.
		Thread.sleep(1600);
		me.findViewById(R.id.iv_avatar_sinaweibo).performClick();
		AppHost.settle(2000);
		// The second platform overwrites last_login_platform while is_login stays true.
		assertEquals("SinaWeibo", prefs().getString("last_login_platform", ""));
		assertTrue(prefs().getBoolean("is_login", false));
	}

	@Test
	public void loginScreenLogsOutAndInAgain() throws Exception {
		me.findViewById(R.id.iv_avatar_qq).performClick();
		AppHost.settle(2000);
		// Tapping a logged-in user's nickname only records a LoginAct intent; Robolectric does not
		// launch it, so the test starts the activity from that intent itself.
		me.findViewById(R.id.tv_nickname).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
		Activity login = AppHost.start(LoginAct.class, next, 500);
		AppHost.screenshot(login, "login");
		// The screen hides the row of the platform already in use and still offers the other one.
		assertEquals(View.GONE, login.findViewById(R.id.rl_qq).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.rl_sinaweibo).getVisibility());

		Thread.sleep(1600);
		clickText(login.getWindow().getDecorView(), "退出");
		AppHost.settle(500);
		// The default here is true, so only a stored false passes; logging out also finishes the
		// screen and puts the Me page back on its logged-out layout.
		assertFalse(prefs().getBoolean("is_login", true));
		assertTrue(login.isFinishing());
		assertEquals(View.VISIBLE, me.findViewById(R.id.noLogin_layout).getVisibility());

		// The same screen again offers the last platform: "确认登录" signs in with it.
		login = AppHost.start(LoginAct.class, next, 500);
		Thread.sleep(1600);
		clickText(login.getWindow().getDecorView(), "确认登录");
		AppHost.settle(2000);
		assertTrue(prefs().getBoolean("is_login", false));
		assertEquals("QQ", prefs().getString("last_login_platform", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void cardsCountHistoryAndFollowsAndOpenTheLatestVideo() {
		// The sixth and ninth arguments, 300 and 600, give the expected "50%" (300 / 600); the
		// last argument, 2000 against 1000, is larger for the entry the one-row card shows.
		PlayHistoryDb.addToPlayHistory("XA1", 11, 1, "合集一", "", 0, "第一个", "", 600, 0, 0, 1000L);
		PlayHistoryDb.addToPlayHistory("XA2", 12, 1, "合集二", "", 300, "第二个", "", 600, 0, 0, 2000L);
		CollectionDao.addCollection(11, 1, "合集一", "", true, false, 0, "", false, "");
		CollectionDao.addCollection(12, 1, "合集二", "", true, false, 0, "", false, "");
		// The page is told through EventCenter to reload, and both counts are read only after a
		// 300 ms settle.
		EventCenter.getInstance().publish("notification:history", null);
		EventCenter.getInstance().publish("notification:collection", null);
		AppHost.settle(300);
		assertEquals("2", ((TextView) me.findViewById(R.id.tv_histroy_count)).getText().toString());
		assertEquals("2", ((TextView) me.findViewById(R.id.tv_collection_count)).getText().toString());
		AdapterView<?> history = (AdapterView<?>) me.findViewById(R.id.lv_history);
		assertEquals(1, history.getAdapter().getCount());
		View row = history.getAdapter().getView(0, null, (ViewGroup) history);
		assertEquals("第二个", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("续播", ((TextView) row.findViewById(R.id.tv_bofang_zt)).getText().toString());
		assertEquals("观看至50%", ((TextView) row.findViewById(R.id.tv_progress)).getText().toString());
		// Clicking the row starts playback with that entry's video id and its group id 12 as a
		// long extra.
		history.performItemClick(row, 0, 0);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("XA2", play.getStringExtra("video_id"));
		assertEquals(12L, play.getLongExtra("video_group_id", 0));
	}

	@Test
	public void aFinishedVideoShowsAsFinishedInTheHistoryCard() {
		// Progress 590 of 600 is expected to count as watched to the end, so the row offers replay
		// instead of resume.
		PlayHistoryDb.addToPlayHistory("XA3", 13, 1, "合集三", "", 590, "第三个", "", 600, 0, 0, 3000L);
		EventCenter.getInstance().publish("notification:history", null);
		AppHost.settle(300);
		AdapterView<?> history = (AdapterView<?>) me.findViewById(R.id.lv_history);
		View row = history.getAdapter().getView(0, null, (ViewGroup) history);
		assertEquals("重播", ((TextView) row.findViewById(R.id.tv_bofang_zt)).getText().toString());
		assertEquals("已看完", ((TextView) row.findViewById(R.id.tv_progress)).getText().toString());
	}

	@Test
	public void settingsButtonOpensSettings() {
		// The click starts SettingAct directly, so the intent is read without any settle.
		me.findViewById(R.id.ib_me_setting).performClick();
		assertEquals(SettingAct.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
