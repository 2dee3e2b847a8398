/*
 * Builds the small player's top bar: a back button, the current title, and a more button. The more
 * button opens a popup leading to collection, download, history and, where TextureView is
 * supported, gallery screens. bindPlugin must run first, since it stores the PluginSmall whose
 * activity starts those screens, and it builds the popup along with its download dot. Each menu
 * choice in onClick logs an analytics event, launches an activity, then calls dismissMenu, which
 * clears the new-item dots. The show/hide methods act only while autoHide is false.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.CollectionAct;
import com.renvomex.videostore.act.DownloadAct;
import com.renvomex.videostore.act.HistoryAct;
import com.renvomex.videostore.act.MyPicStorageAct;
import com.renvomex.videostore.player.plugin.PluginSmall;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.player.util.ViewAnimator.AnimationEndListener;
import com.umeng.analytics.MobclickAgent;
import com.youku.player.util.DeviceUtil;

public class PluginSmallTopView extends LinearLayout implements View.OnClickListener {
	private PluginSmall plugin = null;
	
	private ImageView backButton = null;
	/**
	 * Frame around the more button; hideMoreContainer removes it entirely.
	 */
	private FrameLayout moreContainer = null;
	private ImageView moreButton = null;
	private TextView titleView = null;
	private boolean autoHide = true;
	/**
	 * Part of the popup layout, so it stays null until bindPlugin builds the menu; showNewDots and
	 * dismissMenu both use it.
	 */
	private ImageView downloadNewDot = null;
	/**
	 * Dot on the bar's own more button; onClick reads it to decide whether to add the gtDownload
	 * extra.
	 */
	private ImageView moreNewDot;
	private PopupWindow moreMenu = null;
	private TextView collectionView = null;
	private TextView downloadView = null;
	private TextView historyView = null;
	
	public PluginSmallTopView(Context context) {
		super(context);
		initViews();
	}
	public PluginSmallTopView(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews();
	}
	
	private void initViews(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View rootView = inflater.inflate(R.layout.plugin_small_top_view, this, true);
		
		backButton = (ImageView) rootView.findViewById(R.id.plugin_small_back_btn_left);
		moreContainer = (FrameLayout) rootView.findViewById(R.id.fl_small_more);
		moreButton = (ImageView) rootView.findViewById(R.id.ib_small_screen_more);
		moreNewDot = (ImageView) rootView.findViewById(R.id.iv_small_screen_more_new);
		titleView = (TextView) rootView.findViewById(R.id.plugin_small_top_view_title);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}
	
	/**
	 * Both refresh methods set the title only when a plugin is bound and reports video info.
	 */
	public final void refreshTitleWhenPlaying(){
		if(plugin != null && plugin.hasVideoInfo()){
			setTitle(plugin.mMediaPlayerDelegate.videoInfo.getTitle());
		}
	}
	
	public final void refreshTitleOnResume(){
		if(plugin != null && plugin.hasVideoInfo()){
			setTitle(plugin.mMediaPlayerDelegate.videoInfo.getTitle());
		}
	}
	
	public final void bindPlugin(PluginSmall plugin, boolean autoHide) {
		this.plugin = plugin;
		this.autoHide = autoHide;
		// The popup is built once; later bindPlugin calls swap the plugin and autoHide but keep
		// the menu inflated from the first plugin's activity.
		if(moreMenu == null){
			moreMenu = new PopupWindow(this);
			View view = LayoutInflater.from(this.plugin.getActivity()).inflate(R.layout.pop_quick_menu_more, null);
			collectionView = (TextView) view.findViewById(R.id.tv_collection);
			downloadView = (TextView) view.findViewById(R.id.tv_download);
			downloadNewDot = (ImageView) view.findViewById(R.id.iv_download_new);
			historyView = (TextView) view.findViewById(R.id.tv_history);
			
			// The gallery entry is shown and wired only on devices with TextureView support;
			// otherwise it is hidden and never clickable.
			if(DeviceUtil.isAndroidSupportTextureView()){
				view.findViewById(R.id.fl_gallery).setVisibility(View.VISIBLE);
				view.findViewById(R.id.tv_gallery).setOnClickListener(this);
			}else{
				view.findViewById(R.id.fl_gallery).setVisibility(View.GONE);
			}
			collectionView.setOnClickListener(this);
			downloadView.setOnClickListener(this);
			historyView.setOnClickListener(this);
			moreMenu.setContentView(view);
			// A fully transparent ColorDrawable gives the popup a background with no visible
			// color.
			moreMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
			moreMenu.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			moreMenu.setOutsideTouchable(true);
			moreMenu.setAnimationStyle(android.R.style.Animation_Dialog);
			moreMenu.setFocusable(true);
			moreMenu.setTouchable(true);
		}
	}
	
	private void setTitle(String title){
		if(titleView != null){
			// Null or empty titles become an empty string.
			titleView.setText(TextUtils.isEmpty(title) ? "" : title);
		}
	}
	
	public final void hideMoreContainer(){
		moreContainer.setVisibility(View.GONE);
	}
	
	public final void animateShow(){
		// Becomes VISIBLE before the top-bar animation so it is drawn; the end listener has
		// nothing to do.
		if(getVisibility() == View.GONE && !autoHide){
			setVisibility(View.VISIBLE);
			ViewAnimator.showTopBar(this, new AnimationEndListener() {
				
				@Override
				public void onAnimationEnd() {
				}
			});
		}
	}
	
	public final void animateHide(){
		if(getVisibility() == View.VISIBLE && !autoHide){
			// GONE is applied only after the hide animation ends, so a second call while it runs
			// sees VISIBLE and calls hideTopBar again.
			ViewAnimator.hideTopBar(this, new AnimationEndListener() {
				
				@Override
				public void onAnimationEnd() {
					PluginSmallTopView.this.setVisibility(View.GONE);
				}
			});
		}
	}
	
	public final void hideIfAllowed(){
		if(getVisibility() == View.VISIBLE && !autoHide){
			setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_collection:
			MobclickAgent.onEvent(plugin.getActivity(), "play_more_follow");
			Intent intent = new Intent(plugin.getActivity(), CollectionAct.class);
			intent.putExtra("analytics_page", "done_followed2");
			plugin.getActivity().startActivity(intent);
			dismissMenu();
			break;
		case R.id.tv_download:
			MobclickAgent.onEvent(plugin.getActivity(), "play_more_download");
			Intent downloadIntent = new Intent(plugin.getActivity(), DownloadAct.class);
			downloadIntent.putExtra("downloadAct", "down");
			downloadIntent.putExtra("analytics_page", "done_down_worked3");
			// Checked before dismissMenu below, which clears this dot; doing it afterwards would
			// always drop the extra.
			if (moreNewDot.getVisibility() == View.VISIBLE) {
				downloadIntent.putExtra("gtDownload", "ing");
			}
			plugin.getActivity().startActivity(downloadIntent);
			dismissMenu();
			break;
		case R.id.tv_history:
			MobclickAgent.onEvent(plugin.getActivity(), "play_more_history");
			Intent historyIntent = new Intent(plugin.getActivity(), HistoryAct.class);
			historyIntent.putExtra("analytics_page", "done_history2");
			plugin.getActivity().startActivity(historyIntent);
			dismissMenu();
			break;
		// The back and more buttons sit in the bar, not the popup, so these cases do not call
		// dismissMenu.
		case R.id.plugin_small_back_btn_left:
			plugin.getActivity().goBack();
			break;
		case R.id.ib_small_screen_more:
			// Opens the popup below the more button unless it is already showing.
			if (!moreMenu.isShowing()) {
				moreMenu.showAsDropDown(v);
			}
			break;
		case R.id.tv_gallery:
			MobclickAgent.onEvent(plugin.getActivity(), "play_more_gallery");
			Intent galleryIntent = new Intent(plugin.getActivity(), MyPicStorageAct.class);
			plugin.getActivity().startActivity(galleryIntent);
			dismissMenu();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears both new-item dots and closes the popup; it needs the menu and dot that bindPlugin
	 * creates.
	 */
	private void dismissMenu() {
		if (downloadNewDot.getVisibility() == View.VISIBLE) {
			downloadNewDot.setVisibility(View.GONE);
		}
		if (moreNewDot.getVisibility() == View.VISIBLE) {
			moreNewDot.setVisibility(View.GONE);
		}
		moreMenu.dismiss();
	}
	
	/**
	 * Only GONE dots are switched on; INVISIBLE ones stay as they are. Relies on bindPlugin having
	 * created downloadNewDot.
	 */
	public final void showNewDots(){
		if(downloadNewDot.getVisibility() == View.GONE){
			downloadNewDot.setVisibility(View.VISIBLE);
		}
		if(moreNewDot.getVisibility() == View.GONE){
			moreNewDot.setVisibility(View.VISIBLE);
		}
	}
}
