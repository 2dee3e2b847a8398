/*
 * Shows the user's locally stored photos in a waterfall list whose header holds delete controls,
 * and opens a tapped photo in a separate viewer fragment. Every reload is handler message 2, which
 * reads local photos from PhotoEditHelper into the static PhotoEditUtil.cachedPhotos, publishes a
 * montage notification, and sets adapter, button and empty-view visibility. onCreateView prepares
 * the views and clears cachedPhotos, and onActivityCreated sends the first message. onResume sends
 * further messages only once an adapter exists. In select mode a tap removes that photo from the
 * database and disk and queues its removal URL, then reloads.
 */
package com.renvomex.videostore.fragment.picstorage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.d;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.MyPicStorageAct;
import com.renvomex.videostore.adapter.PhotoGridAdapter;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.fragment.BaseVideoFragment;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.utils.FileUtils;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.waterfallflow.ImageFragmentMyPic;
import com.renvomex.videostore.waterfallflow.MultiColumnListView;
import com.renvomex.videostore.waterfallflow.PLA_AdapterView;
import com.youku.analytics.AnalyticsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的图库中的截图页面
 */
public final class PicStorageFragment extends BaseVideoFragment implements View.OnClickListener, PLA_AdapterView.OnItemClickListener {
	private PhotoGridAdapter adapter;
	private View headerView; // 列表头部
	/**
	 * Public so HidePhotoRunnable can reach it; it comes from the one-argument constructor or is
	 * looked up from the activity in onCreateView.
	 */
	public ImageFragmentMyPic photoFragment; // 图片内容浏览
	private TextView deleteDoneButton; // 完成
	private ImageView deleteButton; // 删除按钮
	private MyPicStorageAct activity; // 屏幕截屏Activity
	private View emptyView; // 空图片界面
	private MultiColumnListView listView; // 瀑布流
	/**
	 * Set to the full screen width in pixels and passed to PhotoGridAdapter.
	 */
	private int columnWidth; // 屏幕宽度
	private final int columnCount = 2;
	private Handler handler = new Handler() {

		public final void handleMessage(Message msg) {
			// Only what 2 is handled, and only once the list exists.
			if (msg.what == 2 && listView != null) {
				List<PhotoInfo> photoInfos = new ArrayList<PhotoInfo>();
				photoInfos.clear();
				/* 从本地数据库加载的照片数据 */
				photoInfos.addAll(PhotoEditHelper.getLocalPhotos());
				// The list object is kept and refilled in place; the adapter was constructed with
				// this same object.
				ListUtils.clear(PhotoEditUtil.cachedPhotos);
				PhotoEditUtil.cachedPhotos.addAll(photoInfos);
				EventCenter.getInstance().publish("notification:montage", null);
				// Four or more local photos turn on the activity's Pintu control; 3 photos turn it
				// off.
				if (photoInfos.size() >= 4) {
					activity.setPintuVisible(true);
				} else {
					activity.setPintuVisible(false);
				}

				if (adapter == null) {
					adapter = new PhotoGridAdapter(PhotoEditUtil.cachedPhotos, columnWidth, listView);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// In select mode the delete icon stays hidden; when the list has emptied, select
				// mode ends and both buttons hide. Outside select mode the icon shows only if
				// there are photos.
				if (adapter.isSelectMode()) {
					deleteButton.setVisibility(View.GONE);
					if (PhotoEditUtil.cachedPhotos.size() <= 0) {
						adapter.setSelectMode(false);

						deleteDoneButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.GONE);
					}
				}else{
					if(PhotoEditUtil.cachedPhotos.size() > 0){
						deleteButton.setVisibility(View.VISIBLE);
					}else{
						adapter.setSelectMode(false);
						deleteDoneButton.setVisibility(View.GONE);
						deleteButton.setVisibility(View.GONE);
					}
				}
				
				/* 判断列表是否有数据，没数据就显示空图片界面，该界面不属于列表 */
				if (PhotoEditUtil.cachedPhotos.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	public PicStorageFragment(ImageFragmentMyPic photoFragment) {
		super();
		this.photoFragment = photoFragment;
	}

	/**
	 * For the system, which re-creates the fragment after a turn or a process kill; onCreateView
	 * then takes the viewer from the activity.
	 */
	public PicStorageFragment() {
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_mypic_screenpic, container, false);
		columnWidth = getResources().getDisplayMetrics().widthPixels;

		/* 初始化控件 */
		activity = (MyPicStorageAct) getActivity();
		if (photoFragment == null) {
			photoFragment = (ImageFragmentMyPic) activity.getSupportFragmentManager().findFragmentById(R.id.main_image_fragment);
		}
		emptyView = view.findViewById(R.id.layout_empty);
		listView = (MultiColumnListView) view.findViewById(R.id.id_mc_list);
		listView.init();
		// Reset so the next message 2 builds a new adapter for this freshly inflated list instead
		// of notifying one bound to an old list.
		adapter = null;
		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setOnItemClickListener(this);
		/* 隐藏显示图片界面 */
		listView.post(new HidePhotoRunnable(this));

		headerView = LayoutInflater.from(activity).inflate(R.layout.frag_mypic_screenpic_head, null, false);
		deleteButton = (ImageView) headerView.findViewById(R.id.id_btn_delete);
		deleteButton.setOnClickListener(this);
		deleteDoneButton = (TextView) headerView.findViewById(R.id.id_btn_delete_done);
		deleteDoneButton.setOnClickListener(this);
		listView.addHeaderView(headerView);

		// Uses getImagePhotos at startup, while the handler later recomputes the same visibility
		// from getLocalPhotos.
		activity.setPintuVisible(hasEnoughPhotos());
		
		/* 初始化图片容器 */
		if (PhotoEditUtil.cachedPhotos == null) {
			// Created here if missing, so the handler and onItemClick, which both run later,
			// always find a list.
			PhotoEditUtil.cachedPhotos = new ArrayList<PhotoInfo>();
		} else {
			// Emptied on every view creation and refilled by the message sent from
			// onActivityCreated.
			ListUtils.clear(PhotoEditUtil.cachedPhotos);
		}
		return view;
	}

	@Override
	public final void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			AnalyticsAgent.trackExtendCustomEvent(getActivity(), "snapshotshow", "done_snapshot", null, null, null);
		}
	}
	
	@Override
	public final void onResume() {
		// The first load comes from onActivityCreated; this covers returns to the page once an
		// adapter exists.
		if (adapter != null) {
			handler.sendEmptyMessage(2);
		}
		super.onResume();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so listView and cachedPhotos are ready for the first load.
		handler.sendEmptyMessage(2);
	}

	@Override
	public final void onClick(View v) {

		switch (v.getId()) {
		case R.id.id_btn_delete:
			toggleDeleteMode();
			break;
		case R.id.id_btn_delete_done:
			// Both header buttons share one toggle, and toggleDeleteMode shows only one of them at
			// a time.
			toggleDeleteMode();
			break;
		}
	}

	/** 判断数据库中相册图片文件是否至少有四个 */
	public static boolean hasEnoughPhotos() {
		return PhotoEditHelper.getImagePhotos().size() >= 4;
	}

	/**
	 * Does nothing before the first load has built the adapter.
	 */
	private void toggleDeleteMode() {
		if (adapter != null) {
			if (adapter.isSelectMode()) {
				deleteDoneButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				adapter.setSelectMode(false);
			} else {
				deleteDoneButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.GONE);
				adapter.setSelectMode(true);
			}
		}
	}

