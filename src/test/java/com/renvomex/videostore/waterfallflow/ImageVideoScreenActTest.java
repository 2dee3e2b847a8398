package com.renvomex.videostore.waterfallflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ImageVideoScreenActTest {

	@Before
	public void server() {
		AppHost.startServer();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	@Test
	public void playsTheVideoInFullScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageVideoScreenAct.class);
		intent.putExtra("video_id", "XMTAwMDAwMDA0");
		intent.putExtra("video_group_id", 101L);
		intent.putExtra("video_group_name", "今日头条速览");
		intent.putExtra("isFull", true);
		ImageVideoScreenAct act = AppHost.start(ImageVideoScreenAct.class, intent, 2000);
		AppHost.screenshot(act, "imagevideo");
		System.out.println(AppHost.texts(act.getWindow().getDecorView()));
		System.out.println(act.getMediaPlayerDelegate().nowVid + " full=" + act.getMediaPlayerDelegate().isFullScreen);
		System.out.println("vi="+act.getMediaPlayerDelegate().videoInfo+" sd="+android.os.Environment.getExternalStorageState()+" btn="+act.findViewById(R.id.plugin_fullscreen_screenshot_btn));
		act.findViewById(R.id.plugin_fullscreen_screenshot_btn).performClick();
		AppHost.settle(500);
		System.out.println(com.renvomex.videostore.db.PhotoEditHelper.getLocalPhotos());
		AppHost.screenshot(act, "imagevideo2");
	}
}
