// Stand-in for the danmaku (scrolling comments) library: one danmaku item.
package master.flame.danmaku.danmaku.model;

public class c {
    /** Time in ms. */
    public long a;
    /** Text. */
    public String b_3;
    /** Text colour. */
    public int e;
    /** Shadow colour. */
    public int h;
    /** Text size. */
    public float j;
    /** Type (1 scrolling, 5 top). */
    public int l;
    /** Priority. */
    public int m;
    /** Index. */
    public int q;
    /** Live flag. */
    public boolean t;
    private f timer;

    /** Attaches the timer. */
    public void a(f timer) {
        this.timer = timer;
    }
}
