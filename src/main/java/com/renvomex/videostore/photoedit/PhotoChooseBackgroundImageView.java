/*
 * Shows one photo behind a fixed crop frame and lets the user drag, pinch and rotate it through
 * TouchDispatcher, whose callbacks hitTest, applyState and applyDrag route each gesture into the
 * inner ImageLayer. setImage must run before setViewSize, because setViewSize records the frame
 * edges and builds a reference bitmap from the loaded image. onDraw paints the layer and then
 * translucent strips outside the frame. When mode is 1, each draw eases the layer's edges toward
 * the frame or the reference size and calls invalidate, so the view keeps redrawing frame after
 * frame.
 */
package com.renvomex.videostore.photoedit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.util.CommonUtil;

public class PhotoChooseBackgroundImageView extends View implements
		TouchDispatcher.DragTarget {
	private Context context;
	/**
	 * Receives every touch event from onTouchEvent and calls back into this view as its drag
	 * target.
	 */
	private TouchDispatcher<ImageLayer> gestureController = new TouchDispatcher<ImageLayer>(
			this);
	/**
	 * Copy of the latest touch point, refreshed in applyDrag and onPointMoved before each
	 * invalidate.
	 */
	private TouchDispatcher.DragPoint gestureInput = new TouchDispatcher.DragPoint();

	/**
	 * The only layer; hitTest, applyState and draw all act on this one instance.
	 */
	private ImageLayer imageLayer;
	// bit 1: rotation allowed, bit 2: separate x/y scaling
	private int touchFlags = 1;

	private Paint borderPaint = new Paint();
	private int borderWidth = 5;

	/**
	 * Left and top of the crop frame; the first setViewSize sets them to 0 and nothing shown
	 * changes them afterwards.
	 */
	private int imageLeft;
	private int imageTop;

	// 如果图片在操作过程中要靠近背景的边界了，就要贴到边界上
	private int viewWidth;
	/**
	 * viewWidth and viewHeight are used as the frame's right and bottom coordinates, not only as
	 * sizes; with imageLeft and imageTop at 0 the two meanings coincide.
	 */
	private int viewHeight;

	/**
	 * Makes setViewSize record the frame only on its first call; later calls keep the first size
	 * but still rebuild scaledBitmap.
	 */
	private boolean initialized;

	private int scrollX;
	private int scrollY;
	private Paint maskPaint = new Paint();
	
	private Paint overlayPaint = new Paint();//图片周围四块覆盖层画笔对象
	
	private int stepDivisor = 20;
	private int stepX;
	private int stepY;
	/**
	 * Divisor for the mode-1 easing: each frame an edge moves 1/damping of its remaining distance,
	 * so with 5 a gap of 100 px shrinks to 80, then 64, and so on.
	 */
	private int damping = 5;
	/**
	 * Size reference for the mode-1 snap-back, built in setViewSize.
	 */
	private Bitmap scaledBitmap;

	/**
	 * Set through setMode; only the value 1 turns on the easing in ImageLayer.draw.
	 */
	private int mode;

	public PhotoChooseBackgroundImageView(Context context) {
		this(context, null);
	}

	public PhotoChooseBackgroundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors end here, so every instance gets the layer and the paints set up
	 * below.
	 */
	public PhotoChooseBackgroundImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		context.getResources();

		imageLayer = new ImageLayer();
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);

		maskPaint.setColor(Color.parseColor("#0d0d0e"));
		maskPaint.setStrokeWidth(10);
		maskPaint.setStyle(Paint.Style.FILL);
		maskPaint.setAntiAlias(true);
		
		overlayPaint.setColor(getResources().getColor(R.color.photo_translucent));
		overlayPaint.setStrokeWidth(10);
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setAntiAlias(true);
	}

	/**
	 * Hands the bitmap and frame size to the layer; the first load centres the image, later loads
	 * keep the current position and scale.
	 */
	public final void setImage(Context ctx, Bitmap bitmap, int newWidth, int newHeight) {
		Resources resources = ctx.getResources();
		imageLayer.load(resources, bitmap, newWidth, newHeight);
	}

	/**
	 * Paints the layer first so the four strips, given in screen coordinates, cover whatever of it
	 * lies outside the frame. With imageLeft and imageTop at 0 the top and left strips are empty,
	 * leaving the strip right of viewWidth and the one below viewHeight.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		imageLayer.draw(canvas);
		Rect topRect = new Rect(0, 0,
				CommonUtil.getScreenWidth(SokuApp.appContext), imageTop);
		Rect leftRect = new Rect(0, imageTop, imageLeft, viewHeight);
		Rect rightRect = new Rect(viewWidth, imageTop,
				CommonUtil.getScreenWidth(SokuApp.appContext), viewHeight);
		Rect bottomRect = new Rect(0, viewHeight,
				CommonUtil.getScreenWidth(SokuApp.appContext),
				CommonUtil.getScreenHeight(SokuApp.appContext));
		canvas.save();
		canvas.drawRect(topRect, overlayPaint);
		canvas.drawRect(leftRect, overlayPaint);
		canvas.drawRect(rightRect, overlayPaint);
		canvas.drawRect(bottomRect, overlayPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getX();
		event.getY();
		event.getAction();
		// The dispatcher's result is returned as this view's consumed flag.
		return gestureController.handleTouch(event);
	}

	@Override
	public final Object hitTest(TouchDispatcher.DragPoint input) {
		float x = input.getX();
		float y = input.getY();
		if (this.imageLayer.containsPoint(x, y)) {
			return this.imageLayer;
		} else {
			return null;
		}
	}

	@Override
	public final void applyState(Object target, TouchDispatcher.DragState state) {
		ImageLayer imageLayer = (ImageLayer) target;
		state.set(imageLayer.getPosX(), imageLayer.getPosY(),
				(touchFlags & 2) == 0,
				(imageLayer.getScaleX() + imageLayer.getScaleY()) / 2f,
				(touchFlags & 2) != 0,
				imageLayer.getScaleX(), imageLayer.getScaleY(),
				(touchFlags & 1) != 0,
				imageLayer.getRotation());
	}

	@Override
	public final boolean applyDrag(Object target,
			TouchDispatcher.DragState state,
			TouchDispatcher.DragPoint input) {
		ImageLayer imageLayer = (ImageLayer) target;

		gestureInput.copyFrom(input);

		// invalidate only runs when the layer accepted the move, so a refused gesture leaves the
		// screen as it was.
		boolean accepted = imageLayer.applyGesture(state);
		if (accepted)
			invalidate(); // update gesture input display

		return accepted;
	}

	@Override
	public final void onPointMoved(TouchDispatcher.DragPoint gestureInput) {
		this.gestureInput.copyFrom(gestureInput);
		invalidate(); // update gesture input display
	}

	/**
	 * Must follow setImage, because it scales the bitmap that load stored in the layer.
	 */
	public final void setViewSize(int w, int h) {
		if (!initialized) {
			initialized = true;
			imageLeft = 0;
			imageTop = 0;
			viewWidth = w;
			viewHeight = h;
		}

		scrollX = 0;
		scrollY = 0;

		stepX = Math.abs((scrollX - imageLeft)) / stepDivisor;
		stepY = Math.abs((scrollY - imageTop)) / stepDivisor;

		if (stepX > 0 && stepX <= 0)
			stepX = 1;
		if (stepY > 0 && stepY <= 0)
			stepY = 1;

		// After scaling to height h, a result narrower than w is scaled again to width w; e.g. a
		// 900-wide result in a 1080-wide frame is rescaled to width 1080.
		scaledBitmap = PhotoEditUtil.scaleToHeight(imageLayer.bitmap, h + 0);
		if (scaledBitmap.getWidth() < w + 0)
			scaledBitmap = PhotoEditUtil.scaleToWidthPx(scaledBitmap, w + 0);
		invalidate();
	}

	@Override
	public final void setMode(int mode) {

		this.mode = mode;
	}

	/**
	 * Holds the drawable and its current rectangle; posX, posY and the scales feed the gesture
	 * state, while left, top, right and bottom decide hit testing, the cover check and where the
	 * drawable is drawn.
	 */
	final class ImageLayer {
		private Drawable drawable;

		/**
		 * Base size of the drawable; draw in mode 1 overwrites these while easing, so later
		 * gestures multiply their scale against the new values.
		 */
		private int drawableWidth;
		private int drawableHeight;

		/**
		 * Top-left corner as reported to the dispatcher; draw sets it back to left and top
		 * whenever it moves the edges.
		 */
		private float posX;
		private float posY;

		private float scaleX = 1;
		private float scaleY = 1;
		private float rotation;

		/**
		 * Current drawn rectangle in view coordinates, without rotation.
		 */
		private float left;
		private float top;
		private float right;
		private float bottom;

		private Bitmap bitmap;
		private int bitmapWidth;
		private int bitmapHeight;

		private int targetWidth;
		private int targetHeight;

		private Bitmap fittedBitmap;

		private float offsetX;
		private float offsetY;

		private boolean settled;

		/**
		 * Only the first load centres the image; reloads reuse posX, posY and the current scales.
		 */
		private boolean firstLoad = true;

		/**
		 * Passing force true skips the cover check, so a load places the image even when it does
		 * not yet cover the frame; rotation is reset to 0.
		 */
		public void load(Resources resources, Bitmap bitmap, int viewWidth,
				int viewHeight) {
			this.bitmap = bitmap;

			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();

			this.targetWidth = viewWidth;
			this.targetHeight = viewHeight;
			fittedBitmap = PhotoEditUtil.scaleToHeight(bitmap, viewHeight);
			drawable = new BitmapDrawable(resources, fittedBitmap);

			drawableWidth = drawable.getIntrinsicWidth();
			drawableHeight = drawable.getIntrinsicHeight();

			float scaleX, scaleY;
			if (firstLoad) {
				// Centres the fitted bitmap; the int subtraction and division truncate toward
				// zero, e.g. a 1440-wide fit in a 1080 view gives (1080-1440)/2 = -180.
				offsetX = (viewWidth - fittedBitmap.getWidth()) / 2;
				offsetY = (viewHeight - fittedBitmap.getHeight()) / 2;

				scaleX = scaleY = 1;
				firstLoad = false;
			} else {
				offsetX = posX;
				offsetY = posY;
				scaleX = this.scaleX;
				scaleY = this.scaleY;
			}

			applyTransform(offsetX, offsetY, scaleX, scaleY, 0, true);
		}

		/**
		 * With bit 2 of touchFlags clear both axes take the one uniform scale, keeping the aspect
		 * ratio.
		 */
		public boolean applyGesture(TouchDispatcher.DragState gestureState) {
			float x = gestureState.getX();
			float y = gestureState.getY();
			float sx = (touchFlags & 2) != 0 ? gestureState
					.getScaleX() : gestureState.getScale();
			float sy = (touchFlags & 2) != 0 ? gestureState
					.getScaleY() : gestureState.getScale();
			float r = gestureState.getAngle();
			return applyTransform(x, y, sx, sy, r, false);
		}

		/**
		 * New edges are x and y plus the drawable size times the scales. Unless forced, a move is
		 * refused when the layer's edges fail to cover the frame within a 10 dp margin on any
		 * side; the test reads the edges as they are now, before the new ones are applied.
		 */
		private boolean applyTransform(float x, float y, float sx, float sy,
				float r, boolean force) {
			float newScaledWidth = drawableWidth * sx;
			float newScaledHeight = drawableHeight * sy;

			float newLeft = x;
			float newTop = y;
			float newRight = newLeft + newScaledWidth;
			float newBottom = newTop + newScaledHeight;

			if (!force) {

				int padding = CommonUtil.dpToPx(SokuApp.appContext, 10);
				if (!((int) imageLayer.left <= imageLeft + padding
						&& (int) imageLayer.right + padding >= viewWidth
						&& (int) imageLayer.top <= imageTop + padding && padding
						+ (int) imageLayer.bottom >= viewHeight)) {
					return false;
				}

			}

			// Scale is capped at 3.6 per axis: a value above it stores 3.6 for that axis and
			// returns false without moving the edges, and when sx is over the cap scaleY is left
			// untouched. Position, rotation and edges are committed only when both axes are within
			// range.
			if (sx > 3.6f) {
				this.scaleX = 3.6f;
			} else {
				this.scaleX = sx;
				if (sy > 3.6f) {
					this.scaleY = 3.6f;
				} else {
					this.scaleY = sy;

					this.posX = x;
					this.posY = y;
					this.rotation = r;

					left = newLeft;
					top = newTop;
					right = newRight;
					bottom = newBottom;

					return true;
				}
			}

			return false;
		}

		/**
		 * Edges count as inside, and rotation is not taken into account.
		 */
		public boolean containsPoint(float x, float y) {
			return x >= left && x <= right && y >= top && y <= bottom;
		}

		/**
		 * In mode 1 the layer is eased before drawing, and every mode-1 path ends in invalidate,
		 * so drawing repeats for as long as mode stays 1.
		 */
		public void draw(Canvas canvas) {
			float dx;
			float dy;
			float ax;
			float ay;
			float v;
			canvas.save();

			if (imageLeft != 0 || viewWidth != 0 || imageTop != 0
					|| viewHeight != 0 || imageLayer.left != 0
					|| imageLayer.top != 0 || imageLayer.right != 0
					|| imageLayer.bottom != 0) {
				CommonUtil.dpToPx(SokuApp.appContext, 10);
			}
			// The four flags hold isPointInRect's answer for each frame corner against the current
			// image rectangle; which flags are false picks the case below.
			if (mode == 1) {
				Rect imageRect;
				imageRect = new Rect((int) imageLayer.left,
						(int) imageLayer.top, (int) imageLayer.right,
						(int) imageLayer.bottom);

				boolean topLeftInBackground = PhotoEditUtil.isPointInRect(
						imageRect, imageLeft, imageTop);
				boolean bottomLeftInBackground = PhotoEditUtil.isPointInRect(
						imageRect, imageLeft, viewHeight);
				boolean topRightInBackground = PhotoEditUtil.isPointInRect(
						imageRect, viewWidth, imageTop);
				boolean bottomRightInBackground = PhotoEditUtil.isPointInRect(
						imageRect, viewWidth, viewHeight);

				if (!topLeftInBackground && !bottomLeftInBackground
						&& !topRightInBackground && !bottomRightInBackground) {
					// Image spans the frame's width: v is the factor that makes the drawable as
					// tall as the frame, e.g. frame height 1920 over drawableHeight 1600 gives
					// 1.2. Left eases toward the position that centres the scaled width on the
					// screen and top toward imageTop; both drawable sizes are then multiplied by
					// v, so on the next frame v is about 1.
					if ((int) imageLayer.left <= imageLeft
							&& (int) imageLayer.right >= viewWidth) {
						v = (float) (viewHeight - imageTop)
								/ (float) drawableHeight;
						ax = (imageLayer.left - (CommonUtil
								.getScreenWidth(SokuApp.appContext) - drawableWidth
								* v) / 2)
								/ damping;
						ay = (imageLayer.top - imageTop) / damping;
						if (imageLayer.left != (CommonUtil
								.getScreenWidth(SokuApp.appContext) - drawableWidth
								* v) / 2) {
							imageLayer.left -= ax;
							imageLayer.right += ax;
							if (imageLayer.left < (CommonUtil
									.getScreenWidth(SokuApp.appContext) - drawableWidth
									* v) / 2) {
								imageLayer.left = (CommonUtil
										.getScreenWidth(SokuApp.appContext) - drawableWidth
										* v) / 2;
								imageLayer.right = imageLayer.left
										+ drawableWidth * v;
							}

							imageLayer.posX = imageLayer.left;
						}
						drawableWidth = (int) (v * drawableWidth);
						if ((int) imageLayer.top != imageTop) {
							imageLayer.top -= ay;
							imageLayer.bottom += ay;
							if ((int) imageLayer.top < imageTop) {
								imageLayer.top = imageTop;
								imageLayer.bottom = imageLayer.top
										+ drawableHeight * v;
							}

							imageLayer.posY = imageLayer.top;
						}
						drawableHeight = (int) (v * drawableHeight);
						invalidate();

					} else if ((int) imageLayer.top <= imageTop
							&& (int) imageLayer.bottom >= viewHeight) {
						v = (float) (viewWidth - imageLeft)
								/ (float) drawableWidth;
						ax = (imageLayer.left - imageLeft) / damping;
						ay = (imageLayer.top - (PhotoEditUtil.getBaseTop(
								settled,
								CommonUtil.getNavigationBarHeight(context))
								- drawableHeight * v / 2))
								/ damping;
						if ((int) imageLayer.left != imageLeft) {
							imageLayer.left -= ax;
							imageLayer.right += ax;
							if ((int) imageLayer.left < imageLeft) {
								imageLayer.left = imageLeft;
								imageLayer.right = imageLayer.left
										+ drawableWidth * v;
							}

							imageLayer.posX = imageLayer.left;
						}
						drawableWidth = (int) (v * drawableWidth);
						if (imageLayer.top != PhotoEditUtil.getBaseTop(settled,
								CommonUtil.getNavigationBarHeight(context))
								- drawableHeight * v / 2) {
							imageLayer.top -= ay;
							imageLayer.bottom += ay;
							if (imageLayer.top < PhotoEditUtil.getBaseTop(
									settled,
									CommonUtil.getNavigationBarHeight(context))
									- drawableHeight * v / 2) {
								imageLayer.top = PhotoEditUtil.getBaseTop(
										settled,
										CommonUtil.getNavigationBarHeight(context))
										- drawableHeight * v / 2;
								imageLayer.bottom = imageLayer.top
										+ drawableHeight * v;
							}

							imageLayer.posY = imageLayer.top;
						}
						drawableHeight = (int) (v * drawableHeight);
						invalidate();

					} else {
						// Spans neither axis: a side smaller than scaledBitmap eases outward,
						// right toward viewWidth and left toward imageLeft, or bottom toward
						// viewHeight and top toward imageTop. The size is then set to the
						// reference, and that axis's scale goes back to 1 so the next gesture
						// starts from it.
						if ((int) (imageLayer.right - imageLayer.left) < scaledBitmap
								.getWidth()) {
							ax = (viewWidth - imageLayer.right) / damping;
							float ax2 = (imageLayer.left - imageLeft) / damping;
							float bx2 = ((imageLayer.right - imageLayer.left) - scaledBitmap
									.getWidth()) / damping;

							if ((int) (imageLayer.right - imageLayer.left) < scaledBitmap
									.getWidth()) {
								imageLayer.left -= ax2;
								imageLayer.right += ax;
								drawableWidth -= bx2;
								if ((int) (imageLayer.right - imageLayer.left) > scaledBitmap
										.getWidth()) {
									imageLayer.left = (CommonUtil
											.getScreenWidth(SokuApp.appContext) - scaledBitmap
											.getWidth()) / 2;
									imageLayer.right = imageLayer.left
											+ scaledBitmap.getWidth();
								}

								imageLayer.posX = imageLayer.left;
								drawableWidth = scaledBitmap.getWidth();
								scaleX = 1;
							}
						}
						if ((int) (imageLayer.bottom - imageLayer.top) < scaledBitmap
								.getHeight()) {
							ay = (viewHeight - imageLayer.bottom) / damping;
							float by2 = (imageLayer.top - imageTop) / damping;
							float bx2 = ((imageLayer.bottom - imageLayer.top) - scaledBitmap
									.getHeight()) / damping;

							if ((int) (imageLayer.bottom - imageLayer.top) < scaledBitmap
									.getHeight()) {
								imageLayer.top -= by2;
								imageLayer.bottom += ay;
								drawableHeight -= bx2;
								if ((int) (imageLayer.bottom - imageLayer.top) > scaledBitmap
										.getHeight()) {
									imageLayer.top = imageTop;
									imageLayer.bottom = imageLayer.top
											+ scaledBitmap.getHeight();
								}

								imageLayer.posY = imageLayer.top;
								drawableHeight = scaledBitmap.getHeight();
								scaleY = 1;
							}
						}
						invalidate();
					}
				} else {
					// At least one corner flag is set: each side narrower or shorter than
					// scaledBitmap grows by a fifth of the gap at both edges, e.g. width 800
					// against 1080 moves each edge out by 56. Once it overshoots, it is set to
					// exactly the reference size.
					if ((int) (imageLayer.right - imageLayer.left) < scaledBitmap
							.getWidth()) {
						ax = (scaledBitmap.getWidth() - (imageLayer.right - imageLayer.left))
								/ damping;
						if ((int) (imageLayer.right - imageLayer.left) < scaledBitmap
								.getWidth()) {
							imageLayer.left -= ax;
							imageLayer.right += ax;

							if ((int) (imageLayer.right - imageLayer.left) > scaledBitmap
									.getWidth()) {
								imageLayer.left = (CommonUtil
										.getScreenWidth(SokuApp.appContext) - scaledBitmap
										.getWidth()) / 2;
								imageLayer.right = imageLayer.left
										+ scaledBitmap.getWidth();
							}

							imageLayer.posX = imageLayer.left;
							drawableWidth = scaledBitmap.getWidth();
							scaleX = 1;
						}
					}
					if ((int) (imageLayer.bottom - imageLayer.top) < scaledBitmap
							.getHeight()) {
						ay = (scaledBitmap.getHeight() - (imageLayer.bottom - imageLayer.top))
								/ damping;
						if ((int) (imageLayer.bottom - imageLayer.top) < scaledBitmap
								.getHeight()) {
							imageLayer.top -= ay;
							imageLayer.bottom += ay;

							if ((int) (imageLayer.bottom - imageLayer.top) > scaledBitmap
									.getHeight()) {
								imageLayer.top = imageTop;
								imageLayer.bottom = imageLayer.top
										+ scaledBitmap.getHeight();
							}

							imageLayer.posY = imageLayer.top;
							drawableHeight = scaledBitmap.getHeight();
							scaleY = 1;
						}
					}
					// Next, each edge whose two frame corners are both unflagged slides a fifth of
					// the way toward the matching frame edge, keeping its size; the clamp places
					// it exactly on that frame edge once it crosses.
					if (!topLeftInBackground && !bottomLeftInBackground) {
						ax = (imageLayer.left - imageLeft) / damping;
						if ((int) imageLayer.left != imageLeft) {
							imageLayer.left -= ax;
							imageLayer.right -= ax;

							if (imageLayer.left < imageLeft) {
								imageLayer.left = imageLeft;
								imageLayer.right = imageLayer.left
										+ drawableWidth;
							}

							imageLayer.posX = imageLayer.left;
						}
					}
					if (!topLeftInBackground && !topRightInBackground) {
						ay = (imageLayer.top - imageTop) / damping;
						if ((int) imageLayer.top != imageTop) {
							imageLayer.top -= ay;
							imageLayer.bottom -= ay;

							if (imageLayer.top < imageTop) {
								imageLayer.top = imageTop;
								imageLayer.bottom = imageLayer.top
										+ drawableHeight;
							}

							imageLayer.posY = imageLayer.top;
						}
					}
					if (!bottomLeftInBackground && !bottomRightInBackground) {
						dy = (viewHeight - imageLayer.bottom) / damping;
						if ((int) imageLayer.bottom != viewHeight) {
							imageLayer.top += dy;
							imageLayer.bottom += dy;

							if (imageLayer.bottom > viewHeight) {
								imageLayer.bottom = viewHeight;
								imageLayer.top = imageLayer.bottom
										- drawableHeight;
							}

							imageLayer.posY = imageLayer.top;
						}
					}
					if (!bottomRightInBackground && !topRightInBackground) {
						dx = (viewWidth - imageLayer.right) / damping;
						if ((int) imageLayer.right != viewWidth) {
							imageLayer.left += dx;
							imageLayer.right += dx;

							if (imageLayer.right > viewWidth) {
								imageLayer.right = viewWidth;
								imageLayer.left = imageLayer.right
										- drawableWidth;
							}

							imageLayer.posX = imageLayer.left;
						}
					}

					invalidate();
				}
			}

			float cx = (right + left) / 2;
			float cy = (bottom + top) / 2;

			// Any scaling reaches the screen only through these bounds, so the drawable stretches
			// to fill the current edges.
			drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
			canvas.translate(cx, cy);
			canvas.translate(-cx, -cy);
			drawable.draw(canvas);
			canvas.restore();
		}

		public float getPosX() {
			return posX;
		}

		public float getPosY() {
			return posY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getRotation() {
			return rotation;
		}
	}
}
