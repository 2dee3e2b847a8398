/*
 * Lets the list view show the caller's ChannelVideo list, one inflated row per video. Each new row
 * sets its thumbnail height to a 16:9 box half the activity's shorter screen side wide. Every row
 * then gets its title and an ImageLoader request for its image.
 */
package com.renvomex.videostore.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.UserSelfChannelAct;
import com.renvomex.videostore.entity.ChannelVideo;

import java.util.ArrayList;

/**
 * The videos of a user's channel in the two-column waterfall: a 16:9 thumbnail and the title.
 */
public class VideoListAdapter extends BaseAdapter {
    private final UserSelfChannelAct activity;
    private final ArrayList<ChannelVideo> videos;

    public VideoListAdapter(UserSelfChannelAct activity, ArrayList<ChannelVideo> videos) {
        this.activity = activity;
        // The list is kept by reference, so the caller's later changes to it show up here.
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public ChannelVideo getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The height is set only when a row is inflated. Recycled rows already have it.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_user_self_channel_video, parent, false);
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_video_img);
            // Example: a minScreenSide of 1080 gives a width of 540 and a height of 540 * 9 / 16 =
            // 303 after integer division.
            int width = activity.minScreenSide / 2;
            image.getLayoutParams().height = width * 9 / 16;
        }
        ChannelVideo video = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_video_title)).setText(video.title);
        ImageLoader.getInstance().displayImage(video.imageUrl, (ImageView) convertView.findViewById(R.id.iv_video_img));
        return convertView;
    }
}
