/*
 * Hosts the home screen's three-page tabbed pager and its action bar: a search button, a drawer
 * toggle and a button that moves an outer pager to its page 1. One shared instance is held in a
 * static field, set only by the first call of the two-argument getInstance. Each page is a
 * singleton fragment (PerfectFragment, TenSecondsFragment, WatchMoreFragment), and the adapter
 * registers this fragment as its selection listener. Page changes pass through pageChangeListener,
 * which tracks currentPage, notifies the page being left and crossfades neighbouring pages while
 * scrolling. The WatchMore lifecycle methods forward only while page 2 is showing, and
 * onItemChanged slides the scroll layout vertically.
 */
package com.renvomex.videostore.home;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.fragment.BaseVideoFragment;
import com.renvomex.videostore.fragment.PerfectFragment;
import com.renvomex.videostore.search.SearchAct;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.tenseconds.TenSecondsFragment;
import com.renvomex.videostore.view.SokuViewPager;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HomeFragment2 extends BaseVideoFragment implements BaseVideoFragment.SelectionListener,
		BaseVideoFragment.Refreshable {
	public static final String TAG = HomeFragment2.class.getSimpleName();

	/**
	 * The title count sets the page count and the offscreen limit: with three titles the pager
	 * keeps two pages offscreen, so all three page fragments stay attached.
	 */
	public static final String[] TITLES = { "今日精选", "秒高潮", "刷刷看" };

	HomePagerAdapter pagerAdapter;

	private SokuViewPager viewPager;
	private NavigationDrawerFragment drawerFragment;
	private SokuViewPager mainPager;
	private RelativeLayout actionBarLayout;
	private ImageView subscriptionButton;
	private PagerSlidingTabStrip tabStrip;
	private ImageView meButton;
	private FrameLayout searchLayout;
	private int currentPage = 0;
	private RelativeLayout scrollLayout;
	private int scrollOffset;
	private View rootView;
	/**
	 * Written only by the two-argument getInstance, and read by both getInstance methods.
	 */
	private static HomeFragment2 instance;
	public HomeFragment2() {
	}

	/**
	 * The public no-argument constructor leaves drawerFragment and mainPager null, so the drawer
	 * toggle and the me button then do nothing because of their null checks.
	 */
	private HomeFragment2(NavigationDrawerFragment df, SokuViewPager pager) {
		this.drawerFragment = df;
		mainPager = pager;
	}

	/**
	 * The first call wins: later calls return the same object and ignore their df and pager
	 * arguments.
	 */
	public static HomeFragment2 getInstance(NavigationDrawerFragment df,
			SokuViewPager pager) {
		if (instance == null) {
			instance = new HomeFragment2(df, pager);

		}
		return instance;

	}
	
	/**
	 * Returns null until the two-argument form has run once.
	 */
	public static HomeFragment2 getInstance(){
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is not attached here (attachToRoot is false), because the fragment
		// manager adds the returned view to its container.
		rootView = inflater.inflate(R.layout.home_pageslidingtabstripfragment,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		searchLayout = (FrameLayout) view.findViewById(R.id.layout_search);
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.analytics.b.a(getActivity(), "home_search");
				Intent it = new Intent(getActivity(), SearchAct.class);
				HomeFragment2.this.startActivity(it);
			}
		});
		subscriptionButton = (ImageView) view
				.findViewById(R.id.home_subscription);
		subscriptionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.analytics.b.a(getActivity(), "home_follow");
				if (drawerFragment != null) {
					if (drawerFragment.isDrawerOpen()) {
						drawerFragment.closeDrawer();
					} else {
						drawerFragment.openDrawer();
					}
				}

			}
		});
		actionBarLayout = (RelativeLayout) view.findViewById(R.id.layout_actionbar);
		meButton = (ImageView) view.findViewById(R.id.home_me);
		meButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				com.umeng.analytics.b.a(getActivity(), "home_mine");
				// Index 1 of the outer pager, not of this fragment's own viewPager.
				if (mainPager != null) {
					mainPager.setCurrentItem(1);
				}

			}
		});
		tabStrip = (PagerSlidingTabStrip) view
				.findViewById(R.id.pagerslidingtabs);
		viewPager = (SokuViewPager) view.findViewById(R.id.pager);
		scrollLayout=(RelativeLayout) view.findViewById(R.id.rl_scroll);
		pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Keeping every other page offscreen stops the pager from destroying any page's view while
		// the user swipes.
		viewPager.setOffscreenPageLimit(TITLES.length - 1);
		viewPager.setPageMargin(10);

		tabStrip.enableHighlight();
		tabStrip.setViewPager(viewPager);
		tabStrip.pageChangeListener = pageChangeListener;// 重要
		// A stored "home" value of 2 opens page 1; any other value, including the default of 1,
		// opens page 0.
		if (SokuApp.getIntPref("home", 1) == 2) {
			selectPage(1);
		} else {
			selectPage(0);
		}
	}

	private OnPageChangeListener pageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
				case 0:
