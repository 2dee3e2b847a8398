/*
 * Shows a crop box that the user can drag and scale over a dimmed screen, and eases the box so it
 * covers a crop area. hitTest, applyState and applyDrag implement TouchDispatcher.DragTarget: they
 * pick the CropBox under a point, fill a DragState from the box's anchor, scale and angle, and
 * pass each updated DragState to CropBox.applyGesture, which accepts or rejects the new bounds.
 * onDraw first lets CropBox.draw move the box toward the area, then dims the four strips around
 * the area. While animating is set, it also steps the area toward its target bounds and frames the
 * area with a nine-patch. The gesture path and the drawing path share the box, the area fields and
 * flags.
 */
package com.renvomex.videostore.photoedit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.util.CommonUtil;

/**
 * Touch input goes to the TouchDispatcher only while animating is true, so the box moves only in
 * that state.
 */
public class PhotoGifImageView extends View implements TouchDispatcher.DragTarget
{

    /**
     * Gates both touch routing in onTouchEvent and the area step animation and nine-patch frame in
     * onDraw.
     */
    private boolean animating;
    /**
     * areaLeft, areaTop, areaRight and areaBottom bound the crop area in view pixels; onDraw dims
     * everything outside it and CropBox.draw pulls the box toward its corners.
     */
    private int areaBottom;
    private int areaLeft;
    private int areaRight;
    private int areaTop;

    /**
     * Copy of the last point the dispatcher reported, refreshed before each redraw.
     */
    private TouchDispatcher.DragPoint dragState = new TouchDispatcher.DragPoint();
    /**
     * Bit 1 feeds the angle flag of applyState; bit 2 selects separate X and Y scales instead of
     * one averaged scale, in both applyState and applyGesture.
     */
    private int flags = 1;

    /**
     * Together with mode == 1, enables the easing logic in CropBox.draw.
     */
    private boolean gridEnabled = true;
    private int mode;
    /**
     * targetLeft, targetTop, targetRight and targetBottom are the bounds the area fields step
     * toward while animating.
     */
    private int targetLeft;
    private int targetTop;
    private int targetRight;
    private int targetBottom;
    /**
     * Per-frame step in pixels for the horizontal area edges; stepY does the same for the vertical
     * edges.
     */
    private int stepX;
    private int stepY;
    private Bitmap cropBitmap;
    /**
     * Its width and height are the size CropBox.draw grows the box to, and the size it resets
     * width and height to.
     */
    private Bitmap overlayBitmap;
    /**
     * Box width and height recorded at the end of each easing pass in CropBox.draw.
     */
    private int savedWidth;
    private int savedHeight;
    private int padding = 20;
    private Context context;
    private Resources resources;
    /**
     * Frame drawn around the area while animating; built from the nine-patch chunk of cropBitmap.
     */
    private NinePatch cropPatch;
    /**
     * While this view is visible, touches skip the dispatcher and go to the default View handling.
     */
    private View blockingView;
    private CropBox cropBox;
    /**
     * cropWidth and cropHeight hold the box size as last drawn, each edge cast to int before
     * subtracting.
     */
    private int cropWidth;
    private int cropHeight;
    private Paint strokePaint = new Paint();
    private int strokeWidth = 5;
    private Paint darkPaint = new Paint();
    private Paint maskPaint = new Paint();
    private boolean enabled = true;
    /**
     * Easing divisor: each frame moves the box a fifth of its remaining distance, so it slows down
     * as it nears its goal.
     */
    private int speedDivisor = 5;
    private TouchDispatcher<CropBox> touchDispatcher = new TouchDispatcher<>(this);

    /**
     * Returns the crop box when the point lies inside its current bounds, edges included, and null
     * otherwise, so only touches on the box start a drag.
     */
    @Override
    public final Object hitTest(TouchDispatcher.DragPoint dragpoint)
    {
        float x = dragpoint.getX();
        float y = dragpoint.getY();
        if (cropBox.contains(x, y))
        {
            return cropBox;
        } else
        {
            return null;
        }
    }

