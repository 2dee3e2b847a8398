/*
 * Shows bullet comments over the player. It fetches a comment list for a video, feeds the JSON
 * into the danmaku view through a loader and parser, and lets the user post a comment that is
 * first animated in an overlay. Player events arrive through the DanmakuObserver methods.
 * getDanmus starts the request. Its response listener calls loadDanmaku and then clears ready.
 * pause, resume and seekTo reach the danmaku view only while ready is false, which is after a
 * response has been handled and before an error sets it back to true.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.baseproject.utils.BaseUtils;
import com.renvomex.videostore.R;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.youku.player.plugin.DanmakuObserver;

import java.util.HashMap;

import master.flame.danmaku.danmaku.a.a_2;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.model.android.h;

/**
 * 弹幕
 *
 */
public class PluginDanmakuView extends FrameLayout implements DanmakuObserver {
    /**
     * 用户动态添加的弹幕文字
     */
    private TextView danmakuAddText;
    private RelativeLayout danmakuAddLayout;

    private master.flame.danmaku.controller.f danmakuView;
    private a_2 danmakuParser;
    private long currentPosition;
    /**
     * Starts true and is cleared only by the response listener, so pause, resume and seekTo do
     * nothing until the first response is handled.
     */
    public boolean ready = true;

    public PluginDanmakuView(Context context) {
        super(context);
        initViews();
    }

