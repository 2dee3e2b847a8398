// Stand-in for the maker's player SDK class: the view the video is shown in, a black area with
// the render texture and the plugin overlays on top. Nothing is decoded into it.
package com.youku.player.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.youku.player.NewTextureView;
import com.youku.player.plugin.MediaPlayerDelegate;

public class YoukuPlayerView extends FrameLayout {

    public NewTextureView textureView;

    public YoukuPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Sets up the player for the activity and, as the player does once it is ready, hands it to
     * onInitializationSuccess on the main looper. The app keys and secret would sign requests to
     * the maker's servers, which the stand-in does not reach.
     */
    public void initialize(final YoukuBasePlayerActivity activity, int pid, String appKey,
            String version, String userAgent, boolean debug, Long lastRequestTime, String secret) {
        if (textureView == null) {
            textureView = new NewTextureView(getContext());
            addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        final YoukuPlayer player = new YoukuPlayer(new MediaPlayerDelegate(activity, this));
        activity.mPlayer = player;
        activity.mPlayerView = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.onInitializationSuccess(player);
                }
            }
        });
    }
}
