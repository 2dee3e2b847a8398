/*
 * Displays one bitmap that the user can drag, rotate and resize by touch, with a delete icon and a
 * rotate-and-scale icon drawn at the two top corners of the turned image. applyImageParams does
 * the core work: from center, rotation and scale it recomputes the turned corner points, the
 * drawing matrix and the view's own layout, so the frame always wraps the rotated image plus a
 * handle-sized margin on every side. onTouchEvent picks a mode on finger down: the rotate handle
 * feeds a new rotation and scale back into applyImageParams, a body drag shifts center within the
 * limits set by setMinX, setMinY, setMaxX and setMaxY, and the delete handle freezes the view.
 * Results leave through EditListener, which must be set before touches reach the delete handle or
 * end in a tap.
 */
package com.renvomex.videostore.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.renvomex.videostore.R;
import com.renvomex.videostore.service.util.CommonUtil;

/**
 * center, boundsX and boundsY are in the parent's coordinates, while the corner points and matrix
 * are in the view's own coordinates, shifted by one handle width and height.
 */
public final class PhotoEditView extends View {
    Point         bottomLeft;
    Point         bottomRight;
    Point         deletePoint;
    Point         translatePoint;
    Matrix        matrix              = new Matrix();
    Matrix        extraMatrix         = new Matrix();
    /**
     * Holds NONE, DRAG or TRANSLATE; TRANSLATE means the rotate-and-scale handle is held, not a
     * move.
     */
    int           mode                = NONE;
    /**
     * Last finger position already applied, in parent coordinates; both move modes advance it
     * after each step so changes stay incremental.
     */
    PointF        downPoint = new PointF();
    PointF        movePoint = new PointF();

    PointF        scratchPoint        = new PointF();
    PointF        scratchPoint2       = new PointF();
    long          lastTouchTime       = 0;
    double        unusedAngle         = 0.0;
    float         zoom                = 1.0f;

    private static final int
            NONE                = 0,
            DRAG                = 1,
            TRANSLATE           = 4;

    private Bitmap              translateBitmap;
    private Bitmap              deleteBitmap;
    private Bitmap image;
    private Paint               paint;
    /**
     * A tap is reported only when both are true: the down landed on the image body and the finger
     * lifted without a move larger than 2 px.
     */
    private boolean tapCandidate;
    private boolean             released;
    private EditListener        listener;
    /**
     * Limits for center in parent coordinates; they default to 0, so they need setting before the
     * first drag or center.x is pinned to 0.
     */
    private int minX;
    private int                 minY;
    private int                 maxX;
    private int                 maxY;
    /**
     * When true, nothing is drawn and a new touch is refused; a delete hit sets it.
     */
    private boolean frozen;
    private boolean             handlesHidden;

     /**
      * Size of the laid-out frame: the bounding box plus one handle width or height on each side.
      */
     int frameWidth;
     int frameHeight;
     /**
      * Frame's top-left in parent coordinates; touch points are offset by it to reach the space of
      * center.
      */
     int boundsX;
     int boundsY;
     /**
      * Taken from the delete icon's size and used both as the margin around the image and as the
      * handle hit size.
      */
     public int               handleWidth         = 0;
     public int               handleHeight        = 0;
    /**
     * Axis-aligned size of the scaled, rotated image, without the margin.
     */
    int boundsWidth;
    int boundsHeight;

     public Point center;
     /**
      * Degrees, added to on every rotate step and never wrapped here; the matrix takes it modulo
      * 360.
      */
     public float                rotation;
     /**
      * Absolute factor, kept within 0.6 to 3.0 by the rotate handle.
      */
     public float                scale;
     Point               topLeft;
     Point               topRight;
    /**
     * Shift that moves the rotated image's middle to the middle of its bounding box.
     */
    int               offsetX;
    int               offsetY;

    /**
     * Clears no flags and forces anti-aliasing and bitmap filtering on every canvas draw,
     * smoothing rotated and scaled bitmaps.
     */
    private PaintFlagsDrawFilter drawFilter         = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Context context;
    /**
     * While this view is visible, touches go to the default View handling instead of the edit
     * logic.
     */
    private View anchorView;

