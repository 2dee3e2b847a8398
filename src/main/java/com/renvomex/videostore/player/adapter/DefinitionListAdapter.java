/*
 * Supplies one image row per playback definition label for a list view, marking the row whose
 * label equals the chosen definition as selected and reporting taps by position to a listener. The
 * owner passes the label list and listener at construction. setSelectedDefinition and
 * setDefinitions only store the new value, and rows read it in getView, so a change shows only
 * after the list rebinds, for example after notifyDataSetChanged.
 */
package com.renvomex.videostore.player.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvomex.videostore.R;

import java.util.ArrayList;

public final class DefinitionListAdapter extends BaseAdapter {
	private Context context = null;
	private String selectedDefinition = null;
	private ArrayList<String> definitions = null;
	private OnDefinitionSelectedListener listener = null;

	public DefinitionListAdapter(Context context, ArrayList<String> definitions, OnDefinitionSelectedListener listener) {
		this.context = context;
		this.definitions = definitions;
		this.listener = listener;
	}

	/**
	 * A null or empty value leaves every row unselected, because getView checks with
	 * TextUtils.isEmpty before comparing.
	 */
	public final void setSelectedDefinition(String definition) {
		this.selectedDefinition = definition;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty, so the list view shows no rows until setDefinitions
		// supplies one.
		return definitions == null ? 0 : definitions.size();
	}

	@Override
	public final Object getItem(int position) {
		return definitions == null ? null : definitions.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView, ViewGroup parent) {
		DefinitionViewHolder holder = null;
		// A row is inflated only when no view is recycled. The holder is stored as the view's tag
		// so that a recycled row skips the findViewById lookup.
		if (convertView == null) {
			holder = new DefinitionViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.fullscreen_top_definition_list_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.definition_item_img);
			convertView.setTag(holder);
		} else {
			holder = (DefinitionViewHolder) convertView.getTag();
		}
		// The image depends on the label. 1080p and the next label share one drawable, the other
		// two get their own, and a label outside these four gets no image here.
		if ("1080p".equals(definitions.get(position))) {
			holder.imageView.setImageResource(R.drawable.daping_chaoqing_selector);
		} else if ("超清".equals(definitions.get(position))) {
			holder.imageView.setImageResource(R.drawable.daping_chaoqing_selector);
		} else if ("高清".equals(definitions.get(position))) {
			holder.imageView.setImageResource(R.drawable.daping_gaoqing_selector);
		} else if ("标清".equals(definitions.get(position))) {
			holder.imageView.setImageResource(R.drawable.daping_biaoqing_selector);
		}
		// Labels are compared by equality, so if two rows had equal labels, both would be
		// selected.
		if (!TextUtils.isEmpty(selectedDefinition) && selectedDefinition.equals(definitions.get(position))) {
			holder.imageView.setSelected(true);
		} else {
			holder.imageView.setSelected(false);
		}
		// A new listener is set on every bind and captures this row's position. It reports that
		// index into the list, not the label, so the owner maps it back through its own list.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				if (listener != null) {
					listener.onDefinitionSelected(position);
				}
			}
		});
		return convertView;
	}

	public final void setDefinitions(ArrayList<String> definitions) {
		this.definitions = definitions;
	}

	final class DefinitionViewHolder {
		private ImageView imageView = null;
	}

	public interface OnDefinitionSelectedListener {
		public void onDefinitionSelected(int position);
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
