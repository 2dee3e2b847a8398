// Stand-in for the floating action button library: an ImageButton that slides out of sight
// while an attached list scrolls towards its end and comes back when it scrolls back.
package com.melnykov.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    private boolean visible = true;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the button. */
    public void a() {
        if (!visible) {
            visible = true;
            animate().translationY(0).setDuration(200);
        }
    }

    /** Hides the button below its parent's bottom edge. */
    public void b() {
        if (visible) {
            visible = false;
            int offset = getHeight() + (getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                    ? ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin : 0);
            animate().translationY(offset).setDuration(200);
        }
    }

    /** Attaches to a list: follows the movement of its first child. */
    public void a(final View list, final c listener) {
        list.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            private View first;
            private int lastTop;

            @Override
            public void onScrollChanged() {
                View child = list instanceof ViewGroup && ((ViewGroup) list).getChildCount() > 0
                        ? ((ViewGroup) list).getChildAt(0) : null;
                if (child == null) {
                    return;
                }
                int top = child.getTop();
                if (child == first && top != lastTop) {
                    if (top > lastTop) {
                        a();
                        if (listener != null) {
                            listener.a();
                        }
                    } else {
                        b();
                        if (listener != null) {
                            listener.b();
                        }
                    }
                }
                first = child;
                lastTop = top;
            }
        });
    }
}
