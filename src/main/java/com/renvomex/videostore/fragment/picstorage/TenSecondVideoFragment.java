/*
 * Shows the user's saved GIF clips in a multi-column list, with a closable promotion banner and a
 * header showing a total view count and an unpublished count, and opens the parent picture viewer
 * when a clip is tapped. onCreateView builds the headers and empties the shared static
 * PhotoEditUtil.pendingPhotos list. Each onResume posts refreshWhat, whose handler reloads photos
 * through PhotoLoader, sorts them into pendingPhotos and starts a background stats fetch. That
 * fetch writes counts into the shared PhotoInfo objects and viewTotal, then posts statsWhat so the
 * main thread can redraw the list and the total.
 */
package com.renvomex.videostore.fragment.picstorage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.analytics.AnalyticsTracker;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.adapter.MyPicAdapter;
import com.renvomex.videostore.act.MyPicReadyPusAct;
import com.renvomex.videostore.act.MyPicStorageAct;
import com.renvomex.videostore.db.PhotoCacheSync;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.entity.AdInfo;
import com.renvomex.videostore.fragment.BaseVideoFragment;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.AdImageHelper;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.ExecutorUtils;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.waterfallflow.ImageFragmentMyPic;
import com.renvomex.videostore.waterfallflow.MultiColumnListView;
import com.renvomex.videostore.waterfallflow.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;
import com.youku.analytics.AnalyticsAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 微视频列表
 */
public final class TenSecondVideoFragment extends BaseVideoFragment implements OnClickListener {

	private final String tag = "FragTenSecondVideo";

	private View emptyView;
	private MultiColumnListView listView;
	private MyPicAdapter adapter;
	private int screenWidth;
	private TextView descView;
	/** 未上传的GIF */
	private TextView unpublishedView;
	private TextView unpublishedCountView;

	// 父fragment
	ImageFragmentMyPic pictureFragment;

	/**
	 * Message code that reloads the photo list and unpublished count; sent from onResume.
	 */
	private final int refreshWhat = 1;

	/**
	 * Message code sent by the background stats fetch once counts have been written into the
	 * photos.
	 */
	private final int statsWhat = 2;

	/** 推广链接 */
	AdInfo banner;

	/** 广告位广告可关闭的唯一id, 已关闭(则不显示) */
	private final String BANNER_CLOSE_ID = "my_pic_banner_close_id";

	/**
	 * Set in onCreateView by casting the host activity, so this fragment only works inside
	 * MyPicStorageAct.
	 */
	MyPicStorageAct storageAct;

	/**
	 * When this constructor is not used, pictureFragment stays null and onCreateView looks the
	 * viewer up by R.id.main_image_fragment.
	 */
	public TenSecondVideoFragment(ImageFragmentMyPic pictureFragment) {
		this.pictureFragment = pictureFragment;
	}

	/**
	 * For the system, which re-creates the fragment after a turn or a process kill; onCreateView
	 * then takes the viewer from the activity.
	 */
	public TenSecondVideoFragment() {
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.frag_mypic_tensecond, container, false);

		// Banner data is read once per view creation; a null banner means no banner header and a
		// base view count of 0.
		banner = AdInfo.fromJsonString(SokuApp.getKey()); 
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		storageAct = (MyPicStorageAct) getActivity();
		if (pictureFragment == null) {
			pictureFragment = (ImageFragmentMyPic) storageAct.getSupportFragmentManager().findFragmentById(R.id.main_image_fragment);
		}

		emptyView = view.findViewById(R.id.layout_empty);
		listView = (MultiColumnListView) view.findViewById(R.id.id_mc_list);
		listView.init();