	/** 瀑布流的点击事件 */
	@Override
	public final void onItemClick(View view, int position) {
		// Shifted by the header count before indexing cachedPhotos; negative results are ignored.
		position = position - listView.getHeaderViewsCount();
		if (position >= 0) {
			
			PhotoInfo photoInfo = PhotoEditUtil.cachedPhotos.get(position);
			if (adapter.isSelectMode()) {
				// Removal goes in three steps: the database row by file name, an entry with
				// SokuApi's removal URL added to RequestManager's queue, then the file on disk.
				PhotoEditHelper.removeSinglePhoto(photoInfo.getFileName());
				String url = SokuApi.removePhotoUrl(photoInfo.getFileName());
				d req = new d(url, null, null, (byte) 0);
				RequestManager.getInstance().addToQueue(req);
				// Photo types 1 and 3 are stored under gifCacheDir, and every other type under
				// photoDir.
				if (photoInfo.getPhotoType() != 1 && photoInfo.getPhotoType() != 3) {
					FileUtils.deleteRecursive(new File(PhotoEditUtil.photoDir, photoInfo.getFileName()));
				} else {
					FileUtils.deleteRecursive(new File(PhotoEditUtil.gifCacheDir, photoInfo.getFileName()));
				}
    			// Reloads at once and stops here, so in select mode a tap never opens the viewer.
    			handler.sendEmptyMessage(2);
    			return;
    		}
			// The viewer gets a separate list, so later reloads that refill cachedPhotos do not
			// change the list it pages through.
			PhotoEditUtil.photoInfos.clear();
			PhotoEditUtil.photoInfos.addAll(PhotoEditUtil.cachedPhotos);
			photoFragment.setPhotoList(PhotoEditUtil.photoInfos);
			ImageView imageView = (ImageView) view.findViewById(R.id.id_iv_img);
			photoFragment.setMode(0);
			// Shown through the child fragment manager, the same one HidePhotoRunnable hides it
			// with; showImage then gets the tapped index and its ImageView.
			getChildFragmentManager().beginTransaction().show(photoFragment).commit();
			photoFragment.showImage(imageView, position, "done_snapshot_browse");
		}
		
	}
}
