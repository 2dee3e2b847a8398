/*
 * Lists the saved "see later" videos and lets the user open, remove, download or share each one.
 * onCreate loads the list once, and onResume loads it again only when the static needReload flag
 * is set. Every load goes through loadSeeLaterList, which builds SeeLaterItem objects off the main
 * thread and hands them to the handler. The handler creates the adapter on the first result and
 * refills that same adapter afterwards. The bottom menu is built on the first showMoreMenu call,
 * and its actions read back whichever item was bound last through getData. The back key closes the
 * share view first, then the menu, and only then goes to the default handling.
 */
package com.renvomex.videostore.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.db.SeeLaterDao;
import com.renvomex.videostore.entity.SeeLaterEntity;
import com.renvomex.videostore.entity.VideoInfo;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.search.VideoMode;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.download.DownloadParm;
import com.renvomex.videostore.service.util.DownloadStarter;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.view.MenuMoreBottomView;
import com.renvomex.videostore.view.ShareBottomView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows SeeLaterDao entries with their play progress from PlayHistoryDb. Loading runs on a
 * background thread, and results reach the list through handler message 100.
 */
public class SeeLaterAct extends BaseAct implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Static and public, so it can be set without a reference to this activity. onCreate clears it
	 * and onResume consumes it, so setting it once causes at most one reload.
	 */
	public static boolean needReload = false;

	private ListView listView;
	private int itemWidth;// 列表项宽度
	private int itemHeight;// 列表项高度
	private SeeLaterAdapter adapter;
	private ShareBottomView shareView;
	private MenuMoreBottomView menuView;

	/**
	 * With a single worker thread, loads run one at a time in the order they are submitted. A
	 * reload from onResume can never overlap another load and post its results out of order.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);// 线程池

	/** 消息处理 */
	private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			// A load can finish after the user has left the screen. Its result is dropped here so
			// the adapter and ListView of a closing activity are not touched.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 100:
				List<SeeLaterItem> list = (List<SeeLaterItem>) msg.obj;
				if (adapter == null) {
					adapter = new SeeLaterAdapter(SeeLaterAct.this, list);
					listView.setAdapter(adapter);
				} else {
					// Refilling the existing adapter keeps the adapter field valid, and the remove
					// action in showMoreMenu relies on that field.
					adapter.clear();
					for (SeeLaterItem item : list) {
						adapter.add(item);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_seelater);
		// onCreate already loads the list below, and onResume always follows onCreate. A flag left
		// set from earlier would otherwise cause a second, duplicate load.
		needReload = false;
		itemWidth = (int) (getResources().getDisplayMetrics().widthPixels / 3);
		// Thumbnails are a third of the screen width at 16:9. For example, a 1080 px wide screen
		// gives itemWidth 360 and itemHeight 360*9/16 = 202, because integer division drops the
		// .5.
		itemHeight = itemWidth * 9 / 16;
		findViewById(R.id.ib_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lv_seelater);
		listView.setOnItemClickListener(this);
		// The empty layout is shown while the adapter is missing or has no rows. This covers the
		// time before the first message 100 arrives and the case where every entry has been
		// removed.
		listView.setEmptyView(findViewById(R.id.layout_empty));
		loadSeeLaterList();
	}

	@Override
	protected void onResume() {
		// The flag is cleared before loading, so one request produces exactly one reload even if
		// onResume runs again.
		if (needReload) {
			needReload = false;
			loadSeeLaterList();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// shutdown lets a load that is already running finish. Its message then reaches the
		// handler and is dropped by the isFinishing check.
		executor.shutdown();
		super.onDestroy();
	}

	private void loadSeeLaterList() {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				// Database queries run on the executor thread. There is one PlayHistoryDb query
				// per entry, and videoInfo is null when no play record matches.
				List<SeeLaterEntity> list = SeeLaterDao.queryAll();
				List<SeeLaterItem> datas = new ArrayList<SeeLaterItem>(
						list.size());
				for (SeeLaterEntity entity : list) {
					VideoInfo videoInfo = PlayHistoryDb.getLatestPlayHistory(
							entity.vid);
					datas.add(new SeeLaterItem(entity, videoInfo));
				}
				// The entity list is passed to ListUtils.release only after each entity has been
				// wrapped in datas. The items keep their own references to the entities.
				ListUtils.release(list);
				handler.sendMessage(handler.obtainMessage(100, datas));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every row of the adapter is a SeeLaterItem, so the item at the clicked position can be
		// cast and its entity read directly.
		SeeLaterEntity entity = ((SeeLaterItem) parent.getAdapter().getItem(
				position)).entity;
		Intent intent = new Intent(this, SmallScreenAct.class);
		intent.putExtra("video_group_type", entity.mVideoGroupType);
		intent.putExtra("video_group_id", entity.mVideoGroupId);
		intent.putExtra("video_group_name", entity.mVideoGroupName);
		intent.putExtra("video_id", entity.vid);

		// Only entries whose group type is 无类型 also carry a VideoMode built from the entry's own
		// fields. The duration is sent as decimal text, so 125 seconds becomes "125". Other types
		// open SmallScreenAct with the group extras and video_id only.
		if (VideoType.VideoTypeMode.无类型.getValue() == entity.mVideoGroupType) {
			VideoMode mode = new VideoMode();
			mode.setEncodeVid(entity.vid);
			mode.setTitle(entity.title);
			mode.setLogo(entity.imageURL);
			mode.setSeconds(String.valueOf(entity.duration));
			intent.putExtra("videomode", mode);
		}
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The share view opens over the menu, so it is closed first. Returning true consumes
			// the key, so one back press closes one layer before the activity can finish.
			if (shareView != null && shareView.isShown()) {
				shareView.hide();
				return true;
			}
			if (menuView != null && menuView.isShown()) {
				menuView.hide();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	final class SeeLaterAdapter extends ArrayAdapter<SeeLaterItem> {

		public SeeLaterAdapter(Context context, List<SeeLaterItem> objects) {
			super(context, R.layout.item_seelater, objects);
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view. Its holder is attached as
			// the tag at the end of getView, and recycled rows read it back at the else branch.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_seelater, null);
				convertView
						.setBackgroundResource(R.drawable.item_grey_selector);
				holder = new ViewHolder();
				holder.thumbnailView = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				holder.coverLayout = (FrameLayout) convertView
						.findViewById(R.id.layout_cover);
				holder.statusText = (TextView) convertView
						.findViewById(R.id.tv_bofang_zt);
				holder.progressText = (TextView) convertView
						.findViewById(R.id.tv_bofang_jd);
				holder.titleText = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.groupNameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.menuButton = (ImageView) convertView
						.findViewById(R.id.iv_menu);
				holder.holderLayout = (RelativeLayout) convertView
						.findViewById(R.id.layout_holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final SeeLaterItem item = getItem(position);
			SeeLaterEntity entity = item.entity;
			VideoInfo videoInfo = item.videoInfo;

			// 播放状态及进度
			holder.coverLayout.setVisibility(View.VISIBLE);
			// Status depends on duration and progress. With duration 600 s (20 minutes or less),
			// playTime 550 exceeds 540 (90%) and shows "重播" with "已看完/" and the total. With
			// duration 3000 s, "重播" appears only above 2940. Lower progress shows "续播" with
			// played/total. No record or playTime 0 shows "播放" with the total only.
			if (videoInfo != null && videoInfo.playTime != 0) {
				if (entity.duration <= 20 * 60
						&& videoInfo.playTime > entity.duration * 0.9) {// 视频长度 <= 20分钟 且 播放进度 > 90%
					holder.statusText.setText("重播");
					holder.progressText.setText("已看完/"
							+ CommonUtil.formatDuration((double) entity.duration));
				} else if (entity.duration > 20 * 60
						&& videoInfo.playTime > entity.duration - 60) {// 视频长度 > 20分钟 且 播放进度 > 视频长度 - 1分钟
					holder.statusText.setText("重播");
					holder.progressText.setText("已看完/"
							+ CommonUtil.formatDuration((double) entity.duration));
				} else {
					holder.statusText.setText("续播");
					holder.progressText
							.setText(CommonUtil.formatDuration((double) videoInfo.playTime)
									+ "/"
									+ CommonUtil.formatDuration((double) entity.duration));
				}
			} else {
				holder.statusText.setText("播放");
				holder.progressText.setText(CommonUtil
						.formatDuration((double) entity.duration));
			}

			// 主题名
			if (entity.mVideoGroupType == VideoType.VideoTypeMode.主题.getValue()
					|| entity.mVideoGroupType != VideoType.VideoTypeMode.无类型.getValue()) {
				// Reached when the type equals 主题 or differs from 无类型. Only the remaining 无类型
				// entries hide the group name.
				holder.groupNameText.setVisibility(View.VISIBLE);
				holder.groupNameText.setText(entity.mVideoGroupName);
			} else {
				holder.groupNameText.setVisibility(View.GONE);
			}

			// 设置缩略图及封面尺寸
			RelativeLayout.LayoutParams thumbnailLayoutParams = (RelativeLayout.LayoutParams) holder.thumbnailView
					.getLayoutParams();
			// The params objects are changed in place, so every row, whether new or recycled, gets
			// the size computed once in onCreate.
			if (thumbnailLayoutParams != null) {
				thumbnailLayoutParams.width = itemWidth;
				thumbnailLayoutParams.height = itemHeight;
			}
			RelativeLayout.LayoutParams coverLayoutParams = (RelativeLayout.LayoutParams) holder.coverLayout
					.getLayoutParams();
			if (coverLayoutParams != null) {
				coverLayoutParams.width = itemWidth;
				coverLayoutParams.height = itemHeight;
			}
			RelativeLayout.LayoutParams holderLayoutParams = (RelativeLayout.LayoutParams) holder.holderLayout
					.getLayoutParams();
			if (holderLayoutParams != null) {
				holderLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				holderLayoutParams.height = itemHeight;
			}

			ImageLoader.displayImage(entity.imageURL, holder.thumbnailView,
					VideoUtils.bgColorFor(position));
			holder.titleText.setText(entity.title);
			// A new listener is set on every bind so that, after a row is recycled, the menu opens
			// for the item now shown rather than the one shown before.
			holder.menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMoreMenu(item);
				}
			});
			convertView.setTag(holder);
			return convertView;
		}

	}

	/**
	 * Holds the views found once per inflated row, so recycled rows skip findViewById.
	 */
	private static final class ViewHolder {

		public ImageView thumbnailView;// 缩略图

		public FrameLayout coverLayout;// 封面
		public TextView statusText;// 播放状态
		public TextView progressText;;// 播放进度

		public ImageView menuButton;// 操作按钮
		public TextView titleText;// 标题
		public TextView groupNameText;// 主题名称
		public RelativeLayout holderLayout;// 占位布局

	}

	/**
	 * Pairs a saved entry with its latest play record. videoInfo is null when PlayHistoryDb had no
	 * matching record, and getView shows "播放" in that case.
	 */
	static final class SeeLaterItem {

		public SeeLaterItem(SeeLaterEntity entity, VideoInfo videoInfo) {
			this.videoInfo = videoInfo;
			this.entity = entity;
		}

		public VideoInfo videoInfo;
		public SeeLaterEntity entity;

	}

	// ======================== 底部操作 Start ========================

	public final void showMoreMenu(SeeLaterItem item) {
		// The menu view is looked up and its three items are added only on the first call. Each
		// later call only rebinds data at the end of this method, so one set of listeners serves
		// every row.
		if (menuView == null) {
			menuView = (MenuMoreBottomView) findViewById(R.id.v_menu_more);
			// 移除
			menuView.addItem(new MenuMoreBottomView.MenuItem(R.drawable.gengduo_yichu, "移除稍后观看",
					new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							com.umeng.analytics.b.a(SokuApp.appContext,
									"watchlater_remove");
							final SeeLaterItem item = (SeeLaterItem) menuView
									.getData();
							// The entry is deleted from the database by mId, and then the first
							// adapter row with the same mId is removed. break stops after one
							// match, so another row with a duplicate mId would stay on screen.
							SeeLaterDao.delete(item.entity.mId);
							for (int i = 0; i < adapter.getCount(); i++) {
								if (adapter.getItem(i).entity.mId == item.entity.mId) {
									adapter.remove(adapter.getItem(i));
									break;
								}
							}
							adapter.notifyDataSetChanged();
							menuView.hide();
						}
					}));
			// 下载
			menuView.addItem(new MenuMoreBottomView.MenuItem(R.drawable.gengduo_xiazai, "加入下载列表",
					new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							com.umeng.analytics.b.a(SokuApp.appContext,
									"watchlater_download");
							final SeeLaterItem item = (SeeLaterItem) menuView
									.getData();
							// A null status means the vid has no entry in the download states map,
							// so a new download is started. Status 2 shows
							// toast_download_state_ed, and any other status shows
							// toast_download_state_ing.
							Integer status = (Integer) DownloadManager.getInstance().getDownloadStates()
									.get(item.entity.vid);
							if (status == null) {
								DownloadParm parm = new DownloadParm();
								parm.imgUrl = item.entity.imageURL;
								parm.videoId = item.entity.vid;
								parm.videoName = item.entity.title;
								parm.videoGroupId = item.entity.mVideoGroupId;
								parm.videoGroupName = item.entity.mVideoGroupName;
								parm.cateId = item.entity.mVideoGroupType;
								parm.show_videoseq = 0;
								DownloadStarter.getInstance()
										.prepareSingle(SeeLaterAct.this, parm, null).startDownload();
							} else {
								if (status.intValue() == 2) {
									showToast(R.string.toast_download_state_ed);
								} else {
									showToast(R.string.toast_download_state_ing);
								}
							}
							menuView.hide();
						}
					}));
			// 分享
			menuView.addItem(new MenuMoreBottomView.MenuItem(R.drawable.gengduo_fenxiang, "分享给好友",
					new View.OnClickListener() {
						@Override
						public final void onClick(View v) {
							com.umeng.analytics.b.a(SokuApp.appContext,
									"watchlater_share");
							final SeeLaterItem item = (SeeLaterItem) menuView
									.getData();
							// The share view is looked up and its animation turned off only once.
							// The data source is replaced on every click so that it reads the
							// entry that was just bound.
							if (shareView == null) {
								shareView = (ShareBottomView) findViewById(R.id.v_share);
								shareView.disableAnimation();
							}
							shareView
									.setDataSource(new ShareBottomView.ShareDataSource() {
										@Override
										public final int getVideoGroupType() {
											return item.entity.mVideoGroupType;
										}

										@Override
										public final String getVideoName() {
											return item.entity.mVideoGroupName;
										}

										@Override
										public final long getVideoGroupId() {
											return item.entity.mVideoGroupId;
										}

										@Override
										public final String getTitle() {
											return item.entity.title;
										}

										@Override
										public final String getImageUrl() {
											return item.entity.imageURL;
										}

										@Override
										public final String getVid() {
											return item.entity.vid;
										}
									});
							shareView.show4();
							// The menu stays visible for 200 ms after the share view is shown. It
							// is then hidden on the main thread through the handler.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									menuView.hide();
								}
							}, 200);
						}
					}));
		}
		// Rebinds the menu on every call, so the listeners above act on the row whose menu button
		// was tapped last.
		menuView.setData(item); // 绑定实体
		menuView.show();
	}

	// ======================== 底部操作 End ========================

}
