package com.renvomex.videostore.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.ListView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.home.HomeActivityTest;

/** A11: a topic's page lists its videos from /folder/videoList, plays one, follows and unfollows it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailActTest {

	private static AlbumDetailAct open(long id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailAct.class);
		intent.putExtra("video_group_id", id);
		intent.putExtra("video_group_name", name);
		intent.putExtra("analytics_page_2", 4);
		return AppHost.start(AlbumDetailAct.class, intent, 1500);
	}

	private static List<String> videoIds(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemViewType(i) == 1) {
				out.add(((AlbumDetailAct.ListItem) list.getAdapter().getItem(i)).video.encodeVid);
			}
		}
		return out;
	}

	@Test
	public void listsPlaysAndFollowsTheTopic() throws Exception {
		AppHost.startServer();
		HomeActivityTest.freshProcess();
		AlbumDetailAct news = open(101, "今日头条速览");
		ListView list = (ListView) news.findViewById(R.id.refresh_listview);
		// the folder's four videos, newest first
		assertEquals("[XMTAwMDAwMDAx, XMTAwMDAwMDAy, XMTAwMDAwMDAz, XMTAwMDAwMDE0]", videoIds(list).toString());
		assertTrue(AppHost.texts(news.getWindow().getDecorView()).contains("每天三分钟，看完大事"));

		int row = 0;
		while (list.getAdapter().getItemViewType(row) != 1 || !"XMTAwMDAwMDAz".equals(((AlbumDetailAct.ListItem) list.getAdapter().getItem(row)).video.encodeVid)) {
			row++;
		}
		list.performItemClick(null, row, row);
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SmallScreenAct.class.getName(), player.getComponent().getClassName());
		assertEquals("XMTAwMDAwMDAz", player.getStringExtra("video_id"));
		assertEquals(101L, player.getLongExtra("video_group_id", 0));

		// one page only: load-more says it is the end
		news.onLoad();
		assertEquals(news.getString(R.string.toast_load_end), ShadowToast.getTextOfLatestToast());

		int topic = VideoType.VideoTypeMode.主题.getValue();
		news.findViewById(R.id.ib_collection).performClick();
		assertTrue(CollectionDao.existsCollection(101, topic));
		news.findViewById(R.id.ib_collection).performClick();
		assertFalse(CollectionDao.existsCollection(101, topic));

		AlbumDetailAct jokes = open(102, "爆笑合集");
		assertEquals("[XMTAwMDAwMDA2, XMTAwMDAwMDA3]", videoIds((ListView) jokes.findViewById(R.id.refresh_listview)).toString());

		// a topic the server does not know: no videos, and it cannot be followed
		AlbumDetailAct none = open(999, "无");
		assertEquals(0, videoIds((ListView) none.findViewById(R.id.refresh_listview)).size());
		none.findViewById(R.id.ib_collection).performClick();
		assertFalse(CollectionDao.existsCollection(999, topic));
		assertEquals(none.getString(R.string.toast_collection_add_fail), ShadowToast.getTextOfLatestToast());
	}
}
