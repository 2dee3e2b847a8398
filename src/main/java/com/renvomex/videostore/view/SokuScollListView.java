/*
 * Extends ListView with a scroll-listener fan-out, a forwarded visible-range callback and a switch
 * that can stop touch handling. The view installs itself as the framework's one scroll listener
 * and replays each scroll event to every listener added through setOnScrollListener; that list is
 * emptied when the view leaves the window. Each constructor attaches a ListScrollTracker, which
 * reports first and last visible positions and scroll direction; these are passed on to
 * scrollCallback when it is set. While touchEnabled is false, touch and intercept calls return
 * false, so the list neither scrolls nor takes gestures from its children.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.fragment.BaseVideoFragment;
import com.renvomex.videostore.fragment.ListScrollTracker;

import java.util.ArrayList;
import java.util.List;

public class SokuScollListView extends ListView implements AbsListView.OnScrollListener {
    private Fragment fragment;
    private SwipeRefreshLayout refreshLayout;
    public BaseVideoFragment.SelectionListener scrollCallback;
    /**
     * Listeners that receive each scroll event in the order they were added; duplicates and the
     * view itself are kept out.
     */
    private List<OnScrollListener> scrollListeners = new ArrayList();
    protected boolean touchEnabled = true;
    /**
     * Posted by setTouchEnabled(true) to switch touch back on after a delay.
     */
    private Runnable enableTouchRunnable = new Runnable() {
        @Override
        public void run() {
            touchEnabled = true;
        }
    };

    private void setupCallback() {
        // Runs from every constructor, so each instance gets its own tracker; while scrollCallback
        // is null the reports are dropped.
        new ListScrollTracker(this, (byte) 0).setCallback(new ListScrollTracker.ScrollCallback() {
            @Override
            public final void onScrolled(int firstVisiblePosition, int lastVisiblePosition, boolean scrollingUp) {
                if (scrollCallback != null) {
                    scrollCallback.onItemChanged(firstVisiblePosition, scrollingUp, lastVisiblePosition);
                }
            }

            @Override
            public final void onIdle() {
            }
        });
    }

    /**
     * A null argument is ignored and the earlier value stays.
     */
    public final void setRefreshLayout(SwipeRefreshLayout refreshLayout2) {
        if (refreshLayout2 != null) {
            refreshLayout = refreshLayout2;
        }
    }

    public final void setFragment(Fragment fragment2) {
        if (fragment2 != null) {
            fragment = fragment2;
        }
    }

    public SokuScollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupCallback();
    }

    public SokuScollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupCallback();
    }

    public SokuScollListView(Context context) {
        super(context);
        setupCallback();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Whatever l is, the framework's listener becomes this view. The loops in the two
        // callbacks below therefore run only after this method has been called at least once, and
        // passing null still installs the view.
        super.setOnScrollListener(this);
        if (l != null && l != this && !this.scrollListeners.contains(l)) {
            this.scrollListeners.add(l);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (OnScrollListener l : this.scrollListeners) {
            l.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (OnScrollListener l : this.scrollListeners) {
            l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.scrollListeners.clear();
    }

    public final void setTouchEnabled(boolean enabled) {
        if (enabled) {
            removeCallbacks(this.enableTouchRunnable);
            // Cancelling first leaves at most one pending re-enable, so repeated calls restart the
            // 1000 ms wait instead of stacking.
            postDelayed(this.enableTouchRunnable, 1000);
            return;
        }
        // Cancelling here stops an earlier enable request from turning touch back on after this
        // disable.
        removeCallbacks(this.enableTouchRunnable);
        this.touchEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.touchEnabled) {
            return false;
        }
        boolean onTouchEvent2;
        try {
            onTouchEvent2 = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException from ListView's own handling is swallowed, and the event
            // is reported as not consumed.
            onTouchEvent2 = false;
        }
        return onTouchEvent2;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.touchEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
