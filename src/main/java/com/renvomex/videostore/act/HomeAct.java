package com.renvomex.videostore.act;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.e;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.DatabaseHelper;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.fragment.BaseFragment;
import com.renvomex.videostore.fragment.BrowseFragment;
import com.renvomex.videostore.fragment.DiscoverFragment;
import com.renvomex.videostore.fragment.HomeFragment;
import com.renvomex.videostore.fragment.MineFragment;
import com.renvomex.videostore.player.view.SmallBottomShareView;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadService;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.StorageInfo;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.AppUpdateManager;
import com.renvomex.videostore.utils.SiteInfo;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.AppUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.view.FragmentTabHost;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.goplay.GoplayException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAct extends BasePlayerAct implements TabHost.OnTabChangeListener {
	private boolean resumed = false;

	private FragmentTabHost tabHost;
	public String currentTab = "首页";
	public static JSONObject tabConfig;
	private SmallBottomShareView shareView;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 通知切换前的tab
			case 100:
				if (msg.obj != null) {
					((BaseFragment.PlayerCallback) msg.obj).stopPlay();
				}
				break;
			// 开启下载
			case 101: {
				DownloadManager manager = DownloadManager.getInstance();
				Intent intent = new Intent(manager.context, DownloadService.class);
				intent.setAction("startNewTask");
				manager.context.startService(intent);
				break;
			}
			// 收集OnLine App列表
			case 102:
				// 604800000 ms is 7 × 24 × 3600 × 1000, so the app list is collected at most once
				// every seven days. The timestamp is written only after the event is sent, on the
				// worker thread.
				if (System.currentTimeMillis() - SokuApp.getLong("collect_app_time") >= 604800000L) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<PackageInfo> packs = AppUtils.getInstalledUserApps(SokuApp.getInstance());
							Map<String, String> kvs = new HashMap<String, String>(64);
							StringBuilder packageNames = new StringBuilder();
							for (PackageInfo pack : packs) {
								packageNames.append(pack.packageName).append(",");
							}
							// This drops the trailing comma, so "a,b," becomes "a,b". With no
							// packages the value is an empty string.
							if (packageNames.length() > 0) {
								packageNames.delete(packageNames.length() - 1, packageNames.length());
							}
							kvs.put("onl", packageNames.toString());
							AnalyticsAgent.trackExtendCustomEvent(SokuApp.getInstance(), "collectapp", "soku_app", null, null, kvs);
							SokuApp.putLong("collect_app_time", System.currentTimeMillis());
						}
					}).start();
				}
				break;
			}
		};
	};
	
	//频道配置回调返回
	private Response.Listener<JSONObject> configListener = new Response.Listener<JSONObject>() {
		@Override
		public final void onResponse(JSONObject response) {
			// Only code 1 uses the server data. A null response or any other code falls back to
			// the cached config, and when no cache exists, to the built-in default.
			if(response != null) {
				if(response.getIntValue("code") == 1) {
					SiteInfo.parseSites(response.getJSONArray("data"));
				} else {
					String dataConfig = SiteInfo.loadSavedSites(SokuApp.context);
					if(dataConfig != null && dataConfig.length() > 0) {
						SiteInfo.parseSites(JSONObject.parseArray(dataConfig));
					} else {
						SiteInfo.initDefaultSites();
					}
				}
			} else {
				String dataConfig = SiteInfo.loadSavedSites(SokuApp.context);
				if(dataConfig != null && dataConfig.length() > 0) {
					SiteInfo.parseSites(JSONObject.parseArray(dataConfig));
				} else {
					SiteInfo.initDefaultSites();
				}
			}
			// Installed apps are parsed after the config is set, on both the success and failure
			// paths.
			AppUtils.appEntries = AppUtils.matchKnownApps(AppUtils.getInstalledUserApps(SokuApp.context));
		}
	};
	
	//频道配置回调失败回调
	private Response.ErrorListener configErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			String dataConfig = SiteInfo.loadSavedSites(SokuApp.context);
			if(dataConfig != null && dataConfig.length() > 0) {
				SiteInfo.parseSites(JSONObject.parseArray(dataConfig));
			} else {
				SiteInfo.initDefaultSites();
			}
			AppUtils.appEntries = AppUtils.matchKnownApps(AppUtils.getInstalledUserApps(SokuApp.context));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null means saved fragment state is not restored. The tab host creates its
		// fragments anew.
		super.onCreate(null);
		setContentView(R.layout.act_home);
		AppUpdateManager.getInstance().checkUpdate(this, null, false);
		shareView = (SmallBottomShareView) findViewById(R.id.small_bottom_share_view);
		shareView.attach(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager());
		tabHost.setOnTabChangedListener(this);

		// These tags are the keys used by getFragment, selectTab and the "home_tab" extra, and
		// they must match exactly.
		addTab("首页", R.drawable.shouye1_selector, HomeFragment.class);
		addTab("发现", R.drawable.shouye2_selector, DiscoverFragment.class);
		addTab("刷刷看", R.drawable.shouye3_selector, BrowseFragment.class);
		addTab("我的", R.drawable.shouye4_selector, MineFragment.class);
		tabHost.setCurrentTabByTag("首页");

		//初始化数据库后再开始下载
		DatabaseHelper.initialize();
		PlayHistoryDb.init();
		CollectionDao.prepare();
		DownloadManager.getInstance();
		// Downloads start 2 s after the databases above are initialised. App collection is checked
		// at 5 s.
		handler.sendEmptyMessageDelayed(101, 2000);
		handler.sendEmptyMessageDelayed(102, 5000);
		
		//频道配置表下载
		e request = new e(SokuApi.showSiteUrl(), configListener, configErrorListener, (byte) 0);
		request.s();
		RequestManager.getInstance().add(request);

		//设置快捷方式
		if (!SokuApp.getBoolean("create_shortcut")) {
			// The flag is stored before the broadcast, so the shortcut is requested only once even
			// if the launcher ignores it. "duplicate" false asks the launcher not to add a second
			// copy.
			SokuApp.putBoolean("create_shortcut", true);
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
			shortcut.putExtra("duplicate", false);
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.logo);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
			Intent appIntent = new Intent(Intent.ACTION_MAIN);
			appIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			appIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			appIntent.setComponent(new ComponentName(HomeAct.this, SplashAct.class));
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, appIntent);
			sendBroadcast(shortcut);
		}
		
		//删除分享SDK产生的图片缓存
		new Thread() {
			public void run() {
				// A single try wraps the loop, so an exception on one storage root skips the
				// remaining roots. It is logged and not rethrown.
				try {
					ArrayList<StorageInfo.StorageVolume> devList = StorageInfo.getStorageList();
					if (devList != null && !devList.isEmpty()) {
						int length = devList.size();
						for (int i = 0; i < length; i++) {
							String dev = devList.get(i).path;
							File file = new File(dev + "/ShareSDK/" + SokuApp.getInstance().getPackageName() + "/cache/images");
							DebugLog.debug(SokuApp.TAG, "删除分享缓存：" + file.getAbsolutePath());
							CommonUtil.deleteFile(file);
						}
					}
				} catch (Exception e) {
					DebugLog.logError(SokuApp.TAG, "deleteShareCache", e);
				}
			}
		}.start();
		
	}

	@Override
	protected void onResume() {
		resumed = true;
		// The update prompt is offered on every resume and again whenever the home tab is
		// selected.
		AppUpdateManager.getInstance().promptUpdate(this, AppUpdateManager.getInstance().getUpdateInfo());
		shareView.resume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		resumed = false;
		shareView.hide();
		super.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String tabstring = intent.getStringExtra("home_tab");
		if (!TextUtils.isEmpty(tabstring)) {
			selectTab(tabstring);
		}
	}

	private void addTab(String tag, int drawableId, Class<?> clazz) {
		TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.item_home_tab, null);
		indicator.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawableId), null, null);
		indicator.setText(tag);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator), clazz);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back first closes a visible share view. Otherwise the current fragment handles it
			// before the default handling. The method always returns false.
			if (shareView.getVisibility() == View.VISIBLE) {
				shareView.hide();
			} else {
				BaseFragment fragment = (BaseFragment) tabHost.getCurrentFragment();
				if (fragment != null) {
					BaseFragment.onBackKeyDown();
				}
				super.onKeyDown(keyCode, event);
			}

		}
		return false;
	}

	@Override
	protected void onDestroy() {
		DownloadManager.getInstance().release();
		super.onDestroy();
		AnalyticsAgent.onKillProcess(this, null);
		// The process is killed after analytics is told. Static state such as selectedEntities,
		// tabConfig and backTopListener is therefore empty on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// ---------------------------------------------------
	// 播放相关，继承自BasePlayerAct，不需要关注
	// ---------------------------------------------------

	@Override
	public void onFullscreenListener() {
		if (shareView.getVisibility() == View.VISIBLE) {
			shareView.close();
		}
		BaseFragment.PlayerCallback fragment = (BaseFragment.PlayerCallback) tabHost.getFragment("刷刷看");
		if (fragment != null) {
			fragment.onFullscreen();
		}
		findViewById(android.R.id.tabs).setVisibility(View.GONE);
		super.onFullscreenListener();
	}

	@Override
	public final void onScreenRefresh() {
		super.onScreenRefresh();
		BaseFragment.PlayerCallback fragment = (BaseFragment.PlayerCallback) tabHost.getFragment("刷刷看");
		if (fragment != null) {
			fragment.stopPlay();
		}
	}

	@Override
	public void onSmallscreenListener() {
		BaseFragment.PlayerCallback fragment = (BaseFragment.PlayerCallback) tabHost.getFragment("刷刷看");
		if (fragment != null) {
			fragment.onSmallscreen();
		}
		// 延迟显示tab
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(android.R.id.tabs).setVisibility(View.VISIBLE);
			}
		}, 200);
		super.onSmallscreenListener();
	}

	public void onTabChanged(String tag) {
		// currentTab still holds the previous tag here and is updated below. Any pending stop
		// message is replaced, so rapid switching stops only the most recently left player tab,
		// 100 ms later.
		BaseFragment fragment = (BaseFragment) tabHost.getFragment(currentTab);
		if (fragment != null && fragment instanceof BaseFragment.PlayerCallback) {
			handler.removeMessages(100);
			handler.sendMessageDelayed(handler.obtainMessage(100, fragment), 100);
		}
		currentTab = tag;
		
		//进入首页之后，判断是否需要检测更新
		if(tag.equals("首页")) {
			AppUpdateManager.getInstance().promptUpdate(this, AppUpdateManager.getInstance().getUpdateInfo());
		}
	}

	public final void selectTab(String tag) {
		tabHost.setCurrentTabByTag(tag);
	}

	@Override
	public void noRightPlay(GoplayException e) {
		BaseFragment.PlayerCallback fragment = (BaseFragment.PlayerCallback) tabHost.getFragment("刷刷看");
		if (fragment != null) {
			fragment.onNoRightPlay();
		}
	}

	@Override
	public final void dismissShareView() {
		if (shareView != null) {
			shareView.dismiss();
		}
	}
}
