/*
 * Checks VideoProductionUtils. Frames become a GIF or an MP4, and a net video is cut to a span.
 * Each job's outcome is seen only through broadcasts whose action starts with
 * "com.renvomex.android.action.", tagged with an image_id. The GIF is then read back with ImageIO
 * to count and colour its frames, and the MP4s are checked for an "ftyp" header, with ffprobe
 * reading the cut file's duration. The second test needs ffmpeg and ffprobe on the PATH.
 */
package com.renvomex.videostore.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoProductionUtilsTest {

	/** A recorded clip: a photo_edit row and its frames (files 10, 11, ...) in gifCacheDir/NAME/. */
	static void recordClip(String name, int... colors) throws Exception {
		// Each colour becomes a solid 64×36 JPEG named 10 + its index. The row's GIF photo count
		// is set to the number of colours, so three colours give files 10, 11 and 12 and a count
		// of 3.
		File dir = new File(PhotoEditUtil.gifCacheDir, name);
		dir.mkdirs();
		for (int i = 0; i < colors.length; i++) {
			Bitmap frame = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
			frame.eraseColor(colors[i]);
			FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(i + 10)));
			frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		}
		PhotoInfo info = new PhotoInfo();
		info.setFileName(name);
		info.setPhotoType(3);
		info.setTime(System.currentTimeMillis());
		info.setGifPhotoCount(colors.length);
		PhotoEditHelper.savePhoto(info);
	}

	/**
	 * Registers one receiver for the given action names, each with the action prefix added. Each
	 * broadcast is recorded as the action without its prefix, a colon, and the image_id extra, for
	 * example "PHOTOS2GIF_SUCCESS:gifclip". The list fills in arrival order.
	 */
	private static List<String> listen(String... actions) {
		final List<String> heard = new ArrayList<String>();
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction("com.renvomex.android.action." + action);
		}
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent.getAction().replace("com.renvomex.android.action.", "") + ":" + intent.getStringExtra("image_id"));
			}
		}, filter);
		return heard;
	}

	@Test
	public void framesBecomeARealGifOneImageAFrameAndAnUnknownClipFails() throws Exception {
		recordClip("gifclip", Color.RED, Color.BLUE, Color.GREEN);
		List<String> heard = listen("PHOTOS2GIF_SUCCESS", "PHOTOS2GIF_FAIL");
		File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.gif");
		VideoProductionUtils.convertToGif("gifclip", gif.getPath());
		// "noclip" has no database row and no frames, so its job must send PHOTOS2GIF_FAIL.
		VideoProductionUtils.convertToGif("noclip", gif.getPath() + "2");
		// Waits in steps of 100, at most 30 times, until both jobs have reported.
		for (int i = 0; i < 30 && heard.size() < 2; i++) {
			AppHost.settle(100);
		}
		assertTrue(heard.toString(), heard.contains("PHOTOS2GIF_SUCCESS:gifclip"));
		assertTrue(heard.toString(), heard.contains("PHOTOS2GIF_FAIL:noclip"));
		ImageInputStream in = ImageIO.createImageInputStream(new FileInputStream(gif));
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(in);
		assertEquals(3, reader.getNumImages(true));
		// listFiles gives the frames in no set order: each frame colour appears once
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			// JPEG frames are not exact colours, so each channel is compared with 200. For
			// example, RED has a red channel of 255 and is classed as "red", and BLUE has only its
			// blue channel above 200.
			int pixel = reader.read(i).getRGB(10, 10);
			seen.add(((pixel >> 16) & 0xff) > 200 ? "red" : ((pixel >> 8) & 0xff) > 200 ? "green" : (pixel & 0xff) > 200 ? "blue" : "?");
		}
		java.util.Collections.sort(seen);
		assertEquals("[blue, green, red]", seen.toString());
	}

	/** The first bytes of a file hold an MP4's "ftyp" box. */
	public static boolean isMp4(File file) throws Exception {
		// Bytes 4 to 7 of an MP4 are the "ftyp" box type, right after the box's 4-byte size.
		byte[] head = new byte[8];
		FileInputStream in = new FileInputStream(file);
		in.read(head);
		in.close();
		return "ftyp".equals(new String(head, 4, 4, "US-ASCII"));
	}

	@Test
	public void aNetVideoIsCutToItsSpanThenFramesBecomeAnMp4AndTheQueueGoesOnAfterAFailure() throws Exception {
		AppHost.startServer();
		VideoProductionUtils.initFfmpeg();
		AppHost.settle(200);
		// initFfmpeg prepares ffmpeg, and the test stops with this message when it is not ready.
		assertTrue("ffmpeg on the PATH is needed", VideoProductionUtils.isReady());
		recordClip("mp4clip", Color.RED, Color.BLUE, Color.GREEN, Color.WHITE);
		List<String> heard = listen("CORP_VIDEO_SUCCESS", "CORP_VIDEO_FAIL", "PHOTOS2VIDEO_SUCCESS", "PHOTOS2VIDEO_FAIL");
		File cut = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.mp4");
		File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.mp4");
		// seconds 8 to 14 of the video: across its first two ten-second segments
		VideoProductionUtils.cropNetVideo("netclip", "XMTAwMDAwMDA0", "hd2", 8, 14, cut.getPath());
		VideoProductionUtils.convertToMp4("noclip", mp4.getPath());
		VideoProductionUtils.convertToMp4("mp4clip", mp4.getPath());
		// Waits in steps of 100, at most 300 times, for three broadcasts.
		for (int i = 0; i < 300 && heard.size() < 3; i++) {
			AppHost.settle(100);
		}
		// The exact order shows that jobs run in the order they were called, and that noclip's
		// failure does not stop mp4clip after it.
		assertEquals("[CORP_VIDEO_SUCCESS:netclip, PHOTOS2VIDEO_FAIL:noclip, PHOTOS2VIDEO_SUCCESS:mp4clip]", heard.toString());
		assertTrue(isMp4(mp4) && isMp4(cut));
		// ffprobe prints only the container duration in seconds, which Scanner reads as the first
		// token.
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", cut.getPath()).start();
		double seconds = Double.parseDouble(new java.util.Scanner(probe.getInputStream()).next());
		assertTrue("" + seconds, seconds > 5 && seconds < 7);
	}
}
