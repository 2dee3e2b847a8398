package com.renvomex.videostore.tenseconds;

import android.view.View;
import android.widget.AbsListView;

final class TenSecondsFragment$21 implements AbsListView.OnScrollListener {
    final TenSecondsFragment this$0;

    TenSecondsFragment$21(TenSecondsFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * Reacts only to SCROLL_STATE_IDLE (0), once the list has settled. An empty list or a missing
     * child does nothing.
     */
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case 0:
                if (this.this$0.listView.getChildCount() != 0) {
                    int firstVisiblePosition;
                    int first = this.this$0.listView.getFirstVisiblePosition();
                    int last = this.this$0.listView.getLastVisiblePosition();
                    View view;
                    int bottom;
                    // With the button visible, the anchor is taken from the bottom of the list.
                    // Otherwise it is taken from the top.
                    if (this.this$0.fabVisible) {
                        // The last visible position can point past the adapter's items, for
                        // example at a footer. Step back one so it names a real row.
                        if (last >= this.this$0.listAdapter.getCount()) {
                            last--;
                        }
                        view = this.this$0.listView.getChildAt(last - first);
                        if (view != null) {
                            bottom = view.getBottom();
                            // Picks the row above when at least a third of the last row extends
                            // past listOffset. Example: height 300, bottom - listOffset = 120 >=
                            // 100 selects last - 1. When only one row is visible, its child index
                            // is then -1 and childAt is null.
                            if ((bottom - this.this$0.listOffset) >= view.getHeight() / 3) {
                                firstVisiblePosition = last - 1;
                            } else {
                                firstVisiblePosition = last;
                            }
                            View childAt = this.this$0.listView.getChildAt(firstVisiblePosition - first);
                            TenSecondsFragment.access$5200(this.this$0, false, childAt, firstVisiblePosition);
                            return;
                        }
                        return;
                    }
                    View childAt2 = this.this$0.listView.getChildAt(0);
                    if (childAt2 != null) {
                        int offset;
                        // Moves to the next row once the top row has scrolled up by an eighth of
                        // its height or more. Example: height 400, top -60 <= -50 gives offset 1.
                        // The division truncates toward zero.
                        if (childAt2.getTop() <= (-childAt2.getHeight()) / 8) {
                            offset = 1;
                        } else {
                            offset = 0;
                        }
                        // The child index reduces to offset: 0 or 1.
                        View childAt3 = this.this$0.listView.getChildAt((first + offset) - first);
                        TenSecondsFragment.access$5200(this.this$0, false, childAt3, first + offset);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // -1 means no scroll target is pending. updatePending runs only while the pending position
        // lies outside the visible range, above firstVisibleItem or below the last visible row.
        if (this.this$0.pendingScrollPosition != -1) {
            int lastPos = this.this$0.listView.getLastVisiblePosition();
            if (firstVisibleItem > this.this$0.pendingScrollPosition) {
                this.this$0.updatePending();
            } else if (lastPos < this.this$0.pendingScrollPosition) {
                this.this$0.updatePending();
            }
        }
    }
}
