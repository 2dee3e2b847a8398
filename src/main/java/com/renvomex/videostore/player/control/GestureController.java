/*
 * Turns touches on the host's view into player gestures. A two-finger pinch switches between full
 * screen and the small player, a vertical one-finger drag at the left or right edge changes music
 * volume or window brightness, and a horizontal drag moves the playback position. attach must run
 * first: it builds the GestureDetector, both overlays and the touch listener. That listener
 * handles pinches and gesture end itself, then passes every event on to the detector's
 * GestureListener. touchState, gestureState and gestureMode are shared by the listener and the
 * detector callbacks for one touch sequence, and are cleared on up or cancel or by
 * hideAllGestures.
 */
package com.renvomex.videostore.player.control;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.plugin.PluginSmall;
import com.renvomex.videostore.utils.DebugLog;
import com.youku.player.plugin.PluginOverlay;
import com.youku.player.util.ClickUtils;

public class GestureController {

    private static final String TAG = GestureController.class.getSimpleName();

    private BasePlayerAct activity = null;
    private PluginOverlay pluginOverlay = null;
    private GestureHost hostCallbacks = null;
    private VolumeOverlay volumeOverlay = null;
    private BrightnessOverlay brightnessOverlay = null;
    private AudioManager audioManager = null;
    /**
     * Public so callers can feed it events; it stays null until attach creates it.
     */
    public GestureDetector gestureDetector = null;
    /**
     * Maximum STREAM_MUSIC step, read in attach and again in every onDown.
     */
    private int maxVolume = 0;
    /**
     * A drag counts as vertical when |dy| > 4·|dx|, e.g. dx 2 and dy 10, and as horizontal when
     * |dy| < 0.25·|dx|. A drag between the two ratios starts no gesture.
     */
    private float scrollRatioX = 4.f;
    private float scrollRatioY = .25f;
    /**
     * Last change made in this touch, read on up or cancel for analytics: 1 volume up, 2 volume
     * down or unchanged, 3 and 4 the same for brightness, 5 seek backward, 6 seek forward, 0 none.
     */
    private int gestureMode = 0;
    /**
     * Running volume and brightness in scaled units; floats, so small scroll distances add up
     * across events.
     */
    private float volumeValue = 0.f;
    private float brightnessValue = 0.f;
    /**
     * Each stream volume step spans 15 scaled units, so about 15 pixels of vertical drag moves the
     * volume one step; VolumeOverlay uses the same factor.
     */
    private final int volumeScale = 15;
    private final int brightnessScale = 1;
    private int initialBrightness = 0;
    /**
     * Brightness range shared by the system setting and the window value, where window brightness
     * is a fraction of 255.
     */
    private int maxBrightness = 255;
    /**
     * -1 means not read yet; the first seek scroll of a touch fills these, and gesture end sets
     * them back to -1.
     */
    private int totalDuration = -1;
    private int seekPosition = -1;
    private int currentProgress = -1;
    private int seekStartPosition = -1; // 向左滑，播放进度会减少 | 向右滑，播放进度会增加 | Progress - 当前总进度
                                        // 减去滑动过程种的进度后，剩下的 为初始位置，即没滑动前显示的进度
    private int seekStep = 5 * 1000;

    private static final int STATE_NONE = 0;
    // gestureState: volume/brightness adjustment or seeking
    private static final int GESTURE_ADJUST = 1;
    private static final int GESTURE_SEEK = 2;
    // touchState: one-finger scroll or two-finger pinch
    private static final int TOUCH_SCROLL = 1;
    private static final int TOUCH_PINCH = 2;
    private int gestureState = STATE_NONE;
    private int touchState = STATE_NONE;

    private boolean volumeEnabled = true;
    private boolean brightnessEnabled = true;
    private boolean seekEnabled = true;
    /**
     * Finger distance when the second pointer went down. Pinch moves are measured against this
     * start value, and 0 turns pinch handling off until the next two-finger down.
     */
    private double lastPinchDistance;

    private static final int NONE = 0;
    private static final int MAXIMUM = 1;
    private static final int MINIMUM = 2;

    /**
     * Direction of the current pinch: MAXIMUM when the fingers spread, MINIMUM when they close.
     */
    private int pinchState;

    /**
     * Pinches act only when the device's default orientation is landscape; this is re-read on each
     * two-finger down.
     */
    private boolean landscapeDefault = true;

