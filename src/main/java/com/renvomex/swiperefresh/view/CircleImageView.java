/*
 * Paints a white oval behind the image and lifts the view by 4 dp, so the platform draws a shadow
 * under the round disc.
 */
package com.renvomex.swiperefresh.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageView;

/**
 * The round white, shadowed disc that carries the refresh spinner.
 */
public class CircleImageView extends ImageView {

	public CircleImageView(Context context) {
		super(context);
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		circle.getPaint().setColor(Color.WHITE);
		setBackgroundDrawable(circle);
		// At density 2 this is 8 px of elevation.
		setElevation(4 * context.getResources().getDisplayMetrics().density);
	}
}
