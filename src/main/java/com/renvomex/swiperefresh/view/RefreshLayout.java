package com.renvomex.swiperefresh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh: dragging down while the scroll child is at its top pulls the spinner down from
 * the start offset; letting go past the end offset starts refreshing and calls the listener.
 */
public class RefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** How much of the finger's travel moves the spinner. */
	private static final float DRAG_RATE = 0.5f;

	private final View indicatorView;
	private final RefreshIndicator indicator;
	private final int touchSlop;
	private OnRefreshListener refreshListener;
	/** The scrolling child that must be at its top before a pull starts. */
	protected View target;
	private boolean refreshing;
	private boolean refreshEnabled = true;
	private boolean pullEnabled = true;
	private boolean noAnimation;
	private int startOffset;
	private int endOffset;
	private float downY;
	private boolean dragging;

	public RefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		indicator = new RefreshIndicator(this);
		indicatorView = getChildAt(getChildCount() - 1);
		indicatorView.setVisibility(View.INVISIBLE);
		float density = context.getResources().getDisplayMetrics().density;
		startOffset = (int) (-40 * density);
		endOffset = (int) (64 * density);
		setChildrenDrawingOrderEnabled(true);
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * Shows or hides the running spinner; the listener is not called. The spinner slides in
	 * unless setRefreshingNoAnimation(true) came first.
	 */
	public final void setRefreshing(boolean refreshing) {
		if (this.refreshing == refreshing) {
			return;
		}
		this.refreshing = refreshing;
		indicatorView.animate().cancel();
		if (refreshing) {
			indicatorView.setVisibility(View.VISIBLE);
			indicatorView.setRotation(0);
			if (noAnimation) {
				indicatorView.setTranslationY(endOffset);
			} else {
				indicatorView.setTranslationY(startOffset);
				indicatorView.animate().translationY(endOffset).setDuration(200);
			}
			indicator.startRefreshing();
		} else {
			indicator.stopRefreshing();
			hideIndicator();
		}
		noAnimation = false;
	}

	/** The next setRefreshing(true) shows the spinner in place at once. */
	public final void setRefreshingNoAnimation(boolean noAnimation) {
		this.noAnimation = noAnimation;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Lets the scroll child's position allow or stop pulling. */
	public final void setPullEnabled(boolean enabled) {
		this.pullEnabled = enabled;
	}

	public final void setRefreshEnabled(boolean enabled) {
		this.refreshEnabled = enabled;
	}

	public final boolean isRefreshEnabled() {
		return refreshEnabled;
	}

	/** Where the spinner starts when pulled and where it rests while refreshing, in pixels. */
	public final void setRefreshOffsets(int start, int end) {
		this.startOffset = start;
		this.endOffset = end;
	}

	/** Loading more is not started while refreshing. */
	protected boolean canLoadMore() {
		return !refreshing;
	}

	private void hideIndicator() {
		indicatorView.animate().translationY(startOffset).setDuration(200).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!refreshing) {
					indicatorView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	private boolean canChildScrollUp() {
		View child = target;
		for (int i = 0; child == null && i < getChildCount(); i++) {
			if (getChildAt(i) != indicatorView) {
				child = getChildAt(i);
			}
		}
		if (child == null) {
			return false;
		}
		if (child instanceof AdapterView && ((AdapterView<?>) child).getFirstVisiblePosition() > 0) {
			return true;
		}
		if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
				&& ((ViewGroup) child).getChildAt(0).getTop() < child.getPaddingTop()) {
			return true;
		}
		return child.canScrollVertically(-1);
	}

	private boolean canPull() {
		return isEnabled() && refreshEnabled && pullEnabled && !refreshing && !canChildScrollUp();
	}

	/** Starts pulling once the finger has moved down by the touch slop. */
	private void checkDragStart(float y) {
		if (!dragging && y - downY > touchSlop) {
			dragging = true;
			downY += touchSlop;
			indicatorView.animate().cancel();
			indicatorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!canPull()) {
			dragging = false;
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				checkDragStart(event.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging && !canPull()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				checkDragStart(event.getY());
				if (dragging) {
					float pulled = (event.getY() - downY) * DRAG_RATE;
					indicatorView.setTranslationY(startOffset + Math.max(0, Math.min(pulled, endOffset - startOffset)));
					indicatorView.setRotation(pulled);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					float pulled = (event.getY() - downY) * DRAG_RATE;
					if (event.getActionMasked() == MotionEvent.ACTION_UP && startOffset + pulled >= endOffset) {
						noAnimation = true;
						setRefreshing(true);
						if (refreshListener != null) {
							refreshListener.onRefresh();
						}
					} else {
						hideIndicator();
					}
				}
				break;
		}
		return true;
	}

	/** The spinner is drawn over the other children. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int indicatorIndex = indexOfChild(indicatorView);
		if (i == childCount - 1) {
			return indicatorIndex;
		}
		return i >= indicatorIndex ? i + 1 : i;
	}
}