    /**
     * Fills the DragState from the box. The averaged scale goes with a flag set when bit 2 is
     * clear, the separate scales with a flag set when bit 2 is set, and the angle with a flag set
     * when bit 1 is set. For example, scaleX 1.2 and scaleY 0.8 give an averaged scale of 1.0.
     */
    @Override
    public final void applyState(Object pos, TouchDispatcher.DragState dragstate)
    {
        CropBox cropbox = (CropBox)pos;
        dragstate.set(cropbox.getAnchorX(), cropbox.getAnchorY(), (flags & 2) == 0,
                (cropbox.getScaleX() + cropbox.getScaleY()) / 2.0F, (flags & 2) != 0,
                cropbox.getScaleX(), cropbox.getScaleY(), (flags & 1) != 0, cropbox.getAngle());
    }

    /**
     * Stores the point first, so the next frame sees it even when the gesture is rejected. It
     * redraws only when applyGesture accepted the new bounds, and it returns that result.
     */
    @Override
    public final boolean applyDrag(Object pos, TouchDispatcher.DragState dragstate, TouchDispatcher.DragPoint dragpoint)
    {
        CropBox cropbox = (CropBox)pos;
        dragState.copyFrom(dragpoint);
        boolean changed = cropbox.applyGesture(dragstate);
        if (changed)
        {
            postInvalidate();
        }
        return changed;
    }

    /**
     * Pointer movement without a box change still needs a redraw.
     */
    @Override
    public final void onPointMoved(TouchDispatcher.DragPoint dragpoint)
    {
        dragState.copyFrom(dragpoint);
        postInvalidate();
    }

