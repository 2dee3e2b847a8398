/*
 * A ListView that routes every scroll callback through itself and fans each one out to registered
 * listeners. It then uses touch-driven scrolling to steer a FindTopicFragment: pull-to-refresh is
 * enabled only while the first child's top sits at least 140dp down, and the top bar is animated
 * by scroll direction. A touch move sets a flag that onScroll needs before it acts, and the idle
 * state clears it.
 */
package com.renvomex.swiperefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.fragment.FindTopicFragment;
import com.renvomex.videostore.service.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class ScrollListView extends ListView implements AbsListView.OnScrollListener {

	private FindTopicFragment refreshController;

	/**
	 * Listeners that receive each scroll callback before this view's own handling; this view is
	 * never stored here.
	 */
	private List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();

	public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListView(Context context) {
		super(context);
	}

	/**
	 * With handleScroll false the fragment is stored but direction tracking only starts once some
	 * setOnScrollListener call installs this view.
	 */
	public final void attach(FindTopicFragment refreshController, boolean handleScroll) {
		this.refreshController = refreshController;
		if (handleScroll) {
			setOnScrollListener(this);
		}
	}

	/**
	 * This view is always installed as the real listener, and the given one joins the fan-out list
	 * unless it is this view or already present. Callers can add listeners but cannot replace the
	 * direction handling.
	 */
	public void setOnScrollListener(OnScrollListener listener) {
		super.setOnScrollListener(this);
		if (listener != this && !scrollListeners.contains(listener)) {
			scrollListeners.add(listener);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		for (OnScrollListener listener : scrollListeners) {
			listener.onScrollStateChanged(view, scrollState);
		}

		this.scrollState = scrollState;
		// Idle ends a gesture: the touch flag and the saved offset reset, so the next scroll needs
		// a fresh move.
		if (scrollState == SCROLL_STATE_IDLE) {
			touchMoved = false;
			startTop = 0;
		}
	}

	int lastFirstVisibleItem = 0;
	int startTop = 0;

	boolean touchMoved = false;
	int scrollState = SCROLL_STATE_IDLE;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		for (OnScrollListener listener : scrollListeners) {
			listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		if (getChildCount() == 0) {
			return;
		}

		if (touchMoved) {
			boolean up = false;

			final View firstVisibleChild = view.getChildAt(0);
			if (refreshController != null) {
				if (firstVisibleChild.getTop() >= CommonUtil.dpToPx(getContext(), 140)) {
					refreshController.swipeRefresh.setPullEnabled(true);
				} else {
					refreshController.swipeRefresh.setPullEnabled(false);
				}
			}
			// Scroll direction: by first visible item, or by the top offset of a tall first child
			if (firstVisibleItem == 0) {
				up = true;
			} else {
				if (firstVisibleItem > lastFirstVisibleItem) {
					up = false;
				} else if (firstVisibleItem < lastFirstVisibleItem) {
					up = true;
				} else {
					// When the first item is unchanged, direction comes from its top offset, but
					// only for children taller than 60dp. The first call saves the offset, and
					// later calls decide once it has moved 60dp. Example: startTop -20, now 50
					// gives 70, which is at least 60 and positive, so up is true. A saved top of
					// exactly 0 counts as unsaved.
					if (firstVisibleChild.getHeight() <= CommonUtil.dpToPx(SokuApp.getInstance(), 60)) {
						return;
					}

					if (startTop == 0) {
						startTop = firstVisibleChild.getTop();
						return;
					} else if (Math.abs(firstVisibleChild.getTop() - startTop) < CommonUtil.dpToPx(SokuApp.getInstance(), 60)) {
						return;
					} else {
						up = firstVisibleChild.getTop() - startTop > 0;
					}
				}
			}
			// Cleared after every decision, so the next same-item comparison saves a new baseline.
			startTop = 0;

			// The bar is left alone while a refresh is running.
			if (refreshController != null && refreshController != null && !refreshController.swipeRefresh.isRefreshing()) {
				refreshController.animateTopBar(up);
			}
		}

		// The early returns above happen only for an empty list or an unchanged first item, so
		// this position stays current.
		lastFirstVisibleItem = firstVisibleItem;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			touchMoved = true;
		}

		return super.onTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		refreshController = null;
		scrollListeners.clear();
	}
}
