/*
 * Shows another user's profile page: a header with avatar, nickname, praise total and photo count
 * above a two-column waterfall grid of that user's photos, where tapping a photo opens it in a
 * NetImageFragment viewer. Launch extras supply the account, the platform id and an optional
 * nickname and avatar; onCreate rejects a missing account or a non-positive platform id, builds
 * the views, then after a 100 ms delay calls loadFirstPage. The first-page response replaces the
 * shared photos list and sets totalPages, while each pull-up onLoad fetches the next page and
 * appends to the same list; both then notify PhotoGridAdapter. The same photos list is handed to
 * the adapter and to the fragment, and likes are stored per file name in PhotoPraiseTable and
 * shown as one more than the server count.
 */
package com.renvomex.videostore.act;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.swiperefresh.view.RefreshLayout;
import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.PhotoPraiseTable;
import com.renvomex.videostore.fragment.NetImageFragment;
import com.renvomex.videostore.fragment.WaterfallScrollListener;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.ui.CircularImage;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.waterfallflow.MultiColumnListView;
import com.renvomex.videostore.waterfallflow.PLA_AdapterView;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.util.ClickUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户个人主页，显示昵称，图虫数量和点赞数，以及照片列表
 */
public class OtherUserAct extends BaseAct implements View.OnClickListener, SwipeRefreshLayout.OnLoadListener,
		RefreshLayout.OnRefreshListener, NetImageFragment.PhotoActionListener, PLA_AdapterView.c {

	/**
	 * Identity of the profiled user, read from the launch extras; both must be valid or onCreate
	 * finishes, and both go into the profile and page request URLs.
	 */
	private String userAccount;
	private int platId;
	/**
	 * Header values from the extras, shown at once and then overwritten by the server's userInfo
	 * when the first page arrives.
	 */
	private String nickName;
	private String avatarUrl;

	/**
	 * Runs the delayed first load; its queue is emptied in onDestroy so a pending first load is
	 * dropped once the activity is destroyed.
	 */
	private Handler handler = new Handler();

	public MultiColumnListView photoList;
	LinearLayout headerView;
	TextView titleView;
	RelativeLayout actionBarView;

	private CircularImage avatarView;
	private TextView nameView;
	private TextView praiseCountView;
	private TextView photoCountView;
	SwipeRefreshLayout swipeRefresh;

	/**
	 * screenSize is the shorter display side, so columnWidth is the same in portrait and
	 * landscape; columnWidth is the pixel width each grid image is scaled to.
	 */
	private int screenSize;
	private int columnWidth;
	/**
	 * One span instance colours the three-character "来自：" prefix of captions in both the grid and
	 * the viewer.
	 */
	ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.parseColor("#ffff9036"));

	
    private PhotoGridAdapter adapter = null;
    /**
     * -1 means the page count is not yet known (or the user has no photos), which makes onLoad
     * report the end instead of requesting more; currentPage is set to 1 by loadFirstPage and
     * advanced by onLoad.
     */
    private int totalPages = -1;
    private int currentPage = -1;
    /**
     * User's praise total from the server, bumped locally by onLikeChanged.
     */
    private int praiseCount = 0;
    /**
     * Action bar height in pixels; the header's remaining visible height is measured against it to
     * compute the bar's background alpha.
     */
    int actionBarHeight = CommonUtil.dpToPx(SokuApp.getInstance(), 49.0F);
    
    /**
     * Backing list shared by the grid adapter and the viewer fragment; the first-page listener
     * replaces its contents and the page listener appends to it.
     */
    public List<PhotoInfo> photos = new ArrayList<PhotoInfo>(32);

	/**
	 * Handles the profile response: ignores it once the activity is finishing, stops the refresh
	 * spinner on a missing data field or a code other than 1, otherwise fills the header, rebuilds
	 * the photo list and records the page count.
	 */
	private Response.Listener<JSONObject> userInfoListener = new Response.Listener<JSONObject>() {
		@Override
		public final void onResponse(JSONObject response) {
			if (OtherUserAct.this.isFinishing()) {
				return;
			}
			JSONObject result = null;
			if (response == null || !response.containsKey("data")
					|| response.getIntValue("code") != 1) {
				swipeRefresh.setRefreshing(false);
				return;
			}
			result = response.getJSONObject("data");
			//----------------顶部个人信息-----------------------
			JSONObject userInfoJson = result.getJSONObject("userInfo");
			nickName = userInfoJson.getString("nickName");
			avatarUrl = userInfoJson.getString("avatar");
			nameView.setText(nickName);
			titleView.setText(nickName);
			ImageLoader.display(avatarUrl, avatarView, R.drawable.wode_moren_touxiang);
			
			//----------------数据统计信息-----------------------
			praiseCount = result.getIntValue("praise");
			praiseCountView.setText(String.valueOf(praiseCount));
			
			JSONArray obj_photosArray = result.getJSONArray("imageViewList");
			// An empty or missing list clears the photos and resets the page total and photo count.
			if (obj_photosArray == null || obj_photosArray.size() <= 0) {
				ListUtils.clear(photos);
				if (OtherUserAct.this.adapter != null) {
					OtherUserAct.this.adapter.notifyDataSetChanged();
				}
				totalPages = -1;
				photoCountView.setText("0");
				swipeRefresh.setRefreshing(false);
				return;
			}
			// -----------------初始化用户展示的数据-----------------
			ListUtils.clear(photos);
	  		// Replaces rather than appends, so a pull-to-refresh starts the grid over from page
	  		// one; each field is copied from the server JSON, with photoInfoSource fixed at 1.
	  		for (int i = 0; i < obj_photosArray.size(); i++) {
	  			PhotoInfo info = new PhotoInfo();
	  			info.photoInfoSource = 1;           
	  			JSONObject photoJson = obj_photosArray.getJSONObject(i);
	  			info.setPhotoType(photoJson.getIntValue("imagetype"));
	  			info.setFileName(photoJson.getString("imageid"));
	  			info.setVideoGroupType(photoJson.getIntValue("cateid"));
	  			info.setVideoGroupId(photoJson.getLongValue("showid"));
	  			info.setVideoId(photoJson.getString("encodeVid"));
	  			info.setQuality(photoJson.getIntValue("quality"));
	  			info.setTime(photoJson.getLongValue("createtime"));
	  			info.setStartTime(photoJson.getLongValue("starttime"));
	  			info.setEndTime(photoJson.getLongValue("endtime"));
	  			info.setEditContent(photoJson.getString("text"));
	  			info.setIsEdit(photoJson.getIntValue("edited"));
	  			info.setLimit(photoJson.getIntValue("limit"));
	  			info.setServerUrl(photoJson.getString("imageUrl"));
	  			info.setVideoName(photoJson.getString("catename"));
	  			info.setVideoEpisodeCollected(photoJson.getString("title"));
	  			info.setGifAnimationTime(photoJson.getIntValue("rate"));
	  			info.setGifPhotoCount(photoJson.getIntValue("num"));
	  			info.mGifUrl = photoJson.getString("gifUrl");
	  			info.width = photoJson.getIntValue("width");
	  			info.height = photoJson.getIntValue("height");
	  			info.praise = photoJson.getIntValue("praise");
	  			info.playvv = photoJson.getIntValue("playvv");
	  			info.mImageTitle = photoJson.getString("imageTitle");
	  			info.zipUrl = photoJson.getString("zipUrl");
	  			info.videoUrl = photoJson.getString("videoUrl");
	  			info.mUserTitle = photoJson.getString("introduction");
	  			info.mHasOriginalVideo = photoJson.getBooleanValue("hasOriginalVideo");
	  			info.mWaterMpsUrl = photoJson.getString("waterMpsUrl");
	  			info.mWaterGifUrl = photoJson.getString("waterGifUrl");
	  			photos.add(info);
	  		}
			if (OtherUserAct.this.adapter != null) {
				OtherUserAct.this.adapter.notifyDataSetChanged();
			}

			//-----------------统计信息-------------------
			AnalyticsAgent.trackExtendCustomEvent(OtherUserAct.this, "hotusershow", "hotplay_user"+userAccount, null, null, null);
			
			//------------------总页数----------------------
			JSONObject obj_pages = result.getJSONObject("paginator");
			// paginator.total is the page count that onLoad compares against, while
			// paginator.items is the photo count shown as text in the header.
			totalPages = obj_pages.getIntValue("total");
			photoCountView.setText(obj_pages.getString("items"));
			swipeRefresh.setRefreshing(false);
		}
	};
	
	/**
	 * Network failure on the profile request: toast and stop the refresh spinner; existing photos
	 * and page counters stay as they were.
	 */
	private Response.ErrorListener userInfoErrorListener = new Response.ErrorListener() {
		@Override
		public final void onErrorResponse(com.android.volley.VolleyError error) {
			if (OtherUserAct.this.isFinishing()) {
				return;
			}
			showToast(R.string.toast_network_unavailable);
			OtherUserAct.this.swipeRefresh.setRefreshing(false);
		}
	};
	
	/**
	 * Handles a later page with the same guards as userInfoListener, but stops the load-more
	 * indicator instead and appends the parsed photos without clearing; an empty data array
	 * appends nothing and only stops the indicator.
	 */
	private Response.Listener<JSONObject> galleryListener = new Response.Listener<JSONObject>() {
		@Override
		public final void onResponse(JSONObject response) {
			if (OtherUserAct.this.isFinishing()) {
				return;
			}
			JSONArray result = null;
			if (response == null || !response.containsKey("data") || response.getIntValue("code") != 1) {
				OtherUserAct.this.swipeRefresh.setLoading(false);
				return;
			}
			result = response.getJSONArray("data");
			// Same field mapping as the first-page parser; a change to one must be mirrored in the
			// other.
			if (result != null && result.size() > 0) {
				// --------------初始化展示的数据-----------------
				for (int i = 0; i < result.size(); i++) {
		  			PhotoInfo info = new PhotoInfo();
		  			info.photoInfoSource = 1;  
		  			JSONObject photoJson = result.getJSONObject(i);
		  			info.setPhotoType(photoJson.getIntValue("imagetype"));
		  			info.setFileName(photoJson.getString("imageid"));
		  			info.setVideoGroupType(photoJson.getIntValue("cateid"));
		  			info.setVideoGroupId(photoJson.getLongValue("showid"));
		  			info.setVideoId(photoJson.getString("encodeVid"));
		  			info.setQuality(photoJson.getIntValue("quality"));
		  			info.setTime(photoJson.getLongValue("createtime"));
		  			info.setStartTime(photoJson.getLongValue("starttime"));
		  			info.setEndTime(photoJson.getLongValue("endtime"));
		  			info.setEditContent(photoJson.getString("text"));
		  			info.setIsEdit(photoJson.getIntValue("edited"));
		  			info.setLimit(photoJson.getIntValue("limit"));
		  			info.setServerUrl(photoJson.getString("imageUrl"));
		  			info.setVideoName(photoJson.getString("catename"));
		  			info.setVideoEpisodeCollected(photoJson.getString("title"));
		  			info.setGifAnimationTime(photoJson.getIntValue("rate"));
		  			info.setGifPhotoCount(photoJson.getIntValue("num"));
		  			info.mGifUrl = photoJson.getString("gifUrl");
		  			info.width = photoJson.getIntValue("width");
		  			info.height = photoJson.getIntValue("height");
		  			info.praise = photoJson.getIntValue("praise");
		  			info.playvv = photoJson.getIntValue("playvv");
		  			info.mImageTitle = photoJson.getString("imageTitle");
		  			info.zipUrl = photoJson.getString("zipUrl");
		  			info.videoUrl = photoJson.getString("videoUrl");
		  			info.mUserTitle = photoJson.getString("introduction");
		  			info.mHasOriginalVideo = photoJson.getBooleanValue("hasOriginalVideo");
		  			info.mWaterMpsUrl = photoJson.getString("waterMpsUrl");
		  			info.mWaterGifUrl = photoJson.getString("waterGifUrl");
		  			photos.add(info);
				}
				if (OtherUserAct.this.adapter != null) {
					OtherUserAct.this.adapter.notifyDataSetChanged();
				}
			}
			OtherUserAct.this.swipeRefresh.setLoading(false);

			}
	};
	/**
	 * Failure on a later page: toast and stop the load-more indicator; currentPage has already
	 * been advanced by onLoad.
	 */
	private Response.ErrorListener galleryErrorListener = new Response.ErrorListener() {
		@Override
		public final void onErrorResponse(com.android.volley.VolleyError error) {
			if (OtherUserAct.this.isFinishing()) {
				return;
			}
			showToast(R.string.toast_network_unavailable);
			OtherUserAct.this.swipeRefresh.setLoading(false);
		}
	};
	
	/**
	 * Full-screen viewer fragment from the layout; kept hidden until a grid item is tapped.
	 */
	NetImageFragment photoFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		userAccount = bundle.getString("user_account");
		nickName = bundle.getString("user_nickname");
		avatarUrl = bundle.getString("user_avatar");
		// The field's own value (0) is the default, so a missing platform id fails the check below
		// and the activity closes before any layout is set.
		platId = bundle.getInt("user_platid", platId);
		if (TextUtils.isEmpty(userAccount) || platId <= 0) {
			DebugLog.logError("!!!", "mUserAccount is null or mUserPlatId is null");
			finish();
			return;
		}
		
		setContentView(R.layout.act_other_user);
		// --------------------初始化ActionBar--------------------
		findViewById(R.id.ib_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		actionBarView = (RelativeLayout) findViewById(R.id.layout_actionbar);
		
		// ----------------------初始化瀑布流--------------------
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		// Example: a 1080x1920 screen gives screenSize 1080 and, at 3 px per dp (14 dp = 42 px),
		// columnWidth 540 - 42 = 498.
		screenSize = width < height ? width : height;
		columnWidth = screenSize / 2 - CommonUtil.dpToPx(this, 14.0F);
		photoList = (MultiColumnListView) findViewById(R.id.list);
		photoList.m();
		photoList.i(getResources().getColor(R.color.transparent));
		photoList.a(this);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeRefresh.attachScrollView(photoList);
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setLoadListener(this);
		
		//初始化headerView
		headerView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_other_user_header, null);
		photoList.c(headerView);
		avatarView = (CircularImage) headerView.findViewById(R.id.iv_avatar);
		nameView = (TextView) headerView.findViewById(R.id.tv_name);
		praiseCountView = (TextView) headerView.findViewById(R.id.tv_praise_count);
		photoCountView = (TextView) headerView.findViewById(R.id.tv_photo_count);
		// Extras give the header an immediate avatar and name before the network answers; empty
		// values leave the layout defaults.
		if (!TextUtils.isEmpty(avatarUrl)) {
			ImageLoader.display(avatarUrl, avatarView, R.drawable.wode_moren_touxiang);
		}
		if (!TextUtils.isEmpty(nickName)) {
			nameView.setText(nickName);
			titleView.setText(nickName);
		}
		
		// fade the action bar in while the header scrolls out of view
		new WaterfallScrollListener(photoList, (byte) 0).setScrollOffsetListener(new WaterfallScrollListener.ScrollOffsetListener() {
			// Last alpha applied; -1 makes the first in-range offset repaint the bar.
			private int lastAlpha = -1;
			@Override
			public void onOffsetChanged(int direction, boolean visible, int firstVisiblePosition) {
				if (visible) {
					int totalHeight = headerView.getHeight();
					int top = headerView.getTop();
					// When firstVisiblePosition is not 0, top ends up as -totalHeight either way,
					// so offset is 0 and alpha 255.
					if (firstVisiblePosition != 0 && -top != totalHeight) {
						top = -totalHeight;
					} else if (firstVisiblePosition == 0) {
						// With the header on top and more than actionBarHeight of it visible,
						// offset is clamped to exactly actionBarHeight, giving alpha 0.
						if (top + totalHeight > actionBarHeight) {
							top = actionBarHeight - totalHeight;
						}
					}
					
					int offset = top + totalHeight;
					if (!(offset < 0 || offset > actionBarHeight)) {
						// alpha runs from 0 (offset equal to the bar height) to 255 (offset 0);
						// with a 147 px bar and offset 49 px it is (147 - 49) * 255 / 147 = 170.
						int alpha = (actionBarHeight - offset) * 255 / actionBarHeight;
						// A positive direction repaints and hides the title until the bar is fully
						// opaque; a negative direction repaints and shows the title once alpha
						// reaches 255; an unchanged alpha skips the repaint.
						if (direction > 0 && lastAlpha != alpha) {
							lastAlpha = alpha;
							actionBarView.setBackgroundColor(Color.argb(alpha, 254, 222, 0));
							if (alpha != 255 && titleView.getVisibility() != View.GONE) {
								titleView.setVisibility(View.GONE);
							}
						} else if (direction < 0 && lastAlpha != alpha) {
							lastAlpha = alpha;
							actionBarView.setBackgroundColor(Color.argb(alpha, 254, 222, 0));
							if (alpha == 255 && titleView.getVisibility() != View.VISIBLE) {
								titleView.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		});
		
		// The fragment receives the same photos list, the analytics source "hotplay_user" and the
		// account.
		photoFragment = (NetImageFragment) getSupportFragmentManager().findFragmentById(R.id.main_image_fragment);
		photoFragment.setPhotoData(photos, "hotplay_user", userAccount);
		photoFragment.setCaptionProvider(new NetImageFragment.CaptionProvider() {			
			@Override
			public CharSequence getCaption(PhotoInfo item) {
				SpannableStringBuilder builder = null;
				if (!TextUtils.isEmpty(item.mUserTitle)) {
					return item.mUserTitle;
				} else {
					builder = new SpannableStringBuilder("来自：" + item.getVideoEpisodeCollected());
					builder.setSpan(highlightSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return builder;
			}
		});
		photoFragment.setDisplayMode(0);
		// Hidden via post so the transaction runs after onCreate returns rather than during
		// activity creation.
		photoList.post(new Runnable() {
			@Override
			public void run() {
				getSupportFragmentManager().beginTransaction().hide(photoFragment).commit();
			}
		});
		
		// ---------------设置瀑布流的适配器和呈现的数据-----------------
		adapter = new PhotoGridAdapter(this, photos);
		photoList.a(adapter);
		// Delayed 100 ms and shows the refresh spinner first, so the first load looks like a
		// pull-to-refresh.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefresh.setRefreshing(true);
				loadFirstPage();
			}
		}, 100L);
	}
	
	/**
	 * Binds PhotoInfo items to waterfall cells over the shared photos list; the gap fields are
	 * pixel margins applied to each cell's background frame.
	 */
	private final class PhotoGridAdapter extends ArrayAdapter<PhotoInfo> {	
		private int leftGap = CommonUtil.dpToPx(OtherUserAct.this, 9.0F);
		private int rightGap = CommonUtil.dpToPx(OtherUserAct.this, 6.5F);
		private int firstRowTopGap = CommonUtil.dpToPx(OtherUserAct.this, 8.0F);
		private int topGap = CommonUtil.dpToPx(OtherUserAct.this, 6.0F);

		public PhotoGridAdapter(Context context, List<PhotoInfo> photos) {
			super(context, R.layout.item_other_user_photo, photos);
		}
		
		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			final PhotoViewHolder holder;
			// Views are looked up once per inflated cell and cached in a PhotoViewHolder tag;
			// recycled cells reuse the holder.
			if (convertView == null) {
				holder = new PhotoViewHolder();
				convertView = LayoutInflater.from(OtherUserAct.this).inflate(R.layout.item_other_user_photo, null);
				holder.photoView = (ImageView) convertView.findViewById(R.id.iv_photo);
				// The layout's own image height, captured before any resize so cells without
				// dimensions can return to it after being recycled.
				holder.defaultPhotoHeight = holder.photoView.getLayoutParams().height;
				holder.typeBadgeView = (ImageView) convertView.findViewById(R.id.iv_biao);
				holder.likeIconView = (ImageView) convertView.findViewById(R.id.iv_zan);
				holder.infoView = (TextView) convertView.findViewById(R.id.tv_photo_info);
				holder.pvView = (TextView) convertView.findViewById(R.id.tv_total_pv);
				holder.likeCountView = (TextView) convertView.findViewById(R.id.tv_zan);
				convertView.setTag(holder);
			} else {
				holder = (PhotoViewHolder) convertView.getTag();
			}
			
			final PhotoInfo photo = getItem(position);
			SpannableStringBuilder builder = null;
			// Caption: the user's introduction, else "来自：" plus the episode title, else the
			// caption view is removed.
			if (!TextUtils.isEmpty(photo.mUserTitle)) {
				holder.infoView.setVisibility(View.VISIBLE);
				holder.infoView.setText(photo.mUserTitle);
			} else if (!TextUtils.isEmpty(photo.getVideoEpisodeCollected())) {
				builder = new SpannableStringBuilder("来自：" + photo.getVideoEpisodeCollected());
				builder.setSpan(highlightSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.infoView.setVisibility(View.VISIBLE);
				holder.infoView.setText(builder);
			} else {
				holder.infoView.setVisibility(View.GONE);
			}
			
			// A local praise record for this file name marks the item as liked and shows the
			// server count plus one, e.g. praise 41 is shown as formatCount(42).
			if (PhotoPraiseTable.findPraise(photo.getFileName()) != null) {
				holder.likeIconView.setImageResource(R.drawable.biaoqianye_zan_pressed);
				holder.likeCountView.setTextColor(getResources().getColor(R.color.image_item_title_red));
				holder.likeCountView.setText(VideoUtils.formatCount(photo.praise + 1));
			} else {
				holder.likeIconView.setImageResource(R.drawable.biaoqianye_zan);
				holder.likeCountView.setTextColor(Color.parseColor("#ff666666"));
				holder.likeCountView.setText(VideoUtils.formatCount(photo.praise));
			}
			
			// Types 1, 2 and 3 each show their own badge drawable; any other type hides the badge.
			if (photo.getPhotoType() == 1) {
				holder.typeBadgeView.setVisibility(View.VISIBLE);
				holder.typeBadgeView.setImageResource(R.drawable.gif);
			} else if (photo.getPhotoType() == 2) {
				holder.typeBadgeView.setVisibility(View.VISIBLE);
				holder.typeBadgeView.setImageResource(R.drawable.tuku_pintu);
			} else if (photo.getPhotoType() == 3) {
				holder.typeBadgeView.setVisibility(View.VISIBLE);
				holder.typeBadgeView.setImageResource(R.drawable.shipin);
			} else {
				holder.typeBadgeView.setVisibility(View.GONE);
			}
			
			// Height keeps the photo's aspect ratio at columnWidth: 498 * 720 / 1280 = 280 px with
			// integer division; multiplying first avoids losing precision.
			if (photo.width > 0 && photo.height > 0) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.photoView.getLayoutParams();
				params.width = columnWidth;
				params.height = columnWidth * photo.height / photo.width;
				holder.photoView.setLayoutParams(params);
			} else {
				// No size known: fall back to the layout height captured at inflation, so a
				// recycled cell does not keep the previous photo's height.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.photoView.getLayoutParams();
				params.height = holder.defaultPhotoHeight;
				holder.photoView.setLayoutParams(params);
			}
			
			holder.pvView.setText(VideoUtils.formatCount(photo.playvv));
			ImageLoader.displayWithTag(photo.getServerUrl(), holder.photoView, VideoUtils.bgColorFor(position));
			
			// A fresh listener per bind captures this position's photo and holder. Liking sends
			// the praise request with no listeners, stores the local record, updates the cell at
			// once and bumps the header total through onLikeChanged; tapping an already-liked
			// photo only shows a toast.
			holder.likeIconView.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					com.umeng.analytics.b.a(OtherUserAct.this, "otherhome_praise");
					if (PhotoPraiseTable.findPraise(photo.getFileName()) == null) {
						d request = new d(SokuApi.addPraiseUrl(photo.getFileName()), null, null, (byte) 0);
						RequestManager.getInstance().addToQueue(request);
						PhotoPraiseTable.savePraise(photo, OtherUserAct.this);
						
						holder.likeCountView.setText(VideoUtils.formatCount(photo.praise + 1));
						holder.likeCountView.setTextColor(getResources().getColor(R.color.image_item_title_red));
						holder.likeIconView.setImageResource(R.drawable.biaoqianye_zan_pressed);
						ViewAnimator.pulse(holder.likeIconView);
						onLikeChanged();
					} else {
						showToast("已经喜欢过了");
					}
				}
			});
			
			holder.photoView.setTag(position);
		    
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) convertView.findViewById(R.id.ll_squre_item_bg)
					.getLayoutParams();
			// The two branches mirror leftGap and rightGap, so every cell gets 9 + 6.5 dp of
			// horizontal margin whichever branch is taken.
			if (photoList.c(photoList.n() + position) == 0) {
				params.leftMargin = leftGap;
				params.rightMargin = rightGap;
			} else {
				params.leftMargin = rightGap;
				params.rightMargin = leftGap;
			}
			// Positions 0 and 1 get the 8 dp top gap; all later positions get 6 dp.
			if (position == 0 || position == 1) {
				params.topMargin = firstRowTopGap;
			} else {
				params.topMargin = topGap;
			}
			((ViewGroup) convertView).updateViewLayout(convertView.findViewById(R.id.ll_squre_item_bg), params);    
			
		    return convertView;
		}
	}
		
	/**
	 * While the viewer fragment is showing, Back goes to its handleBack and the activity stays;
	 * otherwise the default behaviour runs.
	 */
	@Override
	public void onBackPressed() {
		if (photoFragment != null && photoFragment.isShowing()) {
			photoFragment.handleBack();
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Counts a new like in the header total locally, without re-fetching the profile.
	 */
	@Override
	public final void onLikeChanged() {
		praiseCount++;
		if (praiseCountView != null) {
			praiseCountView.setText(String.valueOf(praiseCount));
		}
	}
	
	/**
	 * Starts or restarts paging: resets currentPage to 1 and requests the profile, whose listener
	 * replaces the list and sets totalPages.
	 */
	final void loadFirstPage() {
		currentPage = 1;
		d request = new d(
				SokuApi.accountCenterUrl(platId, userAccount), 
				userInfoListener, userInfoErrorListener, (byte) 0);
		RequestManager.getInstance().addToQueue(request);
	}
	
	@Override
	public final void onRefresh() {
		loadFirstPage();
	}

	/**
	 * Advances only while currentPage < totalPages: with totalPages 3 it fetches pages 2 and 3,
	 * then further pulls stop the indicator and toast the end message when
	 * ClickUtils.checkClickEvent(2000L) allows.
	 */
	@Override
	public final void onLoad() {
		if (currentPage < totalPages) {
			currentPage++;
			d request = new d(SokuApi.accountImagePageUrl(platId, userAccount, currentPage), 
					galleryListener, galleryErrorListener, (byte) 0);
			RequestManager.getInstance().addToQueue(request);
			DebugLog.logError("dingding", "ServerAPIUtils.getUserGallery(mUserPlatId, mUserAccount, mCurrentPage)=="+
					SokuApi.accountImagePageUrl(platId, userAccount, currentPage));
		} else {
			swipeRefresh.setLoading(false);
			if (ClickUtils.checkClickEvent(2000L)) {
				showToast(R.string.toast_load_end);
			}
		}
	}

	/**
	 * Refreshes the fragment's data before showing it so it sees the photos as they are now; the
	 * index passed is position minus photoList.n(), and the viewer opens from the tapped
	 * thumbnail's ImageView.
	 */
	@Override
	public final void a(View viewClicked, int position) {
		photoFragment.setPhotoData(photos, "hotplay_user", userAccount);
		int i = position - photoList.n();
		ImageView imageView = (ImageView) viewClicked.findViewById(R.id.iv_photo);
		getSupportFragmentManager().beginTransaction().show(photoFragment).commit();
		photoFragment.showPhoto(imageView, i, "hotplay_user" + userAccount);
	}
	
	/**
	 * Drops the pending delayed first load before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Redraws the grid so each cell re-reads PhotoPraiseTable and shows its liked state.
	 */
	@Override
	public final void onLikeAdded() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Per-cell view cache stored as the convertView tag, plus the image height the layout started
	 * with.
	 */
	private static final class PhotoViewHolder {
		public ImageView typeBadgeView;
		public ImageView photoView;
		public ImageView likeIconView;
		public TextView infoView;
		public TextView pvView;
		public TextView likeCountView;
		public int defaultPhotoHeight;
	}
}
