// Stand-in for the maker's player SDK class: the texture the player renders into. Nothing is
// decoded, so there is nothing to draw.
package com.youku.player;

import android.content.Context;
import android.view.TextureView;

public class NewTextureView extends TextureView {

    public NewTextureView(Context context) {
        super(context);
    }

    /** Drops the old surface texture and asks for a new one by hiding and showing the view. */
    public void recreateSurfaceHolder() {
        int visibility = getVisibility();
        setVisibility(GONE);
        setVisibility(visibility);
    }
}