		listView.setCacheColorHint(getResources().getColor(R.color.transparent));
		listView.setOnItemClickListener(new PLA_AdapterView.ItemClickListener() {
			@Override
			public void onItemClick(View view, int innerposition) {
				// Header views (the banner, if added, plus the count header) take the first list
				// positions, so they are subtracted; taps on a header give a negative position and
				// are ignored.
				int position = innerposition - listView.getHeaderViewsCount();
				if (position >= 0) {
					// The viewer's list is refilled from pendingPhotos before it opens, so the
					// tapped position indexes the same order the grid shows.
					PhotoEditUtil.photoInfos.clear();
					PhotoEditUtil.photoInfos.addAll(PhotoEditUtil.pendingPhotos);
					pictureFragment.setPhotoList(PhotoEditUtil.pendingPhotos);

					ImageView imageView = (ImageView) view.findViewById(R.id.id_iv_img);
					showGifPlayer(imageView, position);
					if (PhotoEditUtil.pendingPhotos != null) {
						PhotoInfo info = PhotoEditUtil.pendingPhotos.get(position);
						if (info != null) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("vid", info.getVideoId());
							AnalyticsAgent.pageClick(getActivity(), "gifplay", "done_gif", null, null, null, map);
						}
					}
				}
			}
		});

		// The viewer captions each photo with its user title, or with an empty string when there
		// is none.
		pictureFragment.setCaptionProvider(new ImageFragmentMyPic.CaptionProvider() {
			@Override
			public CharSequence getCaption(PhotoInfo item) {
				if (!TextUtils.isEmpty(item.mUserTitle)) {
					return item.mUserTitle;
				} else {
					return "";
				}
			}
		});
		
		// Posted rather than run directly, so the hide is committed on a later pass of the message
		// loop, after onCreateView has returned.
		listView.post(new Runnable() {
			@Override
			public void run() {
				getChildFragmentManager().beginTransaction().hide(pictureFragment).commit();

			}
		});

		//将广告放在listview上面
		if (banner != null && !TextUtils.isEmpty(banner.adLink) && !TextUtils.isEmpty(banner.adImage) && banner.adId != 0) {
			// BANNER_CLOSE_ID holds the adId of the last banner the user closed (0 if none).
			int bannerId = SokuApp.getIntPref(BANNER_CLOSE_ID, 0);
			// Only a banner with a higher id than the closed one is shown: after closing id 5,
			// banner 5 stays hidden but banner 6 appears.
			if (banner.adId > bannerId) {
				final RelativeLayout rl = (RelativeLayout) LayoutInflater.from(storageAct).inflate(R.layout.view_my_pic_banner, null, false);
				ImageView ivQuestion = (ImageView) rl.findViewById(R.id.iv_question);
				int w = CommonUtil.getScreenWidth(storageAct);
				// The banner keeps a 4:1 shape, e.g. a 1080 px wide screen gives a 270 px tall
				// image.
				int h = w / 4;
				RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) ivQuestion.getLayoutParams();
				params.width = w;
				params.height = h;
				rl.updateViewLayout(rl.findViewById(R.id.iv_question), params);
				// The banner is added only if its image loaded from the local cache; the link is
				// never fetched here.
				boolean bannerLoaded = setBannerImage(ivQuestion, banner.adImage, w, h);
				if(bannerLoaded){
					ivQuestion.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							MobclickAgent.onEvent(storageAct, "mine_clips_banner");
							Uri uri = Uri.parse(banner.adLink);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.putExtra("analytics_from_promotion", true);
							startActivity(intent);
						}
					});
					rl.findViewById(R.id.v_close).setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Saving the id makes the closed banner stay hidden on later visits as
							// well.
							SokuApp.saveInt(BANNER_CLOSE_ID, banner.adId);
							listView.removeHeaderView(rl);
						}
					});

					// Added before the count header, so the banner sits at the top of the list.
					listView.addHeaderView(rl);
				}
			}
		}
		
		View headerView = LayoutInflater.from(storageAct).inflate(R.layout.frag_mypic_tensecond_head, null, false);
		descView = (TextView) headerView.findViewById(R.id.id_desc_guankan);
		unpublishedView = (TextView) headerView.findViewById(R.id.id_daifabu);
		unpublishedView.setOnClickListener(this);
		unpublishedCountView = (TextView) headerView.findViewById(R.id.id_daifabu_count);
		unpublishedCountView.setOnClickListener(this);
		// This header is always present, so getHeaderViewsCount is at least 1 for item clicks.
		listView.addHeaderView(headerView);
		// 清空数据源
		if (PhotoEditUtil.pendingPhotos == null) {
			PhotoEditUtil.pendingPhotos = new ArrayList<PhotoInfo>();
		} else {
			ListUtils.clearList(PhotoEditUtil.pendingPhotos);
		}
		PhotoCacheSync.syncIfStale();

		AnalyticsTracker.trackGifShow(storageAct);
		return view;
	}
	
	@Override
	public void onDestroy() {
		// Drops messages still queued for this handler, so no refresh or stats update already in
		// the queue runs on a destroyed fragment.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void showGifPlayer(ImageView iv, int position) {
		final ImageFragmentMyPic imageFragmentMyPic = pictureFragment;
		// Mode 1 is set before the viewer is shown and given the image; "done_gif" is passed
		// through as the source tag.
		imageFragmentMyPic.setMode(1);
		getChildFragmentManager().beginTransaction().show(imageFragmentMyPic).commit();
		imageFragmentMyPic.showImage(iv, position, "done_gif");
	}

	private long baseViewCount;
	long viewTotal;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The banner's playVv is the starting point of the displayed total; statsWhat later adds
		// viewTotal to it.
		baseViewCount = banner != null ? banner.playVv : 0;
		descView.setText(getActivity().getResources().getString(R.string.desc_guankan, String.valueOf(baseViewCount)));

		// Same unpublished-count display as the refreshWhat case, so the header is correct before
		// the first refresh runs.
		int count = PhotoEditHelper.getUnuploadedCount();
		if (count <= 0) {
			unpublishedView.setVisibility(View.GONE);
			unpublishedCountView.setVisibility(View.GONE);
		} else {
			unpublishedView.setVisibility(View.VISIBLE);
			unpublishedCountView.setVisibility(View.VISIBLE);
			unpublishedCountView.setText(String.valueOf(count));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sent on every resume, so returning from the viewer or the unpublished screen reloads the
		// list and counts.
		handler.sendEmptyMessage(refreshWhat);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case refreshWhat:
				// The message can arrive before the view exists; then nothing is done.
				if (listView == null) {
					return;
				}
				int count = PhotoEditHelper.getUnuploadedCount();
				if (count <= 0) {
					unpublishedView.setVisibility(View.GONE);
					unpublishedCountView.setVisibility(View.GONE);
				} else {
					unpublishedView.setVisibility(View.VISIBLE);
					unpublishedCountView.setVisibility(View.VISIBLE);
					unpublishedCountView.setText(String.valueOf(count));
				}

				// dbPhotos supplies the ids sent to the server; allPhotos is what the list shows.
				PhotoLoader.PhotoLists photoLists = PhotoLoader.loadPhotos(banner);
				List<PhotoInfo> photoInfoList = photoLists.dbPhotos;
				List<PhotoInfo> allPhotos = photoLists.allPhotos;

				// Comma-joined file names with a trailing comma, e.g. "a.gif,b.gif,", or an empty
				// string when there are no database photos.
				final String bendiImageIds;
				if (photoInfoList == null || photoInfoList.isEmpty()) {
					bendiImageIds = "";
				} else {
					StringBuilder bendi = new StringBuilder();
					for (PhotoInfo info : photoInfoList) {
						bendi.append(info.getFileName()).append(",");
					}
					bendiImageIds = bendi.toString();
				}
				// The static sort mode is set before sorting, since PhotoInfo's comparison reads
				// it.
				PhotoInfo.sortMode = PhotoInfo.TheSort.发布时间;
				Collections.sort(allPhotos);
				ListUtils.clearList(PhotoEditUtil.pendingPhotos);
				PhotoEditUtil.pendingPhotos.addAll(allPhotos);
				// A shallow copy: the worker loops over its own list while the main thread may
				// refill pendingPhotos, but the PhotoInfo objects are shared, so stats written to
				// them show in the adapter.
				final List<PhotoInfo> statsPhotos = new ArrayList<PhotoInfo>(PhotoEditUtil.pendingPhotos);

				ExecutorUtils.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						try {
							// Runs off the main thread; any failure here, including a null result
							// from fetchJson, ends in the catch block below and no statsWhat
							// message is sent.
							JSONObject json = fetchJson(SokuApi.imageAttrUrl(bendiImageIds));
							// If the activity is finishing, the result is discarded before any
							// photo is touched.
							if (isActivityFinishing()) {
								// 直接返回
								return;
							}
							JSONArray jsonArr = json.getJSONArray("data");
							Map<String, VideoStats> allMap = new HashMap<String, VideoStats>();
							if (jsonArr != null && !jsonArr.isEmpty()) {
								int len = jsonArr.size();
								for (int i = 0; i < len; i++) {
									JSONObject imageStats = jsonArr.getJSONObject(i);
									// Entries are keyed by "imageid", which is matched against
									// each photo's file name; a repeated id keeps the last entry.
									allMap.put(imageStats.getString("imageid"), new VideoStats(imageStats.getLongValue("praise"), imageStats.getLongValue("playvv"), imageStats.getIntValue("isShow"), imageStats.getString("waterMpsUrl"), imageStats
											.getString("waterGifUrl")));
								}
							}
							// Reset before summing so each fetch gives a fresh total rather than
							// adding to the last one.
							viewTotal = 0;
							// Photos without a matching entry keep whatever counts they already
							// had and add nothing to viewTotal.
							if (PhotoEditUtil.pendingPhotos != null && allMap != null && allMap.size() > 0) {
								for (PhotoInfo info : statsPhotos) {
									VideoStats stats = allMap.get(info.getFileName());
									if (stats != null) {
										info.lookCount = stats.playCount;
										info.zanCount = stats.praiseCount;
										info.isShow = stats.showFlag;
										info.mWaterGifUrl = stats.waterGifUrl;
										info.mWaterMpsUrl = stats.waterMpsUrl;
										viewTotal += stats.playCount;
									}
								}
							}
							// viewTotal and the photo fields are written on the worker thread; the
							// main thread reads them only after this message.
							handler.sendEmptyMessage(statsWhat);
						} catch (Exception e) {
							DebugLog.logError(tag, e);
							e.printStackTrace();
						}
					}
				});
				// The adapter is created once over the static list; later refreshes only notify
				// it.
				if (adapter == null) {
					adapter = new MyPicAdapter(PhotoEditUtil.pendingPhotos, screenWidth, listView, storageAct);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				if (PhotoEditUtil.pendingPhotos.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			case statsWhat:
				// The stats message may arrive after the view or activity is gone, so it is
				// dropped in that case.
				if (listView == null || adapter == null || isActivityFinishing()) {
					return;
				}
				adapter.notifyDataSetChanged();
				// Displayed total is the banner base plus the summed plays, e.g. 1000 + 250 shows
				// 1250.
				descView.setText(getActivity().getResources().getString(R.string.desc_guankan, String.valueOf(baseViewCount + viewTotal)));
				break;
			}
		}
	};

	/**
	 * Holds one server entry: praise, playvv, isShow and the two watermark URLs, copied into a
	 * PhotoInfo in the stats loop.
	 */
	final class VideoStats {
		public VideoStats(long praiseCount, long playCount, int showFlag, String waterMpsUrl, String waterGifUrl) {
			this.praiseCount = praiseCount;
			this.playCount = playCount;
			this.showFlag = showFlag;
			this.waterMpsUrl = waterMpsUrl;
			this.waterGifUrl = waterGifUrl;
		}

		public long praiseCount;
		public long playCount;
		public int showFlag;
		public String waterMpsUrl;
		public String waterGifUrl;
	}

	/**
	 * Blocking GET that parses the UTF-8 body as JSON; returns null on protocol, parse or IO
	 * errors, and other exceptions reach the caller.
	 */
	static JSONObject fetchJson(String url) {
		HttpClient client = new DefaultHttpClient();
		try {
			// Ten-second connect and read timeouts keep the worker thread from hanging on a slow
			// server.
			client.getParams().setParameter("http.connection.timeout", 10000);
			client.getParams().setParameter("http.socket.timeout", 10000);
			client.getParams().setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
			HttpGet httpRequest = new HttpGet(url);
			HttpResponse httpResponse = client.execute(httpRequest);
			String strResult = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			return JSON.parseObject(strResult);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down on every path, including after a successful
			// return.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Counts a show each time the fragment becomes visible to the user, besides the one
		// counted in onCreateView.
		if (isVisibleToUser) {
			AnalyticsTracker.trackGifShow(getActivity());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The unpublished label and its count both open the same screen.
		case R.id.id_daifabu:
		case R.id.id_daifabu_count:
			MobclickAgent.onEvent(getActivity(), "mine_clips_video_unpublished");
			Intent intent = new Intent(getActivity(), MyPicReadyPusAct.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the banner from the GIF cache and center-crops it to w by h; returns true only when a
	 * cached bitmap was found and set.
	 */
	private boolean setBannerImage(ImageView iv, String url , int w, int h) {
		try {
			// Drops the first 20 characters of the link to form the cache name; a shorter link
			// throws, is caught below, and gives false.
			url = url.substring(20, url.length());
			String itemCache = PhotoEditUtil.gifCacheDir + "ad_" + url;
			Bitmap bitmap = AdImageHelper.loadBitmap("file://" + itemCache);
			if (bitmap != null) {
					int pWidth = w;
					int pHeight = h;
					final int bitmapWidth = bitmap.getWidth();
					final int bitmapHeight = bitmap.getHeight();
					// Ratios are compared by cross-multiplying, which avoids float division; equal
					// ratios use the bitmap as is.
					if ((bitmapWidth * pHeight) == (bitmapHeight * pWidth)) {
						BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), bitmap);//撑满全屏,完整显示
						iv.setBackgroundDrawable(backgroundDrawable);
					} else {
						// Calculate the scale
						final int scaleWidth;
						final int scaleHeight;
						// Scales so the bitmap covers the target: an 800x400 image for 1080x270
						// gives 216000 < 432000, so width becomes 1080 and height 400*1080/800 =
						// 540.
						if ((bitmapWidth * pHeight) > (bitmapHeight * pWidth)) {
							scaleWidth = (bitmapWidth * pHeight / bitmapHeight);
							scaleHeight = pHeight;
						} else {
							scaleWidth = pWidth;
							scaleHeight = (bitmapHeight * pWidth / bitmapWidth);
						}
						// Get the source image
						final Bitmap source = bitmap;
						// Create the scaled bitmap
						final Bitmap scaled = Bitmap.createScaledBitmap(source, scaleWidth, scaleHeight, true);
						// The source is recycled only when scaling made a new bitmap, since
						// createScaledBitmap can return the same object.
						if (scaled != source) {
							ListUtils.recycleBitmap(source);//这里回收bitmap，以防止内存泄漏 
						}
						// Half the overflow is cut from each side; in the 540 px example topOffset
						// is (540-270)/2 = 135, so rows 135 to 405 are drawn into 1080x270.
						int leftOffset = (scaleWidth - pWidth) / 2;
						if (leftOffset < 0)
							leftOffset = 0;
						int topOffset = (scaleHeight - pHeight) / 2;
						if (topOffset < 0)
							topOffset = 0;
						Bitmap cliped = Bitmap.createBitmap(pWidth, pHeight, Config.ARGB_8888);
						Canvas c = new Canvas(cliped);
						c.drawBitmap(scaled, new Rect(leftOffset, topOffset, scaleWidth - leftOffset, scaleHeight - topOffset), new Rect(0, 0, pWidth, pHeight), null);
						c.save(Canvas.ALL_SAVE_FLAG);
						c.restore();
						// Once drawn into the cropped bitmap, the scaled copy is no longer needed
						// and is recycled.
						ListUtils.recycleBitmap(scaled);
						iv.setBackgroundDrawable(new BitmapDrawable(getResources(), cliped));
					}
				return true;
			}
		} catch (Exception e) {
		}
		// Reached when the cache has no bitmap or any step threw.
		return false;
	}
}
