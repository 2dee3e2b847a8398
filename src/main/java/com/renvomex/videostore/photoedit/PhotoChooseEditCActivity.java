/*
 * Lays out up to four chosen photos as a single column of 16:9 cells sized from the screen height,
 * then flattens the column into one saved image. The selection arrives as a serialized
 * ThePintuChooseUtil extra. initData turns it into one bitmap per slot, and onCreate or
 * onNewIntent pushes those bitmaps into the image views, so initData must run first in both paths.
 * Back returns the selection to PhotoChooseActivity. The next button snapshots the edit layout,
 * stores a new photo record and opens PhotoChooseFinishShowActivity. A toggle shows or hides the
 * numbered badges.
 */
package com.renvomex.videostore.photoedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.entity.ThePintuChoose;
import com.renvomex.videostore.entity.ThePintuChooseUtil;
import com.renvomex.videostore.service.util.CommonUtil;

public class PhotoChooseEditCActivity extends BaseAct implements View.OnClickListener {
	
	private ImageButton backButton;
	private TextView nextButton;
	
	private LinearLayout editLayout;
	
	private RelativeLayout frameA;
	private RelativeLayout frameB;
	private RelativeLayout frameC;
	private RelativeLayout frameD;
	
	private PhotoChooseBackgroundImageView imageA;
	private PhotoChooseBackgroundImageView imageB;
	private PhotoChooseBackgroundImageView imageC;
	private PhotoChooseBackgroundImageView imageD;
	
	private RelativeLayout numBarLayout;
	private ImageView numStatusIcon;
	private TextView numShowText;
	
	private ImageView numAImageView;
	private ImageView numBImageView;
	private ImageView numCImageView;
	private ImageView numDImageView;
	
	private ThePintuChooseUtil mThePintuChooseUtil;
	
	private Bitmap bitmapA;
	private Bitmap bitmapB;
	private Bitmap bitmapC;
	private Bitmap bitmapD;
	
	/**
	 * Cell size in pixels, derived in onCreate and reused by frame sizing, the edit layout size
	 * and every setImage call.
	 */
	private int screenHeight;
	private int containerWidth;
	private int containerHeight;
	
