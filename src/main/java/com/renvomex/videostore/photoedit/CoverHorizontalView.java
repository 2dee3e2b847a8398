/*
 * Draws a row of video frame thumbnails with a draggable nine-patch selector and reports the frame
 * index under it. The host sets the listener before setItemCount, which calls it, and sets the
 * frames before layoutFrames and draw, which both read the list. layoutFrames derives the drag
 * limits and slot geometry from the frame count and the selector width. Moves clamp the selector
 * between minX and maxX and report getIndex for the clamped x.
 */
package com.renvomex.videostore.photoedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvomex.videostore.R;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;

import java.util.List;

@SuppressLint("NewApi")
public class CoverHorizontalView extends View {

	/**
	 * This value is in dp and converted with dpToPx; each frame slot is itemWidth + 1 dp wide, and
	 * frames are 35dp tall.
	 */
	public  int itemWidth = 35;// 35dp
	private int firstItemX;
	private int startX;
	private int endX;
	private int maxIndex;
	private int itemCount;
	private int top;
	/**
	 * minX and maxX are the selector centre positions for the first and last frame; layoutFrames
	 * sets them.
	 */
	private int minX;
	private int maxX;
	private int selectedOffset;
	private int selectorX;
	private int selectorWidth;// 选择器的宽度
	private Bitmap selectorBitmap;
	private NinePatch selectorPatch;
	private List<Bitmap> frames;

	private Context context;
	private CoverListener listener;

	public CoverHorizontalView(Context context) {
		super(context);
		init(context);
	}

	public CoverHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public CoverHorizontalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		//初始化  选择封面的 选择区域
		selectorBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.genghuanfengmian_xuanze);
		selectorPatch = new NinePatch(selectorBitmap,
				selectorBitmap.getNinePatchChunk(), null);
		selectorWidth = selectorBitmap.getWidth();
		selectedOffset = 0;
		maxIndex = 0;
	}

	public final int getSelectorWidth() {
		return selectorWidth;
	}

	public final void setFrames(List<Bitmap> frames) {
		// A null list is ignored, so the previous frames stay.
		if (null != frames) {
			this.frames = frames;
		}
	}

	/**
	 * The listener is called at once, so setOnCoverListener must come first.
	 */
	public final void setItemCount(int count) {
		itemCount = count;
		selectedOffset = 0;
		maxIndex = itemCount - 1;
		listener.onItemCountChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			DebugLog.logError("cover_debug", "ACTION_MOVE");
			DebugLog.logError("cover_debug", "minX=" + minX + "  maxX=" + maxX);
			// Inside minX..maxX the selector centres on the finger and the index is reported.
			// Outside that range it is clamped to the nearest end and that index is reported.
			if (event.getX() >= minX && event.getX() <= maxX) {
				// Inside the range the selector centres on the finger.
				selectorX = (int) event.getX() - selectorBitmap.getWidth() / 2;
				listener.onCoverSelected(getIndex(event.getX()));
				postInvalidate();
			} else if (event.getX() < minX) {
				selectorX = minX - selectorBitmap.getWidth() / 2;
				listener.onCoverSelected(getIndex(minX));
				postInvalidate();
			} else if (event.getX() > maxX) {
				selectorX = maxX - selectorBitmap.getWidth() / 2;
				listener.onCoverSelected(getIndex(maxX));
				postInvalidate();
			}
			break;
		}
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int startX = firstItemX;
		int top = this.top;
		for (int i = 0; i < frames.size(); i++) {
			canvas.save();
			// Slot i starts at firstItemX + i slot widths, plus a 1dp gap. Example: density 2 and
			// itemWidth 35 give 72px slots, so frame 1 spans firstItemX + 74 to firstItemX + 144.
			// Only the top-left itemWidth by 35 dp region of each bitmap is copied.
			Rect destRect = new Rect(CommonUtil.dpToPx(context,
					itemWidth + 1) * i + startX + CommonUtil.dpToPx(context,1.0f),
					top, CommonUtil.dpToPx(context,
							itemWidth + 1) * (i + 1) + startX, top + CommonUtil.dpToPx(context,35));
			Rect sourceRect = new Rect(0, 0, CommonUtil.dpToPx(context,
				itemWidth), CommonUtil.dpToPx(context, 35));
			canvas.drawBitmap(frames.get(i), sourceRect, destRect, null);
			canvas.restore();
		}
		// The selector extends 6px above and below the frame row.
		selectorPatch.draw(canvas, new Rect(selectorX, this.top - 6, selectorX
				+ selectorBitmap.getWidth(), this.top + CommonUtil.dpToPx(context, 35) + 6));
	}

	/**
	 * The frames must already be set, since their count fixes endX and maxX. The first frame is
	 * shifted right by a quarter of the selector width.
	 */
	public final void layoutFrames(int startX, int top) {
		firstItemX = startX + selectorWidth / 4;
		this.top = top;
		this.startX = startX;
		//帧的 总长度
		endX = startX + frames.size() * CommonUtil.dpToPx(context, itemWidth + 1);
		//定位index=0位 的 最小x
		minX = firstItemX + selectorWidth / 2;
		//定位index=max位 的 最大x
		maxX = firstItemX
				+ frames.size() * CommonUtil.dpToPx(context, itemWidth + 1)
				- selectorWidth / 2;
		//定位index=0位 的 selectorX
		selectorX = minX - selectorBitmap.getWidth() / 2;
	}

	/**
	 * Slots are the total length divided by itemCount, measured from startX rather than
	 * firstItemX. Example: 10 frames of 72px give 720 / 10 = 72, and x = startX + 150 gives index
	 * 2. Results are clamped to 0 through itemCount - 1, and an itemCount of 0 returns 0.
	 */
	private int getIndex(float x) {
		int index = 0;
		if (itemCount != 0) {
			//平均分配
			int itemPosi = (endX - startX) / itemCount;
			//index 指  序列中的 index
			index = (int) (x - startX) / itemPosi;
			if (index >= itemCount) {
				index = itemCount - 1;
			}
			if (index <= 0) {
				index = 0;
			}
		}
		return index;
	}

	public final void setOnCoverListener(CoverListener l) {
		this.listener = l;
	}

	public interface CoverListener {
		public void onCoverSelected(int index);

		public void onItemCountChanged();
	}
}
