/*
 * Base fragment giving video screens short toasts that appear only while the fragment is visible,
 * a check for a missing or finishing activity, and a default key handler. It also holds a parent
 * fragment, a marker, a selection listener and a page title.
 */
package com.renvomex.videostore.fragment;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

public abstract class BaseVideoFragment extends Fragment {
    public static abstract interface Marker {
    }

    public static abstract interface SelectionListener {
        /**
         * Reports one item's new selection state together with the running count of selected
         * items.
         */
        public abstract void onItemChanged(int index, boolean selected, int totalSelected);
    }

    public static abstract interface Refreshable {
        public abstract void onRefresh();
    }

    public Marker marker;

	protected BaseVideoFragment parent;

    public final BaseVideoFragment getParent2() {
        return this.parent;
    }

    public final void showToast(CharSequence text) {
        if(this.isVisible()) {
            Toast.makeText(this.getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks visibility before resolving the string, then the CharSequence overload checks it
     * again.
     */
    public void showToast(int resId) {
        if(this.isVisible()) {
            this.showToast(this.getText(resId));
        }
        return;
    }

    /**
     * Returns false so that, unless overridden, every key event counts as unhandled.
     */
    public boolean handleKeyEvent(int pos, KeyEvent event) {
        return false;
    }

    public final boolean isActivityFinishing() {
        boolean finishing;
        // A null activity, as when the fragment is detached, is treated the same as a finishing
        // one.
        if(this.getActivity() == null || this.getActivity().isFinishing()) {
            finishing = true;
        }
        else {
            finishing = false;
        }

        return finishing;
    }
    public SelectionListener selectionListener;

    protected String pageTitle;
}
