/*
 * Plays the splash screen's image sequence and then opens the home screen. startSplashAnimation
 * shows image 3, then starts images 4, 1 and 2 on 100 ms steps. The end of image 1's slide-in
 * calls startTipRotation, which drives a Handler: it shows and later hides the images queued in
 * pendingImages, one per 100 ms, and navigates away after 3 seconds. Navigation starts
 * HomeActivity, finishes the hosting SplashAct and fetches ads. It runs either from that timer or
 * from a tap on image 1, and each path disables the other.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvomex.videostore.R;
import com.renvomex.videostore.act.SplashAct;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.player.util.ViewAnimator.AnimationEndListener;
import com.renvomex.videostore.utils.AdFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PluginSplashTipsView extends LinearLayout {

	private ImageView splashImage1 = null;
	private ImageView splashImage2 = null;
	private ImageView splashImage3 = null;
	private ImageView splashImage4 = null;
	private ImageView splashImage5 = null;
	private ImageView splashImage6 = null;
	private ImageView splashImage7 = null;
	private ImageView splashImage8 = null;
	/**
	 * Images left in the current handler phase; each is removed once handled, and an empty list
	 * ends the phase.
	 */
	private List<ImageView> pendingImages = new ArrayList<ImageView>();
	/**
	 * Set only when the context is a SplashAct; both navigation paths use it.
	 */
	private SplashAct splashAct;
	
	public PluginSplashTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(context instanceof SplashAct){
			splashAct = (SplashAct) context;
		}
		View rootView = null;
		// Screens 480 pixels wide or narrower get the small layout; both layouts must provide all
		// eight iv_splash ids.
		if(getResources().getDisplayMetrics().widthPixels <=480){
			rootView = (LayoutInflater.from(getContext()).inflate(R.layout.plugin_splash_tips_small_view, this, true));
		}else{
			rootView = (LayoutInflater.from(getContext()).inflate(R.layout.plugin_splash_tips_view, this, true));
		}
		splashImage1 = (ImageView) rootView.findViewById(R.id.iv_splash1);
		splashImage2 = (ImageView) rootView.findViewById(R.id.iv_splash2);
		splashImage3 = (ImageView) rootView.findViewById(R.id.iv_splash3);
		splashImage4 = (ImageView) rootView.findViewById(R.id.iv_splash4);
		splashImage5 = (ImageView) rootView.findViewById(R.id.iv_splash5);
		splashImage6 = (ImageView) rootView.findViewById(R.id.iv_splash6);
		splashImage7 = (ImageView) rootView.findViewById(R.id.iv_splash7);
		splashImage8 = (ImageView) rootView.findViewById(R.id.iv_splash8);
		
		splashImage1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removing message 3 stops the timed navigation from firing after this tap, and
				// clearing the listener ignores further taps.
				handler.removeMessages(3);
				v.setOnClickListener(null);
				Intent intent = new Intent(splashAct, HomeActivity.class);
				splashAct.startActivity(intent);
				splashAct.finish();
				splashAct.overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_left_splash);
				new AdFetcher().fetch();
			}
		});
	}
	
	public final void startSplashAnimation(){
		splashImage3.setVisibility(View.VISIBLE);
		ViewAnimator.appear(splashImage3, new AnimationEndListener() {
			
			@Override
			public void onAnimationEnd() {
				// Image 4 starts at once, image 1 after 100 ms and image 2 after 200 ms, all
				// posted on image 3.
				animateSplash4();
				splashImage3.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						animateSplash1();
					}
				}, 100);
				
				splashImage3.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						animateSplash2();
					}
				}, 200);
				
			}
		});
		
	}
	
	public final void animateSplash4(){
		splashImage4.setVisibility(View.VISIBLE);
		ViewAnimator.reveal(splashImage4, new AnimationEndListener() {
			
			@Override
			public void onAnimationEnd() {
			}
		});
	}
	
	public final void animateSplash1(){
		splashImage1.setVisibility(View.VISIBLE);
		ViewAnimator.slideIn(splashImage1, new AnimationEndListener() {
			
			@Override
			public void onAnimationEnd() {
				// Only image 1's slide-in end starts the rotation, so it starts once per sequence.
				startTipRotation();
			}
		});
	}
	
	public final void animateSplash2(){
		splashImage2.setVisibility(View.VISIBLE);
		ViewAnimator.slideIn(splashImage2, new AnimationEndListener() {
			
			@Override
			public void onAnimationEnd() {
			}
		});
	}
	
	/**
	 * A no-argument Handler binds to the looper of the thread constructing the view; message 1
	 * shows images, 2 hides them, 3 navigates.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// show the pending images one by one in random order
				if(pendingImages.size() > 0){
					// A fresh Random picks any remaining image; for example, with three pending,
					// three messages 100 ms apart show them in random order.
					final ImageView toShowView = pendingImages.get(new Random().nextInt(pendingImages.size()));
					toShowView.setVisibility(View.VISIBLE);
					// The last image waits for its appear animation to end; then the list is
					// refilled with images 5 to 8 and the hide phase starts 100 ms later.
					if(pendingImages.size() == 1){
						ViewAnimator.appear(toShowView, new AnimationEndListener() {
							
							@Override
							public void onAnimationEnd() {
								pendingImages.remove(toShowView);
								pendingImages.add(splashImage5);
								pendingImages.add(splashImage6);
								pendingImages.add(splashImage7);
								pendingImages.add(splashImage8);
								handler.sendEmptyMessageDelayed(2, 100);
							}
						});
					}else{
						// Earlier images are removed at once, and the next one is scheduled
						// without waiting for the animation.
						ViewAnimator.appear(toShowView, null);
						pendingImages.remove(toShowView);
						handler.sendEmptyMessageDelayed(1, 100);
					}
				}
				break;
			case 2:
				// Hides one random pending image per message; four images take four messages 100
				// ms apart, and the emptied list stops the chain.
				if(pendingImages.size() > 0){
					final ImageView toShowView = pendingImages.get(new Random().nextInt(pendingImages.size()));
					ViewAnimator.disappear(toShowView, null);
					pendingImages.remove(toShowView);
					handler.sendEmptyMessageDelayed(2, 100);
				}
				break;
			case 3:
				// Clearing the tap listener keeps image 1 from navigating a second time.
				splashImage1.setOnClickListener(null);
				Intent intent = new Intent(splashAct, HomeActivity.class);
				splashAct.startActivity(intent);
				splashAct.finish();
				splashAct.overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_left_splash);
				new AdFetcher().fetch();
				break;
			default:
				break;
			}
		}
		
	};
	
	public final void startTipRotation(){
		handler.sendEmptyMessage(1);
		// The 3000 ms timeout counts from this call, regardless of how far the show and hide
		// phases have got.
		handler.sendEmptyMessageDelayed(3, 3000);
	}

	/**
	 * Wraps startSplashAnimation for a given view as a Runnable so it can be posted.
	 */
	static final class StartSplashRunnable implements Runnable {

		final PluginSplashTipsView outer;

		StartSplashRunnable(PluginSplashTipsView pluginsplashtipsview) {
			outer = pluginsplashtipsview;
		}

		public void run() {
			outer.startSplashAnimation();
		}
	}
}
