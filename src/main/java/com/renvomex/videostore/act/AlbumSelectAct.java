package com.renvomex.videostore.act;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.toolbox.e;
import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.entity.CollectionEntity;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.ui.CircularImage;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.ChannelOrderUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.view.SokuGridView;
import com.youku.analytics.AnalyticsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumSelectAct extends BaseAct implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    public static List<CollectionEntity> selectedEntities;

    private Button confirmButton;
    private SokuGridView gridView;

    private AlbumAdapter adapter;

    private static final class SelectableEntity {
        public CollectionEntity entity;
        public boolean selected;
    }

    private final class AlbumAdapter extends ArrayAdapter<SelectableEntity> {

        public AlbumAdapter(Context context, List<SelectableEntity> objects) {
            super(context, R.layout.item_album_select, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AlbumViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_album_select, null);
                holder = new AlbumViewHolder();
                holder.avatarView = (CircularImage) convertView.findViewById(R.id.iv_avatar);
                holder.selectLayer = (FrameLayout) convertView.findViewById(R.id.layout_avatar_layer);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            } else {
                holder = (AlbumViewHolder) convertView.getTag();
            }

            SelectableEntity entity = getItem(position);
            holder.nameView.setText(entity.entity.mName);
            ImageLoader.loadImage(entity.entity.mImageUrl, holder.avatarView);
            if (entity.selected) {
                holder.selectLayer.setVisibility(View.VISIBLE);
            } else {
                holder.selectLayer.setVisibility(View.GONE);
            }

            // The holder must stay attached as the tag. Recycled views read it back above, and
            // onItemClick reads it from the clicked view.
            convertView.setTag(holder);
            return convertView;
        }
    }

    private static final class AlbumViewHolder {
        public CircularImage avatarView;
        public FrameLayout selectLayer;
        public TextView nameView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // selectedEntities must be filled before this screen starts. If it is null or empty, the
        // screen goes straight to HomeActivity without showing anything.
        if (selectedEntities == null || selectedEntities.size() == 0) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
            return;
        }

        // Screens up to 480 px wide show 6 albums, wider ones show 9. If the list is shorter,
        // every entry is shown.
        int showSize = 6;
        if (getResources().getDisplayMetrics().widthPixels > 480) {
            showSize = 9;
        }
        List<SelectableEntity> entities = new ArrayList<SelectableEntity>(8);
        int count = 0;
        for (CollectionEntity entity : selectedEntities) {
            SelectableEntity selectableEntity = new SelectableEntity();
            selectableEntity.entity = entity;
            selectableEntity.selected = false;
            entities.add(selectableEntity);
            if (++count == showSize) {
                break;
            }
        }

        // The whole selectedEntities list is passed here, including entries beyond showSize that
        // the grid never shows.
        ChannelOrderUtils.update(selectedEntities);

        setContentView(R.layout.act_album_select);

        confirmButton = (Button) findViewById(R.id.btn_submit);
        confirmButton.setOnClickListener(this);

        adapter = new AlbumAdapter(this, entities);
        gridView = (SokuGridView) findViewById(R.id.gv_album);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        AnalyticsAgent.trackCustomEvent(this, "optionshow", "start_option", null, null);
    }

    /**
     * Back is swallowed, so the only way out is the confirm button, which always opens HomeActivity.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                Map<String, String> properties = new HashMap<String, String>(2);
                // The button label is the only record of whether anything is selected. onItemClick
                // sets "完成" when at least one item is selected and "跳过" otherwise.
                if ("完成".equals(confirmButton.getText())) {
                    // Ids are comma-terminated, and ids of non-topic types get a "p" prefix. For a
                    // topic 12 and another item 34 this gives "12,p34," with the trailing comma
                    // kept.
                    StringBuilder followIds = new StringBuilder();
                    int count = adapter.getCount();
                    for (int i = 0; i < count; i++) {
                        SelectableEntity entity = adapter.getItem(i);
                        if (entity.selected) {
                            if (entity.entity.mType == VideoType.VideoTypeMode.主题.getValue()) {
                                followIds.append(entity.entity.mId);
                            } else {
                                followIds.append("p").append(entity.entity.mId);
                            }
                            followIds.append(",");

                            final CollectionEntity collectionEntity = entity.entity;
                            CollectionDao.addCollection(collectionEntity.mId, collectionEntity.mType,
                                    collectionEntity.mName, collectionEntity.mImageUrl, true, false,
                                    collectionEntity.mSiteId, collectionEntity.mSiteUrl,
                                    collectionEntity.mIsOver, collectionEntity.mSummary);
                            // The follow request outlives this activity, which finishes right
                            // after. Its listener is a static nested class holding only the
                            // entity, so no reference to the activity is kept.
                            e request = new e(SokuApi.myLoveAddUrl(entity.entity.mId,
                                    entity.entity.mType), new FollowResponseListener(collectionEntity), null, (byte) 0);
                            RequestManager.getInstance().add(request);
                        }
                    }
                    // "bn" is 1 when the user confirmed with a selection and 0 when they skipped.
                    // "fid" is sent only on confirm.
                    properties.put("bn", "1");
                    properties.put("fid", followIds.toString());
                } else {
                    properties.put("bn", "0");
                }

                AnalyticsAgent.pageClick(this, "follow", "start_option", null, null, null, properties);

                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The overlay is toggled directly on the clicked cell instead of redrawing the whole grid.
        AlbumViewHolder holder = (AlbumViewHolder) view.getTag();

        SelectableEntity entity = adapter.getItem(position);
        entity.selected = !entity.selected;
        if (entity.selected) {
            holder.selectLayer.setVisibility(View.VISIBLE);
        } else {
            holder.selectLayer.setVisibility(View.GONE);
        }

        // This scans all items after each toggle, so the button switches back to the skip state
        // once the last selection is cleared.
        boolean anySelected = false;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getItem(i).selected) {
                anySelected = true;
                break;
            }
        }
        if (anySelected) {
            confirmButton.setTextColor(Color.parseColor("#ffffffff"));
            confirmButton.setBackgroundResource(R.drawable.btn_big_green_selector);
            confirmButton.setText("完成");
        } else {
            confirmButton.setTextColor(Color.parseColor("#ff0ed2af"));
            confirmButton.setBackgroundResource(R.drawable.btn_big_white);
            confirmButton.setText("跳过");
        }

    }

    private static final class FollowResponseListener implements Response.Listener {
        private CollectionEntity entity;

        public FollowResponseListener(CollectionEntity entity) {
            this.entity = entity;
        }

        @Override
        public final void onResponse(Object response) {
            JSONObject jsonObj = (JSONObject) response;
            if (jsonObj.containsKey("code") && jsonObj.containsKey("data")
                    && jsonObj.getIntValue("code") == 1) {
                JSONObject dataJson = jsonObj.getJSONObject("data");
                CollectionDao.updateSetting(entity.mId, entity.mType, true,
                        dataJson.getIntValue("showDownLoad") == 1,
                        dataJson.getIntValue("wifiButton") == 1);
            }
        }
    }
}
