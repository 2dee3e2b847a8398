/*
 * Shows a caption's time range as a highlighted band between two handle icons, over a fixed dark
 * track from 35 dp to 55 dp short of the screen's right edge, with the caption text centred in the
 * band and a close button at the right. setListener must come first, since setRange reports to the
 * listener; setRange places the band and its targets, and draw steps leftX up to minValue and
 * rightX down to maxValue. Touches drag either handle, keeping at least minGap between them, tap
 * the band to report a click, or tap close to collapse the view, restoring a per-index placeholder
 * text and the full track.
 */
package com.renvomex.videostore.photoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.util.CommonUtil;

/**
 * GIF编辑文字modify View,支持滑动移动
 *
 */
public class GifTextModifyView extends View {

    private Bitmap backgroundBitmap;
    private Bitmap backgroundLightBitmap;
    private NinePatch backgroundPatch;
    private NinePatch backgroundLightPatch;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Bitmap closePressedBitmap;
    private Bitmap closeNormalBitmap;
    private Context context;

    /**
     * Pixel edges of the highlighted band; draw moves them toward minValue and maxValue while
     * animating is true.
     */
    private int leftX;
    private int rightX;
    private int minValue;
    private int maxValue;
    /**
     * Pixels each edge moves per draw pass; taking 35 dp as 105 px and 55 dp as 165 px on a 1080
     * px screen, a band starting at 105..915 and targeting 300..700 needs 20 passes on the left
     * and 22 on the right.
     */
    private int animationStep = 10;
    /**
     * Starts true so the first draws run the animation; draw clears it once both edges reach their
     * targets, and setAnimating can turn it back on.
     */
    private boolean animating = true;
    /**
     * Smallest band width a drag allows: a quarter of the track, which is the screen width less 90
     * dp. With 90 dp as 270 px on a 1080 px screen, (1080 - 270) / 4 = 202.
     */
    private int minGap;

    private OnTextEditListener listener;
    /**
     * Set on touch-down by the handle zone containing the touch; a move drags only a pressed
     * handle, and a release inside the band counts as a tap only when neither is set.
     */
    private boolean leftPressed;
    private boolean rightPressed;
    /**
     * Handle icon positions: the left icon ends 5 dp past leftX and the right icon starts 5 dp
     * before rightX, both drawn 2 dp above the view's top.
     */
    private int leftIconX;
    private int leftIconY;
    private int rightIconX;
    private int rightIconY;
    /**
     * Height of the light band and of the touch area: the light background bitmap's height plus 4
     * dp.
     */
    private int viewHeight;
    private int truncatedLength;
    private Paint textPaint;
    private String text;
    private int textIndex;
    private Paint.FontMetrics fontMetrics;
    // 点击关闭按钮后为true
    private boolean collapsed;
    /**
     * True from a touch-down on the close button until the release or the finger leaving its zone;
     * it only chooses which close bitmap is drawn.
     */
    private boolean closePressed;

    public GifTextModifyView(Context context) {
        super(context);
        this.init(context);
    }

    public GifTextModifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public GifTextModifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    /**
     * Decodes every bitmap once, sets the text size in pixels from the screen width in three steps
     * (26 up to 480, 30 up to 800, 40 above) and caches the font metrics used for the text height.
     */
    private void init(Context context) {
        this.context = context;
        this.minGap = (CommonUtil.getScreenWidth(context) - CommonUtil.dpToPx(context, 90)) / 4;
        this.backgroundBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.gif_text_modify_background);
        this.backgroundPatch = new NinePatch(this.backgroundBitmap,
                this.backgroundBitmap.getNinePatchChunk(), null);

