package com.nostra13.universalimageloader.core.d;

import android.graphics.Bitmap;
import android.view.View;

/**
 * c implements both methods here with empty bodies.
 */
public abstract interface a {
    public abstract void a(String url, View view, Bitmap image);

    public abstract void b();
}
