/*
 * Binds one topic row: a circular header image, the topic name, an optional description, a follow
 * bar and up to two video thumbnails whose size comes from the constructor. Rows are recycled
 * through a holder stored as the view tag, so each getView call resets or rewrites every per-item
 * view. Tapping a thumbnail builds an Intent for SmallScreenAct with the topic, the video and
 * analytics positions, and passes it to the play callback instead of starting it here. Tapping the
 * follow bar reports the row position to the topic callback.
 */
package com.renvomex.videostore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.entity.ShowSubscription;
import com.renvomex.videostore.entity.VideoSource;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.FindTopicFragment.PlayIntentCallback;
import com.renvomex.videostore.fragment.FindTopicFragment.TopicClickCallback;
import com.renvomex.videostore.ui.CircularImage;
import com.renvomex.videostore.utils.VideoUtils;

import java.util.ArrayList;

/** Topic list item showing a header and up to two video thumbnails. */
@SuppressLint("UseSparseArrays")
public final class FindTwoAdapter extends ArrayAdapter<ShowSubscription> {

    /**
     * Pixel width and height applied to both thumbnails on every bind.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Receives the row position when the follow bar is tapped. It is checked for null at click
     * time.
     */
    private TopicClickCallback attentionListener;
    /**
     * Receives the Intent built when a thumbnail is tapped.
     */
    private PlayIntentCallback jumpListener;
    
