/*
 * Keeps the video sites the app knows about in two static lists split by level. Each entry holds a
 * site id, name, package, URL schemes, remote icon URL and bundled icon. parseSites fills the
 * lists from a server JSON array, saves the raw JSON to SharedPreferences and asks IconCache for
 * missing remote icons. initDefaultSites fills them with hardcoded entries instead.
 * getSiteDrawable picks a site's icon, preferring a cached remote bitmap and falling back to a
 * bundled drawable chosen by site id.
 */
package com.renvomex.videostore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.entity.ProgramSite.ProgramSiteId;
import com.renvomex.videostore.search.IconCache;

import java.util.ArrayList;
import java.util.List;

public final class SiteInfo {
	
	/**
	 * Scheme lists used by initDefaultSites; "video" appears in the lists for 乐视, 爱奇艺 and PPTV
	 * alike.
	 */
	public static final String[] youkuPackages = {"youku"};
	public static final String[] tudouPackages = {"tudou"};
	public static final String[] sohuPackages = {"sohuvideo", "svaction", "sva", "svawebsocket"};
	public static final String[] tencentPackages = {"qqlive", "tenvideo2", "tenvideo3"};
	public static final String[] letvPackages = {"letvclient", "video"};
	public static final String[] mangoPackages = {"imgotv"};
	public static final String[] iqiyiPackages = {"qiyimobile", "qiyinb", "iqiyi-phone", "video"};
	public static final String[] pptvPackages = {"pptv", "video"};
	public static final String[] xunleiPackages = {"kankan"};
	public static final String[] funshionPackages = {"funshionvideo"};
	public static final String[] ifengPackages = {"ifengvideoplayer"};
	public static final String[] cntvPackages = {"cntvnews"};

	/**
	 * Both lists are filled only by appending; nothing in this class clears them.
	 */
	public static List<SiteInfo> level1Sites = new ArrayList<SiteInfo>();
	public static List<SiteInfo> level2Sites = new ArrayList<SiteInfo>();

	public static void parseSites(JSONArray sites) {
		// A null or empty array leaves both the lists and the saved JSON untouched.
		if (sites != null && sites.size() > 0) {
			
			// 检测保存的siteJson是否等于当前参数
			boolean siteJsonEquals = true;
			// The stored copy is rewritten only when its text differs from the new array's JSON,
			// so an unchanged server list causes no disk write.
			String savedSiteJson = loadSavedSites(SokuApp.appContext);
			if (!savedSiteJson.equals(sites.toJSONString())) {
				siteJsonEquals = false;
			}
			if (!siteJsonEquals) {
				saveSites(SokuApp.appContext, sites.toJSONString());
			}
			
			for (int i = 0; i < sites.size(); i++) {
				SiteInfo site = new SiteInfo();
				// getIntValue reads a missing siteId or level as 0, and getString leaves absent
				// text fields null.
				JSONObject s = sites.getJSONObject(i);
				site.siteId = s.getIntValue("siteId");
				site.level = s.getIntValue("level");
				site.pac = s.getString("pac");
				site.iconUrl = s.getString("iconUrl");
				
				if (site.iconUrl != null) {
					// Asks IconCache for icons it does not hold yet, so getSiteDrawable can later
					// find them through loadBitmap.
					if (!IconCache.getInstance().hasBitmap(site.iconUrl)) {
						IconCache.getInstance().requestBitmap(site.iconUrl);
					}
				}
				
				// Known site ids get a bundled logo; an unknown id keeps iconRes at 0.
				if (site.siteId == ProgramSiteId.优酷网.getValue()) {
					site.iconRes = R.drawable.site_youku;
				} else if (site.siteId == ProgramSiteId.土豆网.getValue()) {
					site.iconRes = R.drawable.site_tudou;
				} else if (site.siteId == ProgramSiteId.搜狐.getValue()) {
					site.iconRes = R.drawable.site_sohu;
				} else if (site.siteId == ProgramSiteId.腾讯视频.getValue()) {
					site.iconRes = R.drawable.site_tencent;
				} else if (site.siteId == ProgramSiteId.乐视网.getValue()) {
					site.iconRes = R.drawable.site_letv;
				} else if (site.siteId == ProgramSiteId.芒果TV.getValue()) {
					site.iconRes = R.drawable.site_mango;
				} else if (site.siteId == ProgramSiteId.爱奇艺.getValue()) {
					site.iconRes = R.drawable.site_iqiyi;
				} else if (site.siteId == ProgramSiteId.PPTV.getValue()) {
					site.iconRes = R.drawable.site_pptv;
				} else if (site.siteId == ProgramSiteId.迅雷.getValue()) {
					site.iconRes = R.drawable.site_xunlei;
				} else if (site.siteId == ProgramSiteId.华数.getValue()) {
					site.iconRes = R.drawable.site_wasu;
				} else if (site.siteId == ProgramSiteId.风行.getValue()) {
					site.iconRes = R.drawable.site_funshion;
				} else if (site.siteId == ProgramSiteId.m1905电影网.getValue()) {
					site.iconRes = R.drawable.site_m1905;
				} else if (site.siteId == ProgramSiteId.凤凰视频.getValue()) {
					site.iconRes = R.drawable.site_ifeng;
				} else if (site.siteId == ProgramSiteId.CNTV.getValue()) {
					site.iconRes = R.drawable.site_cntv;
				}
				
				site.name = s.getString("name");
				// Schemes arrive as one comma-separated string, for example "qqlive,tenvideo2"
				// becomes two entries; a missing value leaves schemes null.
				String scheme = s.getString("scheme");
				if (scheme != null) {
					site.schemes = scheme.split(",");
				}
				
				// Entries whose level is neither 1 nor 2, including a missing level read as 0, are
				// parsed but not stored.
				if (site.level == 1) {
					level1Sites.add(site);
				} else if (site.level == 2) {
					level2Sites.add(site);
				}
			}
		}
	}
	