        this.backgroundLightBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.gif_text_modify_background_light);
        this.backgroundLightPatch = new NinePatch(this.backgroundLightBitmap,
                this.backgroundLightBitmap.getNinePatchChunk(), null);

        this.viewHeight =
                this.backgroundLightBitmap.getHeight() + CommonUtil.dpToPx(context, 4);

        this.leftBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.gif_text_modify_left_pressed);
        this.rightBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.gif_text_modify_right_pressed);

        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setStrokeWidth(5f);

        if (CommonUtil.getScreenWidth(SokuApp.appContext) <= 480) {
            this.textPaint.setTextSize(26f);
        } else if (CommonUtil.getScreenWidth(SokuApp.appContext) > 480 && CommonUtil
                .getScreenWidth(SokuApp.appContext) <= 800) {
            this.textPaint.setTextSize(30f);
        } else {
            this.textPaint.setTextSize(40f);
        }

        this.fontMetrics = this.textPaint.getFontMetrics();
        this.closeNormalBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.gif_text_modify_close_normal);
        this.closePressedBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.gif_text_modify_close_pressed);
    }

    /**
     * Width of the left handle icon, or 0 when the bitmap is null; the hit zones reuse this width
     * for both handles.
     */
    public final int getLeftWidth() {
        if (this.leftBitmap != null) {
            return this.leftBitmap.getWidth();
        } else {
            return 0;
        }
    }

    /**
     * No redraw is requested here; refresh does that. draw reads this text unconditionally, so it
     * must be set before the view is first drawn.
     */
    public final void setText(String text) {
        this.text = text;

    }

    public final String getText() {
        if (this.text != null) {
            return this.text;
        }

        return null;
    }

    /**
     * Only clears collapsed; the text and range keep whatever the close tap reset them to.
     */
    public final void expand() {
        this.collapsed = false;
        this.postInvalidate();
    }

    public final boolean isCollapsed() {
        return this.collapsed;
    }

    /** Active while the caption is shown (not closed). */
    public final boolean isActive() {
        return !this.collapsed;
    }

    public final void setActive(boolean active) {
        this.collapsed = !active;
        this.postInvalidate();
    }

    /** Redraws after the text or range changed. */
    public final void refresh() {
        this.postInvalidate();
    }

    private float measureText(String text) {
        return this.textPaint.measureText(text);
    }

    /**
     * Line height from the cached metrics, rounded up, plus 2 px; draw puts the text baseline at
     * 12 dp plus half of it.
     */
    private int getTextHeight() {
        return (int) (Math.ceil(this.fontMetrics.descent - this.fontMetrics.ascent) + 2);
    }

    public final void setTextIndex(int textIndex) {
        this.textIndex = textIndex;
    }

    public final void setAnimating(boolean animating) {
        this.animating = animating;
        this.postInvalidate();
    }

    /**
     * Paints the dark track, then, unless collapsed, the animated light band, the handle icons and
     * the close button, and last the caption text.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The dark track spans the same 35 dp and screen-width-less-55-dp limits that the drag
        // clamps use.
        Rect backgroundRect = new Rect(CommonUtil.dpToPx(this.context, 35), 0, CommonUtil
                .getScreenWidth(this.context) - CommonUtil.dpToPx(this.context, 55),
                this.backgroundBitmap.getHeight() + CommonUtil.dpToPx(this.context, 4));

        this.backgroundPatch.draw(canvas, backgroundRect);

        if (!this.collapsed) {
            // Each pass moves leftX up and rightX down by animationStep, clamps at the targets,
            // moves the matching icon and schedules another pass until both edges land on their
            // targets.
            if (this.animating) {
                if (this.leftX < this.minValue) {
                    this.leftX += this.animationStep;

                    if (this.leftX > this.minValue) {
                        this.leftX = this.minValue;
                    }

                    this.leftIconX = this.leftX - this.leftBitmap.getWidth() + CommonUtil
                            .dpToPx(this.context, 5);
                }

                if (this.rightX > this.maxValue) {
                    this.rightX -= this.animationStep;

                    if (this.rightX < this.maxValue) {
                        this.rightX = this.maxValue;
                    }

                    this.rightIconX = this.rightX - CommonUtil.dpToPx(this.context, 5);
                }

                if (this.leftX == this.minValue && this.rightX == this.maxValue) {
                    this.animating = false;
                } else {
                    this.postInvalidate();
                }

            }
            Rect backgroundLightRect = new Rect(this.leftX, 0, this.rightX, this.viewHeight);

            this.backgroundLightPatch.draw(canvas, backgroundLightRect);
        }

        // Icons are hidden while the band's right edge is at or left of the track start.
        if (!this.collapsed && this.rightX > CommonUtil.dpToPx(this.context, 35)) {
            canvas.drawBitmap(this.leftBitmap, this.leftIconX, this.leftIconY, null);
            canvas.drawBitmap(this.rightBitmap, this.rightIconX, this.rightIconY, null);
        }

        if (!this.collapsed) {
            // Both close bitmaps are placed using the normal bitmap's size, 10 dp in from the
            // screen's right edge and centred vertically in viewHeight.
            if (this.closePressed) {
                canvas.drawBitmap(this.closePressedBitmap, CommonUtil.getScreenWidth
                        (SokuApp.appContext)
                        - CommonUtil.dpToPx(this.context, 10) - this
                        .closeNormalBitmap
                        .getWidth(), (this.viewHeight - this.closeNormalBitmap.getHeight()) / 2,
                        null);
            } else {
                canvas.drawBitmap(this.closeNormalBitmap, CommonUtil.getScreenWidth
                        (SokuApp.appContext)
                        - CommonUtil.dpToPx(this.context, 10) - this
                        .closeNormalBitmap
                        .getWidth(), (this.viewHeight - this.closeNormalBitmap.getHeight()) / 2,
                        null);
            }

        }
        // With a band, the text is centred in the band less 6 dp; otherwise it is centred across
        // the screen.
        if (this.rightX > this.leftX) {
            int regionWidth = this.rightX - this.leftX - CommonUtil.dpToPx(this.context, 6);
            // Text that is too wide is cut using an average character width: the fitting length is
            // the region width over that average, less 3 characters if that prefix fits or 6 if
            // not, never below 1, and three dots follow. Example: 20 characters measuring 400 px
            // give 20 px each; a 200 px region gives 10, and if those 10 measure under 200 px, 7
            // are kept.
            if (this.measureText(this.text) > regionWidth) {
                String text = this.text;
                int testLength = Math.min(text.length(),
                        regionWidth / ((int) this.measureText(text) / text.length()));
                String testSubString = text.substring(0, testLength);
                if (this.textPaint.measureText(testSubString) < regionWidth) {
                    this.truncatedLength = testLength - 3;
                } else {
                    this.truncatedLength = testLength - 6;
                }

                if (this.truncatedLength <= 0) {
                    this.truncatedLength = 1;
                }

                String truncatedText = this.text.substring(0, this.truncatedLength)
                        + "...";
                float left = this.leftX + (regionWidth - this.measureText(truncatedText)) / 2f;
                canvas.drawText(truncatedText, left,
                        (CommonUtil.dpToPx(this.context, 12) + this.getTextHeight() / 2), this
                                .textPaint);
            } else {
                canvas.drawText(this.text, 0, this.text.length(),
                        this.leftX + (regionWidth - (this.measureText(this.text))) / 2f,
                        (CommonUtil.dpToPx(this.context, 12) + this.getTextHeight() / 2),
                        this.textPaint);
            }
        } else {
            canvas.drawText(this.text, 0, this.text.length(),
                    (CommonUtil.getScreenWidth(this.context) - (this.measureText(this.text))) / 2f,
                    (CommonUtil.dpToPx(this.context, 12) + this.getTextHeight() / 2), this
                            .textPaint);
        }

    }

    /**
     * Sets the band's current edges and its animation targets, places both icons from the current
     * edges, and reports the targets rather than the current edges to the listener for textIndex.
     */
    public final void setRange(int minValue, int maxValue, int leftX, int rightX) {
        this.leftX = leftX;
        this.rightX = rightX;
        this.minValue = minValue;
        this.maxValue = maxValue;

        this.leftIconX = this.leftX - this.leftBitmap.getWidth() + CommonUtil.dpToPx(this.context, 5);
        this.leftIconY = -CommonUtil.dpToPx(this.context, 2);

        this.rightIconX = this.rightX - CommonUtil.dpToPx(this.context, 5);
        this.rightIconY = -CommonUtil.dpToPx(this.context, 2);

        this.listener.onTextRangeChanged(this.textIndex, minValue, maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Touch-downs are ignored while collapsed. Each handle zone runs from one icon
                // width left of its icon to 1.25 widths right of it, both sized by the left icon;
                // the close zone starts 12 dp plus the button width in from the screen's right
                // edge, 2 dp farther left than the drawn button.
                if (!this.collapsed) {
                    // 左边或者右边按钮被按下
                    if (ev.getY() >= 0 && ev.getY() <= this.viewHeight) {
                        if (ev.getX() >= (this.leftIconX - this.leftBitmap.getWidth())
                                && ev.getX() <= (this.leftIconX + this.leftBitmap.getWidth() * 5 / 4)) {
                            this.leftPressed = true;
                        }

                        if (ev.getX() >= (this.rightIconX - this.leftBitmap.getWidth())
                                && ev.getX() <= (this.rightIconX
                                                + this.leftBitmap.getWidth() * 5
                                                / 4)) {
                            this.rightPressed = true;
                        }
                    }

                    // 关闭按钮被按下
                    if (ev.getX() >= CommonUtil.getScreenWidth(SokuApp.appContext)
                            - CommonUtil.dpToPx(this.context, 12) - this.closeNormalBitmap.getWidth()
                            && ev.getX() <= CommonUtil.getScreenWidth(SokuApp.appContext)
                            && ev.getY() >= 0 && ev.getY() <= this.viewHeight) {
                        this.closePressed = true;
                        this.collapsed = false;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // While collapsed a move returns false. Otherwise a pressed handle past either end
                // of the track is pinned to it and reported as the raw edge.
                if (!this.collapsed) {
                    if (ev.getX() <= CommonUtil.dpToPx(this.context, 35) && this.leftPressed) {
                        this.leftX = CommonUtil.dpToPx(this.context, 35);
                        this.leftIconX = CommonUtil.dpToPx(this.context, 35) - this.leftBitmap
                                .getWidth() + CommonUtil.dpToPx(this.context, 5);
                        this.listener
                                .onTextRangeChanged(this.textIndex, this.leftX, this.rightX);
                        this.listener.onHandleMoved(this.leftX);
                    }

                    if (ev.getX() >= CommonUtil.getScreenWidth(this.context) - CommonUtil
                            .dpToPx(this.context, 55) && this.rightPressed) {

                        this.rightX = CommonUtil.getScreenWidth(this.context) - CommonUtil.dpToPx
                                (this.context, 55);
                        this.rightIconX = CommonUtil.getScreenWidth(this.context) - CommonUtil.dpToPx
                                (this.context, 55) - CommonUtil.dpToPx(this.context, 5);
                        this.listener
                                .onTextRangeChanged(this.textIndex, this.leftX, this.rightX);
                        this.listener.onHandleMoved(this.rightX);
                    }

                    // Inside the track a dragged edge follows the finger but stays at least minGap
                    // from the other. Example: rightX 700, minGap 202 and a finger at 550 on the
                    // left handle give leftX 498. The listener gets both edges moved 5 dp inward,
                    // the inner side of each icon.
                    if (ev.getX() > CommonUtil.dpToPx(this.context, 35) && ev.getX()
                            < (CommonUtil.getScreenWidth(this.context) - CommonUtil
                            .dpToPx(this.context, 55))) {
                        if (this.leftPressed) {
                            if ((this.rightX - (int) ev.getX()) >= this.minGap) {
                                this.leftIconX = (int) ev.getX()
                                        - this.leftBitmap.getWidth()
                                        + CommonUtil.dpToPx(this.context, 5);
                                this.leftX = (int) ev.getX();
                            } else {
                                this.leftX = this.rightX - this.minGap;
                                this.leftIconX = this.leftX - this.leftBitmap.getWidth()
                                        + CommonUtil.dpToPx(this.context, 5);
                            }
                            this.listener.onHandleMoved(
                                    this.leftX + CommonUtil.dpToPx(this.context, 5));
                        }

                        if (this.rightPressed) {
                            if (((int) ev.getX() - this.leftX) >= this.minGap) {
                                this.rightIconX = (int) ev.getX() - CommonUtil.dpToPx(this.context, 5);
                                this.rightX = (int) ev.getX();
                            } else {
                                this.rightX = this.leftX + this.minGap;
                                this.rightIconX = this.rightX - CommonUtil.dpToPx(this.context, 5);
                            }
                            this.listener.onHandleMoved(
                                    this.rightX - CommonUtil.dpToPx(this.context, 5));
                        }

                        // 实时更新
                        this.listener.onTextRangeChanged(this.textIndex,
                                this.leftX + CommonUtil.dpToPx(this.context, 5),
                                this.rightX - CommonUtil.dpToPx(this.context, 5));
                    }

                    // Leaving the close zone in any direction clears its pressed look.
                    if (this.closePressed && (ev.getX() < CommonUtil.getScreenWidth(SokuApp
                            .appContext) - CommonUtil.dpToPx(this.context, 12) - this
                            .closeNormalBitmap.getWidth() || ev.getX() > CommonUtil
                            .getScreenWidth(SokuApp.appContext) || ev.getY() < 0 || ev.getY() > this.viewHeight)) {
                        this.closePressed = false;
                    }
                    this.postInvalidate();
                    break;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // A release inside the band, at least one icon width in from each edge, within the
                // light background's height and with no handle pressed, is reported as a tap on
                // this caption; this test runs even while collapsed.
                if (ev.getX() >= this.leftX + this.leftBitmap.getWidth()
                        && ev.getX() <= this.rightX - this.leftBitmap.getWidth()
                        && (ev.getY() >= 0
                            && ev.getY() <= this.backgroundLightBitmap
                                    .getHeight())
                        && !this.leftPressed && !this.rightPressed) {
                    this.listener.onTextClicked(this.textIndex, this.leftX);
                    this.postInvalidate();
                }

                if (!this.collapsed) {
                    // Releasing in the close zone collapses the view whether or not the press
                    // began there, as long as no handle was held. Captions 1 to 3 get their
                    // placeholder text back, the listener hears onAddText, and setRange returns
                    // the band to the full track while keeping the previous targets.
                    if (!this.leftPressed && !this.rightPressed && ev.getX() >= CommonUtil
                            .getScreenWidth(SokuApp.appContext) - CommonUtil.dpToPx(this.context, 12)
                            - this.closeNormalBitmap.getWidth() && ev.getX() <= CommonUtil
                            .getScreenWidth(SokuApp.appContext) && ev.getY() >= 0
                            && ev.getY() <= this.viewHeight) {
                        this.collapsed = true;
                        switch (this.textIndex) {
                            case 1:
                                this.text = "\u6dfb\u52a0\u5b57\u5e551";
                                break;
                            case 2:
                                this.text = "\u6dfb\u52a0\u5b57\u5e552";
                                break;
                            case 3:
                                this.text = "\u6dfb\u52a0\u5b57\u5e553";
                                break;
                            default:
                                break;
                        }
                        this.listener.onAddText(this.textIndex);
                        this.setRange(this.minValue, this.maxValue,
                                CommonUtil.dpToPx(this.context, 35),
                                CommonUtil.getScreenWidth(SokuApp.appContext)
                                        - CommonUtil.dpToPx(this.context, 55));
                        this.postInvalidate();
                    }
                    // Press state is cleared on every release while expanded.
                    this.closePressed = false;
                    this.leftPressed = false;
                    this.rightPressed = false;
                }

                break;
            default:
                break;
        }
        return true;
    }

    public final void setListener(OnTextEditListener listener) {
        this.listener = listener;
    }

    /**
     * onTextClicked gets the caption index and the band's left edge; onTextRangeChanged gets,
     * depending on the caller, the targets, the raw edges or edges moved 5 dp inward;
     * onHandleMoved gets the x position of the dragged edge.
     */
    public interface OnTextEditListener {
        void onTextClicked(int index, int left);

        void onTextRangeChanged(int index, int left, int right);

        void onHandleMoved(float hand);

        void onAddText(int index);
    }
}
