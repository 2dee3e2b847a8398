/*
 * Drives LoginHelper through ShareLoginListener for two platforms and counts the login events
 * published on "notification:login". After each sign-in the sync toast must show and the loading
 * dialog must close. An error from a platform must show the failure toast.
 */
package com.renvomex.videostore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Handler;
import android.util.Pair;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.fragment.MeFragmentTest;

/** The share-login helper signs in with a platform, then with the server. */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {

	@Test
	public void signInPublishesTheLoginOrSaysItFailed() throws Exception {
		// Resets the home singletons, as after a cold start, before the helper runs.
		MeFragmentTest.freshProcess();
		final List<String> logins = new ArrayList<String>();
		EventCenter.EventListener listener = new EventCenter.EventListener() {
			@SuppressWarnings("unchecked")
			public void onEvent(String type, Object data) {
				// Each login event carries a Pair whose first value is the platform name, so the
				// list fills as [QQ, SinaWeibo].
				logins.add(((Pair<String, Boolean>) data).first);
			}
		};
		EventCenter.getInstance().register("notification:login", listener);
		LoginHelper helper = new LoginHelper();
		// The helper's activity, handler and completion runnable are set directly on its fields
		// before any callback uses them.
		helper.activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper.handler = new Handler();
		helper.completeRunnable = new ShowLoadingRunnable(helper);
		ShareLoginListener share = new ShareLoginListener();
		share.loginHelper = helper;

		for (String name : new String[] {"QQ", "SinaWeibo"}) {
			Platform platform = ShareSDK.getPlatform(name);
			platform.setPlatformActionListener(share);
			// showUser asks the platform for its user, and its answer comes back through share,
			// the ShareLoginListener set above.
			platform.showUser(null);
			AppHost.settle(1500);
		}
		assertEquals("[QQ, SinaWeibo]", logins.toString());
		assertEquals("正在同步观看记录、关注、及剪辑信息", ShadowToast.getTextOfLatestToast());
		assertFalse(helper.loadingDialog.isShowing());

		share.onError(ShareSDK.getPlatform("QQ"), Platform.ACTION_USER_INFOR, new RuntimeException());
		AppHost.settle(100);
		assertEquals("登录失败，请重试", ShadowToast.getTextOfLatestToast());
		// EventCenter is a process-wide singleton, so the listener is removed to keep it away from
		// events in other tests.
		EventCenter.getInstance().unregister("notification:login", listener);
	}
}
