/*
 * Works out a numeric gender value from the device's installed apps and a login gender, and keeps
 * it in private SharedPreferences. The singleton constructor loads the last stored value, then on
 * a background thread scores a weighted package list (seeding a built-in default on first run)
 * through updateGender. setLoginGender and refreshPackageList both lead back into updateGender:
 * the first after storing a new login gender, the second after a weekly server fetch brings a list
 * whose MD5 differs from the stored one. updateGender is synchronized, so these three paths never
 * score at the same time.
 */
package com.renvomex.videostore.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.AppUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;

import java.util.List;

public final class GenderManager {

	private static final String TAG = GenderManager.class.getSimpleName();

	/**
	 * Last computed result, either 0 or 1. It starts with the stored "user_gender" value, so
	 * getGender can be read before any background scoring finishes.
	 */
	private int gender = 0;

	private static GenderManager instance = null;

	/**
	 * Lazily builds the single instance. It is synchronized so two threads cannot both see null
	 * and each run the constructor, which would start two scoring threads.
	 */
	public synchronized static GenderManager getInstance() {
		if (instance == null) {
			instance = new GenderManager();
		}
		return instance;
	}

	private SharedPreferences preferences;

	/**
	 * Reads the stored gender on the calling thread, then scores on a new thread, because
	 * updateGender lists installed apps and parses JSON.
	 */
	@SuppressLint("CommitPrefEdits")
	private GenderManager() {
		preferences = SokuApp.getInstance().getSharedPreferences(TAG,
				Context.MODE_PRIVATE);
		gender = preferences
				.getInt("user_gender", 0);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String appStr = preferences.getString("package_list", null);
				// First run, or a cleared preference: the built-in list is saved together with its
				// MD5, so a later server list with the same content is recognised as unchanged in
				// refreshPackageList.
				if (TextUtils.isEmpty(appStr)) {
					appStr = "[{\"pn\":\"cn.etouch.ecalendar.ladies\",\"weight\":10},{\"pn\":\"cn.mama.activity\",\"weight\":10},{\"pn\":\"cn.mama.pregnant\",\"weight\":10},{\"pn\":\"cn.zhimawu\",\"weight\":10},{\"pn\":\"com.appshare.android.ilisten\",\"weight\":5},{\"pn\":\"com.appshare.android.istory\",\"weight\":5},{\"pn\":\"com.babytree.apps.lama\",\"weight\":10},{\"pn\":\"com.babytree.apps.pregnancy\",\"weight\":10},{\"pn\":\"com.beilou.haigou\",\"weight\":10},{\"pn\":\"com.rp.ninepeach\",\"weight\":10},{\"pn\":\"com.haitaouser.activity\",\"weight\":5},{\"pn\":\"com.buykee.princessmakeup\",\"weight\":10},{\"pn\":\"com.kimiss.gmmz.android\",\"weight\":10},{\"pn\":\"com.ci123.pregnancywap\",\"weight\":10},{\"pn\":\"com.ebodoo.babystory.ui\",\"weight\":5},{\"pn\":\"com.idol.android\",\"weight\":5},{\"pn\":\"com.leho.manicure\",\"weight\":10},{\"pn\":\"com.leixun.taofen8\",\"weight\":10},{\"pn\":\"com.lingan.seeyou\",\"weight\":10},{\"pn\":\"com.lingan.yunqi\",\"weight\":10},{\"pn\":\"com.manle.phone.android.makeup\",\"weight\":10},{\"pn\":\"com.meilapp.meila\",\"weight\":10},{\"pn\":\"com.meilishuo\",\"weight\":10},{\"pn\":\"com.meitu.meiyancamera\",\"weight\":10},{\"pn\":\"com.mogujie\",\"weight\":10},{\"pn\":\"com.vanchu.apps.guimiquan\",\"weight\":10},{\"pn\":\"com.wangzhi.MaMaHelp\",\"weight\":10},{\"pn\":\"com.yidian.dress\",\"weight\":10},{\"pn\":\"com.yoloho.dayima\",\"weight\":10},{\"pn\":\"com.yourdream.app.android\",\"weight\":10},{\"pn\":\"com.yuike.beautymall\",\"weight\":10},{\"pn\":\"com.yunyaoinc.mocha\",\"weight\":10},{\"pn\":\"com.cx.shanchat\",\"weight\":10},{\"pn\":\"com.davik.weimi\",\"weight\":10},{\"pn\":\"com.achievo.vipshop\",\"weight\":5},{\"pn\":\"com.haobao.wardrobe\",\"weight\":10},{\"pn\":\"com.jm.android.jumei\",\"weight\":5},{\"pn\":\"com.tencent.ttpic\",\"weight\":5},{\"pn\":\"com.mt.mtxx.mtxx\",\"weight\":5},{\"pn\":\"cn.haoyunbang\",\"weight\":10},{\"pn\":\"com.baidu.mbaby\",\"weight\":10},{\"pn\":\"com.kunpeng.babyting\",\"weight\":5},{\"pn\":\"com.duoduo.child.story\",\"weight\":5},{\"pn\":\"com.senty.android.babystory\",\"weight\":5},{\"pn\":\"com.slanissue.apps.mobile.erge\",\"weight\":5},{\"pn\":\"com.xiaobanlong.main\",\"weight\":5},{\"pn\":\"com.yoyo.beauty\",\"weight\":10},{\"pn\":\"com.dabanniu.hair\",\"weight\":10},{\"pn\":\"com.ci123.pregnancy\",\"weight\":10},{\"pn\":\"com.bbt.ask\",\"weight\":10},{\"pn\":\"com.hehuababy\",\"weight\":10},{\"pn\":\"com.dw.btime\",\"weight\":10},{\"pn\":\"com.meijialove.activity\",\"weight\":10},{\"pn\":\"com.rongcai.show\",\"weight\":10},{\"pn\":\"my.beautyCamera\",\"weight\":10},{\"pn\":\"com.vee.beauty\",\"weight\":10},{\"pn\":\"android.zhibo8\",\"weight\":-5},{\"pn\":\"cn.com.sina.sports\",\"weight\":-5},{\"pn\":\"com.hupu.games\",\"weight\":-5},{\"pn\":\"com.cntv.activity\",\"weight\":-5},{\"pn\":\"com.ifeng.newvideo\",\"weight\":-5},{\"pn\":\"sh.lilith.dgame.*\",\"weight\":-5},{\"pn\":\"com.supercell.boombeach.*\",\"weight\":-5},{\"pn\":\"com.tencent.tmgp.mt2\",\"weight\":-5},{\"pn\":\"com.locojoy.punchbox.immt_a_chs.*\",\"weight\":-5},{\"pn\":\"com.supercell.clashofclans\",\"weight\":-5},{\"pn\":\"com.netease.my.*\",\"weight\":-5},{\"pn\":\"com.t2ksports.*\",\"weight\":-5},{\"pn\":\"com.ea.games.r3_row\",\"weight\":-5},{\"pn\":\"com.gameloft.android.GAND.*\",\"weight\":-5},{\"pn\":\"com.gameloft.android.ANMP.*\",\"weight\":-5},{\"pn\":\"com.GOGN.EFAndroid\",\"weight\":-5},{\"pn\":\"com.sxiaoao.car3d\",\"weight\":-5},{\"pn\":\"com.sxiaoao.car3d2\",\"weight\":-5},{\"pn\":\"com.sxiaoao.car3d3\",\"weight\":-5},{\"pn\":\"com.xiaoao.car3d4\",\"weight\":-5},{\"pn\":\"com.ea.games.nfs*\",\"weight\":-5}]";
					String appMd5 = CommonUtil.md5("[{\"pn\":\"cn.etouch.ecalendar.ladies\",\"weight\":10},{\"pn\":\"cn.mama.activity\",\"weight\":10},{\"pn\":\"cn.mama.pregnant\",\"weight\":10},{\"pn\":\"cn.zhimawu\",\"weight\":10},{\"pn\":\"com.appshare.android.ilisten\",\"weight\":5},{\"pn\":\"com.appshare.android.istory\",\"weight\":5},{\"pn\":\"com.babytree.apps.lama\",\"weight\":10},{\"pn\":\"com.babytree.apps.pregnancy\",\"weight\":10},{\"pn\":\"com.beilou.haigou\",\"weight\":10},{\"pn\":\"com.rp.ninepeach\",\"weight\":10},{\"pn\":\"com.haitaouser.activity\",\"weight\":5},{\"pn\":\"com.buykee.princessmakeup\",\"weight\":10},{\"pn\":\"com.kimiss.gmmz.android\",\"weight\":10},{\"pn\":\"com.ci123.pregnancywap\",\"weight\":10},{\"pn\":\"com.ebodoo.babystory.ui\",\"weight\":5},{\"pn\":\"com.idol.android\",\"weight\":5},{\"pn\":\"com.leho.manicure\",\"weight\":10},{\"pn\":\"com.leixun.taofen8\",\"weight\":10},{\"pn\":\"com.lingan.seeyou\",\"weight\":10},{\"pn\":\"com.lingan.yunqi\",\"weight\":10},{\"pn\":\"com.manle.phone.android.makeup\",\"weight\":10},{\"pn\":\"com.meilapp.meila\",\"weight\":10},{\"pn\":\"com.meilishuo\",\"weight\":10},{\"pn\":\"com.meitu.meiyancamera\",\"weight\":10},{\"pn\":\"com.mogujie\",\"weight\":10},{\"pn\":\"com.vanchu.apps.guimiquan\",\"weight\":10},{\"pn\":\"com.wangzhi.MaMaHelp\",\"weight\":10},{\"pn\":\"com.yidian.dress\",\"weight\":10},{\"pn\":\"com.yoloho.dayima\",\"weight\":10},{\"pn\":\"com.yourdream.app.android\",\"weight\":10},{\"pn\":\"com.yuike.beautymall\",\"weight\":10},{\"pn\":\"com.yunyaoinc.mocha\",\"weight\":10},{\"pn\":\"com.cx.shanchat\",\"weight\":10},{\"pn\":\"com.davik.weimi\",\"weight\":10},{\"pn\":\"com.achievo.vipshop\",\"weight\":5},{\"pn\":\"com.haobao.wardrobe\",\"weight\":10},{\"pn\":\"com.jm.android.jumei\",\"weight\":5},{\"pn\":\"com.tencent.ttpic\",\"weight\":5},{\"pn\":\"com.mt.mtxx.mtxx\",\"weight\":5},{\"pn\":\"cn.haoyunbang\",\"weight\":10},{\"pn\":\"com.baidu.mbaby\",\"weight\":10},{\"pn\":\"com.kunpeng.babyting\",\"weight\":5},{\"pn\":\"com.duoduo.child.story\",\"weight\":5},{\"pn\":\"com.senty.android.babystory\",\"weight\":5},{\"pn\":\"com.slanissue.apps.mobile.erge\",\"weight\":5},{\"pn\":\"com.xiaobanlong.main\",\"weight\":5},{\"pn\":\"com.yoyo.beauty\",\"weight\":10},{\"pn\":\"com.dabanniu.hair\",\"weight\":10},{\"pn\":\"com.ci123.pregnancy\",\"weight\":10},{\"pn\":\"com.bbt.ask\",\"weight\":10},{\"pn\":\"com.hehuababy\",\"weight\":10},{\"pn\":\"com.dw.btime\",\"weight\":10},{\"pn\":\"com.meijialove.activity\",\"weight\":10},{\"pn\":\"com.rongcai.show\",\"weight\":10},{\"pn\":\"my.beautyCamera\",\"weight\":10},{\"pn\":\"com.vee.beauty\",\"weight\":10},{\"pn\":\"android.zhibo8\",\"weight\":-5},{\"pn\":\"cn.com.sina.sports\",\"weight\":-5},{\"pn\":\"com.hupu.games\",\"weight\":-5},{\"pn\":\"com.cntv.activity\",\"weight\":-5},{\"pn\":\"com.ifeng.newvideo\",\"weight\":-5},{\"pn\":\"sh.lilith.dgame.*\",\"weight\":-5},{\"pn\":\"com.supercell.boombeach.*\",\"weight\":-5},{\"pn\":\"com.tencent.tmgp.mt2\",\"weight\":-5},{\"pn\":\"com.locojoy.punchbox.immt_a_chs.*\",\"weight\":-5},{\"pn\":\"com.supercell.clashofclans\",\"weight\":-5},{\"pn\":\"com.netease.my.*\",\"weight\":-5},{\"pn\":\"com.t2ksports.*\",\"weight\":-5},{\"pn\":\"com.ea.games.r3_row\",\"weight\":-5},{\"pn\":\"com.gameloft.android.GAND.*\",\"weight\":-5},{\"pn\":\"com.gameloft.android.ANMP.*\",\"weight\":-5},{\"pn\":\"com.GOGN.EFAndroid\",\"weight\":-5},{\"pn\":\"com.sxiaoao.car3d\",\"weight\":-5},{\"pn\":\"com.sxiaoao.car3d2\",\"weight\":-5},{\"pn\":\"com.sxiaoao.car3d3\",\"weight\":-5},{\"pn\":\"com.xiaoao.car3d4\",\"weight\":-5},{\"pn\":\"com.ea.games.nfs*\",\"weight\":-5}]");
					preferences.edit().putString("package_list", appStr)
							.putString("package_list_md5", appMd5).commit();
				}
				// Scores whichever list is in effect, either the stored one or the seeded default.
				updateGender(JSONArray.parseArray(appStr));
			}
		}).start();
	}

	/**
	 * Stores the login gender first, because updateGender reads it back from preferences rather
	 * than from this argument. If no list is stored yet, the "[]" default means only the login
	 * weight counts.
	 */
	public final void setLoginGender(int sex) {
		preferences.edit().putInt("user_login_gender", sex).commit();
		updateGender(JSONArray.parseArray(preferences.getString(
				"package_list", "[]")));
	}

	/**
	 * Sums a starting weight from the login gender with the weight of each list entry that matches
	 * an installed app, then stores 1 if the sum reaches 10 and 0 otherwise.
	 */
	private synchronized void updateGender(JSONArray appList) {
		Platform loggedPlatform = MeFragment.getLoggedPlatform();
		int loginGender = preferences.getInt("user_login_gender",
				0);
		// the login gender counts twice as much when a platform is logged in
		int wieght;
		// Worked example with no logged platform: login gender 1 gives 5, and one matching entry
		// of weight 5 brings the sum to 10, so gender becomes 1. With a logged platform, login
		// gender 1 alone already gives 10.
		if (loggedPlatform != null) {
			if (loginGender == 2) {
				wieght = -10;
			} else if (loginGender == 1) {
				wieght = 10;
			} else {
				wieght = 0;
			}
		} else {
			if (loginGender == 2) {
				wieght = -5;
			} else if (loginGender == 1) {
				wieght = 5;
			} else {
				wieght = 0;
			}
		}
		// A null or empty list skips the package scan, so the result depends on the login weight
		// alone.
		if (appList != null && appList.size() > 0) {
			List<PackageInfo> packageInfos = AppUtils
					.getInstalledUserApps(SokuApp.getInstance());
			for (int i = 0; i < appList.size(); i++) {
				JSONObject appItem = appList.getJSONObject(i);
				// An entry matches when any installed package name contains its pn with ".*"
				// removed, so "com.netease.my.*" matches every package starting that way. The
				// break after a match means each entry adds its weight at most once, however many
				// packages it matches.
				for (PackageInfo packageInfo : packageInfos) {
					if (packageInfo.packageName.contains(appItem.getString("pn")
									.replace(".*", ""))) {
						wieght += appItem.getIntValue("weight");
						break;
					}
				}
			}
		}
		if (wieght >= 10) {
			gender = 1;
		} else {
			gender = 0;
		}
		// Persisted so the next constructor run starts from this value before rescoring.
		preferences.edit().putInt("user_gender", gender).commit();
	}

	public final int getGender() {
		return gender;
	}

	/**
	 * Fetches a new package list at most once per period and rescores only when its content has
	 * changed.
	 */
	public final void refreshPackageList() {
		final long currentTime = System.currentTimeMillis();
		// fetch the package list from the server at most once a week
		if (currentTime - preferences.getLong("last_update_time", -1) >= 604800000L) {
			// The time is saved before the request is sent, so a failed or empty response still
			// waits out the full period before the next try.
			preferences.edit().putLong("last_update_time", currentTime)
					.commit();
			com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.sexAppListUrl(),
					new com.android.volley.Response.Listener() {
						@Override
						public void onResponse(Object response) {
							JSONObject object = (JSONObject) response;
							// Only a response that has both keys and code 1 is used; anything else
							// leaves the stored list untouched.
							if (object != null && object.containsKey("code")
									&& object.containsKey("data") &&
									object.getIntValue("code") == 1) {
								String currentMd5 = preferences.getString(
										"package_list_md5", "");
								JSONArray array = object.getJSONArray("data");
								String newText = array.toString();
								String serverMd5 = CommonUtil.md5(newText);
								// The hash of the server list is compared with the stored one. A
								// matching hash skips both the write and the rescoring.
								if (!TextUtils.equals(currentMd5, serverMd5)) {
									preferences
											.edit()
											.putString("package_list_md5",
													serverMd5)
											.putString("package_list", newText)
											.commit();
									updateGender(array);
								}
							}
						}
					}, null, (byte) 0);
			request.q();
            RequestManager.getInstance().addToQueue(request);
		}
	}
}
