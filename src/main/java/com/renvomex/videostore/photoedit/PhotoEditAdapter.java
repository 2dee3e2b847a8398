package com.renvomex.videostore.photoedit;

import java.io.File;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;

/**
 * The two-column dated grid of my edited photos: date headers, photos (with a delete mark in edit
 * mode) and empty cells.
 */
public class PhotoEditAdapter extends BaseAdapter {

	private final PhotoShowActivity activity;
	private final List<PhotoItem> items;
	private final int cellSize;
	private boolean editMode;
	private boolean limitReached;

	public PhotoEditAdapter(PhotoShowActivity activity, List<PhotoItem> items) {
		this.activity = activity;
		this.items = items;
		this.cellSize = activity.getResources().getDisplayMetrics().widthPixels / 2;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	/** Set when four unpublished photos are kept, the most there may be: the headers say so. */
	public void setLimitReached(boolean limitReached) {
		this.limitReached = limitReached;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public PhotoItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_photo_show_grid, parent, false);
		}
		PhotoItem item = items.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.item_photo_show_gridview_iv);
		TextView date = (TextView) convertView.findViewById(R.id.item_photo_show_date);
		View delete = convertView.findViewById(R.id.item_photo_show_delete);
		date.setVisibility(item.type == PhotoItem.TYPE_DATE ? View.VISIBLE : View.GONE);
		image.setVisibility(item.type == PhotoItem.TYPE_PHOTO ? View.VISIBLE : View.GONE);
		delete.setVisibility(item.type == PhotoItem.TYPE_PHOTO && editMode ? View.VISIBLE : View.GONE);
		if (item.type == PhotoItem.TYPE_DATE) {
			date.setText(limitReached ? item.date + "  " + activity.getString(R.string.photo_limit_reached) : item.date);
		} else if (item.type == PhotoItem.TYPE_PHOTO) {
			image.getLayoutParams().height = cellSize;
			ImageLoader.displayImage(photoUrl(item.photo), image, R.drawable.bg_color_hui);
		}
		return convertView;
	}

	/** A picture is its file; a GIF or clip shows its first frame in the GIF cache. */
	private static String photoUrl(PhotoInfo photo) {
		if (photo.getPhotoType() == 1 || photo.getPhotoType() == 3) {
			return "file://" + PhotoEditUtil.gifCacheDir + photo.getFileName() + File.separator
					+ photo.getGifShowImage();
		}
		return PhotoEditUtil.getFileUrl(photo.getFileName());
	}
}
