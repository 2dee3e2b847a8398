/*
 * Shows the user's followed programs and topics in a list, and falls back to a grid of hot topics,
 * shown three at a time and fetched page by page, when nothing is followed. refreshCollections
 * builds the list rows from CollectionDao and attaches remote new-item counts. loadDownloadStatus
 * groups downloaded and in-progress DownloadInfo records under a "group&category" key, which
 * getView reads to show cache hints. Each row's menu opens a popup whose buttons unfollow the
 * entry or toggle its update reminder, writing to CollectionDao and then either saving a
 * CollectionSyncDao record or queueing a delete request. Changes made elsewhere arrive through
 * EventCenter events and a download-finished broadcast; while the activity is paused they only set
 * the static needRefresh flag, which onResume checks before rebuilding the list.
 */
package com.renvomex.videostore.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.CollectionSyncDao;
import com.renvomex.videostore.db.ProgramFilterManager;
import com.renvomex.videostore.entity.AlbumEntity;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.FavoriteFolder;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.FindTopicFragment;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.search.WebViewPlayActivity;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.ui.CircularImage;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SiteInfo;
import com.renvomex.videostore.utils.SokuApi;
import com.youku.analytics.AnalyticsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on the back, change and more buttons, and item clicks on the followed list; the
 * hot grid uses its own albumClickListener instead.
 */
public class CollectionAct extends BaseAct implements View.OnClickListener,AdapterView.OnItemClickListener{

	private ListView collectionList;
	private GridView hotGridView;
	/**
	 * Holds the popup of the row whose menu was tapped last; both popup buttons dismiss it and set
	 * this back to null.
	 */
	private PopupWindow menuPopup;

	private AlbumAdapter albumAdapter;
	private CollectionAdapter collectionAdapter;

	/**
	 * Paging state for hot topics: loadHotAlbums requests page currentPage + 1 only while
	 * currentPage is below pageTotal, and albumLoadListener overwrites both values from the
	 * response paginator.
	 */
	private int pageTotal = 1;
	private int currentPage = 0;
	/**
	 * Index into albumList of the next hot topic to show; refreshHotAlbums advances it by three
	 * and wraps it back to 0 at the end.
	 */
	private int hotOffset = 0;

	// 是否在前台
	private boolean isResumed = false;
	// 是否需要刷新列表
	public static boolean needRefresh = false;

	/**
	 * Every hot topic fetched so far, across all pages, in arrival order; the grid adapter only
	 * ever holds a window of up to three of these.
	 */
	private List<AlbumEntity> albumList;
	/**
	 * Stays true until the first hot-topic response or error; the first success fills the grid,
	 * and the first error hides the hot section.
	 */
	private boolean firstLoad;
	private Handler handler;

	/**
	 * Download records grouped by "videoGroupId&cateId", for example "123&2", so getView can look
	 * a row up with "mId&mType"; loadDownloadStatus clears and rebuilds both maps.
	 */
	private HashMap<String, List<DownloadInfo>> downloadedMap;
	private HashMap<String, List<DownloadInfo>> downloadingMap;

	public CollectionAct() {
		albumList = new ArrayList<AlbumEntity>(32);
		firstLoad = true;
		handler = new Handler();
		downloadedMap = new HashMap<String, List<DownloadInfo>>();
		downloadingMap = new HashMap<String, List<DownloadInfo>>();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_collection);

		//back button
		final View backButton = findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		//more button
		final View moreButton = findViewById(R.id.btn_hot_collection_more);
		moreButton.setOnClickListener(this);
		View mChangeButton = findViewById(R.id.tv_change_collection);
		mChangeButton.setOnClickListener(this);

		collectionList = (ListView) findViewById(R.id.lv_collection);

		final View listEmptyView = findViewById(R.id.layout_empty);
		// With the footer attached, the empty view only appears while the adapter is null; once an
		// adapter is set, the footer counts as a row.
		collectionList.setEmptyView(listEmptyView);

		collectionList.setOnItemClickListener(this);

		hotGridView = (GridView) findViewById(R.id.gv_hot_collection);
		hotGridView.setOnItemClickListener(albumClickListener);
		albumAdapter = new AlbumAdapter(this, new ArrayList<AlbumEntity>(4));
		hotGridView.setAdapter(albumAdapter);


		// 动态增加listview的footerview
		final int margins = CommonUtil.dpToPx(this, 50.0F);
		final int buttonHeight = CommonUtil.dpToPx(this, 45.0F);


		final FrameLayout footerViewParent = new FrameLayout(this);
		footerViewParent.setPadding(margins, margins, margins, margins);

