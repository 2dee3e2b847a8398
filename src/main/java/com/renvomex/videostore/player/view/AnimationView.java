/*
 * A FrameLayout that sets up a buffering spinner as soon as it is built. It inflates
 * R.layout.media_animation into itself, fills its own background with R.color.black_2 and may
 * start a rotate animation on the spinner image.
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

import com.renvomex.videostore.R;
import com.renvomex.videostore.utils.DebugLog;

public class AnimationView extends FrameLayout {

    private ImageView loadingImage = null;

    public AnimationView(Context context) {
        super(context);
        setupLoadingView();
    }

    public AnimationView(Context context, AttributeSet attr) {
        super(context, attr);
        setupLoadingView();
    }

    private void setupLoadingView() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.media_animation, this, true);
        loadingImage = (ImageView) rootView.findViewById(R.id.buffering_progressbar_img);
        setBackgroundResource(R.color.black_2);
        // The rotation is started only when the inflated image is GONE; when the layout leaves it
        // visible, no animation is started here.
        if(loadingImage.getVisibility() == View.GONE) {
            DebugLog.logError("dingding","showLoading=");
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.buffering_progressbar_rotate);
            loadingImage.startAnimation(anim);
        }
    }
}
