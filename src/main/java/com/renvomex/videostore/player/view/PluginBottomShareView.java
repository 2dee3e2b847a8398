/*
 * Shows a bottom sharing panel with five platform tiles and a cancel button, and starts a share of
 * the current video to the tapped platform. The constructor loads the platform list on a
 * background thread. When loading finishes, it posts message 2, and the handler tags each tile
 * with its PlatformItem and greys out unselected ones. A tile click reads that tag and checks the
 * network and the item's selected flag. It then hides the panel, fills in any missing title, image
 * or vid from the player's videoInfo, and passes everything to share(). Outside touches and cancel
 * go through hide(), which clears queued handler messages once the animation ends.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.VideoShareEntity;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.share.PlatType;
import com.renvomex.videostore.service.share.PlatformItem;
import com.renvomex.videostore.service.share.ShareManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PluginBottomShareView extends FrameLayout implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = PluginBottomShareView.class.getSimpleName();
	
	private BasePlayerAct playerAct = null;
	private RelativeLayout shareLayout = null;
	private ImageView wechatMomentsIcon = null;
	private ImageView weiboIcon = null;
	private ImageView qqIcon = null;
	private ImageView wechatIcon = null;
	private ImageView qzoneIcon = null;
	private TextView wechatMomentsText = null;
	private TextView weiboText = null;
	private TextView qqText = null;
	private TextView wechatText = null;
	private TextView qzoneText = null;
	private RelativeLayout wechatMomentsLayout = null;
	private RelativeLayout weiboLayout = null;
	private RelativeLayout qqLayout = null;
	private RelativeLayout wechatLayout = null;
	private RelativeLayout qzoneLayout = null;
	private TextView cancelText=null;
	/**
	 * Per-platform state arrives asynchronously: this list starts empty and is replaced wholesale
	 * by the loader callback rather than filled in place.
	 */
	private String shareText=null;
	private List<PlatformItem> shareItems = new ArrayList<PlatformItem>();
	
	/**
	 * Video details used for sharing; when any of title, image URL or vid is empty at click time,
	 * all three are refilled from the player's videoInfo and kept for later clicks.
	 */
	private String videoTitle;
	private String videoGroupName;
	private String imageUrl;
	private String vid;
	
	/**
	 * Holds the five platform tiles, filled once in the constructor.
	 */
	private List<RelativeLayout> shareLayouts=new ArrayList<RelativeLayout>();
	/**
	 * Tiles still waiting to be revealed by message 1; each reveal removes one entry.
	 */
	private List<RelativeLayout> pendingLayouts=new ArrayList<RelativeLayout>();
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that creates the view; message 1 reveals tiles and message 2 applies the loaded platform
	 * state to them.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				// reveal the pending layouts one by one in random order
				if(pendingLayouts.size()>0){
					RelativeLayout layout=pendingLayouts.get(new Random().nextInt(pendingLayouts.size()));
					layout.setVisibility(View.VISIBLE);
					ViewAnimator.animateShow(layout);
					pendingLayouts.remove(layout);
					// Each pass reveals one tile and reschedules itself 100 ms later, so five
					// pending tiles take about 400 ms after the first appears; the chain stops
					// once the list is empty.
					handler.sendEmptyMessageDelayed(1, 100);
				}
				break;
			case 2:
				// Items are matched to tiles by comparing the platform name with the PlatType
				// constant name; names matching none of the five are ignored, and a tile with no
				// matching item keeps a null tag, which makes its click a no-op.
				for(PlatformItem item : shareItems){
					if(PlatType.SinaWeibo.name().equals(item.platform.getName())){
						weiboLayout.setTag(item);
						// An unselected item gets the alternate icon and light grey label;
						// selected items only get their icon set, so a tile greyed by an earlier
						// message keeps its grey text colour.
						if(!item.selected){
							weiboIcon.setImageResource(R.drawable.weibo4);
							weiboText.setTextColor(getResources().getColor(R.color.grey_light));
						}else{
							weiboIcon.setImageResource(R.drawable.weibo3);
						}
					}else if(PlatType.Wechat.name().equals(item.platform.getName())){
						wechatLayout.setTag(item);
						if(!item.selected){
							wechatIcon.setImageResource(R.drawable.weixin4);
							wechatText.setTextColor(getResources().getColor(R.color.grey_light));
						}else{
							wechatIcon.setImageResource(R.drawable.weixin3);
						}
					}else if(PlatType.WechatMoments.name().equals(item.platform.getName())){
						wechatMomentsLayout.setTag(item);
						if(!item.selected){
							wechatMomentsIcon.setImageResource(R.drawable.pengyouquan4);
							wechatMomentsText.setTextColor(getResources().getColor(R.color.grey_light));
						}else{
							wechatMomentsIcon.setImageResource(R.drawable.pengyouquan3);
						}
					}else if(PlatType.QQ.name().equals(item.platform.getName())){
						qqLayout.setTag(item);
						if(!item.selected){
							qqIcon.setImageResource(R.drawable.qq4);
							qqText.setTextColor(getResources().getColor(R.color.grey_light));
						}else{
							qqIcon.setImageResource(R.drawable.qq3);
						}
					}else if(PlatType.QZone.name().equals(item.platform.getName())){
						qzoneLayout.setTag(item);
						if(!item.selected){
							qzoneIcon.setImageResource(R.drawable.qqkongjian4);
							qzoneText.setTextColor(getResources().getColor(R.color.grey_light));
						}else{
							qzoneIcon.setImageResource(R.drawable.qqkongjian3);
						}
					}
				}
				break;
			}
		}
	};
	
	/**
	 * This is the only constructor, so the view can only be created with an AttributeSet, as in
	 * XML inflation.
	 */
	public PluginBottomShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with attachToRoot true puts the layout inside this FrameLayout, so the lookups
		// below find children of this view.
		View shareView = inflater.inflate(R.layout.small_bottom_share_view, this,
				true);
		this.setBackgroundResource(R.color.half_tran_black);
		shareLayout=(RelativeLayout)shareView.findViewById(R.id.rl_share_view);
		wechatIcon=(ImageView)shareView.findViewById(R.id.iv_wechat);
		wechatMomentsIcon=(ImageView)shareView.findViewById(R.id.iv_wechatmoments);
		qqIcon=(ImageView)shareView.findViewById(R.id.iv_qq);
		qzoneIcon=(ImageView)shareView.findViewById(R.id.iv_qzone);
		weiboIcon=(ImageView)shareView.findViewById(R.id.iv_sinaweibo);
		cancelText=(TextView)shareView.findViewById(R.id.tv_share_cancel);
		wechatText=(TextView)shareView.findViewById(R.id.tv_wechat);
		wechatMomentsText=(TextView)shareView.findViewById(R.id.tv_wechatmoments);
		qqText=(TextView)shareView.findViewById(R.id.tv_qq);
		qzoneText=(TextView)shareView.findViewById(R.id.tv_qzone);
		weiboText=(TextView)shareView.findViewById(R.id.tv_sinaweibo);
		
		wechatLayout=(RelativeLayout)shareView.findViewById(R.id.rl_wechat);
		wechatMomentsLayout=(RelativeLayout)shareView.findViewById(R.id.rl_wechatmoments);
		qqLayout=(RelativeLayout)shareView.findViewById(R.id.rl_qq);
		qzoneLayout=(RelativeLayout)shareView.findViewById(R.id.rl_qzone);
		weiboLayout=(RelativeLayout)shareView.findViewById(R.id.rl_sinaweibo);
		wechatLayout.setOnClickListener(this);
		wechatMomentsLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		qzoneLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		
		shareLayouts.clear();
		shareLayouts.add(wechatLayout);
		shareLayouts.add(wechatMomentsLayout);
		shareLayouts.add(qqLayout);
		shareLayouts.add(qzoneLayout);
		shareLayouts.add(weiboLayout);
		cancelText.setOnClickListener(this);
		ListUtils.prepare(shareItems);
		// The callback only swaps the list reference and posts message 2, so every view change
		// happens on the handler's thread, not on the loader thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new ShareManager().loadPlatforms(getContext(), new ShareManager.ShareCallback() {
					@Override
					public void onPlatformsLoaded(final List<PlatformItem> platforms) {
						shareItems = platforms;
						handler.sendEmptyMessage(2);
					}
				});
			}
			
		}).start();
	}

	@Override
	public void onClick(View v) {
		// All five tiles share one path; the platform comes from the tile's tag, not from the view
		// id.
		switch (v.getId()) {
		case R.id.rl_wechat:
		case R.id.rl_qq:
		case R.id.rl_sinaweibo:
		case R.id.rl_wechatmoments:
		case R.id.rl_qzone:
			// The network check runs before anything else, so without a connection no tag is read
			// and the panel stays open.
			if(!CommonUtil.isNetworkAvailable()){
				if(playerAct != null){
					playerAct.showToast(getResources().getString(R.string.no_network_share_failed));
				}
				return;
			}
			// The tag is set only when message 2 runs, so taps before the platform list arrives
			// return here.
			PlatformItem plat = (PlatformItem)v.getTag();
			if(plat == null){
				return;
			}
			// Everything past the network and tag checks needs playerAct; when it is null, a tile
			// tap does nothing further.
			if(playerAct != null){
				boolean canShare = true;
				// An item whose selected flag is false blocks sharing with a platform-specific
				// toast; an item whose name matches none of the five leaves canShare true.
				if(PlatType.SinaWeibo.name().equals(plat.platform.getName())){
					if(!plat.selected){
						playerAct.showToast("未安装微博");
						canShare = false;
					}
				}else if(PlatType.Wechat.name().equals(plat.platform.getName())){
					if(!plat.selected){
						playerAct.showToast("未安装微信");
						canShare = false;
					}
				}else if(PlatType.WechatMoments.name().equals(plat.platform.getName())){
					if(!plat.selected){
						playerAct.showToast("未安装微信");
						canShare = false;
					}
				}else if(PlatType.QQ.name().equals(plat.platform.getName())){
					if(!plat.selected){
						playerAct.showToast("未安装QQ");
						canShare = false;
					}
				}else if(PlatType.QZone.name().equals(plat.platform.getName())){
					if(!plat.selected){
						playerAct.showToast("未安装QQ");
						canShare = false;
					}
				}
				// The hide animation starts alongside the share rather than before it; when it
				// ends, pending reveal messages are dropped and the panel becomes GONE.
				if(canShare && getVisibility() != View.GONE){
					ViewAnimator.animateHide(shareLayout, new ViewAnimator.AnimationEndListener() {
						@Override
						public void onAnimationEnd() {
							handler.removeCallbacksAndMessages(null);
							setVisibility(View.GONE);
						}
					});
				}
				if(canShare){
					// Cached details are used as they are only when all three are non-empty;
					// otherwise all three are re-read from videoInfo, overwriting the fields.
					if(isInfoMissing(videoTitle, imageUrl, vid)){
						boolean success = playerAct != null
								&& playerAct.getMediaPlayerDelegate() != null
								&& playerAct.getMediaPlayerDelegate().videoInfo != null;
						if(success){
							videoTitle = playerAct.getMediaPlayerDelegate().videoInfo.getTitle();
							vid = playerAct.getMediaPlayerDelegate().videoInfo.getVid();
							imageUrl = playerAct.getMediaPlayerDelegate().videoInfo.getimgUrl();
							// An empty image URL from videoInfo falls back to the download record
							// for the same vid.
							if(TextUtils.isEmpty(imageUrl)){
								imageUrl = DownloadManager.getInstance().getDownloadInfo(vid).imgUrl;
							}
							String logo16_9 = playerAct.getMediaPlayerDelegate().videoInfo.getItem_img_16_9();
							DebugLog.debug(TAG, "title=="+videoTitle+"groupName=="+videoGroupName+"logo=="+imageUrl+"vid=="+vid+"logo16_9=="+logo16_9);
							// The details are checked again after refilling, because videoInfo
							// itself may hold empty values; then an error toast is shown instead
							// of sharing.
							if(isInfoMissing(videoTitle, imageUrl, vid)){
								playerAct.showToast("获取数据信息异常");
							}else{
								share(plat, videoTitle, videoGroupName, imageUrl, vid);
							}
						}else{
							playerAct.showToast("获取数据信息异常");
						}
					}else{
						share(plat, videoTitle, videoGroupName, imageUrl, vid);
					}
				}
			}
			break;
		case R.id.tv_share_cancel:
			hide();
			break;
		}
	}
	
	/**
	 * Packs the video details into a VideoShareEntity and passes it to ShareManager together with
	 * the platform, sending either the image URL or the cached image file.
	 */
	private void share(PlatformItem plat, String title, String groupName, String imageUrl, String vid){
		DebugLog.debug(TAG, "title=="+title+"groupName=="+groupName+"logo=="+imageUrl+"vid=="+vid);
		ShareManager manager = new ShareManager();
		
		VideoShareEntity videoHistoryEntity = new VideoShareEntity();
		videoHistoryEntity.mTitle = title;
		videoHistoryEntity.mVid = vid;
		videoHistoryEntity.mImageUrl = imageUrl;
		// First and last time both get the same timestamp taken at share time.
		videoHistoryEntity.mFirstTime = videoHistoryEntity.mLastTime = System.currentTimeMillis();
		if(playerAct != null){
			// Group type and id come from the activity only when it is set; the group name always
			// comes from the argument.
			videoHistoryEntity.mVideoGroupType = playerAct.videoGroupType;
			videoHistoryEntity.mVideoGroupId = playerAct.videoGroupId;
		}
		videoHistoryEntity.mVideoGroupName = groupName;
		
		// share the cached image file when available, except for QZone which takes the url
		File logoFile = ImageLoader.getInstance().getDiskCache().getFile(imageUrl);
		if(TextUtils.equals(PlatType.QZone.name(), plat.platform.getName())
				|| !logoFile.exists()){
			manager.shareVideo(plat.platform, title, groupName, imageUrl, vid, videoHistoryEntity);
		}else{
			manager.shareVideoWithFile(plat.platform, title, groupName, logoFile, vid, videoHistoryEntity);
		}
	}
	
	/**
	 * TextUtils.isEmpty treats null as empty, so a null or "" value in any of the three fields
	 * counts as missing.
	 */
	private static boolean isInfoMissing(String title, String imageUrl, String vid){
		return TextUtils.isEmpty(title) || TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(vid);
	}
	
	/**
	 * Any touch that reaches this view rather than a child tile hides the panel, and returning
	 * true consumes it so views underneath don't receive it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hide();
		return true;
	}
	
	/**
	 * Does nothing when already GONE; otherwise animates the share layout away and finishes
	 * cleanup in the end callback.
	 */
	private void hide(){
		if(getVisibility() != View.GONE){
			ViewAnimator.animateHide(shareLayout, new ViewAnimator.AnimationEndListener() {
				@Override
				public void onAnimationEnd() {
					handler.removeCallbacksAndMessages(null);
					setVisibility(View.GONE);
					// After hiding, the small-screen play button is refreshed when playback is not
					// running.
					if(playerAct != null
							&& playerAct.getMediaPlayerDelegate() != null
							&& !playerAct.getMediaPlayerDelegate().isPlaying()){
					playerAct.smallScreenPlugin.updatePlayButton();
					}
				}
			});
		}
	}
}
