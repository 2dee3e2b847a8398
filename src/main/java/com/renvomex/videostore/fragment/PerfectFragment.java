/*
 * Shows a daily recommendation feed in a pull-to-refresh list: today's items at the top, then
 * earlier days appended one at a time on load-more. onActivityCreated opens a SharedPreferences
 * cache of per-day JSON lists and schedules the first refresh. loadData shows cached items for
 * today, then requests fresh ones; dataListener puts new items ahead of cachedItems and rewrites
 * that day's cache. moreListener appends a date header and one day's items to loadedItems. Every
 * list change goes through the handler's MSG_UPDATE_LIST, which rebuilds items as cachedItems
 * followed by loadedItems; exposures and clicks are reported per item id.
 */
package com.renvomex.videostore.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.utils.AppEnv;
import com.renvomex.swiperefresh.view.RefreshLayout;
import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.adapter.PerfectAdapter;
import com.renvomex.videostore.db.PerfectBaoguangTable;
import com.renvomex.videostore.db.PerfectHciTable;
import com.renvomex.videostore.entity.RecommendItem;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.search.WebViewPlayActivity;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.ToastUtil;
import com.renvomex.videostore.utils.DateParser;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.StatsReporter;
import com.renvomex.videostore.view.SokuScollListView;
import com.youku.analytics.AnalyticsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 精品
 */
