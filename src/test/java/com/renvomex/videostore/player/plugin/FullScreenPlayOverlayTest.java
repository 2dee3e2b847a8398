package com.renvomex.videostore.player.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.SmallScreenAct;

/** C4: the full-screen definition button lists the video's qualities; a pick switches the player's quality. */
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
}
