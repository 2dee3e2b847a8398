/*
 * Single-method callback that is passed the page number that has just become current.
 */
package com.renvomex.videostore.player.view;

public interface PageChangeListener {
	public void onPageChanged(int currentPage);
}
