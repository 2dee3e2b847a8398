/*
 * Bottom strip for fullscreen playback that lists the user's saved photos, GIFs and clips from
 * PhotoEditHelper in a horizontal list. If the list is empty, an empty-state layout is shown
 * instead. showPhotos loads the list and builds a PhotoAdapter over it. refresh reuses that list
 * when it is non-empty and otherwise loads it again. Item clicks and the close button go to the
 * FullScreenPlayOverlay set through setPluginCallback, so that callback must be set before the
 * user can click. The go button opens MyPicStorageAct.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.MyPicStorageAct;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.VideoProductionUtils;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.widget.HorizontalListView;

import java.util.List;

/**
 * 全屏播放时下方显示，一排图片，最后一张是列表按钮，图片前面有个关闭按钮
 *
 */
public class PluginFullScreenBottomPhotoView extends LinearLayout implements View.OnClickListener {

    private HorizontalListView gallery;
    /**
     * Assigned only in showPhotos, so refresh and the go-button click must not run before
     * showPhotos.
     */
    List<PhotoInfo> photos;
    private PhotoAdapter adapter;
    private LinearLayout emptyLayout;
    FullScreenPlayOverlay callback = null;
    private TextView gifText;
    private TextView clipText;
    private RelativeLayout goButton;
    private ImageView closeButton;

    public PluginFullScreenBottomPhotoView(Context context) {
        super(context);
        initViews();
    }

    public PluginFullScreenBottomPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.plugin_fullscreen_bottom_photo_view, this, true);
        gallery = (HorizontalListView) inflate.findViewById(R.id.hlv_plugin_bottom_view);
        closeButton = (ImageView) inflate.findViewById(R.id.iv_plugin_bottom_close);
        goButton = (RelativeLayout) inflate.findViewById(R.id.rl_plugin_bottom_go);
        clipText = (TextView) inflate.findViewById(R.id.tv_clip);
        emptyLayout = (LinearLayout) inflate.findViewById(R.id.ll_no_photo);
        gifText = (TextView) inflate.findViewById(R.id.tv_gif);

        // Picks one of two drawables for the GIF label depending on
        // VideoProductionUtils.isReady().
        if (VideoProductionUtils.isReady()) {
            Drawable gifeffect;
            Resources res = getResources();
            gifeffect = res.getDrawable(R.drawable.tuku_wutu1);
            gifText.setCompoundDrawablesWithIntrinsicBounds(null, gifeffect, null, null);
        } else {
            Drawable gifeffect;
            Resources res = getResources();
            gifeffect = res.getDrawable(R.drawable.tuku_wutu1_1);
            gifText.setCompoundDrawablesWithIntrinsicBounds(null, gifeffect, null, null);
        }

        closeButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                com.umeng.analytics.b.a(getContext(), "bigwindow_myclips_details");
                // The position indexes the same photos list that the adapter was built from, so
                // the callback receives a matching list and index.
                callback.showPhotoList(photos, position);
            }
        });
    }

    /**
     * A non-empty list is only redrawn from the existing list object. Items added elsewhere appear
     * only if that same list was changed. An empty list is queried again through showPhotos.
     */
    public void refresh() {
        if (photos.size() > 0) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else {
            showPhotos();
        }
    }

    public void setPluginCallback(FullScreenPlayOverlay fullScreenPlayCallback) {
        this.callback = fullScreenPlayCallback;
    }

    /**
     * Each call makes the strip visible, loads the photos again and builds a new adapter. When the
     * list is empty, the go button is set to INVISIBLE rather than GONE, so it still keeps its
     * space in the layout.
     */
    public void showPhotos() {
        setVisibility(VISIBLE);
        photos = PhotoEditHelper.getAllPhotos();
        if (photos.isEmpty()) {
            gallery.setVisibility(GONE);
            emptyLayout.setVisibility(VISIBLE);
            goButton.setVisibility(INVISIBLE);
        } else {
            gallery.setVisibility(VISIBLE);
            emptyLayout.setVisibility(GONE);
            goButton.setVisibility(VISIBLE);
            adapter = new PhotoAdapter(getContext(), photos);
            gallery.setAdapter(adapter);
        }
    }

    public void hide() {
        if (isShown())
            setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The close button hands control back to the overlay's playback state. The go button
        // refuses to open the storage screen when there is nothing saved.
        switch (v.getId()) {
            case R.id.iv_plugin_bottom_close:
                callback.resetToPlayback();
                break;
            case R.id.rl_plugin_bottom_go:
                com.umeng.analytics.b.a(getContext(), "bigwindow_myclips_mine");
                // Returns before hiding, so the strip stays on screen together with the toast.
                if (photos.isEmpty()) {
                    callback.getActivity().showToast("没有剪辑和图片哟");
                    return;
                }
                // Hides the strip before starting MyPicStorageAct with the view's context.
                setVisibility(View.GONE);
                Intent intent = new Intent(getContext(), MyPicStorageAct.class);
                getContext().startActivity(intent);
                break;
        }
    }

    final class PhotoAdapter extends ArrayAdapter<PhotoInfo> {
        private LayoutInflater inflater;

        public PhotoAdapter(Context context, List<PhotoInfo> infos) {
            super(context, R.layout.item_plugin_bottom, infos);
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses a view holder stored in the row's tag. Recycled rows skip inflation and
            // findViewById.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_plugin_bottom, parent, false);
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_plugin_bottom);
                holder.badge = (ImageView) convertView.findViewById(R.id.iv_plugin_bottom_biao);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PhotoInfo info = getItem(position);

            // The thumbnail is fixed at 58 dp high with a 16:9 width. For example, if 58 dp
            // converts to 116 px, the width is 116 × 16 / 9 = 206 after integer division.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.thumbnail.getLayoutParams();
            lp.height = CommonUtil.dpToPx(getContext(), 58);
            lp.width = lp.height * 16 / 9;
            holder.thumbnail.setLayoutParams(lp);
            // Type 1 (GIF) and type 3 (video) show the first frame from GifFileUtil with their own
            // badge. Every other type loads the file URL from PhotoEditUtil.
            if (info.getPhotoType() == 1) {//gif
                ImageLoader.displayImage(GifFileUtil.getFirstFrameUri(info.getFileName()), holder.thumbnail,
                        VideoUtils.bgColorFor(position));
                holder.badge.setVisibility(VISIBLE);
                holder.badge.setImageResource(R.drawable.tuku_gif);
            } else if (info.getPhotoType() == 3) {//video
                ImageLoader.displayImage(GifFileUtil.getFirstFrameUri(info.getFileName()), holder.thumbnail,
                        VideoUtils.bgColorFor(position));
                holder.badge.setVisibility(VISIBLE);
                holder.badge.setImageResource(R.drawable.shipin);

            } else {
                //如果是拼图
                if (info.getPhotoType() == 2) {
                    holder.badge.setVisibility(VISIBLE);
                    holder.badge.setImageResource(R.drawable.tuku_pintu);
                } else
                    holder.badge.setVisibility(GONE);
                ImageLoader.displayImage(PhotoEditUtil.getFileUrl(info.getFileName()),
                        holder.thumbnail, VideoUtils.bgColorFor(position));
            }


            return convertView;

        }

        /**
         * Holds the two image views of a row so that getView can reuse them.
         */
        private final class ViewHolder {
            private ImageView thumbnail;
            private ImageView badge;
        }
    }
}
