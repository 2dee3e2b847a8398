/*
 * Watches the activity's list as it scrolls. While scrolling, it clears the clicked position once
 * that row leaves the visible range. When scrolling stops, there are rows on screen and Wi-Fi is
 * connected, it picks one visible row and passes its holder and position to HotVideoAct.bindItem.
 * Positions are ListView positions, so subtracting the first visible position gives the child
 * index.
 */
package com.renvomex.videostore.search;

import android.view.View;
import android.widget.AbsListView;

import com.renvomex.videostore.service.util.NetworkUtils;

final class HotVideoAct$3 implements AbsListView.OnScrollListener {
    final HotVideoAct activity;
    
    HotVideoAct$3(final HotVideoAct activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // -1 means no clicked row. Otherwise the position is cleared when it falls outside the
        // visible rows, e.g. clicked 5 with rows 7 to 12 on screen.
        if (this.activity.clickedPosition != -1) {
            final int lastVisiblePosition = this.activity.listView.getLastVisiblePosition();
            if (firstVisibleItem > this.activity.clickedPosition) {
                this.activity.clearClickedPosition();
                return;
            }
            if (lastVisiblePosition < this.activity.clickedPosition) {
                this.activity.clearClickedPosition();
            }
        }
    }
    
    @Override
    public final void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
        // Scroll state 0 is idle, so nothing is bound while the list is still moving, when it has
        // no children, or when it is not on Wi-Fi.
        if (scrollState == 0 && absListView.getChildCount() != 0 && NetworkUtils.isWifiConnected()) {
            final int firstVisiblePosition = this.activity.listView.getFirstVisiblePosition();
            final int lastVisiblePosition = this.activity.listView.getLastVisiblePosition();
            // While fabVisible is set the bottom-most fully shown item is bound, otherwise the top-most one
            if (this.activity.fabVisible) {
                int position = lastVisiblePosition;
                // A last position at or past the adapter count is stepped back by one.
                if (lastVisiblePosition >= absListView.getAdapter().getCount()) {
                    position = lastVisiblePosition - 1;
                }
                final View child = this.activity.listView.getChildAt(position - firstVisiblePosition);
                if (child != null) {
                    final int[] location = new int[2];
                    child.getLocationOnScreen(location);
                    int targetPosition;
                    View targetChild;
                    // The coordinates are screen coordinates. A top of 900 plus a height of 200
                    // passes a listBottom of 1000, so the row is cut off and the one above it is
                    // used.
                    if (location[1] + child.getHeight() > this.activity.listBottom) {
                        targetPosition = position - 1;
                        targetChild = this.activity.listView.getChildAt(targetPosition - firstVisiblePosition);
                    }
                    else {
                        targetChild = child;
                        targetPosition = position;
                    }
                    if (targetChild != null) {
                        HotVideoAct.bindItem(this.activity, (HotVideoAct.HotVideoViewHolder)targetChild.getTag(), targetPosition);
                    }
                }
            }
            else {
                final View firstChild = this.activity.listView.getChildAt(0);
                if (firstChild != null) {
                    final int[] location = new int[2];
                    firstChild.getLocationOnScreen(location);
                    int targetPosition;
                    View targetChild;
                    // listBottom minus the list height is taken as the list's top edge on screen.
                    // For example, 1000 - 800 = 200, so a first row starting at 150 is partly
                    // hidden and the next row is used.
                    if (location[1] < this.activity.listBottom - absListView.getHeight()) {
                        targetPosition = firstVisiblePosition + 1;
                        targetChild = this.activity.listView.getChildAt(targetPosition - firstVisiblePosition);
                    }
                    else {
                        targetChild = firstChild;
                        targetPosition = firstVisiblePosition;
                    }
                    if (targetChild != null) {
                        HotVideoAct.bindItem(this.activity, (HotVideoAct.HotVideoViewHolder)targetChild.getTag(), targetPosition);
                    }
                }
            }
        }
    }
}
