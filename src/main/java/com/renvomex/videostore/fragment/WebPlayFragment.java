/*
 * Shows a video web page inside a WebView, with its address, title, program id and site id taken
 * from the fragment arguments in onActivityCreated, which also wires the views and clients. When
 * the page navigates, the WebViewClient checks the target against the scheme lists of the current
 * site, opening a matching native app or its market page, and otherwise lets the WebView load it.
 * FullscreenChromeClient moves fullscreen video into a black holder on the activity's decor view
 * and switches to landscape. The back key and the back button share one order: leave fullscreen
 * first, then go back in page history, then reset the home drawer. onDestroy detaches and destroys
 * the WebView.
 */
package com.renvomex.videostore.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvomex.videostore.R;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.AppUtils;
import com.renvomex.videostore.utils.SiteInfo;
import com.youku.analytics.AnalyticsAgent;

import java.util.HashMap;
import java.util.List;

/**
 * h5播放页面
 *
 */
public class WebPlayFragment extends BaseVideoFragment implements View.OnClickListener {
	/**
	 * Set only from the "url" argument; if that key is missing it stays null and is still passed
	 * to loadUrl.
	 */
	private String url; // URL
	private String pageName;
	private WebView webView;
	private TextView titleText;
	/**
	 * Created with the fragment so handleKeyEvent and onClick can read its fullscreen state; a
	 * non-null customViewCallback means fullscreen is showing.
	 */
	private FullscreenChromeClient chromeClient = new FullscreenChromeClient();
	/**
	 * Carries the delayed switch back to portrait after fullscreen ends; onDestroy drops anything
	 * still queued on it.
	 */
	private Handler uiHandler = new Handler();
	ProgressBar progressBar;
	
	long programId;
	/**
	 * Makes the analytics event fire at most once per fragment, on the first finished page load,
	 * and only when programId is above 0.
	 */
	boolean statReported = false;
	int siteId;

	/**
	 * Returns true when the url was handed outside the WebView. Only entries whose site id equals
	 * siteId are checked. The first such entry with a scheme that prefixes the url gets an
	 * ACTION_VIEW intent, or the market page of its package if no activity resolves. For example,
	 * with siteId 3 and an entry for site 3 whose scheme s starts the url, the result is true;
	 * with no matching entry or prefix it is false.
	 */
	private boolean openExternalUrl(String url, List<SiteInfo> siteList) {
		boolean ret = false;
		for (int i = 0; i < siteList.size(); i++) {
			SiteInfo siteInfo = siteList.get(i);
			if (siteId == siteInfo.getSiteId()) {
				String[] schemes = siteInfo.getSchemes();
				boolean isSuccess = false;
				for (String scheme : schemes) {
					if (url.startsWith(scheme)) {
						isSuccess = true;
						break;
					}
				}

				if (isSuccess) {
					
					// Set before the launch, so the result is true even when only the market page
					// was opened.
					ret = true;

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					PackageManager pm = getActivity().getPackageManager();
					ResolveInfo ri = pm.resolveActivity(intent, 0);
					if (ri != null) {
						startActivity(intent);
					} else {
						AppUtils.openAppMarket(getActivity(), siteInfo.getPac());
					}
					// Stops after the first handled entry, so one url never starts two apps.
					break;
				}
				
			}
		}
		return ret;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_webview, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 处理参数
		Bundle args = getArguments();
		// Missing keys leave programId and siteId at 0, which turns off the stats event and
		// matches only sites whose id is 0.
		if (args != null) {
			programId = args.getLong("programid", 0);
			siteId = args.getInt("siteid", 0);
			if (args.containsKey("url")) {
				url = args.getString("url");
			}
			if (args.containsKey("name")) {
				pageName = args.getString("name");
			}
		}
		
		// 初始化视图
		webView = (WebView) getView().findViewById(R.id.webview_play);
		progressBar = (ProgressBar) getView().findViewById(R.id.webview_progress);

		// 设置元素
		titleText = (TextView) getView().findViewById(R.id.webview_title_text);
		// This first title can later be replaced by the page's own title in onReceivedTitle.
		if (pageName != null) {
			titleText.setText(pageName);
		}
		// 返回按钮
		TextView backText = (TextView) getView().findViewById(R.id.webview_back_text);
		backText.setOnClickListener(this);
		// 刷新按钮
		TextView refreshText = (TextView) getView().findViewById(R.id.webview_refresh_text);
		refreshText.setOnClickListener(this);

		// webview设置
		WebSettings settings = webView.getSettings();
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		// Web databases and geolocation data share one private app directory.
		String databasePath = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(databasePath);
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(databasePath);
		settings.setAppCachePath(getActivity().getDir("cache", Context.MODE_PRIVATE).getPath());
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Starting app-cache cap of 8 MB; onReachedMaxAppCacheSize raises it when a page needs
		// more.
		settings.setAppCacheMaxSize(1024 * 1024 * 8); // 8M
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLightTouchEnabled(true);
		
		// A fixed mobile browser user agent built from the device's Android release, model and
		// build id.
		settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android "+android.os.Build.VERSION.RELEASE+"; zh-cn; "+android.os.Build.MODEL+" Build/"+android.os.Build.ID+") AppleWebKit/533.1 (KHTML, like Gecko)Version/4.0 Mobile Safari/533.1 MicroMessenger/6.2.5.50_r0e62591.621 Language/zh_CN");

