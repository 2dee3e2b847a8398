/*
 * Shows the downloads in progress, lets the user pause or start each task or all of them, and
 * offers an edit mode for selecting and deleting tasks. Every list rebuild goes through the
 * handler. A refresh message copies DownloadManager's downloading map into downloadList, sorts it,
 * feeds the adapter, then reads storage usage for the space bar. A DownloadListener registered
 * shortly after creation posts a refresh when a download completes and passes per-task progress
 * straight to the adapter. Deletions, from the edit bar or from the adapter's DeleteTaskCallback,
 * go through refreshAfterDelete, which leaves edit mode, reloads the list and later re-reads
 * storage.
 */
package com.renvomex.videostore.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.adapter.DownloadingAdapter;
import com.renvomex.videostore.db.ThemeManager;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.fragment.download.DownloadingFragment;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadListener;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.util.StorageInfo;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.ThemeUtil;
import com.renvomex.videostore.view.DownloadSpaceProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadingAct extends BaseAct implements View.OnClickListener {
    /**
     * Both message codes are handled identically by the handler; they differ only in who sends
     * them: the download listener sends MSG_REFRESH, while onCreate and refreshAfterDelete send
     * MSG_REFRESH_DELAYED.
     */
    private final int MSG_REFRESH = 1;
    private final int MSG_REFRESH_DELAYED = 2;
    private DownloadingAdapter adapter = null;
    private ListView listView = null;
    private RelativeLayout emptyView = null;
    private TextView editButton;
    private Button selectAllButton;
    private Button deleteButton;
    private LinearLayout editBar;
    private ImageButton backButton;
    private Button startAllButton;
    private Button pauseAllButton;
    private RelativeLayout topToolBar;
    /**
     * Snapshot of the downloading tasks in display order, replaced wholesale on each refresh; an
     * index into this list is also the adapter row and the key used in the adapter's checked map.
     */
    private ArrayList<DownloadInfo> downloadList;
    /**
     * Thumbnail size handed to the adapter, computed once in onCreate from the screen width.
     */
    private int thumbWidth;
    private int thumbHeight;
    private boolean pendingEdit = false;
    /**
     * True while the edit bar is shown; row clicks then toggle selection instead of pausing or
     * starting, and key presses leave this mode first.
     */
    private boolean editMode = false;
    private Button bottomSelectAllButton;
    private Button bottomDeleteButton;
    private LinearLayout downloadedEditBar;
    private RelativeLayout viewPageSpacer;
    private DownloadSpaceProgressBar spaceProgressBar;
    private TextView spaceDescText;
    private DownloadListener downloadListener;
    /**
     * Bound to the looper of the thread that constructs the activity, so the view updates below
     * run there rather than on a download thread.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                case MSG_REFRESH_DELAYED:
                    if (listView != null) {
                        // The empty view is attached on the first refresh rather than in onCreate,
                        // so the placeholder is only used after a load has happened.
                        if (listView.getEmptyView() == null) {
                            listView.setEmptyView(emptyView);
                        }
                        // A fresh list is built each time rather than clearing the old one; if the
                        // manager returns null, the list stays empty and the edit button keeps its
                        // previous visibility.
                        downloadList = new ArrayList<>();
                        Map<String, DownloadInfo> infos = DownloadManager.getInstance().getDownloadingData();
                        if (infos != null) {
                            Set<Map.Entry<String, DownloadInfo>> set = infos.entrySet();
                            for (Map.Entry<String, DownloadInfo> data : set) {
                                downloadList.add(data.getValue());
                            }

                            if (downloadList == null || downloadList.size() == 0) {
                                editButton.setVisibility(View.INVISIBLE);
                            } else {
                                editButton.setVisibility(View.VISIBLE);
                            }
                            // Both settings are static on DownloadInfo, so they are set again
                            // right before every sort here instead of relying on whatever value
                            // another caller left behind.
                            DownloadInfo.compareBySeq = false;
                            DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.创建时间正序;
                            Collections.sort(downloadList);
                        }
                        // The start-all and pause-all bar is hidden when there are no tasks; this
                        // line runs even when the manager returned null.
                        topToolBar.setVisibility(hasDownloads() ? View.VISIBLE : View.GONE);

                        // The adapter is created on the first refresh and reused afterwards;
                        // setData also receives the current editMode, so a reload during editing
                        // keeps the adapter in the same mode.
                        if (adapter == null) {
                            adapter = new DownloadingAdapter(downloadList, listView, selectAllButton, deleteButton, thumbWidth, thumbHeight, new DeleteTaskCallback());
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setData(downloadList, editMode);
                            adapter.notifyDataSetChanged();
                        }
                        // Storage usage is recomputed from the manager's storage path on every
                        // refresh.
                        StorageInfo spaceInfo = new StorageInfo(DownloadManager.getInstance().getStoragePath());
                        spaceProgressBar.setProgress(spaceInfo.getProgress());
                        spaceDescText.setText(CommonUtil.formatCacheInfo(spaceInfo.getUsedSize(), spaceInfo.getFreeSize()));
                    }

                    break;

                default:

                    break;
            }
        }

        ;
    };

    /**
     * False both before the first refresh, while downloadList is still null, and when the manager
     * reported no tasks.
     */
    private boolean hasDownloads() {
        return downloadList != null && !downloadList.isEmpty();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thumbnails take a third of the screen width at a 16:9 ratio; on a 1080-pixel-wide screen
        // that gives 360 by 202, since 360 * 9 / 16 = 202.5 truncates in integer math.
        thumbWidth = (int) getResources().getDisplayMetrics().widthPixels / 3;
        thumbHeight = thumbWidth * 9 / 16;
        setContentView(R.layout.act_downloading);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);


        editButton = (TextView) findViewById(R.id.btn_tv_eidt);
        editButton.setOnClickListener(this);
        topToolBar = (RelativeLayout) findViewById(R.id.rl_download_ing_top_tool_bar_prt);
        startAllButton = (Button) findViewById(R.id.btn_downloading_all_start);
        startAllButton.setOnClickListener(this);
        pauseAllButton = (Button) findViewById(R.id.btn_downloading_all_pause);
        pauseAllButton.setOnClickListener(this);
        editBar = (LinearLayout) findViewById(R.id.layout_downloading_editbar);
        selectAllButton = (Button) findViewById(R.id.bt_downloading_selall);
        selectAllButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.bt_downloading_delete);
        deleteButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_downloading);
        emptyView = (RelativeLayout) findViewById(R.id.rl_downloading_empty);
        listView.setOnItemClickListener(new DownloadItemClickListener());

        viewPageSpacer = (RelativeLayout) findViewById(R.id.download_viewpage_spacer);
        spaceProgressBar = (DownloadSpaceProgressBar) findViewById(R.id.pb_download_space_progressbar);
        spaceDescText = (TextView) findViewById(R.id.pb_download_space_progress_desc);
        downloadedEditBar = (LinearLayout) findViewById(R.id.layout_downloaded_editbar);
        bottomSelectAllButton = (Button) findViewById(R.id.bt_downloading_selall);
        bottomSelectAllButton.setOnClickListener(this);
        bottomDeleteButton = (Button) findViewById(R.id.bt_downloading_delete);
        bottomDeleteButton.setOnClickListener(this);

        // The first load runs 120 ms after creation and is what creates the adapter;
        // toggleEditMode and the select-all branch of onClick depend on it.
        handler.sendEmptyMessageDelayed(MSG_REFRESH_DELAYED, 120L);
        // The listener is registered 500 ms later and only when external storage is mounted;
        // otherwise downloadListener stays null and the list changes only on explicit refreshes.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (CommonUtil.isSdCardMounted()) {
                    downloadListener = new DownloadListener() {

                        @Override
                        public final void onDownloadComplete() {
                            // Completion changes the set of tasks, so the whole list is reloaded
                            // after 220 ms rather than patched in place.
                            handler.sendEmptyMessageDelayed(MSG_REFRESH, 220L);
                        }

                        @Override
                        public final void onDownloadUpdate(DownloadInfo info) {
                            // Progress updates that arrive before the first refresh has created
                            // the adapter are dropped.
                            if (adapter != null) {
                                adapter.updateTask(info);
                            }
                        }
                    };
                    DownloadManager.getInstance().registerCallback(downloadListener);
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Clearing every pending message and runnable stops delayed refreshes, and the
        // still-pending listener registration, from running after destruction; the listener is
        // then unregistered.
        handler.removeCallbacksAndMessages(null);
        DownloadManager.getInstance().unregisterCallback(downloadListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key, not only back, first leaves edit mode and is consumed; keys are handled
        // normally only when not editing.
        if (editMode) {
            toggleEditMode();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            // Back leaves edit mode first and closes the screen only on a later press.
            case R.id.ib_back:
                if (editMode) {
                    toggleEditMode();
                } else {
                    finish();
                }
                break;
            case R.id.btn_tv_eidt:
                toggleEditMode();
                break;
            case R.id.bt_downloading_selall:
                // The current all-selected state is read before flipping it, and the button label
                // is switched to the other of its two strings to match the new state.
                boolean isSelAll = adapter.isAllSelected();
                if (isSelAll) {
                    selectAllButton.setText("全选");
                } else {
                    selectAllButton.setText("取消全选");
                }
                adapter.setAllSelected(!isSelAll);
                // Every index from 0 to size minus one is written, so the map gets one entry per
                // row; with three tasks and nothing selected, keys 0, 1 and 2 all become true.
                int itemCount = downloadList.size();
                for (int i = 0; i < itemCount; i++) {
                    adapter.getCheckedMap().put(i, !isSelAll);
                }
                adapter.updateSelectionButtons();
                adapter.notifyDataSetChanged();
                break;
            case R.id.bt_downloading_delete:
                List<DownloadInfo> deleteDownloadList = new ArrayList<DownloadInfo>();
                boolean isNeedRefresh = false;
                // With no tasks nothing is deleted and no refresh is scheduled.
                if (hasDownloads()) {
                    boolean isSelAllInner = adapter.isAllSelected();
                    // When everything is selected, one deleteAllDownloading call replaces the
                    // per-task deletes.
                    if (isSelAllInner) {
                        deleteDownloadList.addAll(downloadList);
                        DownloadManager.getInstance().deleteAllDownloading();
                        isNeedRefresh = true;
                    } else {
                        Map<Integer, Boolean> selMapInner = adapter.getCheckedMap();
                        if (selMapInner != null) {
                            // Index i in the checked map refers to downloadList.get(i), so only
                            // selected rows are deleted by their taskId.
                            int count = downloadList.size();
                            for (int i = 0; i < count; i++) {
                                if (selMapInner.get(i)) {
                                    DownloadInfo d = downloadList.get(i);
                                    if (d != null) {
                                        DownloadManager.getInstance().deleteDownloading(d.taskId);
                                        deleteDownloadList.add(d);
                                        isNeedRefresh = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // Static flags on four other classes are raised before the local refresh;
                // DeleteTaskCallback sets the same four.
                if (isNeedRefresh) {
                    CollectionAct.needRefresh = true;
                    MeFragment.downloadDirty = true;
                    SmallScreenAct.needRefresh = true;
                    AlbumDetailAct.needRefreshOnResume = true;
                    refreshAfterDelete();
                }
                break;
            case R.id.btn_downloading_all_start:
                DownloadManager.getInstance().startAllTask();
                break;
            case R.id.btn_downloading_all_pause:
                DownloadManager.getInstance().pauseAllTask();
                break;
            default:
                break;
        }
    }

    /**
     * Flips editMode, resets the edit bar labels and informs the adapter; it expects the adapter
     * to exist, which holds once the first refresh message has run.
     */
    private void toggleEditMode() {

        if (editMode) {
            editButton.setText("编辑");
            editMode = false;
        } else {
            editButton.setText("取消");
            editMode = true;
        }
        // Labels reset on both entry and exit, so a new edit session never starts with the label
        // left by an earlier select-all.
        selectAllButton.setText("全选");
        deleteButton.setText("删除");
        if (editMode) {
            editBar.setVisibility(View.VISIBLE);
        } else {
            editBar.setVisibility(View.GONE);
        }
        adapter.setEditMode(editMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Three delayed steps in order: leave edit mode at 100 ms, reload the list at 120 ms, and
     * re-read storage at 500 ms, after the reload's own storage read.
     */
    private void refreshAfterDelete() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitEditMode();
            }
        }, 100L);

        handler.sendEmptyMessageDelayed(MSG_REFRESH_DELAYED, 120L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StorageInfo spaceInfo = new StorageInfo(
                        DownloadManager.getInstance().getStoragePath());
                spaceProgressBar.setProgress(spaceInfo.getProgress());
                spaceDescText
                        .setText(CommonUtil.formatCacheInfo(spaceInfo.getUsedSize(), spaceInfo.getFreeSize()));
            }
        }, 500L);
    }

    /**
     * Passed to DownloadingAdapter. DeleteTaskCallback deletes one task by taskId.
     */
    public interface DeleteCallback extends DownloadingFragment.DeleteCallback {
        public void onDelete(DownloadInfo deleteTask);
    }

    /**
     * Lets other code leave edit mode; does nothing when not editing.
     */
    public final void exitEditMode() {
        if (editMode) {
            toggleEditMode();
        }
    }

    @Override
    public final void applyTheme() {
        // themeId is updated only once the action bar is found, so without it the theme is tried
        // again on the next call.
        if (themeId != ThemeManager.getInstance().getThemeId()) {
            RelativeLayout actBar = (RelativeLayout) findViewById(R.id.layout_actionbar);
            if (actBar != null) {
                themeId = ThemeManager.getInstance().getThemeId();
                actBar.setBackgroundResource(ThemeUtil.getActionBarBackground(themeId));

                ImageButton back = (ImageButton) findViewById(R.id.ib_back);
                if (back != null) {
                    back.setImageResource(ThemeUtil.getBackIcon(themeId));
                }

                TextView title = (TextView) findViewById(R.id.tv_title);
                if (title != null) {
                    title.setTextColor(ThemeUtil.getTitleColor(this, themeId));
                }

                editButton.setTextColor(ThemeUtil.getTitleColor(this, themeId));
            }
        }
    }

    /**
     * Given to the adapter for deleting a single row; a null task is ignored and no refresh is
     * scheduled.
     */
    private final class DeleteTaskCallback implements DeleteCallback {
        @Override
        public final void onDelete(DownloadInfo deleteTask) {
            if (deleteTask != null) {
                DownloadManager.getInstance().deleteDownloading(deleteTask.taskId);
                CollectionAct.needRefresh = true;
                MeFragment.downloadDirty = true;
                SmallScreenAct.needRefresh = true;
                AlbumDetailAct.needRefreshOnResume = true;
                refreshAfterDelete();
            }
        }
    }

    private final class DownloadItemClickListener implements
            AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view,
                                      int position, long id) {
            // The click position counts header views, so they are subtracted to get a downloadList
            // index; with one header, a click at position 3 maps to index 2.
            position -= listView.getHeaderViewsCount();
            // Only positions up to the last task pass; a click past the end is ignored.
            if (downloadList.size() - 1 >= position) {
                try {
                    if (editMode) {
                        adapter.toggleItem(position);
                    } else if (hasDownloads()) {
                        DownloadInfo clickedTask = downloadList.get(position);
                        // States 0, 5 and -1 pause the task; states 2 and 3 try to start it; any
                        // other state does nothing.
                        switch (clickedTask.state) {
                            case 0:
                            case 5:
                            case -1:
                                DownloadManager.getInstance().pauseDownload(clickedTask.taskId);
                                break;
                            case 3:
                            case 2:
                                // Starting needs a network and a mounted card, then either Wi-Fi,
                                // the manager allowing mobile-data downloads, or the task's own
                                // sureCan3gCache flag; each failed check shows its own toast.
                                if (!CommonUtil.isNetworkAvailable()) {
                                    DownloadingAct.this.showToast(R.string.tips_no_network);
                                } else if (!CommonUtil.isSdCardMounted()) {
                                    DownloadingAct.this.showToast(R.string.download_no_sdcard);
                                } else if (CommonUtil.isWifiConnected() || DownloadManager.getInstance().canUse3GDownload() || clickedTask.sureCan3gCache) {
                                    DownloadManager.getInstance().startDownload(clickedTask.taskId);
                                } else {
                                    DownloadingAct.this.showToast(R.string.toast_download_mobi_cannot);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception ex) {
                    // errors on a stale position are ignored
                }
            }
        }
    }
}
