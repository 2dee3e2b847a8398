/*
 * Adds a scroll listener slot to the multi-column list base: a caller registers one
 * OnScrollListener, which replaces any earlier one, and the three constants name the idle,
 * touch-drag and fling states that the listener is handed.
 */
package com.renvomex.videostore.waterfallflow;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Scrolling part of the multi-column list: its scroll listener.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/**
	 * Package-private so other list classes in this package can reach it; it stays null until a
	 * listener is set.
	 */
	OnScrollListener scrollListener;

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}
}
