package com.renvomex.videostore.player.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.waterfallflow.ImageVideoScreenActTest;

/**
 * Full screen lasts through the host's turn of the screen, and back leaves it for the small screen;
 * the full-screen definition button shows and lists the video's qualities; a pick switches the player's quality.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayOverlayTest {

	@Before
	public void setUp() throws Exception {
		// no downloads left by other tests: the videos play from the network
		com.renvomex.videostore.service.download.DownloadManagerTest.freshProcess();
	}

	private static SmallScreenAct fullScreen(String vid, long groupId, int type, String name) {
		SmallScreenAct act = PluginSmallTest.play(vid, groupId, type, name);
		act.findViewById(R.id.plugin_small_fullscreen_btn).performClick();
		AppHost.settle(300);
		return act;
	}

	@Test
	public void theDefinitionButtonListsTheVideosQualitiesAndAPickSwitches() {
		// a network video (no history, no download): its streams come from the server, standard and high
		SmallScreenAct act = fullScreen("XMTAwMDAwMDA2", 3002, 3, "笑声工厂");
		View button = act.findViewById(R.id.plugin_fullscreen_definition_btn);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(R.drawable.daping_biaoqing_selector, shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId());
		button.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.top_definition_view_listview);
		ListAdapter adapter = list.getAdapter();
		List<Object> labels = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			labels.add(adapter.getItem(i));
		}
		assertEquals(Arrays.<Object>asList("高清", "标清"), labels);
		adapter.getView(0, null, list).findViewById(R.id.definition_item_img).performClick();
		assertEquals(1, act.getMediaPlayerDelegate().videoInfo.getCurrentQuality());
		assertFalse(popup.isShowing());

		// a clip in standard quality only: no choice, no button
		act = fullScreen("XMTAwMDAwMDA0", 106, 1001, "动物趣事");
		assertEquals(View.GONE, act.findViewById(R.id.plugin_fullscreen_definition_btn).getVisibility());
	}

	@Test
	public void fullScreenLastsThroughTheTurnOfTheScreenAndBackGoesToTheSmallScreen() {
		ImageVideoScreenActTest.onWifi();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmallScreenAct.class).putExtra("video_id", "XMTAwMDAwMDA2")
				.putExtra("video_group_id", 3002L).putExtra("video_group_type", 3).putExtra("video_group_name", "笑声工厂");
		ActivityController<SmallScreenAct> controller = Robolectric.buildActivity(SmallScreenAct.class, intent).setup();
		AppHost.settle(2500);
		SmallScreenAct act = controller.get();
		act.findViewById(R.id.plugin_small_fullscreen_btn).performClick();
		AppHost.settle(300);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, act.getRequestedOrientation());

		// the host turns the screen as asked
		Configuration turned = new Configuration(act.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		turned.screenWidthDp = turned.screenHeightDp;
		turned.screenHeightDp = act.getResources().getConfiguration().screenWidthDp;
		controller.configurationChange(turned);
		AppHost.settle(300);
		assertSame(act, controller.get());
		assertTrue(act.getMediaPlayerDelegate().isFullScreen);
		assertTrue(act.fullScreenPlugin.isShown());

		// back in full screen goes to the small screen and is consumed
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(act.getMediaPlayerDelegate().isFullScreen);
		assertFalse(act.isFinishing());
		assertTrue(act.smallScreenPlugin.isShown());
	}
}
