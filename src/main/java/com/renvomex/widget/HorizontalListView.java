/*
 * Lays out one child per adapter item side by side and shifts them horizontally by a clamped
 * offset. A data change marks the children stale, and the next measure or layout rebuilds them all
 * from the adapter without reusing any views. Touches feed a GestureDetector: a drag past the
 * touch slop is taken from the children and turned into scrollTo calls, and a tap finds the child
 * under the finger and reports it as an item click.
 */
package com.renvomex.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list that shows its adapter's items in one row and scrolls sideways when dragged.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Starts true so that the first measure builds the children.
	 */
	private boolean dataChanged = true;
	/**
	 * How far the row is shifted left, kept between 0 and the content width minus the inner width.
	 */
	private int scrollOffset;
	private float downX;
	private final int touchSlop;
	private final GestureDetector gestureDetector;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			// requestLayout leads to onMeasure and onLayout, where fillChildren sees the flag and
			// rebuilds.
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector keep tracking the gesture and later
				// report scrolls and taps.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so the offset grows and the
				// content follows the finger.
				scrollTo(scrollOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index doubles as the adapter position because fillChildren
						// adds exactly one child per item, in order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Resetting the offset makes the new data start at its left edge.
		scrollOffset = 0;
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item at this position comes first. */
	@Override
	public void setSelection(int position) {
		// Positions with no child yet, for instance before the first layout, are ignored.
		if (position >= 0 && position < getChildCount()) {
			// Converts the child's left edge to a content offset: left 300, padding 10 and offset
			// 50 give 340, which moves that child by −290 to the padding edge.
			scrollTo(getChildAt(position).getLeft() - getPaddingLeft() + scrollOffset);
		}
	}

	private void scrollTo(int offset) {
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		// For example, content 900 wide in a 500 view with padding 10 on each side gives an inner
		// width of 480 and a maximum of 420; content narrower than the view gives 0.
		int maxOffset = Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
		int newOffset = Math.max(0, Math.min(offset, maxOffset));
		for (int i = 0; i < getChildCount(); i++) {
			// Moves the children directly instead of laying them out again; onLayout later places
			// them from the stored offset, so both agree.
			getChildAt(i).offsetLeftAndRight(scrollOffset - newOffset);
		}
		scrollOffset = newOffset;
		invalidate();
	}

	/** Makes one child per adapter item after the data changed. */
	private void fillChildren() {
		if (!dataChanged) {
			return;
		}
		dataChanged = false;
		// Every child is dropped, and getView gets a null convert view, so each item is inflated
		// anew.
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			addViewInLayout(child, -1, params != null ? params
					: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillChildren();
		// Children get an unbounded width so each takes its natural width; their height is capped
		// at the space left inside the padding.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? heightMeasureSpec
				: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The width is whatever the parent offers, and the height is the tallest child plus
		// padding, resolved against the spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		fillChildren();
		// Starts at the left padding, pulled left by the current offset.
		int x = getPaddingLeft() - scrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Measures here any child added or changed since the last measure, so it does not end
			// up with zero width.
			if (child.isLayoutRequested() || child.getMeasuredWidth() == 0) {
				child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(bottom - top - getPaddingTop() - getPaddingBottom(), MeasureSpec.AT_MOST));
			}
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				// The detector is fed the down event here because a child may consume it, and
				// without it the detector could not measure later scroll distances.
				gestureDetector.onTouchEvent(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// A sideways drag scrolls the row even when it starts on a clickable item.
				if (Math.abs(ev.getX() - downX) > touchSlop) {
					// Stops an enclosing scrolling parent from taking over the sideways drag.
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return gestureDetector.onTouchEvent(ev);
	}
}
