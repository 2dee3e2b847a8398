/*
 * Wraps ViewPager with a touch switch: while touchEnabled is false, touch and intercept calls
 * return false, so paging gestures are ignored. setTouchEnabled(false) takes effect at once, while
 * setTouchEnabled(true) only restores touch 1000 ms later through a posted runnable.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SokuViewPager extends ViewPager {
    protected boolean touchEnabled = true;
    private Runnable enableTouchRunnable = new Runnable() {
        @Override
        public void run() {
            touchEnabled = true;
        }
    };

    public SokuViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SokuViewPager(Context context) {
        super(context);
    }

    public final void setTouchEnabled(boolean enabled) {
        if (enabled) {
            removeCallbacks(this.enableTouchRunnable);
            // Removing any pending runnable first means repeated enables restart the delay; the
            // flag itself is set by the runnable, not here.
            postDelayed(this.enableTouchRunnable, 1000);
            return;
        }
        removeCallbacks(this.enableTouchRunnable);
        this.touchEnabled = enabled;
    }

    @Override
    public PagerAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    public int getChildCount() {
        return super.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return super.getChildAt(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!this.touchEnabled) {
            return false;
        }
        boolean onTouchEvent;
        try {
            // An IllegalArgumentException or ArrayIndexOutOfBoundsException thrown by the pager's
            // own handling is swallowed, and the event is then reported as not consumed.
            onTouchEvent = super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            onTouchEvent = false;
        } catch (ArrayIndexOutOfBoundsException e2) {
            onTouchEvent = false;
        }
        return onTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!this.touchEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
