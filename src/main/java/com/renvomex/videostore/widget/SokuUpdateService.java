/*
 * Runs the home-screen widget as a started service that keeps one RemoteViews, fills it from
 * either a fetched short-video list (tab 0) or the downloaded videos (tab 1), and pushes it to
 * every placed SokuWidget through AppWidgetManager. Requests arrive two ways, as the clickType and
 * position extras of a start command or as broadcasts caught by the receiver, and both reach the
 * same handlers for tab switching, paging, opening a video and reloading. The current tab and both
 * lists live in the WidgetDataCache singleton, while the page counters tenPage and downloadPage
 * live here, three items per page. Loading either list ends in updateViews, which redraws
 * everything from the cache, and onCreate must run first because it builds the RemoteViews and
 * click targets that every later push reuses.
 */
package com.renvomex.videostore.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.entity.TenSecondsEntity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.search.VideoMode;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Fields hold view and paging state across start commands for as long as this instance lives.
 */
public class SokuUpdateService extends Service {
    /**
     * Built once in onCreate and reused by every push, so visibility and text set earlier carry
     * over unless overwritten; this is why each updateViews branch sets the visibility of the
     * rows, panels and arrows again.
     */
    private RemoteViews remoteViews;
    // 0 = 初始化  1=上下切换  2=刷新数据  3=播放 4=搜索 5=翻页
    private int clickType = 0;
    /**
     * Row index 0 to 2 for opening a video, or 0/other as the direction for tab switching and
     * paging, taken from the same start intent as clickType.
     */
    private int position = 0;
    /**
     * 1-based page of the short-video list; page p shows indices (p-1)*3 to (p-1)*3+2, e.g. page 2
     * shows 3, 4 and 5.
     */
    int tenPage = 1;
    /**
     * 1-based page of the downloaded list with the same three-per-page rule; loadDownloads resets
     * it to 1.
     */
    int downloadPage = 1;

