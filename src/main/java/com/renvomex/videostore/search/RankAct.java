/*
 * Activity that shows ranking channels in a swipeable pager with a tab strip. onCreate clears
 * RankDataStore, starts the request through loadRanks, then sets up the pager and the tabs. The
 * response listener parses each channel into RankDataStore and notifies the pager, whose adapter
 * reads counts, titles and fragments back from that store. On errors or empty data, an empty view
 * that retries on tap replaces the spinner. The last request is kept so that canceled responses
 * can be dropped and onDestroy can cancel it.
 */
package com.renvomex.videostore.search;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.jfeinstein.jazzyviewpager.JazzyViewPager;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.entity.RankChannel;
import com.renvomex.videostore.entity.RankVideoGroup;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.RequestManager;
import com.viewpagerindicator.RankTabPageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class RankAct extends BaseAct implements View.OnClickListener
{
    /**
     * Each channel's groups start with one combined RankVideoGroup made from the first three
     * entries (parsed with true), followed by the rest (parsed with false). For example, 5 entries
     * give [combined(0,1,2), 3, 4]. The combined group is added only when j reaches 2, so a
     * channel with fewer than 3 entries gets no groups.
     */
    private com.android.volley.Response.Listener<JSONObject> listListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(final JSONObject jsonObject) {
            // Responses are dropped when the stored request reports isCanceled() or the activity is
            // finishing; a null body, or a code that is missing or not 1, counts as empty data.
            if ((RankAct.this.volleyRequest == null || !RankAct.this.volleyRequest.isCanceled()) && !RankAct.this.isFinishing()) {
                final JSONArray jsonArray = (jsonObject != null && jsonObject.containsKey("code") && jsonObject.containsKey("data") && jsonObject.getIntValue("code") == 1) ? jsonObject.getJSONArray("data") : null;
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int size = jsonArray.size(), i = 0; i < size; ++i) {
                        final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        final RankChannel rankChannel = new RankChannel(jsonObject2.getLongValue("id"), jsonObject2.getString("name"), jsonObject2.getIntValue("sort"));
                        if (jsonObject2.containsKey("data")) {
                            final JSONArray jsonArray2 = jsonObject2.getJSONArray("data");
                            final List<RankVideoGroup> topGroupList = new ArrayList<>(3);
                            for (int size2 = jsonArray2.size(), j = 0; j < size2; ++j) {
                                if (j < 3) {
                                    topGroupList.add(RankVideoGroup.fromJson(jsonArray2.getJSONObject(j), true));
                                }
                                else {
                                    rankChannel.groups.add(RankVideoGroup.fromJson(jsonArray2.getJSONObject(j), false));
                                }
                                if (j == 2) {
                                    rankChannel.groups.add(new RankVideoGroup(topGroupList));
                                }
                            }
                        }
                        // The channel is stored even when it has no data array, so it still gets a
                        // tab.
                        RankDataStore.addChannel(rankChannel);
                    }
                    // The pager and the tabs are refreshed only after every channel is in the
                    // store, then the tabs are shown.
                    RankAct.this.pagerAdapter.notifyDataSetChanged();
                    RankAct.this.tabIndicator.c();
                    RankAct.this.tabIndicator.setVisibility(View.VISIBLE);
                }
                else {
                    RankAct.this.showToast(R.string.toast_network_data_error);
                    RankAct.this.emptyView.setVisibility(View.VISIBLE);
                }
                // The spinner hides on both success and empty data.
                RankAct.this.progressBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * This listener drops errors only for a canceled request and does not check isFinishing. The
     * toast tells an unstable connection apart from no connection, using
     * CommonUtil.isNetworkAvailable().
     */
    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public final void onErrorResponse(final VolleyError volleyError) {
            if (RankAct.this.volleyRequest == null || !RankAct.this.volleyRequest.isCanceled()) {
                RankAct.this.emptyView.setVisibility(View.VISIBLE);
                RankAct.this.progressBar.setVisibility(View.GONE);
                if (CommonUtil.isNetworkAvailable()) {
                    RankAct.this.showToast(R.string.toast_network_instable);
                    return;
                }
                RankAct.this.showToast(R.string.toast_network_unavailable);
            }
        }
    };
    private View emptyView;
    private ProgressBar progressBar;
    private RankPagerAdapter pagerAdapter;
    /**
     * Last selected index, written by both listeners set up in onCreate. onPageSelected logs only
     * when the index differs from it, while the tab listener logs on every call.
     */
    private int selectedTab = 0;
    private RankTabPageIndicator tabIndicator;
    /**
     * The object loadRanks last added to RequestManager. The listeners check it with isCanceled(),
     * and onDestroy passes it to cancel.
     */
    private com.android.volley.toolbox.d volleyRequest;
    private JazzyViewPager viewPager;
    
    /**
     * Hides the tabs and the empty view and shows the spinner before a new request replaces
     * volleyRequest. A retry tap on the empty view calls this again, and from then on the
     * listeners check only the newest object.
     */
    final void loadRanks() {
        this.tabIndicator.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        this.volleyRequest = new com.android.volley.toolbox.d(SokuApi.getRankUrl(), this.listListener, this.errorListener, (byte) 0);
        this.volleyRequest.setTag(new Object());
        RequestManager.getInstance().add(this.volleyRequest);
    }
    
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.ib_back: {
                this.finish();
            }
            default: {}
        }
    }
    
    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.act_rank);
        this.progressBar = (ProgressBar)this.findViewById(R.id.pb_loading);
        this.tabIndicator = (RankTabPageIndicator)this.findViewById(R.id.tab_channel);
        this.viewPager = (JazzyViewPager)this.findViewById(R.id.vp_rank);
        // The empty view has no layout parent; it is sized to fill and placed
        // beside the spinner. Tapping it retries the load.
        this.emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                RankAct.this.loadRanks();
            }
        });
        this.emptyView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup)this.progressBar.getParent()).addView(this.emptyView);
        // RankDataStore is reached through static calls, so it is cleared here to drop channels
        // stored earlier.
        RankDataStore.clear();
        // Volley delivers responses on the main thread, so the listener cannot run before onCreate
        // finishes and assigns pagerAdapter below.
        this.loadRanks();
        this.pagerAdapter = new RankPagerAdapter(this.getSupportFragmentManager());
        this.viewPager.a();
        this.viewPager.b();
        this.viewPager.a(JazzyViewPager.TransitionEffect.Tablet);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabIndicator.a(this.viewPager);
        this.tabIndicator.a(this.selectedTab);
        this.tabIndicator.a(new TabPageIndicator.a() {
            @Override
            public final void a(final int selectedTab) {
                RankAct.this.selectedTab = selectedTab;
                final String channelName = RankDataStore.getChannelName(selectedTab);
                if (!TextUtils.isEmpty(channelName)) {
                    // The string passed is "rank_" plus the channel name, e.g. "rank_Movies". A
                    // null or empty name skips the call.
                    com.umeng.analytics.b.a(RankAct.this, "rank_" + channelName);
                }
            }
        });
        this.tabIndicator.a(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(final int state) {
            }
            
            @Override
            public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }
            
            @Override
            public final void onPageSelected(final int selectedTab) {
                // Only a change of page updates selectedTab and logs. An index the tab listener
                // has already stored is therefore not logged again.
                if (selectedTab != RankAct.this.selectedTab) {
                    RankAct.this.selectedTab = selectedTab;
                    final String channelName = RankDataStore.getChannelName(RankAct.this.selectedTab);
                    if (!TextUtils.isEmpty(channelName)) {
                        com.umeng.analytics.b.a(RankAct.this, "rank_" + channelName);
                    }
                }
            }
        });
        this.findViewById(R.id.ib_back).setOnClickListener(this);
    }
    
    @Override
    protected void onDestroy() {
        // The request must be canceled through the field before the field is set to null.
        RequestManager.getInstance().cancel(this.volleyRequest);
        this.volleyRequest = null;
        super.onDestroy();
    }
    
    /**
     * Reads every count, title and channel from RankDataStore by index. The pages therefore appear
     * only when notifyDataSetChanged runs after the store has been filled.
     */
    private final class RankPagerAdapter extends FragmentPagerAdapter
    {
        public RankPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        
        @Override
        public final int getCount() {
            return RankDataStore.getChannelCount();
        }
        
        @Override
        public final Fragment getItem(final int position) {
            // FragmentPagerAdapter calls this only when it has no fragment for the position yet,
            // and the store must already hold a channel at that index.
            final RankFragment fragment = RankFragment.newInstance(RankDataStore.getChannel(position));
            RankAct.this.viewPager.a(fragment, position);
            return fragment;
        }
        
        @Override
        public final CharSequence getPageTitle(final int position) {
            return RankDataStore.getChannelName(position);
        }
        
        @Override
        public final Parcelable saveState() {
            return null;
        }
    }
}
