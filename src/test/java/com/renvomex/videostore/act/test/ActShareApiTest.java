/*
 * Opens the share screen and uses tv_msg to show the share bar, then picks three platforms. Sina
 * Weibo hides the bar and shows a success toast, WeChat shows a toast about installing WeChat, and
 * QZone hides the bar without adding a toast.
 */
package com.renvomex.videostore.act.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.view.View;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.fragment.MeFragmentTest;

/** The share test screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActShareApiTest {

	@Test
	public void theBarSharesToThePickedPlatform() throws Exception {
		MeFragmentTest.freshProcess();
		ActShareApi act = AppHost.start(ActShareApi.class, null, 300);
		View bar = act.findViewById(R.id.ll_share);
		// Tapping tv_msg shows the share bar, which is needed before each platform can be picked.
		act.findViewById(R.id.tv_msg).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		AppHost.settle(100);
		// Saves a screenshot named "share_api" while the bar is shown.
		AppHost.screenshot(act, "share_api");
		act.findViewById(R.id.iv_SinaWeibo).performClick();
		AppHost.settle(200);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		act.findViewById(R.id.tv_msg).performClick();
		act.findViewById(R.id.iv_Wechat).performClick();
		AppHost.settle(200);
		assertEquals("包工头说安装微信才可以分享哦", ShadowToast.getTextOfLatestToast());
		// Counts toasts before QZone; the same count afterwards proves QZone showed no new toast.
		int toasts = ShadowToast.shownToastCount();
		act.findViewById(R.id.tv_msg).performClick();
		act.findViewById(R.id.iv_QZone).performClick();
		AppHost.settle(200);
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}
}
