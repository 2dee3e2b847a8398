/*
 * Measures how far a MultiColumnListView's content moves between scroll callbacks and reports each
 * signed change to a ScrollOffsetListener. The constructor registers the instance as the list's
 * scroll listener. Each onScroll compares the first visible child's top and height with values
 * saved from the previous call, then saves the new ones, so the prev* fields carry state from one
 * callback to the next.
 */
package com.renvomex.videostore.fragment;

import android.view.View;

import com.renvomex.videostore.waterfallflow.MultiColumnListView;
import com.renvomex.videostore.waterfallflow.PLA_AbsListView;

/**
 *
 * 用于跟踪滚动列表下拉和上拉的偏移量的封装类
 */
public final class WaterfallScrollListener implements PLA_AbsListView.OnScrollListener {

    /**
     * 滚动监听器接口
     */
    public interface ScrollOffsetListener {
        /**
         * 当偏移量发生变化时触发，ScrollOffsetListener会捕捉到这时的变化
         *
         * @param offsetDelta          偏移量增量
         * @param pullRefreshable      可否刷新
         * @param firstVisibleItemPos  最上面的item的位置
         */
        void onOffsetChanged(int offsetDelta, boolean pullRefreshable,
                             int firstVisibleItemPos);
    }

    private PLA_AbsListView.OnScrollListener externalScrollListener = null;
    /**
     * Previous first visible position, its top and its height; all start at 0, so the first
     * callback is measured against position 0 at top 0.
     */
    private int prevFirstVisibleItem;
    private int prevTop;
    private int prevItemHeight;
    private boolean enabled = true;
    /** 内容被滚动的总距离 */
    private int totalScrollOffset;
    private ScrollOffsetListener scrollListener;

    private WaterfallScrollListener(MultiColumnListView multiColumnListView) {
        multiColumnListView.setOnScrollListener(this);
        externalScrollListener = null;
        enabled = true;
    }

    public WaterfallScrollListener(MultiColumnListView multiColumnListView, byte unused) {
        this(multiColumnListView);
    }

    public final void setScrollOffsetListener(ScrollOffsetListener scrollOffsetListener) {
        scrollListener = scrollOffsetListener;
    }

    @Override
    public final void onScroll(PLA_AbsListView PLA_absListView, int i, int j, int k) {
        if (this.enabled) {

            if (externalScrollListener != null) {
                externalScrollListener.onScroll(PLA_absListView, i, j, k);
            }

            View view = PLA_absListView.getChildAt(0);
            // With no children nothing is reported and the saved state stays as it was.
            if (view != null) {
                int top = view.getTop();
                int height = view.getHeight();

                int miniums = 0;
                int dx = 0;
                // Same first item: prevTop -10, top -30 gives dx 20, reported as -20.
                if (prevFirstVisibleItem == i) {
                    dx = prevTop - top;
                } else if (i > prevFirstVisibleItem) {
                    // Moving forward, items skipped entirely are estimated with the current
                    // height. For example, prev 2, i 4, prevTop -50, prevItemHeight 120, height
                    // 100, top -20 gives skipped count 1 and dx 190.
                    miniums = i - prevFirstVisibleItem - 1;
                    dx = prevTop + miniums * height + prevItemHeight - top;
                } else {
                    // Moving back: prev 4, i 3, prevTop -10, height 100, top -90 gives skipped
                    // count 0 and dx -20, reported as +20.
                    miniums = prevFirstVisibleItem - i - 1;
                    dx = prevTop - miniums * height - (height + top);
                }
                // True when the first item stayed the same or changed to a neighbouring position,
                // with no item skipped.
                final boolean pullRefreshable = miniums == 0;
                // The sign is flipped, so content moving toward the top gives a negative delta.
                totalScrollOffset += -dx;
                if (scrollListener != null) {
                    scrollListener.onOffsetChanged(-dx, pullRefreshable, i);
                }
                prevFirstVisibleItem = i;
                prevTop = top;
                prevItemHeight = view.getHeight();

            }
        }
    }

    @Override
    public final void onScrollStateChanged(PLA_AbsListView PLA_absListView, int i) {
        if (externalScrollListener != null) {
            externalScrollListener.onScrollStateChanged(PLA_absListView, i);
        }
    }
}
