/*
 * Robolectric tests of the my-pictures screen and the clip views it uses. Helpers write
 * screenshots, clip rows and GIF frame folders into photo_edit and the photo directories; open
 * builds the screen through an ActivityController, and tapItem taps a cell with real touch events.
 * The tests cover both tabs, a recreate, fetching and playing a network GIF's frames, a local clip
 * ending on its cover, a published GIF's cover on a second install, and the jump to the
 * ready-to-publish page. server clears photo_edit before each test, and close destroys the screen
 * after it.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.photoedit.PhotoDownloadManager;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MyPicStorageActTest {

	private MyPicStorageAct act;
	private org.robolectric.android.controller.ActivityController<MyPicStorageAct> screen;

	/** Opens the gallery as the user does, and lets its pictures and the server's answers arrive. */
	private void open(long settleMs) {
		// setup drives the screen to resumed; the settle then lets pictures and server replies
		// arrive.
		screen = org.robolectric.Robolectric.buildActivity(MyPicStorageAct.class).setup();
		act = screen.get();
		AppHost.settle(settleMs);
	}

	/** Leaves the screen, as the user does, so its shared tab helper is released. */
	@org.junit.After
	public void close() {
		if (screen != null) {
			screen.pause().stop().destroy();
		}
	}

	@Before
	public void server() {
		AppHost.startServer();
		// Clears every photo_edit row so each test sees only what it adds.
		com.renvomex.videostore.db.DatabaseHelper2.getInstance().getWritableDatabase().delete("photo_edit", null, null);
	}

	/** A screenshot taken while playing: a JPEG in photoDir and its photo_edit row (type 0). */
	public static PhotoInfo picture(String name, int color, long time) throws Exception {
		// The photo directory may not exist yet in a fresh run.
		new File(PhotoEditUtil.photoDir).mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
		// A solid colour lets a test tell the pictures apart.
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(new File(PhotoEditUtil.photoDir, name));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		PhotoInfo info = new PhotoInfo();
		info.setFileName(name);
		info.setPhotoType(0);
		info.setTime(time);
		info.setWidth(320);
		info.setHeight(180);
		info.setVideoId("XMTAwMDAwMDA0");
		// Type 0 marks a screenshot, the kind the pictures tab lists.
		PhotoEditHelper.savePhoto(info);
		return info;
	}

	/** A clip row (type 3): published anonymously when uploaded is 1. */
	static void clip(String name, int uploaded, long time) {
		PhotoInfo info = new PhotoInfo();
		info.setFileName(name);
		info.setPhotoType(3);
		info.setTime(time);
		info.setIsUpload(uploaded);
		info.mAnonymous = uploaded;
		// Only the row is written; no frame files are made for these clips.
		PhotoEditHelper.savePhotoEdit(info);
	}

	/** A GIF clip made here: red, blue and green frames named 10 to 12 in its folder, the blue one its cover. */
	private static PhotoInfo gif(String name) throws Exception {
		File dir = new File(PhotoEditUtil.gifCacheDir, name);
		dir.mkdirs();
		// Three distinct colours let a test tell from one pixel which frame is shown.
		int[] colours = {Color.RED, Color.BLUE, Color.GREEN};
		for (int i = 0; i < colours.length; i++) {
			Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
			frame.eraseColor(colours[i]);
			FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(10 + i)));
			// PNG is lossless, so each colour survives exactly for the pixel checks.
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		PhotoInfo gif = new PhotoInfo();
		gif.setFileName(name);
		gif.setPhotoType(1);
		// Cover 11 is the second file, the blue frame.
		gif.setGifShowImage("11");
		gif.setGifPhotoCount(colours.length);
		return gif;
	}

	private static List<String> names(List<PhotoInfo> list) {
		List<String> out = new ArrayList<String>();
		for (PhotoInfo p : list) {
			out.add(p.getFileName());
		}
		return out;
	}

	/** Taps the k-th picture cell (not the header) of a waterfall list. */
	public static void tapItem(View list, int k) {
		android.view.ViewGroup group = (android.view.ViewGroup) list;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Only cells holding the image view count, so headers are skipped; k drops by one per
			// cell and the tap fires where it was zero, so k=1 taps the second cell.
			if (child.findViewById(R.id.id_iv_img) != null && k-- == 0) {
				float x = child.getLeft() + child.getWidth() / 2f;
				float y = child.getTop() + child.getHeight() / 2f;
				long now = android.os.SystemClock.uptimeMillis();
				// A down and then an up 50 ms later at the cell centre make a tap that the list
				// handles as a click.
				list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
				list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
		}
		// By here k has dropped once per cell found: asking for 2 with one cell reports 1.
		throw new AssertionError("no item " + k);
	}

	@Test
	public void clipsTabListsMyPublishedClipsNewestFirstWithTheirViewsFromTheServer() throws Exception {
		// Both clips are published, and c0003 is the newer one.
		clip("c0001", 1, 1000);
		clip("c0003", 1, 2000);
		open(2000);
		AppHost.screenshot(act, "mypic-clips");
		List<String> texts = AppHost.texts(act.getWindow().getDecorView());
		// pendingPhotos holds the clips tab's list, newest first.
		assertEquals("[c0003, c0001]", names(PhotoEditUtil.pendingPhotos).toString());
		// 15000 + 5400 plays, as the server counts them
		assertTrue(texts.toString(), texts.contains("我的秒高潮共被观看20400次"));
		// With published clips present the screen starts no other page, unlike the last test.
		assertEquals(null, shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void picturesTabListsMyScreenshotsNewestFirstAndDeletesATappedOne() throws Exception {
		picture("1001.jpg", Color.RED, 1001);
		picture("1002.jpg", Color.BLUE, 1002);
		open(2000);
		AppHost.screenshot(act, "mypic-pics");
		// Page 1 of the pager is the pictures tab.
		assertEquals(1, ((android.support.v4.view.ViewPager) act.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("[1002.jpg, 1001.jpg]", names(PhotoEditUtil.cachedPhotos).toString());
		// fewer than four pictures: no collage
		assertEquals(View.INVISIBLE, act.findViewById(R.id.id_pintu_text).getVisibility());
		View list = act.findViewById(R.id.id_mc_list);
		// Enters delete mode, which marks every visible picture.
		act.findViewById(R.id.id_btn_delete).performClick();
		AppHost.settle(100);
		// both pictures are shown marked for deleting
		int marked = 0;
		for (int i = 0; i < ((android.view.ViewGroup) list).getChildCount(); i++) {
			View mark = ((android.view.ViewGroup) list).getChildAt(i).findViewById(R.id.id_fl_delete);
			marked += mark != null && mark.getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(2, marked);
		// Tapping the first cell, 1002.jpg, removes it from the list, from the table and from
		// disk.
		tapItem(list, 0);
		AppHost.settle(300);
		assertEquals("[1001.jpg]", names(PhotoEditUtil.cachedPhotos).toString());
		assertEquals("[1001.jpg]", names(PhotoEditHelper.getLocalPhotos()).toString());
		assertTrue(!new File(PhotoEditUtil.photoDir, "1002.jpg").exists());
	}

	@Test
	public void afterATurnATappedPictureStillOpensInTheViewer() throws Exception {
		picture("1001.jpg", Color.RED, 1001);
		open(2000);
		// the host builds the screen again, its pages restored from the saved state
		screen.recreate();
		// Fetched again because recreate builds a new activity with new views.
		act = screen.get();
		AppHost.settle(1000);
		tapItem(act.findViewById(R.id.id_mc_list), 0);
		AppHost.settle(500);
		assertTrue(((com.renvomex.videostore.waterfallflow.ImageFragmentMyPic) act.getSupportFragmentManager()
				.findFragmentById(R.id.main_image_fragment)).isShowing());
	}

	@Test
	public void aNetworkGifClipsFramesArriveForTheViewer() throws Exception {
		// as the viewer asks for a published GIF clip of the account whose cover alone the account sync fetched
		new File(PhotoEditUtil.gifCacheDir, "c0002").mkdirs();
		PhotoInfo gif = new PhotoInfo();
		gif.setFileName("c0002");
		gif.setPhotoType(1);
		gif.setGifPhotoCount(5);
		// startServer returns the base URL, and the zip is served under /media.
		gif.zipUrl = AppHost.startServer() + "/media/c0002.zip";
		final List<String> heard = new ArrayList<String>();
		PhotoDownloadManager.getInstance().startFileDownload(gif, new PhotoDownloadManager.DownloadListener() {
			public void onError(PhotoInfo photo) {
				heard.add("加载失败");
			}

			public void onComplete(PhotoInfo photo, android.graphics.Movie movie) {
				heard.add("complete");
			}
		});
		// Waits up to 50 rounds of 100 ms, stopping as soon as either callback fires.
		for (int i = 0; i < 50 && heard.isEmpty(); i++) {
			AppHost.settle(100);
		}
		assertEquals("[complete]", heard.toString());
		// All five frames were unpacked into the clip's folder.
		assertEquals(5, GifFileUtil.countFramesInDefaultDir("c0002"));

		// the viewer plays it on completion: its frames, drawn in the order of their names
		gif.photoInfoSource = 1;
		gif.setGifAnimationTime(400);
		com.renvomex.videostore.player.view.GifZipView zipView = new com.renvomex.videostore.player.view.GifZipView(RuntimeEnvironment.getApplication());
		zipView.bindPhotoInfo(gif);
		zipView.togglePlay();
		android.widget.ImageView shown = (android.widget.ImageView) zipView.findViewById(R.id.gif_photo);
		List<Integer> drawn = new ArrayList<Integer>();
		List<Integer> frames = new ArrayList<Integer>();
		// Records each new colour shown, up to four within 40 rounds; for the n-th colour it
		// decodes file 9+n, so frames 10, 11, 12 and 13 are expected in turn.
		for (int i = 0; i < 40 && drawn.size() < 4; i++) {
			AppHost.settle(100);
			if (shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
				int colour = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0);
				// A colour equal to the last one recorded means the same frame is still shown, so
				// it is not recorded again.
				if (drawn.isEmpty() || drawn.get(drawn.size() - 1) != colour) {
					drawn.add(colour);
					frames.add(android.graphics.BitmapFactory.decodeFile(PhotoEditUtil.gifCacheDir + "c0002/" + (9 + drawn.size())).getPixel(0, 0));
				}
			}
		}
		assertEquals(4, drawn.size());
		// The colours shown match the frame files taken in name order.
		assertEquals(frames, drawn);
	}

	@Test
	public void aLocalClipPlayedToItsEndShowsItsCoverAgain() throws Exception {
		PhotoInfo gif = gif("l0001");
		gif.setGifAnimationTime(100);
		com.renvomex.videostore.player.view.GifZipView zipView = new com.renvomex.videostore.player.view.GifZipView(RuntimeEnvironment.getApplication());
		zipView.bindPhotoInfo(gif);
		zipView.togglePlay();
		AppHost.settle(1500);
		android.widget.ImageView shown = (android.widget.ImageView) zipView.findViewById(R.id.gif_photo);
		// After 1500 ms the playback has ended, and the view shows frame 11, the blue cover,
		// rather than the last frame, which is green.
		assertEquals(Color.BLUE, ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void aPublishedGifShowsItsCoverOnASecondInstallOfTheAccount() throws Exception {
		// Signs in a QZone account; its id and user fields go on the GIF as the publisher.
		cn.sharesdk.framework.Platform me = com.renvomex.videostore.db.CollectionDaoTest.login("QZone");
		// a GIF of three frames whose cover is the blue one, published from this install
		File dir = new File(PhotoEditUtil.gifCacheDir, "g0001");
		PhotoInfo gif = gif("g0001");
		gif.mPlatform = me.getId();
		gif.mUID = me.getDb().getUserId();
		gif.mNickname = me.getDb().getUserName();
		gif.mAvatar = me.getDb().getUserIcon();
		// The clip is not anonymous, so the account is named as its publisher.
		gif.mAnonymous = 0;
		final List<String> heard = new ArrayList<String>();
		PhotoEditUtil.uploadGif(gif, new com.renvomex.videostore.utils.SokuApi.UploadCallback() {
			public void onSuccess(String id, String url) {
				heard.add(id);
			}

			public void onFailure() {
				heard.add("failed");
			}
		});
		for (int i = 0; i < 50 && heard.isEmpty(); i++) {
			AppHost.settle(100);
		}
		// The upload reports the clip's file name as its id.
		assertEquals("[g0001]", heard.toString());

		// a second install of the account: none of its frames here; signed in, it fetches the account's clips
		for (File f : dir.listFiles()) {
			// Removing the frames and the folder leaves nothing local, as on another install.
			f.delete();
		}
		dir.delete();
		com.renvomex.videostore.db.PhotoCacheSync.startSync();
		// Waits up to 5 s for the sync, until SokuApp's key mentions g0001.
		for (int i = 0; i < 50 && !String.valueOf(com.renvomex.videostore.SokuApp.getKey()).contains("g0001"); i++) {
			AppHost.settle(100);
		}
		open(3000);
		AppHost.screenshot(act, "mypic-gif-cover");
		assertEquals("[g0001]", names(PhotoEditUtil.pendingPhotos).toString());
		// The first image cell shows the cover fetched for the clip.
		android.widget.ImageView cover = (android.widget.ImageView) act.findViewById(R.id.id_mc_list).findViewById(R.id.id_iv_img);
		assertEquals(Color.BLUE, ((android.graphics.drawable.BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void withNoClipsButUnpublishedOnesItOpensTheReadyToPublishPage() throws Exception {
		// One unpublished clip and no published ones.
		clip("u1", 0, 1000);
		open(500);
		// Opening the screen sends the user straight to MyPicReadyPusAct.
		assertEquals(MyPicReadyPusAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}
}
