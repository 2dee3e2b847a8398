/*
 * Hides PicStorageFragment's photo viewer through that fragment's child fragment manager;
 * onCreateView posts it to the list view.
 */
package com.renvomex.videostore.fragment.picstorage;

class HidePhotoRunnable implements Runnable {

	final PicStorageFragment fragment;

	HidePhotoRunnable(PicStorageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.getChildFragmentManager().beginTransaction().hide(fragment.photoFragment).commit();
	}
}
