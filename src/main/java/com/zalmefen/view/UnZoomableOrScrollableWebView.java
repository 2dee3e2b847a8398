/*
 * Keeps a WebView from zooming on double tap, and lets through only touches whose acting pointer
 * has id 0. A GestureDetector listener records when a double tap happens in two atomic fields.
 * onTouchEvent reads them and swallows all touches until the system double-tap timeout has passed.
 * Later events go to WebView again, and any exception it throws is logged.
 */
package com.zalmefen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class UnZoomableOrScrollableWebView extends WebView {

	protected GestureDetector gestureDetector;
    /**
     * Shared by the listener, which sets it, and onTouchEvent, which reads and clears it.
     */
    private AtomicBoolean doubleTapped = new AtomicBoolean(false);
    private AtomicLong doubleTapTime = new AtomicLong(0);
	
	public UnZoomableOrScrollableWebView(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new DoubleTapListener());
	}

	public UnZoomableOrScrollableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new DoubleTapListener());
	}

	public UnZoomableOrScrollableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(context, new DoubleTapListener());
	}

    @Override
	public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;
        
        // Events from any other pointer skip both the detector and WebView and return true, so a
        // second finger never reaches WebView.
        if (ev.getPointerId(ev.getActionIndex())==0) {
            // Feeding the detector first means a double tap found in this very event already
            // blocks it below.
            gestureDetector.onTouchEvent(ev);

            if (doubleTapped.get()) {
                // With a 300 ms timeout, an event 200 ms after the last double-tap event is
                // swallowed; at 400 ms the flag is cleared and the event reaches WebView.
                if (System.currentTimeMillis() - doubleTapTime.get() <= ViewConfiguration.getDoubleTapTimeout()) {
                    // Swallow touches within the double-tap timeout so the web view does not zoom.
                    return true;
                } else {
                    doubleTapped.set(false);
                }
            }
            
            // If WebView throws, handled stays true, so the event still counts as consumed.
            try {
                handled = super.onTouchEvent(ev);
            } catch (Throwable t) {
                if(t.getMessage() != null)
                    Log.e("UnZoomableOrScrollableWebView", t.getMessage());
                else
                    Log.e("UnZoomableOrScrollableWebView", "Some versions of the OS get messed up when they aren't able to process all onTouch events!");
            }
        }
        
        return handled;
    }
	
	private final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public final boolean onDoubleTap(final MotionEvent e) {
            doubleTapped.set(true);
            doubleTapTime.set(System.currentTimeMillis());
	        return true;
	    }
	    
	    @Override
	    public final boolean onDoubleTapEvent(final MotionEvent e) {
            // This fires on the down, moves and up of the second tap, so the time window is
            // measured from the latest of them.
            doubleTapped.set(true);
            doubleTapTime.set(System.currentTimeMillis());
	        return true;
	    }
	    
	    @Override
	    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
	            final float distanceY) {
	        // The detector's result is ignored in onTouchEvent, so this return value has no effect
	        // there.
	        return false;
	    }
	}
	
}
