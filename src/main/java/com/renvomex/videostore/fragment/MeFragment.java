/*
 * Builds the personal-center screen: a login block plus summary cards for montage photos, play
 * history, finished downloads and collections, each read from its local store. Each card has a
 * refresh method that first clears its static dirty flag; most event listeners refresh a card at
 * once while the fragment is visible and otherwise set the flag, and onResume or onHiddenChanged
 * redraw the flagged cards. A third-party login runs from an icon click through loginWith, the
 * platform user fetch in platformListener, an account login request and then LoginSuccessListener
 * or LoginErrorListener. Login state lives in a private SharedPreferences file that
 * getLoggedPlatform reads, and static helpers let other code resync user info, clear login keys
 * and load the cached avatar.
 */
package com.renvomex.videostore.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.CollectionAct;
import com.renvomex.videostore.act.DownloadAct;
import com.renvomex.videostore.act.HistoryAct;
import com.renvomex.videostore.act.LoginAct;
import com.renvomex.videostore.act.MyPicStorageAct;
import com.renvomex.videostore.act.SettingAct;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.GenderManager;
import com.renvomex.videostore.db.PhotoCacheSync;
import com.renvomex.videostore.db.PhotoEditHelper;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.entity.AdInfo;
import com.renvomex.videostore.entity.VideoInfo;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.fragment.picstorage.PhotoLoader;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.search.VideoMode;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.service.push.MsgReceiver;
import com.renvomex.videostore.service.share.ShareManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.ui.CircularImage;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.EventCenter.EventListener;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.view.LoadingDialog;
import com.renvomex.videostore.view.SokuListView;
import com.renvomex.videostore.view.SokuViewPager;
import com.umeng.analytics.b;
import com.youku.analytics.AnalyticsAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心
 */
