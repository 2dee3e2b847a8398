// Stand-in for the danmaku (scrolling comments) library: its timer, the current time in ms.
package master.flame.danmaku.danmaku.model;

public class f {
    public long a;
}
