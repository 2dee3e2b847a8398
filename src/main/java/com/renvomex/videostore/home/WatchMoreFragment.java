package com.renvomex.videostore.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.LookChannelEntity;
import com.renvomex.videostore.entity.VideoBrief;
import com.renvomex.videostore.fragment.BaseVideoFragment;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * "刷刷看": a feed of the recommended look channel whose tapped row plays in the home player, in
 * the row itself. HomeFragment2 forwards the player's state changes through the onParent* calls.
 */
public class WatchMoreFragment extends BaseVideoFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    private static WatchMoreFragment instance;

    private final LookChannelEntity channel = new LookChannelEntity();
    private final List<VideoBrief> videos = new ArrayList<VideoBrief>();
    private ListView listView;
    private VideoAdapter adapter;
    private View loadingView;
    private boolean loading;
    /** Set once an answer comes back empty: the feed has nothing more. */
    private boolean lastPage;
    private int playingPosition = -1;

    public static WatchMoreFragment getInstance() {
        if (instance == null) {
            instance = new WatchMoreFragment();
        }
        return instance;
    }

    public WatchMoreFragment() {
        // The default look channel: 推荐.
        channel.mId = 1;
        channel.mName = "推荐";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_watchmore, container, false);
        listView = (ListView) view.findViewById(R.id.lv_watchmore);
        loadingView = view.findViewById(R.id.loading);
        adapter = new VideoAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        if (videos.isEmpty()) {
            loadMore();
        }
        return view;
    }

    /**
     * Asks for the videos after the ones already shown (lastXid is that count, upDown 1 means
     * "more") in this channel.
     */
    private void loadMore() {
        if (loading || lastPage) {
            return;
        }
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        d request = new d(SokuApi.videoRefreshUrl(videos.size(), 1, (int) channel.mId), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading = false;
                loadingView.setVisibility(View.GONE);
                if (response != null && response.getIntValue("code") == 1 && response.getJSONObject("data") != null) {
                    JSONArray items = response.getJSONObject("data").getJSONArray("datas");
                    if (items != null && !items.isEmpty()) {
                        for (int i = 0; i < items.size(); i++) {
                            videos.add(VideoBrief.fromJson(items.getJSONObject(i)));
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        lastPage = true;
                    }
                } else {
                    showToast(R.string.toast_network_data_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                loadingView.setVisibility(View.GONE);
                showToast(R.string.toast_network_instable);
            }
        }, (byte) 0);
        RequestManager.getInstance().addToQueue(request);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * More videos load once the last row comes into view.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }

    /**
     * Moves the home player into the tapped row and plays the row's video there.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BasePlayerAct act = (BasePlayerAct) getActivity();
        if (act == null || act.playerView == null) {
            return;
        }
        VideoBrief video = videos.get(position);
        detachPlayer();
        ViewGroup holder = (ViewGroup) view.findViewById(R.id.fl_video);
        holder.addView(act.playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        act.isListViewSmallScreen = true;
        act.playerView.setTag(R.id.tag_first, video);
        act.playerView.setTag(R.id.tag_second, channel);
        playingPosition = position;
        act.playVideo(video.encodeVid);
    }

    private void detachPlayer() {
        BasePlayerAct act = (BasePlayerAct) getActivity();
        if (act != null && act.playerView != null && act.playerView.getParent() != null) {
            ((ViewGroup) act.playerView.getParent()).removeView(act.playerView);
        }
        playingPosition = -1;
    }

    /**
     * Leaving the page: playback stops and the player leaves the row.
     */
    public final void onRefresh() {
        if (playingPosition != -1 && getActivity() != null) {
            ((BasePlayerAct) getActivity()).stopPlayback();
            detachPlayer();
        }
    }

    /**
     * The player went full screen: the list keeps its row.
     */
    public final void onParentStart() {
        if (listView != null && playingPosition != -1) {
            listView.setSelection(playingPosition);
        }
    }

    /**
     * Back to the small screen: the playing row is brought into view again.
     */
    public final void onParentResume() {
        if (listView != null && playingPosition != -1) {
            listView.setSelection(playingPosition);
        }
    }

    /**
     * The video may not be played here: the player leaves the row.
     */
    public final void onParentPause() {
        if (playingPosition != -1) {
            showToast(R.string.watchmore_no_right);
            detachPlayer();
        }
    }

    /**
     * Another video is about to play: the player leaves this list.
     */
    public final void onParentStop() {
        if (playingPosition != -1) {
            detachPlayer();
        }
    }

    public final String getPageName() {
        return "refresh";
    }

    private final class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watchmore, parent, false);
            }
            VideoBrief video = videos.get(position);
            ImageLoader.display(video.logo, (ImageView) convertView.findViewById(R.id.iv_cover), VideoUtils.bgColorFor(position));
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(video.title);
            ((TextView) convertView.findViewById(R.id.tv_count)).setText(getString(R.string.watchmore_play_count, video.totalPv));
            // A recycled row that held the player gives it up unless it shows the playing video.
            BasePlayerAct act = (BasePlayerAct) getActivity();
            ViewGroup holder = (ViewGroup) convertView.findViewById(R.id.fl_video);
            if (act != null && act.playerView != null && act.playerView.getParent() == holder && position != playingPosition) {
                holder.removeView(act.playerView);
            }
            return convertView;
        }
    }
}
