/*
 * Draws a stroked, round-capped arc whose sweep, start angle and colour all come from one float,
 * turns, which a repeating 1333 ms linear animator moves forward. init must run before start, stop
 * or isRunning, because it is what creates the animator they use. setShowing, setScale, setColors
 * and setAlpha only change state and request a redraw. draw does nothing while the spinner is not
 * showing.
 */
package com.renvomex.swiperefresh.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The refresh spinner: an arc that turns and grows and shrinks while running, taking the next
 * colour of the scheme on each turn.
 */
public class ProgressDrawable extends Drawable implements Animatable {
	private static final int SIZE_DP = 40;
	private static final int STROKE_DP = 3;

	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();
	private ValueAnimator animator;
	/**
	 * Colours are cycled by whole turns, so the array must have at least one entry. With an empty
	 * array, the modulo in draw divides by zero.
	 */
	private int[] colors = {0xFF33B5E5};
	private boolean showing;
	private int alpha = 255;
	private float scale = 1f;
	/** Turns done since start, with the fraction of the current one. */
	private float turns;

	public ProgressDrawable(Context context, View parent) {
		this.density = context.getResources().getDisplayMetrics().density;
	}

	/** Sets up the paint and the running animation. */
	public final void init() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(STROKE_DP * density);
		animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(1333);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Keeps the whole turns done so far and replaces only the fraction with the
				// animator's current 0..1 value.
				turns = (float) Math.floor(turns) + (Float) animation.getAnimatedValue();
				invalidateSelf();
			}
		});
		animator.addListener(new android.animation.AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(android.animation.Animator animation) {
				// Each repeat adds one to the whole part, and the next update adds the new
				// fraction on top of it.
				turns = (float) Math.floor(turns) + 1;
			}
		});
	}

	public final void setShowing(boolean showing) {
		this.showing = showing;
		invalidateSelf();
	}

	public final void setScale(float scale) {
		this.scale = scale;
		invalidateSelf();
	}

	public final void setColors(int[] colors) {
		this.colors = colors;
		invalidateSelf();
	}

	@Override
	public void start() {
		// Resetting to zero makes each run start with the first colour and the shortest arc.
		turns = 0;
		animator.start();
	}

	@Override
	public void stop() {
		animator.cancel();
		turns = 0;
		invalidateSelf();
	}

	@Override
	public boolean isRunning() {
		return animator.isRunning();
	}

	@Override
	public int getIntrinsicWidth() {
		// 40 dp, which is 120 px at density 3.
		return (int) (SIZE_DP * density);
	}

	@Override
	public int getIntrinsicHeight() {
		return (int) (SIZE_DP * density);
	}

	@Override
	public void draw(Canvas canvas) {
		if (!showing) {
			return;
		}
		// Example: turns 2.25 gives fraction 0.25 and sweep 20 + 250 * 0.5 = 145 degrees. The
		// colour index is 2 mod the array length, and the start angle is 360 * 2.25 * 1.5 - 90 =
		// 1125 degrees, which is 45 degrees.
		float fraction = turns - (float) Math.floor(turns);
		// The arc grows over the first half of a turn and shrinks over the second.
		float sweep = 20 + 250 * (fraction < 0.5f ? fraction * 2 : (1 - fraction) * 2);
		// Insets by 2.5 stroke widths (7.5 px at density 1), so the thick stroke stays inside the
		// bounds.
		float inset = (STROKE_DP * 2.5f) * density;
		arcBounds.set(getBounds());
		arcBounds.inset(inset, inset);
		paint.setColor(colors[(int) Math.floor(turns) % colors.length]);
		// After setColor, the paint's alpha is the colour's own alpha. So 255 with setAlpha(128)
		// gives 128.
		paint.setAlpha(paint.getAlpha() * alpha / 255);
		canvas.save();
		// Scales around the arc's centre, so the spinner grows or shrinks in place.
		canvas.scale(scale, scale, arcBounds.centerX(), arcBounds.centerY());
		canvas.drawArc(arcBounds, 360 * turns * 1.5f - 90, sweep, false, paint);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
