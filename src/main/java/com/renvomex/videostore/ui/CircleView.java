/*
 * Draws a filled circle sized from the view's width, with an optional white ring inside it. The
 * setters change the fill colour or toggle the ring, then request a redraw.
 */
package com.renvomex.videostore.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.renvomex.videostore.service.util.CommonUtil;

public class CircleView extends View {

	private Paint fillPaint;
	private Paint strokePaint;
	private boolean strokeVisible = false;

	public CircleView(Context context) {
		super(context);
		initPaints();
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(Color.WHITE);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The centre x, centre y and radius all come from the width alone, so on a taller view the
		// circle sits at the top and on a wider view its bottom is clipped.
		int centerX = getWidth() / 2;
		canvas.drawCircle(centerX, centerX, centerX, fillPaint);
		if (strokeVisible) {
			int width = CommonUtil.dpToPx(getContext(), 4);
			// The ring is inset 6dp and stroked 4dp wide around that radius; at a 100px width with
			// dpToPx giving 6 and 4, the radius is 50 - 6 = 44 and the stroke covers 42 to 46.
			int radius = centerX - CommonUtil.dpToPx(getContext(), 6);
			strokePaint.setStrokeWidth(width);

			canvas.drawCircle(centerX, centerX, radius, strokePaint);
		}
	}

	public final void setStrokeVisible(boolean strokeVisible) {
		this.strokeVisible = strokeVisible;
		invalidate();
	}

	public final void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}
}