	/**
	 * Compared against ProgramSiteId values both when choosing bundled icons and in
	 * getSiteDrawable lookups.
	 */
	private int siteId;
	private int iconRes;  // 视频网站logo
	private String pac;  // 视频网站包名
	private String iconUrl;  // 视频网站logo
	private String[] schemes;  // 视频网站的schemes
	private String name;  // 视频网站名称
	private int level; //网站级别

	public int getSiteId() {
		return siteId;
	}

	public String getPac() {
		return pac;
	}

	/**
	 * May be null, as for the default 华数 and 1905电影网 entries or for a server entry without a
	 * scheme field.
	 */
	public String[] getSchemes() {
		return schemes;
	}
	
	/**
	 * Builds an entry without an iconUrl and with level left at 0; only the list it is added to
	 * marks its level.
	 */
	private static void addSite(int siteId, String name, String pac, String[] schemes, int iconRes, List<SiteInfo> sites) {
		SiteInfo site = new SiteInfo();
		site.siteId = siteId;
		site.name = name;
		site.pac = pac;
		site.iconRes = iconRes;
		site.schemes = schemes;
		sites.add(site);
	}
	
	/**
	 * Six sites go to level 1 and eight to level 2. 华数 and 1905电影网 get null schemes. Each call
	 * appends another full set.
	 */
	public static void initDefaultSites() {
		addSite(ProgramSiteId.优酷网.getValue(), "优酷", "com.youku.phone", 
				youkuPackages, R.drawable.site_youku, level1Sites);
		addSite(ProgramSiteId.土豆网.getValue(), "土豆", "com.tudou.android", 
				tudouPackages, R.drawable.site_tudou, level1Sites);
		addSite(ProgramSiteId.搜狐.getValue(), "搜狐视频", "com.sohu.sohuvideo", 
				sohuPackages, R.drawable.site_sohu, level1Sites);
		addSite(ProgramSiteId.腾讯视频.getValue(), "腾讯视频", "com.tencent.qqlive", 
				tencentPackages, R.drawable.site_tencent, level1Sites);
		addSite(ProgramSiteId.乐视网.getValue(), "乐视", "com.letv.android.client", 
				letvPackages, R.drawable.site_letv, level1Sites);
		addSite(ProgramSiteId.芒果TV.getValue(), "芒果TV", "com.hunantv.imgo.activity", 
				mangoPackages, R.drawable.site_mango, level1Sites);
		addSite(ProgramSiteId.爱奇艺.getValue(), "爱奇艺", "com.qiyi.video", 
				iqiyiPackages, R.drawable.site_iqiyi, level2Sites);
		addSite(ProgramSiteId.PPTV.getValue(), "PPTV", "com.pplive.androidphone", 
				pptvPackages, R.drawable.site_pptv, level2Sites);
		addSite(ProgramSiteId.迅雷.getValue(), "迅雷看看", "com.xunlei.kankan", 
				xunleiPackages, R.drawable.site_xunlei, level2Sites);
		addSite(ProgramSiteId.华数.getValue(), "华数", "com.wasu.promotionapp", 
				null, R.drawable.site_wasu, level2Sites);
		addSite(ProgramSiteId.风行.getValue(), "风行", "com.funshion.video.mobile", 
				funshionPackages, R.drawable.site_funshion, level2Sites);
		addSite(ProgramSiteId.m1905电影网.getValue(), "1905电影网", "com.m1905.mobilefree", 
				null, R.drawable.site_m1905, level2Sites);
		addSite(ProgramSiteId.凤凰视频.getValue(), "凤凰视频", "com.ifeng.newvideo", 
				ifengPackages, R.drawable.site_ifeng, level2Sites);
		addSite(ProgramSiteId.CNTV.getValue(), "CNTV", "cn.cntvnews", 
				cntvPackages, R.drawable.site_cntv, level2Sites);
	}
	
