/*
 * Turns the stock SeekBar on its side so progress runs bottom to top: size callbacks swap width
 * and height, drawing is rotated, and touches map the finger's y position to progress.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.renvomex.videostore.R;

/**
 * 音量seekbar
 */
public class VerticalSeekBar extends SeekBar {
    private boolean isDragging = false;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes height as width to the parent so its track and thumb layout use the long vertical
        // side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // After the parent measures with swapped specs, the measured sizes are swapped back for
        // the rotated view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    isDragging = true;
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    isDragging = false;
                }

                // Top maps to max and bottom to 0: with max 100, height 200 and y 50, progress is
                // 100 - 25 = 75.
                int progress = getMax()
                        - (int) (getMax() * event.getY() / getHeight());
                setProgress(progress);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        return true;
    }

    public synchronized void setVolumeLevel(int level) {
        setThumb(getResources().getDrawable(R.drawable.play_icon_volume_ball));
        invalidate();
        // The two subtractions cancel, so progress ends equal to level: max 15, level 6 gives
        // percent 9 and progress 6.
        int percent = getMax() - level;
        setProgress(getMax() - percent);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public boolean isDragging() {
        return isDragging;
    }
}