    /**
     * Returning null means no client can bind; the service is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each start records the requested action, makes sure the receiver listens, then dispatches on
     * clickType.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent both fields keep their current values, which are 0 on a fresh
        // instance, so the initial branch runs.
        if (intent != null) {
            clickType = intent.getIntExtra("clickType", 0);
            position = intent.getIntExtra("position", 0);
        }

        // Listens for the widget actions plus the download-finished broadcast so broadcasts reach
        // the same handlers as start commands.
        IntentFilter filter = new IntentFilter();
        filter.addAction(SokuWidget.updateAction);
        filter.addAction(SokuWidget.switchAction);
        filter.addAction("com.renvomex.service.download.ACTION_DOWNLOAD_FINISH");
        filter.addAction(SokuWidget.downloadAction);
        filter.addAction(SokuWidget.playAction);
        filter.addAction(SokuWidget.clickAction);
        filter.addAction(SokuWidget.pageAction);
        registerReceiver(receiver, filter);

        if (clickType == 0) {
            // Existing downloads open the widget on the download tab: from tab 0, handleSwitch(1)
            // moves to tab 1 and shows or loads its list; from tab 1 it stays and redraws.
            if (DownloadManager.getDownloadedData().size() > 0) {
                handleSwitch(1);
            } else {
                // Without downloads tab 0 is forced and both lists are loaded; loadDownloads still
                // stores a list in the cache, which may be empty.
                WidgetDataCache.getInstance().setCurrentTab(0);
                loadDownloads();
                loadTenSeconds();
            }
        } else if (clickType == 1) {
            handleSwitch(position);
        } else if (clickType == 2) {
            loadTenSeconds();
        } else if (clickType == 3) {
            openVideo(position);
        } else if (clickType == 4) {
            openSearch();
        } else if (clickType == 5) {
            changePage(position);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for instance if the service is destroyed before any start command, and that case is
        // ignored.
        super.onDestroy();

        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public void onCreate() {
        // Builds the views, wires every clickable area to a PendingIntent, pushes the initial
        // layout, then calls ServiceUtils.scheduleUpdate.
        super.onCreate();

        remoteViews = new RemoteViews(getApplication().getPackageName(), R.layout.widget_layout);
        // The search area starts HomeActivity directly with go and search extras; its request code
        // is a random value from 0 to 99, and with flags 0 a PendingIntent already matching that
        // code and intent is reused as is.
        remoteViews.setOnClickPendingIntent(R.id.rl_search, PendingIntent.getActivity(this, new Random().nextInt(100),
                new Intent(this, HomeActivity.class).putExtra("go", true).putExtra("search", true), 0));

        // 上一页
        remoteViews.setOnClickPendingIntent(R.id.iv_before, createSwitchIntent(0));
        // 下一页
        remoteViews.setOnClickPendingIntent(R.id.iv_next, createSwitchIntent(1));

        // Each of the three rows gets its own row index 0, 1 or 2 as position.
        remoteViews.setOnClickPendingIntent(R.id.rl_video1, createVideoIntent(0));
        remoteViews.setOnClickPendingIntent(R.id.rl_video2, createVideoIntent(1));
        remoteViews.setOnClickPendingIntent(R.id.rl_video3, createVideoIntent(2));

        // 切换到左侧标签
        remoteViews.setOnClickPendingIntent(R.id.iv_left, createPageIntent(0));
        // 切换到右侧标签
        remoteViews.setOnClickPendingIntent(R.id.iv_right, createPageIntent(1));

        // PendingIntent matching ignores extras, so the refresh and empty-state areas use request
        // codes 2 and 4, apart from the 0, 1, 5, 6, 7, 8 and 9 used by the helpers below;
        // otherwise FLAG_CANCEL_CURRENT on one would replace another's extras.
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh,
                PendingIntent.getService(this, 2, new Intent(this, SokuWidgetService.class)
                        .putExtra("clickType", 2), PendingIntent.FLAG_CANCEL_CURRENT));

        // The empty area sends clickType 4, the value this class's onStartCommand routes to
        // openSearch.
        remoteViews.setOnClickPendingIntent(R.id.rl_empty,
                PendingIntent.getService(this, 4, new Intent(this, SokuWidgetService.class)
                        .putExtra("clickType", 4), PendingIntent.FLAG_CANCEL_CURRENT));

        // Pushing to the provider's ComponentName applies the same views to every placed instance
        // of SokuWidget.
        ComponentName componentName = new ComponentName(getApplication(), SokuWidget.class);
        AppWidgetManager.getInstance(getApplication()).updateAppWidget(componentName, remoteViews);

        ServiceUtils.scheduleUpdate(getApplicationContext());
    }

    /**
     * Targets the left and right tab arrows: clickType 1, which onStartCommand routes to
     * handleSwitch, with position 0 or 1 also used as the request code so the two arrows keep
     * separate extras.
     */
    private PendingIntent createPageIntent(int position) {
        return PendingIntent.getService(this, position, new Intent(this, SokuWidgetService.class)
                .putExtra("position", position).putExtra("clickType", 1), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Row position 0 to 2 is sent with clickType 6 under request codes 7 to 9, keeping one
     * PendingIntent per row.
     */
    private PendingIntent createVideoIntent(int position) {
        return PendingIntent.getService(this, position + 7, new Intent(this, SokuWidgetService.class)
                        .putExtra("clickType", 6).putExtra("position", position),
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Targets the before and next arrows: clickType 5, which onStartCommand routes to changePage,
     * with position 0 for back and 1 for forward under request codes 5 and 6.
     */
    private PendingIntent createSwitchIntent(int position) {
        return PendingIntent.getService(this, position + 5, new Intent(this, SokuWidgetService.class)
                .putExtra("clickType", 5).putExtra("position", position), PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Redraws the widget from WidgetDataCache for the current tab: title, refresh button, tab
     * arrow images, page arrow images, then either the empty panel or up to three rows for the
     * current page, and finally pushes the views. The back arrow uses its _2 image only after page
     * 1, and the next arrow uses its _2 image only when items remain past the current page.
     */
    private void updateViews() {
        // Hides the loading tip that loadTenSeconds shows on tab 0.
        remoteViews.setViewVisibility(R.id.tv_tips, View.GONE);

        if (WidgetDataCache.getInstance().getCurrentTab() == 0) {
            remoteViews.setTextViewText(R.id.tv_title, "十秒高潮");
            remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);

            remoteViews.setImageViewResource(R.id.iv_left, R.drawable.chajian_fanye1_1);
            remoteViews.setImageViewResource(R.id.iv_right, R.drawable.chajian_fanye2_2);

            // A null or empty list shows the empty panel with its tip and control text instead of
            // the rows, and both page arrows use their first image.
            if (WidgetDataCache.getInstance().getTensecondsEntitys() == null || WidgetDataCache.getInstance().getTensecondsEntitys().size() <= 0) {
                remoteViews.setImageViewResource(R.id.iv_before, R.drawable.chajian_1_1);
                remoteViews.setImageViewResource(R.id.iv_next, R.drawable.chajian_2_1);
                remoteViews.setViewVisibility(R.id.rl_video, View.GONE);// 视频
                remoteViews.setViewVisibility(R.id.rl_empty, View.VISIBLE);// 空
                remoteViews.setTextViewText(R.id.tv_empty_tips, "视频加载失败，请检查网络设置");
                remoteViews.setTextViewText(R.id.tv_control, "刷新");
            } else {
                // E.g. 7 items on page 1: 7 > 3, so next uses chajian_2_2; on page 3: 7 > 9 fails,
                // so next uses chajian_2_1 while back uses chajian_1_2.
                if (tenPage == 1) {
                    if (WidgetDataCache.getInstance().getTensecondsEntitys().size() > tenPage * 3) {
                        remoteViews.setImageViewResource(R.id.iv_before, R.drawable.chajian_1_1);
                        remoteViews.setImageViewResource(R.id.iv_next, R.drawable.chajian_2_2);
                    } else {
                        remoteViews.setImageViewResource(R.id.iv_before, R.drawable.chajian_1_1);
                        remoteViews.setImageViewResource(R.id.iv_next, R.drawable.chajian_2_1);
                    }
                } else {
                    if (WidgetDataCache.getInstance().getTensecondsEntitys().size() > tenPage * 3) {
                        remoteViews.setImageViewResource(R.id.iv_before, R.drawable.chajian_1_2);
                        remoteViews.setImageViewResource(R.id.iv_next, R.drawable.chajian_2_2);
                    } else {
                        remoteViews.setImageViewResource(R.id.iv_before, R.drawable.chajian_1_2);
                        remoteViews.setImageViewResource(R.id.iv_next, R.drawable.chajian_2_1);
                    }
                }

                remoteViews.setViewVisibility(R.id.rl_video, View.VISIBLE);

                DebugLog.log("SokuWidget", "updateVideos   getTensecondsEntitys==" + WidgetDataCache.getInstance().getTensecondsEntitys().size()
                        + "   mTenPage=" + tenPage);
                remoteViews.setViewVisibility(R.id.rl_empty, View.GONE);
                // Row k (0-based) shows item (tenPage-1)*3+k only when the list is longer than
                // that index; e.g. page 3 of 7 items fills row 1 with index 6, and rows 2 and 3
                // become INVISIBLE, which keeps their space in the layout.
                if (WidgetDataCache.getInstance().getTensecondsEntitys().size() > (tenPage - 1) * 3) {
                    remoteViews.setViewVisibility(R.id.rl_video1, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.tv_count1, View.VISIBLE);
                    // The play count is shown and the downloaded label hidden because the download
                    // tab reuses these same row views with the reverse settings.
                    remoteViews.setViewVisibility(R.id.tv_download1, View.GONE);
                    remoteViews.setTextViewText(R.id.tv_title1, WidgetDataCache.getInstance().getTensecondsEntitys().get((tenPage - 1) * 3).title);
                    remoteViews.setTextViewText(R.id.tv_count1, VideoUtils.formatCount(WidgetDataCache.getInstance().getTensecondsEntitys().get((tenPage - 1) * 3).playvv) + "人看过");
                } else {
                    remoteViews.setViewVisibility(R.id.rl_video1, View.INVISIBLE);
                }

                if (WidgetDataCache.getInstance().getTensecondsEntitys().size() > (tenPage - 1) * 3 + 1) {
                    remoteViews.setViewVisibility(R.id.rl_video2, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.tv_count2, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.tv_download2, View.GONE);
                    remoteViews.setTextViewText(R.id.tv_title2, WidgetDataCache.getInstance().getTensecondsEntitys().get((tenPage - 1) * 3 + 1).title);
                    remoteViews.setTextViewText(R.id.tv_count2,
                            VideoUtils.formatCount(WidgetDataCache.getInstance().getTensecondsEntitys().get((tenPage - 1) * 3 + 1).playvv) + "人看过");
                } else {
                    remoteViews.setViewVisibility(R.id.rl_video2, View.INVISIBLE);
                }

                if (WidgetDataCache.getInstance().getTensecondsEntitys().size() > (tenPage - 1) * 3 + 2) {
                    remoteViews.setViewVisibility(R.id.rl_video3, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.tv_count3, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.tv_download3, View.GONE);
                    remoteViews.setTextViewText(R.id.tv_title3, WidgetDataCache.getInstance().getTensecondsEntitys().get((tenPage - 1) * 3 + 2).title);
                    remoteViews.setTextViewText(R.id.tv_count3,
                            VideoUtils.formatCount(WidgetDataCache.getInstance().getTensecondsEntitys().get((tenPage - 1) * 3 + 2).playvv) + "人看过");
                } else {
                    remoteViews.setViewVisibility(R.id.rl_video3, View.INVISIBLE);
                }
            }
        } else {
            // The download tab hides the refresh button and swaps the two tab-arrow images
            // relative to tab 0.
            remoteViews.setTextViewText(R.id.tv_title, "我的缓存");
            remoteViews.setViewVisibility(R.id.iv_refresh, View.GONE);

            remoteViews.setImageViewResource(R.id.iv_left, R.drawable.chajian_fanye1_2);
            remoteViews.setImageViewResource(R.id.iv_right, R.drawable.chajian_fanye2_1);

            // A null or empty download list shows the empty panel with its own tip and control
            // text.
            if (WidgetDataCache.getInstance().getDownloadedInfos() == null || WidgetDataCache.getInstance().getDownloadedInfos().size() <= 0) {
                remoteViews.setImageViewResource(R.id.iv_before, R.drawable.chajian_1_1);
                remoteViews.setImageViewResource(R.id.iv_next, R.drawable.chajian_2_1);
                remoteViews.setViewVisibility(R.id.rl_video, View.GONE);
                remoteViews.setViewVisibility(R.id.rl_empty, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_empty_tips, "没有缓存任何剧集，快来添加离线视频吧");
                remoteViews.setTextViewText(R.id.tv_control, "去找片儿");
            } else {
                if (downloadPage == 1) {
                    if (WidgetDataCache.getInstance().getDownloadedInfos().size() > downloadPage * 3) {
                        remoteViews.setImageViewResource(R.id.iv_before, R.drawable.chajian_1_1);
                        remoteViews.setImageViewResource(R.id.iv_next, R.drawable.chajian_2_2);
                    } else {
                        remoteViews.setImageViewResource(R.id.iv_before, R.drawable.chajian_1_1);
                        remoteViews.setImageViewResource(R.id.iv_next, R.drawable.chajian_2_1);
                    }
                } else {
                    if (WidgetDataCache.getInstance().getDownloadedInfos().size() > downloadPage * 3) {
                        remoteViews.setImageViewResource(R.id.iv_before, R.drawable.chajian_1_2);
                        remoteViews.setImageViewResource(R.id.iv_next, R.drawable.chajian_2_2);
                    } else {
                        remoteViews.setImageViewResource(R.id.iv_before, R.drawable.chajian_1_2);
                        remoteViews.setImageViewResource(R.id.iv_next, R.drawable.chajian_2_1);
                    }
                }

                remoteViews.setViewVisibility(R.id.rl_empty, View.GONE);
                remoteViews.setViewVisibility(R.id.rl_video, View.VISIBLE);
            }

            // Rows are filled whenever the list is non-null, even when empty: with 0 items every
            // size test fails and all three rows become INVISIBLE inside the hidden rl_video.
            if (WidgetDataCache.getInstance().getDownloadedInfos() != null) {
                DebugLog.log("SokuWidget", "updateVideos   getDownloadedInfos==" + WidgetDataCache.getInstance().getDownloadedInfos().size()
                        + "   mDownloadPage=" + downloadPage);
                if (WidgetDataCache.getInstance().getDownloadedInfos().size() > (downloadPage - 1) * 3) {
                    remoteViews.setViewVisibility(R.id.rl_video1, View.VISIBLE);
                    // Download label visible and count hidden, the reverse of tab 0.
                    remoteViews.setViewVisibility(R.id.tv_download1, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.tv_count1, View.GONE);
                    remoteViews.setTextViewText(R.id.tv_count1, "已缓存");
                    remoteViews.setTextViewText(R.id.tv_title1, WidgetDataCache.getInstance().getDownloadedInfos().get((downloadPage - 1) * 3).title);
                } else {
                    remoteViews.setViewVisibility(R.id.rl_video1, View.INVISIBLE);
                }

                if (WidgetDataCache.getInstance().getDownloadedInfos().size() > (downloadPage - 1) * 3 + 1) {
                    remoteViews.setViewVisibility(R.id.rl_video2, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.tv_download2, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.tv_count2, View.GONE);
                    remoteViews.setTextViewText(R.id.tv_count2, "已缓存");
                    remoteViews.setTextViewText(R.id.tv_title2, WidgetDataCache.getInstance().getDownloadedInfos().get((downloadPage - 1) * 3 + 1).title);
                } else {
                    remoteViews.setViewVisibility(R.id.rl_video2, View.INVISIBLE);
                }

                if (WidgetDataCache.getInstance().getDownloadedInfos().size() > (downloadPage - 1) * 3 + 2) {
                    remoteViews.setViewVisibility(R.id.rl_video3, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.tv_download3, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.tv_count3, View.GONE);
                    remoteViews.setTextViewText(R.id.tv_title3, WidgetDataCache.getInstance().getDownloadedInfos().get((downloadPage - 1) * 3 + 2).title);
                } else {
                    remoteViews.setViewVisibility(R.id.rl_video3, View.INVISIBLE);
                }
            }

        }
        // Runs after every branch, so each call leaves the widget matching the cache.
        ComponentName componentName = new ComponentName(getApplication(), SokuWidget.class);
        AppWidgetManager.getInstance(getApplication()).updateAppWidget(componentName, remoteViews);
    }

    /**
     * clickId 0 targets tab 0 and any other value targets tab 1: switchTab(true) flips only when
     * the current tab differs from the target, and switchTab(false) keeps the current tab; e.g. on
     * tab 0, clickId 1 flips to tab 1 while clickId 0 stays on tab 0.
     */
    private void handleSwitch(int clickId) {
        if (clickId == 0) {
            if (WidgetDataCache.getInstance().getCurrentTab() == 1) {
                switchTab(true);
            } else {
                switchTab(false);
            }
        } else {
            if (WidgetDataCache.getInstance().getCurrentTab() == 0) {
                switchTab(true);
            } else {
                switchTab(false);
            }
        }
    }

    /**
     * After an optional flip it checks the list of the tab that was not current on entry: with a
     * flip that is the new tab's list; without one it is the other tab's list, loaded if missing
     * while updateViews still draws the unchanged current tab.
     */
    private void switchTab(boolean switchTab) {
        // The branch is chosen from the tab read before setCurrentTab, so changing the tab inside
        // a branch does not move control to the other branch.
        if (WidgetDataCache.getInstance().getCurrentTab() == 0) {
            if (switchTab) {
                WidgetDataCache.getInstance().setCurrentTab(1);
            }
            if (WidgetDataCache.getInstance().getDownloadedInfos() != null && WidgetDataCache.getInstance().getDownloadedInfos().size() > 0) {
                updateViews();
            } else {
                loadDownloads();
            }
        } else {
            if (switchTab) {
                WidgetDataCache.getInstance().setCurrentTab(0);
            }
            if (WidgetDataCache.getInstance().getTensecondsEntitys() != null && WidgetDataCache.getInstance().getTensecondsEntitys().size() > 0) {
                updateViews();
            } else {
                loadTenSeconds();
            }
        }
    }

    /**
     * Maps each widget broadcast action to the handler a start command would use; position
     * defaults to 0 when the extra is missing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            if (action.equals(SokuWidget.updateAction)) {
                DebugLog.log("SokuWidget", "UPDATE_WIDGET_SOKU_ACTION");
                loadTenSeconds();
            } else if (action.equals("com.renvomex.service.download.ACTION_DOWNLOAD_FINISH") || action.equals(SokuWidget.downloadAction)) {
                DebugLog.log("SokuWidget", "UPDATE_WIDGET_DWONLOAD_ACTION");
                loadDownloads();
            } else if (action.equals(SokuWidget.switchAction)) {
                DebugLog.log("SokuWidget", "UPDATE_WIDGET_SWITCH_ACTION   position==" + data.getIntExtra("position", 0));
                handleSwitch(data.getIntExtra("position", 0));
            } else if (action.equals(SokuWidget.playAction)) {
                DebugLog.log("SokuWidget", "UPDATE_WIDGET_PLAY_ACTION   position==" + data.getIntExtra("position", 0));
                openVideo(data.getIntExtra("position", 0));
            } else if (action.equals(SokuWidget.clickAction)) {
                // Same handler as clickType 4.
                openSearch();
            } else if (action.equals(SokuWidget.pageAction)) {
                DebugLog.log("SokuWidget", "UPDATE_WIDGET_PAGE_ACTION   position==" + data.getIntExtra("position", 0));
                changePage(data.getIntExtra("position", 0));
            }
        }
    };

    /**
     * Turns a row index 0 to 2 into a list index on the current tab's page, e.g. page 2 row 1
     * gives (2-1)*3+1 = 4, and does nothing when the list is null or too short.
     * FLAG_ACTIVITY_NEW_TASK is set on both launches because a service has no activity task to
     * start into.
     */
    private void openVideo(int position) {
        if (WidgetDataCache.getInstance().getCurrentTab() == 0) {
            int index = (tenPage - 1) * 3 + position;
            if (WidgetDataCache.getInstance().getTensecondsEntitys() != null && WidgetDataCache.getInstance().getTensecondsEntitys().size() > index) {
                TenSecondsEntity entity = WidgetDataCache.getInstance().getTensecondsEntitys().get(index);
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Tab 0 passes the whole entity plus the go, go10Seconds and tenseconds flags.
                intent.putExtra("go10Seconds", true);
                intent.putExtra("go", true);
                intent.putExtra("tenseconds", true);
                intent.putExtra("entity", entity);
                startActivity(intent);
            }
        } else {
            int index = (downloadPage - 1) * 3 + position;
            if (WidgetDataCache.getInstance().getDownloadedInfos() != null && WidgetDataCache.getInstance().getDownloadedInfos().size() > index) {
                DownloadInfo downloadInfo = WidgetDataCache.getInstance().getDownloadedInfos().get(index);

                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                // A downloaded item passes its group type, group id, group name and video id.
                intent.putExtra("video_group_type", downloadInfo.cateId);
                intent.putExtra("video_group_id", downloadInfo.videoGroupId);
                intent.putExtra("video_group_name", downloadInfo.videoGroupName);
                intent.putExtra("video_id", downloadInfo.videoid);
                // Only items whose cateId equals the 无类型 value also carry a VideoMode built from
                // the download's id, title, image URL and duration, the latter converted to a
                // string.
                if (VideoType.VideoTypeMode.无类型.getValue() == downloadInfo.cateId) {
                    VideoMode videoMode = new VideoMode();
                    videoMode.setEncodeVid(downloadInfo.videoid);
                    videoMode.setTitle(downloadInfo.title);
                    videoMode.setLogo(downloadInfo.imgUrl);
                    videoMode.setSeconds(String.valueOf(downloadInfo.seconds));
                    intent.putExtra("videomode", videoMode);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("go", true);
                intent.putExtra("downloaded", true);
                startActivity(intent);
            }
        }
    }

    /**
     * On tab 0 this reloads the short-video list instead of searching; only on tab 1 does it open
     * HomeActivity with go and search extras.
     */
    private void openSearch() {
        if (WidgetDataCache.getInstance().getCurrentTab() == 0) {
            loadTenSeconds();
        } else {
            Intent intent = new Intent(SokuUpdateService.this, HomeActivity.class);
            intent.putExtra("go", true);
            intent.putExtra("search", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Position 0 steps back and any other value steps forward in the current tab's page counter.
     * Back stops at page 1; forward needs more items than pages so far cover, e.g. 7 items on page
     * 2: 7 > 6 so page 3, then on page 3: 7 > 9 fails. A refused step returns without redrawing.
     */
    private void changePage(int position) {
        if (position == 0) {
            if (WidgetDataCache.getInstance().getCurrentTab() == 0) {
                if (tenPage > 1) {
                    tenPage--;
                } else {
                    return;
                }
            } else {
                if (downloadPage > 1) {
                    downloadPage--;
                } else {
                    return;
                }
            }
        } else {
            if (WidgetDataCache.getInstance().getCurrentTab() == 0) {
                if (WidgetDataCache.getInstance().getTensecondsEntitys().size() > tenPage * 3) {
                    tenPage++;
                } else {
                    return;
                }
            } else {
                if (WidgetDataCache.getInstance().getDownloadedInfos().size() > downloadPage * 3) {
                    downloadPage++;
                } else {
                    return;
                }
            }
        }

        updateViews();// 同步刷新视图
    }

    /**
     * Only on tab 0 does it reset tenPage and show the loading tip in place of the rows and the
     * empty panel, pushing that state at once; on tab 1 the fetch runs without a visible change
     * and tenPage stays as it was.
     */
    private void loadTenSeconds() {
        if (WidgetDataCache.getInstance().getCurrentTab() == 0) {
            tenPage = 1;
            remoteViews.setViewVisibility(R.id.rl_empty, View.GONE);
            remoteViews.setViewVisibility(R.id.rl_video, View.GONE);
            remoteViews.setViewVisibility(R.id.tv_tips, View.VISIBLE);
            ComponentName componentName = new ComponentName(getApplication(), SokuWidget.class);
            AppWidgetManager.getInstance(getApplication()).updateAppWidget(componentName, remoteViews);
        }
        // The request carries responseListener and errorListener and is handed to RequestManager;
        // either listener ends in updateViews, which hides the loading tip.
        final d request = new d(
                SokuApi.shortVideoUrl(1, 0), responseListener, errorListener, (byte) 0);
        RequestManager.getInstance().addRequest(request);
    }

    /**
     * Accepts a response only when it has code and data keys, code equals 1 and the data object's
     * datas array is non-empty; it then stores the raw JSON under widgetTenCache, parses it and
     * keeps only entries whose mDataType is 1. Any other response leaves the cached list
     * unchanged, and updateViews runs in every case.
     */
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            if (response != null && response.containsKey("code") && response.containsKey("data"))
                if (response.getIntValue("code") == 1) {
                    JSONObject body = response.getJSONObject("data");
                    JSONArray array = body.getJSONArray("datas");
                    if (array != null && array.size() > 0) {
                        // The unfiltered response is saved before parsing.
                        SokuApp.putString("widgetTenCache", response.toString());
                        List<TenSecondsEntity> getTensecondsEntitys = TenSecondsEntity.parse(response, false);
                        // 32 is only the starting capacity; more entries still fit.
                        ArrayList<TenSecondsEntity> list = new ArrayList<TenSecondsEntity>(32);

                        int dataType;
                        for (int i = 0; i < getTensecondsEntitys.size(); i++) {
                            TenSecondsEntity entity = getTensecondsEntitys.get(i);
                            dataType = entity.mDataType;
                            // 只保留视频类型的条目
                            if (dataType == 1) {
                                list.add(entity);
                            }
                        }

                        // The filtered list replaces the cached one; if no entry has type 1 the
                        // cache becomes empty and updateViews shows the empty panel.
                        WidgetDataCache.getInstance().setTensecondsEntitys(list);
                    }

                    DebugLog.log("SokuWidget", "getTensecondsEntitys().size()==" + WidgetDataCache.getInstance().getTensecondsEntitys().size());
                }
            updateViews();
        }
    };

    /**
     * On failure the cached list is kept and redrawn, which also clears the loading tip.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            updateViews();
        }
    };

    /**
     * Copies the values of DownloadManager's downloaded map into a new list, stores it in the
     * cache and sorts the cached list with DownloadInfo's natural order under the settings chosen
     * here; the page resets to 1 because the list may have shrunk.
     */
    private void loadDownloads() {
        downloadPage = 1;
        Iterator<Map.Entry<String, DownloadInfo>> it = DownloadManager.getDownloadedData().entrySet().iterator();
        ArrayList<DownloadInfo> downloadInfo = new ArrayList<DownloadInfo>();
        while (it.hasNext()) {
            Map.Entry<String, DownloadInfo> entry = it.next();
            downloadInfo.add(entry.getValue());
        }

        // compareBySeq and sortMode are static, so these settings also apply to any other sort of
        // DownloadInfo until something changes them.
        DownloadInfo.compareBySeq = false;

        WidgetDataCache.getInstance().setDownloadedInfos(downloadInfo);

        DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.缓存完成时间倒序;
        // Sorting runs after storing, on the list the cache returns.
        Collections.sort(WidgetDataCache.getInstance().getDownloadedInfos());

        DebugLog.log("SokuWidget", "getDownloadedInfos().size()==" + WidgetDataCache.getInstance().getDownloadedInfos().size());

        updateViews();
    }

}
