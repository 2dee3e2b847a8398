/*
 * Draws a horizontal strip of video-frame thumbnails with a draggable highlighted selection over
 * it, and reports the selected frame range to an OnRangeChangeListener. Setup has an order:
 * setListener must come before setFrames, which fires a first full-range callback, and
 * setThumbnails and setFrames must both come before setLayout, which needs both list sizes to
 * compute the pixel bounds and the minimum selection width. onTouchEvent moves selectLeft and
 * selectRight in pixels, maps them to frame indexes through indexAt and calls the listener. draw
 * paints the thumbnails, translucent masks outside the selection and a nine-patch frame around it.
 * On the first draws the selection grows outward from the screen's horizontal midpoint until it
 * spans the whole strip.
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

import java.util.List;

/**
 * 裁剪视频自定义View
 *
 */
@SuppressLint("NewApi")
public class GifHorizontalView extends View {
    // itemWidth决定了渲染时视频桢的宽度
    public int itemWidth = 35;
    /**
     * Pixels each edge of the selection moves per draw pass during the opening expansion; with the
     * edges starting at 540 on a 1080 px screen and minBound at 30, the left edge needs (540 - 30)
     * / 10 = 51 passes.
     */
    private int animationStep = 10;
    // 高亮区域的左坐标
    private int selectLeft;

    // 高亮区域的右坐标
    private int selectRight;
    /**
     * Bitmaps drawn one per cell of itemWidth + 1 dp; their count sets the strip's pixel width in
     * setLayout and draw, and setThumbnails ignores null so the previous list stays in use.
     */
    private List<Bitmap> thumbnails;
    /**
     * Only the size of this list is used: it divides the strip width into per-frame slots for
     * indexAt and decides compact in setFrames.
     */
    private List<Bitmap> frames;
    private Paint handlePaint;
    private Paint maskPaint;
    private Context context;
    /**
     * Set on ACTION_DOWN by the grab zone the touch lands in and cleared on any up or on a second
     * pointer; ACTION_MOVE acts only on the flags that are set.
     */
    private boolean draggingLeft;
    private boolean draggingRight;
    private boolean draggingMiddle;
    private int screenWidth;

    /**
     * Vertical extent of the thumbnail row, originY to originY plus 35 dp, set in setLayout; used
     * for the masks and, widened by 10 dp each way, for the touch-down hit test.
     */
    private int top;
    private int bottom;
    private OnRangeChangeListener listener;
    /**
     * Frame drawn around the selection: yellow when compact is false, red when it is true.
     */
    private NinePatch yellowPatch;
    private NinePatch redPatch;

    /**
     * startX plus the full strip width, so contentWidth - startX is the strip width that indexAt
     * and setLayout divide among the frames.
     */
    private int contentWidth;
    // 整个控件的起始x坐标
    private int startX = 0;
    private int originY;

    /**
     * Chooses the red frame in draw when true; setFrames sets it for five frames or fewer, and
     * drags set it when the selection is pushed to or pinned at selectionWidth and clear it when
     * it grows wider.
     */
    private boolean compact;
    private Bitmap yellowBitmap;
    private Bitmap redBitmap;
    /**
     * Set by draw once both edges have reached minBound and maxBound; nothing in this class clears
     * it, so from then on draw stops moving the edges.
     */
    private boolean animationFinished;

    // 高亮控件的宽度
    private int handleWidth;
    // 选定区域的最小宽度
    private int selectionWidth;
    /**
     * startX shifted right by a quarter of handleWidth in setLayout; the thumbnails and the left
     * mask start here.
     */
    private int originX;

    // 拖动右边时记录的左边界坐标，0时表示不限制
    private int lockedLeft;
    /**
     * Lets only the first push in a right-handle drag record lockedLeft; cleared, with lockedLeft,
     * as soon as the left handle is dragged.
     */
    private boolean leftLocked;
    // 拖动左边时记录的右边界坐标，0时表示不限制
    private int lockedRight;
    /**
     * Lets only the first push in a left-handle drag record lockedRight; cleared, with
     * lockedRight, as soon as the right handle is dragged.
     */
    private boolean rightLocked;
    /**
     * Pixel limits for the selection edges, computed in setLayout from the thumbnail row's ends.
     */
    private int minBound;
    private int maxBound;
    /**
     * Frame indexes last reported to the listener; setFrames resets them to the full range.
     */
    private int leftIndex;
    private int rightIndex;

