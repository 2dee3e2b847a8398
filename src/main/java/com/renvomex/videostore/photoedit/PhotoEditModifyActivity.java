/*
 * Runs a photo edit screen: a picture is shown inside a crop frame for one of three aspect ratios,
 * and a draggable text overlay is placed on top of it. The bottom tabs switch between a ratio
 * panel and a text panel, and tapping the overlay opens an input panel with the soft keyboard. The
 * crop rect fields are shared by three consumers: the background view's frame, the overlay's drag
 * bounds and the final crop. Save captures the whole window on the UI thread, then crops and
 * stores it on a worker thread. The worker reports back through handler messages: 3 frees the
 * capture, 1 opens the result screen and 2 reports failure.
 */
package com.renvomex.videostore.photoedit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.view.LoadingDialog;

/**
 * Acts as the click listener for every button, receives colour picks from the palette, and
 * receives tap and delete events from the text overlay.
 */
public class PhotoEditModifyActivity extends BaseAct implements
		OnClickListener, ColorView.ColorListener, PhotoEditView.EditListener {

	private FrameLayout modifyFrameLayout;
	private PhotoBackgroundImageView backgroundImageView;
	/**
	 * Ratio code shared by the switches below: 0 is 16:9, 1 is 2.35:1 and 2 is 1:1. Any other
	 * value leaves the crop rect unset.
	 */
	private int bitmapScale;
	LinearLayout bottomLayout;
	private LinearLayout scaleTab, textTab;
	private View scaleLayout, addTextLayout;
	View textLayout, textDefaultLayout, inputLayout;
	private ColorView colorView;
	EditText inputEditText;
	private TextView scaleTabText, textTabText, textContentView, saveButton;
	private FrameLayout scale16x9Layout, scale235x1Layout, scale1x1Layout;
	FrameLayout bottomFrameLayout;
	private ImageView closeButton, scale16x9Image, scale235x1Image, scale1x1Image;
	ImageView okButton, textDefaultImage;
	private ImageButton cancelButton;
	private PhotoInfo photoInfo;
	private RelativeLayout layoutRoot;
	private AlertDialog exitDialog;
	private LoadingDialog loadingDialog;
	private Animation leftInAnim, rightOutAnim;
	Animation leftOutAnim, rightInAnim;
	/**
	 * resultBitmap is written by the save thread and recycled there after it is stored. onDestroy
	 * checks isRecycled before recycling it again.
	 */
	private Bitmap sourceBitmap, textBitmap, resultBitmap = null; 
	PhotoEditView photoTextView; 
	private Bitmap rootDrawingCache;
	/**
	 * Navigation bar height, passed to every crop-edge helper, so each crop rect is computed for
	 * the same screen height.
	 */
	private int barHeight;
	/**
	 * Crop frame edges in screen pixels. They set the background frame and the overlay's drag
	 * bounds, and after an offset they become the capture's crop coordinates in saveEdit.
	 */
	private int cropLeft, cropTop, cropRight, cropBottom;
	private InputMethodManager inputMethodManager;
	private View rootView;
	/**
	 * Counts global layout passes while the input panel is open after a tap. It is reset to 0 on
	 * every path that closes the panel and on each text change.
	 */
	int inputCount;
	/**
	 * Set by onTap and cleared once three layout passes have closed the panel. While it is set,
	 * each layout pass with the panel visible adds one to inputCount.
	 */
	boolean keywordClosed;
	/**
	 * Created on the UI thread, so messages sent from the save thread are handled on the UI
	 * thread, where views and dialogs may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Save succeeded: the edited PhotoInfo, now holding the new file name and size, goes
			// to the result screen and this screen finishes.
			case 1:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Intent intent = new Intent(PhotoEditModifyActivity.this, PhotoEditFinishShowActivity.class);
				intent.putExtra("photoinfo", photoInfo); 
				startActivity(intent);
				finish();
				break;
			// Save failed: the overlay is unfrozen and its handles are shown again, so the user
			// can keep editing and retry.
			case 2:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				photoTextView.setFrozen(false);
				photoTextView.setHandlesHidden(false);
				Toast.makeText(PhotoEditModifyActivity.this, "保存图片失败", Toast.LENGTH_SHORT).show();
				break;
			// Sent by the save thread only after cropping returns, so the window capture is still
			// alive while it is read and is freed on the UI thread afterwards.
			case 3:
				if (rootDrawingCache != null) {
					if (!rootDrawingCache.isRecycled()) {
						rootDrawingCache.recycle();
						rootDrawingCache = null;
					}
				}
				rootView.setDrawingCacheEnabled(false);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_edit_modify_activity);
		ImageLoader.getInstance().clearMemoryCache();
		// Restores the crop rect, ratio, input counters and PhotoInfo. A PhotoInfo from the intent
		// replaces the restored one below, and for ratios 0 to 2 the crop rect and ratio are
		// computed again from the loaded bitmap.
		if (savedInstanceState != null) {
			cropLeft = savedInstanceState.getInt("mLeft");
			cropTop = savedInstanceState.getInt("mTop");
			cropRight = savedInstanceState.getInt("mRight");
			cropBottom = savedInstanceState.getInt("mBottom");
			bitmapScale = savedInstanceState.getInt("mBitmapScale");
			inputCount = savedInstanceState.getInt("mCount");
			keywordClosed = savedInstanceState.getBoolean("mIsColseKeyword");
			photoInfo = savedInstanceState.getParcelable("info");
		}
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getIntent() != null && getIntent().getExtras() != null) {
			photoInfo = (PhotoInfo) getIntent().getExtras().getParcelable("PhotoInfo");
			// The extras object is cloned before its share, upload, edit, limit, server URL and
			// edit content fields are reset, so the copy, not the object from the intent, is what
			// gets saved.
			photoInfo = (PhotoInfo) photoInfo.clone();
			photoInfo.setIsShare(0);
			photoInfo.setIsUpload(1);
			photoInfo.setIsEdit(1);
			photoInfo.setLimit(1);
			photoInfo.setServerUrl(null);
			photoInfo.setEditContent(null);
		}
		if (photoInfo != null) {
			sourceBitmap = PhotoEditUtil.loadBitmapByName(photoInfo.getFileName());
		} 
		leftInAnim = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOutAnim = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightInAnim = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOutAnim = AnimationUtils.loadAnimation(this, R.anim.right_out);
		// Brings the text panel in: it is made visible when the animation starts, and the default
		// panel is hidden only when it ends, so both are on screen during the slide.
		rightInAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				textLayout.setVisibility(View.VISIBLE);	
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				textDefaultLayout.setVisibility(View.GONE);
			}
		});
		// The reverse of the text panel's slide in: the default panel is reset and shown at the
		// start, and the text panel is removed at the end.
		rightOutAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				textDefaultImage.setSelected(false);
				textDefaultLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				textLayout.setVisibility(View.GONE);
			}
		});
		exitDialog = PhotoEditUtil.createFinishDialog(this, "退出创意编辑吗？", this);
		barHeight = CommonUtil.getNavigationBarHeight(this);
		layoutRoot = (RelativeLayout) findViewById(R.id.photo_layout_modify);
		cancelButton = (ImageButton) findViewById(R.id.photo_modify_cancle);
		cancelButton.setOnClickListener(this);
		saveButton = (TextView) findViewById(R.id.photo_modify_save);
		saveButton.setOnClickListener(this);
		modifyFrameLayout = (FrameLayout) findViewById(R.id.photo_modify_framelayout);
		backgroundImageView = (PhotoBackgroundImageView) findViewById(R.id.photo_modify_imageview);
		// The ratio is chosen from the bitmap itself, and it picks the crop rect, the largest size
		// the background may take and which ratio button starts selected.
		bitmapScale = PhotoEditUtil.getAspectType(sourceBitmap); 
		switch (bitmapScale) {
		case 0: // 16:9
			cropLeft = PhotoEditUtil.getGutter();
			cropTop = PhotoEditUtil.getLeftOffset(false, barHeight);
			cropRight = PhotoEditUtil.getContentWidth();
			cropBottom = PhotoEditUtil.getRightOffset(false, barHeight);
			backgroundImageView.setMaxSize(cropRight - cropLeft, cropBottom- cropTop);
			break;
		case 1: // 2.35:1
			cropLeft = PhotoEditUtil.getEdgeMargin();
			cropTop = PhotoEditUtil.getCenterLeft(false, barHeight);
			cropRight = PhotoEditUtil.getFullContentWidth(); 
			cropBottom = PhotoEditUtil.getCenterRight(false, barHeight);
			backgroundImageView.setMaxSize(cropRight - cropLeft, cropBottom- cropTop);
			break;
		case 2: // 1:1
			cropLeft = PhotoEditUtil.getLeftInset(bitmapScale);
			cropTop = PhotoEditUtil.getTopOffset(bitmapScale, false, barHeight);
			cropRight = PhotoEditUtil.getRightInset(bitmapScale);
			cropBottom = PhotoEditUtil.getBottomOffset(bitmapScale, false,barHeight);
			backgroundImageView.setMaxSize(cropRight - cropLeft, cropBottom- cropTop);
			break;
		default:
			break;
		}
		// The image is set after setMaxSize and before setCropRect, so the frame is applied to a
		// view that already knows its size limit and bitmap.
		backgroundImageView.setImage(sourceBitmap, false);
		switch (bitmapScale) {
		case 0:
			backgroundImageView.setCropRect(cropLeft, cropTop, cropRight,cropBottom);
			break;
		case 1:
			backgroundImageView.setCropRect(cropLeft, cropTop, cropRight,cropBottom);
			break;
		case 2:
			backgroundImageView.setCropRect(cropLeft, cropTop, cropRight,cropBottom);
			break;
		default:
			break;
		}
		// The screen opens on the ratio tab: the background starts in this mode, and the overlay
		// below is created frozen.
		backgroundImageView.setIsAnimating(true);
		addTextLayout = LayoutInflater.from(this).inflate(R.layout.photo_edit_add_text, null);
		textContentView = (TextView) addTextLayout.findViewById(R.id.photo_edit_text_content);
		// Renders the inflated text view into textBitmap. The layout is inflated with no parent,
		// so the view is never on screen and serves only as a drawing source.
		updateTextBitmap();
		if (textBitmap != null) {
			// The overlay starts at the horizontal screen centre, halfway down the height left
			// after 222dp is taken off. Example: a 1080x1920 screen at density 3 gives x 540 and y
			// (1920 - 666) / 2 = 627.
			photoTextView = new PhotoEditView(this, CommonUtil.getScreenWidth(SokuApp.appContext) / 2, (CommonUtil.getScreenHeight(SokuApp.appContext) - CommonUtil.dpToPx(SokuApp.appContext, 222.0F)) / 2, textBitmap);
			// Drag bounds come from the crop rect chosen at load. The ratio buttons update
			// them.
			setTextDragBounds();
			photoTextView.setListener(this); 
			photoTextView.setFrozen(true);
			modifyFrameLayout.addView(photoTextView);
		}
		
		bottomLayout = (LinearLayout) findViewById(R.id.photo_modify_bottomlayout);
		scaleTab = (LinearLayout) bottomLayout.findViewById(R.id.modify_bottom_scale_layout);
		scaleTab.setVisibility(View.VISIBLE);
		scaleTab.setOnClickListener(this);
		scaleTab.setSelected(true);
		scaleTabText = (TextView) bottomLayout.findViewById(R.id.modify_bottom_scale);
		scaleTabText.setSelected(true);
		scaleTabText.setOnClickListener(this);
		// The selected tab is made unclickable, so tapping it again does nothing until the other
		// tab is chosen.
		scaleTab.setClickable(false);
		scaleTabText.setClickable(false);
		textTab = (LinearLayout) bottomLayout .findViewById(R.id.modify_bottom_text_layout);
		textTab.setOnClickListener(this);
		textTabText = (TextView) bottomLayout.findViewById(R.id.modify_bottom_text);
		textTabText.setOnClickListener(this);
		
		bottomFrameLayout = (FrameLayout) findViewById(R.id.photo_modify_bottom_FrameLayout);
		scaleLayout = findViewById(R.id.scale_layout);
		scale16x9Layout = (FrameLayout) scaleLayout.findViewById(R.id.scale_16_9_layout);
		scale16x9Layout.setOnClickListener(this);
		scale16x9Image = (ImageView) scaleLayout.findViewById(R.id.scale_16_9_layout_iv);
		scale16x9Image.setOnClickListener(this);
		scale235x1Layout = (FrameLayout) scaleLayout.findViewById(R.id.scale_235_1_layout);
		scale235x1Layout.setOnClickListener(this);
		scale235x1Image = (ImageView) scaleLayout.findViewById(R.id.scale_235_1_layout_iv);
		scale235x1Image.setOnClickListener(this);
		scale1x1Layout = (FrameLayout) scaleLayout.findViewById(R.id.scale_1_1_layout);
		scale1x1Layout.setOnClickListener(this);
		scale1x1Image = (ImageView) scaleLayout.findViewById(R.id.scale_1_1_layout_iv);
		scale1x1Image.setOnClickListener(this);
		// Each ratio button gets the same state: the chosen one is selected and unclickable, and
		// the other two are clickable. onClick applies the same pattern when the user switches.
		switch (bitmapScale) {
		case 0:
			scale16x9Image.setSelected(true);
			scale235x1Image.setSelected(false);
			scale1x1Image.setSelected(false);
			scale16x9Layout.setClickable(false);
			scale16x9Image.setClickable(false);
			scale1x1Layout.setClickable(true);
			scale1x1Image.setClickable(true);
			scale235x1Layout.setClickable(true);
			scale235x1Image.setClickable(true);
			break;
		case 1:
			scale16x9Image.setSelected(false);
			scale235x1Image.setSelected(true);
			scale1x1Image.setSelected(false);
			scale16x9Layout.setClickable(true);
			scale16x9Image.setClickable(true);
			scale1x1Layout.setClickable(true);
			scale1x1Image.setClickable(true);
			scale235x1Layout.setClickable(false);
			scale235x1Image.setClickable(false);
			break;
		case 2:
			scale16x9Image.setSelected(false);
			scale235x1Image.setSelected(false);
			scale1x1Image.setSelected(true);
			scale16x9Layout.setClickable(true);
			scale16x9Image.setClickable(true);
			scale1x1Layout.setClickable(false);
			scale1x1Image.setClickable(false);
			scale235x1Layout.setClickable(true);
			scale235x1Image.setClickable(true);
			break;
		default:
			break;
		}
		textLayout = findViewById(R.id.text_layout);
		colorView = (ColorView) textLayout.findViewById(R.id.item_photo_colorview);
		colorView.setOnColorChangeListener(this);
		// Each cell is the screen width minus 90dp, split evenly across the palette colours.
		// Example: width 1080 at density 3 with nine colours gives (1080 - 270) / 9 = 90 px square
		// cells.
		colorView.setCellSize((CommonUtil.getScreenWidth(this) - CommonUtil.dpToPx(this, 90.0F)) / ColorView.colors.length, (CommonUtil.getScreenWidth(this) - CommonUtil.dpToPx(this, 90.0F)) / ColorView.colors.length);
		// The x origin is 45dp minus half a cell minus 3dp. The y origin centres a cell in an 82dp
		// band. With the 90 px cells above at density 3: x = 135 - 45 - 9 = 81 and y = 123 - 45 =
		// 78.
		colorView.setOrigin(
				//左侧起点
				CommonUtil.dpToPx(this, 45.0F) - (CommonUtil.getScreenWidth(this) - CommonUtil.dpToPx(this, 90.0F)) / (ColorView.colors.length * 2) - CommonUtil.dpToPx(this, 3.0F),
				//上下居中
				CommonUtil.dpToPx(this, 82.0F) / 2 - (CommonUtil.getScreenWidth(this) - CommonUtil.dpToPx(this, 90.0F)) / ColorView.colors.length / 2);
		colorView.selectDefault();
		textDefaultLayout = findViewById(R.id.text_default_layout);
		textDefaultImage = (ImageView) textDefaultLayout.findViewById(R.id.photo_modify_text_default_imageview);
		// The default image switches the text tab into edit mode: the overlay is unfrozen, the
		// text panel slides in and the default panel slides out.
		textDefaultImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				textDefaultImage.setSelected(true);
				photoTextView.setFrozen(false);
				textLayout.startAnimation(rightInAnim);
				textDefaultLayout.startAnimation(leftOutAnim);
			}
		});
		inputLayout = findViewById(R.id.photo_edit_input);
		backgroundImageView.setBlockingView(inputLayout);
		photoTextView.setAnchorView(inputLayout);
		inputEditText = (EditText) inputLayout.findViewById(R.id.photo_edit_input_text_edittext);
		// The keyboard's Done action goes through the OK button's click path, so text is committed
		// the same way either way. Other actions are left to the EditText.
		inputEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE && okButton != null) { 
					okButton.performClick();
					return true;
				}
				return false;
			}
		});
		inputEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			} 
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit restarts the layout-pass count, so typing does not count toward the
				// panel closing by itself.
				inputCount = 0;
				String temp = s.toString().trim();
				// Text longer than 15 display units is cut at the index the helper returns.
				// Calling setText runs this watcher again on the shorter text, and the cursor is
				// moved to the end.
				if (VideoUtils.getDisplayLength(temp) > 15) {
					inputEditText.setText(temp.substring(0, VideoUtils.findTruncateIndex(temp)));  
					inputEditText.setSelection(inputEditText.getText().toString().length());  
				}
				// The OK icon depends on the trimmed text, so input that is only spaces shows the
				// normal icon.
				if (temp.length() > 0) {
					okButton.setImageDrawable(getResources().getDrawable(R.drawable.modify_input_ok_pressed));
				} else {
					okButton.setImageDrawable(getResources().getDrawable(R.drawable.modify_input_ok_normal));
				}
			}
		});
		okButton = (ImageView) inputLayout.findViewById(R.id.photo_edit_input_text_ok);
		okButton.setOnClickListener(this);
		closeButton = (ImageView) inputLayout.findViewById(R.id.photo_edit_input_text_close);
		closeButton.setOnClickListener(this);
		// Runs on every layout pass of the window. Once onTap has set keywordClosed, the third
		// pass with the panel still visible closes it the same way the close button does, and it
		// also clears keywordClosed.
		inputLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if(inputLayout.getVisibility() == View.VISIBLE){
					if(keywordClosed){
						inputCount ++;
					}
					// Example: onTap sets keywordClosed with the count at 0. Passes one and two
					// raise it to 1 and 2, and pass three reaches 3 and closes the panel, unless
					// text changed in between and reset the count.
					if(inputCount == 3){
						keywordClosed = false;
						inputCount = 0;
						inputLayout.setVisibility(View.GONE); 
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								bottomLayout.setVisibility(View.VISIBLE);
								bottomFrameLayout.setVisibility(View.VISIBLE);
								if (textLayout.getVisibility() == View.GONE) {
									textLayout.setVisibility(View.VISIBLE);
								}
							}
						}, 100);
					}
				}
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The keys match the ones read in onCreate. A key changed here must be changed there too.
		outState.putInt("mLeft", cropLeft);
		outState.putInt("mTop", cropTop);
		outState.putInt("mRight", cropRight);
		outState.putInt("mBottom", cropBottom);
		outState.putInt("mBitmapScale", bitmapScale);
		outState.putInt("mCount", inputCount);
		outState.putBoolean("mIsColseKeyword", keywordClosed);
		outState.putParcelable("info", photoInfo);
		super.onSaveInstanceState(outState);
	}
	
	private void updateTextBitmap() {
		// The cache is enabled only while capturing, and the captured bitmap is recycled once it
		// is copied. textBitmap therefore holds its own copy, apart from the view's cache.
		textContentView.setDrawingCacheEnabled(true);
		textContentView.buildDrawingCache(true);
		Bitmap cache = PhotoEditUtil.captureView(textContentView);
		textBitmap = PhotoEditUtil.copyBitmap(cache);
		if (cache != null && !cache.isRecycled()) {
			cache.recycle();
		}
		textContentView.setDrawingCacheEnabled(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// The centre key steps the background view to its next scale mode.
			backgroundImageView.nextScaleMode(); 
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inputLayout.getVisibility() == View.VISIBLE) {
				inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
				inputLayout.setVisibility(View.GONE);
				inputCount = 0;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomLayout.setVisibility(View.VISIBLE);
						bottomFrameLayout.setVisibility(View.VISIBLE);
						if (textLayout.getVisibility() == View.GONE) {
							textLayout.setVisibility(View.VISIBLE);
						}
					}
				}, 100);
			} else {
				exitDialog.show();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Center and back are consumed. Back either closes the input panel or shows the exit
		// dialog, and never finishes the activity directly.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only by touches no child view consumed. With the input panel open, the touch
		// closes it and is consumed. toggleSoftInput flips the keyboard rather than only hiding
		// it.
		if (inputLayout.getVisibility() == View.VISIBLE) {
			inputCount = 0;
			inputLayout.setVisibility(View.GONE); 
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					bottomLayout.setVisibility(View.VISIBLE);
					bottomFrameLayout.setVisibility(View.VISIBLE);
					if (textLayout.getVisibility() == View.GONE) {
						textLayout.setVisibility(View.VISIBLE);
					}
				}
			}, 100);
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onDestroy() {
		// Frees each bitmap this screen holds and calls the release methods of the custom views.
		// Then it removes any pending handler messages, so a late message 1 to 3 does not run
		// after destroy.
		if (textBitmap != null && !textBitmap.isRecycled()) {
			textBitmap.recycle();
			textBitmap = null;
		}
		backgroundImageView.release();
		photoTextView.recycleBitmaps();
		colorView.recycle();
		if (resultBitmap != null && !resultBitmap.isRecycled()) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/** The text overlay is dragged only inside the current crop rect. */
	private void setTextDragBounds() {
		photoTextView.setMinX(cropLeft);
		photoTextView.setMaxX(cropRight);
		photoTextView.setMinY(cropTop);
		photoTextView.setMaxY(cropBottom);
	}
	
	@Override
	public void onClick(View v) {
		// The three ratio cases differ only in which button is selected and which crop-edge
		// helpers are called. Each one pushes the new rect to both the background frame and the
		// overlay's drag bounds.
		switch (v.getId()) {
		case R.id.scale_16_9_layout:
			case R.id.scale_16_9_layout_iv:
				scale16x9Image.setSelected(true);
				scale235x1Image.setSelected(false);
				scale1x1Image.setSelected(false);
				scale16x9Layout.setClickable(false);
				scale16x9Image.setClickable(false);
				scale1x1Layout.setClickable(true);
				scale1x1Image.setClickable(true);
				scale235x1Layout.setClickable(true);
				scale235x1Image.setClickable(true);
				cropLeft = PhotoEditUtil.getGutter();
				cropTop = PhotoEditUtil.getLeftOffset(false, barHeight);
				cropRight = PhotoEditUtil.getContentWidth();
				cropBottom = PhotoEditUtil.getRightOffset(false, barHeight);
				backgroundImageView.setCropRect(cropLeft, cropTop, cropRight, cropBottom);
				setTextDragBounds();
				break;
			case R.id.scale_235_1_layout:
			case R.id.scale_235_1_layout_iv:
				scale16x9Image.setSelected(false);
				scale235x1Image.setSelected(true);
				scale1x1Image.setSelected(false);
				scale16x9Layout.setClickable(true);
				scale16x9Image.setClickable(true);
				scale1x1Layout.setClickable(true);
				scale1x1Image.setClickable(true);
				scale235x1Layout.setClickable(false);
				scale235x1Image.setClickable(false);
				cropLeft = PhotoEditUtil.getEdgeMargin();
				cropTop = PhotoEditUtil.getCenterLeft(false, barHeight);
				cropRight = PhotoEditUtil.getFullContentWidth();
				cropBottom = PhotoEditUtil.getCenterRight(false, barHeight);
				backgroundImageView.setCropRect(cropLeft, cropTop, cropRight, cropBottom);
				setTextDragBounds();
				break;
			case R.id.scale_1_1_layout:
			case R.id.scale_1_1_layout_iv:
				scale16x9Image.setSelected(false);
				scale235x1Image.setSelected(false);
				scale1x1Image.setSelected(true);
				scale16x9Layout.setClickable(true);
				scale16x9Image.setClickable(true);
				scale1x1Layout.setClickable(false);
				scale1x1Image.setClickable(false);
				scale235x1Layout.setClickable(true);
				scale235x1Image.setClickable(true);
				// The 1:1 helpers take bitmapScale, which holds the ratio found at load time; this
				// click does not change it.
				cropLeft = PhotoEditUtil.getLeftInset(bitmapScale);
				cropTop = PhotoEditUtil.getTopOffset( bitmapScale, false, barHeight);
				cropRight = PhotoEditUtil.getRightInset(bitmapScale);
				cropBottom = PhotoEditUtil.getBottomOffset(bitmapScale, false, barHeight);
				backgroundImageView.setCropRect(cropLeft, cropTop, cropRight,cropBottom);
				setTextDragBounds();
				break;
			case R.id.modify_bottom_scale_layout:
			case R.id.modify_bottom_scale:
				// Going back to the ratio tab freezes the overlay, sets the background to
				// animating and gives it the translucent overlay colour. It hides both text panels
				// and slides the ratio panel in only if it was hidden.
				scaleTab.setSelected(true);
				textTab.setSelected(false);
				scaleTabText.setSelected(true);
				textTabText.setSelected(false);
				scaleTab.setClickable(false);
				scaleTabText.setClickable(false);
				textTab.setClickable(true);
				textTabText.setClickable(true);
				backgroundImageView.setIsAnimating(true);
				photoTextView.setFrozen(true);
				backgroundImageView.setOverlayColor(getResources().getColor(R.color.photo_translucent));
				if (textLayout.getVisibility() == View.VISIBLE) {
					textLayout.setVisibility(View.GONE);
				}
				if (textDefaultLayout.getVisibility() == View.VISIBLE) {
					textDefaultLayout.setVisibility(View.GONE);
				}
				if (scaleLayout.getVisibility() == View.GONE) {
					scaleLayout.setVisibility(View.VISIBLE);
					scaleLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom));
				}
				break; 
			case R.id.modify_bottom_text_layout:
			case R.id.modify_bottom_text:
				scaleTab.setSelected(false);
				textTab.setSelected(true);
				scaleTabText.setSelected(false);
				textTabText.setSelected(true);
				scaleTab.setClickable(true);
				scaleTabText.setClickable(true);
				textTab.setClickable(false);
				textTabText.setClickable(false);
				// Text mode turns background animation off, darkens the overlay colour and
				// unfreezes the text overlay so it can be dragged.
				backgroundImageView.setIsAnimating(false);
				backgroundImageView.setOverlayColor(Color.parseColor("#0d0d0e"));
				photoTextView.setFrozen(false);
				if (scaleLayout.getVisibility() == View.VISIBLE) {
					scaleLayout.setVisibility(View.GONE);
				}
				if (textLayout.getVisibility() == View.GONE) {
					textLayout.setVisibility(View.VISIBLE);
					textLayout.startAnimation(AnimationUtils.loadAnimation(this,R.anim.slide_out_bottom));
				}
				break;
			case R.id.photo_edit_input_text_close:
				// Closes the panel without touching the overlay: text typed so far stays in the
				// EditText but is not applied.
				inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
				inputLayout.setVisibility(View.GONE);
				inputCount = 0;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomLayout.setVisibility(View.VISIBLE);
						bottomFrameLayout.setVisibility(View.VISIBLE);
						if (textLayout.getVisibility() == View.GONE) {
							textLayout.setVisibility(View.VISIBLE);
						}
					}
				}, 100);
				break;
			case R.id.photo_edit_input_text_ok:
				// Only non-blank input replaces the overlay text. The trimmed string is rendered
				// into a new bitmap and handed to the overlay, and blank input just closes the
				// panel.
				inputEditText.setCursorVisible(false);
				if (inputEditText.getText().toString().trim().length() > 0) {
					textContentView.setText(inputEditText.getText().toString().trim());
					updateTextBitmap();
					photoTextView.setImage(textBitmap);
				}
				inputLayout.setVisibility(View.GONE);
				inputCount = 0;
				inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						bottomLayout.setVisibility(View.VISIBLE);
						bottomFrameLayout.setVisibility(View.VISIBLE);
						if (textLayout.getVisibility() == View.GONE) {
							textLayout.setVisibility(View.VISIBLE);
						}
					}
				}, 100);
				break;
			case R.id.photo_modify_cancle:
				// Leaves at once without the exit dialog that the back key shows.
				finish();
				break;
			case R.id.photo_modify_save:
				if(photoTextView != null){
					// Handles are hidden before the window is captured. Message 2 shows them again
					// if saving fails.
					photoTextView.setHandlesHidden(true);
				}
				inputCount = 0;
				loadingDialog = new LoadingDialog(this, "正在保存");
				loadingDialog.disableCancel();
				// On the ratio tab, saving starts at once. Otherwise the input panel is closed
				// first, and the dialog and saveEdit run 100 ms later, after the bars and text
				// panel are restored.
				if (scaleTab.isSelected()) {
					backgroundImageView.setIsAnimating(false);
					loadingDialog.show();
					saveEdit();
				} else {
					inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
					inputLayout.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							bottomLayout.setVisibility(View.VISIBLE);
							bottomFrameLayout.setVisibility(View.VISIBLE);
							if (textLayout.getVisibility() == View.GONE) {
								textLayout.setVisibility(View.VISIBLE);
							}
							loadingDialog.show();
							saveEdit();
						}
					}, 100);
				}
				break;
			default:
				break;
			}
	}
	
	private void saveEdit() {
		// If the overlay text still equals this fixed string, the text view is emptied and the
		// overlay frozen before capture.
		if (textContentView.getText().toString().equals("点击输入文字")) {
			textContentView.setText("");
			photoTextView.setFrozen(true);
		}
		rootView = modifyFrameLayout.getRootView();
		// The whole window is drawn into a cache on the UI thread. The bitmap is kept in
		// rootDrawingCache until message 3 frees it.
		rootView.setDrawingCacheEnabled(true);
		rootView.buildDrawingCache(true);
		rootDrawingCache = rootView.getDrawingCache(true);
		// Edit content is set only when the input has non-blank text. Otherwise it stays null, as
		// onCreate reset it.
		if (inputEditText != null && inputEditText.getText().toString().trim().length() > 0) {
			photoInfo.setEditContent(inputEditText.getText().toString().trim());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The crop rect moves from frame coordinates to window coordinates by adding the
				// root layout's measured height and the status bar height, and is then shrunk by
				// the frame's stroke on each side. Example: cropTop 300, root height 144, status
				// bar 72 and stroke 3 give a top of 519.
				resultBitmap = PhotoEditUtil.cropBitmapByMode(0,rootDrawingCache,
							cropLeft + backgroundImageView.getStrokeWidth(), 
							cropTop + layoutRoot.getMeasuredHeight()+ CommonUtil.getStatusBarHeight(PhotoEditModifyActivity.this) + backgroundImageView.getStrokeWidth(), 
							cropRight - backgroundImageView.getStrokeWidth(), 
							cropBottom + layoutRoot.getMeasuredHeight()+ CommonUtil.getStatusBarHeight(PhotoEditModifyActivity.this) - backgroundImageView.getStrokeWidth());
				// Sent before the bitmap is checked, so the capture is freed on both the success
				// path and the failure path.
				handler.sendEmptyMessage(3);
				if (resultBitmap != null) {
					long time = System.currentTimeMillis();
					// The file name comes from the save time, and that same time is written to
					// PhotoInfo.
					String fileName = PhotoEditUtil.getGuidKey(time) + ".jpg";

					PhotoEditUtil.saveBitmap(resultBitmap, fileName);
					photoInfo.setTime(time); 
					photoInfo.setFileName(fileName);
					if (scale16x9Image.isSelected()) {
						// The width scales by the ratio of cropped width to box width, and the
						// height follows 16:9. Example: width 1920 with a 500 px crop in a 1000 px
						// box gives 960 by 540.
						int scaleWidth  = (int) (photoInfo.getWidth() * ((float)resultBitmap.getWidth() / backgroundImageView.getBoxWidth()));
						photoInfo.setWidth(scaleWidth);
						photoInfo.setHeight(scaleWidth * 9 / 16); 
					} else if (scale235x1Image.isSelected()) {
						// Same width scaling, with the height set to width / 2.35 and truncated.
						// Example: 1920 gives 817.
						int scaleWidth  = (int) (photoInfo.getWidth() * ((float)resultBitmap.getWidth() / backgroundImageView.getBoxWidth()));
						photoInfo.setWidth(scaleWidth);
						photoInfo.setHeight((int)(scaleWidth / 2.35f));
					} else {
						// For 1:1 the height scales by the cropped height over the box height, and
						// both sides take that value. Example: 1080 * 600 / 800 gives 810 by 810.
						int scaleHeight  = (int) (photoInfo.getHeight() * ((float)resultBitmap.getHeight() / backgroundImageView.getBoxHeight()));
						photoInfo.setWidth(scaleHeight);
						photoInfo.setHeight(scaleHeight);
					}
					PhotoEditHelper.savePhotoEdit(photoInfo);
					// The bitmap is recycled after the record is stored and before message 1 moves
					// on to the result screen.
					ListUtils.recycleBitmap(resultBitmap);
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	@Override
	public void onTap() { 
		// Starts the layout-pass count that closes the panel by itself. The ratio and text panels
		// and both bottom bars are hidden so that only the input panel shows.
		keywordClosed = true;
		inputLayout.setVisibility(View.VISIBLE);
		inputEditText.setCursorVisible(true);
		inputEditText.requestFocus(); 
		if (scaleLayout.getVisibility() == View.VISIBLE) {
			scaleLayout.setVisibility(View.GONE);
		}
		if (textLayout.getVisibility() == View.VISIBLE) {
			textLayout.setVisibility(View.GONE);
		}
		bottomFrameLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onDelete() { 
		// Acts only on the text tab: the text panel slides out and the default panel slides back
		// in with its image unselected.
		if (textTabText.isSelected()) {
			textLayout.startAnimation(rightOutAnim);
			textDefaultImage.setSelected(false);
			textDefaultLayout.setVisibility(View.VISIBLE);
			textDefaultLayout.startAnimation(leftInAnim);
		}
	}

	@Override
	public void onColorSelected(int colorIndex, boolean isClick) {
		// Non-click events only recolour the hidden text view. The overlay bitmap is rebuilt and
		// redrawn only when a click event arrives, using the colour set last.
		if(!isClick){
			textContentView.setTextColor(Color.parseColor(ColorView.colors[colorIndex])); 
		}else {
			updateTextBitmap();
			if (photoTextView != null) {
				photoTextView.setImage(textBitmap);
				photoTextView.postInvalidate();
			}
		}
	}
}
