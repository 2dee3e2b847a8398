/*
 * Tapping the empty placeholder shows the owning fragment's refresh spinner and requests its first
 * page again.
 */
package com.renvomex.videostore.fragment;

import android.view.View;

final class EmptyViewClickListener implements View.OnClickListener {
	final FindTopicFragment owner;

	EmptyViewClickListener(FindTopicFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onClick(View view) {
		owner.swipeRefresh.setRefreshingNoAnimation(true);
		owner.swipeRefresh.setRefreshing(true);
		owner.loadFirstPage();
		
	}

}
