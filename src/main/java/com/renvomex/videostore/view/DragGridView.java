package com.renvomex.videostore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * A grid whose cells can be long-pressed and dragged to another place. The adapter moves its
 * items; the dragged cell is hidden and its picture follows the finger.
 */
public class DragGridView extends SokuGridView {

	/** Implemented by the adapter of a DragGridView. */
	public interface DragAdapter {
		void moveChannel(int from, int to);

		void setHiddenPosition(int position);

		void removeChannel(int position);
	}

	private boolean dragEnabled;
	private boolean firstLocked;
	private int dragPosition = INVALID_POSITION;
	private Bitmap dragImage;
	private float touchX;
	private float touchY;
	private int offsetX;
	private int offsetY;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	/** The first cell can be neither dragged nor displaced. */
	public final void lockFirstItem() {
		firstLocked = true;
	}

	public final void enableDrag() {
		dragEnabled = true;
	}

	public final void disableDrag() {
		dragEnabled = false;
	}

	/** The grid takes the full height of its rows, so it can sit in a scrolling page. */
	public final void fitContentHeight() {
		expandHeight = true;
		requestLayout();
	}

	public final boolean isLocked(int position) {
		return firstLocked && position == 0;
	}

	public final void removeItem(int position) {
		dragAdapter().removeChannel(position);
	}

	private DragAdapter dragAdapter() {
		return (DragAdapter) getAdapter();
	}

	private boolean startDrag(View view, int position) {
		if (!dragEnabled || isLocked(position) || !(getAdapter() instanceof DragAdapter)) {
			return false;
		}
		dragImage = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragImage));
		offsetX = (int) touchX - view.getLeft();
		offsetY = (int) touchY - view.getTop();
		dragPosition = position;
		dragAdapter().setHiddenPosition(position);
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		touchX = ev.getX();
		touchY = ev.getY();
		return dragPosition != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touchX = ev.getX();
		touchY = ev.getY();
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition((int) touchX, (int) touchY);
				if (position != INVALID_POSITION && position != dragPosition && !isLocked(position)) {
					dragAdapter().moveChannel(dragPosition, position);
					dragPosition = position;
					dragAdapter().setHiddenPosition(position);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragPosition = INVALID_POSITION;
				dragImage = null;
				dragAdapter().setHiddenPosition(INVALID_POSITION);
				// Ends the long press in the grid itself.
				super.onTouchEvent(ev);
				break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragImage != null) {
			canvas.drawBitmap(dragImage, touchX - offsetX, touchY - offsetY, null);
		}
	}
}
