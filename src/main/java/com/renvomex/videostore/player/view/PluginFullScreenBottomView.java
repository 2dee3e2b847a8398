/*
 * Drives the bottom control bar of the full-screen player: a seek bar with elapsed time, a
 * play/pause button, a play-next button, an episode-list label and a download label. User input
 * flows from the seek-bar listener and onClick into the player delegate and activity reached
 * through mPlugin. updatePlayButton, updatePlayNextButton and updateDownloadState pull state back
 * to refresh the widgets, and the handler routes message codes to the last two. The download
 * label's text doubles as state: updateDownloadState writes it and the click handler reads it to
 * decide whether to start a download. mPlugin must be set before input arrives, since most paths
 * dereference it.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.player.control.ControlVisibility;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.download.DownloadTask;
import com.renvomex.videostore.service.util.DownloadStarter;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.waterfallflow.ImageVideoScreenAct;

public class PluginFullScreenBottomView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = PluginFullScreenBottomView.class.getSimpleName();
    /**
     * Auto-hide scheduler; while it is null, notifyUserAction does nothing.
     */
    private ControlVisibility mControlVisibility = null;
    /**
     * Gives access to the player delegate, the activity and the interaction helper; this class
     * never assigns it, so it must already be set when callbacks and clicks arrive.
     */
    FullScreenPlayOverlay mPlugin = null;
    private ImageView mPlayControlBtn = null;
    private SeekBar mSeekBar = null;
    private TextView mSeriesTxt = null;
    TextView mDownloadTxt = null;
    private TextView mTimeLeft = null;
    private TextView mTimeRight = null;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; onSeekBarChange also clears it.
     */
    private boolean mIsTracking = false;
    private ImageView mPlayNextBtn = null;
    private View mSeekBarLayout = null;
    private DownloadManager mDownloadManager = DownloadManager.getInstance();
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Progress seen by the previous callback from any source, user or programmatic, used to
        // tell the direction of a drag.
        private int mLastProgress = 0;

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags move the time label, show the center time and count as interaction;
            // programmatic updates skip straight to the icon refresh.
            if (fromUser) {
                int lastProgress = mLastProgress;
                DebugLog.debug(PluginFullScreenBottomView.TAG, "OnSeekBarChangeListener().onProgressChanged().progress:" + progress + ",fromUser:" + fromUser);
                seekBar.setProgress(progress);
                mTimeLeft.setText(PlayerUtil.formatTime(progress) + "/");
                mPlugin.showCenterTimeText(PlayerUtil.formatTime(progress));
                // Direction is judged against the last callback: going from 30000 to 25000 passes
                // true, going to 35000 passes false, and an unchanged value also passes true.
                if (progress > lastProgress) {
                    AnalyticsTracker.trackPrerollSlideB(getContext(), mPlugin, false);
                } else {
                    AnalyticsTracker.trackPrerollSlideB(getContext(), mPlugin, true);
                }
                PluginFullScreenBottomView.this.notifyUserAction();
            }
            // Runs for every change, user or programmatic, so the play/pause icon follows
            // isPlaying while playback advances the bar.
            PluginFullScreenBottomView.this.updatePlayButton();
            mLastProgress = progress;
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            mIsTracking = true;
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is applied only on release, so intermediate drag positions never reach the
            // player; the center time shown during the drag is removed afterwards.
            onSeekBarChange();
            mPlugin.hideCenterTimeText();
            mIsTracking = false;
        }
    };
    private Handler mHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 1001–1003 and 1007–1009 refresh the next button, 2001–2003 refresh the
            // download label, and any other code is ignored.
            switch (msg.what) {
                case 1001:
                case 1002:
                case 1003:
                case 1007:
                case 1008:
                case 1009:
                    PluginFullScreenBottomView.this.updatePlayNextButton();
                    break;
                case 2001:
                case 2002:
                case 2003:
                    PluginFullScreenBottomView.this.updateDownloadState();
                    break;
                default:
                    break;
            }
        }
    };

    public PluginFullScreenBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attach set to true adds the layout's children to this view, so the
        // lookups below search those children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.plugin_fullscreen_bottom_view, this, true);
        this.mPlayControlBtn = (ImageView) view.findViewById(R.id.plugin_fullscreen_play_control_btn);
        this.mSeriesTxt = (TextView) view.findViewById(R.id.plugin_fullscreen_series_txt);
        this.mDownloadTxt = (TextView) view.findViewById(R.id.plugin_fullscreen_bottom_download_txt);
        this.mSeekBar = (SeekBar) view.findViewById(R.id.plugin_fullscreen_seekbar);
        this.mTimeLeft = (TextView) view.findViewById(R.id.plugin_fullscreen_time_left);
        this.mTimeRight = (TextView) view.findViewById(R.id.plugin_fullscreen_time_right);
        this.mPlayNextBtn = (ImageView) view.findViewById(R.id.plugin_fullscreen_play_next_btn);
        this.mSeekBarLayout = view.findViewById(R.id.plugin_fullscreen_seekbar_layout);
        this.mSeekBar.setOnSeekBarChangeListener(this.mSeekBarChangeListener);
        this.mPlayControlBtn.setOnClickListener(this);
        this.mSeriesTxt.setOnClickListener(this);
        this.mDownloadTxt.setOnClickListener(this);
        this.mPlayNextBtn.setOnClickListener(this);
    }

    /**
     * Applies the released seek position. A position short of the maximum, or any position when
     * the max is zero or less, is stored on videoInfo, playback is started if not running, and the
     * player seeks there. Dragging to the end with a positive max instead marks progress as the
     * full duration, calls onComplete, and calls onPayClick when getLookTen() is 1. Without video
     * data nothing reaches the player, but tracking is cleared either way.
     */
    public final void onSeekBarChange() {
        if (this.mPlugin != null && this.mPlugin.hasVideoData()) {
            DebugLog.debug(TAG, "onSeekBarChange()");
            if (this.mSeekBar.getProgress() < this.mSeekBar.getMax() || this.mSeekBar.getMax() <= 0) {
                this.mPlugin.mMediaPlayerDelegate.videoInfo.setProgress(this.mSeekBar.getProgress());
                if (!this.mPlugin.mMediaPlayerDelegate.isPlaying()) {
                    // Playback is resumed first, which also switches the icon to pause, and the
                    // seek follows.
                    doStartPlay();
                }
                this.mPlugin.mMediaPlayerDelegate.seekTo(this.mSeekBar.getProgress());
            } else {
                this.mPlugin.mMediaPlayerDelegate.videoInfo.setProgress(this.mPlugin.mMediaPlayerDelegate.videoInfo.getDurationMills());
                this.mPlugin.mMediaPlayerDelegate.onComplete();
                if (this.mPlugin.mMediaPlayerDelegate.videoInfo.getLookTen() == 1) {
                    this.mPlugin.getActivity().onPayClick();
                }
            }
        }
        this.mIsTracking = false;
    }

    /**
     * Shows the pause icon only when video data exists and the delegate reports playing; in every
     * other case the play icon is shown.
     */
    public final void updatePlayButton() {
        int playIcon = R.drawable.plugin_fullscreen_play_control_play;
        if (this.mPlugin != null && this.mPlugin.hasVideoData()) {
            this.mPlugin.getActivity();
            BasePlayerAct.isPlayLive();
            ImageView imageView = this.mPlayControlBtn;
            if (this.mPlugin.mMediaPlayerDelegate.isPlaying()) {
                playIcon = R.drawable.plugin_fullscreen_play_control_pause;
            }
            imageView.setImageResource(playIcon);
            return;
        }
        this.mPlayControlBtn.setImageResource(R.drawable.plugin_fullscreen_play_control_play);
    }

    /**
     * Always makes the next button visible, and enables it only when the interaction helper
     * reports a non-empty next video id; a null or empty id disables it.
     */
    public final void updatePlayNextButton() {
        this.mPlugin.getActivity();
        BasePlayerAct.isPlayLive();
        this.mPlayNextBtn.setVisibility(View.VISIBLE);
        String nextVid = this.mPlugin.getInteractHelper().getNextVideoId();
        boolean noNext = TextUtils.isEmpty(nextVid);
        this.mPlayNextBtn.setEnabled(!noNext);
    }

    /**
     * Restarts the auto-hide timer so the bar stays up after each interaction.
     */
    public final void notifyUserAction() {
        if (this.mControlVisibility != null) {
            this.mControlVisibility.scheduleAutoHide();
        }
    }

    /**
     * Starts playback and sets the pause icon directly instead of waiting for a progress callback;
     * does nothing without video data.
     */
    private void doStartPlay() {
        if (this.mPlugin != null && this.mPlugin.hasVideoData()) {
            this.mPlugin.getActivity();
            DebugLog.debug(TAG, "doStartPlay().isPlayLive():" + BasePlayerAct.isPlayLive());
            this.mPlugin.getActivity();
            BasePlayerAct.isPlayLive();
            this.mPlugin.mMediaPlayerDelegate.start();
            this.mPlayControlBtn.setImageResource(R.drawable.plugin_fullscreen_play_control_pause);
        }
    }

    /**
     * Decides the download label from the current vid. If the vid is not found in the list that
     * matches the activity's group type, the label is set to 无版权 and hidden. Otherwise it is
     * shown, reading 已缓存 in grey when the download manager's state map holds an entry for the vid,
     * or 缓存 in white when it does not.
     */
    public final void updateDownloadState() {
        String vid = this.mPlugin.getActivity().getMediaPlayerDelegate().videoInfo.getVid();
        // 主题 groups check videoEntries, 无类型 groups check searchResults, and any other group type
        // checks searchItems.
        if (this.mPlugin.getActivity().videoGroupType == VideoType.VideoTypeMode.主题.getValue()) {
            if (!VideoUtils.isFreeInInfoList(vid, this.mPlugin.getActivity().videoEntries)) {
                DebugLog.debug("jsmith", "vid==" + vid + "  无版权");
                this.mDownloadTxt.setText("无版权");
                this.mDownloadTxt.setVisibility(View.GONE);
                return;
            }
        } else if (this.mPlugin.getActivity().videoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {
            if (!VideoUtils.isFreeInShowList(vid, this.mPlugin.getActivity().searchResults)) {
                this.mDownloadTxt.setText("无版权");
                this.mDownloadTxt.setVisibility(View.GONE);
                return;
            }
        } else if (!VideoUtils.checkItemById(vid, this.mPlugin.getActivity().searchItems)) {
            this.mDownloadTxt.setText("无版权");
            this.mDownloadTxt.setVisibility(View.GONE);
            return;
        }
        this.mDownloadTxt.setVisibility(View.VISIBLE);
        // Any non-null entry counts as cached; the Integer value itself is not inspected.
        Integer pos = (Integer) mDownloadManager.getDownloadStates().get(vid);
        if (pos != null) {
            this.mDownloadTxt.setText("已缓存");
            this.mDownloadTxt.setTextColor(getContext().getResources().getColor(R.color.grey_light));
            return;
        }
        this.mDownloadTxt.setText("缓存");
        this.mDownloadTxt.setTextColor(getContext().getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plugin_fullscreen_series_txt:
                notifyUserAction();
                // Both bars are hidden before the series panel opens.
                this.mPlugin.hideBottomBar();
                this.mPlugin.hideTopBar();
                this.mPlugin.showSeriesPanel();
                AnalyticsTracker.trackPlayClick(getContext(), this.mPlugin);
                return;
            default:
                return;
            case R.id.plugin_fullscreen_play_control_btn:
                DebugLog.debug(TAG, "doClickPlayPauseBtn()   mPluginFullScreenPlay.isVideoInfoDataValid()=" + this.mPlugin.hasVideoData());
                // Without video data the tap leaves playback alone but still restarts auto-hide
                // below.
                if (this.mPlugin != null && this.mPlugin.hasVideoData()) {
                    if (this.mPlugin.mMediaPlayerDelegate.isPlaying()) {
                        this.mPlugin.getActivity();
                        BasePlayerAct.isPlayLive();
                        this.mPlugin.mMediaPlayerDelegate.pause();
                        // isPause is set right after pause(), and the icon switches to play
                        // without waiting for a progress callback.
                        this.mPlugin.mMediaPlayerDelegate.isPause = true;
                        this.mPlayControlBtn.setImageResource(R.drawable.plugin_fullscreen_play_control_play);
                    } else {
                        doStartPlay();
                    }
                }
                notifyUserAction();
                return;
            case R.id.plugin_fullscreen_play_next_btn:
                notifyUserAction();
                // Gated by PlayerUtil.allowAction(). The current video's end is reported and the
                // activity's player is released before the helper plays the next video by mode.
                if (PlayerUtil.allowAction() && this.mPlugin != null && this.mPlugin.mMediaPlayerDelegate != null) {
                    this.mPlugin.mMediaPlayerDelegate.onVVEnd();
                    this.mPlugin.getActivity().getMediaPlayerDelegate().release();
                    this.mPlugin.getInteractHelper().playNextByMode(true);
                    return;
                }
                return;
            case R.id.plugin_fullscreen_bottom_download_txt:
                notifyUserAction();
                // mPlugin, the activity's delegate and its videoInfo must all be present;
                // otherwise the tap only restarts auto-hide.
                if (!(this.mPlugin == null || this.mPlugin.getActivity().getMediaPlayerDelegate() == null || this.mPlugin.getActivity().getMediaPlayerDelegate().videoInfo == null)) {
                    // Analytics differ by screen: ImageVideoScreenAct reports the delegate's
                    // nowVid, and other activities report videoInfo's vid.
                    if (this.mPlugin.getActivity() instanceof ImageVideoScreenAct) {
                        AnalyticsTracker.trackMapDown(this.mPlugin.getActivity(), this.mPlugin.getActivity().getMediaPlayerDelegate().nowVid);
                    } else {
                        AnalyticsTracker.trackBigScreenDown(getContext(), this.mPlugin.getActivity().getMediaPlayerDelegate().videoInfo.getVid());
                    }
                    // The label text is the state, so only 缓存 starts a download; a tap on 已缓存
                    // records analytics only.
                    if (this.mDownloadTxt.getText().equals("缓存")) {
                        // The request takes image, id and title from the current videoInfo, and
                        // group id, name and type from the activity.
                        DownloadParm parm = new DownloadParm();
                        parm.imgUrl = this.mPlugin.getActivity().getMediaPlayerDelegate().videoInfo.getimgUrl();
                        parm.videoId = this.mPlugin.getActivity().getMediaPlayerDelegate().videoInfo.getVid();
                        parm.videoName = this.mPlugin.getActivity().getMediaPlayerDelegate().videoInfo.getTitle();
                        parm.videoGroupId = this.mPlugin.getActivity().videoGroupId;
                        parm.videoGroupName = this.mPlugin.getActivity().videoGroupName;
                        parm.cateId = this.mPlugin.getActivity().videoGroupType;
                        DownloadStarter.getInstance().prepareSingle(this.mPlugin.getActivity(), parm, new DownloadTask() {
                            @Override
                            public final void execute() {
                                // After preparation the label is re-evaluated against the download
                                // manager's state, and the activity's download view is shown with
                                // the label passed in.
                                PluginFullScreenBottomView.this.updateDownloadState();
                                PluginFullScreenBottomView.this.mPlugin.getActivity().showDownloadView(PluginFullScreenBottomView.this.mDownloadTxt);
                            }
                        }).startDownload();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
