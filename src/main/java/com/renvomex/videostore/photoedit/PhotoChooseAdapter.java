/*
 * Binds one square cell to each photo in the list it was given, and reuses cells the grid hands
 * back. Each cell loads the photo's file URL into its image, with a grey placeholder. It also
 * shows the slot the chooser set by setChooseUtil gives that file. The number box and text are
 * re-tagged on every bind, so a recycled cell always carries the tags of the file it now shows.
 */
package com.renvomex.videostore.photoedit;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.entity.ThePintuChooseUtil;

/**
 * The four-column picker of the collage maker: each picture with the slot number (1-4) it fills.
 * The number's views are tagged "textPrt"/"text" + file name so the screen can update them.
 */
public class PhotoChooseAdapter extends BaseAdapter {

	private final PhotoChooseActivity activity;
	/**
	 * Held by reference. The caller changes this list and must then call notifyDataSetChanged for
	 * the grid to follow.
	 */
	private final List<PhotoInfo> photos;
	/**
	 * Width and height in pixels of each cell. They are applied only when a cell is first
	 * inflated.
	 */
	private final int itemSize;
	/**
	 * May stay null. getView then treats every photo as unchosen and hides every number box.
	 */
	private ThePintuChooseUtil chooseUtil;

	public PhotoChooseAdapter(PhotoChooseActivity activity, List<PhotoInfo> photos, int itemSize) {
		this.activity = activity;
		this.photos = photos;
		this.itemSize = itemSize;
	}

	public void setChooseUtil(ThePintuChooseUtil chooseUtil) {
		// Nothing is redrawn here. Cells bound before this call keep their hidden number boxes
		// until the grid binds them again.
		this.chooseUtil = chooseUtil;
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
		// The id is the position, so ids shift whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_photo_choose, parent, false);
			// Only fresh cells get their size here; recycled ones keep the params they were given
			// then.
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
		}
		String fileName = photos.get(position).getFileName();
		ImageView image = (ImageView) convertView.findViewById(R.id.item_photo_choose_iv);
		View numberBox = convertView.findViewById(R.id.item_photo_choose_num_prt);
		TextView number = (TextView) convertView.findViewById(R.id.item_photo_choose_num);
		// A recycled cell may still carry another file's tags, so both tags are replaced on every
		// bind.
		numberBox.setTag("textPrt" + fileName);
		number.setTag("text" + fileName);
		int slot = chooseUtil == null ? ThePintuChooseUtil.OUT_POSITION : chooseUtil.fetchImgPosition(fileName);
		// OUT_POSITION means the file fills no slot.
		numberBox.setVisibility(slot == ThePintuChooseUtil.OUT_POSITION ? View.GONE : View.VISIBLE);
		// The text is set even when its box is hidden, so a box shown later never shows a stale
		// number.
		number.setText(String.valueOf(slot));
		ImageLoader.displayImage(PhotoEditUtil.getFileUrl(fileName), image, R.drawable.bg_color_hui);
		return convertView;
	}
}
