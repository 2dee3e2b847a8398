/*
 * Extends GridView so that each header and footer view takes a full row. setAdapter wraps the
 * caller's adapter in HeaderFooterAdapter. Its cells are the header rows, then the items padded to
 * whole rows, then the footer rows. In each header or footer row only the first cell returns the
 * view, inside a FullWidthLayout measured to the grid's inner width, and the other cells are
 * invisible placeholders. Adding or removing a header or footer notifies the wrapper so the grid
 * lays out again, and the click listener is wrapped to shift positions back past the header cells.
 */
package com.renvomex.videostore.photoedit;

import java.util.ArrayList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with header views above and footer views below its items, each across the full width.
 * A header or footer takes the first cell of its own row (laid out over the whole row) and the
 * row's other cells stay empty. Item click positions do not count the header rows.
 */
public class GridViewWithHeaderAndFooter extends GridView {

	private final ArrayList<View> headers = new ArrayList<View>();
	private final ArrayList<View> footers = new ArrayList<View>();
	/**
	 * Stays null until setAdapter gets a non-null adapter. Headers added earlier still count,
	 * because the wrapper reads the lists on every call.
	 */
	private HeaderFooterAdapter wrapper;

	public GridViewWithHeaderAndFooter(Context context) {
		super(context);
	}

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		// The wrapper, not the caller's view, is stored, which is why removal compares each
		// wrapper's first child.
		headers.add(new FullWidthLayout(view));
		changed();
	}

	public boolean removeHeaderView(View view) {
		for (View container : headers) {
			// Matches by identity of the wrapped view.
			if (((FullWidthLayout) container).getChildAt(0) == view) {
				headers.remove(container);
				((FullWidthLayout) container).removeView(view);
				changed();
				// Returning right after the removal keeps the loop from continuing over the
				// changed list.
				return true;
			}
		}
		return false;
	}

	public void addFooterView(View view) {
		footers.add(new FullWidthLayout(view));
		changed();
	}

	private void changed() {
		// Before an adapter is set there is nothing to notify, and the new header is picked up
		// when one is.
		if (wrapper != null) {
			wrapper.notifyDataSetChanged();
		}
	}

	private int columns() {
		// getNumColumns can report less than 1 before the grid is laid out. Clamping to 1 keeps
		// the divisions and row arithmetic in this file valid.
		return Math.max(1, getNumColumns());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old wrapper stops listening, so later changes in its adapter no longer reach this
		// grid.
		if (wrapper != null) {
			wrapper.adapter.unregisterDataSetObserver(wrapper.observer);
		}
		wrapper = adapter == null ? null : new HeaderFooterAdapter(adapter);
		super.setAdapter(wrapper);
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example with 2 headers and 3 columns: grid position 6 becomes item 0, and
				// positions 0–5 give negative values and are dropped.
				int itemPosition = position - headers.size() * columns();
				if (itemPosition >= 0) {
					listener.onItemClick(parent, view, itemPosition, id);
				}
			}
		});
	}

	/** Holds a header or footer and measures it to the grid's inner width. */
	private final class FullWidthLayout extends FrameLayout {
		FullWidthLayout(View view) {
			super(view.getContext());
			addView(view);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Uses the grid's measured width minus its left and right padding, floored at 0. The
			// height spec passes through unchanged.
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** The grid's cells: header rows, the items, empty cells to end the last item row, footer rows. */
	private final class HeaderFooterAdapter extends BaseAdapter {
		private final ListAdapter adapter;
		private final DataSetObserver observer;

		HeaderFooterAdapter(ListAdapter adapter) {
			this.adapter = adapter;
			// The observer is kept so setAdapter can unregister it. It forwards the inner
			// adapter's changes so the grid refreshes.
			adapter.registerDataSetObserver(observer = new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int itemCells() {
			int count = adapter.getCount();
			// Rounds the item count up to whole rows. For example, 7 items in 3 columns give (7 +
			// 2) / 3 × 3 = 9 cells, 2 of them empty.
			return (count + columns() - 1) / columns() * columns();
		}

		@Override
		public int getCount() {
			// Example with 1 header, 1 footer, 3 columns and 7 items: (1 + 1) × 3 + 9 = 15 cells.
			return (headers.size() + footers.size()) * columns() + itemCells();
		}

		/** The adapter position of a cell, or -1 for a header, footer or empty cell. */
		private int itemPosition(int position) {
			int index = position - headers.size() * columns();
			// Indexes past the adapter's count cover the padding cells and the footer rows.
			return index >= 0 && index < adapter.getCount() ? index : -1;
		}

		@Override
		public Object getItem(int position) {
			int index = itemPosition(position);
			return index >= 0 ? adapter.getItem(index) : null;
		}

		@Override
		public long getItemId(int position) {
			int index = itemPosition(position);
			return index >= 0 ? adapter.getItemId(index) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Header, footer and empty cells are disabled through isEnabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int index = itemPosition(position);
			return index >= 0 && adapter.isEnabled(index);
		}

		@Override
		public int getViewTypeCount() {
			// Only the inner adapter's types are declared. Non-item cells report
			// IGNORE_ITEM_VIEW_TYPE, so the grid never recycles them into item views.
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			int index = itemPosition(position);
			return index >= 0 ? adapter.getItemViewType(index) : IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int index = itemPosition(position);
			if (index >= 0) {
				return adapter.getView(index, convertView, parent);
			}
			int headerCells = headers.size() * columns();
			// The first cell of header row r is position r × columns. With 3 columns, positions 0
			// and 3 return headers 0 and 1.
			if (position < headerCells && position % columns() == 0) {
				return headers.get(position / columns());
			}
			int footerStart = headerCells + itemCells();
			// Example with 1 header, 3 columns and 7 items: footerStart = 3 + 9 = 12, so footer 0
			// sits at cell 12.
			if (position >= footerStart && (position - footerStart) % columns() == 0) {
				return footers.get((position - footerStart) / columns());
			}
			// Every other cell gets a new invisible view, which keeps the row's height set by its
			// first cell.
			View empty = new View(parent.getContext());
			empty.setVisibility(View.INVISIBLE);
			return empty;
		}
	}
}