    public PluginDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Inflates the layout into this view and applies settings to the static
     * DanmakuGlobalConfig.a_4 object. That object is shared, so every instance that is constructed
     * sets those values again.
     */
    private void initViews() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.plugin_danmaku_view, this, true);
        danmakuView = (master.flame.danmaku.controller.f) inflate.findViewById(R.id.sv_danmaku);
        danmakuAddLayout = (RelativeLayout) inflate.findViewById(R.id.rl_danmaku_add);
        danmakuAddText = (TextView) inflate.findViewById(R.id.tv_danmaku_add);
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 3); // 滚动弹幕最大显示3行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        // Keys 1 and 5 are both set to true, and the map is passed to the config's b(...) call
        // below.
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        danmakuView = (master.flame.danmaku.controller.f) findViewById(R.id.sv_danmaku);
        // 设置最大显示行数
        // 设置是否禁止重叠
        DanmakuGlobalConfig.a_4
                .a(new float[]{3})
                .b()
                .a()
                .a(new DanmakuTextStyle())
                .a(maxLinesPair)
                .b(overlappingEnablePair);
    }

    /**
     * Returns a parser filled from the given JSON text. A null input is replaced by a fixed
     * built-in payload, so a parser is still produced when the server returned nothing usable.
     */
    private static a_2 createDanmakuParser(String data) {
        if (data == null) {
            BaseUtils.log("tracer", "开始弹幕，但使用假数据");
            data = "{\"code\":1,\"data\":[{\"color\":\"-11673\",\"context\":\" \",\"id\":48,\"status\":1," +
                    "\"time\":1000,\"vid\":\"XNzQyOTE2MjY4\"}],\"ver\":1}";
        }
        master.flame.danmaku.danmaku.loader.a loader = DanmakuJsonLoader.getInstance();
        // If the loader rejects the data, the stack trace is printed and the parser is still built
        // from whatever loader.b() then returns.
        try {
            loader.a(data);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        a_2 parser = new DanmakuJsonParser();
        parser.a(loader.b());
        return parser;
    }

    /**
     * The argument is the JSON text from the response listener, or null to use the built-in
     * payload. It is not a video id.
     */
    public void loadDanmaku(String vid) {
        if (danmakuView != null) {
            danmakuParser = createDanmakuParser(vid);
            // Registers a callback that, when invoked, positions the view at the stored
            // currentPosition before a() is called on it.
            danmakuView.a(new master.flame.danmaku.controller.c.a() {
                @Override
                public void a() {
                    DebugLog.logError("devlog", "beginDanmaku  currentPosition=" + currentPosition);
                    danmakuView.a(currentPosition);
                }
            });
            danmakuView.a(danmakuParser);
            danmakuView.a();
        }
    }

    /**
     * Reads field a from the parser's c() result. It falls back to 0 when no parser has been
     * created or c() returns null.
     */
    public long getCurrentPosition() {
        long time = 0;
        if (danmakuParser != null && danmakuParser.c() != null) {
            time = danmakuParser.c().a;
        }
        return time;
    }

    /**
     * 弹幕样式
     */
    private final static class DanmakuTextStyle extends h {
        final Paint paint = new Paint();

        @Override
        public void a(master.flame.danmaku.danmaku.model.c item, TextPaint paint) {
            super.a(item, paint);
        }

        @Override
        public void a(master.flame.danmaku.danmaku.model.c item, String lineText, Canvas canvas, float left,
                float top, Paint backgroundPaint) {
        }
    }

    /**
     * Shows the text in the overlay and plays the animation. A comment item is built only when the
     * animation ends, so the overlay is hidden before the item is added.
     */
    public void showDanmakuText(final String text, final long time, final int color) {
        danmakuAddText.setText(text);
        danmakuAddText.setTextColor(color);
        danmakuAddLayout.setVisibility(VISIBLE);

        ViewAnimator.playAnimation(danmakuAddLayout, new ViewAnimator.AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                danmakuAddLayout.setVisibility(GONE);
                final master.flame.danmaku.danmaku.model.c danmaku = master.flame.danmaku.danmaku.a.b.b();
                // If no item was produced, the view is missing, or the parser or its b() is not
                // there yet, the user's text is not added to the view.
                if (danmaku != null && danmakuView != null) {
                    if (danmakuParser != null && danmakuParser.b() != null) {
                        DebugLog.logError("devlog", "text=" + text + "  time=" + time + "  color=" + color);
                        danmaku.b_3 = text;
                        danmaku.l = 5;
                        danmaku.m = 1;
                        danmaku.t = false;
                        danmaku.a = time;
                        // The size is scaled from b().e(). For example, if e() returns 1.0, this
                        // gives 25 × (1.0 − 0.6) = 10.
                        danmaku.j = 25 * (danmakuParser.b().e() - 0.6f);
                        danmaku.e = color;
                        danmakuView.a(danmaku);
                    }
                }
            }
        });
    }

    @Override
    public void getDanmus(String vid) {
        DebugLog.logError("devlog", "getDanmus  ServerAPIUtils.getDanmu(vid)=" + SokuApi.barrageListUrl(vid));
        d photoRequest = new d(SokuApi.barrageListUrl(vid), responseListener, errorListener, (byte) 0);
        RequestManager.getInstance().addToQueue(photoRequest);
    }

    @Override
    public void pause() {
        DebugLog.logError("MediaView", "pause");
        if (danmakuView != null) {
            if (!ready) {
                danmakuView.b();
            }
        }
    }

    @Override
    public void resume() {
        DebugLog.logError("MediaView", "resume");
        if (danmakuView != null) {
            if (!ready) {
                danmakuView.c();
            }
        }
    }

    @Override
    public void seekTo(Long currentPosition) {
        if (danmakuView != null) {
            if (!ready) {
                DebugLog.logError("MediaView", "seekTo");
                danmakuView.a(currentPosition);
            }
        }
    }

    /**
     * The response is loaded only when code is 1, a data key exists, and its array is non-empty.
     * Every other case loads the built-in payload. ready is cleared in all of these paths.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            DebugLog.logError("devlog", "getDanmus  response  ==" + response.toJSONString());
            if (response != null && response.containsKey("code") && response.containsKey("data") &&
                    response.getIntValue("code") == 1) {
                JSONArray data = response.getJSONArray("data");
                if (data != null && data.size() > 0) {
                    loadDanmaku(response.toJSONString());
                } else {
                    loadDanmaku(null);
                }
            } else {
                loadDanmaku(null);
            }
            ready = false;
        }
    };

    /**
     * A failed request sets ready to true, so later pause, resume and seekTo calls skip the
     * danmaku view.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            ready = true;
        }
    };

    /**
     * Calls d() on the danmaku view when it exists. No other field is cleared.
     */
    public void release() {
        if (danmakuView != null) {
            danmakuView.d();
        }
    }
}
