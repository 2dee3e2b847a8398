/*
 * Slide-in panel that lets the user pick episodes or videos to cache for offline viewing. The host
 * calls setItemSize, setData and setGroup, then setupListView, which picks a six-column episode
 * grid or one of four list adapters by videoType; all of them read the item lists this panel
 * holds. loadData fetches pages into those same lists through the Volley listeners, and each
 * listener ends by calling notifyAdapters. Tapping an item builds a DownloadParm and hands it to
 * DownloadStarter, while DownloadManager's per-vid state map drives every download icon. Paging
 * counters are copied into SmallScreenAct by notifyAdapters and read back by restoreState.
 */
package com.renvomex.videostore.player.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.swiperefresh.view.RefreshLayout;
import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.DownloadingAct;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.db.ThemeManager;
import com.renvomex.videostore.entity.ChannelVideo;
import com.renvomex.videostore.entity.VideoCollection;
import com.renvomex.videostore.entity.VideoCollection.VideoItem;
import com.renvomex.videostore.entity.VideoType.VideoTypeMode;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.search.ExtraItem;
import com.renvomex.videostore.search.SeriesInfo;
import com.renvomex.videostore.search.SeriesItem;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadListener;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.download.DownloadTask;
import com.renvomex.videostore.service.util.DownloadStarter;
import com.renvomex.videostore.service.util.StorageInfo;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.view.SokuScollListView;
import com.renvomex.videostore.view.PluginDialog;
import com.youku.player.plugin.MediaPlayerDelegate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 小屏页选集
 */
