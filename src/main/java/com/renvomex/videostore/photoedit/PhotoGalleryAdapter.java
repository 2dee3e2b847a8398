/*
 * Binds one cell to each shared photo and reuses the cells the grid hands back. Each cell loads
 * the photo's server URL, with a grey placeholder until the picture arrives. The list is held by
 * reference, so whoever fills it must notify the adapter afterwards.
 */
package com.renvomex.videostore.photoedit;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;

/**
 * The photo wall under my photos: the pictures everyone shared, blank cells until they arrive.
 */
public class PhotoGalleryAdapter extends BaseAdapter {

	private final PhotoShowActivity activity;
	private final List<PhotoInfo> photos;

	public PhotoGalleryAdapter(PhotoShowActivity activity, List<PhotoInfo> photos) {
		this.activity = activity;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public PhotoInfo getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_photo_gallery, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_photo_gallery_iv);
		// A recycled cell's image is replaced by the placeholder at once, so an old picture does
		// not linger.
		ImageLoader.displayImage(photos.get(position).getServerUrl(), image, R.drawable.bg_color_hui);
		return convertView;
	}
}
