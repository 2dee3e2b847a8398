package com.renvomex.videostore.waterfallflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the multi-column list: the item click listener types its callers implement.
 */
public abstract class PLA_AdapterView extends ViewGroup {

	/** A tap on an item row: the row view and its position, headers counted. */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/** The same listener under the name some screens use. */
	public interface ItemClickListener extends OnItemClickListener {
	}

	/** The same listener under its short name. */
	public interface c {
		void a(View view, int position);
	}

	OnItemClickListener itemClickListener;

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setItemClickListener(ItemClickListener listener) {
		setOnItemClickListener(listener);
	}

	public void a(final c listener) {
		setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				listener.a(view, position);
			}
		});
	}

	boolean performItemClick(View view, int position) {
		if (itemClickListener == null) {
			return false;
		}
		playSoundEffect(android.view.SoundEffectConstants.CLICK);
		itemClickListener.onItemClick(view, position);
		return true;
	}
}