    /**
     * Set when the overlay is a FullScreenPlayOverlay; it lets scroll gestures run even in the
     * activity's list small-screen mode.
     */
    private boolean smallPlayer = false;

    /**
     * Makes the first onDown show the controls once; later touches leave them as they are.
     */
    private boolean needsReset = true;

    public GestureController(BasePlayerAct activity,
            PluginOverlay pluginOverlay, GestureHost callbacks) {
        this.activity = activity;
        this.pluginOverlay = pluginOverlay;
        hostCallbacks = callbacks;
        volumeEnabled = true;
        brightnessEnabled = true;
        seekEnabled = true;
        if (pluginOverlay instanceof FullScreenPlayOverlay) {
            smallPlayer = true;
        }
    }

    /**
     * Must be called once before touches arrive, because it creates the detector, audio manager
     * and overlays that the other methods use.
     */
    public final void attach() {

        gestureDetector = new GestureDetector(activity, new GestureListener());

        audioManager = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (audioManager.getMode() == AudioManager.MODE_INVALID) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }

        volumeOverlay = new VolumeOverlay(hostCallbacks.getView(), audioManager);
        brightnessOverlay = new BrightnessOverlay(hostCallbacks.getView());

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // screenBrightness is a 0–1 fraction, or negative when the window does not override it;
        // 0.5 gives 127. A non-positive result falls back to the system brightness setting,
        // defaulting to 255.
        float gradient = lp.screenBrightness * maxBrightness;
        if (gradient <= 0) {
            gradient = Settings.System.getInt(activity.getContentResolver(),
                    "screen_brightness", maxBrightness);
        }
        initialBrightness = (int) gradient;

        int curVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Overlays and running values start from the current levels, so the first drag continues
        // from them; at step 8 of 15, volumeValue starts at 120 of 225.
        brightnessOverlay.setMaxAndProgress(brightnessScale * maxBrightness,
                brightnessScale * initialBrightness);
        volumeOverlay.setMaxAndVolume(volumeScale * maxVolume, volumeScale
                * curVolume);
        volumeValue = volumeScale * curVolume;
        brightnessValue = brightnessScale * initialBrightness;

