/*
 * Shows the carrier view as a popup that spans the full width and wraps its content height, then
 * tells an optional callback about each drop-down show and each dismiss once the platform call has
 * returned.
 */
package com.renvomex.videostore.view;

import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public final class DropDownPopup extends PopupWindow {
    public DropDownPopup(DropDownCallback callback, View carrier) {
        // The final false makes the popup non-focusable.
        super(carrier, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        this.callback = callback;
    }

    @Override
    public final void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        if (callback != null) {
            callback.onShown();
        }
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        if (callback != null) {
            callback.onDismissed();
        }
    }

    private DropDownCallback callback;

    public interface DropDownCallback {
        void onShown();
        void onDismissed();
    }
}
