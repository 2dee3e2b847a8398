/*
 * Keeps one lazily created shared loader: a(String) parses its argument as JSON text and, when a
 * "data" key is present, builds a new parser from that array's text, which b() then returns.
 */
package com.renvomex.videostore.player.view;

import master.flame.danmaku.danmaku.loader.IllegalDataException;

import org.json.JSONObject;

public class DanmakuJsonLoader implements master.flame.danmaku.danmaku.loader.a {
	private static volatile DanmakuJsonLoader instance = null;
	private master.flame.danmaku.danmaku.a.a.a parser;

	@Override
	public master.flame.danmaku.danmaku.a.c b() {
		return parser;
	}
	
	public static master.flame.danmaku.danmaku.loader.a getInstance() {
		if (instance == null) {
			synchronized (DanmakuJsonLoader.class) {
				if(instance == null)
				instance = new DanmakuJsonLoader();
			}
		}
		return instance;
	}
	@Override
	public void a(String uri) throws IllegalDataException {
		try {
			JSONObject jsonObject = new JSONObject(uri);
			if (jsonObject.has("data")) {
				// If "data" is not an array, optJSONArray gives null and toString throws; that and
				// any parse error leave as IllegalDataException, and parser keeps its earlier
				// value.
				parser = new master.flame.danmaku.danmaku.a.a.a(jsonObject.optJSONArray("data").toString());
			}
		} catch (Exception e) {
			throw new IllegalDataException(e);
		}
	}
}
