/*
 * Draws a horizontal row of equal-width text tabs, one per page of a ViewPager, with a bar 3dp
 * tall under the current tab. setViewPager makes the strip the pager's page-change listener and
 * rebuilds the tabs from the adapter's page titles. Tabs are built only in that call, so later
 * adapter changes show up only after calling it again. Scroll events update currentPosition and
 * currentOffset, which drive the bar's position in onDraw and, once highlight is on, the tab
 * colours.
 */
package com.renvomex.videostore.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of the pager, with a bar under the current tab that follows
 * the swipe. Page events go on to pageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Receives every page event the strip gets. Set it instead of the pager's own listener, which
     * setViewPager replaces.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private int currentPosition;
    private float currentOffset;
    private boolean highlight;
    private final int indicatorHeight;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport lets the weighted tabs share the full width. setWillNotDraw(false) is
        // needed because a ViewGroup skips onDraw by default, and the bar is drawn there.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Converts 3dp to pixels. At a display density of 2.0 this gives 6.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        indicatorPaint.setColor(0xFF0D3C6E);
    }

    /**
     * The current tab's title is drawn in full white and the others dimmed.
     */
    public final void enableHighlight() {
        highlight = true;
        updateTabColors();
    }

    public final void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left and positionOffset runs from 0 toward 1 on the
                // way to the next page. Redrawing lets the bar follow the finger.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                currentOffset = 0;
                // Tab colours change only on selection, not while dragging.
                updateTabColors();
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls the strip so the selected tab's left edge is in view.
                    smoothScrollTo(tab.getLeft(), 0);
                }
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Clearing first keeps repeated calls from duplicating tabs.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setTextColor(Color.WHITE);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the strip.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Starts from the pager's current page, so the bar and colours are right before any event
        // arrives.
        currentPosition = pager.getCurrentItem();
        updateTabColors();
    }

    private void updateTabColors() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Without highlight, every tab stays white.
            tab.setTextColor(!highlight || i == currentPosition ? Color.WHITE : 0xFFBBDDFF);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null for an index outside the tabs, for example before setViewPager has
        // built them.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Between two tabs the bar slides by the swipe's offset.
        if (next != null && currentOffset > 0f) {
            // Example: tab 0 spans 0–100, tab 1 spans 100–200, and the offset is 0.25. Then left =
            // 0 + 100 × 0.25 = 25 and right = 100 + 100 × 0.25 = 125.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        int height = getHeight();
        // The bar fills the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
