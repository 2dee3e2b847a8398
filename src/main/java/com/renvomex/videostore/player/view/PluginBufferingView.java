/*
 * Shows a buffering overlay with a rotating progress image and a download speed label. show()
 * restarts the rotation and makes the view visible only when it is GONE; hide() moves it from
 * VISIBLE to GONE.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvomex.videostore.R;

public class PluginBufferingView extends FrameLayout {
	private TextView speedText = null;
	private ImageView progressImage = null;

	public PluginBufferingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public PluginBufferingView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View bufferView = inflater.inflate(R.layout.plugin_buffering_view, this, true);
		speedText = (TextView)bufferView.findViewById(R.id.buffering_txt_speed);
		progressImage = (ImageView)bufferView.findViewById(R.id.buffering_progressbar_img);
	}
	
	/**
	 * Scales by integer division: 500 gives "500KB/s", 2048 gives 2 and "2MB/s", and 1048576 gives
	 * 1 and "1GB/s"; the remainder is dropped, so 1500 shows "1MB/s".
	 */
	public final void updateSpeed(int speed) {
		int MBspeed = speed / 1024;
		int GBSpeed = MBspeed / 1024;
		
		if(GBSpeed > 0){
			speedText.setText(GBSpeed + "GB/s" );
		}else if(MBspeed > 0){
			speedText.setText(MBspeed + "MB/s" );
		}else{
			speedText.setText(speed + "KB/s" );
		}
	}

	public final boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Only a GONE view is shown, so an INVISIBLE one stays hidden; the old animation is cleared
	 * first so the rotation always restarts from a fresh load.
	 */
	public final void show() {
		if (getVisibility() == View.GONE) {
			progressImage.clearAnimation();
			Animation rotateAnim = AnimationUtils.loadAnimation(getContext(),
					R.anim.buffering_progressbar_rotate);
			progressImage.startAnimation(rotateAnim);
			setVisibility(View.VISIBLE);
		}
	}

	public final void hide() {
		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.GONE);
		}
	}
	
}
