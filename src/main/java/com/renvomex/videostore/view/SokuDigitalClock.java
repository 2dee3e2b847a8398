/*
 * Shows the current time as text and refreshes it on each whole second of uptime while attached.
 * Attaching registers a settings observer and starts the ticker. Detaching unregisters the
 * observer and sets a flag that stops the ticker from rescheduling. The observer re-reads the 12
 * or 24 hour setting, and the new pattern appears on the next tick.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.util.Calendar;

public class SokuDigitalClock extends TextView {
    Calendar calendar;
    String format;
    private SettingsObserver settingsObserver = new SettingsObserver();
    private Handler handler = new Handler();
    private boolean isDetached = false;
    private Runnable ticker = new Runnable() {
        public void run() {
            // A tick already queued when the view detached still runs once, ending here without
            // rescheduling.
            if (isDetached) {
                return;
            }
            calendar.setTimeInMillis(System.currentTimeMillis());
            setText(DateFormat.format(format, calendar));
            invalidate();
            long now = SystemClock.uptimeMillis();
            // Schedules the next run at the next whole second of uptime: now 12345 gives 13000,
            // and exactly 13000 gives 14000.
            long next = now + (1000 - now % 1000);
            handler.postAtTime(ticker, next);
        }
    };

    public SokuDigitalClock(Context context) {
        super(context);
        init();
    }

    public SokuDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        updateFormat();
    }

    protected void onAttachedToWindow() {
        isDetached = false;
        super.onAttachedToWindow();
        // Observes all of Settings.System including descendant URIs, so any system setting change
        // re-reads the format.
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, settingsObserver);
        ticker.run();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().getContentResolver().unregisterContentObserver(
                settingsObserver);
        isDetached = true;
    }

    private void updateFormat() {
        boolean format24 = DateFormat.is24HourFormat(getContext());
        if (format24) {
            format = "k:mm";
        } else {
            format = "h:mm aa";
        }
    }
    
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        event.setClassName(SokuDigitalClock.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        info.setClassName(SokuDigitalClock.class.getName());
    }

    private final class SettingsObserver extends ContentObserver {

        public SettingsObserver() {
            // This Handler is created on the constructing thread, so onChange runs there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            updateFormat();
        }
    }

}
