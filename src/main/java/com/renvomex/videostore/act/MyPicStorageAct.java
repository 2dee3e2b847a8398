/*
 * Hosts a two-tab pager of "剪辑" and "图片" pages whose fragments, titles and count all come from
 * MyPicChannel, bound to the shared full-screen image fragment. On creation it counts uploaded
 * photos from the logged-in platform, anonymous uploads and the photo list parsed from
 * SokuApp.getKey(), plus the unuploaded and local photo counts. If there are no uploaded photos,
 * it either opens MyPicReadyPusAct or jumps to the picture tab. The page listener tracks
 * currentPage, which decides whether the puzzle entry is shown. Teardown goes through release(),
 * which both finish() and onDestroy() call.
 */
package com.renvomex.videostore.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.entity.AdInfo;
import com.renvomex.videostore.fragment.MeFragment;
import com.renvomex.videostore.fragment.picstorage.PicStorageFragment;
import com.renvomex.videostore.home.PagerSlidingTabStrip;
import com.renvomex.videostore.photoedit.PhotoChooseActivity;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.ui.MyPicChannel;
import com.renvomex.videostore.view.SokuViewPager;
import com.renvomex.videostore.waterfallflow.ImageFragmentMyPic;
import com.umeng.analytics.MobclickAgent;
import com.baseproject.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyPicStorageAct extends BaseAct implements View.OnClickListener {

	private SokuViewPager pager;
	private PagerSlidingTabStrip tabStrip;
	private PicTabAdapter pagerAdapter;
	private MyPicChannel tabHelper;

	public static final String[] TAB_TITLES = { "剪辑", "图片" };

	/**
	 * Updated only by the page listener; setPintuVisible and the puzzle click both read it.
	 */
	private int currentPage = 0;
	private FrameLayout pintuLayout;
	private ImageView pintuLogo;
	private TextView pintuText;
	private AdInfo userData;
	/**
	 * Set on the first pause and never cleared, so every later resume on the first tab re-marks
	 * its fragment as visible.
	 */
	private boolean paused = false;
	
	private ImageFragmentMyPic imageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_pic_storage);

		// May be null, which the uploaded-list merge below checks before reading photoList.
		userData = AdInfo.fromJsonString(SokuApp.getKey());

		findViewById(R.id.back_layout).setOnClickListener(this);

		imageFragment = (ImageFragmentMyPic) getSupportFragmentManager()
				.findFragmentById(R.id.main_image_fragment);

		tabHelper = MyPicChannel.getInstance(imageFragment);
		pintuLayout = (FrameLayout) findViewById(R.id.pintu_layout);
		pintuLogo = (ImageView) findViewById(R.id.id_pintu_logo);
		pintuText = (TextView) findViewById(R.id.id_pintu_text);

		pintuLayout.setOnClickListener(this);

		pager = (SokuViewPager) findViewById(R.id.pager);
		pagerAdapter = new PicTabAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		// With two titles the limit is 1, so both tab fragments stay alive while the user swipes.
		pager.setOffscreenPageLimit(TAB_TITLES.length - 1);

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerslidingtabs);
		tabStrip.setViewPager(pager);
		tabStrip.pageChangeListener = pageChangeListener;

		Set<String> videoset = new HashSet<String>();
		List<PhotoInfo> videoList = new ArrayList<PhotoInfo>();

		Platform logged = MeFragment.getLoggedPlatform();
		if (logged != null) {
			videoList.addAll(PhotoEditHelper.getUploadedPhotos(logged.getId(),
					logged.getDb().getUserId()));
		}
		videoList.addAll(PhotoEditHelper.getAnonymousUploadedPhotos());

		if (userData != null && userData.photoList != null
				&& !userData.photoList.isEmpty()) {
			for (PhotoInfo photoInfo : userData.photoList) {
				if (!videoset.contains(photoInfo.getFileName())) {
					videoList.add(photoInfo);
				}
			}
		}

		int videoCount = videoList.size();
		int photoCount = PhotoEditHelper.getUnuploadedCount();
		int pictureCount = PhotoEditHelper.getLocalPhotos().size();

		// For example, no uploaded photos and three unuploaded ones start MyPicReadyPusAct on top
		// of this screen; zero unuploaded and five local photos select the picture tab instead.
		if (videoCount == 0) {
			if (photoCount != 0) {
				Intent intent = new Intent(MyPicStorageAct.this,
						MyPicReadyPusAct.class);
				startActivity(intent);
			} else if (pictureCount != 0) {
				pager.setCurrentItem(1);
				Fragment fragment = tabHelper.getFragment(1);
				// Marks the picture fragment visible explicitly rather than waiting for the
				// pager's own visibility callback.
				fragment.setUserVisibleHint(true);
			}
		}
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.pintu_layout:
			// The puzzle entry acts only on the picture tab, and only while it is shown.
			if (currentPage == 1 && pintuLogo.getVisibility() == View.VISIBLE) {
				MobclickAgent.onEvent(this,
						"mine_clips_pic_puzzle");
				Intent intent = new Intent(MyPicStorageAct.this,
						PhotoChooseActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (imageFragment.isShowing()) {
			imageFragment.handleBack();
		} else {
			super.onBackPressed();
		}
	}

	public final void setPintuVisible(boolean visible) {
		// Even when visible is true, the puzzle entry shows only while the picture tab (index 1)
		// is current; otherwise it is made INVISIBLE.
		if (visible && (currentPage == 1)) {
			pintuLogo.setVisibility(View.VISIBLE);
			pintuText.setVisibility(View.VISIBLE);
		} else {
			pintuLogo.setVisibility(View.INVISIBLE);
			pintuText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Installed on the tab strip, not on the pager, in onCreate.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				MobclickAgent.onEvent(MyPicStorageAct.this,
						"mine_clips_video");
				break;
			case 1:
				MobclickAgent.onEvent(MyPicStorageAct.this,
						"mine_clips_pic");
				break;
			}
			currentPage = position;

			// Selecting page 0 always hides the puzzle entry; page 1 shows it only when
			// PicStorageFragment.hasEnoughPhotos() returns true.
			setPintuVisible(position == 1 && PicStorageFragment.hasEnoughPhotos());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void finish() {
		// release() runs before the superclass finishes, so the channel and pager adapter are let
		// go as soon as the user leaves.
		release();
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (paused && (pager.getCurrentItem() == 0)) {
			Fragment fragment = tabHelper.getFragment(0);
			fragment.setUserVisibleHint(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onDestroy() {
		release();

		super.onDestroy();
	}

	/**
	 * Guards release() because finish() and then onDestroy() both call it, and the teardown must
	 * happen only once.
	 */
	private boolean destroyed = false;

	private void release() {
		if (!destroyed) {
			destroyed = true;

			if (tabHelper != null) {
				tabHelper.release();
			}
			if (pager != null) {
				// Detaching the adapter stops the pager from asking tabHelper for fragments after
				// it has been released.
				pager.setAdapter(null);
			}
		}
	}

	/**
	 * Supplies the pager from tabHelper, so tab order, count and titles stay in step with the
	 * fragments it holds.
	 */
	private final class PicTabAdapter extends FragmentPagerAdapter {

		public PicTabAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment fragment = tabHelper.getFragment(position);
			return fragment;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public final Parcelable saveState() {
			// Returning null means the pager saves no adapter state for this adapter.
			return null;
		}

		@Override
		public final int getCount() {
			return tabHelper.getCount();
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			return tabHelper.getTitle(position);
		}
	}
}
