package com.renvomex.videostore.tenseconds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.c;
import com.renvomex.swiperefresh.view.RefreshLayout;
import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.entity.VideoInfo2;
import com.renvomex.videostore.fragment.BaseVideoFragment;
import com.renvomex.videostore.home.HomeFragment2;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.view.MediaView;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.view.SokuScollListView;
import com.renvomex.videostore.view.SokuViewPager;
import com.umeng.analytics.b;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "秒高潮", tab 1 of the home pager: a list of ten-second clips whose row in view plays by itself
 * on Wi-Fi, with pull-to-refresh and paging. A row's danmaku button opens the comment input with
 * its colour grid, its more button the TenSecondsMoreView overlay (share, save as GIF or MP4), and
 * the floating button the panel that publishes one of my clips through TenSecondsAddActivity.
 */
public class TenSecondsFragment extends BaseVideoFragment implements View.OnClickListener {
    private static TenSecondsFragment instance;

    public static TenSecondsFragment getInstance() {
        if (instance == null) {
            instance = new TenSecondsFragment();
        }
        return instance;
    }

    Context context;
    SokuScollListView listView;
    ClipAdapter listAdapter;
    /** Bottom edge of the list; a last row reaching past it by a third is not chosen to play. */
    int listOffset;
    boolean fabVisible;
    /** The row that plays, or -1; it stops once it leaves the visible rows. */
    int pendingScrollPosition = -1;
    private MediaView playingView;

    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton fab;
    TenSecondsMoreView moreView;
    private final Handler handler = new Handler();
    private final List<VideoInfo2> clips = new ArrayList<VideoInfo2>();
    private int page = 0;
    private boolean loading;

    private View commentPanel;
    EditText commentInput;
    View sendButton;
    int selectedColorIndex;
    BaseAdapter colorAdapter;
    /** Danmaku colours; position 0 (white) shows its input text in dark grey instead. */
    List<Integer> colorList = Arrays.asList(0xFFFFFFFF, 0xFFFF4040, 0xFFFF9900, 0xFFFFEE00, 0xFF33CC33,
            0xFF00CCFF, 0xFF3366FF, 0xFFCC33FF);
    private VideoInfo2 commentClip;

    private View photoPanel;
    private View photoPanelBottom;
    private AdapterView<android.widget.ListAdapter> photoList;
    private TextView noPhotosText;
    private TextView tryText;
    private TextView submitText;
    PhotoAdapter photoAdapter;
    PhotoInfo selectedPhoto;

    private SokuViewPager viewPager;
    private HomeFragment2 homeFragment;

