// Stand-in for the danmaku (scrolling comments) library: a loader.
package master.flame.danmaku.danmaku.loader;

import master.flame.danmaku.danmaku.a.c;

public interface a {
    /** Loads the data. */
    void a(String data) throws IllegalDataException;

    /** The loaded data source. */
    c b();
}
