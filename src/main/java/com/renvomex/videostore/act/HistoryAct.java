/*
 * Shows the stored play history as a list. The data is read on a single worker thread and handed
 * to the UI thread as handler message 100, and each load builds a fresh HistoryAdapter. When there
 * are videos, the adapter appends one blank placeholder row, so counts and click positions all
 * skip the last row. Edit mode tracks a per-row selection that drives select all, the delete count
 * and batch deletion. Deleting or clearing writes to PlayHistoryDb, reloads the list and flags
 * MeFragment. The static needsRefresh flag lets other screens request a reload on resume, and each
 * row's share icon opens shareView for that video.
 */
package com.renvomex.videostore.act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.entity.VideoInfo;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.search.VideoMode;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.view.CustomAlertDialog;
import com.renvomex.videostore.view.HistoryShareView;
import com.youku.analytics.AnalyticsAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Play history screen - shows what you've watched, with edit mode for deletion
// Supports: batch delete, select all, share, auto-refresh when returning
public class HistoryAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener{
    /**
     * Created with the activity on the UI thread, so results from the loader thread are handled
     * there. The isFinishing check stops a late load from touching views of a closing screen.
     * Every message 100 replaces the adapter, so edit mode and the selection start over after each
     * reload.
     */
    private Handler handler =new Handler(){
        public void handleMessage(Message msg) {
            if(isFinishing()) {
                return;
            }
            switch (msg.what) {
            case 100:
                @SuppressWarnings("unchecked")
                List<VideoInfo> mList = (List<VideoInfo>) msg.obj;
                historyAdapter = new HistoryAdapter(HistoryAct.this, mList);
                listView.setAdapter(historyAdapter);
                updateEditUi();
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    };

    private HistoryAdapter historyAdapter;
    /**
     * With one worker thread, loads submitted by onCreate, onResume and the delete actions run one
     * after another, so their results reach the handler in submission order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);//创建一个核心线程数为1的线程池
    private ListView listView;
    /**
     * Thumbnail size is computed once in onCreate. On a screen 1080 pixels wide, itemWidth is 360
     * and itemHeight is 360 * 9 / 16 = 202 after integer division.
     */
    private int itemWidth;
    private int itemHeight;

    private TextView editButton;  // Toggle edit/cancel
    private Button selectAllButton;
    private Button deleteButton;
    HistoryShareView shareView;

    /**
     * Static so that other code can request a reload, which onResume consumes.
     */
    public static boolean needsRefresh = false; //是否需要刷新 isNeedRefresh

    String analyticsPage;   //页面统计

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_history);

        // Cleared here because onCreate loads anyway, so a flag left from earlier would only cause
        // a second load on the first onResume.
        needsRefresh = false;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        itemWidth = dm.widthPixels / 3;  // thumbnail is a third of the screen width
        itemHeight = itemWidth * 9 / 16;

        findViewById(R.id.layout_clear).setOnClickListener(HistoryAct.this);
        findViewById(R.id.ib_back).setOnClickListener(HistoryAct.this);
        shareView = (HistoryShareView) findViewById(R.id.v_share);

        editButton = (TextView) findViewById(R.id.tv_edit);
        editButton.setOnClickListener(this);

        selectAllButton = (Button) findViewById(R.id.btn_selectall);
        selectAllButton.setOnClickListener(this);

        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);

        // Starts the background load before listView is found. The handler only processes the
        // result after onCreate returns, by which time listView is assigned.
        loadHistory();

        // 播放历史列表
        listView = (ListView) findViewById(R.id.lv_history);
        listView.setOnItemClickListener(HistoryAct.this);
        listView.setEmptyView(findViewById(R.id.layout_empty));
        // With no adapter yet, this only hides the menu and the footer.
        updateEditUi();

