/*
 * Draws a row of thumbnail bitmaps with a translucent mask outside a selected range and a
 * stretchable nine-patch frame around that range, and lets the user drag either end or touch
 * inside it. Callers supply the bitmaps, the item layout, the segment count and the listener, then
 * call setOrigin, which derives the pixel bounds and the minimum window width from the strip size
 * and segment count. Touch moves update leftX and rightX, convert them to segment indices through
 * indexAt and report both to the listener. draw reads the same fields and first animates the frame
 * open from the screen centre to the strip ends.
 */
package com.renvomex.videostore.photoedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvomex.videostore.R;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;

import java.util.List;

@SuppressLint("NewApi")
public class GifVideoHorizontalView extends View {
    public GifVideoHorizontalView(Context context) {
        super(context);
        init(context);
    }

    public GifVideoHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GifVideoHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private Context context;

    /**
     * Thumbnail width in dp; every slot is converted with dpToPx(itemWidth + 1), so one extra dp
     * separates neighbours.
     */
    public int itemWidth = 62;

    /**
     * Top-left of the thumbnail strip in view pixels, set by setOrigin; startX sits a quarter
     * handle width right of the x passed there.
     */
    private int startX;
    private int startY;
    /**
     * baseX is the unshifted x from setOrigin and totalWidth is baseX plus the strip width, so
     * totalWidth - baseX is the strip width used for segment sizing.
     */
    private int baseX;
    private int totalWidth;

    private List<Bitmap> bitmaps;

    /**
     * Number of index positions; setOrigin divides by it, so it must be non-zero before that call.
     */
    private int segmentCount;

    /**
     * Pixel amounts added directly to the thumbnail rectangles, not converted from dp.
     */
    public int firstOffset;

    public int lastOffset;

    private Paint fillPaint, maskPaint;

    private Bitmap leftHandleBitmap;
    private NinePatch leftHandlePatch;
    private Bitmap rightHandleBitmap;
    private NinePatch rightHandlePatch;
    /**
     * Taken from the left handle bitmap and used for both sides.
     */
    private int handleWidth;

    /**
     * minX and maxX bound where the frame edges may go; top and bottom are the strip's vertical
     * extent, used for the touch box and the masks.
     */
    private int minX;
    private int maxX;
    private int top;
    private int bottom;
    /**
     * Current frame edges in pixels; they start at the screen centre so draw can animate them
     * outward.
     */
    private int leftX;
    private int rightX;
    private boolean moved;
    /**
     * Set on ACTION_DOWN by which zone was touched and cleared by a second pointer, pointer up, up
     * or cancel.
     */
    private boolean draggingLeft;
    private boolean draggingRight;
    private boolean draggingRange;

    /**
     * Minimum distance kept between the edges: five segments plus one handle width, recomputed by
     * setOrigin and indexAt.
     */
    private int selectionWidth;
    private int screenWidth;

    /**
     * Picks rightHandlePatch when true; it is true for five or fewer segments or when the window
     * is no wider than selectionWidth.
     */
    private boolean compact;

    /**
     * Pixels each edge moves outward per frame during the opening animation.
     */
    private int animStep = 10;

    /**
     * Set once both edges reach minX and maxX and never cleared, so the opening animation runs
     * once per instance.
     */
    private boolean settled;

    private int leftIndex, rightIndex;

