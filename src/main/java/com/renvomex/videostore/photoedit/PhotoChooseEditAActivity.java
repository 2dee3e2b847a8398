/*
 * Shows the four chosen photos in a two-by-two grid of square cells. On next, it captures the
 * whole grid as one image, saves it as a new photo record and opens the finish screen. The
 * selection util comes in through the "mThePintuChooseUtil" extra, and its chosen slots are
 * decoded into bitmaps that the end of onCreate hands to the cells. Back, from the key or the
 * title button, reopens PhotoChooseActivity with the same util. A number bar toggles badges on the
 * four cells.
 */
package com.renvomex.videostore.photoedit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

/**
 * 拼图模板A编辑界面
 * 
 */
public class PhotoChooseEditAActivity extends BaseAct implements View.OnClickListener {
	private int screenWidth;
	/**
	 * Cells are square: cellHeight copies cellSize.
	 */
	private int cellSize;
	private int cellHeight;
	private ThePintuChooseUtil pintuChooseUtil;
	private ImageButton backButton;
	private TextView  nextButton;
	private LinearLayout editContainer;
	private RelativeLayout pintuPrtA, pintuPrtB, pintuPrtC, pintuPrtD;
	private PhotoChooseBackgroundImageView pintuImgA, pintuImgB, pintuImgC, pintuImgD;
	private Bitmap bitmapA, bitmapB, bitmapC, bitmapD;
	private ImageView numberImgA, numberImgB, numberImgC, numberImgD, numStatusIcon;
	private TextView numShowText;
	private RelativeLayout numBarLayout;
	
