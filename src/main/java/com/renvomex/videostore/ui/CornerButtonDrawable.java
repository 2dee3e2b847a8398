/*
 * A StateListDrawable subclass holding a nested Shape that fills its whole bounds as a rounded
 * rectangle in one fixed colour.
 */
package com.renvomex.videostore.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;

public final class CornerButtonDrawable extends StateListDrawable {

	private static class CornerButtonShape extends Shape {

		private int mColor = 0;

		public CornerButtonShape(int color) {
			mColor = color;
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {
			paint.setColor(mColor);
			RectF srcR = new RectF(0, 0, getWidth(), getHeight());
			// The radius is 6 raw pixels with no dp conversion, and the colour set above replaces
			// whatever colour the caller's paint carried.
			canvas.drawRoundRect(srcR, 6.0f, 6.0f, paint);
		}

		@Override
		protected void onResize(float width, float height) {
			super.onResize(width, height);
		}
	}

}
