/*
 * Draws a circular download indicator: a full background ring, a progress arc that starts at the
 * top, and an optional centered icon. Colors, stroke widths and the icon come from styled
 * attributes at inflation and can be changed by setters. setProgress clamps the value and requests
 * a redraw from any thread, and onDraw turns the stored percentage into the arc.
 */
package com.renvomex.videostore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvomex.videostore.ResourceIds;

public class DownloadRoundProgressBar extends View{

	 private int bgColor;
     private int progressColor;
     private int iconResId;
     private float bgWidth;
     private float progressWidth;
     private int progress;
     private final int max = 100;
     private boolean showIcon;
     private Paint paint = new Paint();

     public DownloadRoundProgressBar(Context context) {
             this(context, null);
     }

     public DownloadRoundProgressBar(Context context, AttributeSet attrs) {
             this(context, attrs, 0);
     }

     public DownloadRoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
             super(context, attrs, defStyle);
             // Attributes are read by position in the styleable set: background color and width,
             // progress color and width, whether to show the icon, and the icon's resource id. The
             // fallbacks are gray, and widths of 2 and 3.
             TypedArray ta = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrSet4);
             bgColor = ta.getColor(0, Color.GRAY);
             bgWidth = ta.getDimension(1, 2);
             progressColor = ta.getColor(2 , Color.GRAY);
             progressWidth = ta.getDimension(3, 3);

             showIcon = ta.getBoolean(4, false);
             iconResId = ta.getResourceId(5, 0);
             // The TypedArray goes back to the pool here, so it must not be read after this line.
             ta.recycle();
     }

	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// The center comes from the width for both axes, so the ring assumes a square view.
		// Insetting the radius by half the stroke keeps the stroke inside the bounds: a width of
		// 100 and a stroke of 4 give center 50 and radius 48.
		int center = getWidth() / 2; 
        int radius = (int) (center - bgWidth / 2); 
        paint.setColor(bgColor); 
        paint.setStrokeWidth(bgWidth); 
        paint.setStyle(Style.STROKE); 
        paint.setAntiAlias(true); 
        canvas.drawCircle(center, center, radius, paint);       
         
        center = getWidth() / 2; 
        radius = (int) (center - progressWidth / 2); 
        paint.setColor(progressColor); 
        paint.setStrokeWidth(progressWidth); 
        paint.setStyle(Style.STROKE); 
        
        paint.setAntiAlias(true); 
		int progressmileStone = 5;
        // Progress under 5 is drawn as 5 so that a started download shows a visible sliver. The
        // sweep uses integer math: 37 gives 360*37/100 = 133 degrees, drawn clockwise from -90,
        // the top.
        int mProgress = progress >= progressmileStone ?progress :progressmileStone; 
        RectF oval = new RectF(center - radius, center - radius, center   
                        + radius, center + radius);  

        canvas.drawArc(oval, -90, 360 * mProgress / max, false, paint); 
        if(showIcon && (iconResId  > 0)) {
            center = getWidth() / 2;
            // The icon is decoded on every draw and centered on the ring; a failed decode simply
            // skips it.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), iconResId);
            if(icon != null) {
                canvas.drawBitmap(icon, center - icon.getWidth() / 2, center - icon.getHeight() /2, paint);
            }
        }
	}

	/**对外提供的设置下载进度的方法
     * @param p
     */
    public synchronized void setProgress(int p) {   
            // Clamps the value into 0..100 before storing it; postInvalidate lets the call come
            // from a background thread.
            if (p < 0) {   
            	p = 0;   
            }   
            if (p > 100) {   
            	p = 100;   
            }   
            if (p <= 100) {   
            	progress = p;   
                postInvalidate();   
            }   
    } 

    /**
     * The color and icon setters only store the value, and the change shows at the next redraw.
     */
    public void setBgColor(int color) {
            this.bgColor = color;
    }

    public void setProgressColor(int color) {
            this.progressColor = color;
    }

    public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
    }

}
