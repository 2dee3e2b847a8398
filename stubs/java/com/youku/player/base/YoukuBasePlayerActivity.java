// Stand-in for the maker's player SDK class: the base of the app's player screens. It holds the
// player its YoukuPlayerView sets up, puts the plugin overlays over the video and switches between
// small and full screen. There are no ads, so the ad controls do nothing.
package com.youku.player.base;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;

import com.youku.player.ad.AdState;
import com.youku.player.goplay.GoplayException;
import com.youku.player.module.VideoUrlInfo;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.plugin.PluginOverlay;

public abstract class YoukuBasePlayerActivity extends FragmentActivity {

    /** The small screen is a row of a list rather than the top of a detail page. */
    public boolean isListViewSmallScreen;
    /** Playback waits behind the mobile-network tips. */
    public boolean is3GPause;

    YoukuPlayer mPlayer;
    YoukuPlayerView mPlayerView;
    private final MidAdControl midAdControl = new MidAdControl();

    public MediaPlayerDelegate getMediaPlayerDelegate() {
        return mPlayer != null ? mPlayer.getMediaPlayerDelegate() : null;
    }

    /** Hands the video to the app's play history (set through setIVideoHistoryInfo). */
    public static void addToPlayHistory(VideoUrlInfo videoUrlInfo) {
        if (MediaPlayerDelegate.mIVideoHistoryInfo != null && videoUrlInfo != null) {
            MediaPlayerDelegate.mIVideoHistoryInfo.addToPlayHistory(videoUrlInfo);
        }
    }

    public void setPluginFullScreenPlay(PluginOverlay plugin) {
        if (getMediaPlayerDelegate() != null) {
            getMediaPlayerDelegate().pluginManager.setFullPlugin(plugin);
        }
    }

    public void setPluginSmallScreenPlay(PluginOverlay plugin) {
        if (getMediaPlayerDelegate() != null) {
            getMediaPlayerDelegate().pluginManager.setSmallPlugin(plugin);
        }
    }

    /** Scales the picture to the given percentage of the player view. */
    public void resizeMediaPlayer(int percent) {
        if (mPlayerView != null && mPlayerView.textureView != null) {
            mPlayerView.textureView.setScaleX(percent / 100f);
            mPlayerView.textureView.setScaleY(percent / 100f);
        }
    }

    /** Puts the overlay of the current screen mode over the video. */
    public void addPlugins() {
        if (getMediaPlayerDelegate() != null) {
            getMediaPlayerDelegate().pluginManager.addPlugins();
        }
    }

    public void recreateSurfaceHolder() {
        if (mPlayerView != null && mPlayerView.textureView != null) {
            mPlayerView.textureView.recreateSurfaceHolder();
        }
    }

    public void goFullScreen() {
        if (getMediaPlayerDelegate() != null) {
            getMediaPlayerDelegate().goFullScreen();
        }
    }

    public void goSmall() {
        if (getMediaPlayerDelegate() != null) {
            getMediaPlayerDelegate().goSmall();
        }
    }

    /**
     * Draws the frame on show into the given bitmap. Nothing is decoded, so when the texture has
     * no frame the bitmap comes back as it was given.
     */
    public Bitmap getScreenshot(Bitmap bitmap) {
        Bitmap frame = null;
        if (mPlayerView != null && mPlayerView.textureView != null && mPlayerView.textureView.isAvailable()) {
            frame = mPlayerView.textureView.getBitmap(bitmap);
        }
        return frame != null ? frame : bitmap;
    }

    /** Called once the player has the video info of the video it starts. */
    public void onVideoInfoLoaded() {
    }

    public MidAdControl getMidAdControl() {
        return midAdControl;
    }

    public void hideWebView() {
    }

    public void clearMidAD() {
    }

    public void releaseInvestigate() {
    }

    public void dismissInteractiveAD() {
    }

    public void setAdState(AdState state) {
    }

    public abstract void setPadHorizontalLayout();

    public abstract void onInitializationSuccess(YoukuPlayer player);

    public abstract void onFullScreenPlayComplete();

    public abstract void playVideo(String vid);

    public abstract void onSmallscreenListener();

    public abstract void onFullscreenListener();

    public abstract void noRightPlay(GoplayException e);

    /** Mid-roll ads; there are none. */
    public static class MidAdControl {

        public void resetAfterRelease() {
        }
    }
}
