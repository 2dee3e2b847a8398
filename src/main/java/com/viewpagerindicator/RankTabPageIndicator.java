/*
 * Gives each tab of a TabPageIndicator horizontal margins: 10dp at the outer ends and 14dp between
 * tabs.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvomex.videostore.service.util.CommonUtil;

public class RankTabPageIndicator extends TabPageIndicator {
	private int outerMargin, innerMargin, endMargin;

	public RankTabPageIndicator(Context context) {
		this(context, null);
	}

	public RankTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		outerMargin = CommonUtil.dpToPx(getContext(), 10.0F);
		endMargin = outerMargin;
		innerMargin = CommonUtil.dpToPx(getContext(), 14.0F);
		a();
	}

	@Override
	protected final void a(int position, LinearLayout.LayoutParams params) {
		if (position == 0) {
			params.leftMargin = outerMargin;
			params.rightMargin = innerMargin;
		} else if (position == b() - 1) {
			params.leftMargin = innerMargin;
			params.rightMargin = endMargin;
		} else {
			params.leftMargin = params.rightMargin = innerMargin;
		}
	}
}
