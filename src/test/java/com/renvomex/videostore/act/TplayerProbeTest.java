package com.renvomex.videostore.act;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;

import com.renvomex.videostore.AppHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TplayerProbeTest {
	@Test
	public void probe() throws Exception {
		new SmallScreenActTest().setUp();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmallScreenAct.class);
		intent.putExtra("video_id", "XMTAwMDAwMDA5");
		intent.putExtra("video_group_id", 3001L);
		intent.putExtra("video_group_type", 1);
		intent.putExtra("video_group_name", "长街旧事");
		SmallScreenAct act = AppHost.start(SmallScreenAct.class, intent, 3000);
		System.out.println("== " + AppHost.screenshot(act, "probe_series"));
		android.view.View g = act.findViewById(com.renvomex.videostore.R.id.gv_series);
		System.out.println("== grid " + g.getTop() + " " + g.getHeight() + " pad " + g.getPaddingTop() + " child0 " + (((android.view.ViewGroup) g).getChildCount() > 0 ? ((android.view.ViewGroup) g).getChildAt(0).getTop() + "/" + ((android.view.ViewGroup) g).getChildAt(0).getHeight() : "none") + " editbar " + act.findViewById(com.renvomex.videostore.R.id.rl_small_screen_editbar).getHeight());
		intent = new Intent(RuntimeEnvironment.getApplication(), VideoGroupDownloadAct.class);
		intent.putExtra("video_group_id", 3001L);
		intent.putExtra("video_group_type", 1);
		intent.putExtra("video_group_name", "长街旧事");
		VideoGroupDownloadAct d = AppHost.start(VideoGroupDownloadAct.class, intent, 3000);
		System.out.println("== " + AppHost.screenshot(d, "probe_download"));
	}
}
