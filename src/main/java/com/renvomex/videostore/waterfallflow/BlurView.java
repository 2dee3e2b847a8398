package com.renvomex.videostore.waterfallflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.renvomex.videostore.service.util.CommonUtil;

/**
 * The backdrop of the photo viewer: a blurred, scaled-down copy of the screen behind it.
 */
public class BlurView extends View {

	private static final int SCALE = 8;

	public BlurView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the screen as it is now (without this view) and shows it blurred. */
	public void blur() {
		View root = getRootView();
		int width = root.getWidth() / SCALE;
		int height = root.getHeight() / SCALE;
		if (width <= 0 || height <= 0) {
			return;
		}
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		canvas.scale(1f / SCALE, 1f / SCALE);
		int visibility = getVisibility();
		setVisibility(INVISIBLE);
		root.draw(canvas);
		setVisibility(visibility);
		Bitmap blurred = CommonUtil.processBitmap(shot);
		if (blurred != shot) {
			shot.recycle();
		}
		setBackgroundDrawable(new BitmapDrawable(getResources(), blurred));
	}
}
