/*
 * Shows one back button at the top of the small player that calls goBack() on the bound plugin's
 * activity; bindPlugin must run before a click, since the handler dereferences the plugin.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.player.plugin.PluginSmall;

public class PluginSmallTopBackView extends FrameLayout implements View.OnClickListener {
	private static final String TAG = PluginSmallTopBackView.class.getSimpleName();
	private PluginSmall plugin = null;
	 
	private ImageView backButton = null;
	
	public PluginSmallTopBackView(Context context) {
		super(context);
		initView();
	}
	public PluginSmallTopBackView(Context context, AttributeSet attrs){
		super(context, attrs);
		initView();
	}
	
	private void initView(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View rootView = inflater.inflate(R.layout.plugin_small_top_back_view, this, true);
		backButton = (ImageView) rootView.findViewById(R.id.plugin_small_back_btn_left);
		backButton.setOnClickListener(this);
	}
	
	/**
	 * No autoHide flag is kept here: it is applied once, with true hiding the view and false
	 * showing it.
	 */
	public final void bindPlugin(PluginSmall plugin, boolean autoHide) {
		this.plugin = plugin;
		if(autoHide){
			setVisibility(View.GONE);
		}else{
			setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plugin_small_back_btn_left:
			plugin.getActivity().goBack();
			break;
		default:
			break;
		}
	}
}
