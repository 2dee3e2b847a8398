/*
 * Turns WebView scroll activity into messages for an attached Handler. Scroll-state changes from
 * an AbsListView and scroll changes from the ViewTreeObserver both lead here. Each time, the
 * vertical scroll offset is divided by the scaled content height, truncated to an int and sent as
 * arg1.
 */
package com.zalmefen.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AbsListView;

public class ScrollableWebView extends WebView 
implements ViewTreeObserver.OnScrollChangedListener, AbsListView.OnScrollListener {

	/**
	 * Receives every scroll message and is never assigned in this class, so it must be set before
	 * either callback runs.
	 */
	Handler handler;

	public ScrollableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Message msg = new Message();
		int scroll = 0;

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			switch (scrollState) {
			case SCROLL_STATE_FLING:
				// flinging
				scroll = (int)(getScrollY()/ (getContentHeight()*getScaleY()));
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				// touch screen for scrolling
				scroll = (int)(getScrollY()/(getContentHeight()*getScaleY()));
				break;
			// Idle and unknown states fall through with scroll still 0, so a 0 is still sent.
			case SCROLL_STATE_IDLE:
				// normal state
				break;
			default:
				break;
			}
		}

		msg.arg1 = scroll ;
		handler.sendMessage(msg);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	@Override
	public void onScrollChanged() {

		Message msg = new Message();
		int scroll = 0;

		// getScaleY needs Honeycomb, so older devices always send 0.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			// scroll position relative to the scaled content height
			scroll = (int)(getScrollY()/(getContentHeight()* getScaleY()));
		}

		msg.arg1 = scroll ;
		handler.sendMessage(msg);
		Log.e("MSG", "Send_2");

	}

}