		// The WebView starts unfocusable and becomes focusable on its first touch or finished
		// page. The touch listener returns false, so the WebView still receives every touch.
		webView.setFocusable(false);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public final boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
						v.setFocusable(true);
						v.setFocusableInTouchMode(true);
					}
					break;
				}
				return false;
			}
		});
		
		webView.loadUrl(url);

		webView.setWebViewClient(new WebViewClient() {
			public final void onPageFinished(WebView webView, String loadingUrl) {
				if (!webView.hasFocus()) {
					webView.requestFocus();
					webView.setFocusable(true);
					webView.setFocusableInTouchMode(true);	
				}
				// 防止多次上报
				if (statReported == false && programId > 0) {
					statReported = true;
					FragmentActivity activity = getActivity();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("res", String.valueOf(siteId));
					map.put("prid", String.valueOf(programId));
					map.put("prtitle", pageTitle);
					AnalyticsAgent.trackExtendCustomEvent(activity, "H5show", "play_H5", null, null, map);
				}
				super.onPageFinished(webView, loadingUrl);
			}

			public final void onPageStarted(WebView view, String loadingUrl, Bitmap favicon) {
			}

			public final void doUpdateVisitedHistory(WebView view, String loadingUrl, boolean isReload) {
			}

			// Cancels every load with a certificate error instead of proceeding.
			public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			// Shows the progress bar for each navigation. level2Sites is tried only when
			// level1Sites did not take the url. Returning true keeps the WebView from loading it.
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				progressBar.setVisibility(View.VISIBLE);
				// 尝试打开本地外部应用
				return openExternalUrl(url, SiteInfo.level1Sites) || openExternalUrl(url, SiteInfo.level2Sites);
			}

			public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
				progressBar.setVisibility(View.GONE);
				// Picks the toast by whether the network is reachable at all: unstable if it is,
				// unavailable if not.
				if (CommonUtil.isNetworkAvailable()) {
					showToast(R.string.toast_network_instable);
				} else {
					showToast(R.string.toast_network_unavailable);
				}
				super.onReceivedError(webView, errorCode, description, failingUrl);
			}
		});

		webView.setWebChromeClient(chromeClient);
	}

	@Override
	public void onResume() {
		super.onResume();
		// WebView.onResume and onPause exist from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //如果大于3.0
			if (webView != null) {
				webView.onResume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { //如果大于3.0
			if (webView != null) {
				webView.onPause();
			}
		}
	}

	@Override()
	public void onDestroy() {
		// Drops the posted orientation change so it cannot run after the activity is gone.
		uiHandler.removeCallbacksAndMessages(null);
		if (webView != null) {
			// The WebView is removed from its parent before destroy, which is required while it is
			// still attached.
			if (webView.getParent() != null) {
				((ViewGroup) webView.getParent()).removeView(webView);
			}
			webView.clearAnimation();
			webView.clearDisappearingChildren();
			webView.setVisibility(View.GONE);
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public final boolean handleKeyEvent(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (chromeClient != null && chromeClient.customViewCallback != null) {
				// 在全屏视频播放时，返回键退出全屏播放
				chromeClient.onHideCustomView();
			} else if (webView != null && webView.canGoBack()) {
				// 返回上一个浏览页面
				webView.goBack();
			} else {
				((HomeActivity) getActivity()).resetDrawer();
			}
		} else {
			handled = super.handleKeyEvent(keyCode, event);
		}

		return handled;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.webview_back_text:
			// Same order as the back key; after resetDrawer it reaches the outer break.
			if (chromeClient != null && chromeClient.customViewCallback != null) {
				// 在全屏视频播放时，返回键退出全屏播放
				chromeClient.onHideCustomView();
				break;
			} else if (webView != null && webView.canGoBack()) {
				// 返回上一个浏览页面
				webView.goBack();
				break;
			} else {
				((HomeActivity) getActivity()).resetDrawer();
			}
			break;
		case R.id.webview_refresh_text:
			if (webView != null) {
				webView.reload();
				// The bar shown here is hidden again by onProgressChanged at 100.
				progressBar.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the fullscreen state: the video view, the holder it sits in, and the callback that
	 * must be told when fullscreen ends.
	 */
	private final class FullscreenChromeClient extends WebChromeClient {
		private View customView = null;
		private FullscreenHolder holder;
		public CustomViewCallback customViewCallback = null;

		/**
		 * Confirms JavaScript alerts at once without showing them, so scripts waiting on an alert
		 * go on.
		 */
		public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			result.confirm();
			return true;
		}

		public final void onExceededDatabaseQuota(String pageUrl, String databaseIdentifier, long quota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, e.g. 3 MB estimated gives a 6 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		/**
		 * Asks the user with a dialog; no activity means denial. Every answer is passed with
		 * retain false, so the origin is asked again next time.
		 */
		public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			FragmentActivity activity = getActivity();
			if (activity == null) {
				callback.invoke(origin, false, false);
				return;
			}
			new AlertDialog.Builder(activity)
					.setMessage(origin + " 请求获取您的位置信息")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		/**
		 * At 100 the bar is hidden; at 40 it is set to 40 and shown.
		 */
		public final void onProgressChanged(WebView view, int progress) {
			if (progress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setProgress(progress);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		public final void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		/**
		 * An empty title falls back to pageName, which may itself be null.
		 */
		public final void onReceivedTitle(WebView view, String title) {
			if (!TextUtils.isEmpty(title)) {
				titleText.setText(title);
			} else {
				titleText.setText(pageName); 
			}
			super.onReceivedTitle(view, title);
		}

		/**
		 * A blank full-size frame as the video loading view.
		 */
		public final View getVideoLoadingProgressView() {
			FrameLayout frameLayout = new FrameLayout(getActivity());
			frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return frameLayout;
		}

		/**
		 * Notifies the callback, removes the holder from the decor view, detaches the video view,
		 * then posts the switch to portrait. The posted switch runs even when no fullscreen view
		 * was showing.
		 */
		public final void onHideCustomView() {
			super.onHideCustomView();
			if (customView != null) {
				if (customViewCallback != null) {
					try {
						customViewCallback.onCustomViewHidden();
					} catch (NullPointerException e) {
					}
					customViewCallback = null;
				}
				((ViewGroup) getActivity().getWindow().getDecorView()).removeView(holder);
				holder.removeView(customView);
				customView = null;
			}
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});
		}

		/**
		 * A second show request while fullscreen is active hides the current view instead of
		 * showing the new one.
		 */
		public final void onShowCustomView(View view, CustomViewCallback customviewcallback) {
			super.onShowCustomView(view, customviewcallback);
			if (customViewCallback != null) {
				onHideCustomView();
			} else {
				// 全屏播放处理
				holder = new FullscreenHolder(getActivity());
				holder.addView(view);
				((ViewGroup) getActivity().getWindow().getDecorView()).addView(holder);

				customView = view;
				customViewCallback = customviewcallback;

				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		/**
		 * Black full-screen frame that consumes every touch, so touches never reach the views
		 * beneath the video.
		 */
		private final class FullscreenHolder extends FrameLayout {
			public FullscreenHolder(Context ctx) {
				super(ctx);
				setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
			}

			public final boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		}

	}
}
