// Stand-in for the short-named view helper of the animation back-port's app build: hands on
// to the library's ViewHelper.
package com.nineoldandroids.view;

import android.view.View;

public final class a {
    /** Translation Y. */
    public static float a(View view) {
        return ViewHelper.getTranslationY(view);
    }

    /** Sets the alpha. */
    public static void a(View view, float alpha) {
        ViewHelper.setAlpha(view, alpha);
    }

    /** Sets the translation Y. */
    public static void b(View view, float translationY) {
        ViewHelper.setTranslationY(view, translationY);
    }
}
