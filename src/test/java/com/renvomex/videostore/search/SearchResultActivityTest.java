/*
 * Runs searches on SearchResultActivity against the test server. Results split into videos, themes
 * and programmes, can be re-sorted by creation time or play count, open on tap, and fall back to
 * an empty layout when nothing matches. Further tests cover paging and its restart on a new
 * search, following a variety show with an empty year, and a search button tapped twice. `search`
 * starts the screen with the keyword extra and waits 2.5 s. `titles` keeps only the VideoMode
 * rows, so other list rows don't count, and `scrollToEnd` fires the list's scroll callback as if
 * the end were reached.
 */
package com.renvomex.videostore.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvomex.videostore.AppHost;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.AlbumDetailAct;
import com.renvomex.videostore.act.SmallScreenAct;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	@Before
	public void setUp() throws Exception {
		// a new process: a fresh database, the server up, Wi-Fi on
		com.renvomex.videostore.service.download.DownloadManagerTest.freshProcess();
	}

	private static SearchResultActivity search(String keyword) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		intent.putExtra("search_keyword", keyword);
		return AppHost.start(SearchResultActivity.class, intent, 2500);
	}

	private static List<String> titles(SearchResultActivity act) {
		ListView list = (ListView) act.findViewById(R.id.search_result_listview);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof VideoMode) {
				out.add(((VideoMode) item).getTitle());
			}
		}
		return out;
	}

	@Test
	public void videosThemesProgrammesSortedAndOpened() {
		SearchResultActivity act = search("事");
		assertEquals(Arrays.asList("猫咪和镜子的对决", "狗狗学会开门了", "红毯造型盘点", "新剧开机发布会"), titles(act));
		List<String> themes = AppHost.texts(act.findViewById(R.id.search_result_theme));
		// three themes match (a name or a description): two rows and a "more" row
		assertTrue(themes.toString(), themes.containsAll(Arrays.asList("今日头条速览", "明星那些事")) && !themes.contains("动物趣事"));
		act.findViewById(R.id.search_result_theme_more).performClick();
		assertTrue(AppHost.texts(act.findViewById(R.id.search_result_theme)).contains("动物趣事"));
		// the flow layout puts each full-width theme row under the one before
		AppHost.settle(300);
		ViewGroup flow = (ViewGroup) act.findViewById(R.id.search_result_theme);
		// Rows 1 and 2 each start at the left edge and directly below the row before. The flow's
		// height ends at row 2's bottom, so the three rows stack without gaps.
		for (int i = 1; i < 3; i++) {
			assertEquals(0, flow.getChildAt(i).getLeft());
			assertEquals(flow.getChildAt(i - 1).getBottom(), flow.getChildAt(i).getTop());
		}
		assertEquals(flow.getChildAt(2).getBottom(), flow.getHeight());
		List<String> programmes = AppHost.texts(act.findViewById(R.id.search_result_program));
		assertTrue(programmes.toString(), programmes.contains("长街旧事"));
		act.findViewById(R.id.search_result_videobtn_createtime).performClick();
		AppHost.settle(1500);
		assertEquals(Arrays.asList("猫咪和镜子的对决", "红毯造型盘点", "狗狗学会开门了", "新剧开机发布会"), titles(act));

		ListView list = (ListView) act.findViewById(R.id.search_result_listview);
		// Adapter position 2 is tapped after the creation-time sort, and the expected id belongs
		// to the video shown there.
		list.performItemClick(null, 2, 0);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(SmallScreenAct.class.getName(), next.getComponent().getClassName());
		assertEquals("XMTAwMDAwMDA4", next.getStringExtra("video_id"));
		((ViewGroup) act.findViewById(R.id.search_result_theme)).getChildAt(1).findViewById(R.id.item_search_theme_relativelayout).performClick();
		next = shadowOf(act).getNextStartedActivity();
		assertEquals(AlbumDetailAct.class.getName(), next.getComponent().getClassName());

		act = search("今日");
		act.findViewById(R.id.search_result_videobtn_totalpv).performClick();
		AppHost.settle(1500);
		assertEquals(Arrays.asList("冬季第一场雪", "城市早高峰新变化", "新能源汽车销量创新高", "山村小学的冬天"), titles(act));

		act = search("火星");
		// A keyword with no match shows the empty layout.
		assertEquals(View.VISIBLE, act.findViewById(R.id.emptyLayout).getVisibility());
	}

	/** Scrolls the result list to its last video, as the user does, and lets the answer arrive. */
	private static void scrollToEnd(SearchResultActivity act) {
		ListView list = (ListView) act.findViewById(R.id.search_result_listview);
		int total = list.getAdapter().getCount();
		// Calls the list's scroll listener directly with first item 0, visible count total - 1 and
		// total count total, as though the rows up to the end were on screen. No real scrolling
		// happens.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, total - 1, total);
		AppHost.settle(1500);
	}

	@Test
	public void aNewSearchPagesFromItsSecondPageAgain() throws Exception {
		// Adds 45 videos whose titles hold the keyword, each with play count i and the same
		// creation time. At ten a page, as the counts below show, that is more than the test pages
		// through.
		AppHost.serveCatalogue("search-paging", catalogue -> {
			for (int i = 0; i < 45; i++) {
				catalogue.getJSONArray("videos").add(com.alibaba.fastjson.JSON.parseObject("{vid:'XMTAwMDAwNTAw" + (10 + i)
						+ "',title:'雪景" + i + "',seconds:60,pv:" + i + ",created:'2026-12-01 08:00:00',folder:101}"));
			}
		});
		SearchResultActivity act = search("雪景");
		// pages 2 and 3 come by themselves; the next end of the list asks for a tap
		scrollToEnd(act);
		scrollToEnd(act);
		// Two ends of the list load pages 2 and 3 on their own: 10 + 10 + 10 = 30.
		assertEquals(30, titles(act).size());
		scrollToEnd(act);
		// At the third end no page loads; the footer asks for a tap instead.
		assertEquals("点击继续加载", ((android.widget.TextView) act.findViewById(R.id.search_result_video_footertextview)).getText().toString());

		// Submitting again starts over at 10 titles, and the next end loads page 2 again for 20
		// rather than continuing from page 4.
		act.findViewById(R.id.search_header_menu).performClick();
		AppHost.settle(2500);
		assertEquals(10, titles(act).size());
		scrollToEnd(act);
		assertEquals(20, titles(act).size());
	}

	@Test
	public void aVarietyShowWithNoReleaseYearIsFollowed() throws Exception {
		// The show has an empty year, genre, performer list and brief. Following it must still
		// store collection 3901 under 3, the show's cateId.
		AppHost.serveCatalogue("search-variety", catalogue -> catalogue.getJSONArray("shows").add(com.alibaba.fastjson.JSON.parseObject(
				"{id:3901,name:'周末欢乐秀',cateId:3,genre:[],performer:[],year:'',brief:'',completed:0,episodes:['XMTAwMDAwMDA5']}")));
		SearchResultActivity act = search("欢乐秀");
		act.findViewById(R.id.item_search_program_attention_layout).performClick();
		AppHost.settle(500);
		assertTrue(com.renvomex.videostore.db.CollectionDao.existsCollection(3901, 3));
	}

	@Test
	public void aSearchTappedTwiceListsItsVideosOnceAndLeavesNoSpinner() {
		SearchResultActivity act = search("事");
		// Two taps come with no settle between them, yet after 4 s the four videos appear once and
		// the progress layout is gone.
		act.findViewById(R.id.search_header_menu).performClick();
		act.findViewById(R.id.search_header_menu).performClick();
		AppHost.settle(4000);
		assertEquals(4, titles(act).size());
		assertEquals(View.GONE, act.findViewById(R.id.progressLayout).getVisibility());
	}
}
