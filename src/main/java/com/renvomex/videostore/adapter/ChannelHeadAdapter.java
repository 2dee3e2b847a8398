/*
 * Renders each channel as an icon and a title, and picks the image URL and title colour from the
 * entity's select flag. Each call to getView inflates a new row and ignores convertView, so the
 * holder is never kept as a tag or reused. The two colours are read once per adapter from the
 * application context.
 */
package com.renvomex.videostore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.entity.HomeChannelEntity;

import java.util.List;

/** Channel header item with a selected and an unselected look. */
@SuppressLint("UseSparseArrays")
public final class ChannelHeadAdapter extends ArrayAdapter<HomeChannelEntity> {
    
    /**
     * Resolved when the adapter is built, so SokuApp.appContext must already be set by then.
     */
    private final int selectedColor = SokuApp.appContext.getResources().getColor(R.color.actionbar_bg);
    private final int unselectedColor = SokuApp.appContext.getResources().getColor(R.color.grey_dark);

    public ChannelHeadAdapter(Context context, List<HomeChannelEntity> findList) {
        super(context, R.layout.item_find_head, findList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChannelHeadViewHolder holder;
        HomeChannelEntity channel = getItem(position);
        // A new view is inflated for every position. Scrolling therefore builds fresh rows, and
        // the holder lives only for this call.
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_find_head, null);
        holder = new ChannelHeadViewHolder();
        holder.channelHead = (ImageView) convertView.findViewById(R.id.iv_channel_head);
        holder.channelTitle = (TextView) convertView.findViewById(R.id.iv_channel_title);
        
        // The flag chooses both the colour and which of the two image URLs is loaded. The same
        // wupindao placeholder is used in both cases.
        if (channel.mFindSelectFlag) {
            holder.channelTitle.setTextColor(selectedColor);
            ImageLoader.displayImage(channel.mImageFindSelected, holder.channelHead, R.drawable.wupindao);
        } else {
            holder.channelTitle.setTextColor(unselectedColor);
            ImageLoader.displayImage(channel.mImageFind, holder.channelHead, R.drawable.wupindao);
        }
        holder.channelTitle.setText(channel.mName);
        return convertView;
    }

    final class ChannelHeadViewHolder {
        private ImageView channelHead;
        private TextView channelTitle;
    }
}
