/*
 * Scrolls and lays out its rows itself on top of PLA_AbsListView. For each position, rows holds a
 * column (-1 for full width, -2 while unchosen), a top and a height. fillTo places rows lazily
 * until the shorter column reaches the needed depth. showRows then attaches the rows that overlap
 * the window from scrollPos down one content height and positions them. Drags and the OverScroller
 * fling both move scrollPos through scrollContentBy, and any change to the adapter, data, headers
 * or footers clears all caches through reset.
 */
package com.renvomex.videostore.waterfallflow;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A waterfall list: header views across the full width, then the adapter's items in two columns,
 * each item going to the shorter column, then footer views. Positions count the headers first.
 * Only the rows on screen are attached as children, in position order.
 */
public class MultiColumnListView extends PLA_AbsListView {

	private static final int COLUMNS = 2;

	private final ArrayList<View> headers = new ArrayList<View>();
	private final ArrayList<View> footers = new ArrayList<View>();
	private ListAdapter adapter;
	private ListAdapter wrapper;
	/**
	 * Item views are built once per position and reused until reset; the adapter is never given a
	 * convertView.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	// per laid-out position: column (-1 = full width), top and height inside the content
	private final ArrayList<int[]> rows = new ArrayList<int[]>();
	/**
	 * Running bottom of each column while rows are placed; a full-width row levels both columns.
	 */
	private final int[] columnBottom = new int[COLUMNS];
	/**
	 * Positions attached as children, in child order, so child i shows position attached.get(i).
	 */
	private final ArrayList<Integer> attached = new ArrayList<Integer>();

