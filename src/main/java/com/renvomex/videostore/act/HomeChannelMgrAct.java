/*
 * Lets the user choose which home channels are shown, and in what order, using two grids. The
 * upper grid lists the selected channels from DatabaseHelper.querySelectedChannels and can be
 * reordered by drag. The lower grid lists the unselected channels. Tapping a tile in either grid
 * appends its entity to the other adapter and removes the tile from the grid that was tapped.
 * Every tap or drag sets the shared changed flag, and finish then renumbers both lists, writes
 * them to the database and the order store, and posts a home-channel notification.
 */
package com.renvomex.videostore.act;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.DatabaseHelper;
import com.renvomex.videostore.entity.HomeChannelEntity;
import com.renvomex.videostore.utils.ChannelOrderUtils;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.TextTruncator;
import com.renvomex.videostore.view.DragGridView;
import com.youku.analytics.AnalyticsAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 首页频道管理Activity
 */
public class HomeChannelMgrAct extends BaseAct implements View.OnClickListener {

    DragGridView currentGrid;
    private DragGridView optionGrid;

    ChannelAdapter currentAdapter;
    OptionChannelAdapter optionAdapter;

    /**
     * Set by taps in either grid and by drag moves. It decides whether finish saves anything, and
     * it stops channelListener from reloading the option grid over unsaved edits. It is cleared
     * only after a save.
     */
    boolean changed = false;

    /******************生命周期相关方法*********************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_home_channel_mgr);
        this.findViewById(R.id.ib_back).setOnClickListener(this);

        currentGrid = (DragGridView) findViewById(R.id.gv_indicator_current);
        optionGrid = (DragGridView) findViewById(R.id.gv_indicator_option);
        // 当前频道
        currentAdapter = new ChannelAdapter(DatabaseHelper.querySelectedChannels());
        currentGrid.lockFirstItem();
        currentGrid.enableDrag();
        currentGrid.fitContentHeight();
        currentGrid.setAdapter(currentAdapter);
        currentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on a locked position are ignored, so that channel cannot be moved to the
                // option grid.
                if (currentGrid.isLocked(position)) {
                    return;
                }
                HomeChannelEntity entity = (HomeChannelEntity) currentAdapter.getItem(position);

                // The entity goes to the end of the option list before the tile leaves this grid.
                // The option grid is refreshed here because addChannel does not notify the adapter
                // itself.
                changed = true;
                optionAdapter.addChannel(entity);
                optionAdapter.notifyDataSetChanged();
                currentGrid.removeItem(position);

                // Records the removed channel id under the key dch for the channel-edit page.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("dch", String.valueOf(entity.mId));
                AnalyticsAgent.pageClick(HomeChannelMgrAct.this, "delchannel",
                        "view_top_channeledit", null, null, null, map);
            }
        });
        // 可选频道
        setupOptionGrid();
        EventCenter.getInstance().addListener("notification:option_home_channel", channelListener);
    }

    /**
     * Builds the lower grid with drag turned off and tv_empty shown when its list is empty. A tap
     * here moves the channel to the end of the current list.
     */
    private void setupOptionGrid() {
        // This also runs on the option notification while no edit is unsaved, so each call replaces
        // the option adapter with a fresh list from the database and leaves the current grid as it is.
        optionAdapter = new OptionChannelAdapter(DatabaseHelper.queryUnselectedChannels());
        optionGrid.fitContentHeight();
        optionGrid.setEmptyView(findViewById(R.id.tv_empty));
        optionGrid.disableDrag();
        optionGrid.setAdapter(optionAdapter);
        optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeChannelEntity entity = (HomeChannelEntity) optionAdapter.getItem(position);

                changed = true;
                currentAdapter.addChannel(entity);
                currentAdapter.notifyDataSetChanged();
                optionGrid.removeItem(position);

                HashMap<String, String> map = new HashMap<String, String>();
                // Logged under the key ach, the counterpart of the dch key used when a channel is
                // removed.
                map.put("ach", String.valueOf(entity.mId));
                AnalyticsAgent.pageClick(HomeChannelMgrAct.this, "addchannel",
                        "view_top_channeledit", null, null, null, map);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same listener instance that onCreate added, so notifications stop
        // reaching this screen.
        EventCenter.getInstance().removeListener("notification:option_home_channel", channelListener);
        super.onDestroy();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back: // 返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Nothing is written when no tap or drag happened, so opening and leaving the screen keeps
        // the stored order.
        if (changed) {
            // 保存频道修改
            List<HomeChannelEntity> currentChannels = currentAdapter.getChannels();
            List<HomeChannelEntity> optionChannels = optionAdapter.getChannels();

            // The entry at index 0 is left out of what is saved. The list must hold at least one
            // entry here, or remove throws IndexOutOfBoundsException.
            currentChannels.remove(0);

            // Example: current [A,B,C] and option [D,E]. After index 0 is removed, B and C get
            // sequences 0 and 1 and are marked selected. D and E then get sequences 0 and 1, are
            // marked unselected and are appended, giving [B,C,D,E]. Sequences therefore restart at
            // 0 for the unselected group.
            for (int i = 0; i < currentChannels.size(); i++) {
                HomeChannelEntity entity = currentChannels.get(i);
                entity.mSequence = i;
                entity.mSelected = true;
            }

            for (int i = 0; i < optionChannels.size(); i++) {
                HomeChannelEntity entity = optionChannels.get(i);
                entity.mSequence = i;
                entity.mSelected = false;
                currentChannels.add(entity);
            }

            // save channel
            ChannelOrderUtils.saveOrder(optionChannels);
            DatabaseHelper.saveChannels(currentChannels);
            ChannelOrderUtils.saveOrder(currentChannels);

            // Tells listeners that the home channel set changed. The null argument carries no
            // payload.
            EventCenter.getInstance().post("notification:home_channel", null);

            // Reset so that a second call to finish does not save again.
            changed = false;
        }
        super.finish();
        this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /******************内部类********************/

    private static final class ChannelViewHolder {
        public ImageView icon;
        public TextView label;
    }

    /**
     * 频道适配器
     */
    class ChannelAdapter extends BaseAdapter implements DragGridView.DragAdapter {

        private List<HomeChannelEntity> channels;
        /**
         * The position drawn invisible, set by the drag grid through setHiddenPosition. A value of
         * -1 hides no tile.
         */
        private int selectedPosition = -1;

        public ChannelAdapter(List<HomeChannelEntity> channels) {
            super();
            this.channels = channels;
        }

        public final List<HomeChannelEntity> getChannels() {
            return this.channels;
        }

        public final void addChannel(HomeChannelEntity entity) {
            this.channels.add(entity);
        }

        @Override
        public int getCount() {
            return this.channels.size();
        }

        @Override
        public Object getItem(int position) {
            return this.channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, so they change whenever tiles move.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_home_channel, null);
                holder = new ChannelViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.label = (TextView) convertView.findViewById(R.id.tv_name);
            } else {
                // Recycled views carry their holder in the tag set below, so findViewById runs
                // only for newly inflated views.
                holder = (ChannelViewHolder) convertView.getTag();
            }
            this.bindView(holder, position);

            // Visibility is set on every bind, so a recycled view does not stay hidden once the
            // hidden position moves elsewhere.
            convertView.setVisibility(position == selectedPosition ? View.INVISIBLE : View.VISIBLE);
            convertView.setTag(holder);
            return convertView;
        }

