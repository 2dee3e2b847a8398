/*
 * Lets the user pick four photos from the stored image list and one of three collage layouts,
 * previewing the picks in all three layout thumbnails at once. Selection state lives in a
 * ThePintuChooseUtil. It arrives serialized in the "mThePintuChooseUtil" extra or is created
 * empty, grid and template taps change it, and it goes on in the same extra to the edit screen for
 * the chosen layout. A grid tap updates the counter text, the tapped cell's number badge and the
 * matching preview slot. The next button proceeds only once four photos are chosen, and the back
 * key asks for confirmation before closing.
 */
package com.renvomex.videostore.photoedit;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.entity.ThePintuChoose;
import com.renvomex.videostore.entity.ThePintuChooseUtil;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoChooseActivity extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {
	private GridView gridView;
	private PhotoChooseAdapter adapter;
	private TextView nextButton;
	private ImageButton backButton;
	private List<PhotoInfo> photoList;
	private LinearLayout templateContainer;
	private RelativeLayout template1Prt, template2Prt, template3Prt;
	private TextView template1Msg, template2Msg, template3Msg;
	private LinearLayout template1ImgPrt, template2ImgPrt, template3ImgPrt;
	private ImageView template1ImgA, template1ImgB, template1ImgC, template1ImgD, template2ImgA, template2ImgB, template2ImgC, template2ImgD;
	private ImageView template3ImgA, template3ImgB, template3ImgC, template3ImgD;
	private TextView noticeText;
	/**
	 * Pixel sizes computed once in onCreate from the screen width, all with integer division.
	 */
	private int screenWidth, imgSize, tallImgSize, borderWidth, gridItemSize;
	/**
	 * True only when the util reports four choices; onClick ignores the next button while it is
	 * false.
	 */
	private boolean chooseComplete;
	private ThePintuChooseUtil pintuChooseUtil;
	private AlertDialog exitDialog;
	/**
	 * Colors are read from the application context when the activity is constructed, so
	 * SokuApp.appContext must already be set by then.
	 */
	private final int selectedColor = SokuApp.appContext.getResources().getColor(R.color.pingtu_template_border_sel);
	private final int normalColor = SokuApp.appContext.getResources().getColor(R.color.pingtu_template_border);
	private final int whiteColor = SokuApp.appContext.getResources().getColor(R.color.white);
	/**
	 * 0, 1 or 2 for the three layouts; mirrored into pintuChooseUtil.selTemplate so the choice
	 * travels with the util to the edit screen and back.
	 */
	private int selectedTemplate = 0;//当前选中的模板
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_choose_activity);
		photoList = new ArrayList<PhotoInfo>();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Side of a small preview cell: on a 1080 px screen at density 3, 20dp is 60 px, so
		// (1080-60)*9/102 = 90 px, and tallImgSize below becomes 90*16/9 = 160.
		imgSize = (screenWidth - CommonUtil.dpToPx(SokuApp.appContext, 20)) * 9 / 102;
		tallImgSize = imgSize * 16 / 9;
		borderWidth = CommonUtil.dpToPx(SokuApp.appContext, 1);
		// Example: 35dp at density 3 is 105 px, so (1080-105)/4 = 243 px per grid cell after
		// truncation.
		gridItemSize = (screenWidth - CommonUtil.dpToPx(SokuApp.appContext, 35)) / 4;// 每行四张图片
		// Must run before the null check below: a missing extra leaves the field null, and that
		// case then gets a fresh empty util.
		readChooseFromIntent(getIntent());
		ImageLoader.getInstance().clearCache();
		
		// The shared static pendingPhotos list is created or emptied on every entry to this
		// screen.
		if (PhotoEditUtil.pendingPhotos == null) {
			PhotoEditUtil.pendingPhotos = new ArrayList<PhotoInfo>();
		} else {
			ListUtils.clear(PhotoEditUtil.pendingPhotos);
		}

        if(pintuChooseUtil == null)pintuChooseUtil = new ThePintuChooseUtil();
        
        //初始化头部和底部控件
        backButton = (ImageButton) findViewById(R.id.title_back);
        nextButton = (TextView) findViewById(R.id.title_next);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        
        noticeText = (TextView) findViewById(R.id.photo_sel_notice);
        noticeText.setText(getResources().getString(R.string.img_pingtu_notice, pintuChooseUtil.fetchChooseCount()));
     
        templateContainer = (LinearLayout) findViewById(R.id.template_prt);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) templateContainer.getLayoutParams();
        if (lp != null) {
            // Fits two preview rows plus 65dp; with imgSize 90 at density 3 that is 180+195 = 375
            // px.
            lp.height = imgSize * 2 + CommonUtil.dpToPx(SokuApp.appContext, 65);
        }
        template1Prt = (RelativeLayout) findViewById(R.id.template_1_prt);
        template2Prt = (RelativeLayout) findViewById(R.id.template_2_prt);
        template3Prt = (RelativeLayout) findViewById(R.id.template_3_prt);
        template1Prt.setOnClickListener(this);
        template2Prt.setOnClickListener(this);
        template3Prt.setOnClickListener(this);
        
        template1Msg = (TextView) findViewById(R.id.template_1_msg);
        template2Msg = (TextView) findViewById(R.id.template_2_msg);
        template3Msg = (TextView) findViewById(R.id.template_3_msg);
        
        template1ImgPrt = (LinearLayout) findViewById(R.id.template_1_img_prt);
        template2ImgPrt = (LinearLayout) findViewById(R.id.template_2_img_prt);
        template3ImgPrt = (LinearLayout) findViewById(R.id.template_3_img_prt);
        
        template1ImgA = (ImageView) findViewById(R.id.template_1_img_A);
        template1ImgB = (ImageView) findViewById(R.id.template_1_img_B);
        template1ImgC = (ImageView) findViewById(R.id.template_1_img_C);
        template1ImgD = (ImageView) findViewById(R.id.template_1_img_D);
        
        setViewSize(template1ImgA, imgSize, imgSize);
        setViewSize(template1ImgB, imgSize, imgSize);
        setViewSize(template1ImgC, imgSize, imgSize);
        setViewSize(template1ImgD, imgSize, imgSize);
        
        template2ImgA = (ImageView) findViewById(R.id.template_2_img_A);
        template2ImgB = (ImageView) findViewById(R.id.template_2_img_B);
        template2ImgC = (ImageView) findViewById(R.id.template_2_img_C);
        template2ImgD = (ImageView) findViewById(R.id.template_2_img_D);
        
        // The second layout uses tall cells, tallImgSize wide and imgSize high.
        setViewSize(template2ImgA, tallImgSize, imgSize);
        setViewSize(template2ImgB, tallImgSize, imgSize);
        setViewSize(template2ImgC, tallImgSize, imgSize);
        setViewSize(template2ImgD, tallImgSize, imgSize);
        
        template3ImgA = (ImageView) findViewById(R.id.template_3_img_A);
        template3ImgB = (ImageView) findViewById(R.id.template_3_img_B);
        template3ImgC = (ImageView) findViewById(R.id.template_3_img_C);
        template3ImgD = (ImageView) findViewById(R.id.template_3_img_D);
        
        // The third layout halves imgSize in height; the first three cells give up borderWidth
        // each, the last does not.
        setViewSize(template3ImgA, tallImgSize, imgSize/2 - borderWidth);
        setViewSize(template3ImgB, tallImgSize, imgSize/2 - borderWidth);
        setViewSize(template3ImgC, tallImgSize, imgSize/2 - borderWidth);
        setViewSize(template3ImgD, tallImgSize, imgSize/2);
                
        // The adapter and this activity share photoList, so clearing and refilling it below, then
        // calling notifyDataSetChanged, refreshes the grid.
        adapter = new PhotoChooseAdapter(this, photoList, gridItemSize);
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);
        gridView.setEmptyView(findViewById(R.id.layout_empty));
        
        //加载已有图片数据
        List<PhotoInfo> mListData = PhotoEditHelper.getImagePhotos();
        DebugLog.debug("dingding", "mListData" + mListData.size());
        ListUtils.clear(photoList);
        photoList.addAll(mListData);
        // The adapter gets the same util instance that onItemClick changes.
        adapter.setChooseUtil(pintuChooseUtil);
        adapter.notifyDataSetChanged();
        
        //加载已有模板信息
        if(pintuChooseUtil != null && pintuChooseUtil.fetchChooseCount() == 4){
        	ThePintuChoose[] theChooses = pintuChooseUtil.fetchPintuChooses();
        	setPhotoSlot1(PhotoEditUtil.getFileUrl(theChooses[0].imgFileName));
    		setPhotoSlot2(PhotoEditUtil.getFileUrl(theChooses[1].imgFileName));
    		setPhotoSlot3(PhotoEditUtil.getFileUrl(theChooses[2].imgFileName));
    		setPhotoSlot4(PhotoEditUtil.getFileUrl(theChooses[3].imgFileName));
        }
        
        if(pintuChooseUtil.fetchChooseCount() == 4){
        	chooseComplete = true;
        	nextButton.setTextColor(whiteColor);
        } else {
        	chooseComplete = false;
        	nextButton.setTextColor(normalColor);
        }
        
        //加载已选模板
        if(pintuChooseUtil.selTemplate != 999){
        	selectedTemplate = pintuChooseUtil.selTemplate;
        	if(selectedTemplate ==0){
        		highlightTemplate(template1Msg, template1ImgPrt);
        	}else if(selectedTemplate == 1){
        		highlightTemplate(template2Msg, template2ImgPrt);
        	}else if(selectedTemplate == 2){
        		highlightTemplate(template3Msg, template3ImgPrt);
        	}
        } else {
        	pintuChooseUtil.selTemplate = selectedTemplate;
        	highlightTemplate(template1Msg, template1ImgPrt);
        }
        
        //设置退出提示框
        exitDialog = PhotoEditUtil.createCallbackDialog(this, "退出拼图吗？", new PhotoEditUtil.UploadCallback() {
            @Override
            public final void onError() {
                finish();
            }
        });
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the util field is replaced; the views are not redrawn from it here.
		readChooseFromIntent(intent);
	}
	
	private void readChooseFromIntent(Intent intent){
		// Yields null when the extra is absent.
		pintuChooseUtil = (ThePintuChooseUtil) intent.getSerializableExtra("mThePintuChooseUtil");
	}
	
	/**
	 * Casts to LinearLayout.LayoutParams, so every view passed in must sit inside a LinearLayout;
	 * a view without params is left unchanged.
	 */
	private static void setViewSize(View v, int width, int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		if (lp != null) {
            lp.width = width;
            lp.height = height;
        }
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 对话框
            	exitDialog.show();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        ImageLoader.getInstance().clearCache();
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_next:
			if(!chooseComplete)break;
			Intent nextIntent = null;
			// Layout 2 opens editor C and layout 1 opens editor B; any other value, 0 included,
			// opens editor A.
			if(selectedTemplate == 2){
				nextIntent = new Intent(this, PhotoChooseEditCActivity.class);
			}else if(selectedTemplate == 1){
				nextIntent = new Intent(this, PhotoChooseEditBActivity.class);
			}else {//不指定自选模板时，默认是A
				nextIntent = new Intent(this, PhotoChooseEditAActivity.class);
			}
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("mThePintuChooseUtil",pintuChooseUtil);
			nextIntent.putExtras(mBundle);
			startActivity(nextIntent);
			// This screen finishes here; the editor starts it again with the util when the user
			// goes back.
			finish();
			break;
		case R.id.template_1_prt:
			// Each template tap records the index in both fields, clears all three highlights,
			// then highlights the tapped one.
			selectedTemplate = 0;
			pintuChooseUtil.selTemplate = selectedTemplate;
			resetTemplateHighlight();
			highlightTemplate(template1Msg, template1ImgPrt);
			break;
		case R.id.template_2_prt:
			selectedTemplate = 1;
			pintuChooseUtil.selTemplate = selectedTemplate;
			resetTemplateHighlight();
			highlightTemplate(template2Msg, template2ImgPrt);
			break;
		case R.id.template_3_prt:
			selectedTemplate = 2;
			pintuChooseUtil.selTemplate = selectedTemplate;
			resetTemplateHighlight();
			highlightTemplate(template3Msg, template3ImgPrt);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoInfo photo = (PhotoInfo) parent.getAdapter().getItem(position);
		if (photo != null) {
			String fileName = photo.getFileName();
			// A result of 999 ends handling without touching the screen; any other result updates
			// the button, counter, badge and preview below.
			int chooseResult = pintuChooseUtil.saveThePintuChoose(fileName);
			if(chooseResult == 999)return;

    		// Same completion check as onCreate, rerun after every accepted tap.
    		if(pintuChooseUtil.fetchChooseCount() == 4){
            	chooseComplete = true;
            	nextButton.setTextColor(whiteColor);
            } else {
            	chooseComplete = false;
            	nextButton.setTextColor(normalColor);
            }
    		noticeText.setText(getResources().getString(R.string.img_pingtu_notice, pintuChooseUtil.fetchChooseCount()));
    		
    		// 正数表示选中后的序号，负数表示取消选中
    		boolean showBox = chooseResult > 0;
    		// The tapped cell's badge views are found by tags built from the file name, so the
    		// adapter's item views must carry "textPrt"+fileName and "text"+fileName tags.
    		View sltBoxPrt = gridView.findViewWithTag("textPrt" + fileName);
			TextView sltBox = (TextView) gridView.findViewWithTag("text" + fileName);
			sltBoxPrt.setVisibility(showBox?View.VISIBLE:View.GONE); 
			sltBox.setText(String.valueOf(chooseResult));
			
			String fileUrl = PhotoEditUtil.getFileUrl(fileName);
			// Slot index from the result: 3 and -3 both reach case 2, so a selection shows fileUrl
			// in the third preview cell of every layout and a removal passes null there.
			switch (Math.abs(chooseResult) - 1) {
            case 0:
            	setPhotoSlot1(showBox?fileUrl:null);
                break;
            case 1:
            	setPhotoSlot2(showBox?fileUrl:null);
                break;
            case 2:
            	setPhotoSlot3(showBox?fileUrl:null);
                break;
            case 3:
            	setPhotoSlot4(showBox?fileUrl:null);
                break;
			}
		}
	}

	/**
	 * Each slot setter fills the same position in all three layout previews, with bg_color_hui as
	 * the drawable argument.
	 */
	private void setPhotoSlot1(String fileUrl){
		ImageLoader.displayImage(fileUrl, template1ImgA, R.drawable.bg_color_hui);
		ImageLoader.displayImage(fileUrl, template2ImgA, R.drawable.bg_color_hui);
		ImageLoader.displayImage(fileUrl, template3ImgA, R.drawable.bg_color_hui);
	}
	private void setPhotoSlot2(String fileUrl){
		ImageLoader.displayImage(fileUrl, template1ImgB, R.drawable.bg_color_hui);
		ImageLoader.displayImage(fileUrl, template2ImgB, R.drawable.bg_color_hui);
		ImageLoader.displayImage(fileUrl, template3ImgB, R.drawable.bg_color_hui);
	}
	private void setPhotoSlot3(String fileUrl){
		ImageLoader.displayImage(fileUrl, template1ImgC, R.drawable.bg_color_hui);
		ImageLoader.displayImage(fileUrl, template2ImgC, R.drawable.bg_color_hui);
		ImageLoader.displayImage(fileUrl, template3ImgC, R.drawable.bg_color_hui);
	}
	private void setPhotoSlot4(String fileUrl){
		ImageLoader.displayImage(fileUrl, template1ImgD, R.drawable.bg_color_hui);
		ImageLoader.displayImage(fileUrl, template2ImgD, R.drawable.bg_color_hui);
		ImageLoader.displayImage(fileUrl, template3ImgD, R.drawable.bg_color_hui);
	}
	
	/**
	 * Callers clear the other highlights first through resetTemplateHighlight, except in onCreate,
	 * where nothing is highlighted yet.
	 */
	private void highlightTemplate(TextView msg, LinearLayout imgPrt){
		msg.setTextColor(selectedColor);
		imgPrt.setBackgroundResource(R.drawable.border_pintu_templet_sel);
	}
	private void resetTemplateHighlight(){
		template1Msg.setTextColor(normalColor);
		template2Msg.setTextColor(normalColor);
		template3Msg.setTextColor(normalColor);
		template1ImgPrt.setBackgroundResource(R.drawable.border_pintu_templet);
		template2ImgPrt.setBackgroundResource(R.drawable.border_pintu_templet);
		template3ImgPrt.setBackgroundResource(R.drawable.border_pintu_templet);
	}
	
	
}