public final class MeFragment extends DownloadBadgeFragment implements
		View.OnClickListener {
	
	/**
	 * Shared instance handed out by getInstance; created on first call and never reset in this
	 * class.
	 */
	private static MeFragment instance;
	private TextView nickname;
	private CircularImage avatar;
	/**
	 * After refreshLoginView runs, exactly one of loggedInLayout and noLoginLayout is visible.
	 */
	private RelativeLayout loggedInLayout;
	
	private RelativeLayout noLoginLayout;
	
	private ImageView wechatIcon, qqIcon,weiboIcon;
	
	/**
	 * Creates the shared fragment lazily and returns the same object afterwards; there is no
	 * locking around the null check.
	 */
	public static MeFragment getInstance() {
		if (instance == null) {
			instance = new MeFragment();
		}
		return instance;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; listeners post view
	 * refreshes through it, and onDestroy drops every pending callback.
	 */
	private Handler handler2 = new Handler();
	/**
	 * Thumbnail size for history and download rows, computed once in onActivityCreated and applied
	 * on every row bind.
	 */
	private int screenWidth;
	private int thumbHeight;
	private int thumbWidth;
	/**
	 * Host pager set from outside; the back button switches it to page 0 and does nothing while it
	 * is null.
	 */
	private SokuViewPager viewPager;
	/**
	 * Created by showLoadingTask when a platform sign-in completes and hidden through
	 * dismissLoading.
	 */
	private LoadingDialog loadingDialog;
	
	private TextView montageCount;
	private SokuListView downloadList;
	private SokuListView historyList;
	private TextView historyCount;
	private TextView downloadCount;
	private TextView collectionCount;
	private View montageCard;
	private View historyDivider;
	private View downloadDivider;
	private View montageDivider;
	private View emptyView;
	private LinearLayout montageContainer;

	/**
	 * Cache file for the avatar bitmap; loadAvatar reads it unless a reload is forced and rewrites
	 * it after each network load.
	 */
	public final static String avatarPath = PhotoEditUtil.photoDir + "avatar";
	
	public void setViewPager(SokuViewPager viewPager) {
		DebugLog.logError("dingdong", "viewPager==" + viewPager);
		this.viewPager = viewPager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's own layout_ attributes are not
		// resolved against container.
		return inflater.inflate(R.layout.frag_me, null);
	}

	/**
	 * Opened lazily from the app object rather than an activity, so the static helpers can use it
	 * while no fragment is attached. Keys used here: is_login, last_login_platform,
	 * refresh_user_time and app_first_launch_time.
	 */
	private static SharedPreferences prefs;

	private static SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = SokuApp.getInstance().getSharedPreferences("MeFragment",
					Context.MODE_PRIVATE);
		}
		return prefs;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080 px wide screen gives thumbWidth 270 and thumbHeight 270*9/16 = 151 after
		// integer division.
		thumbWidth = screenWidth/4;
		thumbHeight = thumbWidth*9/16;

		// All view fields are looked up here, after onCreateView, so getView is non-null; every
		// refresh method below writes to these fields and must not run before this point.
		final View contentView = getView();
		contentView.findViewById(R.id.ib_me_back).setOnClickListener(this);
		contentView.findViewById(R.id.ib_me_setting).setOnClickListener(this);
		contentView.findViewById(R.id.layout_montage_more).setOnClickListener(this);
		contentView.findViewById(R.id.layout_history_more).setOnClickListener(this);
		contentView.findViewById(R.id.layout_download_more).setOnClickListener(this);
		contentView.findViewById(R.id.layout_collection_more).setOnClickListener(this);
		contentView.findViewById(R.id.tv_nickname).setOnClickListener(this);
		contentView.findViewById(R.id.iv_avatar)
				.setOnClickListener(this);
		this.nickname = (TextView) contentView.findViewById(R.id.tv_nickname);
		this.avatar = (CircularImage) contentView.findViewById(R.id.iv_avatar);
		this.loggedInLayout = (RelativeLayout) contentView.findViewById(R.id.logined_layout);
		this.loggedInLayout.setOnClickListener(this);
		montageCount = (TextView) contentView
				.findViewById(R.id.tv_montage_count);
		montageContainer =  (LinearLayout) contentView
				.findViewById(R.id.iv_montage_linearlayout);
		historyCount = (TextView) contentView
				.findViewById(R.id.tv_histroy_count);
		
		downloadCount = (TextView) contentView
				.findViewById(R.id.tv_download_count);
		collectionCount = (TextView) contentView
				.findViewById(R.id.tv_collection_count);
		
		emptyView = contentView.findViewById(R.id.tv_empty);
		emptyView.setVisibility(View.GONE);
		montageCard = contentView.findViewById(R.id.layout_montage_card);
		montageDivider = contentView.findViewById(R.id.layout_montage_more_line);
		historyDivider = contentView.findViewById(R.id.fengexian_history);
		downloadDivider = contentView.findViewById(R.id.fengexian_download);
		
		historyList = (SokuListView) contentView.findViewById(R.id.lv_history);
		historyList.expand();
		downloadList = (SokuListView) contentView.findViewById(R.id.lv_download);
		downloadList.expand();
		
		noLoginLayout = (RelativeLayout) contentView.findViewById(R.id.noLogin_layout);
		wechatIcon = (ImageView) contentView.findViewById(R.id.iv_avatar_wechat);
		wechatIcon.setOnClickListener(this);
		qqIcon = (ImageView) contentView.findViewById(R.id.iv_avatar_qq);
		qqIcon.setOnClickListener(this);
		weiboIcon = (ImageView) contentView.findViewById(R.id.iv_avatar_sinaweibo);
		weiboIcon.setOnClickListener(this);
		// Initial fill of every section; passing false lets an existing avatar file be reused
		// instead of loading it from the network.
		refreshLoginView(false);
		refreshMontage();
		refreshHistory();
		refreshDownload();
		refreshCollection();
		// Every listener registered here is unregistered in onDestroy; the two collection topics
		// share one listener.
		EventCenter.getInstance().register("notification:collection", collectionListener);
		EventCenter.getInstance().register("notification:collection_new", collectionListener);
		EventCenter.getInstance().register("notification:login",
				loginListener);
		EventCenter.getInstance().register("notification:history", historyListener);
		EventCenter.getInstance().register("notification:montage", montageListener);
	}
	
	/**
	 * Passes the flag unchanged to the collection and history resyncs, then starts the photo cache
	 * sync; LoginSuccessListener calls it with the server's first-login flag.
	 */
	public static void clearLocalData(final boolean clear) {
		CollectionDao.syncCollections(clear);
		PlayHistoryDb.refreshHistory(clear);
		PhotoCacheSync.startSync();
	}
	
	/**
	 * Clears is_login and the first-launch time but keeps last_login_platform, so afterwards
	 * getLastPlatform still returns the previous platform while getLoggedPlatform returns null.
	 */
	public static void markLoggedOut() {
		getPrefs().edit().remove("app_first_launch_time")
		.putBoolean("is_login", false).commit();
	}
	
	public static void clearLastPlatform() {
		getPrefs().edit().remove("last_login_platform").commit();
	}
	
	/**
	 * Throttled profile refresh. It returns early when refresh_user_time is under one day
	 * (86,400,000 ms) old, when no platform is logged in, or when the platform's stored
	 * authorization is missing or invalid; otherwise it asks the platform for the user's profile
	 * and forwards the result to syncUserInfo.
	 */
	public static void refreshUser() {
		final SharedPreferences prefs = getPrefs();
		// A missing timestamp reads as -1, so the elapsed time is far above a day and the refresh
		// goes ahead.
		final long refreshTime = prefs.getLong("refresh_user_time", -1);
		if (System.currentTimeMillis() - refreshTime < 24*60*60*1000) {
			return;
		}
		final Platform platform = MeFragment.getLoggedPlatform();
		if (platform == null) {
			return;
		}
		final PlatformDb db = platform.getDb();
		if (db == null || !db.isValid()) {
			return;
		}
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				DebugLog.logError("report", "onError:"+action, t);
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> resMap) {
				DebugLog.logError("report", "onComplete:"+action+","+resMap);
				// Only completions with action 8 forward the profile; other actions, errors and
				// cancels are just logged.
				if (action == 8) {
					JSONObject jobj = new JSONObject(resMap);

                    syncUserInfo(platform, jobj);
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				DebugLog.logError("report", "onCancel:"+action);				
			}
			
		});
		// Requests the authorized user's own profile; the answer arrives in the listener set
		// above.
		platform.showUser(null);
	}

    /**
     * Sends the platform id, stored user id and profile JSON to the account-update URL. A reply
     * with code 1 and a data object stores the returned sex as the login gender and stamps
     * refresh_user_time, which restarts refreshUser's one-day throttle; any other reply changes
     * nothing. Requires platform.getDb() to be non-null.
     */
    public static void syncUserInfo(Platform platform, JSONObject jObj) {
        com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.accountUpdateUrl(
                platform.getId(), platform.getDb().getUserId(), jObj), new com.android.volley.Response.Listener() {
            @Override
            public void onResponse(Object o) {
                JSONObject response = (JSONObject) o;
                if (response != null && response.containsKey("data")
                        && response.containsKey("code")
                        && response.getIntValue("code") == 1) {
                    int sex = response.getJSONObject("data")
                            .getIntValue("sex");
                    GenderManager.getInstance()
                            .setLoginGender(sex);
                    getPrefs()
                            .edit()
                            .putLong("refresh_user_time",
                                    System.currentTimeMillis())
                            .commit();
                }


            }
        }, null, (byte) 0);
        request.q();
        RequestManager.getInstance().addToQueue(request);
    }
	
	/**
	 * Returns the platform last logged in with, even after markLoggedOut, or null when no name is
	 * stored; the SDK is initialized before the lookup.
	 */
	public static Platform getLastPlatform() {
		final String platformName = getPrefs().getString("last_login_platform", "");
		Platform platform = null;
		if (!TextUtils.isEmpty(platformName)) {
			ShareSDK.initSDK(SokuApp.getInstance());
			platform = ShareSDK.getPlatform(platformName);
		}
		return platform;
	}
	
	/**
	 * Same lookup, but only while is_login is true; a null result is how the rest of this class
	 * tests for "logged out".
	 */
	public static Platform getLoggedPlatform() {
		final SharedPreferences prefs = getPrefs();
		boolean isLogin = prefs.getBoolean("is_login" , false);
		Platform platform = null;
		if (isLogin) {
			final String platformName = prefs.getString("last_login_platform", "");
			if (!TextUtils.isEmpty(platformName)) {
				ShareSDK.initSDK(SokuApp.getInstance());
				platform = ShareSDK.getPlatform(platformName);
			}
		}
		return platform;
	}
	
	/**
	 * Shows the logged-in block with the stored avatar and user name when getLoggedPlatform finds
	 * a platform, otherwise the login icons; forceReload bypasses the cached avatar file.
	 */
	final void refreshLoginView(boolean forceReload) {
		final Platform platform = MeFragment.getLoggedPlatform();
		if (platform != null) {
			final PlatformDb db = platform.getDb();
			loggedInLayout.setVisibility(View.VISIBLE);
			noLoginLayout.setVisibility(View.GONE);
			MeFragment.loadAvatar(db.getUserIcon(), avatar, forceReload);
			this.nickname.setText(db.getUserName());
		} else {
			loggedInLayout.setVisibility(View.GONE);
			noLoginLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Uses the bitmap cached at avatarPath unless forceReload is set. If a reload is forced, or
	 * the file is missing or cannot be opened, it shows the default avatar, loads url, displays
	 * the result and writes it back to avatarPath at quality 100 for the next call.
	 */
	public static void loadAvatar(String url, final ImageView imageView, boolean forceReload) {
		boolean loadAvatar = true;
		if (!forceReload) {
			final File avatarFile = new File(avatarPath);
			if (avatarFile.exists()) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(avatarFile);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					imageView.setImageBitmap(bitmap);
					loadAvatar = false;
				} catch (FileNotFoundException e) {
				} finally {
					ListUtils.closeQuietly(in);
				}
			}
		}
		if (loadAvatar) {
			// Deleting first means that if the network load never completes, the next call finds
			// no file and fetches again.
			new File(avatarPath).delete();
			imageView.setImageResource(R.drawable.wode_moren_touxiang);
			ImageLoader.getInstance().loadImage(
					url,
					new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
                            imageView.setImageBitmap(loadedImage);
							PhotoEditUtil.saveBitmapWithQuality(loadedImage, avatarPath, 100);
						}
					});
		}
	}

	@Override
	protected final void onDownloadFinished(Intent intent) {
		if (isVisible()) {
			handler2.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					refreshDownload();
				}
			}, 200);
		} else {
			downloadDirty = true;
		}
		super.onDownloadFinished(intent);
	}

	@Override
	public void onDestroy() {
		// Pending delayed refreshes are dropped before teardown so none of them touches the views
		// after destruction.
		handler2.removeCallbacksAndMessages(null);
		dismissLoading();
		EventCenter.getInstance().unregister("notification:montage", montageListener);
		EventCenter.getInstance().unregister("notification:history", historyListener);
		EventCenter.getInstance().unregister("notification:collection", collectionListener);
		EventCenter.getInstance().unregister("notification:collection_new", collectionListener);
		EventCenter.getInstance().unregister("notification:login",
				loginListener);
		super.onDestroy();
	}

	/**
	 * Redraws only the cards whose static dirty flag is set, but redraws the login block on every
	 * call because login changes are not tracked by a flag.
	 */
	private void refreshIfDirty() {
		if (collectionDirty) {
			refreshCollection();
		}
		if (downloadDirty) {
			refreshDownload();
		}
		if (historyDirty) {
			refreshHistory();
		}
		if (montageDirty) {
			refreshMontage();
		}
		refreshLoginView(false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			// Do something when fragment is shown
			refreshIfDirty();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		// Runs before super.onResume, so flagged cards are redrawn every time the fragment
		// resumes.
		refreshIfDirty();
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private boolean montageEmpty = false;
	private boolean historyEmpty = false;
	private boolean downloadEmpty = false;
	private boolean collectionEmpty = false;

	/**
	 * The payload is a Pair of platform name and force-reload flag. An empty name, as published by
	 * loginWith, records a logout and clears refresh_user_time; a non-empty name records the
	 * login, its platform and the current time as the last user refresh.
	 */
	private EventListener loginListener = new EventListener(){
		@Override
		public void onEvent(String type, Object data) {
		    final Pair<String, Boolean> pair = (Pair<String, Boolean>)data;
			SharedPreferences.Editor editor = getPrefs().edit();
			if (TextUtils.isEmpty(pair.first)) {
				editor.putBoolean("is_login", false).remove("refresh_user_time").commit();
			} else {
				editor.putBoolean("is_login", true)
						.putString("last_login_platform", pair.first)
						.putLong("refresh_user_time", System.currentTimeMillis())
						.commit();
			}
			MsgReceiver.refreshAlias(getActivity());
			// When visible, the login block is redrawn 200 ms later with the pair's reload flag;
			// when hidden nothing is flagged, because refreshIfDirty redraws the login block on
			// every resume or show.
			if ((getUserVisibleHint() || isVisible()) && data != MeFragment.this) {
				// visible
				handler2.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						refreshLoginView(pair.second.booleanValue());
					}
				}, 200);
			}

		}};
	
	/**
	 * Refreshes the history card on the next handler2 turn when visible; otherwise, or when the
	 * event data is this fragment itself, it only sets historyDirty.
	 */
	private EventListener historyListener = new EventListener() {
		@Override
		public void onEvent(String type, Object data) {
			if ((getUserVisibleHint() || isVisible()) && data != MeFragment.this) {
				// visible
				handler2.post(new Runnable() {
					
					@Override
					public void run() {
						refreshHistory();
					}
				});
			} else {
				// dirty
				historyDirty = true;
			}
		}
	};
	
	/**
	 * Registered only for notification:montage, so it posts a refresh without any visibility
	 * check; the dirty branch is reached only for other event types.
	 */
	private EventListener montageListener = new EventListener() {
		@Override
		public void onEvent(String type, Object data) {
			if (type.equals("notification:montage")) {
				handler2.post(new Runnable() {
					
					@Override
					public void run() {
						refreshMontage();
					}
				});
			} else {
				montageDirty = true;
			}
		}
	};
	/**
	 * Shared by both collection topics and follows the same visible-or-dirty rule as
	 * historyListener.
	 */
	private EventListener collectionListener = new EventListener() {
		@Override
		public void onEvent(String type, Object data) {
			if ((getUserVisibleHint() || isVisible()) && data != MeFragment.this) {
				// visible
				handler2.post(new Runnable() {
					
					@Override
					public void run() {
						refreshCollection();
					}
				});
			} else {
				// dirty
				collectionDirty = true;
			}
		}		
	};
	
	/**
	 * Static and public, so they outlive a single fragment instance and can be set from elsewhere;
	 * each refresh method clears its own flag before reading data.
	 */
	public static boolean collectionDirty = false;
	public static boolean montageDirty = false;
	public static boolean historyDirty = false;
	public static boolean downloadDirty = false;

	/**
	 * Counts uploaded photos for the current key, local unuploaded photos and image photos. With
	 * none it hides the card and divider; otherwise it shows the total and rebuilds up to three
	 * thumbnails, sorted by creation time.
	 */
	private void refreshMontage() {
		montageDirty = false;
		// uploaded may be null and counts as zero.
		List<PhotoInfo> uploaded = PhotoLoader.loadPhotos(AdInfo.fromJsonString(SokuApp.getKey())).allPhotos;
		List<PhotoInfo> local = PhotoEditHelper.getUnuploadedPhotos();
		List<PhotoInfo> image = PhotoEditHelper.getImagePhotos();
		// Example: 5 uploaded, 2 local and 0 image photos show a count of 7 and the first 3 sorted
		// thumbnails.
		final int size = (uploaded!=null ? uploaded.size() : 0) + local.size() + image.size();
		if (size > 0) {
			montageEmpty = false;
			montageCard.setVisibility(View.VISIBLE);
			montageDivider.setVisibility(View.VISIBLE);
			montageCount.setText(String.valueOf(size));
			// Old thumbnails are removed first so repeated refreshes do not stack views.
			montageContainer.removeAllViews();

			List<PhotoInfo> all = new ArrayList<PhotoInfo>();
			if (uploaded != null) {
				all.addAll(uploaded);
			}
			all.addAll(local);
			all.addAll(image);
			if (all.size() > 0) {
				// The static sort mode is set just before sorting and stays set for any later
				// PhotoInfo sort.
				PhotoInfo.sortMode = PhotoInfo.TheSort.创建时间;
				Collections.sort(all);
				for (int i = 0; i < all.size() && i < 3; i++) {
					Bitmap thumbnail = null;
					
					PhotoInfo photo = all.get(i);
					// Types 1 and 3 read from the photo's folder in the gif cache: first
					// name/name.jpg, then the photo's gif show image if that jpg is absent; other
					// types load by file name.
					if(photo.getPhotoType() == 1 || photo.getPhotoType() == 3){
						String path = PhotoEditUtil.gifCacheDir + photo.getFileName() + File.separator + photo.getFileName() + ".jpg";
						if(!new File(path).exists())
							path = PhotoEditUtil.gifCacheDir + photo.getFileName() + File.separator + photo.getGifShowImage();
						thumbnail = PhotoEditUtil.loadBitmap(path);
					}
					else
						thumbnail = PhotoEditUtil.loadBitmapByName(photo.getFileName());
					
					ImageView imageView = new ImageView(getActivity());
					// Thumbnails are 36 dp high and 16/9 as wide: if 36 dp converts to 108 px, the
					// width is 16*108/9 = 192 px, with a 4 dp left margin.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(16*CommonUtil.dpToPx(getActivity(), 36) / 9, CommonUtil.dpToPx(getActivity(), 36));
					params.leftMargin = CommonUtil.dpToPx(getActivity(), 4);
					imageView.setLayoutParams(params);
					imageView.setBackgroundDrawable(new BitmapDrawable(thumbnail));
					montageContainer.addView(imageView);
				}
			}
		} else {
			montageEmpty = true;
			montageCard.setVisibility(View.GONE);
			montageDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the total play-history count and the recent entries from PlayHistoryDb with a fresh
	 * adapter, or hides the count, list and divider when the count is zero.
	 */
	private void refreshHistory() {
		historyDirty = false;
		int allPlayHistoryCount = PlayHistoryDb.getAllPlayHistoryCount();
		if (allPlayHistoryCount > 0) {
			historyEmpty = false;
			historyDivider.setVisibility(View.VISIBLE);
			historyCount.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.VISIBLE);
			historyCount.setText(String.valueOf(allPlayHistoryCount));
			List<VideoInfo> recentHistory = PlayHistoryDb.getRecentPlayHistory();
			historyList.setAdapter(new HistoryAdapter(getActivity(), recentHistory));
			historyList.setOnItemClickListener(historyItemClick);
		} else {
			historyEmpty = true;
			historyDivider.setVisibility(View.GONE);
			historyCount.setVisibility(View.GONE);
			historyList.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the number of finished downloads and the two most recent after sorting by completion
	 * time, newest first; with none it hides the count, list and divider.
	 */
	private void refreshDownload() {
		downloadDirty = false;
		List<DownloadInfo> infos = DownloadManager.getInstance().getDownloadedList();
		final int size = infos.size();
		if (size > 0) {
			downloadEmpty = false;
			downloadDivider.setVisibility(View.VISIBLE);
			downloadList.setVisibility(View.VISIBLE);
			downloadCount.setVisibility(View.VISIBLE);
			downloadCount.setText(String.valueOf(size));
			DownloadInfo.sortMode = DownloadInfo.DownloadInfoSort.缓存完成时间倒序;
			Collections.sort(infos);
			// subList is a view onto the sorted list; e.g. 5 downloads show items 0 and 1, and a
			// single download shows just itself.
			List<DownloadInfo> recentHistory = (size > 2) ? infos.subList(0, 2) : infos;
			downloadList.setAdapter(new DownloadAdapter(getActivity(), recentHistory));
			downloadList.setOnItemClickListener(downloadItemClick);
		} else {
			downloadEmpty = true;
			downloadDivider.setVisibility(View.GONE);
			downloadList.setVisibility(View.GONE);
			downloadCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Only the collection count badge is updated; a zero count hides it.
	 */
	private void refreshCollection() {
		collectionDirty = false;
		int counts = CollectionDao.countCollections();
		if (counts > 0) {
			collectionEmpty = false;
			collectionCount.setVisibility(View.VISIBLE);
			collectionCount.setText(String.valueOf(counts));
		} else {
			collectionEmpty = true;
			collectionCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds one row's child views and is stored as the row's tag, so a recycled row skips the
	 * findViewById calls.
	 */
	private static final class HistoryViewHolder {
		public FrameLayout cover;
		public TextView titleText;
		public TextView progressText;
		public ImageView thumb;
		public TextView statusText;
		public TextView percentText;
		public RelativeLayout holder;
	}
	private static final class DownloadViewHolder {
		public FrameLayout cover;
		public TextView titleText;
		public TextView progressText;
		public ImageView thumb;
		public TextView statusText;
		public TextView sizeText;
		public RelativeLayout holder;
	}
	/**
	 * Binds play-history entries to item_me_history rows, deriving status, progress and percentage
	 * from play time and duration.
	 */
	private final class HistoryAdapter extends ArrayAdapter<VideoInfo> {
		public HistoryAdapter(Context context, List<VideoInfo> infos) {
			super(context, R.layout.item_me_history, infos);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			HistoryViewHolder holder = null;
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_me_history, null);
				holder = new HistoryViewHolder();
				holder.thumb = (ImageView) view.findViewById(R.id.iv_pic);
				holder.cover = (FrameLayout) view.findViewById(R.id.layout_cover);
				holder.statusText = (TextView) view.findViewById(R.id.tv_bofang_zt);
				holder.progressText = (TextView) view.findViewById(R.id.tv_bofang_jd);
				holder.titleText = (TextView) view.findViewById(R.id.tv_title);
				holder.percentText = (TextView) view.findViewById(R.id.tv_progress);
				holder.holder = (RelativeLayout) view.findViewById(R.id.layout_holder);
			} else {
				holder = (HistoryViewHolder) view.getTag();
			}
			final VideoInfo node = getItem(position);
			boolean finished = false;
			// Play time 0 shows "play" with the full duration. A video counts as finished past 90%
			// when it lasts up to 1200 s, or within its last 60 s when longer: a 1000 s video is
			// finished after 900 s, a 3000 s one after 2940 s. Anything else shows "resume" with
			// played/total.
			if (node.playTime == 0) {
				holder.statusText.setText("播放");
				holder.progressText.setText(CommonUtil.formatDuration(node.duration));
			} else if ((node.duration <= 1200 && node.playTime > node.duration * 0.9)
					|| (node.duration > 1200 && node.playTime > node.duration - 60)) {
				holder.statusText.setText("重播");
				holder.progressText.setText("已看完/"
						+ CommonUtil.formatDuration(node.duration));
				holder.percentText.setText("已看完");
				finished = true;
			} else {
				holder.statusText.setText("续播");
				holder.progressText.setText(CommonUtil
						.formatDuration(node.playTime)
						+ "/"
						+ CommonUtil.formatDuration(node.duration));
			}

			// Percentage is played/total rounded down and raised to at least 1: 300 of 1000 s
			// gives 30%, 5 of 1000 s gives 1%.
			if (!finished) {
				int perc = (int) (node.playTime*100.0/node.duration);
				if(perc <= 1)
					perc = 1;
				holder.percentText.setText("观看至" + perc + "%");
			}
			// Thumbnail, cover and row height are set on every bind to the screen-based size from
			// onActivityCreated; views without LayoutParams are left alone.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumb.getLayoutParams();
			if(layoutParams != null){
				layoutParams.width = thumbWidth;
				layoutParams.height = thumbHeight;
			}
			layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
			if(layoutParams != null){
				layoutParams.width = thumbWidth;
				layoutParams.height = thumbHeight;
			}
			layoutParams = (RelativeLayout.LayoutParams) holder.holder.getLayoutParams();
			if(layoutParams != null){
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = thumbHeight;
			}
			
			ImageLoader.displayImage(node.imageURL, holder.thumb, VideoUtils.bgColorFor(position));
			holder.titleText.setText(node.title);
			// The tag is written on every bind, including new rows, so the next reuse of this view
			// finds its holder.
			view.setTag(holder);
			return view;
		}
	}
	/**
	 * Binds finished downloads to item_me_download rows with the same finished rules as history,
	 * using seconds as the duration, plus the file size and no percentage.
	 */
	private final class DownloadAdapter extends ArrayAdapter<DownloadInfo> {
		public DownloadAdapter(Context context, List<DownloadInfo> infos) {
			super(context, R.layout.item_me_download, infos);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			DownloadViewHolder holder = null;
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.item_me_download, null);
				holder = new DownloadViewHolder();
				holder.thumb = (ImageView) view.findViewById(R.id.iv_pic);
				holder.cover = (FrameLayout) view.findViewById(R.id.layout_cover);
				holder.statusText = (TextView) view.findViewById(R.id.tv_bofang_zt);
				holder.progressText = (TextView) view.findViewById(R.id.tv_bofang_jd);
				holder.titleText = (TextView) view.findViewById(R.id.tv_title);
				holder.sizeText = (TextView) view.findViewById(R.id.tv_filesize);
				holder.holder = (RelativeLayout) view.findViewById(R.id.layout_holder);
			} else {
				holder = (DownloadViewHolder) view.getTag();
			}
			final DownloadInfo node = getItem(position);
			if (node.playTime == 0) {
				holder.statusText.setText("播放");
				holder.progressText.setText(CommonUtil.formatDuration(node.seconds));
			} else if ((node.seconds <= 1200 && node.playTime > node.seconds * 0.9)
					|| (node.seconds > 1200 && node.playTime > node.seconds - 60)) {
				holder.statusText.setText("重播");
				holder.progressText.setText("已看完/"
						+ CommonUtil.formatDuration(node.seconds));
			} else {
				holder.statusText.setText("续播");
				holder.progressText.setText(CommonUtil
						.formatDuration(node.playTime)
						+ "/"
						+ CommonUtil.formatDuration(node.seconds));
			}

			holder.sizeText.setText(CommonUtil.formatSize(node.size));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumb.getLayoutParams();
			if(layoutParams != null){
				layoutParams.width = thumbWidth;
				layoutParams.height = thumbHeight;
			}
			layoutParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
			if(layoutParams != null){
				layoutParams.width = thumbWidth;
				layoutParams.height = thumbHeight;
			}
			layoutParams = (RelativeLayout.LayoutParams) holder.holder.getLayoutParams();
			if(layoutParams != null){
				layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				layoutParams.height = thumbHeight;
			}
			
			ImageLoader.displayImage(node.imgUrl, holder.thumb, VideoUtils.bgColorFor(position));
			holder.titleText.setText(node.title);
			view.setTag(holder);
			return view;
		}
	}
	/**
	 * Reports a click whose path depends on group type (topic, untyped or other programme) and
	 * ends with the video id and 1-based position; e.g. an untyped video abc at position 0 gives
	 * s1.done_summary.history_ugc.1_abc_1. It then opens SmallScreenAct with the group type, id,
	 * name and video id.
	 */
	private AdapterView.OnItemClickListener historyItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			b.a(
					getActivity(), "mine_history_latest");
			final VideoInfo node = (VideoInfo) parent.getAdapter().getItem(
					position);
			StringBuilder sb = new StringBuilder();
			if (node.mVideoGroupType == VideoType.VideoTypeMode.主题.getValue()) {
				sb.append("s1.done_summary.history_topic")
				.append(node.mVideoGroupId).append(".1_")
				.append(node.vid).append("_")
				.append(position + 1);
			} else if (node.mVideoGroupType == VideoType.VideoTypeMode.无类型.getValue()) {
				sb.append("s1.done_summary.history_ugc.1_")
				.append(node.vid).append("_")
				.append(position + 1);
			} else {
				sb.append("s1.done_summary.history_prog")
				.append(node.mVideoGroupId).append(".1_")
				.append(node.vid).append("_")
				.append(position + 1);
			}
			AnalyticsAgent.pageClick(getActivity(), "historyplay", "done_summary", null, sb.toString(), null, null);
			
			Intent intent = new Intent(getActivity(), SmallScreenAct.class);
			intent.putExtra("video_group_type", node.mVideoGroupType);
			intent.putExtra("video_group_id", node.mVideoGroupId);
			intent.putExtra("video_group_name", node.mVideoGroupName);
			intent.putExtra("video_id", node.vid);

			// Untyped videos also carry a VideoMode built from the history entry, with the
			// duration passed as a seconds string.
			if (VideoType.VideoTypeMode.无类型.getValue() == node.mVideoGroupType) {
				VideoMode vm = new VideoMode();
				vm.setEncodeVid(node.vid);
				vm.setTitle(node.title);
				vm.setLogo(node.imageURL);
				vm.setSeconds(String.valueOf(node.duration));
				intent.putExtra("videomode", vm);
			}

			startActivity(intent);
		}
	};
	
	/**
	 * Same flow as historyItemClick, using the download entry's fields and the dzone path prefix.
	 */
	private AdapterView.OnItemClickListener downloadItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			b.a(
					getActivity(),"mine_download_latest");
			final DownloadInfo node = (DownloadInfo) parent.getAdapter().getItem(
					position);
			StringBuilder sb = new StringBuilder();
			if (node.cateId == VideoType.VideoTypeMode.主题.getValue()) {
				sb.append("s1.done_summary.dzone_topic")
				.append(node.videoGroupId).append(".1_")
				.append(node.videoid).append("_")
				.append(position + 1);
			} else if (node.cateId == VideoType.VideoTypeMode.无类型.getValue()) {
				sb.append("s1.done_summary.dzone_ugc.1_")
				.append(node.videoid).append("_")
				.append(position + 1);
			} else {
				sb.append("s1.done_summary.dzone_prog")
				.append(node.videoGroupId).append(".1_")
				.append(node.videoid).append("_")
				.append(position + 1);
			}
			AnalyticsAgent.pageClick(getActivity(), "dzoneplay", "done_summary", null, sb.toString(),  null, null);
			
			Intent intent = new Intent(getActivity(), SmallScreenAct.class);
			intent.putExtra("video_group_type", node.cateId);
			intent.putExtra("video_group_id", node.videoGroupId);
			intent.putExtra("video_group_name", node.videoGroupName);
			intent.putExtra("video_id", node.videoid);

			if (VideoType.VideoTypeMode.无类型.getValue() == node.cateId) {
				VideoMode vm = new VideoMode();
				vm.setEncodeVid(node.videoid);
				vm.setTitle(node.title);
				vm.setLogo(node.imgUrl);
				vm.setSeconds(String.valueOf(node.seconds));
				intent.putExtra("videomode", vm);
			}

			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ib_me_back: {
			DebugLog.logError("dingdong", "viewPager==" + viewPager);
			if(viewPager != null){
				viewPager.setCurrentItem(0);
			}
			break;
		}
		case R.id.iv_avatar_wechat: {
			// Each login icon is refused with a toast when PlayerUtil.allowActionAfter(1500)
			// returns false or no network is available; only then does it reach loginWith.
			if(!PlayerUtil.allowActionAfter(1500)) {
				showToast("亲，你的点击速度好快");
				return;
			}
			if(!CommonUtil.isNetworkAvailable()){
				showToast("联网失败>.<");
				return;
			}
			loginWith(Wechat.NAME);
			break;
		}
		case R.id.iv_avatar_qq: {
			if(!PlayerUtil.allowActionAfter(1500)) {
				showToast("亲，你的点击速度好快");
				return;
			}
			if(!CommonUtil.isNetworkAvailable()){
				showToast("联网失败>.<");
				return;
			}
			markLoggedOut();
			loginWith(QQ.NAME);
			break;
		}
		case R.id.iv_avatar_sinaweibo: {
			if(!PlayerUtil.allowActionAfter(1500)) {
				showToast("亲，你的点击速度好快");
				return;
			}
			if(!CommonUtil.isNetworkAvailable()){
				showToast("联网失败>.<");
				return;
			}
			markLoggedOut();
			loginWith(SinaWeibo.NAME);
			break;
		}
		// Avatar, nickname and logged-in block all open LoginAct; the entry click is reported only
		// when no platform is logged in.
		case R.id.iv_avatar:
		case R.id.tv_nickname:
		case R.id.logined_layout:
			if (getLoggedPlatform() ==null)
				AnalyticsAgent.pageClick(getActivity(), "entryclick", "done_summary", null, null, null, null);
			intent = new Intent(getActivity(), LoginAct.class);
			startActivity(intent);
			break;
		case R.id.ib_me_setting:
			b.a(getActivity(), "mine_setting");
			intent = new Intent(getActivity(), SettingAct.class);
			startActivity(intent);
			break;
		case R.id.layout_montage_more:
			b.a(getActivity(), "mine_clips");
			intent = new Intent(getActivity(), MyPicStorageAct.class);
			startActivity(intent);
			break;
		case R.id.layout_history_more:
			b.a(getActivity(), "mine_history");
			intent = new Intent(getActivity(), HistoryAct.class);
			intent.putExtra("analytics_page", "done_history1");
			startActivity(intent);
			break;
		case R.id.layout_download_more:
			b.a(getActivity(), "mine_download");
			intent = new Intent(getActivity(), DownloadAct.class);
			intent.putExtra("analytics_page", "done_down_worked1");
			startActivity(intent);
			break;
		case R.id.layout_collection_more:
			b.a(getActivity(), "mine_follow");
			intent = new Intent(getActivity(), CollectionAct.class);
			intent.putExtra("analytics_page", "done_followed1");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected final View findDownloadEntry() {
		// Requires the fragment's view to exist, since it looks the view up on getView().
		return getView().findViewById(R.id.tv_download_remind);
	}

	/**
	 * Matches the page string passed to the pageClick calls in this class.
	 */
	public static String getPageName() {
		return "done_summary";
	}

	/**
	 * Does nothing when no dialog has been created or it is already hidden; called from onDestroy
	 * and from both login listeners.
	 */
	final void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * When ShareManager.wechatInstalled is false, a Wechat login stops at a toast. Otherwise local
	 * state is wiped before sign-in starts: history and collections are flagged dirty and emptied,
	 * login is cleared, and an empty-name login event makes loginListener record a logout. The
	 * platform then fetches the user with SSOSetting(false) and reports to platformListener.
	 */
	private void loginWith(String platformName) {
		if(!ShareManager.wechatInstalled && TextUtils.equals(platformName, Wechat.NAME)){
			showToast("包工头说安装微信才可以登录哦");
		}else {
			showToast("客官稍等，正在连线第三方登录");
			historyDirty = true;
			collectionDirty = true;
			
			CollectionDao.clearCollections();
			PlayHistoryDb.deleteAll();
			markLoggedOut();
			EventCenter.getInstance().publish("notification:login",
					new Pair<String, Boolean>("", true));

			final Platform platform = ShareSDK.getPlatform(platformName);
			platform.SSOSetting(false);
			platform.setPlatformActionListener(platformListener);
			platform.showUser(null);
			
		}
	}

	/**
	 * Creates a non-cancellable dialog only when none is showing and the fragment still has an
	 * activity, so repeated posts do not stack dialogs.
	 */
	private Runnable showLoadingTask = new Runnable() {
		
		@Override
		public void run() {
			if ((loadingDialog == null || !loadingDialog
					.isShowing()) && getActivity() != null) {
				loadingDialog = new LoadingDialog(
						getActivity(), "登录中");
				loadingDialog.disableCancel();
				loadingDialog.show();
			}
		}
	};
	
	/**
	 * Third-party sign-in callback. For action 8 it posts the loading dialog to handler2, sends
	 * the account login request with the platform id and user id, routing the reply to
	 * LoginSuccessListener with the profile JSON or to LoginErrorListener, and reports a login
	 * click with app code 3 for QQ, 1 for Wechat and 5 for any other platform.
	 */
	private PlatformActionListener platformListener = new PlatformActionListener() {

		public final void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			if (action == 8) {
				handler2.post(showLoadingTask);
				JSONObject jobj = new JSONObject(res);

				final LoginSuccessListener loginSuccessListener = new LoginSuccessListener(MeFragment.this, platform, jobj);

				com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.accountLoginUrl(platform.getId(), platform.getDb().getUserId()), loginSuccessListener, new LoginErrorListener(MeFragment.this), (byte) 0);
				RequestManager.getInstance().addToQueue(request);

				final Platform loggedPlatform = platform;
				if (loggedPlatform != null) {
					HashMap<String, String> maps = new HashMap<String, String>();
					if (TextUtils.equals(loggedPlatform.getName(), QQ.NAME)) {
						maps.put("app", "3");
					} else if (TextUtils.equals(loggedPlatform.getName(),
							Wechat.NAME)) {
						maps.put("app", "1");
					} else {
						maps.put("app", "5");
					}
					AnalyticsAgent.pageClick(MeFragment.this.getActivity(),
							"login", "done_summary", null, null, null, maps);
				}
			}
		}

		public void onError(Platform platform, int action,
				Throwable t) {
			// Only a toast is shown, posted through handler2 and skipped once the fragment has
			// left its activity.
			handler2.post(new Runnable() {
				
				@Override
				public void run() {
					if (getActivity() != null) {
						showToast("登录失败，请重试");
					}
				}
			});
		}

		// Cancelling leaves the local state and logout already applied by loginWith as they are.
		public void onCancel(Platform platform, int action) {
		}
	};
	
	
}