        protected final void bindView(ChannelViewHolder holder, int position) {
            HomeChannelEntity entity = (HomeChannelEntity) this.getItem(position);

            // A channel with id 0 uses a bundled drawable and grey text instead of loading
            // mImageUrl.
            if (entity.mId == 0) { // id为0的频道使用本地图标
                holder.label.setTextColor(Color.parseColor("#ff999999"));
                holder.icon.setImageResource(R.drawable.find_head_jingxuan);
            } else {
                holder.label.setTextColor(Color.BLACK);
                ImageLoader.displayImage(entity.mImageUrl, holder.icon);
            }

            // Names are shortened by TextTruncator with a limit of 4.
            holder.label.setText(TextTruncator.truncate(entity.mName, 4));
        }

        @Override
        public final void moveChannel(int startPosition, int endPosition) {
            changed = true;
            HomeChannelEntity entity = this.getChannels().get(startPosition);
            if (startPosition < endPosition) {// 向右移动
                for (int i = startPosition; i < endPosition; i++) {
                    Collections.swap(this.getChannels(), i, i + 1);
                }
            } else if (startPosition > endPosition) {// 向左移动
                for (int i = startPosition; i > endPosition; i--) {
                    Collections.swap(this.getChannels(), i, i - 1);
                }
            }
            this.getChannels().set(endPosition, entity);
        }

        @Override
        public final void setHiddenPosition(int position) {
            // Refreshes every tile so the new hidden position takes effect.
            this.selectedPosition = position;
            this.notifyDataSetChanged();
        }

        @Override
        public final void removeChannel(int position) {
            // Unlike addChannel, this notifies the adapter itself.
            this.channels.remove(position);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Keeps ChannelAdapter's list handling and differs only in how views are bound.
     */
    final class OptionChannelAdapter extends ChannelAdapter {
        public OptionChannelAdapter(List<HomeChannelEntity> view) {
            super(view);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ChannelViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_home_channel, null);
                holder = new ChannelViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.label = (TextView) convertView.findViewById(R.id.tv_name);
            } else {
                holder = (ChannelViewHolder) convertView.getTag();
            }
            this.bindView(holder, position);

            convertView.setTag(holder);
            return convertView;
        }
    }

    /**
     * Rebuilds the lower grid from the database when the option-channel notification arrives. It
     * is skipped while an edit is unsaved, so pending tile moves are not replaced.
     */
    private EventCenter.NotificationListener channelListener = new EventCenter.NotificationListener() {
        @Override
        public void onNotification(Object data) {
            if (!changed) {
                setupOptionGrid();
            }
        }
    };
}
