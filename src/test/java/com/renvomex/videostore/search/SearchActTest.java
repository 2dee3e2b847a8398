package com.renvomex.videostore.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.SearchHistoryDao;

@RunWith(RobolectricTestRunner.class)
public class SearchActTest {

	@Before
	public void setUp() throws Exception {
		// a new process: a fresh database, the server up, Wi-Fi on
		com.renvomex.videostore.service.download.DownloadManagerTest.freshProcess();
	}

	@Test
	public void hotWordsTipsSubmitAndBlankKeyword() {
		SearchAct act = AppHost.start(SearchAct.class, null, 2500);
		// six of the server's eight hot words, drawn without repeats
		List<String> hot = AppHost.texts(act.findViewById(R.id.search_default_hot_flowlayout));
		assertEquals(6, hot.size());
		List<String> pool = Arrays.asList("猫咪", "进球", "音乐节", "相声", "红毯", "下雪", "新剧", "钢琴");
		assertTrue(pool.containsAll(hot));
		assertEquals(6, new java.util.HashSet<String>(hot).size());

		// typing asks the tip host: titles holding the word, most played first, then programmes
		EditText edit = (EditText) act.findViewById(R.id.search_history_edittext);
		edit.setText("新");
		AppHost.settle(1500);
		assertEquals(View.VISIBLE, act.findViewById(R.id.search_relation_layout).getVisibility());
		ListView tips = (ListView) act.findViewById(R.id.search_relation_listview);
		assertEquals(4, tips.getAdapter().getCount());
		assertEquals("城市早高峰新变化", ((SearchItem) tips.getAdapter().getItem(0)).getTitle());
		assertEquals("新剧开机发布会", ((SearchItem) tips.getAdapter().getItem(3)).getTitle());
		edit.setText("街");
		AppHost.settle(1500);
		assertEquals(1, tips.getAdapter().getCount());
		assertEquals("长街旧事", ((SearchItem) tips.getAdapter().getItem(0)).getTitle());

		// submitting opens the results with the keyword and stores it in the history
		act.findViewById(R.id.search_header_menu).performClick();
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("街", next.getStringExtra("search_keyword"));
		assertEquals("街", SearchHistoryDao.getAllSearchHistory().get(0).getTitle());

		// a blank keyword only shows the hint
		edit.setText("   ");
		act.findViewById(R.id.search_header_menu).performClick();
		AppHost.settle(200);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(Arrays.asList("请输入感兴趣的主题和视频名称"), AppHost.texts(ShadowToast.getLatestToast().getView()));
		assertEquals(1, SearchHistoryDao.getAllSearchHistory().size());

		// keys other than Back are left to the system: the volume keys still work here
		assertFalse(act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
