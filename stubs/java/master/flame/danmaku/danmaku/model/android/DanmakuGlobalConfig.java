// Stand-in for the danmaku (scrolling comments) library: its global settings.
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;

public class DanmakuGlobalConfig {
    public static DanmakuGlobalConfig a_4 = new DanmakuGlobalConfig();
    private float[] strokeWidth;
    private boolean duplicateMerging;
    private boolean visible = true;
    private h style;
    private HashMap<Integer, Integer> maxLines;
    private HashMap<Integer, Boolean> preventOverlapping;

    /** Stroke width. */
    public DanmakuGlobalConfig a(float... values) {
        strokeWidth = values;
        return this;
    }

    /** Turns duplicate merging off. */
    public DanmakuGlobalConfig b() {
        duplicateMerging = false;
        return this;
    }

    /** Shows all danmaku. */
    public DanmakuGlobalConfig a() {
        visible = true;
        return this;
    }

    /** Text style. */
    public DanmakuGlobalConfig a(h style) {
        this.style = style;
        return this;
    }

    /** Maximum lines per type. */
    public DanmakuGlobalConfig a(HashMap<Integer, Integer> maxLines) {
        this.maxLines = maxLines;
        return this;
    }

    /** Overlapping allowed per type. */
    public DanmakuGlobalConfig b(HashMap<Integer, Boolean> preventOverlapping) {
        this.preventOverlapping = preventOverlapping;
        return this;
    }
}
