package com.renvomex.videostore.player.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Static view animations of the player bars, the share and photo panels and the hints. The callers
 * set the visibility themselves; the listener (may be null) is told when the animation ends.
 */
public final class ViewAnimator {

	public interface AnimationEndListener {
		void onAnimationEnd();
	}

	private static final long DURATION = 300;

	/** The view of the running tips (or hint) animation, so that it can be cut short. */
	private static View tipsView = null;

	private ViewAnimator() {
	}

	private static void start(View view, Animation animation, final AnimationEndListener listener) {
		if (view == null)
			return;
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null)
					listener.onAnimationEnd();
			}
		});
		view.clearAnimation();
		view.startAnimation(animation);
	}

	private static Animation alpha(float from, float to) {
		Animation a = new AlphaAnimation(from, to);
		a.setDuration(DURATION);
		return a;
	}

	/** Moves along Y by fractions of the view's own height (1 = below, -1 = above). */
	private static Animation slideY(float from, float to) {
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
		a.setDuration(DURATION);
		return a;
	}

	private static Animation scale(float from, float to, long duration) {
		Animation a = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(duration);
		return a;
	}

	/** Grows a little and back: the feedback of a tap or a like. */
	private static Animation press() {
		Animation a = scale(1f, 1.3f, 150);
		a.setRepeatMode(Animation.REVERSE);
		a.setRepeatCount(1);
		return a;
	}

	// Fading in and out.

	public static void animateShow(View view, AnimationEndListener listener) {
		start(view, alpha(0f, 1f), listener);
	}

	public static void animateShow(View view) {
		animateShow(view, null);
	}

	public static void animateHide(View view, AnimationEndListener listener) {
		start(view, alpha(1f, 0f), listener);
	}

	public static void showAnimated(View view, AnimationEndListener listener) {
		animateShow(view, listener);
	}

	public static void hideAnimated(View view, AnimationEndListener listener) {
		animateHide(view, listener);
	}

	public static void showView(View view, AnimationEndListener listener) {
		animateShow(view, listener);
	}

	public static void hideView(View view, AnimationEndListener listener) {
		animateHide(view, listener);
	}

	public static void showWithAnimation(View view, AnimationEndListener listener) {
		animateShow(view, listener);
	}

	public static void hideWithAnimation(View view, AnimationEndListener listener) {
		animateHide(view, listener);
	}

	public static void appear(View view, AnimationEndListener listener) {
		animateShow(view, listener);
	}

	public static void disappear(View view, AnimationEndListener listener) {
		animateHide(view, listener);
	}

	public static void fadeOut(View view, AnimationEndListener listener) {
		animateHide(view, listener);
	}

	/** Grows from nothing while fading in. */
	public static void reveal(View view, AnimationEndListener listener) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scale(0f, 1f, DURATION));
		set.addAnimation(alpha(0f, 1f));
		start(view, set, listener);
	}

	// Panels that come up from the bottom edge and go back down.

	public static void slideIn(View view, AnimationEndListener listener) {
		start(view, slideY(1f, 0f), listener);
	}

	public static void slideIn(View view) {
		slideIn(view, null);
	}

	public static void slideOut(View view, AnimationEndListener listener) {
		start(view, slideY(0f, 1f), listener);
	}

	public static void animateIn(View view, AnimationEndListener listener) {
		slideIn(view, listener);
	}

	public static void animateOut(View view, AnimationEndListener listener) {
		slideOut(view, listener);
	}

	public static void showBottomBar(View view, AnimationEndListener listener) {
		slideIn(view, listener);
	}

	public static void hideBottomBar(View view, AnimationEndListener listener) {
		slideOut(view, listener);
	}

	// The top bar comes down from the top edge.

	public static void showTopBar(View view, AnimationEndListener listener) {
		start(view, slideY(-1f, 0f), listener);
	}

	public static void hideTopBar(View view, AnimationEndListener listener) {
		start(view, slideY(0f, -1f), listener);
	}

	// Single items that pop in, and tap feedback.

	public static void popIn(View view, AnimationEndListener listener) {
		start(view, scale(0f, 1f, DURATION), listener);
	}

	public static void popIn(View view) {
		popIn(view, null);
	}

	public static void animateIn(View view) {
		popIn(view, null);
	}

	public static void animateItemIn(View view) {
		popIn(view, null);
	}

	public static void animatePress(View view) {
		start(view, press(), null);
	}

	public static void bounce(View view) {
		animatePress(view);
	}

	public static void pulse(View view) {
		animatePress(view);
	}

	/** The danmaku line just sent: it rises and fades away. */
	public static void playAnimation(View view, AnimationEndListener listener) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(slideY(0f, -2f));
		set.addAnimation(alpha(1f, 0f));
		set.setDuration(1000);
		start(view, set, listener);
	}

	// Recording: the red dot blinks and the button pulses until their animation is cleared.

	public static void animateRecordingIcon(View view, AnimationEndListener listener) {
		Animation a = new AlphaAnimation(1f, 0.2f);
		a.setDuration(500);
		a.setRepeatMode(Animation.REVERSE);
		a.setRepeatCount(Animation.INFINITE);
		start(view, a, listener);
	}

	public static void animateRecordButton(View view, AnimationEndListener listener) {
		Animation a = scale(1f, 1.15f, 500);
		a.setRepeatMode(Animation.REVERSE);
		a.setRepeatCount(Animation.INFINITE);
		start(view, a, listener);
	}

	// The swipe hint: it moves left and back three times; cancelling ends it at once.

	public static void showTipsAnimation(View view, final AnimationEndListener listener) {
		final Animation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.3f,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		a.setDuration(600);
		a.setRepeatMode(Animation.REVERSE);
		a.setRepeatCount(5);
		tipsView = view;
		start(view, a, new AnimationEndListener() {
			@Override
			public void onAnimationEnd() {
				if (tipsView != null && tipsView.getAnimation() == a)
					tipsView = null;
				if (listener != null)
					listener.onAnimationEnd();
			}
		});
	}

	public static void animateWithEnd(View view, AnimationEndListener listener) {
		showTipsAnimation(view, listener);
	}

	/** Ends the running hint; its listener runs as at a normal end. */
	public static void cancelTipsAnimation() {
		if (tipsView != null) {
			Animation a = tipsView.getAnimation();
			tipsView.clearAnimation();
			// clearAnimation only reports the end on newer platforms.
			if (a != null && !a.hasEnded())
				a.cancel();
			tipsView = null;
		}
	}

	public static void cancelAnimation() {
		cancelTipsAnimation();
	}
}
