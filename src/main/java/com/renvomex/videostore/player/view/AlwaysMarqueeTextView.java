/*
 * A TextView that always reports itself focused, so marquee scrolling, which TextView runs only
 * for a focused or selected view, keeps going without input focus.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AlwaysMarqueeTextView extends TextView {
    public AlwaysMarqueeTextView(Context context) {
        super(context);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean isFocused() {
        return true;
    }
}
