/*
 * A bottom control bar for a full-screen video player: it inflates its own layout and wires
 * play/pause, 15-second back and forward, next video, series, download and definition buttons,
 * plus a seek bar. It reads and drives playback through the plugin's mMediaPlayerDelegate and
 * videoInfo, and reads group lists from the plugin's activity, so setPlugin must be called before
 * onVideoReady, refreshForPlayback or any click is handled. Player callbacks push position through
 * updateProgress, while user drags, button seeks and the definition popup write back into
 * videoInfo and the delegate. Nearly every interaction calls notifyPluginChanged to cancel
 * auto-hide, and dismissing the definition popup calls continueAction to schedule it again.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baseproject.utils.d;
import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.player.adapter.DefinitionListAdapter;
import com.renvomex.videostore.player.control.ControlVisibility;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.download.DownloadTask;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.service.util.DownloadStarter;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.waterfallflow.ImageVideoScreenAct;
import com.youku.player.goplay.Profile;
import com.youku.player.util.ClickUtils;
import com.youku.uplayer.MediaPlayerProxy;

import java.util.ArrayList;

/**
 * 播放，暂停，快进，快退，下一个等按钮的控制
 */
public class PluginFullScreenBottomViewNew extends LinearLayout implements View.OnClickListener {
    private static final String TAG = PluginFullScreenBottomViewNew.class.getSimpleName();

    // 15s
    private final int seekStepMillis=15 * 1000;
    /**
     * Receives cancelAutoHide on each user interaction and scheduleAutoHide when the definition
     * popup closes; both calls are skipped while it is null.
     */
    private ControlVisibility pluginListener = null;
    /**
     * Player overlay that owns the media player delegate and the activity; many methods return
     * early or skip work while it is null or has no video data.
     */
    private FullScreenPlayOverlay plugin=null;

    //控制按钮
    private ImageView backButton=null,playPauseButton=null,forwardButton=null;

    //进度条
    private SeekBar seekBar=null;
    private TextView seriesText=null;
    ImageView definitionButton=null;
    private ImageView downloadButton=null;

    //时间显示
    private TextView timeLeftText=null,timeRightText=null;
    /**
     * True while the user drags the seek bar, so updateProgress still records the player position
     * but leaves the bar and time text alone. Tracking-stop, applySeekProgress and both hide
     * methods reset it.
     */
    private boolean isSeeking=false;

    //下一个按钮
    private RelativeLayout playNextButton=null;

    //进度条布局
    private View seekBarLayout=null;
    //清晰度选择
    private PopupWindow definitionPopup=null;
    private ListView definitionListView=null;
    /**
     * Labels of the qualities the current video offers, always rebuilt in the order "1080p", "超清",
     * "高清", "标清". The same list object is handed to the adapter, and the selection callback
     * indexes into it.
     */
    private ArrayList<String> definitions=new ArrayList<String>();
    private DefinitionListAdapter definitionAdapter=null;
    /**
     * Shared download manager whose state map, keyed by video id, decides the download icon and
     * what a download click does.
     */
    private DownloadManager downloadManager = DownloadManager.getInstance();

    public PluginFullScreenBottomViewNew(Context context) {
        super(context);
        initViews(context);
    }

    public PluginFullScreenBottomViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Looks up every child view, binds the click listeners, then builds the definition popup once;
     * the popup is reused for the life of this view.
     */
    private void initViews(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.plugin_fullscreen_bottom_view_new, this,
                true);

        //初始化按钮
        backButton=(ImageView)findViewById(R.id.plugin_fullscreen_back_btn);
        playPauseButton=(ImageView)findViewById(R.id.plugin_fullscreen_play_control_btn);
        forwardButton=(ImageView)findViewById(R.id.plugin_fullscreen_forward_btn);
        seriesText=(TextView)findViewById(R.id.plugin_fullscreen_series_txt);
        downloadButton = (ImageView) findViewById(R.id.plugin_fullscreen_bottom_download_btn);
        seekBar=(SeekBar)findViewById(R.id.plugin_fullscreen_seekbar);
        //初始化时间显示
        timeLeftText=(TextView)findViewById(R.id.plugin_fullscreen_time_left);
        timeRightText=(TextView)findViewById(R.id.plugin_fullscreen_time_right);

        definitionButton=(ImageView)findViewById(R.id.plugin_fullscreen_definition_btn);
        //下一个
        playNextButton=(RelativeLayout)findViewById(R.id.plugin_fullscreen_play_next_btn);
        seekBarLayout=findViewById(R.id.plugin_fullscreen_seekbar_layout);

        bindClickListeners();

