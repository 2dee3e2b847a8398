/*
 * Animates an image from a thumbnail's place to fill its parent, and back. zoomFromImage copies
 * the thumbnail's drawable and places this view over the thumbnail using window coordinates. A 240
 * ms animator then grows the view to full parent width at a centered height, while darkening the
 * parent and fading in the background view. zoomOut replays the same animator backwards, so
 * zoomFromImage must have run first, and the view's layout params must be RelativeLayout params.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.renvomex.videostore.photoview.PhotoViewAttacher;

public class ScaleImageView
	extends TopCropImageView
{
	public static  interface OnHideListener
	{
		public abstract void onZoomOutEnd();
	}


	public ScaleImageView(Context context)
	{
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrset)
	{
		super(context, attrset);
	}

	public ScaleImageView(Context context, AttributeSet attrset, int defStyle)
	{
		super(context, attrset, defStyle);
	}

	/**
	 * Window coordinates: x at index 0, y at index 1.
	 */
	private static int[] getWindowLocation(View view)
	{
		int location[] = new int[2];
		view.getLocationInWindow(location);
		return location;
	}

	PhotoViewAttacher attacher;
	View backgroundView;
	ValueAnimator animator;
	com.renvomex.videostore.view.ScaleImageView.OnHideListener onHideListener;
	public final void setBackgroundView(View view)
	{
		backgroundView = view;
	}

	public final void setOnHideListener(com.renvomex.videostore.view.ScaleImageView.OnHideListener onhidelistener)
	{
		onHideListener = onhidelistener;
	}

	public final void zoomFromImage(final ImageView smallImageView)
	{
		// Ignores the request while an animation is running.
		if (animator != null && animator.isRunning())
			return;
		post(new Runnable()
		{

			public void run()
			{
				if (smallImageView != null)
				{
					if (attacher != null)
						attacher = null;
					resetCrop();
					// newDrawable gives this view its own drawable instance instead of sharing the
					// thumbnail's.
					setImageDrawable(smallImageView.getDrawable().getConstantState().newDrawable());
					postInvalidate();
					final View parent = (View)getParent();
					int smallLocation[] = getWindowLocation(smallImageView);
					int parentLocation[] = getWindowLocation(parent);
					// The vertical position is made relative to the parent, minus the parent's top
					// padding; the horizontal margin uses the window x unchanged.
					smallLocation[1] = smallLocation[1] - parentLocation[1];
					final android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)getLayoutParams();
					final int top = smallLocation[1] - parent.getPaddingTop();
					final int left = smallLocation[0];
					final int width = smallImageView.getWidth();
					final int height = smallImageView.getHeight();
					final int parentWidth = parent.getWidth();
					final int parentHeight = parent.getHeight() - parent.getPaddingTop();
					layoutParams.topMargin = top;
					layoutParams.leftMargin = left;
					layoutParams.width = width;
					layoutParams.height = height;
					requestLayout();
					setVisibility(View.VISIBLE);
					float drawableWidth = (float)getDrawable().getIntrinsicWidth();
					float drawableHeight = (float)getDrawable().getIntrinsicHeight();
					// Height of the image scaled to the parent width, capped at the parent's
					// usable height. E.g. parent 1080 wide, drawable 400x300, parentHeight 1700: targetHeight =
					// 810, targetTop = (1700 - 810) / 2 = 445.
					int targetHeight = Math.min(parentHeight, (int)Math.round(((float)parent.getWidth() / drawableWidth) * drawableHeight));
					int targetTop = Math.max(0, (parentHeight - targetHeight) / 2);
					animator = ValueAnimator.ofFloat(new float[] {
						0.0F, 1.0F
					});
					animator.setDuration(240L);
					animator.setInterpolator(new DecelerateInterpolator());
					animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
					{

						public final void onAnimationUpdate(ValueAnimator animation)
						{
							// Progress runs from 0 to 1 when zooming in and from 1 to 0 when
							// zooming out, and each bound is interpolated linearly. Example: top
							// 300 and targetTop 445 give a top margin of 372 at progress 0.5. The
							// parent background reaches black at alpha 230.
							float progress = ((Float)animation.getAnimatedValue()).floatValue();
							parent.setBackgroundColor(Color.argb((int)(230F * progress), 0, 0, 0));
							backgroundView.setAlpha(progress);
							layoutParams.topMargin = (int)((float)top + progress * (float)(targetTop - top));
							layoutParams.leftMargin = (int)((1.0F - progress) * (float)left);
							layoutParams.width = (int)((float)width + progress * (float)(parentWidth - width));
							layoutParams.height = (int)(progress * (float)(targetHeight - height) + (float)height);
							requestLayout();
						}

					});
					animator.addListener(new Animator.AnimatorListener()
					{

						public final void onAnimationStart(Animator animation)
						{
						}

						public final void onAnimationEnd(Animator animation)
						{
							// After zooming in, if the final height is shorter than the parent,
							// the view snaps to fill the parent. The listener is told at the end
							// of either direction.
							boolean zoomedIn = ((Float)((ValueAnimator)animation).getAnimatedValue()).floatValue() > 0.5F;
							if (zoomedIn && layoutParams.height < parentHeight)
							{
								layoutParams.topMargin = 0;
								layoutParams.width = parentWidth;
								layoutParams.height = parentHeight;
								requestLayout();
							}
							if (onHideListener != null)
								onHideListener.onZoomOutEnd();
						}

						public final void onAnimationCancel(Animator animation)
						{
						}

						public final void onAnimationRepeat(Animator animation)
						{
						}

					});
					animator.start();
				}
			}
		});
	}

	/**
	 * Reuses the animator and listeners from zoomFromImage with values running from 1 to 0; the
	 * end callback then notifies onHideListener.
	 */
	public final void zoomOut()
	{
		if (animator != null && animator.isRunning())
		{
			return;
		} else
		{
			post(new Runnable()
			{

				public void run()
				{
					setVisibility(View.VISIBLE);
					animator.setFloatValues(new float[] {
						1.0F, 0.0F
					});
					animator.start();
				}

			});
			return;
		}
	}

}
