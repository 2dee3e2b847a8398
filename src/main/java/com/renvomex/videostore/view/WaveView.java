/*
 * Draws two filled wave layers rising from the bottom edge and animates them sideways while their
 * baselines bob up and down. onLayout builds each layer's list of points once, spaced a quarter of
 * the view width apart and alternating baseline, trough and crest; onDraw links the points with
 * quadratic curves and closes each shape down to the bottom edge. Each message handled by
 * animationHandler moves every point right, shifts both baselines, puts the points back once a
 * layer has travelled a full wavelength, then requests a redraw. MyTimerTask feeds that handler
 * from a Timer thread, so the updates run on the handler's looper rather than on the timer thread.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WaveView extends View {
    /**
     * Vertical distance of each layer's crest and trough from its baseline, in pixels.
     */
    private float amplitude1;
    private float amplitude2;
    private List<WavePoint> wavePoints1;
    private List<WavePoint> wavePoints2;
    /**
     * Both baselines start at the view's bottom edge, set in onLayout; during the animation they
     * rise up to 40 and 30 pixels above it.
     */
    private float centerY1;
    private float centerY2;
    /**
     * The x of each shape's bottom-left corner; it moves with the points and is reset to
     * -waveWidth.
     */
    private float offsetX1;
    private float offsetX2;
    /**
     * Distance a layer has moved since its last reset; reaching waveWidth triggers the reset.
     */
    private float phase1;
    private float phase2;
    private float waveWidth;
    private Paint fillPaint1;
    private Paint fillPaint2;
    private Path path;
    private Timer timer;
    private int viewHeight;
    /**
     * Keeps onLayout from rebuilding the points on later layout passes.
     */
    private boolean initialized;
    /**
     * animationStep counts ticks from 0 up to 20 and back down; ascending tells which way the
     * baselines are moving.
     */
    private boolean ascending;
    private int animationStep;
    
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Layer 1 moves 8 pixels per message and layer 2 moves 12, so the two waves drift
            // apart and look layered.
            WaveView.this.phase1 += 8.0f;
            WaveView.this.phase2 += 12.0f;
            WaveView.this.offsetX1 += 8.0f;
            WaveView.this.offsetX2 += 12.0f;
            if (WaveView.this.ascending) {
                WaveView.this.centerY1 -= 2.0f;//up
                WaveView.this.centerY2 -= 1.5d;
                WaveView.this.animationStep = WaveView.this.animationStep + 1;
                // The baselines travel twenty ticks up and twenty down: baseline 1 moves 2 x 20 =
                // 40 pixels and baseline 2 moves 1.5 x 20 = 30 pixels before turning.
                if (WaveView.this.animationStep >= 20) {
                    WaveView.this.ascending = false;
                }
            } else {
                WaveView.this.centerY1 += 2.0f;//low
                WaveView.this.centerY2 += 1.5d;
                WaveView.this.animationStep = WaveView.this.animationStep - 1;
                if (WaveView.this.animationStep <= 0) {
                    WaveView.this.ascending = true;
                }
            }
            int i;
            for (i = 0; i < WaveView.this.wavePoints1.size(); i++) {
                ((WavePoint) WaveView.this.wavePoints1.get(i)).posX = ((WavePoint) WaveView.this.wavePoints1.get(i)).posX + 8.0f;
                // Recomputing y from the index mod 4 keeps the pattern baseline, trough (lower on
                // screen, since y grows downward), baseline, crest, so four points span one
                // wavelength.
                switch (i % 4) {
                    case 0:
                    case 2:
                        ((WavePoint) WaveView.this.wavePoints1.get(i)).posY = WaveView.this.centerY1;
                        break;
                    case 1:
                        ((WavePoint) WaveView.this.wavePoints1.get(i)).posY = WaveView.this.centerY1 + WaveView.this.amplitude1;
                        break;
                    case 3:
                        ((WavePoint) WaveView.this.wavePoints1.get(i)).posY = WaveView.this.centerY1 - WaveView.this.amplitude1;
                        break;
                    default:
                        break;
                }
            }
            for (i = 0; i < WaveView.this.wavePoints2.size(); i++) {
                ((WavePoint) WaveView.this.wavePoints2.get(i)).posX = ((WavePoint) WaveView.this.wavePoints2.get(i)).posX + 12.0f;
                switch (i % 4) {
                    case 0:
                    case 2:
                        ((WavePoint) WaveView.this.wavePoints2.get(i)).posY = WaveView.this.centerY2;
                        break;
                    case 1:
                        ((WavePoint) WaveView.this.wavePoints2.get(i)).posY = WaveView.this.centerY2 + WaveView.this.amplitude2;
                        break;
                    case 3:
                        ((WavePoint) WaveView.this.wavePoints2.get(i)).posY = WaveView.this.centerY2 - WaveView.this.amplitude2;
                        break;
                    default:
                        break;
                }
            }
            // Once phase1 reaches waveWidth, the points have moved about one wavelength and match
            // the starting shape. They are put back to their initial x so they do not drift off
            // screen; with a 400-pixel width this happens on tick 50.
            if (WaveView.this.phase1 >= WaveView.this.waveWidth) {//from left to right
                WaveView.this.phase1 = 0.0f;
                WaveView.this.offsetX1 = -WaveView.this.waveWidth;
                for (i = 0; i < WaveView.this.wavePoints1.size(); i++) {
                    WaveView.this.wavePoints1.get(i).posX = (((float) i)*WaveView.this.waveWidth / 4.0f) - WaveView.this.waveWidth;
                }
            }
            if (WaveView.this.phase2 >= WaveView.this.waveWidth) {
                WaveView.this.phase2 = 0.0f;
                WaveView.this.offsetX2 = -WaveView.this.waveWidth;
                // Same reset for layer 2, whose points start a quarter wavelength further left
                // than layer 1's.
                for (i = 0; i < WaveView.this.wavePoints2.size(); i++) {
                    WaveView.this.wavePoints2.get(i).posX = (float) ((((float) i) * WaveView.this.waveWidth / 4.0f) - (1.25d * WaveView.this.waveWidth));
                }
            }
            WaveView.this.invalidate();
        }
    };

    /**
     * Posts an empty message on each run; the handler never reads the message and treats each one
     * as one animation tick.
     */
    private static class MyTimerTask extends TimerTask {
        private Handler mHandler;

        public MyTimerTask(Handler handler) {
            this.mHandler = handler;
        }

        @Override
        public void run() {
            this.mHandler.sendMessage(this.mHandler.obtainMessage());
        }
    }

    public WaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.amplitude1 = 22.0f;
        this.amplitude2 = 18.0f;
        this.initialized = false;
        this.ascending = true;
        this.animationStep = 0;
        initPaints();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.amplitude1 = 22.0f;
        this.amplitude2 = 18.0f;
        this.initialized = false;
        this.ascending = true;
        this.animationStep = 0;
        initPaints();
    }

    /**
     * Sets up the empty point lists, the Timer, the two antialiased fill paints and the reusable
     * Path.
     */
    private void initPaints() {
        this.wavePoints1 = new ArrayList();
        this.wavePoints2 = new ArrayList();
        this.timer = new Timer();
        this.fillPaint1 = new Paint();
        this.fillPaint1.setAntiAlias(true);
        this.fillPaint1.setStyle(Paint.Style.FILL);
        this.fillPaint1.setColor(Color.parseColor("#b306b6ff"));
        this.fillPaint2 = new Paint();
        this.fillPaint2.setAntiAlias(true);
        this.fillPaint2.setStyle(Paint.Style.FILL);
        this.fillPaint2.setColor(Color.parseColor("#ff0095f4"));
        this.path = new Path();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs once, on the first layout, using the measured size; the points are not rebuilt if
        // the view later changes size.
        if (!this.initialized) {
            this.initialized = true;
            this.viewHeight = getMeasuredHeight();
            int viewWidth = getMeasuredWidth();
            this.centerY1 = (float) this.viewHeight;
            this.centerY2 = (float) this.viewHeight;
            this.waveWidth = (float) viewWidth;
            this.offsetX1 = -this.waveWidth;
            this.offsetX2 = -this.waveWidth;
            // waveWidth equals the view width here, so the ratio is 1 and max is round(1.5) = 2,
            // giving 2 * 4 + 5 = 13 points per layer.
            int max = (int) Math.round(viewWidth / this.waveWidth + 0.5d);
            int i;
            for (i = 0; i < max * 4 + 5; i++) {
                // Layer 1's points run from -waveWidth to 2 * waveWidth in quarter steps. With a
                // width of 400, x goes -400, -300, ..., 800, which leaves a spare wavelength off
                // each side to scroll into view.
                float offset = (((float) i) * this.waveWidth) / 4.0f;
                float x = offset - this.waveWidth;
                float y;
                switch (i % 4) {
                    case 0:
                    case 2:
                        y = this.centerY1;
                        break;
                    case 1:
                        y = this.centerY1 + this.amplitude1;
                        break;
                    case 3:
                        y = this.centerY1 - this.amplitude1;
                        break;
                    default:
                        y = 0.0f;
                        break;
                }
                this.wavePoints1.add(new WavePoint(x, y));
            }
            for (i = 0; i < max * 4 + 5; i++) {
                // Layer 2 is shifted a further quarter wavelength left, running from -1.25 to 1.75
                // times the width.
                float x1 = (float) ((((float) i) * this.waveWidth) / 4.0f - (1.25d * this.waveWidth));
                float y1;
                switch (i % 4) {
                    case 0:
                    case 2:
                        y1 = this.centerY2;
                        break;
                    case 1:
                        y1 = this.centerY2 + this.amplitude2;
                        break;
                    case 3:
                        y1 = this.centerY2 - this.amplitude2;
                        break;
                    default:
                        y1 = 0.0f;
                        break;
                }
                this.wavePoints2.add(new WavePoint(x1, y1));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int i;
        this.path.reset();
        this.path.moveTo(this.wavePoints1.get(0).posX, this.wavePoints1.get(0).posY);
        // Each quadTo uses the odd point as its control and the next even point as its end. With
        // 13 points, i runs 0, 2, ..., 10 and stops at 12, the last point.
        for (i = 0; i < this.wavePoints1.size() - 2; i += 2) {
            this.path.quadTo(this.wavePoints1.get(i + 1).posX, this.wavePoints1.get(i + 1).posY, this.wavePoints1.get(i + 2).posX, this.wavePoints1.get(i + 2).posY);
        }
        // These two lines drop from the last point to the bottom edge and run back left to
        // offsetX1, so close() fills the area under the curve.
        this.path.lineTo(this.wavePoints1.get(i).posX, (float) this.viewHeight);
        this.path.lineTo(this.offsetX1, (float) this.viewHeight);
        this.path.close();
        canvas.drawPath(this.path, this.fillPaint1);
        this.path.reset();
        this.path.moveTo(this.wavePoints2.get(0).posX, this.wavePoints2.get(0).posY);
        for (i = 0; i < this.wavePoints2.size() - 2; i += 2) {
            this.path.quadTo(this.wavePoints2.get(i + 1).posX, this.wavePoints2.get(i + 1).posY, this.wavePoints2.get(i + 2).posX, this.wavePoints2.get(i + 2).posY);
        }
        this.path.lineTo(this.wavePoints2.get(i).posX, (float) this.viewHeight);
        this.path.lineTo(this.offsetX2, (float) this.viewHeight);
        this.path.close();
        canvas.drawPath(this.path, this.fillPaint2);
    }

    /**
     * Mutable position of one curve point; the handler moves points in place rather than replacing
     * them.
     */
    final class WavePoint {
        private float posX;
        private float posY;

        public WavePoint(float posX, float posY) {
            this.posX = posX;
            this.posY = posY;
        }
    }
}
