/*
 * Draws a horizontal strip of nine colour cells over a nine-patch background, with a nine-patch
 * indicator over the chosen cell, and reports touch selections by index. The host should call
 * setCellSize and setOrigin, then optionally selectDefault, and set a listener before touches
 * arrive, because onTouchEvent calls the listener without a null check. While a finger moves to a
 * new cell, the listener receives the index with finalResult false. On lift it receives true, but
 * only if the index differs from the previous lift. draw must not run after recycle, which nulls
 * both patches.
 */
package com.renvomex.videostore.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvomex.videostore.R;
import com.renvomex.videostore.service.util.CommonUtil;

public class ColorView extends View {

	/**
	 * The position in this array is the index passed to the listener.
	 */
	public static final String[] colors = new String[] { "#ffffff", "#f4dc11",
			"#f8852f", "#fe401c", "#ff4374", "#d265ff", "#37b2ff", "#5bf5ff",
			"#5bff82" };

	private int startX;
	private int centerY;

	private int indicatorX;// 选中后指示层左上角的x坐标
	/**
	 * Cell last under the finger; it stops repeat callbacks while the finger stays in one cell.
	 */
	private int lastIndex;
	private int selectedIndex;
	/**
	 * Index at the previous ACTION_UP; a lift sends a final callback only when the index differs
	 * from this.
	 */
	private int lastSelectedIndex;

	private int cellWidth;
	private int cellHeight;

	private Bitmap selectedBitmap;
	private Bitmap backgroundBitmap;
	private NinePatch backgroundPatch;
	private NinePatch selectedPatch;
	private Paint strokePaint;
	private Paint fillPaint;

	private ColorListener listener;
	private Context context;

	public ColorView(Context context) {
		super(context);
		init(context);
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

	}

	private void init(Context context) {
		this.context = context;
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeWidth(5);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(2);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.BLUE);

		selectedBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.modify_color_selected);
		selectedPatch = new NinePatch(selectedBitmap,
				selectedBitmap.getNinePatchChunk(), null);
		backgroundBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.modify_bottom_background);
		backgroundPatch = new NinePatch(backgroundBitmap,
				backgroundBitmap.getNinePatchChunk(), null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The hit area runs from startX across one cell more than there are colours, and 10dp
		// above and below the cells. Example: startX 20 and cellWidth 40 accept x from 20 to 420.
		// An x of 410 gives 390 / 40 = 9, which is clamped to 8. A cellWidth of 0 would throw
		// ArithmeticException here.
		if (event.getX() >= startX
				&& event.getX() <= startX + cellWidth * (colors.length + 1)
				&& event.getY() >= (centerY - CommonUtil.dpToPx(context, 10))
				&& event.getY() <= (centerY + cellHeight + CommonUtil.dpToPx(
						context, 10))) {
			selectedIndex = (int) (event.getX() - startX) / cellWidth;
			if (selectedIndex >= colors.length) {
				selectedIndex = colors.length - 1;
			}
			if (selectedIndex != lastIndex) {
				listener.onColorSelected(selectedIndex, false);
				// The indicator starts 6px left of its cell; draw widens it by 12px, so it
				// overhangs the cell by 6px on each side.
				indicatorX = startX + selectedIndex * cellWidth - 6;
				postInvalidate();
				lastIndex = selectedIndex;
			}
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			if (lastSelectedIndex != selectedIndex) {
				listener.onColorSelected(selectedIndex, true);
			}
			lastSelectedIndex = selectedIndex;
			break;
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// The background spans from x 0 to the end of the extra cell and reaches 10dp beyond the
		// cells vertically, the same box that onTouchEvent accepts.
		backgroundPatch.draw(canvas, new Rect(0,
				centerY - CommonUtil.dpToPx(context, 10), startX + cellWidth
						* (colors.length + 1), centerY + cellHeight
						+ CommonUtil.dpToPx(context, 10)));
		drawColorCells(canvas);
		selectedPatch.draw(canvas, new Rect(indicatorX, centerY - 6,
				indicatorX + 12 + cellWidth, centerY + 6 + cellHeight));
	}

	private void drawColorCells(Canvas canvas) {

		int xStart = startX;
		int yStart = centerY;
		Rect rect = null;
		for (int i = 0; i < colors.length; i++) {
			fillPaint.setColor(Color.parseColor(colors[i]));
			canvas.save();
			rect = new Rect(xStart + cellWidth * i, yStart, xStart + cellWidth
					* (i + 1), yStart + cellHeight);
			canvas.drawRect(rect, fillPaint);
			canvas.restore();
		}
	}

	public final void recycle() {
		if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
			selectedBitmap.recycle();
			selectedBitmap = null;
		}
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		selectedPatch = null;
		backgroundPatch = null;
	}

	public final void setCellSize(int widht, int height) {
		cellWidth = widht;
		cellHeight = height;
	}

	/**
	 * Also moves the indicator back to the first cell, so any earlier selectDefault offset is
	 * lost.
	 */
	public final void setOrigin(int x, int y) {
		indicatorX = x - 6;
		startX = x;
		centerY = y;
	}

	/**
	 * Adds to indicatorX rather than setting it, so it belongs once after setOrigin and
	 * setCellSize. Example: origin x 20 and cellWidth 40 give an indicatorX of 14 + 40 = 54. No
	 * listener callback is made.
	 */
	public final void selectDefault() {
		if (1 < colors.length) {
			selectedIndex = 1;
		} else {
			selectedIndex = 0;
		}
		indicatorX += selectedIndex * cellWidth;
		lastIndex = selectedIndex;
		lastSelectedIndex = selectedIndex;
	}

	public final void setOnColorChangeListener(ColorListener l) {
		this.listener = l;
	}

	public interface ColorListener {
		public void onColorSelected(int index, boolean finalResult);
	}
}
