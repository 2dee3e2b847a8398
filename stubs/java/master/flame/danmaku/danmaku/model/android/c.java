// Stand-in for the danmaku (scrolling comments) library: a list of danmaku items.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.i;

public class c implements i {
    final List<master.flame.danmaku.danmaku.model.c> items = new ArrayList<master.flame.danmaku.danmaku.model.c>();

    /** Adds an item. */
    public void a(master.flame.danmaku.danmaku.model.c item) {
        items.add(item);
    }
}
