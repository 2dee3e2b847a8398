/*
 * Draws a flat horizontal bar: a background strip across the full width and, over it from the
 * left, a strip whose length is the stored percentage of that width. The bar height and both
 * colors come from styled attributes. setProgress stores a value and requests a redraw.
 */
package com.renvomex.videostore.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renvomex.videostore.ResourceIds;

public class DownloadSpaceProgressBar extends View{
	
        private float barHeight;
        private int bgColor;
        private int progressColor;
		private int progress = 0;
		
		private Paint paint=new Paint();


		public DownloadSpaceProgressBar(Context context) {
				this(context,null);
		}
		
		public DownloadSpaceProgressBar(Context context,AttributeSet attrs){
				this(context, attrs, 0);
		}

		
		public DownloadSpaceProgressBar(Context context,AttributeSet attrs,int defStyle){
				super(context,attrs,defStyle);
				// Attributes are read by position: bar height (default 40 px), background color
				// (gray), progress color (black).
				TypedArray ta=context.obtainStyledAttributes(attrs, ResourceIds.Styleable.attrSet5);
				barHeight=ta.getDimension(0, 40);
				bgColor=ta.getColor(1, Color.GRAY);
				progressColor=ta.getColor(2, Color.BLACK);

				ta.recycle();
		}

		@Override
		protected void onDraw(Canvas canvas) {

			super.onDraw(canvas);
			paint.setColor(bgColor);
			canvas.drawRect(0, 0, getWidth(), barHeight, paint);
			
			// The product is computed in int before conversion to float, so the length truncates:
			// progress 45 on a 300 px view gives 13500/100 = 135.
			float finalProgress = progress * getWidth() / 100; 
			paint.setColor(progressColor);
			canvas.drawRect(0, 0, finalProgress, barHeight, paint);
			
		}

		/**对外提供的设置下载进度的方法
	     * @param progress
	     */
	    public synchronized void setProgress(int progress) {   
	                	// Stores the value as given; postInvalidate lets the call come from a
	                	// background thread.
	                	this.progress = progress;   
	                postInvalidate();   
	    } 		

}
