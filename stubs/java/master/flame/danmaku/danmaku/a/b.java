// Stand-in for the danmaku (scrolling comments) library: its item factory.
package master.flame.danmaku.danmaku.a;

import master.flame.danmaku.danmaku.model.c;
import master.flame.danmaku.danmaku.model.g;

public class b {
    /** A new scrolling item. */
    public static c b() {
        c item = new c();
        item.l = 1;
        return item;
    }

    /** A new scrolling item for a displayer. */
    public static c b(g displayer) {
        return b();
    }

    /** Sets an item's text. */
    public static void a(c item, String text) {
        item.b_3 = text;
    }
}