    /**
     * centerX and centerY are parent coordinates; with a null image nothing is laid out and center
     * stays null.
     */
    public PhotoEditView(Context context, int centerX, int centerY, Bitmap image) {
        super(context);
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setARGB(255, 138, 43, 226);
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.STROKE);

        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_edit_delete);
        translateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.photo_edit_translate);

        handleWidth = deleteBitmap.getWidth();
        handleHeight = deleteBitmap.getHeight();
        if (image != null) {
            this.image = image;
            applyImageParams(this.image, new Point(centerX, centerY), 0.0f, 1.0f);
        }
    }

    /**
     * Requires that the constructor received a non-null image, since it reuses the center,
     * rotation and scale set then.
     */
    public final void setImage(Bitmap image) {
        if (image != null) {
            this.image = image;
            applyImageParams(this.image, center, rotation, scale);
        }
    }

    /**
     * Also recycles the image passed in, so the caller must not use that bitmap afterwards, and
     * the view should be frozen before it draws again, because onDraw draws image and the handles
     * unguarded.
     */
    public final void recycleBitmaps() {
        if (image != null && !image.isRecycled()) {
            image.recycle();
            image = null;
        }

        if (deleteBitmap != null && !deleteBitmap.isRecycled()) {
            deleteBitmap.recycle();
            deleteBitmap = null;
        }

        if (translateBitmap != null && !translateBitmap.isRecycled()) {
            translateBitmap.recycle();
            translateBitmap = null;
        }
    }

    /**
     * Grows the box by one handle size per side and lays the view out in its parent. Example: a
     * 100 by 50 box at (200, 300) with 40 px handles becomes a 180 by 130 frame at (160, 260).
     */
    private void updateLayout(int width, int height, int x, int y) {
        int newWidth = width + handleWidth*2;
        int newHeight = height + handleHeight*2;
        int newX = x - handleWidth;
        int newY = y - handleHeight;
        frameWidth = newWidth;
        frameHeight = newHeight;
        boundsX = newX;
        boundsY = newY;
        this.layout(boundsX, boundsY, boundsX + frameWidth, boundsY + frameHeight);
    }

    private void applyImageParams(Bitmap image, Point center, float rotation, float scale) {
        this.image = image;
        this.center = center;
        this.rotation = rotation;
        this.scale = scale;
        int w = (int)((float)this.image.getWidth() * this.scale);
        int h = (int)((float)this.image.getHeight() * this.scale);

        Point topLeft = new Point(0, 0);
        Point topRight = new Point(w, 0);
        Point bottomRight = new Point(w, h);
        Point bottomLeft = new Point(0, h);

        // Corners are turned about the rectangle's own middle, the same pivot the matrix uses.
        Point relCenter = new Point((0 + w)/2, (0 + h)/2);

        // Example: 100 by 50 at 90 degrees turns the corners into (75, -25), (75, 75), (25, 75)
        // and (25, -25).
        this.topLeft = rotatePoint(relCenter, topLeft, rotation);
        this.topRight = rotatePoint(relCenter, topRight, rotation);
        this.bottomRight = rotatePoint(relCenter, bottomRight, rotation);
        this.bottomLeft = rotatePoint(relCenter, bottomLeft, rotation);

        int maxX = this.topLeft.x;
        int minX = this.topLeft.x;
        if (this.topRight.x > maxX) maxX = this.topRight.x;
        if (this.bottomRight.x > maxX) maxX = this.bottomRight.x;
        if (this.bottomLeft.x > maxX) maxX = this.bottomLeft.x;
        if (this.topRight.x < minX) minX = this.topRight.x;
        if (this.bottomRight.x < minX) minX = this.bottomRight.x;
        if (this.bottomLeft.x < minX) minX = this.bottomLeft.x;
        // In the 90 degree example x runs from 25 to 75, so reqW is 50, and y from -25 to 75, so
        // reqH is 100.
        int reqW = maxX-minX;

        int maxY = this.topLeft.y;
        int minY = this.topLeft.y;
        if (this.topRight.y > maxY) maxY = this.topRight.y;
        if (this.bottomRight.y > maxY) maxY = this.bottomRight.y;
        if (this.bottomLeft.y > maxY) maxY = this.bottomLeft.y;
        if (this.topRight.y < minY) minY = this.topRight.y;
        if (this.bottomRight.y < minY) minY = this.bottomRight.y;
        if (this.bottomLeft.y < minY) minY = this.bottomLeft.y;
        int reqH = maxY-minY;

        // intersection of the two diagonals of the rotated rectangle
        Point l1a = this.bottomLeft;
        Point l1b = this.topRight;
        Point l2a = this.topLeft;
        Point l2b = this.bottomRight;
        Point p = new Point(0, 0);
        // numerator over denominator is the fraction along topLeft to bottomRight where the other
        // diagonal crosses it. Unturned 100 by 50 gives -5000 over -10000, so 0.5 and p is (50,
        // 25).
        double numerator = (l1b.y-l1a.y)*(l1a.x-l2a.x)-(l1b.x-l1a.x)*(l1a.y-l2a.y);
        double denominator = (l1b.y-l1a.y)*(l2b.x-l2a.x)-(l1b.x-l1a.x)*(l2b.y-l2a.y);
        p.x = (int)(l2a.x+(l2b.x-l2a.x)*numerator/denominator);
        double l2aY = l2a.y;
        p.y = (int)((l2b.y-l2a.y)*numerator/denominator+l2aY);
        // In the 90 degree example p is (50, 25), so the offset is (-25, 25) and the turned
        // corners land inside 0..50 by 0..100.
        this.offsetX = (int)(reqW/2) - p.x;
        this.offsetY = (int)(reqH/2) - p.y;

        // Corners become view-local, past the handle margin, matching where the matrix draws the
        // image.
        this.topLeft.x += this.offsetX + this.handleWidth;
        this.topRight.x += this.offsetX + this.handleWidth;
        this.bottomRight.x += this.offsetX + this.handleWidth;
        this.bottomLeft.x += this.offsetX + this.handleWidth;
        this.topLeft.y += this.offsetY + this.handleHeight;
        this.topRight.y += this.offsetY + this.handleHeight;
        this.bottomRight.y += this.offsetY + this.handleHeight;
        this.bottomLeft.y += this.offsetY + this.handleHeight;

        boundsWidth = reqW;
        boundsHeight = reqH;
        // Handles share the topLeft and topRight objects, so they sit on the turned top corners.
        deletePoint = this.topLeft;
        translatePoint = this.topRight;
        // Same steps as the corners: scale, rotate about the scaled middle, then shift by offset
        // plus margin; any mismatch would draw the image away from its handles.
        matrix = new Matrix();
        matrix.setScale(this.scale, this.scale);
        matrix.postRotate(this.rotation % 360f, (this.image.getWidth()*this.scale)/2.0f, (this.image.getHeight()*this.scale)/2.0f);
        matrix.postTranslate(this.offsetX + this.handleWidth, this.offsetY + this.handleHeight);
        // Lays out at once so the frame follows the new size around the unchanged center.
        updateLayout(boundsWidth, boundsHeight, center.x - boundsWidth/2, center.y - boundsHeight/2);
    }

    /**
     * Turns p about center by angle degrees, clockwise on screen since y grows downward, rounding
     * to whole pixels. The quadrant chain rebuilds the polar angle in 0 to 2 pi from asin; a point
     * equal to center returns the center object itself. Example: center (50, 25), p (100, 0), 90
     * degrees gives (75, 75).
     */
    private static Point rotatePoint(Point center, Point p, float angle) {
        // result aliases p, so the next two lines shift the caller's Point in place to
        // center-relative form; callers pass fresh Points.
        Point result = p;
        result.x -= center.x;
        result.y -= center.y;
        result = new Point();
        double r = Math.sqrt(p.x*p.x + p.y*p.y);
        if (p.x != 0 || p.y != 0) {
            double theta = 0;
            if (p.x >= 0 && p.y >= 0) theta = Math.asin((double)p.y / r);
            else if (p.x < 0 && p.y >= 0) theta = Math.PI / 2 + Math.asin(Math.abs((double)p.x) / r);
            else if (p.x < 0 && p.y < 0) theta = Math.PI + Math.asin(Math.abs((double)p.y) / r);
            else if (p.x >= 0 && p.y < 0) theta = Math.PI *3 / 2 + Math.asin((double)p.x / r);
                theta = (theta * 180 / Math.PI) + angle;
                theta = theta * Math.PI / 180;
                result.x = (int)Math.round(r * Math.cos(theta));
                result.y = (int)Math.round(r * Math.sin(theta));
                result.x += center.x;
                result.y += center.y;
            } else result = center;
        return result;
    }

    /**
     * Draws only when not frozen: the image through matrix, then each icon centered horizontally
     * on its corner and sitting just above it.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!frozen) {
            canvas.setDrawFilter(drawFilter);
            canvas.drawBitmap(image, matrix, paint);
            if (!handlesHidden) {
                canvas.drawBitmap(deleteBitmap, deletePoint.x - handleWidth / 2,
                        deletePoint.y - handleHeight, paint);
                canvas.drawBitmap(translateBitmap,
                        translatePoint.x - handleWidth / 2,
                        translatePoint.y - handleHeight, paint);
            }
            // Re-applies the frame position from center on every draw, so a change to the public
            // center field shows at the next draw.
            updateLayout(boundsWidth, boundsHeight, center.x - boundsWidth / 2,
                    center.y - boundsHeight / 2);
        }
    }

    /**
     * Takes view-local coordinates. Hit areas reach half a handle left of the corner, a full
     * handle right, and a full handle above and below, so they exceed the drawn icon; delete is
     * tested first and wins where they overlap.
     */
    private int hitTestHandle(final int x, final int y) {
        // returns 0 for no hit, 1 for delete hit, 2 for translate hit
        Rect deleteRect = new Rect(deletePoint.x - handleWidth / 2,
                deletePoint.y - handleHeight, deletePoint.x + handleWidth,
                deletePoint.y + handleHeight);
        Rect translateRect = new Rect(translatePoint.x - handleWidth/2,
                translatePoint.y - handleHeight, translatePoint.x + handleWidth,
                translatePoint.y + handleHeight);

        if(deleteRect.contains(x, y))
            return 1;
        if(translateRect.contains(x, y))
            return 2;
        return 0;
    }

    public final void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        if (anchorView == null || anchorView.getVisibility() != View.VISIBLE) {
            switch(event.getAction() & MotionEvent.ACTION_MASK) {
                // Points are shifted by boundsX/boundsY into parent coordinates, the space of
                // center, because the view itself moves while dragging.
                case MotionEvent.ACTION_DOWN:
                    // Returning false on a frozen down refuses the whole gesture, so no further
                    // events of it arrive.
                    if(frozen)
                        return false;
                    else {
                            downPoint.set(event.getX() + boundsX, event.getY() + boundsY);
                            // The down point stays as the start of the first rotate step.
                            if (hitTestHandle((int) event.getX(), (int) event.getY()) == 2) {
                                tapCandidate = false;
                                released = false;
                                mode = TRANSLATE;
                            } else if (hitTestHandle((int) event.getX(), (int) event.getY()) == 1) {
                                tapCandidate = false;
                                released = false;
                                frozen = true;
                                listener.onDelete();
                                postInvalidate();
                            } else {
                                mode = DRAG;
                                tapCandidate = true;
                                released = false;
                            }

                    }
                break;
                // Lifting the finger ends any mode.
                case MotionEvent.ACTION_UP:
                    // Setting released lets the check after the switch report a tap that never
                    // moved.
                    released = true;
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == TRANSLATE) {
                        movePoint.set(event.getX() + boundsX, event.getY() + boundsY);
                        // Half the diagonal of the unscaled bitmap; the finger's distance from
                        // center divided by it is the new scale, so a finger where an unscaled
                        // corner would be gives 1. Example: 300 by 400 gives 250, and a finger 500
                        // px away asks for scale 2.
                        float diag = (float)Math.sqrt((image.getWidth()* image.getWidth() + image.getHeight()* image.getHeight())/4.0f);
                        float moveFromMiddleDistance = distance(movePoint.x,  movePoint.y, center.x,  center.y)/diag;
                        double a;
                        double b;
                        double c;
                        double angle;
                        // Law of cosines in the triangle center, last point, new point gives the
                        // unsigned turn; if either point is on center the cosine is taken as 1,
                        // meaning no turn.
                        a = distance(downPoint.x, downPoint.y, center.x, center.y);
                        b = distance(movePoint.x, movePoint.y, downPoint.x, downPoint.y);
                        c = distance(movePoint.x, movePoint.y, center.x, center.y);
                        angle = a*a+c*c-b*b;
                        angle = (a == 0 || c == 0) ? 1 : angle/(2*a*c);
                        // Rounding can push the cosine just outside -1..1, where acos would return NaN.
                        if (angle > 1) angle = 1;
                        if (angle < -1) angle = -1;
                        // Example: center at origin, last point (100, 0), new point (0, 100): a
                        // and c are 100, b is about 141.4, the cosine is 0 and the turn is 90
                        // degrees.
                        float additionalRotation = (float)((Math.acos(angle)/Math.PI)*180);
                        float downPointX = downPoint.x;
                        float downPointY = downPoint.y;
                        float movePointX = movePoint.x;
                        float movePointY = movePoint.y;
                        downPointX -= center.x;
                        movePointX -= center.x;
                        downPointY -= center.y;
                        movePointY -= center.y;
                        // decides whether the drag turned the image the other way round
                        boolean negate;
                        // Zero x values are tested first to avoid dividing by zero; otherwise the
                        // slopes and quadrants of both points pick the sign. In the 90 degree
                        // example movePointX is 0, both tests fail, and the turn stays positive,
                        // clockwise on screen.
                        if (downPointX == 0.f)
                            negate = (movePointX > 0.f && downPointY >= 0.f && movePointY >= 0.f) ||
                                    (movePointX < 0.f && downPointY < 0.f && movePointY < 0.f);
                        else if (movePointX == 0.f)
                            negate = (downPointX < 0.f && downPointY >= 0.f && movePointY >= 0.f) ||
                                    (downPointX > 0.f && downPointY < 0.f && movePointY < 0.f);
                        else if (downPointY/downPointX < movePointY/movePointX)
                            negate = (downPointX < 0.f && movePointX > 0.f && downPointY >= 0.f && movePointY >= 0.f) ||
                                    (movePointX < 0.f && downPointX > 0.f && downPointY < 0.f && movePointY < 0.f);
                        else
                            negate = !(movePointX < 0.f && downPointX > 0.f && downPointY >= 0.f && movePointY >= 0.f) &&
                                    !(movePointX > 0.f && downPointX < 0.f && downPointY < 0.f && movePointY < 0.f);
                        if (negate)
                            additionalRotation = -additionalRotation;
                        // Each move then adds only the turn since the previous move, as rotation
                        // accumulates.
                        downPoint.x = movePoint.x;
                        downPoint.y = movePoint.y;
                        // Scale is absolute, not accumulated.
                        if (moveFromMiddleDistance < 0.6f) moveFromMiddleDistance = 0.6f;
                        else if (moveFromMiddleDistance >= 3.0f) moveFromMiddleDistance = 3.0f;
                        // center is unchanged, so the image turns and resizes in place.
                        applyImageParams(image, center, rotation + additionalRotation, moveFromMiddleDistance);
                    }
                    if(mode == DRAG) {
                        movePoint.set(event.getX() + boundsX, event.getY() + boundsY);
                        // The 2 px test is against downPoint, which each move advances by the
                        // whole pixels applied.
                        if (Math.abs(movePoint.x - downPoint.x) > 2.0f
                                || Math.abs(movePoint.y - downPoint.y) > 2.0f) {
                            tapCandidate = false;
                            released = false;
                        }

                        // Only the whole-pixel part of the delta is applied; the fraction stays
                        // in downPoint for the next move.
                        int dx = (int)(movePoint.x - downPoint.x);
                        int dy = (int)(movePoint.y - downPoint.y);
                        // Example: from downPoint (10.0, 10.0) to (13.7, 9.2), dx is 3 and dy is 0
                        // since casting truncates toward zero, so center moves 3 right and
                        // downPoint becomes (13.0, 10.0).
                        center.x += dx;
                        center.y += dy;
                        downPoint.x += dx;
                        downPoint.y += dy;
                        // If minX exceeds maxX the max test wins, because it runs second.
                        if (center.x <= minX)
                            center.x = minX;
                        if (center.x >= maxX)
                            center.x = maxX;
                        // Vertical limits are pulled in by 20 dp at each end, converted to pixels
                        // on every move.
                        if (center.y <= minY + CommonUtil.dpToPx(context, 20.0f))
                            center.y = minY + CommonUtil.dpToPx(context, 20.0f);
                        if (center.y >= maxY - CommonUtil.dpToPx(context, 20.0f))
                            center.y = maxY - CommonUtil.dpToPx(context, 20.0f);
                        // Layout follows center both inside the range and when clamped to its edge.
                        updateLayout(boundsWidth, boundsHeight, center.x - boundsWidth / 2,
                                center.y - boundsHeight / 2);
                    }
                    break;
            }
            // Checked after every handled event; a body down followed by an up with no larger move
            // calls onTap.
            if (tapCandidate && released)
                listener.onTap();
            handled = true;
        }
        else  {
            // With the anchor view visible, default View handling decides the result.
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Euclidean distance between two points, as a float square root.
     */
    private static float distance(float x1, float y1, float x, float y) {
        float dX = x1 - x;
        float dY = y1 - y;
        return FloatMath.sqrt(dX*dX+dY*dY);
    }

    /**
     * Limits are in the parent's coordinates, the same space as center.
     */
    public final void setMinX(int minX) {
        this.minX = minX;
    }

    public final void setMinY(int minY) {
        this.minY = minY;
    }

    public final void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public final void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    /**
     * Affects drawing only; hitTestHandle still reacts at the corners.
     */
    public final void setHandlesHidden(boolean handlesHidden) {
        this.handlesHidden = handlesHidden;
        postInvalidate();
    }

    /**
     * Setting true hides everything and refuses new gestures; the delete handle sets this itself.
     */
    public final void setFrozen(boolean frozen) {
        this.frozen = frozen;
        postInvalidate();
    }

    public final void setListener(EditListener editListener) {
        this.listener = editListener;
    }

    /**
     * onTap fires after a still tap on the image body; onDelete fires on a delete-handle press,
     * once the view has frozen itself.
     */
    public interface EditListener {
        void onTap();
        void onDelete();
    }
}
