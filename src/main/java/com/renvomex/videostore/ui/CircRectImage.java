/*
 * Supplies MaskedImage with a rounded-rectangle mask the size of the view, so the image drawn by
 * the parent keeps only the pixels inside the rounded corners.
 */
package com.renvomex.videostore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.baseproject.image.ImageMemoryUtils;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.util.CommonUtil;

public class CircRectImage extends MaskedImage {

	public CircRectImage(Context context) {
		super(context);
	}

	public CircRectImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircRectImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public final Bitmap createMask() {

		// Devices whose memory class is 64 or less get an ARGB_4444 mask, which uses 2 bytes per
		// pixel instead of 4.
		boolean lowMemory = ImageMemoryUtils.getMemoryClass(SokuApp.getInstance()) <= 64;
		Bitmap mask = Bitmap.createBitmap(getWidth(), getHeight(),
				lowMemory ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mask);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Under the parent's DST_IN mode only this paint's alpha matters, so the colour itself
		// never shows in the result.
		paint.setColor(Color.parseColor("#ffffd496"));
		RectF srcR = new RectF(0, 0, getWidth(), getHeight());
		// Both corner radii are 6dp, and a new mask bitmap is built on every call, which the
		// parent makes on every draw.
		canvas.drawRoundRect(srcR, CommonUtil.dpToPx(SokuApp.appContext, 6.0f), CommonUtil.dpToPx(SokuApp.appContext, 6.0f), paint);

		return mask;
	}
}
