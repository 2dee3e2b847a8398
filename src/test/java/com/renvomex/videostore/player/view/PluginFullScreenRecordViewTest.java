/*
 * Drives the player's full-screen clip recorder under Robolectric from the first tap to the
 * upload. A stop under three seconds is refused and stores nothing. A clip of about four seconds
 * is saved with its frames and play span, then described, tagged and published, and its cut MP4
 * and cover must reach the local test server. `record` starts and stops a recording and returns
 * the new row, `uploaded` waits for the server copy, and `fetch` reads any URL into an ISO-8859-1
 * string. A second clip is trimmed by touch events on the range strip, takes its last frame as the
 * cover and gets one of the server's tags.
 */
package com.renvomex.videostore.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.utils.VideoProductionUtils;
import com.renvomex.videostore.utils.VideoProductionUtilsTest;
import com.renvomex.videostore.waterfallflow.ImageVideoScreenAct;
import com.renvomex.videostore.waterfallflow.ImageVideoScreenActTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PluginFullScreenRecordViewTest {

	/**
	 * Runs before each test: Wi-Fi on, external storage mounted, the clip table emptied and ffmpeg
	 * initialised.
	 */
	@Before
	public void playing() throws Exception {
		ImageVideoScreenActTest.onWifi();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Emptying photo_edit lets `record` expect exactly one stored clip after the first
		// recording and two after the second.
		DatabaseHelper2.getInstance().getWritableDatabase().delete("photo_edit", null, null);
		PluginFullScreenCaptureViewTest.newClickClock();
		// as home does at start
		VideoProductionUtils.initFfmpeg();
	}


	/**
	 * Walks the view tree depth first and collects each release-tag chip in layout order, so
	 * `chips.get(0)` is the first chip drawn. A matching view's children are not searched.
	 */
	private static void chips(View view, List<TextView> out) {
		if (view.getId() == R.id.tv_record_release_tag) {
			out.add((TextView) view);
		} else if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				chips(((android.view.ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Records a clip of about four seconds from full screen, as the user does, and returns its row. */
	private static PhotoInfo record(ImageVideoScreenAct act, String previous) {
		// Opens the recorder, then starts and stops it 3.5 s apart so the clip clears the
		// three-second minimum. The final settle gives the end view time to appear.
		act.findViewById(R.id.plugin_fullscreen_gif_btn).performClick();
		AppHost.settle(300);
		act.findViewById(R.id.fl_record).performClick();
		AppHost.settle(3500);
		act.findViewById(R.id.fl_record).performClick();
		AppHost.settle(1000);
		assertEquals(View.VISIBLE, act.findViewById(R.id.pluginFullScreenRecordEndView).getVisibility());
		List<PhotoInfo> clips = PhotoEditHelper.getVideoPhotos();
		// With `previous` null only the new clip exists. Otherwise the earlier published clip is
		// still stored, so two rows are expected and the one whose file name differs from
		// `previous` is returned.
		assertEquals(previous == null ? 1 : 2, clips.size());
		return clips.get(0).getFileName().equals(previous) ? clips.get(1) : clips.get(0);
	}

	/** Waits for the clip's cut MP4 and its upload to the server, and returns the uploaded URL without extension. */
	private static String uploaded(PhotoInfo clip) throws Exception {
		// The cut MP4 sits in the clip's own frame folder under gifCacheDir and is named after the
		// clip's file name.
		File cut = new File(PhotoEditUtil.gifCacheDir + clip.getFileName(), clip.getFileName() + ".mp4");
		String uploaded = AppHost.startServer() + "/upload/" + clip.getFileName();
		// Polls up to 300 times at 100 ms, about 30 s, until the fetched cover begins with the two
		// expected bytes. The loop does not fail on timeout; the MP4 checks below decide. If
		// `fetch` throws, the exception leaves this method.
		for (int i = 0; i < 300 && !fetch(uploaded + ".jpg").startsWith("\u00ff\u00d8"); i++) {
			AppHost.settle(100);
		}
		assertTrue(VideoProductionUtilsTest.isMp4(cut));
		// Both sides are decoded as ISO-8859-1, which maps each byte to one char, so string
		// equality here means the local and uploaded files match byte for byte.
		assertEquals(new String(java.nio.file.Files.readAllBytes(cut.toPath()), "ISO-8859-1"), fetch(uploaded + ".mp4"));
		return uploaded;
	}

	/**
	 * Builds a one-pointer event with down time and event time both set to now and metaState 0. It
	 * is dispatched straight to the view rather than through the window.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void aRecordedClipIsSavedDescribedAndPublishedAndATooShortOneIsDropped() throws Exception {
		ImageVideoScreenAct act = ImageVideoScreenActTest.play("XMTAwMDAwMDA0", 101, true);
		act.findViewById(R.id.plugin_fullscreen_gif_btn).performClick();
		AppHost.settle(300);
		// stopped at once: under the three-second minimum
		act.findViewById(R.id.fl_record).performClick();
		act.findViewById(R.id.fl_record).performClick();
		AppHost.settle(300);
		// No settle comes between the two taps, so the stop lands at once. The toast must match
		// exactly, and no row may be stored for the dropped clip.
		assertEquals("录制时间低于3秒，请重新录制！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, PhotoEditHelper.getVideoPhotos().size());

		PhotoInfo clip = record(act, null);
		AppHost.screenshot(act, "record-end");
		// the frames, numbered from 10, and the span of the video played while recording
		int frames = clip.getGifPhotoCount();
		assertTrue("" + frames, frames >= 12 && frames <= 80);
		// Frames are numbered from 10, so the last of `frames` files is named `frames + 9`; for
		// example, 40 frames gives files 10 to 49.
		assertTrue(new File(PhotoEditUtil.gifCacheDir + clip.getFileName(), String.valueOf(frames + 9)).exists());
		assertEquals("XMTAwMDAwMDA0", clip.getVideoId());
		long span = clip.getEndTime() - clip.getStartTime();
		// The span is the stretch of video played while recording, checked loosely between 2 and 8
		// seconds around the 3.5 s wait.
		assertTrue("" + span, span >= 2000 && span <= 8000);

		// saved while the server's tag list cannot be had: the five default tags
		final java.net.ProxySelector direct = java.net.ProxySelector.getDefault();
		java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
			public List<java.net.Proxy> select(java.net.URI uri) {
				return uri.getPath().endsWith("/tagImage/tagList") ? java.util.Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
						new java.net.InetSocketAddress("127.0.0.1", 1))) : direct.select(uri);
			}

			public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
			}
		});
		act.findViewById(R.id.iv_save).performClick();
		AppHost.settle(500);
		// The default selector is restored right after the save so the second clip's save can
		// reach the server's tag list.
		java.net.ProxySelector.setDefault(direct);
		assertEquals("已保存到我的剪辑", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, act.findViewById(R.id.pluginFullScreenRecordReleaseView).getVisibility());
		AppHost.screenshot(act, "record-release");
		act.findViewById(R.id.tv_desc).performClick();
		((EditText) act.findViewById(R.id.record_release_edit_input_text_edittext)).setText("猫咪照镜子");
		act.findViewById(R.id.record_release_edit_input_text_ok).performClick();
		assertEquals("猫咪照镜子", ((TextView) act.findViewById(R.id.tv_desc)).getText().toString());
		List<TextView> chips = new java.util.ArrayList<TextView>();
		chips(act.findViewById(R.id.pluginFullScreenRecordReleaseView), chips);
		// These five chips are the default tags shown when the tag list could not be fetched.
		assertEquals(5, chips.size());
		chips.get(0).performClick();
		act.findViewById(R.id.tv_release).performClick();
		AppHost.settle(500);
		PhotoInfo published = PhotoEditHelper.getPhotoByFileName(clip.getFileName());
		assertEquals(1, published.getIsUpload());
		assertEquals("猫咪照镜子", published.mIntroduction);
		com.alibaba.fastjson.JSONArray tags = com.alibaba.fastjson.JSON.parseArray(published.mTagInfo);
		assertEquals(1, tags.size());
		// A default tag is stored with id -1. Its stored name lacks the leading "#" that the chip
		// shows.
		assertEquals(-1, tags.getJSONObject(0).getIntValue("id"));
		assertEquals(chips.get(0).getText().toString(), "#" + tags.getJSONObject(0).getString("name"));
		// This dialog appears on publish. Its go button starts HomeActivity with go10Seconds set,
		// and the same dialog is used again for `tv_return` after the upload check.
		android.app.Dialog done = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		done.findViewById(R.id.tv_go_tenscends).performClick();
		android.content.Intent home = org.robolectric.Shadows.shadowOf(act).getNextStartedActivity();
		assertEquals(com.renvomex.videostore.home.HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("go10Seconds", false));
		// the clip cut from the video reaches the server with its cover
		uploaded(clip);
		done.findViewById(R.id.tv_return).performClick();
		AppHost.settle(300);

		// a second clip, trimmed from the left, its last frame the cover, one of the server's tags
		PhotoInfo second = record(act, clip.getFileName());
		// This is the range strip inside the record end view; its handle positions are read by
		// reflection below.
		View range = act.findViewById(R.id.pluginFullScreenRecordEndView).findViewById(R.id.item_gif_horizontal_view);
		// the strip's handles open outward, a step a frame drawn
		android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(range.getWidth(), range.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		// Two hundred draws are taken as enough for both handles to finish opening before leftX
		// and rightX are read.
		for (int i = 0; i < 200; i++) {
			range.draw(screen);
		}
		int left = org.robolectric.util.ReflectionHelpers.getField(range, "leftX");
		int right = org.robolectric.util.ReflectionHelpers.getField(range, "rightX");
		// `y` is midway between the strip's top and bottom fields, so each touch lands on the
		// handles' row.
		int y = ((Integer) org.robolectric.util.ReflectionHelpers.getField(range, "top") + (Integer) org.robolectric.util.ReflectionHelpers.getField(range, "bottom")) / 2;
		touch(range, android.view.MotionEvent.ACTION_DOWN, left, y);
		// Drags the left handle a third of the way toward the right one. For example, left 40 and
		// right 340 moves it to 140, which drops roughly the first third of the frames.
		touch(range, android.view.MotionEvent.ACTION_MOVE, left + (right - left) / 3, y);
		touch(range, android.view.MotionEvent.ACTION_UP, left + (right - left) / 3, y);
		act.findViewById(R.id.iv_save).performClick();
		AppHost.settle(500);
		String[] kept = new File(PhotoEditUtil.gifCacheDir + second.getFileName()).list();
		// After the save the folder holds fewer files than the recorded frame count, and frame 10,
		// the first, is gone.
		assertTrue(kept.length + " of " + second.getGifPhotoCount(), kept.length < second.getGifPhotoCount() && !new File(PhotoEditUtil.gifCacheDir + second.getFileName(), "10").exists());
		// Names the final frame from the count read before trimming; for example, 40 frames gives
		// "49".
		String last = String.valueOf(second.getGifPhotoCount() + 9);
		act.findViewById(R.id.iv_cover).performClick();
		AppHost.settle(300);
		View cover = act.findViewById(R.id.pluginFullScreenRecordCoverView);
		View strip = cover.findViewById(R.id.item_gif_horizontal_view);
		// A single move event at the strip's maxX, with no down event before it, picks the last
		// frame as the cover.
		touch(strip, android.view.MotionEvent.ACTION_MOVE, (Integer) org.robolectric.util.ReflectionHelpers.getField(strip, "maxX"), 10);
		cover.findViewById(R.id.tv_complete).performClick();
		AppHost.settle(300);
		chips.clear();
		chips(act.findViewById(R.id.pluginFullScreenRecordReleaseView), chips);
		// With the tag list reachable, three server tags are shown instead of the five defaults.
		assertEquals(3, chips.size());
		chips.get(1).performClick();
		act.findViewById(R.id.tv_release).performClick();
		AppHost.settle(500);
		published = PhotoEditHelper.getPhotoByFileName(second.getFileName());
		// The cover is stored as the frame's file name, so it must equal `last`.
		assertEquals(last, published.getGifShowImage());
		tags = com.alibaba.fastjson.JSON.parseArray(published.mTagInfo);
		assertEquals(1, tags.size());
		assertEquals(chips.get(1).getText().toString(), "#" + tags.getJSONObject(0).getString("name"));
		// The cover fetched from the server must match the local last frame byte for byte.
		// `uploaded` has first waited for the upload and checked the MP4.
		assertEquals(new String(java.nio.file.Files.readAllBytes(new File(PhotoEditUtil.gifCacheDir + second.getFileName(), last).toPath()), "ISO-8859-1"),
				fetch(uploaded(second) + ".jpg"));
	}

	/**
	 * Reads the whole body into memory 8 KB at a time, stopping when `read` returns 0 or -1. The
	 * result is decoded as ISO-8859-1 so binary bodies survive as one char per byte.
	 */
	private static String fetch(String url) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.io.InputStream in = new java.net.URL(url).openStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("ISO-8859-1");
	}
}
