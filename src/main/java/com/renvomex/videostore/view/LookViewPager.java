/*
 * A pager that takes over the touch stream for a clearly horizontal drag and leaves other gestures
 * to the inherited interception logic.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * viewpager，重写onInterceptTouchEvent
 */
public class LookViewPager extends SokuViewPager {

    /**
     * Position of the last ACTION_DOWN, the origin for the drag distances.
     */
    private float downX;
    private float downY;
    private int touchSlop;

    public LookViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public LookViewPager(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With touchEnabled false the pager never intercepts, so children get every event and
        // swipes do not page.
        if(!touchEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                int diffX = (int) Math.abs(moveX - downX);
                int diffY = (int) Math.abs(moveY - downY);
                // Example with a 16 px slop: a move of 20 px across and 5 px down is taken; 20
                // across and 18 down is left to the inherited check. Distances are cut to whole
                // pixels.
                if (diffX > touchSlop && diffY < touchSlop) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

}
