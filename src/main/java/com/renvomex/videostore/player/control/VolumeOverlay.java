/*
 * Shows music volume as a percentage with a level icon in a text view under the given root, and
 * setVolume also writes the level to the music stream. Values are in scaled units, 15 per stream
 * step. setMaxAndVolume must supply the scaled maximum before any text appears.
 */
package com.renvomex.videostore.player.control;

import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.renvomex.videostore.R;

public final class VolumeOverlay {

    private View rootView = null;
    private AudioManager audioManager = null;
    private TextView volumeText = null;
    private int volumeScale = 15;
    private int maxVolume = 0;

    public VolumeOverlay(View rootView, AudioManager audioManager) {
        this.rootView = rootView;
        this.audioManager = audioManager;
        volumeScale = 15;
        volumeText = (TextView) this.rootView
                .findViewById(R.id.play_controller_center_volume);
    }

    /**
     * Shows the mute icon only when both the stream and the value are 0. Otherwise the integer
     * percentage picks the icon: above 70 the up icon, 36–70 the down icon, lower the last icon;
     * 120 of 225 is 53%, so it gets the down icon.
     */
    private void updateIcon(int volume) {
        if (volumeText != null) {
            if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
                    && volume == 0) {
                volumeText
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.drawable.play_gesture_volume_no,
                                0, 0);
            } else if (volume * 100 / maxVolume > 70) {
                volumeText
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.drawable.play_gesture_volume_up,
                                0, 0);
            } else if (volume * 100 / maxVolume > 35
                    && volume * 100 / maxVolume <= 70) {
                volumeText
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.drawable.play_gesture_volume_down,
                                0, 0);
            } else {
                volumeText
                        .setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                R.drawable.ic_bofang_tishi_shengyin10,
                                0, 0);
            }
        }
    }

    /**
     * Clamps the value to 0..max, then sets the stream to volume / 15 (120 sets step 8) before
     * updating the text and icon.
     */
    public final void setVolume(int volume) {
        if (volume > maxVolume) {
            volume = maxVolume;
        }
        if (volume < 0) {
            volume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume
                / volumeScale, 0);
        updateText(volume);
        updateIcon(volume);
    }

    /**
     * Updates only the display; unlike setVolume it does not change the stream.
     */
    public final void setMaxAndVolume(int max, int volume) {
        maxVolume = max;
        volumeScale = 15;
        updateText(volume);
        updateIcon(volume);
    }

    public final void show() {
        if (volumeText != null && volumeText.getVisibility() == View.GONE) {
            volumeText.setVisibility(View.VISIBLE);
        }
    }

    public final void hide() {
        if (volumeText != null && volumeText.getVisibility() == View.VISIBLE) {
            volumeText.setVisibility(View.GONE);
        }
    }

    private void updateText(int volume) {
        if (volumeText != null && maxVolume > 0) {
            volumeText.setText((volume * 100) / maxVolume + "%");
        }
    }
}