    public FindTwoAdapter(Context context, ArrayList<ShowSubscription> findList, int w, int h, TopicClickCallback listener, PlayIntentCallback jump) {
        super(context, R.layout.item_find_two, findList);
        attentionListener = listener;
        jumpListener = jump;
        imageWidth = w;
        imageHeight = h;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FindTwoViewHolder holder;
        // Views are looked up once per inflated row and cached in the holder. Recycled rows reuse
        // them through the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_find_two, null);
            holder = new FindTwoViewHolder();
            holder.headImg = (CircularImage) convertView.findViewById(R.id.iv_find_item_head_img);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_find_item_title);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_find_item_desc);
            holder.attBar = (RelativeLayout) convertView.findViewById(R.id.iv_find_item_att_bar);
            holder.attStateImg = (ImageView) convertView.findViewById(R.id.iv_find_item_att_state);
            holder.attDescView = (TextView) convertView.findViewById(R.id.iv_find_item_att_desc);
            holder.video1Img = (ImageView) convertView.findViewById(R.id.tv_video_img_one);
            holder.video1Title = (TextView) convertView.findViewById(R.id.tv_video_title_one);
            holder.video2Img = (ImageView) convertView.findViewById(R.id.tv_video_img_two);
            holder.video2Title = (TextView) convertView.findViewById(R.id.tv_video_title_two);
            convertView.setTag(holder);
        } else {
            holder = (FindTwoViewHolder) convertView.getTag();
        }
        
        RelativeLayout.LayoutParams rlparams = null;
        // A recycled thumbnail may already have layout params. Those are overwritten in place, and
        // new params are created only when the view has none.
        rlparams = (RelativeLayout.LayoutParams) holder.video1Img.getLayoutParams();
        if (rlparams != null) {
            rlparams.width = imageWidth;
            rlparams.height = imageHeight;            
        } else {
            rlparams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            holder.video1Img.setLayoutParams(rlparams);
        }
        
        rlparams = (RelativeLayout.LayoutParams) holder.video2Img.getLayoutParams();
        if (rlparams != null) {
            rlparams.width = imageWidth;
            rlparams.height = imageHeight;            
        } else {
            rlparams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            holder.video2Img.setLayoutParams(rlparams);
        }
        
        // reset both video slots before filling them from the current item
        final ShowSubscription show = getItem(position);
        // A recycled row can still show the previous item's videos. For example, after a two-video
        // topic, a one-video topic would keep the stale second thumbnail and its click target
        // without this reset.
        holder.video1Title.setVisibility(View.GONE);
        holder.video1Img.setVisibility(View.GONE);
        holder.video1Title.setText("");
        // A null URL leaves only the position-based background as the thumbnail placeholder.
        ImageLoader.displayImage(null, holder.video1Img, VideoUtils.bgColorFor(position));
        holder.video1Img.setOnClickListener(null);
        holder.video2Title.setVisibility(View.GONE);
        holder.video2Img.setVisibility(View.GONE);
        holder.video2Title.setText("");
        ImageLoader.displayImage(null, holder.video2Img, VideoUtils.bgColorFor(position));
        holder.video2Img.setOnClickListener(null);
        // The loop visits every video, but only indices 0 and 1 fill a slot. Any further videos
        // are not shown.
        if (show.videoList != null && !show.videoList.isEmpty()) {
            final int size = show.videoList.size();
            for (int i = 0; i < size; i++) {
                final VideoSource video = show.videoList.get(i);
                if (i == 0) {
                    holder.video1Title.setVisibility(View.VISIBLE);
                    holder.video1Img.setVisibility(View.VISIBLE);
                    // Here the label is used as the image URL, the value as the caption and the
                    // key as the video id.
                    ImageLoader.displayImage(video.label, holder.video1Img, VideoUtils.bgColorFor(position));
                    holder.video1Title.setText(video.value);
                    holder.video1Img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SokuApp.appContext, SmallScreenAct.class);
                            intent.putExtra("video_group_type", VideoType.VideoTypeMode.主题.getValue());
                            intent.putExtra("video_group_id", show.showId);
                            intent.putExtra("video_group_name", show.name);
                            intent.putExtra("video_group_avatar", show.headImg);
                            intent.putExtra("video_id", video.key);
                            // The analytics row is 1-based, so position 0 is sent as 1. The second
                            // analytics field is 1 for this slot.
                            intent.putExtra("analytics_position", (position + 1));
                            intent.putExtra("analytics_position_2", 1);
                            jumpListener.onPlayIntent(intent);
                        }
                    });
                } else if (i == 1) {
                    holder.video2Title.setVisibility(View.VISIBLE);
                    holder.video2Img.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(video.label, holder.video2Img, VideoUtils.bgColorFor(position));
                    holder.video2Title.setText(video.value);
                    holder.video2Img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SokuApp.appContext, SmallScreenAct.class);
                            intent.putExtra("video_group_type", VideoType.VideoTypeMode.主题.getValue());
                            intent.putExtra("video_group_id", show.showId);
                            intent.putExtra("video_group_name", show.name);
                            intent.putExtra("video_group_avatar", show.headImg);
                            intent.putExtra("video_id", video.key);
                            intent.putExtra("analytics_position", (position + 1));
                            // The second slot reports 2, which separates it from the first
                            // thumbnail of the same row.
                            intent.putExtra("analytics_position_2", 2);
                            jumpListener.onPlayIntent(intent);
                        }
                    });
                }
            }
        }
        
        // The topic's header image loads with the faxian_wuzhutitu drawable as its placeholder.
        ImageLoader.displayImage(show.headImg, holder.headImg, R.drawable.faxian_wuzhutitu);
        holder.titleView.setText(show.name);
        // The description row is hidden when the text is null or empty, so a recycled row does not
        // keep earlier text.
        if (show.description != null && !"".equals(show.description)) {
            holder.descView.setVisibility(View.VISIBLE);
            holder.descView.setText(show.description);
        } else {
            holder.descView.setVisibility(View.GONE);
        }
        // Both branches set the icon and the label, so a recycled row always shows this item's
        // pinned state.
        if (show.pinned) {
            holder.attStateImg.setImageResource(R.drawable.xingxing2);
            holder.attDescView.setText("已关注");
        } else {
            holder.attStateImg.setImageResource(R.drawable.xingxing);
            holder.attDescView.setText("关注");
        }
        // A new listener is set on each bind so that it captures the current position and replaces
        // the recycled row's listener.
        holder.attBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attentionListener != null) {
                    attentionListener.onTopicClick(position);
                }
            }
        });
        // Gives the follow icon a per-topic tag string; for example, a showId of 42 gives
        // "attImg42".
        holder.attStateImg.setTag("attImg"+ show.showId);
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    final class FindTwoViewHolder {
        private CircularImage headImg;
        private TextView titleView;
        private TextView descView;
        private RelativeLayout attBar;
        private ImageView attStateImg;
        private TextView attDescView;
        private ImageView video1Img;
        private TextView video1Title;
        private ImageView video2Img;
        private TextView video2Title;
    }
}
