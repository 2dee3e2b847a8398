/*
 * Shows a bottom bar over a small player with the play position and total time, a title, a
 * duration, a view count, and buttons for play/pause, share and download. All player data comes
 * from the PluginSmall set through setPlugin: its media player delegate supplies the video id,
 * progress, duration and title. setPlugin must therefore run before show() or any click. show()
 * and hide() act only on a fully GONE or fully VISIBLE view. The download icon is re-read from the
 * DownloadManager state map each time the bar is shown, and again after a download is prepared.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.entity.VideoBrief;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.player.plugin.PluginSmall;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.player.util.ViewAnimator.AnimationEndListener;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.download.DownloadTask;
import com.renvomex.videostore.service.util.DownloadStarter;
import com.renvomex.videostore.utils.VideoUtils;

public class PluginSmallPlayView extends RelativeLayout implements View.OnClickListener {
	private View rootView = null;
	private RelativeLayout playLayout = null;
	private RelativeLayout bottomLayout = null;
	private TextView leftTimeView = null;
	private TextView rightTimeView = null;
	private TextView titleView = null;
	private TextView totalPvView = null;
	private TextView secondsView = null;
	private ImageView downloadButton = null;
	private ImageView shareButton = null;
	PluginSmall plugin = null;
	/**
	 * Captured once at construction; updateDownloadIcon reads this manager's per-video state map.
	 */
	DownloadManager downloadManager = DownloadManager.getInstance();
	public PluginSmallPlayView(Context context) {
		super(context);
		initViews();
	}
	public PluginSmallPlayView(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews();
	}
	
	/**
	 * Inflating with attachToRoot true makes rootView this view itself, now holding the layout's
	 * children; the play area, download and share buttons all route to onClick.
	 */
	private void initViews(){
		LayoutInflater inflater = LayoutInflater.from(getContext());
		rootView = inflater.inflate(R.layout.plugin_small_play_view, this, true);
		
		playLayout = (RelativeLayout) rootView.findViewById(R.id.plugin_small_play);
		bottomLayout = (RelativeLayout) rootView.findViewById(R.id.plugin_small_play_bottom);
		leftTimeView = (TextView) rootView.findViewById(R.id.plugin_small_play_left_time);
		rightTimeView = (TextView) rootView.findViewById(R.id.plugin_small_play_right_time);
		titleView = (TextView) rootView.findViewById(R.id.plugin_small_play_title);
		totalPvView = (TextView) rootView.findViewById(R.id.plugin_small_total_pv);
		secondsView = (TextView) rootView.findViewById(R.id.plugin_small_tv_seconds);
		downloadButton = (ImageView) rootView.findViewById(R.id.plugin_small_play_download);
		shareButton = (ImageView) rootView.findViewById(R.id.plugin_small_play_share);
		playLayout.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}
	
	public final void onPlayStarted(){
		if(plugin != null && plugin.hasVideoInfo()){
			updateTitle();
		}
	}
	
	public final void onPlayResumed(){
		if(plugin != null && plugin.hasVideoInfo()){
			updateTitle();
		}
	}
	
	/**
	 * Reads the title straight from the delegate's videoInfo; both callers first check that a
	 * plugin is bound and reports video info.
	 */
	private void updateTitle(){
		titleView.setText(plugin.mMediaPlayerDelegate.videoInfo.getTitle());
	}
	
	/**
	 * A null brief leaves the seconds text unchanged and hides the view count; a negative count
	 * such as -1 also hides it, while 0 is shown formatted.
	 */
	public final void updateVideoInfo(VideoBrief brief) {
		if (brief != null) {
			// seconds is narrowed to int before formatting.
			secondsView.setText(VideoUtils.formatSeconds((int) brief.seconds));
		}
		if (brief != null && brief.totalPv >= 0) {
			totalPvView.setVisibility(View.VISIBLE);
			totalPvView.setText(VideoUtils.formatCount(brief.totalPv));
		} else {
			totalPvView.setVisibility(View.GONE);
		}
	}
	
	public final void show(){
		// Only a fully hidden bar is refreshed and shown; during hide()'s animation the view is
		// still VISIBLE, so a call then does nothing.
		if(getVisibility() == View.GONE){
			updateDownloadIcon(plugin.mMediaPlayerDelegate.nowVid);
			leftTimeView.setText(PlayerUtil.formatTime(plugin.mMediaPlayerDelegate.videoInfo.getProgress()));
			rightTimeView.setText("/" + PlayerUtil.formatTime(plugin.mMediaPlayerDelegate.videoInfo.getDurationMills()));
			// Visibility is switched on before the slide-in so the animated bar is drawn.
			setVisibility(View.VISIBLE);
			ViewAnimator.showBottomBar(bottomLayout, null);
		}
	}
	
	public final void hide(){
		if(getVisibility() == View.VISIBLE){
			// GONE is set only when the slide-out ends, so the bar stays drawn while it animates.
			ViewAnimator.hideBottomBar(bottomLayout, new AnimationEndListener() {
				
				@Override
				public void onAnimationEnd() {
					setVisibility(View.GONE);
				}
			});
		}
	}
	
	public final void setPlugin(PluginSmall plugin){
		this.plugin = plugin;
	}
	
	private void updateDownloadIcon(String nowVid) {
		// States are keyed by video id; a missing entry gives null.
		Integer state = (Integer) downloadManager.getDownloadStates().get(nowVid);

		// Only a null state or a state equal to 2 changes the icon; any other state keeps the
		// current image.
		if (state != null) {
			if (state.intValue() == 2) {
				downloadButton.setImageResource(R.drawable.xiaoping_shipin_xiazaihou);
			}
		} else {
			downloadButton.setImageResource(R.drawable.shua_xiazai);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plugin_small_play:
			// Play/pause toggles only when PlayerUtil.allowAction() permits it.
			if(PlayerUtil.allowAction()){
				plugin.toggleBottomPlayPause();
			}
			break;
		case R.id.plugin_small_play_share:
			plugin.getActivity().initPlayerLayout();
			break;
		case R.id.plugin_small_play_download:
			// The brief is read from a tag on the activity's player view and used here only for
			// the analytics call.
			final VideoBrief video = (VideoBrief)plugin.getActivity().playerView.getTag(R.id.tag_first);

			AnalyticsTracker.trackRefreshDown(plugin.getActivity(), video.encodeVid);

			// Parameters are filled from the delegate's current videoInfo, with the category fixed
			// to VideoType's no-type value.
			DownloadParm parms = new DownloadParm();
			
			parms.imgUrl = plugin.getActivity().getMediaPlayerDelegate().videoInfo.getimgUrl();
			parms.videoId = plugin.getActivity().getMediaPlayerDelegate().videoInfo.getVid();
			parms.videoName = plugin.getActivity().getMediaPlayerDelegate().videoInfo.getTitle();
			parms.cateId = VideoType.VideoTypeMode.无类型.getValue();
			
			// The callback re-runs updateDownloadIcon for whatever vid the delegate holds when it
			// executes, not the vid captured at click time.
			DownloadStarter.getInstance().prepareSingle(plugin.getActivity(), parms, new DownloadTask() {
				
				@Override
				public void execute() {
					updateDownloadIcon(plugin.getActivity().getMediaPlayerDelegate().nowVid);
				}
			}).startDownload();
			break;
		default:
			break;
		}
	}
}
