/*
 * Shows pending and active downloads as rows with a thumbnail, title, round progress bar, status
 * icon, error close button and status text. The content and color of these status views come from
 * the task's state and progress. getView tags each row's status views with the video id.
 * updateTask replaces the matching task by taskId and posts it to a Handler, which repaints only
 * that row's status views and skips rows not on screen. In edit mode, checkedMap holds one flag
 * per position; setData and setEditMode reset it, toggleItem flips a flag, and
 * updateSelectionButtons refreshes the select-all and delete labels. The error close button passes
 * the row's task to the DeleteCallback.
 */
package com.renvomex.videostore.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.fragment.download.DownloadingFragment;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadInfoHelper;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.view.DownloadRoundProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public final class DownloadingAdapter extends BaseAdapter {
	private ArrayList<DownloadInfo> items;
	/**
	 * Position-keyed flags, one per item of the list given to the last setData.
	 */
	private Map<Integer, Boolean> checkedMap;
	/**
	 * colorDefault tints the progress bar while downloading; colorHighlight tints the status text
	 * for downloading and waiting rows.
	 */
	private final int colorDefault = 0xffff9036;
	private final int colorHighlight = 0xffff9036;
	/**
	 * Read from app resources when the adapter is built: colorProcess tints a paused bar,
	 * colorYellow the failure text, and colorGrey the paused text and any other state.
	 */
	private final int colorProcess = SokuApp.appContext.getResources().getColor(R.color.download_process_zt);
	private final int colorYellow = SokuApp.appContext.getResources().getColor(R.color.download_yelow);
	private final int colorGrey = SokuApp.appContext.getResources().getColor(R.color.grey_light);
	private boolean editMode = false;
	private boolean allSelected = false;
	private LayoutInflater inflater;
	/**
	 * Optional; when null, the error close button does nothing.
	 */
	private DownloadingFragment.DeleteCallback listener;
	private ListView listView;
	private Button selectAllButton;
	private Button deleteButton;
	private int itemImageWidth;
	private int itemImageHeight;

	// Refreshes the status views of the row tagged with the task's video id
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// Runs on the looper of the thread that created the adapter, so the view changes from
			// updateTask happen there.
			DownloadInfo info = (DownloadInfo) msg.obj;
			DownloadRoundProgressBar progressBar = (DownloadRoundProgressBar) listView.findViewWithTag("progress" + info.videoid);
			TextView statusView = (TextView) listView.findViewWithTag("status" + info.videoid);
			ImageView statusImg = (ImageView) listView.findViewWithTag("statusImg" + info.videoid);
			ImageView errClose = (ImageView) listView.findViewWithTag("errClose" + info.videoid);
			// getView tags all four views together, so finding the bar and status text means the
			// row is on screen.
			if (progressBar != null && statusView != null) {
				updateStatusViews(info, progressBar, errClose, statusImg, statusView);
			}
		}
	};

	public DownloadingAdapter(ArrayList<DownloadInfo> items, ListView listView, Button selectAllButton, Button deleteButton, int itemImageWidth, int itemImageHeight, DownloadingFragment.DeleteCallback listener) {
		super();
		inflater = LayoutInflater.from(SokuApp.appContext);
		this.listener = listener;
		this.listView = listView;
		this.deleteButton = deleteButton;
		this.selectAllButton = selectAllButton;
		this.itemImageWidth = itemImageWidth;
		this.itemImageHeight = itemImageHeight;
		setData(items, false);
	}

	/**
	 * Same flow as a toggle in edit mode: flip the flag, repaint the visible icon if found, then
	 * refresh the labels.
	 */
	public final void toggleItem(int position) {
		Boolean isChecked = checkedMap.get(position);
		checkedMap.put(position, !isChecked);
		DownloadInfo info = items.get(position);
		ImageView selView = (ImageView) listView.findViewWithTag("selStatus" + info.videoid);
		updateSelectIcon(position, selView);
		updateSelectionButtons();
	}

	/**
	 * A label gets a count suffix only when something is checked. allSelected is set when every
	 * entry is checked. With none checked, the flag is cleared and the select-all label is
	 * restored.
	 */
	public final void updateSelectionButtons() {
		Collection<Boolean> checkedList = checkedMap.values();
		int count = 0;
		for (Boolean value : checkedList) {
			if (value) {
				count++;
			}
		}

		String txt = "删除";
		if (count > 0) {
			txt += "(" + count + ")";
			if (count == checkedMap.size()) {
				allSelected = true;
				selectAllButton.setText("取消全选");
			} else {
				selectAllButton.setText("全选");
				allSelected = false;
			}
		} else {
			selectAllButton.setText("全选");
			allSelected = false;
		}

		deleteButton.setText(txt);
	}

	/**
	 * Replaces the first item whose taskId matches with the given object; an unknown task is not
	 * added and getCount does not change. A message is still posted, so any row tagged with its
	 * video id is repainted.
	 */
	public final void updateTask(DownloadInfo info) {
		if (items != null && !items.isEmpty()) {
			int size = items.size();
			for (int i = 0; i < size; i++) {
				DownloadInfo it = items.get(i);
				if (info.taskId.equals(it.taskId)) {
					items.set(i, info);
					break;
				}
			}
		}

		// Message.obtain takes a pooled message; the task travels in obj to handleMessage.
		Message msg = Message.obtain();
		msg.obj = info;
		handler.sendMessage(msg);
	}

	/**
	 * Creates a new map of false flags, one per index; a null list gives an empty map, and
	 * allSelected is cleared.
	 */
	private void resetSelection() {
		checkedMap = new HashMap<Integer, Boolean>();
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				checkedMap.put(i, false);
			}
		}

		allSelected = false;
	}

	/**
	 * Swaps the list and mode and clears the selection without notifying the list view.
	 */
	public final void setData(ArrayList<DownloadInfo> items, boolean isEditMode) {
		this.items = items;
		editMode = isEditMode;
		resetSelection();
	}

	/**
	 * The mode also reaches updateStatusViews, which hides the bar, status icon and close button
	 * while editing.
	 */
	public final void setEditMode(boolean isEditMode) {
		editMode = isEditMode;
		resetSelection();
	}

	@Override
	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public final Object getItem(int i) {
		return i;
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Positions beyond the list return null.
		if (position > items.size() - 1) {
			return null;
		}

		View view = null;
		DownloadingViewHolder holder = null;
		// Only the content block height is set at inflation; the thumbnail is resized on every
		// bind below.
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_download_ing, null);
			holder = new DownloadingViewHolder();
			holder.contentMsg = (RelativeLayout) view.findViewById(R.id.rl_downloading_item_content_msg);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.contentMsg.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.height = itemImageHeight;
			}
			holder.selStatus = (ImageView) view.findViewById(R.id.iv_downloading_item_sel_status);
			holder.imgView = (ImageView) view.findViewById(R.id.iv_downloading_item_img);
			holder.titleView = (TextView) view.findViewById(R.id.tv_downloading_item_title);
			holder.progressBar = (DownloadRoundProgressBar) view.findViewById(R.id.pb_downloading_item_progressbar);
			holder.errCloseView = (ImageView) view.findViewById(R.id.iv_downloading_item_err_close);
			holder.statusImg = (ImageView) view.findViewById(R.id.iv_downloading_item_status);
			holder.statusText = (TextView) view.findViewById(R.id.tv_downloading_item_status);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (DownloadingViewHolder) view.getTag();
		}

		final DownloadInfo info = items.get(position);
		if (editMode) {
			holder.selStatus.setVisibility(View.VISIBLE);
			updateSelectIcon(position, holder.selStatus);
		} else {
			holder.selStatus.setVisibility(View.GONE);
		}

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imgView.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = itemImageWidth;
			layoutParams.height = itemImageHeight;
		} else {
			layoutParams = new RelativeLayout.LayoutParams(itemImageWidth, itemImageHeight);
			holder.imgView.setLayoutParams(layoutParams);
		}

		ImageLoader.load(info.imgUrl, holder.imgView, VideoUtils.bgColorFor(position));
		holder.titleView.setText(info.title);
		// Every bind retags the selection icon and the four status views with the current video
		// id, so a recycled row stops answering to its previous video's tags.
		holder.selStatus.setTag("selStatus" + info.videoid);
		holder.progressBar.setTag("progress" + info.videoid);
		holder.errCloseView.setTag("errClose" + info.videoid);
		holder.statusImg.setTag("statusImg" + info.videoid);
		holder.statusText.setTag("status" + info.videoid);
		// Paints the current status at once, so the row is right before any later updateTask
		// message arrives.
		updateStatusViews(info, holder.progressBar, holder.errCloseView, holder.statusImg, holder.statusText);
		// A new listener is set on each bind and captures this row's task, so a reused row deletes
		// the task it now shows.
		holder.errCloseView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (listener != null) {
					listener.onDelete(info);
				}
			}
		});
		
		return view;
	}

	private void updateSelectIcon(int position, ImageView selView) {
		if (selView != null) {
			Boolean isChecked = checkedMap.get(position);
			if (isChecked) {
				selView.setImageResource(R.drawable.ic_xiazai_xuanze_pressed);
			} else {
				selView.setImageResource(R.drawable.ic_xiazai_xuanze);
			}
		}
	}

	/**
	 * Branches are tried in order. Progress in (0,100] with state 0 shows the bar plus downloaded
	 * size, total size and percent. State 3 shows the bar with the pause icon. State 0 or 5
	 * otherwise shows the waiting icon. State 2 shows the refresh icon and the close button. Any
	 * other state hides both and leaves the text empty. Example: state 0 at 42.7 draws 42 on the
	 * bar, and state 0 at 0 falls to waiting.
	 */
	private void updateStatusViews(DownloadInfo info, DownloadRoundProgressBar progressBar, ImageView errClose, ImageView statusImg, TextView statusView) {
		StringBuilder sb = new StringBuilder();
		double progress = info.getProgress();
		// Hidden at the start of each call, so only the state 2 branch can show it.
		errClose.setVisibility(View.GONE);
		if (progress > 0 && progress <= 100 && info.state == 0) {
			showProgress(progressBar, colorDefault, R.drawable.ic_xiazai_jinxingzhong, (int) progress);
			statusImg.setVisibility(View.GONE);
			sb.append("正在缓存");
			sb.append("\n");
			sb.append(CommonUtil.formatSize(info.downloadedSize));
			sb.append("/");
			sb.append(CommonUtil.formatSize(info.size));
			sb.append("    ");
			sb.append(DownloadInfoHelper.formatPercent(info));
			sb.append("%");
			statusView.setTextColor(colorHighlight);
		} else if (info.state == 3) {
			showProgress(progressBar, colorProcess, R.drawable.ic_xiazai_zanting, (int) progress);
			statusImg.setVisibility(View.GONE);
			sb.append("暂停中");
			statusView.setTextColor(colorGrey);
		} else if (info.state == 0 || info.state == 5) {
			progressBar.setVisibility(View.GONE);
			statusImg.setImageResource(R.drawable.ic_xiazai_dengdai);
			statusImg.setVisibility(View.VISIBLE);
			sb.append("等待中");
			statusView.setTextColor(colorHighlight);
		} else if (info.state == 2) {
			progressBar.setVisibility(View.GONE);
			errClose.setVisibility(View.VISIBLE);
			statusImg.setImageResource(R.drawable.ic_xiazai_shuaxin);
			statusImg.setVisibility(View.VISIBLE);
			sb.append("缓存失败");
			statusView.setTextColor(colorYellow);
		} else {
			progressBar.setVisibility(View.GONE);
			statusImg.setVisibility(View.GONE);
			statusView.setTextColor(colorGrey);
		}

		// Edit mode overrides every branch and hides the bar, icon and close button.
		if (editMode) {
			progressBar.setVisibility(View.GONE);
			statusImg.setVisibility(View.GONE);
			errClose.setVisibility(View.GONE);
		}

		// Set last: in the final branch the builder is empty, which clears any old status text.
		statusView.setText(sb);
	}

	/**
	 * Uses one color for both background and progress, sets the center icon, then shows the bar at
	 * the given whole percent.
	 */
	private static void showProgress(DownloadRoundProgressBar progressBar, int color, int res, int percent) {
		progressBar.setIconResId(res);
		progressBar.setBgColor(color);
		progressBar.setProgressColor(color);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(percent);
	}

	/**
	 * Returns the live map; each reset replaces it.
	 */
	public final Map<Integer, Boolean> getCheckedMap() {
		return checkedMap;
	}

	public final boolean isAllSelected() {
		return allSelected;
	}

	/**
	 * Sets only the flag; checkedMap and the labels stay unchanged.
	 */
	public final void setAllSelected(boolean allSelected) {
		this.allSelected = allSelected;
	}

	final class DownloadingViewHolder {
		public RelativeLayout contentMsg;
		private ImageView selStatus;
		private ImageView imgView;
		private TextView titleView;
		private DownloadRoundProgressBar progressBar;
		private ImageView errCloseView;
		private ImageView statusImg;
		private TextView statusText;
	}
}