		final Button button = new Button(this);
		// Shares its id with the header's more button, so onClick sends both buttons to the same
		// case.
		button.setId(R.id.btn_hot_collection_more);
		button.setText("看看还有哪些热门主题");
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundResource(R.drawable.btn_big_green_normal);
		button.setOnClickListener(this);
		footerViewParent.addView(button, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight));

		collectionList.addFooterView(footerViewParent);

		final IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction("com.renvomex.service.download.ACTION_DOWNLOAD_FINISH");
		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
		// unregistering a receiver that was never registered throws.
		registerReceiver(refreshReceiver, downloadFilter);

		EventCenter.getInstance().register("notification:collection", notifyListener);
		EventCenter.getInstance().register("notification:collection_new", notifyListener);
		// Fills the followed list, or, when it is empty, shows the hot section or starts the first
		// hot-topic request.
		refreshCollections();

		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("analytics_page")){
			String analytics_page = bundle.getString("analytics_page");
			AnalyticsAgent.trackCustomEvent(this, "followedshow", analytics_page, null, null);
		}

		CollectionDao.syncIfStale();
	}

	@Override
	protected void onPause() {
		isResumed = false;

		super.onPause();
	}

	@Override
	protected void onResume() {
		// A pending refresh rebuilds the rows from the database; otherwise only the download hints
		// may be stale, so the maps are reloaded and the existing rows redrawn.
		if (needRefresh) {
			refreshCollections();
		} else {
			loadDownloadStatus();
			if (collectionAdapter != null) {
				collectionAdapter.notifyDataSetChanged();
			}
		}


		isResumed = true;
		super.onResume();

	}

	/**
	 * Reads all followed entries, merges remote new-item data into them, and either installs a
	 * fresh adapter or switches to the hot-topic fallback. needRefresh is cleared first, so an
	 * event that arrives during the rebuild can set it again.
	 */
	private void refreshCollections() {
		needRefresh = false;
		final List<CollectionEntity> navigations = CollectionDao.getAllCollections();
		final int navigationSize = navigations.size();

		if (navigationSize > 0) {
			final List<CollectionItem> items = new ArrayList<CollectionItem>(navigationSize);

			// A remote folder matches a local entry only when both the id and the type agree; the
			// type is mapped through VideoType.typeStyles before comparing, and the first match
			// wins.
			List<FavoriteFolder> newCollections = CollectionDao.getRemoteCollections();
			if (newCollections != null && newCollections.size() > 0) {
				for (FavoriteFolder newFollowEntity : newCollections) {
					for (CollectionEntity global : navigations) {
						if (global.mId == newFollowEntity.folderId && newFollowEntity.type == VideoType.typeStyles.get(global.mType)) {
							DebugLog.logError("dingdong", "refreshNavigations " + " newEntity.mNewCount==" + newFollowEntity.newNum);
							// Stored on the entity itself, so the CollectionItem built below
							// copies this reference as its newEntity.
							global.mCollectionNewEntity = newFollowEntity;
							break;
						}
					}
				}
			}

			for (CollectionEntity navigation : navigations) {
				items.add(new CollectionItem(navigation));
			}

			// Runs before the adapter is set, so the first getView calls already see current
			// download counts.
			loadDownloadStatus();
			collectionAdapter = new CollectionAdapter(this, items);
			collectionList.setAdapter(collectionAdapter);
			findViewById(R.id.layout_hot_collection).setVisibility(View.GONE);
		} else {
			// Albums that were already fetched are shown again without another request;
			// loadHotAlbums is called only when the grid is still empty.
			if(albumAdapter.getCount()>0){
				findViewById(R.id.layout_hot_collection).setVisibility(View.VISIBLE);
			}else{
				loadHotAlbums();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops any pending re-enable of the change button before the views go away.
		handler.removeCallbacks(enableButtonRunnable);
		EventCenter.getInstance().unregister("notification:collection", notifyListener);
		EventCenter.getInstance().unregister("notification:collection_new", notifyListener);
		unregisterReceiver(refreshReceiver);
		super.onDestroy();

	}

	/**
	 * 获取下载信息保存到内存
	 */
	private void loadDownloadStatus() {
		// Rebuilds both maps from DownloadManager on each call, so counts never carry over from an
		// earlier load.
		ListUtils.clear(downloadedMap);
		ListUtils.clear(downloadingMap);
		Map<String, DownloadInfo> info = DownloadManager.getInstance().getDownloadedData();
		for (Map.Entry<String, DownloadInfo> entry : info.entrySet()) {
			DownloadInfo downloadinfo = entry.getValue();
			String guid = downloadinfo.videoGroupId + "&" + downloadinfo.cateId;
			if (downloadedMap.containsKey(guid)) {
				downloadedMap.get(guid).add(downloadinfo);
			}else{
				List<DownloadInfo> list = new ArrayList<DownloadInfo>();
				list.add(downloadinfo);
				downloadedMap.put(guid, list);
			}
		}

		// Each finished group is sorted after DownloadInfo's static sortMode is set; lists in the
		// in-progress map are left unsorted.
		for (Map.Entry<String, List<DownloadInfo>> entry : downloadedMap.entrySet()) {
			List<DownloadInfo> value = entry.getValue();
			DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.缓存完成时间倒序;
			Collections.sort(value);
		}

		// In-progress downloads are grouped by the same key; getView only uses this map's list
		// sizes.
		Map<String, DownloadInfo> tmpinfo = DownloadManager.getInstance().getDownloadingData();
		for (Map.Entry<String, DownloadInfo> tmpmap : tmpinfo.entrySet()) {
			DownloadInfo tmpdldinfo = tmpmap.getValue();
			String giudtmp = tmpdldinfo.videoGroupId + "&"
					+ tmpdldinfo.cateId;
			if (downloadingMap.containsKey(giudtmp)) {
				downloadingMap.get(giudtmp).add(tmpdldinfo);
			} else {
				List<DownloadInfo> tmplist = new ArrayList<DownloadInfo>();
				tmplist.add(tmpdldinfo);
				downloadingMap.put(giudtmp, tmplist);
			}
		}

	}

	/**
	 * 请求下一页热门专辑
	 */
	private void loadHotAlbums() {
		// firstLoad lets the very first request through whatever the paging state is; later calls
		// stop once the last page reported by the paginator has been fetched.
		if (firstLoad || currentPage < pageTotal) {
			//获取热门专辑
			final String url = SokuApi.folderListUrl(currentPage + 1);
			// The request is built from the page URL and the two listeners below, and then queued
			// through RequestManager.
			final d request = new d(url, albumLoadListener, albumErrorListener, (byte) 0);

			RequestManager.getInstance().addToQueue(request);
		}
	}

	/**
	 * Caches a grid cell's child views in the cell's tag, so recycled cells skip findViewById.
	 */
	private static final class AlbumHolder {
		public CircularImage avatar;
		public TextView name;
	}

	private final class AlbumAdapter extends ArrayAdapter<AlbumEntity> {
		public AlbumAdapter(final Context context, final List<AlbumEntity> items) {
			super(context, R.layout.item_collection_album, items);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			AlbumHolder holder;
			View view;
			final boolean hasUsedView = convertView != null;

			if (hasUsedView) {
				view = convertView;
				holder = (AlbumHolder) view.getTag();
			} else {
				view = getLayoutInflater().inflate(R.layout.item_collection_album, null);
				holder = new AlbumHolder();
				holder.avatar = (CircularImage) view.findViewById(R.id.iv_avatar);
				holder.name = (TextView) view.findViewById(R.id.tv_name);
			}

			final AlbumEntity album = getItem(position);

			holder.name.setText(album.name);
			ImageLoader.loadWithPlaceholder(album.avatar, holder.avatar, R.drawable.faxian_wuzhutitu);

			// The tag is set only on newly inflated views; recycled views already carry their
			// holder.
			if (!hasUsedView) {
				view.setTag(holder);
			}

			return view;
		}
	}

	/**
	 * Pairs an entity with the remote new-item data it held when the list was built; later updates
	 * to the entity's mCollectionNewEntity do not reach an item that already exists.
	 */
	private static final class CollectionItem {
		public CollectionEntity entity;
		public FavoriteFolder newEntity;

		public CollectionItem(CollectionEntity item) {
			entity = item;
			newEntity = item.mCollectionNewEntity;
		}
	}

	private static final class CollectionHolder {
		public CircularImage avatar;
		public TextView name;
		public TextView summary;
		public TextView downloadRemind;
		public TextView collectionRemind;
		public ImageView menuButton;
	}


	/**
	 * Renders followed rows with an avatar, a summary, a new-item badge and a cache hint, and owns
	 * the click listeners that are attached to each row's views.
	 */
	private final class CollectionAdapter extends ArrayAdapter<CollectionItem> {

		/**
		 * The tapped hint's tag holds its CollectionItem, whose id and type pick the group to open
		 * on the finished-downloads tab.
		 */
		private View.OnClickListener downloadedListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CollectionItem collectionitem = (CollectionItem) v.getTag();
				Intent tmpintent = new Intent(CollectionAct.this, DownloadAct.class);
				tmpintent.putExtra("downloadAct", "down");
				tmpintent.putExtra("gtDownload", "ed");
				tmpintent.putExtra("downloadGroupid", collectionitem.entity.mId);
				tmpintent.putExtra("downloadCateid", collectionitem.entity.mType);
				tmpintent.putExtra("analytics_page", "done_down_worked4");
				startActivity(tmpintent);
			}

		};

		/**
		 * Opens the in-progress tab without passing a group, so every active download is listed.
		 */
		private View.OnClickListener downloadingListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent tmpintent = new Intent(CollectionAct.this, DownloadAct.class);
				tmpintent.putExtra("downloadAct", "down");
				tmpintent.putExtra("gtDownload", "ing");
				startActivity(tmpintent);
			}
		};


		private View.OnClickListener menuListener = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// 菜单按钮大部分可见时才弹出
				final Rect visibleRect = new Rect();
				v.getLocalVisibleRect(visibleRect);
				// Example with a 90px-high button: the menu opens only when the clipped top is at
				// most 30px and the visible bottom is at least 60px, so a half-scrolled-off row
				// ignores the tap.
				if (visibleRect.top > v.getHeight() / 3 || visibleRect.bottom < v.getHeight() * 2 / 3) {
					return;
				}

				final CollectionItem item = (CollectionItem) v.getTag();
				((ImageView) v).setImageResource(R.drawable.guanzhu_gengduo_pressed);
				// The button's parent is kept so that tv_push can later hide this row's badge
				// without looking up the list view.
				final ViewGroup buttonHolder = (ViewGroup) v.getParent();

				menuPopup = new PopupWindow(CollectionAct.this);

				final View popupView = getLayoutInflater().inflate(R.layout.pop_collecion_menu, null);
				final TextView pushButton = (TextView) popupView.findViewById(R.id.tv_push);
				final TextView collectionButton = (TextView) popupView.findViewById(R.id.tv_collection);
				final ImageView mPopArrow = (ImageView) popupView.findViewById(R.id.iv_arrow);

				pushButton.setOnClickListener(itemButtonListener);
				collectionButton.setOnClickListener(itemButtonListener);

				pushButton.setTag(R.id.tag_first, item);
				pushButton.setTag(R.id.tag_second, buttonHolder);
				collectionButton.setTag(item);

				// The reminder toggle is hidden for finished entries, either when the remote data
				// reports new items together with overFlag or when the local entity is marked
				// over; only unfollow stays.
				if ((item.newEntity != null && item.newEntity.newNum > 0 && item.newEntity.overFlag) || item.entity.mIsOver) {
					pushButton.setVisibility(View.GONE);

				} else {
					if (item.entity.mPush) {
						// The label reads "turn off update reminder" when push is on and "turn on
						// update reminder" when it is off.
						pushButton.setText("关闭更新提醒");
						pushButton.setBackgroundResource(R.drawable.pop_quick_menu_more_top_selector);
						popupView.findViewById(R.id.layout_holder).setVisibility(View.VISIBLE);
					} else {
						popupView.findViewById(R.id.layout_holder).setVisibility(View.VISIBLE);
						pushButton.setBackgroundResource(R.drawable.pop_quick_menu_more_top_selector);
						pushButton.setText("开启更新提醒");
					}
				}

				// A lone unfollow button gets the single-item background and loses the
				// layout_holder row; otherwise the two buttons use the top and bottom backgrounds.
				if (pushButton.getVisibility() == View.VISIBLE) {
					collectionButton.setBackgroundResource(R.drawable.pop_quick_menu_more_bottom_selector);
				} else {
					popupView.findViewById(R.id.layout_holder).setVisibility(View.GONE);
					collectionButton.setBackgroundResource(R.drawable.pop_quick_menu_more_single_selector);
				}
				collectionButton.setText("取消关注");

				menuPopup.setContentView(popupView);
				menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				menuPopup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);
				menuPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
				menuPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
				// The transparent background set above, together with outside-touchable and
				// focusable, lets a tap outside or the back key dismiss the popup, which restores
				// the normal menu icon.
				menuPopup.setOutsideTouchable(true);
				menuPopup.setAnimationStyle(android.R.style.Animation_Dialog);
				menuPopup.setFocusable(true);
				menuPopup.setTouchable(true);
				menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						((ImageView) v).setImageResource(R.drawable.guanzhu_gengduo);
					}
				});
				
				// 获取内容区域父布局的高度
				final View root = (View) findViewById(android.R.id.content).getParent();
				// The height of the window below the decor, used as the lower limit when placing
				// the popup.
				final int fullScreenHeight = root.getHeight();
				final View parent = CollectionAct.this.collectionList;
				final int RootHeight = parent.getHeight();

				// The popup is measured before it is shown, so its height, and the arrow height
				// read later, are known in advance.
				popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				final int popupHeight = popupView.getMeasuredHeight();
				final int halfPopHeight = popupHeight / 2;
				
				final DisplayMetrics dms = getResources().getDisplayMetrics();
				final int width = dms.widthPixels;

				// yMin is the height above the list, for example 1920 - 1600 = 320, which keeps
				// the popup from covering the title area.
				int yMin = fullScreenHeight - RootHeight;  
				final int[] rvl = new int[2];
				v.getLocationOnScreen(rvl);
				// With RIGHT gravity, x counts from the screen's right edge: on a 1080px screen, a
				// button at x = 980 gives 100, which puts the popup's right edge at the button's
				// left edge.
				final int xOffset = width - rvl[0];

				// The popup is centred vertically on the button: a button at y = 800 that is 60px
				// high, with a 200px popup, gives 800 + 30 - 100 = 730.
				final float yOffsetF = rvl[1] + v.getHeight() / 2 - halfPopHeight;
				int yOffset = (int) yOffsetF;
				
				// Clamping: a top at or above yMin is moved to exactly yMin, and a bottom reaching
				// the screen height moves the popup up so it ends at that height.
				if (yOffsetF <= yMin ) {
					yOffset = yOffset + (yMin - yOffset);
				}else if(yOffsetF + popupHeight >= fullScreenHeight){
					yOffset = fullScreenHeight - popupHeight;
				}
				
				final int popArrow_height = mPopArrow.getMeasuredHeight();
				final int phalf = popArrow_height / 2;

				// The arrow's offset inside the popup that lines it up with the button centre;
				// with the numbers above and a 20px arrow, 800 + 30 - 10 - 730 = 90.
				final int mOffsetY = rvl[1] + v.getHeight() / 2 - phalf - yOffset;
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mPopArrow.getLayoutParams();
				// The arrow is kept within the popup, between 0 and popupHeight - arrow height,
				// which matters when the popup was clamped away from the button.
				if (mOffsetY <= 0) {
					layoutParams.topMargin = 0;
				} else if(mOffsetY + popArrow_height >= popupHeight){
					layoutParams.topMargin = popupHeight - popArrow_height;
				} else {
					layoutParams.topMargin = mOffsetY;
				}

				menuPopup.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
			}
		};

		public CollectionAdapter(final Context context, final List<CollectionItem> items) {
			super(context, R.layout.item_collection, items);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			CollectionHolder holder;
			View view;
			final boolean hasUsedView = convertView != null;

			if (hasUsedView) {
				view = convertView;
				holder = (CollectionHolder) view.getTag();
			} else {
				view = getLayoutInflater().inflate(R.layout.item_collection, null);
				holder = new CollectionHolder();
				holder.avatar = (CircularImage) view.findViewById(R.id.iv_avatar);
				holder.name = (TextView) view.findViewById(R.id.tv_name);
				holder.summary = (TextView) view.findViewById(R.id.tv_summary);
				holder.menuButton = (ImageView) view.findViewById(R.id.iv_menu);
				holder.downloadRemind = (TextView) view.findViewById(R.id.tv_download_remind);
				holder.collectionRemind = (TextView) view.findViewById(R.id.tv_collection_remind);
			}

			final CollectionItem item = getItem(position);
			holder.name.setText(item.entity.mName);
			// Topic-type entries get a placeholder image while they load; other types load without
			// one.
			if (item.entity.mType == VideoType.VideoTypeMode.主题.getValue()) {
				ImageLoader.loadWithPlaceholder(item.entity.mImageUrl, holder.avatar, R.drawable.faxian_wuzhutitu);
			}else{
				ImageLoader.load(item.entity.mImageUrl, holder.avatar);
			}
			// Remote new items take priority: the summary shows the latest video title with its
			// site icon, and the badge appears only while push reminders are on.
			if (item.newEntity != null && item.newEntity.newNum > 0) {
				Drawable dw = SiteInfo.getSiteDrawable(item.newEntity.siteId, CollectionAct.this);
				holder.summary.setCompoundDrawablesWithIntrinsicBounds(null, null, dw, null);
				holder.summary.setText(item.newEntity.lastVideoTitle);
				holder.summary.setVisibility(View.VISIBLE);
				if (item.entity.mPush) {
					// Up to 5 new items show the number in an 18dp badge, so 3 shows "3"; more
					// than 5, for example 8, shows an empty 10dp dot.
					if (item.newEntity.newNum <= 5) {
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.collectionRemind.getLayoutParams();
						layoutParams.height = layoutParams.width = CommonUtil.dpToPx(CollectionAct.this, 18.0F);
						holder.collectionRemind.setText(String.valueOf(item.newEntity.newNum));
					}else{
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.collectionRemind.getLayoutParams();
						layoutParams.height = layoutParams.width = CommonUtil.dpToPx(CollectionAct.this, 10.0F);
						holder.collectionRemind.setText("");
					}
					holder.collectionRemind.setVisibility(View.VISIBLE);
				}else{
					holder.collectionRemind.setVisibility(View.GONE);
				}
			}else{
				if (!TextUtils.isEmpty(item.entity.mSummary)) {
					Drawable dw = SiteInfo.getSiteDrawable(item.entity.mSiteId, CollectionAct.this);
					holder.summary.setCompoundDrawablesWithIntrinsicBounds(null, null, dw, null);
					holder.summary.setText(item.entity.mSummary);
					holder.summary.setVisibility(View.VISIBLE);
				} else {
					holder.summary.setVisibility(View.GONE);
				}
				holder.collectionRemind.setVisibility(View.GONE);
			}
			
			// 缓存状态提示
			String guid = item.entity.mId + "&" + item.entity.mType;				

			// In-progress downloads take precedence over finished ones for the same key, so a
			// group with both shows the in-progress count.
			if (downloadingMap.containsKey(guid)) {
				holder.downloadRemind.setVisibility(View.VISIBLE);
				holder.downloadRemind.setText("缓存进行中:" + downloadingMap.get(guid).size() + "个任务 >");
				holder.downloadRemind.setTag(item);
				holder.downloadRemind.setOnClickListener(downloadingListener);
			} else if (downloadedMap.containsKey(guid)) {
				holder.downloadRemind.setVisibility(View.VISIBLE);
				holder.downloadRemind.setText("已缓存" + downloadedMap.get(guid).size() + "个视频 >");
				holder.downloadRemind.setTag(item);
				holder.downloadRemind.setOnClickListener(downloadedListener);
			} else {
				holder.downloadRemind.setVisibility(View.GONE);
			}

			// Each bind re-tags the menu button, because a recycled row may still hold a different
			// item.
			holder.menuButton.setTag(item);
			holder.menuButton.setOnClickListener(menuListener);

			if (!hasUsedView) {
				view.setTag(holder);
			}

			return view;
		}
	}

	/**
	 * 点击处理事件
	 */
	@Override
	public void onClick(final View v) {
		final int viewId = v.getId();

		switch (viewId) {
		case R.id.ib_back:
			finish();
			break;

		case R.id.tv_change_collection:
			// Removing any pending runnable before posting keeps only one re-enable queued, so the
			// button comes back one second after the latest tap.
			handler.removeCallbacks(enableButtonRunnable);
			handler.postDelayed(enableButtonRunnable, 1000L);
			v.setEnabled(false);
			refreshHotAlbums();
			break;

		case R.id.btn_hot_collection_more:
			//点击更多热门主题，进入热门专辑页面
			FindTopicFragment.trackHotShowDefault("find_hottopic3");
			final Intent intent = new Intent(this, ChannelAlbumAct.class);
			startActivity(intent);
			// The activity closes after it opens the hot-topic page, so the back key does not
			// return here.
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Looks the button up again instead of keeping a reference, re-enabling the change button that
	 * onClick disabled.
	 */
	private Runnable enableButtonRunnable = new Runnable() {
		@Override
		public void run() {
			CollectionAct.this.findViewById(R.id.tv_change_collection).setEnabled(true);
		}
	};

	/**
	 * 刷新专辑
	 */
	private void refreshHotAlbums() {
		// Shows the next three albums from hotOffset and wraps to the start when the end is
		// reached. Example with 10 albums and hotOffset 3: indices 3, 4 and 5 are shown and
		// hotOffset becomes 6.
		final int totalAlbum = albumList.size();
		// Prefetching starts once half the fetched albums have been shown; with 10 albums,
		// hotOffset 6 triggers loadHotAlbums, and its results are appended to albumList when they
		// arrive.
		if (hotOffset >= totalAlbum / 2) {
			loadHotAlbums();
		}

		albumAdapter.clear();
		int i = 0;
		while (hotOffset < totalAlbum && i != 3) {
			albumAdapter.add(albumList.get(hotOffset));
			++hotOffset;
			++i;
		}
		// Wrap-around: with 10 albums and hotOffset 9, index 9 fills one slot, then hotOffset
		// resets and indices 0 and 1 fill the rest, leaving hotOffset at 2.
		if (i < 3) {
			hotOffset = 0;
			while (hotOffset < totalAlbum && i != 3) {
				albumAdapter.add(albumList.get(hotOffset));
				++hotOffset;
				++i;
			}
		}

		albumAdapter.notifyDataSetChanged();
	}

	/**
	 * 专辑点击后跳转页面事件内容
	 */
	private AdapterView.OnItemClickListener albumClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
			final AlbumEntity album = (AlbumEntity) parent.getAdapter().getItem(position);

			final Intent intent = new Intent(CollectionAct.this, AlbumDetailAct.class);
			intent.putExtra("video_group_id", album.id);
			intent.putExtra("video_group_name", album.name);
			intent.putExtra("video_group_avatar", album.avatar);
			// When this screen was opened with analytics_page "done_followed1", the next page
			// receives a different analytics tag.
			if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("analytics_page") 
					&& getIntent().getExtras().getString("analytics_page").equals("done_followed1")){
				intent.putExtra("analytics_page", "left_find_topic3");
			}
			startActivity(intent);
		}
	};

	/**
	 * 热门专辑加载内容并进行填充
	 */
	private Response.Listener<JSONObject> albumLoadListener = new Response.Listener<JSONObject>(){
		@Override
		public void onResponse(JSONObject json) {
			// Late responses after the activity has started finishing are ignored, so no views are
			// touched.
			if (isFinishing()) {
				return;
			}

			if(!json.containsKey("code") || !json.containsKey("data")) {
				return;
			}
			// 1.正确获得json数据
			final int code = json.getIntValue("code");
			// Only code 1 is treated as success; any other code leaves albumList and the paging
			// state unchanged.
			if(code == 1) {
				// 2.获得data节点数据
				json = json.getJSONObject("data");
				// 3.获得专辑datas节点数据
				final JSONArray albums = json.getJSONArray("datas");
				if(albums == null) {
					return;
				}
				// 4.提取专辑数据放入AlbumEntity中
				final int size = albums.size();
				if(size > 0) {
					JSONObject jsonObject;

					for(int i = 0; i < size; i++) {
						// 5.获取单个专辑
						jsonObject = albums.getJSONObject(i);

						final AlbumEntity album = new AlbumEntity();
						// 6.放入专辑ID
						album.id = jsonObject.getLongValue("id");
						// 7.放入专辑名称
						album.name = jsonObject.getString("name");
						// 8.放入专辑头像
						album.avatar = jsonObject.getString("headImg");
						// 9.放入专辑最后一期名称
						album.lastVideoTitle = jsonObject.getString("lastVideoTitle");
						// 10.获得showVideo节点数据
						final JSONObject showVideo = jsonObject.getJSONObject("showVideo");
						if(showVideo != null) {
							// 11.放入播放资源地址
							album.encodeVid = showVideo.getString("encodeVid");
							// 12.放入推荐视频名称
							album.title = showVideo.getString("title");
							// 13.放入推荐视频播放次数
							album.totalPv = showVideo.getLongValue("total_pv");
							// 14.放入推荐视频时长
							album.seconds = showVideo.getLongValue("seconds");
							// 15.放入推荐视频预览图
							album.logo = showVideo.getString("logo");
							// 16.放入专辑创建时间
							album.createTime = jsonObject.getLongValue("createtime");
						}
						// Albums are appended even when showVideo is missing; in that case
						// createTime is also left unset.
						albumList.add(album);
					}

					// Only the first successful response fills the grid; later pages only grow
					// albumList, and refreshHotAlbums shows them.
					if (firstLoad) {
						firstLoad = false;
						// 首次加载只显示前三个专辑
						int limit = 0;
						int albumCount = 0;
						while (albumCount < albumList.size()) {
							// hotOffset is set to 3 only when a fourth album exists; with exactly
							// three albums the loop ends first and hotOffset stays 0, so the next
							// change starts again from index 0.
							if (limit == 3) {
								hotOffset = 3;
								break;
							}

							albumAdapter.add(albumList.get(albumCount));
							++albumCount;
							++limit;
						}
						// 若关注列表为空，显示热门专辑
						if (collectionAdapter == null || collectionAdapter.getCount() == 0) {
							findViewById(R.id.layout_hot_collection).setVisibility(View.VISIBLE);
						}
						albumAdapter.notifyDataSetChanged();
					}
					// 获取当前页数
					final JSONObject paginator = json.getJSONObject("paginator");
					// The paginator is read only when the page held at least one album, so an
					// empty page leaves currentPage and pageTotal as they were.
					currentPage = paginator.getIntValue("page");
					pageTotal = paginator.getIntValue("total");
				}
			}
		}
	};

	/**
	 * 专辑加载失败处理
	 */
	private Response.ErrorListener albumErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Errors after the first load are ignored, so a grid that is already filled stays
			// visible.
			if (firstLoad) {
				firstLoad = false;
				// 若专辑获取失败，隐藏热门专辑控件
				findViewById(R.id.layout_hot_collection).setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 弹出菜单按钮点击事件
	 */
	private View.OnClickListener itemButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.tv_collection: {
				final CollectionItem item = (CollectionItem) v.getTag();
				// Everything up to the toast runs only when the DAO reports success; the popup is
				// dismissed in both cases.
				if (CollectionDao.removeAndNotify(item.entity.mId, item.entity.mType)) {
					//取消关注节目、专辑
					HashMap<String, String> eventMap = new HashMap<String, String>(2);
					// The analytics aid carries a "p" prefix for non-topic entries, for example
					// "p42", and the bare id for topics.
					if (item.entity.mType == VideoType.VideoTypeMode.主题.getValue()) {
						eventMap.put("aid", String.valueOf(item.entity.mId));
					} else {
						eventMap.put("aid", "p" + String.valueOf(item.entity.mId));
					}
					AnalyticsAgent.pageClick(CollectionAct.this, "abandon", "done_followed", null, null, null, eventMap);

					collectionAdapter.remove(item);
					collectionAdapter.notifyDataSetChanged();
					

					// A logged-in user gets a sync record saved with flag 1 and then pending
					// records synced; otherwise a delete request goes out with no listeners, so
					// its result is never checked.
					Platform platform = MeFragment.getLoggedPlatform();
					if(platform!=null){
						CollectionEntity entity = new CollectionEntity();
						entity.mId = item.entity.mId;
						entity.mType = item.entity.mType;
						CollectionSyncDao.save(entity,platform, 1);
					
						CollectionSyncDao.syncPending();
					}else{
						final String url = SokuApi.myLoveDeleteUrl(item.entity.mId, item.entity.mType);
						d req = new d(url, null, null, (byte) 0);
						RequestManager.getInstance().addToQueue(req);
					}
					// Removing the last row brings the hot section back, loading albums first if
					// none were fetched yet.
					if (collectionAdapter.getCount() == 0) {
						if(albumAdapter.getCount()>0){
							findViewById(R.id.layout_hot_collection).setVisibility(View.VISIBLE);
						}else{
							loadHotAlbums();
						}
					}

					showToast(R.string.toast_collection_remove_success);

				} else {
					showToast(R.string.toast_collection_remove_fail);
				}

				if (menuPopup != null) {
					menuPopup.dismiss();
					menuPopup = null;
				}
				break;
			}
			case R.id.tv_push: {
				// The item and the row's button holder come from the two keyed tags set when the
				// popup was built.
				final CollectionItem item = (CollectionItem) v.getTag(R.id.tag_first);
				final ViewGroup buttonHolder = (ViewGroup) v.getTag(R.id.tag_second);
				final CollectionEntity temp = item.entity;

				//修改数据库中的订阅更新信息
				temp.mPush = !temp.mPush;
				// The in-memory entity is flipped first and then persisted, so the row shows the
				// new push state on its next bind without a reload.
				CollectionDao.updateSetting(temp.mId, temp.mType, temp.mPush, temp.mAutoDownload);

				if (menuPopup != null) {
					menuPopup.dismiss();
					menuPopup = null;
				}

				// Turning reminders off also clears pending new items; the event is published with
				// this activity as requester, which sets needRefresh for the next onResume instead
				// of rebuilding now.
				if (!temp.mPush && item.newEntity != null && item.newEntity.newNum > 0) {
					item.newEntity.clearNewState();
					EventCenter.getInstance().publish("notification:collection", CollectionAct.this);
					//隐藏new标签
					final View collectionRemind = buttonHolder.findViewById(R.id.tv_collection_remind);
					collectionRemind.setVisibility(View.GONE);
				}
				
				Platform platform = MeFragment.getLoggedPlatform();
				if(platform!=null){
					// The entity is re-read from the DAO before it is saved with flag 0, and
					// nothing is synced when the read returns null.
					CollectionEntity entity = CollectionDao.getCollection(temp.mId, temp.mType);
					if(entity!=null){
						CollectionSyncDao.save(entity, platform, 0);
						CollectionSyncDao.syncPending();
					}
				}
				
				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * 点击关注列表条目，跳转到详情或播放页面
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final CollectionItem item = (CollectionItem) parent.getAdapter().getItem(position);
		// 底部按钮区域没有对应条目
		if (item == null) {
			return;
		}

		// Captured before clearNewState, so the count can still be passed to the detail page
		// below.
		int new_video_count=0;
		//处理点击
		if (item.newEntity != null && item.newEntity.newNum > 0) {
			//有新内容更新
			new_video_count = item.newEntity.newNum;
			item.newEntity.clearNewState();
			// Because this activity is the requester, notifyListener only sets needRefresh, so the
			// list is rebuilt when the user comes back.
			EventCenter.getInstance().publish("notification:collection", CollectionAct.this);

			//隐藏new标签
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.findViewById(R.id.tv_collection_remind).setVisibility(View.GONE);
				}
			}, 1000L);
		}

		//修改数据库中的更新时间
		CollectionDao.updateLastTime(item.entity.mId, item.entity.mType);

		// Analytics is sent only for non-topic entries; the remote siteId is used when it is
		// positive, and the entity's own siteId otherwise.
		if(item.entity.mType != VideoType.VideoTypeMode.主题.getValue()){//不是专辑
			HashMap<String, String> eventMap = new HashMap<String, String>(2);
			if(item.newEntity != null && item.newEntity.siteId > 0){
				eventMap.put("res", String.valueOf(item.newEntity.siteId));
			}else{
				eventMap.put("res", String.valueOf(item.entity.mSiteId));
			}
			AnalyticsAgent.pageClick(CollectionAct.this, "progplay", "done_followed", null, 
					"s1.done_followed.topics.2_" + item.entity.mId + "_" + (position + 1), null, eventMap);//统计时，postiion从0开始，故+1
		}

		// Routing: topics open the album detail page, and the show_new_video_count extra is added
		// only when push is on. Other entries go to a web page when the new video is off-site,
		// when the entity is marked outside or when the program is filtered, and to the in-app
		// player otherwise.
		if (item.entity.mType == VideoType.VideoTypeMode.主题.getValue()) {
			final Intent intent = new Intent(CollectionAct.this, AlbumDetailAct.class);
			if(item.entity.mPush){
				intent.putExtra("show_new_video_count", new_video_count);
			}
			intent.putExtra("video_group_id", item.entity.mId);
			intent.putExtra("video_group_name", item.entity.mName);
			intent.putExtra("video_group_avatar", item.entity.mImageUrl);
			if(getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("analytics_page") 
					&& getIntent().getExtras().getString("analytics_page").equals("done_followed1")){
				intent.putExtra("analytics_page", "left_find_topic3");
			}
			startActivity(intent);
		} else {
			// An off-site new video opens its own URL and site; the two later web-page branches
			// use the entity's stored site URL instead.
			if(item.newEntity != null && item.newEntity.newNum > 0 && item.newEntity.isOutSite){
				final Intent intent = new Intent(this, WebViewPlayActivity.class);
				intent.putExtra("url", item.newEntity.url);
				intent.putExtra("name",  item.entity.mName);
				intent.putExtra("programid",  item.entity.mId);
				intent.putExtra("siteid", item.newEntity.siteId);
				startActivity(intent);
			}else if (item.entity.mIsOutside) {//外部站点进入
				final Intent intent = new Intent(this, WebViewPlayActivity.class);
				intent.putExtra("url", item.entity.mSiteUrl);
				intent.putExtra("name", item.entity.mName);
				intent.putExtra("programid", item.entity.mId);
				intent.putExtra("siteid", item.entity.mSiteId);	
				startActivity(intent);	
			} else if(ProgramFilterManager.getInstance().isFiltered(item.entity.mType, item.entity.mId)){//已过滤节目
				final Intent intent = new Intent(this, WebViewPlayActivity.class);
				intent.putExtra("url", item.entity.mSiteUrl);
				intent.putExtra("name", item.entity.mName);
				intent.putExtra("programid", item.entity.mId);
				intent.putExtra("siteid", item.entity.mSiteId);
				startActivity(intent);
			}else {
				final Intent intent = new Intent(CollectionAct.this, SmallScreenAct.class);
				intent.putExtra("video_group_type", item.entity.mType);
				intent.putExtra("video_group_id", item.entity.mId);
				intent.putExtra("video_group_name", item.entity.mName);
				intent.putExtra("video_group_avatar", item.entity.mImageUrl);
				startActivity(intent);
			}
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Waits 200 ms after a download-finished broadcast, then reloads the download maps and
			// redraws the rows.
			int delayMillis = 200;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadDownloadStatus();
					if (collectionAdapter != null) {
						collectionAdapter.notifyDataSetChanged();
					}
				}
			}, delayMillis);
		}

	};

	/**
	 * 关注列表监听器
	 */
	private EventCenter.EventListener notifyListener = new EventCenter.EventListener() {
		@Override
		public void onEvent(final String eventCode, final Object requester) {
			// Rebuilds right away only while resumed and when the event came from somewhere else;
			// events sent by this activity, or received while it is paused, set needRefresh, and
			// onResume acts on the flag.
			if (isResumed && requester != CollectionAct.this) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshCollections();
					}
				});
			} else {
				// needRefresh is static, so the flag is shared by every instance of this activity
				// and by any other code that sets it.
				needRefresh = true;
			}
		}
	};

}
