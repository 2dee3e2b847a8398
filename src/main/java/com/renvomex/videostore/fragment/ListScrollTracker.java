/*
 * Listens to both a standard AbsListView and a waterfall PLA_AbsListView and turns each scroll
 * event into a pixel distance. It compares the first visible child's top and height with the
 * values saved at the previous event, reports the result to ScrollCallback and OnScrollListener,
 * and then saves the new values for the next event. Only the AbsListView path forwards events to
 * externalListener, which every constructor leaves null. Both paths call onIdle when the scroll
 * state becomes 0.
 */
package com.renvomex.videostore.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.renvomex.videostore.waterfallflow.MultiColumnListView;
import com.renvomex.videostore.waterfallflow.PLA_AbsListView;

/*
* 滚动监听，并回调：
* 当前滚动距离
* 累计滑动距离
* 第一个可见项的位置变化是否不超过一项
* 滑动动作是否结束
*/public final class ListScrollTracker implements AbsListView.OnScrollListener, PLA_AbsListView.OnScrollListener {
    /*
    * 滑动状态监听
    * */
    public static interface ScrollCallback
    {
		/*
		* 当前滚动距离
		* 累计滑动距离
		* 第一个可见项的位置变化是否不超过一项
		* */
        public void onScrolled(int scrollDistance, int totalScrolledDistance, boolean withinOneItem);

        /**
         * Called only when the list reports scroll state 0.
         */
        public void onIdle();
    }

    /**
     * The same scroll report for a waterfall list: distance, whether the first visible item moved by
     * one item at most, and the first visible position.
     */
    public static interface OnScrollListener
    {
        public void onScroll(int dy, boolean scrolled, int firstPosition);
    }
    private ListScrollTracker.OnScrollListener scrollListener;
    //上一次第一个可见项的位置
    private int firstVisibleItem;
    //上一次第一个子View的顶部距离
    private int firstChildTop;
    //上一次第一个子View的高度
    private int firstChildHeight;
    //累计滑动的距离;
    private int scrolledDistance;
    //外部的监听，因为该类会监听listview，然后回调接口ScrollCallback，所以需要保留外部listview的监听
    private AbsListView.OnScrollListener externalListener;
    //回调接口
    private ListScrollTracker.ScrollCallback callback;
    //这个参数一直为真
    private boolean listenEnabled = true;

    /**
     * Registering itself replaces any scroll listener the list already had, and since
     * externalListener stays null, nothing is passed on.
     */
    public ListScrollTracker(AbsListView tracker) {
        tracker.setOnScrollListener(this);
        externalListener = null;
        listenEnabled = true;
    }

    public ListScrollTracker(AbsListView tracker, byte flag) {
        this(tracker);
    }

    /**
     * flag is ignored, as in the AbsListView form.
     */
    public ListScrollTracker(MultiColumnListView tracker, byte flag) {
        // This form leaves externalListener at null and listenEnabled at true, the same as the
        // other constructors.
        tracker.setOnScrollListener(this);
    }

    public final void setCallback(ListScrollTracker.ScrollCallback callback) {
        this.callback = callback;
    }

    public final void setOnScrollListener(ListScrollTracker.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public final void onScroll(PLA_AbsListView view, int firstItem, int visibleCount, int totalCount) {
        // Unlike the AbsListView overload, this path has no outside listener to forward to.
        track(view.getChildAt(0), firstItem);
    }

    @Override
    public final void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        if (this.callback != null && scrollState == 0)
            this.callback.onIdle();
    }

    @Override
    public final void onScroll(AbsListView view, int firstItem, int visibleCount, int totalCount)
    {
        //这个参数一直为真
        if (listenEnabled)
        {
            if (externalListener != null)
            {
                externalListener.onScroll(view, firstItem, visibleCount, totalCount);
            }
            track(view.getChildAt(0), firstItem);
        }
    }

    /**
     * The reported distance is -delta, so scrolling forward, where tops shrink, gives negative
     * values. Before the first event the saved state is all zeros, so the first report can be
     * measured from item 0 with a top of 0.
     */
    private void track(View firstChild, int firstItem) {
        {
            //第一个子View对象
            if (firstChild != null)
            {
                //顶部相对于listview的高度，也就是 Child TOP-PARENT TOP
                int top = firstChild.getTop();
                int delta;
                int pageCounts;
                int itemHeight = firstChild.getHeight();
                if (this.firstVisibleItem == firstItem) {
					/* 第一个可见项未变，只计算其顶部位置的变化 */
                    delta = firstChildTop - top;
                    pageCounts = 0;
                }
				/*
				* 第一个可见项后移
				*/
                else if (firstItem > this.firstVisibleItem) {
					/*中间完整滑过的项数*/
                    pageCounts = firstItem - this.firstVisibleItem - 1;
					/*中间项按当前第一个子View的高度估算*/
                    delta = pageCounts * itemHeight + firstChildHeight + firstChildTop - top;
                }
				/*第一个可见项前移*/
                else {
                    pageCounts = firstVisibleItem - firstItem - 1;
                    // Example: the saved first item is 7 with top -20, and the new first item is 5
                    // with top -40 and height 100; pageCounts is 1 and delta is -100 - 20 - 60 =
                    // -180, with the skipped item estimated at 100.
                    delta = -pageCounts * itemHeight + firstChildTop - (top + itemHeight);
                }

                boolean isTop;
                //没有完整滑过的项
                if (pageCounts == 0) {
                    isTop = true;
                } else {
                    isTop = false;
                }
                //累计滑动距离
                scrolledDistance += -delta;
                if (this.callback != null) {
                    this.callback.onScrolled(-delta, scrolledDistance, isTop);
                }
                if (this.scrollListener != null) {
                    this.scrollListener.onScroll(-delta, isTop, firstItem);
                }
				//记录本次的第一个可见项及其位置和高度
                this.firstVisibleItem = firstItem;
                this.firstChildTop = top;
                this.firstChildHeight = firstChild.getHeight();
            }
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.externalListener != null)
            this.externalListener.onScrollStateChanged(view, scrollState);
        // Once the first two tests pass, only the state == 0 test decides, so only state 0
        // triggers onIdle.
        if (this.callback != null && scrollState != 1 && scrollState != 2 && scrollState == 0)
            this.callback.onIdle();
    }
}
