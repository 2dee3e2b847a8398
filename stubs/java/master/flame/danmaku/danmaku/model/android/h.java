// Stand-in for the danmaku (scrolling comments) library: the base of a text style.
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.c;

public abstract class h {
    /** Prepares the paint for an item: its colour and size. */
    public void a(c item, TextPaint paint) {
        paint.setColor(item.e);
        paint.setTextSize(item.j);
    }

    /** Draws an item's background. */
    public abstract void a(c item, String lineText, Canvas canvas, float left, float top, Paint backgroundPaint);
}
