/*
 * Shows the user's saved photos grouped by date in a grid, with an optional survey banner on top
 * and, below it, a gallery of photo-wall entries fetched from the server. onCreate builds the
 * header and footer views, fills the gallery with placeholders, loads local photos through
 * reloadPhotos and sends the photo-wall request, whose listeners either replace the placeholders
 * or hide the gallery. reloadPhotos flattens PhotoEditHelper's photos into displayItems, which the
 * grid adapter reads. It runs again on resume whenever the static needRefresh flag is set. Tapping
 * a photo either deletes it in edit mode or fills PhotoEditUtil.photoInfos and opens it in the
 * full-screen ImageFragment.
 */
package com.renvomex.videostore.photoedit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.view.SokuGridView;
import com.renvomex.videostore.waterfallflow.ImageFragment;
import com.renvomex.videostore.waterfallflow.PhotoSquareActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoShowActivity extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

	SokuGridView galleryGridView;

	TextView emptyText;

	private PhotoGalleryAdapter photoAdapter;

	private PhotoEditAdapter gridAdapter;

	GridViewWithHeaderAndFooter gridView;

	private ImageButton backButton, deleteButton;

	/**
	 * 完成
	 */
	private TextView doneButton;

	/**
	 * 判断是否需要刷新列表
	 */
	public static boolean needRefresh = false;

	/**
	 * Flattened grid rows for gridAdapter: date headers, blank fillers and photo entries, rebuilt
	 * in place by reloadPhotos so the adapter keeps the same list.
	 */
	private List<PhotoItem> displayItems = new ArrayList<PhotoItem>();

	/**
	 * Backing list for the gallery adapter. It holds the placeholders until a successful
	 * photo-wall response replaces them.
	 */
	public List<PhotoInfo> photoList = new ArrayList<PhotoInfo>();

	ImageFragment imageFragment;

	RelativeLayout questionBanner;

	View dividerView;

	FrameLayout squareContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_photo_show);

		// The image cache is cleared here and again in onDestroy.
		ImageLoader.getInstance().clearCache();
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.grid_view);
		backButton = (ImageButton) findViewById(R.id.photo_modify_show_back);
		deleteButton = (ImageButton) findViewById(R.id.photo_modify_show_delete);
		doneButton = (TextView) findViewById(R.id.photo_modify_show_done);

		gridView.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		doneButton.setOnClickListener(this);

		// The banner is built only if the user has not closed it before and a survey URL is
		// stored. Otherwise questionBanner stays null, which questionListener checks.
		if (!SokuApp.readBoolean("question_close")) {

			final String questionUrl = SokuApp.readString("question_url");
			if (!TextUtils.isEmpty(questionUrl)) {

				questionBanner = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_question, null,
						false);
				View questionIv = questionBanner.findViewById(R.id.iv_question);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) questionIv.getLayoutParams();
				lp.width = CommonUtil.getScreenWidth(this);
				// Keeps the banner image at a 4:1 ratio of the screen width, e.g. 1080 px wide
				// gives 270 px high.
				lp.height = lp.width / 4;
				questionBanner.updateViewLayout(questionIv, lp);
				gridView.addHeaderView(questionBanner);
				questionBanner.findViewById(R.id.iv_question).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						com.umeng.analytics.b.a(PhotoShowActivity.this, "gallery_banner");
						Uri uri = Uri.parse(questionUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// Reached when no installed app can handle ACTION_VIEW for the URL;
							// the user gets a toast instead of a crash.
							showToast("手机未安装浏览器，请先安装浏览器");
						}
					}
				});
				questionBanner.findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						com.umeng.analytics.b.a(PhotoShowActivity.this, "gallery_banner_close");
						// Persisting the flag makes later onCreate calls skip building the banner;
						// removing the header hides it for the current screen.
						SokuApp.writeValue("question_close", Boolean.valueOf(true));
						if (gridView != null) {
							gridView.removeHeaderView(questionBanner);
						}
					}
				});
			}

		}

		View bottomView = LayoutInflater.from(this).inflate(R.layout.photo_show_bottom, null, false);

		galleryGridView = (SokuGridView) bottomView.findViewById(R.id.photo_gallery_gridview);
		emptyText = (TextView) bottomView.findViewById(R.id.tv_photo_empty);
		dividerView = bottomView.findViewById(R.id.v_line);
		squareContainer = (FrameLayout) bottomView.findViewById(R.id.fl_photo_squre);
		squareContainer.setOnClickListener(this);
		galleryGridView.setup();
		
		// The shared cachedPhotos list is created on first use and emptied on every later launch
		// of this screen.
		if (PhotoEditUtil.cachedPhotos == null) {
			PhotoEditUtil.cachedPhotos = new ArrayList<PhotoInfo>();
		} else {
			ListUtils.clear(PhotoEditUtil.cachedPhotos);
		}

		addPlaceholderPhotos();

		photoAdapter = new PhotoGalleryAdapter(this, photoList);
		galleryGridView.setAdapter(photoAdapter);
		gridView.addFooterView(bottomView);

		gridAdapter = new PhotoEditAdapter(this, displayItems);
		gridView.setAdapter(gridAdapter);

		imageFragment = (ImageFragment) getSupportFragmentManager().findFragmentById(R.id.main_image_fragment);
		// Hiding the preview fragment is posted to the grid view, so it runs after onCreate
		// returns rather than inside it.
		gridView.post(new Runnable() {

			@Override
			public void run() {
				getSupportFragmentManager().beginTransaction().hide(imageFragment).commit();
			}
		});
		reloadPhotos();
		// 请求作品墙接口信息
		com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.getPhotoWallUrl("",
				VideoType.VideoTypeMode.无类型.getValue(), ""), photoListListener, errorListener, (byte) 0);
		RequestManager.getInstance().addRequest(request);

		// Registered here and removed in onDestroy, so the observer lives only as long as this
		// activity.
		EventCenter.getInstance().addObserver("notification:question", questionListener);
	}

	/**
	 * 问卷调查广播
	 */
	private EventCenter.Observer questionListener = new EventCenter.Observer() {

		@Override
		public void onNotify(Object data) {
			// questionBanner is null when the banner was never built, so the notification is then
			// ignored.
			if (gridView != null && questionBanner != null) {
				gridView.removeHeaderView(questionBanner);
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		// An incoming intent closes an open full-screen preview before the default handling.
		if (imageFragment != null && imageFragment.isShowing()) {
			imageFragment.close();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			reloadPhotos();
		}
	}

	/**
	 * 刷新grid view里的图片
	 */
	private void reloadPhotos() {
		needRefresh = false;

		// Grouping depends on formatDate of consecutive photos, so photos of one date are only
		// grouped together when they arrive next to each other in this list.
		List<PhotoInfo> mListData = PhotoEditHelper.getAllPhotos();
		DebugLog.debug("xiaoming", "mListData" + mListData.size());
		ListUtils.clear(displayItems);
		// Each date group starts with a header item followed by a blank item, so the header sits
		// at an even index with the blank beside it. Example: dates A, A, B give header0, blank1,
		// A2, A3, header4, blank5, B6. With A, B the size is 3 before B, so a filler goes in at 3
		// and B's header lands at 4.
		for (int i = 0; i < mListData.size(); i++) {
			// 只有一张图片时，进行特殊处理
			if (mListData.size() == 1) {
				displayItems.add(new PhotoItem(PhotoEditUtil.formatDate(mListData.get(0).getTime())));
				displayItems.add(new PhotoItem());
				displayItems.add(new PhotoItem(mListData.get(0)));
			} else if (i == 0 || !PhotoEditUtil.formatDate(mListData.get(i).getTime())
					.equals(PhotoEditUtil.formatDate(displayItems.get(displayItems.size() - 1).photo.getTime()))) {
				// 单数才需要补
				if (i != 0 && displayItems.size() % 2 == 1) {
					displayItems.add(new PhotoItem());
				}
				displayItems.add(new PhotoItem(PhotoEditUtil.formatDate(mListData.get(i).getTime())));
				displayItems.add(new PhotoItem());
				displayItems.add(new PhotoItem(mListData.get(i)));
			} else {
				// 与上一张照片属于同一分组，直接添加
				displayItems.add(new PhotoItem(mListData.get(i)));
			}
		}
		if (displayItems.size() > 0) {

			if (gridAdapter.isEditMode()) {
				deleteButton.setVisibility(View.GONE);
				doneButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.VISIBLE);
				doneButton.setVisibility(View.GONE);
			}
			// 双数需要补
			if (displayItems.size() % 2 == 1) {
				displayItems.add(new PhotoItem((byte) 0));
			}
			emptyText.setVisibility(View.GONE);
		} else {
			// With no photos left, edit mode is switched off and both the delete and done buttons
			// are hidden, leaving only the empty text.
			if (gridAdapter.isEditMode()) {
				gridAdapter.setEditMode(false);
			}
			emptyText.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.GONE);
		}
		// The adapter is told whether PhotoEditHelper reports four or more unuploaded photos.
		if (PhotoEditHelper.getUnuploadedPhotos().size() >= 4) {
			gridAdapter.setLimitReached(true);
		} else {
			gridAdapter.setLimitReached(false);
		}
		gridAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置空的占位图片
	 */
	private void addPlaceholderPhotos() {
		// Placeholders are added only when the network is available; the loop adds nine entries
		// and reveals the gallery section until the response arrives.
		if (CommonUtil.isNetworkAvailable()) {
			for (int i = 0; i < 9; i++) {
				PhotoInfo info = new PhotoInfo();
				info.setPhotoType(0);
				info.setServerUrl(null);
				photoList.add(new PhotoInfo());
			}
			setGalleryVisible(true);
		}
	}

	/**
	 * Shows or hides the divider, the square entry and the gallery grid together.
	 */
	private void setGalleryVisible(boolean isVisible) {

		if (isVisible) {
			dividerView.setVisibility(View.VISIBLE);
			squareContainer.setVisibility(View.VISIBLE);
			galleryGridView.setVisibility(View.VISIBLE);
		} else {
			dividerView.setVisibility(View.GONE);
			squareContainer.setVisibility(View.GONE);
			galleryGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * 作品墙数据请求成功的Listener
	 */
	private com.android.volley.Response.Listener<JSONObject> photoListListener = new com.android.volley.Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// Responses that arrive while the activity is finishing are dropped before any view is
			// touched.
			if (isFinishing()) {
				return;
			}
			// Only code 1 with a non-empty data array replaces the list; any other response hides
			// the gallery.
			if (null != response && response.getIntValue("code") == 1) {
				JSONArray array = response.getJSONArray("data");
				if (array != null && array.size() > 0) {
					// Clearing first removes the placeholders, so the gallery shows only the
					// parsed entries in server order.
					photoList.clear();
					for (int i = 0; i < array.size(); i++) {
						PhotoInfo photoInfo = new PhotoInfo();
						JSONObject obj = array.getJSONObject(i);
						photoInfo.setPhotoType(obj.getIntValue("imagetype"));
						photoInfo.setFileName(obj.getString("imageid"));
						photoInfo.setVideoGroupType(obj.getIntValue("cateid"));
						photoInfo.setVideoGroupId(obj.getLongValue("showid"));
						photoInfo.setVideoId(obj.getString("encodeVid"));
						photoInfo.setQuality(obj.getIntValue("quality"));
						photoInfo.setTime(obj.getLongValue("createtime"));
						photoInfo.setStartTime(obj.getLongValue("starttime"));
						photoInfo.setEndTime(obj.getLongValue("endtime"));
						photoInfo.setEditContent(obj.getString("text"));
						photoInfo.setIsEdit(obj.getIntValue("edited"));
						photoInfo.setLimit(obj.getIntValue("limit"));
						photoInfo.setServerUrl(obj.getString("imageUrl"));
						photoInfo.setVideoName(obj.getString("catename"));
						photoInfo.setVideoEpisodeCollected(obj.getString("title"));
						photoInfo.width = obj.getIntValue("width");
						photoInfo.height = obj.getIntValue("height");
						photoInfo.mGifUrl = obj.getString("gifUrl");
						photoList.add(photoInfo);
					}
					if (photoAdapter != null) {
						photoAdapter.notifyDataSetChanged();
					}
					if (gridAdapter != null) {
						gridAdapter.notifyDataSetChanged();
					}
					if (photoList != null && photoList.size() > 0) {
						setGalleryVisible(true);
					} else {
						setGalleryVisible(false);
					}
				} else {
					setGalleryVisible(false);
				}
			} else {
				setGalleryVisible(false);
			}
		}
	};

	/**
	 * 作品墙接口请求失败
	 */
	private com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {

		@Override
		public void onErrorResponse(com.android.volley.VolleyError error) {
			// On failure the gallery section is hidden, unless the activity is already finishing.
			if (isFinishing()) {
				return;
			}
			setGalleryVisible(false);
		}
	};

	/**
	 * The index argument is passed through to showImage unchanged. position is the selected
	 * entry's index in PhotoEditUtil.photoInfos.
	 */
	public final void toggleImagePreview(int index, ImageView sourceView, boolean isShowFullScreen, int position) {
		if (isShowFullScreen) {
			getSupportFragmentManager().beginTransaction().show(imageFragment).commit();
			imageFragment.showImage(index, sourceView, position);
		} else {
			getSupportFragmentManager().beginTransaction().hide(imageFragment).commit();
		}
	}

	@Override
	protected void onDestroy() {
		EventCenter.getInstance().removeObserver("notification:question", questionListener);
		ImageLoader.getInstance().clearCache();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.photo_modify_show_back:
				finish();
				break;
			// Delete and done both toggle edit mode; only one of them is visible at a time.
			case R.id.photo_modify_show_delete:
				toggleEditMode();
				break;
			case R.id.photo_modify_show_done:
				toggleEditMode();
				break;
			case R.id.fl_photo_squre:
				startActivity(new Intent(this, PhotoSquareActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Swaps which of done and delete is visible and flips the adapter's edit mode.
	 */
	private void toggleEditMode() {
		if (gridAdapter.isEditMode()) {
			doneButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			gridAdapter.setEditMode(false);
		} else {
			doneButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			gridAdapter.setEditMode(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the preview, then leaves edit mode if photos are shown, and only then
		// does the default back handling.
		if (imageFragment.isShowing()) {
			imageFragment.close();
		} else if (displayItems != null && displayItems.size() > 0 && gridAdapter != null && gridAdapter.isEditMode()) {
			toggleEditMode();
		} else {
			super.onBackPressed();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Edit mode is left whenever the activity pauses, so returning shows the normal state.
		if (gridAdapter != null && gridAdapter.isEditMode()) {
			toggleEditMode();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or beyond the end of displayItems are ignored.
		if (displayItems == null || displayItems.size() == 0 || displayItems.size() <= position) {
			return;
		}
		PhotoItem item = displayItems.get(position);
		PhotoInfo photoInfo = item.photo;
		// Only entries of type 1 react; headers and fillers do nothing.
		if (item.type == 1) {
			if (gridAdapter.isEditMode()) {
				// Deletion removes the database record, sends a remove request with no listeners,
				// deletes the file and rebuilds the grid without waiting for the server.
				PhotoEditHelper.removeSinglePhoto(photoInfo.getFileName());
				com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(
						SokuApi.removePhotoUrl(photoInfo.getFileName()), null, null, (byte) 0);
				RequestManager.getInstance().addRequest(request);
				// Photos of type 1 are stored under saveDir, all others under photoDir.
				if (photoInfo.getPhotoType() == 1) {
					CommonUtil.deleteFile(new File(PhotoEditUtil.saveDir, photoInfo.getFileName()));
				} else {
					CommonUtil.deleteFile(new File(PhotoEditUtil.photoDir,photoInfo.getFileName()));
				}
				reloadPhotos();
			} else {
				ListUtils.clear(PhotoEditUtil.photoInfos);
				// photoInfos is rebuilt from the type-1 entries in display order. selectedPosition
				// is the clicked item's index in that list, found by reference. Example: header,
				// blank, A, B, header, blank, C, filler; tapping C gives 2.
				int selectedPosition = 0;
				for (int i = 0; i < displayItems.size(); i++) {
					PhotoItem pItem = displayItems.get(i);
					if (pItem.type == 1) {
						if (pItem == item) {
							selectedPosition = PhotoEditUtil.photoInfos.size();
						}
						PhotoEditUtil.photoInfos.add(pItem.photo);
					}
				}
				toggleImagePreview(0, (ImageView) view.findViewById(R.id.item_photo_show_gridview_iv), true, selectedPosition);
			}

		}
	}

}
