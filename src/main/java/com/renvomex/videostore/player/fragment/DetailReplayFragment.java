/*
 * Shows the full-screen replay screen after playback ends. It fills a list of video items from the
 * host activity, shows them page by page through an EpisodePagerAdapter in a ViewPager, and keeps
 * a row of dot views matched to the selected page. The lifecycle sets the order: onViewCreated
 * looks up the views, then onActivityCreated takes the host activity if the constructor gave none
 * and runs initReplayList, which needs both. Tapping an item either replays the current video or
 * plays another one after a short delay, and logs a page click. With no items, a completion layout
 * is shown instead, and tapping it replays the current video.
 */
package com.renvomex.videostore.player.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.VideoCollection;
import com.renvomex.videostore.entity.VideoCollection.VideoItem;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.player.adapter.EpisodePagerAdapter;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.player.view.AlwaysMarqueeTextView;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.VideoUtils;
import com.youku.analytics.AnalyticsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * When the framework recreates the fragment, it uses the no-arg constructor. That leaves plugin
 * null, and activity is then taken from the host before initReplayList runs.
 */
@SuppressLint("ValidFragment")
public final class DetailReplayFragment extends Fragment implements OnClickListener {
    
    /**
     * Set by the two-argument constructor, or by onActivityCreated from getActivity when it is
     * still null.
     */
    private BasePlayerAct activity;
    
    /**
     * Set only by the two-argument constructor; initReplayList checks it for null before reading
     * the title.
     */
    private FullScreenPlayOverlay plugin = null;
    
    private ViewPager viewPager;
    private LinearLayout pageControlLayout;
    private LinearLayout completeLayout;
    
    private OnItemClickListener itemClickListener;
    private OnPageChangeListener pageChangeListener;
    
    private EpisodePagerAdapter adapter;
    
    // 背景窗口的返回按钮
    private ImageView backButton =null;
    // 背景窗口的剧集标题
    private AlwaysMarqueeTextView titleView=null;
    
    /**
     * initReplayList appends to this list without clearing it, so the list grows with each call.
     */
    private List<VideoItem> videos = new ArrayList<VideoCollection.VideoItem>();
    
    public DetailReplayFragment(){
        DebugLog.debug("ReplayFragment", "DetailReplayFragment()");
    }
    
    public DetailReplayFragment(FullScreenPlayOverlay plugin,BasePlayerAct activity) {
        this.plugin = plugin;
        this.activity = activity;
    } 
 
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        DebugLog.debug("ReplayFragment", "onCreate:" + savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_detail_replay_fullscreen, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        DebugLog.debug("ReplayFragment", "onViewCreated:" + savedInstanceState);
        super.onViewCreated(view, savedInstanceState);
        
        // These lookups must run before initReplayList, which uses viewPager, pageControlLayout,
        // completeLayout and backButton without null checks.
        titleView = (AlwaysMarqueeTextView) view.findViewById(R.id.tv_fragment_detail_replay_cur_title);
        backButton = (ImageView)view.findViewById(R.id.ibtn_fragment_detail_replay_back);
        
        viewPager = (ViewPager) view.findViewById(R.id.vp_fragment_detail_replay_videos);
        pageControlLayout = (LinearLayout) view.findViewById(R.id.ll_fragment_detail_replay_pagectrl);
        completeLayout = (LinearLayout) view.findViewById(R.id.plugin_complete_layout);
    }
    
