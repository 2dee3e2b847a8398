package com.renvomex.videostore.photoedit;

/**
 * One cell of the two-column dated photo grid: a date header, a photo, or an empty cell that
 * keeps the pairs of cells in step.
 */
public class PhotoItem {

	public static final int TYPE_DATE = 0;
	public static final int TYPE_PHOTO = 1;
	public static final int TYPE_BLANK = 2;
	public static final int TYPE_END = 3;

	public int type;
	public PhotoInfo photo;
	public String date;

	/** The date header of a group. */
	public PhotoItem(String date) {
		this.type = TYPE_DATE;
		this.date = date;
	}

	/** The empty cell beside a header or at the end of an odd group. */
	public PhotoItem() {
		this.type = TYPE_BLANK;
	}

	public PhotoItem(PhotoInfo photo) {
		this.type = TYPE_PHOTO;
		this.photo = photo;
	}

	/** The empty cell that ends an odd grid. */
	public PhotoItem(byte end) {
		this.type = TYPE_END;
	}
}
