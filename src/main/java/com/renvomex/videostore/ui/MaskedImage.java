/*
 * Image view that clips its drawable with a mask bitmap supplied by a subclass, and can stroke a
 * thin white circular border on top. onDraw paints the drawable into an offscreen layer and
 * composites the mask over it in DST_IN mode, so only pixels under opaque parts of the mask
 * survive. It then restores the layer onto the view and draws the border afterwards, so the border
 * is not clipped.
 */
package com.renvomex.videostore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvomex.videostore.service.util.CommonUtil;

public abstract class MaskedImage extends ImageView {

	/**
	 * DST_IN keeps the already drawn image scaled by the mask's alpha; one instance is shared by
	 * every view.
	 */
	private static final Xfermode maskMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private boolean borderVisible;
	private Paint borderPaint;
	private Paint maskPaint;

	public MaskedImage(Context context) {
		super(context);
		borderVisible = false;
		initPaints();
	}

	public MaskedImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderVisible = false;
		initPaints();
	}

	public MaskedImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		borderVisible = false;
		initPaints();
	}

	private void initPaints() {

		maskPaint = new Paint();
		maskPaint.setFilterBitmap(false);
		maskPaint.setXfermode(maskMode);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// With no drawable this falls back to plain ImageView drawing with no mask.
		Drawable drawable = getDrawable();

		if (drawable == null) {
			super.onDraw(canvas);
		} else {
			try {

				// The layer isolates compositing, so DST_IN cuts only the image and not what the
				// parent had already drawn beneath this view.
				int savedLayer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
						Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
								| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

				// Bounds are set to the whole view, so the image is stretched to the view size
				// instead of going through the ImageView draw path.
				drawable.setBounds(0, 0, getWidth(), getHeight());
				drawable.draw(canvas);

				// The mask is requested on each draw and drawn at the origin, so it should match
				// the view size.
				canvas.drawBitmap(createMask(), 0, 0, maskPaint);
				canvas.restoreToCount(savedLayer);

				if (borderVisible) {

					// The stroke is centred on the radius, so taking half its width off keeps it
					// inside the view; if dpToPx returns 3, a 100px view gives radius 50 - 1 = 49.
					int borderWidth = CommonUtil.dpToPx(getContext(), 1.5F);
					int radius = getWidth() / 2 - (borderWidth / 2);
					borderPaint.setStrokeWidth(borderWidth);

					canvas.drawCircle(getWidth() / 2, getWidth() / 2, radius, borderPaint);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Called from onDraw after layout, so getWidth and getHeight are already set when a subclass
	 * builds the bitmap.
	 */
	public abstract Bitmap createMask();

	public final void setBorderVisible(boolean borderVisible) {
		this.borderVisible = borderVisible;
		invalidate();
	}
}
