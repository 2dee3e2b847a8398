/*
 * A FrameLayout that reports height changes to one optional listener; measuring and layout are
 * left to FrameLayout.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CustomFramelayout extends FrameLayout {

	public static interface SizeListener {

		public void onSizeChange(int newHeight, int oldHeight);
	}

	public CustomFramelayout(Context context) {
		super(context);
	}

	public CustomFramelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Runs after a layout that changes the size. Only the new and old heights are passed on, so a
	 * change in width alone still notifies, but with two equal heights.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeListener != null) {
			sizeListener.onSizeChange(h, oldh);
		}
	}

	/**
	 * Replaces any earlier listener; null stops notifications.
	 */
	public void setSizeListener(SizeListener sizeListener) {
		this.sizeListener = sizeListener;
	}

	private SizeListener sizeListener;

}
