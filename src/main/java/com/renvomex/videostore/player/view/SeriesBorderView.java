/*
 * Draws a stroke that traces the view's border clockwise from the top-left corner, its length set
 * by progress on a 0 to 100 scale. onMeasure fixes the height from the width and the
 * aspectX:aspectY attributes. It then converts each side's share of the perimeter into percentage
 * units, stored as widthRatio and heightRatio. onDraw maps progress onto those units to choose how
 * many edges are complete and how far the current edge extends.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renvomex.videostore.ResourceIds;

public class SeriesBorderView extends LinearLayout {
  
  private Paint borderPaint = null;
  
  /**
   * Position along the perimeter in percent: 0 draws nothing, and 100 draws the full border.
   */
  private float progress;

  //宽度
  private int measuredWidth;

  //高度
  private int measuredHeight;

  //高度比例
  private int heightRatio;

  //宽度比例
  private int widthRatio;

  //默认尺寸
  private int aspectX = 1;

  private int aspectY = 1;
  
  
  public SeriesBorderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.borderPaint = new Paint();
    TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrSet16);
    this.aspectX = typedArray.getInt(0, 1);
    this.aspectY = typedArray.getInt(1, 1);

    typedArray.recycle();
}
  

  @Override
  protected void onDraw(Canvas recyCanvas) {
    super.onDraw(recyCanvas);
    // Both ratios stay zero until a measure pass with a nonzero size, so nothing is drawn before
    // then.
    if(this.widthRatio != 0 && this.heightRatio != 0) {
        this.borderPaint.setColor(-15358721);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(2.0F);
        if(this.progress == 0.0F) {
            return;
        }

        // Segments run in this order: the top edge up to widthRatio, then the right edge up to 50,
        // then the bottom edge right to left up to 50+widthRatio, then the left edge bottom to top
        // up to 100. Example: with widthRatio 25 on a 300 px wide view, progress 10 draws
        // 10*300/25 = 120 px of the top edge.
        if(this.progress <= (float)this.widthRatio && this.progress > 0.0F) {
            recyCanvas.drawLine(0.0F, 0.0F, this.progress * (float)this.measuredWidth / (float)this.widthRatio, 0.0F, this.borderPaint);
            return;
        }

        if(this.progress > (float)this.widthRatio && this.progress <= 50.0F) {
            recyCanvas.drawLine(0.0F, 0.0F, (float)this.measuredWidth, 0.0F, this.borderPaint);
            recyCanvas.drawLine((float)this.measuredWidth, 0.0F, (float)this.measuredWidth, (this.progress - (float)this.widthRatio) * (float)this.measuredHeight / (float)this.heightRatio, this.borderPaint);
            return;
        }

        if(this.progress > 50.0F && this.progress <= (float)(this.widthRatio + 50)) {
            recyCanvas.drawLine(0.0F, 0.0F, (float)this.measuredWidth, 0.0F, this.borderPaint);
            recyCanvas.drawLine((float)this.measuredWidth, 0.0F, (float)this.measuredWidth, (float)this.measuredHeight, this.borderPaint);
            recyCanvas.drawLine((float)this.measuredWidth - (this.progress - 50.0F) * (float)this.measuredWidth / (float)this.widthRatio, (float)this.measuredHeight, (float)this.measuredWidth, (float)this.measuredHeight, this.borderPaint);
            return;
        }

        if(this.progress > (float)(this.widthRatio + 50) && this.progress <= 100.0F) {
            recyCanvas.drawLine(0.0F, 0.0F, (float)this.measuredWidth, 0.0F, this.borderPaint);
            recyCanvas.drawLine((float)this.measuredWidth, 0.0F, (float)this.measuredWidth, (float)this.measuredHeight, this.borderPaint);
            recyCanvas.drawLine(0.0F, (float)this.measuredHeight, (float)this.measuredWidth, (float)this.measuredHeight, this.borderPaint);
            recyCanvas.drawLine(0.0F, (float)this.measuredHeight, 0.0F, (float)this.measuredHeight - (this.progress - 50.0F - (float)this.widthRatio) * (float)this.measuredHeight / (float)this.heightRatio, this.borderPaint);
            return;
        }
    }
}

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    // The height measure spec is ignored, and the height always follows the width and the aspect
    // attributes read in the constructor.
    this.measuredHeight = this.measuredWidth * this.aspectY / this.aspectX;
    this.setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    if(this.measuredWidth + this.measuredHeight > 0) {
        // Example: a 300x200 view gives a perimeter of 1000, so widthRatio = 30000/1000 = 30 and
        // heightRatio = 20000/1000 = 20. Integer division truncates, so the two can sum to less
        // than 50.
        this.widthRatio = this.measuredWidth * 100 / ((this.measuredWidth + this.measuredHeight) * 2);
        this.heightRatio = this.measuredHeight * 100 / ((this.measuredWidth + this.measuredHeight) * 2);
    }
  }
}