        // 页面统计
        analyticsPage = getIntent().getStringExtra("analytics_page");
        if (!TextUtils.isEmpty(analyticsPage)) {
            AnalyticsAgent.trackCustomEvent(this, "historyshow", analyticsPage, null, null);
        }
        PlayHistoryDb.syncHistoryIfStale();
    }

    /**
     * Reads every play history entry on the executor thread and posts the list as message 100,
     * keeping the database read off the UI thread.
     */
    private void loadHistory() {
        executor.submit(new Runnable(){
            @Override
            public void run() {
                // 获取播放历史
                List<VideoInfo> list = PlayHistoryDb.getAllPlayHistory();
                //执行UI 任务
                handler.sendMessage(handler.obtainMessage(100, list));
            }
        });
    }

    @Override
    protected void onResume() {
        // The flag is consumed before the load is submitted, so a later request sets it again for
        // the next resume.
        if (needsRefresh) {
            needsRefresh = false;
            loadHistory();
        }
        shareView.refreshShareList();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops new loads from being accepted. A load already queued may still post, and the
        // handler's isFinishing check ignores that result.
        executor.shutdown();
        super.onDestroy();
    }

    // adjust count and button based on whether we are in edit mode or not
    private void updateEditUi() {
        // There are three outcomes. No adapter, or an empty list, hides the menu and footer, and
        // an empty list also leaves edit mode. Edit mode hides clear and total, shows the footer
        // and adds the selected count to the delete label, so three selected shows (3). Otherwise
        // the footer hides and the total is shown.
        if (null != historyAdapter) {
            // getCount includes the placeholder, so it is 0 only when there are no videos. Edit
            // mode is then left, and control falls through to the hiding at the end.
            if (0 >= historyAdapter.getCount()) {
                historyAdapter.exitEditMode();
            } else {
                if (historyAdapter.editMode) {  // are in edit mode
                    int selectedNum = historyAdapter.countSelected();
                    if (0 < selectedNum) {
                        this.deleteButton.setText("删除(" + selectedNum + ")");
                    } else {
                        this.deleteButton.setText("删除");
                    }
                    editButton.setText("取消");
                    findViewById(R.id.tv_clear).setVisibility(View.GONE);
                    findViewById(R.id.tv_total).setVisibility(View.GONE);
                    findViewById(R.id.layout_footer).setVisibility(View.VISIBLE);
                    // The label flips between deselect all and select all depending on whether
                    // every video is already selected.
                    selectAllButton.setText(historyAdapter.isAllSelected() ? "取消全选" : "全选");
                } else {
                    findViewById(R.id.tv_clear).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_total).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_footer).setVisibility(View.GONE);

                    int total = historyAdapter.getCount();
                    if (0 < total) {
                        // total counts the placeholder row, so five videos give total 6 and the
                        // label shows 5.
                        findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_total)).setText("(共" + (total-1) + "条)");// 除去尾部占位项
                    } else {
                        findViewById(R.id.layout_menu).setVisibility(View.GONE);
                        return;
                    }
                    editButton.setText("编辑");
                    return;
                }
                return;
            }
        }
        findViewById(R.id.layout_menu).setVisibility(View.GONE);
        findViewById(R.id.layout_footer).setVisibility(View.GONE);
    }

    // Back key exits edit mode first (if in edit mode), then normal back navigation
    @Override
    public void onBackPressed() {
        // The back key first leaves edit mode and refreshes the bars. Only outside edit mode does
        // it close the screen.
        if (null != historyAdapter && historyAdapter.editMode) {
            historyAdapter.exitEditMode();
            updateEditUi();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_clear:        //清空
            // The negative button confirms the clear and the positive button does nothing beyond
            // closing the dialog.
            dialog = new CustomAlertDialog.CustomAlertDialogBuilder(this)
            .withMessage("确定要清空观看历史吗？")
            .withNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 清空观看历史
                    HistoryAdapter adapter = (HistoryAdapter) historyAdapter;
                    List<VideoInfo> historyList = new LinkedList<VideoInfo>();

                    // Only rows of view type 1 are videos, so the trailing placeholder is skipped.
                    // The collected list goes to removeHistory before deleteAll empties local
                    // storage.
                    int count = adapter.getCount();
                    for (int i=0; i<count; i++) {
                        if (adapter.getItemViewType(i) == 1) {
                            historyList.add(adapter.getItem(i));
                        }
                    }

                    PlayHistoryDb.removeHistory(historyList);
                    boolean cleared = PlayHistoryDb.deleteAll();
                    // On success the video state event is published, the list is reloaded and
                    // MeFragment is flagged to reload its own history. On failure only a toast is
                    // shown.
                    if (cleared) {
                        EventCenter.getInstance().publish("notification:video_state", null);
                        loadHistory();
                        MeFragment.historyDirty = true;  // 通知mefragment刷新历史数据
                    } else {
                        showToast("操作失败，请重试");
                    }
                }
            })
            .withPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .show();
            break;
        case R.id.ib_back:
            finish();
            break;
        // 编辑历史信息
        case R.id.tv_edit: //编辑
            // Toggles edit mode. Entering always clears earlier selections, as enterEditMode
            // resets every flag.
            if (historyAdapter.editMode) {
                historyAdapter.exitEditMode();
            } else {
                historyAdapter.enterEditMode();
            }
            updateEditUi();
            break;
        case R.id.btn_selectall://全选
            // Acts as a toggle: if every video is selected, all are cleared, otherwise all are
            // set.
            if (historyAdapter.isAllSelected()) {
                historyAdapter.deselectAll();
            } else {
                historyAdapter.selectAll();
            }
            updateEditUi();
            break;
        case R.id.btn_delete: //删除
            // needRefresh becomes true if at least one local delete succeeds. The reload then
            // builds a new adapter, which also leaves edit mode.
            boolean needRefresh = false;
            List<VideoInfo> selectedItems = historyAdapter.getSelectedItems();
            for (VideoInfo selItem : selectedItems) {
                if (PlayHistoryDb.deletePlayHistoryByVid(selItem.vid, selItem.mVideoGroupType, selItem.mVideoGroupId)) {
                    needRefresh = true;// 删除本地数据库
                }
            }

            // Remote removal happens only when MeFragment reports a logged-in platform. It is
            // given every selected item, whether or not its local delete succeeded.
            if (MeFragment.getLoggedPlatform() != null) {
                PlayHistoryDb.removeHistory(selectedItems);// 同步删除网络数据库
            }

            if (needRefresh) {
                MeFragment.historyDirty = true;
                loadHistory();
                EventCenter.getInstance().publish("notification:video_state", null);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Ignores the last position, which is the placeholder. With 3 videos getCount is 4, so
        // positions 0 to 2 respond and position 3 does nothing.
        if (parent.getAdapter().getCount() - 1 > position) {
            if (historyAdapter.editMode) {
                // Converts the list position to an adapter index by removing header rows. The
                // clicked row's icon is updated directly instead of rebinding the whole list.
                position = position - ((ListView) parent).getHeaderViewsCount();
                historyAdapter.toggleSelection(position);
                historyAdapter.updateSelectIcon(((ViewHolder) view.getTag()).selectStatusView, position);
                updateEditUi();
            } else {
                VideoInfo videoInfo = (VideoInfo) parent.getAdapter().getItem(position);

                // The click id depends on group type and uses a 1-based position. A topic group G
                // with video V clicked at position 0 gives s1.done_history.vlist_topic, then G,
                // .1_, V and _1. Ungrouped videos use vlist_ugc with no group id, and all other
                // types use vlist_prog.
                StringBuilder builder=new StringBuilder();

                if (videoInfo.mVideoGroupType == VideoType.VideoTypeMode.主题.getValue()) {//无类型则设为上传页面，专辑设为专辑节目
                    builder.append("s1.done_history.vlist_topic").append(videoInfo.mVideoGroupId).append(".1_").append(videoInfo.vid).append("_" + (position+1));
                } else if (videoInfo.mVideoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {
                    builder.append("s1.done_history.vlist_ugc").append(".1_").append(videoInfo.vid).append("_" + (position+1));
                } else {
                    builder.append("s1.done_history.vlist_prog").append(videoInfo.mVideoGroupId).append(".1_").append(videoInfo.vid).append("_" + (position+1));
                }
                AnalyticsAgent.pageClick(this, "vlistplay", "done_history", null, builder.toString(), null, null);

                // SmallScreenAct receives the group type, id and name and the video id. For
                // VideoTypeMode.无类型 entries, a VideoMode carrying the same vid, title, image URL
                // and duration is added as well.
                Intent playIntent = new Intent(HistoryAct.this, SmallScreenAct.class);
                playIntent.putExtra("video_group_type", videoInfo.mVideoGroupType);
                playIntent.putExtra("video_group_id", videoInfo.mVideoGroupId);
                playIntent.putExtra("video_group_name", videoInfo.mVideoGroupName);
                playIntent.putExtra("video_id", videoInfo.vid);

                if (VideoType.VideoTypeMode.无类型.getValue() == videoInfo.mVideoGroupType) {
                    VideoMode mVideoMode = new VideoMode();
                    mVideoMode.setEncodeVid(videoInfo.vid);
                    mVideoMode.setTitle(videoInfo.title);
                    mVideoMode.setLogo(videoInfo.imageURL);
                    mVideoMode.setSeconds(String.valueOf(videoInfo.duration));
                    playIntent.putExtra("videomode", mVideoMode);
                }

                startActivity(playIntent);
            }
        }
    }

    // Adapter for the history list - handles both normal item and empty item at the bottom
    @SuppressLint("InflateParams")
    final class HistoryAdapter extends ArrayAdapter<VideoInfo>{
        /**
         * Selection is kept by position in selectedItems, with keys 0 to n-1 for the n videos, all
         * false at the start. The loops below read keys by counting up to size, which relies on
         * the keys staying contiguous from 0, and toggleSelection only receives positions before
         * the placeholder.
         */
        public HistoryAdapter(Context context,List<VideoInfo> objects) {
            super(context,R.layout.item_history, objects);
            selectedItems = new SparseBooleanArray(objects.size());
            initSelection(objects.size());
        }

        /**
         * Read directly by the activity to choose between toggling a row and playing it.
         */
        private boolean editMode = false;

        private SparseBooleanArray selectedItems;

        public void toggleSelection(final int position) {
            if (selectedItems.get(position)) {
                selectedItems.put(position, false);
            } else {
                selectedItems.put(position, true);
            }
        }

        public void updateSelectIcon(final ImageView statusIcon, final int position) {
            if (selectedItems.get(position)) {
                statusIcon.setImageResource(R.drawable.ic_xiazai_xuanze_pressed);
            } else {
                statusIcon.setImageResource(R.drawable.ic_xiazai_xuanze);
            }
        }

        private void initSelection(int length) {
            for (int i = 0; i < length; i++) {
                selectedItems.put(i, false);
            }
        }

        /**
         * Each entry into edit mode starts with nothing selected. Exiting keeps the flags, but
         * they are cleared again on the next entry.
         */
        public void enterEditMode() {
            if (!this.editMode) {
                initSelection(selectedItems.size());
                this.editMode = true;
                notifyDataSetChanged();
            }
        }

        public void exitEditMode() {
            if (this.editMode) {
                this.editMode = false;
                notifyDataSetChanged();
            }
        }

        /**
         * Compares against super.getCount, the real video count without the placeholder.
         */
        public boolean isAllSelected() {
            return super.getCount() == countSelected();
        }

        public void selectAll() {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i) == false) {
                    selectedItems.put(i, true);
                }
            }
            notifyDataSetChanged();
        }

        public void deselectAll() {
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i) == true) {
                    selectedItems.put(i, false);
                }
            }
            notifyDataSetChanged();
        }

        private int countSelected() {
            int selectCount = 0;
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i) == true) {
                    selectCount++;
                }
            }
            return selectCount;
        }

        public List<VideoInfo> getSelectedItems() {
            List<VideoInfo> selectedList = new LinkedList<VideoInfo>();
            for (int i = 0; i < selectedItems.size(); i++) {
                if (selectedItems.get(i) == true) {
                    selectedList.add(getItem(i));
                }
            }
            return selectedList;
        }

        // 末尾多一个占位项
        public int getCount() {
            // Adds one placeholder row after the videos when any exist. An empty list stays at 0
            // so the list view falls back to its empty view.
            int count = super.getCount();
            if (count > 0) {
                return count+1;
            }
            return count;
        }
        @Override
        //integers for the different views we would need.
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        // 最后一项为占位视图
        public int getItemViewType(int position) {
            // The last position gets type 0, the placeholder, and every other position gets type
            // 1, a video.
            return position == getCount()-1 ? 0 : 1;
        }

        @SuppressWarnings("static-access")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            VideoInfo info;
            // A holder is built only for a freshly inflated row. Recycled views of type 1 already
            // carry one in their tag, since the list view recycles per view type.
            if (getItemViewType(position) == 1) {
                ViewHolder holder = null;
                if (v == null) {
                    LayoutInflater li = getLayoutInflater();
                    v = li.inflate(R.layout.item_history, null);
                    v.setBackgroundResource(R.drawable.item_grey_selector);
                    holder = new ViewHolder();
                    holder.selectStatusView = (ImageView) v.findViewById(R.id.iv_select_status);
                    holder.picView = (ImageView) v.findViewById(R.id.iv_pic);
                    holder.shareView = (ImageView) v.findViewById(R.id.iv_share);
                    holder.coverLayout = (FrameLayout) v.findViewById(R.id.layout_cover);
                    holder.playStatusText = (TextView) v.findViewById(R.id.tv_bofang_zt);
                    holder.playProgressText = (TextView) v.findViewById(R.id.tv_bofang_jd);
                    holder.titleText = (TextView) v.findViewById(R.id.tv_title);
                    holder.watchPercentText = (TextView) v.findViewById(R.id.tv_progress);
                    holder.groupNameText = (TextView) v.findViewById(R.id.tv_name);
                    holder.holderLayout=(RelativeLayout)v.findViewById(R.id.layout_holder);
                } else {
                    holder = (ViewHolder) v.getTag();
                }
                info = getItem(position);   //获取当前项
                boolean watchedAll = false;

                // Edit mode shows the selection icon for this position and hides the group name,
                // cover and share icon.
                if (editMode) {
                    holder.selectStatusView.setVisibility(View.VISIBLE);
                    updateSelectIcon(holder.selectStatusView, position);
                    holder.groupNameText.setVisibility(View.GONE);
                    holder.coverLayout.setVisibility(View.GONE);
                    holder.shareView.setVisibility(View.GONE);
                } else {
                    holder.shareView.setVisibility(View.VISIBLE); //设置可点击转发
                    holder.selectStatusView.setVisibility(View.GONE);
                    holder.coverLayout.setVisibility(View.VISIBLE);
                    holder.shareView.setTag(info);
                    holder.shareView.setOnClickListener(shareClickListener);
                    // Play state comes from playTime and duration. Zero means not started.
                    // Finished means above 90 percent for durations up to 1200, or within the last
                    // 60 for longer ones. Anything else is resume. For example, duration 600 with
                    // playTime 550 is finished (above 540), while duration 3000 with playTime 2900
                    // is resume (not above 2940).
                    if (0 == info.playTime) {//点击播放
                        holder.playStatusText.setText("播放");    //播放或者重播
                        holder.playProgressText.setText(CommonUtil.formatDuration((double) info.duration));
                    } else if ((info.duration <= 1200 && info.playTime > 0.9 * info.duration)
                            || (info.duration > 1200 && info.playTime > info.duration - 60)) {
                        holder.playStatusText.setText("重播");    //播放或者重播
                        holder.playProgressText.setText("已看完" + "/"+CommonUtil.formatDuration((double) info.duration));
                        holder.watchPercentText.setText("已看完");
                        watchedAll = true;
                    } else {
                        holder.playStatusText.setText("续播");    //播放或者重播
                        holder.playProgressText.setText(CommonUtil.formatDuration((double) info.playTime) + "/" + CommonUtil.formatDuration((double) info.duration));
                    }
                    // The condition reduces to the group type being VideoTypeMode.无类型. Those rows
                    // hide the group name, and all others show mVideoGroupName.
                    if (info.mVideoGroupType != VideoType.VideoTypeMode.主题.getValue()
                            && info.mVideoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {
                        holder.groupNameText.setVisibility(View.GONE);
                    } else {
                        holder.groupNameText.setVisibility(View.VISIBLE);
                        holder.groupNameText.setText(info.mVideoGroupName);
                    }
                }
                // The percent is truncated to int and raised to at least 1, so playTime 30 of 600
                // gives 5 and playTime 0 gives 1. A finished row keeps its finished text instead.
                int progress = (int) (info.playTime * 100.0 / info.duration);// 进度
                if (progress <= 1) {
                    progress = 1;
                }
                if (!watchedAll) {
                    holder.watchPercentText.setText("观看至"+progress+"%");  //观看至进度
                }

                // 更改View大小
                RelativeLayout.LayoutParams imageLP = (RelativeLayout.LayoutParams) holder.picView.getLayoutParams();
                // On every bind, the image and cover are resized to the thumbnail size from
                // onCreate, and the row holder is set to full width at the same height.
                if (imageLP != null) {
                    imageLP.width = itemWidth;
                    imageLP.height = itemHeight;
                }
                RelativeLayout.LayoutParams backgroundLP = (RelativeLayout.LayoutParams) holder.coverLayout.getLayoutParams();
                if (backgroundLP != null) {
                    backgroundLP.width = itemWidth;
                    backgroundLP.height = itemHeight;
                }
                RelativeLayout.LayoutParams holderLP= (RelativeLayout.LayoutParams)holder.holderLayout.getLayoutParams();
                if(holderLP != null){
                    holderLP.width=RelativeLayout.LayoutParams.MATCH_PARENT;
                    holderLP.height = itemHeight;
                }
                // The image URL is loaded into picView with a background colour chosen by
                // VideoUtils from the row position.
                ImageLoader.displayImage(info.imageURL, holder.picView,VideoUtils.bgColorFor(position));
                holder.titleText.setText(info.title);

                // The holder is stored on every bind, so a recycled row always returns it from
                // getTag.
                v.setTag(holder); //代表该视图对象
            } else {
                if (v == null) {
                    // The placeholder is a plain empty View 50 dp tall, made once and then reused
                    // for the last row.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(HistoryAct.this, 50.0F));
                    v = new View(HistoryAct.this);
                    v.setLayoutParams(params);
                }
            }
            return v;
        }
    }

    /**
     * Caches a video row's child views so that recycled rows skip findViewById.
     */
    private final static class ViewHolder {
        public ImageView selectStatusView;
        public ImageView picView;
        public ImageView shareView;
        public FrameLayout coverLayout;
        public TextView playStatusText;
        public TextView playProgressText;
        public TextView titleText;
        public TextView watchPercentText;
        public TextView groupNameText;   //专辑、主题名称
        public RelativeLayout holderLayout;   //布局
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The VideoInfo comes from the tag set on the share icon in getView, so it is the
            // row's current item even after recycling.
            VideoInfo mInfo = (VideoInfo) v.getTag();

            // 页面统计
            HashMap<String, String> extendMap = new HashMap<String, String>();
            extendMap.put("svid", mInfo.vid);
            extendMap.put("page", analyticsPage);
            AnalyticsAgent.pageClick(HistoryAct.this, "sclick", "share_click", null, null, null, extendMap);

            // Binds the video and the page name to the share panel before showing it.
            shareView.bind(mInfo, analyticsPage);
            shareView.show();
        }
    };
}
