package com.renvomex.videostore.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.Intent.ShortcutIconResource;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.act.SplashAct;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.DatabaseHelper;
import com.renvomex.videostore.db.GenderManager;
import com.renvomex.videostore.db.PhotoCacheSync;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.db.ProgramFilterManager;
import com.renvomex.videostore.fragment.BaseVideoFragment;
import com.renvomex.videostore.fragment.FindTopicFragment;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.fragment.WebPlayFragment;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.player.view.SmallBottomShareView;
import com.renvomex.videostore.service.download.DownloadInfoHelper;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadService;
import com.renvomex.videostore.service.util.CacheDownloadUtil;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.StorageInfo;
import com.renvomex.videostore.service.util.StorageInfo.StorageVolume;
import com.renvomex.videostore.tenseconds.TenSecondsFragment;
import com.renvomex.videostore.utils.AppUpdateManager;
import com.renvomex.videostore.utils.AppUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SiteInfo;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoProductionUtils;
import com.renvomex.videostore.view.SokuViewPager;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.goplay.GoplayException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BasePlayerAct {

	private NavigationDrawerFragment drawerFragment;
	private HomeViewPagerFragment tabController;
	private SmallBottomShareView shareView;

	@Override
	protected boolean isHomeAct() {
		return true;
	}

	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_homeactivity);
		// 如有更新弹出框
		AppUpdateManager.getInstance().checkUpdate(this, null, false);

		drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
		drawerFragment.setupDrawer((DrawerLayout) findViewById(R.id.drawer_layout));

		tabController = HomeViewPagerFragment.getInstance(drawerFragment);
		shareView = (SmallBottomShareView) findViewById(R.id.small_bottom_share_view);
		shareView.setPlayerAct(this);

		getSupportFragmentManager().beginTransaction().add(R.id.content, tabController, HomeViewPagerFragment.TAG).commit();

		DatabaseHelper.initialize();
		GenderManager.getInstance().refreshPackageList();
		ProgramFilterManager.getInstance().refreshFilter();
		DownloadManager.getInstance();

		// 第一次开启缓存时，若默认下载路径是内置存储且有多个存储路径，自动选择外插存储卡来存储
		boolean theFirstCacheKaiguan = SokuApp.getBooleanPref("theFirstCacheKaiguan", true);
		if (theFirstCacheKaiguan) {
			String defaultPath = DownloadManager.getInstance().getCurrentPath();
			String primaryPath = StorageInfo.getPrimaryPath();
			ArrayList<StorageVolume> sdcardList = StorageInfo.getStorageVolumes();
			// Moves the download path only while it is still the primary storage and a second
			// volume exists. The loop keeps the last volume whose path differs from the primary
			// one.
			if (TextUtils.equals(defaultPath, primaryPath) && sdcardList.size() > 1) {
				String sdcardPath = "";
				for (StorageVolume volume : sdcardList) {
					sdcardPath = !TextUtils.equals(primaryPath, volume.path) ? volume.path : sdcardPath;
				}
				// The path is switched only if that volume has enough free space. Otherwise
				// downloads stay on primary storage.
				if (CacheDownloadUtil.hasEnoughSpace(sdcardPath)) {
					CacheDownloadUtil.setDownloadPath(sdcardPath);
				}
			}
		}
		// Delayed jobs: 101 starts downloads after 2 s, 102 reports installed apps after 5 s, and
		// 103 starts the periodic file cleanup after 10 s.
		handler3.sendEmptyMessageDelayed(101, 2000);

		handler3.sendEmptyMessageDelayed(102, 5000);
		handler3.sendEmptyMessageDelayed(103, 10000);

		// The first run is after 10 s, then every 60 * 1000 * 10 = 600,000 ms (10 minutes). It
		// only re-sends message 101 when unfinished download tasks exist.
		timer.schedule(periodicTask, 10 * 1000, 60 * 1000 * 10);

		d request = new d(SokuApi.showSiteUrl(), requestListener, requestErrorListener, (byte) 0);
		request.q();
		RequestManager.getInstance().addToQueue(request);

		// The flag is saved before the broadcast, so the shortcut is requested only once, even if
		// the launcher ignores it.
		if (!SokuApp.getBooleanPref("create_shortcut")) {
			SokuApp.saveBoolean("create_shortcut", true);
			// 为程序创建桌面快捷方式
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			// 快捷方式名称
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
			shortcut.putExtra("duplicate", false); // 不允许重复创建
			ShortcutIconResource icon = ShortcutIconResource.fromContext(this, R.drawable.logo);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);// 快捷方式的图标
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcutIntent.setComponent(new ComponentName(this, SplashAct.class));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			sendBroadcast(shortcut);
		}

		// Clears cached ShareSDK images on every storage volume off the main thread. An exception
		// on one volume skips the volumes after it.
		new Thread() {

			public void run() {
				try {
					ArrayList<StorageVolume> list = StorageInfo.getStorageVolumes();
					if (!list.isEmpty()) {
						int len = list.size();
						for (int i = 0; i < len; i++) {
							String sdPath = list.get(i).path;
							File f = new File(sdPath + "/ShareSDK/" + SokuApp.getInstance().getPackageName() + "/cache/images");
							CommonUtil.deleteFile(f);
						}
					}
				} catch (Exception e) {}
			};
		}.start();

		CollectionDao.syncIfStale();

		//鉴定历史记录是否过期，如果过期，则重新要求服务端同步
		PlayHistoryDb.syncHistoryIfStale();

		//鉴定此项目是否过期，如果过期，则重新要求服务端同步
		PhotoCacheSync.syncIfStale();

		//刷新头像等内容
		MeFragment.refreshUser();

		handlePushIntent();

		VideoProductionUtils.initFfmpeg();
		getResources().getDrawable(R.drawable.bg_status_color);
	}

	private Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// msg.obj must be a Refreshable. A null obj is ignored.
				if (msg.obj != null) {
					BaseVideoFragment.Refreshable mRefreshable = (BaseVideoFragment.Refreshable) msg.obj;
					mRefreshable.onRefresh();
				}
				break;
			case 101: {
				// 进入应用后延迟2秒开始下载
				DownloadManager manager = DownloadManager.getInstance();
				Intent intent = new Intent(manager.context, DownloadService.class);
				intent.setAction("startNewTask");
				manager.context.startService(intent);
				break;
			}
			case 102:
				// 每周最多上报一次已安装应用列表
				long prevTime = SokuApp.getLongPref("collect_app_time");
				long now = System.currentTimeMillis();

				// 7 * 24 * 3600 * 1000L = 604,800,000 ms, one week since the last saved report.
				if (now - prevTime >= 7 * 24 * 3600 * 1000L) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							List<PackageInfo> infos = AppUtils.getInstalledUserApps(SokuApp.getInstance());
							Map<String, String> map = new HashMap<String, String>(64);

							StringBuilder sb = new StringBuilder();
							for (PackageInfo pi : infos) {
								sb.append(pi.packageName);
								sb.append(",");
							}
							if (sb.length() > 0) {
								// Drops the trailing comma, e.g. "a,b," becomes "a,b". With no
								// apps the value sent is "".
								sb.delete(sb.length() - 1, sb.length());
							}
							map.put("onl", sb.toString());
							AnalyticsAgent.trackExtendCustomEvent(SokuApp.getInstance(), "collectapp", "soku_app", null, null, (HashMap<String, String>) map);

							// The time is saved only after the event is handed to analytics, so a
							// crash before this line lets the report run again on the next start.
							SokuApp.saveLong("collect_app_time", System.currentTimeMillis());
						}
					}).start();
				}
				break;
			case 103:
				handler3.post(sharePeriodicRunnable);
				break;
			}
		};
	};

	private Timer timer = new Timer();
	private TimerTask periodicTask = new TimerTask() {
		public void run() {
			if (DownloadInfoHelper.hasPendingTasks()) {
				// The Timer runs on its own thread, so the start request is passed to handler3,
				// which was created on the main thread and runs message 101 there.
				handler3.sendEmptyMessageDelayed(101, 10000);
			}
		}

	};

	private Runnable sharePeriodicRunnable = new Runnable() {

		public void run() {
			// Dropping any queued copy first keeps at most one pending run. It then reschedules
			// itself every 30 * 60 * 1000 = 1,800,000 ms (30 minutes), and the cleanup only
			// happens on Wi-Fi.
			handler3.removeCallbacks(sharePeriodicRunnable);
			if (CommonUtil.isWifiConnected()) {
				PhotoEditUtil.cleanupStaleFiles();
			}
			handler3.postDelayed(sharePeriodicRunnable, 30 * 60 * 1000);
		}

	};
	private Response.Listener<JSONObject> requestListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject json) {
			// Only code 1 uses the server's site list. Any other code or a null body falls back to
			// the saved list, then to the built-in defaults.
			if (json != null) {
				int code = json.getIntValue("code");
				if (code == 1) {
					JSONArray data = json.getJSONArray("data");
					SiteInfo.parseSites(data);
				} else {
					String saved = SiteInfo.loadSavedSites(SokuApp.appContext);
					if (saved != null && saved.length() > 0) {
						SiteInfo.parseSites(JSONObject.parseArray(saved));
					} else {
						SiteInfo.initDefaultSites();
					}
				}
			} else {
				String saved = SiteInfo.loadSavedSites(SokuApp.appContext);
				if (saved != null && saved.length() > 0) {
					SiteInfo.parseSites(JSONObject.parseArray(saved));
				} else {
					SiteInfo.initDefaultSites();
				}
			}

			// Both the success and the error path end by matching installed apps, so appEntries is
			// refreshed whichever way the request ends.
			AppUtils.appEntries = AppUtils.matchKnownApps(AppUtils.getInstalledUserApps(SokuApp.appContext));
		}
	};
	private Response.ErrorListener requestErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			String saved = SiteInfo.loadSavedSites(SokuApp.appContext);
			if (saved != null && saved.length() > 0) {
				SiteInfo.parseSites(JSONObject.parseArray(saved));
			} else {
				SiteInfo.initDefaultSites();
			}

			AppUtils.appEntries = AppUtils.matchKnownApps(AppUtils.getInstalledUserApps(SokuApp.appContext));
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so handlePushIntent reads the new push extras, not the ones
		// from launch.
		setIntent(intent);
		handlePushIntent();

		Bundle b = intent.getExtras();
		if (b != null && b.getBoolean("go10Seconds")) {
			if (tabController != null) {
				tabController.resetToFirstPage();
				tabController.getFirstFragment().showTabs(1);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Removes every pending message and runnable, which also ends the 30-minute cleanup loop.
		handler3.removeCallbacksAndMessages(null);
		DownloadManager.getInstance().release();
		ImageLoader.getMainLoader().clearCache();
		ImageLoader.getSmallLoader().clearCache();
		ImageLoader.getBlurLoader().clearCache();
		ImageLoader.getAlbumLoader().clearCache();
		super.onDestroy();
		AnalyticsAgent.onKillProcess(this, null);
		com.umeng.analytics.b.d(this);
		// Ends the whole process, so nothing after this line runs and no other activity survives
		// it.
		Process.killProcess(Process.myPid());
	}

	private void handlePushIntent() {
		if (getIntent().getBooleanExtra("from_push", false)) {
			// Needs tabController to be set. onCreate assigns it before calling this method.
			AnalyticsTracker.trackPushOn(this, tabController.getCurrentTitle(), getIntent().getStringExtra("mid"));
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in this order: close the drawer, return the outer pager from page 1 to
		// page 0, then let the ten-seconds page and the open video fragments try to consume it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (drawerFragment != null && drawerFragment.isDrawerOpen()) {
				drawerFragment.closeDrawer();
				return true;
			}
			ViewPager vp = tabController.getViewPager();
			if (vp.getCurrentItem() == 1) {
				vp.setCurrentItem(0);
				return true;
			} else if (vp.getCurrentItem() == 0) {
				vp = tabController.getFirstFragment().getViewPager();
				if (vp.getCurrentItem() == 1) {
					// Page 1 of the first fragment's adapter is expected to be a
					// TenSecondsFragment. It gets the first chance to handle the key.
					boolean processed = ((TenSecondsFragment) tabController.getFirstFragment().pagerAdapter.getItem(1)).handleKeyEvent(keyCode, event);
					if (processed) return true;

					boolean done = false;
					Collection<Fragment> fs = getSupportFragmentManager().getFragments();
					for (Fragment f : fs) {
						// Only these three fragment types are asked, in the manager's order, and
						// the first one that handles the key stops the loop. The cast expects each
						// of them to be a BaseVideoFragment.
						if (!(f instanceof AlbumDetailFragment) && !(f instanceof WebPlayFragment) && !(f instanceof FindTopicFragment)) continue;
						done = ((BaseVideoFragment) f).handleKeyEvent(keyCode, event);
						if (done) break;
					}

					if (done) return true;
				} else {
					boolean done = false;
					Collection<Fragment> fs = getSupportFragmentManager().getFragments();
					for (Fragment f : fs) {
						if (!(f instanceof AlbumDetailFragment) && !(f instanceof WebPlayFragment) && !(f instanceof FindTopicFragment)) continue;
						done = ((BaseVideoFragment) f).handleKeyEvent(keyCode, event);
						if (done) break;
					}

					if (done) return true;
				}
			}
		}

		// Nothing consumed the key, so default back handling applies.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		AppUpdateManager.getInstance().showUpdateDialog(this, AppUpdateManager.getInstance().getUpdateInfo());
		shareView.loadShareList();
		super.onResume();
	}

	@Override
	protected void onPause() {
		shareView.hide();
		if (HomeFragment2.getInstance() != null) {
			HomeFragment2.getInstance().onRefresh();
		}
		super.onPause();
	}

	@Override
	public final void initPlayerLayout() {
		if (shareView != null) {
			shareView.show();
		}
	}

	@Override
	public final ViewGroup getVideoContainer() {
		// Returns null until onCreate has found the share view.
		return (shareView != null ? (ViewGroup) shareView.getParent() : null);
	}

	@Override
	public void onFullscreenListener() {
		// dismiss player fullscreen share view when go to fullscreen
		if (shareView.getVisibility() == View.VISIBLE) {
			shareView.dismiss();
		}
		tabController.getFirstFragment().onStartWatchMore();
		super.onFullscreenListener();
	}

	@Override
	public final void onPreparePlay() {
		super.onPreparePlay();
		tabController.getFirstFragment().onStopWatchMore();
	}

	@Override
	public void onSmallscreenListener() {
		tabController.getFirstFragment().onResumeWatchMore();
		super.onSmallscreenListener();
	}

	@Override
	public void noRightPlay(GoplayException ex) {
		tabController.getFirstFragment().onPauseWatchMore();
	}

	@Override
	public final String getPageName() {
		return tabController.getCurrentTitle();
	}

	/**
	 * The tab pager of the home page, whose paging the player's seek bar holds still while dragged.
	 */
	public final SokuViewPager getViewPager() {
		return (SokuViewPager) tabController.getFirstFragment().getViewPager();
	}

	public final void resetDrawer() {
		if (drawerFragment != null) {
			drawerFragment.closeDrawer();
			// Closing the drawer and switching back to the home fragment also marks the home item
			// as selected.
			drawerFragment.replaceFragment(HomeFragment.class.getSimpleName(), null);
			drawerFragment.setSelectedItem(drawerFragment.mHomeItem);
		}
	};

}
