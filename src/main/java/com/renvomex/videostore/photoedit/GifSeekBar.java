/*
 * Draws a SeekBar over a scale of ten tick marks, a stretched background image and an optional
 * progress line; all of this custom painting happens in draw before super.draw, so the standard
 * track and thumb end up on top.
 */
package com.renvomex.videostore.photoedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.renvomex.videostore.R;

public class GifSeekBar extends SeekBar {
    private Paint tickPaint;
    private Paint progressPaint;
    private int tickOffset;
    private boolean showIndicator;
    private Drawable progressDrawable;

    public GifSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The eight inner ticks are shifted right by this one-dp offset; the two end ticks are
        // not.
        this.tickOffset = this.dp1ToPx();
        this.showIndicator = false;
    }

    @Override
    public void draw(Canvas canvas) {

        int w = this.getWidth();
        // Ten ticks split the padded width into nine units: width 1000 with 50 px padding on each
        // side gives unit 100, end ticks at 50 and 950 and inner ones at 150 to 850 plus the
        // offset. Each tick is 16 px tall around the vertical centre.
        if (w != 0) {
            if (this.tickPaint == null) {
                this.tickPaint = new Paint();
                this.tickPaint.setColor(Color.parseColor("#ff2b2c31"));
                this.tickPaint.setAntiAlias(true);
                this.tickPaint.setStyle(Paint.Style.STROKE);
                this.tickPaint.setStrokeWidth(this.dp1ToPx());
            }

            int start = this.getPaddingLeft();
            int end = w - this.getPaddingRight();
            int h = this.getHeight();
            int unit = (w - start - this.getPaddingRight()) / 9;
            int top = h / 2 - 8;
            int bottom = h / 2 + 8;
            //开始
            canvas.drawLine(start, top, start, bottom, this.tickPaint);
            //结束
            canvas.drawLine(end, top, end, bottom, this.tickPaint);
            //刻度
            for (int i = 1; i <= 8; i++) {
                int leftL = i * unit + start + this.tickOffset;
                canvas.drawLine(leftL, top, leftL, bottom, this.tickPaint);
            }
        }

        int progressBarHeight = this.getHeight();

        if (progressBarHeight > 0) {
            if (this.progressDrawable == null) {
                // Loaded once, then stretched over the padded width and the full height on every
                // pass.
                this.progressDrawable = this.getResources().getDrawable(R.drawable.gif_jindutiao2);
            }
            this.progressDrawable
                    .setBounds(this.getPaddingLeft(), 0,
                            this.getWidth() - this.getPaddingRight(),
                            this.getHeight());

            this.progressDrawable.draw(canvas);
        }

        if (this.showIndicator && this.getHeight() != 0) {

            if (this.progressPaint == null) {
                this.progressPaint = new Paint();
                this.progressPaint.setColor(Color.WHITE);
                this.progressPaint.setStyle(Paint.Style.STROKE);
                this.progressPaint.setStrokeWidth(4f);
            }

            int l = this.getPaddingLeft();
            int r = this.getPaddingRight();

            int h = this.getHeight();
            int top = h / 2 - 12;
            int bottom = h / 2 + 12;

            // 进度条可用宽度
            int trackWidth = this.getWidth() - l - r - 4 + this.getThumbOffset() * 2;
            // The line sits at the progress fraction of a track that removes both paddings and 4
            // px but adds twice the thumb offset, and is never drawn left of the left padding.
            float ratio = this.getProgress() * 1.0f / this.getMax();
            int seek = (int) (trackWidth * ratio);
            if (seek < l) {
                seek = l;
            }
            canvas.drawLine(seek, top, seek, bottom, this.progressPaint);
        }

        super.draw(canvas);
    }

    /**
     * Rounds the display density to the nearest whole pixel, so density 2.75 gives 3 px.
     */
    private int dp1ToPx() {
        float size = this.getResources().getDisplayMetrics().density;
        return (int) (size * 1.0f + 0.5);
    }
}
