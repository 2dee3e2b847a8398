/*
 * Drives the tag page through Robolectric with the app's local server running. open builds an
 * intent with the tag's id and name and starts the activity, and the tests then read the loaded
 * photo list, the on-screen texts, the tab states, the praise counts, toasts and started intents.
 * ids, row and tapRow let the assertions find specific clips and grid rows. The database keeps
 * rows from earlier tests, so a test that depends on its contents clears the rows it needs first.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.DatabaseHelper2;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.db.PhotoPraiseTable;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.waterfallflow.MultiColumnListView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TagActTest {

	/**
	 * Starts the server on every call, so one test can open several tags in turn. The id goes in
	 * as a long extra, so anything reading "tag_id" must read it as a long.
	 */
	private static TagAct open(long id, String name) {
		AppHost.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TagAct.class);
		intent.putExtra("tag_id", id);
		intent.putExtra("tag_name", name);
		return AppHost.start(TagAct.class, intent, 2000);
	}

	/**
	 * Keeps list order, so the assertions also check ordering; for example, photos named c0003, x9
	 * and c0005 give [c0003, c0005].
	 */
	static List<String> ids(List<PhotoInfo> photos) {
		List<String> out = new ArrayList<String>();
		for (PhotoInfo p : photos) {
			// the catalogue's clips; one published by another test is left out
			if (p.getFileName().startsWith("c0")) {
				out.add(p.getFileName());
			}
		}
		return out;
	}

	/** Drops a praise stored by an earlier test (the database outlives a test). */
	static void forgetPraise(String imageId) {
		// Deletes every matching photo_praise row for that file name; when no row matches, nothing
		// changes.
		DatabaseHelper2.getInstance().getWritableDatabase().delete("photo_praise", "file_name=?", new String[] { imageId });
	}

	/** The grid row of item {@code index} (its photo carries the index as tag). */
	static View row(MultiColumnListView list, int index) {
		// Looks only at the list's attached children, so an item that is scrolled off screen gives
		// null, and tapRow needs an index whose row is visible.
		for (int i = 0; i < list.getChildCount(); i++) {
			View photo = list.getChildAt(i).findViewById(R.id.iv_photo);
			// Uses Integer.equals, so a null tag or a tag that is not an Integer never matches.
			if (photo != null && Integer.valueOf(index).equals(photo.getTag())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** A finger's tap on the middle of item {@code index}'s row. */
	static void tapRow(MultiColumnListView list, int index) {
		View row = row(list, index);
		// Takes the centre in the list's own coordinates, because getLeft and the other edges are
		// relative to the parent; for example, left 0 and right 540 give x 270.
		float x = (row.getLeft() + row.getRight()) / 2f, y = (row.getTop() + row.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		// Sends a down and then an up at the same point, 50 ms apart with no move between them, so
		// the list gets a short press without movement.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aTagPageShowsItsOwnClipsAndTheTabsReloadThem() {
		// Tag 12 should load exactly c0003 and c0005, and the page shows the tag title, a clip
		// title and an uploader name.
		TagAct goals = open(12, "进球");
		assertEquals("[c0003, c0005]", ids(goals.photoDatas).toString());
		List<String> texts = AppHost.texts(goals.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("#进球") && texts.contains("联赛十佳进球") && texts.contains("阿杰"));
		TextView hot = (TextView) goals.findViewById(R.id.tag_hot);
		hot.performClick();
		AppHost.settle(1500);
		// The tab that was clicked becomes selected and disabled, and the other tab stays enabled,
		// so the hot tab can't reload itself twice.
		assertTrue(hot.isSelected());
		assertFalse(hot.isEnabled());
		assertTrue(goals.findViewById(R.id.tag_new).isEnabled());
		assertEquals("[c0003, c0005]", ids(goals.photoDatas).toString());
		// one page only: loading more ends there
		goals.onLoad();
		AppHost.settle(500);
		// Counts every loaded photo, not only the c0 ones, so loading more must add nothing at
		// all.
		assertEquals(2, goals.photoDatas.size());

		TagAct pets = open(11, "萌宠");
		assertEquals("[c0001, c0002]", ids(pets.photoDatas).toString());
		TagAct unknown = open(99, "没有这个");
		// An unknown tag loads no clips, but the title still shows the name that was passed in,
		// after a "#".
		assertEquals(0, unknown.photoDatas.size());
		assertEquals("#没有这个", ((TextView) unknown.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void theHeaderShowsTheTagsCoverTitleAndDescription() {
		TagAct goals = open(12, "进球");
		assertEquals(View.VISIBLE, goals.findViewById(R.id.tag_top_big_img).getVisibility());
		List<String> texts = AppHost.texts(goals.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("进球瞬间") && texts.contains("最燃的十秒"));
	}

	@Test
	public void aPraiseCountsOnceAndTheAvatarOpensTheUploader() throws Exception {
		// Clears any stored praise first, so the first click always adds exactly one, whatever
		// earlier runs left behind.
		forgetPraise("c0003");
		TagAct act = open(12, "进球");
		View first = row(act.photoList, 0);
		TextView count = (TextView) first.findViewById(R.id.tv_zan);
		// Reads the count shown on screen instead of a fixed number, so the test holds for any
		// starting count.
		int before = Integer.parseInt(count.getText().toString());
		first.findViewById(R.id.iv_zan).performClick();
		assertEquals(String.valueOf(before + 1), count.getText().toString());
		assertNotNull(PhotoPraiseTable.findPraise("c0003"));
		first.findViewById(R.id.iv_zan).performClick();
		// A second praise is refused with a toast, and the count stays at before + 1.
		assertEquals("已经喜欢过了", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(before + 1), count.getText().toString());

		first.findViewById(R.id.iv_user).performClick();
		// getNextStartedActivity returns the intent without launching it, so the test can check
		// the uploader's account and platform id extras.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(OtherUserAct.class.getName(), next.getComponent().getClassName());
		assertEquals("user_b", next.getStringExtra("user_account"));
		assertEquals(1, next.getIntExtra("user_platid", 0));
	}

	@Test
	public void withNoClipsOfMineTheAddPanelOffersToTryAndKnowsNoHistory() {
		// a user with no recorded clips (the database outlives a test)
		for (PhotoInfo mine : PhotoEditHelper.getVideoPhotos()) {
			PhotoEditHelper.removeSinglePhoto(mine.getFileName());
		}
		TagAct act = open(13, "美食");
		// The fab opens the add panel; with no recorded clips, the panel shows tv_none and its
		// button offers "去试试".
		act.findViewById(R.id.fab).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.tv_none).getVisibility());
		TextView submit = (TextView) act.findViewById(R.id.ten_seconds_submit);
		assertEquals("去试试", submit.getText().toString());
		submit.performClick();
		assertEquals("暂无播放历史", ShadowToast.getTextOfLatestToast());
		// With no play history, the button only shows a toast and starts no activity.
		assertEquals(null, shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void tappingAClipOpensTheViewerAndBackClosesIt() {
		TagAct act = open(11, "萌宠");
		// Taps the second item of the pets tag, which finds its row by the index stored as the
		// photo's tag.
		tapRow(act.photoList, 1);
		AppHost.settle(500);
		assertTrue(act.photoFragment.isShowing());
		// Back closes the open viewer first, and the activity itself is not finishing afterwards.
		act.onBackPressed();
		AppHost.settle(1500);
		assertFalse(act.photoFragment.isShowing());
		assertFalse(act.isFinishing());
	}
}