	/**
	 * Returns an empty string when nothing has been saved, and the raw JSON text otherwise.
	 */
	public static String loadSavedSites(Context context) {
		SharedPreferences sharedPreferences =  context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
		return sharedPreferences.getString("keysite", "");
	}
	
	private static void saveSites(Context context, String sites) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("sharedpreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("keysite", sites);
		// commit writes synchronously and blocks the calling thread until the write finishes.
		editor.commit();
	}
	
	/**
	 * Returns a drawable for a site id, trying cached remote icons first and bundled resources
	 * second, or null for an id with neither.
	 */
	public static Drawable getSiteDrawable(int siteId, Context context) {
		Resources res = context.getResources();
		
		// Level 1 is searched before level 2. Within each list, the first entry with this id and a
		// cached bitmap wins; entries without an iconUrl, or whose bitmap loadBitmap returns as
		// null, are skipped.
		for (SiteInfo site : SiteInfo.level1Sites) {
			if (siteId == site.siteId) {
				if (site.iconUrl != null) {
					Bitmap bitmap = IconCache.getInstance().loadBitmap(site.iconUrl);
					if (bitmap != null) {
						return new BitmapDrawable(res, bitmap);
					}
				}
			}
		}
		
		for (SiteInfo site : SiteInfo.level2Sites) {
			if (siteId == site.siteId) {
				if (site.iconUrl != null) {
					Bitmap bitmap = IconCache.getInstance().loadBitmap(site.iconUrl);
					if (bitmap != null) {
						return new BitmapDrawable(res, bitmap);
					}
				}
			}
		}
		
		// 如果当前站点图标没获取到，则使用本地资源图标
		if (siteId == ProgramSiteId.优酷网.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_youku);
		} else if (siteId == ProgramSiteId.土豆网.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_tudou);
		} else if (siteId == ProgramSiteId.搜狐.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_sohu);
		} else if (siteId == ProgramSiteId.腾讯视频.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_tencent);
		} else if (siteId == ProgramSiteId.乐视网.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_letv);
		} else if (siteId == ProgramSiteId.芒果TV.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_mango);
		} else if (siteId == ProgramSiteId.爱奇艺.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_iqiyi);
		} else if (siteId == ProgramSiteId.PPTV.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_pptv);
		} else if (siteId == ProgramSiteId.迅雷.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_xunlei);
		} else if (siteId == ProgramSiteId.华数.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_wasu);
		} else if (siteId == ProgramSiteId.风行.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_funshion);
		} else if (siteId == ProgramSiteId.m1905电影网.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_m1905);
		} else if (siteId == ProgramSiteId.凤凰视频.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_ifeng);
		} else if (siteId == ProgramSiteId.CNTV.getValue()) {
			return context.getResources().getDrawable(R.drawable.site_cntv);
		} else {
			// Ids with no bundled logo yield null, so callers must handle a missing icon.
			return null;
		}
	}
}
