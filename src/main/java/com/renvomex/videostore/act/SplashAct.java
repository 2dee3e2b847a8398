/*
 * Shows a launch screen for two seconds and then opens HomeActivity, picking the image once the
 * root layout has been measured. On a first launch where TextureView is supported, a plugin splash
 * view is shown instead and the launch counter is saved as 1; that path schedules no move to
 * HomeActivity here. Otherwise a layout callback records the holder size and fills backgroundView
 * with the stored ad image, or with the bundled image if there is none or loading fails, cropped
 * to that size. Every launch also queues a request whose reply may store a "home" preference.
 */
package com.renvomex.videostore.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.AdFetcher;
import com.renvomex.videostore.utils.AdImageHelper;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.youku.player.util.DeviceUtil;

public class SplashAct extends BaseAct {

	private int launchTimes = 0;

    private ImageView backgroundView;
    private ImageView picView;

    /**
     * Holder size in pixels; stays 0 until the layout callback runs, and both image paths read it
     * only after that.
     */
    private int screenWidth;
    private int screenHeight;

    private FrameLayout layoutHolder;
    
    private Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public final void onResponse(JSONObject response) {
            // The "home" value is written only when the reply has both keys and code is 1; any
            // other reply, and any network error, leaves the stored value as it was.
            if (response != null) {
				if (response.containsKey("code")
						&& response.containsKey("data")) {
					if (response.getIntValue("code") == 1) {
						JSONObject local = response.getJSONObject("data");
						DebugLog.logError("devlog",
								response.toJSONString());
						SokuApp.saveInt("home",local.getIntValue("local"));
					}
				}
			}
        }
        
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public final void onErrorResponse(VolleyError error) {
        }
    };
    
	// 启动页屏蔽返回键
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);

		layoutHolder = (FrameLayout) findViewById(R.id.layout_holder);

		backgroundView = (ImageView) findViewById(R.id.iv_bground);

		picView = (ImageView) findViewById(R.id.iv_pic);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // 宽屏时下移启动图
        if (dm.widthPixels >= 720) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)(findViewById(R.id.iv_pic)).getLayoutParams();
            params.topMargin = CommonUtil.dpToPx(this, 40);
        }

		this.launchTimes = SokuApp.getIntPref("launchTimes");
		DebugLog.logError("devlog", "launchTimes==" + launchTimes);

		if (launchTimes == 0 && DeviceUtil.isAndroidSupportTextureView()) {//放SplashView
			findViewById(R.id.iv_pic).setVisibility(View.GONE);
			findViewById(R.id.pluginSplashView).setVisibility(View.VISIBLE);
			// The counter goes from 0 to 1 here, so later launches take the normal branch while
			// the stored value stays above 0.
			launchTimes++;
			SokuApp.saveInt("launchTimes", launchTimes);
		} else {

			findViewById(R.id.layout_holder).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
					// The listener removes itself on the first layout so the image is built only
					// once; removeOnGlobalLayoutListener exists only from API 16, and older
					// versions use the deprecated name.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						layoutHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						layoutHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					screenWidth = layoutHolder.getWidth();
					screenHeight = layoutHolder.getHeight();

                    if (AdImageHelper.hasAdImage()) {
                        try {
                            picView.setVisibility(View.GONE);
                            BitmapDrawable drawable = createCroppedDrawable(
                                    AdImageHelper.loadBitmap("file://" + AdImageHelper.getImagePath()), screenWidth, screenHeight);
                            backgroundView.setBackgroundDrawable(drawable);
                            backgroundView.setVisibility(View.VISIBLE);
                            Animation startAnimation = AnimationUtils.loadAnimation(SokuApp.appContext, R.anim.fade_in);
                            backgroundView.startAnimation(startAnimation);
                        }catch (Exception e){
                            showDefaultSplash();
                        }
                    }else{
                        showDefaultSplash();
                    }
				}
			});

			// After 2000 ms the home screen starts and this activity finishes; the transition
			// override must follow startActivity and finish to take effect, and AdFetcher begins
			// only after that.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// 开启首页
					Intent intent = new Intent(SplashAct.this, HomeActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_left_splash);
					new AdFetcher().fetch();
				}
			}, 2000);
		}
		
        // Queued on both branches, whichever splash is shown; responseListener handles the reply.
        d request = new d(SokuApi.sysButtonUrl(), responseListener, errorListener, (byte) 0);
        RequestManager.getInstance().addToQueue(request);
        DebugLog.logError("devlog",SokuApi.sysButtonUrl() );
	}

    /**
     * Shows picView over the bundled background; must run after the layout callback has set
     * screenWidth and screenHeight.
     */
    private void showDefaultSplash() {
        picView.setVisibility(View.VISIBLE);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;// 防止图片按屏幕密度被自动缩放
        BitmapDrawable drawable = createCroppedDrawable(
                BitmapFactory.decodeResource(getResources(), R.drawable.qidong_1, opts), screenWidth, screenHeight);
        backgroundView.setBackgroundDrawable(drawable);
        backgroundView.setVisibility(View.VISIBLE);
        Animation startAnimation = AnimationUtils.loadAnimation(SokuApp.appContext, R.anim.fade_in);
        backgroundView.startAnimation(startAnimation);
    }

	/**
	 * Scales the image to cover the view and cuts out a viewWidth by viewHeight bitmap, so it
	 * fills the view without distortion. Equal cross products mean equal aspect ratios, and the
	 * image is then used unscaled. A wider image is scaled to the view height, a taller one to the
	 * view width, so the other side overshoots. Example: a 1080x1920 image for a 720x1200 view
	 * gives 1296000 < 1382400, so it scales to 720x1280 with offsetX 0 and offsetY 40.
	 */
	private BitmapDrawable createCroppedDrawable(Bitmap image, int viewWidth, int viewHeight) {
		int width = image.getWidth();
		int height = image.getHeight();
		int widthProduct = width * viewHeight;
		int heightProduct = height * viewWidth;
		BitmapDrawable result;

		if (widthProduct == heightProduct) {
			result = new BitmapDrawable(getResources(), image);
		} else {
			int scalledWidth;
			int scalledHeight;
			if (widthProduct > heightProduct) {
				scalledWidth = width * viewHeight / height;
				scalledHeight = viewHeight;
			} else {
				scalledHeight = height * viewWidth / width;
				scalledWidth = viewWidth;
			}
			Bitmap scaled = Bitmap.createScaledBitmap(image, scalledWidth, scalledHeight, true);
			// createScaledBitmap can return the same object when the size is unchanged, so the
			// source is passed to ListUtils.recycle only when a new bitmap was made.
			if (scaled != image)
				ListUtils.recycle(image);

			int offsetX = (scalledWidth - viewWidth) / 2;
			if (offsetX < 0)
				offsetX = 0;
			int offsetY = (scalledHeight - viewHeight) / 2;
			if (offsetY < 0)
				offsetY = 0;
			Bitmap cropped = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

			// The crop is centred horizontally, but its top edge sits twice offsetY down and its
			// bottom is the image bottom; in the example the source is rows 80 to 1280, exactly
			// 1200. When the overshoot is odd the source is one row taller than the view and is
			// squeezed slightly.
			Canvas canvas = new Canvas(cropped);
			// 纵向裁剪时保留图片底部
			canvas.drawBitmap(scaled, new Rect(offsetX, offsetY + offsetY, scalledWidth - offsetX, scalledHeight), new Rect(0, 0, viewWidth,
					viewHeight), null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			ListUtils.recycle(scaled);

			result = new BitmapDrawable(getResources(), cropped);
		}

		return result;
	}

}