    public final void setViewPager(SokuViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public final void setHomeFragment(HomeFragment2 homeFragment) {
        this.homeFragment = homeFragment;
    }

    public final String getPageName() {
        return "10seconds";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.frag_tenseconds, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        listView = (SokuScollListView) view.findViewById(R.id.lv_tenseconds);
        listAdapter = new ClipAdapter();
        listView.setAdapter(listAdapter);
        refreshLayout.attachScrollView(listView);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        refreshLayout.setLoadListener(new SwipeRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                loadPage(page + 1);
            }
        });
        listView.setOnScrollListener(new AutoPlayScrollListener(this));
        listView.scrollCallback = selectionListener;
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                listOffset = bottom - top;
            }
        });

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        fab.a(listView, new FabScrollListener(this));

        moreView = (TenSecondsMoreView) view.findViewById(R.id.more_view);
        moreView.setOnClickListener(new MoreViewHideListener(this));

        commentPanel = view.findViewById(R.id.layout_comment);
        commentPanel.setOnClickListener(new PanelCloseListener(this));
        commentInput = (EditText) view.findViewById(R.id.et_comment);
        commentInput.addTextChangedListener(new CommentWatcher(this));
        sendButton = view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        GridView colorGrid = (GridView) view.findViewById(R.id.gv_color);
        colorAdapter = new ColorAdapter();
        colorGrid.setAdapter(colorAdapter);
        colorGrid.setOnItemClickListener(new ColorClickListener(this));

        ViewGroup cover = (ViewGroup) view.findViewById(R.id.layout_cover);
        View panelView = inflater.inflate(R.layout.view_ten_seconds_add, null);
        photoPanel = panelView.findViewById(R.id.rl_ten_add);
        photoPanelBottom = panelView.findViewById(R.id.rl_ten_add_bottom);
        photoList = (AdapterView<android.widget.ListAdapter>) panelView.findViewById(R.id.hlv_view);
        noPhotosText = (TextView) panelView.findViewById(R.id.tv_none);
        tryText = (TextView) panelView.findViewById(R.id.tv_try);
        submitText = (TextView) panelView.findViewById(R.id.ten_seconds_submit);
        photoAdapter = new PhotoAdapter(context);
        photoList.setAdapter(photoAdapter);
        photoList.setOnItemClickListener(new PhotoClickListener(this));
        photoPanel.setOnClickListener(new PanelCloseListener(this));
        submitText.setOnClickListener(this);
        photoPanel.setVisibility(View.GONE);
        cover.addView(photoPanel);

        if (clips.isEmpty()) {
            refreshLayout.setRefreshing(true);
            loadPage(1);
        }
        return view;
    }

    /**
     * Page 1 replaces the list; later pages are added to it.
     */
    private void loadPage(final int nextPage) {
        if (loading) {
            return;
        }
        loading = true;
        d request = new d(SokuApi.shortVideoUrl(0, nextPage), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading = false;
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if (response != null && response.getIntValue("code") == 1 && response.containsKey("data")) {
                    List<VideoInfo2> items = VideoInfo2.parseList(response);
                    if (nextPage == 1) {
                        stopPlaying();
                        clips.clear();
                    }
                    if (items != null && !items.isEmpty()) {
                        page = nextPage;
                        clips.addAll(items);
                    }
                    // An empty page ends the paging until the next refresh.
                    refreshLayout.setLoadEnabled(items != null && !items.isEmpty());
                    listAdapter.notifyDataSetChanged();
                } else {
                    showToast(R.string.toast_network_data_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                showToast(R.string.toast_network_instable);
            }
        }, (byte) 0);
        RequestManager.getInstance().addToQueue(request);
    }

    final void refreshList() {
        page = 0;
        loadPage(1);
    }

    /**
     * Plays the clip of the given row in the row's own player. Unless the user asked for it, this
     * happens only on Wi-Fi while this tab is shown.
     */
    final void checkPlay(boolean manual, View row, int position) {
        if (row == null || position < 0 || position >= clips.size()) {
            return;
        }
        if (!manual && (!CommonUtil.isWifiConnected() || (viewPager != null && viewPager.getCurrentItem() != 1))) {
            return;
        }
        MediaView mediaView = (MediaView) row.findViewById(R.id.media_view);
        if (mediaView == playingView && position == pendingScrollPosition) {
            return;
        }
        stopPlaying();
        mediaView.setManualPlay(manual);
        mediaView.setEntity(clips.get(position), position);
        mediaView.replay();
        playingView = mediaView;
        pendingScrollPosition = position;
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    /** While a row plays, its player is asked to update its progress (stalls, danmaku, play counts). */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (playingView != null) {
                playingView.updateProgress();
                handler.postDelayed(this, 200);
            }
        }
    };

    private void stopPlaying() {
        if (playingView != null) {
            playingView.release();
            playingView = null;
        }
        pendingScrollPosition = -1;
    }

    /**
     * The playing row has left the visible rows: its playback stops.
     */
    final void updatePending() {
        stopPlaying();
    }

    final void closePanel() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        commentPanel.setVisibility(View.GONE);
        photoPanel.setVisibility(View.GONE);
        fab.setVisibility(View.VISIBLE);
        fab.a();
        if (homeFragment != null) {
            homeFragment.showTabs();
        }
    }

    private void openCommentPanel(View row, int position) {
        commentClip = clips.get(position);
        checkPlay(true, row, position);
        fab.setVisibility(View.GONE);
        commentPanel.setVisibility(View.VISIBLE);
        commentInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentInput, 0);
    }

    private void openPhotoPanel() {
        List<PhotoInfo> photos = PhotoEditHelper.getVideoPhotos();
        boolean hasPhotos = !photos.isEmpty();
        photoList.setVisibility(hasPhotos ? View.VISIBLE : View.GONE);
        noPhotosText.setVisibility(hasPhotos ? View.GONE : View.VISIBLE);
        tryText.setVisibility(hasPhotos ? View.GONE : View.VISIBLE);
        submitText.setText(hasPhotos ? "确认提交" : "知道了");
        selectedPhoto = null;
        photoAdapter.clear();
        photoAdapter.addAll(photos);
        photoAdapter.notifyDataSetChanged();
        fab.setVisibility(View.GONE);
        fab.b();
        photoPanel.setVisibility(View.VISIBLE);
        if (homeFragment != null) {
            homeFragment.hideTabs();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                b.a(context, "10seconds_add");
                openPhotoPanel();
                break;
            case R.id.ten_seconds_submit:
                if (selectedPhoto != null) {
                    Intent intent = new Intent(context, TenSecondsAddActivity.class);
                    intent.putExtra("photo_info", selectedPhoto);
                    startActivity(intent);
                } else if (!photoAdapter.isEmpty()) {
                    showToast("请先选择视频");
                    break;
                }
                closePanel();
                break;
            case R.id.btn_send:
                sendComment();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the typed danmaku for the clip the input was opened on and shows it at once in its
     * player at the current position.
     */
    private void sendComment() {
        final String text = commentInput.getText().toString().trim();
        if (text.length() == 0 || commentClip == null) {
            return;
        }
        final int color = colorList.get(selectedColorIndex);
        final long time = playingView != null ? playingView.getDanmakuPosition() : 0;
        final VideoInfo2 clip = commentClip;
        b.a(context, "10seconds_comment_send");
        d request = new d(SokuApi.barrageAddUrl(commentClip.imageId, text, Math.max(time, 0), System.currentTimeMillis(),
                color & 0xFFFFFF), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null && response.getIntValue("code") == 1) {
                    if (playingView != null && pendingScrollPosition >= 0 && pendingScrollPosition < clips.size()
                            && clips.get(pendingScrollPosition) == clip) {
                        playingView.addDanmaku(text, playingView.getDanmakuPosition(), color);
                    }
                } else {
                    showToast(R.string.toast_network_data_error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast(R.string.toast_network_instable);
            }
        }, (byte) 0);
        RequestManager.getInstance().addToQueue(request);
        commentInput.setText("");
        closePanel();
    }

    /**
     * Back closes the overlay or the open panel first.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && moreView != null) {
            if (moreView.getVisibility() == View.VISIBLE) {
                moreView.hide();
                return true;
            }
            if (commentPanel.getVisibility() == View.VISIBLE || photoPanel.getVisibility() == View.VISIBLE) {
                closePanel();
                return true;
            }
        }
        return false;
    }

    /**
     * Also called by HomeFragment2 when the tab is left: playback stops.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopPlaying();
    }

    final class ClipAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return clips.size();
        }

        @Override
        public Object getItem(int position) {
            return clips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tenseconds, parent, false);
            }
            final View row = convertView;
            final VideoInfo2 clip = clips.get(position);
            MediaView mediaView = (MediaView) row.findViewById(R.id.media_view);
            // A recycled row that still plays another clip stops first.
            if (mediaView == playingView && position != pendingScrollPosition) {
                stopPlaying();
            }
            mediaView.setEntity(clip, position);
            mediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPlay(true, row, position);
                }
            });
            ((TextView) row.findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(clip.introduction) ? clip.title : clip.introduction);
            row.findViewById(R.id.tv_danmaku).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCommentPanel(row, position);
                }
            });
            row.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreView.showVideoEntity(clip);
                }
            });
            return row;
        }
    }

    final class ColorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return colorList.size();
        }

        @Override
        public Object getItem(int position) {
            return colorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_tenseconds_color, parent, false);
            }
            convertView.findViewById(R.id.v_color).setBackgroundColor(colorList.get(position));
            // The chosen colour gets a dark frame.
            convertView.setBackgroundColor(position == selectedColorIndex ? 0xFF333333 : 0x00000000);
            return convertView;
        }
    }

    final class PhotoAdapter extends ArrayAdapter<PhotoInfo> {
        PhotoAdapter(Context context) {
            super(context, R.layout.item_ten_add, new ArrayList<PhotoInfo>(32));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_ten_add, parent, false);
            }
            PhotoInfo photo = getItem(position);
            convertView.findViewById(R.id.iv_selected).setVisibility(selectedPhoto == photo ? View.VISIBLE : View.GONE);
            ((ImageView) convertView.findViewById(R.id.iv_image)).setImageBitmap(PhotoEditUtil.loadBitmap(
                    PhotoEditUtil.gifCacheDir + File.separator + photo.getFileName() + File.separator + photo.getGifShowImage()));
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(photo.getVideoEpisodeCollected());
            return convertView;
        }
    }

    static final class MoreViewHideListener implements View.OnClickListener {
        final TenSecondsFragment fragment;

        MoreViewHideListener(TenSecondsFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Hides the overlay with the same animation its own cancel button uses.
         */
        public final void onClick(View view) {
            this.fragment.moreView.hide();
        }
    }

    /**
     * Pull-to-refresh: the reload is posted, so it runs after the pull has been handled.
     */
    static final class RefreshListener implements RefreshLayout.OnRefreshListener {
        final TenSecondsFragment fragment;

        RefreshListener(TenSecondsFragment fragment) {
            this.fragment = fragment;
        }

        public final void onRefresh() {
            this.fragment.handler.post(new ReloadRunnable(this));
        }
    }

    static final class ReloadRunnable implements Runnable {
        final RefreshListener refreshListener;

        ReloadRunnable(RefreshListener refreshListener) {
            this.refreshListener = refreshListener;
        }

        public void run() {
            // Reaches the fragment through the enclosing listener and reloads its list whenever this
            // runnable runs.
            this.refreshListener.fragment.refreshList();
        }
    }

    static final class CommentWatcher implements TextWatcher {
        final TenSecondsFragment fragment;

        CommentWatcher(TenSecondsFragment fragment) {
            this.fragment = fragment;
        }

        public final void afterTextChanged(Editable editable) {
        }

        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        /**
         * Reads the input field rather than charSequence, so the state reflects the whole trimmed
         * text. Whitespace-only input counts as empty and keeps the default background.
         */
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (this.fragment.commentInput.getText().toString().trim().length() > 0) {
                this.fragment.sendButton.setBackgroundResource(R.drawable.corner_danmuku_ok_change_definition);
            } else {
                this.fragment.sendButton.setBackgroundResource(R.drawable.corner_danmuku_ok_default_definition);
            }
        }
    }

    static final class ColorClickListener implements AdapterView.OnItemClickListener {
        final TenSecondsFragment fragment;

        ColorClickListener(TenSecondsFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Records the chosen color and applies it to the input text at once, so typed text previews
         * the color.
         */
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            b.a(this.fragment.context, "10seconds_comment_select_color");
            this.fragment.selectedColorIndex = position;
            // Rebuilds the color grid so the selection highlight moves to the new selectedColorIndex.
            this.fragment.colorAdapter.notifyDataSetChanged();
            // Position 0 uses a fixed color instead of its colorList entry. Every other position must
            // have an Integer in colorList.
            int colorValue = position != 0 ? this.fragment.colorList.get(position) : -14540254;
            this.fragment.commentInput.setTextColor(colorValue);
        }
    }

    static final class FabScrollListener implements c {
        final TenSecondsFragment fragment;

        FabScrollListener(TenSecondsFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Only writes fabVisible. The scroll listener reads it to choose which row to snap to.
         */
        public final void a() {
            this.fragment.fabVisible = false;
        }

        /**
         * Sets fabVisible, so the next idle scroll anchors on the last visible row instead of the
         * first.
         */
        public final void b() {
            this.fragment.fabVisible = true;
        }
    }

    static final class AutoPlayScrollListener implements AbsListView.OnScrollListener {
        final TenSecondsFragment fragment;

        AutoPlayScrollListener(TenSecondsFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Reacts only to SCROLL_STATE_IDLE, once the list has settled. An empty list or a missing
         * child does nothing.
         */
        public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    if (this.fragment.listView.getChildCount() != 0) {
                        int firstVisiblePosition;
                        int first = this.fragment.listView.getFirstVisiblePosition();
                        int last = this.fragment.listView.getLastVisiblePosition();
                        View view;
                        int bottom;
                        // With the button visible, the anchor is taken from the bottom of the list.
                        // Otherwise it is taken from the top.
                        if (this.fragment.fabVisible) {
                            // The last visible position can point past the adapter's items, for
                            // example at a footer. Step back one so it names a real row.
                            if (last >= this.fragment.listAdapter.getCount()) {
                                last--;
                            }
                            view = this.fragment.listView.getChildAt(last - first);
                            if (view != null) {
                                bottom = view.getBottom();
                                // Picks the row above when at least a third of the last row extends
                                // past listOffset. Example: height 300, bottom - listOffset = 120 >=
                                // 100 selects last - 1. When only one row is visible, its child index
                                // is then -1 and childAt is null.
                                if ((bottom - this.fragment.listOffset) >= view.getHeight() / 3) {
                                    firstVisiblePosition = last - 1;
                                } else {
                                    firstVisiblePosition = last;
                                }
                                View childAt = this.fragment.listView.getChildAt(firstVisiblePosition - first);
                                this.fragment.checkPlay(false, childAt, firstVisiblePosition);
                                return;
                            }
                            return;
                        }
                        View childAt2 = this.fragment.listView.getChildAt(0);
                        if (childAt2 != null) {
                            int offset;
                            // Moves to the next row once the top row has scrolled up by an eighth of
                            // its height or more. Example: height 400, top -60 <= -50 gives offset 1.
                            // The division truncates toward zero.
                            if (childAt2.getTop() <= (-childAt2.getHeight()) / 8) {
                                offset = 1;
                            } else {
                                offset = 0;
                            }
                            // The child index reduces to offset: 0 or 1.
                            View childAt3 = this.fragment.listView.getChildAt((first + offset) - first);
                            this.fragment.checkPlay(false, childAt3, first + offset);
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }

        public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // -1 means no scroll target is pending. updatePending runs only while the pending position
            // lies outside the visible range, above firstVisibleItem or below the last visible row.
            if (this.fragment.pendingScrollPosition != -1) {
                int lastPos = this.fragment.listView.getLastVisiblePosition();
                if (firstVisibleItem > this.fragment.pendingScrollPosition) {
                    this.fragment.updatePending();
                } else if (lastPos < this.fragment.pendingScrollPosition) {
                    this.fragment.updatePending();
                }
            }
        }
    }

    static final class PanelCloseListener implements View.OnClickListener {
        final TenSecondsFragment fragment;

        PanelCloseListener(TenSecondsFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Delegates to the fragment and passes nothing from the click.
         */
        public final void onClick(View view) {
            this.fragment.closePanel();
        }
    }

    static final class PhotoClickListener implements AdapterView.OnItemClickListener {
        final TenSecondsFragment fragment;

        PhotoClickListener(TenSecondsFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Tapping the selected photo again clears the selection. The check compares references, not
         * content.
         */
        public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (this.fragment.selectedPhoto == this.fragment.photoAdapter.getItem(position)) {
                this.fragment.selectedPhoto = null;
            } else {
                this.fragment.selectedPhoto = this.fragment.photoAdapter.getItem(position);
            }
            // Redraws the grid so the selection mark follows selectedPhoto.
            this.fragment.photoAdapter.notifyDataSetChanged();
        }
    }
}
