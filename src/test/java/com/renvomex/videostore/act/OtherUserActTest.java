/*
 * Tests of another user's page, opened with intent extras for the account, platform id and
 * nickname. They check each user's own clips, name and count, and the like button inside the photo
 * view. The TagActTest helpers ids, tapRow and forgetPraise are shared with the tag screen tests.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.PhotoPraiseTable;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OtherUserActTest {

	/**
	 * Starts the server and then the page, waiting 2000 ms so the user's clips can load. A platId
	 * of 0 makes the page finish at once, as the first test shows.
	 */
	private static OtherUserAct open(String account, int platId) {
		AppHost.startServer();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserAct.class);
		intent.putExtra("user_account", account);
		intent.putExtra("user_platid", platId);
		intent.putExtra("user_nickname", account);
		return AppHost.start(OtherUserAct.class, intent, 2000);
	}

	private static String text(OtherUserAct act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void aUsersPageShowsTheirOwnClipsAndCounts() {
		OtherUserAct a = open("user_a", 1);
		// The clip ids come out in the order the page holds them, so this checks both which clips
		// belong to user_a and their order.
		assertEquals("[c0001, c0004, c0005]", TagActTest.ids(a.photos).toString());
		assertEquals("小鹿", text(a, R.id.tv_name));
		assertEquals("3", text(a, R.id.tv_photo_count));
		OtherUserAct b = open("user_b", 1);
		assertEquals("[c0002, c0003]", TagActTest.ids(b.photos).toString());
		assertEquals("阿杰", text(b, R.id.tv_name));
		assertEquals("2", text(b, R.id.tv_photo_count));
		// without a platform the page closes at once
		assertTrue(open("user_a", 0).isFinishing());
	}

	@Test
	public void theViewerLikesTheShownPhotoOnce() {
		// Clears any stored like for c0005, so the first tap below is a new like whatever earlier
		// tests did.
		TagActTest.forgetPraise("c0005");
		OtherUserAct act = open("user_a", 1);
		// Row 2 is the third of user_a's clips, which is c0005 per the list checked in the first
		// test.
		TagActTest.tapRow(act.photoList, 2);
		AppHost.settle(500);
		assertTrue(act.photoFragment.isShowing());
		act.photoFragment.getView().findViewById(R.id.tv_zan).performClick();
		assertNotNull(PhotoPraiseTable.findPraise("c0005"));
		// A second tap on the same photo leaves PhotoPraiseTable as it is and only shows the
		// "already liked" toast.
		act.photoFragment.getView().findViewById(R.id.tv_zan).performClick();
		assertEquals("已经喜欢过了", ShadowToast.getTextOfLatestToast());
	}
}
