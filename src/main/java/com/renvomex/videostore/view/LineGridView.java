/*
 * Draws divider lines over a grid after its cells are drawn. It puts a short vertical line on the
 * right of each first-column cell, a bottom line under most cells, and lines through the empty
 * slots of an unfilled last row. The column count is worked out once, from the first child's
 * width, on the first draw that has children.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renvomex.videostore.R;
import com.renvomex.videostore.service.util.CommonUtil;

/**
 * 带分割线的gridview
 */
public class LineGridView extends SokuGridView {

    /**
     * Kept for the dp-to-pixel conversions of the 15 dp insets.
     */
    private Context context;
    private int columnCount;
    private int childCount;
    private View firstChild;
    private Paint paint;

    /**
     * Each constructor turns on the inherited expandHeight flag.
     */
    public LineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.expandHeight = true;
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.expandHeight = true;
    }

    public LineGridView(Context context) {
        super(context);
        this.context = context;
        this.expandHeight = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (null == firstChild) {
            // Example: a 1080 px wide grid whose first cell is 360 px gives 3 columns. The value
            // is cached together with firstChild and not recomputed later.
            if (getChildCount() > 0) {
                firstChild = getChildAt(0);
                columnCount = getWidth() / firstChild.getWidth();
            } else {
                return;
            }
        }
        childCount = getChildCount();
        if (null == paint) {
            paint = new Paint();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getContext().getResources().getColor(R.color.search_gridview_line));
        for (int i = 0; i < childCount; i++) {
            View cellView = getChildAt(i);
            // The vertical line is drawn only at the right edge of the first cell in each row,
            // inset 15 dp at top and bottom.
            if (i % columnCount == 0) {
                canvas.drawLine(cellView.getRight(), cellView.getTop() + CommonUtil.dpToPx(context, 15.0F), cellView.getRight(),
                        cellView.getBottom() - CommonUtil.dpToPx(context, 15.0F), paint);
            }
            // Every child except the last two gets a line one pixel above its bottom edge.
            if (i < childCount - 2) {
                canvas.drawLine(cellView.getLeft(), cellView.getBottom() - 1, cellView.getRight(), cellView.getBottom() - 1, paint);
            }
        }

        // 剩余的格子画空白的
        if (childCount % columnCount != 0) {
            for (int i = 0; i < columnCount - childCount % columnCount; i++) {
                View cellView = getChildAt(childCount - 1);
                canvas.drawLine(cellView.getRight() + cellView.getWidth() * i,
                        cellView.getTop() + CommonUtil.dpToPx(context, 15.0F),
                        cellView.getRight() + cellView.getWidth() * i,
                        cellView.getBottom() - CommonUtil.dpToPx(context, 15.0F), paint);
                canvas.drawLine(cellView.getLeft() + cellView.getWidth() * i,
                        cellView.getBottom() - 1, cellView.getRight() + cellView.getWidth() * (i + 1),
                        cellView.getBottom() - 1, paint);
            }
        }

    }

}
