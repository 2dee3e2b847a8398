/*
 * A ViewPager that takes every touch for itself and also feeds the events it handles to a
 * GestureDetector, with the pager as the detector's listener. Both constructors build the
 * detector, so it exists before any touch arrives. onTouchEvent passes each event to the detector
 * first and then to the normal paging logic, so swipes still page. Only single taps get an answer
 * from the listener.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ChildViewPager extends ViewPager implements GestureDetector.OnGestureListener {

	/**
	 * Gesture detector bound to this pager as its listener; created in both constructors.
	 */
	private GestureDetector tapListener;
	private TapListener tapListener2;

	public ChildViewPager(Context context) {
		super(context);
		initGestureDetector(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestureDetector(context);
	}

	private void initGestureDetector(Context context) {
		tapListener = new GestureDetector(context, this);
	}

	// Intercepts every touch event, so child views never receive them
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		tapListener.onTouchEvent(event);
		// The detector's result is ignored; the super call alone decides whether the pager
		// consumes the event.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (tapListener2 != null) {
			getCurrentItem();
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public interface TapListener {

	}
}
