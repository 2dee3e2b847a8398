package com.renvomex.videostore.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

/**
 * The support library's FragmentTabHost, which also hands out the fragments of its tabs.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {
	private FragmentManager fragmentManager;

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup(Context context, FragmentManager manager) {
		super.setup(context, manager);
		fragmentManager = manager;
	}

	public void addTab(TabSpec tabSpec, Class<?> clss) {
		addTab(tabSpec, clss, null);
	}

	/** The fragment of the tab with this tag, or null before that tab was first shown. */
	public Fragment getFragment(String tag) {
		return fragmentManager == null ? null : fragmentManager.findFragmentByTag(tag);
	}

	public Fragment getCurrentFragment() {
		return getFragment(getCurrentTabTag());
	}
}
