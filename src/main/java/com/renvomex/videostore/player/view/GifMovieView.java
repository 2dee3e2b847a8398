/*
 * A View that draws an android.graphics.Movie, either decoded from a raw resource named in its XML
 * attributes or given through setMovie. onMeasure picks a scale and size, onLayout centres the
 * scaled movie, and onDraw picks the frame from the time elapsed since movieStartTime. While
 * playing and visible, onDraw asks for another draw, which keeps the animation running. Pausing
 * freezes currentTime, and a movie set through setMovie plays one loop and then stops on its first
 * frame. States go to a PageChangeListener, so setStateListener must be called before setPaused,
 * play or the end of such a loop.
 */
package com.renvomex.videostore.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

import com.renvomex.videostore.R;
import com.renvomex.videostore.ResourceIds;
import com.renvomex.videostore.utils.ListUtils;

public class GifMovieView extends View {

    private PageChangeListener stateListener;
    private Movie movie;
    private int movieResourceId;
    /**
     * Uptime at which the movie's time 0 falls; 0 means not started yet, and the first playing
     * draw sets it.
     */
    private long movieStartTime;
    /**
     * Position in the movie in ms. It is kept while paused, so drawing and resuming continue from
     * it.
     */
    private int currentTime = 0;
    private int previousTime = 0;
    private float scale;
    private float xOffset;
    private float yOffset;
    private int scaledWidth;
    private int scaledHeight;
    private  boolean scaleDisabled = false;
    /**
     * Values passed to stateListener.onPageChanged.
     */
    public int STATE_PAUSED = 1;
    public int STATE_PLAYING = 2;
    public int STATE_FINISHED = 3;
    private volatile boolean paused = false;

    // Indicates whether the movie has been changed or not
    private boolean movieChanged = false;
    // Indicates whether the movie playback has reached the end a looping cycle
    private boolean loopCompleted = false;
    // Indicates whether the view is visible to the user or not
    private boolean visible = true;
    public GifMovieView(Context context) {
        this(context,null);
    }

    public GifMovieView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public GifMovieView(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        // Layer types exist from Honeycomb on; a software layer makes the Movie draw through a
        // software canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Index 0 of the styled attributes is the movie's raw resource and index 1 is the
        // start-paused flag. -1 marks no resource, which leaves movie null until setMovie is
        // called.
        TypedArray array = context.obtainStyledAttributes(set, ResourceIds.GIF_MOVIE_VIEW_ATTRS, defStyle,
                R.style.Widget_GifMoviewView);
        movieResourceId = array.getResourceId(0, -1);
        paused = array.getBoolean(1, false);
        array.recycle();
        if (movieResourceId != -1) {
            InputStream movieStream = getResources().openRawResource(movieResourceId);
            try {
                movie = Movie.decodeStream(movieStream);
            } finally {
                ListUtils.closeQuietly(movieStream);
            }
        }
    }

    public final void setStateListener(PageChangeListener stateListener) {
        this.stateListener = stateListener;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Moves the start back by currentTime so playback continues from the frozen frame:
            // paused at 400 ms and resumed at uptime 10000, the start becomes 9600 and the next
            // draw computes 400 again.
            movieStartTime = SystemClock.uptimeMillis() - currentTime;
            stateListener.onPageChanged(STATE_PLAYING);
        } else {
            stateListener.onPageChanged(STATE_PAUSED);
        }
        invalidate();
    }

    /**
     * Plays the movie on from where it stands; a movie that is not paused goes on as it is.
     */
    public final void play() {
        if (paused)
            setPaused(false);
    }

    public final boolean isPaused() {
        return this.paused;
    }

    public final void disableScaling() {
        scaleDisabled = true;
        requestLayout();
    }

    /**
     * Marking the movie as changed turns on one-loop playback in onDraw; requestLayout measures
     * again for the new size.
     */
    public final void setMovie(Movie movie) {
        this.movie = movie;
        movieChanged = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();
            float horizontalScale = 1.0f;

            int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);

            // Scaling only enlarges: a bound smaller than the movie leaves that scale at 1, and an
            // UNSPECIFIED bound is ignored.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && maximumWidth > movieWidth) {
                horizontalScale = (float) maximumWidth / movieWidth;
            }

            float verticalScale = 1.0f;

            int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);

            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && maximumHeight > movieHeight) {
                verticalScale = (float) maximumHeight / movieHeight;
            }

            if (scaleDisabled) {
                scale = 1.0f;
            } else {
                // The larger scale wins, so the movie fills both bounds and may overflow one of
                // them: a 200x100 movie in exactly 400x300 gives scales of 2 and 3, so scale is 3
                // and the measured size is 600x300.
                scale = Math.max(verticalScale, horizontalScale);
            }

            scaledWidth = (int) (movieWidth * scale);
            scaledHeight = (int) (movieHeight * scale);

            setMeasuredDimension(scaledWidth, scaledHeight);
        } else {
            // Without a movie, the view takes its suggested minimum size.
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The offsets centre the scaled movie in the laid-out size. When the parent gives less
        // than the measured size they go negative, and the overflow is cut evenly from both sides:
        // (400 - 600) / 2 = -100.
        xOffset = (float) (getWidth() - scaledWidth) / 2.0f;
        yOffset = (float) (getHeight() - scaledHeight) / 2.0f;
        visible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!loopCompleted) {
                if (!paused) {
                    long now = SystemClock.uptimeMillis();

                    if (movieStartTime == 0) {
                        movieStartTime = now;
                    }

                    int duration = movie.duration();

                    // A duration of 0 becomes 1000 ms, so the modulo below never divides by zero.
                    if (duration == 0) {
                        duration = 1000;
                    }

                    currentTime = (int) ((now - movieStartTime) % duration);
                    // Time wraps at the duration. For a movie set by setMovie, a wrap (for example
                    // 950 then 20 in a 1000 ms movie) marks the loop as done, and the next draw
                    // ends playback.
                    if (movieChanged && previousTime > currentTime) {
                        loopCompleted = true;
                    }

                    previousTime = currentTime;

                    drawFrame(canvas);

                    // Asking for another draw only while playing and visible is what advances the
                    // animation; a paused view draws once and stops.
                    invalidateIfVisible();
                } else {
                    drawFrame(canvas);
                }
            } else {
                // The finishing draw pauses at time 0, shows the first frame and reports
                // STATE_FINISHED. play() then restarts from 0 because currentTime is 0.
                loopCompleted = false;
                paused = true;
                currentTime = 0;
                previousTime = 0;
                drawFrame(canvas);
                stateListener.onPageChanged(STATE_FINISHED);
            }
        }
    }

    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(currentTime);
        // Scaling the canvas also scales the draw position, so the offsets are divided by scale to
        // land at xOffset and yOffset on screen. save and restore keep the scale from reaching
        // later drawing.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        movie.draw(canvas, xOffset / scale, yOffset / scale);
        canvas.restore();
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen back on restarts the draw loop, since onDraw stops requesting draws
        // while visible is false.
        visible = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible again restarts the draw loop the same way.
        visible = visibility == View.VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window visibility feeds the same flag, so a window shown again resumes drawing.
        visible = visibility == View.VISIBLE;
        invalidateIfVisible();
    }
}
