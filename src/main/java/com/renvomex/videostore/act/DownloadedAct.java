/*
 * Lists the downloads whose group id and category match the DownloadInfo in the launching Intent,
 * with an edit mode for selecting and deleting them and a storage usage bar. Every reload goes
 * through the Handler's refreshWhat message. It rebuilds the list from DownloadManager's map,
 * sorts it, feeds the adapter and records the group fields used by the header link. The message is
 * sent on creation, after a completed download when Wi-Fi was on at registration, after deletions,
 * and on resume when the static needRefresh is set. editMode is mirrored to the adapter by
 * toggleEditMode.
 */
package com.renvomex.videostore.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.renvomex.videostore.adapter.DownloadedListAdapter;
import com.renvomex.videostore.db.ThemeManager;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.search.VideoMode;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadListener;
import com.renvomex.videostore.service.util.StorageInfo;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.ThemeUtil;
import com.renvomex.videostore.view.DownloadSpaceProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class DownloadedAct extends BaseAct implements View.OnClickListener {

    private Button selectAllButton, deleteButton, bottomSelectAllButton, bottomDeleteButton;
    private DownloadInfo downloadInfo;
    private ImageButton backButton;
    private TextView titleView;
    private TextView editTextView;
    DownloadSpaceProgressBar spaceProgressBar;
    TextView spaceDescView;

    /**
     * One third of the screen width; itemHeight is this times 9/16 with integer division, e.g.
     * 1080 px wide gives 360 and 202.
     */
    private int columnWidth;
    private int itemHeight;
    /**
     * Message code that makes handler rebuild the list; it is also a switch case label, so it must
     * stay a compile-time constant.
     */
    private final int refreshWhat = 2;
    private DownloadedListAdapter adapter = null;
    private ListView listView = null;
    private RelativeLayout emptyView = null;
    private boolean editMode = false;
    private LinearLayout editBar;
    private DownloadListener downloadListener;
    /**
     * Set in onDestroy so the delayed listener registration is skipped once the activity is gone.
     */
    private boolean destroyed = false;

    /**
     * Static flag that onResume consumes by scheduling one reload and clearing it.
     */
    public static boolean needRefresh = false;

    /**
     * Group id, category and name of the shown downloads, filled from the first entry on the first
     * reload that finds any; the header click opens VideoGroupDownloadAct only once groupName is
     * non-empty.
     */
    long groupId;
    String groupName;
    int groupType;

    /**
     * Rebuilt on every reload; row positions in the click, select-all and delete handling are
     * indexes into this list.
     */
    private ArrayList<DownloadInfo> downloads;

    /**
     * False before the first reload and when no download matches.
     */
    private boolean hasDownloads() {
        return downloads != null && !downloads.isEmpty();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        columnWidth = this.getResources().getDisplayMetrics().widthPixels / 3;
        itemHeight = columnWidth * 9 / 16;
        // The Intent must carry this extra: its group name or title becomes the screen title, and
        // its videoGroupId and cateId filter every reload.
        downloadInfo = (DownloadInfo) getIntent().getParcelableExtra("downloadInfo");

        setContentView(R.layout.act_downloaded);

        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(downloadInfo.videoGroupName))
            titleView.setText(downloadInfo.videoGroupName);
        else
            titleView.setText(downloadInfo.title);
        editTextView = (TextView) findViewById(R.id.btn_tv_eidt);
        editTextView.setOnClickListener(this);

        editBar = (LinearLayout) findViewById(R.id.layout_downloading_editbar);
        selectAllButton = (Button) findViewById(R.id.bt_downloading_selall);
        selectAllButton.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.bt_downloading_delete);
        deleteButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_downloading);

        emptyView = (RelativeLayout) findViewById(R.id.rl_downloaded_empty);
        // The list shows emptyView in place of itself while the adapter has no items.
        listView.setEmptyView(emptyView);
        findViewById(R.id.layout_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(groupName)) {
                    Intent intent = new Intent(DownloadedAct.this, VideoGroupDownloadAct.class);
                    intent.putExtra("video_group_id", groupId);
                    intent.putExtra("video_group_type", groupType);
                    intent.putExtra("video_group_name", groupName);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemClickListener(new ItemClickListener());

        spaceProgressBar = (DownloadSpaceProgressBar) findViewById(R.id.pb_download_space_progressbar);
        spaceDescView = (TextView) findViewById(R.id.pb_download_space_progress_desc);

        bottomSelectAllButton = (Button) findViewById(R.id.bt_downloading_selall);
        bottomSelectAllButton.setOnClickListener(this);
        bottomDeleteButton = (Button) findViewById(R.id.bt_downloading_delete);
        bottomDeleteButton.setOnClickListener(this);

        // Handled on the main looper after onCreate returns, giving the first reload.
        handler.sendEmptyMessage(refreshWhat);
        // Registration waits 500 ms and happens only if Wi-Fi is connected then; otherwise
        // downloadListener stays null and completed downloads do not refresh this screen.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!destroyed && CommonUtil.isWifiConnected()) {
                    downloadListener = new DownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            // Only schedules a reload 220 ms later through handler, so the rebuild
                            // runs on the handler's thread whichever thread reports completion.
                            handler.sendEmptyMessageDelayed(refreshWhat, 220);
                        }

                        @Override
                        public void onDownloadUpdate(DownloadInfo info) {
                        }

                    };
                    DownloadManager.getInstance().addListener(downloadListener);
                }

            }
        }, 500);
    }

    /**
     * Built without a Looper argument, so it is bound to the thread constructing the activity, the
     * main thread; all list and view updates happen in handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshWhat:
                    if (listView != null) {
                        // A fresh list per reload; the adapter receives the new reference through
                        // its constructor or setData.
                        downloads = new ArrayList<>();
                        Map<String, DownloadInfo> downloadMap = DownloadManager.getInstance().getDownloadMap();
                        if (downloadMap != null) {
                            for (Map.Entry<String, DownloadInfo> entrys : downloadMap.entrySet()) {
                                DownloadInfo info = entrys.getValue();
                                // Keeps an entry only when both its group id and its category
                                // equal those of the launching DownloadInfo.
                                if (downloadInfo.videoGroupId == info.videoGroupId && downloadInfo.cateId == info.cateId) {
                                    downloads.add(info);
                                }
                            }
                            // Hides the edit link while there is nothing to edit; INVISIBLE keeps
                            // its space in the title bar.
                            if (downloads == null || downloads.size() == 0) {
                                editTextView.setVisibility(View.INVISIBLE);
                            } else {
                                editTextView.setVisibility(View.VISIBLE);
                            }
                            // Sets static sort options on DownloadInfo before sorting; they stay
                            // set after this reload.
                            DownloadInfo.compareBySeq = false;
                            DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.播放顺序;
                            Collections.sort(downloads);
                        }

                        // The adapter is created once, with the select-all and delete buttons;
                        // later reloads only swap its data and pass the current edit mode.
                        if (adapter == null) {
                            adapter = new DownloadedListAdapter(DownloadedAct.this, downloads, listView, selectAllButton,
                                    deleteButton, columnWidth, itemHeight);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setData(downloads, editMode);
                            adapter.notifyDataSetChanged();
                        }
                        // Group fields come from the first sorted entry only while groupName is
                        // still empty, so later reloads keep the first values.
                        if (TextUtils.isEmpty(groupName)) {
                            if (downloads != null && downloads.size() > 0) {
                                groupName = downloads.get(0).videoGroupName;
                                groupId = downloads.get(0).videoGroupId;
                                groupType = downloads.get(0).cateId;
                            }
                        }
                        // The storage bar and its text are recomputed on every reload.
                        StorageInfo spaceInfo = new StorageInfo(DownloadManager.getInstance().getSpaceInfo());
                        spaceProgressBar.setProgress(spaceInfo.getProgress());
                        spaceDescView.setText(CommonUtil.formatCacheInfo(
                                spaceInfo.getUsedSize(), spaceInfo.getFreeSize()));
                    }
                    break;
            }
        }
    };

    private final class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows are subtracted so position indexes downloads; e.g. with one header,
            // tapped row 3 maps to index 2.
            position -= listView.getHeaderViewsCount();

            // Positions beyond the last download are ignored.
            if (downloads.size() - 1 < position) {
                return;
            }

            // In edit mode a tap only toggles the row's selection; otherwise it opens
            // SmallScreenAct. Any exception thrown here is swallowed.
            try {
                if (editMode) {
                    adapter.toggleItem(position);
                    return;
                }
                if (!hasDownloads()) {
                    return;
                }
                DownloadInfo info = downloads.get(position);

                Intent intent = new Intent(DownloadedAct.this, SmallScreenAct.class);
                intent.putExtra("video_group_type", info.cateId);
                intent.putExtra("video_group_id", info.videoGroupId);
                intent.putExtra("video_group_name", info.videoGroupName);
                intent.putExtra("video_id", info.videoid);
                // Only entries whose category equals the 无类型 value also carry a VideoMode, built
                // from the download's id, title, image and duration.
                if (VideoType.VideoTypeMode.无类型.getValue() == info.cateId) {
                    VideoMode mode = new VideoMode();
                    mode.setEncodeVid(info.videoid);
                    mode.setTitle(info.title);
                    mode.setLogo(info.imgUrl);
                    mode.setSeconds(String.valueOf(info.seconds));
                    intent.putExtra("videomode", mode);
                }
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Set before removal so the pending 500 ms registration sees it and adds no listener.
        destroyed = true;
        DownloadManager.getInstance().removeListener(downloadListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While editing, any key, not only Back, leaves edit mode and is consumed.
        if (this.editMode) {
            toggleEditMode();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tv_eidt:
                toggleEditMode();
                break;
            case R.id.bt_downloading_selall:
                // Switches between selecting all and none: the new state is written for every
                // index of downloads into the adapter's checked map, then the adapter refreshes
                // its buttons. The label shows the next action, so it reads 取消全选 after selecting
                // all.
                boolean isallSelected = adapter.isAllSelected();
                if (isallSelected) {
                    selectAllButton.setText("全选");
                } else {
                    selectAllButton.setText("取消全选");
                }
                adapter.setAllSelected(!isallSelected);
                for (int i = 0, num = downloads.size(); i < num; i++) {
                    adapter.getCheckedMap().put(i, !isallSelected);
                }
                adapter.updateSelectionButtons();
                adapter.notifyDataSetChanged();
                break;
            case R.id.bt_downloading_delete:

                // Each index whose checked entry is true is passed to
                // DownloadManager.deleteDownload; downloads itself is left unchanged here, and the
                // follow-up reload rebuilds it.
                boolean deleted = false;
                if (hasDownloads()) {
                    Map<Integer, Boolean> deleteMap = adapter.getCheckedMap();
                    if (deleteMap != null) {
                        for (int i = 0, num = downloads.size(); i < num; i++) {
                            if (deleteMap.get(i)) {
                                DownloadInfo info = downloads.get(i);
                                if (info != null) {
                                    DownloadManager.getInstance().deleteDownload(info);
                                    deleted = true;
                                }
                            }
                        }
                    }
                }

                // After any deletion, this sets the refresh flags of the other screens. It then
                // schedules, in order: leaving edit mode at 100 ms, a reload at 120 ms, and at 200
                // ms a storage bar update plus a broadcast of SokuWidget.downloadAction.
                if (deleted) {
                    CollectionAct.needRefresh = true;
                    MeFragment.downloadDirty = true;
                    SmallScreenAct.needRefresh = true;
                    AlbumDetailAct.needRefreshOnResume = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitEditMode();
                        }
                    }, 100);
                    handler.sendEmptyMessageDelayed(refreshWhat, 120);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            StorageInfo spaceInfo = new StorageInfo(DownloadManager.getInstance().getSpaceInfo());
                            spaceProgressBar.setProgress(spaceInfo.getProgress());
                            spaceDescView.setText(CommonUtil.formatCacheInfo(
                                    spaceInfo.getUsedSize(), spaceInfo.getFreeSize()));
                            Intent intent = new Intent(
                                    com.renvomex.videostore.widget.SokuWidget.downloadAction);
                            sendBroadcast(intent);
                        }
                    }, 200);
                }
                break;
            case R.id.ib_back:
                // The back button leaves edit mode first and finishes only when not editing.
                if (editMode) {
                    toggleEditMode();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Flips editMode, resets the select-all and delete labels, shows or hides the edit bar and
     * passes the mode to the adapter; the adapter must already exist, which takes at least one
     * reload.
     */
    private void toggleEditMode() {
        if (editMode) {
            editTextView.setText("编辑");
            editMode = false;
        } else {
            editTextView.setText("取消");
            editMode = true;
        }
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
     * Does nothing when not editing; the delayed step after a deletion calls it.
     */
    public final void exitEditMode() {
        if (editMode) {
            toggleEditMode();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after 120 ms and clears the flag at once, so one request gives one reload.
        if (needRefresh) {
            handler.sendEmptyMessageDelayed(refreshWhat, 120);
            needRefresh = false;
        }
    }

    @Override
    public final void applyTheme() {
        // Skips the work when the current theme is already applied; themeId is updated only once
        // the action bar layout is found, so a missing layout leaves the update to the next call.
        if (themeId == ThemeManager.getInstance().getCurrentTheme())
            return;
        RelativeLayout actionBarLayout = (RelativeLayout) findViewById(R.id.layout_actionbar);
        if (actionBarLayout == null)
            return;
        themeId = ThemeManager.getInstance().getCurrentTheme();
        actionBarLayout.setBackgroundResource(ThemeUtil
                .getActionBarBackground(themeId));
        ImageButton back = (ImageButton) findViewById(R.id.ib_back);
        if (back != null) {
            back.setImageResource(ThemeUtil.getBackIcon(themeId));
        }
        TextView title = (TextView) findViewById(R.id.tv_title);
        if (title != null) {
            title.setTextColor(ThemeUtil.getTextColor(this, themeId));
        }
        editTextView.setTextColor(ThemeUtil.getTextColor(this, themeId));
    }

}
