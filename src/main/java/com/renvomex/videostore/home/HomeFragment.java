package com.renvomex.videostore.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The home content. Its simple name is the tag under which the drawer knows the home page: the
 * home pager stays in R.id.content underneath, so choosing home only removes the page shown over it.
 */
public class HomeFragment extends Fragment {

    /**
     * A page of the home pager beyond its fixed tabs; the position is kept in the arguments.
     */
    public static Fragment newInstance(int position) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }
}