//umh统计：首页，每日新鲜页面
					com.umeng.analytics.b.a(getActivity(), "home_todaynews");
					break;
				case 1:
//umh统计：首页，10秒视频页面
					com.umeng.analytics.b.a(getActivity(), "home_10seconds");
					break;
				case 2:
//umh统计：首页，刷刷看页面
					com.umeng.analytics.b.a(getActivity(), "home_watchmore");
					break;
			}

			// Runs only on a real change: leaving page 2 refreshes WatchMore and leaving page 1
			// pauses TenSeconds. Updating currentPage afterwards stops a reselection of the same
			// page from notifying it again.
			if (position != currentPage) {
				if (currentPage == 2) {
					WatchMoreFragment.getInstance().onRefresh();
				} else if (currentPage == 1) {
					TenSecondsFragment.getInstance().onPause();
				}
				currentPage = position;
			}

			// Unlike the block above, this runs on every selection of page 0, even when it was
			// already the current page.
			if(position==0){
				PerfectFragment.getInstance().scheduleRefresh();
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			crossfadePages(position, positionOffset);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Does nothing when the pager is not built yet or already shows the item. The change is posted
	 * so that it runs later on the UI thread, after onViewCreated returns, instead of during view
	 * setup.
	 */
	public final void selectPage(final int item) {
		if (viewPager != null) {
			if (viewPager.getCurrentItem() != item) {
				viewPager.post(new Runnable() {
					@Override
					public void run() {
						viewPager.setCurrentItem(item);
					}
				});
			}
		}
	}

	/**
	 * Touches views found in onViewCreated, so calling it before that throws a
	 * NullPointerException.
	 */
	public final void showTabs() {
		actionBarLayout.setVisibility(View.VISIBLE);
		tabStrip.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the tab bar and opens the given tab.
	 */
	public final void showTabs(int item) {
		showTabs();
		selectPage(item);
	}

	/**
	 * INVISIBLE keeps the bar's space in the layout, so the content below does not jump up.
	 */
	public final void hideTabs() {
		actionBarLayout.setVisibility(View.INVISIBLE);
		tabStrip.setVisibility(View.INVISIBLE);
	}

	public final ViewPager getViewPager() {
		return viewPager;
	}

	public final class HomePagerAdapter extends FragmentPagerAdapter {
		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call returns the shared singleton for that position after pointing its listener
			// at this fragment; a position outside 0 to 3 yields null.
			Fragment fg = null;

			switch (position) {
				case 0:
					PerfectFragment.getInstance().selectionListener = HomeFragment2.this;
					fg = PerfectFragment.getInstance();
					break;
				case 1:
					TenSecondsFragment.getInstance().selectionListener = HomeFragment2.this;
					// TenSecondsFragment also receives the inner pager and this fragment itself.
					TenSecondsFragment.getInstance().setViewPager(viewPager);
					TenSecondsFragment.getInstance().setHomeFragment(HomeFragment2.this);
					fg = TenSecondsFragment.getInstance();
					break;
				case 2:
					WatchMoreFragment.getInstance().selectionListener = HomeFragment2.this;
					fg = WatchMoreFragment.getInstance();
					break;
				case 3:
					fg = HomeFragment.newInstance(position);
					break;
			}

			return fg;
		}
	}

	private View getChildViewAt(final int position) {
		return (viewPager == null && viewPager.getChildAt(position) == null) ? null
				: viewPager.getChildAt(position);
	}

	protected final void crossfadePages(final int position,
			final float positionOffset) {
		// Example: position 0 with offset 0.3 gives previousAlpha 0.3 and nextAlpha 0.7, so child
		// 0 fades to 0.7 and child 1 rises to 0.3. An offset below 0.0001 counts as at rest: the
		// current child is fully opaque and the next one is hidden.
		boolean stationary = (Math.abs(positionOffset) < 0.0001);

		float previousAlpha = stationary ? 0 : positionOffset;
		float nextAlpha = 1 - previousAlpha;

		View view1 = getChildViewAt(position);
		View view2 = getChildViewAt(position + 1);

		if (view1 != null) {
			com.nineoldandroids.view.ViewHelper.setAlpha(view1, nextAlpha);
		}
		if (view2 != null) {
			com.nineoldandroids.view.ViewHelper.setAlpha(view2, previousAlpha);
		}

	}

	/**
	 * This and the other WatchMore lifecycle methods forward only when the inner pager shows page
	 * 2.
	 */
	public final void onStartWatchMore() {
		if (viewPager != null) {
			if (viewPager.getCurrentItem() == 2) {
				WatchMoreFragment.getInstance().onParentStart();
			}
		}
	}

	public final void onResumeWatchMore() {
		if (viewPager != null) {
			if (viewPager.getCurrentItem() == 2) {
				WatchMoreFragment.getInstance().onParentResume();
			}
		}
	}

	public final void onPauseWatchMore() {
		if (viewPager != null) {
			if (viewPager.getCurrentItem() == 2) {
				WatchMoreFragment.getInstance().onParentPause();
			}
		}
	}

	/**
	 * Acts on the page now showing: page 1 is paused and page 2 is refreshed.
	 */
	@Override
	public final void onRefresh() {
		if (viewPager != null) {
			if (viewPager.getCurrentItem() == 1) {
				TenSecondsFragment.getInstance().onPause();
			}
			if (viewPager.getCurrentItem() == 2) {
				WatchMoreFragment.getInstance().onRefresh();
			}
		}
	}

	public final void onStopWatchMore() {
		if (viewPager != null) {
			if (viewPager.getCurrentItem() == 2) {
				WatchMoreFragment.getInstance().onParentStop();
			}
		}
	}

	/**
	 * Moves the scroll layout by half of the given position, kept within 49dp
	 * above its resting place.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public final void onItemChanged(int yposition, boolean state, int deltaY) {
		// Example with a density of 2, where 49dp is 98px: yposition -30 gives -15, and a current
		// translation of -20 makes -35, which lies in range, so the translation becomes -35. Any
		// non-negative result sets 0. If ViewHelper fails to initialise, the current translation
		// is taken as 0.
		if (state) {
			float minumum = yposition / 2;
			try {
				float currenttransY = com.nineoldandroids.view.ViewHelper.getTranslationY(scrollLayout);

				minumum += currenttransY;
			} catch (ExceptionInInitializerError e) {

			}
			if (minumum >= CommonUtil
					.dpToPx(getActivity(), 49.0F)) {
				minumum = CommonUtil.dpToPx(getActivity(),
						49.0F);
			} else if (minumum <= -CommonUtil.dpToPx(getActivity(),
					49.0F)) {
				minumum = -CommonUtil.dpToPx(getActivity(),
						49.0F);
			}
			if (minumum >= 0) {
				com.nineoldandroids.view.ViewHelper.setTranslationY(scrollLayout, 0);
			} else if (minumum <= -CommonUtil.dpToPx(getActivity(),
					49.0F)) {
				com.nineoldandroids.view.ViewHelper.setTranslationY(scrollLayout, -CommonUtil.dpToPx(
						getActivity(), 49.0F));
			} else {
				com.nineoldandroids.view.ViewHelper.setTranslationY(scrollLayout, minumum);
			}
		}

		// Stored on every call, even when state is false and the layout is not moved.
		this.scrollOffset = deltaY;
	}

	/**
	 * Returns the drawer's page name while the drawer is open, otherwise the current page's name,
	 * and null for any other index. viewPager must exist when the drawer is closed.
	 */
	public final String getCurrentTitle() {
		String pageName = null;
		if (drawerFragment != null && drawerFragment.isDrawerOpen()) {
			pageName = NavigationDrawerFragment.getAnalyticsPage();
		} else {
			switch (viewPager.getCurrentItem()) {
				case 0:
					pageName = PerfectFragment.getInstance().getPageName();
					break;
				case 1:
					pageName = TenSecondsFragment.getInstance().getPageName();
					break;
				case 2:
					pageName = WatchMoreFragment.getInstance().getPageName();
					break;
				default:
					break;
			}
		}
		return pageName;
	}
}
