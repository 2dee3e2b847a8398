// Stand-in for the danmaku (scrolling comments) library: the base of a parser.
package master.flame.danmaku.danmaku.a;

import android.content.res.Resources;

import master.flame.danmaku.danmaku.model.f;
import master.flame.danmaku.danmaku.model.g;
import master.flame.danmaku.danmaku.model.i;

public abstract class a_2 {
    /** Data source. */
    protected c a;
    /** Timer. */
    protected f b_3 = new f();
    /** Screen density. */
    protected float e = Resources.getSystem().getDisplayMetrics().density;
    /** Displayer. */
    protected g g = new g(e);

    /** Parses the data source into items. */
    public abstract i a();

    /** Sets the data source. */
    public a_2 a(c source) {
        a = source;
        return this;
    }

    public g b() {
        return g;
    }

    public f c() {
        return b_3;
    }
}
