/*
 * Shows the finished downloads reported by DownloadManager as a list, with a drop-down filter by
 * video group and an edit mode for selecting and deleting items. Loading and redisplay all happen
 * in the handler's message: it reads and sorts the downloads, groups them, rebuilds the filter
 * entries and feeds the list adapter. onCreateView posts the first such message after 120 ms, and
 * scheduleRefresh and deletion post later ones. The active filter is held in selectedGroupId and
 * selectedCateId, where both must be at least 0 for a filter to apply. While normalMode is false,
 * taps toggle check marks instead of starting playback.
 */
package com.renvomex.videostore.fragment.download;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.AlbumDetailAct;
import com.renvomex.videostore.act.CollectionAct;
import com.renvomex.videostore.act.DownloadAct;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.adapter.DownloadSelectAdapter;
import com.renvomex.videostore.adapter.DownloadedListAdapter;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.search.VideoMode;
import com.renvomex.videostore.service.download.DownloadGroup;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.view.DropDownPopup;
import com.youku.analytics.AnalyticsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public final class DownloadedFragment extends EmptyDownloadFragment implements View.OnClickListener {
	private RelativeLayout topToolBar;
	Button editButton;
	private RelativeLayout editBar;
	private Button selectAllButton;
	private Button deleteButton;
	private ListView listView;
	/**
	 * Every finished download, rebuilt on each refresh; it is shown whenever no group filter
	 * applies.
	 */
	private ArrayList<DownloadInfo> downloadList;
	private DownloadedListAdapter listAdapter = null;
	/**
	 * Both sizes are set in onCreateView and handed to the list adapter when it is first created.
	 */
	private int itemWidth;
	private int itemHeight;
	private boolean normalMode = true;
	private RelativeLayout emptyView = null;
	/**
	 * Maps each group to its downloads in sorted order. Lookups elsewhere build a new
	 * DownloadGroup with only groupId and cateId set.
	 */
	private Map<DownloadGroup, ArrayList<DownloadInfo>> groupedDownloads;
	public static boolean sFirstShow = false;

	/**
	 * Any message runs a full refresh whatever its what value, so several posts simply reload
	 * several times.
	 */
	private Handler handler = new Handler() {
		public final void handleMessage(Message msg) {
			if (listView != null) {
				// The empty view is attached once, on the first refresh after the views exist.
				if (listView.getEmptyView() == null)
					listView.setEmptyView(emptyView);

				loadGroups();
				setTopToolBarVisible(hasItems());

				// A pending selection is applied once and then cleared. If no group of that id and
				// category exists after loading, the filter is reset instead.
				if (pendingGroupId >= 0 && pendingCateId >= 0) {
					selectedGroupId = pendingGroupId;
					selectedCateId = pendingCateId;
					pendingGroupId = -1;
					pendingCateId = -1;
					DownloadGroup group = new DownloadGroup();
					group.groupId = selectedGroupId;
					group.cateId = selectedCateId;
					if (groupNames.get(group) != null) {
						filterButton.setText(groupNames.get(group));
					} else {
						resetFilter();
					}
				}

				// The "all" entry is prepended only while a filter is active, so the user has a
				// way to clear it. The same steps run whether or not the adapter already exists.
				if (filterAdapter==null) {
					if (selectedGroupId>=0 && selectedCateId>=0) {
						prependAllGroup();
					}
					updateFilterHeight();
					filterAdapter = new DownloadSelectAdapter(groups);
					filterListView.setAdapter(filterAdapter);
				} else {
					if (selectedGroupId>=0 && selectedCateId>=0) {
						prependAllGroup();
					}
					updateFilterHeight();
					filterAdapter.setItems(groups);
					filterAdapter.notifyDataSetChanged();
				}

				// If the selected group no longer exists, for example after all its items were
				// deleted, the filter is reset and the full list is shown.
				ArrayList<DownloadInfo> dispList = downloadList;
				if (selectedGroupId >= 0 && selectedCateId >= 0) {
					DownloadGroup group = new DownloadGroup();
					group.groupId = selectedGroupId;
					group.cateId = selectedCateId;
					dispList = groupedDownloads.get(group);
					if (dispList == null) {
						resetFilter();
						dispList = downloadList;
					}
				}
				// The adapter is created once; later refreshes pass the current edit state so edit
				// mode survives a reload.
				if (listAdapter == null) {
					listAdapter = new DownloadedListAdapter(downloadAct, dispList, listView, selectAllButton, deleteButton, itemWidth, itemHeight);
					listView.setAdapter(listAdapter);
				} else {
					listAdapter.setData(dispList, !normalMode);
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	/**
	 * Caches the last visible row count so that updateFilterHeight skips relayout when nothing
	 * changed; -1 forces the first layout.
	 */
	private int lastGroupCount = -1;
	/**
	 * Caps the filter popup at 6 rows; more groups scroll inside it.
	 */
	private int maxVisibleGroups = 6;

	private Map<DownloadGroup, String> groupNames;
	private ArrayList<DownloadGroup> groups;
	private DropDownPopup filterPopup = null;
	private RelativeLayout filterContainer;
	private ListView filterListView;
	private DownloadSelectAdapter filterAdapter = null;
	private long selectedGroupId = -1;
	private int selectedCateId = -1;
	/**
	 * Set from outside through setPendingSelection and consumed by the next handler run.
	 */
	private long pendingGroupId = -1;
	private int pendingCateId = -1;
	Button filterButton;

	DownloadAct downloadAct;
	View separatorView;

	/**
	 * Removes the "all" entry, but only when it sits at index 0.
	 */
	private void removeAllGroupIfFirst() {
		if (groups==null || groups.isEmpty()) {
			return;
		}
		DownloadGroup group = groups.get(0);
		if (DownloadedFragment.createAllGroup().equals(group)) {
			groups.remove(0);
		}
	}

	/**
	 * Clears the filter and shows every download again, keeping the current edit state.
	 */
	private void resetAndRefreshList() {
		resetFilter();
		listAdapter.setData(downloadList, !normalMode);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Position 0 is the header spacer added in onCreateView, so list index = position - 1; a tap
	 * at position 3 selects item 2.
	 */
	private final class DownloadItemClickListener implements AdapterView.OnItemClickListener {
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(position == 0){
				//inflate时候的空布局点击
			}else{
				position -= 1;
				ArrayList<DownloadInfo> dispList = downloadList;
				if (selectedGroupId >= 0 && selectedCateId >= 0) {
					DownloadGroup group = new DownloadGroup();
					group.groupId = selectedGroupId;
					group.cateId = selectedCateId;
					dispList = groupedDownloads.get(group);
				}
				// Skips taps past the data, such as on the footer spacer.
				if (dispList.size() - 1 >= position) {
					if (!normalMode) {
						listAdapter.toggleItem(position);
					}
					if (normalMode && hasCurrentItems()) {
						DownloadInfo downloadInfo = null;
						if (selectedGroupId >= 0 && selectedCateId >= 0) {
							DownloadGroup group = new DownloadGroup();
							group.groupId = selectedGroupId;
							group.cateId = selectedCateId;
							downloadInfo = groupedDownloads.get(group).get(position);
						} else {
							downloadInfo = dispList.get(position);
						}
						
						Intent i = new Intent(SokuApp.appContext, SmallScreenAct.class);
						i.putExtra("video_id", downloadInfo.videoid);
						i.putExtra("video_group_id", downloadInfo.videoGroupId);
						i.putExtra("video_group_type", downloadInfo.cateId);
						i.putExtra("video_group_name", downloadInfo.videoGroupName);
						
						// Picks the resume point: 0 if never played, and -1 if nearly finished.
						// For 1200 s or less, nearly finished means past 90%, so seconds 600 with
						// playTime 560 gives -1 because 560 > 540. For longer videos it means
						// within the last 60 s, so 3000 with 2950 gives -1. Otherwise playTime is
						// used.
						if (downloadInfo.playTime == 0)
							i.putExtra("point", 0);
						else if (downloadInfo.seconds <= 1200 && downloadInfo.playTime > downloadInfo.seconds * 0.9)
							i.putExtra("point", -1);
						else if (downloadInfo.seconds > 1200 && downloadInfo.playTime > (downloadInfo.seconds - 60))
							i.putExtra("point", -1);
						else
							i.putExtra("point", downloadInfo.playTime);

						// Items without a category also carry a VideoMode built from their id,
						// title, image and duration.
						if (VideoType.VideoTypeMode.无类型.getValue() == downloadInfo.cateId) {
							VideoMode mode = new VideoMode();
							mode.setEncodeVid(downloadInfo.videoid);
							mode.setTitle(downloadInfo.title);
							mode.setLogo(downloadInfo.imgUrl);
							mode.setSeconds(String.valueOf(downloadInfo.seconds));
							i.putExtra("videomode", mode);
						}
						startActivity(i);
						
						// The tag names the category, the group id (omitted for uncategorized
						// items), the video id and the 1-based row position.
						StringBuilder analyticsSpma = new StringBuilder();
						if (VideoType.VideoTypeMode.主题.getValue() == downloadInfo.cateId) {
							analyticsSpma.append("s1.done_down_worked.vlist_topic").append(downloadInfo.videoGroupId).append(".1_").append(downloadInfo.videoid).append("_").append(position+1);
						} else if (VideoType.VideoTypeMode.无类型.getValue() == downloadInfo.cateId) {
							analyticsSpma.append("s1.done_down_worked.vlist_ugc").append(".1_").append(downloadInfo.videoid).append("_").append(position+1);
						} else {
							analyticsSpma.append("s1.done_down_worked.vlist_prog").append(downloadInfo.videoGroupId).append(".1_").append(downloadInfo.videoid).append("_").append(position+1);
						}
						AnalyticsAgent.pageClick(downloadAct,"vlistplay","done_down_worked",null,analyticsSpma.toString(),null,null);
					}
				}
			}
		}
	}

	/**
	 * The top bar and its divider line are shown or hidden together.
	 */
	private void setTopToolBarVisible(boolean visible) {
		if (visible) {
			topToolBar.setVisibility(View.VISIBLE);
			topToolBarLine.setVisibility(View.VISIBLE);
		} else {
			topToolBar.setVisibility(View.GONE);
			topToolBarLine.setVisibility(View.GONE);
		}
	}

	private View topToolBarLine;

	/**
	 * Rebuilds downloadList, groupedDownloads, groups and groupNames from scratch. Uncategorized
	 * items fall into one group with id 0 named "其它". Groups keep the order in which they first
	 * appear in the sorted list, and the uncategorized group is moved to the end.
	 */
	private void loadGroups() {
		ArrayList<DownloadInfo> result = new ArrayList<DownloadInfo>();
		Map<String, DownloadInfo> downloadMap = DownloadManager.getInstance().getDownloadedData();
		if (downloadMap != null) {
			for (DownloadInfo downloadInfo_ : downloadMap.values()) {
				result.add(downloadInfo_);
			}
			// Sets the shared static sort mode before sorting, so it applies to this sort.
			DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.缓存完成时间倒序;
			Collections.sort(result);
		}
		downloadList = result;
		groupedDownloads = new HashMap<DownloadGroup, ArrayList<DownloadInfo>>();
		groups = new ArrayList<DownloadGroup>();
		ArrayList<DownloadGroup> tmpGroups = new ArrayList<DownloadGroup>();
		groupNames = new HashMap<DownloadGroup, String>();
		// With no downloads, the list and maps are left empty, never null.
		if (downloadList == null || downloadList.isEmpty()) {
			return;
		}

		for (DownloadInfo downloadInfo : downloadList) {
			DownloadGroup group = new DownloadGroup();
			group.groupId = downloadInfo.videoGroupId;
			group.groupName = downloadInfo.videoGroupName;
			group.cateId = downloadInfo.cateId;
			if (downloadInfo.cateId == VideoType.VideoTypeMode.无类型.getValue()) {
				group.groupId = 0;
				group.groupName = "其它";
			}
			// A new group is created only the first time its key is met, so tmpGroups holds each
			// group once.
			if (groupedDownloads.get(group) == null) {
				groupedDownloads.put(group, new ArrayList<DownloadInfo>());
				tmpGroups.add(group);
			}
			ArrayList<DownloadInfo> infos = groupedDownloads.get(group);
			infos.add(downloadInfo);
			groupNames.put(group, group.groupName);
		}
		DownloadGroup groupUncategory = null;
		for (DownloadGroup group : tmpGroups) { // 按info的顺序生成的group进行排序
			ArrayList<DownloadInfo> infos = groupedDownloads.get(group);
			if (infos != null) {
				// The count is filled in only after all items are grouped.
				group.count = infos.size();
			}
			if (group.cateId == VideoType.VideoTypeMode.无类型.getValue()) {
				groupUncategory = group;
			} else {
				groups.add(group);
			}
		}
		if (groupUncategory != null) {
			groups.add(groupUncategory);
		}
	}

	/**
	 * Height is min(group count, 6) rows of 40 dp each; 9 groups gives 6 × 40 = 240 dp. If the
	 * count is unchanged, nothing is done.
	 */
	private void updateFilterHeight() {
		int n = groups!=null?groups.size():0;
		if (n>maxVisibleGroups) {
			n = maxVisibleGroups;
		}
		if (lastGroupCount == n) {
			return;
		}
		lastGroupCount = n;

		RelativeLayout.LayoutParams filterLayoutParams = (RelativeLayout.LayoutParams) filterContainer.getLayoutParams();
		if (filterLayoutParams != null) {
			RelativeLayout.LayoutParams params = filterLayoutParams;
			params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			params.height = n * CommonUtil.dpToPx(SokuApp.appContext, 40);
		} else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, n * CommonUtil.dpToPx(SokuApp.appContext, 40));
			filterContainer.setLayoutParams(params);
		}

	}

	/**
	 * Builds the "全部" sentinel with groupId -1 and count -1. The code recognises it by equals
	 * against the first entry of groups.
	 */
	private static DownloadGroup createAllGroup() {
		DownloadGroup allGroup = new DownloadGroup();
		allGroup.groupId = -1;
		allGroup.groupName = "全部";
		allGroup.count = -1;
		return allGroup;
	}

	/**
	 * Does nothing when groups is empty or already starts with the "all" entry. Otherwise it
	 * builds a new list with the entry first and assigns it to groups.
	 */
	private void prependAllGroup() {
		if (groups==null || groups.isEmpty()) {
			return;
		}
		DownloadGroup group = groups.get(0);
		DownloadGroup allGroup = DownloadedFragment.createAllGroup();
		if (allGroup.equals(group)) {
			return;
		}
		ArrayList<DownloadGroup> newGroups = new ArrayList<DownloadGroup>();
		newGroups.add(allGroup);
		newGroups.addAll(groups);
		groups = newGroups;
	}

	/**
	 * Positions index straight into groups, which must match what the filter adapter currently
	 * shows.
	 */
	private final class FilterItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (filterPopup != null && filterPopup.isShowing()) {
				filterPopup.dismiss();
			}

			DownloadGroup group = groups.get(position);
			DownloadGroup allGroup = createAllGroup();
			// Choosing "all" drops that entry, shrinks the popup and shows the full list.
			if (allGroup.equals(group)) {
				removeAllGroupIfFirst();
				updateFilterHeight();
				filterAdapter.setItems(groups);
				filterAdapter.notifyDataSetChanged();

				resetAndRefreshList();
				return;
			}
			// Choosing a group stores its ids, puts "all" at the top, shows that group's items and
			// writes its name on the filter button.
			selectedGroupId = group.groupId;
			selectedCateId = group.cateId;
			
			prependAllGroup();
			updateFilterHeight();
			filterAdapter.setItems(groups);
			filterAdapter.notifyDataSetChanged();

			ArrayList<DownloadGroup> selectedGroups = new ArrayList<DownloadGroup>();
			selectedGroups.add(group);

			listAdapter.setData(groupedDownloads.get(group), !normalMode);
			listAdapter.notifyDataSetChanged();
			filterButton.setText(group.groupName);
		}
	}

	@Override
	public void onPause() {
		// Leaving the screen always drops edit mode, so the fragment comes back in browsing mode.
		exitEdit();
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Drops pending refresh messages and delayed runnables so they cannot touch views after
		// destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		downloadAct = (DownloadAct) getActivity();
		// Each item is a third of the screen wide at a 16:9 ratio. For a 1080 px screen that is
		// 360 × 202 px, since 3240 / 16 is truncated.
		this.itemWidth = getResources().getDisplayMetrics().widthPixels / 3;
		this.itemHeight = this.itemWidth * 9 / 16;

		View view = inflater.inflate(R.layout.frag_download_ed, container, false);
		topToolBar = (RelativeLayout) view.findViewById(R.id.rl_downloaded_top_tool_bar_prt);
		topToolBarLine = view.findViewById(R.id.rl_downloaded_top_tool_bar_line);
		filterButton = (Button) view.findViewById(R.id.tv_downloaded_top_select);
		filterButton.setOnClickListener(this);
		separatorView = view.findViewById(R.id.rl_downloaded_top_fengex);
		editButton = (Button) view.findViewById(R.id.btn_downloaded_top_edit);
		editButton.setOnClickListener(this);
		editBar = (RelativeLayout) view.findViewById(R.id.layout_downloaded_editbar_prt);
		selectAllButton = (Button) view.findViewById(R.id.bt_downloaded_selall);
		selectAllButton.setOnClickListener(this);
		deleteButton = (Button) view.findViewById(R.id.bt_downloaded_delete);
		deleteButton.setOnClickListener(this);
		listView = (ListView) view.findViewById(R.id.lv_downloaded);
		emptyView = (RelativeLayout) view.findViewById(R.id.rl_downloaded_empty);
		// Because of this header, list positions are offset by one, as handled in
		// DownloadItemClickListener.
		listView.addHeaderView(CommonUtil.createSpacerLayout(0.5f));
		listView.addFooterView(CommonUtil.createSpacerLayout(51.5f));
		listView.setOnItemClickListener(new DownloadItemClickListener());

		View v = LayoutInflater.from(downloadAct).inflate(R.layout.view_download_ed_select, null);
		filterContainer = (RelativeLayout) v.findViewById(R.id.ll_download_ed_select);
		filterListView = (ListView) v.findViewById(R.id.lv_download_ed_select);
		filterListView.setOnItemClickListener(new FilterItemClickListener());
		// While the popup is open, the edit button and separator are hidden and the arrow points
		// up; on dismissal they come back and the arrow points down.
		filterPopup = new DropDownPopup(new DropDownPopup.DropDownCallback() {
			@Override
			public void onShown() {
				editButton.setVisibility(View.INVISIBLE);
				separatorView.setVisibility(View.INVISIBLE);
				Drawable arrowUp = getResources().getDrawable(R.drawable.xiazai_shouqi);
				arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
				filterButton.setCompoundDrawables(null, null, arrowUp, null);
			}

			@Override
			public void onDismissed() {
				editButton.setVisibility(View.VISIBLE);
				separatorView.setVisibility(View.VISIBLE);
				Drawable arrowDown = getResources().getDrawable(R.drawable.xiazai_xiala);
				arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
				filterButton.setCompoundDrawables(null, null, arrowDown, null);
			}
		}, v);

		Drawable d = downloadAct.getResources().getDrawable(android.R.color.transparent);
		filterPopup.setBackgroundDrawable(d);
		filterPopup.setOutsideTouchable(true);
		filterPopup.setTouchable(true);
		filterPopup.setFocusable(true);

		// The first load is delayed 120 ms after the view is created.
		handler.sendEmptyMessageDelayed(0, 120);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if(null != bundle && bundle.containsKey("analytics_page")){
			AnalyticsAgent.trackCustomEvent(downloadAct, "workedshow", bundle.getString("analytics_page"),null,null);
		}
	}

	public final void scheduleRefresh() {
		handler.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Takes effect only if both values are at least 0 when the next refresh runs.
	 */
	public final void setPendingSelection(long groupId, int cateId) {
		pendingGroupId = groupId;
		pendingCateId = cateId;
	}

	@Override
	public boolean hasContent() {
		return hasItems();
	}

	public final boolean isEditing() {
		return !normalMode;
	}

	/**
	 * Does nothing if the fragment is not in edit mode.
	 */
	public final void exitEdit() {
		if (!normalMode) {
			switchEditMode(false);
		}
	}

	private boolean hasItems() {
		return (downloadList != null && !downloadList.isEmpty());
	}

	/**
	 * False when the selected group has no entry in groupedDownloads.
	 */
	private boolean hasCurrentItems() {
		ArrayList<DownloadInfo> dispList = downloadList;
		if (selectedGroupId >= 0 && selectedCateId >= 0) {
			DownloadGroup group = new DownloadGroup();
			group.groupId = selectedGroupId;
			group.cateId = selectedCateId;
			dispList = groupedDownloads.get(group);
		}
		return (dispList != null && !dispList.isEmpty());
	}

	/**
	 * Acts only in edit mode: it returns to normal mode and restores the buttons and space
	 * display, but does not call the adapter. The next refresh passes the new mode to setData.
	 */
	public final void enterEdit() {
		if (!normalMode) {
			normalMode = true;
			editButton.setText("编辑");
			setEditBarVisible(false);
			setFilterButtonVisible(true);
			downloadAct.setSpaceVisible(true);
		}
	}

	/**
	 * Labels are reset every time, so no stale "取消全选" remains.
	 */
	private void setEditBarVisible(boolean visible) {
		selectAllButton.setText("全选");
		deleteButton.setText("删除");
		if (visible)
			editBar.setVisibility(View.VISIBLE);
		else
			editBar.setVisibility(View.GONE);
	}

	private void setFilterButtonVisible(boolean visible) {
		if (visible) {
			filterButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the toolbar.
			filterButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_downloaded_top_select:
			if (!filterPopup.isShowing()) {
				filterPopup.showAsDropDown(filterButton);
			}
			break;
		case R.id.btn_downloaded_top_edit:
			// Passing normalMode toggles the mode: normal enters edit, and edit leaves it.
			switchEditMode(normalMode);
			break;
		case R.id.bt_downloaded_selall: {
			// Flips between all and none. Checks are written by index for every row of the
			// displayed list, filtered or not.
			final boolean allSelected = listAdapter.isAllSelected();
			if (allSelected)
				selectAllButton.setText("全选");
			else
				selectAllButton.setText("取消全选");

			listAdapter.setAllSelected(!allSelected);
			ArrayList<DownloadInfo> dispList = downloadList;
			if (selectedGroupId >= 0 && selectedCateId >= 0) {
				DownloadGroup group = new DownloadGroup();
				group.groupId = selectedGroupId;
				group.cateId = selectedCateId;
				dispList = groupedDownloads.get(group);
			}
			int len = dispList.size();
			for (int i = 0; i < len; i++) {
				listAdapter.getCheckedMap().put(i, !allSelected);
			}
			listAdapter.updateSelectionButtons();
			listAdapter.notifyDataSetChanged();
			break;
		}
		// Deletes each checked item of the displayed list through DownloadManager, matching
		// check-map indices to list positions.
		case R.id.bt_downloaded_delete: {
			boolean deleted = false;
			List<DownloadInfo> deletedList = new ArrayList<DownloadInfo>();
			if (hasCurrentItems()) {
				ArrayList<DownloadInfo> dispList = downloadList;
				if (selectedGroupId >= 0 && selectedCateId >= 0) {
					DownloadGroup group = new DownloadGroup();
					group.groupId = selectedGroupId;
					group.cateId = selectedCateId;
					dispList = groupedDownloads.get(group);
				}
				Map<Integer, Boolean> selectMap = listAdapter.getCheckedMap();
				DebugLog.logError("xiaoyu","select.size()=="+selectMap.size());
				if (selectMap != null) {
					int len = dispList.size();
					for (int i = 0; i < len; i++) {
						if (selectMap.get(i)) {
							DownloadInfo downloadInfo = dispList.get(i);
							if (downloadInfo != null) {
								DownloadManager.getInstance().deleteDownloaded(downloadInfo);
								deletedList.add(downloadInfo);
								deleted = true;
							}
						}
					}
				}
				// If every item was selected, the filter is reset so the next refresh shows the
				// whole remaining list.
				if (listAdapter.isAllSelected()) { // 筛选全部，重置筛选并全部删除
					resetFilter();
				}
			}
			// After any deletion, other screens are flagged to refresh. Three steps are then
			// queued: leave edit mode at 100 ms, reload at 120 ms and update the storage display
			// at 200 ms.
			if (deleted) {
				CollectionAct.needRefresh = true;
				MeFragment.downloadDirty = true;
				AlbumDetailAct.needRefreshOnResume = true;
				SmallScreenAct.needRefresh = true;
				handler.postDelayed(new Runnable() {
					public void run() {
						enterEdit();
					}
				}, 100);
				handler.sendEmptyMessageDelayed(0, 120);//强制刷新数据
				//刷新存储空间数值
				handler.postDelayed(new Runnable() {
					public void run() {
						downloadAct.refreshSpaceInfo();
					}
				}, 200);
			}
			break;
		}
		}
	}

	/**
	 * Keeps the button label, normalMode, filter button, space display, edit bar and adapter in
	 * step for the chosen mode.
	 */
	private void switchEditMode(boolean enterEdit) {
		if (enterEdit) {
			editButton.setText("取消");
			normalMode = false;
		} else {
			editButton.setText("编辑");
			normalMode = true;
		}
		setFilterButtonVisible(!enterEdit);
		downloadAct.setSpaceVisible(!enterEdit);
		setEditBarVisible(enterEdit);
		listAdapter.setEditMode(enterEdit);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Only clears the selection and the button label; the caller must redisplay the list.
	 */
	private void resetFilter() {
		selectedGroupId = -1;
		selectedCateId = -1;
		filterButton.setText("筛选");
	}
}
