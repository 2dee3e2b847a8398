// Stand-in for the danmaku (scrolling comments) library: the danmaku view. It parses the items and keeps the play
// clock; it does not draw them.
package master.flame.danmaku.controller;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.model.i;

public class f extends View {
    private c.a callback;
    private a_2 parser;
    private final List<Object> items = new ArrayList<Object>();
    private long base;
    private long startedAt = -1;

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the prepared callback. */
    public void a(c.a callback) {
        this.callback = callback;
    }

    /** Sets the parser. */
    public void a(a_2 parser) {
        this.parser = parser;
    }

    /** Prepares: parses the items, then tells the callback. */
    public void a() {
        items.clear();
        if (parser != null) {
            i parsed = parser.a();
            if (parsed != null) {
                items.add(parsed);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a();
                }
            }
        });
    }

    /** Starts at a position in ms. */
    public void a(long position) {
        base = position;
        startedAt = SystemClock.uptimeMillis();
        tick();
    }

    public void a(Long position) {
        a(position == null ? 0L : position.longValue());
    }

    /** Adds an item. */
    public void a(master.flame.danmaku.danmaku.model.c item) {
        items.add(item);
    }

    /** Pauses. */
    public void b() {
        tick();
        if (startedAt >= 0) {
            base += SystemClock.uptimeMillis() - startedAt;
            startedAt = -1;
        }
    }

    /** Resumes. */
    public void c() {
        if (startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
        }
    }

    /** Releases. */
    public void d() {
        b();
        items.clear();
        parser = null;
    }

    private void tick() {
        if (parser != null && parser.c() != null) {
            parser.c().a = base + (startedAt < 0 ? 0 : SystemClock.uptimeMillis() - startedAt);
        }
    }
}
