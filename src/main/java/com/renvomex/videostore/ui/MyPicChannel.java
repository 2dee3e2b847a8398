/*
 * Process-wide holder for the two picture-storage tabs. Titles are copied from
 * MyPicStorageAct.TAB_TITLES, and each tab's fragment is built around the fragment passed to the
 * first getInstance call. Position 0 returns the TenSecondVideoFragment, position 1 the
 * PicStorageFragment, and any other position null.
 */
package com.renvomex.videostore.ui;

import com.renvomex.videostore.act.MyPicStorageAct;
import com.renvomex.videostore.fragment.BaseVideoFragment;
import com.renvomex.videostore.fragment.picstorage.PicStorageFragment;
import com.renvomex.videostore.fragment.picstorage.TenSecondVideoFragment;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.waterfallflow.ImageFragmentMyPic;

import java.util.ArrayList;
import java.util.List;

public final class MyPicChannel {

	private static MyPicChannel instance;

	private List<String> tabTitles;
	private TenSecondVideoFragment localPicFragment;
	private PicStorageFragment cloudPicFragment;

	private MyPicChannel(ImageFragmentMyPic fragment) {

		tabTitles = new ArrayList<String>(MyPicStorageAct.TAB_TITLES.length);
		for (String title : MyPicStorageAct.TAB_TITLES) {
			tabTitles.add(title);
		}
		localPicFragment = new TenSecondVideoFragment(fragment);
		cloudPicFragment = new PicStorageFragment(fragment);
	}

	/**
	 * The argument is used only when no instance exists; later calls get the existing fragments
	 * whatever fragment they pass.
	 */
	public static synchronized MyPicChannel getInstance(ImageFragmentMyPic fragment) {

		if (instance == null) {
			instance = new MyPicChannel(fragment);
		}

		return instance;
	}

	/**
	 * After this, the next getInstance call builds new tab fragments from its own argument.
	 */
	public final void release() {

		ListUtils.clear(tabTitles);

		instance = null;
	}

	public final CharSequence getTitle(int position) {
		return tabTitles.get(position);
	}

	public final int getCount() {
		return tabTitles.size();
	}

	public final BaseVideoFragment getFragment(int position) {
		BaseVideoFragment fragment = null;
		if (position == 0) {
			fragment = localPicFragment;
		} else if (position == 1) {
			fragment = cloudPicFragment;
		}
		return fragment;
	}
}
