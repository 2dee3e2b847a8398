/*
 * Shows the comment list for the video now playing in the host screen, inside a swipe container
 * that reloads page 1 on pull-down and loads the next page on pull-up. Every load goes through
 * loadComments, which records the video id and queues a request whose reply reaches
 * commentsListener or errorListener. Those callbacks share page, reloading and lastVideoId with
 * the triggers that set them. Replies for a video other than the one the screen now reports are
 * dropped; page 1 replies merge new comments in at the top and later pages append. After every
 * handled reply updateEmptyState swaps the list for the empty view when the adapter holds nothing.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.swiperefresh.view.RefreshLayout;
import com.renvomex.swiperefresh.view.SwipeRefreshLayout;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.entity.CommentEntity;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.ui.CircularImage;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.view.SokuScollListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

public class SmallCommentView extends LinearLayout implements RefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    /**
     * Caches the four row widgets so a recycled row skips the findViewById lookups.
     */
    private static final class CommentViewHolder {
        public CircularImage avatar;
        public TextView nickname;
        public TextView message;
        public TextView time;
    }

    /**
     * Backs the list with CommentEntity items, starting from an empty list with capacity 32;
     * getView binds each row.
     */
    private final class CommentAdapter extends ArrayAdapter<CommentEntity> {
        public CommentAdapter(Context context) {
            super(context, R.layout.item_comment, new ArrayList<CommentEntity>(32));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            // A null convertView means there is no row to reuse, so one is inflated and its holder
            // stored as the tag; a reused row gets its holder back from that tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(screen).inflate(R.layout.item_comment, null);
                holder = new CommentViewHolder();
                holder.avatar = (CircularImage) convertView.findViewById(R.id.iv_avatar);
                holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
                holder.message = (TextView) convertView.findViewById(R.id.tv_msg);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            CommentEntity comment = getItem(position);
            holder.nickname.setText(comment.nickname);
            holder.message.setText(comment.message);
            holder.time.setText(VideoUtils.formatTimeAgo(comment.time));
            // Comments without an avatar URL get a local image chosen from the nickname; otherwise
            // the URL is loaded, with a fallback drawable.
            if (TextUtils.isEmpty(comment.avatar)) {
                holder.avatar.setImageResource(VideoUtils.avatarFor(comment.nickname));
            } else {
                ImageLoader.displayImage(comment.avatar, holder.avatar,
                        R.drawable.faxian_wuzhutitu);
            }
            return convertView;
        }
    }

    private TextView emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private SokuScollListView listView;
    private CommentAdapter adapter;

    private static String[] defaultComments = {"我是沙发，哈哈", "赞一个", "666666", "有点意思", "给力", "我是楼主", "看了一遍又一遍，真的是太好了！",
            "好看~~~", "看弯了", "哈哈哈", "牛的赞一个", "科科", "板凳", "好6666，哈哈"};
    private static String[] defaultNicknames = {"镜花水月", "让呵呵飞", "唔人理喔", "咸蛋？ 超人！", "小手冰冰凉", "猪、咱睡觉觉",
            "撸夫", "viewer1", "茶叶蛋", "献祭戏者", "长脖小鹿", "奶糖", "望雲爬坡", "备备备备备备胎"};

    private SmallScreenAct screen;

    /**
     * Page being requested. Pull-down, reload and the empty-view tap set it to 1, pull-up raises
     * it, and a failed request lowers it again when it is above 1.
     */
    private int page = 1;
    /**
     * Video id of the most recent request, compared with the screen's current id so that late
     * replies for an earlier video are dropped.
     */
    private String lastVideoId;
    /**
     * When true, the next reply or error first clears the adapter; it starts true and
     * reloadComments sets it again.
     */
    private boolean reloading = true;

    private Response.Listener<JSONObject> commentsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // The clear runs before the finishing and video-id checks, so even a reply that is
            // then dropped empties the list.
            if (reloading) {
                reloading = false;
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
            if (!screen.isFinishing() && response != null
                    && TextUtils.equals(lastVideoId, screen.getVideoId())) {
                // Only a reply holding both code and data, with code equal to 1, changes the list.
                if (response.containsKey("code") && response.containsKey("data")
                        && response.getIntValue("code") == 1) {
                    JSONArray array = response.getJSONArray("data");
                    if (array.size() > 0) {
                        int size = array.size();
                        // Page 1 merges into what is shown. Into an empty list, items are appended
                        // in reply order; otherwise new items go to the top in reply order. The loop
                        // stops at the first comment already present, so items after it in the
                        // reply are not added.
                        if (page == 1) {
                            boolean update = false;
                            boolean append = (adapter.getCount() == 0);
                            int insertAt = 0;
                            for (int i = 0; i < size; i++) {
                                JSONObject jo = array.getJSONObject(i);
                                CommentEntity comment = CommentEntity.fromJson(jo);
                                // only the first few items are checked for an already shown comment
                                boolean exist = false;
                                // Compares against adapter positions 0 to 5 at most: the break at
                                // j == 5 fires after index 5 is checked, so a duplicate at
                                // position 6 or later is not seen.
                                for (int j = 0; j < adapter.getCount(); j++) {
                                    exist = TextUtils.equals(adapter.getItem(j).id, comment.id);
                                    if (exist || j == 5) {
                                        break;
                                    }
                                }
                                if (!exist) {
                                    update = true;
                                    if (append) {
                                        adapter.add(comment);
                                    } else {
                                        // insertAt rises with each insert, so a reply of A, B over
                                        // a list holding X ends as A, B, X.
                                        adapter.insert(comment, insertAt++);
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (update) {
                                adapter.notifyDataSetChanged();
                                // Scrolls back to the top so the newly inserted comments are in
                                // view.
                                listView.setSelectionAfterHeaderView();
                            }
                        } else {
                            // Later pages are appended in reply order, with no duplicate check.
                            for (int i = 0; i < size; i++) {
                                JSONObject jo = array.getJSONObject(i);
                                CommentEntity comment = CommentEntity.fromJson(jo);
                                adapter.add(comment);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (adapter.getCount() == 0) {
                            // no comments yet: show a random placeholder comment
                            CommentEntity comment = new CommentEntity();
                            comment.id = "0";
                            comment.message = defaultComments[new Random().nextInt(
                                    defaultComments.length + 1) % defaultComments.length];
                            comment.nickname = defaultNicknames[new Random().nextInt(
                                    defaultNicknames.length + 1) % defaultNicknames.length];
                            comment.avatar = null;
                            // Backdates the placeholder by one hour when nextInt(10) is even and
                            // by two hours when it is odd; for example, 4 gives now minus
                            // 3,600,000 ms.
                            comment.time = System.currentTimeMillis()
                                    - (new Random().nextInt(10) % 2 == 0 ? 1 : 2)
                                    * 60 * 60 * 1000L;
                            adapter.add(comment);
                            adapter.notifyDataSetChanged();
                            // Also tells the swipe container that there is nothing more to load.
                            swipeRefresh.showLoadEnd();
                        }
                    }
                }
            }
            // These run whatever the reply held, so the spinners stop and the empty view reflects
            // the final count.
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setLoading(false);
            updateEmptyState();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Nothing is touched once the screen is finishing, including the spinners.
            if (!screen.isFinishing()) {
                if (reloading) {
                    reloading = false;
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
                // Undoes the increment from onLoad so the next pull-up asks for the same page
                // again; page 1 is never lowered.
                if (page > 1)
                    page--;
                // The toast only appears while the list is shown, not while the empty view stands
                // in for it.
                if (swipeRefresh.getVisibility() == View.VISIBLE)
                    screen.showToast(R.string.toast_network_unavailable);
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setLoading(false);
                updateEmptyState();
            }
        }
    };

    public SmallCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_comment, this);
        setOrientation(LinearLayout.VERTICAL);
        // The cast requires the context to be a SmallScreenAct; any other context throws here.
        screen = (SmallScreenAct) context;
        findViewById(R.id.comment_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        findViewById(R.id.tv_comment).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                screen.showComments();
            }
        });

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.comment_swipe_container);
        listView = (SokuScollListView) findViewById(R.id.comment_refresh_listview);
        listView.setDivider(new ColorDrawable(Color.parseColor("#fff5f5f5")));
        listView.setDividerHeight(1);
        // Links the list to the swipe container so pull-down and pull-up gestures on it reach
        // onRefresh and onLoad.
        swipeRefresh.attachScrollView(listView);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setLoadListener(this);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        // Tapping the empty view requests page 1 with the spinner shown. It does not set
        // reloading, so the reply merges into the current list.
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeRefresh.setRefreshing(true);
                page = 1;
                loadComments(screen.getVideoId(), page);
            }
        });
        adapter = new CommentAdapter(screen);
        listView.setAdapter(adapter);
        updateEmptyState();
    }

    // pull up: load the next page
    @Override
    public void onLoad() {
        page++;
        loadComments(screen.getVideoId(), page);
        MobclickAgent.onEvent(screen, "play_comment_up");
    }

    /**
     * Puts a new comment at the top and refreshes visibility, so the list replaces the empty view
     * when this is the first item.
     */
    public void addComment(CommentEntity comment) {
        adapter.insert(comment, 0);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    // pull down: load the first page again
    @Override
    public void onRefresh() {
        page = 1;
        loadComments(screen.getVideoId(), page);
        MobclickAgent.onEvent(screen, "play_comment_down");
    }

    /**
     * Unlike onRefresh, this sets reloading, so the reply or error first clears the list before
     * anything is merged.
     */
    public void reloadComments() {
        reloading = true;
        page = 1;
        loadComments(screen.getVideoId(), page);
    }

    /**
     * Shows exactly one of the list container and the empty view, depending on the adapter count.
     */
    private void updateEmptyState() {
        if (adapter.getCount() == 0) {
            swipeRefresh.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            swipeRefresh.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades out and sets GONE only when the animation ends; a view that is already GONE is left
     * alone.
     */
    public void hide() {
        if (getVisibility() != View.GONE) {
            ViewAnimator.fadeOut(this, new ViewAnimator.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The parameter shadows the page field, and callers pass the field's current value. The
     * request is built from the list URL for this video and page plus both listeners, then queued
     * with the shared RequestManager.
     */
    private void loadComments(String videoId, int page) {
        lastVideoId = videoId;
        d request = new d(SokuApi.commentListUrl(videoId,
                page), commentsListener, errorListener, (byte) 0);
        RequestManager.getInstance().addRequest(request);
    }

}
