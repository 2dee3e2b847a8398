/*
 * Draws the image through baseMatrix, which fits the drawable centred in the padded view, followed
 * by suppMatrix, which holds the user's zoom and pan. Both detectors see every touch and edit
 * suppMatrix. Each edit goes through apply, which pulls the photo back into view and sets the
 * combined matrix on the view. update rebuilds baseMatrix and clears suppMatrix, so it has to run
 * again after every drawable or size change.
 */
package com.renvomex.videostore.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch-zoom, pan and double-tap zoom for an ImageView; a single tap goes to a PhotoTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/** A single tap on the photo. */
	public interface PhotoTapListener {
		void onPhotoTap();
	}

	/**
	 * Pinch zoom is held between 1 (fitted) and this.
	 */
	private static final float MAX_SCALE = 3.0f;
	private static final float DOUBLE_TAP_SCALE = 2.0f;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch buffer that getScale refills on each call.
	 */
	private final float[] values = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private PhotoTapListener photoTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Panning is allowed only when zoomed; at the fitted size apply would centre the
				// photo again anyway.
				if (getScale() > 1.0f) {
					suppMatrix.postTranslate(-dx, -dy);
					apply();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles the zoom. From 1.6 the factor is 1/1.6 = 0.625, back to
				// fitted; from 1 it is 2/1 = 2, about the tapped point.
				float target = getScale() > 1.0f ? 1.0f : DOUBLE_TAP_SCALE;
				float factor = target / getScale();
				suppMatrix.postScale(factor, factor, e.getX(), e.getY());
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener != null) {
					photoTapListener.onPhotoTap();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the factor so the result stays within 1 to MAX_SCALE. At scale 2.5 a raw
				// 1.5 becomes 3/2.5 = 1.2, ending at 3. At scale 1 a raw 0.8 becomes 1.
				factor = Math.max(1.0f / scale, Math.min(factor, MAX_SCALE / scale));
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(PhotoTapListener listener) {
		photoTapListener = listener;
	}

	/** The zoom over the fitted size (1 = fitted). */
	public float getScale() {
		suppMatrix.getValues(values);
		// suppMatrix only ever gets uniform postScale and postTranslate calls, so MSCALE_X alone
		// gives the zoom.
		return values[Matrix.MSCALE_X];
	}

	/** Fits the drawable into the view again and drops the zoom. */
	public void update() {
		Drawable drawable = imageView.getDrawable();
		int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		// Without a drawable or a laid-out size, baseMatrix stays identity.
		if (drawable != null && width > 0 && height > 0 && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** Keeps the photo on screen (centred where it is smaller than the view) and shows it. */
	private void apply() {
		Drawable drawable = imageView.getDrawable();
		drawMatrix.set(baseMatrix);
		// postConcat applies suppMatrix after baseMatrix, in view coordinates. This is why the
		// focus and tap points from events can be used directly.
		drawMatrix.postConcat(suppMatrix);
		if (drawable != null) {
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
			float height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
			float dx = offset(rect.left, rect.right, width);
			float dy = offset(rect.top, rect.bottom, height);
			// The correction also goes into suppMatrix, so the next gesture starts from the
			// clamped position and not the overshoot.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(drawMatrix);
	}

	private static float offset(float start, float end, float size) {
		if (end - start <= size) {
			// A side that fits is centred. A 300-wide image at left 20 in a 400-wide view moves
			// (400-300)/2 - 20 = 30.
			return (size - (end - start)) / 2 - start;
		}
		// A side larger than the view is pulled back so no gap shows: a left gap of 10 gives -10,
		// and a right edge short of the view is pushed out to it.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (v.getParent() != null) {
			// a zoomed photo pans; at the fitted size the pager behind it may swipe
			v.getParent().requestDisallowInterceptTouchEvent(getScale() > 1.0f || event.getPointerCount() > 1);
		}
		// Every touch is consumed, so the view's own click handling never runs; taps reach the
		// listener only through the detector.
		return true;
	}
}