	private int scrollPos;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFling;
	private final int maxFling;
	private float downY;
	private float lastY;
	private boolean dragging;
	private int cacheColorHint;
	private Drawable selector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Drops all cached views and row positions but keeps scrollPos, so the next layout
			// rebuilds from the first row and showRows clamps the offset.
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};

	public MultiColumnListView(Context context) {
		this(context, null);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity();
		maxFling = config.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
	}

	/** One-time setup before use: start at the top with nothing laid out. */
	public void init() {
		scrollPos = 0;
		reset();
	}

	public void initColumns() {
		init();
	}

	public int m() {
		return getHeaderViewsCount();
	}

	/** A drawing hint only: the rows are drawn without a cache, so it changes nothing on screen. */
	public void setCacheColorHint(int color) {
		cacheColorHint = color;
	}

	public void i(int color) {
		setCacheColorHint(color);
	}

	/** Rows show no pressed highlight of their own; the drawable is only kept. */
	public void setSelector(Drawable drawable) {
		selector = drawable;
	}

	public void setAdapter(ListAdapter listAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = listAdapter;
		wrapper = null;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
			// A position-based view of headers, items and footers. getItem is null at header and
			// footer positions, and ids are the positions themselves.
			wrapper = new BaseAdapter() {
				@Override
				public int getCount() {
					return getTotalCount();
				}

				@Override
				public Object getItem(int position) {
					int index = position - headers.size();
					return index >= 0 && index < adapter.getCount() ? adapter.getItem(index) : null;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return getRowView(position);
				}
			};
		}
		scrollPos = 0;
		reset();
	}

	public void a(ListAdapter listAdapter) {
		setAdapter(listAdapter);
	}

	/** The adapter with the headers and footers counted in, as positions are. */
	public ListAdapter getAdapter() {
		return wrapper;
	}

	public void addHeaderView(View view) {
		headers.add(view);
		reset();
	}

	public void addHeaderView(View view, boolean selectable) {
		addHeaderView(view);
	}

	public void c(View view) {
		addHeaderView(view);
	}

	public boolean removeHeaderView(View view) {
		boolean removed = headers.remove(view);
		if (removed) {
			reset();
		}
		return removed;
	}

	public void addFooterView(View view) {
		footers.add(view);
		reset();
	}

	public int getHeaderViewsCount() {
		return headers.size();
	}

	public int n() {
		return getHeaderViewsCount();
	}

	/** The column (0 = left) of a position, headers counted; -1 for a header or footer row. */
	public int getColumnIndex(int position) {
		// Only positions already laid out have a column; any other position also answers -1.
		if (position >= 0 && position < rows.size()) {
			return rows.get(position)[0];
		}
		return -1;
	}

	public int c(int position) {
		return getColumnIndex(position);
	}

	/**
	 * With nothing attached, first is 0 and last is -1, so last - first + 1 gives 0.
	 */
	public int getFirstVisiblePosition() {
		return attached.isEmpty() ? 0 : attached.get(0);
	}

	public int getLastVisiblePosition() {
		return attached.isEmpty() ? -1 : attached.get(attached.size() - 1);
	}

	private int getTotalCount() {
		return headers.size() + (adapter == null ? 0 : adapter.getCount()) + footers.size();
	}

	private View getRowView(int position) {
		int items = adapter == null ? 0 : adapter.getCount();
		if (position < headers.size()) {
			return headers.get(position);
		}
		int index = position - headers.size();
		// With 2 headers, 5 items and 1 footer, position 7 gives index 5, which is footer 0.
		if (index >= items) {
			return footers.get(index - items);
		}
		View view = itemViews.get(position);
		if (view == null) {
			// Each item view is created once with a null convertView, then cached by position.
			view = adapter.getView(index, null, this);
			itemViews.put(position, view);
		}
		return view;
	}

	private void reset() {
		itemViews.clear();
		rows.clear();
		attached.clear();
		requestLayout();
		invalidate();
	}

	private int contentWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int contentHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int measureRow(View view, int width) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
		}
		// Only a positive height is measured exactly; MATCH_PARENT or WRAP_CONTENT is measured
		// unconstrained, so rows take their own height.
		int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		return view.getMeasuredHeight();
	}

	/** Places row {@code position}: a header or footer under everything, an item in the shorter column. */
	private void placeRow(int position, int[] row) {
		int items = adapter == null ? 0 : adapter.getCount();
		boolean isItem = position >= headers.size() && position < headers.size() + items;
		// -2 marks an unplaced row. Its column is chosen only once, so a relayout keeps each item
		// in its column. With bottoms 300 and 300 the item goes left; with 300 and 200 it goes
		// right.
		if (row[0] == -2) {
			row[0] = isItem ? (columnBottom[1] < columnBottom[0] ? 1 : 0) : -1;
		}
		int width = contentWidth();
		if (row[0] >= 0) {
			int top = columnBottom[row[0]];
			row[1] = top;
			row[2] = measureRow(getRowView(position), width / COLUMNS);
			columnBottom[row[0]] = top + row[2];
		} else {
			// A header or footer starts below the taller column.
			int top = Math.max(columnBottom[0], columnBottom[1]);
			row[1] = top;
			row[2] = measureRow(getRowView(position), width);
			columnBottom[0] = columnBottom[1] = top + row[2];
		}
	}

	/** Lays out further rows until the content reaches {@code bottom} or all rows are placed. */
	private void fillTo(int bottom) {
		int total = getTotalCount();
		// Stops once the shorter column reaches bottom, since that is where the next item would
		// go.
		while (rows.size() < total && Math.min(columnBottom[0], columnBottom[1]) < bottom) {
			int[] row = new int[] { -2, 0, 0 };
			rows.add(row);
			placeRow(rows.size() - 1, row);
		}
	}

	private int maxScroll() {
		if (rows.size() < getTotalCount()) {
			// While rows remain unplaced the end is unknown, so scrolling and flinging are not
			// capped.
			return Integer.MAX_VALUE;
		}
		return Math.max(0, Math.max(columnBottom[0], columnBottom[1]) - contentHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Size comes only from the specs; rows are measured in placeRow against the width given at
		// layout.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (contentWidth() <= 0) {
			return;
		}
		// Every layout re-places the known rows from the top in their kept columns, picking up new
		// heights.
		columnBottom[0] = columnBottom[1] = 0;
		for (int i = 0; i < rows.size(); i++) {
			placeRow(i, rows.get(i));
		}
		showRows();
	}

	/** Attaches the rows on screen, in position order, and reports the scroll. */
	private void showRows() {
		fillTo(scrollPos + contentHeight());
		// Clamped only after filling, so maxScroll sees the rows that were just placed.
		scrollPos = Math.max(0, Math.min(scrollPos, maxScroll()));
		ArrayList<Integer> visible = new ArrayList<Integer>();
		for (int i = 0; i < rows.size(); i++) {
			int[] row = rows.get(i);
			// Half-open overlap test: a row spanning 0-100 does not overlap a window spanning
			// 100-900.
			if (row[1] < scrollPos + contentHeight() && row[1] + row[2] > scrollPos) {
				visible.add(i);
			}
		}
		// Children are rebuilt only when the visible set changed or the child count no longer
		// matches it.
		if (!visible.equals(attached) || visible.size() != getChildCount()) {
			removeAllViewsInLayout();
			for (int position : visible) {
				View view = getRowView(position);
				if (view.getParent() instanceof ViewGroup && view.getParent() != this) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				addViewInLayout(view, -1, view.getLayoutParams(), true);
			}
			attached.clear();
			attached.addAll(visible);
		}
		int columnWidth = contentWidth() / COLUMNS;
		for (int i = 0; i < attached.size(); i++) {
			int[] row = rows.get(attached.get(i));
			View view = getChildAt(i);
			// Column 1 starts at columnWidth, while column 0 and full-width rows start at the left
			// padding; with content width 720, column 1 starts at 360.
			int left = getPaddingLeft() + (row[0] > 0 ? row[0] * columnWidth : 0);
			int top = getPaddingTop() + row[1] - scrollPos;
			// The width is the last measured one: half the content width for items, the full width
			// for other rows.
			view.layout(left, top, left + view.getMeasuredWidth(), top + row[2]);
		}
		invalidate();
		if (scrollListener != null) {
			scrollListener.onScroll(this, getFirstVisiblePosition(), attached.size(), getTotalCount());
		}
	}

	private void scrollContentBy(int dy) {
		int old = scrollPos;
		scrollPos += dy;
		// Only the top is clamped here; showRows clamps the bottom after placing more rows.
		if (scrollPos < 0) {
			scrollPos = 0;
		}
		if (scrollPos != old) {
			showRows();
		}
	}

	private void setScrollState(int state) {
		if (scrollState != state) {
			scrollState = state;
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return direction < 0 ? scrollPos > 0 : scrollPos < maxScroll();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int old = scrollPos;
			scrollContentBy(scroller.getCurrY() - scrollPos);
			// If the position did not move although the scroller asked for a new one, the content
			// has hit an end, so the fling stops.
			if (scrollPos == old && scroller.getCurrY() != old) {
				scroller.forceFinished(true);
			}
			postInvalidateOnAnimation();
		} else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = ev.getY();
			// A down during a fling stops the fling and is intercepted, so children never receive
			// that gesture.
			dragging = !scroller.isFinished();
			scroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY restarts where the slop is passed, so the slop distance itself is not
			// scrolled.
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				lastY = ev.getY();
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downY = lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
				lastY = ev.getY();
				setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				// Moving the finger up from y 500 to 480 adds 20 to scrollPos and shows later
				// rows.
				scrollContentBy((int) (lastY - ev.getY()));
				lastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFling);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFling) {
					setScrollState(OnScrollListener.SCROLL_STATE_FLING);
					// The velocity is negated because scrollPos grows as the finger moves up; the
					// range is 0 to maxScroll, which has no limit until all rows are placed.
					scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, maxScroll());
					postInvalidateOnAnimation();
				} else {
					setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				clickAt(ev.getX(), ev.getY());
			}
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/** A tap on an item row (not a header or footer) goes to the item click listener. */
	private void clickAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = attached.get(i);
				// Header and footer rows have column -1, so tapping them produces no item click.
				if (rows.get(position)[0] >= 0) {
					performItemClick(child, position);
				}
				return;
			}
		}
	}
}
