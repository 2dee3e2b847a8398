/*
 * Lets the user choose one of four themes, each shown as an image with a selection mark on top.
 * All eight views get one size, derived from the shorter screen side. Tapping a theme passes the
 * matching mark to selectTheme. selectTheme shows only that mark, saves the mark's position in
 * ThemeManager, and restyles the action bar, back icon and title. applyTheme maps the saved index
 * back to a mark, so the order of selectViews is the theme index.
 */
package com.renvomex.videostore.act;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.ThemeManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.ThemeUtil;

import java.util.ArrayList;

public class ThemeSelectAct extends BaseAct implements View.OnClickListener{

	private RelativeLayout actionBar;
	private ImageView theme1View;// 主题1
	private ImageView theme2View;// 主题2
	private ImageView theme3View;// 主题3
	private ImageView theme4View;// 主题4
	private ImageView select1View;
	private ImageView select2View;
	private ImageView select3View;
	private ImageView select4View;
	/**
	 * The insertion order in onCreate (marks 1 to 4) defines the theme indices 0 to 3. A saved
	 * index outside 0..3 makes the get call in applyTheme throw.
	 */
	private ArrayList<ImageView> selectViews = new ArrayList<ImageView>();
	
	public int itemWidth;// 列表项宽度
	public int itemHeight;// 列表项高度
	public int screenSize;// 屏幕最短维度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_theme_select);
		
		// 获取控件
		actionBar = (RelativeLayout) findViewById(R.id.layout_actionbar);
		theme1View = (ImageView) findViewById(R.id.iv_theme1);
		theme2View = (ImageView) findViewById(R.id.iv_theme2);
		theme3View = (ImageView) findViewById(R.id.iv_theme3);
		theme4View = (ImageView) findViewById(R.id.iv_theme4);
		select1View = (ImageView) findViewById(R.id.iv_select1);
		select2View = (ImageView) findViewById(R.id.iv_select2);
		select3View = (ImageView) findViewById(R.id.iv_select3);
		select4View = (ImageView) findViewById(R.id.iv_select4);
		findViewById(R.id.ib_back).setOnClickListener(this);
		theme1View.setOnClickListener(this);
		theme2View.setOnClickListener(this);
		theme3View.setOnClickListener(this);
		theme4View.setOnClickListener(this);
		
		selectViews.add(select1View);
		selectViews.add(select2View);
		selectViews.add(select3View);
		selectViews.add(select4View);
		
		// 获取屏幕最短维度
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		// Using the shorter side gives the same item size in portrait and landscape.
		screenSize = widthPixels >= heightPixels ? heightPixels : widthPixels;
		
		// 设置布局宽高
		itemWidth = (screenSize - CommonUtil.dpToPx(this, 10.0F) * 3) / 2;// 边距10dp
		itemHeight = itemWidth * 340 / 330;
		applyItemSize(theme1View);
		applyItemSize(theme2View);
		applyItemSize(theme3View);
		applyItemSize(theme4View);
		applyItemSize(select1View);
		applyItemSize(select2View);
		applyItemSize(select3View);
		applyItemSize(select4View);
		
		// Runs only after selectViews is filled and the sizes are set, because applyTheme indexes
		// that list.
		applyTheme();
		SokuApp.putPreference("isGoAppStyle", true);
	}
	
	private void applyItemSize(ImageView view) {
		// The cast requires every themed view to be a direct child of a FrameLayout.
		// setLayoutParams below asks for a new layout with the changed size.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		layoutParams.width = itemWidth;
		layoutParams.height = itemHeight;
		view.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.iv_theme1:
			selectTheme(select1View);
			break;
		case R.id.iv_theme2:
			selectTheme(select2View);
			break;
		case R.id.iv_theme3:
			selectTheme(select3View);
			break;
		case R.id.iv_theme4:
			selectTheme(select4View);
			break;
		default:
			break;
		}
	}

	@Override
	public final void applyTheme() {
		// 设置主题样式
		ImageView selectView = selectViews.get(ThemeManager.getInstance().getThemeIndex());
		// Goes through the same path as a tap, so the saved index is written back to ThemeManager
		// unchanged.
		selectTheme(selectView);
	}

	private void selectTheme(ImageView selectView){
		// Matches by reference. Only the mark passed in becomes visible and is saved; a view not
		// in the list would hide all four marks and save nothing.
		for (int i = 0; i < selectViews.size(); i++) {
			ImageView iv = selectViews.get(i);
			if (iv == selectView) {
				// The choice is saved as soon as the theme is tapped; no confirm step follows.
				ThemeManager.getInstance().setThemeIndex(i);
				iv.setVisibility(View.VISIBLE);
				actionBar.setBackgroundResource(ThemeUtil.getActionBarBackground(i));
				// 设置返回按钮样式
				ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);
				if (backButton != null) {
					backButton.setImageResource(ThemeUtil.getBackIcon(i));
				}
				// 设置Title样式
				TextView titleView = (TextView) findViewById(R.id.tv_title);
				if (titleView != null) {
					titleView.setTextColor(ThemeUtil.getTitleColor(this, i));
				}
			} else {
				iv.setVisibility(View.GONE);
			}
		}
	}
	
}
