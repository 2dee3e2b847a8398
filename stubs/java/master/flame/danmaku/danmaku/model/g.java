// Stand-in for the danmaku (scrolling comments) library: its displayer, which knows the screen density.
package master.flame.danmaku.danmaku.model;

public class g {
    private final float density;

    public g(float density) {
        this.density = density;
    }

    /** Screen density. */
    public float e() {
        return density;
    }
}
