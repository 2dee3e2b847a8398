/*
 * Shows one photo that the user can drag and scale behind a crop box, shades the screen outside
 * that box, and can slide the box toward a new target rectangle. setMaxSize must come before
 * setImage, which loads the bitmap into the single ImageState. setCropRect then needs that bitmap
 * to build scaledBitmap, which the drawing pass reads whenever cropMode is 1. While the animating
 * flag is on, touches go to a TouchDispatcher, which calls back hitTest, applyState and applyDrag,
 * and those route into ImageState.tryTransform. Each onDraw draws the image, the four shade
 * rectangles, and then moves the crop edges one step toward the target.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.ListUtils;

/**
 * Implements TouchDispatcher.DragTarget, so the dispatcher owned by this view finds the image
 * through hitTest, reads its state through applyState, moves it through applyDrag and switches
 * modes through setMode.
 */
public class PhotoBackgroundImageView extends View implements TouchDispatcher.DragTarget {

    /*State变量*/
    private Context context;
    /**
     * Resources handed to BitmapDrawable each time ImageState.load wraps a bitmap.
     */
    private Resources r;
    //必要参数
    private int maxWidth, maxHeight;
    /**
     * Current crop box edges in view pixels, all 0 until the first setCropRect; tryTransform
     * enforces the box only when all four are above 0, and onDraw steps them toward the target
     * edges.
     */
    private int cropLeft, cropRight, cropTop, cropBottom;
    //动画相关参数
    private boolean animating;
    /**
     * Integer width and height of the drawn image rectangle, rewritten at the end of every
     * ImageState.draw.
     */
    private int boxWidth, boxHeight;
    /**
     * Edges the crop box moves toward, plus the per-frame step, both set in setCropRect.
     */
    private int targetLeft, targetRight, targetTop, targetBottom,
            stepX, stepY;
    /**
     * Makes only the first setCropRect place the box directly, so the box starts at that rectangle
     * instead of sliding in from 0.
     */
    private boolean rectInitialized;  //首次设置框的位置
    // 本身绘图相关
    private boolean adjustEnabled = true;
    /**
     * Applied to strokePaint's width and returned by getStrokeWidth.
     */
    private int strokeWidth = 5;
    private Paint strokePaint, shadePaint;

    /*临时变量，应尽量避免在函数中创建新对象*/
    private TouchDispatcher<ImageState> dragHelper =
            new TouchDispatcher<ImageState>(this);
    /**
     * Reused holder for the last touch point, filled by applyDrag and onPointMoved so no point
     * object is created per event.
     */
    private TouchDispatcher.DragPoint touchPoint =
            new TouchDispatcher.DragPoint();

    /*裁剪框*/
    private Bitmap cropBoxBitmap;
    /**
     * Nine-patch frame drawn around the crop rectangle, only while animating.
     */
    private NinePatch cropBoxPatch;
    /**
     * Fill paint for the four rectangles that shade everything outside the crop box.
     */
    private Paint overlayPaint;

    /*配置变量，可能在某一时刻设定*/
    private int scaleMode = 1;
    /**
     * The crop box moves 1/stepDivisor of its starting distance per frame, e.g. 200 px at 20 gives
     * a step of 10 px and about 20 frames.
     */
    private int stepDivisor = 20;
    /**
     * In adjust mode each frame covers 1/dragDivisor of the remaining gap, e.g. a 100 px gap
     * closes by 20, then 16, then 12.8, so the motion slows as it nears the target.
     */
    private int dragDivisor = 5;
    /**
     * The only image this view handles; created in the constructor so setImage can be called at
     * once.
     */
    private ImageState imageState;
    /**
     * The image scaled to the crop box height, and widened if that leaves it narrower than the
     * box; adjust mode uses its size as the size to reach, and both setCropRect and release
     * recycle it.
     */
    private Bitmap scaledBitmap;
    /**
     * Size published from ImageState after an adjust-mode frame; stays 0 until one runs.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * When false, load uses the caller's bitmap as given; cleared by disableResize.
     */
    private boolean resizeOnLoad = true;
    private boolean withCrop;

