/*
 * Provides the full-screen side bar's music-stream volume control: a vertical seek bar and a mute
 * icon, both backed by the system AudioManager. Dragging the bar writes the stream volume,
 * refreshes the icon and, while a drag is in progress, asks the injected ControlVisibility to stay
 * shown. Tapping the icon toggles mute. The volume from before the mute is kept in savedVolume so
 * that the next tap restores it. The bar's scale is the stream volume multiplied by maxVolume.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.renvomex.videostore.R;
import com.renvomex.videostore.player.control.ControlVisibility;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;

/**
 * 全屏播放界面侧边栏音量控制布局
 */
public class PluginFullScreenLeftVolumeView extends LinearLayout implements View.OnClickListener {

    // 其它控制条
    private ControlVisibility playerController = null;

    private FullScreenPlayOverlay plugin = null;
    private VerticalSeekBar volumeBar = null;
    private ImageView volumeImage = null;
    private View volumeImageLayout = null;
    private View volumeBarLayout = null;
    /**
     * Factor between bar progress and stream volume: progress 150 maps to volume 150 / 15 = 10,
     * and volume 10 is written back to the bar as 10 * 15 = 150.
     */
    private int maxVolume = 15;
    /**
     * Volume saved when muting; 0 means not muted. A stream that is already at 0 saves 0, so
     * tapping while silent stays in the mute branch.
     */
    private int savedVolume = 0;

    // 音量控制参数
    private AudioManager audioManager = null;

    /**
     * View的构造函数
     * @param context
     * @param attrs
     */
    public PluginFullScreenLeftVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.plugin_fullscreen_left_volume_view, this, true);

        volumeBarLayout = view.findViewById(R.id.plugin_fullscreen_left_volumebar_layout);
        volumeBar = (VerticalSeekBar) view.findViewById(R.id.plugin_fullscreen_left_volumebar);
        volumeImageLayout = view.findViewById(R.id.plugin_fullscreen_left_volume_img_layout);
        volumeImage = (ImageView) view.findViewById(R.id.plugin_fullscreen_left_volume_img);
        volumeBar.setOnSeekBarChangeListener(seekBarListener);
        volumeImageLayout.setOnClickListener(this);

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // An invalid audio mode is reset to normal before the stream is used.
        if (audioManager != null && audioManager.getMode() == AudioManager.MODE_INVALID) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    // 根据当前音量更新图标
    public final void updateVolumeIcon() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The icon follows the actual stream volume, so it also shows muted after the bar is
        // dragged down to zero.
        if (volume == 0) {
            volumeImage.setImageResource(R.drawable.fullscreen_left_volume_no);
        } else {
            volumeImage.setImageResource(R.drawable.fullscreen_left_volume);
        }
    }

    /**
     * 拖动音量控制条时的回调函数
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // 修改因改变seekBar的进度时也需要修改音量
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress / maxVolume, 0);
            updateVolumeIcon();
            // The controls are kept shown only while the bar reports dragging; other progress
            // changes update the volume and icon without touching them.
            if (volumeBar != null && volumeBar.isDragging()) {
                notifyControllerChanged();
            }
        }
    };

    private void notifyControllerChanged() {
        if (playerController != null) {
            playerController.show();
        }
    }

    /**
     * 添加到各个控件的监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plugin_fullscreen_left_volume_img_layout:
                // A positive savedVolume means muted: restore that volume, move the bar to its
                // scaled position and clear the saved value. Otherwise record the current volume
                // and silence the stream.
                if (savedVolume > 0) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
                    volumeBar.setVolumeLevel(savedVolume * maxVolume);
                    savedVolume = 0;
                } else {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                    volumeBar.setVolumeLevel(0);
                }
                updateVolumeIcon();
                // Every tap on the icon keeps the controls visible.
                notifyControllerChanged();
                break;
            default:
                break;
        }
    }
}
