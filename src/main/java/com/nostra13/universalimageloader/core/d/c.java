package com.nostra13.universalimageloader.core.d;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Both callbacks do nothing; b is final, so subclasses can override only a.
 */
public class c implements a {

    @Override
    public void a(String url, View view, Bitmap image){}

    @Override
    public final void b(){}
}
