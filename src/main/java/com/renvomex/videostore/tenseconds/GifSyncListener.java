/*
 * Keeps the progress line on the cover strip in step with the GIF preview: finish and pause events
 * from GifLocalView hide, restart, pause or resume the activity's line animation.
 */
package com.renvomex.videostore.tenseconds;

import android.view.View;

import com.renvomex.videostore.player.view.GifLocalView;

final class GifSyncListener implements GifLocalView.GifStateListener {
	final TenSecondsAddActivity activity;

    GifSyncListener(TenSecondsAddActivity activity) {
      this.activity = activity;
    }

    @Override
    public final void onAnimationFinished(boolean finished) {
      // A false flag means playback is running again: a frozen line resumes where it stopped,
      // otherwise the animator restarts the sweep.
      if (finished) {
    	this.activity.gifLine.setVisibility(View.GONE);
      }
      else if (this.activity.animationListener.paused) {
    	this.activity.animationListener.resume();
      } else {
    	this.activity.lineAnimator.start();
    	this.activity.gifLine.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public final void onAnimationPaused(boolean paused) {
      if (paused) {
    	this.activity.animationListener.pause();
      } else {
    	this.activity.animationListener.resume();
      }
    }
}
