/*
 * Lists the photos that PhotoEditHelper reports as not yet uploaded in a multi-column grid, with a
 * header holding a delete toggle and a done button. Every reload goes through refreshHandler: it
 * refills the shared photoList, creates or notifies the adapter, and sets the header buttons from
 * select mode and list size. In select mode, tapping a tile removes that photo from the database,
 * the server and the disk, then queues a reload. Otherwise the tap opens the full-screen
 * ImageFragmentMyPic, which starts hidden, and the back key closes it before leaving the activity.
 */
package com.renvomex.videostore.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.d;
import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.adapter.PhotoGridAdapter;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.FileUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.waterfallflow.ImageFragmentMyPic;
import com.renvomex.videostore.waterfallflow.MultiColumnListView;
import com.renvomex.videostore.waterfallflow.PLA_AdapterView;
import com.youku.analytics.AnalyticsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyPicReadyPusAct extends BaseAct implements View.OnClickListener,
        PLA_AdapterView.ItemClickListener {

	/**
	 * Its positions count the header view, so item positions must be shifted before indexing
	 * photoList.
	 */
	private MultiColumnListView listView;
	private PhotoGridAdapter adapter;
	private int screenWidth;
	/**
	 * Created on the first refresh and then reused, because the adapter and the image fragment
	 * both hold this same list instance.
	 */
	private List<PhotoInfo> photoList;

	private ImageView deleteButton;

	private TextView doneButton;

	public ImageFragmentMyPic imageFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_pic_ready_pus);

		listView = (MultiColumnListView) findViewById(R.id.id_mc_list);
		listView.init();
		listView.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		listView.setOnItemClickListener(this);

		findViewById(R.id.ib_back).setOnClickListener(this);

		DisplayMetrics display = getResources().getDisplayMetrics();
		screenWidth = display.widthPixels;

		View headerView = LayoutInflater.from(this).inflate(R.layout.frag_mypic_screenpic_head, null, false);
		deleteButton = (ImageView) headerView.findViewById(R.id.id_btn_delete);
		deleteButton.setOnClickListener(this);
		doneButton = (TextView) headerView.findViewById(R.id.id_btn_delete_done);
		doneButton.setOnClickListener(this);
		listView.addHeaderView(headerView);

		// The first load is posted rather than run inline, so the adapter is created when this
		// message is handled.
		refreshHandler.sendEmptyMessage(refreshWhat);

		imageFragment = (ImageFragmentMyPic) getSupportFragmentManager().findFragmentById(R.id.main_image_fragment);
		imageFragment.setCaptionProvider(new ImageFragmentMyPic.CaptionProvider() {
			
			@Override
			public CharSequence getCaption(PhotoInfo info) {
				// A null or empty user title becomes an empty caption.
				return TextUtils.isEmpty(info.mUserTitle) ? "" : info.mUserTitle;
			}
		});
		// Hiding is posted to the list view's queue so the transaction runs once the layout is in
		// place and the viewer starts out closed.
		listView.post(new Runnable() {
			@Override
			public void run() {
				getSupportFragmentManager()
						.beginTransaction().hide(imageFragment)
						.commit();
				
			}
		});
		
		AnalyticsAgent.trackCustomEvent(this, "readygifshow", "done_gif_browse", null, null);
		
		ImageLoader.getInstance().clearMemoryCache();
	}
	
	private final int refreshWhat = 2;
	/**
	 * Reloads from the database on each message, so callers only post refreshWhat and never touch
	 * photoList or the buttons directly.
	 */
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == refreshWhat) {
				if (listView != null) {
					if (photoList == null) {
						photoList = new ArrayList<PhotoInfo>();
					}
					photoList.clear();
					List<PhotoInfo> newList = PhotoEditHelper.getUnuploadedPhotos();
					photoList.addAll(newList);
					EventCenter.getInstance().publish("notification:montage", null);
					if (adapter == null) {
						adapter = new PhotoGridAdapter(photoList, screenWidth, listView);
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// In select mode the delete icon stays hidden while photos remain; an empty
					// list leaves select mode and hides both buttons, because there is nothing
					// left to select.
					if (adapter.isSelectMode()) {
						deleteButton.setVisibility(View.GONE);
						if (photoList.size() > 0) {
							// 维持选择模式
						} else {
							adapter.setSelectMode(false);
							doneButton.setVisibility(View.GONE);
							deleteButton.setVisibility(View.GONE);
						}
					} else {
						if (photoList.size() > 0) {
							deleteButton.setVisibility(View.VISIBLE);
						} else {
							adapter.setSelectMode(false);
							doneButton.setVisibility(View.GONE);
							deleteButton.setVisibility(View.GONE);
						}
					}
				}
			}
		};
	};
	
	@Override
	protected void onResume() {
		// adapter is null until the first posted refresh has run, so a resume before then does not
		// queue a second load.
		if (adapter != null) {
			refreshHandler.sendEmptyMessage(refreshWhat);
		}
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if (imageFragment.isShowing()) {
			imageFragment.handleBack();
		} else {
			super.onBackPressed();
		}
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.id_btn_delete:
			toggleDeleteMode();
			break;
		case R.id.id_btn_delete_done:
			toggleDeleteMode();
			break;
		default:
			break;
		}
	}

	/**
	 * Switches between browsing and select mode, keeping exactly one of the delete and done
	 * buttons visible.
	 */
	private void toggleDeleteMode() {
		if (adapter == null) {
			return;
		}

		if (adapter.isSelectMode()) {
			doneButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			adapter.setSelectMode(false);
		} else {
			doneButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			adapter.setSelectMode(true);
		}
	}

	@Override
	public final void onItemClick(View v, int position) {
		// With one header view, position 1 maps to index 0, and a tap on the header itself gives a
		// negative index and is ignored.
		int i = position - listView.getHeaderViewsCount();
		if (i < 0) {
			return;
		}
		PhotoInfo info = photoList.get(i);
		// The photo is removed from the local database and from the server, and its file is
		// deleted, before the list is reloaded.
		if (adapter.isSelectMode()) {
			// 点击则删除单本本地文件
			PhotoEditHelper.removeSinglePhoto(info.getFileName());

			String url = SokuApi.removePhotoUrl(info.getFileName());
			d req = new d(url, null, null, (byte) 0);
			RequestManager.getInstance().addToQueue(req);

			// Types 1 and 3 are under the gif cache directory; all other types are under the photo
			// directory.
			if (info.getPhotoType() == 1 || info.getPhotoType() == 3) {
				FileUtils.deleteRecursive(new File(PhotoEditUtil.gifCacheDir, info.getFileName()));
			} else {
				FileUtils.deleteRecursive(new File(PhotoEditUtil.photoDir, info.getFileName()));
			}
			refreshHandler.sendEmptyMessage(refreshWhat);
		} else {
			// The viewer receives the whole list plus the tapped index, so it can page through
			// every unuploaded photo starting from this one.
			imageFragment.setPhotoList(photoList);
			ImageView imageView = (ImageView) v.findViewById(R.id.id_iv_img);
			imageFragment.setMode(2);
			getSupportFragmentManager()
					.beginTransaction().show(imageFragment).commit();
			imageFragment.showImage(imageView, i, "done_gif_browse");
			
			if(info!=null){
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("vid", info.getVideoId());
				AnalyticsAgent.pageClick(this, "gifplay", "done_gif_browse", null, null, null, hashMap);
			}
		}
	}
}
