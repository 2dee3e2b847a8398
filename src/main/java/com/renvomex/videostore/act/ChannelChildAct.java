package com.renvomex.videostore.act;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.fragment.BaseFragment;
import com.renvomex.videostore.fragment.ChannelChildFragment;

public class ChannelChildAct extends BaseAct implements View.OnClickListener {
	private PopupWindow quickMenuWindow;
	private String channelName;
	private ImageView backTopView;

	/**
	 * This runs inside the fragment. The null checks cover a call made before backTopView is
	 * assigned.
	 */
	private BaseFragment.BackTopVisibilityListener fragmentListener = new BaseFragment.BackTopVisibilityListener() {
		@Override
		public final void onVisibilityChanged(boolean on) {
			if (on) {
				if (backTopView != null) {
					backTopView.setVisibility(View.VISIBLE);
				}
			} else {
				if (backTopView != null) {
					backTopView.setVisibility(View.GONE);
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_child_channel);

		channelName = getIntent().getStringExtra("channel_name");

		findViewById(R.id.ib_quick_menu).setOnClickListener(this);
		findViewById(R.id.ib_back).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_title)).setText(channelName);
		findViewById(R.id.tv_title).setOnClickListener(this);
		backTopView = (ImageView) findViewById(R.id.backtop);
		backTopView.setOnClickListener(this);

		ChannelChildFragment fragment = (ChannelChildFragment) getSupportFragmentManager().findFragmentById(R.id.layout_holder);
		if (fragment == null) {
			fragment = new ChannelChildFragment();
			// All extras, including channel_name, are forwarded to the fragment as its arguments.
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.layout_holder, fragment).commit();
		}
		fragment.backTopVisibilityListener = fragmentListener;
	}

	@Override
	protected void onDestroy() {
		if (quickMenuWindow != null && quickMenuWindow.isShowing()) {
			quickMenuWindow.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Every finish path, including the back button here, gets the slide-out-to-right transition.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.ib_quick_menu:
				// The popup is built on first use and reused afterwards. Later taps only show it
				// again if it is not already showing.
				if (quickMenuWindow == null) {
					quickMenuWindow = new PopupWindow(this);
					View content = LayoutInflater.from(this).inflate(R.layout.pop_quick_menu_more, null);
					content.findViewById(R.id.tv_collection).setOnClickListener(this);
					content.findViewById(R.id.tv_download).setOnClickListener(this);
					content.findViewById(R.id.tv_history).setOnClickListener(this);
					quickMenuWindow.setContentView(content);
					// With a background set, plus outside-touchable and focusable, a touch outside
					// the popup or the back key dismisses it.
					quickMenuWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
					quickMenuWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
					quickMenuWindow.setOutsideTouchable(true);
					quickMenuWindow.setAnimationStyle(android.R.style.Animation_Dialog);
					quickMenuWindow.setFocusable(true);
					quickMenuWindow.setTouchable(true);
				}
				if (!quickMenuWindow.isShowing()) {
					quickMenuWindow.showAsDropDown(v);
				}
				break;
			// These three ids live only inside the popup content, so quickMenuWindow already
			// exists when they are clicked.
			case R.id.tv_collection:
				Intent collectIntent = new Intent(this, CollectionAct.class);
				collectIntent.putExtra("analytics_page", "done_followed2");
				startActivity(collectIntent);
				quickMenuWindow.dismiss();
				break;
			case R.id.tv_download:
				Intent downloadIntent = new Intent(this, DownloadAct.class);
				downloadIntent.putExtra("analytics_page", "done_down_worked3");
				startActivity(downloadIntent);
				quickMenuWindow.dismiss();
				break;
			case R.id.tv_history:
				Intent historyIntent = new Intent(this, HistoryAct.class);
				historyIntent.putExtra("analytics_page", "done_history2");
				startActivity(historyIntent);
				quickMenuWindow.dismiss();
				break;
			case R.id.tv_title:
			case R.id.backtop:
				// Tapping the title scrolls to the top too, but only while the back-top button is
				// visible. The static listener is whatever was registered last through
				// setBackTopListener.
				if (backTopView.getVisibility() == View.VISIBLE && backTopListener != null) {
					backTopListener.backToTop();
				}
				break;
		}
	}

	// ---------------------------------------------------
	// 点击底部返回顶部
	// ---------------------------------------------------
	public static BaseFragment.BackTopListener backTopListener;

	public static void setBackTopListener(BaseFragment.BackTopListener listener) {
		backTopListener = listener;
	}

}
