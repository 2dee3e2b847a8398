/*
 * Binds video search results into list rows: a thumbnail sized from the screen width, a paid
 * badge, the duration, a title with optional HTML highlight, the owner name, a relative upload
 * time and a view count. Sizes are computed once in the constructor and applied to each recycled
 * row. Every field is reset on each bind, so reused rows show only the current item.
 */
package com.renvomex.videostore.search;

import android.content.Context;
import android.text.Html;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;

import java.util.List;

public final class VideoResultAdapter extends BaseAdapter {
	private Context context;
	private List<VideoMode> items;
    private int itemWidth, itemHeight;
    private int screenWidth;
	
	public VideoResultAdapter(Context context, List<VideoMode> items) {
		super();
		this.context = context;
		this.items = items;
		
		// Thumbnails take 40% of the screen width at 16:9, with integer division for the height;
		// on a 1080 px screen that is 432 by 243 px.
		itemWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.4);
        itemHeight = itemWidth * 9 / 16;
        // Kept so each row can choose the owner-name length limit.
        screenWidth=context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Replaces the list and redraws at once.
	 */
	public final void setItems(List<VideoMode> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public final int getCount() 
	{
		// A null list shows no rows.
		return items != null ? items.size() : 0;
	}
	
	public final Object getItem(int position) 
	{
		return items != null ? items.get(position) : position;
	}
	
	public final long getItemId(int position) 
	{
		return position;
	}
	
	public final View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if(convertView == null) 
		{
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result_video, null);
			holder.logo = (ImageView) convertView.findViewById(R.id.item_search_video_logo);
			holder.paidIcon = (ImageView) convertView.findViewById(R.id.item_search_video_paid);
			holder.seconds = (TextView) convertView.findViewById(R.id.item_search_video_seconds);
			holder.title = (TextView) convertView.findViewById(R.id.item_search_video_title);
			holder.ownerName = (TextView) convertView.findViewById(R.id.item_search_video_owner_username);
			holder.createTime = (TextView) convertView.findViewById(R.id.item_search_video_createtime);
			holder.totalPv = (TextView) convertView.findViewById(R.id.item_search_video_totalpv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Assumes the list is non-null and holds this position whenever getView runs.
		VideoMode videoMode = this.items.get(position);
		
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.logo.getLayoutParams();
        // The logo must sit in a FrameLayout for this cast, and sizes are written only when the
        // view already has layout params.
        if (layoutParams != null)
        {
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
        }
        // The image path is the logo passed through VideoUtils.identity and appended after the
        // host that SokuApi.host returns, together with a background color chosen by position.
        ImageLoader.display(SokuApi.host("http://g2.images.example") + "/" + VideoUtils.identity(videoMode.getLogo()), holder.logo, VideoUtils.bgColorFor(position));
        
        // Pay type 1 shows the paid badge; any other value hides it.
        if (videoMode.getPay_type() == 1)
        {
        	holder.paidIcon.setVisibility(View.VISIBLE);
        } else
        {
        	holder.paidIcon.setVisibility(View.GONE);
        } 
        
        // The seconds field must be a plain integer string, because parseInt throws on anything
        // else.
        int secondsValue = Integer.parseInt(videoMode.getSeconds());
        holder.seconds.setText(VideoUtils.formatSeconds(secondsValue));
        
        String titleHl=videoMode.getTitle_hl();
        // Prefers the highlighted title, rendered as HTML, and falls back to the plain title when
        // it is null or empty.
        if (titleHl!=null&&titleHl.length()>0) {
            holder.title.setText(Html.fromHtml(videoMode.getTitle_hl()));
        }else{
            holder.title.setText(videoMode.getTitle());
        }
        // 屏幕宽度不超过480时创建人名长度限制在4个字以内，否则限制在8个字以内
        if (screenWidth<=480){
            InputFilter[] nameFilter={new InputFilter.LengthFilter(4)};
            holder.ownerName.setFilters(nameFilter);
        }else {
            InputFilter[] nameFilter={new InputFilter.LengthFilter(8)};
            holder.ownerName.setFilters(nameFilter);
        }
        holder.ownerName.setText(videoMode.getOwner_username());
        
        // A result of -1 means the time could not be parsed, so the line is hidden rather than
        // showing a wrong age.
        long createTimeValue = VideoUtils.parseDateTime(videoMode.getCreatetime());
        if (createTimeValue != -1)
        {
        	holder.createTime.setText(VideoUtils.formatTimeAgo(createTimeValue, false));
        	holder.createTime.setVisibility(View.VISIBLE);
        } else 
        {
        	holder.createTime.setVisibility(View.GONE);
        }
        
        int totalPvValue = videoMode.getTotal_pv();
        // Below 100000 the exact count is shown; from 100000 up the count is shown in whole
        // ten-thousands with the 万 suffix, so 123456 shows as 12万.
        if (totalPvValue < 100000)
        {
        	holder.totalPv.setText(String.valueOf(totalPvValue));
        } else
        {
        	holder.totalPv.setText((totalPvValue / 10000) + "万");
        }
		return convertView;
	}
	
	/**
	 * Holds the row's child views so they are looked up once per inflated row.
	 */
	private final class ViewHolder 
	{
		private ImageView logo, paidIcon;
		private TextView seconds, title, ownerName, createTime, totalPv;
	}

}