    /**
     * Set through setMode; the value 1 turns on the per-frame pull of the image toward the crop
     * box in draw.
     */
    private int cropMode;

    /**
     * While this view is visible, touches skip the drag dispatcher and go to the default View
     * handling.
     */
    private View blockingView;

    public PhotoBackgroundImageView(Context context) {
        this(context, null);
    }

    public PhotoBackgroundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the white stroke, dark fill and translucent overlay paints, creates the empty
     * ImageState, and decodes the crop frame drawable; the bitmap's nine-patch chunk gives the
     * frame's stretchable regions.
     */
    public PhotoBackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokePaint = new Paint();
        this.context = context;
        r = context.getResources();
        imageState = new ImageState();
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);


        shadePaint = new Paint();
        shadePaint.setColor(Color.parseColor("#0d0d0e"));
        shadePaint.setStrokeWidth(10);
        shadePaint.setStyle(Paint.Style.FILL);
        shadePaint.setAntiAlias(true);

        overlayPaint = new Paint();
        // Overlay colour comes from a resource and can be replaced later with setOverlayColor.
        overlayPaint.setColor(getResources().getColor(R.color.photo_translucent));
        overlayPaint.setStrokeWidth(10);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setAntiAlias(true);
        cropBoxBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.modify_crop_box);
        cropBoxPatch = new NinePatch(cropBoxBitmap, cropBoxBitmap.getNinePatchChunk(), null);
    }



    /**
     * Holds the drawable, its natural size, the settled position, scale and angle, and the bound
     * rectangle that is both drawn and hit-tested; in adjust mode draw edits these fields
     * directly, frame by frame.
     */
    final class ImageState {
        private Drawable d;
        private int width,
                height;
        /**
         * Settled position, copied from the bounds whenever a transform is accepted or adjust mode
         * moves the image; scales start at 1.
         */
        private float left,   //settled value
                top,    //settled value
                scaleX = 1,
                scaleY = 1,
                angle;
        private Bitmap bitmap;
        //自动计算结果
        private boolean keepAspect;
        /**
         * Screen rectangle the drawable is stretched into and that contains tests; it stays
         * unchanged when tryTransform rejects a move.
         */
        private float boundLeft, boundRight, boundTop, boundBottom;
        /**
         * Start position handed to tryTransform by load.
         */
        private float offsetX, offsetY;
        /**
         * Only the first load centres the image; later loads keep the previous position and scale.
         */
        private boolean firstLoad = true;

        /**
         * Wraps the bitmap in a drawable sized to its intrinsic size and places it through
         * tryTransform. If that call is rejected (outside an existing crop box, or a stored scale
         * of 1.5 or more), the bounds keep their earlier values.
         */
        public final void load(Resources r, Bitmap bitmap, boolean keepAspect) {
            this.keepAspect = keepAspect;
            if (resizeOnLoad) {
                this.bitmap = PhotoEditUtil.scaleToSize(bitmap,
                        maxWidth, maxHeight);
            } else {
                this.bitmap = bitmap;
            }
            this.d = new BitmapDrawable(r, this.bitmap);
            this.width = d.getIntrinsicWidth();
            this.height = d.getIntrinsicHeight();
            float scaleX;
            float scaleY;
            if (firstLoad) {
                // Centres horizontally, e.g. a 1080 px screen and an 800 px image give offsetX
                // 140.
                offsetX = (CommonUtil.getScreenWidth(getContext()) - width)/2;
                // Centres the image vertically on the base line from getBaseTop; height / 2 is
                // integer division, so an odd height loses half a pixel.
                offsetY = PhotoEditUtil.getBaseTop(keepAspect, CommonUtil.getNavigationBarHeight(context)) - (height / 2);
                scaleX = 1;
                scaleY = 1;
                firstLoad = false;
            }

            else {
                offsetX = left;
                offsetY = top;
                scaleX = this.scaleX;
                scaleY = this.scaleY;
            }
            tryTransform(offsetX, offsetY, scaleX, scaleY, 0);
        }

        /**
         * Recycles both the image bitmap and the view's scaledBitmap and clears the drawable;
         * d.setBounds in draw would then throw, so setImage must run again before the next draw.
         */
        public final void release() {
            d = null;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
                scaledBitmap = null;
            }
        }

        /**
         * With bit 2 of scaleMode set, the two axes scale independently; otherwise the
         * dispatcher's single scale is used for both.
         */
        public final boolean applyTransform(TouchDispatcher.DragState state) {
            float sx, sy;
            sx = (scaleMode & 2) != 0 ? state.getScaleX()
                    : state.getScale();
            sy = (scaleMode & 2) != 0 ? state.getScaleY()
                    : state.getScale();

            return tryTransform(state.getX(), state.getY(), sx, sy, state.getAngle());
        }

        /**
         * Accepts a move only if the image keeps at least 10 dp inside each side of an existing
         * crop box and both scales stay below 1.5; only then are position, scale, angle and bounds
         * stored. Returns whether the move was accepted.
         */
        private boolean tryTransform(float dx, float dy,
                                     float sx, float sy, float a2) {
            float bwidth = width * sx,
                    bheight = height * sy;
            boolean allow = true;
            //裁剪框已设定时，判断图片是否会被拖出裁剪框，如果会则放弃拖动
            if(cropLeft > 0 && cropRight > 0 && cropTop > 0 && cropBottom > 0) {
                // A move is rejected if less than 10 dp of the image would stay inside the crop
                // box on any side, at the requested scale.
                if ((dy + bheight <= cropTop + CommonUtil.dpToPx(SokuApp.appContext, 10.0F))) {
                    allow = false;
                } else if (dy >= cropBottom - CommonUtil.dpToPx(SokuApp.appContext, 10.0F)) {
                    allow = false;
                } else if (dx + bwidth <= cropLeft + CommonUtil.dpToPx(SokuApp.appContext, 10.0F)) {
                    allow = false;
                } else if (dx >= cropRight - CommonUtil.dpToPx(SokuApp.appContext, 10.0F)) {
                    allow = false;
                }
            }
            if (allow) {
                //缩放超过上限时只限定缩放比例，不移动
                if (sx >= 1.5f) {
                    this.scaleX = 1.5f;
                    allow = false;
                } else {
                    this.scaleX = sx;
                    if (sy >= 1.5f) {
                        this.scaleY = 1.5f;
                        allow = false;
                    } else {
                        // Full acceptance: bounds become the scaled size at (dx, dy), e.g. width
                        // 400 at sx 1.2 and dx 50 give 50..530.
                        this.scaleY = sy;
                        this.left = dx;
                        this.top = dy;
                        this.angle = a2;
                        this.boundLeft = dx;
                        this.boundTop = dy;
                        this.boundRight = bwidth + dx;
                        this.boundBottom = bheight + dy;
                    }
                }
            }
            return allow;
        }

        /**
         * Edges count as inside, so a touch exactly on the border still picks up the image.
         */
        public final boolean contains(float x, float y) {
            return x >= boundLeft && x <= boundRight &&
                    y >= boundTop && y <= boundBottom;
        }

        /**
         * Draws the drawable stretched into the bounds; scale is expressed only through the
         * bounds, not through the canvas matrix.
         */
        public final void draw(Canvas canvas) {
            canvas.save();
            //调整模式下，让图片逐步回到裁剪框内
            if(adjustEnabled && cropMode == 1) {
                // Bounds truncated to ints so the four crop corners can be tested against the
                // image.
                Rect imageRect = new Rect((int) imageState.boundLeft, (int) imageState.boundTop, (int) imageState.boundRight, (int) imageState.boundBottom);
                boolean isLeftTopInside = PhotoEditUtil.isPointInRect(imageRect, cropLeft, cropTop);
                boolean isLeftBottomInside = PhotoEditUtil.isPointInRect(imageRect, cropLeft, cropBottom);
                boolean isRightTopInside = PhotoEditUtil.isPointInRect(imageRect, cropRight, cropTop);
                boolean isRightBottomInside = PhotoEditUtil.isPointInRect(imageRect, cropRight, cropBottom);
                // Branch taken when at least one crop corner lies inside the image: the image
                // grows toward scaledBitmap's size, and any side that lacks both of its corners is
                // pulled to the matching crop edge.
                if (isLeftTopInside || isLeftBottomInside || isRightTopInside || isRightBottomInside) {
                    if ((int) (imageState.boundRight - imageState.boundLeft) < scaledBitmap.getWidth()) {
                        // Each side moves out by 1/5 of the shortfall, so the span grows by 2/5 of
                        // it, e.g. 500 against a 700 target grows to 580. An overshoot snaps to
                        // the target width, centred on the screen.
                        float distance = (scaledBitmap.getWidth() - (imageState.boundRight - imageState.boundLeft)) / dragDivisor;
                        if ((int) (imageState.boundRight - imageState.boundLeft) < scaledBitmap.getWidth()) {
                            imageState.boundLeft -= distance;
                            imageState.boundRight += distance;

                            if ((int) (imageState.boundRight - imageState.boundLeft) > scaledBitmap.getWidth()) {
                                imageState.boundLeft = (CommonUtil.getScreenWidth(SokuApp.appContext) - scaledBitmap.getWidth()) / 2; //水平居中
                                imageState.boundRight = imageState.boundLeft + scaledBitmap.getWidth();
                            }
                            imageState.left = imageState.boundLeft;
                            width = scaledBitmap.getWidth();
                            scaleX = 1;
                        }
                    }
                    if ((int) (imageState.boundBottom - imageState.boundTop) < scaledBitmap.getHeight()) {
                        // Same growth vertically; an overshoot snaps the top to cropTop at the
                        // full scaled height.
                        float distance = (scaledBitmap.getHeight() - (imageState.boundBottom - imageState.boundTop)) / dragDivisor;
                        if ((int) (imageState.boundBottom - imageState.boundTop) < scaledBitmap.getHeight()) {
                            imageState.boundTop -= distance;
                            imageState.boundBottom += distance;

                            if ((int) (imageState.boundBottom - imageState.boundTop) > scaledBitmap.getHeight()) {
                                imageState.boundTop = cropTop;
                                imageState.boundBottom = imageState.boundTop + scaledBitmap.getHeight();
                            }
                            imageState.top = imageState.boundTop;
                            height = scaledBitmap.getHeight();
                            scaleY = 1;
                        }
                    }
                    // Neither left corner is inside: the left edge moves 1/5 of its gap to
                    // cropLeft, e.g. a 50 px gap closes by 10. If it passes cropLeft it is set
                    // there, with the right edge placed one width away.
                    if (!isLeftTopInside && !isLeftBottomInside) {
                        float distance = (imageState.boundLeft - cropLeft) / dragDivisor;
                        if ((int) imageState.boundLeft != cropLeft) {
                            imageState.boundLeft -= distance;
                            imageState.boundRight -= distance;
                            if (imageState.boundLeft < cropLeft) {
                                imageState.boundLeft = cropLeft;
                                imageState.boundRight = imageState.boundLeft + width;
                            }
                            imageState.left = imageState.boundLeft;
                        }
                    }

                    // Same pull for the top edge toward cropTop, used when neither top corner is
                    // inside.
                    if (!isLeftTopInside && !isRightTopInside) {
                        float distance = (imageState.boundTop - cropTop) / dragDivisor;
                        if ((int) imageState.boundTop != cropTop) {
                            imageState.boundTop -= distance;
                            imageState.boundBottom -= distance;
                            if (imageState.boundTop < cropTop) {
                                imageState.boundTop = cropTop;
                                imageState.boundBottom = imageState.boundTop + height;
                            }
                            imageState.top = imageState.boundTop;
                        }
                    }

                    // Same pull for the bottom edge toward cropBottom; passing it snaps the bottom
                    // there and places the top one height above.
                    if (!isLeftBottomInside && !isRightBottomInside) {
                        float distance = (cropBottom - imageState.boundBottom) / dragDivisor;
                        if ((int) imageState.boundBottom != cropBottom) {
                            imageState.boundTop += distance;
                            imageState.boundBottom += distance;
                            if (imageState.boundBottom > cropBottom) {
                                imageState.boundBottom = cropBottom;
                                imageState.boundTop = imageState.boundBottom - height;
                            }
                            imageState.top = imageState.boundTop;
                        }
                    }

                    // Same pull for the right edge toward cropRight.
                    if (!isRightBottomInside && !isRightTopInside) {
                        float distance = (cropRight - imageState.boundRight) / dragDivisor;
                        if ((int) imageState.boundRight != cropRight) {
                            imageState.boundLeft += distance;
                            imageState.boundRight += distance;
                            if (imageState.boundRight > cropRight) {
                                imageState.boundRight = cropRight;
                                imageState.boundLeft = imageState.boundRight - width;
                            }
                            imageState.left = imageState.boundLeft;
                        }
                    }
                    postInvalidate();
                } else {
                    // Branch for when no crop corner lies inside the image. If the image spans the
                    // box's full width, it is fitted to the box height and centred horizontally,
                    // e.g. a 600 px box over a 900 px tall image gives a ratio of about 0.667.
                    if ((int) imageState.boundLeft <= cropLeft && (int) imageState.boundRight >= cropRight) {
                        float scaleRatio = (float) (cropBottom - cropTop) / (float) height;
                        float distanceX = (imageState.boundLeft - (CommonUtil.getScreenWidth(SokuApp.appContext) - (width * scaleRatio)) / 2) / dragDivisor;
                        float distanceY = (imageState.boundTop - cropTop) / dragDivisor;
                        if (imageState.boundLeft != (CommonUtil.getScreenWidth(SokuApp.appContext) - (width * scaleRatio)) / 2) {
                            imageState.boundLeft -= distanceX;
                            imageState.boundRight += distanceX;
                            if (imageState.boundLeft < (CommonUtil.getScreenWidth(SokuApp.appContext) - (width * scaleRatio)) / 2) {
                                imageState.boundLeft = (CommonUtil.getScreenWidth(SokuApp.appContext) - (width * scaleRatio)) / 2;
                                imageState.boundRight = imageState.boundLeft + width * scaleRatio;
                            }
                            imageState.left = imageState.boundLeft;
                        }
                        // Compound assignment on an int truncates the scaled width, e.g. 800 *
                        // 0.667 becomes 533.
                        width *= scaleRatio;
                        if ((int) imageState.boundTop != cropTop) {
                            imageState.boundTop -= distanceY;
                            imageState.boundBottom += distanceY;
                            if ((int) imageState.boundTop < cropTop) {
                                imageState.boundTop = cropTop;
                                imageState.boundBottom = imageState.boundTop + height * scaleRatio;
                            }
                            imageState.top = imageState.boundTop;
                        }
                        height *= scaleRatio;
                    } else if ((int) imageState.boundTop <= cropTop && (int) imageState.boundBottom >= cropBottom) {
                        float scaleRatio = (float) (cropRight - cropLeft) / (float) width;
                        float distanceX = (imageState.boundLeft - cropLeft) / dragDivisor;
                        float distanceY = (imageState.boundTop - (PhotoEditUtil.getBaseTop(keepAspect, CommonUtil.getNavigationBarHeight(context)) - height * scaleRatio / 2)) / dragDivisor;
                        if ((int) imageState.boundLeft != cropLeft) {
                            imageState.boundLeft -= distanceX;
                            imageState.boundRight += distanceX;
                            if ((int) imageState.boundLeft < cropLeft) {
                                imageState.boundLeft = cropLeft;
                                imageState.boundRight = imageState.boundLeft + width * scaleRatio;
                            }
                            imageState.left = imageState.boundLeft;
                        }
                        width *= scaleRatio;
                        if (imageState.boundTop != PhotoEditUtil.getBaseTop(keepAspect, CommonUtil.getNavigationBarHeight(context)) - height * scaleRatio / 2) {
                            imageState.boundTop -= distanceY;
                            imageState.boundBottom += distanceY;
                            if (imageState.boundTop < PhotoEditUtil.getBaseTop(keepAspect, CommonUtil.getNavigationBarHeight(context)) - height * scaleRatio / 2) {
                                imageState.boundTop = PhotoEditUtil.getBaseTop(keepAspect, CommonUtil.getNavigationBarHeight(context)) - height * scaleRatio / 2;
                                imageState.boundBottom = imageState.boundTop + height * scaleRatio;
                            }
                            imageState.top = imageState.boundTop;
                        }
                        height *= scaleRatio;
                    } else {
                        if ((int) (imageState.boundRight - imageState.boundLeft) < scaledBitmap.getWidth()) {
                            float distanceRight = (cropRight - imageState.boundRight) / dragDivisor;
                            float distanceLeft = (imageState.boundLeft - cropLeft) / dragDivisor;
                            float shrink = (imageState.boundRight - imageState.boundLeft - scaledBitmap.getWidth()) / dragDivisor;
                            if ((int) (imageState.boundRight - imageState.boundLeft) < scaledBitmap.getWidth()) {
                                imageState.boundLeft -= distanceLeft;
                                imageState.boundRight += distanceRight;
                                width = (int) (width - shrink);
                                if ((int) (imageState.boundRight - imageState.boundLeft) > scaledBitmap.getWidth()) {
                                    imageState.boundLeft = (CommonUtil.getScreenWidth(SokuApp.appContext) - scaledBitmap.getWidth()) / 2;
                                    imageState.boundRight = imageState.boundLeft + scaledBitmap.getWidth();
                                }
                                imageState.left = imageState.boundLeft;
                                width = scaledBitmap.getWidth();
                                scaleX = 1;
                            }
                        }
                        if ((int) (imageState.boundBottom - imageState.boundTop) < scaledBitmap.getHeight()) {
                            float distanceBottom = (cropBottom - imageState.boundBottom) / dragDivisor;
                            float distanceTop = (imageState.boundTop - cropTop) / dragDivisor;
                            float shrink = (imageState.boundBottom - imageState.boundTop - scaledBitmap.getHeight()) / dragDivisor;
                            if ((int) (imageState.boundBottom - imageState.boundTop) < scaledBitmap.getHeight()) {
                                imageState.boundTop -= distanceTop;
                                imageState.boundBottom += distanceBottom;
                                height = (int) (height - shrink);
                                if ((int) (imageState.boundBottom - imageState.boundTop) > scaledBitmap.getHeight()) {
                                    imageState.boundTop = cropTop;
                                    imageState.boundBottom = imageState.boundTop + scaledBitmap.getHeight();
                                }
                                imageState.top = imageState.boundTop;
                                height = scaledBitmap.getHeight();
                                scaleY = 1;
                            }
                        }
                    }
                    postInvalidate();
                }
                // Only adjust mode updates the sizes returned by getImageWidth and getImageHeight.
                imageWidth = width;
                imageHeight = height;
            }
            float cx = (boundRight + boundLeft) / 2, cy = (boundBottom + boundTop) / 2;
            d.setBounds((int) boundLeft, (int) boundTop, (int) boundRight, (int) boundBottom);

            canvas.translate(cx, cy);
            canvas.translate(-cx, -cy);
            d.draw(canvas);
            canvas.restore();
            // Size from truncated edges, e.g. 10.7..510.2 gives 510 - 10 = 500.
            boxWidth = (int)boundRight - ((int)boundLeft);
            boxHeight = (int)boundBottom - (int)boundTop;
        }

        public final float getX() {
            return left;
        }

        public final float getY() {
            return top;
        }

        public final float getScaleX() {
            return scaleX;
        }

        public final float getScaleY() {
            return scaleY;
        }

        public final float getAngle() {
            return angle;
        }
    }
    /**
     * 禁用图片位置的自动调整
     */
    public final void disableAdjust() {
        // Turns off the per-frame pull in draw; nothing here turns it back on.
        adjustEnabled = false;
    }
    /**
     * 不重设大小，直接使用原始大小
     * <p>
     * <strong>缺省</strong>会按最大宽高缩放图片
     */
    public final void disableResize() {
        // Takes effect only for later setImage calls, because the resize happens in load.
        resizeOnLoad = false;
    }

    /**
     * Stays 0 until an adjust-mode frame has run.
     */
    public final int getImageWidth() {
        return imageWidth;
    }

    public final int getImageHeight() {
        return imageHeight;
    }

    /**
     * Valid only after the first draw.
     */
    public final int getBoxWidth() {
        return boxWidth;
    }

    public final int getBoxHeight() {
        return boxHeight;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        imageState.draw(canvas);
        Rect topRect = new Rect(0, 0, CommonUtil.getScreenWidth(SokuApp.appContext), cropTop);
        Rect leftRect = new Rect(0, cropTop, cropLeft, cropBottom);
        Rect rightRect = new Rect(cropRight, cropTop, CommonUtil.getScreenWidth(SokuApp.appContext), cropBottom);
        Rect bottomRect = new Rect(0, cropBottom, CommonUtil.getScreenWidth(SokuApp.appContext), CommonUtil.getScreenHeight(SokuApp.appContext));
        canvas.save();
        canvas.drawRect(topRect, overlayPaint);
        canvas.drawRect(leftRect, overlayPaint);
        canvas.drawRect(rightRect, overlayPaint);
        canvas.drawRect(bottomRect, overlayPaint);
        canvas.restore();
        if(animating) {
            // Checked before stepping, so the frame that reaches the target is the last one
            // requested.
            if (cropLeft != targetLeft || cropRight != targetRight
                    || cropTop != targetTop || cropBottom != targetBottom)
                postInvalidate();
            // Each edge moves by its step and is clamped at its target. Left and right share
            // stepX, which comes from the left distance alone, e.g. left 100→300 at step 10 takes
            // 20 frames while right 900→1000 arrives in 10.
            if (cropLeft < targetLeft) {
                cropLeft += stepX;
                if (cropLeft >= targetLeft) {
                    cropLeft = targetLeft;
                }
            } else if (cropLeft > targetLeft) {
                cropLeft -= stepX;
                if (cropLeft <= targetLeft) {
                    cropLeft = targetLeft;
                }
            }

            if (cropRight < targetRight) {
                cropRight += stepX;
                if (cropRight >= targetRight) {
                    cropRight = targetRight;
                }
            } else if (cropRight > targetRight) {
                cropRight -= stepX;
                if (cropRight <= targetRight) {
                    cropRight = targetRight;
                }
            }

            if (cropTop < targetTop) {
                cropTop += stepY;
                if (cropTop >= targetTop) {
                    cropTop = targetTop;
                }
            } else if (cropTop > targetTop) {
                cropTop -= stepY;
                if (cropTop <= targetTop) {
                    cropTop = targetTop;
                }
            }

            if (cropBottom < targetBottom) {
                cropBottom += stepY;
                if (cropBottom >= targetBottom) {
                    cropBottom = targetBottom;
                }
            } else if (cropBottom > targetBottom) {
                cropBottom -= stepY;
                if (cropBottom <= targetBottom) {
                    cropBottom = targetBottom;
                }
            }
            // The frame is drawn only while animating.
            Rect drawRect = new Rect(cropLeft, cropTop, cropRight, cropBottom);
            canvas.save();
            cropBoxPatch.draw(canvas, drawRect);
            canvas.restore();
        }
    }

    /**
     * 依次切换图片支持的拉伸类型
     */
    public final void nextScaleMode() {
        // Cycles 1→2→0→1. Bit 2 selects per-axis scaling and bit 1 sets the rotation flag sent to
        // the dispatcher, so 0 means uniform scaling without that flag.
        scaleMode = (scaleMode + 1) % 3;
        postInvalidate();
    }

    /**
     * Must be called before setImage for resizing to use these limits.
     */
    public final void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * keepAspect also chooses the base line that getBaseTop returns when the first image is
     * centred.
     */
    public final void setImage(Bitmap bitmap, boolean keepAspect) {
        imageState.load(r, bitmap, keepAspect);
        withCrop = keepAspect;
    }

    public final void release() {
        imageState.release();
    }

    /**
     * The flag controls both touch handling and the stepping and drawing of the crop frame.
     */
    public final void setIsAnimating(boolean animate) {
        this.animating = animate;
        postInvalidate();
    }

    /**
     * The first call places the box directly and every call sets the target. Steps come from the
     * left and top distances, e.g. left 100→300 gives stepX 10; a minimum of 1 means the animation
     * always ends. Needs a loaded image, because scaledBitmap is rebuilt from imageState.bitmap.
     */
    public final void setCropRect(int l, int t, int r, int b) {
        if (!rectInitialized) {
            rectInitialized = true;
            cropLeft = l;
            cropTop = t;
            cropRight = r;
            cropBottom = b;
        }
        targetLeft = l;
        targetTop = t;
        targetRight = r;
        targetBottom = b;
        stepX = Math.abs(targetLeft - cropLeft) / stepDivisor;
        stepY = Math.abs(targetTop - cropTop) / stepDivisor;
        if (stepX <= 0)
            stepX = 1;
        if (stepY <= 0)
            stepY = 1;
        //以免累积
        ListUtils.recycle(scaledBitmap);
        // Scaled to the box height; if that is narrower than the box, it is scaled again to the
        // box width so it covers the box.
        scaledBitmap = PhotoEditUtil.scaleToHeight(imageState.bitmap, b - t);
        if (scaledBitmap.getWidth() < r - l) {
            Bitmap swap = PhotoEditUtil.scaleToWidthPx(scaledBitmap,
                    r - l);
            // The old bitmap is recycled only when a different object came back, since recycling
            // the returned one would break it.
            if (swap != scaledBitmap)
                ListUtils.recycle(scaledBitmap);
            scaledBitmap = swap;
        }
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches go to the dispatcher only while animating and when no visible blocking view
        // exists.
        return animating && (blockingView == null || blockingView.getVisibility() != VISIBLE)
                ? dragHelper.handleTouch(event) :
                super.onTouchEvent(event);
    }

    @Override
    public final Object hitTest(TouchDispatcher.DragPoint touchPoint) {
        float x = touchPoint.getX(), y = touchPoint.getY();
        return imageState.contains(x,y) ? imageState : null;
    }

    @Override
    public final void applyState(Object img, TouchDispatcher.DragState out) {
        ImageState imgState = (ImageState) img;
        out.set(imgState.getX(),
                imgState.getY(),
                (scaleMode & 2) == 0,
                (imgState.getScaleX() + imgState.getScaleY()) / 2,
                (scaleMode & 2) != 0,
                imgState.getScaleX(),
                imgState.getScaleY(),
                (scaleMode & 1) != 0,
                imgState.getAngle());
    }

    @Override
    public final boolean applyDrag(Object ref, TouchDispatcher.DragState state,
                                TouchDispatcher.DragPoint touchPoint) {
        ImageState imgState = (ImageState) ref;
        this.touchPoint.copyFrom(touchPoint);
        boolean success = imgState.applyTransform(state);
        if (success)
            postInvalidate();
        return success;
    }

    @Override
    public final void onPointMoved(TouchDispatcher.DragPoint touchPoint) {
        this.touchPoint.copyFrom(touchPoint);
        postInvalidate();
    }

    public final void setOverlayColor(int color) {
        if(overlayPaint != null)
            overlayPaint.setColor(color);
    }

    @Override
    public final void setMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public final void setBlockingView(View view) {
        blockingView = view;
    }

    /**
     * Returns the width given to strokePaint.
     */
    public final int getStrokeWidth() {
        return strokeWidth;
    }

}
