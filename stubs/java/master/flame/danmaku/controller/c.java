// Stand-in for the danmaku (scrolling comments) library: its draw controller; holds the prepared callback.
package master.flame.danmaku.controller;

public class c {
    public interface a {
        /** The view is prepared. */
        void a();
    }
}