    // 是否显示进度指示线
    private boolean showProgress;
    private int progress;
    // 标记是否有拖动过
    private boolean hasMoved;

    public GifHorizontalView(Context context) {
        super(context);
        init(context);
    }

    public GifHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GifHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Prepares the two fill paints, decodes both nine-patch frames and takes handleWidth from the
     * yellow bitmap's width; both edges start at the screen's horizontal midpoint so the first
     * draws expand the selection outward.
     */
    private void init(Context context) {
        this.context = context;
        this.screenWidth = CommonUtil.getScreenWidth(this.context);
        this.handlePaint = new Paint();
        this.handlePaint.setAntiAlias(true);
        this.handlePaint.setStrokeWidth(5f);
        this.handlePaint.setStyle(Paint.Style.FILL);

        this.maskPaint = new Paint();
        this.maskPaint.setAntiAlias(true);
        this.maskPaint.setStrokeWidth(5f);
        this.maskPaint.setStyle(Paint.Style.FILL);
        this.maskPaint.setColor(this.getResources().getColor(R.color.photo_translucent));

        this.yellowBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.gif_horizontal_selected_yellow);
        // The bitmap's nine-patch chunk lets the frame stretch to any selection width while its
        // borders keep their size.
        this.yellowPatch = new NinePatch(this.yellowBitmap, this.yellowBitmap.getNinePatchChunk(),
                null);

        this.redBitmap = BitmapFactory
                .decodeResource(this.getResources(), R.drawable.gif_horizontal_selected_red);
        this.redPatch = new NinePatch(this.redBitmap, this.redBitmap.getNinePatchChunk(), null);

