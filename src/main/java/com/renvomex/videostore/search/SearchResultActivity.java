/*
 * Shows search results for one keyword in three groups: topics from searchApp and programmes from
 * searchShow appear as cards in a list header, and videos from searchUgc appear as list rows that
 * page in as the user scrolls. requestSearch is the single entry for every query. Scope 0 fetches
 * all three groups and arms a timer that shows a progress view if no reply arrives within about
 * 1.5 seconds; scope 1 fetches only videos, for paging, sorting or a corrected word.
 * searchListener and searchErrorListener settle shared flags (load states, paging flags,
 * isRequesting), which onScroll and the click handlers read before sending the next request, and
 * they decide whether the empty view shows and whether a searchshow event is reported. Topic and
 * programme cards can be followed: the change is written locally through CollectionDao first, then
 * either queued for sync or sent directly. Tapping a programme picks one of its sites and opens
 * either an in-app player or a web view.
 */
package com.renvomex.videostore.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.image.ImageLoader;
import com.renvomex.swiperefresh.view.RefreshIndicator;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.AlbumDetailAct;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.CollectionSyncDao;
import com.renvomex.videostore.db.ProgramFilterManager;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.entity.ProgramSite.ProgramSiteId;
import com.renvomex.videostore.entity.VideoType.VideoTypeMode;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.ui.CircularImage;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SiteInfo;
import com.renvomex.videostore.utils.AppUtils;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.view.FlowLayout;
import com.renvomex.videostore.view.SokuListView;
import com.youku.analytics.AnalyticsAgent;
import com.youku.analytics.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索结果页,根据搜索条件搜索,结果包括主题、节目和视频
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class SearchResultActivity extends BaseAct implements OnClickListener {

    /**
     * videoSortBar is the bar onScroll shows while the list header is near the top;
     * floatingSortBar stands in for it once the header scrolls past the threshold. Each sort
     * button exists in both bars, and every call that changes the selection is made for both bars
     * in pairs, so the two bars always show the same order.
     */
    private View videoSortBar, floatingSortBar;
    private ImageView sortBarShadow;
    private Button complexSortButton, floatingComplexButton;
    private Button totalPvSortButton, floatingTotalPvButton;
    private Button createTimeSortButton, floatingCreateTimeButton;
    private ImageView searchHistoryIcon, clearButton;
    /**
     * hasResults means the last video reply held at least one video, and onScroll requires it
     * before bringing the inline bar back. sortChanged makes the next video reply replace the list
     * instead of appending to it. isNewSearch marks the pending request as scope 0, so its reply
     * also rebuilds topics and programmes. isSortRequest is only ever set to true in this class;
     * once it is set, each reply goes to updateEmptyLayout instead of reportSearchShow.
     */
    private boolean hasResults, sortChanged, isNewSearch, isSortRequest;
    /**
     * Created on a background thread by startTimeoutTimer and cancelled on the main thread by
     * timerHandler and both search listeners; each of these cancellers also sets both fields back
     * to null.
     */
    private Timer timeoutTimer;
    private TimerTask timeoutTask;
    /** The last search request sent; requestSearch cancels it if it is still unanswered. */
    private com.android.volley.toolbox.d searchRequest;
    private InputMethodManager inputMethodManager;
    /**
     * Set at the start of every requestSearch. The timer task measures elapsed time from it, so
     * any later request, even a page load, delays the progress view.
     */
    long lastRequestTime;
    /**
     * True while a tap-to-load page request is pending or its prompt is showing. onScroll checks
     * it so that the prompt is not shown again and pageNumber is not advanced twice.
     */
    boolean isLoadingMore;
    private boolean isRequesting = false;
    /**
     * hasMoreVideos is cleared by every requestSearch and set again by failures and by replies
     * that bring videos, so onScroll sends at most one page request at a time. noMoreVideos is set
     * when a reply has no items object and stops paging until a reply with videos clears it.
     */
    private boolean hasMoreVideos = false;
    private boolean noMoreVideos = false;
    /**
     * The page of the video list last requested or about to be requested. onScroll advances it
     * before sending, and a completed sort resets it to 1.
     */
    int pageNumber = 1;
    /**
     * displayKeyword is the word sent in every request and every analytics map. It starts as
     * searchKeyword, parseVideos replaces it with a correction or suggestion, and the banner click
     * restores it. currentQuery keeps the sort order of the last request (null for the default
     * order), so page loads reuse it.
     */
    String displayKeyword, currentQuery;
    /**
     * Set when a topic screen or programme player is opened and cleared in onResume, so a second
     * tap before the user returns opens nothing.
     */
    private boolean themeNavigating, programNavigating;
    /**
     * False from requestSearch until a reply or error arrives, so tapping the empty view cannot
     * send a second search in the meantime.
     */
    private boolean emptyClickable = true;
    /**
     * Scratch results of the site-icon lookup. addProgramItem resets both for each programme card
     * before calling bindProgramSiteIcon.
     */
    private boolean siteFound, siteFallbackFound;
    /**
     * resetResults makes the next scope-0 reply drop the old programme cards before adding new
     * ones. resetVideoList makes the next reply that brings videos drop the old rows first. The
     * suggestion banner click sets both.
     */
    private boolean resetResults = false;
    private boolean resetVideoList = false;
    private boolean followPending = false;
    private String searchKeyword, suggestion, qcString;
    /**
     * Reported as dback, vback and tback in searchshow: "1" after the group was parsed from a
     * successful reply, "0" after a failure while the network is available, and "2" after a
     * failure without network.
     */
    private String programBackState = "0";
    private String videoBackState = "0";
    private String themeBackState = "0";
    private int themeRequestState, programRequestState;
    private ImageView backButton;
    EditText searchEditText;
    private RefreshIndicator loadingAnimator;
    private SokuListView resultListView;
    private View footerView;
    private FrameLayout themeMoreLayout, programMoreLayout;
    private TextView themeTitleView, programTitleView;
    TextView searchMenuButton;
    private TextView qcStrView;
    private TextView loadMoreText;
    private RelativeLayout headerLayout;
    private FrameLayout progressLayout, emptyLayout;
    FrameLayout loadMoreLayout;
    LinearLayout loadingFooterLayout;
    private FlowLayout themeFlowLayout, programFlowLayout;
    /**
     * Load state of each group for the current search: -1 while the reply is pending, 0 when the
     * request failed or the reply lacked the group (for topics and programmes, also when the list
     * is empty), and 1 once it was parsed. requestSearch sets videoLoadState to -1 on every call,
     * but the other two only for scope 0.
     */
    private int themeLoadState = -1;
    private int programLoadState = -1;
    private int videoLoadState = -1;
    /**
     * Height of the inline sort bar, recorded by onScroll while the header is first on screen.
     * parseVideos uses it as the scroll offset that keeps the first video below the floating bar
     * after a sort.
     */
    private int headerHeight;
    private Animation showAnimation;
    /**
     * themeList and programList are replaced as a whole by each scope-0 reply. videoList is
     * created once here and afterwards only cleared and appended to, and it is the list passed to
     * the adapter.
     */
    private List<SearchTopic> themeList;
    private List<Programme> programList;
    List<VideoMode> videoList;
    private VideoResultAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_activity);

        themeList = new ArrayList<SearchTopic>();
        programList = new ArrayList<Programme>();
        videoList = new ArrayList<VideoMode>();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Without a search_keyword extra, searchKeyword and displayKeyword stay null, and the
        // first request is still sent with displayKeyword.
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().getString("search_keyword") != null) {
            searchKeyword = getIntent().getExtras().getString("search_keyword");
            displayKeyword = searchKeyword;
        }

        // progressLayout and loadingAnimator must exist before the first requestSearch, because
        // that call starts the timer whose handler shows them.
        progressLayout = (FrameLayout) findViewById(R.id.progressLayout);
        loadingAnimator = new RefreshIndicator(progressLayout);

        // Sent before the remaining views are looked up. requestSearch null-checks loadMoreLayout
        // and loadingFooterLayout, which are still unset at this point, and scope 0 does not touch
        // the spinner.
        requestSearch(null, 1, 1, 0);

        // 进入页面时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // One animation object is shared by every card; addThemeItem and addProgramItem restart it
        // on the whole flow layout after each card they add.
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.search_result_show);

        headerLayout = (RelativeLayout) findViewById(R.id.search_header_layout);
        backButton = (ImageView) headerLayout.findViewById(R.id.search_header_back);
        backButton.setOnClickListener(this);
        backButton.setFocusable(true);
        backButton.setFocusableInTouchMode(true);

        searchMenuButton = (TextView) headerLayout.findViewById(R.id.search_header_menu);
        searchMenuButton.setOnClickListener(this);
        searchMenuButton.setBackgroundResource(R.drawable.sousuo_sousuo);

        searchHistoryIcon = (ImageView) headerLayout.findViewById(R.id.search_history_icon);
        clearButton = (ImageView) headerLayout.findViewById(R.id.search_history_clean);
        clearButton.setOnClickListener(this);

        searchEditText = (EditText) headerLayout.findViewById(R.id.search_history_edittext);
        // The text watcher is attached only after this setText, so filling in the keyword here
        // does not trigger the finishing logic below.
        if (searchKeyword != null && searchKeyword.length() > 0) {
            searchEditText.setText(searchKeyword);
            clearButton.setVisibility(View.VISIBLE);
            searchHistoryIcon.setVisibility(View.GONE);
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A blank field takes focus and switches the search button to its alternate
                // drawable; any other text restores the normal one.
                if (s.toString().trim().length() <= 0) {
                    searchEditText.setFocusable(true);
                    searchEditText.setFocusableInTouchMode(true);
                    searchEditText.requestFocus();
                    searchMenuButton.setBackgroundResource(R.drawable.sousuo_sousuo2);
                } else {
                    searchMenuButton.setBackgroundResource(R.drawable.sousuo_sousuo);
                }

                // Any text change, including the empty string set by the clear button, returns the
                // text and cursor position to the caller with result code 1001 and closes this
                // screen with the search_result_out exit animation.
                Intent intent = new Intent();
                intent.putExtra("edittext", s.toString());
                intent.putExtra("editcursor", searchEditText.getSelectionStart());
                setResult(1001, intent);
                finish();
                overridePendingTransition(0, R.anim.search_result_out);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEditText.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
                // Either action id starts a fresh full search. Returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == KeyEvent.ACTION_DOWN) {
                    resetSearch();
                }
                return false;
            }
        });

        resultListView = (SokuListView) findViewById(R.id.search_result_listview);
        // The header holds the topic and programme flow layouts and the correction banner. As the
        // list header it takes position 0, so video rows start at position 1.
        View headerView = LayoutInflater.from(SearchResultActivity.this).inflate(
                R.layout.search_result_headerview, null);

        themeFlowLayout = (FlowLayout) headerView.findViewById(R.id.search_result_theme);
        themeMoreLayout = (FrameLayout) headerView.findViewById(R.id.search_result_theme_more);
        themeMoreLayout.setOnClickListener(this);
        themeTitleView = (TextView) headerView.findViewById(R.id.search_result_theme_textview);

        programFlowLayout = (FlowLayout) headerView.findViewById(R.id.search_result_program);
        programMoreLayout = (FrameLayout) headerView.findViewById(R.id.search_result_program_more);
        programMoreLayout.setOnClickListener(this);
        programTitleView = (TextView) headerView
                .findViewById(R.id.search_result_program_textview);

        qcStrView = (TextView) headerView.findViewById(R.id.search_result_qcstr_or_suggestion);
        qcStrView.setOnClickListener(this);

        resultListView.addHeaderView(headerView);

        videoAdapter = new VideoResultAdapter(SearchResultActivity.this, videoList);
        resultListView.setAdapter(videoAdapter);

        resultListView.setOnScrollListener(scrollListener);

        resultListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and position videoList.size() + 1 is the footer, so
                // only positions 1 through size map to videos, at index position - 1. For example,
                // position 1 opens videoList.get(0).
                if (videoList.size() > 0 && position > 0 && position <= videoList.size()) {
                    VideoMode videoMode = videoList.get(position - 1);

                    HashMap<String, String> rugcplayMap = new HashMap<String, String>();
                    rugcplayMap.put("aaid", SearchAct.searchSessionId);
                    rugcplayMap.put("k", displayKeyword);
                    rugcplayMap.put("pos", String.valueOf(position));
                    // The click id has the form s1.search_query.rugc_ugc.1_<encoded vid>_<list
                    // position>. The third video row has position 3, so its id ends with _3.
                    AnalyticsAgent.pageClick(SearchResultActivity.this, "rugcplay", "search_query",
                            null, "s1.search_query.rugc_ugc.1_" + videoMode.getEncodeVid() + "_" + position,
                            null, rugcplayMap);

                    // A pay_type of 1 opens the video's rurl in WebViewPlayActivity under the
                    // ProgramSiteId.优酷网 id; any other value plays the video in SmallScreenAct,
                    // with the whole VideoMode passed along.
                    if (videoMode.getPay_type() == 1) {
                        Intent intent = new Intent(SearchResultActivity.this,
                                WebViewPlayActivity.class);
                        intent.putExtra("url", videoMode.getRurl());
                        intent.putExtra("name", videoMode.getTitle());
                        intent.putExtra("siteid", ProgramSiteId.优酷网.getValue());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SearchResultActivity.this,
                                SmallScreenAct.class);
                        intent.putExtra("int_vid", videoMode.getVid());
                        intent.putExtra("video_id", videoMode.getEncodeVid());
                        intent.putExtra("video_group_type", VideoTypeMode.无类型.getValue());
                        intent.putExtra("videomode", videoMode);
                        startActivity(intent);
                    }
                }
            }
        });

        videoSortBar = (LinearLayout) findViewById(R.id.search_result_videobtn_layout);
        complexSortButton = (Button) videoSortBar.findViewById(R.id.search_result_videobtn_complex);
        complexSortButton.setOnClickListener(this);

        totalPvSortButton = (Button) videoSortBar.findViewById(R.id.search_result_videobtn_totalpv);
        totalPvSortButton.setOnClickListener(this);

        createTimeSortButton = (Button) videoSortBar
                .findViewById(R.id.search_result_videobtn_createtime);
        createTimeSortButton.setOnClickListener(this);

        floatingSortBar = (LinearLayout) findViewById(R.id.search_result_videobtn_top_layout);
        floatingSortBar.setBackgroundColor(getResources().getColor(R.color.white));
        floatingSortBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点视频排序条，不应该能点到视频列表选项，这里设置上这个事件
                return true;
            }
        });

        // The shadow is always shown and hidden together with the floating bar in onScroll.
        sortBarShadow = (ImageView) findViewById(R.id.search_result_videobtn_top_shadow);

        // Both bars use the same child ids, so each button is looked up inside its own bar.
        floatingComplexButton = (Button) floatingSortBar
                .findViewById(R.id.search_result_videobtn_complex);
        // Only the floating complex button gets a fixed size of 75 x 30 dp and a 10 dp left
        // margin, converted to pixels by CommonUtil.dpToPx.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                CommonUtil.dpToPx(this, 75.0f), CommonUtil.dpToPx(this, 30.0f));
        layoutParams.leftMargin = CommonUtil.dpToPx(this, 10.0f);
        floatingComplexButton.setLayoutParams(layoutParams);
        floatingComplexButton.setOnClickListener(this);

        floatingTotalPvButton = (Button) floatingSortBar
                .findViewById(R.id.search_result_videobtn_totalpv);
        floatingTotalPvButton.setOnClickListener(this);

        floatingCreateTimeButton = (Button) floatingSortBar
                .findViewById(R.id.search_result_videobtn_createtime);
        floatingCreateTimeButton.setOnClickListener(this);

        // The default order is selected at start. The selected button is disabled, so it cannot
        // resend the order already showing.
        setSortButtonsSelected(complexSortButton, totalPvSortButton, createTimeSortButton);
        setSortButtonsSelected(floatingComplexButton, floatingTotalPvButton, floatingCreateTimeButton);

        emptyLayout = (FrameLayout) findViewById(R.id.emptyLayout);
        emptyLayout.setOnClickListener(this);
        emptyLayout.clearFocus();

        footerView = LayoutInflater.from(this).inflate(R.layout.search_result_video_footerview,
                null);
        // The footer has two parts, a tap-to-load prompt and a loading spinner. The code switches
        // between them and never sets both visible.
        loadMoreLayout = (FrameLayout) footerView
                .findViewById(R.id.search_result_video_footertextviewlayout);
        loadMoreText = (TextView) footerView.findViewById(R.id.search_result_video_footertextview);
        loadingFooterLayout = (LinearLayout) footerView
                .findViewById(R.id.search_result_video_footerprogresslayout);

        resultListView.addFooterView(footerView);
        loadingFooterLayout.setEnabled(false);

        loadMoreLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the prompt swaps it for the spinner and requests pageNumber, which
                // onScroll already advanced when it showed the prompt, using the current sort
                // order.
                loadMoreLayout.setVisibility(View.GONE);
                loadingFooterLayout.setVisibility(View.VISIBLE);
                isLoadingMore = true;
                requestSearch(currentQuery, pageNumber, 21, 1);
            }
        });
    }

    /**
     * This starts a fresh scope-0 search for displayKeyword. It clears themes, programmes and
     * videos together with their views, pages from page 1 again, returns both sort bars to the
     * default order and starts a new search session id.
     */
    final void resetSearch() {
        searchEditText.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        // Views and lists are cleared before the request goes out, so the cards from the new reply
        // are not appended to the old ones.
        if (themeList != null) {
            themeFlowLayout.removeAllViews();
            themeList.clear();
        }
        if (programList != null) {
            programFlowLayout.removeAllViews();
            programList.clear();
        }
        if (videoList != null) {
            videoList.clear();
        }
        // Passes the now-empty list to the adapter so the old rows disappear immediately.
        videoAdapter.setItems(videoList);
        pageNumber = 1;
        requestSearch(null, 1, 1, 0);
        setSortButtonsSelected(complexSortButton, totalPvSortButton, createTimeSortButton);
        setSortButtonsSelected(floatingComplexButton, floatingTotalPvButton, floatingCreateTimeButton);
        // The session id is built from Tools.getRGUID plus the current time in milliseconds, and
        // every analytics map in this class reads it as aaid.
        SearchAct.searchSessionId = Tools.getRGUID(this) + System.currentTimeMillis();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.search_header_back: // 返回
                searchEditText.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                finish();
                break;
            case R.id.search_history_clean: // 清除按钮
                // Setting empty text fires the text watcher, which returns the empty text to the
                // caller and finishes this screen.
                searchEditText.setText("");
                break;
            case R.id.search_header_menu: // 搜索按钮
                resetSearch();
                break;
            case R.id.emptyLayout:
                // emptyClickable is false while a request is pending, so repeated taps send only
                // one search.
                if (emptyClickable) {
                    requestSearch(null, 1, 1, 0);
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.search_result_qcstr_or_suggestion:// 点击了查询建议词
                if (inputMethodManager.isAcceptingText()) {
                    searchEditText.clearFocus();
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
                }

                // The banner hides and the word the user typed becomes displayKeyword again, so
                // this scope-1 request fetches videos for that word. resetVideoList drops the old
                // rows when new ones arrive, and resetResults clears the programme cards on the
                // next scope-0 reply.
                qcStrView.setVisibility(View.GONE);
                resetResults = true;
                resetVideoList = true;
                displayKeyword = searchKeyword;
                setSortButtonsSelected(complexSortButton, totalPvSortButton, createTimeSortButton);
                setSortButtonsSelected(floatingComplexButton, floatingTotalPvButton, floatingCreateTimeButton);
                requestSearch(null, 1, 21, 1);
                break;
            case R.id.search_result_theme_more:// 更多主题
                // Cards 0 and 1 were already added by parseThemesAndProgrammes, so only the rest
                // are added here; with five topics this adds indexes 2, 3 and 4.
                for (int i = 2; i < themeList.size(); i++) {
                    addThemeItem(themeList.get(i), i);
                }
                themeMoreLayout.setVisibility(View.GONE);
                break;
            case R.id.search_result_program_more:// 更多节目
                // Cards 0 to 2 were already added, so with five programmes this adds indexes 3 and
                // 4.
                for (int i = 3; i < programList.size(); i++) {
                    addProgramItem(programList.get(i), i);
                }
                programMoreLayout.setVisibility(View.GONE);
                break;
            case R.id.search_result_videobtn_complex:
                if (inputMethodManager.isAcceptingText()) {
                    searchEditText.clearFocus();
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // requestSearch also sets isRequesting, so a sort tap is ignored while any search
                // or page load is pending; onResume clears the flag as well.
                isSortRequest = true;
                if (!isRequesting) {
                    setSortButtonsSelected(complexSortButton, totalPvSortButton, createTimeSortButton);
                    setSortButtonsSelected(floatingComplexButton, floatingTotalPvButton,
                            floatingCreateTimeButton);
                    isRequesting = true;
                    sortChanged = true;
                    // A null sort order means the default order; the other two buttons send
                    // total_pv and createtime. requestSearch stores the value in currentQuery so
                    // that later pages keep the order.
                    requestSearch(null, 1, 21, 1);
                }
                break;
            case R.id.search_result_videobtn_totalpv:
                if (inputMethodManager.isAcceptingText()) {
                    searchEditText.clearFocus();
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                isSortRequest = true;
                if (!isRequesting) {
                    setSortButtonsSelected(totalPvSortButton, complexSortButton, createTimeSortButton);
                    setSortButtonsSelected(floatingTotalPvButton, floatingComplexButton,
                            floatingCreateTimeButton);
                    isRequesting = true;
                    sortChanged = true;
                    requestSearch("total_pv", 1, 21, 1);
                }
                break;
            case R.id.search_result_videobtn_createtime:
                if (inputMethodManager.isAcceptingText()) {
                    searchEditText.clearFocus();
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                isSortRequest = true;
                if (!isRequesting) {
                    setSortButtonsSelected(createTimeSortButton, totalPvSortButton, complexSortButton);
                    setSortButtonsSelected(floatingCreateTimeButton, floatingTotalPvButton,
                            floatingComplexButton);
                    isRequesting = true;
                    sortChanged = true;
                    requestSearch("createtime", 1, 21, 1);
                }
                break;
        }
    }

    /**
     * Shows the first button as chosen and disables it; the other two are shown as selectable and
     * enabled. Each call covers the three buttons of one bar, so each bar needs its own call.
     */
    private void setSortButtonsSelected(Button btnSelected, Button btnNotSelected1,
                                        Button btnNotSelected2) {
        btnSelected.setTextColor(getResources().getColor(R.color.white));
        btnSelected.setBackgroundResource(R.drawable.search_result_video_sort_btn_selected);
        btnSelected.setEnabled(false);

        btnNotSelected1.setTextColor(getResources().getColor(R.color.search_video_btn_normal));
        btnNotSelected1.setBackgroundResource(R.drawable.search_result_video_sort_btn);
        btnNotSelected1.setEnabled(true);

        btnNotSelected2.setTextColor(getResources().getColor(R.color.search_video_btn_normal));
        btnNotSelected2.setBackgroundResource(R.drawable.search_result_video_sort_btn);
        btnNotSelected2.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen re-enables sort taps and card taps that were blocked while a
        // request was pending or another screen was being opened.
        isRequesting = false;
        themeNavigating = false;
        programNavigating = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 滚动监听器
    private OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        // Runs on every scroll step. The first part swaps the inline and floating sort bars; the
        // second part loads more videos when the end of the list is reached.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            View firstChild = view.getChildAt(0);
            if (firstChild != null) {
                // 判断是否在搜索结果页列表第一屏
                float lineWithd = getResources().getDimension(
                        R.dimen.video_list_divider_height);
                // While the header is the first visible item, the floating bar appears once the
                // header has scrolled up by at least its own height minus the sort bar height and
                // one divider. With a 600 px header, a 100 px bar and a 2 px divider, the swap
                // happens when the header's top reaches -498 px. Once the header is off screen,
                // the floating bar always shows.
                if (view.getFirstVisiblePosition() <= 0) {
                    // headerHeight is refreshed here and later used by parseVideos as the scroll
                    // offset after a sort.
                    headerHeight = videoSortBar.getHeight();
                    if (-firstChild.getTop() >= Math.abs(firstChild.getHeight()
                            - videoSortBar.getHeight() - lineWithd)) {
                        if (floatingSortBar != null) {
                            floatingSortBar.setVisibility(View.VISIBLE);
                            sortBarShadow.setVisibility(View.VISIBLE);
                        }

                        if (videoSortBar != null) {
                            videoSortBar.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        if (floatingSortBar != null) {
                            floatingSortBar.setVisibility(View.GONE);
                            sortBarShadow.setVisibility(View.GONE);
                        }

                        // The inline bar comes back only when the last reply had videos; otherwise
                        // it keeps its current visibility.
                        if (videoSortBar != null && hasResults) {
                            videoSortBar.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (floatingSortBar != null) {
                        floatingSortBar.setVisibility(View.VISIBLE);
                        sortBarShadow.setVisibility(View.VISIBLE);
                    }

                    if (videoSortBar != null) {
                        videoSortBar.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // totalItemCount counts the header, the videos and the footer, so this fires when the
            // last video is the last visible row and the footer is not yet on screen. With 20
            // videos the total is 22, and it fires when firstVisibleItem + visibleItemCount is 21.
            if (firstVisibleItem + visibleItemCount == totalItemCount - 1 && totalItemCount > 0) { // 最后一行时
                // With no topics, programmes or videos at all, both footer parts are hidden, so
                // the empty list shows no loading row.
                if (themeList != null && themeList.size() <= 0 && programList != null
                        && programList.size() <= 0) {
                    if (videoList != null && videoList.size() <= 0) {
                        if (loadingFooterLayout != null) {
                            loadingFooterLayout.setVisibility(View.GONE);
                        }

                        if (loadMoreLayout != null) {
                            loadMoreLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // Pages 2 and 3 load automatically at the end of the list; after that the footer
                // offers a tap-to-load prompt. Starting from page 1, the first end reach requests
                // page 2, the next requests page 3, the next shows the prompt with pageNumber at
                // 4, and a tap then requests page 4. hasMoreVideos is false between a request and
                // its reply, so repeated scroll events send nothing extra.
                if (hasMoreVideos) {
                    if (pageNumber < 3 && !noMoreVideos) {
                        pageNumber++;
                        requestSearch(currentQuery, pageNumber, 21, 1);
                    } else {
                        if (!isLoadingMore && !noMoreVideos) {
                            isLoadingMore = true;
                            pageNumber++;
                            loadingFooterLayout.setVisibility(View.GONE);
                            loadMoreLayout.setVisibility(View.VISIBLE);
                            loadMoreText.setText("点击继续加载");
                        }
                    }
                }
            }
        }
    };

    /**
     * 计时器
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Created as a field, so it is bound to the looper of the thread that creates the
            // activity; the timer thread reaches the views only by sending message 1 here. Message
            // 1 shows the progress view and stops the timer, so the view is raised once per
            // search.
            switch (msg.what) {
                case 1:
                    if (progressLayout != null) {
                        loadingAnimator.startRefreshing();
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                    if (timeoutTimer != null && timeoutTask != null) {
                        timeoutTimer.cancel();
                        timeoutTask.cancel();
                        timeoutTimer = null;
                        timeoutTask = null;
                    }
                    break;
            }
        }
    };

    // 搜索请求结果
    private com.android.volley.Response.Listener<JSONObject> searchListener = new com.android.volley.Response.Listener() {
        @Override
        public final void onResponse(Object response) {
            // Every reply first hides the progress view and stops the timer, then re-enables the
            // empty-view retry.
            JSONObject result = (JSONObject) response;
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
                loadingAnimator.stopRefreshing();
                if (timeoutTimer != null && timeoutTask != null) {
                    timeoutTimer.cancel();
                    timeoutTask.cancel();
                    timeoutTimer = null;
                    timeoutTask = null;
                }
            }
            emptyClickable = true;
            // A null reply counts as a failure of all three groups: the states go to 0, the footer
            // offers a retry, and hasMoreVideos is set, so reaching the end again sends another
            // page request.
            if (result == null) {
                themeLoadState = 0;
                programLoadState = 0;
                hasResults = false;
                hasMoreVideos = true;
                isLoadingMore = false;
                isRequesting = false;
                videoLoadState = 0;
                if (resultListView.getFooterViewsCount() > 0) {
                    loadingFooterLayout.setVisibility(View.GONE);
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadMoreText.setText("加载失败，点击继续加载");
                }
                if (!isSortRequest) {
                    reportSearchShow(themeLoadState, programLoadState, videoLoadState,
                            themeList != null ? themeList.size() : 0,
                            programList != null ? programList.size() : 0,
                            videoList != null ? videoList.size() : 0);
                } else {
                    updateEmptyLayout(themeLoadState, programLoadState, videoLoadState,
                            themeList != null ? themeList.size() : 0,
                            programList != null ? programList.size() : 0,
                            videoList != null ? videoList.size() : 0);
                }
            } else if (result.getIntValue("code") != 1) {
                // A reply with a code other than 1 fails the videos. Topics and programmes fail
                // only for a scope-0 search; otherwise they keep their earlier state and cards.
                if (isNewSearch) {
                    themeBackState = "0";
                    themeLoadState = 0;
                    themeFlowLayout.setVisibility(View.GONE);
                    programBackState = "0";
                    programLoadState = 0;
                    programFlowLayout.setVisibility(View.GONE);
                }
                hasResults = false;
                hasMoreVideos = true;
                isLoadingMore = false;
                isRequesting = false;
                videoLoadState = 0;
                if (resultListView.getFooterViewsCount() > 0) {
                    loadingFooterLayout.setVisibility(View.GONE);
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadMoreText.setText("加载失败，点击继续加载");
                }
                if (!isSortRequest) {
                    reportSearchShow(themeLoadState, programLoadState, videoLoadState,
                            themeList != null ? themeList.size() : 0,
                            programList != null ? programList.size() : 0,
                            videoList != null ? videoList.size() : 0);
                } else {
                    updateEmptyLayout(themeLoadState, programLoadState, videoLoadState,
                            themeList != null ? themeList.size() : 0,
                            programList != null ? programList.size() : 0,
                            videoList != null ? videoList.size() : 0);
                }
            } else {
                // For code 1, topics and programmes are rebuilt only for scope-0 searches, and
                // videos are parsed on every reply. Both parsers run before the report, so the
                // counts it sends are the new ones.
                JSONObject data = result.getJSONObject("data");
                if (data != null) {
                    JSONObject ugcObject = data.getJSONObject("searchUgc");
                    if (isNewSearch) {
                        JSONArray showArray = data.getJSONArray("searchShow");
                        JSONArray appArray = data.getJSONArray("searchApp");
                        parseThemesAndProgrammes(showArray, appArray);
                    }
                    parseVideos(ugcObject);
                    if (!isSortRequest) {
                        reportSearchShow(themeLoadState, programLoadState, videoLoadState,
                                themeList != null ? themeList.size() : 0,
                                programList != null ? programList.size() : 0,
                                videoList != null ? videoList.size() : 0);
                    } else {
                        updateEmptyLayout(themeLoadState, programLoadState, videoLoadState,
                                themeList != null ? themeList.size() : 0,
                                programList != null ? programList.size() : 0,
                                videoList != null ? videoList.size() : 0);
                    }
                }
            }
        }
    };

    // 搜索请求失败
    private com.android.volley.Response.ErrorListener searchErrorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public final void onErrorResponse(com.android.volley.VolleyError error) {
            // Errors follow the same pattern as a failed reply, but they also clear sortChanged,
            // so the next successful reply appends again. When CommonUtil reports no network, back
            // state "2" is recorded instead of "0". For a sort search, neither reportSearchShow
            // nor updateEmptyLayout is called.
            if (progressLayout != null) {
                progressLayout.setVisibility(View.GONE);
                loadingAnimator.stopRefreshing();
                if (timeoutTimer != null && timeoutTask != null) {
                    timeoutTimer.cancel();
                    timeoutTask.cancel();
                    timeoutTimer = null;
                    timeoutTask = null;
                }
            }
            emptyClickable = true;
            if (isNewSearch) {
                themeFlowLayout.setVisibility(View.GONE);
                themeLoadState = 0;
                programFlowLayout.setVisibility(View.GONE);
                programLoadState = 0;
                if (CommonUtil.isNetworkAvailable()) {
                    themeBackState = "0";
                    programBackState = "0";
                } else {
                    programBackState = "2";
                    themeBackState = "2";
                }
            }
            hasResults = false;
            hasMoreVideos = true;
            isLoadingMore = false;
            isRequesting = false;
            videoLoadState = 0;
            sortChanged = false;
            if (resultListView.getFooterViewsCount() > 0) {
                loadingFooterLayout.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadMoreText.setText("加载失败，点击继续加载");
            }
            if (CommonUtil.isNetworkAvailable()) {
                videoBackState = "0";
            } else {
                videoBackState = "2";
            }
            if (!isSortRequest) {
                reportSearchShow(themeLoadState, programLoadState, videoLoadState,
                        themeList != null ? themeList.size() : 0,
                        programList != null ? programList.size() : 0,
                        videoList != null ? videoList.size() : 0);
            }
        }
    };

    // 关注请求结果
    private com.android.volley.Response.Listener<JSONObject> followListener = new com.android.volley.Response.Listener() {
        @Override
        public final void onResponse(Object response) {
            JSONObject result = (JSONObject) response;
            // A reply with code 1 leaves the state unchanged. Any other code resets both request
            // states to 0, as followErrorListener does for an error.
            if (result.getIntValue("code") == 1) {
                result.getJSONObject("data");
            } else {
                themeRequestState = 0;
                programRequestState = 0;
            }
        }
    };

    // 关注请求失败
    private com.android.volley.Response.ErrorListener followErrorListener = new com.android.volley.Response.ErrorListener() {
        @Override
        public final void onErrorResponse(com.android.volley.VolleyError error) {
            themeRequestState = 0;
            programRequestState = 0;
        }
    };

    /**
     * Sets the empty view from the three load states and counts. If all states are -1, the empty
     * view shows. If none is -1 and all counts are 0, the footer hides, the empty view shows and a
     * toast appears when there is no network; otherwise the empty view hides. searchshow is sent
     * only when no state is -1. For example, states 1, 0, 1 with counts 2, 0, 0 hide the empty
     * view and report ts=2, ds=0, vs=0.
     */
    private void reportSearchShow(int themeState, int programState, int videoState,
                                  int themeCount, int programCount, int videoCount) {
        if (themeState == -1 && programState == -1 && videoState == -1) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        if (themeState != -1 && programState != -1 && videoState != -1) {
            if (themeCount <= 0 && programCount <= 0 && videoCount <= 0) {
                if (!CommonUtil.isNetworkAvailable()) {
                    showToast(R.string.toast_network_unavailable);
                }
                if (loadingFooterLayout != null) {
                    loadingFooterLayout.setVisibility(View.GONE);
                }
                if (loadMoreLayout != null) {
                    loadMoreLayout.setVisibility(View.GONE);
                }
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            HashMap<String, String> searchShowMap = new HashMap<String, String>();
            searchShowMap.put("aaid", SearchAct.searchSessionId);
            searchShowMap.put("k", displayKeyword);
            searchShowMap.put("ts", String.valueOf(themeCount));
            searchShowMap.put("ds", String.valueOf(programCount));
            searchShowMap.put("vs", String.valueOf(videoCount));
            searchShowMap.put("dback", programBackState);
            searchShowMap.put("vback", videoBackState);
            searchShowMap.put("tback", themeBackState);
            AnalyticsAgent.trackExtendCustomEvent(this, "searchshow", "search_query", null, null,
                    searchShowMap);
        }
    }

    /**
     * Applies the same visibility and toast rules as reportSearchShow but sends no analytics
     * event; the sort path uses it.
     */
    private void updateEmptyLayout(int themeState, int programState, int videoState,
                                   int themeCount, int programCount, int videoCount) {
        if (themeState == -1 && programState == -1 && videoState == -1) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        if (themeState != -1 && programState != -1 && videoState != -1) {
            if (themeCount <= 0 && programCount <= 0 && videoCount <= 0) {
                if (!CommonUtil.isNetworkAvailable()) {
                    showToast(R.string.toast_network_unavailable);
                }
                if (loadingFooterLayout != null) {
                    loadingFooterLayout.setVisibility(View.GONE);
                }
                if (loadMoreLayout != null) {
                    loadMoreLayout.setVisibility(View.GONE);
                }
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    // 解析主题(searchApp)和节目(searchShow)
    private void parseThemesAndProgrammes(JSONArray showArray, JSONArray appArray) {
        // themeList and programList are replaced by the parsed lists, which may be null. The flow
        // layouts are not cleared here, so any rebuild needs them cleared first, as resetSearch
        // does. More than two topics show the first two cards plus a more row titled with the full
        // count, so 5 topics show 2 cards and the count 5; two or fewer are all shown. Programmes
        // work the same way with a limit of three.
        themeBackState = "1";
        themeList = SearchTopic.parseList(appArray);
        if (themeList != null && themeList.size() > 0) {
            themeFlowLayout.setVisibility(View.VISIBLE);
            if (themeList.size() > 2) {
                themeMoreLayout.setVisibility(View.VISIBLE);
                themeTitleView.setText(getResources().getString(R.string.search_theme_title,
                        Integer.valueOf(themeList.size())));
                for (int i = 0; i < 2; i++) {
                    addThemeItem(themeList.get(i), i);
                }
            } else {
                for (int i = 0; i < themeList.size(); i++) {
                    addThemeItem(themeList.get(i), i);
                }
                themeMoreLayout.setVisibility(View.GONE);
            }
            themeLoadState = 1;
        } else {
            themeLoadState = 0;
            themeFlowLayout.setVisibility(View.GONE);
        }

        // resetResults is consumed only here, on the first scope-0 reply after the banner click,
        // and it clears only the programme cards.
        if (resetResults && programList != null) {
            resetResults = false;
            programFlowLayout.removeAllViews();
            programFlowLayout.setVisibility(View.GONE);
            programList.clear();
        }
        programList = Programme.parseList(showArray);
        programBackState = "1";
        if (programList != null && programList.size() > 0) {
            programLoadState = 1;
            programFlowLayout.setVisibility(View.VISIBLE);
            if (programList.size() > 3) {
                programMoreLayout.setVisibility(View.VISIBLE);
                programTitleView.setText(getResources().getString(R.string.search_program_title,
                        Integer.valueOf(programList.size())));
                for (int i = 0; i < 3; i++) {
                    addProgramItem(programList.get(i), i);
                }
            } else {
                for (int i = 0; i < programList.size(); i++) {
                    addProgramItem(programList.get(i), i);
                }
                programMoreLayout.setVisibility(View.GONE);
            }
        } else {
            programFlowLayout.setVisibility(View.GONE);
            programLoadState = 0;
        }
    }

    // 解析纠错词、建议词和视频列表
    private void parseVideos(JSONObject ugcObject) {
        // qcStr is split on runs of one or two '|' characters, and the first non-blank piece
        // becomes qcString, so " a || b" gives "a". If no piece is non-blank, qcString is the
        // empty string.
        videoBackState = "1";
        String[] parts = TextUtil.trim(ugcObject.getString("qcStr")).split("[\\|]{1,2}");
        String corrected;
        if (parts != null && parts.length >= 0) {
            List<String> words = new ArrayList<String>();
            for (String part : parts) {
                String word = TextUtil.trim(part);
                if (!TextUtil.isEmpty(word)) {
                    words.add(word);
                }
            }
            corrected = words.size() > 0 ? words.get(0) : "";
        } else {
            corrected = null;
        }
        qcString = corrected;
        suggestion = ugcObject.getString("suggestion");
        // The banner shows when a correction or suggestion is present and at least one of them is
        // non-null and differs from searchKeyword. A non-empty qcString takes priority over the
        // suggestion, and whichever is shown replaces displayKeyword for later requests and
        // analytics.
        if ((qcString != null && qcString.length() > 0 || suggestion != null && suggestion.length() > 0)
                && (qcString != null && !qcString.equals(searchKeyword)
                || suggestion != null && !suggestion.equals(searchKeyword))) {
            qcStrView.setVisibility(View.VISIBLE);
            if (qcString != null && qcString.length() > 0) {
                String text = getResources().getString(R.string.search_result_qcstr, qcString,
                        searchKeyword);
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                // The first span starts just after the first double quote in the formatted text
                // and covers qcString's length, so search_result_qcstr must put qcString right
                // after a quote. The second span colours everything after the first colon.
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)),
                        text.indexOf("\"") + 1, text.indexOf("\"") + 1 + qcString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.search_qcstr)),
                        text.indexOf(":") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                qcStrView.setText(builder);
                displayKeyword = qcString;
            } else {
                String text = getResources().getString(R.string.search_result_suggestion, suggestion);
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.search_qcstr)),
                        text.indexOf(":") + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                qcStrView.setText(builder);
                displayKeyword = suggestion;
            }
        }

        // items must be a JSON object. An array or a missing field falls through to the last
        // branch, which stops paging through noMoreVideos.
        if (ugcObject.get("items") instanceof JSONObject) {
            JSONObject itemsObject = ugcObject.getJSONObject("items");
            if (itemsObject != null) {
                videoLoadState = 1;
                List<VideoMode> videos = VideoMode.parseVideoJson(itemsObject);
                if (resultListView.getFooterViewsCount() > 0) {
                    loadingFooterLayout.setVisibility(View.GONE);
                    loadMoreLayout.setVisibility(View.GONE);
                }
                // After a sort, the old rows are dropped before the new page is added, so the list
                // shows the new order from its start instead of appending to the old one.
                if (sortChanged) {
                    videoList.clear();
                }
                if (videos != null && videos.size() > 0) {
                    noMoreVideos = false;
                    hasResults = true;
                    // resetVideoList, set by the banner click, clears the rows only when the reply
                    // brings videos; an empty reply keeps the old rows and leaves the flag set for
                    // a later reply.
                    if (resetVideoList) {
                        resetVideoList = false;
                        videoList.clear();
                    }
                    videoList.addAll(videos);
                    hasMoreVideos = true;
                    isLoadingMore = false;
                    videoAdapter.setItems(videoList);
                    videoSortBar.setVisibility(View.VISIBLE);
                    isRequesting = false;
                    // After a sort, paging restarts at page 1. If the floating bar is showing, the
                    // list jumps to position 1, the first video, headerHeight pixels from the top,
                    // so that video sits just under the bar.
                    if (sortChanged) {
                        sortChanged = false;
                        pageNumber = 1;
                        if (floatingSortBar.isShown()) {
                            resultListView.setSelectionFromTop(1, headerHeight);
                        }
                    }
                } else {
                    // An empty page leaves hasMoreVideos false, as requestSearch set it, so
                    // reaching the end sends no further requests.
                    resultListView.setEmptyView(null);
                    videoAdapter.setItems(videoList);
                    isRequesting = false;
                    if (sortChanged) {
                        sortChanged = false;
                        pageNumber = 1;
                        if (floatingSortBar.isShown()) {
                            resultListView.setSelectionFromTop(1, headerHeight);
                        }
                    }
                }
            } else {
                // A null items object ends paging through noMoreVideos. After a sort, the list is
                // also emptied, since the new order has no rows.
                noMoreVideos = true;
                videoLoadState = 0;
                if (resultListView.getFooterViewsCount() > 0) {
                    loadingFooterLayout.setVisibility(View.GONE);
                    loadMoreLayout.setVisibility(View.GONE);
                }
                if (sortChanged) {
                    pageNumber = 1;
                    sortChanged = false;
                    videoList.clear();
                    videoAdapter.setItems(videoList);
                }
            }
        } else {
            noMoreVideos = true;
            videoLoadState = 0;
            if (resultListView.getFooterViewsCount() > 0) {
                loadingFooterLayout.setVisibility(View.GONE);
                loadMoreLayout.setVisibility(View.GONE);
            }
            if (sortChanged) {
                pageNumber = 1;
                sortChanged = false;
                videoList.clear();
                videoAdapter.setItems(videoList);
            }
            isRequesting = false;
        }
    }

    /**
     * Inflates one topic card, highlights displayKeyword in its name or description, makes a tap
     * open the topic screen and the star follow or unfollow, then appends the card to
     * themeFlowLayout. position is the index in themeList; it controls the divider and is reported
     * one-based.
     */
    private void addThemeItem(final SearchTopic topic, final int position) {
        View themeItemView = LayoutInflater.from(this)
                .inflate(R.layout.item_search_result_theme, null);

        RelativeLayout themeItem = (RelativeLayout) themeItemView
                .findViewById(R.id.item_search_theme_relativelayout);
        CircularImage themeItemImageView = (CircularImage) themeItemView
                .findViewById(R.id.item_search_theme_headImg);
        TextView themeNameView = (TextView) themeItemView
                .findViewById(R.id.item_search_theme_name);
        TextView themeDescView = (TextView) themeItemView
                .findViewById(R.id.item_search_theme_description);
        TextView themeLastTitleView = (TextView) themeItemView
                .findViewById(R.id.item_search_theme_lastvideotitle);
        LinearLayout attentionLayout = (LinearLayout) themeItemView
                .findViewById(R.id.item_search_attention_layout);
        final ImageView attentionView = (ImageView) themeItemView
                .findViewById(R.id.item_search_attention_iv);
        final TextView attentionTextView = (TextView) themeItemView
                .findViewById(R.id.item_search_attention_tv);

        // Only the card at the last index of themeList hides its divider. With five topics, cards
        // 0 and 1 both keep it, and card 4 hides it once the more row is tapped.
        if (position == themeList.size() - 1) {
            View footer = themeItemView.findViewById(R.id.item_search_theme_footerline);
            footer.setVisibility(View.INVISIBLE);

        }
        ImageLoader.display(topic.getHeadImg(), themeItemImageView,
                R.drawable.faxian_wuzhutitu);

        if (topic.isSubscribed()) {
        	attentionTextView.setText("已关注");
            attentionView.setBackgroundResource(R.drawable.xingxing2);
        } else {
            attentionTextView.setText("关注");
            attentionView.setBackgroundResource(R.drawable.xingxing);
        }

        String themeName = topic.getName();
        String description = topic.getDescription();

        boolean keywordInName = false;
        boolean keywordInDesc = false;

        SpannableStringBuilder nameBuilder = null;
        SpannableStringBuilder descBuilder = null;
        // Every occurrence of displayKeyword in the name is highlighted. The loop stops where a
        // keyword-length substring would run past the end: name "abcab" with keyword "ab" checks
        // starts 0 to 3 and highlights 0..2 and 3..5.
        if (themeName != null) {
            nameBuilder = new SpannableStringBuilder(themeName);

            for (int i = 0; i < themeName.length() - (displayKeyword.length() - 1); i++) {
                if (displayKeyword.equals(themeName.substring(i, displayKeyword.length()
                        + i))) {
                    nameBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
                            R.color.search_highlight)), i, displayKeyword.length() + i,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    keywordInName = true;
                }
            }
        }

        // A match in the name turns off highlighting in the description, which is then shown as it
        // is.
        if (keywordInName) {
            if (nameBuilder != null) {
                themeNameView.setText(nameBuilder);
            }

            if (description != null) {
                themeDescView.setText(description);
            }
        } else {
            if (themeName != null) {
                themeNameView.setText(themeName);
            }

            if (description != null) {
                // If a match ends past index 15, the description is cut to its first two
                // characters, then "...", the keyword and the rest after the match, and the
                // highlight sits at 5 to 5 plus the keyword length. For example, "xyz" found at 14
                // ends at 17, giving d[0..2) + "..." + "xyz" + d[17..] highlighted at 5..8. A
                // match ending at 15 or before is highlighted where it stands. Each later match
                // rebuilds descBuilder, so only the last match is kept.
                for (int i = 0; i < description.length() - displayKeyword.length() + 1; i++) {
                    if (displayKeyword.equals(description.substring(i, displayKeyword.length()
                            + i))) {
                        if (displayKeyword.length() + i > 15) {
                            String desc = description.substring(0, 2) + "..." + displayKeyword
                                    + description.substring(displayKeyword.length() + i,
                                    description.length());
                            descBuilder = new SpannableStringBuilder(desc);
                            descBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
                                    R.color.search_highlight)), 5, displayKeyword.length() + 5,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            keywordInDesc = true;
                        } else {
                            descBuilder = new SpannableStringBuilder(description);
                            descBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
                                    R.color.search_highlight)), i, displayKeyword.length() + i,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            keywordInDesc = true;
                        }
                    }
                }

                if (keywordInDesc && descBuilder != null) {
                    themeDescView.setText(descBuilder);
                } else {
                    themeDescView.setText(description);
                }
            }
        }

        if (topic.getLastVideoTitle() != null) {
            themeLastTitleView.setText(topic.getLastVideoTitle());
        }

        themeItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens AlbumDetailAct with the topic's id, name and avatar and reports the
                // position one-based; themeNavigating then blocks further card taps until
                // onResume.
                if (!themeNavigating) {
                    HashMap<String, String> rtopclickMap = new HashMap<String, String>();
                    rtopclickMap.put("aaid", SearchAct.searchSessionId);
                    rtopclickMap.put("k", displayKeyword);
                    rtopclickMap.put("tid", String.valueOf(topic.getId()));
                    rtopclickMap.put("pos", String.valueOf(position + 1));
                    AnalyticsAgent.pageClick(SearchResultActivity.this, "rtopclick", "search_query", null, null, null, rtopclickMap);
                    Intent intent = new Intent(SearchResultActivity.this,
                            AlbumDetailAct.class);
                    intent.putExtra("analytics_page", "left_find_topic4");
                    intent.putExtra("video_group_id", (long) topic.getId());
                    intent.putExtra("video_group_name", topic.getName());
                    intent.putExtra("video_group_avatar", topic.getHeadImg());
                    intent.putExtra("analytics_page_2", 6);
                    startActivity(intent);
                    themeNavigating = true;
                }
            }
        });
        attentionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The local store changes first, and the remote side is updated only if that
                // succeeds. With a logged-in platform, the change is queued through
                // CollectionSyncDao with flag 1 and synced; otherwise a delete URL from SokuApi is
                // queued directly. The star and label change only after local success.
                boolean collectState = topic.isSubscribed();

                if (collectState) { // 删除关注
                    // 优先从本地删除
                    boolean deleteSuccess = CollectionDao.removeAndNotify(topic.getId(),
                            VideoTypeMode.主题.getValue());

                    if (deleteSuccess) {
                        // 若该用户之前有登录第三方账号, 从云同步取消收藏, 否则直接从优酷删除
                        Platform platform = MeFragment.getLoggedPlatform();
                        if (platform != null) {
                            CollectionEntity collection = new CollectionEntity();
                            collection.mId = topic.getId();
                            collection.mType = VideoTypeMode.主题.getValue();
                            CollectionSyncDao.save(collection, platform, 1);
                            CollectionSyncDao.syncPending();
                        } else {
                            String requestUrl = SokuApi.myLoveDeleteUrl(topic.getId(), VideoTypeMode.主题.getValue());
                            com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(requestUrl,
                                    null, null, (byte) 0);
                            RequestManager.getInstance().addToQueue(request);
                        }

                        topic.setSubscribed(false);
                        attentionTextView.setText("关注");
                        attentionView.setBackgroundResource(R.drawable.xingxing);

                        HashMap<String, String> rtopabandonMap = new HashMap<String, String>();
                        rtopabandonMap.put("aaid", SearchAct.searchSessionId);
                        rtopabandonMap.put("aid", String.valueOf(topic.getId()));
                        AnalyticsAgent.pageClick(SearchResultActivity.this, "rtopabandon", "search_query",
                                null, null, null, rtopabandonMap);

                        showToast(R.string.toast_collection_remove_success);
                    } else {
                        showToast(R.string.toast_collection_remove_fail);
                    }
                } else { // 添加关注
                    // Adding follows the same steps as removal. The local row is written first
                    // with the topic's name, avatar and last video title under the
                    // ProgramSiteId.优酷网 id, then it is either queued through CollectionSyncDao
                    // with flag 0 or sent through requestFollowState. A null from addCollection
                    // means nothing was saved, so the card stays unfollowed and a failure toast
                    // appears.
                    themeRequestState = 0;
                    programRequestState = 0;

                    //优先存入本地
                    CollectionEntity localCollection = CollectionDao.addCollection(topic.getId(),
                            VideoTypeMode.主题.getValue(), topic.getName(),
                            topic.getHeadImg(), true, false,
                            ProgramSiteId.优酷网.getValue(), null, false,
                            topic.getLastVideoTitle());
                    if (localCollection != null) {
                        //若该用户之前有登录第三方账号, 同步到云, 否则直接保存到优酷
                        Platform platform = MeFragment.getLoggedPlatform();
                        if (platform != null) {
                            CollectionSyncDao.save(localCollection, platform, 0);
                            CollectionSyncDao.syncPending();
                        } else {
                            requestFollowState(topic.getId(), VideoTypeMode.主题.getValue()); //保存到优酷
                        }

                        topic.setSubscribed(true);
                        attentionTextView.setText("已关注");
                        attentionView.setBackgroundResource(R.drawable.xingxing2);

                        HashMap<String, String> rtopfollowMap = new HashMap<String, String>();
                        rtopfollowMap.put("aaid", SearchAct.searchSessionId);
                        rtopfollowMap.put("fid", String.valueOf(topic.getId()));
                        AnalyticsAgent.pageClick(SearchResultActivity.this, "rtopfollow", "search_query",
                                null, null, null, rtopfollowMap);
                    } else {
                        showToast(R.string.toast_collection_add_fail);
                    }
                }
            }
        });

        // Each card fills the width of the flow layout, and the whole layout replays showAnimation
        // after every card is added.
        themeItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        themeFlowLayout.addView(themeItemView);
        themeFlowLayout.startAnimation(showAnimation);
    }

    /**
     * Builds one programme card. The site icon step runs first and may change the programme's sort
     * order, and the later status, brief and play code read the site at that sort order, so this
     * order of steps must be kept. pos is the index in programList and, as for topics, only the
     * card at the last index hides its divider.
     */
    private void addProgramItem(final Programme program, final int pos) {
        View programItemView = LayoutInflater.from(this).inflate(
                R.layout.item_search_result_program, null);

        RelativeLayout programItem = (RelativeLayout) programItemView
                .findViewById(R.id.item_search_program_relativelayout);
        ImageView programIamge = (ImageView) programItemView
                .findViewById(R.id.item_search_program_vpic);
        ImageView paidImageView = (ImageView) programItemView
                .findViewById(R.id.item_search_program_paid);
        TextView programName = (TextView) programItemView
                .findViewById(R.id.item_search_program_name);
        TextView programGenre = (TextView) programItemView
                .findViewById(R.id.item_search_program_genre);
        TextView programReleaseYear = (TextView) programItemView
                .findViewById(R.id.item_search_program_releaseYear);
        TextView programBrief = (TextView) programItemView
                .findViewById(R.id.item_search_program_brief);
        TextView programDisplayStatus = (TextView) programItemView
                .findViewById(R.id.item_search_program_displaystatus);
        TextView artsBrief = (TextView) programItemView
                .findViewById(R.id.item_search_program_arts_brief);
        Button programPlayButton = (Button) programItemView
                .findViewById(R.id.item_search_program_paly);
        ImageView programSource = (ImageView) programItemView
                .findViewById(R.id.item_search_program_source);
        LinearLayout attentionLayout = (LinearLayout) programItemView
                .findViewById(R.id.item_search_program_attention_layout);
        final ImageView attentionView = (ImageView) programItemView
                .findViewById(R.id.item_search_program_attention_iv);
        final TextView attentionTextView = (TextView) programItemView
                .findViewById(R.id.item_search_program_attention_tv);

        if (pos == programList.size() - 1) {
            View footer = programItemView.findViewById(R.id.item_search_program_footerline);
            footer.setVisibility(View.INVISIBLE);

        }
        // The placeholder colour comes from VideoUtils.bgColorFor(pos), so it depends on the
        // card's position.
        ImageLoader.displayScaled(program.getVpic(), programIamge,
                VideoUtils.bgColorFor(pos));

        // The follow star shows whenever sites is non-null, even when the list is empty.
        if (program.getSites() != null) {
            attentionLayout.setVisibility(View.VISIBLE);
        } else {
            attentionLayout.setVisibility(View.GONE);
        }

        // Both flags are reset for each card before the site lookup. level2Sites is tried only
        // when the level1Sites pass neither matched nor fell back.
        siteFound = false;
        siteFallbackFound = false;

        if (program.getSites() != null && program.getSites().size() > 0) { // 有站点源
            // When program.isShown() is true, the fixed site icon is used and no lookup runs, so
            // the sort order stays as parsed.
            if (program.isShown()) {
                programSource.setVisibility(View.VISIBLE);
                programSource.setBackgroundResource(R.drawable.site_youku);
            } else {
                bindProgramSiteIcon(program, programSource, SiteInfo.level1Sites);

                // 一级源没有匹配到
                if (!siteFound && !siteFallbackFound) {
                    bindProgramSiteIcon(program, programSource, SiteInfo.level2Sites);
                }
            }
        } else { // 没有站点源
            // Without sites, the icon appears only when a trailer URL exists, which matches
            // openProgramme playing the trailer in that case.
            if (program.getTrailerUrl() != null) {
                programSource.setVisibility(View.VISIBLE);
                programSource.setBackgroundResource(R.drawable.site_youku);
            } else {
                programSource.setVisibility(View.GONE);
            }
        }

        String highlightWords = program.getHighlightWords();
        String name = program.getName();
        if (name != null) {
            // highlightWords is split on single spaces, and every occurrence of each word in the
            // name is highlighted: name "ab ab" with the word "ab" gets spans at 0..2 and 3..5.
            if (highlightWords != null) {
                String[] words = highlightWords.split(" ");
                SpannableStringBuilder nameBuilder = new SpannableStringBuilder(name);

                for (int i = 0; i < words.length; i++) {
                    String word = words[i];

                    for (int j = 0; j < name.length() - (word.length() - 1); j++) {
                        if (word.equals(name.substring(j, word.length() + j))) {
                            nameBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(
                                    R.color.search_highlight)), j, word.length() + j,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }

                programName.setText(nameBuilder);
            } else {
                programName.setText(name);
            }
        }

        // Seven categories show the name of their VideoTypeMode constant as the genre; any other
        // cateId leaves the inflated text.
        if (program.getCateId() == VideoTypeMode.电视剧.getValue()) {
            programGenre.setText(VideoTypeMode.电视剧.name());
        } else if (program.getCateId() == VideoTypeMode.电影.getValue()) {
            programGenre.setText(VideoTypeMode.电影.name());
        } else if (program.getCateId() == VideoTypeMode.综艺.getValue()) {
            programGenre.setText(VideoTypeMode.综艺.name());
        } else if (program.getCateId() == VideoTypeMode.动漫.getValue()) {
            programGenre.setText(VideoTypeMode.动漫.name());
        } else if (program.getCateId() == VideoTypeMode.教育.getValue()) {
            programGenre.setText(VideoTypeMode.教育.name());
        } else if (program.getCateId() == VideoTypeMode.纪录片.getValue()) {
            programGenre.setText(VideoTypeMode.纪录片.name());
        } else if (program.getCateId() == VideoTypeMode.资讯.getValue()) {
            programGenre.setText(VideoTypeMode.资讯.name());
        }

        programReleaseYear.setText(program.getReleaseYear());

        // The display status comes from the site at the sort order chosen above and falls back to
        // the programme's own status when there are no sites.
        if (program.getSites() != null && program.getSites().size() > 0
                && program.getSites().get(program.getSortOrder()) != null) {
            programDisplayStatus.setText(program.getSites().get(program.getSortOrder())
                    .getDisplayStatus());
        } else {
            programDisplayStatus.setText(program.getDisplayStatus());
        }

        // TV, film and animation show up to two performers joined by "/": ["A","B","C"] gives
        // "A/B" and ["A"] gives "A". Other categories hide the brief. When the chosen site's
        // completed value is 0, they show the programme's display status in the year slot and the
        // site name in the status slot.
        if (program.getCateId() == VideoTypeMode.电视剧.getValue()
                || program.getCateId() == VideoTypeMode.电影.getValue() || program.getCateId() == VideoTypeMode.动漫.getValue()) {
            artsBrief.setVisibility(View.GONE);
            programBrief.setVisibility(View.VISIBLE);

            StringBuilder briefText = new StringBuilder();
            String[] performers = program.getPerformers();
            if (performers != null) {
                if (performers.length > 2) {
                    for (int i = 0; i < 2; i++) {
                        briefText.append(performers[i]);
                        if (i <= 0) {// 最多显示两个主演，中间加"/"符号
                            briefText.append("/");
                        }
                    }
                } else {
                    for (int i = 0; i < performers.length; i++) {
                        briefText.append(performers[i]);
                        if (i < performers.length - 1) {
                            briefText.append("/");
                        }
                    }
                }
                programBrief.setText(briefText.toString());
            }
        } else {
            programBrief.setVisibility(View.GONE);
            if (program.getSites() != null && program.getSites().size() > 0
                    && program.getSites().get(program.getSortOrder()).getCompleted() == 0) {
                // 综艺等其他栏目
                programReleaseYear.setText(program.getDisplayStatus());
                programDisplayStatus.setText(program.getSites().get(program.getSortOrder())
                        .getName());
                artsBrief.setVisibility(View.GONE);
            }
        }

        if (program.isCollected()) {
            attentionTextView.setText("已关注");
            attentionView.setBackgroundResource(R.drawable.xingxing2);
        } else {
            attentionTextView.setText("关注");
            attentionView.setBackgroundResource(R.drawable.xingxing);
        }

        attentionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removal follows the same local-first steps as for topics, keyed by programme id
                // and cateId; adding is handled by followProgramme.
                boolean collectState = program.isCollected();
                int proId = program.getProgrammeId();
                int catId = program.getCateId();

                if (collectState) { // 删除关注
                    // 优先从本地删除
                    boolean deleteSuccess = CollectionDao.removeAndNotify(
                            program.getProgrammeId(), program.getCateId());

                    if (deleteSuccess) {
                        Platform platform = MeFragment.getLoggedPlatform();
                        if (platform != null) {
                            CollectionEntity collection = new CollectionEntity();
                            collection.mId = proId;
                            collection.mType = catId;
                            CollectionSyncDao.save(collection, platform, 1);
                            CollectionSyncDao.syncPending();
                        } else {
                            String requestUrl = SokuApi.myLoveDeleteUrl(proId, catId);
                            com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(requestUrl,
                                    null, null, (byte) 0);
                            RequestManager.getInstance().addToQueue(request);
                        }

                        attentionTextView.setText("关注");
                        attentionView.setBackgroundResource(R.drawable.xingxing);

                        program.setCollected(false);

                        HashMap<String, String> rprogabandonMap = new HashMap<String, String>();
                        rprogabandonMap.put("aaid", SearchAct.searchSessionId);
                        rprogabandonMap.put("aid", "p" + String.valueOf(program.getProgrammeId()));
                        AnalyticsAgent.pageClick(SearchResultActivity.this, "rprogabandon", "search_query",
                                null, null, null, rprogabandonMap);

                        showToast(R.string.toast_collection_remove_success);
                    } else {
                        showToast(R.string.toast_collection_remove_fail);
                    }
                } else { // 添加关注
                    followProgramme(program, attentionTextView, attentionView);
                }
            }
        });

        // paid 0 gives the watch label and hides the paid badge, and paid 1 gives the free-trial
        // label and shows the badge; any other value keeps the inflated state.
        if (program.getPaid() == 0) {
            programPlayButton.setText("观看");
            paidImageView.setVisibility(View.GONE);
        } else if (program.getPaid() == 1) {
            programPlayButton.setText("免费试看");
            paidImageView.setVisibility(View.VISIBLE);
        }

        // The card and its play button both open the programme the same way.
        programItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openProgramme(program, pos);
            }
        });

        programPlayButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openProgramme(program, pos);
            }
        });

        programItemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        programFlowLayout.addView(programItemView);
        programFlowLayout.startAnimation(showAnimation);
    }

    // 播放节目
    private void openProgramme(Programme program, int position) {
        // programNavigating blocks a second open until onResume. With sites, the site at the sort
        // order is used. For paid 0, a site with the ProgramSiteId.优酷网 id plays in SmallScreenAct
        // with the id that VideoUtils.extractVideoId takes from its URL, unless
        // ProgramFilterManager filters the programme, in which case it goes to a web view. For
        // paid 1 the web view is always used, and any other paid value opens nothing.
        if (!programNavigating) {
            SiteSource site;
            boolean isYouku;
            if (program.getSites() != null && program.getSites().size() > 0) {
                site = program.getSites().get(program.getSortOrder());
                isYouku = site.getSiteId() == ProgramSiteId.优酷网.getValue();
            } else {
                site = null;
                isYouku = false;
            }
            if (site != null) {
                switch (program.getPaid()) {
                    case 0: {
                        reportProgramPlay(program.getProgrammeId(), position, site.getSiteId(), isYouku);
                        if (isYouku) {
                            if (ProgramFilterManager.getInstance().isFiltered(program.getCateId(),
                                    program.getProgrammeId())) {
                                Intent intent = new Intent(this, WebViewPlayActivity.class);
                                intent.putExtra("url", site.getUrl());
                                intent.putExtra("name", site.getName());
                                intent.putExtra("siteid", site.getSiteId());
                                intent.putExtra("programid", (long) program.getProgrammeId());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(this, SmallScreenAct.class);
                                intent.putExtra("video_group_id", (long) program.getProgrammeId());
                                intent.putExtra("video_group_name", program.getName());
                                intent.putExtra("video_group_type", program.getCateId());
                                intent.putExtra("video_id", VideoUtils.extractVideoId(site.getUrl()));
                                startActivity(intent);
                            }
                            programNavigating = true;
                            return;
                        }
                        // A site with any other id opens its own URL in the web view.
                        Intent intent = new Intent(this, WebViewPlayActivity.class);
                        intent.putExtra("url", site.getUrl());
                        intent.putExtra("name", site.getName());
                        intent.putExtra("siteid", site.getSiteId());
                        intent.putExtra("programid", (long) program.getProgrammeId());
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        // Paid sites are reported with pm "H5" even when the site has the
                        // ProgramSiteId.优酷网 id.
                        reportProgramPlay(program.getProgrammeId(), position, site.getSiteId(), false);
                        Intent intent = new Intent(this, WebViewPlayActivity.class);
                        intent.putExtra("url", site.getUrl());
                        intent.putExtra("name", site.getName());
                        intent.putExtra("siteid", site.getSiteId());
                        intent.putExtra("programid", (long) program.getProgrammeId());
                        startActivity(intent);
                        programNavigating = true;
                        return;
                    }
                    default:
                        return;
                }
            } else {
                // 没有站点源时播放预告片
                if (program.getTrailerUrl() == null) {
                    return;
                }
                reportProgramPlay(program.getProgrammeId(), position, ProgramSiteId.优酷网.getValue(), true);
                if (ProgramFilterManager.getInstance().isFiltered(program.getCateId(),
                        program.getProgrammeId())) {
                    Intent intent = new Intent(this, WebViewPlayActivity.class);
                    intent.putExtra("url", program.getTrailerUrl());
                    intent.putExtra("name", program.getName());
                    intent.putExtra("siteid", ProgramSiteId.优酷网.getValue());
                    intent.putExtra("programid", (long) program.getProgrammeId());
                    startActivity(intent);
                } else {
                    // The trailer goes to SmallScreenAct as a VideoMode flagged as a trailer,
                    // carrying the extracted id and the programme name.
                    VideoMode videoMode = new VideoMode();
                    videoMode.setEncodeVid(VideoUtils.extractVideoId(program.getTrailerUrl()));
                    videoMode.setTitle(program.getName());
                    videoMode.setIs_trailer(1);
                    Intent intent = new Intent(this, SmallScreenAct.class);
                    intent.putExtra("video_id", VideoUtils.extractVideoId(program.getTrailerUrl()));
                    intent.putExtra("video_group_type", VideoTypeMode.无类型.getValue());
                    intent.putExtra("videomode", videoMode);
                    startActivity(intent);
                }
            }
            programNavigating = true;
        }
    }

    // 添加节目关注
    private void followProgramme(Programme program, TextView attentionTextView, ImageView attentionView) {
        // serial is decided by category. TV and animation are serial when sites exist and the
        // chosen site's completed value is not 1. Film is never serial. Variety, education,
        // documentary and news are serial when the release year is at least the current year and
        // the chosen site's completed value is 0; with no release year or no sites they are not.
        // Other categories are not serial.
        boolean serial = false;
        if (program.getCateId() != VideoTypeMode.电视剧.getValue()
                && program.getCateId() != VideoTypeMode.动漫.getValue()) {
            if (program.getCateId() != VideoTypeMode.电影.getValue()) {
                if (program.getCateId() == VideoTypeMode.综艺.getValue()
                        || program.getCateId() == VideoTypeMode.教育.getValue()
                        || program.getCateId() == VideoTypeMode.纪录片.getValue()
                        || program.getCateId() == VideoTypeMode.资讯.getValue()) {
                    // Because of short-circuiting, parseInt runs only when the release year is
                    // non-empty and sites exist.
                    serial = !TextUtil.isEmpty(program.getReleaseYear())
                            && program.getSites() != null && program.getSites().size() > 0
                            && Integer.parseInt(program.getReleaseYear()) >= CommonUtil.getCurrentYear()
                            && program.getSites().get(program.getSortOrder()).getCompleted() == 0;
                }
            } else {
                serial = false;
            }
        } else if (program.getSites() == null || program.getSites().size() <= 0) {
            serial = false;
        } else {
            serial = program.getSites().get(program.getSortOrder()).getCompleted() != 1;
        }

        themeRequestState = 0;
        programRequestState = 0;
        // When the programme has no sites, nothing is saved and no toast appears.
        if (program.getSites() != null && program.getSites().size() > 0) {
            SiteSource site = program.getSites().get(program.getSortOrder());
            // notFreeYouku is true for a site without the ProgramSiteId.优酷网 id or for a paid one:
            // a free site with that id gives false, and a paid one gives true. completed is true
            // only when the chosen site's completed value is 1.
            boolean notFreeYouku = site.getSiteId() != ProgramSiteId.优酷网.getValue()
                    || site.getPaid() != 0;
            boolean completed = program.getSites().get(program.getSortOrder()).getCompleted() == 1;
            //优先保存到本地
            CollectionEntity localCollection = CollectionDao.addCollection(program.getProgrammeId(),
                    program.getCateId(), program.getName(), program.getVpic(), serial, notFreeYouku,
                    program.getSites().get(program.getSortOrder()).getSiteId(),
                    program.getSites().get(program.getSortOrder()).getUrl(), completed,
                    program.getDisplayStatus());
            if (localCollection != null) {
                //若该用户之前有登录第三方账号, 同步到云, 否则直接保存到优酷
                Platform platform = MeFragment.getLoggedPlatform();
                if (platform != null) {
                    CollectionSyncDao.save(localCollection, platform, 0);
                    CollectionSyncDao.syncPending();
                } else {
                    requestFollowState(program.getProgrammeId(), program.getCateId());
                }

                HashMap<String, String> rprogfollowMap = new HashMap<String, String>();
                rprogfollowMap.put("aaid", SearchAct.searchSessionId);
                rprogfollowMap.put("fid", "p" + program.getProgrammeId());
                AnalyticsAgent.pageClick(this, "rprogfollow", "search_query",
                        null, null, null, rprogfollowMap);

                program.setCollected(true);
                attentionTextView.setText("已关注");
                attentionView.setBackgroundResource(R.drawable.xingxing2);
                showToast(R.string.toast_collection_add_success);
            } else {
                showToast(R.string.toast_collection_add_fail);
            }
        }
    }

    // 发起搜索请求, scope 为 0 时同时请求主题和节目
    private void requestSearch(String sortOrder, int page, int channel, int scope) {
        // Every call resets the paging and loading flags before sending. hasMoreVideos false
        // blocks onScroll, videoLoadState -1 marks the videos as pending, isRequesting blocks sort
        // taps, and emptyClickable blocks retries until a listener clears them.
        lastRequestTime = System.currentTimeMillis();
        hasMoreVideos = false;
        this.currentQuery = sortOrder;
        videoLoadState = -1;
        isRequesting = true;
        if (loadMoreLayout != null) {
            loadMoreLayout.setVisibility(View.GONE);
        }
        emptyClickable = false;
        // The URL is built from displayKeyword, not searchKeyword. After a correction or
        // suggestion replaces displayKeyword, every following page searches the replaced word.
        // An earlier request still unanswered would add its videos to this one's list.
        RequestManager.getInstance().cancel(searchRequest);
        searchRequest = new com.android.volley.toolbox.d(
                SokuApi.searchMergeUrl(displayKeyword, sortOrder, page, channel, scope), searchListener,
                searchErrorListener, (byte) 0);
        RequestManager.getInstance().addToQueue(searchRequest);
        // Scope 0 marks topics and programmes as pending, and isNewSearch makes the reply rebuild
        // them. The timer starts on a new thread, and only scope-0 searches can raise the progress
        // view. Scope 1 shows the footer spinner instead.
        if (scope == 0) {
            themeLoadState = -1;
            programLoadState = -1;
            isNewSearch = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startTimeoutTimer();
                }
            }).start();
        } else {
            isNewSearch = false;
            if (loadingFooterLayout != null) {
                loadingFooterLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    // 请求超过 1.5 秒仍未返回时显示加载进度
    private void startTimeoutTimer() {
        // The timer of a search sent before this one and not yet answered is stopped first.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                // The task ticks every 500 ms, so the progress view appears on the first tick that
                // finds more than 1500 ms passed since the latest request of any scope.
                if (System.currentTimeMillis() - lastRequestTime > 1500L) {
                    timerHandler.sendEmptyMessage(1);
                }
            }
        };
        // The task first runs 500 ms after scheduling and then every 500 ms. It keeps running
        // until timerHandler, a response listener or the next scope-0 search cancels the Timer.
        timeoutTimer.schedule(timeoutTask, 500L, 500L);
    }

    /**
     * Sends the add-follow URL from SokuApi; followListener and followErrorListener handle the
     * outcome.
     */
    private void requestFollowState(long id, int type) {
        com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
                SokuApi.myLoveAddUrl(id, type), followListener, followErrorListener, (byte) 0);
        RequestManager.getInstance().addToQueue(request);
    }

    /**
     * Picks a site with selectSiteIndex and compares its rank with the lowest rank in the list.
     * When they differ and sites contains the picked site, its icon is shown, siteFallbackFound is
     * set and the sort order moves to it; in every other case bindDefaultSiteIcon decides. Ranks
     * [1, 4] with no preferred match pick index 1 (rank 4), which differs from 1, while ranks [2,
     * 2] always go to bindDefaultSiteIcon.
     */
    private void bindProgramSiteIcon(Programme program, ImageView sourceView, List<SiteInfo> sites) {
        boolean matched = false;
        int selectedRank = program.getSites().get(selectSiteIndex(program.getSites(), sites)).getRank();
        List<SiteSource> siteList = program.getSites();
        int minIndex = 0;
        for (int i = 0; i < siteList.size(); i++) {
            // minIndex ends as the first index holding the lowest rank.
            if (siteList.get(i).getRank() < siteList.get(minIndex).getRank()) {
                minIndex = i;
            }
        }
        if (selectedRank != siteList.get(minIndex).getRank()) {
            int siteId = program.getSites().get(selectSiteIndex(program.getSites(), sites)).getSiteId();
            for (SiteInfo info : sites) {
                if (info.getSiteId() != siteId) {
                    continue;
                }
                siteFallbackFound = true;
                sourceView.setVisibility(View.VISIBLE);
                sourceView.setBackgroundDrawable(SiteInfo.getSiteDrawable(siteId, this));
                program.setSortOrder(selectSiteIndex(program.getSites(), sites));
                matched = true;
                break;
            }
            if (!matched) {
                bindDefaultSiteIcon(program, sourceView, sites);
            }
            return;
        }
        bindDefaultSiteIcon(program, sourceView, sites);
    }

    /**
     * The order of preference is: any site with the ProgramSiteId.优酷网 id; then the first entry of
     * sites, in sites order, that the programme offers and AppUtils lists; then the first such
     * entry even if AppUtils lacks it. If nothing matches, the icon and the sort order are
     * left unchanged.
     */
    private void bindDefaultSiteIcon(Programme program, ImageView sourceView, List<SiteInfo> sites) {
        boolean youkuFound = false;
        // The first site with the ProgramSiteId.优酷网 id wins outright; it sets siteFallbackFound
        // but not siteFound.
        for (int i = 0; i < program.getSites().size(); i++) {
            if (program.getSites().get(i).getSiteId() != ProgramSiteId.优酷网.getValue()) {
                continue;
            }
            siteFallbackFound = true;
            sourceView.setVisibility(View.VISIBLE);
            sourceView.setBackgroundResource(R.drawable.site_youku);
            program.setSortOrder(i);
            youkuFound = true;
            break;
        }
        if (youkuFound) {
            return;
        }
        // Walks sites in its own order and, for each entry, the programme's sites. The first pair
        // whose site AppUtils.appEntries also lists gets the icon and the sort order, and the two
        // breaks stop both loops once siteFound is set.
        for (int i = 0; i < sites.size(); i++) {
            for (int j = 0; j < program.getSites().size(); j++) {
                if (program.getSites().get(j).getSiteId() == sites.get(i).getSiteId()) {
                    siteFallbackFound = true;
                    SiteInfo matchedInfo = null;
                    for (SiteInfo info : AppUtils.appEntries) {
                        if (info.getSiteId() == sites.get(i).getSiteId()) {
                            matchedInfo = info;
                            break;
                        }
                    }
                    if (matchedInfo != null) {
                        sourceView.setVisibility(View.VISIBLE);
                        Drawable drawable = SiteInfo.getSiteDrawable(matchedInfo.getSiteId(), this);
                        // A null drawable leaves the previous background in place, but the sort
                        // order is still updated.
                        if (drawable != null) {
                            sourceView.setBackgroundDrawable(drawable);
                        }
                        program.setSortOrder(j);
                        // siteFound is set only when AppUtils has the site. siteFallbackFound
                        // only records that the programme offers some site from the list.
                        siteFound = true;
                    }
                }
                if (siteFound) {
                    break;
                }
            }
            if (siteFound) {
                break;
            }
        }
        // This second pass covers a match that AppUtils does not list. It uses the first match
        // in sites order.
        if (!siteFound && siteFallbackFound) {
            for (int i = 0; i < sites.size(); i++) {
                for (int j = 0; j < program.getSites().size(); j++) {
                    if (program.getSites().get(j).getSiteId() != sites.get(i).getSiteId()) {
                        continue;
                    }
                    program.setSortOrder(j);
                    sourceView.setVisibility(View.VISIBLE);
                    // Here the drawable is looked up directly by the programme site's id, not
                    // through AppUtils.
                    Drawable drawable = SiteInfo.getSiteDrawable(program.getSites().get(j).getSiteId(), this);
                    if (drawable != null) {
                        sourceView.setBackgroundDrawable(drawable);
                    }
                    return;
                }
            }
        }
    }

    // 在排名最高的站点中按优先站点列表挑选, 返回站点下标
    private static int selectSiteIndex(List<SiteSource> siteList, List<SiteInfo> preferredSites) {
        // Candidates are the indexes whose rank is at least the rank at the current bestIndex,
        // stored with their site ids, and bestIndex ends as the last index holding the maximum
        // rank. The first preferredSites entry that matches a candidate's site id returns that
        // candidate; otherwise bestIndex is returned. Ranks [3, 5, 5, 2] give candidates 0, 1 and
        // 2 and bestIndex 2, and if the preferred ids match only site 0, index 0 is returned.
        List<IntPair> candidates = new ArrayList<IntPair>();
        int bestIndex = 0;
        for (int i = 0; i < siteList.size(); i++) {
            if (siteList.get(i).getRank() >= siteList.get(bestIndex).getRank()) {
                IntPair candidate = new IntPair();
                candidate.setFirst(i);
                candidate.setSecond(siteList.get(i).getSiteId());
                candidates.add(candidate);
                bestIndex = i;
            }
        }
        for (SiteInfo info : preferredSites) {
            for (int i = 0; i < candidates.size(); i++) {
                if (info.getSiteId() == candidates.get(i).getSecond()) {
                    return candidates.get(i).getFirst();
                }
            }
        }
        return bestIndex;
    }

    /**
     * Sends rprogplay with the position made one-based and pm set to "yk" or "H5" from isYouku.
     * Programme 42 at index 0 gives the id s1.search_query.rprogram.2_prog42_1.
     */
    private void reportProgramPlay(int programmeId, int position, int siteId, boolean isYouku) {
        HashMap<String, String> rprogplayMap = new HashMap<String, String>();
        rprogplayMap.put("aaid", SearchAct.searchSessionId);
        rprogplayMap.put("k", displayKeyword);
        rprogplayMap.put("res", String.valueOf(siteId));
        rprogplayMap.put("pos", String.valueOf(position + 1));
        rprogplayMap.put("prog", String.valueOf(programmeId));
        if (isYouku) {
            rprogplayMap.put("pm", "yk");
        } else {
            rprogplayMap.put("pm", "H5");
        }
        AnalyticsAgent.pageClick(this, "rprogplay", "search_query", null,
                "s1.search_query.rprogram.2_prog" + programmeId + "_" + (position + 1), null, rprogplayMap);
    }

}
