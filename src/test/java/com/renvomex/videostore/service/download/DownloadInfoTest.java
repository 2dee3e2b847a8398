/*
 * Checks the four list orders that DownloadInfo's natural ordering follows, chosen by the static
 * fields sortMode and compareBySeq. One three-item list is sorted again after each switch, and the
 * test reads the resulting order of task ids.
 */
package com.renvomex.videostore.service.download;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The download list orders: by creation, by group then episode, newest finished first, or episode alone. */
public class DownloadInfoTest {

	static DownloadInfo info(String id, long group, int seq, long created, long finished) {
		DownloadInfo i = new DownloadInfo();
		i.taskId = id;
		i.videoGroupId = group;
		i.show_videoseq = seq;
		i.createTime = created;
		i.finishTime = finished;
		return i;
	}

	/**
	 * Sorts the caller's list in place and joins the task ids, so each call starts from the order
	 * the previous call left.
	 */
	static String order(List<DownloadInfo> list) {
		Collections.sort(list);
		StringBuilder sb = new StringBuilder();
		for (DownloadInfo i : list) {
			sb.append(i.taskId);
		}
		return sb.toString();
	}

	@Test
	public void sortModesOrderTheList() {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>(Arrays.asList(info("a", 106, 1, 5, 100), info("b", 101, 2, 10, 300),
				info("c", 101, 1, 20, 200)));
		// Both fields are static and shared by every DownloadInfo, so the test sets them first and
		// resets compareBySeq at the end.
		DownloadInfo.compareBySeq = false;
		DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.创建时间正序;
		assertEquals("abc", order(list));
		DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.播放顺序;
		// Groups ascend with episodes inside each group: c (101, 1), then b (101, 2), then a
		// (106).
		assertEquals("cba", order(list));
		DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.缓存完成时间倒序;
		assertEquals("bca", order(list));
		DownloadInfo.compareBySeq = true;
		// Only b has episode 2, so only its last place is fixed; a and c tie on episode 1.
		assertEquals('b', order(list).charAt(2));
		DownloadInfo.compareBySeq = false;
	}
}
