/*
 * Takes a downward drag away from the child views and reports it, in pixels, to a ScrollListener,
 * but only while the layout is translated upward. dispatchTouchEvent tracks raw Y positions across
 * ACTION_DOWN and ACTION_MOVE. ListViews registered with putListView are looked up by the
 * ViewPager's current item, and each can veto the drag while its content is scrolled past the top.
 * While a move is intercepted the children do not receive it.
 */
package com.renvomex.swiperefresh.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nineoldandroids.view.ViewHelper;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.util.CommonUtil;

/**
 * 手指向下滑动且自身已向上平移时拦截触摸事件，并把滑动距离交给监听器
 */
public class TopBackLayout extends FrameLayout {

	private int downY;
	private int lastY;
	private int currentY;
	private int touchSlop;
	private SparseArray<ListView> listViews;
	private ViewPager viewPager;

	private boolean interceptEnabled = true;// 是否允许拦截滑动手势

	public TopBackLayout(Context context) {
		this(context, null);
	}

	public TopBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public final void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@SuppressLint("UseSparseArrays")
	public final void putListView(int index, ListView listView) {
		if (listViews == null) {
			listViews = new SparseArray<ListView>();
		}
		listViews.put(index, listView);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean intercept = false;

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used, so positions stay comparable while the layout moves
			// through its own translationY.
			downY = lastY = (int) event.getRawY();
			intercept = false;
			break;

		case MotionEvent.ACTION_MOVE:
			currentY = (int) event.getRawY();

			if (interceptEnabled) {
				// 当前页的列表已滚离顶部时不拦截
				boolean abort = false;
				// If no list is registered for the current page, the gesture is never aborted by
				// list position.
				if (listViews != null) {
					ListView listView = listViews.get(getCurrentPageIndex());
					if (listView != null && listView.getAdapter() != null) {
						if (listView.getChildCount() > 0) {
							// Vetoes when any item other than the first is at the top, or when the
							// first child's top lies more than 49 dp above the list's top padding;
							// e.g. with padding 0 and 49 dp = 147 px, a top of -150 vetoes and a
							// top of -100 does not.
							boolean isFirstItem = listView.getFirstVisiblePosition() > 0 ||
									listView.getChildAt(0).getTop() < (listView.getPaddingTop() - CommonUtil.dpToPx(SokuApp.appContext, 49.0F));
							if (isFirstItem) {
								abort = true;
							}
						}
					}
				}

				if (!abort) {
					// Measures from the previous position, not this event's; e.g. with slop 8 and
					// moves from 100 to 105, 110 and 115, only the move to 115 is taken, and it
					// reports dy 5.
					boolean yMoveEnough = (lastY - downY) >= touchSlop;
					boolean reachTop = ViewHelper.getTranslationY(TopBackLayout.this) < 0f;
					if (yMoveEnough && reachTop) {
						intercept = true;
					} else {
						intercept = false;
					}
				}
			}

			if (intercept) {
				if (scrollListener != null) {
					scrollListener.onScrolled(currentY - lastY);
				}
			}

			// Updated on every move, whether or not it was intercepted.
			lastY = currentY;
			break;
		}

		// A NullPointerException thrown while dispatching to the children is swallowed, and the
		// method then returns false.
		if (!intercept) {
			try {
				return super.dispatchTouchEvent(event);
			} catch (NullPointerException ignored) {
			}
		}
		return intercept;
	}

	private int getCurrentPageIndex() {
		return viewPager != null ? viewPager.getCurrentItem() : 0;
	}

	private ScrollListener scrollListener;

	public final void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public interface ScrollListener {
		void onScrolled(int dy);
	}

}
