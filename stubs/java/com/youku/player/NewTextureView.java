// Stand-in for the maker's player SDK class: the texture a video is drawn on (the app's own
// MediaPlayer draws into it; the player stand-in decodes nothing into it).
package com.youku.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class NewTextureView extends TextureView {

    public NewTextureView(Context context) {
        super(context);
    }

    public NewTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Readies the texture for the next player. A released player has already let go of it, so
     * the same texture serves the next one and nothing needs to be rebuilt.
     */
    public void recreateSurfaceHolder() {
    }
}
