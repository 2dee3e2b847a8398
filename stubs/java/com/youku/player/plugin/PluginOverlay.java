// Stand-in for the maker's player SDK class: a layer of controls over the video. The player's
// delegate calls these callbacks as the video loads, plays and stops; the app's plugins override them.
package com.youku.player.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.youku.player.goplay.GoplayException;

public class PluginOverlay extends FrameLayout {

    public MediaPlayerDelegate mMediaPlayerDelegate;

    private Handler hideHandler;

    public PluginOverlay(Context context, MediaPlayerDelegate mediaPlayerDelegate) {
        super(context);
        mMediaPlayerDelegate = mediaPlayerDelegate;
    }

    public PluginOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PluginOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onBufferingUpdateListener(int percent) {
    }

    public void onCompletionListener() {
    }

    public boolean onErrorListener(int what, int extra) {
        return false;
    }

    public void onReplay() {
    }

    public void OnPreparedListener() {
    }

    public void OnSeekCompleteListener() {
    }

    public void OnVideoSizeChangedListener(int width, int height) {
    }

    public void OnTimeoutListener() {
    }

    public void OnCurrentPositionChangeListener(int currentPosition) {
    }

    public void onLoadedListener() {
    }

    public void onLoadingListener() {
    }

    public void onNotifyChangeVideoQuality() {
    }

    public void onRealVideoStarted() {
    }

    public void onUp() {
    }

    public void onDown() {
    }

    public void onClearUpDownFav() {
    }

    public void onFavor() {
    }

    public void onUnFavor() {
    }

    public void newVideo() {
    }

    public void onVolumnUp() {
    }

    public void onVolumnDown() {
    }

    public void onMute(boolean mute) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onVideoChange() {
    }

    public void onVideoInfoGetting() {
    }

    public void onVideoInfoGetted() {
    }

    public void onRealVideoStart() {
    }

    public void onPlayNoRightVideo(GoplayException e) {
    }

    public void onPlayReleateNoRightVideo() {
    }

    public void onADplaying() {
    }

    public void onVideoInfoGetFail(boolean needRetry) {
    }

    public void onPluginAdded() {
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void onNetSpeedChange(int speed) {
    }

    public void back() {
    }

    public Handler getHideHandler() {
        if (hideHandler == null) {
            hideHandler = new Handler(Looper.getMainLooper());
        }
        return hideHandler;
    }
}