    /**
     * call after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.debug("ReplayFragment", "onActivityCreated:" + savedInstanceState);
        super.onActivityCreated(savedInstanceState);
        if (activity == null) {
            activity = (BasePlayerAct) getActivity();
        }
        initReplayList();
    }
    private void initReplayList() {
        // Picks the source list by the activity's videoGroupType: 主题 copies videoEntries as they
        // are, 无类型 converts searchResults with convertShowItems, and any other value converts
        // searchItems with convertSearchItems.
        if(activity.videoGroupType == VideoType.VideoTypeMode.主题.getValue()){
            
            videos.addAll(activity.videoEntries);
        }  else if(activity.videoGroupType == VideoType.VideoTypeMode.无类型.getValue()){
            videos.addAll(VideoUtils.convertShowItems(activity.searchResults));
        } else{
            videos.addAll(VideoUtils.convertSearchItems(activity.searchItems));
        }
        itemClickListener = new ReplayItemClickListener();
        pageChangeListener = new ReplayPageChangeListener();
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Clears the old dots so the row built below has exactly one dot per adapter page.
        pageControlLayout.removeAllViews();
        DebugLog.debug("dingding", "videos.size()===" + videos.size());
        // An empty list shows completeLayout in place of the pager; its click handler in onClick
        // replays the current video.
        if(videos.size()<=0){
            completeLayout.setVisibility(View.VISIBLE);
        }else{
            completeLayout.setVisibility(View.GONE);
            adapter = new EpisodePagerAdapter(activity, videos);
           
            adapter.setItemClickListener(itemClickListener);
            viewPager.setAdapter(adapter);
            // Adds one dot per page reported by the adapter, each with the normal drawable and
            // sized and spaced from the replay_full_page_ctrl dimensions.
            for (int i = 0; i < adapter.getCount(); i++) {
                View view = new View(activity);
                int dot_width = activity.getResources().getDimensionPixelSize(R.dimen.replay_full_page_ctrl_width);
                int dot_height = activity.getResources().getDimensionPixelSize(R.dimen.replay_full_page_ctrl_height);
                int dot_padding = activity.getResources().getDimensionPixelSize(R.dimen.replay_full_page_ctrl_margin);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dot_width, dot_height);
                lp.leftMargin = dot_padding;
                lp.rightMargin = dot_padding;
                view.setLayoutParams(lp);
                view.setBackgroundResource(R.drawable.gallery_switch_normal);
                pageControlLayout.addView(view);
            }
            // Marks the first dot because the pager opens on page 0; highlightCurrentVideo then
            // moves the mark to the page of the playing video.
            if (pageControlLayout.getChildAt(0) != null) {
                pageControlLayout.getChildAt(0).setBackgroundResource(R.drawable.gallery_switch_selected);
            }
            highlightCurrentVideo();
        }
        
       
        
        backButton.setOnClickListener(this);
        completeLayout.setOnClickListener(this);
        
        // Copies the title from the plugin's current video info and shows "" when it is null or
        // empty.
        if(plugin!=null&&plugin.hasVideoData()){
            
            String title = plugin.mMediaPlayerDelegate.videoInfo.getTitle();
            if(titleView!=null){
                titleView.setText(TextUtils.isEmpty(title) ? "" : title);
            }
    }
    }

    @Override
    public final void onClick(View v) {
       switch (v.getId()) {
        // 点击返回按钮
        case R.id.ibtn_fragment_detail_replay_back:
            // The back button hides the play-complete screen and then calls onDoubleTapFullScreen
            // on the plugin.
            plugin.hidePlayComplete();
            plugin.onDoubleTapFullScreen();
            break;
        case R.id.plugin_complete_layout:
            // If the network check for the current video fails, the click does nothing.
            if (!PlayerUtil.checkPlayableNetwork(this.plugin.mMediaPlayerDelegate.nowVid)) {
                return;
            }
            // Hides the controls and shows progress, clears the play-complete page, then plays the
            // current nowVid again through playVideoNoAdv.
            plugin.hideControls();
            plugin.showProgressUi();
            ((BasePlayerAct)getActivity())
            .clearPlayCompletePage();
            ((BasePlayerAct)getActivity()).player.playVideoNoAdv(plugin.mMediaPlayerDelegate.nowVid);
            break;
        default:
            break;
        }
        
    }
    
    /**
     * Finds the page that holds the video the player is on by dividing its index by 6. For
     * example, index 13 gives page 13 / 6 = 2. The loop does not stop at a match, so the last
     * matching index decides the page.
     */
    private void highlightCurrentVideo() {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.get(i).encodeVid.equals(activity.getMediaPlayerDelegate().videoInfo.getVid())) {
                int playPage = i / 6;
                DebugLog.debug("ReplayFragment", "playPage==" + playPage);
                viewPager.setCurrentItem(playPage);
                // Checks that the dot exists; it clears the default mark on dot 0 and then marks
                // the dot for the page found.
                if (pageControlLayout.getChildCount() > playPage) {
                    pageControlLayout.getChildAt(0).setBackgroundResource(R.drawable.gallery_switch_normal);
                    pageControlLayout.getChildAt(playPage).setBackgroundResource(R.drawable.gallery_switch_selected);
                }
            }
        }
    }
    
    /**
     * position indexes the videos list directly, so the adapter's item positions must match the
     * indexes in that list.
     */
    public final class ReplayItemClickListener implements OnItemClickListener
    {
        
        @Override
        public final void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
            if (videos != null) {
                final VideoItem video = videos.get(position);
                final String videoid = video.encodeVid;
                if (PlayerUtil.checkPlayableNetwork(videoid)) {
                    plugin.hideControls();
                    plugin.showProgressUi();
                    ((BasePlayerAct)getActivity())
                    .clearPlayCompletePage();
                    // Playback is posted 100 ms after clearPlayCompletePage on a Handler created
                    // on the calling thread. The comparison with nowVid is made when the Runnable
                    // runs, not when the item is clicked.
                    new Handler().postDelayed(new Runnable() {
                        
                        @Override
                        public void run() {
                            // When the tapped video is already the current one, it replays it and
                            // shows the plugins; any other video is started with playVideo.
                            if(video.encodeVid.equals(activity.getMediaPlayerDelegate().nowVid)){
                                plugin.mMediaPlayerDelegate.replayVideo();
                                plugin.getActivity().showPlugins();
                            }else{
                                
                                ((BasePlayerAct)getActivity()).playVideo(videoid);
                            }
                        }
                    }, 100);

                    final Map<String, String> videoMap = new HashMap<String, String>(2);
                    videoMap.put("pdvid", plugin.mMediaPlayerDelegate.nowVid);
                    int vtype = activity.videoGroupType;
                    long categoryid = activity.videoGroupId;
                    String pagename = "play";
                    String loadname = "play_bigscreen_played";
                    // Builds the click tag from the group type, the category ID, the video ID and
                    // a 1-based position. For example, a topic group with category 42, video "abc"
                    // and position 0 gives "s1.play_bigscreen_played.vlist_topic42.1_abc_1". The
                    // 无类型 branch leaves out the category ID and uses vlist_ugc, and all other
                    // types use vlist_prog.
                    if(vtype == VideoType.VideoTypeMode.主题.getValue()){
                        AnalyticsAgent.pageClick(activity, pagename, loadname ,null, "s1." +loadname+".vlist_topic" + categoryid + "." + "1_" + videoid+"_"+(position+1),null,null);
                    }else if(vtype == VideoType.VideoTypeMode.无类型.getValue()){
                    
                        AnalyticsAgent.pageClick(activity, pagename, loadname ,null, "s1." +loadname+".vlist_ugc" + "." + "1_" + videoid +"_"+(position+1),null,null);
                    }else{
                        AnalyticsAgent.pageClick(activity, pagename, loadname ,null, "s1." +loadname+".vlist_prog" + categoryid + "." + "1_" + videoid+"_"+(position+1),null,null);
                    }
                }
            }
        }
    }
    
    /**
     * Keeps the dot row in step with pager swipes, remembering the last selected page.
     */
    private final class ReplayPageChangeListener implements OnPageChangeListener
    {
        
        /**
         * Starts at 0, which matches the first dot marked by initReplayList.
         */
        private int currentPage;
        
        @Override
        public final void onPageScrollStateChanged(int state) {
        }
        
        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        
        @Override
        public final void onPageSelected(int page) {
            int pageCount = pageControlLayout.getChildCount();
            // The bounds checks skip a stale or out-of-range page instead of calling getChildAt
            // with a bad index.
            if ((currentPage >= 0) && (currentPage < pageCount)) {
                pageControlLayout.getChildAt(currentPage).setBackgroundResource(R.drawable.gallery_switch_normal);
            }
            if ((page >= 0) && (page < pageCount)) {
                pageControlLayout.getChildAt(page).setBackgroundResource(R.drawable.gallery_switch_selected);
            }
            // Stored after both updates so the next selection can clear this dot.
            currentPage = page;
        }
    }
}
