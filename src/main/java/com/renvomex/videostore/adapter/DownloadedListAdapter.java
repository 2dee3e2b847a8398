/*
 * Shows downloaded videos as rows with a fixed-size thumbnail, a title and a size text. Outside
 * edit mode each row also has a play, replay or resume label with progress text and an optional
 * group name. In edit mode each row shows a selection icon instead. checkedMap holds one flag per
 * position; setData and setEditMode rebuild it to all false. toggleItem flips one flag, repaints
 * the icon it finds by the "selStatus"+videoid tag that getView sets, and refreshes the select-all
 * and delete labels through updateSelectionButtons.
 */
package com.renvomex.videostore.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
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
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.VideoUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public final class DownloadedListAdapter extends BaseAdapter {
	private ArrayList<DownloadInfo> items;
	/**
	 * Keyed by list position, not video id, so it matches only the list given to the last setData;
	 * its size is that list's size.
	 */
	private Map<Integer, Boolean> checkedMap;
	private boolean editMode = false;
	/**
	 * Kept in step by updateSelectionButtons and resetSelection; setAllSelected overwrites it
	 * without touching checkedMap.
	 */
	private boolean allSelected = false;
	private FragmentActivity activity;
	private LayoutInflater inflater;
	/**
	 * Used only to find a row's selection icon by tag; a row scrolled off screen is not found.
	 */
	private ListView listView;
	private Button selectAllButton;
	private Button deleteButton;
	/**
	 * Applied to the thumbnail, the image bar and the play overlay; the content block takes only
	 * the height.
	 */
	private int itemImageWidth;
	private int itemImageHeight;

	public DownloadedListAdapter(FragmentActivity activity, ArrayList<DownloadInfo> items, ListView listView, Button selectAllButton, Button deleteButton, int itemImageWidth, int itemImageHeight) {
		inflater = LayoutInflater.from(SokuApp.appContext);
		this.activity = activity;
		this.listView = listView;
		this.deleteButton = deleteButton;
		this.selectAllButton = selectAllButton;
		this.itemImageWidth = itemImageWidth;
		this.itemImageHeight = itemImageHeight;
		setData(items, false);
	}

	/**
	 * Needs a flag for the position, which resetSelection supplies for every index of the current
	 * list. Only the visible row is repainted: if it is off screen the lookup gives null,
	 * updateSelectIcon skips it, and getView draws the new state later.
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
	 * Example: 2 of 5 checked gives the delete label a "(2)" suffix and clears allSelected, while
	 * 5 of 5 sets it. With none checked, the delete label has no count and allSelected is cleared,
	 * with the select-all label reset to match.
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
	 * Builds a new map rather than clearing the old one, so a map returned earlier by
	 * getCheckedMap keeps its old flags; a null or empty list gives an empty map.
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
	 * Swaps the list and mode and drops every selection; it neither notifies the list view nor
	 * updates the button labels.
	 */
	public final void setData(ArrayList<DownloadInfo> items, boolean isEditMode) {
		this.items = items;
		editMode = isEditMode;
		resetSelection();
	}

	/**
	 * Entering or leaving edit mode always clears the selection.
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
		// Positions beyond the list return null instead of throwing.
		if (position > items.size() - 1) {
			return null;
		}

		View view = null;
		DownloadedViewHolder holder = null;
		// The image bar and content block are sized only when a row is first inflated, with params
		// created for the bar if it has none; reused rows keep these sizes because they are fixed
		// for the adapter.
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_download_ed_two, null);
			holder = new DownloadedViewHolder();
			holder.imgBar = (RelativeLayout) view.findViewById(R.id.rl_downloaded_two_item_child_imgbar);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imgBar.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = itemImageWidth;
				layoutParams.height = itemImageHeight;
			} else {
				layoutParams = new RelativeLayout.LayoutParams(itemImageWidth, itemImageHeight);
				holder.imgBar.setLayoutParams(layoutParams);
			}
			holder.contentMsg = (RelativeLayout) view.findViewById(R.id.rl_downloaded_two_item_content_msg);
			layoutParams = (RelativeLayout.LayoutParams) holder.contentMsg.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.height = itemImageHeight;
			}
			holder.selStatus = (ImageView) view.findViewById(R.id.iv_downloaded_two_item_sel_status);
			holder.childImg = (ImageView) view.findViewById(R.id.iv_downloaded_two_item_child_img);
			holder.bofangWb = (RelativeLayout) view.findViewById(R.id.iv_downloaded_two_item_child_bofang_wb);
			holder.playStatus = (TextView) view.findViewById(R.id.tv_downloaded_two_item_child_bofang_zt);
			holder.progressText = (TextView) view.findViewById(R.id.tv_downloaded_two_item_child_bofang_jd);
			holder.titleView = (TextView) view.findViewById(R.id.tv_downloaded_two_item_title);
			holder.statusView = (TextView) view.findViewById(R.id.tv_downloaded_two_item_status);
			holder.groupNameView = (TextView) view.findViewById(R.id.tv_downloaded_two_item_groupname);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (DownloadedViewHolder) view.getTag();
		}

		final DownloadInfo info = items.get(position);
		// Edit mode hides the play overlay and the group name and shows the selection icon drawn
		// from checkedMap; normal mode does the reverse.
		if (editMode) {
			holder.bofangWb.setVisibility(View.GONE);
			holder.selStatus.setVisibility(View.VISIBLE);
			updateSelectIcon(position, holder.selStatus);
			holder.groupNameView.setVisibility(View.GONE);
		} else {
			holder.bofangWb.setVisibility(View.VISIBLE);
			holder.selStatus.setVisibility(View.GONE);
			// The overlay is resized on each bind, but only when it already has params.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.bofangWb.getLayoutParams();
			if (layoutParams != null) {
				layoutParams.width = itemImageWidth;
				layoutParams.height = itemImageHeight;
			}

			// Videos up to 20 minutes count as watched past 90%, longer ones within the last minute
			if (info.playTime == 0) {
				holder.playStatus.setText("播放");
				holder.progressText.setText(CommonUtil.formatDuration(info.seconds));
			} else if (info.seconds <= 1200 && info.playTime > info.seconds * 0.9) {
				holder.playStatus.setText("重播");
				holder.progressText.setText("已看完/" + CommonUtil.formatDuration(info.seconds));
			} else if (info.seconds > 1200 && info.playTime > info.seconds - 60) {
				holder.playStatus.setText("重播");
				holder.progressText.setText("已看完/" + CommonUtil.formatDuration(info.seconds));
			} else {
				holder.playStatus.setText("续播");
				holder.progressText.setText(CommonUtil.formatDuration(info.playTime) + "/" + CommonUtil.formatDuration(info.seconds));
			}

			// Both a nonzero group id and a name are required; otherwise the view is hidden and
			// cleared so a reused row drops its old name.
			if (info.videoGroupId != 0 && info.videoGroupName != null) {
				holder.groupNameView.setVisibility(View.VISIBLE);
				holder.groupNameView.setText(info.videoGroupName);
			} else {
				holder.groupNameView.setVisibility(View.GONE);
				holder.groupNameView.setText("");
			}
		}

		// The thumbnail is resized on every bind, creating params when the view has none.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.childImg.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = itemImageWidth;
			layoutParams.height = itemImageHeight;
		} else {
			layoutParams = new RelativeLayout.LayoutParams(itemImageWidth, itemImageHeight);
			holder.childImg.setLayoutParams(layoutParams);
		}

		ImageLoader.load(info.imgUrl, holder.childImg, VideoUtils.bgColorFor(position));
		holder.titleView.setText(info.title);
		holder.statusView.setText(CommonUtil.formatSize(info.size));
		// Retagged on every bind, including reused rows, so toggleItem's lookup by video id
		// reaches the row now showing that video.
		holder.selStatus.setTag("selStatus" + info.videoid);
		return view;
	}

	/**
	 * A null view is ignored, which covers rows not on screen; a checked position gets the pressed
	 * icon.
	 */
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
	 * Returns the live map, not a copy; each reset replaces it, so older references stop seeing
	 * changes.
	 */
	public final Map<Integer, Boolean> getCheckedMap() {
		return checkedMap;
	}

	public final boolean isAllSelected() {
		return allSelected;
	}

	/**
	 * Sets only the flag; checkedMap and the button labels stay as they are.
	 */
	public final void setAllSelected(boolean allSelected) {
		this.allSelected = allSelected;
	}

	final class DownloadedViewHolder {
		public RelativeLayout imgBar;
		public RelativeLayout contentMsg;
		public RelativeLayout bofangWb;
		private ImageView selStatus;
		private ImageView childImg;
		private TextView playStatus;
		private TextView progressText;
		private TextView titleView;
		private TextView statusView;
		private TextView groupNameView;
	}
}
