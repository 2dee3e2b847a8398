/*
 * A SeekBar that is disabled at construction so it only shows progress, and is drawn rotated 180
 * degrees about its center so the fill appears to grow from the right.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SokuSeekBar extends SeekBar {

    public SokuSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setEnabled(false);
    }

    public SokuSeekBar(Context context) {
        super(context, null);
        this.setEnabled(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(180, getWidth()/2, getHeight()/2);
        super.onDraw(canvas);
    }

}
