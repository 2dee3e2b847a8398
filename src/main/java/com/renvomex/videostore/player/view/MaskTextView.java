/*
 * The constructor inflates a layout into this FrameLayout and keeps references to its normal and
 * mask TextViews; that is all the logic the class holds.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;

public class MaskTextView extends FrameLayout {

	private TextView normalText, maskText;

	public MaskTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.mask_text_view, this, true);

		normalText = (TextView) view.findViewById(R.id.tv_normal);
		maskText = (TextView) view.findViewById(R.id.tv_mask);
	}

}
