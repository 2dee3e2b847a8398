package com.renvomex.videostore.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the pages hosted by ChannelChildAct and NumcodeAct, with the back-to-top hooks those
 * hosts use.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Told when the back-to-top button should be shown (on) or hidden.
     */
    public interface BackTopVisibilityListener {
        void onVisibilityChanged(boolean on);
    }

    /**
     * Scrolls the page back to its first row.
     */
    public interface BackTopListener {
        void backToTop();
    }
}
