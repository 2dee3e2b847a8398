/*
 * Inflates gif_encoding_view into itself and keeps references to its seek bar and position label;
 * only the constructor that takes an AttributeSet exists.
 */
package com.renvomex.videostore.photoedit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.view.SokuSeekBar;

public class GifEncodingView extends RelativeLayout {

	private SokuSeekBar seekBar;
	private TextView positionText;

	public GifEncodingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// With attachToRoot true, inflate returns this layout itself, so the lookups below search
		// its new children.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.gif_encoding_view, this, true);
		seekBar = (SokuSeekBar) view.findViewById(R.id.gif_encoding_seekbar);
		positionText = (TextView) view.findViewById(R.id.tv_position);
	}

}
