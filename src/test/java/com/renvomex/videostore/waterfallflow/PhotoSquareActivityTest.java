/*
 * Opens PhotoSquareActivity for a shared photo, c0004, and checks the order of
 * PhotoEditUtil.squarePhotoList and some of the texts shown. It then likes that photo twice, to
 * check that the count rises once and is stored, and taps the try-it button, to check the player
 * intent it starts.
 */
package com.renvomex.videostore.waterfallflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.db.PhotoPraiseTable;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PhotoSquareActivityTest {

	@Test
	public void theSquareShowsTheSharedPhotoFirstThenByLikesAndALikeCountsOnce() throws Exception {
		AppHost.startServer();
		// no video watched yet: "watch a video" plays the first photo's
		DatabaseHelper2.getInstance().getWritableDatabase().delete("play_history", null, null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSquareActivity.class);
		intent.putExtra("image_id", "c0004");
		PhotoSquareActivity act = AppHost.start(PhotoSquareActivity.class, intent, 2000);
		AppHost.screenshot(act, "square");
		List<String> ids = new ArrayList<String>();
		for (PhotoInfo p : PhotoEditUtil.squarePhotoList) {
			ids.add(p.getFileName());
		}
		// c0004 leads because it is the image_id extra, and the other four follow it.
		assertEquals("[c0004, c0003, c0001, c0005, c0002]", ids.toString());
		List<String> texts = AppHost.texts(act.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("冬季第一场雪", "联赛十佳进球", "15000")));

		PhotoInfo first = PhotoEditUtil.squarePhotoList.get(0);
		int praise = first.praise;
		View cell = null;
		// Takes the first list child that holds an rl_zan view and skips children without one. The
		// checks below assume this cell is c0004's.
		for (int i = 0; i < act.listView.getChildCount() && cell == null; i++) {
			if (act.listView.getChildAt(i).findViewById(R.id.rl_zan) != null) {
				cell = act.listView.getChildAt(i);
			}
		}
		cell.findViewById(R.id.rl_zan).performClick();
		AppHost.settle(300);
		// The like updates both the PhotoInfo object in memory and the cell's tv_zan label.
		assertEquals(praise + 1, first.praise);
		assertEquals(String.valueOf(praise + 1), ((TextView) cell.findViewById(R.id.tv_zan)).getText().toString());
		// The like is also stored in PhotoPraiseTable. The second tap finds it there, shows
		// "已经喜欢过了", and leaves the count at praise + 1.
		assertTrue(PhotoPraiseTable.findPraise("c0004") != null);
		cell.findViewById(R.id.rl_zan).performClick();
		assertEquals("已经喜欢过了", ShadowToast.getTextOfLatestToast());
		assertEquals(praise + 1, first.praise);

		act.findViewById(R.id.photo_try).performClick();
		// With play_history empty, photo_try starts ImageVideoScreenAct in full screen on the
		// first photo's video id.
		Intent play = shadowOf(act).getNextStartedActivity();
		assertEquals(ImageVideoScreenAct.class.getName(), play.getComponent().getClassName());
		assertEquals("XMTAwMDAwMDAz", play.getStringExtra("video_id"));
		assertTrue(play.getBooleanExtra("isFull", false));
	}
}
