/*
 * Activity that lists real-time hot search words, ranked in response order. onCreate adds an empty
 * view that retries on tap to the spinner's parent and calls loadHotWords. The success listener
 * builds HotWord items and installs a new WordAdapter, or shows the empty view when the data is
 * bad. Tapping a word opens SearchResultActivity with that word, calls SearchAct.onSearchStarted
 * and saves the word to search history.
 */
package com.renvomex.videostore.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.db.SearchHistoryDao;
import com.renvomex.videostore.entity.HotWord;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.view.SokuListView;

import java.util.ArrayList;
import java.util.List;

public class RealtimeHotAct extends BaseAct implements View.OnClickListener
{
    private WordAdapter adapter;
    /**
     * A body counts as valid only with code 1 and both keys present. A bad code and an empty data
     * array lead to the same data-error toast and empty view. The spinner hides in every branch
     * unless the activity is finishing.
     */
    private com.android.volley.Response.Listener<JSONObject> listListener = new com.android.volley.Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(final JSONObject jsonObject) {
            if (!RealtimeHotAct.this.isFinishing() && jsonObject.containsKey("code") && jsonObject.containsKey("data") && jsonObject.getIntValue("code") == 1) {
                final JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null && jsonArray.size() > 0) {
                    final int size = jsonArray.size();
                    final List<HotWord> list = new ArrayList<HotWord>(size);
                    for (int i = 0; i < size; ++i) {
                        final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        final HotWord hotWord = new HotWord();
                        hotWord.query = jsonObject2.getString("query");
                        hotWord.power = jsonObject2.getDoubleValue("power");
                        list.add(hotWord);
                    }
                    // Each successful response installs a new adapter, so a retry replaces the
                    // list instead of appending to it.
                    RealtimeHotAct.this.adapter = new WordAdapter(RealtimeHotAct.this, list);
                    RealtimeHotAct.this.listView.setAdapter(RealtimeHotAct.this.adapter);
                }
                else {
                    RealtimeHotAct.this.showToast(R.string.toast_network_data_error);
                    RealtimeHotAct.this.emptyView.setVisibility(View.VISIBLE);
                }
                RealtimeHotAct.this.progressBar.setVisibility(View.GONE);
            }
            else if (!RealtimeHotAct.this.isFinishing()) {
                RealtimeHotAct.this.showToast(R.string.toast_network_data_error);
                RealtimeHotAct.this.emptyView.setVisibility(View.VISIBLE);
                RealtimeHotAct.this.progressBar.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Every error shows the empty view for a retry and hides the spinner. The toast tells an
     * unstable connection apart from no connection.
     */
    private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public final void onErrorResponse(final VolleyError volleyError) {
            RealtimeHotAct.this.emptyView.setVisibility(View.VISIBLE);
            RealtimeHotAct.this.progressBar.setVisibility(View.GONE);
            if (CommonUtil.isNetworkAvailable()) {
                RealtimeHotAct.this.showToast(R.string.toast_network_instable);
                return;
            }
            RealtimeHotAct.this.showToast(R.string.toast_network_unavailable);
        }
    };
    private View emptyView;
    private ProgressBar progressBar;
    private SokuListView listView;
    
    /**
     * The request is not stored. Each call, including a retry from the empty view, adds a new one
     * to RequestManager.
     */
    final void loadHotWords() {
        this.emptyView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        RequestManager.getInstance().add(new com.android.volley.toolbox.d(SokuApi.getRealtimeHotUrl(), this.listListener, this.errorListener, (byte) 0));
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
        this.setContentView(R.layout.act_realtime);
        this.progressBar = (ProgressBar)this.findViewById(R.id.pb_loading);
        this.emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, null);
        this.emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                RealtimeHotAct.this.loadHotWords();
            }
        });
        // The empty view covers the spinner's container.
        this.emptyView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup)this.progressBar.getParent()).addView(this.emptyView);
        (this.listView = (SokuListView)this.findViewById(R.id.lv_word)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                com.umeng.analytics.b.a(RealtimeHotAct.this, "discover_word_search");
                // The list position is used directly as the adapter index, which relies on the
                // list having no header rows.
                final String query = RealtimeHotAct.this.adapter.getItem(position).query;
                final Intent intent = new Intent(RealtimeHotAct.this, SearchResultActivity.class);
                intent.putExtra("search_keyword", query);
                RealtimeHotAct.this.startActivity(intent);
                SearchAct.onSearchStarted();
                SearchHistoryDao.saveSearchHistory(PinyinFormatter.getInstance(), query, System.currentTimeMillis(), null, null, null, 0);
            }
        });
        this.loadHotWords();
        this.findViewById(R.id.ib_back).setOnClickListener(this);
    }
    
    /**
     * The resource id passed is 0 because getView inflates item_realtime_hot itself and never uses
     * ArrayAdapter's default row view.
     */
    private final class WordAdapter extends ArrayAdapter<HotWord>
    {
        public WordAdapter(final Context context, final List<HotWord> list) {
            super(context, 0, list);
        }
        
        @Override
        public final View getView(final int position, View inflate, final ViewGroup viewGroup) {
            WordViewHolder tag = null;
            // A row is inflated once and its holder stored in the tag, so recycled rows skip the
            // findViewById lookups.
            if (inflate == null) {
                inflate = RealtimeHotAct.this.getLayoutInflater().inflate(R.layout.item_realtime_hot, null);
                tag = new WordViewHolder();
                tag.layoutHolder = inflate.findViewById(R.id.layout_holder);
                tag.positionView = (TextView)inflate.findViewById(R.id.tv_position);
                tag.wordView = (TextView)inflate.findViewById(R.id.tv_word);
                inflate.setTag(tag);
            }
            else {
                tag = (WordViewHolder)inflate.getTag();
            }
            // Positions 0, 1 and 2 each get their own background, and every later row shares a
            // fourth. The background is set on every call because a recycled row keeps its old
            // one.
            if (position == 0) {
                tag.layoutHolder.setBackgroundResource(R.drawable.douzaisou_1);
            }
            else if (position == 1) {
                tag.layoutHolder.setBackgroundResource(R.drawable.douzaisou_2);
            }
            else if (position == 2) {
                tag.layoutHolder.setBackgroundResource(R.drawable.douzaisou_3);
            }
            else {
                tag.layoutHolder.setBackgroundResource(R.drawable.douzaisou_4);
            }
            // The shown rank is one-based, e.g. position 0 shows "1".
            tag.positionView.setText(String.valueOf(position + 1));
            tag.wordView.setText(this.getItem(position).query);
            return inflate;
        }
    }
    
    private static final class WordViewHolder
    {
        public TextView positionView;
        public TextView wordView;
        private View layoutHolder;
    }
}
