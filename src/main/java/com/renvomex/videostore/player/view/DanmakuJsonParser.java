/*
 * Builds a collection of entries from a JSON array of objects. a() parses only when a is an
 * instance of the nested a.a.a type, taking the array from its b(). parseArray walks every element
 * and hands each object to parseObject, which reads "time", "color" and "context" into a new entry
 * and appends it to the one shared collection. Bad elements are skipped one by one instead of
 * ending the parse, and a null or empty array gives an empty collection.
 */
package com.renvomex.videostore.player.view;

import android.graphics.Color;

import com.baseproject.utils.BaseUtils;

import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.a.b;
import master.flame.danmaku.danmaku.model.c;
import master.flame.danmaku.danmaku.model.i;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DanmakuJsonParser extends a_2 {
	
    /**
     * Base text size. Each entry's size is this times (e - 0.6f), so with e = 1.0 it is 0.4 × 25 =
     * 10.
     */
    private int textScale = 25;

    @Override
    public final i a() {
		// Any other value of a, null included, yields an empty collection rather than an
		// exception.
		if (a != null && a instanceof master.flame.danmaku.danmaku.a.a.a) {
			return parseArray(((master.flame.danmaku.danmaku.a.a.a) a).b());
		} else {
			return new master.flame.danmaku.danmaku.model.android.c();
		}
    }

	private master.flame.danmaku.danmaku.model.android.c parseArray(JSONArray jsonArray) {
		master.flame.danmaku.danmaku.model.android.c danmakus = new master.flame.danmaku.danmaku.model.android.c();
		if (jsonArray == null || jsonArray.length() == 0) {
			return danmakus;
		}
		JSONObject jsonObject;
		for (int i = 0; i < jsonArray.length(); i++) {
			// getJSONObject throws for an element that is not an object, such as a bare number,
			// and only that element is skipped.
			try {
				jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject != null) {
					// parseObject appends to the collection it is given and returns it, so one
					// instance keeps accumulating. The loop index becomes the entry's q.
					danmakus = parseObject(jsonObject, danmakus, i);
				}
			} catch (JSONException e) {
				continue;
			}
		}

		return danmakus;
	}

    private master.flame.danmaku.danmaku.model.android.c parseObject(JSONObject jsonObject,
            master.flame.danmaku.danmaku.model.android.c danmakus, int index) {
        // Lets callers pass null and still get a collection back.
        if (danmakus == null) {
            danmakus = new master.flame.danmaku.danmaku.model.android.c();
        }

        // Only NumberFormatException, which parseInt in parseColor can throw, is caught. Such an
        // object adds nothing and the collection comes back unchanged.
        try {
        	BaseUtils.log("sampledev", "开始弹幕，jsonObject=" + jsonObject.toString());
        	// A missing or non-numeric time falls back to 0.
        	long timeNum = jsonObject.optLong("time", 0);
            // The top byte is forced to 0xFF. A parsed 255 (0x0000FF) becomes 0xFF0000FF, and the
            // default 16777215 (0xFFFFFF) becomes 0xFFFFFFFF.
            int argb = parseColor(jsonObject) | 0xff000000;
            float textSize = textScale;

            // When b.b(g) returns null, this object adds no entry.
            final c danmaku = b.b(g);
            if (danmaku != null) {
                danmaku.a = timeNum;
                danmaku.j = (e - 0.6f) * textSize;
                // Every argb here has 0xFF in its top byte, so it is negative as an int, and the
                // signed <= test below holds only for exactly 0xFF000000.
                danmaku.e = argb;
                // black text gets a white shadow, everything else a black one
                danmaku.h = (argb <= Color.BLACK) ? Color.WHITE : Color.BLACK;
                // A missing context gets the four-dot placeholder text.
                b.a(danmaku, jsonObject.optString("context", "...."));
                danmaku.q = index;
                danmaku.a(b_3);
                danmakus.a(danmaku);
            }
        } catch (NumberFormatException e) {
        	
        }

        return danmakus;
    }

	/**
	 * Parses the color as a decimal integer string, so "255" works, but a form such as "#FF0000"
	 * throws NumberFormatException to the caller. A missing key keeps 16777215.
	 */
	private static int parseColor(JSONObject jsonObject) {
		int argb = 16777215;
		if (jsonObject.has("color")) {
			try {
				argb = Integer.parseInt(jsonObject.getString("color"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return argb;
    }
}
