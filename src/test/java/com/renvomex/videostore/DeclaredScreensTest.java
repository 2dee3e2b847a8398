/*
 * Checks that every activity in the manifest starts and settles without throwing, each given the
 * intent its callers would send. callersIntents builds explicit intents with extras for the
 * screens that need them. It also writes the sample pictures and GIF frames those screens read
 * from disk. everyDeclaredScreenStarts then walks the package manager's activity list and pulls
 * each screen's prepared intent from the map, or uses a bare one. Every failure is collected, so
 * one run reports all broken screens, and the map must be empty at the end.
 */
package com.renvomex.videostore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.renvomex.videostore.act.AlbumDetailAct;
import com.renvomex.videostore.act.DispatchAct;
import com.renvomex.videostore.act.DownloadedAct;
import com.renvomex.videostore.act.OtherUserAct;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.act.TagAct;
import com.renvomex.videostore.act.UserSelfChannelAct;
import com.renvomex.videostore.entity.ThePintuChooseUtil;
import com.renvomex.videostore.entity.User;
import com.renvomex.videostore.home.HomeActivityTest;
import com.renvomex.videostore.photoedit.GifModifyActivity;
import com.renvomex.videostore.photoedit.PhotoChooseEditAActivity;
import com.renvomex.videostore.photoedit.PhotoChooseEditBActivity;
import com.renvomex.videostore.photoedit.PhotoChooseEditCActivity;
import com.renvomex.videostore.photoedit.PhotoEditModifyActivity;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.search.SearchResultActivity;
import com.renvomex.videostore.search.WebViewPlayActivity;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.tenseconds.TenSecondsAddActivity;

