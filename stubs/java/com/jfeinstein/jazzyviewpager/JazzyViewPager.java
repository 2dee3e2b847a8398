// Stand-in for the JazzyViewPager library: a ViewPager whose pages turn like a tablet
// (rotated about the vertical axis), optionally fading.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class JazzyViewPager extends ViewPager {
    public enum TransitionEffect {
        Tablet
    }

    private final SparseArray<Object> objects = new SparseArray<Object>();
    private boolean fade;
    private boolean outline;

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Pages fade while they turn. */
    public void a() {
        fade = true;
    }

    /** Marks pages with an outline (not drawn by this stand-in). */
    public void b() {
        outline = true;
    }

    /** Sets the page transition. */
    public void a(TransitionEffect effect) {
        setPageTransformer(false, effect == TransitionEffect.Tablet ? new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                boolean turning = position > -1 && position < 1 && position != 0;
                page.setPivotX(position < 0 ? page.getWidth() : 0);
                page.setPivotY(page.getHeight() * 0.5f);
                page.setRotationY(turning ? 30f * position : 0f);
                page.setAlpha(fade && turning ? 1 - Math.abs(position) : 1f);
            }
        } : null);
    }

    /** Remembers the object shown at a position. */
    public void a(Object object, int position) {
        objects.put(position, object);
    }
}
