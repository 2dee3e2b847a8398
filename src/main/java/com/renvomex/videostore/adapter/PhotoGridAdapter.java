/*
 * Supplies a MultiColumnListView with the user's pictures. Each cell takes half the usable width,
 * and its height follows the picture's aspect ratio. The photo type decides both the image source
 * and the corner badge. setSelectMode shows or hides the delete overlay on every cell and triggers
 * a rebind. Horizontal margins depend on the column the list gives an item, so the adapter holds
 * the list view.
 */
package com.renvomex.videostore.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.util.GifFileUtil;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.waterfallflow.MultiColumnListView;

import java.util.List;

/** Two-column waterfall adapter for the user's pictures. */
@SuppressLint("UseSparseArrays")
public final class PhotoGridAdapter extends BaseAdapter {

	/**
	 * Each cell takes 10dp on its outer side and 5dp on its inner side. Across two cells that is
	 * 30dp, which matches the 30dp subtracted when the cell width is computed.
	 */
	private int outerMargin = CommonUtil.dpToPx(SokuApp.appContext, 10.0F); 
	private int innerMargin = CommonUtil.dpToPx(SokuApp.appContext, 5.0F); 
	private List<PhotoInfo> photoList;
    private LayoutInflater inflater = LayoutInflater.from(SokuApp.appContext);
    private MultiColumnListView listView;
    private int containerWidth;
    /**
     * Read on every bind to show or hide the delete overlay.
     */
    private boolean selectMode = false;
    
    public PhotoGridAdapter(List<PhotoInfo> photoList, int width, MultiColumnListView list) {
    	this.listView = list;
    	this.containerWidth = width;
    	this.photoList = photoList;
    }

    public void setSelectMode(boolean enabled) {
    	selectMode = enabled;
    	// Rebinding makes the visible cells pick up the new overlay state.
    	notifyDataSetChanged();
    }
    
    public boolean isSelectMode() {
    	return selectMode;
    }
    
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return photoList != null ? photoList.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, not the PhotoInfo. Callers must index photoList themselves.
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PhotoGridViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mypic_pic, null);
            holder = new PhotoGridViewHolder();
			holder.parentLayout = (RelativeLayout) convertView.findViewById(R.id.id_rl_parent);
            holder.imageView = (ImageView) convertView.findViewById(R.id.id_iv_img);
            holder.typeBadge = (ImageView) convertView.findViewById(R.id.id_iv_biao);
            holder.deleteLayer = (FrameLayout) convertView.findViewById(R.id.id_fl_delete);

            convertView.setTag(holder);
        } else {
        	holder = (PhotoGridViewHolder) convertView.getTag();
        }

        PhotoInfo info = photoList.get(position);
        // For example, a 1080px container at density 3 loses 90px to margins, so w = (1080 - 90) /
        // 2 = 495. The default height is then 9 * 495 / 16 = 278 with integer division.
        int w = (containerWidth - CommonUtil.dpToPx(SokuApp.appContext, 30.0F)) / 2;
        int h = 9 * w / 16;
        // Known dimensions replace the 16:9 default; for example, an 800x600 picture gives h = 495
        // * 600 / 800 = 371. Zero or negative sizes keep the default, which also avoids dividing
        // by zero.
        if (info.width > 0 && info.height > 0) {
        	h = w * info.height / info.width;
        }
        RelativeLayout.LayoutParams parentLayoutParams = (RelativeLayout.LayoutParams) holder.parentLayout.getLayoutParams();
        // Existing params are resized in place. A view without params keeps its layout defaults.
        if (parentLayoutParams != null) {
        	parentLayoutParams.width = w;
        	parentLayoutParams.height = h;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
        if (layoutParams != null) {
        	layoutParams.width = w;
        	layoutParams.height = h;
        }
    	// Types 1 and 3 load the first frame through GifFileUtil. Every other type loads the file
    	// URL from PhotoEditUtil.
    	if (info.getPhotoType() == 1 || info.getPhotoType() == 3) {
    		ImageLoader.displayImage(GifFileUtil.getFirstFrameUri(info.getFileName()), holder.imageView, VideoUtils.randomBgColor());
    	} else {
    		ImageLoader.displayImage(PhotoEditUtil.getFileUrl(info.getFileName()), holder.imageView, VideoUtils.randomBgColor());
    	}
    	// Types 1, 3 and 2 each show their own badge drawable. Any other type hides the badge, so
    	// recycled cells lose old badges.
    	if (info.getPhotoType() == 1) {
    		holder.typeBadge.setVisibility(View.VISIBLE);
    		holder.typeBadge.setImageResource(R.drawable.gif);
    	} else if (info.getPhotoType() == 3) {
    		holder.typeBadge.setVisibility(View.VISIBLE);
    		holder.typeBadge.setImageResource(R.drawable.shipin);
    	} else if (info.getPhotoType() == 2) {
    		holder.typeBadge.setVisibility(View.VISIBLE);
    		holder.typeBadge.setImageResource(R.drawable.pintu2);
    	} else {
    		holder.typeBadge.setVisibility(View.GONE);
    	}
    	// Every cell shows the overlay while select mode is on.
    	if (selectMode) {
    		holder.deleteLayer.setVisibility(View.VISIBLE);
    	} else {
    		holder.deleteLayer.setVisibility(View.GONE);
    	}
        // items in the first column get the wide margin on the left, the others on the right
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) convertView.findViewById(R.id.id_rl_parent)
                .getLayoutParams();
        // The header count is added because column indices count header rows too. With one header,
        // data position 0 is list index 1.
        if (listView.getColumnIndex(listView.getHeaderViewsCount() + position) == 0) {
        	layoutParams1.leftMargin = outerMargin;
        	layoutParams1.rightMargin = innerMargin;
        } else {
        	layoutParams1.leftMargin = innerMargin;
        	layoutParams1.rightMargin = outerMargin;
        }
        ((ViewGroup) convertView).updateViewLayout(convertView.findViewById(R.id.id_rl_parent), layoutParams1);
        return convertView;
	}

	/**
	 * Caches the cell's child views between recycles.
	 */
	final class PhotoGridViewHolder {
		private RelativeLayout parentLayout;
		private ImageView imageView;
		private ImageView typeBadge;
		private FrameLayout deleteLayer;
	}
}