    private void init(Context context) {
        this.context = context;

        screenWidth = CommonUtil.getScreenWidth(this.context);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(5);
        fillPaint.setStyle(Paint.Style.FILL);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStrokeWidth(5);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(getResources().getColor(R.color.photo_translucent));

        // Both frames are built with their bitmaps' nine-patch chunks so draw can stretch them to
        // any span between leftX and rightX.
        leftHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jindu_tuozhuai);
        leftHandlePatch = new NinePatch(leftHandleBitmap, leftHandleBitmap.getNinePatchChunk(), null);
        rightHandleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jindu_tuozhuai2);
        rightHandlePatch = new NinePatch(rightHandleBitmap, rightHandleBitmap.getNinePatchChunk(), null);

        handleWidth = leftHandleBitmap.getWidth();

        leftX = screenWidth / 2;
        rightX = screenWidth / 2;
        leftIndex = 0;
        rightIndex = 0;
    }

    public final int getHandleWidth() {
        return handleWidth;
    }

    /**
     * A null list is ignored and the previous one kept; a list must be set before setOrigin and
     * the first draw, which both read bitmaps.size().
     */
    public final void setBitmaps(List<Bitmap> bitmaps) {
        if (bitmaps != null) {
            this.bitmaps = bitmaps;
        }
    }

    public final void setItemLayout(int itemWidth, int fristOffset, int lastOffset) {
        this.itemWidth = itemWidth;
        this.firstOffset = fristOffset;
        this.lastOffset = lastOffset;
    }

    /**
     * Resets the selection to the full range, for example count 5 gives indices 0 to 4 and compact
     * true. The listener is called without a null check, so setListener must come first; pixel
     * positions are reported as 0.
     */
    public final void setSegmentCount(int count) {
        this.segmentCount = count;
        if (count <= 5) {
            this.compact = true;
        } else {
            this.compact = false;
        }
        leftIndex = 0;
        rightIndex = count - 1;

        listener.onRangeChanged(leftIndex, rightIndex, 0, 0);
    }

    // Maps an x coordinate to a segment index and refreshes the minimum selection width.
    private int indexAt(float x) {
        int index = 0;
        if (segmentCount != 0) {
            // w is one segment's pixel width. With a 630 px strip and 10 segments w = 63; with
            // handleWidth 20 selectionWidth becomes 335, and x = baseX + 350 gives 350 / 63 = 5.
            // The cast binds to x - baseX only, and a negative result is clamped to 0.
            int w = (totalWidth - baseX) / segmentCount;
            selectionWidth = 5 * w + handleWidth;
            index = (int) (x - baseX) / w;
            if (index >= segmentCount)
                index = segmentCount - 1;
            if (index <= 0)
                index = 0;
        }
        return index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int pointerIndex = event.getAction();
        // Masking the action lets the pointer-down and pointer-up cases match regardless of
        // pointer index bits.
        switch (pointerIndex & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                // The touch box reaches one handle width past each bound and 10 dp above and below
                // the strip.
                if (event.getX() >= minX - handleWidth && event.getX() <= maxX + handleWidth
                        && event.getY() >= top - CommonUtil.dpToPx(context, 10) && event.getY() <= bottom + CommonUtil.dpToPx(context, 10)) {
                    // When the edges are closer than selectionWidth the left and right zones
                    // overlap, so both flags can be set and both branches of the move handling
                    // run.
                    if (event.getX() >= leftX - handleWidth && event.getX() <= leftX + selectionWidth / 2) {
                        draggingLeft = true;
                    }
                    if (event.getX() >= rightX - selectionWidth / 2 && event.getX() <= rightX + handleWidth) {
                        draggingRight = true;
                    }
                    if (event.getX() > leftX + selectionWidth / 2 && event.getX() < rightX - selectionWidth / 2) {
                        draggingRange = true;
                    }
                }
                break;

            // A second finger stops every drag until the next ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_DOWN:
                draggingLeft = false;
                draggingRight = false;
                draggingRange = false;
                break;

            case MotionEvent.ACTION_MOVE:
                moved = true;
                // A finger at or past the left bound pins the dragged edge: the left edge to minX,
                // the right edge one minimum window from minX.
                if (event.getX() <= minX) {
                    if (draggingLeft) {
                        leftX = minX;
                        leftIndex = indexAt(leftX + handleWidth / 2);
                        listener.onRangeChanged(leftIndex, rightIndex, leftX + handleWidth / 2 - CommonUtil.dpToPx(context, 2),
                                rightX - handleWidth / 2);
                        listener.onIndexSelected(leftIndex);
                    }
                    if (draggingRight) {
                        rightX = minX + selectionWidth;
                        rightIndex = indexAt(rightX);
                        listener.onRangeChanged(leftIndex, rightIndex, leftX + handleWidth / 2 - CommonUtil.dpToPx(context, 2),
                                rightX - handleWidth / 2);
                        listener.onIndexSelected(rightIndex);
                    }
                    if (rightX - leftX > selectionWidth) {
                        compact = false;
                    } else {
                        compact = true;
                    }
                }
                // Mirror of the case above for the right bound.
                if (event.getX() >= maxX) {
                    if (draggingLeft) {
                        leftX = maxX - selectionWidth;
                        leftIndex = indexAt(leftX);
                        listener.onRangeChanged(leftIndex, rightIndex, leftX + handleWidth / 2 - CommonUtil.dpToPx(context, 2),
                                rightX - handleWidth / 2);
                        listener.onIndexSelected(leftIndex);
                    }
                    if (draggingRight) {
                        rightX = maxX;
                        rightIndex = indexAt(rightX - handleWidth / 2);
                        listener.onRangeChanged(leftIndex, rightIndex, leftX + handleWidth / 2 - CommonUtil.dpToPx(context, 2),
                                rightX - handleWidth / 2);
                        listener.onIndexSelected(rightIndex);
                    }
                    if (rightX - leftX > selectionWidth) {
                        compact = false;
                    } else {
                        compact = true;
                    }
                }
                // Free tracking runs only while the window is at least selectionWidth wide and the
                // finger is strictly inside the bounds.
                if (rightX - leftX >= selectionWidth && event.getX() > minX && event.getX() < maxX) {
                    if (draggingLeft) {
                        // Dragging the left edge clears the saved left position, which is only
                        // recorded when the right edge pushes the left one.
                        pendingLeft = 0;
                        pendingLeftSaved = false;
                        // The left edge follows the finger while it stays a minimum window away
                        // from the right edge.
                        if (event.getX() < rightX - selectionWidth) {
                            leftX = (int) event.getX();
                            // A positive pendingRight means an earlier push moved the right edge;
                            // it returns to pendingRight if it has not passed it, otherwise it
                            // snaps to leftX + selectionWidth.
                            if (pendingRight > 0) {
                                if (leftX < pendingRight) {
                                    if (rightX <= pendingRight) {
                                        rightX = pendingRight;
                                    } else {
                                        rightX = (int) leftX + selectionWidth;
                                    }
                                } else {
                                    rightX = (int) leftX + selectionWidth;
                                }
                            }
                            if (rightX - leftX > selectionWidth) {
                                compact = false;
                            }
                            leftIndex = indexAt(leftX);
                            // rightX only changes in the branch above, so rightIndex is recomputed
                            // only then.
                            if (pendingRight > 0) rightIndex = indexAt(rightX - handleWidth / 2);
                            listener.onRangeChanged(leftIndex, rightIndex, leftX + handleWidth / 2 - CommonUtil.dpToPx(context, 2),
                                    rightX - handleWidth / 2);
                            listener.onIndexSelected(leftIndex);
                        } else {
                            // The finger is pushing into the right edge: its position is saved
                            // once per push, then the window moves as a block of selectionWidth,
                            // stopping at maxX. With selectionWidth 335, leftX 100 and rightX 600,
                            // a finger at 300 saves 600 and gives leftX 300, rightX 635.
                            if (!pendingRightSaved) {
                                pendingRightSaved = true;
                                pendingRight = rightX;
                            }
                            if (event.getX() < maxX - selectionWidth) {
                                leftX = (int) event.getX();
                                rightX = leftX + selectionWidth;
                            } else {
                                rightX = maxX;
                                leftX = maxX - selectionWidth;
                            }
                            compact = true;
                            leftIndex = indexAt(leftX);
                            rightIndex = indexAt(rightX - handleWidth / 2);
                            listener.onRangeChanged(leftIndex, rightIndex, leftX + handleWidth / 2 - CommonUtil.dpToPx(context, 2),
                                    rightX - handleWidth / 2);
                            listener.onIndexSelected(leftIndex);
                        }
                    }
                    if (draggingRight) {
                        // Mirror of the left-edge handling with the roles of the two edges and
                        // saved positions swapped.
                        pendingRight = 0;
                        pendingRightSaved = false;
                        if (event.getX() > leftX + selectionWidth) {
                            rightX = (int) event.getX();
                            if (pendingLeft > 0) {
                                if (rightX > pendingLeft) {
                                    if (leftX >= pendingLeft) {
                                        leftX = pendingLeft;
                                    } else {
                                        leftX = rightX - selectionWidth;
                                    }
                                } else {
                                    leftX = rightX - selectionWidth;
                                }
                            }
                            if (rightX - leftX > selectionWidth) {
                                compact = false;
                            }
                            rightIndex = indexAt(rightX - handleWidth / 2);
                            if (pendingLeft > 0) leftIndex = indexAt(leftX + handleWidth / 2);
                            listener.onRangeChanged(leftIndex, rightIndex, leftX + handleWidth / 2 - CommonUtil.dpToPx(context, 2),
                                    rightX - handleWidth / 2);
                            listener.onIndexSelected(rightIndex);
                        } else {
                            // The finger is pushing into the left edge: its position is saved
                            // once, then the window moves as a block, stopping at minX.
                            if (!pendingLeftSaved) {
                                pendingLeftSaved = true;
                                pendingLeft = leftX;
                            }
                            if (event.getX() > minX + selectionWidth) {
                                rightX = (int) event.getX();
                                leftX = rightX - selectionWidth;
                            } else {
                                leftX = minX;
                                rightX = minX + selectionWidth;
                            }
                            compact = true;
                            leftIndex = indexAt(leftX + handleWidth / 2);
                            rightIndex = indexAt(rightX);
                            listener.onRangeChanged(leftIndex, rightIndex, leftX + handleWidth / 2 - CommonUtil.dpToPx(context, 2),
                                    rightX - handleWidth / 2);
                            listener.onIndexSelected(rightIndex);
                        }
                    }
                    // A touch that began inside the range only reports the index under the finger;
                    // neither edge moves.
                    if (event.getX() > leftX + selectionWidth / 2 && event.getX() < rightX - selectionWidth / 2) {
                        if (draggingRange) {
                            listener.onIndexSelected(indexAt(event.getX()));
                        }
                    }
                }
                // Redraws after every move, whether or not an edge changed.
                postInvalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
                draggingLeft = false;
                draggingRight = false;
                draggingRange = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                draggingLeft = false;
                draggingRight = false;
                draggingRange = false;
                break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int beginX = startX;
        int beginY = startY;

        // These locals shadow the top and bottom fields, so the mask code below uses this.top and
        // this.bottom.
        int left = 0, top = 0, right = 0, bottom = 0;

        for (int i = 0; i < bitmaps.size(); i++) {
            canvas.save();
            // The last thumbnail takes lastOffset for its right edges; the others take
            // firstOffset.
            if (i == bitmaps.size() - 1) {

                left = beginX + i * CommonUtil.dpToPx(context, itemWidth + 1) + firstOffset + CommonUtil.dpToPx(context, 1);
                top = beginY;
                right = beginX + (i + 1) * CommonUtil.dpToPx(context, itemWidth + 1) + lastOffset;
                bottom = top + CommonUtil.dpToPx(context, 35);

                Rect dstRect = new Rect(left, top, right, bottom);

                left = 0;
                top = 0;
                right = 0 + CommonUtil.dpToPx(context, itemWidth) + lastOffset;
                bottom = CommonUtil.dpToPx(context, 35);

                Rect srcRect = new Rect(left, top, right, bottom);

                canvas.drawBitmap(bitmaps.get(i), srcRect, dstRect, null);

                canvas.restore();
            } else {
                // Each destination starts 1 dp into its slot. With itemWidth 62, density 2, startX
                // 10 and firstOffset 0, item 1 spans 138 to 262, and the source crop is 124 px
                // wide, so it is drawn unscaled.
                left = beginX + i * CommonUtil.dpToPx(context, itemWidth + 1) + firstOffset + CommonUtil.dpToPx(context, 1);
                top = beginY;
                right = beginX + (i + 1) * CommonUtil.dpToPx(context, itemWidth + 1) + firstOffset;
                bottom = top + CommonUtil.dpToPx(context, 35);

                Rect dstRect = new Rect(left, top, right, bottom);

                left = 0;
                top = 0;
                right = 0 + CommonUtil.dpToPx(context, itemWidth) + firstOffset;
                bottom = CommonUtil.dpToPx(context, 35);

                Rect srcRect = new Rect(left, top, right, bottom);

                canvas.drawBitmap(bitmaps.get(i), srcRect, dstRect, null);

                canvas.restore();

            }
        }

        // Translucent masks cover the strip left of leftX and right of rightX.
        Rect leftMaskRect = new Rect(startX, this.top, leftX, this.bottom);
        Rect rightMaskRect = new Rect(rightX, this.top, startX + bitmaps.size() * CommonUtil.dpToPx(context, itemWidth + 1), this.bottom);
        canvas.drawRect(leftMaskRect, maskPaint);
        canvas.drawRect(rightMaskRect, maskPaint);

        // Both branches run the same opening animation and differ only in which nine-patch is
        // drawn.
        if (!compact) {
            // Each frame moves the edges animStep pixels toward minX and maxX, clamping at them,
            // and invalidate requests the next frame until both are reached.
            if (!settled && maxX > minX) {
                leftX = Math.max(leftX, minX);
                rightX = Math.min(rightX, maxX);
                if (leftX > minX) {
                    leftX -= animStep;
                    if (leftX < minX) {
                        leftX = minX;
                    }
                }
                if (rightX < maxX) {
                    rightX += animStep;
                    if (rightX > maxX) {
                        rightX = maxX;
                    }
                }
                if (leftX == minX && rightX == maxX) {
                    settled = true;
                } else {
                    invalidate();
                }
            }
            // The frame spans the selection and extends 6 px above and below the 35 dp strip.
            Rect leftHandleRect = new Rect(leftX, startY - 6, rightX, startY + 6 + CommonUtil.dpToPx(context, 35));
            leftHandlePatch.draw(canvas, leftHandleRect);
        } else {
            if (!settled && maxX > minX) {
                leftX = Math.max(leftX, minX);
                rightX = Math.min(rightX, maxX);
                if (leftX > minX) {
                    leftX -= animStep;
                    if (leftX < minX) {
                        leftX = minX;
                    }
                }
                if (rightX < maxX) {
                    rightX += animStep;
                    if (rightX > maxX) {
                        rightX = maxX;
                    }
                }
                if (leftX == minX && rightX == maxX) {
                    settled = true;
                } else {
                    invalidate();
                }
            }
            Rect rightHandleRect = new Rect(leftX, startY - 6, rightX, startY + 6 + CommonUtil.dpToPx(context, 35));
            rightHandlePatch.draw(canvas, rightHandleRect);
        }

    }

    /**
     * Needs the bitmaps and a non-zero segment count set first, since it reads bitmaps.size() and
     * divides by segmentCount. minX and maxX let the edges reach half a handle width past the
     * strip ends, pulled in by 3 dp each.
     */
    public final void setOrigin(int x, int y) {
        this.startX = x + handleWidth / 4;
        this.startY = y;

        DebugLog.logError("dingding", "startX==" + startX + "  startY==" + startY);
        this.baseX = x;
        totalWidth = x + bitmaps.size() * CommonUtil.dpToPx(context, itemWidth + 1);
        minX = startX - handleWidth / 2 + CommonUtil.dpToPx(context, 3);
        maxX = startX + bitmaps.size() * CommonUtil.dpToPx(context, itemWidth + 1) + handleWidth / 2 - CommonUtil.dpToPx(context, 3);
        top = this.startY;
        bottom = this.startY + CommonUtil.dpToPx(context, 35);
        selectionWidth = (totalWidth - baseX) / segmentCount * 5 + handleWidth;
        postInvalidate();

    }

    /**
     * Positions of the opposite edge saved when a drag pushed it, with flags so each push saves
     * once; dragging that edge itself clears them.
     */
    private int pendingLeft, pendingRight;
    private boolean pendingLeftSaved, pendingRightSaved;

    private OnRangeChangeListener listener;

    public final void setListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * onIndexSelected gets the index under the moving edge or the finger; onRangeChanged gets both
     * indices and pixel positions offset by half a handle width from the edges.
     */
    public interface OnRangeChangeListener {
        void onIndexSelected(int index);

        void onRangeChanged(int start, int end, float startX, float endX);
    }

}
