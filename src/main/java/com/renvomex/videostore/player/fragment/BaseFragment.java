/*
 * Empty abstract base for the app's support-library fragments.
 */
package com.renvomex.videostore.player.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
