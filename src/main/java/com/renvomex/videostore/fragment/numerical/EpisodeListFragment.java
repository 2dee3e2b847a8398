/*
 * Lists the episodes of NumcodeAct's current programme and opens SmallScreenAct to play the tapped
 * one. loadEpisodes clears the list, then queries SokuApi's direct-search URL for the programme
 * id. From the answer it takes the episode array of the programmeSite entry whose siteId is 14,
 * and fills the adapter with the episode names. The episodes list and the adapter rows share
 * indexes, which the click handler relies on. loadEpisodes uses the adapter, so it must run after
 * onCreateView.
 */
package com.renvomex.videostore.fragment.numerical;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.NumcodeAct;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.entity.ProgramEntity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.BaseFragment;
import com.renvomex.videostore.search.Badge;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 节目选集页: the programme's episodes (the site 14 list of the direct search); a tap plays one.
 */
public class EpisodeListFragment extends BaseFragment {
    private final List<Badge> episodes = new ArrayList<Badge>();
    private ArrayAdapter<String> adapter;
    /**
     * Counts the loads started so far. An answer is applied only while its own seq still equals
     * this value.
     */
    private int loadSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_numcode_episodes, container, false);
        ListView list = (ListView) root.findViewById(R.id.lv_numcode_episodes);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProgramEntity program = ((NumcodeAct) getActivity()).getProgram();
                Intent intent = new Intent(getActivity(), SmallScreenAct.class);
                intent.putExtra("video_group_type", VideoType.VideoTypeMode.电视剧.getValue());
                intent.putExtra("video_group_id", program.id);
                intent.putExtra("video_group_name", program.title);
                // The position indexes episodes directly, because the adapter rows were added in
                // the same order. The episode's url travels as video_id.
                intent.putExtra("video_id", episodes.get(position).getUrl());
                startActivity(intent);
            }
        });
        return root;
    }

    public final void loadEpisodes() {
        final ProgramEntity program = ((NumcodeAct) getActivity()).getProgram();
        // Incrementing first turns any earlier answer still pending into a stale one. For example,
        // load 1 starts, then load 2 starts. When answer 1 arrives, its seq is 1 but loadSeq is 2,
        // so it is dropped.
        final int seq = ++loadSeq;
        episodes.clear();
        adapter.clear();
        // With no programme, the list stays empty as just cleared.
        if (program == null) {
            return;
        }
        d request = new d(SokuApi.searchDirectUrl(program.id), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Walks result, then the object keyed by the programme id as a decimal string,
                // then programmeSite. A missing level at any point leaves sites null and changes
                // nothing.
                JSONObject result = response == null ? null : response.getJSONObject("result");
                JSONObject programme = result == null ? null : result.getJSONObject(String.valueOf(program.id));
                JSONArray sites = programme == null ? null : programme.getJSONArray("programmeSite");
                if (sites == null || getActivity() == null || seq != loadSeq) {
                    return;
                }
                for (int i = 0; i < sites.size(); i++) {
                    // The clear inside the loop means the last siteId 14 entry wins. If no entry
                    // matches, episodes stays empty from the clear at the start.
                    if (sites.getJSONObject(i).getIntValue("siteId") == 14) {
                        episodes.clear();
                        episodes.addAll(Badge.parseList(sites.getJSONObject(i).getJSONArray("episode")));
                    }
                }
                // The adapter is rebuilt from episodes so that row i always shows episodes.get(i).
                adapter.clear();
                for (Badge episode : episodes) {
                    adapter.add(episode.getName());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, (byte) 0);
        RequestManager.getInstance().addToQueue(request);
    }
}