        this.handleWidth = this.yellowBitmap.getWidth();
        this.selectLeft = this.screenWidth / 2;
        this.selectRight = this.screenWidth / 2;
        this.leftIndex = 0;
        this.rightIndex = 0;
    }

    public final int getHandleWidth() {
        return this.handleWidth;
    }

    public final void setThumbnails(List<Bitmap> thumbnails) {
        if (thumbnails != null) {
            this.thumbnails = thumbnails;
        }
    }

    /**
     * Resets the indexes to the whole range and reports them at once with zero pixel positions, so
     * setListener must already have been called; five frames or fewer start compact, drawn with
     * the red frame.
     */
    public final void setFrames(List<Bitmap> frames) {
        this.frames = frames;
        if (this.frames.size() <= 5) {
            this.compact = true;
        } else {
            this.compact = false;
        }

        this.leftIndex = 0;
        this.rightIndex = this.frames.size() - 1;
        this.listener.onRangeChanged(this.leftIndex, this.rightIndex, 0, 0);
    }

    public final void setHasMoved(boolean hasMoved) {
        this.hasMoved = hasMoved;
    }

    public final void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Stores the value and requests a redraw only while showProgress is on; postInvalidate allows
     * the call from a thread other than the UI thread.
     */
    public final void setProgress(int progress) {
        this.progress = progress;

        if (this.showProgress) {
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The action is masked so secondary pointers arrive as ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP; a second finger cancels every drag.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                this.draggingLeft = false;
                this.draggingRight = false;
                this.draggingMiddle = false;
                break;
            case MotionEvent.ACTION_DOWN:
                // Touches count only inside the strip widened by one handle width on each side and
                // 10 dp above and below. Example: selectLeft 100, selectRight 400, selectionWidth
                // 200 and handleWidth 20 give a left zone of 80..200, a right zone of 300..420 and
                // a middle zone strictly between 200 and 300; a selection narrower than
                // selectionWidth makes the left and right zones overlap, so one touch can set both
                // flags.
                if (ev.getX() >= (this.minBound - this.handleWidth)
                        && ev.getX() <= (this.maxBound + this.handleWidth)
                        && ev.getY() >= this.top - CommonUtil.dpToPx(this.context, 10)
                        && ev.getY() <= this.bottom + CommonUtil.dpToPx(this.context, 10)) {
                    if (ev.getX() >= (this.selectLeft - this.handleWidth)
                            && ev.getX() <= (this.selectLeft + this.selectionWidth / 2)) {
                        this.draggingLeft = true;
                    }

                    if (ev.getX() >= (this.selectRight - this.selectionWidth / 2)
                            && ev.getX() <= (this.selectRight + this.handleWidth)) {
                        this.draggingRight = true;
                    }

                    if (ev.getX() > (this.selectLeft + this.selectionWidth / 2)
                            && ev.getX() < (this.selectRight - this.selectionWidth / 2)) {
                        this.draggingMiddle = true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.draggingLeft = false;
                this.draggingRight = false;
                this.draggingMiddle = false;
                break;
            case MotionEvent.ACTION_UP:
                this.draggingLeft = false;
                this.draggingRight = false;
                this.draggingMiddle = false;
                break;
            // Every move marks hasMoved and redraws. Three position cases follow: at or past
            // minBound, at or past maxBound, and strictly between them, the last handled only
            // while the selection is at least selectionWidth wide.
            case MotionEvent.ACTION_MOVE:
                this.hasMoved = true;
                // Past the left limit a left drag pins the left edge to minBound, while a right
                // drag collapses the selection to its minimum width flush against minBound.
                if (ev.getX() <= this.minBound) {
                    if (this.draggingLeft) {
                        this.selectLeft = this.minBound;
                        // Here the left index is sampled half a handle inside the edge; every
                        // report passes pixel edges moved half a handle inward, the left one a
                        // further 2 dp.
                        this.leftIndex = this.indexAt(this.selectLeft + this.handleWidth / 2);
                        this.listener.onRangeChanged(this.leftIndex, this.rightIndex,
                                this.selectLeft + this.handleWidth / 2
                                        - CommonUtil.dpToPx(this.context, 2),
                                this.selectRight - this.handleWidth / 2);
                        this.listener.onHandleMoved(false, this.leftIndex, 0);
                    }

                    if (this.draggingRight) {
                        this.selectRight = this.minBound + this.selectionWidth;
                        this.selectLeft = this.minBound;
                        this.leftIndex = this.indexAt(this.selectLeft + this.handleWidth / 2);
                        this.rightIndex = this.indexAt(this.selectRight);
                        this.listener.onRangeChanged(this.leftIndex, this.rightIndex,
                                this.selectLeft + this.handleWidth / 2
                                        - CommonUtil.dpToPx(this.context, 2),
                                this.selectRight - this.handleWidth / 2);
                        this.listener.onHandleMoved(false, this.rightIndex, 0);
                    }
                    // compact is recomputed from the width: at or below selectionWidth means the
                    // red frame.
                    if (this.selectRight - this.selectLeft > this.selectionWidth) {
                        this.compact = false;
                    } else {
                        this.compact = true;
                    }
                }

                // Mirror of the left-limit case: a right drag pins the right edge to maxBound,
                // while a left drag shoves a minimum-width selection flush against maxBound.
                if (ev.getX() >= this.maxBound) {
                    if (this.draggingLeft) {
                        this.selectLeft = this.maxBound - this.selectionWidth;
                        this.selectRight = this.maxBound;
                        this.rightIndex = this.indexAt(this.selectRight - this.handleWidth / 2);
                        this.leftIndex = this.indexAt(this.selectLeft);
                        this.listener.onRangeChanged(this.leftIndex, this.rightIndex,
                                this.selectLeft + this.handleWidth / 2
                                        - CommonUtil.dpToPx(this.context, 2),
                                this.selectRight - this.handleWidth / 2);
                        this.listener.onHandleMoved(false, this.leftIndex, 0);
                    }

                    if (this.draggingRight) {
                        this.selectRight = this.maxBound;
                        this.rightIndex = this.indexAt(this.selectRight - this.handleWidth / 2);
                        this.listener.onRangeChanged(this.leftIndex, this.rightIndex,
                                this.selectLeft + this.handleWidth / 2
                                        - CommonUtil.dpToPx(this.context, 2),
                                this.selectRight - this.handleWidth / 2);
                        this.listener.onHandleMoved(false, this.rightIndex, 0);
                    }
                    if (this.selectRight - this.selectLeft > this.selectionWidth) {
                        this.compact = false;
                    } else {
                        this.compact = true;
                    }
                }

                if (this.selectRight - this.selectLeft >= this.selectionWidth
                        && ev.getX() > this.minBound && ev.getX() < this.maxBound) {
                    if (this.draggingLeft) {
                        this.lockedLeft = 0;
                        this.leftLocked = false;
                        // Ordinary left drag: the edge follows the finger while at least
                        // selectionWidth remains. If an earlier push recorded lockedRight, the
                        // right edge shrinks back with the left handle, selectionWidth away, until
                        // it is back at lockedRight. Example: width 200, lockedRight 500,
                        // selectRight 650; a finger at 400 gives selectRight 600, at 250 it gives
                        // 450, and the next move restores 500.
                        if (ev.getX() < this.selectRight - this.selectionWidth) {
                            this.selectLeft = (int) ev.getX();
                            if (this.lockedRight > 0) {
                                if (this.selectLeft < this.lockedRight) {
                                    if (this.selectRight <= this.lockedRight) {
                                        this.selectRight = this.lockedRight;
                                    } else {
                                        this.selectRight = this.selectLeft + this.selectionWidth;
                                    }
                                } else {
                                    this.selectRight = this.selectLeft + this.selectionWidth;
                                }
                            }
                            // A selection wider than the minimum switches back to the yellow
                            // frame.
                            if (this.selectRight - this.selectLeft > this.selectionWidth) {
                                this.compact = false;
                            }
                            this.leftIndex = this.indexAt(this.selectLeft);
                            this.listener.onRangeChanged(this.leftIndex, this.rightIndex,
                                    this.selectLeft + this.handleWidth / 2
                                            - CommonUtil.dpToPx(this.context, 2),
                                    this.selectRight - this.handleWidth / 2);
                            this.listener.onHandleMoved(false, this.leftIndex, 0);

                        } else {
                            // The left handle has reached the minimum width: the first push
                            // records the right edge in lockedRight, then the whole minimum-width
                            // selection slides with the finger, stopping flush at maxBound.
                            if (!this.rightLocked) {
                                this.rightLocked = true;
                                this.lockedRight = this.selectRight;
                            }
                            if (ev.getX() < this.maxBound - this.selectionWidth) {
                                this.selectLeft = (int) ev.getX();
                                this.selectRight = this.selectLeft + this.selectionWidth;
                            } else {
                                this.selectLeft = this.maxBound - this.selectionWidth;
                                this.selectRight = this.maxBound;
                            }
                            this.compact = true;
                            this.leftIndex = this.indexAt(this.selectLeft);
                            this.rightIndex = this.indexAt(this.selectRight - this.handleWidth / 2);
                            this.listener.onRangeChanged(this.leftIndex, this.rightIndex,
                                    this.selectLeft + this.handleWidth / 2
                                            - CommonUtil.dpToPx(this.context, 2),
                                    this.selectRight - this.handleWidth / 2);
                            this.listener.onHandleMoved(false, this.leftIndex, 0);
                        }
                    }

                    if (this.draggingRight) {
                        // Mirror of the left-handle logic: a right drag forgets any left-handle
                        // push, and lockedLeft lets a left edge pushed by this handle follow it
                        // back to where it was.
                        this.lockedRight = 0;
                        this.rightLocked = false;
                        if (ev.getX() > this.selectLeft + this.selectionWidth) {
                            this.selectRight = (int) ev.getX();
                            if (this.lockedLeft > 0) {
                                if (this.selectRight > this.lockedLeft) {
                                    if (this.selectLeft >= this.lockedLeft) {
                                        this.selectLeft = this.lockedLeft;
                                    } else {
                                        this.selectLeft = this.selectRight - this.selectionWidth;
                                    }
                                } else {
                                    this.selectLeft = this.selectRight - this.selectionWidth;
                                }
                            }
                            if (this.selectRight - this.selectLeft > this.selectionWidth) {
                                this.compact = false;
                            }
                            this.rightIndex = this.indexAt(this.selectRight - this.handleWidth / 2);
                            this.listener.onRangeChanged(this.leftIndex, this.rightIndex,
                                    this.selectLeft + this.handleWidth / 2
                                            - CommonUtil.dpToPx(this.context, 2),
                                    this.selectRight - this.handleWidth / 2);
                            this.listener.onHandleMoved(false, this.rightIndex, 0);

                        } else {
                            // Pushing the left edge: record it once in lockedLeft, then slide the
                            // minimum-width selection with the finger, stopping flush at minBound.
                            if (!this.leftLocked) {
                                this.leftLocked = true;
                                this.lockedLeft = this.selectLeft;
                            }
                            if (ev.getX() > this.minBound + this.selectionWidth) {
                                this.selectRight = (int) ev.getX();
                                this.selectLeft = this.selectRight - this.selectionWidth;
                            } else {
                                this.selectLeft = this.minBound;
                                this.selectRight = this.minBound + this.selectionWidth;
                            }
                            this.compact = true;
                            this.leftIndex = this.indexAt(this.selectLeft + this.handleWidth / 2);
                            this.rightIndex = this.indexAt(this.selectRight);
                            this.listener.onRangeChanged(this.leftIndex, this.rightIndex,
                                    this.selectLeft + this.handleWidth / 2
                                            - CommonUtil.dpToPx(this.context, 2),
                                    this.selectRight - this.handleWidth / 2);
                            this.listener.onHandleMoved(false, this.rightIndex, 0);
                        }
                    }

                    // A middle drag leaves the selection unchanged and reports the finger's frame
                    // index and x position, flagged by true.
                    if (ev.getX() > this.selectLeft + this.selectionWidth / 2
                            && ev.getX() < this.selectRight - this.selectionWidth / 2) {
                        if (this.draggingMiddle) {
                            this.listener.onHandleMoved(true, this.indexAt(ev.getX()), ev.getX());
                        }
                    }

                }

                this.postInvalidate();
                break;
            default:
                break;
        }
        // Consuming every event keeps the rest of each gesture coming to this view.
        return true;
    }

    /**
     * Paints in order thumbnails, masks, then the selection frame, so the frame lies on top.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        int startx = this.originX;
        int starty = this.originY;

        for (int i = 0; i < this.thumbnails.size(); i++) {
            canvas.save();

            // The rect named src is the canvas cell and dst selects the top-left itemWidth by 35
            // dp of the bitmap, since drawBitmap takes the source region first. Taking 36 dp as 72
            // px and 1 dp as 2 px, cell 1 spans 74..144 past originX, leaving a gap before each
            // cell.
            Rect src = new Rect(
                    startx + i * CommonUtil.dpToPx(this.context, this.itemWidth + 1)
                            + CommonUtil.dpToPx(this.context, 1),
                    starty,
                    startx + (i + 1) * CommonUtil.dpToPx(this.context, this.itemWidth + 1),
                    CommonUtil.dpToPx(this.context, 35) + starty);

            Rect dst = new Rect(0, 0, CommonUtil.dpToPx(this.context, this.itemWidth),
                    CommonUtil.dpToPx(this.context, 35));
            canvas.drawBitmap(this.thumbnails.get(i), dst, src, null);
            canvas.restore();
        }

        // 颜色半透明的区域
        Rect leftBlendRect = new Rect(this.originX, this.top, this.selectLeft, this.bottom);
        // The right mask runs to the end of the thumbnail row, computed like the cells in the loop
        // above.
        Rect rightBlendRect = new Rect(this.selectRight, this.top,
                this.originX + this.thumbnails.size() * CommonUtil.dpToPx(this.context,
                        this.itemWidth + 1),
                this.bottom);
        canvas.drawRect(leftBlendRect, this.maskPaint);
        canvas.drawRect(rightBlendRect, this.maskPaint);

        // While the opening expansion runs, each pass moves both edges outward by animationStep,
        // clamps them to the bounds and schedules another pass; the two branches differ only in
        // the frame colour.
        if (!this.compact) {
            if (!this.animationFinished) {
                if (this.selectLeft > this.minBound) {
                    this.selectLeft = this.selectLeft = this.selectLeft - this.animationStep;
                    if (this.selectLeft < this.minBound) {
                        this.selectLeft = this.minBound;
                    }
                }

                if (this.selectRight < this.maxBound) {
                    this.selectRight = this.selectRight + this.animationStep;
                    if (this.selectRight > this.maxBound) {
                        this.selectRight = this.maxBound;
                    }
                }

                if (this.selectLeft == this.minBound && this.selectRight == this.maxBound) {
                    this.animationFinished = true;
                } else {
                    this.invalidate();
                }
            }
            // The frame spans selectLeft..selectRight and reaches 6 px above and below the
            // thumbnail row.
            Rect handleRect = new Rect(this.selectLeft, this.originY - 6, this.selectRight,
                    this.originY + CommonUtil.dpToPx(this.context, 35) + 6);
            this.yellowPatch.draw(canvas, handleRect);
        } else {
            if (!this.animationFinished) {
                if (this.selectLeft > this.minBound) {
                    this.selectLeft = this.selectLeft = this.selectLeft - this.animationStep;
                    if (this.selectLeft < this.minBound) {
                        this.selectLeft = this.minBound;
                    }
                }

                if (this.selectRight < this.maxBound) {
                    this.selectRight = this.selectRight + this.animationStep;
                    if (this.selectRight > this.maxBound) {
                        this.selectRight = this.maxBound;
                    }
                }

                if (this.selectLeft == this.minBound && this.selectRight == this.maxBound) {
                    this.animationFinished = true;
                } else {
                    this.invalidate();
                }
            }
            Rect handleRect = new Rect(this.selectLeft, this.originY - 6, this.selectRight,
                    this.originY + CommonUtil.dpToPx(this.context, 35) + 6);
            this.redPatch.draw(canvas, handleRect);
        }

    }

    /**
     * Maps an x position to a frame index by dividing the strip width evenly among the frames,
     * clamped to 0..size - 1; a null or empty frame list yields 0. It also refreshes
     * selectionWidth to five slots plus a handle. Example: strip width 720, 20 frames and startX
     * 20 give 36 px slots, so x = 100 lands on (100 - 20) / 36 = 2.
     */
    private int indexAt(float xLoc) {
        if (this.frames != null && this.frames.size() != 0) {
            int index;
            int widthPerItem = (this.contentWidth - this.startX) / this.frames.size();
            this.selectionWidth = widthPerItem * 5 + this.handleWidth;
            // The cast applies to the offset before the division, so the result truncates toward
            // zero; points just left of startX give 0 and farther ones go negative until the clamp
            // below.
            index = (int) (xLoc - this.startX) / widthPerItem;
            if (index >= this.frames.size()) {
                index = this.frames.size() - 1;
            }
            if (index <= 0) {
                index = 0;
            }
            return index;
        } else {
            return 0;
        }
    }

    /**
     * Fixes all pixel geometry from the strip's top-left corner; it reads the thumbnail and frame
     * counts, so both lists must be set first. With 10 thumbnails at 72 px per cell the strip is
     * 720 px wide, and 20 frames then give 36 px slots and a selectionWidth of 180 plus
     * handleWidth.
     */
    public final void setLayout(int orginX, int orginY) {

        this.originX = orginX + this.handleWidth / 4;
        this.originY = orginY;
        this.startX = orginX;
        this.contentWidth = this.startX + this.thumbnails.size()
                * CommonUtil.dpToPx(this.context, this.itemWidth + 1);
        // Each bound lies half a handle beyond its end of the thumbnail row, pulled 3 dp back
        // toward the row.
        this.minBound = this.originX - this.handleWidth / 2 + CommonUtil.dpToPx(this.context, 3);
        this.maxBound = this.originX + this.thumbnails.size()
                * CommonUtil.dpToPx(this.context, this.itemWidth + 1)
                + this.handleWidth / 2 - CommonUtil.dpToPx(this.context, 3);

        this.top = this.originY;
        this.bottom = this.originY + CommonUtil.dpToPx(this.context, 35);

        this.selectionWidth = (this.contentWidth - this.startX) / this.frames.size() * 5
                + this.handleWidth;
    }

    public final void setListener(OnRangeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * onRangeChanged receives the frame indexes and the pixel edges moved inward by half a handle,
     * or zeros from setFrames; onHandleMoved receives true with a frame index and x for a middle
     * drag, or false with the moved edge's index and 0.
     */
    public interface OnRangeChangeListener {
        void onRangeChanged(int leftIndex, int rightIndex, float left, float right);

        void onHandleMoved(boolean isShowProgress, int index, float progress);
    }
}
