// Stand-in for the maker's player SDK class: the surface a video is drawn on (the app's own
// MediaPlayer draws into it).
package com.youku.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NewSurfaceView extends SurfaceView {

    public NewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Readies the surface for the next player. A released player has already let go of it, so
     * the same surface serves the next one and nothing needs to be rebuilt.
     */
    public void recreateSurfaceHolder() {
    }
}
