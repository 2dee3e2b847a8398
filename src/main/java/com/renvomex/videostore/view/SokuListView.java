/*
 * Once expand is called, the list measures to the full height of its rows; an index error during
 * touch handling is treated as an unhandled event.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class SokuListView extends ListView{
	protected boolean expanded = false;
	
	public SokuListView(Context context) {
		super(context);
	}
	
	public SokuListView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public SokuListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	/**
	 * One-way: nothing turns expansion off, and requestLayout applies the new measuring straight
	 * away.
	 */
	public final void expand(){
		if(true == expanded) return;
		expanded = true;
		requestLayout();
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(expanded){
			// The large AT_MOST height, shifted right by 2 to leave the mode bits free, lets the
			// list report the height of all its rows.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // An IndexOutOfBoundsException from the base touch handling is caught and the event
        // reported as not consumed.
        try {
            return super.onTouchEvent(event);
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }
}
