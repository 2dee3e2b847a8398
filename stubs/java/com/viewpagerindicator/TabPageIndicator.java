// Stand-in for the view pager indicator library's TabPageIndicator: a scrollable row of tabs,
// one per page title of the attached ViewPager, following and steering its current page.
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    /** Told when a tab is clicked. */
    public interface a {
        void a(int position);
    }

    private final LinearLayout tabLayout;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener;
    private a tabListener;
    private boolean wrapTabs;
    private int selected;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Tabs keep their own width instead of sharing the row. */
    public void a() {
        wrapTabs = true;
        c();
    }

    /**
     * A pager without an adapter gives zero tabs in this stub, whereas the library's setViewPager
     * throws IllegalStateException.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.setOnPageChangeListener(this);
        c();
    }

    public void a(ViewPager viewPager) {
        setViewPager(viewPager);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void a(ViewPager.OnPageChangeListener listener) {
        setOnPageChangeListener(listener);
    }

    public void a(a listener) {
        tabListener = listener;
    }

    /** Number of tabs. */
    public int b() {
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Rebuilds the tabs from the pager's titles. */
    public void c() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = b();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(20, 0, 20, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    a(position);
                    if (tabListener != null) {
                        tabListener.a(position);
                    }
                }
            });
            LinearLayout.LayoutParams params = wrapTabs
                    ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            a(i, params);
            tabLayout.addView(tab, params);
        }
        if (pager != null) {
            select(pager.getCurrentItem());
        }
    }

    /** Sets the current page. */
    public void a(int position) {
        if (pager != null) {
            pager.setCurrentItem(position);
        }
        select(position);
    }

    /** Lets subclasses adjust a tab's layout params before it is added. */
    protected void a(int position, LinearLayout.LayoutParams params) {
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setSelected(i == position);
            // The colors and padding are fixed in this stub, whereas the library styles its tabs
            // through a theme attribute.
            tab.setTextColor(i == position ? 0xFFC85000 : 0xFF666666);
        }
        final View tab = tabLayout.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }
}