	private final int selectedColor = SokuApp.appContext.getResources().getColor(R.color.pingtu_template_border_sel);
    private final int normalColor = SokuApp.appContext.getResources().getColor(R.color.pingtu_template_border);
	/**
	 * Whether the slot number badges are shown; they start hidden.
	 */
	private boolean numbersVisible = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_choose_edit_a_activity);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		
		// Two cells per row with 32dp of margin: at 1080 px and density 3, (1080-96)/2 = 492 px.
		cellSize = (screenWidth - CommonUtil.dpToPx(SokuApp.appContext,32))/2;
		cellHeight = cellSize;
		//初始化头部和底部控件
        backButton = (ImageButton) findViewById(R.id.title_back);
        nextButton = (TextView) findViewById(R.id.title_next);
        numBarLayout = (RelativeLayout) findViewById(R.id.iv_num_bar);
        numStatusIcon = (ImageView) findViewById(R.id.iv_num_show_status);
        numShowText = (TextView) findViewById(R.id.id_num_show);
        
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        numBarLayout.setOnClickListener(this);
        
        // Can run before the cell views are looked up because it only fills the util and bitmap
        // fields.
        readChooseFromIntent(getIntent());
        
        editContainer = (LinearLayout) findViewById(R.id.edit_prt);
        
        pintuPrtA = (RelativeLayout) findViewById(R.id.pintu_prt_A);
        pintuPrtB = (RelativeLayout) findViewById(R.id.pintu_prt_B);
        pintuPrtC = (RelativeLayout) findViewById(R.id.pintu_prt_C);
        pintuPrtD = (RelativeLayout) findViewById(R.id.pintu_prt_D);
        
        // The four parents become cellSize squares; their params must be
        // LinearLayout.LayoutParams.
        setViewSize(pintuPrtA, cellSize, cellSize);
        setViewSize(pintuPrtB, cellSize, cellSize);
        setViewSize(pintuPrtC, cellSize, cellSize);
        setViewSize(pintuPrtD, cellSize, cellSize);
        
        pintuImgA = (PhotoChooseBackgroundImageView) findViewById(R.id.pintu_A);
        pintuImgB = (PhotoChooseBackgroundImageView) findViewById(R.id.pintu_B);
        pintuImgC = (PhotoChooseBackgroundImageView) findViewById(R.id.pintu_C);
        pintuImgD = (PhotoChooseBackgroundImageView) findViewById(R.id.pintu_D);
        
        numberImgA = (ImageView) findViewById(R.id.xuhao_A);
        numberImgB = (ImageView) findViewById(R.id.xuhao_B);
        numberImgC = (ImageView) findViewById(R.id.xuhao_C);
        numberImgD = (ImageView) findViewById(R.id.xuhao_D);
        
        //初始化从上一页选来的照片
        if(bitmapA != null){
        	pintuImgA.setImage(this, bitmapA, cellSize, cellHeight);
        	pintuImgA.setViewSize(cellSize, cellSize);
        }
        if(bitmapB != null){
        	pintuImgB.setImage(this, bitmapB, cellSize, cellHeight);
        	pintuImgB.setViewSize(cellSize, cellSize);
        }
        if(bitmapC != null){
        	pintuImgC.setImage(this, bitmapC, cellSize, cellHeight);
        	pintuImgC.setViewSize(cellSize, cellSize);
        }
        if(bitmapD != null){
        	pintuImgD.setImage(this, bitmapD, cellSize, cellHeight);
        	pintuImgD.setViewSize(cellSize, cellSize);
        }
	}
	private static void setViewSize(View v, int width, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		if (lp != null) {
            lp.width = width;
            lp.height = height;
        }
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		readChooseFromIntent(intent);
	}
	
	private void readChooseFromIntent(Intent intent){
		pintuChooseUtil = (ThePintuChooseUtil) intent.getSerializableExtra("mThePintuChooseUtil");
		// Uses the util directly, so the extra must be present. A slot whose isChoose is false
		// keeps its bitmap field as it was.
		ThePintuChoose[] theChooses = pintuChooseUtil.fetchPintuChooses();
		if(theChooses[0].isChoose)bitmapA = PhotoEditUtil.loadBitmapByName(theChooses[0].imgFileName);
		if(theChooses[1].isChoose)bitmapB = PhotoEditUtil.loadBitmapByName(theChooses[1].imgFileName);
		if(theChooses[2].isChoose)bitmapC = PhotoEditUtil.loadBitmapByName(theChooses[2].imgFileName);
		if(theChooses[3].isChoose)bitmapD = PhotoEditUtil.loadBitmapByName(theChooses[3].imgFileName);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	// Back returns to the chooser instead of exiting, so the chooser can show the same
            	// four photos and layout again.
            	returnToChoose();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
	private void returnToChoose(){
		Intent previousIntent = new Intent(this,PhotoChooseActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mThePintuChooseUtil",pintuChooseUtil);
		previousIntent.putExtras(mBundle);
		startActivity(previousIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			returnToChoose();
			break;
		case R.id.title_next:
			/**
			 * 点击下一步，截取拼好的图片并保存
			 */
			editContainer.setDrawingCacheEnabled(true);
			
			Bitmap bitmap = Bitmap.createBitmap(editContainer.getDrawingCache());
			
			editContainer.destroyDrawingCache();
			Bitmap scaledBitmap = PhotoEditUtil.scaleDownToWidth(bitmap);
			//以第一张照片的记录为基础生成新记录
			PhotoInfo imageInfo = PhotoEditHelper.getPhotoByFileName(pintuChooseUtil.fetchPintuChooses()[0].imgFileName);
			// Width and height are overwritten only when scaling produced a bitmap.
			if (scaledBitmap != null) {
				imageInfo.setWidth(scaledBitmap.getWidth());
				imageInfo.setHeight(scaledBitmap.getHeight());
            }
			long curTime = System.currentTimeMillis();
			// The file name and the record time share one timestamp.
			String filename = PhotoEditUtil.getGuidKey(curTime) + ".jpg";
			PhotoEditUtil.saveBitmap(scaledBitmap, filename);
			imageInfo.setTime(curTime);
			imageInfo.setFileName(filename);
			imageInfo.setPhotoType(2);
			imageInfo.setIsShare(0);
			imageInfo.setIsUpload(1);
			imageInfo.setIsEdit(0);
			imageInfo.setLimit(1);
			imageInfo.setServerUrl(null);
			imageInfo.setEditContent(null);
			PhotoEditHelper.savePhotoEdit(imageInfo);
			
			//跳转到完成展示页面
			Intent nextIntent = new Intent(this,PhotoChooseFinishShowActivity.class);
			Bundle mBundle = new Bundle();
			// The record goes to the finish screen in the "photoinfo" extra; the bundle added
			// after it is empty.
			nextIntent.putExtra("photoinfo", imageInfo);
			nextIntent.putExtras(mBundle);
			startActivity(nextIntent);
			// The chooser finished when it opened this editor, so after this neither screen
			// remains behind the finish screen.
			finish();
			break;
		case R.id.iv_num_bar:
			// Shows or hides all four badges together and swaps the bar icon and text color to
			// match.
			if(numbersVisible){
				numbersVisible = false;
				numberImgA.setVisibility(View.GONE);
		        numberImgB.setVisibility(View.GONE);
		        numberImgC.setVisibility(View.GONE);
		        numberImgD.setVisibility(View.GONE);
		        numStatusIcon.setImageResource(R.drawable.pintu_xuhao);
		        numShowText.setTextColor(normalColor);
			} else {
				numbersVisible = true;
				numberImgA.setVisibility(View.VISIBLE);
		        numberImgB.setVisibility(View.VISIBLE);
		        numberImgC.setVisibility(View.VISIBLE);
		        numberImgD.setVisibility(View.VISIBLE);
		        numStatusIcon.setImageResource(R.drawable.pintu_xuhao2);
		        numShowText.setTextColor(selectedColor);
			}
			break;
		}
	}
}
