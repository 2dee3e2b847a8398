/*
 * Checks the followed-topics screen. It lists the entries in CollectionDao, and each row's popup
 * menu toggles update reminders and unfollows the topic. Removing the last follow leaves the
 * empty-state message and the hot topics fetched from the server. setUp resets process state so
 * the collection starts empty.
 */
package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.service.download.DownloadManagerTest;

/** The followed topics, their row menu turning reminders off and unfollowing; empty, the hot topics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CollectionActTest {

	@Before
	public void setUp() throws Exception {
		// Resets state so the only collections are the two added in the test.
		DownloadManagerTest.freshProcess();
	}

	@Test
	public void listsFollowsAndTheRowMenuTogglesRemindersAndUnfollows() throws Exception {
		// Both topics are added with reminders on, as the menu's first label, 关闭更新提醒, shows.
		CollectionDao.addCollection(101, 1001, "今日头条速览", "", true, false, 0, "", false, "每天三分钟");
		CollectionDao.addCollection(105, 1001, "足球集锦", "", true, false, 0, "", false, "每一粒进球");
		CollectionAct act = AppHost.start(CollectionAct.class, null, 1500);
		ListView list = (ListView) act.findViewById(R.id.lv_collection);
		List<String> texts = AppHost.texts(list);
		assertTrue(texts.toString(), texts.contains("今日头条速览") && texts.contains("足球集锦"));
		// The row index of 足球集锦 is taken from the order its title appears among the list's texts,
		// which follows the row order.
		int row = texts.indexOf("足球集锦") < texts.indexOf("今日头条速览") ? 0 : 1;
		list.getChildAt(row).findViewById(R.id.iv_menu).performClick();
		// The menu is the most recent popup window the application shadow saw.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		TextView push = (TextView) menu.getContentView().findViewById(R.id.tv_push);
		assertEquals("关闭更新提醒", push.getText().toString());
		push.performClick();
		assertFalse(CollectionDao.getCollection(105, 1001).mPush);
		// Reopening the same row's menu shows the reminder label flipped to 开启更新提醒.
		list.getChildAt(row).findViewById(R.id.iv_menu).performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("开启更新提醒", ((TextView) menu.getContentView().findViewById(R.id.tv_push)).getText().toString());
		// This unfollows 足球集锦; the settle lets the list refresh before the count and texts are
		// checked.
		menu.getContentView().findViewById(R.id.tv_collection).performClick();
		AppHost.settle(300);
		assertEquals(1, CollectionDao.countCollections());
		assertFalse(AppHost.texts(list).contains("足球集锦"));
		// the last unfollow leaves the hot topics from the server
		list.getChildAt(0).findViewById(R.id.iv_menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_collection).performClick();
		AppHost.settle(1500);
		texts = AppHost.texts(act.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("还没有关注任何主题") && texts.contains("足球集锦"));
	}
}
