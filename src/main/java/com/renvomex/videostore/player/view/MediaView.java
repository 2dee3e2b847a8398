/*
 * Plays one looping video inline on Android's MediaPlayer: a cover image shows until playback
 * starts, and an integer state field tracks the player's progress. The view renders to a
 * TextureView or a SurfaceView, depending on what the device supports. setEntity stores the URL
 * and cover, then prepare (called directly or through replay) builds a player, and onPrepared
 * resizes the view to the video and calls start. release and replay tear the player down on a
 * single-thread executor and only return the state to idle back on the UI thread, and a new
 * prepare should follow that. The owner must call updateProgress repeatedly. It posts messages
 * that move the seek bar, find stalls, toggle the buffering spinner and send the "playing" and
 * "played" analytics events.
 */
package com.renvomex.videostore.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.baseproject.utils.BaseUtils;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.BasePlayerAct;
import com.renvomex.videostore.entity.VideoInfo2;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.youku.analytics.AnalyticsAgent;
import com.youku.player.NewSurfaceView;
import com.youku.player.NewTextureView;
import com.youku.player.util.DeviceUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaView extends FrameLayout{
	final String tag = MediaView.class.getSimpleName();

	NewSurfaceView surfaceView;
	NewTextureView textureView;
	
	private VideoInfo2 entity;
	
	private FrameLayout videoLayout;
    private ImageView previewImage;
    private ImageView videoImage;
	private SeekBar seekBar;
	
	/**
	 * The shorter display side in pixels, used as the video width so the size is the same in
	 * either orientation, e.g. 1080 for a 1080x1920 screen.
	 */
	private int screenSide;
	
	MediaPlayer mediaPlayer;
	SurfaceHolder surfaceHolder;
	/**
	 * There is no code 5. isInPlaybackState2 rejects error, idle, preparing and released, so only
	 * prepared, playing and paused allow start, pause and position queries.
	 */
	private final int stateError=-1;
	private final int stateIdle=0;
	private final int statePreparing=1;
	private final int statePrepared=2;
	private final int statePlaying=3;
	private final int statePaused=4;
	private final int stateReleased=6;
	
	
	int currentState = stateIdle;
	
	protected SurfaceTexture surfaceTexture = null;
	private Surface playerSurface = null;
	
	private String videoUrl;
	private ImageView bufferingImage = null;
	PluginDanmakuView danmakuView = null;
	
	BasePlayerAct playerAct;

	/**
	 * errorRetryCount counts replays triggered from onError. hotPlayStarted arms the "playing"
	 * event for the next pass through the first second. playedReported stops "played" from firing
	 * more than once per loop. playedThreshold is in milliseconds.
	 */
	private int errorRetryCount = 0;
	private boolean manualStart = false;
	private boolean hotPlayStarted = false;
	private boolean playedReported = false;
	private int playedThreshold = 0;
	
	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public MediaView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		// The context must be a BasePlayerAct, or this cast throws ClassCastException.
		playerAct = (BasePlayerAct)context;

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenSide = screenWidth >= screenHeight ? screenHeight : screenWidth;
		
		View v ;
		if(DeviceUtil.isAndroidSupportTextureView()){
			v = LayoutInflater.from(getContext()).inflate(R.layout.media_textureview, this, true);
            textureView = (NewTextureView)v.findViewById(R.id.playerView);
            videoImage = (ImageView)v.findViewById(R.id.iv_video);
            videoLayout = (FrameLayout) v.findViewById(R.id.fl_video);
            danmakuView = (PluginDanmakuView) v.findViewById(R.id.pluginDanmakuView);
            
            // Keeps surfaceTexture pointing at the live texture, because prepare wraps it in a new
            // Surface. Returning true from the destroyed callback lets the framework free the
            // texture.
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				
				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {
					surfaceTexture = surface;
				}
				
				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
					surfaceTexture = surface;
				}
				
				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					BaseUtils.log(tag,"onSurfaceTextureDestroyed");
					surfaceTexture = null;
					return true;
				}
				
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
					BaseUtils.log(tag,"onSurfaceTextureAvailable");
					if(surfaceTexture == null){
						surfaceTexture = surface;
					}
				}
			}); 

            
            // The view starts at 4:3 until onPrepared knows the real ratio, e.g. screenSide 1080
            // gives 1080x810, and the danmaku strip gets 810*2/5 = 324 pixels of height.
            LayoutParams params = (LayoutParams) textureView.getLayoutParams();
			params.width = screenSide;
			params.height = screenSide * 3 / 4;
			textureView.setLayoutParams(params);
			videoImage.setLayoutParams(params);
			
            LayoutParams danmakuParams = (LayoutParams) danmakuView.getLayoutParams();
			params.width = screenSide;
			danmakuParams.height = screenSide * 3 / 4 * 2 / 5;
			danmakuView.setLayoutParams(danmakuParams);
		}else{
			v = LayoutInflater.from(getContext()).inflate(R.layout.media_surfaceview, this, true);
            surfaceView = (NewSurfaceView)v.findViewById(R.id.playerView);
            videoImage = (ImageView)v.findViewById(R.id.iv_video);
            videoLayout = (FrameLayout) v.findViewById(R.id.fl_video);
            danmakuView = (PluginDanmakuView) v.findViewById(R.id.pluginDanmakuView);
            
			surfaceHolder = surfaceView.getHolder();
			// Dropping the holder and releasing the player when the surface is destroyed keeps the
			// player from rendering into a display that no longer exists.
			surfaceHolder.addCallback(new SurfaceHolder.Callback() {
				public void surfaceDestroyed(SurfaceHolder holder) {
					DebugLog.logError(tag, "SurfaceHolder 被销毁");
					surfaceHolder = null;
					release();
				}

				public void surfaceCreated(SurfaceHolder holder) {
					if (surfaceHolder == null) {
						surfaceHolder = holder;
					}
					DebugLog.logError(tag, "SurfaceHolder 被创建");
				}

				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					surfaceHolder = holder;
					DebugLog.logError(tag, "SurfaceHolder 大小被改变");
				}
			});
            
            LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
			params.width = screenSide;
			params.height = screenSide * 3 / 4;
			surfaceView.setLayoutParams(params);
			videoImage.setLayoutParams(params);
			
            LayoutParams danmakuParams = (LayoutParams) danmakuView.getLayoutParams();
			params.width = screenSide;
			danmakuParams.height = screenSide * 3 / 4 * 2 / 5;
			danmakuView.setLayoutParams(danmakuParams);
		}
		
		previewImage = (ImageView)v.findViewById(R.id.iv_video_preview);
		bufferingImage = (ImageView) v.findViewById(R.id.buffering_progressbar_img);
		seekBar = (SeekBar) v.findViewById(R.id.seekbar_video_progress);
		setBackgroundResource(R.color.black_2);
		
		currentState = stateIdle; 
		DebugLog.logError(tag, "mCurrentState = STATE_IDLE=="+currentState);
	}
	
	/**
	 * Acting only when the spinner is GONE keeps repeated stall ticks from restarting the
	 * animation. Danmaku is paused so comments don't run on over frozen video.
	 */
	private void showBuffering(){
		if(bufferingImage.getVisibility()==GONE){
			danmakuView.pause();
			bufferingImage.clearAnimation();
			bufferingImage.setVisibility(View.VISIBLE);
            Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.buffering_progressbar_rotate);
			bufferingImage.startAnimation(rotateAnimation);
		}
	}
	
	private void hideBuffering(){
		if(bufferingImage.getVisibility()==VISIBLE){
			danmakuView.resume();
			bufferingImage.clearAnimation();
			bufferingImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Calls are ignored while a video is playing, buffering or paused, so a running player is
	 * never redirected. Only the cover and URL change here; playback waits for prepare or replay.
	 */
	public void setEntity(VideoInfo2 entity, int colorIndex) {
		if(entity==null||TextUtils.isEmpty(entity.videoUrl)) return;
		if(isPlaying2()) return;
		if(bufferingImage.getVisibility()==VISIBLE) return;
		if(isPaused()) return;
		this.entity = entity;
		DebugLog.logError(tag, "entity.rate=="+entity.rate);
		videoLayout.setVisibility(View.VISIBLE);
		ImageLoader.display(entity.imageUrl, videoImage, VideoUtils.bgColorFor(colorIndex));
		previewImage.setVisibility(VISIBLE);
		videoUrl = entity.videoUrl;
	}
	
	public void setManualPlay(boolean manualStart) {
		this.manualStart = manualStart;
	}

	@SuppressLint("NewApi")
	public void replay(){
		danmakuView.ready = true;
		if(currentState == stateIdle){
			prepare();
		}else{
			currentState = stateReleased;
			hideBuffering();
			videoLayout.setVisibility(View.VISIBLE);
			previewImage.setVisibility(VISIBLE);
			seekBar.setVisibility(GONE);
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					if(mediaPlayer != null){
						playerAct.restoreBrightness();
						mediaPlayer.setOnPreparedListener(null);
						mediaPlayer.setOnBufferingUpdateListener(null);
						mediaPlayer.setOnErrorListener(null);
						mediaPlayer.stop();
						mediaPlayer.release();
						mediaPlayer=null;
					}
					if (danmakuView != null) {
						danmakuView.release();
					}
					playerAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(DeviceUtil.isAndroidSupportTextureView()){
								textureView.recreateSurfaceHolder();
							}else{
								surfaceView.recreateSurfaceHolder();
							}
							currentState = stateIdle;
							DebugLog.logError(tag, "mCurrentState ==releasePlay== STATE_IDLE=="+currentState);
							prepare();
						}
					});
				}
			});
		}
	}
	
	@SuppressLint("NewApi")
	public void prepare(){
		try {
			final String vid = entity.imageId;
			
			// queue a request to the add-play URL for this video
			d playPhotoRequest = new d(SokuApi.addPlayUrl((vid)), null, null, (byte) 0);
			RequestManager rm = RequestManager.getInstance();
			rm.addToQueue(playPhotoRequest);
			previewImage.setVisibility(GONE);
			showBuffering();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@SuppressLint("NewApi")
				@Override
				public void onPrepared(MediaPlayer mp) {
					hotPlayStarted = true;

					DebugLog.logError(tag, "mCurrentState = STATE_PREPARED=="+currentState);
					currentState = statePrepared;
					
					int videoHeight = mp.getVideoHeight();
					int videoWidth = mp.getVideoWidth();
					// Keeps the video's aspect ratio at full width, e.g. a 1280x720 video with
					// screenSide 1080 gets height 1080*720/1280 = 607.
					if(videoWidth > 0 && videoHeight > 0){
						if(DeviceUtil.isAndroidSupportTextureView()){
				            LayoutParams params = (LayoutParams) textureView.getLayoutParams();
							params.width = screenSide;
							params.height = screenSide * videoHeight / videoWidth;
							textureView.setLayoutParams(params);
						}else{
				            LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
							params.width = screenSide;
							params.height = screenSide * videoHeight / videoWidth;
							surfaceView.setLayoutParams(params);
						}
					}
					
					// getCurrentPosition and getDuration only return real values once isPlaying2
					// holds, so they are read after start.
					start();
					seekBar.setProgress(getCurrentPosition());
					int duration = getDuration();
					seekBar.setMax(duration);
					
					// "played" is reported once playback passes this share of the duration
					if(duration > 5000L){
						playedThreshold = (int)(duration * 0.6);
					}else{
						playedThreshold = (int)(duration * 0.8);
					}

					seekBar.setVisibility(VISIBLE);
				}
			});
			mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					// Scales the buffered percent to the seek bar's millisecond range, e.g. max
					// 10000 at 45% gives 4500.
					int sPro = seekBar.getMax() * percent / 100;
					seekBar.setSecondaryProgress(sPro);
				}
			});
			
			
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					currentState = stateError;
					DebugLog.logError(tag, "mCurrentState = STATE_ERROR=="+currentState);
					// Up to three replays are attempted. On the fourth error the player is
					// released and the counter resets for the next video.
					if (errorRetryCount < 3) {
						errorRetryCount += 1;
						replay();
					} else {
						release();
						errorRetryCount = 0;
					}
					return false;
				}
			});
			
			mediaPlayer.setDataSource(videoUrl);

			// The previous Surface is released before the current texture is wrapped in a new one.
			if(DeviceUtil.isAndroidSupportTextureView()){
				if(playerSurface != null){
					playerSurface.release();
				}
				playerSurface = new Surface(surfaceTexture);
				mediaPlayer.setSurface(playerSurface);
			}else{
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// With looping on, the position wraps to near zero each loop, and the progress handler
			// treats that as a new play.
			mediaPlayer.setLooping(true);
			mediaPlayer.prepareAsync();
			
			// This is set only after prepareAsync returns without throwing. onPrepared later moves
			// the state to prepared.
			currentState = statePreparing; 
			
			DebugLog.logError(tag, "mCurrentState = STATE_PREPARING=="+currentState);
		} catch (Exception e) {
			currentState = stateError;
			release();
			DebugLog.logError(tag, "mCurrentState = STATE_ERROR=="+currentState);
			e.printStackTrace();
		}
	}
	/**
	 * Both values are in milliseconds and are used by updateProgress to pace the type-1 checks.
	 */
	long lastTickTime = 0;
	long elapsedTime = 0;
	// 0: update the progress bar only; 1: also detect stalls and report play events
	Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			int currentProgress = getCurrentPosition();
			int timerMaxProgress = getDuration();
			switch (msg.what) {
			case 0:
				if(timerMaxProgress > 0) {
					seekBar.setProgress(currentProgress);
				}
				break;
			case 1:
				if(timerMaxProgress > 0 && currentProgress > 0) {
					// An unchanged position since the last type-1 tick counts as a stall.
					// lastProgress only advances while the video moves.
					if(lastProgress == currentProgress){
						showBuffering();
					}else{
						hideBuffering();
						// Passing back through the first second after hotPlayStarted was armed
						// marks a new play or loop. It syncs danmaku, sends "playing" and re-arms
						// "played". Beyond one second the flag is re-armed, and "played" is sent
						// once the threshold is passed.
						if(currentProgress <= 1000L){
							if(hotPlayStarted){
								if(danmakuView.ready){
									danmakuView.getDanmus(entity.imageId);
								}else{
									danmakuView.seekTo(0L);
								}
								hotPlayStarted = false;

								HashMap<String, String> dimension = new HashMap<String, String>();
								dimension.put("vid", entity.encodeVid);
								dimension.put("by", (manualStart?"hand":"auto"));
								AnalyticsAgent.trackExtendCustomEvent(playerAct, "playing", "hotplay", null, null, dimension);

								playedReported = false;
							}
						}else if(currentProgress > 1000L){
							hotPlayStarted = true;
							if(!playedReported && currentProgress > playedThreshold){
								HashMap<String, String> dimension = new HashMap<String, String>();
								dimension.put("vid", entity.encodeVid);
								dimension.put("by", (manualStart?"hand":"auto"));
								AnalyticsAgent.trackExtendCustomEvent(playerAct, "played", "hotplay", null, null, dimension);
								playedReported = true;
							}
						}
					
						// The cover is hidden only after 20 ms have played, so a frame is already
						// showing beneath it.
						if(currentProgress > 20){
							if(videoLayout.getVisibility()==View.VISIBLE){
								videoLayout.setVisibility(GONE);
							}
						}
						lastProgress = currentProgress;
						seekBar.setProgress(currentProgress);
					}
				}
				break;
			default:
				break;
			}
		};
	};
	private int lastProgress;

	/**
	 * The gap since the last call is added to elapsedTime, and a type-1 check is sent once it
	 * reaches entity.rate + 10. For example, with rate 500 and calls every 100 ms, elapsedTime
	 * climbs to 600 and the next call sends type 1 and resets. Because lastTickTime starts at 0,
	 * the first call adds a whole clock reading, so the second call while playing already sends
	 * type 1.
	 */
	public void updateProgress() {
		if (isPlaying2()) {
			if(elapsedTime >= entity.rate + 10){
				elapsedTime = 0;
				progressHandler.sendEmptyMessage(1);
			}else{
				elapsedTime += (System.currentTimeMillis() - lastTickTime);
				progressHandler.sendEmptyMessage(0);
			}
			lastTickTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * With one thread, teardowns from release and replay run one at a time in the order they were
	 * queued.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(1);
	
	/**
	 * This acts only while playing. The cover is shown again and any spinner is hidden.
	 */
	public void pause(){
		DebugLog.logError("mediatrace", "isPlaying()=="+isPlaying2());
		if (isPlaying2()) {
			playerAct.restoreBrightness();
			danmakuView.pause();
			mediaPlayer.pause();
			
			currentState = statePaused; 
			DebugLog.logError(tag, "mCurrentState = STATE_PAUSED=="+currentState);
			previewImage.setVisibility(VISIBLE);
			hideBuffering();
		}
	}
	/**
	 * This acts only in the prepared, playing or paused states, and it takes a wake lock through
	 * the activity before starting.
	 */
	public void start(){
		DebugLog.logError("mediatrace", "isInPlaybackState()=="+isInPlaybackState2());
		if (isInPlaybackState2()) {
			playerAct.acquireWakeLock();
			mediaPlayer.start();
			
			currentState = statePlaying; 
			DebugLog.logError(tag, "mCurrentState = STATE_PLAYING=="+currentState);
			danmakuView.resume();
			previewImage.setVisibility(GONE);
		}
	}
	
	/**
	 * Nothing happens when idle. Otherwise the state becomes released at once, so playback queries
	 * stop and the UI reverts to the cover. Listeners are cleared before stop so no error callback
	 * can trigger a replay during teardown, and idle is only restored after the player is freed.
	 */
	public void release(){
		if(currentState == stateIdle){
			return;
		}
		currentState = stateReleased;
		hideBuffering();
		videoLayout.setVisibility(View.VISIBLE);
		previewImage.setVisibility(VISIBLE);
		seekBar.setVisibility(GONE);
		if(DeviceUtil.isAndroidSupportTextureView()){
			textureView.recreateSurfaceHolder();
		}else{
			surfaceView.recreateSurfaceHolder();
		}
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				if(mediaPlayer != null){
					playerAct.restoreBrightness();
					mediaPlayer.setOnPreparedListener(null);
					mediaPlayer.setOnBufferingUpdateListener(null);
					mediaPlayer.setOnErrorListener(null);
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer=null;
				}
				if (danmakuView != null) {
					danmakuView.release();
				}
				playerAct.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						currentState = stateIdle;
						DebugLog.logError(tag, "mCurrentState ==release== STATE_IDLE=="+currentState);
					}
				});
			}
		});
	}
	public void togglePlayPause() {
		DebugLog.logError("mediatrace", "isPlaying()=="+isPlaying2());
		if(isPlaying2()){
			pause();
		}else{
			start();
		}
	}
	public void addDanmaku(String text, long time, int color) {
		if(danmakuView != null) danmakuView.showDanmakuText(text, time, color);
	}
	/**
	 * Returns -1 when not playing, and getCurrentPosition returns 0. The handler checks for a
	 * positive duration, so ticks while paused leave the seek bar alone.
	 */
	public int getDuration() {
		if(isPlaying2()){
			return mediaPlayer.getDuration();
		}
		return -1;
	}
	public int getCurrentPosition() {
		if(isPlaying2()){
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}
	
	public long getDanmakuPosition() {
		if(danmakuView != null) return danmakuView.getCurrentPosition();
		return -1;
	}
	
	/**
	 * The state must be playing and the player must report playing. isInPlaybackState2 checks for
	 * null first, so mediaPlayer.isPlaying() is never called on null.
	 */
	public boolean isPlaying2(){
		return isInPlaybackState2() && currentState == statePlaying && mediaPlayer.isPlaying();
	}
	
	public boolean isPaused(){
		return isInPlaybackState2() && currentState == statePaused;
		
	}
	
	public boolean isInPlaybackState2() {
		return (mediaPlayer != null && currentState != stateError && currentState != stateIdle && currentState != statePreparing && currentState != stateReleased);
	}
	
	/**
	 * This only becomes true after the executor teardown clears the field, which is later than
	 * when currentState turns released.
	 */
	public boolean isPlayerReleased(){
		return mediaPlayer == null;
	}
}
