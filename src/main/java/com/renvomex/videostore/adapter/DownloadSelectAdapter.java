/*
 * Binds each DownloadGroup in the held list to a row with a name text and a count text. Recycled
 * rows are reused through a holder stored as the row's tag. getCount and getView read the list
 * live, and setItems only swaps the reference without notifying observers, so the view redraws
 * only when the caller asks.
 */
package com.renvomex.videostore.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.download.DownloadGroup;

import java.util.ArrayList;

/**
 * List adapter showing a name and an optional count for each DownloadGroup. The list is held
 * by reference, not copied.
 */
@SuppressLint("UseSparseArrays")
public final class DownloadSelectAdapter extends BaseAdapter {
	private ArrayList<DownloadGroup> items;
	private LayoutInflater inflater;
	
	public DownloadSelectAdapter(ArrayList<DownloadGroup> items) {
		inflater = LayoutInflater.from(SokuApp.appContext);
		this.items = items;
	}

	/**
	 * Replaces only the reference and does not call notifyDataSetChanged; a null list makes
	 * getCount report zero.
	 */
	public final void setItems(ArrayList<DownloadGroup> items) {
		this.items = items;
	}

	@Override
	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Returns the position boxed as an Integer, not the DownloadGroup at it; getItemId below
	 * returns the same position.
	 */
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
		// Positions past the end return null instead of throwing: for a 3-item list, position 3
		// returns null.
		if (position > items.size() - 1) {
			return null;
		}

		View view = null;
		SelectViewHolder holder = null;
		// A new row is inflated with no parent, and its two text views are cached in a holder kept
		// as the tag, so reused rows skip the lookups.
		if (convertView == null) {
			view = inflater.inflate(R.layout.item_download_ed_select, null);
			holder = new SelectViewHolder();
			holder.nameView = (TextView) view.findViewById(R.id.tv_item_download_ed_selct_name);
			holder.countView = (TextView) view.findViewById(R.id.tv_item_download_ed_selct_count);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SelectViewHolder) view.getTag();
		}

		DownloadGroup item = items.get(position);
		holder.nameView.setText(item.groupName);
		// A count of -1 means no count is shown
		if (item.count == -1) {
			holder.countView.setText("");
		} else {
			holder.countView.setText(String.valueOf(item.count));
		}

		return view;
	}

	final class SelectViewHolder {
		private TextView nameView;
		private TextView countView;
	}
}
