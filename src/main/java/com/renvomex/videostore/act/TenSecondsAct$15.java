/*
 * When the list stops scrolling, and auto play is on and Wi-Fi is connected, picks one row and
 * passes it with false to TenSecondsAct.access$3700. checkLastItem decides whether the row is
 * taken from the bottom or the top of the visible area. While scrolling, playback stops as soon as
 * the playing position leaves the visible range.
 */
package com.renvomex.videostore.act;

import android.view.View;
import android.widget.AbsListView;

import com.renvomex.videostore.service.util.NetworkUtils;

final class TenSecondsAct$15 implements AbsListView.OnScrollListener {
	final TenSecondsAct act;

	TenSecondsAct$15(TenSecondsAct act) {
		this.act = act;
	}

	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 屏幕停止滚动
			if (act.listView.getChildCount() != 0 && act.playSetting.isAutoPlay()
					&& NetworkUtils.isWifiConnected()) {
				int firstVisibleItem = act.listView.getFirstVisiblePosition();// 可见区第一条数据的索引
				int lastVisibleItem = act.listView.getLastVisiblePosition();// 可见区最后一条数据的索引
				// Snap to new position if already doesn't showing completely.
				if (act.checkLastItem) {
					// A position at or beyond the adapter count does not index an adapter row, so
					// it steps back one.
					if (lastVisibleItem >= act.adapter.getCount()) {// 如果为视图尾部
						lastVisibleItem--;
					}
					View v = act.listView.getChildAt(lastVisibleItem
							- firstVisibleItem);// 获取最后一条数据对应的视图
					if (v != null) {
						int bottom = v.getBottom();// 获取视图的底部位置
						int height = v.getHeight();// 获取视图的高度
						// For example, with a row height of 300 the threshold is 100. If the row's
						// bottom lies 100 or more past listBottom, the row above it is chosen
						// instead.
						if (bottom - act.listBottom >= height / 3) {// 超出可见区三分之一则取上一条
							lastVisibleItem--;
						}
						v = act.listView.getChildAt(lastVisibleItem
								- firstVisibleItem);
						TenSecondsAct.access$3700(act, false, v, lastVisibleItem);
					}
				} else {
					View v = act.listView.getChildAt(0);
					if (v != null) {
						int topMove = 0;
						// For example, with a row height of 240, a first row scrolled up by 30 or
						// more gives way to the next row. Since getChildAt takes an index relative
						// to the first visible row, the child index below works out to topMove.
						if (v.getTop() <= -(v.getHeight() / 8)) {
							topMove = 1;
						}
						// 对当前可见视图的子控件执行播放检测
						v = act.listView.getChildAt(firstVisibleItem + topMove
								- firstVisibleItem);
						TenSecondsAct.access$3700(act, false, v, firstVisibleItem + topMove);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// -1 means nothing is playing. Playback stops once the playing position is above the first
		// visible row or below the last visible row.
		if (act.playingPosition != -1) {
			int visibleLast = act.listView.getLastVisiblePosition();
			if (firstVisibleItem > act.playingPosition) {
				act.stopPlaying();
			} else if (visibleLast < act.playingPosition) {
				act.stopPlaying();
			}
		}
	}

}
