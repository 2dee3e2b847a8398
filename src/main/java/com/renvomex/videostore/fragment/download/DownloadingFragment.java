/*
 * Shows the download tasks still in progress, with a pause-all/start-all toggle and an edit mode
 * for deleting several tasks at once. Every refresh goes through the handler's message 0. It
 * rebuilds tasks from a snapshot of DownloadManager's downloading map, sorts it, and either
 * creates the DownloadingAdapter or pushes the new list into it. The first such message is sent
 * 120 ms after onCreateView. Clicks and the single-item delete callback act on DownloadManager,
 * then queue delayed steps on the same handler to leave edit mode, reload the list and refresh the
 * host activity's space info. The notEditing flag is shared by the handler, the click paths and
 * item taps, and onDestroy empties the handler queue.
 */
package com.renvomex.videostore.fragment.download;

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
import com.renvomex.videostore.act.AlbumDetailAct;
import com.renvomex.videostore.act.CollectionAct;
import com.renvomex.videostore.act.DownloadAct;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.adapter.DownloadingAdapter;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.youku.analytics.AnalyticsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 正在下载页面
 */
public final class DownloadingFragment extends EmptyDownloadFragment implements View.OnClickListener {

	/**
	 * Host activity, cast in onCreateView; edit-mode changes toggle its space display, and deletes
	 * ask it to refresh its space info.
	 */
	private DownloadAct activity;
	/** 正在下载选项卡中的下载任务 */
	private ArrayList<DownloadInfo> tasks;
	/**
	 * Built lazily by the first handler message; later messages reuse it through setData.
	 */
	private DownloadingAdapter adapter = null;
	private ListView listView = null;
	private RelativeLayout emptyView = null;
	/**
	 * One third of the screen width in pixels, and itemHeight is 9/16 of it; for example, 1080 px
	 * gives 360 by 202 after integer division.
	 */
	private int itemWidth;
	/** 高宽比16:9 */
	private int itemHeight;
	/** 是否有正在下载的任务（按钮显示“全部暂停”） */
	private boolean allPaused = false;

	/**
	 * Shown only while tasks is non-empty, together with topToolBarLine.
	 */
	private RelativeLayout topToolBar;
	private View topToolBarLine;
	private Button stopAllButton;

	private Button editButton;
	/** 是否非编辑状态 */
	private boolean notEditing = true;
	private RelativeLayout editBar;
	private Button selectAllButton;
	private Button deleteButton;

	/**
	 * 更新列表数据和“全部暂停”按钮的显示文字
	 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// scheduleRefresh can be called before the view exists; such messages do nothing.
			if (listView == null) {
				return;
			}
			if (listView.getEmptyView() == null) {
				listView.setEmptyView(emptyView);
			}

			// A fresh list each time, so the adapter and hasTasks hold a snapshot rather than the
			// manager's map; a null map leaves tasks empty and hides the toolbar.
			tasks = new ArrayList<DownloadInfo>();
			Map<String, DownloadInfo> taskMap = DownloadManager.getInstance().getDownloadingData();
			if (taskMap != null) {
				for (Map.Entry<String, DownloadInfo> entry : taskMap.entrySet()) {
					tasks.add(entry.getValue());
				}

				// Both sort settings are static on DownloadInfo, so they are written right before
				// each sort instead of relying on whatever other code set last.
				DownloadInfo.compareBySeq = false;
				DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.创建时间正序;
				Collections.sort(tasks);
			}

			/* 根据任务列表的有无，显示顶部工具栏 */
			updateStopAllText(DownloadManager.getInstance().hasDownloadingTask());
			if (hasTasks()) {
				topToolBar.setVisibility(View.VISIBLE);
				topToolBarLine.setVisibility(View.VISIBLE);
			} else {
				topToolBar.setVisibility(View.GONE);
				topToolBarLine.setVisibility(View.GONE);
			}

