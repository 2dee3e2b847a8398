/*
 * Right-side settings panel in full screen, with seek bars for volume, brightness and the go-back
 * step plus a background-play checkbox. setPlugin pulls the volume and brightness overlays from
 * the plugin, and prepareAudio obtains the AudioManager and hides the panel; show2 needs both
 * first. show2 reads current values into the controls, hides the player's other bars and animates
 * in. Slider drags push changes to the volume overlay, the window brightness and ThemeManager,
 * while hide2 recentres the overlays, resumes auto-hide and animates out. A shared Handler sends
 * analytics events three seconds after the last change.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.ThemeManager;
import com.renvomex.videostore.player.control.BrightnessOverlay;
import com.renvomex.videostore.player.control.ControlVisibility;
import com.renvomex.videostore.player.control.VolumeOverlay;
import com.renvomex.videostore.player.plugin.FullScreenPlayOverlay;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.utils.DebugLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 全屏时右侧的设置界面。
 */
public class PluginFullScreenRightSettingView extends FrameLayout implements
		CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	private final static String TAG = PluginFullScreenRightSettingView.class.getSimpleName();

	private SeekBar volumeBar, brightnessBar, goBackSpeedBar;
	private CheckBox playBackgroundBox;

	private VolumeOverlay volumeController;
	private BrightnessOverlay brightnessController;

	/**
	 * Last go-back step in seconds applied through the slider; bar progress is this value minus 5,
	 * so progress 0 means 5 seconds.
	 */
	private int goBackSpeed;
	private ThemeManager settings = ThemeManager.getInstance();
	private ControlVisibility listener = null;
	private FullScreenPlayOverlay plugin = null;
	private AudioManager audioManager = null;

	public PluginFullScreenRightSettingView(Context context) {
		super(context);
		initView();
	}

	public PluginFullScreenRightSettingView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	

	/**
	 * Being static, one handler serves every instance: what 1 logs a background-play event and
	 * what 2 a go-back change, each posted with a 3000 ms delay.
	 */
	private static final Handler messageHandler = new Handler(){
	
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					MobclickAgent.onEvent(SokuApp.appContext, "bigwindow_setting_backgroundplay");
					break;
				case 2:
					MobclickAgent.onEvent(SokuApp.appContext, "bigwindows_setting_changetime");
					break;
			}
		}
	};

	private void initView() 
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.plugin_fullscreen_right_setting_view, this, true);
		volumeBar = (SeekBar) view.findViewById(R.id.sb_volume);
		brightnessBar = (SeekBar) view.findViewById(R.id.sb_brightness);
		goBackSpeedBar = (SeekBar) view.findViewById(R.id.sb_goback_speed);
		playBackgroundBox = (CheckBox) view.findViewById(R.id.cb_play_background);
		// Arrow keys move the go-back bar by 5, matching the 5-second steps the slider snaps to.
		goBackSpeedBar.setKeyProgressIncrement(5);
		volumeBar.setOnSeekBarChangeListener(this);
		brightnessBar.setOnSeekBarChangeListener(this);
		goBackSpeedBar.setOnSeekBarChangeListener(this);
		playBackgroundBox.setOnCheckedChangeListener(this);
		setBackgroundResource(R.color.video_info_bg);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming every touch keeps taps on the panel from reaching the player views behind it.
		return true;
	}
	
	public final void prepareAudio(){
        // The AudioManager is fetched only once, and a mode reported as MODE_INVALID is replaced
        // by MODE_NORMAL. The method ends by hiding the panel, which uses the plugin if the panel
        // is visible.
        if (audioManager == null){
            audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int audioMode = audioManager.getMode();
                if (audioMode == AudioManager.MODE_INVALID)
                    audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }
        hide2();
	}
	
	public final void setPlugin(FullScreenPlayOverlay plugin)
	{
		this.plugin = plugin;
		volumeController = plugin.getControllers().getVolumeController();
		brightnessController = plugin.getControllers().getBrightnessController();
	}
	
	/**
	 * 显示
	 */
	public final void show2() {
	    DebugLog.debug(TAG, "show()");
	    // Only acts when the panel is GONE, so repeated calls while it is shown do nothing.
	    if(getVisibility() == View.GONE) {
	        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        // Volume steps are scaled by 15 on the bar: a stream maximum of 15 gives a bar maximum
	        // of 225, and volume 7 sits at 105.
	        volumeBar.setMax(maxVolume * 15);
	        volumeBar.setProgress(volume * 15);
	        
	        float brightness = plugin.getActivity().getWindow().getAttributes().screenBrightness * 255;
	        // The window's screenBrightness is -1 when not overridden, which gives a negative
	        // value here, so the system brightness setting (default 255) is used instead.
	        if(brightness <= 0) {
	            brightness = Settings.System.getInt(plugin.getActivity().getContentResolver(),
	                    Settings.System.SCREEN_BRIGHTNESS, 255);
	        }
	        brightnessBar.setMax(255);
	        brightnessBar.setProgress((int)brightness);
	        
	        goBackSpeed = settings.getGoBackSpeed();
	        goBackSpeedBar.setProgress(settings.getGoBackSpeed() - 5);
	        
	        // The listener is detached while the checkbox is set, so syncing it with the activity
	        // does not call setPlayBackground or queue an analytics event.
	        playBackgroundBox.setOnCheckedChangeListener(null);
	        playBackgroundBox.setChecked(plugin.getActivity().mPlayBackground);
	        playBackgroundBox.setOnCheckedChangeListener(this);
	        
	        DebugLog.debug(TAG, "clearAction()");
	        //如果设置了listener 先清除屏幕显示
	        if (listener != null) {
	            listener.cancelAutoHide();
	        }

	        plugin.getActivity().hideTipsPlugin();
	        plugin.hideTopBar();
	        plugin.hideBottomBar();
	        plugin.hideSideBar();
	
	        setVisibility(View.VISIBLE);
	        ViewAnimator.animateShow(this, new ViewAnimator.AnimationEndListener() {

				@Override
				public final void onAnimationEnd() {

				}
			});
	    }
	}
	
	/**
	 * 隐藏
	 */
	public final void hide2() {
	    DebugLog.debug(TAG, "hide()");
	    if(getVisibility() == View.VISIBLE) {
	        
	        // Returns the centre volume and brightness overlays to centred with no left margin by
	        // editing their LayoutParams objects in place.
	        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) plugin.findViewById(R.id.play_controller_center_volume).getLayoutParams();
	        params.gravity = Gravity.CENTER;
	        params.leftMargin = 0;
	        
	        params = (FrameLayout.LayoutParams) plugin.findViewById(R.id.play_controller_center_bright).getLayoutParams();
	        params.gravity = Gravity.CENTER;
	        params.leftMargin = 0;
	        
	        DebugLog.debug(TAG, "continueAction()");
	        //如果设置了listener 恢复屏幕显示
	        if (listener != null) {
	            listener.scheduleAutoHide();
	        }

	        plugin.getActivity().unHideTipsPlugin();
	
	        // GONE is set in the animation end callback, and that is the state show2 later checks
	        // for.
	        ViewAnimator.animateHide(this, new ViewAnimator.AnimationEndListener() {
				@Override
				public final void onAnimationEnd() {
					PluginFullScreenRightSettingView.this.setVisibility(View.GONE);
				}
			});
	    }
	}

	public final void setListener(ControlVisibility listener) {
	    this.listener = listener;
	}
	

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    // Only user drags act here; the setProgress calls from show2 and onStopTrackingTouch are
	    // ignored.
	    if(fromUser) {
	        switch(seekBar.getId()) {
	            case R.id.sb_volume:
	                // The value passed on is the bar progress, still scaled by 15.
	                volumeController.setVolume(progress);
	                volumeController.show();
	                break;
	            case R.id.sb_brightness:
	                WindowManager.LayoutParams lp = plugin.getActivity().getWindow()
						.getAttributes();
				// Progress maps to a fraction of full brightness with a floor of 0.1: progress 10
				// gives 0.039 and is raised to 0.1, while progress 128 gives about 0.50.
				float f = (float) progress / (float) 255;
				if (f > 1) {
					f = 1;
				}
				float lastBrightness = (float) 0.1;
				lp.screenBrightness = f < lastBrightness ? lastBrightness : f;
				plugin.getActivity().getWindow().setAttributes(lp);
	                brightnessController.setProgress(progress);
	                brightnessController.show();
	                break;
	            case R.id.sb_goback_speed:
	                // Progress rounds to the nearest multiple of 5, then 5 is added: progress 7
	                // gives (9/5)*5+5 = 10 seconds, and progress 2 gives 5.
	                int speed = ((progress + 2) / 5) * 5 + 5;
	                // Settings, the plugin and the on-screen label change only when the rounded
	                // step differs from the current one.
	                if(goBackSpeed != speed) {
	                    goBackSpeed = speed;
	                    settings.setGoBackSpeed(goBackSpeed);
	                    plugin.updateGoBackSpeed();
	                    //show text;
	                    FullScreenPlayOverlay p = plugin;
	                    int second = goBackSpeed ;
	                    String text = second + "秒";
	                    TextView tv = ((TextView)p.findViewById(R.id.play_controller_goback_speed));
	                    tv.setText(text);
	                    if(tv.getVisibility() == View.GONE) {
	                        tv.setVisibility(View.VISIBLE);
	                    }
	                    // The pending message is removed before reposting, so the event is sent 3
	                    // s after the last change in a drag rather than once per step.
	                    messageHandler.removeMessages(2);
	                    messageHandler.sendEmptyMessageDelayed(2, 3000);
	                }
	                break;
	            default:
	        }
	    }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	    switch(seekBar.getId()) {
	        case R.id.sb_volume:
	            
	            break;
	        case R.id.sb_brightness:
	           
	            break;
	        case R.id.sb_goback_speed:
	            
	            break;
	        default:
	    }
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	    switch(seekBar.getId()) {
	        case R.id.sb_volume:
	            volumeController.hide();
	            break;
	        case R.id.sb_brightness:
	            brightnessController.hide();
	            break;
	        case R.id.sb_goback_speed:
	            // Snaps the bar to the rounded step and hides the seconds label shown during the
	            // drag.
	            seekBar.setProgress(goBackSpeed - 5);
	            View view = plugin.findViewById(R.id.play_controller_goback_speed);
	            if(view.getVisibility() == View.VISIBLE){
	                view.setVisibility(View.GONE);
	            }
	            break;
	        default:
	    }
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    switch(buttonView.getId()) {
	        case R.id.cb_play_background:
	            plugin.getActivity().setPlayBackground(isChecked);
	            // Unchecking cancels a pending event, so only a box left checked for 3 s logs one.
	            messageHandler.removeMessages(1);
	            if(isChecked) messageHandler.sendEmptyMessageDelayed(1, 3000);
	            break;
	            default:
	    }
	}
	
}