public final class PerfectFragment extends BaseVideoFragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, RefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	/**
	 * Single shared fragment, created on the first getInstance call and returned on every later
	 * call.
	 */
	private static PerfectFragment instance;

	public static PerfectFragment getInstance() {
		if (instance == null) {
			instance = new PerfectFragment();
		}
		return instance;
	}

	private static final String tag = "PerfectFragment";

	private SokuScollListView listView;

	private PerfectAdapter adapter;
	/**
	 * The list the adapter is built on; MSG_UPDATE_LIST clears and refills this same object
	 * instead of replacing it, so the adapter keeps seeing current contents.
	 */
	private List<RecommendItem> items;

	/** 当天推荐 */
	private List<RecommendItem> cachedItems;
	/** 已展开的历史推荐 */
	private List<RecommendItem> loadedItems;

	/**
	 * currentDate and currentDateKey start as the device date and are replaced by the server's
	 * curDate when it differs; previousDateKey is always the day before currentDate.
	 */
	private Date currentDate;
	private Date latestDate;// 列表中最早的日期
	private String currentDateKey;
	private String previousDateKey;

	/**
	 * Message codes handled by handler below; all list updates go through MSG_UPDATE_LIST.
	 */
	private final int MSG_UPDATE_LIST = 1;
	private final int MSG_CHECK_VISIBLE = 2;
	private final int MSG_REFRESH_DELAYED = 3;

	private int screenWidth;

	private HomeActivity homeActivity;

	private boolean viewCreated = false;
	/**
	 * Holds one JSON item array per date key, plus "k_dates" (the cached date keys) and
	 * "mClickTag" (recent click tags).
	 */
	private SharedPreferences cache;
	private SharedPreferences.Editor cacheEditor;
	/** 已缓存的日期 */
	private JSONArray dateKeys = null;
	/**
	 * Mirrors dateKeys for membership checks; both are kept in step in dataListener.
	 */
	private Set<String> dateSet = null;

	/**
	 * The vTagIds of the last ten clicked items, oldest first; sent with every request and
	 * persisted under "mClickTag".
	 */
	private JSONArray clickTags = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assumes the host activity is a HomeActivity; it is also used for the cache and for the
		// external-play intent.
		homeActivity = (HomeActivity) getActivity();

		View view = inflater.inflate(R.layout.frag_perfect, null);

		screenWidth = getResources().getDisplayMetrics().widthPixels;

		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		listView = (SokuScollListView) view.findViewById(R.id.swipe_listview);
		swipeRefresh.attachScrollView(listView);
		// The refresh header is 123 dp tall, converted to pixels for this screen; 69 is passed
		// unchanged as the other offset.
		int headViewHeight = CommonUtil.dpToPx(getActivity(), 123.0F);
		swipeRefresh.setRefreshOffsets(69, headViewHeight);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setFragment(this);
		listView.setRefreshLayout(swipeRefresh);
		listView.scrollCallback = selectionListener;
		// scheduleRefresh does nothing until this is set, so refreshes before the view exists are
		// dropped.
		viewCreated = true;

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 监听
		swipeRefresh.setOnRefreshListener(this);
		swipeRefresh.setLoadListener(this);
		// The refresh runs 500 ms later, so cache, dateKeys and the date keys assigned below are
		// in place before loadData reads them.
		scheduleRefresh();
		// 数据缓存
		cache = homeActivity.getSharedPreferences("index_perfect_cache",
				AppEnv.hasGingerbread() ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
		cacheEditor = cache.edit();
		// With no "k_dates" stored the parse yields null, which is replaced by an empty array
		// below.
		dateKeys = JSON.parseArray(cache.getString("k_dates", null));
		dateSet = new HashSet<String>();
		if (dateKeys == null) {
			dateKeys = new JSONArray();
		}
		if (dateKeys.size() > 0) {
			int size = dateKeys.size();
			for (int i = 0; i < size; i++) {
				dateSet.add(dateKeys.getString(i));
			}
		}
		// 点击标签
		clickTags = JSON.parseArray(cache.getString("mClickTag", null));
		// 今天
		currentDate = new Date();
		latestDate = currentDate;
		currentDateKey = DateParser.formatDate(currentDate, 1);
		// 前一天
		previousDateKey = DateParser.formatDate(DateParser.previousDay(currentDate), 1);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 延迟刷新
	 */
	public final void scheduleRefresh() {
		if (viewCreated) {
			handler.postDelayed(new Runnable() {
				public void run() {
					// Shows the refresh indicator, then loads with type 0, which loadData turns
					// into type 2 when today is already cached.
					swipeRefresh.setRefreshingNoAnimation(true);
					swipeRefresh.setRefreshing(true);
					// 刷新接口
					loadData(REQUEST_LOAD_DATA_REFRESH);
				}
			}, 500);
		}
	}

	@Override
	public void onDestroy() {
		// Drops pending list updates, visibility checks and the delayed refresh so none of them
		// touch the view after destruction.
		handler.removeCallbacksAndMessages(null);

		adapter = null;
		listView.setAdapter(null);

		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 刷新接口参数
	 */
	private static final int REQUEST_LOAD_DATA_REFRESH = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Posted so the visibility check runs after the list has finished laying out its final
			// positions.
			listView.post(new Runnable() {

				@Override
				public void run() {
					checkVisibleItems();
				}
			});
			break;
		default:
			break;
		}
	}

	/** 上报可见条目的曝光 */
	private void checkVisibleItems() {
		// Children are walked in step with adapter positions: i is the adapter position, j the
		// child index, lastPos is exclusive.
		int lastPos = listView.getFirstVisiblePosition() + listView.getChildCount();
		int listHeight = listView.getHeight();
		for (int i = listView.getFirstVisiblePosition(), j = 0; i < lastPos; i++, j++) {
			if (i < items.size()) {
				RecommendItem item = items.get(i);
				if (item != null && item.showType != 5) {
					// 判断可见
					View view = listView.getChildAt(j);
					int top = view.getTop();// 列表顶部
					int bottom = view.getBottom();// 列表底部
					int height = view.getHeight();// 控件高度
					// A row is skipped when more than a fifth of it is hidden. Example: height 200
					// and top -50 gives 250 > 200, so a quarter is hidden and it is skipped; top
					// -30 gives 150, so it is reported.
					if (top < 0 && top * -5 > height) {
						// 列表顶部遮挡的大于1/5
						continue;
					}
					if (bottom > listHeight && (bottom - listHeight) * 5 > height) {
						// 列表底部遮挡的大于1/5
						continue;
					}
					int isClicked = 0;
					String optId = String.valueOf(item.id);
					// The first exposure of an id stores it and reports 0; every later exposure of
					// that id reports 1.
					if (PerfectBaoguangTable.hasPerfectId(optId)) {
						isClicked = 1;
					} else {
						PerfectBaoguangTable.savePerfectId(optId);
						isClicked = 0;
					}
					// opType 1 is used for exposures here and 2 for clicks in onItemClick.
					reportItemEvent(item, 1, isClicked);
				}
			}
		}
	}

	private static void reportItemEvent(RecommendItem item, int opType, int isClicked) {
		StatsReporter.instance.sendSokuAppStats(opType, item.hobby, item.weight,
				String.valueOf(item.id), item.vTagId, item.dataSource, item.videoSource, item.sourceId,
				item.scene, isClicked, item.version, item.getDisplayType());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position is used directly as an index into items, the adapter's list.
		RecommendItem item = items.get(position);
		if (item != null) {
			int vTagId = item.vTagId;
			if (clickTags == null) {
				clickTags = new JSONArray();
			}
			// Keeps at most ten tags by dropping the oldest first: with ten stored, index 0 goes
			// and the new tag becomes the tenth.
			if (clickTags.size() >= 10) {
				clickTags.remove(0);
			}
			clickTags.add(vTagId);
			saveCache("mClickTag", clickTags.toString());
			// Date headers, showType 5, still add their tag and report a click, but start no
			// player.
			if (item.showType != 5) {
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("list", String.valueOf(item.getDisplayType()));
				hashMap.put("up", String.valueOf(item.playType));
				// With display type 2, vid "abc" and position 3, the event path is
				// "s1.selected.vlist2.1_abc_3".
				AnalyticsAgent.pageClick(getActivity(), "vlistplay", "selected", null, "s1.selected.vlist"
						+ item.getDisplayType() + ".1_" + item.vid + "_" + position, null, hashMap);
				// 1为视频，2为外部视频
				if (item.playType == 1) {
					// The three branches differ only in extras: 主题 passes group id and name, 无类型
					// passes only type and video id, any other category passes cateId as the group
					// type.
					if (item.cateId == VideoType.VideoTypeMode.主题.getValue()) {
						Intent intent = new Intent(getActivity(), SmallScreenAct.class);
						intent.putExtra("video_group_type", VideoType.VideoTypeMode.主题.getValue());
						intent.putExtra("video_group_id", item.showId);
						intent.putExtra("video_group_name", item.showName);
						intent.putExtra("video_id", item.vid);
						startActivity(intent);
					} else if (item.cateId == VideoType.VideoTypeMode.无类型.getValue()) {
						Intent intent = new Intent(getActivity(), SmallScreenAct.class);
						intent.putExtra("video_group_type", VideoType.VideoTypeMode.无类型.getValue());
						intent.putExtra("video_id", item.vid);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), SmallScreenAct.class);
						intent.putExtra("video_group_type", item.cateId);
						intent.putExtra("video_group_name", item.showName);
						intent.putExtra("video_group_id", item.showId);
						intent.putExtra("video_id", item.vid);
						startActivity(intent);
					}
				} else if (item.playType == 2) {
					Intent intent = new Intent(homeActivity, WebViewPlayActivity.class);
					intent.putExtra("url", item.playUrl);
					intent.putExtra("name", item.title);
					intent.putExtra("programid", 0);
					intent.putExtra("siteid", item.sourceId);
					startActivity(intent);
				}
			}

			// The click flag is 1 when this id was clicked before and 0 on its first click, which
			// also records it.
			boolean isClicked = PerfectHciTable.hasPerfectId(String.valueOf(item.id));
			if (!isClicked) {
				PerfectHciTable.savePerfectId(String.valueOf(item.id));
			}

			reportItemEvent(item, 2, (isClicked) ? 1 : 0);
			// Redraws the list 200 ms after the click is handled.
			handler.sendEmptyMessageDelayed(MSG_UPDATE_LIST, 200);
		} else {
			DebugLog.logError(tag, "~~~ 点击 position = " + position);
		}
	}

	public static String getPageName() {
		return "selected";
	}

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Rebuilds items as today's items followed by loaded history, so both sources always
			// appear in that order.
			case MSG_UPDATE_LIST: {
				if (listView == null) {
					return;
				}
				if (items == null) {
					items = new ArrayList<RecommendItem>();
				}
				items.clear();
				if (cachedItems != null && !cachedItems.isEmpty()) {
					items.addAll(cachedItems);
				}
				if (loadedItems != null && !loadedItems.isEmpty()) {
					items.addAll(loadedItems);
				}
				// On the first build the adapter is created and the rows visible at that moment
				// are reported with the same one-fifth rule as checkVisibleItems; later builds
				// only notify the adapter.
				if (adapter == null) {
					adapter = new PerfectAdapter(items, screenWidth);
					listView.setAdapter(adapter);
					// 上报首次可见
					int lastPos = listView.getFirstVisiblePosition() + listView.getChildCount();
					int listHeight = listView.getHeight();
					for (int i = listView.getFirstVisiblePosition(), j = 0; i < lastPos; i++, j++) {
						if (i < items.size()) {
							RecommendItem item = items.get(i);
							if (item != null && item.showType != 5) {
								// 判断可见
								View view = listView.getChildAt(j);
								int top = view.getTop();// 列表顶部
								int bottom = view.getBottom();// 列表底部
								int height = view.getHeight();// 控件高度
								if (top < 0 && top * -5 > height) {
									// 列表顶部遮挡的大于1/5
									continue;
								}
								if (bottom > listHeight && (bottom - listHeight) * 5 > height) {
									// 列表底部遮挡的大于1/5
									continue;
								}
								int isClicked = 0;
								String optId = String.valueOf(item.id);
								if (PerfectBaoguangTable.hasPerfectId(optId)) {
									isClicked = 1;
								} else {
									PerfectBaoguangTable.savePerfectId(optId);
									isClicked = 0;
								}
								reportItemEvent(item, 1, isClicked);
							}
						}
					}
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case MSG_CHECK_VISIBLE: {
				checkVisibleItems();
				break;
			}
			case MSG_REFRESH_DELAYED: {
				// When today has six or fewer items, including none, the previous day is fetched
				// automatically so the list isn't short.
				if (cachedItems == null || cachedItems.isEmpty() || cachedItems.size() <= 6) {
					loadNextPage();
				}
				break;
			}
			}
		}
	};
	private com.android.volley.Response.Listener<JSONObject> dataListener = new com.android.volley.Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// Only a response with code 1 and a data object is treated as success; anything else
			// shows a data error toast and stops the indicator.
			if ((response != null && response.containsKey("code") && response.containsKey("data") && response
					.getIntValue("code") == 1)) {
				JSONObject data = response.getJSONObject("data");
				String dateKey = data.getString("curDate");
				int scene = data.getIntValue("scene");
				int hobby = data.getIntValue("hobby");
				double weight = data.getDoubleValue("weight");
				String version = data.getString("version");
				// The server's date wins: if it differs from currentDateKey, the current date and
				// the previous-day key are recomputed from it.
				if (currentDate == null || !currentDateKey.equals(dateKey)) {
					currentDate = DateParser.parseDate(dateKey, 1);
					currentDateKey = dateKey;
					previousDateKey = DateParser.formatDate(DateParser.previousDay(currentDate), 1);
				}
				// latestDate only ever moves earlier here, so history already loaded is not
				// fetched again.
				if (latestDate == null || latestDate.after(currentDate)) {
					latestDate = currentDate;
				}

				List<RecommendItem> tempItems = new ArrayList<RecommendItem>();
				List<RecommendItem> itemList = parseItems(data.getJSONArray("itemList"), true, false);
				if (itemList != null && !itemList.isEmpty()) {
					for (RecommendItem recommendItem : itemList) {
						recommendItem.scene = scene;
						recommendItem.hobby = hobby;
						recommendItem.weight = weight;
						recommendItem.version = version;
					}
				}
				// New items go ahead of those already shown: cached [A, B] plus new [C] becomes
				// [C, A, B]. cachedItems is non-null here because loadData runs loadCachedTop
				// before sending the request.
				tempItems.addAll(itemList);
				tempItems.addAll(cachedItems);
				cachedItems.clear();
				cachedItems.addAll(tempItems);
				tempItems.clear();

				// The day's cache is rewritten as the new items followed by what was stored
				// before; duplicate ids from this join are dropped when it is read back, since
				// parseItems keeps the first occurrence.
				tempItems.addAll(itemList);
				if (cache.contains(dateKey)) {
					JSONArray jsonArray = JSON.parseArray(cache.getString(dateKey, null));
					tempItems.addAll(parseItems(jsonArray, true, false));
				}

				JSONArray item = new JSONArray();
				if (!tempItems.isEmpty()) {
					for (RecommendItem i : tempItems) {
						item.add(RecommendItem.toJson(i));
					}
				}
				// 缓存
				saveCache(dateKey, item.toString());
				if (!dateSet.contains(dateKey)) {
					dateSet.add(dateKey);
					dateKeys.add(dateKey);
					// At most two dates stay cached. The earliest by parsed date, not by position,
					// is removed along with its stored list: keys [d1, d2] plus d3 leaves the two
					// latest.
					while (dateKeys.size() > 2) {
						String oldestKey = dateKeys.getString(0);
						Date oldestDate = DateParser.parseDate(oldestKey, 1);
						int oldestIndex = 0;
						int size = dateKeys.size();
						for (int i = 1; i < size; i++) {
							String key = dateKeys.getString(i);
							Date date = DateParser.parseDate(key, 1);
							if (date.before(oldestDate)) {
								oldestKey = key;
								oldestDate = date;
								oldestIndex = i;
							}
						}
						dateKeys.remove(oldestIndex);
						dateSet.remove(oldestKey);
						if (AppEnv.hasGingerbread()) {
							cacheEditor.remove(oldestKey).apply();
						} else {
							cacheEditor.remove(oldestKey).commit();
						}
					}
					saveCache("k_dates", dateKeys.toString());
				}
				JSONArray.parseArray(cache.getString(dateKey, null));

				// The list is rebuilt first, then the indicator stops; exposure is checked 200 ms
				// later only if new items arrived, and 220 ms later the history auto-load check
				// runs.
				handler.sendEmptyMessage(MSG_UPDATE_LIST);
				hideRefreshing();

				if (!itemList.isEmpty()) {
					handler.sendEmptyMessageDelayed(MSG_CHECK_VISIBLE, 200);
				}
				handler.sendEmptyMessageDelayed(MSG_REFRESH_DELAYED, 220);
				// Scene 2 toasts only a non-zero count, scene 3 also says there is nothing new,
				// and other scenes show no toast.
				if (scene == 2) {
					if (!itemList.isEmpty()) {
						Toast.makeText(getActivity(), "为你推荐了" + itemList.size() + "个视频", Toast.LENGTH_SHORT).show();
					}
				} else if (scene == 3) {
					if (!itemList.isEmpty()) {
						Toast.makeText(getActivity(), "为你推荐了" + itemList.size() + "个视频", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "暂无新视频", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				ToastUtil.showToastRes(R.string.toast_network_data_error);
				hideRefreshing();
			}
		}
	};

	private com.android.volley.Response.ErrorListener dataErrorListener = new com.android.volley.Response.ErrorListener() {

		@Override
		public void onErrorResponse(com.android.volley.VolleyError error) {
			if (CommonUtil.isNetworkAvailable()) {
				ToastUtil.showToastRes(R.string.toast_network_instable);
			} else {
				ToastUtil.showToastRes(R.string.toast_network_unavailable);
			}
			// On failure, today's cached list is shown if nothing was shown yet.
			if (loadCachedTop()) {
				handler.sendEmptyMessage(MSG_UPDATE_LIST);
			}
			hideRefreshing();
		}
	};
	/**
	 * 加载下一页
	 */
	private com.android.volley.Response.Listener<JSONObject> moreListener = new com.android.volley.Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			if ((response != null && response.containsKey("code") && response.containsKey("data") && response
					.getIntValue("code") == 1)) {
				JSONObject data = response.getJSONObject("data");
				String dateKey = data.getString("curDate");
				// A date that fails to parse appends nothing, but the indicator is still stopped
				// at the end.
				Date date = DateParser.parseDate(dateKey, 1);
				int scene = data.getIntValue("scene");
				int hobby = data.getIntValue("hobby");
				double weight = data.getDoubleValue("weight");
				String version = data.getString("version");
				if (date != null) {
					JSONArray itemArray = data.getJSONArray("itemList");
					// latestDate moves to the returned date even when its list is empty, so the
					// next load-more asks for the day before and empty days are passed over.
					latestDate = date;
					if (itemArray != null && !itemArray.isEmpty()) {
						List<RecommendItem> itemList;
						// For the previous day, the response is merged with yesterday's cached
						// items whose pusTime starts with that date and whose id is not in the
						// response; the list is re-sorted by RecommendItem's natural order only if
						// something was added.
						if (dateKey.equals(previousDateKey)) {
							itemList = parseItems(itemArray, false, true);
							if (itemList != null && !itemList.isEmpty()) {
								for (RecommendItem recommendItem : itemList) {
									recommendItem.scene = scene;
									recommendItem.hobby = hobby;
									recommendItem.weight = weight;
									recommendItem.version = version;
								}
							}
							Set<Long> set = new HashSet<Long>();
							for (RecommendItem recommendItem : itemList) {
								set.add(recommendItem.id);
							}

							if (cache.contains(previousDateKey)) {
								List<RecommendItem> parseItems = parseItems(JSON.parseArray(cache.getString(
										previousDateKey, null)), false, true);
								if (parseItems != null && !parseItems.isEmpty()) {
									boolean changed = false;
									for (RecommendItem recommendItem : parseItems) {
										if (!set.contains(recommendItem.id) && !TextUtils.isEmpty(recommendItem.pusTime)) {
											if (recommendItem.pusTime.substring(0, 10).equals(previousDateKey)) {
												itemList.add(recommendItem);
												changed = true;
											}
										}
									}
									if (changed) {
										Collections.sort(itemList);
									}
								}
							}
						} else {
							// Other days are parsed in cleaned form: each item is renumbered from
							// 1 and given showType 1.
							itemList = parseItems(itemArray);
							if (itemList != null && !itemList.isEmpty()) {
								for (RecommendItem recommendItem : itemList) {
									recommendItem.scene = scene;
									recommendItem.hobby = hobby;
									recommendItem.weight = weight;
									recommendItem.version = version;
								}
							}
						}

						// Each appended day starts with a header row, so loadedItems reads header,
						// items, header, items in date order going back.
						loadedItems.add(createDateHeader(dateKey));
						loadedItems.addAll(itemList);

						handler.sendEmptyMessage(MSG_UPDATE_LIST);
					}
				}
			} else {
				ToastUtil.showToastRes(R.string.toast_network_data_error);
			}
			hideRefreshing();
		}
	};
	/** 加载下一页 */
	private com.android.volley.Response.ErrorListener moreErrorListener = new com.android.volley.Response.ErrorListener() {
		@Override
		public void onErrorResponse(com.android.volley.VolleyError error) {
			if (CommonUtil.isNetworkAvailable()) {
				ToastUtil.showToastRes(R.string.toast_network_instable);
			} else {
				ToastUtil.showToastRes(R.string.toast_network_unavailable);
			}
			hideRefreshing();
		}
	};
	/**
	 * Assigned in onCreateView and used by every method that shows or hides the refresh and load
	 * indicators.
	 */
	public SwipeRefreshLayout swipeRefresh;

	@Override
	public void onRefresh() {
		DebugLog.logError(tag, "GO TO : onRefresh");
		// Pull-to-refresh asks with type 3, sent unchanged when today is cached and as 1
		// otherwise.
		loadData(3);
	}

	@Override
	public void onLoad() {
		DebugLog.logError(tag, "GO TO : onLoad");
		loadNextPage();
	}

	private void hideRefreshing() {
		swipeRefresh.setRefreshing(false);
		swipeRefresh.setLoading(false);
	}

	/** 请求推荐列表数据 */
	private void loadData(int loadType) {
		// Cached items are shown before the network call. The "show" event is tracked once:
		// immediately if cache was shown, otherwise after the request is queued, and not at all
		// when offline with no cache.
		boolean cachedShown = loadCachedTop();
		if (cachedShown) {
			handler.sendEmptyMessage(MSG_UPDATE_LIST);
			// 统计加载
			AnalyticsAgent.trackCustomEvent(getActivity(), "show", "selected", null, null);
		}
		if (CommonUtil.isNetworkAvailable()) {
			// 当天无缓存为1, 传入值不大于0时为2, 否则沿用传入值
			int currType = loadType;
			String dateString = currentDateKey;
			if (!cache.contains(dateString)) {
				currType = 1;
			} else {
				if (loadType <= 0) {
					currType = 2;
				}
			}

			// The date argument is null for the top list; the response goes to dataListener and
			// failures to dataErrorListener.
			com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.headlineUrl(null,
					currType, getShareUserId(), getClickTagsString()), dataListener, dataErrorListener, (byte) 0);
			RequestManager.getInstance().addToQueue(request);
			// 统计加载
			if (!cachedShown) {
				AnalyticsAgent.trackCustomEvent(getActivity(), "show", "selected", null, null);
			}
		} else {
			ToastUtil.showToastRes(R.string.toast_network_unavailable);
			hideRefreshing();
		}
	}

	private void loadNextPage() {
		if (loadedItems == null) {
			loadedItems = new ArrayList<RecommendItem>();
		}
		if (CommonUtil.isNetworkAvailable()) {
			if (latestDate != null) {
				// Online, the request is for the day before the earliest loaded date, with type 0;
				// the early return leaves the indicator for moreListener or moreErrorListener to
				// stop.
				String dateKey = DateParser.formatDate(DateParser.previousDay(latestDate), 1);

				com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.headlineUrl(dateKey,
						0, getShareUserId(), getClickTagsString()), moreListener, moreErrorListener, (byte) 0);
				RequestManager.getInstance().addToQueue(request);
				return;
			} else {
				ToastUtil.showToastRes(R.string.toast_network_data_error);
			}
		} else {
			ToastUtil.showToastRes(R.string.toast_network_unavailable);

			boolean changed = false;
			String dateKey = DateParser.formatDate(latestDate, 1);
			// Offline, yesterday is appended from cache only while the list still ends at today;
			// moving latestDate afterwards stops the same day being appended twice.
			if (cache.contains(previousDateKey) && dateKey.equals(currentDateKey)) {
				JSONArray jsonArray = JSON.parseArray(cache.getString(previousDateKey, null));
				loadedItems.add(createDateHeader(previousDateKey));
				loadedItems.addAll(parseItems(jsonArray, false, true));
				changed = true;
			}
			if (changed) {
				latestDate = DateParser.parseDate(previousDateKey, 1);
				handler.sendEmptyMessage(MSG_UPDATE_LIST);
			}
		}
		hideRefreshing();
	}

	/**
	 * Fills cachedItems from today's cache only when it is empty, so repeated refreshes do not
	 * duplicate rows; returns true only when it loaded something.
	 */
	private boolean loadCachedTop() {
		boolean changed = false;
		if (cachedItems == null) {
			cachedItems = new ArrayList<RecommendItem>();
		}
		if (cachedItems.isEmpty() && cache.contains(currentDateKey)) {
			JSONArray jsonArray = JSON.parseArray(cache.getString(currentDateKey, null));
			cachedItems.addAll(parseItems(jsonArray, true, false));
			changed = true;
		}

		return changed;
	}

	/**
	 * Cleaned, pinned parse: ranks are renumbered and each kept item gets showType 1.
	 */
	private static List<RecommendItem> parseItems(JSONArray array) {
		return parseItems(array, true, false, false);
	}

	/**
	 * Uncleaned parse: showType and rank stay as stored; the flags only set isPinned and
	 * isFeatured.
	 */
	private static List<RecommendItem> parseItems(JSONArray array, boolean cached, boolean showScrollTip) {
		return parseItems(array, false, cached, showScrollTip);
	}

	/**
	 * Keeps the first occurrence of each id and drops items whose showType is 0. When cleaned,
	 * kept items are renumbered from 1 and forced to ranked view type 1. For ids [7, 7, 9] with 9
	 * having showType 0, the result is a single item, id 7, with rank 1.
	 */
	private static List<RecommendItem> parseItems(JSONArray array, boolean cleaned, boolean cached, boolean showScrollTip) {
		// Dropped items with showType 0 are not added to filter, so for ids [9 with showType 0, 9
		// with showType 2] the second one is kept.
		List<Long> filter = new LinkedList<Long>();
		List<RecommendItem> list = new ArrayList<RecommendItem>();
		if (array != null && !array.isEmpty()) {
			RecommendItem item;
			boolean same;
			int pos = 0;
			for (int i = 0, len = array.size(); i < len; i++) {
				item = RecommendItem.fromJson(array.getJSONObject(i));
				same = false;
				for (long id : filter) {
					if (id == item.id) {
						same = true;
						break;
					}
				}
				if (!same) {
					item.isPinned = cached;
					item.isFeatured = showScrollTip;
					if (item.showType != 0) {
						if (cleaned) {
							pos++;
							item.rank = pos;
							item.showType = 1;
							item.enabled = true;
						}
						list.add(item);
						filter.add(item.id);
					}
				}
			}
		}
		return list;
	}

	/**
	 * A header row for one day; showType 5 keeps it out of exposure reports and playback.
	 */
	private static RecommendItem createDateHeader(String dateKey) {
		RecommendItem item = new RecommendItem();
		item.showType = 5;
		item.dateTitle = dateKey;
		return item;
	}

	private static String getShareUserId() {
		Platform lp = MeFragment.getLoggedPlatform();
		// Yields "<platform id>_<user id>" when a logged platform is returned, and an empty string
		// otherwise.
		return (lp != null ? lp.getId() + "_" + lp.getDb().getUserId() : "");
	}

	private String getClickTagsString() {
		// The tags as JSON array text, or an empty string before any tag exists.
		return (clickTags != null ? clickTags.toString() : "");
	}

	private void saveCache(String key, String value) {
		// apply writes to disk asynchronously and is used where available; commit writes
		// synchronously on older platforms.
		if (AppEnv.hasGingerbread()) {
			cacheEditor.putString(key, value).apply();
		} else {
			cacheEditor.putString(key, value).commit();
		}
	}

}
