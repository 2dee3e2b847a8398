package com.renvomex.videostore.act;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renvomex.videostore.AppHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TplayerProbeTest {
	@Test
	public void probe() throws Exception {
		AppHost.startServer();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		String spec = System.getProperty("probe", "XMTAwMDAwMDA0,-1,1000,");
		String[] p = spec.split(",", -1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmallScreenAct.class);
		intent.putExtra("video_id", p[0]);
		intent.putExtra("video_group_id", Long.parseLong(p[1]));
		intent.putExtra("video_group_type", Integer.parseInt(p[2]));
		intent.putExtra("video_group_name", p[3]);
		SmallScreenAct act = AppHost.start(SmallScreenAct.class, intent, 3000);
		System.out.println("== " + AppHost.screenshot(act, "probe"));
		for (String t : AppHost.texts(act.getWindow().getDecorView())) System.out.println("   " + t);
		if (System.getProperty("probe.click") != null) {
			for (String id : System.getProperty("probe.click").split(";")) {
				android.view.View v = act.findViewById(act.getResources().getIdentifier(id, "id", act.getPackageName()));
				System.out.println("== click " + id + " " + v);
				if (v != null) v.performClick();
				AppHost.settle(1500);
			}
			System.out.println("== orientation " + act.getRequestedOrientation() + " " + act.getMediaPlayerDelegate().isFullScreen);
			android.view.View root = act.getWindow().getDecorView();
			if (act.getMediaPlayerDelegate().isFullScreen) {
				root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY));
				root.layout(0, 0, 1920, 1080);
			}
			System.out.println("== " + AppHost.screenshot(act, "probe2"));
			for (String t : AppHost.texts(act.getWindow().getDecorView())) System.out.println("   " + t);
		}
	}
}
