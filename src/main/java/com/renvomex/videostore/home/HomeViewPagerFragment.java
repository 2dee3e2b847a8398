package com.renvomex.videostore.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvomex.videostore.R;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.view.SokuViewPager;

/**
 * The home content of HomeActivity: an outer pager whose page 0 is the tabbed home (HomeFragment2)
 * and page 1 the Me page (MeFragment). Its tag differs from the drawer's home tag, so it stays in
 * R.id.content under the pages the drawer opens.
 */
public class HomeViewPagerFragment extends Fragment {
    public static final String TAG = HomeViewPagerFragment.class.getSimpleName();

    private static HomeViewPagerFragment instance;
    private NavigationDrawerFragment drawerFragment;
    private SokuViewPager viewPager;

    public static HomeViewPagerFragment getInstance(NavigationDrawerFragment drawerFragment) {
        if (instance == null) {
            instance = new HomeViewPagerFragment();
        }
        instance.drawerFragment = drawerFragment;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_viewpagerfragment, container, false);
        viewPager = (SokuViewPager) view.findViewById(R.id.main_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return HomeFragment2.getInstance(drawerFragment, viewPager);
                }
                MeFragment.getInstance().setViewPager(viewPager);
                return MeFragment.getInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        return view;
    }

    public final void resetToFirstPage() {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Null until the pager has made its first page.
     */
    public final HomeFragment2 getFirstFragment() {
        return HomeFragment2.getInstance();
    }

    /**
     * The analytics name of what is shown: the Me page, or the current home tab (or the drawer).
     * Null while no page is shown yet.
     */
    public final String getCurrentTitle() {
        if (viewPager == null || getFirstFragment() == null || getFirstFragment().getViewPager() == null) {
            return null;
        }
        if (viewPager.getCurrentItem() == 1) {
            return MeFragment.getPageName();
        }
        return getFirstFragment().getCurrentTitle();
    }

    public final ViewPager getViewPager() {
        return viewPager;
    }
}