        // Sees every event first to handle pinches and gesture end, then hands it to the detector
        // and returns the detector's result.
        hostCallbacks.getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean result = true;
                DebugLog.logError("dingding",
                        "PluginFullScreenPlay   onTouchEvent");
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        DebugLog.debug(TAG,
                                "GestureListener.ACTION_POINTER_DOWN.count:"
                                        + motionEvent.getPointerCount());
                        // If a one-finger scroll already owns this touch, a second finger cannot
                        // start a pinch.
                        if (touchState == TOUCH_SCROLL) {
                            break;
                        }
                        // Records the starting finger gap; fingers 300 px apart across and 400 px
                        // apart down give 500.
                        if (motionEvent.getPointerCount() == 2) {
                            landscapeDefault = (Configuration.ORIENTATION_LANDSCAPE == com.baseproject.utils.ScreenUtils
                                    .getDefaultOrientation(activity)) ? true : false;
                            touchState = TOUCH_PINCH;
                            float x = Math.abs(motionEvent.getX(0)
                                    - motionEvent.getX(1));
                            float y = Math.abs(motionEvent.getY(0)
                                    - motionEvent.getY(1));
                            lastPinchDistance = Math.sqrt(x * x + y * y);
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        DebugLog.debug(TAG,
                                "GestureListener.ACTION_POINTER_UP.count:"
                                        + motionEvent.getPointerCount());
                        // Clearing the start distance here stops ACTION_MOVE from reading a second
                        // pointer after a finger lifts.
                        if (motionEvent.getPointerCount() == 2) {
                            lastPinchDistance = 0;
                            pinchState = NONE;

                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        DebugLog.debug(TAG,
                                "GestureListener.ACTION_MOVE.isDefaultLandscape:"
                                        + landscapeDefault);
                        // Each move is compared with the distance at pinch start, not the previous
                        // move, so the thresholds measure total travel.
                        if (touchState == TOUCH_PINCH && landscapeDefault) {
                            if (lastPinchDistance > 0) {
                                float x = Math.abs(motionEvent.getX(0)
                                        - motionEvent.getX(1));
                                float y = Math.abs(motionEvent.getY(0)
                                        - motionEvent.getY(1));
                                double curDistance = Math.sqrt(x * x + y * y);
                                if (curDistance > lastPinchDistance) {
                                    pinchState = MAXIMUM;
                                } else {
                                    pinchState = MINIMUM;
                                }
                                if (pinchState == MAXIMUM) {
                                    // Spreading by a quarter of the overlay height (200 px on an
                                    // 800 px overlay) switches to full screen. Returning true
                                    // skips the detector, and zeroing the start distance stops
                                    // repeated switches in the same pinch.
                                    if (Math.abs(curDistance - lastPinchDistance) >= pluginOverlay
                                            .getHeight() / 4
                                            && pluginOverlay.mMediaPlayerDelegate != null
                                            && !pluginOverlay.mMediaPlayerDelegate.isFullScreen) {
                                        pluginOverlay.mMediaPlayerDelegate
                                                .goFullScreen();
                                        lastPinchDistance = 0;
                                        pinchState = NONE;
                                        return true;
                                    }
                                } else if (pinchState == MINIMUM
                                        && pluginOverlay instanceof FullScreenPlayOverlay) {
                                    // Closing by a sixth of the height (133 px for 800 px) returns
                                    // to the small player, but only from a FullScreenPlayOverlay
                                    // that is in full screen.
                                    if (Math.abs(curDistance - lastPinchDistance) >= pluginOverlay
                                            .getHeight() / 6
                                            && pluginOverlay.mMediaPlayerDelegate != null
                                            && pluginOverlay.mMediaPlayerDelegate.isFullScreen) {
                                        pluginOverlay.mMediaPlayerDelegate
                                                .goSmall();
                                        lastPinchDistance = 0;
                                        pinchState = NONE;
                                        return true;
                                    }
                                }
                            }
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        DebugLog.debug(TAG, "GestureListener.ACTION_UP");
                        // Reports the finished gesture: modes 1 and 2 go to trackSlideSys, 3 and 4
                        // to trackLadSlide, 5 and 6 to trackPrerollSlideS, with true for modes 1,
                        // 3 and 5.
                        if (gestureMode != 0) {
                            if (gestureMode == 1) {
                                AnalyticsTracker.trackSlideSys(activity,
                                        pluginOverlay, true);
                            } else if (gestureMode == 2) {
                                AnalyticsTracker.trackSlideSys(activity,
                                        pluginOverlay, false);
                            } else if (gestureMode == 3) {
                                AnalyticsTracker.trackLadSlide(activity,
                                        pluginOverlay, true);
                            } else if (gestureMode == 4) {
                                AnalyticsTracker.trackLadSlide(activity,
                                        pluginOverlay, false);
                            } else if (gestureMode == 5) {
                                AnalyticsTracker.trackPrerollSlideS(activity,
                                        pluginOverlay, true);
                            } else if (gestureMode == 6) {
                                AnalyticsTracker.trackPrerollSlideS(activity,
                                        pluginOverlay, false);
                            }
                        }

                        DebugLog.debug(TAG, "GestureListener.endGesture()");
                        // End of a seek gesture
                        if ((Math.abs(seekPosition - seekStartPosition) >= 0)
                                && gestureState == GESTURE_SEEK) {
                            // After a seek, clears the host's seeking flag before calling
                            // onGestureEnd and hiding the controls.
                            hostCallbacks.setSeeking(false);
                            hostCallbacks.onGestureEnd();
                            hostCallbacks.hideControls2();
                        }
                        brightnessOverlay.hide();
                        volumeOverlay.hide();

                        // Resetting these makes the next seek re-read the duration, step and start
                        // position; up and cancel both reset all per-touch state.
                        seekPosition = totalDuration = seekStartPosition = -1;
                        gestureMode = 0;
                        gestureState = STATE_NONE;
                        touchState = STATE_NONE;

                        lastPinchDistance = 0;
                        pinchState = NONE;
                        break;

                    default:
                        break;
                }
                // The detector's onDown returns true, so the down event counts as handled and the
                // view keeps delivering the rest of the touch.
                result = gestureDetector.onTouchEvent(motionEvent);
                return result;
            }
        });
    }

    public final VolumeOverlay getVolumeController() {
        return volumeOverlay;
    }

    public final BrightnessOverlay getBrightnessController() {
        return brightnessOverlay;
    }

    /**
     * Resets the overlays and gesture state from outside a touch. Unlike the up handler it records
     * no analytics, calls no onGestureEnd and leaves gestureMode and the pinch state unchanged.
     */
    public final void hideAllGestures() {
        DebugLog.debug(TAG, "hideAllGesture()");
        hostCallbacks.setSeeking(false);
        if (gestureState == GESTURE_SEEK && hostCallbacks != null) {
            hostCallbacks.hideControls2();
        }
        if (volumeOverlay != null) {
            volumeOverlay.hide();
        }
        if (brightnessOverlay != null) {
            brightnessOverlay.hide();
        }

        touchState = STATE_NONE;
        gestureState = STATE_NONE;
        seekPosition = totalDuration = seekStartPosition = -1;
    }

    /**
     * Callbacks into the player UI. getView is both the touch surface and the root searched for
     * the overlay text views; getController supplies the visibility controller that taps toggle
     * and that adjustments keep from auto-hiding.
     */
    public static interface GestureHost {
        public void onVolumeChanged();

        public void onBrightnessChanged();

        public void hideControls2();

        public void showControls2();

        public void showProgressUi();

        public void onDoubleTapFullScreen();

        public void showSeek(int from, int to, boolean goForward);

        public View getView();

        public void onGestureEnd();

        public ControlVisibility getController();

        public void setSeeking(boolean isSeeking);
    }

    /**
     * onDown resyncs the levels at the start of each touch, onScroll chooses and applies an
     * adjustment or a seek, and the tap callbacks toggle the controls or change the player size.
     */
    private final class GestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent,
                float distanceX, float distanceY) {
            // Scrolls act only in the FullScreenPlayOverlay case or outside list small-screen
            // mode, and only while canSeek holds, so no drag works once the position reaches the
            // duration.
            if (smallPlayer || !activity.isListViewSmallScreen) {
                DebugLog.debug("dingdong", "currentProgress==" + currentProgress
                        + "isGesture()==" + canSeek());
                if (canSeek()) {
                    DebugLog.debug("dingdong", "distanceY==" + distanceY);
                    hostCallbacks.showProgressUi();
                    // A vertical drag becomes an adjustment unless a pinch or seek already owns
                    // this touch; once set, gestureState keeps the seek branch closed until the
                    // touch ends.
                    if (touchState != TOUCH_PINCH
                            && gestureState != GESTURE_SEEK
                            && Math.abs(distanceY) > (scrollRatioX * Math
                                    .abs(distanceX))) {
                        gestureState = GESTURE_ADJUST;
                        touchState = TOUCH_SCROLL;
                        // The left strip, gesture_width wide, controls volume and a right strip of
                        // the same width controls brightness; drags between them change nothing.
                        if (volumeEnabled
                                && moveEvent.getX() < (int) activity
                                        .getResources().getDimension(
                                                R.dimen.gesture_width)) {
                            float origin = volumeValue;
                            // distanceY is the previous Y minus the current Y, so dragging up
                            // gives a positive value and raises the level.
                            volumeValue += distanceY;
                            if (volumeValue < 0) {
                                volumeValue = 0;
                            }
                            if (volumeValue > (volumeScale * maxVolume)) {
                                volumeValue = volumeScale * maxVolume;
                            }
                            if (volumeValue >= 0
                                    && volumeValue <= (volumeScale * maxVolume)) {
                                volumeOverlay.setVolume((int) volumeValue);
                                volumeOverlay.show();
                                brightnessOverlay.hide();
                                hostCallbacks.showControls2();
                                // Example: at max 15 steps, a value of 120 plus 20 gives 140, and
                                // 140 / 15 = 9 against the old 8, so the stream is set to 9. If
                                // the step does not change, the system call is skipped.
                                int newVolume = (int) (volumeValue / volumeScale);
                                int oldVolume = (int) (origin / volumeScale);
                                if (newVolume != oldVolume) {
                                    audioManager
                                            .setStreamVolume(
                                                    AudioManager.STREAM_MUSIC,
                                                    newVolume, 0);
                                }
                                if (newVolume > oldVolume) {
                                    gestureMode = 1;
                                } else {
                                    gestureMode = 2;
                                }
                                hostCallbacks.getController().cancelAutoHide();
                            }
                        } else if (brightnessEnabled
                                && moveEvent.getX() > hostCallbacks.getView().getWidth()
                                        - (int) activity.getResources()
                                                .getDimension(R.dimen.gesture_width)) {
                            float origin = brightnessValue;
                            brightnessValue += distanceY;
                            if (brightnessValue < 0) {
                                brightnessValue = 0;
                            }
                            if (brightnessValue > (brightnessScale * maxBrightness)) {
                                brightnessValue = brightnessScale * maxBrightness;
                            }
                            if (brightnessValue >= 0
                                    && brightnessValue <= (brightnessScale * maxBrightness)) {
                                brightnessOverlay
                                        .setProgress((int) (brightnessValue / brightnessScale));
                                brightnessOverlay.show();
                                volumeOverlay.hide();
                                hostCallbacks.showControls2();
                                int newBrightness = (int) (brightnessValue / brightnessScale);
                                int oldBrightness = (int) (origin / brightnessScale);
                                if (newBrightness != oldBrightness) {
                                    // Window brightness is the level as a fraction of 255, e.g.
                                    // 100 gives about 0.39. It is held at 0.1 or above, so 20
                                    // (0.078) still sets 0.1.
                                    float windowBrightness = newBrightness
                                            / (float) maxBrightness;
                                    if (windowBrightness > 1) {
                                        windowBrightness = 1;
                                    }
                                    if (windowBrightness < 0.1f) {
                                        windowBrightness = 0.1f;
                                    }
                                    WindowManager.LayoutParams lp = activity
                                            .getWindow().getAttributes();
                                    lp.screenBrightness = windowBrightness;
                                    activity.getWindow().setAttributes(lp);
                                }
                                if (newBrightness > oldBrightness) {
                                    gestureMode = 3;
                                } else {
                                    gestureMode = 4;
                                }
                                hostCallbacks.getController().cancelAutoHide();
                            }
                        }
                    } else {
                        BasePlayerAct.isAdPlaying();
                        // A horizontal drag becomes a seek unless a pinch or adjustment already
                        // owns this touch.
                        if (seekEnabled
                                && touchState != TOUCH_PINCH
                                && gestureState != GESTURE_ADJUST
                                && Math.abs(distanceY) < (scrollRatioY * Math
                                        .abs(distanceX))) {

                            gestureState = GESTURE_SEEK;
                            touchState = TOUCH_SCROLL;
                            // On the first seek event of a touch, a 3,600,000 ms video on a 1800
                            // px wide view gives seekStep 3,600,000 / 1800 / 4 = 500 ms per pixel;
                            // with no video info the scroll is dropped.
                            if (totalDuration < 0) {
                                if (pluginOverlay.mMediaPlayerDelegate.videoInfo == null) {
                                    return false;
                                }
                                totalDuration = pluginOverlay.mMediaPlayerDelegate.videoInfo
                                        .getDurationMills();
                                seekStep = totalDuration
                                        / hostCallbacks.getView().getWidth() / 4;
                            }
                            // The start position is captured once per touch and kept to find the
                            // direction and to pass to showSeek.
                            if (seekPosition < 0) {
                                seekPosition = pluginOverlay.mMediaPlayerDelegate
                                        .getCurrentPosition();
                                seekStartPosition = seekPosition;
                            }
                            if (totalDuration >= 0 && seekPosition >= 0) {
                                // distanceX is the previous X minus the current X, so moving 10 px
                                // right (-10) adds 5000 ms at 500 ms per pixel, and moving left
                                // rewinds; the result is clamped to 0..duration.
                                seekPosition -= seekStep * distanceX;
                                if (seekPosition < 0) {
                                    seekPosition = 0;
                                } else if (seekPosition > totalDuration) {
                                    seekPosition = totalDuration;
                                }
                                // The host is told only when the target differs from the start,
                                // and never while an ad is showing.
                                if (totalDuration > 0
                                        && Math.abs(seekPosition
                                                - seekStartPosition) > 0) {
                                    boolean goForward = (seekPosition
                                            - seekStartPosition) > 0;
                                    if (pluginOverlay != null
                                            && pluginOverlay.mMediaPlayerDelegate != null) {
                                        if (!pluginOverlay.mMediaPlayerDelegate.isADShowing
                                                && pluginOverlay.mMediaPlayerDelegate.videoInfo != null) {

                                            hostCallbacks.setSeeking(true);
                                            hostCallbacks.showControls2();
                                            currentProgress = seekPosition;
                                            if (currentProgress < 0) {
                                                currentProgress = 0;
                                            }
                                            if (goForward) {
                                                gestureMode = 6;
                                            } else {
                                                gestureMode = 5;
                                            }
                                            hostCallbacks.showSeek(
                                                    seekStartPosition,
                                                    currentProgress, goForward);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Always false, so move events are reported as unhandled; the touch still continues
            // because onDown returned true.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            DebugLog.debug(
                    TAG,
                    "GestureListener.onSingleTapUp().isShowing:"
                            + hostCallbacks.getController().isVisible());
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            DebugLog.debug(
                    TAG,
                    "GestureListener.onSingleTapConfirmed().isShowing:"
                            + hostCallbacks.getController().isVisible()
                            + "ClickUtils.checkDoubleClickEvent()=="
                            + ClickUtils.checkDoubleClickEvent());
            // Acts only when ClickUtils.checkDoubleClickEvent() returns true. In list small-screen
            // mode without the FullScreenPlayOverlay flag the tap goes to onBrightnessChanged;
            // otherwise it toggles the controls and refreshes the progress UI.
            if (ClickUtils.checkDoubleClickEvent()) {
                if (activity.isListViewSmallScreen && !smallPlayer) {
                    hostCallbacks.onBrightnessChanged();
                } else {
                    hostCallbacks.getController().toggleVisibility();
                    hostCallbacks.showProgressUi();
                    hostCallbacks.onVolumeChanged();
                }
            }
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            DebugLog.debug(TAG, "GestureListener.onDoubleTap()");
            // In list small-screen mode, a double tap on a PluginSmall goes to the static listener
            // and on any other overlay finishes the activity. Otherwise the host changes size, and
            // a PluginSmall first marks the player ready.
            if (ClickUtils.checkDoubleClickEvent()) {
                if (activity.isListViewSmallScreen) {
                    if (pluginOverlay instanceof PluginSmall) {
                        if (sListener != null) {
                            sListener.onSmallPlayerDoubleTap();
                        }
                    } else {
                        activity.finish();
                    }
                } else {
                    if (pluginOverlay instanceof PluginSmall) {
                        activity.isPlayerReady = true;
                    }
                    hostCallbacks.onDoubleTapFullScreen();
                    Log.d("dingding", "GestureListener.onDoubleTap() end");
                }
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onDown(MotionEvent ev) {
            DebugLog.debug(TAG, "GestureListener.onDown()");
            // Each touch reads volume and brightness again from the audio manager and window, so
            // the next drag starts from changes made elsewhere, such as with hardware keys.
            touchState = STATE_NONE;
            maxVolume = audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int curVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeValue = volumeScale * curVolume;

            WindowManager.LayoutParams lp = activity.getWindow()
                    .getAttributes();
            float gradient = lp.screenBrightness * maxBrightness;
            if (gradient <= 0) {
                gradient = Settings.System.getInt(activity.getContentResolver(),
                        "screen_brightness", maxBrightness);
            }
            brightnessValue = gradient;
            if (needsReset) {
                hostCallbacks.getController().show();
                needsReset = false;
            }
            return true;
        }
    }

    /**
     * True only when video info exists and the position is before the duration; it gates every
     * scroll gesture, not just seeking.
     */
    public final boolean canSeek() {
        return pluginOverlay != null
                && pluginOverlay.mMediaPlayerDelegate != null
                && pluginOverlay.mMediaPlayerDelegate.videoInfo != null
                && pluginOverlay.mMediaPlayerDelegate.videoInfo
                        .getDurationMills() > pluginOverlay.mMediaPlayerDelegate
                        .getCurrentPosition();
    }

    /**
     * Clears the last seek target; elsewhere only onScroll sets it.
     */
    public final void resetSeek() {
        currentProgress = -1;
    }

    /**
     * Static, so one listener serves every controller, and each setSmallPlayerListener call
     * replaces it.
     */
    private static SmallPlayerListener sListener;

    public static void setSmallPlayerListener(SmallPlayerListener listener) {
        sListener = listener;
    }

    public interface SmallPlayerListener {
        void onSmallPlayerDoubleTap();
    }

}
