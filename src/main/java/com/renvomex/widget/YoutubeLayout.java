/*
 * Drags the header child vertically with a ViewDragHelper and lays the description child directly
 * below it. Each header move records the new top and turns it into a 0-to-1 offset, which scales
 * the header and fades the description. It then requests layout, so onLayout places both children
 * from that top. Releasing the header, or calling minimize or maximize, settles it at one end, and
 * computeScroll advances that animation frame by frame.
 */
package com.renvomex.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A draggable player panel. Its first child (the header, holding the player) is dragged down to a
 * small strip at the bottom and back up; its second child (the description) follows below the
 * header and fades as the header goes down.
 */
public class YoutubeLayout extends ViewGroup {

	private final ViewDragHelper dragHelper;

	private View headerView;
	private View descView;

	private int dragRange;
	/**
	 * Last header top reported by the drag helper; onLayout uses it so that a relayout keeps the
	 * dragged position.
	 */
	private int top;
	private float dragOffset;

	public YoutubeLayout(Context context) {
		this(context, null);
	}

	public YoutubeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A sensitivity of 1 keeps the helper's normal touch slop.
		dragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children are read once at inflate: the first must exist and is dragged, the second
		// may be absent.
		headerView = getChildAt(0);
		descView = getChildAt(1);
	}

	/** Slides the header back to the top. */
	public void maximize() {
		smoothSlideTo(0f);
	}

	/** Slides the header down to the bottom strip. */
	public void minimize() {
		smoothSlideTo(1f);
	}

	private void smoothSlideTo(float offset) {
		// For example, a drag range of 1200 with no top padding sends an offset of 1 to y = 1200.
		int y = (int) (getPaddingTop() + offset * dragRange);
		if (dragHelper.smoothSlideViewTo(headerView, headerView.getLeft(), y)) {
			// smoothSlideViewTo returns true when motion is still needed; computeScroll then
			// carries it on.
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = MotionEventCompat.getActionMasked(ev);
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			// An up or cancel ends the gesture, and cancelling resets the helper so the next down
			// starts fresh.
			dragHelper.cancel();
			return false;
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		dragHelper.processTouchEvent(ev);
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// The layout keeps the gesture only when the touch is over one of its two children.
		return dragHelper.isViewUnder(headerView, x, y) || dragHelper.isViewUnder(descView, x, y);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int headerHeight = headerView.getMeasuredHeight();
		// For example, a height of 1920 with a 600-tall header gives a drag range of 1320.
		dragRange = getHeight() - headerHeight;
		headerView.layout(0, top, r - l, top + headerHeight);
		if (descView != null) {
			// The description keeps the full view height and starts at the header's bottom, so it
			// extends past the bottom edge as the header goes down.
			descView.layout(0, top + headerHeight, r - l, top + b - t);
		}
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == headerView;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int newTop, int dx, int dy) {
			top = newTop;
			// For example, a top of 660 with a range of 1320 gives 0.5, which scales the header to
			// 0.75 and sets the description's alpha to 0.5.
			dragOffset = dragRange > 0 ? (float) newTop / dragRange : 0f;
			// The header shrinks to half its size towards its bottom right corner.
			headerView.setPivotX(headerView.getWidth());
			headerView.setPivotY(headerView.getHeight());
			headerView.setScaleX(1 - dragOffset / 2);
			headerView.setScaleY(1 - dragOffset / 2);
			if (descView != null) {
				descView.setAlpha(1 - dragOffset);
			}
			requestLayout();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int settleTop = getPaddingTop();
			// A downward fling, or no vertical speed with the header past halfway, settles at the
			// bottom; any upward speed returns it to the top.
			if (yvel > 0 || (yvel == 0 && dragOffset > 0.5f)) {
				settleTop += dragRange;
			}
			dragHelper.settleCapturedViewAt(releasedChild.getLeft(), settleTop);
			invalidate();
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return dragRange;
		}

		@Override
		public int clampViewPositionVertical(View child, int newTop, int dy) {
			// Keeps the header between the top padding and the lowest top at which it still fits
			// above the bottom padding.
			return Math.min(Math.max(newTop, getPaddingTop()), getHeight() - headerView.getHeight() - getPaddingBottom());
		}
	}
}
