package com.renvomex.videostore.photoedit;

import android.view.MotionEvent;

/**
 * Turns touches into drag, pinch-scale and rotate gestures on the object under the finger.
 * The view (the DragTarget) finds the object, gives its state when a gesture starts and takes
 * the new state on each move.
 */
public class TouchDispatcher<T> {

	/** The view whose objects are moved. */
	public interface DragTarget {
		/** The object under the point, or null. */
		Object hitTest(DragPoint point);

		/** Writes the object's current state into {@code state}. */
		void applyState(Object obj, DragState state);

		/** Applies the new state; false when the object refuses it. */
		boolean applyDrag(Object obj, DragState state, DragPoint point);

		/** The touch point moved (also when no object is held). */
		void onPointMoved(DragPoint point);

		void setMode(int mode);
	}

	/** One touch sample: the first finger, or the middle of two, and their spread. */
	public static class DragPoint {
		private float x, y, dx, dy;
		private int count;

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public void copyFrom(DragPoint other) {
			x = other.x;
			y = other.y;
			dx = other.dx;
			dy = other.dy;
			count = other.count;
		}

		void set(MotionEvent event) {
			int action = event.getActionMasked();
			count = event.getPointerCount() >= 2 && !(action == MotionEvent.ACTION_POINTER_UP
					&& event.getPointerCount() == 2) ? 2 : 1;
			if (count == 2) {
				int up = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
				int firstIndex = up == 0 ? 1 : 0;
				int secondIndex = up == 0 || up == 1 ? 2 : 1;
				dx = event.getX(secondIndex) - event.getX(firstIndex);
				dy = event.getY(secondIndex) - event.getY(firstIndex);
				x = (event.getX(firstIndex) + event.getX(secondIndex)) / 2;
				y = (event.getY(firstIndex) + event.getY(secondIndex)) / 2;
			} else {
				int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0
						&& event.getPointerCount() > 1 ? 1 : 0;
				x = event.getX(index);
				y = event.getY(index);
				dx = dy = 0;
			}
		}

		float spread() {
			return (float) Math.sqrt(dx * dx + dy * dy);
		}

		float angle() {
			return (float) Math.atan2(dy, dx);
		}
	}

	/** Position, scales and angle of an object, with which of them a gesture may change. */
	public static class DragState {
		private float x, y, scale, scaleX, scaleY, angle;
		private boolean uniformScale, xyScale, rotate;

		public void set(float x, float y, boolean uniformScale, float scale, boolean xyScale, float scaleX,
				float scaleY, boolean rotate, float angle) {
			this.x = x;
			this.y = y;
			this.uniformScale = uniformScale;
			this.scale = scale == 0 ? 1 : scale;
			this.xyScale = xyScale;
			this.scaleX = scaleX == 0 ? 1 : scaleX;
			this.scaleY = scaleY == 0 ? 1 : scaleY;
			this.rotate = rotate;
			this.angle = angle;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public float getScale() {
			return scale;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}
	}

	private static final float MIN_SPREAD = 30f;

	private final DragTarget target;
	private final DragPoint point = new DragPoint();
	private final DragPoint startPoint = new DragPoint();
	private final DragState startState = new DragState();
	private final DragState state = new DragState();
	private Object held;

	public TouchDispatcher(DragTarget target) {
		this.target = target;
	}

	public boolean handleTouch(MotionEvent event) {
		point.set(event);
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			held = target.hitTest(point);
			anchor();
		} else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			anchor();
		} else if (action == MotionEvent.ACTION_MOVE && held != null) {
			move();
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			held = null;
		}
		target.onPointMoved(point);
		return true;
	}

	/** A gesture (re)starts from the object's current state and the current fingers. */
	private void anchor() {
		if (held != null) {
			target.applyState(held, startState);
			startPoint.copyFrom(point);
		}
	}

	private void move() {
		float scale = startState.scale, scaleX = startState.scaleX, scaleY = startState.scaleY;
		float angle = startState.angle;
		if (point.count == 2 && startPoint.count == 2 && startPoint.spread() > MIN_SPREAD) {
			float ratio = point.spread() / startPoint.spread();
			if (startState.uniformScale) {
				scale = startState.scale * ratio;
			}
			if (startState.xyScale) {
				if (Math.abs(startPoint.dx) > MIN_SPREAD) {
					scaleX = startState.scaleX * Math.abs(point.dx) / Math.abs(startPoint.dx);
				}
				if (Math.abs(startPoint.dy) > MIN_SPREAD) {
					scaleY = startState.scaleY * Math.abs(point.dy) / Math.abs(startPoint.dy);
				}
			}
			if (startState.rotate) {
				angle = startState.angle + point.angle() - startPoint.angle();
			}
		}
		state.set(startState.x + point.x - startPoint.x, startState.y + point.y - startPoint.y,
				startState.uniformScale, scale, startState.xyScale, scaleX, scaleY, startState.rotate, angle);
		target.applyDrag(held, state, point);
	}
}