public class SmallDownloadView extends RelativeLayout
implements SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener{
	/**
	 * 设置管理器
	 */
	private ThemeManager settings = ThemeManager.getInstance();
	/**
	 * 无系列列表
	 */
	private NoTypeListAdapter noTypeAdapter;
	/**
	 * 电视剧列表
	 */
	private SeriesListAdapter seriesListAdapter;
	/**
	 * 电视剧集Grid
	 */
	private SeriesGridAdapter gridAdapter;
	/**
	 * 自频道列表
	 */
	private ChannelListAdapter channelAdapter;
	/**
	 * 主题列表
	 */
	private ThemeListAdapter themeAdapter;
	/**
	 * Pixel sizes supplied by setItemSize. The adapters read them only when they inflate a new
	 * row, so they must be set before the list is first drawn. screenWidth also hides the
	 * publish-time label at 480 or less, and it sizes each grid cell to one sixth of itself.
	 */
	public int screenWidth, itemWidth, itemHeight;
	/**
	 * 请求列表Id
	 */
	public String requestId;
	/**
	 * 主题类型
	 */
	public List<VideoItem> themeVideos = new ArrayList<VideoItem>();
	/**
	 * 电视剧类型
	 */
	public SeriesInfo seriesInfo = null;
	/**
	 * Episode list shared by SeriesGridAdapter and SeriesListAdapter. seriesListener clears and
	 * refills it in place, so the adapter holding this same list object sees the change after
	 * notifyDataSetChanged.
	 */
	public List<SeriesItem> seriesItems = new ArrayList<SeriesItem>();
	/**
	 * 无类型
	 */
	public List<ExtraItem> extraItems = new ArrayList<ExtraItem>();
	/**
	 * 自频道
	 */
	public List<ChannelVideo> channelVideos = new ArrayList<ChannelVideo>();
	/**
	 * Group id sent with series, theme and channel requests. loadData and onRefresh send nothing
	 * when it is -1.
	 */
	public long groupId = 0l;
	/**
	 * Chooses both the adapter built in setupListView and the endpoint used by loadData. It is
	 * compared against VideoTypeMode values.
	 */
	public int videoType = VideoTypeMode.无类型.getValue();
	/**
	 * Copied into each DownloadParm. Response listeners overwrite it with the title parsed from
	 * the server.
	 */
	public String groupName = "";
	/**
	 * Last page number received from the server. loadData asks for currentPage + 1, and onLoad
	 * stops once it reaches totalCount.
	 */
	private int currentPage = 0;
	/**
	 * Value of the paginator total field, compared directly with currentPage in onLoad.
	 */
	private int totalCount = 0;
	/**
	 * 第一页
	 */
	private int firstPage = 0;
	/**
	 * 第一加载
	 */
	private boolean loaded = false;
	/**
	 * Assigned when a list mode is built in setupListView or setupSeriesList. notifyAdapters and
	 * errorListener check it for null before using it.
	 */
	private SwipeRefreshLayout refreshLayout;
	/**
	 * List used by every mode except the online 电视剧 grid. It is set to null when the grid takes
	 * over.
	 */
	SokuScollListView listView;
	private GridView gridView;
	/**
	 * Supplies nowVid, which is compared with each row's vid to mark the row that is currently
	 * playing.
	 */
	MediaPlayerDelegate player;
	/**
	 * Index into qualityNames chosen in the quality dialog. It is reset to the saved setting each
	 * time the dialog opens.
	 */
	private int qualityIndex;
	private TextView formatView;
	private TextView downloadCountView;
	/**
	 * Shown instead of downloadCountView once more than nine downloads exist.
	 */
	private TextView tenCountView;
	private TextView spaceView;
	private Activity activity;
	/**
	 * Labels from R.array.video_quality. The saved download quality is matched against these with
	 * equals.
	 */
	private CharSequence[] qualityNames;
	/**
	 * 无类型列表的监听器
	 */
	private Response.Listener<JSONObject> noTypeListener = new Response.Listener<JSONObject>() {

		// Replaces the whole related-video list with the parsed response. A null response keeps
		// the old items but still redraws the adapters. A parse failure is printed, and the list
		// keeps whatever state it had reached.
		@Override
		public void onResponse(JSONObject response) {
			try {
				if (response != null) {
					extraItems.clear();
					extraItems.addAll(ExtraItem.parseList(response));
				}
				notifyAdapters();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 电视连续剧列表的监听器
	 */
	private Response.Listener<JSONObject> seriesListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				seriesInfo = SeriesInfo.parse(response, groupId);
				if (seriesInfo != null) {
					seriesItems.clear();
					seriesItems.addAll(seriesInfo.getItems());
					// For 电视剧 and 动漫, a sortOrder of 0 reverses the list; for example, items
					// received as [3, 2, 1] become [1, 2, 3]. Any other sortOrder keeps the
					// received order.
					if (videoType==VideoTypeMode.电视剧.getValue()||videoType==VideoTypeMode.动漫.getValue()) {
						if (seriesInfo.getSortOrder() == 0) {
							Collections.reverse(seriesItems);
						}
					}
					// Every type except 电视剧 drops entries whose vid is null or empty. 电视剧 keeps
					// them, and SeriesGridAdapter draws a null-vid entry as an
					// unselectable-looking cell.
					if (videoType!=VideoTypeMode.电视剧.getValue()) {
						// Matches are collected first and removed after the loop, because removing
						// inside the for-each would throw ConcurrentModificationException.
						List<SeriesItem> seriesItemMaybeRemove = new ArrayList<SeriesItem>();
						for(SeriesItem currentSeriesItem:seriesItems){
							if (currentSeriesItem.getVid() == null||currentSeriesItem.getVid().equals("")) {
								seriesItemMaybeRemove.add(currentSeriesItem);
							}
						}
						seriesItems.removeAll(seriesItemMaybeRemove);
					}
					// The series title replaces groupName, so downloads started afterwards are
					// filed under it.
					groupName = seriesInfo.getTitle();
				}
				notifyAdapters();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 自频道列表
	 */
	private Response.Listener<JSONObject> channelListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
	        // Accepts only a response that has code 1 and a data key. Anything else shows the
	        // data-error toast and stops both spinners.
	        if (response!=null && response.containsKey("code") && response.containsKey("data")&&response.getIntValue("code")==1) {
		        JSONObject data = response.getJSONObject("data");
		        if(data!=null && !data.isEmpty()){
		            // Only the first element of datas is read. Its videoList is appended to
		            // channelVideos without clearing, so each page extends the list.
		            JSONArray dataArray = data.getJSONArray("datas");
		            if (dataArray!=null && dataArray.size()>0) {
			            JSONObject json = dataArray.getJSONObject(0);
			            JSONArray videos = json.getJSONArray("videoList");
			            if (videos!=null&&videos.size()>0) {
				            int size = videos.size();
				            for (int i = 0; i < size; i++) {
				                ChannelVideo video = ChannelVideo.parse(videos.getJSONObject(i));
				                channelVideos.add(video);
				            }
			            }
		            }
		            // The paginator page and total feed onLoad's end check. If paginator is
		            // absent, the old counters stay.
		            JSONObject pagination = data.getJSONObject("paginator");
		            if (pagination!=null) {
		                currentPage = pagination.getIntValue("page");
		                totalCount = pagination.getIntValue("total");
		            }

					notifyAdapters();
					// Only the load-more spinner is stopped on this success path.
					refreshLayout.setLoading(false);
		        }else{
					showToastById(R.string.toast_network_data_error);
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoading(false);
		        }
	        }else{
				showToastById(R.string.toast_network_data_error);
				refreshLayout.setRefreshing(false);
				refreshLayout.setLoading(false);
	        }
		}
	};
	/**
	 * 主题加载更多的监听器
	 */
	private Response.Listener<JSONObject> themeListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				JSONObject data = null;
				// A response without code 1 clears themeVideos. On success, the page's videos are
				// appended to the end.
				if (response.containsKey("code") && response.containsKey("data")
						&& response.getIntValue("code") == 1) {
					data = response.getJSONObject("data");
					currentTheme = VideoCollection.fromJson(data);
					if (currentTheme != null) {
						themeVideos.addAll(currentTheme.videoList);
						if(!TextUtils.isEmpty(currentTheme.name)){
							groupName = currentTheme.name;
						}
						JSONObject pagination = data.getJSONObject("paginator");
						currentPage = pagination.getIntValue("page");
						// Pull-to-refresh stays disabled from setupListView until the first
						// successful page arrives, then it is switched on once.
						if(!loaded){
							loaded = true;
							refreshLayout.setRefreshEnabled(true);
						}
						// firstPage keeps the first page number ever received, with 0 meaning none
						// yet, so onRefresh can request the page before it. For example, a first
						// response for page 3 sets both firstPage and currentPage to 3; a later
						// load-more brings page 4 and firstPage stays 3.
						if (firstPage==0) {
							firstPage = currentPage;
						}
						totalCount = pagination.getIntValue("total");
					}
					// When the response carries curVideo, it is inserted at the top of the list,
					// ahead of the page's videos.
					JSONObject curVideo = data.getJSONObject("curVideo");
					if (curVideo != null) {
						VideoItem video = VideoItem.fromJson(curVideo);
						themeVideos.add(0, video);
					}
				} else {
					themeVideos.clear();
				}
				// Reached only when parsing succeeds, because the catch below ignores exceptions
				// silently.
				refreshLayout.setLoading(false);
				notifyAdapters();
			} catch (Exception e) {
			}

		}
	};
	/**
	 * 主题分页加载的监听器
	 */
	private Response.Listener<JSONObject> themeMoreListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				JSONObject data = null;
				if (response.containsKey("code") && response.containsKey("data")
						&& response.getIntValue("code") == 1) {
					data = response.getJSONObject("data");
					currentTheme = VideoCollection.fromJson(data);
					if (currentTheme != null) {
						// Earlier pages go in at index 0 so the list stays in page order, and
						// firstPage moves back to the page just received. For example, with
						// firstPage 4, onRefresh asks for page 3; its videos are placed above page
						// 4's, and firstPage becomes 3.
						themeVideos.addAll(0, currentTheme.videoList);
						if(!TextUtils.isEmpty(currentTheme.name)){
							groupName = currentTheme.name;
						}
						JSONObject pagination = data.getJSONObject("paginator");
						firstPage = pagination.getIntValue("page");
						totalCount = pagination.getIntValue("total");
						notifyAdapters();
					}
				}
			} catch (Exception e) {
			}

			// Runs whether or not the response was accepted, so the pull-down spinner stops after
			// every reply.
			refreshLayout.setRefreshing(false);
		}
	};
	/**
	 * 电视剧集的Adapter
	 */
	public final class SeriesGridAdapter extends BaseAdapter {

		/**
		 * When built in setupListView this is the same list object as the outer seriesItems, so
		 * in-place changes appear after notifyDataSetChanged.
		 */
		private List<SeriesItem> items = null;

		public SeriesGridAdapter(List<SeriesItem> items) {
			this.items = items;
		}

		/**
		 * Child views cached in the cell's tag so a recycled cell skips findViewById.
		 */
		final class GridHolder {
			private TextView numView;
			private ImageView selectedIcon;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any position outside the list instead of throwing. The click
			// handlers check this null before doing anything.
			return items != null && position >= 0 && position <= items.size() - 1 ? items.get(position): null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used, so every item reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridHolder holder = null;
			// Cell size is set only on first inflation. With screenWidth 720, each number cell is
			// 120 by 120 pixels, and a recycled cell keeps the size it got then.
			if (convertView == null) {
				holder = new GridHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.small_screen_series_grid_item, null);
				holder.numView = (TextView) convertView.findViewById(R.id.series_gridview_item_num);
				RelativeLayout.LayoutParams layoutParams = (LayoutParams) holder.numView.getLayoutParams();
				layoutParams.width = screenWidth / 6;
				layoutParams.height = screenWidth / 6;
				holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_gridview_item_selected);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			SeriesItem item = items.get(position);
			String vid = item.getVid();
			holder.numView.setText(String.valueOf(item.getVideoSeq()));
			// There are three cell styles. A null vid gets the unedit background with no icon. A
			// downloadable item gets the selector background and a state icon. Anything else gets
			// the normal background, and both non-downloadable cases use the un_edit_white text
			// color.
			if (vid == null) {
				holder.selectedIcon.setVisibility(View.GONE);
				holder.numView.setBackgroundResource(R.drawable.small_screen_series_item_unedit_normal);
				holder.numView.setTextColor(getResources().getColor(R.color.un_edit_white));
			} else if(VideoUtils.canDownload(item)){
				holder.numView.setTextColor(getResources().getColor(R.color.black));
				holder.numView.setBackgroundResource(R.drawable.small_screen_series_btn_selector);
				holder.numView.setSelected(false);
				holder.selectedIcon.setVisibility(View.VISIBLE);
				// DownloadManager's state map is keyed by vid. A state of 2 picks the
				// after-download icon, any other present state picks the in-progress icon, and no
				// entry clears the icon.
				Integer state = DownloadManager.getInstance().getDownloadStates().get(vid);
				if(state!=null){
					if(state == 2){
						holder.selectedIcon.setImageResource(R.drawable.bofang_xiazaihou_xiao);
					}else{
						holder.selectedIcon.setImageResource(R.drawable.bofang_xiazaizhong_xiao);
					}
				}else{
					holder.selectedIcon.setImageDrawable(null);
				}
			}else{
				holder.selectedIcon.setVisibility(View.GONE);
				holder.numView.setBackgroundResource(R.drawable.small_screen_series_item_normal);
				holder.numView.setTextColor(getResources().getColor(R.color.un_edit_white));
			}
			holder.numView.setTag(vid);
			return convertView;
		}
	}

	/**
	 * 电视剧列表的Adapter
	 */
	public final class SeriesListAdapter extends BaseAdapter {

		/**
		 * Holds the list passed in at construction; setupSeriesList passes the outer seriesItems.
		 */
		private List<SeriesItem> items = null;

		public SeriesListAdapter(List<SeriesItem> items) {
			this.items = items;
		}

		final class SeriesListHolder {
			private TextView playNumView;
			private TextView titleView;
			private TextView playTimeView;
			private TextView durationView;
			private RelativeLayout itemLayout;
			private ImageView imageView;
			private ImageView downloadIcon;
			private GifMovieView playingView;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items != null && position >= 0 && position <= items.size() - 1 ? items.get(position): null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SeriesListHolder holder = null;
			if (convertView == null) {
				holder = new SeriesListHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.small_screen_series_list_item, null);
				holder.playNumView = (TextView) convertView.findViewById(R.id.tv_series_item_play_num);
				holder.playTimeView = (TextView) convertView.findViewById(R.id.tv_play_time);
				holder.durationView = (TextView) convertView.findViewById(R.id.tv_series_item_time);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_series_listview_item_title);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_item);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_img);
				// Thumbnail box size comes from itemWidth and itemHeight, with a 10 dp left
				// margin, and is set once per inflated row.
				LayoutParams lp = (LayoutParams) holder.itemLayout.getLayoutParams();
				lp.width = itemWidth;
				lp.height = itemHeight;
				lp.leftMargin = CommonUtil.dpToPx(activity, 10f);
				holder.itemLayout.setLayoutParams(lp);
				holder.playingView = (GifMovieView) convertView.findViewById(R.id.iv_series_listview_item_play);
				holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_series_item_download);
				convertView.setTag(holder);
			} else {
				holder = (SeriesListHolder) convertView.getTag();
			}
			SeriesItem item = items.get(position);
			// A row without an item or vid is hidden but still occupies its position in the
			// adapter.
			if (item != null && item.getVid() != null) {
				convertView.setVisibility(View.VISIBLE);
				holder.playNumView.setVisibility(View.GONE);
				holder.titleView.setText(item.getTitle());
				// Publish time is shown as a relative time only when it is positive and
				// screenWidth is above 480; otherwise the label is hidden.
				if (item.getPublishTime() > 0) {
					holder.durationView.setVisibility(View.VISIBLE);
					if (screenWidth > 480)
						holder.durationView.setText(VideoUtils.formatTimeAgo(item.getPublishTime()));
					else
						holder.durationView.setVisibility(View.GONE);
				} else {
					holder.durationView.setVisibility(View.GONE);
				}
				holder.playTimeView.setText(VideoUtils.formatDuration(item.getDuration()));
				// The placeholder is set before loading, so a recycled row does not keep the
				// previous row's picture. The loader also gets a background color chosen by
				// position.
				holder.imageView.setImageResource(R.drawable.ic_default_video);
				ImageLoader.loadImage(item.getImageUrl(), holder.imageView, VideoUtils.bgColorFor(position));
				// The row whose vid equals the player's nowVid gets the playing background and the
				// animated marker. All other rows get the normal selector and a hidden marker.
				if (player != null && item.getVid().equals(player.nowVid)) {
					convertView.setBackgroundColor(getResources().getColor(R.color.playing_bg));
					holder.playingView.play();
					holder.playingView.setVisibility(View.VISIBLE);
				} else {
					convertView.setBackgroundResource(R.drawable.item_grey_selector);
					holder.playingView.setVisibility(View.INVISIBLE);
				}
				String playingVid = item.getVid();
				if(VideoUtils.canDownload(item)){
					holder.downloadIcon.setVisibility(View.VISIBLE);
					// The icon follows the download state map: no entry shows the download icon, 2
					// shows the after-download icon, and any other value shows the in-progress
					// icon. The vid tag lets the click handler find this icon with
					// findViewWithTag.
					Integer state = DownloadManager.getInstance().getDownloadStates().get(playingVid);
					if(state!=null){
						if(state == 2){
							holder.downloadIcon.setImageResource(R.drawable.xiazaihou);
						}else{
							holder.downloadIcon.setImageResource(R.drawable.xiazaizhong);
						}
					}else{
						holder.downloadIcon.setImageResource(R.drawable.xiaoping_xiazai);
					}
					holder.downloadIcon.setTag(playingVid);
				}else{
					holder.downloadIcon.setVisibility(View.GONE);
				}
			} else {
				convertView.setVisibility(View.GONE);
			}
			// Titles of videos found in PlayHistoryDb are drawn grey instead of near-black.
			if (PlayHistoryDb.existHistory(item.getVid())) {
				holder.titleView.setTextColor(Color.parseColor("#ffaaaaaa"));
			} else {
				holder.titleView.setTextColor(Color.parseColor("#ff222222"));
			}
			return convertView;
		}
	}

	/**
	 * 自频道的adapter
	 */
	public final class ChannelListAdapter extends BaseAdapter {

	/**
	 * Holds the list passed in at construction; setupListView passes the outer channelVideos,
	 * which channelListener appends to.
	 */
	private List<ChannelVideo> items = null;

		public ChannelListAdapter(List<ChannelVideo> items) {
			this.items = items;
		}

		final class ChannelListHolder {
			private TextView playNumView;
			private TextView playTimeView;
			private TextView titleView;
			private TextView durationView;
			private TextView downloadedView;
			private RelativeLayout itemLayout;
			private ImageView imageView;
			private ImageView downloadIcon;
			private GifMovieView playingView;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items != null && position >= 0 && position <= items.size() - 1 ? items.get(position): null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChannelListHolder holder = null;
			if (convertView == null) {
				holder = new ChannelListHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.small_screen_series_list_item, null);
				holder.playNumView = (TextView) convertView.findViewById(R.id.tv_series_item_play_num);
				holder.playTimeView = (TextView) convertView.findViewById(R.id.tv_play_time);
				holder.durationView = (TextView) convertView.findViewById(R.id.tv_series_item_time);
				holder.downloadedView = (TextView) convertView.findViewById(R.id.tv_series_item_downloaded);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_series_listview_item_title);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_item);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_img);
				LayoutParams lp = (LayoutParams) holder.itemLayout.getLayoutParams();
				lp.width = itemWidth;
				lp.height = itemHeight;
				lp.leftMargin = CommonUtil.dpToPx(activity, 10f);
				holder.itemLayout.setLayoutParams(lp);
				holder.playingView = (GifMovieView) convertView.findViewById(R.id.iv_series_listview_item_play);
				holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_series_item_download);
				convertView.setTag(holder);
			} else {
				holder = (ChannelListHolder) convertView.getTag();
			}
			ChannelVideo item = items.get(position);
			// Unlike the series rows, channel rows show the formatted play count.
			holder.playNumView.setText(VideoUtils.formatCount(item.playCount));
			holder.titleView.setText(item.title);
			if (item.publishTime > 0) {
				holder.durationView.setVisibility(View.VISIBLE);
				if (screenWidth > 480)
					holder.durationView.setText(VideoUtils.formatTimeAgo(item.publishTime));
				else
					holder.durationView.setVisibility(View.GONE);
			} else {
				holder.durationView.setVisibility(View.GONE);
			}

			// A positive limit hides the download icon, and the click handler shows the limit
			// toast for the same items.
			if(item.limit>0){
				holder.downloadIcon.setVisibility(View.GONE);
			}else{
				holder.downloadIcon.setVisibility(View.VISIBLE);
				Integer state = DownloadManager.getInstance().getDownloadStates().get(item.vid);
				if(state!=null){
					if(state == 2){
						holder.downloadIcon.setImageResource(R.drawable.xiazaihou);
					}else{
						holder.downloadIcon.setImageResource(R.drawable.xiazaizhong);
					}
				}else{
					holder.downloadIcon.setImageResource(R.drawable.xiaoping_xiazai);
				}
				holder.downloadIcon.setTag(item.vid);
			}
			holder.playTimeView.setText(VideoUtils.formatDuration(item.duration));
			holder.imageView.setImageResource(R.drawable.ic_default_video);
			ImageLoader.loadImage(item.imageUrl, holder.imageView, VideoUtils.bgColorFor(position));
			// Channel rows compare their vid with nowVid to pick the playing style.
			if (player != null && item.vid.equals(player.nowVid)) {
				convertView.setBackgroundColor(getResources().getColor(R.color.playing_bg));
				holder.playingView.play();
				holder.playingView.setVisibility(View.VISIBLE);
			} else {
				convertView.setBackgroundResource(R.drawable.item_grey_selector);
				holder.playingView.setVisibility(View.INVISIBLE);
			}
			// Watched channel videos, according to PlayHistoryDb, get the grey title color.
			if (PlayHistoryDb.existHistory(item.vid)) {
				holder.titleView.setTextColor(Color.parseColor("#ffaaaaaa"));
			} else {
				holder.titleView.setTextColor(Color.parseColor("#ff222222"));
			}
			return convertView;
		}
	}

	/**
	 * 主题适配器
	 */
	public final class ThemeListAdapter extends BaseAdapter {

		/**
		 * Holds the list passed in at construction; setupListView passes the outer themeVideos,
		 * which both theme listeners grow.
		 */
		private List<VideoItem> items = null;

		public ThemeListAdapter(List<VideoItem> items) {
			this.items = items;
		}

		final class ThemeListHolder {
			private TextView playNumView;
			private TextView playTimeView;
			private TextView titleView;
			private TextView durationView;
			private RelativeLayout itemLayout;
			private ImageView imageView;
			private ImageView downloadIcon;
			private GifMovieView playingView;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items != null && position >= 0 && position <= items.size() - 1 ? items.get(position): null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ThemeListHolder holder = null;
			if (convertView == null) {
				holder = new ThemeListHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.small_screen_series_list_item, null);
				holder.playNumView = (TextView) convertView.findViewById(R.id.tv_series_item_play_num);
				holder.playTimeView = (TextView) convertView.findViewById(R.id.tv_play_time);
				holder.durationView = (TextView) convertView.findViewById(R.id.tv_series_item_time);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_series_listview_item_title);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_item);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_img);
				LayoutParams lp = (LayoutParams) holder.itemLayout.getLayoutParams();
				lp.width = itemWidth;
				lp.height = itemHeight;
				lp.leftMargin = CommonUtil.dpToPx(activity, 10f);
				holder.itemLayout.setLayoutParams(lp);
				holder.playingView = (GifMovieView) convertView.findViewById(R.id.iv_series_listview_item_play);
				holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_series_item_download);
				convertView.setTag(holder);
			} else {
				holder = (ThemeListHolder) convertView.getTag();
			}
			// Theme rows use encodeVid for the download state, the icon tag, the playing match and
			// the history lookup.
			VideoItem item = items.get(position);
			// Shows totalPv as the play count and createTime as the publish time.
			holder.playNumView.setText(VideoUtils.formatCount(item.totalPv));
			holder.titleView.setText(item.title);
			if (item.createTime > 0) {
				holder.durationView.setVisibility(View.VISIBLE);
				if (screenWidth > 480)
					holder.durationView.setText(VideoUtils.formatTimeAgo(item.createTime));
				else
					holder.durationView.setVisibility(View.GONE);
			} else {
				holder.durationView.setVisibility(View.GONE);
			}
			holder.playTimeView.setText(VideoUtils.formatDuration(item.seconds));
			holder.imageView.setImageResource(R.drawable.ic_default_video);
			ImageLoader.loadImage(item.logo, holder.imageView, VideoUtils.bgColorFor(position));
			// A positive downloadLimit hides the download icon, matching the limit toast shown on
			// click.
			if (item.downloadLimit > 0) {
				holder.downloadIcon.setVisibility(View.GONE);
			} else {
				holder.downloadIcon.setVisibility(View.VISIBLE);
				Integer state = DownloadManager.getInstance().getDownloadStates().get(item.encodeVid);
				if(state!=null){
					if(state == 2){
						holder.downloadIcon.setImageResource(R.drawable.xiazaihou);
					}else{
						holder.downloadIcon.setImageResource(R.drawable.xiazaizhong);
					}
				}else{
					holder.downloadIcon.setImageResource(R.drawable.xiaoping_xiazai);
				}
				holder.downloadIcon.setTag(item.encodeVid);
			}
			if (player != null && item.encodeVid.equals(player.nowVid)) {
				convertView.setBackgroundColor(getResources().getColor(R.color.playing_bg));
				holder.playingView.play();
				holder.playingView.setVisibility(View.VISIBLE);
			} else {
				convertView.setBackgroundResource(R.drawable.item_grey_selector);
				holder.playingView.setVisibility(View.INVISIBLE);
			}
			if (PlayHistoryDb.existHistory(item.encodeVid)) {
				holder.titleView.setTextColor(Color.parseColor("#ffaaaaaa"));
			} else {
				holder.titleView.setTextColor(Color.parseColor("#ff222222"));
			}
			return convertView;
		}
	}

	/**
	 * 无系列的Adapter
	 */
	public final class NoTypeListAdapter extends BaseAdapter {

		/**
		 * Holds the list passed in at construction; setupListView passes the outer extraItems,
		 * which noTypeListener replaces in place.
		 */
		private List<ExtraItem> items = null;

		public NoTypeListAdapter(List<ExtraItem> items) {
			this.items = items;
		}

		final class NoTypeListHolder {
			private TextView playNumView;
			private TextView titleView;
			private TextView playTimeView;
			private TextView durationView;
			private RelativeLayout itemLayout;
			private ImageView imageView;
			private ImageView downloadIcon;
			private GifMovieView playingView;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items != null && position >= 0 && position <= items.size() - 1 ? items.get(position): null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoTypeListHolder holder = null;
			if (convertView == null) {
				holder = new NoTypeListHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.small_screen_series_list_item, null);
				holder.playNumView = (TextView) convertView.findViewById(R.id.tv_series_item_play_num);
				holder.playTimeView = (TextView) convertView.findViewById(R.id.tv_play_time);
				holder.durationView = (TextView) convertView.findViewById(R.id.tv_series_item_time);
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_series_listview_item_title);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_item);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_img);
				LayoutParams lp = (LayoutParams) holder.itemLayout.getLayoutParams();
				lp.width = itemWidth;
				lp.height = itemHeight;
				lp.leftMargin = CommonUtil.dpToPx(activity, 10f);
				holder.itemLayout.setLayoutParams(lp);
				holder.playingView = (GifMovieView) convertView.findViewById(R.id.iv_series_listview_item_play);
				holder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_series_item_download);
				convertView.setTag(holder);
			} else {
				holder = (NoTypeListHolder) convertView.getTag();
			}
			ExtraItem item = items.get(position);
			// Play count and duration are optional, and a null value hides its label. Duration
			// arrives as a string parsed as a long before formatting, so "125" is passed to
			// formatDuration as 125.
			if (item.getPlayCount() != null) {
				holder.playNumView.setText(VideoUtils.formatCount(item.getPlayCount()));
				holder.playNumView.setVisibility(View.VISIBLE);
			} else
				holder.playNumView.setVisibility(View.GONE);
			holder.titleView.setText(item.getTitle());
			// The publish-time label is hidden for every row in this mode.
			holder.durationView.setVisibility(View.GONE);
			if (item.getDuration() != null) {
				holder.playTimeView.setText(VideoUtils.formatDuration(Long.parseLong(item.getDuration())));
				holder.playTimeView.setVisibility(View.VISIBLE);
			} else {
				holder.playTimeView.setVisibility(View.GONE);
			}
			holder.imageView.setImageResource(R.drawable.ic_default_video);
			ImageLoader.loadImage(item.getImageUrl(), holder.imageView, VideoUtils.bgColorFor(position));
			// String.valueOf turns a null vid into "null", so this comparison with nowVid does not
			// throw on a missing vid.
			if (player != null && String.valueOf(item.getVid()).equals(player.nowVid)) {
				convertView.setBackgroundColor(getResources().getColor(R.color.playing_bg));
				holder.playingView.play();
				holder.playingView.setVisibility(View.VISIBLE);
			} else {
				convertView.setBackgroundResource(R.drawable.item_grey_selector);
				holder.playingView.setVisibility(View.INVISIBLE);
			}
			if (item.getLimit() > 0) {
				holder.downloadIcon.setVisibility(View.GONE);
			} else {
				// Same icon rule as the other lists: no entry shows the download icon, 2 shows the
				// after-download icon, and any other state shows the in-progress icon.
				Integer state = DownloadManager.getInstance().getDownloadStates().get(item.getVid());
				if(state!=null){
					if(state == 2){
						holder.downloadIcon.setImageResource(R.drawable.xiazaihou);
					}else{
						holder.downloadIcon.setImageResource(R.drawable.xiazaizhong);
					}
				}else{
					holder.downloadIcon.setImageResource(R.drawable.xiaoping_xiazai);
				}
				holder.downloadIcon.setVisibility(View.VISIBLE);
				holder.downloadIcon.setTag(item.getVid());
			}
			if (PlayHistoryDb.existHistory(item.getVid())) {
				holder.titleView.setTextColor(Color.parseColor("#ffaaaaaa"));
			} else {
				holder.titleView.setTextColor(Color.parseColor("#ff222222"));
			}
			return convertView;
		}
	}

	/**
	 * 错误拦截器
	 */
	@SuppressLint("ShowToast")
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (extraItems.size() == 0 && themeVideos.size() == 0 && seriesItems.size() == 0) {
				// 列表为空时不做额外处理
			}
			// Every request failure shows the unstable-network toast, stops the load-more spinner
			// when a list exists, and redraws the adapters with whatever data they already hold.
			showToastById(R.string.toast_network_instable);
			if (refreshLayout != null) {
				refreshLayout.setLoading(false);
			}
			notifyAdapters();
		}
	};
	/**
	 * 主题错误拦截器
	 */
	private Response.ErrorListener themeMoreErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Shows a different toast for no connection than for an unstable one when a refresh
			// request fails, then stops the pull-down spinner.
			if (CommonUtil.isNetworkAvailable()) {
				showToastById(R.string.toast_network_instable);
			} else {
				showToastById(R.string.toast_network_unavailable);
			}
			refreshLayout.setRefreshing(false);
		}
	};
	/**
	 * Must run before rows are inflated, because the adapters read these sizes only when they
	 * create a new row view.
	 */
	public final void setItemSize(int screenWidth,int itemWidth,int itemHeight){
		this.screenWidth = screenWidth;
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
	}
	/**
	 * Inflates the panel layout into itself and casts the context to Activity, so the view can
	 * only be created inside an Activity. It wires three clicks: close, open the downloading
	 * screen, and choose the download quality.
	 */
	public SmallDownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_video_download, this);
		activity  = (Activity) context;
		qualityNames = getResources().getTextArray(R.array.video_quality);
		formatView = (TextView) findViewById(R.id.tv_format);
		downloadCountView = (TextView) findViewById(R.id.tv_download_count);
		tenCountView = (TextView) findViewById(R.id.tv_download_ten_count);
		spaceView = (TextView) findViewById(R.id.tv_download_space);
		refreshFormat();
		findViewById(R.id.comment_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inside SmallScreenAct the panel slides out; in any other activity, closing it
				// finishes the activity.
				if (activity instanceof SmallScreenAct) {
					hide();
				}else{
					activity.finish();
				}
			}
		});
		findViewById(R.id.rl_bottom).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,DownloadingAct.class);
				activity.startActivity(intent);
			}
		});
		formatView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preselects the saved quality, defaulting to index 0 when no label matches. For
				// example, a saved value equal to qualityNames[2] gives qualityIndex 2.
				qualityIndex = 0;
				for(int i=0;i<qualityNames.length;i++){
					if (settings.getDownloadQuality().equals( qualityNames[i])) {
						qualityIndex = i;
						break;
					}
				}

				PluginDialog.PluginDialogBuilder builder = new PluginDialog.PluginDialogBuilder(activity);
				builder.setTitle("缓存清晰度").setSingleChoiceItems(qualityNames, qualityIndex,new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int position) {
									// Only the picked index is remembered here; the setting is
									// saved when the confirm button is pressed.
									qualityIndex = position;
								}
							})
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// Saves the chosen label and shows it on the format view.
								settings.setDownloadQuality(qualityNames[qualityIndex].toString());
								formatView.setText(settings.getDownloadQuality());
							}
						}).show();
			}
		});
	}
	/**
	 * Reloads the quality label from settings. startDownload calls it after each download attempt.
	 */
	private void refreshFormat(){
		formatView.setText(settings.getDownloadQuality());
	}
	/**
	 * Stores the caller's lists by reference. Call this before setupListView, because the adapters
	 * capture whichever list objects these fields hold at that moment.
	 */
	public final void setData(String requestId,List<VideoItem> themeVideos,List<ExtraItem> extraItems
			,List<SeriesItem> seriesItems,List<ChannelVideo> channelVideos,MediaPlayerDelegate player){
		this.requestId = requestId;
		this.themeVideos = themeVideos;
		this.extraItems = extraItems;
		this.seriesItems = seriesItems;
		this.channelVideos = channelVideos;
		this.player = player;
	}
	/**
	 * Sets the group that loadData requests and that new downloads are filed under, then refreshes
	 * the counter and the free-space label.
	 */
	public final void setGroup(long groupId,int videoType,String groupName){
		this.groupId = groupId;
		this.videoType = videoType;
		this.groupName = groupName;
		refreshDownloadStatus();
	}
	/**
	 * 刷新下载数量状况
	 */
	public final void refreshDownloadStatus(){
		// Collects every value of DownloadManager's info map and sorts the copy after setting the
		// class-wide DownloadInfo.sortMode.
		DownloadManager mgr = DownloadManager.getInstance();
		List<DownloadInfo> myDownloadInfosList = new ArrayList<DownloadInfo>();
		for(Map.Entry<String , DownloadInfo> entry : mgr.getDownloadInfos().entrySet()) {
			myDownloadInfosList.add(entry.getValue());
		}
		if(myDownloadInfosList.size()>0){
			DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.创建时间正序;
			Collections.sort(myDownloadInfosList);
		}

		// Counts above nine switch to tenCountView. For example, 12 downloads show tenCountView
		// and hide the number, while 3 downloads show "3". With no downloads, both views are
		// invisible.
		if(myDownloadInfosList.size()>0){
			int count = myDownloadInfosList.size();
			try {
				if(count>9){
					tenCountView.setVisibility(View.VISIBLE);
					downloadCountView.setVisibility(View.INVISIBLE);
				}else{
					tenCountView.setVisibility(View.INVISIBLE);
					downloadCountView.setVisibility(View.VISIBLE);
					downloadCountView.setText(String.valueOf(count));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}else{
			tenCountView.setVisibility(View.INVISIBLE);
			downloadCountView.setVisibility(View.INVISIBLE);
		}
		// Free space is measured on DownloadManager's download path and shown formatted.
		StorageInfo info = new StorageInfo(DownloadManager.getInstance().getDownloadPath());
		spaceView.setText(CommonUtil.formatSize(info.getFreeSize()));
	}
	public final void setupListView(){
		// Online 电视剧 uses the six-column grid; offline, it falls back to the list from
		// setupSeriesList.
		if (videoType == VideoTypeMode.电视剧.getValue()) {
			if(CommonUtil.isNetworkAvailable()){
				if (listView != null) {
					listView.setVisibility(View.GONE);
					listView = null;
				}
				this.gridView = (GridView) findViewById(R.id.gv_series);
				gridView.setVisibility(View.VISIBLE);
				gridView.setNumColumns(6);
				gridView.setColumnWidth(-1);
				gridView.setGravity(Gravity.CENTER);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 去掉GridView选中时的背景色
				gridAdapter = new SeriesGridAdapter(seriesItems);
				gridView.setAdapter(gridAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A grid tap starts a download only when the vid is present, the network
						// is up, the item is downloadable and DownloadManager has no state for it.
						// An existing state only shows a toast, with 2 giving the
						// already-downloaded one.
						SeriesItem item = (SeriesItem) parent.getAdapter().getItem(position);
						String vid = item.getVid();
						if (vid != null) {
							if(CommonUtil.isNetworkAvailable()){
								if(VideoUtils.canDownload(item)){
									Integer state = DownloadManager.getInstance().getDownloadStates().get(vid);
									if(state == null){
										DownloadParm parm = new DownloadParm();
										parm.imgUrl = item.getImageUrl();
										parm.videoId = vid;
										parm.videoName = item.getTitle();
										// The download is filed under the current group id and
										// name, with videoType as cateId and the episode number in
										// show_videoseq.
										parm.videoGroupId = groupId;
										parm.videoGroupName = groupName;
										parm.cateId = videoType;
										parm.show_videoseq = item.getVideoSeq();
										startDownload(parm);
									}else if(state == 2){
										showToastById(R.string.toast_download_state_ed);
									}else{
										showToastById(R.string.toast_download_state_ing);
									}
								}else{
									showToastById(R.string.cache_fragment_isLimit_tips);
								}
							}else{
								showToastById(R.string.toast_network_unavailable);
							}

						}
					}
			    });
			}else{
				setupSeriesList();
			}
		} else if(videoType == VideoTypeMode.主题.getValue()) {
			if (gridView != null) {
				gridView.setVisibility(View.GONE);
				gridView = null;
			}
			// Theme mode attaches both load-more and pull-to-refresh, but refresh stays off until
			// themeListener's first page arrives.
			listView = (SokuScollListView) findViewById(R.id.lv_series);
			refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
			listView.setVisibility(View.VISIBLE);
			refreshLayout.setLoadListener(this);
			refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
			refreshLayout.attachScrollView(listView);
			refreshLayout.setRefreshEnabled(false);

			themeAdapter = new ThemeListAdapter(themeVideos);
			listView.setAdapter(themeAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					VideoItem video = (VideoItem) parent.getAdapter().getItem(position);
					if (video != null && video.encodeVid != null) {
						if (video.downloadLimit > 0) {
							showToastById(R.string.cache_fragment_isLimit_tips);
						} else {
							 // Finds the icon tagged with this vid among the list's rows so it can
							 // be switched to match the existing state.
							 ImageView downloadImg = (ImageView) listView.findViewWithTag(video.encodeVid);
							Integer state = DownloadManager.getInstance().getDownloadStates().get(video.encodeVid);
							if(state == null){
								DownloadParm parm = new DownloadParm();
								parm.imgUrl = video.logo;
								parm.videoId = video.encodeVid;
								parm.videoName = video.title;
								parm.videoGroupId = groupId;
								parm.videoGroupName = groupName;
								// Theme downloads also carry the video size taken from the item.
								parm.videosize = video.size;
								parm.cateId = videoType;
								startDownload(parm);
							}else if(state == 2){
								downloadImg.setImageResource(R.drawable.xiazaihou);
								showToastById(R.string.toast_download_state_ed);
							}else{
								downloadImg.setImageResource(R.drawable.xiazaizhong);
								showToastById(R.string.toast_download_state_ing);
							}
						}
					}
				}
			});
		} else if(videoType == VideoTypeMode.自频道.getValue()) {
			if (gridView != null) {
				gridView.setVisibility(View.GONE);
				gridView = null;
			}
			// Channel mode attaches load-more and refresh listeners and leaves refresh enabled.
			// For this type, onRefresh only stops the spinner.
			listView = (SokuScollListView) findViewById(R.id.lv_series);
			refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
			listView.setVisibility(View.VISIBLE);
			refreshLayout.setLoadListener(this);
			refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
			refreshLayout.attachScrollView(listView);

			channelAdapter = new ChannelListAdapter(channelVideos);
			listView.setAdapter(channelAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ChannelVideo video = (ChannelVideo) parent.getAdapter().getItem(position);
					// A positive limit blocks the download with a toast before the vid is checked.
					if(video != null && video.limit>0){
						showToastById(R.string.cache_fragment_isLimit_tips);
					}else{
						if (video != null && video.vid != null) {
							Integer state = DownloadManager.getInstance().getDownloadStates().get(video.vid);
							ImageView downloadImg = (ImageView) listView.findViewWithTag(video.vid);
							if(state == null){
								DownloadParm parm = new DownloadParm();
								parm.imgUrl = video.imageUrl;
								parm.videoId = video.vid;
								parm.videoName = video.title;
								parm.videoGroupId = groupId;
								parm.videoGroupName = groupName;
								parm.cateId = videoType;
								startDownload(parm);
							}else if(state == 2){
								downloadImg.setImageResource(R.drawable.xiazaihou);
								showToastById(R.string.toast_download_state_ed);
							}else{
								downloadImg.setImageResource(R.drawable.xiazaizhong);
								showToastById(R.string.toast_download_state_ing);
							}
						}
					}

				}
			});
		} else if(videoType == VideoTypeMode.无类型.getValue()) {
			if (gridView != null) {
				gridView.setVisibility(View.GONE);
				gridView = null;
			}
			listView = (SokuScollListView) findViewById(R.id.lv_series);
			refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
			listView.setVisibility(View.VISIBLE);
			// Related-video mode has no load-more listener and shows the load-end footer at once.
			// loadData fetches this list in one request with no page number.
			refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
			refreshLayout.attachScrollView(listView);
			refreshLayout.setRefreshEnabled(false);
			refreshLayout.showLoadEnd();

			noTypeAdapter = new NoTypeListAdapter(extraItems);
			listView.setAdapter(noTypeAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ExtraItem item = (ExtraItem) parent.getAdapter().getItem(position);
					 // A null item is treated as limit 0 and then skipped by the vid check below.
					 long vt = item != null ? item.getLimit() : 0;

					 if (vt > 0) {
						 showToastById(R.string.cache_fragment_isLimit_tips);
					 }else{
						 if (item != null && item.getVid() != null) {
								Integer state = DownloadManager.getInstance().getDownloadStates().get(item.getVid());
								 ImageView downloadImg = (ImageView) listView.findViewWithTag(item.getVid());
								if(state == null){
									// Related-video downloads carry no group id or group name.
									DownloadParm parm = new DownloadParm();
									parm.imgUrl = item.getImageUrl();
									parm.videoId = item.getVid();
									parm.videoName = item.getTitle();
									parm.cateId = videoType;
									startDownload(parm);
								}else if(state == 2){
									downloadImg.setImageResource(R.drawable.xiazaihou);
									showToastById(R.string.toast_download_state_ed);
								}else{
									downloadImg.setImageResource(R.drawable.xiazaizhong);
									showToastById(R.string.toast_download_state_ing);
								}
							}
					 }
				}
			});
		} else{
			// Any other type, such as 动漫, uses the series list.
			setupSeriesList();
		}
		// Registers a listener on every call. When a download completes, it switches to the UI
		// thread with runOnUiThread before updating the counter and redrawing rows.
		downloadListener = new DownloadListener() {
			@Override
			public void onDownloadComplete() {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						refreshDownloadStatus();
						notifyAdapters();
					}
				});
			}
			@Override
			public void onDownloadUpdate(DownloadInfo info) {

			}
		};
		DownloadManager.getInstance().registerListener(downloadListener);
	}
	/**
	 * Builds the list-style episode view for offline 电视剧 and for types not handled above. No
	 * load-more listener is attached, and refresh stays off.
	 */
	private void setupSeriesList() {
		if (gridView != null) {
			gridView.setVisibility(View.GONE);
			gridView = null;
		}
		listView = (SokuScollListView) findViewById(R.id.lv_series);
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		listView.setVisibility(View.VISIBLE);
		refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
		refreshLayout.attachScrollView(listView);
		refreshLayout.setRefreshEnabled(false);

		seriesListAdapter = new SeriesListAdapter(seriesItems);
		listView.setAdapter(seriesListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on a non-downloadable item only shows the limit toast. Otherwise it
				// follows the same state rules as the grid and updates the row's icon found by its
				// vid tag.
				SeriesItem item = (SeriesItem) parent.getAdapter().getItem(position);
				if (item != null && item.getVid() != null) {
					if(VideoUtils.canDownload(item)){
						Integer state = DownloadManager.getInstance().getDownloadStates().get(item.getVid());
						ImageView downloadIcon = (ImageView) listView.findViewWithTag(item.getVid());
						if(state == null){
							DownloadParm parm = new DownloadParm();
							parm.imgUrl = item.getImageUrl();
							parm.videoId = item.getVid();
							parm.videoName = item.getTitle();
							parm.videoGroupId = groupId;
							parm.videoGroupName = groupName;
							parm.cateId = videoType;
							parm.show_videoseq = item.getVideoSeq();
							startDownload(parm);
						}else if(state == 2){
							downloadIcon.setImageResource(R.drawable.xiazaihou);
							showToastById(R.string.toast_download_state_ed);
						}else{
							downloadIcon.setImageResource(R.drawable.xiazaizhong);
							showToastById(R.string.toast_download_state_ing);
						}
					}else{
						showToastById(R.string.cache_fragment_isLimit_tips);
					}
				}
			}
		});
	}

	/**
	 * Passes the parameters to DownloadStarter with a task. The task's execute checks whether
	 * DownloadManager now has a state for the video; if so, it notifies SmallScreenAct and redraws
	 * the rows. The counter and quality label are refreshed in both cases.
	 */
	public final void startDownload(final DownloadParm parm){
		DownloadStarter.getInstance().prepareSingle(activity, parm, new DownloadTask(){

			@Override
			public void execute() {
				 Integer state = DownloadManager.getInstance().getDownloadStates().get(parm.videoId);
				 
				 if (state!=null) {
					 if (activity instanceof SmallScreenAct) {
					    ((SmallScreenAct) activity).onDownloadStarted();
					 }
					 notifyAdapters();
				 }
				 refreshDownloadStatus();
				 refreshFormat();
			}
		}).startDownload();
	}
	/**
	 * Redraws each adapter that has been created, then copies the paging counters into
	 * SmallScreenAct and mirrors refreshLayout's enabled flag onto its seriesView.
	 */
	public final void notifyAdapters(){
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
		if (themeAdapter != null) {
			themeAdapter.notifyDataSetChanged();
		}
		if (channelAdapter != null) {
			channelAdapter.notifyDataSetChanged();
		}
		if (noTypeAdapter != null) {
			noTypeAdapter.notifyDataSetChanged();
		}
		if (seriesListAdapter != null) {
			seriesListAdapter.notifyDataSetChanged();
		}
		if (activity instanceof SmallScreenAct) {
			SmallScreenAct smallScreenAct = (SmallScreenAct) activity;
			smallScreenAct.currentPage = currentPage;
			smallScreenAct.totalCount = totalCount;
			smallScreenAct.firstPage = firstPage;
			smallScreenAct.loaded = loaded;
			if(refreshLayout!=null&&((SmallScreenAct) activity).seriesView!=null){
				(((SmallScreenAct) activity).seriesView).setRefreshEnabled(refreshLayout.isRefreshEnabled());
			}
		}

	}
	/**
	 * Counterpart of notifyAdapters: reads the paging state kept by the activity back into this
	 * view. The refresh flag applies only if a list mode has been set up.
	 */
	public final void restoreState(int currentPage,int totalCount,int firstPage,boolean loaded,boolean isRefresh){
		this.currentPage = currentPage;
		this.totalCount = totalCount;
		this.firstPage = firstPage;
		this.loaded = loaded;
		if (refreshLayout != null) {
			refreshLayout.setRefreshEnabled(isRefresh);
		}
		notifyAdapters();
	}
	/**
	 * Jumps to the given position before becoming visible, then plays the show animation. It does
	 * nothing when the panel is already shown. The list path keeps the top offset; the grid path
	 * uses only the position.
	 */
	public final void show3(int position,int top){
		if(getVisibility()==View.GONE){
			if(listView!=null&&listView.getVisibility()==View.VISIBLE){
				listView.setSelectionFromTop(position, top);
			}else{
				gridView.setSelection(position);
			}
			setVisibility(View.VISIBLE);
			ViewAnimator.showView(this, null);

		}
	}
	/**
	 * Animates out first and sets GONE only when the animation ends. Until then getVisibility is
	 * not GONE, so show3 ignores calls made during the animation.
	 */
	public final void hide(){
		if(getVisibility()!=View.GONE){

			ViewAnimator.hideView(this, new ViewAnimator.AnimationEndListener() {
				
				@Override
				public void onAnimationEnd() {
					setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public final void onLoad() {
		if (currentPage >= totalCount) {
			showToastById(R.string.toast_load_end);
			refreshLayout.setLoading(false);
			refreshLayout.showLoadEnd();
		} else {
			loadData();
		}
	}
	private void showToast(CharSequence text) {
		// Toasts are skipped while the activity is finishing.
		if (!activity.isFinishing()) {
			Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
		}
	}
	public final void showToastById(int id) {
		if (!activity.isFinishing()) {
			showToast(activity.getText(id));
		}
	}
	public final void loadData(){

		// Nothing is requested when offline. Except for related videos, nothing is requested
		// either when groupId is -1. Each type has its own URL and listener, and all of them share
		// errorListener.
		if ( CommonUtil.isNetworkAvailable()) {
			if (videoType == VideoTypeMode.无类型.getValue()) {
				String url = SokuApi.relatedVideosUrl(requestId);
				d request = new d(url, noTypeListener,
						errorListener, (byte) 0);
				RequestManager.getInstance().addRequest(request);
			} else if (videoType == VideoTypeMode.主题.getValue()) {
				if (groupId != -1) {
					// Asks for the page after currentPage; with currentPage still 0 before the
					// first load, this requests page 1.
					String url = SokuApi.folderVideoListByVidUrl(groupId, currentPage + 1, requestId);
					d request = new d(url, themeListener,
							errorListener, (byte) 0);
					RequestManager.getInstance().addRequest(request);
				}
			} else if (videoType == VideoTypeMode.自频道.getValue()) {
				if (groupId != -1) {
					String url = SokuApi.getUserSelfChannelUrl(String.valueOf(groupId), currentPage + 1);
					d request = new d(url, channelListener,
							errorListener, (byte) 0);
					RequestManager.getInstance().addRequest(request);
					DebugLog.log("getUserSelfChannel==" + url);
				}
			} else if (videoType == VideoTypeMode.电视剧.getValue()) {
				// 电视剧 and all remaining types fetch the whole series by groupId, with no page
				// number, and parse it in seriesListener.
				if (groupId != -1) {
					String url = SokuApi.searchDirectUrl(groupId);
					d request = new d(url, seriesListener, errorListener, (byte) 0);
					RequestManager.getInstance().addRequest(request);
				}
			} else {
				if (groupId != -1) {
					String url = SokuApi.searchDirectUrl(groupId);
					d request = new d(url, seriesListener,
							errorListener, (byte) 0);
					RequestManager.getInstance().addRequest(request);
				}
			}
		}
	}
	DownloadListener downloadListener;
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removes the listener registered in setupListView, so DownloadManager no longer calls
		// back into a detached view.
		if(downloadListener!=null){
			DownloadManager.getInstance().unregisterListener(downloadListener);
		}
	}
	/**
	 * Last collection parsed by the theme listeners; each accepted response replaces it.
	 */
	VideoCollection currentTheme = null;
	@Override
	public final void onRefresh() {
		// With firstPage 1 there is no earlier page, so refresh is switched off and a message is
		// shown.
		if (firstPage == 1) {
			refreshLayout.setRefreshing(false);
			refreshLayout.setRefreshEnabled(false);
			showToast("当前已经是最新视频啦~");
		} else {
			if (videoType == VideoTypeMode.主题.getValue()) {
				if (groupId != -1) {
					// Theme refresh loads the page before firstPage; for example, firstPage 4
					// requests page 3. The request goes to themeMoreListener, which prepends the
					// results.
					if (currentPage > 1) {
						String url = SokuApi.folderVideoListUrl(groupId, firstPage - 1);
						d request = new d(url, themeMoreListener,
								themeMoreErrorListener, (byte) 0);
						RequestManager.getInstance().addRequest(request);
					}
				}
			} else {
				// Other types have nothing to prepend, so the spinner is simply stopped.
				refreshLayout.setRefreshing(false);
			}
		}
	}

}
