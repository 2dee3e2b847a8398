// Stand-in for the danmaku (scrolling comments) library: a JSON array data source.
package master.flame.danmaku.danmaku.a.a;

import org.json.JSONArray;
import org.json.JSONException;

import master.flame.danmaku.danmaku.a.c;

public class a implements c {
    private final JSONArray array;

    public a(String json) throws JSONException {
        array = new JSONArray(json);
    }

    /** The data. */
    public JSONArray b() {
        return array;
    }
}