	/**
	 * Border colours are read once per instance; the number toggle switches the label between
	 * them.
	 */
	private final int selected = SokuApp.appContext.getResources().getColor(R.color.pingtu_template_border_sel);
	private final int normal = SokuApp.appContext.getResources().getColor(R.color.pingtu_template_border);
	/**
	 * Starts false, so the first tap on the number bar shows the badges.
	 */
	private boolean showNum = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_choose_edit_c_activity);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		screenHeight = metrics.heightPixels;
		// Four cells share the screen height left after 235dp is taken off. For example, 1920px at
		// density 3 gives (1920 - 705) / 4 = 303px.
		containerHeight = (screenHeight - CommonUtil.dpToPx(SokuApp.appContext, 235.0f)) / 4;
		// Width follows from the 16:9 ratio in integer maths: 303 * 16 / 9 = 538.
		containerWidth = containerHeight * 16 / 9;
		
		backButton = (ImageButton) findViewById(R.id.title_back);
		nextButton = (TextView) findViewById(R.id.title_next);
		numBarLayout = (RelativeLayout) findViewById(R.id.iv_num_bar);
		numStatusIcon = (ImageView) findViewById(R.id.iv_num_show_status);
		numShowText = (TextView) findViewById(R.id.id_num_show); 
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		numBarLayout.setOnClickListener(this);
		
		// Must run before the image block below, which reads the bitmap fields this sets.
		initData(getIntent());
		
		editLayout = (LinearLayout) findViewById(R.id.edit_prt);
		// the edit layout sits in a RelativeLayout, unlike the frames inside it
		RelativeLayout.LayoutParams editLayoutParams = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
		if (editLayoutParams != null) {
			editLayoutParams.width = containerWidth;
			// The column holds four cells plus 8dp. With 303px cells at density 3, that is 303 * 4
			// + 24 = 1236px.
			editLayoutParams.height = containerHeight * 4 + CommonUtil.dpToPx(SokuApp.appContext, 8);
		}
		frameA = (RelativeLayout) findViewById(R.id.pintu_prt_A);
		frameB = (RelativeLayout) findViewById(R.id.pintu_prt_B);
		frameC = (RelativeLayout) findViewById(R.id.pintu_prt_C);
		frameD = (RelativeLayout) findViewById(R.id.pintu_prt_D);
		
		// Sized in onCreate, before the first layout pass, so the edited LayoutParams are used by
		// that pass.
		setViewSize(frameA, containerWidth, containerHeight);
		setViewSize(frameB, containerWidth, containerHeight);
		setViewSize(frameC, containerWidth, containerHeight);
		setViewSize(frameD, containerWidth, containerHeight);
		
		imageA = (PhotoChooseBackgroundImageView) findViewById(R.id.pintu_A);
		imageB = (PhotoChooseBackgroundImageView) findViewById(R.id.pintu_B);
		imageC = (PhotoChooseBackgroundImageView) findViewById(R.id.pintu_C);
		imageD = (PhotoChooseBackgroundImageView) findViewById(R.id.pintu_D);
		
		numAImageView = (ImageView) findViewById(R.id.xuhao_A);
		numBImageView = (ImageView) findViewById(R.id.xuhao_B);
		numCImageView = (ImageView) findViewById(R.id.xuhao_C);
		numDImageView = (ImageView) findViewById(R.id.xuhao_D);
		
		// A slot whose entry is not chosen has a null bitmap here, and its view stays as inflated.
		if (null != bitmapA){
			imageA.setImage(this,bitmapA,containerWidth,containerHeight);
			imageA.setViewSize(containerWidth, containerHeight);
		}
		if(null != bitmapB){
			imageB.setImage(this,bitmapB,containerWidth,containerHeight);
			imageB.setViewSize(containerWidth, containerHeight);
		}
		if(null != bitmapC){
			imageC.setImage(this,bitmapC,containerWidth,containerHeight);
			imageC.setViewSize(containerWidth, containerHeight);
		}
		if(null != bitmapD){
			imageD.setImage(this,bitmapD,containerWidth,containerHeight);
			imageD.setViewSize(containerWidth, containerHeight);
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
		applyBitmap(imageA, bitmapA);
		applyBitmap(imageB, bitmapB);
		applyBitmap(imageC, bitmapC);
		applyBitmap(imageD, bitmapD);
	}
	
	/**
	 * Gives a bitmap to a view at the shared cell size. A null bitmap leaves the view as it was,
	 * so a slot that becomes unchosen keeps its previous image.
	 */
	private void applyBitmap(PhotoChooseBackgroundImageView view, Bitmap bitmap) {
		if (null != bitmap) {
			view.setImage(this, bitmap, containerWidth, containerHeight);
			view.setViewSize(containerWidth, containerHeight);
		}
	}
	
	//将数据从intent中获取出来
	private void initData(final Intent intent){
		this.mThePintuChooseUtil = (ThePintuChooseUtil) intent.getSerializableExtra("mThePintuChooseUtil");
		
		ThePintuChoose[] pintuChoose = this.mThePintuChooseUtil.fetchPintuChooses();
		
		bitmapA = pintuChoose[0].isChoose ? PhotoEditUtil.loadBitmapByName(pintuChoose[0].imgFileName) : null;
		
		bitmapB = pintuChoose[1].isChoose ? PhotoEditUtil.loadBitmapByName(pintuChoose[1].imgFileName) : null;
		
		bitmapC = pintuChoose[2].isChoose ? PhotoEditUtil.loadBitmapByName(pintuChoose[2].imgFileName) : null;
		
		bitmapD = pintuChoose[3].isChoose ? PhotoEditUtil.loadBitmapByName(pintuChoose[3].imgFileName) : null;
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			result = true;
			backToChoose();
		} else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Sends the current selection back under the key initData reads, then finishes so this screen
	 * leaves the back stack.
	 */
	private void backToChoose(){
		Intent intent = new Intent(this,PhotoChooseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mThePintuChooseUtil", mThePintuChooseUtil);
		intent.putExtras(bundle);
		
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				backToChoose();
				break;
			case R.id.title_next:
				// The copy is taken before the cache is destroyed, so finishBitmap stays valid
				// afterwards.
				editLayout.setDrawingCacheEnabled(true);
				Bitmap finishBitmap = Bitmap.createBitmap(editLayout.getDrawingCache());
				editLayout.destroyDrawingCache();
				
				finishBitmap = PhotoEditUtil.scaleDownToWidth(finishBitmap);
				
				// The record stored for the first entry is fetched and reused for the new photo;
				// its name, time and flags are overwritten below before saving.
				PhotoInfo photoInfo = PhotoEditHelper.getPhotoByFileName(mThePintuChooseUtil.fetchPintuChooses()[0].imgFileName);
				
				if (finishBitmap != null) {
					photoInfo.setWidth(finishBitmap.getWidth());
					photoInfo.setHeight(finishBitmap.getHeight());
				}
				
				long curTime = System.currentTimeMillis();
				// The file name is keyed by the capture time, and the same time is stored on the
				// record.
				String fileName = PhotoEditUtil.getGuidKey(curTime) + ".jpg";
				PhotoEditUtil.saveBitmap(finishBitmap, fileName);
				
				photoInfo.setTime(curTime);
				photoInfo.setFileName(fileName);
				photoInfo.setPhotoType(2);
				photoInfo.setIsShare(0);
				photoInfo.setIsUpload(1);
				photoInfo.setIsEdit(0);
				photoInfo.setLimit(1);
				photoInfo.setServerUrl(null);
				photoInfo.setEditContent(null);
				
				PhotoEditHelper.savePhotoEdit(photoInfo);
				
				Intent intentShare = new Intent(this, PhotoChooseFinishShowActivity.class);
				Bundle bundleShare = new Bundle();
				
				// PhotoChooseFinishShowActivity reads this with getParcelable("photoinfo").
				intentShare.putExtra("photoinfo",photoInfo);
				intentShare.putExtras(bundleShare);
				
				startActivity(intentShare);
				finish();
				break;
			case R.id.iv_num_bar:
				// All four badges become GONE or VISIBLE together, and the bar icon and text
				// colour swap to match the new state.
				if(showNum){
					showNum = false;
					
					numAImageView.setVisibility(View.GONE);
					numBImageView.setVisibility(View.GONE);
					numCImageView.setVisibility(View.GONE);
					numDImageView.setVisibility(View.GONE);
					
					numStatusIcon.setImageResource(R.drawable.pintu_xuhao);
					numShowText.setTextColor(normal);
				}else{
					showNum = true;
					
					numAImageView.setVisibility(View.VISIBLE);
					numBImageView.setVisibility(View.VISIBLE);
					numCImageView.setVisibility(View.VISIBLE);
					numDImageView.setVisibility(View.VISIBLE);

					numStatusIcon.setImageResource(R.drawable.pintu_xuhao2);
					numShowText.setTextColor(selected);
				}
				break;
		}
	}
	
	
	/**
	 * Casts to LinearLayout.LayoutParams, so each frame must be a child of a LinearLayout. A view
	 * with no params is skipped. The existing params object is edited in place.
	 */
	private static void setViewSize(View view, int width, int height) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (layoutParams == null)
			return;
		layoutParams.width = width;
		layoutParams.height = height;
	}
}
