/*
 * Builds one page of rank lists for a channel passed in the fragment arguments. newInstance stores
 * the channel, onCreateView flattens its groups into rows (a title string followed by that group's
 * videos), and RankAdapter draws those rows with two view types, numbering each video by its place
 * after the nearest title above it. Tapping a video row starts SmallScreenAct with that video's
 * encodeVid.
 */
package com.renvomex.videostore.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.entity.RankChannel;
import com.renvomex.videostore.entity.RankVideoGroup;
import com.renvomex.videostore.entity.VideoCollection;
import com.renvomex.videostore.entity.VideoType;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of RankAct: the rank groups of one channel, each a title followed by its videos in
 * rank order. A video opens the player.
 */
public class RankFragment extends Fragment implements AdapterView.OnItemClickListener {
    /** Group titles (String) and videos (VideoItem) in display order. */
    private final List<Object> rows = new ArrayList<Object>();

    /**
     * Use this rather than the constructor, because onCreateView reads the channel back from the
     * "channel" argument and expects the arguments to be set.
     */
    public static RankFragment newInstance(RankChannel channel) {
        RankFragment fragment = new RankFragment();
        // In the arguments, so a page that the system restores after a turn keeps its channel.
        Bundle args = new Bundle();
        args.putSerializable("channel", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.frag_rank, container, false);
        // onCreateView can run again on the same fragment object whose rows are still filled, so
        // the list is emptied first or every group would appear twice.
        rows.clear();
        RankChannel channel = (RankChannel) getArguments().getSerializable("channel");
        if (channel != null) {
            // For example, group A with two videos and group B with one give the rows [A, v1, v2,
            // B, v3].
            for (RankVideoGroup group : channel.groups) {
                rows.add(group.name);
                rows.addAll(group.videos);
            }
        }
        listView.setAdapter(new RankAdapter());
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Title rows are disabled in the adapter, and this type check also keeps a title position
        // from reaching the cast below.
        if (!(rows.get(position) instanceof VideoCollection.VideoItem)) {
            return;
        }
        VideoCollection.VideoItem video = (VideoCollection.VideoItem) rows.get(position);
        Intent intent = new Intent(getActivity(), SmallScreenAct.class);
        // The player gets the 无类型 group type and finds the video by its encodeVid.
        intent.putExtra("video_group_type", VideoType.VideoTypeMode.无类型.getValue());
        intent.putExtra("video_id", video.encodeVid);
        startActivity(intent);
    }

    private final class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a group title and type 1 a video; the list only hands back a convertView
            // of the same type, which lets getView cast it without checking.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return rows.get(position) instanceof String ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only video rows respond to taps; titles are shown but not clickable.
            return getItemViewType(position) == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            Object row = rows.get(position);
            if (row instanceof String) {
                TextView title = (TextView) (convertView != null ? convertView
                        : inflater.inflate(R.layout.item_rank_group, parent, false));
                title.setText((String) row);
                return title;
            }
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_rank_video, parent, false);
            }
            // The rank restarts at 1 after each group title.
            int rank = 0;
            // Counts this row and each video above it up to the title; in [A, v1, v2, B, v3],
            // position 2 counts v2 and v1, stops at A and gives 2, while position 4 gives 1, so
            // each row walks back over its own group.
            for (int i = position; i >= 0 && !(rows.get(i) instanceof String); i--) {
                rank++;
            }
            VideoCollection.VideoItem video = (VideoCollection.VideoItem) row;
            ((TextView) convertView.findViewById(R.id.tv_position)).setText(String.valueOf(rank));
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(video.title);
            ((TextView) convertView.findViewById(R.id.tv_count)).setText(
                    getString(R.string.watchmore_play_count, video.totalPv));
            return convertView;
        }
    }
}