			if (adapter == null) {
				adapter = new DownloadingAdapter(tasks, listView, selectAllButton, deleteButton, itemWidth, itemHeight, new DeleteItemListener());

				listView.setAdapter(adapter);
			} else {
				// The edit flag is passed along so a reload during editing keeps the adapter in
				// edit mode; refreshAfterDelete leaves editing at 100 ms, before its 120 ms
				// reload, so that reload passes false.
				adapter.setData(tasks,  !notEditing);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public final void onPause() {
		/** 取消编辑状态 */
		cancelEditing();
		super.onPause();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = (DownloadAct) getActivity();
		itemWidth = getResources().getDisplayMetrics().widthPixels / 3;
		itemHeight = 9 * itemWidth / 16;
		View view = inflater.inflate(R.layout.frag_download_ing, container, false);
		topToolBar = (RelativeLayout) view.findViewById(R.id.rl_download_ing_top_tool_bar_prt);
		topToolBarLine = view.findViewById(R.id.rl_download_ing_top_tool_bar_line);

		stopAllButton = (Button) view.findViewById(R.id.tv_downloading_all_stop);
		stopAllButton.setOnClickListener(this);
		editButton = (Button) view.findViewById(R.id.btn_download_ing_edit);
		editButton.setOnClickListener(this);

		editBar = (RelativeLayout) view.findViewById(R.id.layout_downloading_editbar_prt);
		selectAllButton = (Button) view.findViewById(R.id.bt_downloading_selall);
		selectAllButton.setOnClickListener(this);
		deleteButton = (Button) view.findViewById(R.id.bt_downloading_delete);
		deleteButton.setOnClickListener(this);

		listView = (ListView) view.findViewById(R.id.lv_downloading);
		emptyView = (RelativeLayout) view.findViewById(R.id.rl_downloading_empty);

		// The header spacer makes list position 0 a non-task row, which is why ItemClickListener
		// subtracts one; the footer spacer is a position past the last task that its size check
		// ignores.
		listView.addHeaderView(CommonUtil.createSpacerLayout(0.5f));
		listView.addFooterView(CommonUtil.createSpacerLayout(51.5f));

		listView.setOnItemClickListener(new ItemClickListener());

		// First load, delayed 120 ms; later messages with what 0 from scheduleRefresh or
		// refreshAfterDelete do the same full reload.
		handler.sendEmptyMessageDelayed(0, 120);

		return view;
	}

	@Override
	public final void onDestroy() {
		// A null token removes every pending message and posted Runnable, so delayed text updates,
		// reloads and space refreshes cannot reach views after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** 有无正在下载的任务 */
	@Override
	public final boolean hasContent() {
		// Reflects the last handler load; false before the first one.
		return hasTasks();
	}

	/**
	 * Each call queues its own full reload, so several calls in a row reload several times.
	 */
	public final void scheduleRefresh() {
		handler.sendEmptyMessageDelayed(0, 200);
	}

	/** 刷新某下载任务*/
	public final void refreshTask(DownloadInfo task) {
		// Before the first handler message there is no adapter yet; that first load shows the task.
		if (adapter != null) {
			adapter.updateTask(task);
		}

		// Runs even without an adapter, so the toggle text still tracks the manager.
		updateStopAllText(DownloadManager.getInstance().hasDownloadingTask());
	}

	/** 更新“全部暂停”按钮的显示文字 */
	private void updateStopAllText(final boolean hasDownTask) {
		// Posted after 50 ms, so the text and allPaused change together but after the caller
		// returns; a click inside that window acts on the old value.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (hasDownTask) {
					stopAllButton.setText("全部暂停");
					// Here allPaused is true while tasks are running, and onClick reads true as
					// "pause everything".
					allPaused = true;
				} else {
					stopAllButton.setText("全部开始");
					allPaused = false;
				}
			}
		}, 50);
	}

	/** 是否为编辑状态 */
	public final boolean isEditing() {
		return !notEditing;
	}

	/** 取消编辑状态 */
	public final void cancelEditing() {
		// Does nothing outside editing, which keeps setEditMode, and its adapter calls, from
		// running in onPause when there is nothing to undo.
		if (!notEditing) {
			setEditMode(false);
		}
	}

	/** 判断成员变量<b>tasks</b>是否非空 */
	private boolean hasTasks() {
		return tasks != null && !tasks.isEmpty();
	}

	/**
	 * Unlike setEditMode, this leaves the adapter alone; the adapter leaves edit mode on the next
	 * handler reload, which passes !notEditing to setData.
	 */
	public final void finishEditing() {
		if (!notEditing) {
			notEditing = true;

			editButton.setText("编辑");
			setEditBarVisible(false);
			setStopAllVisible(true);
			activity.setSpaceVisible(true);
		}
	}

	/** 编辑条是否显示 */
	private void setEditBarVisible(boolean visible) {
		// Labels are reset on both show and hide, so a select-all state from the last edit does
		// not carry over.
		selectAllButton.setText("全选");
		deleteButton.setText("删除");
		if (visible) {
			editBar.setVisibility(View.VISIBLE);
		} else {
			editBar.setVisibility(View.GONE);
		}
	}

	/** 全部暂停/开始按钮是否显示 */
	private void setStopAllVisible(boolean visible) {
		if (visible) {
			stopAllButton.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the button's space in the toolbar.
			stopAllButton.setVisibility(View.INVISIBLE);
		}
	}

	/** 处理一些控件的点击事件 */
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_downloading_all_stop:
			// allPaused true means tasks are running, so the click pauses them all; the new text
			// comes from the action taken, not from re-reading the manager.
			if (allPaused) {
				DownloadManager.getInstance().pauseAllTasks();
				updateStopAllText(false);				
			} else {
				DownloadManager.getInstance().startAllTasks();
				updateStopAllText(true);
			}
			break;
		case R.id.btn_download_ing_edit:
			// Passing notEditing toggles the mode: true while not editing enters edit mode, and
			// false leaves it.
			setEditMode(notEditing);
			break;
		case R.id.bt_downloading_selall:
			/* 全选、取消全选 */
			boolean currentAllSel = adapter.isAllSelected();
			if (currentAllSel) {
				selectAllButton.setText("全选");
			} else {
				selectAllButton.setText("取消全选");
			}
			adapter.setAllSelected(!currentAllSel);
			/* 更改数据源中的勾选标识 */
			int count = tasks.size();
			for (int i = 0; i < count; i++) {
				adapter.getCheckedMap().put(i, !currentAllSel);
			}
			adapter.updateSelectionButtons();
			adapter.notifyDataSetChanged();
			break;
		case R.id.bt_downloading_delete:
			/* 删除正在下载的任务项 */
			List<DownloadInfo> deletedTasks = new ArrayList<DownloadInfo>();
			boolean deleted = false;
			if (hasTasks()) {
				// With everything selected, one bulk call replaces per-task deletes; deletedTasks
				// still receives every task for the analytics record.
				if (adapter.isAllSelected()) {
					deletedTasks.addAll(tasks);
					DownloadManager.getInstance().deleteAllDownloadingTasks();
					deleted = true;
				} else {
					Map<Integer, Boolean> checkedMap = adapter.getCheckedMap();
					if (checkedMap != null) {
						int taskCount = tasks.size();
						for (int i = 0; i < taskCount; i++) {
							// Indexes in checkedMap match positions in tasks, the same list the
							// last load handed to the adapter.
							if (checkedMap.get(i)) {
								DownloadInfo task = tasks.get(i);
								if (task != null) {
									DownloadManager.getInstance().deleteDownloadingTask(task.taskId);
									deletedTasks.add(task);
									deleted = true;
								}
							}
						}
					}
				}
			}
			// Only when at least one task was removed: logs the deleted ids and the count of
			// started ones, sets static refresh flags on three other activities, then runs the
			// delayed refresh sequence.
			if (deleted) {
				HashMap<String, String> extend = new HashMap<String, String>();
				extend.put("dlist", joinVideoIds(deletedTasks));
				extend.put("dflag", String.valueOf(countStarted(deletedTasks)));
				AnalyticsAgent.pageClick(activity, "vdelete", "done_down_working", null, null, null, extend);

				CollectionAct.needRefresh = true;
				AlbumDetailAct.needRefreshOnResume = true;
				SmallScreenAct.needRefresh = true;
				refreshAfterDelete();
			}
			break;
		}
	}

	/** 切换编辑状态 */
	private void setEditMode(boolean editing) {
		// All visibility follows the one editing flag: the pause toggle and the activity's space
		// show only outside editing, and the edit bar only inside it.
		if (editing) {
			editButton.setText("取消");
			notEditing = false;
		} else {
			editButton.setText("编辑");
			notEditing = true;
		}

		setStopAllVisible(!editing);
		activity.setSpaceVisible(!editing);
		setEditBarVisible(editing);

		/** 更新适配器的显示 */
		adapter.setEditMode(editing);
		adapter.notifyDataSetChanged();
	}

	/** 单个条目点击事件 */
	private final class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			/** 点击头部占位时直接返回 */
			if (position == 0) {
				return;
			}
			// Position 1 maps to tasks index 0; positions past the last task return here.
			int newPosition = position - 1;
			if (tasks.size() - 1 < newPosition) {
				return;
			}
			try {
				/** 若为编辑状态，切换当前item对应的勾选状态 */
				if (!notEditing) {
					adapter.toggleItem(newPosition);
				}
				/** 仅当非编辑状态，并且下载任务非空时处理 */
				if (notEditing && hasTasks()) {
					DownloadInfo task = tasks.get(newPosition);

					// Only these state values act: 0, 5 and -1 pause the task, 3 and 2 resume it
					// after the checks below, and any other state does nothing.
					switch (task.state) {
					case 0:
					case 5:
					case -1:
						DownloadManager.getInstance().pauseDownload(task.taskId);						

						break;
					case 3:
					case 2:
						if (!CommonUtil.isNetworkAvailable()) {
							showToast(R.string.tips_no_network);
							break;
						}
						if (!CommonUtil.isSdCardMounted()) {
							showToast(R.string.download_no_sdcard);
							break;
						}
						// Without Wi-Fi, resuming needs either the manager's mobile-network
						// permission or the task's own sureCan3gCache flag.
						if (!CommonUtil.isWifiConnected() && !DownloadManager.getInstance().canUseMobileNetwork() && !task.sureCan3gCache) {
							showToast(R.string.toast_download_mobi_cannot);
							break;
						}						
						DownloadManager.getInstance().startDownload(task.taskId);// continue download

						break;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 单个条目中删除项的回调
	 */
	private final class DeleteItemListener implements DeleteCallback {

		@Override
		public final void onDelete(DownloadInfo task) {
			// Logged as a single item with dflag fixed at "1" whatever the task's startTime,
			// unlike the multi-delete path, which counts.
			if (task != null) {
				DownloadManager.getInstance().deleteDownloadingTask(task.taskId);
				HashMap<String, String> extend = new HashMap<String, String>();
				extend.put("dlist", task.videoid);
				extend.put("dflag", "1");
				AnalyticsAgent.pageClick(activity, "evdelete", "done_down_working", null, null, null, extend);

				refreshAfterDelete();
			}
		}
	}

	/**
	 * 在处理删除后的刷新操作
	 */
	private void refreshAfterDelete() {
		// Three steps on one handler, at 100, 120 and 200 ms: leave edit mode, reload the list,
		// then refresh the activity's space info.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finishEditing();
			}
		}, 100);
		handler.sendEmptyMessageDelayed(0, 120);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				activity.refreshSpaceInfo();
			}
		}, 200);
	}

	/**
	 * videoid列表拼接成字符串
	 */
	private static String joinVideoIds(List<DownloadInfo> infos) {
		// Null entries are skipped, and commas go only between appended ids; for example, [v1,
		// null, v2] gives "v1,v2".
		StringBuilder buf = new StringBuilder();
		if (!infos.isEmpty()) {
			for (int i = 0, len = infos.size(); i < len; i++) {
				DownloadInfo info = infos.get(i);
				if (info != null) {
					if (buf.length() > 0) {
						buf.append(",");
					}

					buf.append(info.videoid);
				}
			}
		}
		return buf.toString();
	}

	/**
	 * 已经开始下载的个数统计
	 */
	private static int countStarted(List<DownloadInfo> infos) {
		// Counts non-null entries whose startTime is above 0; for example, startTimes 0, 1200 and
		// 5 give 2.
		int started = 0;
		StringBuilder buf = new StringBuilder();
		if (!infos.isEmpty()) {
			for (int i = 0, len = infos.size(); i < len; i++) {
				DownloadInfo info = infos.get(i);
				if (info != null && info.startTime > 0) {
					started++;
				}
			}
		}
		return started;
	}

	/**
	 * 删除单条下载视频的接口
	 */
	public interface DeleteCallback {

		/**
		 * Implemented here by DeleteItemListener, whose instance is handed to the
		 * DownloadingAdapter constructor.
		 */
		public void onDelete(DownloadInfo task);
	}
}
