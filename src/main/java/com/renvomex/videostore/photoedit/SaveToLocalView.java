/*
 * Shows a full-size overlay with cancel, save-GIF and save-MP4 buttons, routes every button click
 * to the single listener set through setClickListener, and animates the inner holder in and out.
 * show and hide share the hiding flag, so a show during an unfinished hide keeps the view visible.
 */
package com.renvomex.videostore.photoedit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.player.util.ViewAnimator;

public class SaveToLocalView extends FrameLayout implements android.view.View.OnClickListener {

	private android.view.View.OnClickListener clickListener;

	public SaveToLocalView(Context context) {
		super(context);
		initViews();
	}

	public SaveToLocalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.view_save_to_local, this, true);
		// The cc alpha makes the backdrop about 80 percent opaque black.
		v.setBackgroundColor(Color.parseColor("#cc000000"));
		layoutHolder = v.findViewById(R.id.layout_holder);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		v.findViewById(R.id.btn_save_gif).setOnClickListener(this);
		v.findViewById(R.id.btn_save_mp4).setOnClickListener(this);
	}

	public final void setClickListener(android.view.View.OnClickListener listener) {
		clickListener = listener;
	}

	/**
	 * The listener receives the clicked button itself and must tell the three buttons apart by id.
	 */
	@Override
	public void onClick(View view) {
		if (clickListener != null) {
			clickListener.onClick(view);
		}
	}

	/**
	 * The guard keeps a repeated show from restarting the animation.
	 */
	public final void show() {
		if (getVisibility() != View.VISIBLE || hiding) {
			hiding = false;
			setVisibility(View.VISIBLE);
			ViewAnimator.animateIn(layoutHolder, new ViewAnimator.AnimationEndListener() {

				@Override
				public final void onAnimationEnd() {

				}
			});
		}
	}

	/**
	 * GONE is set only when the out-animation ends, so a second hide() before
	 * that starts another animation.
	 */
	public final void hide() {
		if (getVisibility() != View.GONE) {
			hiding = true;
			ViewAnimator.animateOut(layoutHolder, new ViewAnimator.AnimationEndListener() {

				@Override
				public final void onAnimationEnd() {
					if (hiding) {
						hiding = false;
						SaveToLocalView.this.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	private View layoutHolder;

	/**
	 * True from hide() until its out-animation ends; show() clears it, so the pending end callback
	 * then leaves the view visible.
	 */
	private boolean hiding;
}