/**
 * Every activity the manifest declares starts from its intent without an exception, with the
 * extras the app's own callers send it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeclaredScreensTest {

	/** A 16:9 picture in the photo folder, as the player's screenshot leaves it. */
	private static String picture(String name) throws Exception {
		// The picture is 320×180, which is 16:9. It is filled with one colour and saved as JPEG at
		// quality 90. mkdirs is harmless when the folder already exists. Only the bare name is
		// returned, so callers store it as a file name relative to photoDir.
		new File(PhotoEditUtil.photoDir).mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(new File(PhotoEditUtil.photoDir, name));
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return name;
	}

	/**
	 * Maps each activity class to the intent it starts from. Building it has side effects: it
	 * starts files in the photo folder and the GIF cache, which the photo screens read when they
	 * open. The map is keyed by class so the test can remove entries as it uses them.
	 */
	private static Map<Class<?>, Intent> callersIntents() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Map<Class<?>, Intent> intents = new HashMap<Class<?>, Intent>();
		// The dispatcher is reached through a VIEW link rather than an explicit component. The
		// query fromType=3 with id=102 sends it on to the album page for topic 102.
		intents.put(DispatchAct.class, new Intent(Intent.ACTION_VIEW, Uri.parse("videostore://open?fromType=3&id=102")));
		intents.put(AlbumDetailAct.class, new Intent(app, AlbumDetailAct.class).putExtra("video_group_id", 102L)
				.putExtra("video_group_name", "爆笑合集"));
		intents.put(SmallScreenAct.class, new Intent(app, SmallScreenAct.class).putExtra("video_group_type", 1001)
				.putExtra("video_group_id", 105L).putExtra("video_id", "XMTAwMDAwMDEy"));
		intents.put(TagAct.class, new Intent(app, TagAct.class).putExtra("tag_id", 12L).putExtra("tag_name", "进球"));
		intents.put(OtherUserAct.class, new Intent(app, OtherUserAct.class).putExtra("user_account", "user_a")
				.putExtra("user_platid", 1).putExtra("user_nickname", "小鹿"));
		DownloadInfo download = new DownloadInfo();
		download.videoGroupName = "今日头条速览";
		intents.put(DownloadedAct.class, new Intent(app, DownloadedAct.class).putExtra("downloadInfo", download));
		User user = new User();
		user.id = 105;
		user.screen_name = "足球集锦";
		intents.put(UserSelfChannelAct.class, new Intent(app, UserSelfChannelAct.class).putExtra("user", user));
		intents.put(SearchResultActivity.class, new Intent(app, SearchResultActivity.class).putExtra("search_keyword", "搞笑"));
		// The value startServer returns serves as the base address, and the page path is appended
		// to it.
		intents.put(WebViewPlayActivity.class, new Intent(app, WebViewPlayActivity.class).putExtra("url", AppHost.startServer() + "/media/p.html")
				.putExtra("name", "长街旧事"));
		ThePintuChooseUtil chosen = new ThePintuChooseUtil();
		// Four pictures are saved into one chooser, and the same object goes to all three edit
		// screens below.
		for (int i = 0; i < 4; i++) {
			chosen.saveThePintuChoose(picture("pick" + i + ".jpg"));
		}
		for (Class<?> edit : new Class<?>[] { PhotoChooseEditAActivity.class, PhotoChooseEditBActivity.class, PhotoChooseEditCActivity.class }) {
			intents.put(edit, new Intent(app, edit).putExtra("mThePintuChooseUtil", chosen));
		}
		PhotoInfo shot = new PhotoInfo();
		shot.setFileName(picture("shot.jpg"));
		// The screenshot entry uses photo type 0, while the GIF entry further down uses type 1.
		shot.setPhotoType(0);
		intents.put(PhotoEditModifyActivity.class, new Intent(app, PhotoEditModifyActivity.class).putExtra("PhotoInfo", shot));
		// a GIF's frames: extensionless pictures in its folder of the GIF cache
		File frames = new File(PhotoEditUtil.gifCacheDir + "clip");
		frames.mkdirs();
		// Each pass writes a fresh "frame" picture into photoDir, then moves it into clip/. The
		// folder ends up holding frames named 0, 1 and 2.
		for (int i = 0; i < 3; i++) {
			picture("frame");
			new File(PhotoEditUtil.photoDir, "frame").renameTo(new File(frames, String.valueOf(i)));
		}
		PhotoInfo gif = new PhotoInfo();
		// The name's stem matches the frames folder made above, gifCacheDir plus "clip".
		gif.setFileName("clip.gif");
		gif.setPhotoType(1);
		intents.put(GifModifyActivity.class, new Intent(app, GifModifyActivity.class).putExtra("PhotoInfo", gif));
		// The same GIF entry is passed here under the key "photo_info", together with a tag id and
		// name.
		intents.put(TenSecondsAddActivity.class, new Intent(app, TenSecondsAddActivity.class).putExtra("photo_info", gif)
				.putExtra("tag_id", 12L).putExtra("tag_name", "进球"));
		return intents;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyDeclaredScreenStarts() throws Exception {
		// The server and a fresh process come first, because callersIntents asks the server for
		// its address and writes files the screens will read.
		AppHost.startServer();
		HomeActivityTest.freshProcess();
		Application app = RuntimeEnvironment.getApplication();
		Map<Class<?>, Intent> intents = callersIntents();
		// The manifest's declared activities come from the package manager with GET_ACTIVITIES.
		ActivityInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : declared) {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.name);
			// Removing each used intent means anything left in the map afterwards is a screen that
			// got extras but is not declared. Screens with no entry get a plain explicit intent.
			Intent intent = intents.containsKey(cls) ? intents.remove(cls) : new Intent(app, cls);
			try {
				// setup drives the activity through create, start and resume. The 200 ms settle
				// lets posted work run, so a crash shortly after start is still caught. Catching
				// Throwable also records errors, not just exceptions, and lets the loop go on to
				// the next screen.
				Robolectric.buildActivity(cls, intent).setup();
				AppHost.settle(200);
			} catch (Throwable e) {
				failed.add(info.name + ": " + e);
			}
		}
		// Comparing against "" makes the failure message list every failed screen with its error.
		assertEquals("", failed.isEmpty() ? "" : failed.toString());
		// every screen given extras above is a declared one
		assertTrue(intents.keySet().toString(), intents.isEmpty());
		// The lower bound of 46 guards against a manifest read that returns almost nothing, which
		// would make the loop pass vacuously.
		assertTrue(declared.length >= 46);
	}
}
