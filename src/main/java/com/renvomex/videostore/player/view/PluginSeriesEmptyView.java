/*
 * An empty-state view for the series list that inflates a layout holding an image.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvomex.videostore.R;

public class PluginSeriesEmptyView extends RelativeLayout{
	
	/**
	 * Looked up in initView and held, but not changed anywhere in this class.
	 */
	private ImageView emptyImage = null;

	public PluginSeriesEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PluginSeriesEmptyView(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * Both constructors call this, so the layout is attached to this view however it is created.
	 */
	private void initView() {
		LayoutInflater factory = LayoutInflater.from(getContext());
		View mainview = factory.inflate(R.layout.plugin_series_fragment_empty_view, this,true);
		emptyImage = (ImageView) mainview.findViewById(R.id.series_fragment_empty_img);
	}
}
