/*
 * Splits an episode list into pages of up to six items. Each page is a three-column grid built
 * once in the constructor and kept in pages, and a view pager shows the grids. Each grid binds its
 * slice through a ReplayVideoAdapter. Taps on a grid go to the listener from setItemClickListener,
 * with the position converted to an index in the whole list. instantiateItem and destroyItem only
 * add and remove these prebuilt grids, so the pages stay fixed by the list seen at construction.
 */
package com.renvomex.videostore.player.adapter;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.VideoCollection.VideoItem;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public final class EpisodePagerAdapter extends PagerAdapter {
	private BasePlayerAct activity = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	private List<VideoItem> episodes = null;
	private ArrayList<View> pages = null;

	public EpisodePagerAdapter(BasePlayerAct activity, List<VideoItem> episodes) {
		this.activity = activity;
		this.episodes = episodes;
		DebugLog.debug("dingding", "data.size()===" + this.episodes.size());
		pages = new ArrayList<View>();
		// The page count sets how many grids are built. instantiateItem and destroyItem later
		// index into pages with the same positions, so both must agree with getCount.
		int count = this.getCount();
		DebugLog.debug("dingding", "page===" + count);
		for (int i = 0; i < count; i++) {
			final GridView gview = new GridView(this.activity);
			gview.setNumColumns(3);
			gview.setHorizontalSpacing(CommonUtil.dpToPx(this.activity, 30.0F));
			gview.setVerticalSpacing(CommonUtil.dpToPx(this.activity, 15.0F));
			gview.setColumnWidth(-1);
			gview.setGravity(Gravity.CENTER);
			// Each page holds six episodes, three columns by two rows. With 14 episodes, page 2
			// starts at 12 and ends at min(18, 14) = 14, so the last page holds two.
			int start = i * 3 * 2;
			int end = start + 6 < this.episodes.size() ? start + 6 : this.episodes.size();
			// The slice is a subList view over the episode list, and the page index goes to the
			// grid adapter with it.
			gview.setAdapter(new ReplayVideoAdapter(this.activity, this.episodes.subList(start, end), i) {
				@Override
				public final void unregisterDataSetObserver(DataSetObserver observer) {
					if (observer != null) {
						super.unregisterDataSetObserver(observer);
					}
				}
			});
			final int index = i;//内部类中调用外部类传入参数必须为常量
			gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    if (itemClickListener != null) {
                        // The page index times six, plus the grid position, gives the index in the
                        // whole list. Tapping the second cell of page 2 reports 2 * 6 + 1 = 13.
                        itemClickListener.onItemClick(adapter, view, index * 6 + position, id);
                    }
                }
            });
			gview.setPadding(CommonUtil.dpToPx(this.activity, 35.0F), 0, CommonUtil.dpToPx(this.activity, 35.0F), 0);
			this.pages.add(gview);
		}
	}

	public final void setItemClickListener(AdapterView.OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	public final boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public final int getCount() {
		// With more than six episodes, the count is size over six rounded up, so 12 gives 2 and 13
		// gives 3. Six or fewer, including none, gives one page, whose grid is empty when the list
		// is. A null list gives zero.
		return this.episodes == null ? 0 : (this.episodes.size() > 6 ? (this.episodes.size() % 6 > 0 ? (this.episodes.size() / 6) + 1
				: (this.episodes.size() / 6)) : 1);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		// The grid is removed from the container but stays in pages, so instantiateItem can add
		// the same view again when the user pages back.
		container.removeView(pages.get(position));
	}

	@Override
	public final int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// The grid itself is returned as the page key, and isViewFromObject matches it by
		// identity.
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
