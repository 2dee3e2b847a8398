/*
 * Handles gestures for the small player, where a double tap is the only action. attach connects
 * the host's touch view to a GestureDetector and must run before touches arrive, since it creates
 * the detector. A double tap reaches the host only when the activity is not in list small-screen
 * mode and ClickUtils.checkDoubleClickEvent() returns true.
 */
package com.renvomex.videostore.player.control;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.utils.DebugLog;
import com.youku.player.util.ClickUtils;

public class SmallGestureHelper {

    private static final String TAG = SmallGestureHelper.class.getSimpleName();

    private BasePlayerAct activity = null;

    private SmallGestureHost host = null;

    private GestureDetector gestureDetector = null;

    public SmallGestureHelper(BasePlayerAct activity, SmallGestureHost host) {
        this.activity = activity;
        this.host = host;
    }

    public interface SmallGestureHost {

        public void onDoubleTapped();

        public View getTouchView();
    }

    public final void attach() {
        this.gestureDetector = new GestureDetector(activity,
                new SmallGestureListener());

        // Every event goes straight to the detector, and the detector's result is the listener's
        // return value.
        host.getTouchView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
    }

    private final class SmallGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onScroll(MotionEvent e0, MotionEvent e1,
                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!activity.isListViewSmallScreen) {
                if (ClickUtils.checkDoubleClickEvent()) {
                    DebugLog.debug("dingding",
                            "GestureListener.onDoubleTap()");
                    host.onDoubleTapped();
                }
            }
            return true;
        }

        /**
         * Returning true from onDown marks the down event as handled, so the rest of the touch
         * keeps arriving and a double tap can be detected.
         */
        @Override
        public boolean onDown(MotionEvent ev) {
            return true;
        }
    }
}
