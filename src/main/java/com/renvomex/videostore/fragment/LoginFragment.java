/*
 * Runs the third-party login and logout screen on top of ShareSDK and the app's account server.
 * refreshLoginState reads the logged-in or last-used platform from MeFragment, then sets the
 * submit button and hides the row of the platform already bound. A row click goes through
 * loginWithPlatform, which wipes local data, marks the user logged out and asks ShareSDK for the
 * user's profile. The profile arrives in onComplete, which then calls the account server. A
 * loading dialog, shown through mHandler, covers that request until success finishes the activity
 * or failure restores the screen.
 */
package com.renvomex.videostore.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.renvomex.videostore.R;
import com.renvomex.videostore.db.CollectionDao;
import com.renvomex.videostore.db.PhotoCacheSync;
import com.renvomex.videostore.db.PlayHistoryDb;
import com.renvomex.videostore.service.share.ShareManager;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.player.util.PlayerUtil;
import com.renvomex.videostore.ui.CircularImage;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.view.LoadingDialog;
import com.youku.analytics.AnalyticsAgent;

import java.util.HashMap;

/**
 * Acts as its own click listener and as the ShareSDK callback, so each platform request made in
 * loginWithPlatform reports back to onComplete, onError or onCancel here.
 */
public final class LoginFragment extends BaseVideoFragment implements
		View.OnClickListener, PlatformActionListener {

	private Button submitBt;

	private CircularImage avatarView;

	private RelativeLayout wechatRl;

	private RelativeLayout qqRl;

	private RelativeLayout weiboRl;

	private TextView nicknameTv;

	/**
	 * The account the screen shows: the logged-in platform or, failing that, the last-used one;
	 * null when neither exists. The change-user and submit clicks read it.
	 */
	private Platform platform;

	/**
	 * Built with no arguments, so it is bound to the looper of the thread that created the
	 * fragment; all dialog and error toast work is posted through it.
	 */
	private Handler mHandler = new Handler();

	private LoadingDialog loadingDialog;

	/**
	 * Does nothing when a dialog is already showing or the fragment has no activity, since the
	 * dialog needs the activity as its context.
	 */
	private Runnable showLoadingRunnable = new Runnable() {

		@Override
		public void run() {
			if (loadingDialog == null || !loadingDialog.isShowing()) {
				if(getActivity() != null){
					loadingDialog = new LoadingDialog(getActivity(), "登录中");
					// The user cannot close it by hand; dismissLoading is the only way it goes
					// away.
					loadingDialog.disableCancel();
					loadingDialog.show();
				}
			}
		}
	};

	@Override
	public final void onDestroy() {
		// Dropping queued callbacks first stops a late showLoadingRunnable from opening a new
		// dialog after the fragment is gone.
		mHandler.removeCallbacksAndMessages(null);
		dismissLoading();
		super.onDestroy();
	}

	@Override
	public final View onCreateView(LayoutInflater layoutInflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return layoutInflater.inflate(R.layout.frag_login, null);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Non-null here because onCreateView returned the inflated layout.
		View v = getView();
		v.findViewById(R.id.rl_wechat).setOnClickListener(this);
		v.findViewById(R.id.rl_qq).setOnClickListener(this);
		v.findViewById(R.id.rl_sinaweibo).setOnClickListener(this);
		v.findViewById(R.id.tv_register).setOnClickListener(this);
		v.findViewById(R.id.tv_change_user).setOnClickListener(this);
		v.findViewById(R.id.btn_submit).setOnClickListener(this);

		submitBt = (Button) v.findViewById(R.id.btn_submit);
		wechatRl = (RelativeLayout) v.findViewById(R.id.rl_wechat);
		qqRl = (RelativeLayout) v.findViewById(R.id.rl_qq);
		weiboRl = (RelativeLayout) v.findViewById(R.id.rl_sinaweibo);
		nicknameTv = (TextView) v.findViewById(R.id.tv_nickname);
		avatarView = (CircularImage) v.findViewById(R.id.iv_avatar);
	}

	@Override
	public final void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			refreshLoginState();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * With no logged-in platform, falls back to the last-used one and the button means "confirm"
	 * (green); otherwise it means "log out" (orange). When both are null the rows keep whatever
	 * visibility they had before.
	 */
	final void refreshLoginState() {
		platform = MeFragment.getLoggedPlatform();
		if (platform == null) {
			// show previous logged user
			Platform plat = MeFragment.getLastPlatform();
			platform = plat;
			submitBt.setText("确认登录");
			submitBt.setBackgroundResource(R.drawable.btn_big_green);
		} else {
			submitBt.setText("退出");
			submitBt.setBackgroundResource(R.drawable.btn_big_orange);
		}

		if (platform != null) {
			PlatformDb platDB = platform.getDb();
			View v = this.getView();
			// Hides the row and its divider (v_*) for the bound platform; for example, with QQ
			// bound, rl_qq and v_qq go away and only Wechat and Weibo stay available for
			// switching.
			wechatRl.setVisibility(TextUtils.equals(platform.getName(),
					Wechat.NAME) ? View.GONE : View.VISIBLE);
			v.findViewById(R.id.v_wechat).setVisibility(
					TextUtils.equals(platform.getName(), Wechat.NAME) ? View.GONE
							: View.VISIBLE);
			qqRl.setVisibility(TextUtils.equals(platform.getName(), QQ.NAME) ? View.GONE
					: View.VISIBLE);
			v.findViewById(R.id.v_qq).setVisibility(
					TextUtils.equals(platform.getName(), QQ.NAME) ? View.GONE
							: View.VISIBLE);
			weiboRl.setVisibility(TextUtils.equals(platform.getName(),
					SinaWeibo.NAME) ? View.GONE : View.VISIBLE);
			v.findViewById(R.id.v_sinaweibo).setVisibility(
					TextUtils.equals(platform.getName(), SinaWeibo.NAME) ? View.GONE
							: View.VISIBLE);

			MeFragment.loadAvatar(platDB.getUserIcon(), avatarView, false);
			nicknameTv.setText(platDB.getUserName());
		}
	}

	/**
	 * Returns early with nothing cleared when Wechat is asked for but not installed. Otherwise
	 * local data is wiped and the user marked logged out before authorisation even starts, so a
	 * cancelled or failed attempt leaves them logged out.
	 */
	private void loginWithPlatform(final String platName,
			boolean reportRegisterEvent) {
		if (!ShareManager.wechatInstalled
				&& TextUtils.equals(platName, Wechat.NAME)) {
			showToast("包工头说安装微信才可以登录哦");
			return;
		}

		showToast("客官稍等，正在连线第三方登录");

		MeFragment.montageDirty = true;
		MeFragment.historyDirty = true;
		MeFragment.collectionDirty = true;
		CollectionDao.clearCollections();
		PlayHistoryDb.deleteAll();
		PhotoCacheSync.clearPhotoCache();
		MeFragment.markLoggedOut();

		// Same notification shape as the success path in onComplete, but with an empty platform
		// name.
		Pair<String, Boolean> pair = new Pair<String, Boolean>("", true);
		EventCenter.getInstance().publish("notification:login",
				pair);

		Platform qq = ShareSDK.getPlatform(platName);
		qq.SSOSetting(false);
		qq.setPlatformActionListener(this);
		// A null account asks for the currently authorised user's own profile; the result comes
		// back to onComplete as ACTION_USER_INFOR.
		qq.showUser(null);

		if (reportRegisterEvent) {
			final HashMap<String, String> pushEventMap = new HashMap<String, String>();
			// Analytics "app" code: 3 for QQ, 1 for Wechat, 5 for any other platform.
			if (TextUtils.equals(platName, QQ.NAME)) {
				pushEventMap.put("app", "3");
			} else if (TextUtils.equals(platName, Wechat.NAME)) {
				pushEventMap.put("app", "1");
			} else {
				pushEventMap.put("app", "5");
			}
			if (MeFragment.getLoggedPlatform() != null) {
				AnalyticsAgent
						.pageClick(getActivity(), "appclick",
								"done_login_leave", null, null,
								null, pushEventMap);
			}
		}

	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_wechat:
			// Each platform row runs two checks in order, a 1500 ms click throttle and then a
			// network check, and shows a toast and stops if either fails.
			if (!PlayerUtil.allowActionAfter(1500L)) {
				showToast("亲，你的点击速度好快");
				return;
			}
			if (!CommonUtil.isNetworkAvailable()) {
				showToast("联网失败>.<");
				return;
			}
			loginWithPlatform(Wechat.NAME, true);
			break;
		case R.id.rl_qq:
			if (!PlayerUtil.allowActionAfter(1500L)) {
				showToast("亲，你的点击速度好快");
				return;
			}
			if (!CommonUtil.isNetworkAvailable()) {
				showToast("联网失败>.<");
				return;
			}
			MeFragment.markLoggedOut();
			loginWithPlatform(QQ.NAME, true);
			break;
		case R.id.rl_sinaweibo:
			if (!PlayerUtil.allowActionAfter(1500L)) {
				showToast("亲，你的点击速度好快");
				return;
			}
			if (!CommonUtil.isNetworkAvailable()) {
				showToast("联网失败>.<");
				return;
			}
			MeFragment.markLoggedOut();
			loginWithPlatform(SinaWeibo.NAME, true);
			break;
		case R.id.tv_register:
			if (MeFragment.getLoggedPlatform() != null) {
				AnalyticsAgent.pageClick(getActivity(), "register",
						"done_login_leave", null, null, null, null);
			}

			showToast("程序员正在快马加鞭开发，请拭目以待");
			break;

		case R.id.tv_change_user:
			if (!CommonUtil.isNetworkAvailable()) {
				showToast("联网失败>.<");
				return;
			}
			if (!PlayerUtil.allowActionAfter(1500L)) {
				showToast("亲，你的点击速度好快");
				return;
			}
			// Removing the stored account makes the platform authorise again instead of reusing
			// it. Clearing the last platform as well leaves nothing to fall back to. Nothing
			// happens when no platform is shown.
			if (platform != null) {
				platform.removeAccount(true);
				MeFragment.markLoggedOut();
				MeFragment.clearLastPlatform();
				if (TextUtils.equals(platform.getName(), QQ.NAME)) {
					loginWithPlatform(QQ.NAME, false);
				} else if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
					loginWithPlatform(Wechat.NAME, false);
				} else {
					loginWithPlatform(SinaWeibo.NAME, false);
				}
			}
			break;
		case R.id.btn_submit:
			if (!PlayerUtil.allowActionAfter(1500L)) {
				showToast("亲，你的点击速度好快");
				return;
			}
			// While logged in, the button logs out. It reports the event, wipes local collections,
			// history and photo cache, marks MeFragment's lists dirty, tells subscribers and
			// closes the activity. The platform field is non-null here, because refreshLoginState
			// stored the logged-in platform.
			if (MeFragment.getLoggedPlatform() != null) {
				final HashMap<String, String> pushEventMap = new HashMap<String, String>();
				if (TextUtils.equals(platform.getName(), QQ.NAME)) {
					pushEventMap.put("app", "3");
				} else if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
					pushEventMap.put("app", "1");
				} else {
					pushEventMap.put("app", "5");
				}

				AnalyticsAgent.pageClick(getActivity(), "logout",
						"done_login_leave", null, null, null,
						pushEventMap);

				CollectionDao.clearCollections();
				PlayHistoryDb.deleteAll();
				PhotoCacheSync.clearPhotoCache();
				MeFragment.historyDirty = true;
				MeFragment.collectionDirty = true;
				MeFragment.montageDirty = true;
				MeFragment.markLoggedOut();

				Pair<String, Boolean> pair = new Pair<String, Boolean>("", true);
				EventCenter.getInstance().publish(
						"notification:login", pair);
				EventCenter.getInstance().publish(
						"notification:collection", null);
				getActivity().finish();
			} else {
				if (!CommonUtil.isNetworkAvailable()) {
					showToast("联网失败>.<");
					return;
				}
				// Confirming needs a last-used platform to log in with again.
				if (platform == null) {
					showToast("确定登录失败，请重试或联系客服");
					return;
				}
				if (TextUtils.equals(platform.getName(), QQ.NAME)) {
					loginWithPlatform(QQ.NAME, false);
				} else if (TextUtils.equals(platform.getName(), Wechat.NAME)) {
					loginWithPlatform(Wechat.NAME, false);
				} else {
					loginWithPlatform(SinaWeibo.NAME, false);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		refreshLoginState();
	}

	/**
	 * Does nothing when there is no dialog or it is already hidden, so onDestroy and both response
	 * paths can all call it.
	 */
	final void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public final void onCancel(Platform platform, int action) {
		// Only logs; no loading dialog is up at this point, because it is posted only from
		// onComplete.
		DebugLog.log("login", "onCancel:" + action);
	}

	@Override
	public final void onComplete(final Platform platform, int action,
			final HashMap<String, Object> res) {
		DebugLog.log("login", "onComplete:" + action + "," + res);
		// Only the profile request started by showUser goes on; other actions are ignored.
		if (action != Platform.ACTION_USER_INFOR)
			return;
		mHandler.post(showLoadingRunnable);

		// Wraps ShareSDK's profile map so syncUserInfo can store it if the server accepts the
		// login.
		final JSONObject result = new JSONObject(res);

		// The account-login URL is built from the platform id and the platform's user id.
		com.android.volley.toolbox.d request = new com.android.volley.toolbox.d(SokuApi.accountLoginUrl(platform.getId(), platform
				.getDb().getUserId()),
				new com.android.volley.Response.Listener() {
					@Override
					public final void onResponse(Object response) {
						JSONObject jsonObject = (JSONObject) response;
						// The fragment may have been detached before the reply; then nothing is
						// touched, not even the dialog.
						if (getActivity() == null) return;
						// Success needs both keys present and code equal to 1; a missing key or
						// any other code takes the failure branch.
						if (jsonObject.containsKey("code")
								&& jsonObject.containsKey("data")
								&& jsonObject.getIntValue("code") == 1) {
							// The data flag is compared with 1, and the result decides what
							// clearLocalData clears.
							boolean firstLogin = jsonObject.getJSONObject("data")
									.getIntValue("fisrtLogin") == 1;

							Pair<String, Boolean> pair = new Pair<String, Boolean>(
									platform.getName(), true);
							EventCenter.getInstance().publish(
									"notification:login", pair);

							MeFragment.syncUserInfo(platform, result);
							MeFragment.clearLocalData(firstLogin);

							showToast("正在同步观看记录、关注、及剪辑信息");

							final HashMap<String, String> pushEventMap = new HashMap<String, String>();
							if (TextUtils.equals(platform.getName(), QQ.NAME)) {
								pushEventMap.put("app", "3");
							} else if (TextUtils.equals(platform.getName(),
									Wechat.NAME)) {
								pushEventMap.put("app", "1");
							} else {
								pushEventMap.put("app", "5");
							}
							AnalyticsAgent
									.trackExtendCustomEvent(getActivity(),
											"login",
											"done_summary",
											null, null, pushEventMap);
							dismissLoading();
							getActivity().finish();
						} else {
							dismissLoading();
							refreshLoginState();
							showToast("登录失败，请重试");
						}
					}
				},
				new com.android.volley.Response.ErrorListener() {

					@Override
					public final void onErrorResponse(com.android.volley.VolleyError error) {
						// Same detach guard as the success listener, checked before any view or
						// dialog work.
						if (getActivity() == null) return;
						dismissLoading();
						refreshLoginState();
						showToast("登录失败，请重试");
					}
				}, (byte) 0);
		RequestManager.getInstance().addToQueue(request);
	}

	@Override
	public final void onError(Platform platform, int action, Throwable throwable) {
		DebugLog.logError("login", "onError:" + action, throwable);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) return;
				showToast("登录失败，请重试");
			}
		});
	}
}
