/*
 * Measures the grid to its full content height, or its width, instead of the space offered, so it
 * can sit inside a scrolling container without scrolling by itself.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SokuGridView extends GridView {
	protected boolean expandHeight = false;
	protected boolean expandWidth = false;

	public SokuGridView(Context context) {
		super(context);
	}

	public SokuGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SokuGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expandHeight) {
			// AT_MOST with a very large size lets the grid report its full height. The size is
			// shifted right by 2 because a measure spec keeps its mode in the top two bits.
			// expandHeight wins when both flags are set.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else if (expandWidth) {
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(expandSpec, heightMeasureSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/** The grid takes the full height of its rows, for a grid inside a scrolling list. */
	public final void setup() {
		expandHeight = true;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener l) {
		super.setOnItemClickListener(l);
	}
}
