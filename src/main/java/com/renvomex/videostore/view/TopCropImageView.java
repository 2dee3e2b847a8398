/*
 * An ImageView that, while needsCrop is set, chooses its scale type on each frame change. The
 * drawable is scaled to fill the view's width and anchored at the top-left, so any extra height is
 * cut from the bottom. If the width-fitted image would be shorter than the view, it falls back to
 * FIT_CENTER.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {
    private boolean needsCrop;

    public TopCropImageView(Context context) {
        super(context);
        this.needsCrop = true;
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.needsCrop = true;
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.needsCrop = true;
    }

    public final void resetCrop() {
        this.needsCrop = true;
        invalidate();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        Drawable drawable;
        if (this.needsCrop) {
            drawable = super.getDrawable();
            if (drawable != null) {
                float left = (float) l;
                float right = (float) r;
                float rw = (float) drawable.getIntrinsicWidth();
                float rh = (float) drawable.getIntrinsicHeight();
                int vh = b - t;
                // An intrinsic width of -1 means the drawable has no size, so the default framing
                // is kept. Example: a 400x300 frame with a 200x400 drawable gives scale 2 and a
                // scaled height of 800, which is not below 300, so the matrix path shows the top
                // 300 pixels.
                if (!(rw == -1.0f)) {
                    float quotient2 = (right - left) / rw;
                    if (rh * quotient2 < ((float) vh)) {
                        setScaleType(ScaleType.FIT_CENTER);
                        return super.setFrame(l, t, r, b);
                    }
                    setScaleType(ScaleType.MATRIX);
                    Matrix matrix = new Matrix();
                    matrix.setScale(quotient2, quotient2);
                    setImageMatrix(matrix);
                    return super.setFrame(l, t, r, b);
                }
            }
        }
        return super.setFrame(l, t, r, b);
    }
}
