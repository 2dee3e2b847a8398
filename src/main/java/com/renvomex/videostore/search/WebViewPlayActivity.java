/*
 * Shows the url from the launching intent in a WebView under a title bar with back, close and
 * refresh controls. onCreate reads the extras, sets up storage, caching, zoom, JavaScript and a
 * custom user agent, then installs a WebViewClient. That client tracks loading, sends one
 * analytics event for the first finished page, and hands links matching the current site's schemes
 * to handleExternalUrl, which opens another app. The nested chrome client places the page's
 * fullscreen custom view in a black overlay on the decor view in landscape, and returns to
 * portrait on exit. The back key and the back button follow the same order: leave fullscreen, then
 * go back in history, then close. backRequested tells the next onPageStarted whether to keep the
 * close button shown.
 */
package com.renvomex.videostore.search;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.renvomex.videostore.act.BaseAct;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.AppUtils;
import com.renvomex.videostore.utils.SiteInfo;
import com.youku.analytics.AnalyticsAgent;

import java.util.HashMap;
import java.util.List;

public class WebViewPlayActivity extends BaseAct implements View.OnClickListener {

	private WebView webView;
	private String url;
	private TextView titleText;
	/**
	 * programId, siteId and videoName come from the "programid", "siteid" and "name" extras. A
	 * programId above 0 enables the analytics event, and siteId picks which SiteInfo entries
	 * handleExternalUrl matches.
	 */
	long programId;
	int siteId;
	String videoName;
	/**
	 * backRequested is set by back navigation and consumed by the next onPageStarted. loading is
	 * set while progress is below 100 and on each intercepted url, and cleared at 100, on finish
	 * or on error.
	 */
	boolean backRequested, loading;
	ProgressBar progressBar;
	/**
	 * Main-thread handler used to post the orientation reset. onDestroy clears whatever is still
	 * pending on it.
	 */
	private Handler handler = new Handler();
	TextView closeButton;
	
	/**
	 * Keeps the analytics event to at most one per activity, even across later page loads.
	 */
	boolean pageReported = false;

	// full screen video related
	private FullscreenChromeClient chromeClient = new FullscreenChromeClient();
	/**
	 * Runs fullscreen show and hide, the loading view, the progress bar, the title text, storage
	 * quotas, geolocation prompts and JS alerts for the WebView.
	 */
	private final class FullscreenChromeClient extends WebChromeClient {

		private View customView = null;
		/**
		 * Non-null exactly while a custom view is shown. onBackPressed and onClick test it to
		 * decide whether to leave fullscreen first.
		 */
		public CustomViewCallback callback = null;
		private FullscreenContainer container;

		/**
		 * Grants twice the requested size each time, so a 3 MB request raises the quota to 6 MB.
		 */
		public final void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(requiredStorage * 2);
		}

		// 全屏播放
		@Override
		public final void onShowCustomView(View view,
				CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			// A second show while one is already up closes the current view instead of stacking a
			// new one.
			if (this.callback != null) {
				onHideCustomView();
				return;
			} else {
				// The container goes onto the decor view, so it covers the whole activity layout.
				container = new FullscreenContainer(WebViewPlayActivity.this);
				container.addView(view);
				((ViewGroup) getWindow().getDecorView()).addView(container);

				customView = view;
				this.callback = callback;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		// 退出全屏
		@Override
		public final void onHideCustomView() {
			super.onHideCustomView();
			// Teardown runs only while a view is shown. The callback is notified and cleared
			// before the views are detached.
			if (customView != null) {
				if (callback != null) {
					// A NullPointerException from the callback is swallowed so that teardown still
					// finishes.
					try {
						callback.onCustomViewHidden();
					} catch (NullPointerException npe) {
					}
					this.callback = null;
				}

				((ViewGroup) getWindow().getDecorView()).removeView(container);
				container.removeView(customView);

				customView = null;
			}

			// Posted instead of run inline, so it executes after this callback returns. It also
			// runs when no view was shown.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// back to portrait once the view is gone
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			});
		}

		@Override
		public final View getVideoLoadingProgressView() {
			// An empty full-size frame, so nothing is drawn while the video loads.
			FrameLayout frameLayout = new FrameLayout(WebViewPlayActivity.this);
			frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return frameLayout;
		}

