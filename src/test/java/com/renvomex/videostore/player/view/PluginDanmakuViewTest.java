/*
 * Opens the home screen, switches to the ten-seconds feed and taps clips one after another,
 * checking the danmaku texts loaded for each. setUp resets the process state, starts the local
 * server and reports a mobile connection. It also makes the shadow media player accept any source
 * as a ten-second clip, so playback can start. withText finds the tab by its label, and play
 * scrolls to the row of a given imageId, starts its MediaView and reads the loader's JSON data.
 */
package com.renvomex.videostore.player.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.entity.VideoInfo2;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.home.HomeActivityTest;
import com.renvomex.videostore.tenseconds.TenSecondsFragment;

/** A feed clip that plays loads its danmaku from the server. */
@RunWith(RobolectricTestRunner.class)
public class PluginDanmakuViewTest {

	@Before
	public void setUp() throws Exception {
		HomeActivityTest.freshProcess();
		AppHost.startServer();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// the device plays any clip: ten seconds long
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Duration 10000 ms and a preparation delay of 0, so each clip is ready at once.
				return new ShadowMediaPlayer.MediaInfo(10000, 0);
			}
		});
	}

	private static View withText(View v, String text) {
		// Depth first, visiting children in index order, and returning the first TextView whose
		// whole text matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// null when nothing in the subtree matches; the caller clicks the result directly, so a
		// missing tab fails with a NullPointerException.
		return null;
	}

	/** Taps the feed row of a clip, as the user does, and returns the danmaku texts loaded. */
	private static List<String> play(ListView list, String imageId) throws Exception {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (imageId.equals(((VideoInfo2) list.getAdapter().getItem(i)).imageId)) {
				// setSelection brings the row on screen; its child index is its position minus the
				// first visible position.
				list.setSelection(i);
				AppHost.settle(300);
				MediaView media = (MediaView) list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.media_view);
				// The view gets a surface before the click, so playback has something to draw on.
				media.surfaceTexture = new SurfaceTexture(0);
				media.performClick();
				AppHost.settle(1500);
				// The loader's data is read after the clip has started, so each call sees the
				// danmaku of the clip just tapped; each entry's "context" field holds the text.
				JSONArray data = ((master.flame.danmaku.danmaku.a.a.a) DanmakuJsonLoader.getInstance().b()).b();
				List<String> texts = new ArrayList<String>();
				for (int k = 0; k < data.length(); k++) {
					texts.add(data.getJSONObject(k).getString("context"));
				}
				return texts;
			}
		}
		// An imageId with no row fails the test instead of returning an empty list.
		throw new AssertionError("no row for " + imageId);
	}

	@Test
	public void aPlayingClipLoadsItsOwnDanmaku() throws Exception {
		HomeActivity home = AppHost.start(HomeActivity.class, null, 2500);
		withText(home.getWindow().getDecorView(), "秒高潮").performClick();
		AppHost.settle(500);
		ListView list = (ListView) TenSecondsFragment.getInstance().getView().findViewById(R.id.lv_tenseconds);
		// A separate list for each clip shows that each one loads its own set, not a union of all
		// of them.
		assertEquals(Arrays.asList("哈哈哈哈", "猫：这是谁"), play(list, "c0001"));
		assertEquals(Arrays.asList("太强了"), play(list, "c0003"));
		// a clip without danmaku gets the one blank placeholder item
		assertEquals(Arrays.asList(" "), play(list, "c0005"));
	}
}
