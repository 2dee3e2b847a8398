/*
 * Adds load-more to RefreshLayout for a ListView, MultiColumnListView or
 * GridViewWithHeaderAndFooter. The attached view gets a footer with a progress bar and end text,
 * and this layout becomes its scroll listener. Scrolling and lifting a finger both check whether
 * the last item is visible after an upward drag of at least the touch slop. If loading is enabled
 * and idle and canLoadMore agrees, the load listener is called with loading set on. The caller
 * ends each load with setLoading(false), and may call showLoadEnd when no data remains.
 */
package com.renvomex.swiperefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renvomex.videostore.R;
import com.renvomex.videostore.photoedit.GridViewWithHeaderAndFooter;
import com.renvomex.videostore.waterfallflow.MultiColumnListView;
import com.renvomex.videostore.waterfallflow.PLA_AbsListView;

public class SwipeRefreshLayout extends RefreshLayout implements AbsListView.OnScrollListener, PLA_AbsListView.OnScrollListener {
	private static final String TAG = "SwipeRefreshLayout";

	/**
	 * Raw screen Y of the last down and move; isAtBottom uses their difference as the upward-drag
	 * test.
	 */
	private int downY;
	private int moveY;
	private boolean loading = false;
	protected boolean loadEnabled = true;
	private int touchSlop;

	public interface OnLoadListener {
		public void onLoad();
	}

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Smallest drag the platform counts as a scroll, used as the minimum upward travel before
		// a load.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null, false);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.loading_progressbar);
		loadEndView = footerView.findViewById(R.id.load_end_text);
	}

	private ListView listView;
	private GridViewWithHeaderAndFooter gridView;
	private MultiColumnListView multiColumnListView;
	/**
	 * 0 list, 1 multi-column, 2 grid; selects which field isAtBottom reads.
	 */
	private int listType;
	private View footerView;
	private ProgressBar footerProgressBar;
	private View loadEndView;

	public final void attachScrollView(View scrollView) {
		// target is stored even when the view matches none of the three types. In that case no
		// footer or listener is added, and isAtBottom stays false because listView is null.
		target = scrollView;
		if (scrollView instanceof ListView) {
			listType = 0;
			listView = (ListView) scrollView;
			// The footer is not selectable. Its progress bar starts invisible, so it keeps its
			// space until a load shows it.
			listView.addFooterView(footerView, null, false);
			footerProgressBar.setVisibility(View.INVISIBLE);
			listView.setOnScrollListener(this);
			Log.d(TAG, "### 找到ListView");
		} else if (scrollView instanceof MultiColumnListView) {
			listType = 1;
			multiColumnListView = (MultiColumnListView) scrollView;
			multiColumnListView.addFooterView(footerView);
			footerProgressBar.setVisibility(View.INVISIBLE);
			multiColumnListView.setOnScrollListener(this);
			Log.d(TAG, "### 找到MultiColumnListView");
		} else if (scrollView instanceof GridViewWithHeaderAndFooter) {
			listType = 2;
			gridView = (GridViewWithHeaderAndFooter) scrollView;
			gridView.addFooterView(footerView);
			footerProgressBar.setVisibility(View.INVISIBLE);
			gridView.setOnScrollListener(this);
			Log.d(TAG, "### 找到GridViewWithHeaderAndFooter");
		} else {
			Log.d(TAG, "### 啥也没找到");
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Positions are recorded before the event is passed on, so the ACTION_UP check sees the
		// gesture's last move.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = (int) event.getRawY();
				break;

			case MotionEvent.ACTION_UP:
				if (isAtBottom())
					triggerLoad();
				break;

			case MotionEvent.ACTION_MOVE:
				moveY = (int) event.getRawY();
				break;
		}

		boolean result = false;
		try {
			result = super.dispatchTouchEvent(event);
		} catch (NullPointerException e) {
		}
		return result;
	}

	public final void setLoadEnabled(boolean enabled) {
		this.loadEnabled = enabled;
	}

	/**
	 * Requires the last visible position to equal the adapter count minus one. For the ListView,
	 * the footer is included in the wrapped adapter's count, so the footer itself must be showing.
	 * Example: 20 rows plus the footer give a count of 21, so position 20 must be visible.
	 */
	private boolean isAtBottom() {
		boolean result = false;
		if (loadEnabled) {
			if (listType == 0) {
				if (listView != null && listView.getAdapter() != null
						&& listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1)) {
					result = true;
				}
			} else if (listType == 1) {
				if (multiColumnListView != null && multiColumnListView.getAdapter() != null
						&& multiColumnListView.getLastVisiblePosition() == (multiColumnListView.getAdapter().getCount() - 1)) {
					result = true;
				}
			} else if (listType == 2) {
				if (gridView != null && gridView.getAdapter() != null
						&& gridView.getLastVisiblePosition() == (gridView.getAdapter().getCount() - 1)) {
					result = true;
				}
			}
		} else {
			return false;
		}

		// Finger moved up by at least the touch slop
		boolean pullToDirection = downY - moveY >= touchSlop;

		// Example: down at 800 and last move at 760 with slop 24 gives 40, which is at least 24,
		// so the drag passes.
		if (result && !loading && pullToDirection && canLoadMore()) {
			return true;
		}

		return false;
	}

	/**
	 * Without a listener nothing changes, so loading never turns on.
	 */
	private void triggerLoad() {
		if (loadListener != null) {
			setLoading(true);
			loadListener.onLoad();
		}
	}

	/**
	 * Clearing resets both drag positions to zero, so a later scroll alone cannot pass the drag
	 * test until a new upward move is recorded.
	 */
	public final void setLoading(boolean loading) {
		this.loading = loading;
		if (loading) {
			loadEndView.setVisibility(View.GONE);
			footerProgressBar.setVisibility(View.VISIBLE);
		} else {
			footerProgressBar.setVisibility(View.INVISIBLE);
			downY = moveY = 0;
		}
	}

	/**
	 * The footer says that the last page is shown, until the next load starts.
	 */
	public final void showLoadEnd() {
		// The progress bar is GONE rather than INVISIBLE, so it frees its space for the end text.
		footerProgressBar.setVisibility(View.GONE);
		loadEndView.setVisibility(View.VISIBLE);
	}

	private OnLoadListener loadListener;

	public final void setLoadListener(OnLoadListener loadListener) {
		this.loadListener = loadListener;
	}

	/**
	 * Only onScroll acts, so loads start from position changes, not state changes.
	 */
	@Override
	public final void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
	}

	@Override
	public final void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// This runs on every scroll frame at the bottom. The loading flag set by triggerLoad stops
		// repeat calls until setLoading(false).
		if (isAtBottom()) {
			triggerLoad();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (isAtBottom()) {
			triggerLoad();
		}
	}
}