		private final class FullscreenContainer extends FrameLayout {
			public FullscreenContainer(Context context) {
				super(context);
				setBackgroundColor(context.getResources().getColor(
						android.R.color.black));
			}

			/**
			 * Consumes every touch so that no event reaches the page beneath the overlay.
			 */
			public final boolean onTouchEvent(MotionEvent event) {
				return true;
			}
		}

		@Override
		public final void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback cb) {
			// Asked each time, as in WebPlayFragment: OK allows, Cancel or dismissing denies.
			new AlertDialog.Builder(WebViewPlayActivity.this)
					.setMessage(origin + " 请求获取您的位置信息")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cb.invoke(origin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cb.invoke(origin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cb.invoke(origin, false, false);
						}
					})
					.show();
			super.onGeolocationPermissionsShowPrompt(origin, cb);
		}

		@Override
		public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Same doubling as the app cache: the quota becomes twice the estimated database size,
			// so 2 MB gives 4 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		// 进度改变
		@Override
		public final void onProgressChanged(WebView view, int newProgress) {
			// Any value below 100 shows the bar at that progress. 100 hides the bar and clears
			// loading.
			loading = true;
			if (newProgress == 100) {
				loading = false;
				progressBar.setVisibility(android.view.View.GONE);
			} else {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(android.view.View.VISIBLE);
			}
		}

		// 标题监听
		@Override
		public final void onReceivedTitle(WebView view, String title) {
			// An empty or null page title falls back to the intent's name, which can itself be
			// null.
			if (!TextUtils.isEmpty(title)) {
				titleText.setText(title);
			} else {
				titleText.setText(videoName);
			}
			super.onReceivedTitle(view, title);
		}

		@Override
		public final boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Confirms the alert at once without showing any dialog. Returning true tells the
			// WebView the alert was handled.
			result.confirm();
			return true;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// Values are copied only when present, so url and videoName stay null otherwise, and
		// programId and siteId default to 0.
		if (getIntent() != null) {
			this.programId = getIntent().getLongExtra("programid", 0);
			this.siteId = getIntent().getIntExtra("siteid", 0);
			if (null != getIntent().getExtras()) {
				if (null != getIntent().getExtras().getString("url")) {
					this.url = getIntent().getExtras().getString("url");
				}
				if (null != getIntent().getExtras().getString("name")) {
					this.videoName = getIntent().getExtras().getString("name");
				}
			}
		}

		this.webView = (WebView) findViewById(R.id.webview_play);
		this.progressBar = (ProgressBar) findViewById(R.id.webview_progress);

		String videoName = this.videoName;
		titleText = (TextView) findViewById(R.id.webview_title_text);
		if (videoName != null) {
			titleText.setText(videoName);
		}

		findViewById(R.id.webview_back_text).setOnClickListener(this);
		closeButton = (TextView) findViewById(R.id.webview_close);
		closeButton.setOnClickListener(this);
		findViewById(R.id.webview_refresh_text).setOnClickListener(this);

		WebSettings webSettings = webView.getSettings();
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// Web databases and geolocation data share one private app directory.
		String cacheDirPath = getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(cacheDirPath);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(cacheDirPath);

		webSettings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// An 8 MB app cache limit: 1024 × 1024 × 8 = 8,388,608 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLightTouchEnabled(true);
		// Built from the device's Android release, model and build id, followed by fixed engine,
		// browser and client tokens.
		String ua = "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; zh-cn; "
				 + Build.MODEL + " Build/" + Build.ID + ") AppleWebKit/533.1 (KHTML, like Gecko)Version/4.0 Mobile Safari/533.1"
				 + " MicroMessenger/6.2.5.50_r0e62591.621 Language/zh_CN";
		webSettings.setUserAgentString(ua);

		// Starts out not focusable. The touch listener below and onPageFinished make it focusable
		// and request focus.
		webView.setFocusable(false);
		webView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
				// Returns false so the WebView still handles the touch itself.
				return false;
			}
		});

		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				loading = false;
				if (!view.hasFocus()) {
					view.requestFocus();
					view.setFocusable(true);
					view.setFocusableInTouchMode(true);
				}
				super.onPageFinished(view, url);

				// Reports once, and only when a positive programId arrived. pageReported is set
				// inside the check, so with a zero id nothing is ever sent.
				if (!pageReported) {
					if (programId > 0) {
						pageReported = true;
						HashMap<String, String> logData = new HashMap<String, String>();
						logData.put("res", siteId + "");
						logData.put("prid", programId + "");
						logData.put("prtitle", WebViewPlayActivity.this.videoName);
						AnalyticsAgent.pageClick(WebViewPlayActivity.this, "H5show", "play_H5", null, null, null, logData);
					}
				}
			}

			// Hides the bar and picks the toast by current connectivity: the unstable-network
			// message when connected, the unavailable one otherwise.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loading = false;
				progressBar.setVisibility(android.view.View.GONE);
				if (CommonUtil.isNetworkAvailable()) {
					showToast(R.string.toast_network_instable);
				} else {
					showToast(R.string.toast_network_unavailable);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loading = true;
				progressBar.setVisibility(android.view.View.VISIBLE);
				return handleExternalUrl(WebViewPlayActivity.this, url, SiteInfo.level1Sites)
						|| handleExternalUrl(WebViewPlayActivity.this, url, SiteInfo.level2Sites);
			}
			
			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!backRequested) {
					closeButton.setVisibility(View.GONE);
				} else {
					backRequested = false;
				}
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Every SSL error cancels the load rather than proceeding.
				handler.cancel();
			}
		});

		this.webView.setWebChromeClient(chromeClient);
	}

	static boolean handleExternalUrl(WebViewPlayActivity context, String url, List<SiteInfo> sites) {
		boolean canHandle = false;
		for (int i = 0; i < sites.size(); i++) {
			SiteInfo site = sites.get(i);
			if (context.siteId == site.getSiteId()) {
				String[] schemes = site.getSchemes();
				boolean contain = false;
				for (String scheme : schemes) {
					if (url.startsWith(scheme)) {
						contain = true;
						break;
					}
				}
				
				if (contain) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					PackageManager packageManager = context.getPackageManager();
					// null here means no installed activity can handle the url.
					if (packageManager.resolveActivity(intent, 0) != null) {
						context.startActivity(intent);
						context.finish();
					} else {
						AppUtils.openAppMarket(context, site.getPac());
					}
					canHandle = true;
					// Stops at the first site with a matching scheme.
					break;
				}
			}
		}
		return canHandle;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onResume() {
		super.onResume();
		// WebView.onResume and onPause exist only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (webView != null)
				webView.onResume();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (webView != null)
				webView.onPause();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		// Drops a pending orientation reset so that it cannot run after destruction.
		handler.removeCallbacksAndMessages(null);
		if (webView != null) {
			// The WebView is detached from its parent before destroy(), so the view tree no longer
			// holds it.
			if (webView.getParent() != null) {
				ViewGroup parent = (ViewGroup) (webView.getParent());
				parent.removeView(webView);
			}
			webView.clearAnimation();
			webView.clearDisappearingChildren();
			webView.setVisibility(View.GONE);
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Set before branching, so the next onPageStarted keeps the close button visible after
		// going back.
		backRequested = true;
		if (this.chromeClient != null && this.chromeClient.callback != null) {
			this.chromeClient.onHideCustomView();
		} else if (this.webView != null && this.webView.canGoBack()) {
			closeButton.setVisibility(View.VISIBLE);
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webview_refresh_text:
			if (webView != null) {
				// Shows the bar at once. onProgressChanged then updates or hides it as the reload
				// proceeds.
				webView.reload();
				progressBar.setVisibility(android.view.View.VISIBLE);
			}
			break;

		case R.id.webview_back_text:
			// Same order as onBackPressed: leave fullscreen, then step back in history, then fall
			// back to default back handling.
			backRequested = true;
			if (chromeClient != null && chromeClient.callback != null) {
				chromeClient.onHideCustomView();
			} else if (webView != null && webView.canGoBack()) {
				closeButton.setVisibility(View.VISIBLE);
				webView.goBack();
			} else {
				// Calls the base class handler directly, bypassing this class's onBackPressed,
				// which has already been mirrored above.
				super.onBackPressed();
			}
			break;
			
		case R.id.webview_close:
			finish();
			break;
		}
	}
}
