/*
 * Shows screen brightness as a whole-number percentage in a text view found under the given root
 * view, and shows or hides only that view. No text appears until setMaxAndProgress supplies a
 * maximum, because updateText does nothing while the maximum is zero.
 */
package com.renvomex.videostore.player.control;

import android.view.View;
import android.widget.TextView;

import com.renvomex.videostore.R;

public final class BrightnessOverlay {

    private View rootView = null;
    private TextView brightnessText = null;
    private int maxProgress = 0;

    public BrightnessOverlay(View rootView) {
        this.rootView = rootView;

        brightnessText = (TextView) rootView
                .findViewById(R.id.play_controller_center_bright);
    }

    public final void setProgress(int progress) {
        updateText(progress);
    }

    public final void setMaxAndProgress(int max, int progress) {
        maxProgress = max;
        updateText(progress);
    }

    public final void show() {
        if (brightnessText != null
                && brightnessText.getVisibility() == View.GONE) {
            brightnessText.setVisibility(View.VISIBLE);
        }
    }

    public final void hide() {
        if (brightnessText != null
                && brightnessText.getVisibility() == View.VISIBLE) {
            brightnessText.setVisibility(View.GONE);
        }
    }

    /**
     * Uses integer division, so a max of 255 and progress of 100 give 10000 / 255, shown as "39%".
     * If the text view is missing, this does nothing.
     */
    private void updateText(int progress) {
        if (brightnessText != null && maxProgress > 0) {
            brightnessText.setText((progress * 100) / maxProgress + "%");
        }
    }
}