    /**
     * Sets up the paints and the nine-patch once, because onDraw runs on every frame and must not
     * allocate bitmaps. The crop-box drawable has to carry a nine-patch chunk for the NinePatch to
     * be built.
     */
    public PhotoGifImageView(Context context1, AttributeSet attributeset, int defStyle)
    {
        super(context1, attributeset, defStyle);
        context = context1;
        resources = context1.getResources();
        cropBox = new CropBox();
        // -1 is Color.WHITE.
        strokePaint.setColor(-1);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        darkPaint.setColor(Color.parseColor("#0d0d0e"));
        darkPaint.setStrokeWidth(10F);
        darkPaint.setStyle(android.graphics.Paint.Style.FILL);
        darkPaint.setAntiAlias(true);
        // Fills the dimming strips outside the crop area.
        maskPaint.setColor(getResources().getColor(R.color.photo_translucent));
        maskPaint.setStrokeWidth(10F);
        maskPaint.setStyle(android.graphics.Paint.Style.FILL);
        maskPaint.setAntiAlias(true);
        cropBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.modify_crop_box);
        cropPatch = new NinePatch(cropBitmap, cropBitmap.getNinePatchChunk(), null);
    }

    public PhotoGifImageView(Context context1, AttributeSet attributeset)
    {
        this(context1, attributeset, 0);
    }

    /**
     * The box is drawn before the mask, so the parts of the box outside the area appear dimmed.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // May move the box and post another frame while the box is still easing.
        cropBox.draw(canvas);
        // Dim everything outside the crop area
        Rect rect = new Rect(0, 0, CommonUtil.getScreenWidth(SokuApp.instance), areaTop);
        // The top and bottom strips span the full screen width; the side strips cover only the
        // area's height, so the strips do not overlap.
        Rect leftStrip = new Rect(0, areaTop, areaLeft, areaBottom);
        Rect rightStrip = new Rect(areaRight, areaTop, CommonUtil.getScreenWidth(SokuApp.instance), areaBottom);
        Rect bottomStrip = new Rect(0, areaBottom, CommonUtil.getScreenWidth(SokuApp.instance), CommonUtil.getScreenHeight(SokuApp.instance));
        canvas.save();
        canvas.drawRect(rect, maskPaint);
        canvas.drawRect(leftStrip, maskPaint);
        canvas.drawRect(rightStrip, maskPaint);
        canvas.drawRect(bottomStrip, maskPaint);
        canvas.restore();
        if (animating)
        {
            // Step the crop area towards its target bounds, redrawing until it arrives
            if (areaLeft != targetLeft || areaRight != targetRight || areaTop != targetTop || areaBottom != targetBottom)
            {
                // Keeps frames coming until all four edges reach their targets, which is checked
                // before this frame's step.
                postInvalidate();
            }

            // Each edge moves one step toward its target and is clamped when it would pass it. For
            // example, left 100, target 130 and stepX 20 give 120 and then 130, not 140.
            if (areaLeft < targetLeft)
            {
                areaLeft = areaLeft + stepX;
                if (areaLeft >= targetLeft)
                {
                    areaLeft = targetLeft;
                }
            } else if (areaLeft > targetLeft)
            {
                areaLeft = areaLeft - stepX;
                if (areaLeft <= targetLeft)
                {
                    areaLeft = targetLeft;
                }
            }
            if (areaRight < targetRight)
            {
                areaRight = areaRight + stepX;
                if (areaRight >= targetRight)
                {
                    areaRight = targetRight;
                }
            } else if (areaRight > targetRight)
            {
                areaRight = areaRight - stepX;
                if (areaRight <= targetRight)
                {
                    areaRight = targetRight;
                }
            }
            if (areaTop < targetTop)
            {
                areaTop = areaTop + stepY;
                if (areaTop >= targetTop)
                {
                    areaTop = targetTop;
                }
            } else if (areaTop > targetTop)
            {
                areaTop = areaTop - stepY;
                if (areaTop <= targetTop)
                {
                    areaTop = targetTop;
                }
            }
            if (areaBottom < targetBottom)
            {
                areaBottom = areaBottom + stepY;
                if (areaBottom >= targetBottom)
                {
                    areaBottom = targetBottom;
                }
            } else if (areaBottom > targetBottom)
            {
                areaBottom = areaBottom - stepY;
                if (areaBottom <= targetBottom)
                {
                    areaBottom = targetBottom;
                }
            }
            // The area rectangle after this frame's step; the nine-patch frames it.
            rect = new Rect(areaLeft, areaTop, areaRight, areaBottom);
            canvas.save();
            cropPatch.draw(canvas, rect);
            canvas.restore();
        }

    }

    /**
     * While not animating, or while the blocking view is showing, the event goes to View's default
     * handling and the box cannot be dragged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (animating && (blockingView == null || blockingView.getVisibility() != View.VISIBLE))
        {
            return touchDispatcher.handleTouch(event);
        } else
        {
            return super.onTouchEvent(event);
        }
    }

    /**
     * Only mode 1 enables the easing logic in CropBox.draw.
     */
    @Override
    public final void setMode(int i)
    {
        mode = i;
    }


    /**
     * The movable crop box. width and height are its unscaled base size, and left, top, right and
     * bottom are its on-screen edges in view pixels.
     */
    final class CropBox
    {

        /**
         * Computes new bounds with the top-left corner at the gesture point and the size equal to
         * the base size times the scale. It commits the new bounds only when the box still
         * overlaps the area and neither scale reaches 1.5. For example, width 400, scale 1.2 and x
         * 50 give right 530.
         */
        public final boolean applyGesture(TouchDispatcher.DragState dragstate)
        {
            float x = dragstate.getX();
            float y = dragstate.getY();
            float newScaleX;
            // With bit 2 clear, both axes use the one uniform scale from the gesture.
            if ((flags & 2) != 0)
            {
                newScaleX = dragstate.getScaleX();
            } else
            {
                newScaleX = dragstate.getScale();
            }
            float newScaleY;
            if ((flags & 2) != 0)
            {
                newScaleY = dragstate.getScaleY();
            } else
            {
                newScaleY = dragstate.getScale();
            }
            float newAngle = dragstate.getAngle();
            float scaledWidth = width * newScaleX;
            float scaledHeight = height * newScaleY;
            float newRight = scaledWidth + x;
            float newBottom = scaledHeight + y;
            boolean accepted;
            // This check runs only when all four area edges are positive. It rejects the gesture
            // when the box would overlap the area by 10dp or less on either axis, which keeps part
            // of the box over the crop area.
            if (areaLeft > 0 && areaRight > 0 && areaTop > 0 && areaBottom > 0 &&
                    (newBottom <= areaTop + CommonUtil.dpToPx(SokuApp.instance, 10F) ||
                    y >= areaBottom - CommonUtil.dpToPx(SokuApp.instance, 10F) ||
                    newRight <= areaLeft + CommonUtil.dpToPx(SokuApp.instance, 10F) ||
                    x >= areaRight - CommonUtil.dpToPx(SokuApp.instance, 10F)))
            {
                accepted = false;
            } else if (newScaleX >= 1.5F)
            {
                // The scale is clamped to 1.5 but the position is not moved, so the gesture
                // returns false.
                scaleX = 1.5F;
                accepted = false;
            } else
            {
                // scaleX is stored even if the Y check below then rejects the gesture.
                scaleX = newScaleX;
                if (newScaleY >= 1.5F)
                {
                    scaleY = 1.5F;
                    accepted = false;
                } else
                {
                    scaleY = newScaleY;
                    anchorX = x;
                    anchorY = y;
                    angle = newAngle;
                    left = x;
                    top = y;
                    right = newRight;
                    bottom = newBottom;
                    accepted = true;
                }
            }
            return accepted;
        }

        /**
         * Bounds are inclusive on all four edges.
         */
        public final boolean contains(float x, float y)
        {
            return x >= left && x <= right && y >= top && y <= bottom;
        }

        /**
         * In grid mode, eases the box one step toward covering the area before drawing the
         * drawable at the box bounds, then records the drawn size.
         */
        public final void draw(Canvas canvas)
        {
            canvas.save();
            if (gridEnabled && mode == 1)
            {
                // Tests which corners of the area lie inside the box; the cases below depend on
                // that set.
                Rect rect = new Rect((int)cropBox.left, (int)cropBox.top, (int)cropBox.right, (int)cropBox.bottom);
                boolean topLeftInside = PhotoEditUtil.isPointInRect(rect, areaLeft, areaTop);
                boolean bottomLeftInside = PhotoEditUtil.isPointInRect(rect, areaLeft, areaBottom);
                boolean topRightInside = PhotoEditUtil.isPointInRect(rect, areaRight, areaTop);
                boolean bottomRightInside = PhotoEditUtil.isPointInRect(rect, areaRight, areaBottom);
                // With no corner covered, the box either spans one full axis of the area or lies
                // inside it.
                if (!topLeftInside && !bottomLeftInside && !topRightInside && !bottomRightInside)
                {
                    if ((int)cropBox.left <= areaLeft && (int)cropBox.right >= areaRight)
                    {
                        // Box spans the full width: scale it to fit the area height
                        float ratio = (float)(areaBottom - areaTop) / height;
                        // Moves a fifth of the distance to the position that centers the rescaled
                        // width on the screen. Left and right move in opposite directions by the
                        // same amount.
                        float stepLeft = (cropBox.left - (CommonUtil.getScreenWidth(SokuApp.instance) - width * ratio) / 2.0F) / speedDivisor;
                        float stepTop = (cropBox.top - areaTop) / speedDivisor;
                        if (cropBox.left != (CommonUtil.getScreenWidth(SokuApp.instance) - width * ratio) / 2.0F)
                        {
                            cropBox.left -= stepLeft;
                            cropBox.right = stepLeft + cropBox.right;
                            // Clamps an overshoot to the centered position and sets the width to
                            // the rescaled width.
                            if (cropBox.left < (CommonUtil.getScreenWidth(SokuApp.instance) - width * ratio) / 2.0F)
                            {
                                cropBox.left = (CommonUtil.getScreenWidth(SokuApp.instance) - width * ratio) / 2.0F;
                                cropBox.right = cropBox.left + width * ratio;
                            }
                            cropBox.anchorX = cropBox.left;
                        }
                        // ratio rescales width and height in the same pass. After that, height is
                        // close to the area height, so ratio is close to 1 and later passes mostly
                        // change the position.
                        width = (int)(width * ratio);
                        // Vertically, the box eases toward the area top.
                        if ((int)cropBox.top != areaTop)
                        {
                            cropBox.top -= stepTop;
                            cropBox.bottom = stepTop + cropBox.bottom;
                            if ((int)cropBox.top < areaTop)
                            {
                                cropBox.top = areaTop;
                                cropBox.bottom = cropBox.top + height * ratio;
                            }
                            cropBox.anchorY = cropBox.top;
                        }
                        height = (int)(ratio * height);
                    } else
                    if ((int)cropBox.top <= areaTop && (int)cropBox.bottom >= areaBottom)
                    {
                        // Box spans the full height: scale it to fit the area width
                        float ratio = (float)(areaRight - areaLeft) / width;
                        float stepLeft = (cropBox.left - areaLeft) / speedDivisor;
                        // The vertical target centers the rescaled height on the line from
                        // PhotoEditUtil.getBaseTop.
                        float stepTop = (cropBox.top - (PhotoEditUtil.getBaseTop(selected, CommonUtil.getNavigationBarHeight(context)) - height * ratio / 2.0F)) / speedDivisor;
                        // Horizontally, the box eases toward the area's left edge.
                        if ((int)cropBox.left != areaLeft)
                        {
                            cropBox.left -= stepLeft;
                            cropBox.right = stepLeft + cropBox.right;
                            if ((int)cropBox.left < areaLeft)
                            {
                                cropBox.left = areaLeft;
                                cropBox.right = cropBox.left + width * ratio;
                            }
                            cropBox.anchorX = cropBox.left;
                        }
                        width = (int)(width * ratio);
                        if (cropBox.top != PhotoEditUtil.getBaseTop(selected, CommonUtil.getNavigationBarHeight(context)) - height * ratio / 2.0F)
                        {
                            cropBox.top -= stepTop;
                            cropBox.bottom = stepTop + cropBox.bottom;
                            if (cropBox.top < PhotoEditUtil.getBaseTop(selected, CommonUtil.getNavigationBarHeight(context)) - height * ratio / 2.0F)
                            {
                                cropBox.top = PhotoEditUtil.getBaseTop(selected, CommonUtil.getNavigationBarHeight(context)) - height * ratio / 2.0F;
                                cropBox.bottom = cropBox.top + height * ratio;
                            }
                            cropBox.anchorY = cropBox.top;
                        }
                        height = (int)(ratio * height);
                    } else
                    {
                        // The box lies inside the area on at least one axis. It grows toward the
                        // overlay bitmap's size, with each edge moving a fifth of its gap to the
                        // matching area edge.
                        if ((int)(cropBox.right - cropBox.left) < overlayBitmap.getWidth())
                        {
                            float stepRight = (areaRight - cropBox.right) / speedDivisor;
                            float stepLeft = (cropBox.left - areaLeft) / speedDivisor;
                            float stepWidth = (cropBox.right - cropBox.left - overlayBitmap.getWidth()) / speedDivisor;
                            if ((int)(cropBox.right - cropBox.left) < overlayBitmap.getWidth())
                            {
                                cropBox.left -= stepLeft;
                                cropBox.right = stepRight + cropBox.right;
                                width = (int)(width - stepWidth);
                                if ((int)(cropBox.right - cropBox.left) > overlayBitmap.getWidth())
                                {
                                    // Once the width exceeds the overlay width, the box is
                                    // re-centered on the screen at exactly that width.
                                    cropBox.left = (CommonUtil.getScreenWidth(SokuApp.instance) - overlayBitmap.getWidth()) / 2;
                                    cropBox.right = cropBox.left + overlayBitmap.getWidth();
                                }
                                cropBox.anchorX = cropBox.left;
                                // Whatever the step did, the base width ends equal to the overlay
                                // width with scale 1, so later gestures scale from the overlay
                                // size.
                                width = overlayBitmap.getWidth();
                                scaleX = 1.0F;
                            }
                        }
                        // Same growth vertically. On overshoot the box is pinned to the area top
                        // instead of being centered.
                        if ((int)(cropBox.bottom - cropBox.top) < overlayBitmap.getHeight())
                        {
                            float stepBottom = (areaBottom - cropBox.bottom) / speedDivisor;
                            float stepTop = (cropBox.top - areaTop) / speedDivisor;
                            float stepHeight = (cropBox.bottom - cropBox.top - overlayBitmap.getHeight()) / speedDivisor;
                            if ((int)(cropBox.bottom - cropBox.top) < overlayBitmap.getHeight())
                            {
                                cropBox.top -= stepTop;
                                cropBox.bottom = stepBottom + cropBox.bottom;
                                height = (int)(height - stepHeight);
                                if ((int)(cropBox.bottom - cropBox.top) > overlayBitmap.getHeight())
                                {
                                    cropBox.top = areaTop;
                                    cropBox.bottom = cropBox.top + overlayBitmap.getHeight();
                                }
                                cropBox.anchorY = cropBox.top;
                                height = overlayBitmap.getHeight();
                                scaleY = 1.0F;
                            }
                        }
                    }
                    // Requests another frame so the easing continues on the next draw.
                    PhotoGifImageView.this.postInvalidate();
                } else
                {
                    // At least one area corner lies inside the box. The box first grows
                    // symmetrically by a fifth of its shortfall against the overlay size. For
                    // example, a box 600 wide and an overlay 800 wide give a step of 40, so the
                    // width becomes 680.
                    if ((int)(cropBox.right - cropBox.left) < overlayBitmap.getWidth())
                    {
                        float stepWidth = (overlayBitmap.getWidth() - (cropBox.right - cropBox.left)) / speedDivisor;
                        if ((int)(cropBox.right - cropBox.left) < overlayBitmap.getWidth())
                        {
                            cropBox.left -= stepWidth;
                            cropBox.right = stepWidth + cropBox.right;
                            if ((int)(cropBox.right - cropBox.left) > overlayBitmap.getWidth())
                            {
                                cropBox.left = (CommonUtil.getScreenWidth(SokuApp.instance) - overlayBitmap.getWidth()) / 2;
                                cropBox.right = cropBox.left + overlayBitmap.getWidth();
                            }
                            cropBox.anchorX = cropBox.left;
                            width = overlayBitmap.getWidth();
                            scaleX = 1.0F;
                        }
                    }
                    if ((int)(cropBox.bottom - cropBox.top) < overlayBitmap.getHeight())
                    {
                        float stepHeight = (overlayBitmap.getHeight() - (cropBox.bottom - cropBox.top)) / speedDivisor;
                        if ((int)(cropBox.bottom - cropBox.top) < overlayBitmap.getHeight())
                        {
                            cropBox.top -= stepHeight;
                            cropBox.bottom = stepHeight + cropBox.bottom;
                            if ((int)(cropBox.bottom - cropBox.top) > overlayBitmap.getHeight())
                            {
                                // As in the other branch, a vertical overshoot pins the box to the
                                // area top.
                                cropBox.top = areaTop;
                                cropBox.bottom = cropBox.top + overlayBitmap.getHeight();
                            }
                            cropBox.anchorY = cropBox.top;
                            height = overlayBitmap.getHeight();
                            scaleY = 1.0F;
                        }
                    }
                    // Slide the box back so it covers the uncovered corners
                    if (!topLeftInside && !bottomLeftInside)
                    {
                        // Both left corners are outside the box, so the box slides toward areaLeft
                        // by a fifth of the gap, keeping its width. For example, left 200 and
                        // areaLeft 100 give left 180.
                        float step = (cropBox.left - areaLeft) / speedDivisor;
                        if ((int)cropBox.left != areaLeft)
                        {
                            cropBox.left -= step;
                            cropBox.right -= step;
                            if (cropBox.left < areaLeft)
                            {
                                // Snaps to the edge on overshoot and rebuilds right from the base
                                // width.
                                cropBox.left = areaLeft;
                                cropBox.right = cropBox.left + width;
                            }
                            cropBox.anchorX = cropBox.left;
                        }
                    }
                    if (!topLeftInside && !topRightInside)
                    {
                        // Both top corners are outside the box, so it slides toward areaTop.
                        float step = (cropBox.top - areaTop) / speedDivisor;
                        if ((int)cropBox.top != areaTop)
                        {
                            cropBox.top -= step;
                            cropBox.bottom -= step;
                            if (cropBox.top < areaTop)
                            {
                                cropBox.top = areaTop;
                                cropBox.bottom = cropBox.top + height;
                            }
                            cropBox.anchorY = cropBox.top;
                        }
                    }
                    if (!bottomLeftInside && !bottomRightInside)
                    {
                        // Both bottom corners are outside the box, so it slides down toward
                        // areaBottom. On overshoot the top is rebuilt from the height.
                        float step = (areaBottom - cropBox.bottom) / speedDivisor;
                        if ((int)cropBox.bottom != areaBottom)
                        {
                            cropBox.top += step;
                            cropBox.bottom = step + cropBox.bottom;
                            if (cropBox.bottom > areaBottom)
                            {
                                cropBox.bottom = areaBottom;
                                cropBox.top = cropBox.bottom - height;
                            }
                            cropBox.anchorY = cropBox.top;
                        }
                    }
                    if (!bottomRightInside && !topRightInside)
                    {
                        // Both right corners are outside the box, so it slides toward areaRight.
                        float step = (areaRight - cropBox.right) / speedDivisor;
                        if ((int)cropBox.right != areaRight)
                        {
                            cropBox.left += step;
                            cropBox.right = step + cropBox.right;
                            if (cropBox.right > areaRight)
                            {
                                cropBox.right = areaRight;
                                cropBox.left = cropBox.right - width;
                            }
                            cropBox.anchorX = cropBox.left;
                        }
                    }
                    // Keeps redrawing so the slides continue until the box settles on the area.
                    PhotoGifImageView.this.postInvalidate();
                }
                // Records the base size after this pass's rescale or reset.
                savedWidth = width;
                savedHeight = height;
            }
            // The two translations below cancel each other, so the drawable is drawn exactly at
            // the box bounds.
            float centerX = (right + left) / 2.0F;
            float centerY = (bottom + top) / 2.0F;
            drawable.setBounds((int)left, (int)top, (int)right, (int)bottom);
            canvas.translate(centerX, centerY);
            canvas.translate(-centerX, -centerY);
            drawable.draw(canvas);
            canvas.restore();
            // Each edge is truncated to int before subtracting, which matches the drawable bounds
            // set above.
            cropWidth = (int)right - (int)left;
            cropHeight = (int)bottom - (int)top;
        }

        /**
         * After a gesture or an easing step, the anchor equals the box's top-left corner.
         */
        public final float getAnchorX()
        {
            return anchorX;
        }

        public final float getAnchorY()
        {
            return anchorY;
        }

        public final float getScaleX()
        {
            return scaleX;
        }

        public final float getScaleY()
        {
            return scaleY;
        }

        public final float getAngle()
        {
            return angle;
        }

        /**
         * anchorX and anchorY form the gesture origin that applyState passes to the dispatcher.
         * Both applyGesture and draw keep them equal to left and top.
         */
        private float anchorX;
        private float anchorY;
        /**
         * Passed to PhotoEditUtil.getBaseTop when the full-height case picks its vertical center
         * line.
         */
        private boolean selected;
        /**
         * Unscaled base height; applyGesture multiplies it by scaleY to get the box height.
         */
        private int height;
        private int width;

        private boolean active;
        private float left;
        private float top;
        private float bottom;
        private float right;
        private float scaleX;
        private float scaleY;
        private float angle;
        /**
         * Drawn at the box bounds on every draw call, so it must be set before the first frame.
         */
        private Drawable drawable;

        /**
         * Starts at scale 1, so the first gesture scales from the base size.
         */
        public CropBox()
        {
            scaleX = 1.0F;
            scaleY = 1.0F;
            active = true;
        }
    }
}
