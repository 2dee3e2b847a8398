/*
 * Checks ShareManager against the ShareSDK platforms. The tests check the list of loaded
 * platforms, the video shares recorded in the video_share table, and whether photo and link shares
 * to the "Wechat" platform are allowed. That last check depends on whether the package
 * com.tencent.mm is installed, which ShareManager exposes as wechatInstalled. The toasts are the
 * visible results of each share.
 */
package com.renvomex.videostore.service.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.database.Cursor;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.entity.VideoShareEntity;
import com.renvomex.videostore.fragment.MeFragmentTest;

/** Sharing a video, a photo and a link through the share stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

	private ShareManager manager;
	/**
	 * Filled by the loadPlatforms callback with platform names, in the order the callback delivers
	 * them.
	 */
	private final List<String> loaded = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		MeFragmentTest.freshProcess();
		manager = new ShareManager();
	}

	/**
	 * The list is cleared first, so each load shows only the latest callback. The settle lets that
	 * callback run before the caller reads the list.
	 */
	private void load() {
		loaded.clear();
		manager.loadPlatforms(RuntimeEnvironment.getApplication(), new ShareManager.ShareCallback() {
			@Override
			public void onPlatformsLoaded(List<PlatformItem> items) {
				for (PlatformItem item : items) {
					loaded.add(item.platform.getName());
				}
			}
		});
		AppHost.settle(100);
	}

	private static VideoShareEntity video(String vid, String title) {
		VideoShareEntity e = new VideoShareEntity();
		e.mVid = vid;
		e.mTitle = title;
		e.mVideoGroupId = 7;
		e.mVideoGroupType = 1;
		// The first and last share times both start at the current time.
		e.mFirstTime = e.mLastTime = System.currentTimeMillis();
		return e;
	}

	private static List<String> sharedTitles() {
		List<String> out = new ArrayList<String>();
		// Ordering by _id gives the titles in the order their rows were inserted.
		Cursor c = DatabaseHelper2.getInstance().getReadableDatabase().rawQuery("select title from video_share order by _id", null);
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		return out;
	}

	@Test
	public void sharesReachThePlatformAndVideoSharesAreRecorded() throws Exception {
		load();
		assertEquals("[SinaWeibo, Wechat, WechatMoments, QQ, QZone]", loaded.toString());
		Platform weibo = ShareSDK.getPlatform("SinaWeibo");
		manager.shareVideo(weibo, "猫咪", "萌宠", "", "XV1", video("XV1", "猫咪"));
		AppHost.settle(200);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		manager.shareVideo(ShareSDK.getPlatform("QQ"), "雪景", "冬天", "", "XV2", video("XV2", "雪景"));
		// XV1 is shared a second time, but the table still holds one row for it, ahead of XV2's
		// row.
		manager.shareVideo(ShareSDK.getPlatform("QQ"), "猫咪", "萌宠", "", "XV1", video("XV1", "猫咪"));
		AppHost.settle(200);
		assertEquals("[猫咪, 雪景]", sharedTitles().toString());

		// WeChat is not installed: photo and link shares to it are refused.
		manager.shareFile(ShareSDK.getPlatform("Wechat"), "s", "t", new File("/tmp/x.jpg"), "1");
		AppHost.settle(200);
		assertEquals("包工头说安装微信才可以分享哦", ShadowToast.getTextOfLatestToast());

		// Once it is installed they go through.
		android.content.pm.PackageInfo mm = new android.content.pm.PackageInfo();
		mm.packageName = "com.tencent.mm";
		mm.applicationInfo = new android.content.pm.ApplicationInfo();
		mm.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mm);
		load();
		assertTrue(ShareManager.wechatInstalled);
		// The toast count is taken before the shares, so an unchanged count after them means
		// neither share showed a refusal.
		int toasts = ShadowToast.shownToastCount();
		manager.shareLink(ShareSDK.getPlatform("WechatMoments"), "s", "t", "http://x/y.png", "1");
		manager.shareFile(ShareSDK.getPlatform("Wechat"), "s", "t", new File("/tmp/x.jpg"), "1");
		AppHost.settle(200);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