        // The popup content is inflated with a null parent because the PopupWindow, not this
        // layout, hosts it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.fullscreen_top_definition_view, null);
        definitionListView = (ListView) contentView.findViewById(R.id.top_definition_view_listview);
        // Passing false here makes the popup start unfocusable, but setFocusable(true) below
        // overrides that. The transparent background together with outside-touchable lets a tap
        // outside the popup dismiss it.
        definitionPopup = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        Drawable popupBackground = context.getResources().getDrawable(android.R.color.transparent);
        definitionPopup.setBackgroundDrawable(popupBackground);
        definitionPopup.setOutsideTouchable(true);
        definitionPopup.setTouchable(true);
        definitionPopup.setFocusable(true);
        // Each dismissal, whether from an outside tap or after a pick, clears the button's
        // selected state and lets the control bar auto-hide again.
        definitionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (definitionButton != null) {
                    definitionButton.setSelected(false);
                    continueAction();
                }
            }
        });
    }

    /**
     * 绑定监听器
     */
    private void bindClickListeners() {
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        backButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        seriesText.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        playNextButton.setOnClickListener(this);
        definitionButton.setOnClickListener(this);
    }

    /**
     * 显示或者影藏清晰度按钮
     */
    private void updateDefinitionButtonVisibility() {
        // With one definition or none there is nothing to choose between, so the button is removed
        // from the layout rather than only hidden.
        if (definitionButton != null) {
            if (definitions.size() > 1) {
                definitionButton.setVisibility(View.VISIBLE);
            } else {
                definitionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches the player to the given quality code, then syncs the icon and the adapter's
     * selection. The adapter must already exist, so refreshDefinitionList has to run first.
     */
    public final void changeQuality(int quality) {
        if (plugin != null && plugin.mMediaPlayerDelegate != null) {
            plugin.mMediaPlayerDelegate.changeVideoQuality(quality);
            if (definitionButton != null) {
                updateDefinitionIcon(quality);
            }
        }
    }

    /**
     * 更新清晰度列表
     */
    private void refreshDefinitionList() {
        // Cleared first so labels from the previous video never carry over; with no plugin or no
        // video data the list stays empty and the definition button is hidden.
        definitions.clear();

        if (plugin != null && plugin.hasVideoData()) {
            // The "1080p" and "超清" entries also require MediaPlayerProxy.isHD2Supported(). The
            // other two need only a non-empty segment list or a non-null m3u8 URL.
            if (plugin.mMediaPlayerDelegate.videoInfo.getvSeg(8) != null
                    && plugin.mMediaPlayerDelegate.videoInfo.getvSeg(8).size() > 0 
                    && MediaPlayerProxy.isHD2Supported()) {
                definitions.add("1080p");
            }

            if (((plugin.mMediaPlayerDelegate.videoInfo.getvSeg(7) != null 
                    && plugin.mMediaPlayerDelegate.videoInfo.getvSeg(7).size() > 0) 
                    || plugin.mMediaPlayerDelegate.videoInfo.m3u8HD2 !=null ) 
                    && MediaPlayerProxy.isHD2Supported()) {
                definitions.add("超清");
            }
            if((plugin.mMediaPlayerDelegate.videoInfo.getvSeg(1) != null 
                    && plugin.mMediaPlayerDelegate.videoInfo.getvSeg(1).size() > 0)
                    || plugin.mMediaPlayerDelegate.videoInfo.m3u8HD != null){
                definitions.add("高清");
            }
            if ((plugin.mMediaPlayerDelegate.videoInfo.getvSeg(5) != null 
                    && plugin.mMediaPlayerDelegate.videoInfo.getvSeg(5).size() > 0) 
                    || plugin.mMediaPlayerDelegate.videoInfo.m3u8SD != null){
                definitions.add("标清");
            }
        }

        DebugLog.debug(TAG, "definitions.size()===" + definitions.size());

        // The adapter and its selection callback are created once; later calls only refresh the
        // shared list and notify the adapter.
        if (definitionAdapter == null) {
            definitionAdapter = new DefinitionListAdapter(getContext(), definitions,
                    new DefinitionListAdapter.OnDefinitionSelectedListener() {

                @Override
                public void onDefinitionSelected(int index) {
                    // Closing the popup fires the dismiss listener, which schedules auto-hide;
                    // notifyPluginChanged then cancels it again for this interaction.
                    if (definitionPopup != null && definitionPopup.isShowing()) {
                        definitionPopup.dismiss();
                    }
                    notifyPluginChanged();
                    // The index is bounds-checked against the live list, and choosing the label
                    // that is already playing does nothing. Example: current quality 1 gives "高清",
                    // so tapping "高清" is ignored, while tapping "标清" calls changeQuality(2).
                    if (definitions.size() > index && !TextUtils.equals(definitions.get(index), qualityToLabel(plugin.mMediaPlayerDelegate.videoInfo.getCurrentQuality()))) {
                        if ("1080p".equals(definitions.get(index))) {
                            changeQuality(4);
                        }else if ("超清".equals(definitions.get(index))) {
                            changeQuality(0);
                        } else if ("高清".equals(definitions.get(index))) {
                            changeQuality(1);
                        } else if ("标清".equals(definitions.get(index))) {
                            changeQuality(2);
                        }

                    }
                }
            });
            // setDefinitions is called even on first creation, although the same list was passed
            // to the constructor.
            definitionAdapter.setDefinitions(definitions);
            definitionListView.setAdapter(definitionAdapter);
        } else {
            definitionAdapter.setDefinitions(definitions);
            definitionAdapter.notifyDataSetChanged();
        }
    }

    /**
     *  更新清晰度的图标
     */
    private void updateDefinitionIcon(int quality) {
        // Codes 4 and 0 share one icon. An unmatched code leaves the icon unchanged but still
        // passes a null label to the adapter.
        if(4 == quality){
            definitionButton.setImageResource(R.drawable.daping_chaoqing_selector);
        }else if (quality == 0) {
            definitionButton.setImageResource(R.drawable.daping_chaoqing_selector);
        } else if (1 == quality) {
            definitionButton.setImageResource(R.drawable.daping_gaoqing_selector);
        } else if (2 == quality) {
            definitionButton.setImageResource(R.drawable.daping_biaoqing_selector);
        }
        // Dereferences definitionAdapter, so callers such as refreshForPlayback run
        // refreshDefinitionList before this method.
        definitionAdapter.setSelectedDefinition(qualityToLabel(quality));
        definitionAdapter.notifyDataSetChanged();
    }

    /**
     * Inverse of the label-to-code mapping in the selection callback: 4 gives "1080p", 0 "超清", 1
     * "高清", 2 "标清", and any other code null.
     */
    private static String qualityToLabel(int quality) {
        return 4 == quality ? "1080p":quality == 0 ? "超清" : 1 == quality ? "高清" : 2 == quality ? "标清" : null;
    }

    /**
     * Switches the elapsed-time text between the selected series-item color and white.
     */
    public final void setTimeLeftHighlight(boolean highlight) {
        if (highlight) {
            timeLeftText.setTextColor(getContext().getResources().getColor(R.color.series_item_txt_selected_color));
        } else {
            timeLeftText.setTextColor(getContext().getResources().getColor(R.color.white));
        }
    }

    /**
     * 当拖动进度条放开的时候
     */
    public final void onSeekTrackingStop() {
        // Shares its logic with applySeekProgress. When the bar sits at its maximum, and the
        // maximum is positive, the video is treated as finished and onComplete runs instead of a
        // seek; if getLookTen() is 1, the activity's pay handler runs as well.
        if (plugin != null && plugin.hasVideoData()) {
            DebugLog.debug(TAG, "onSeekBarChange()");
            if (seekBar.getProgress() >= seekBar.getMax() && seekBar.getMax() > 0) {
                plugin.mMediaPlayerDelegate.videoInfo.setProgress(plugin.mMediaPlayerDelegate.videoInfo.getDurationMills());
                plugin.mMediaPlayerDelegate.onComplete();
                if (plugin.mMediaPlayerDelegate.videoInfo.getLookTen() == 1) {
                    plugin.getActivity().onPayClick();
                }
            } else {
                // The progress is stored before seeking, and a paused player is started first so
                // the seek lands on a playing stream.
                plugin.mMediaPlayerDelegate.videoInfo.setProgress(seekBar.getProgress());
                if (!plugin.mMediaPlayerDelegate.isPlaying()) {
                    startPlayback();
                }
                plugin.mMediaPlayerDelegate.seekTo(seekBar.getProgress());
            }
        }
        // Cleared even when no seek happened, so a drag that ends without video data does not
        // leave progress updates blocked.
        isSeeking = false;
    }

    /**
     * 初始化各按钮状态及进度条
     */
    public final void onVideoReady() {
        // Listeners are bound again even though the constructor already did so. Binding the same
        // listener objects again is harmless.
        bindClickListeners();
        updatePlayButton();
        updateNextButton();
        refreshDefinitionList();
        updateDefinitionButtonVisibility();
        updateLiveControls();
        showSeekBarLayout();
        // The bar's maximum is the duration in milliseconds, so progress values everywhere in this
        // view are milliseconds. Example: a 600000 ms video shows its full length on the right and
        // 0 on the left.
        if (plugin != null && plugin.hasVideoData()) {
            seekBar.setMax(plugin.mMediaPlayerDelegate.videoInfo.getDurationMills());
            timeRightText.setText(PlayerUtil.formatTime(plugin.mMediaPlayerDelegate.videoInfo.getDurationMills()));
            seekBar.setProgress(0);
            timeLeftText.setText(PlayerUtil.formatTime(0L));
        }
    }

    /**
     * 更新底部栏的UI状态
     */
    public final void refreshForPlayback() {
        // Unlike onVideoReady, it keeps the current position and refreshes the definition icon,
        // the download button and the series text as well.
        updatePlayButton();
        updateNextButton();
        refreshDefinitionList();
        // Without video data the icon falls back to the global Profile.videoQuality.
        if (plugin != null && plugin.hasVideoData()) {
            updateDefinitionIcon(plugin.mMediaPlayerDelegate.videoInfo.getCurrentQuality());
        }else{
            updateDefinitionIcon(Profile.videoQuality);
        }
        updateDefinitionButtonVisibility();
        updateLiveControls();
        showSeekBarLayout();
        updateDownloadButton();
        // The series text is disabled and greyed only when the list that matches the group type
        // exists and holds at most one entry. A null list leaves it enabled. Example: a 主题 group
        // with one entry in videoEntries shows a grey, untappable label.
        if (plugin != null && plugin.getActivity() != null) {
            if(plugin.getActivity().videoGroupType == VideoType.VideoTypeMode.主题.getValue()){
                if(plugin.getActivity().videoEntries != null && plugin.getActivity().videoEntries.size() <=1){
                    seriesText.setEnabled(false);
                    seriesText.setTextColor(getContext().getResources().getColor(R.color.grey_light));
                }else{
                    seriesText.setEnabled(true);
                    seriesText.setTextColor(getContext().getResources().getColor(R.color.white));
                }
            }else if(plugin.getActivity().videoGroupType == VideoType.VideoTypeMode.电视剧.getValue()){
                if(plugin.getActivity().searchItems != null && plugin.getActivity().searchItems.size() <=1){
                    seriesText.setEnabled(false);
                    seriesText.setTextColor(getContext().getResources().getColor(R.color.grey_light));
                }else{
                    seriesText.setEnabled(true);
                    seriesText.setTextColor(getContext().getResources().getColor(R.color.white));
                }
            }else if(plugin.getActivity().videoGroupType == VideoType.VideoTypeMode.无类型.getValue()
                    || plugin.getActivity().videoGroupType == VideoType.VideoTypeMode.电影.getValue()){
                if(plugin.getActivity().searchResults != null && plugin.getActivity().searchResults.size() <=1){
                    seriesText.setEnabled(false);
                    seriesText.setTextColor(getContext().getResources().getColor(R.color.grey_light));
                }else{
                    seriesText.setEnabled(true);
                    seriesText.setTextColor(getContext().getResources().getColor(R.color.white));
                }
            }else{
                if(plugin.getActivity().searchItems != null && plugin.getActivity().searchItems.size() <=1){
                    seriesText.setEnabled(false);
                    seriesText.setTextColor(getContext().getResources().getColor(R.color.grey_light));
                }else{
                    seriesText.setEnabled(true);
                    seriesText.setTextColor(getContext().getResources().getColor(R.color.white));
                }
            }
        }
        // Refreshes the maximum and total time in case the duration changed, without resetting the
        // current position.
        if (plugin != null && plugin.hasVideoData()) {
            seekBar.setMax(plugin.mMediaPlayerDelegate.videoInfo.getDurationMills());
            timeRightText.setText(PlayerUtil.formatTime(plugin.mMediaPlayerDelegate.videoInfo.getDurationMills()));
        }
    }

    /**
     * The position is written to videoInfo before the isSeeking check, so the stored progress
     * tracks the player even during a drag.
     */
    public final void updateProgress(int progress) {
        if (plugin == null || !plugin.hasVideoData()) {
            return;
        }
        plugin.mMediaPlayerDelegate.videoInfo.setProgress(progress);
        if (isSeeking) {
            return;
        }
        // A position at or past the duration pins the bar to its maximum. Example: progress 601000
        // with duration 600000 shows the bar full and the maximum's formatted time.
        if (progress >= plugin.mMediaPlayerDelegate.videoInfo.getDurationMills()) {
            seekBar.setProgress(seekBar.getMax());
            timeLeftText.setText(PlayerUtil.formatTime(seekBar.getMax()));
        } else {
            seekBar.setProgress(progress);
            timeLeftText.setText(PlayerUtil.formatTime(progress));
        }
    }

    /**
     * Redraws the bar from the progress already stored in videoInfo instead of a value passed in,
     * using the same clamp to the maximum.
     */
    public final void syncProgressFromPlayer() {
        if (plugin == null || !plugin.hasVideoData()) {
            return;
        }
        int progress = plugin.mMediaPlayerDelegate.videoInfo.getProgress();
        if (progress >= plugin.mMediaPlayerDelegate.videoInfo.getDurationMills()) {
            seekBar.setProgress(seekBar.getMax());
            timeLeftText.setText(PlayerUtil.formatTime(seekBar.getMax()));
        } else {
            seekBar.setProgress(progress);
            timeLeftText.setText(PlayerUtil.formatTime(progress));
        }
    }

    /**
     * 拖动时更新进度条及时间显示
     */
    public final void previewSeekProgress(int progress) {
        // Marking a drag in progress first makes later updateProgress calls leave the bar alone
        // while the preview position is shown.
        isSeeking = true;
        if (plugin == null || !plugin.hasVideoData()) {
            return;
        }
        plugin.mMediaPlayerDelegate.videoInfo.setProgress(progress);
        if (!isSeeking) {
            return;
        }
        if (progress >= plugin.mMediaPlayerDelegate.videoInfo.getDurationMills()) {
            seekBar.setProgress(seekBar.getMax());
            timeLeftText.setText(PlayerUtil.formatTime(seekBar.getMax()));
        } else {
            seekBar.setProgress(progress);
            timeLeftText.setText(PlayerUtil.formatTime(progress));
        }
    }

    /**
     * The value goes straight to the seek bar's secondary progress, with no scaling.
     */
    public final void setBufferProgress(int percent) {
        seekBar.setSecondaryProgress(percent);
    }

    /**
     * 更新播放的图标
     */
    public final void updatePlayButton() {
        // The pause icon shows only while the delegate reports playing; without video data the
        // play icon is always shown.
        if (plugin != null && plugin.hasVideoData()) {
            plugin.getActivity();
            BasePlayerAct.isAdPlaying();
            playPauseButton.setImageResource(plugin.mMediaPlayerDelegate.isPlaying() ? R.drawable.daping_zanting
                    : R.drawable.daping_bofang);
        } else {
            playPauseButton.setImageResource(R.drawable.daping_bofang);
        }
    }

    /**
     *  更新下一个按钮状态
     */
    public final void updateNextButton() {
        // Uses plugin without a null check, so setPlugin must have been called. The button is
        // always made visible but stays enabled only when a next-video title exists.
        plugin.getActivity();
        BasePlayerAct.isAdPlaying();
        playNextButton.setVisibility(View.VISIBLE);
        String nextName = plugin.getInteractHelper().getNextVideoTitle();
        playNextButton.setEnabled(!TextUtils.isEmpty(nextName));
    }

    /**
     * The activity-and-playback-type condition only leads to calls whose results are discarded; no
     * view state changes here.
     */
    private void updateLiveControls() {
        if (1 == d.b(plugin.getActivity()) && !PlayerUtil.isLocalPlaybackType(plugin)) {
            plugin.getActivity();
            BasePlayerAct.isAdPlaying();
        }
    }

    /**
     * The seek bar row is always made visible; plugin is dereferenced without a null check.
     */
    private void showSeekBarLayout() {
        plugin.getActivity();
        BasePlayerAct.isAdPlaying();
        seekBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handles drags on the seek bar; taps on the 15-second buttons go through onClick and
     * applySeekProgress instead.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Progress from the previous callback, whether user or programmatic, used only to tell the
        // direction of a drag.
        private int lastProgress = 0;

        @Override
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags update the time texts, show the centered time and cancel auto-hide.
            // Progress set by code only updates lastProgress and the play icon.
            if (fromUser) {
                int oldProgress = lastProgress;
                DebugLog.debug(TAG, "OnSeekBarChangeListener().onProgressChanged().progress:" + progress + "" + ",fromUser:" + fromUser);
                seekBar.setProgress(progress);
                timeLeftText.setText(PlayerUtil.formatTime(progress));
                plugin.showCenterTimeText(PlayerUtil.formatTime(progress));
                // Moving forward reports false to the analytics tracker; moving back or staying
                // equal reports true. Example: 30000 to 45000 reports false.
                if(progress > oldProgress){
                    AnalyticsTracker.trackPrerollSlideB(getContext(),plugin, false);
                }else{
                    AnalyticsTracker.trackPrerollSlideB(getContext(),plugin, true);
                }
                notifyPluginChanged();
            }
            // Updated for every change, including the programmatic ones from updateProgress, so
            // direction is measured from the last shown position.
            lastProgress = progress;
            updatePlayButton();
        }

        @Override
        public final void onStartTrackingTouch(SeekBar seekBar) {
            // Set on touch-down so that incoming player progress cannot pull the thumb away from
            // the finger.
            isSeeking = true;
        }

        @Override
        public final void onStopTrackingTouch(SeekBar seekBar) {
            // Applies the released position to the player before the centered time text is hidden.
            onSeekTrackingStop();
            plugin.hideCenterTimeText();
            // Also set inside onSeekTrackingStop; setting it here keeps the flag cleared after the
            // centered text is hidden.
            isSeeking = false;
        }
    };

    /**
     * Must be called before the bar is shown or clicked, since several methods dereference plugin
     * without checking it.
     */
    public final void setPlugin(FullScreenPlayOverlay plugin) {
        this.plugin = plugin;
    }

    public final void setPluginListener(ControlVisibility pluginListener) {
        this.pluginListener = pluginListener;
    }

    /**
     * Called by nearly every user action so the bar stays on screen while it is being used.
     */
    public final void notifyPluginChanged() {
        if (pluginListener != null) {
            pluginListener.cancelAutoHide();
        }
    }

    /**
     * Does nothing unless the bar is GONE. It is made VISIBLE before the animation starts so the
     * animation has something to draw.
     */
    public final void showWithAnimation() {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
            ViewAnimator.showView(PluginFullScreenBottomViewNew.this, new ViewAnimator.AnimationEndListener() {

                @Override
                public void onAnimationEnd() {
                }
            });
        }
    }

    /**
     * Resetting isSeeking first keeps a drag cut off by hiding from blocking later progress
     * updates.
     */
    public final void hideWithAnimation() {
        isSeeking = false;
        if (getVisibility() == View.VISIBLE) {
            ViewAnimator.hideView(PluginFullScreenBottomViewNew.this, new ViewAnimator.AnimationEndListener() {

                @Override
                public void onAnimationEnd() {
                    // The view becomes GONE only after the hide animation finishes, so until then
                    // getVisibility still reports VISIBLE.
                    setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Same as hideWithAnimation without the animation, including the isSeeking reset.
     */
    public final void hideImmediately() {
        isSeeking = false;
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }

    /**
     * One handler for all buttons, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plugin_fullscreen_play_control_btn:
                DebugLog.debug(TAG, "doClickPlayPauseBtn()   mPluginFullScreenPlay.isVideoInfoDataValid()=" + plugin.hasVideoData());
                // Play/pause toggles on the delegate's playing state; without video data the click
                // only cancels auto-hide.
                if (plugin != null && plugin.hasVideoData()) {
                    if (plugin.mMediaPlayerDelegate.isPlaying()) {
                        plugin.getActivity();
                        BasePlayerAct.isAdPlaying();
                        plugin.mMediaPlayerDelegate.pause();
                        // The delegate's isPause flag is set by hand after pause(), and the icon
                        // switches to play.
                        plugin.mMediaPlayerDelegate.isPause=true;
                        playPauseButton.setImageResource(R.drawable.daping_bofang);
                    } else {
                        startPlayback();
                    }
                }
                notifyPluginChanged();
                break;
            case R.id.plugin_fullscreen_play_next_btn:
                com.umeng.analytics.b.a(getContext(), "bigwindow_next_video");
                notifyPluginChanged();
                // Runs only when PlayerUtil.allowAction() returns true. The current view is ended
                // and the activity's player is released before the next video starts, so two
                // players never run at once.
                if (PlayerUtil.allowAction() && plugin != null && plugin.mMediaPlayerDelegate != null) {
                    plugin.mMediaPlayerDelegate.onVVEnd();
                    plugin.getActivity().getMediaPlayerDelegate().release();

                    // The true argument is passed straight to the helper's next-by-mode logic.
                    plugin.getInteractHelper().playNextByMode(true);
                }
                break;
            case R.id.plugin_fullscreen_series_txt:
                com.umeng.analytics.b.a(getContext(), "bigwindow_recommend");
                notifyPluginChanged();
                // The panel opens only when ClickUtils.checkDoubleClickEvent() returns true.
                // Controls are hidden and progress UI is shown before the series panel opens.
                if (ClickUtils.checkDoubleClickEvent()) {
                    plugin.hideControls();
                    plugin.showProgressUi();
                    plugin.showSeriesPanel();
                    AnalyticsTracker.trackPlayClick(getContext(), plugin);
                }
                break;
            case R.id.plugin_fullscreen_bottom_download_btn:
                com.umeng.analytics.b.a(getContext(), "bigwindow_download");
                notifyPluginChanged();
                // Needs the activity's delegate and its videoInfo; otherwise the click only
                // reports analytics and cancels auto-hide.
                if(plugin != null && plugin.getActivity().getMediaPlayerDelegate() != null &&
                        plugin.getActivity().getMediaPlayerDelegate().videoInfo != null){
                    if(plugin.getActivity() instanceof ImageVideoScreenAct){
                        AnalyticsTracker.trackMapDown(plugin.getActivity(), plugin.getActivity().getMediaPlayerDelegate().nowVid);
                    }else{
                        AnalyticsTracker.trackBigScreenDown(getContext(),plugin.getActivity().getMediaPlayerDelegate().videoInfo.getVid());
                    }
                    // The state map is keyed by the delegate's nowVid, while the new download
                    // parameters below use videoInfo.getVid().
                    Integer status = (Integer)downloadManager.getDownloadStates().get(plugin.getActivity().getMediaPlayerDelegate().nowVid);
                    // With no recorded state a single download is prepared and started right away,
                    // and its callback refreshes the download icon. Status 2 shows the
                    // toast_download_state_ed message; any other recorded status shows the
                    // toast_download_state_ing one.
                    if(status == null){
                        DownloadParm param = new DownloadParm();
                        param.imgUrl = plugin.getActivity().getMediaPlayerDelegate().videoInfo.getimgUrl();
                        param.videoId = plugin.getActivity().getMediaPlayerDelegate().videoInfo.getVid();
                        param.videoName = plugin.getActivity().getMediaPlayerDelegate().videoInfo.getTitle();
                        param.videoGroupId = plugin.getActivity().videoGroupId;
                        param.videoGroupName = plugin.getActivity().videoGroupName;
                        param.cateId = plugin.getActivity().videoGroupType;
                        param.show_videoseq = plugin.getInteractHelper().getCurrentIndex();
                        DebugLog.logError("devtag", "doClickDownloadBtn  videoGroupId=="+plugin.getActivity().videoGroupId+"videoGroupType=="+plugin.getActivity().videoGroupType+"videoGroupName=="+plugin.getActivity().videoGroupName);
                        DownloadStarter.getInstance().prepareSingle(plugin.getActivity(), param, new DownloadTask() {
                            @Override
                            public void execute() {
                                updateDownloadButton();
                            }
                        }).startDownloadNow();
                    }else if (status != null && status.intValue() == 2) {
                        plugin.getActivity().showToastResource(R.string.toast_download_state_ed);
                    }else{
                        plugin.getActivity().showToastResource(R.string.toast_download_state_ing);
                    }
                }
                break;
            case R.id.plugin_fullscreen_definition_btn:
                com.umeng.analytics.b.a(getContext(), "bigwindow_clear");
                notifyPluginChanged();
                // Opens the popup only if it is not already showing, offset 22 dp to the left of
                // and 10 dp below the definition button, and marks the button selected until the
                // popup is dismissed.
                if (!definitionPopup.isShowing()) {
                    definitionPopup.showAsDropDown(definitionButton,
                            -CommonUtil.dpToPx(getContext(), 22.0F),
                            CommonUtil.dpToPx(getContext(), 10.0F));
                    definitionButton.setSelected(true);
                }
                break;
            case R.id.plugin_fullscreen_back_btn:
                com.umeng.analytics.b.a(getContext(), "bigwindow_backward15s");
                // Steps back 15000 ms. SeekBar clamps values below zero, so at 10000 ms the bar
                // lands on 0, which applySeekProgress then sends to the player.
                seekBar.setProgress(seekBar.getProgress() - seekStepMillis);
                applySeekProgress();
                ViewAnimator.animatePress(v);
                break;
            case R.id.plugin_fullscreen_forward_btn:
                com.umeng.analytics.b.a(getContext(), "bigwindow_forward15s");
                // Steps forward 15000 ms, with SeekBar clamping at its maximum. Example: 590000 of
                // 600000 becomes 600000, which applySeekProgress treats as completion rather than
                // a seek.
                seekBar.setProgress(seekBar.getProgress() + seekStepMillis);
                applySeekProgress();
                ViewAnimator.animatePress(v);
                break;
            default:
                break;
        }
    }

    /**
     * Starts playback and shows the pause icon; with no plugin or no video data it does nothing.
     */
    private void startPlayback() {
        if (plugin == null || !plugin.hasVideoData()) {
            return;
        }
        plugin.getActivity();
        DebugLog.debug(TAG, "doStartPlay().isPlayLive():" + BasePlayerAct.isAdPlaying());
        plugin.getActivity();
        BasePlayerAct.isAdPlaying();
        plugin.mMediaPlayerDelegate.start();
        playPauseButton.setImageResource(R.drawable.daping_zanting);
    }

    /**
     * Dereferences the plugin, activity, delegate and videoInfo without null checks, so it needs a
     * loaded video.
     */
    public final void updateDownloadButton() {
        String vid = plugin.getActivity().getMediaPlayerDelegate().videoInfo.getVid();
        // Each group type checks the current video id against its own list: videoEntries for 主题,
        // searchResults for 无类型, and searchItems otherwise. A failed check hides the button and
        // gives the definition button a 25 dp left margin in the freed space.
        if(plugin.getActivity().videoGroupType == VideoType.VideoTypeMode.主题.getValue()){
            if(!VideoUtils.isFreeInInfoList(vid,plugin.getActivity().videoEntries)){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) definitionButton.getLayoutParams();
                params.leftMargin = CommonUtil.dpToPx(plugin.getActivity(), 25.0F);
                definitionButton.setLayoutParams(params);
                downloadButton.setVisibility(View.GONE);
                return;
            }
        }else if(plugin.getActivity().videoGroupType == VideoType.VideoTypeMode.无类型.getValue()){
            if(!VideoUtils.isFreeInShowList(vid,plugin.getActivity().searchResults)){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) definitionButton.getLayoutParams();
                params.leftMargin = CommonUtil.dpToPx(plugin.getActivity(), 25.0F);
                definitionButton.setLayoutParams(params);
                downloadButton.setVisibility(View.GONE);
                return;
            }
        }else {
            if(!VideoUtils.checkItemById(vid,plugin.getActivity().searchItems)){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) definitionButton.getLayoutParams();
                params.leftMargin = CommonUtil.dpToPx(plugin.getActivity(), 25.0F);
                definitionButton.setLayoutParams(params);
                downloadButton.setVisibility(View.GONE);
                return;
            }
        }
        // Reached only when the check passes. Any recorded download state, whatever its value,
        // shows the pressed icon.
        downloadButton.setVisibility(View.VISIBLE);
        // The lookup uses videoInfo.getVid(), so an entry stored under a different id shows the
        // normal icon.
        Integer tmpStatus = (Integer) downloadManager.getDownloadStates().get(vid);
        if (tmpStatus != null) {
            downloadButton.setImageResource(R.drawable.daping_xiazai_pressed);
            return;
        }
        downloadButton.setImageResource(R.drawable.daping_xiazai);
    }
    
    
    /**
     * Same completion-or-seek logic as onSeekTrackingStop, used after the 15-second buttons have
     * moved the bar directly.
     */
    private void applySeekProgress() {
        if (plugin != null && plugin.hasVideoData()) {
            DebugLog.debug(TAG, "onSeekBarChange()");
            // The getMax() > 0 guard keeps a bar with no duration set (max 0, progress 0) from
            // counting as finished.
            if (seekBar.getProgress() >= seekBar.getMax() && seekBar.getMax() > 0) {
                plugin.mMediaPlayerDelegate.videoInfo.setProgress(plugin.mMediaPlayerDelegate.videoInfo.getDurationMills());
                plugin.mMediaPlayerDelegate.onComplete();
                if (plugin.mMediaPlayerDelegate.videoInfo.getLookTen() == 1) {
                    plugin.getActivity().onPayClick();
                }
            } else {
                plugin.mMediaPlayerDelegate.videoInfo.setProgress(seekBar.getProgress());
                if (!plugin.mMediaPlayerDelegate.isPlaying()) {
                    startPlayback();
                }
                plugin.mMediaPlayerDelegate.seekTo(seekBar.getProgress());
            }
        }
        isSeeking = false;
    }
    
    /**
     * Created on the thread that builds this view, so handled messages run on that thread's
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The first group of codes refreshes the next button and the second group the download
            // button; all other codes are ignored.
            switch (msg.what) {
                case 1001:
                case 1002:
                case 1003:
                case 1007:
                case 1008:
                case 1009:
                    updateNextButton();
                    break;
                case 2001:
                case 2002:
                case 2003:
                    updateDownloadButton();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Counterpart of notifyPluginChanged: it lets the control bar auto-hide again, and is called
     * here when the definition popup closes.
     */
    public final void continueAction() {
        DebugLog.debug(TAG, "continueAction()");
        if (pluginListener != null) {
            pluginListener.scheduleAutoHide();
        }
    }
}
