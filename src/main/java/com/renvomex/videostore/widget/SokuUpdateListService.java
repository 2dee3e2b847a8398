/*
 * Runs a home-screen widget's list in one of two modes, stored as the current type in
 * WidgetDataCache: type 0 shows short clips fetched over the network, and type 1 shows finished
 * downloads from DownloadManager. Each start intent carries a clickType that picks one handler
 * (first load, switch, refresh, open item, empty-area click). A receiver registered on the first
 * start sends widget and download broadcasts to the same handlers. onCreate builds the single
 * RemoteViews and its click PendingIntents, which all target SokuWidgetService. Every handler ends
 * in refreshViews, which pushes that RemoteViews to all widget instances and asks the list to
 * reload.
 */
package com.renvomex.videostore.widget;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.d;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.entity.TenSecondsEntity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.search.VideoMode;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.service.download.DownloadManager;
import com.renvomex.videostore.utils.SokuApi;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SokuUpdateListService extends Service {

	/**
	 * Built once in onCreate and mutated by every handler; refreshViews pushes the whole object,
	 * so a visibility set by one handler stays until another handler overrides it.
	 */
	private RemoteViews remoteViews;
	/**
	 * Action code from the start intent: 0 first load, 1 arrow switch, 2 refresh, 3 list row, 4
	 * empty panel; it keeps its previous value when the intent is null.
	 */
	private int clickType=0;
	/**
	 * For clickType 1 this is the arrow (0 left, 1 right); for clickType 3 it is the row index in
	 * the current mode's list.
	 */
	private int position=0;
	/**
	 * Lets repeated onStartCommand calls register the receiver only once; onDestroy unregisters
	 * it.
	 */
	private boolean receiverRegistered=false;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null){
			clickType=intent.getIntExtra("clickType", 0);
			position=intent.getIntExtra("position", 0);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(SokuWidget.updateAction);
		filter.addAction(SokuWidget.switchAction);
		filter.addAction("com.renvomex.service.download.ACTION_DOWNLOAD_FINISH");
		filter.addAction(SokuWidget.downloadAction);
		filter.addAction(SokuWidget.playAction);
		filter.addAction(SokuWidget.clickAction);
		
		// The filter is rebuilt on every call but only used on the first one.
		if(!receiverRegistered){
			registerReceiver(updateReceiver, filter);
			receiverRegistered=true;
		}
		
		DebugLog.log("SokuWidget", "SokuUpdateListService   onStartCommand clickType="+clickType+"  position="+position
				+"  curruntType=="+WidgetDataCache.getInstance().getCurruntType());
		// First load: if any download has finished, switchVideos(1) always ends in type 1, as
		// traced in switchVideos. Otherwise type 0 is forced, the (empty) download list is cached,
		// and the clip request starts.
		if(clickType==0){
			if(DownloadManager.getDownloadedData().size()>0){
				switchVideos(1);
			}else{
				WidgetDataCache.getInstance().setCurruntType(0);
				loadDownloads();
				requestTenSeconds();
			}
		}else if(clickType==1){
			switchVideos(position);
		}else if(clickType==2){
			requestTenSeconds();
		}else if(clickType==3){
			openItem(position);
		}else if(clickType==4){
			handleClickAction();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
	    /**
	     * 停止前台服务--参数：表示是否移除之前的通知
	     */
	    stopForeground(true);
		DebugLog.log("SokuWidget", "SokuUpdateListService   onDestroy");
		super.onDestroy();
		// The field is never null; the catch also covers a destroy before any onStartCommand, when
		// the receiver was never registered.
		if (updateReceiver != null) {
			   try {
			    unregisterReceiver(updateReceiver);
			   } catch (IllegalArgumentException e) {
			    // 多次重复注销BroadcastReceiver 报错
			   }
			  }
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.log("SokuWidget", "SokuUpdateListService   onCreate"+WidgetDataCache.getInstance().getTenSecondsDatas());
		remoteViews = new RemoteViews(getPackageName(), R.layout.widget_listview);
		Intent searchIntent=new Intent(this, HomeActivity.class);
		searchIntent.putExtra("go", true);
		searchIntent.putExtra("search", true);
		// Search opens HomeActivity with a random request code from 0 to 99.
		PendingIntent pendingIntent= PendingIntent.getActivity(this, new Random().nextInt(100), searchIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.rl_search, pendingIntent);
		remoteViews.setOnClickPendingIntent(R.id.iv_left, createItemClickIntent(0));
		remoteViews.setOnClickPendingIntent(R.id.iv_right, createItemClickIntent(1));
		
		Intent refreshIntent=new Intent(this, SokuWidgetService.class);
		refreshIntent.putExtra("clickType", 2);
		// Every service intent here targets SokuWidgetService and differs only in extras, which
		// PendingIntent matching ignores. The distinct request codes (0 and 1 for the arrows, 2, 3
		// and 4) keep them from replacing each other.
		PendingIntent refreshPendingIntent= PendingIntent.getService(this, 2, refreshIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.iv_refresh, refreshPendingIntent);
		
		Intent clickIntent=new Intent(this, SokuWidgetService.class);
		clickIntent.putExtra("clickType", 4);
		PendingIntent clickPendingIntent= PendingIntent.getService(this, 4, clickIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.rl_empty, clickPendingIntent);
		
		
		// 给listview设置适配器，布局文件xml中的定义  
		Intent serviceIntent= new Intent(getApplicationContext(), WidgetSetService.class);  
		remoteViews.setRemoteAdapter(R.id.listView, serviceIntent);
		

		// 设置了点击事件会调用自带的接口  
		Intent lIntent = new Intent(this,
				SokuWidgetService.class);
		lIntent.putExtra("clickType", 3);
		// FLAG_UPDATE_CURRENT keeps an existing PendingIntent for code 3 and replaces its extras
		// instead of cancelling it.
		PendingIntent pendingLIntent = PendingIntent.getService(
				getApplicationContext(), 3, lIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置pendingIntent 模板  
		remoteViews.setPendingIntentTemplate(R.id.listView,
				pendingLIntent);  
		
		ServiceUtils.init(getApplicationContext());
	}

	private PendingIntent createItemClickIntent(int position){
	    Intent intent = new Intent(this, SokuWidgetService.class);
	    intent.putExtra("position", position);
	    intent.putExtra("clickType", 1);
	    // The arrow index doubles as the request code, so the two arrows get separate
	    // PendingIntents.
	    PendingIntent refreshPendingIntent= PendingIntent.getService(SokuUpdateListService.this, position, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	    return refreshPendingIntent;
	}
	
	@SuppressLint("NewApi")
	private void refreshViews(){
		// Clears the loading tip left by requestTenSeconds, then sets the title, refresh button
		// and arrow images for the current mode. When that mode's list is null or empty it shows
		// the empty panel; the panel's label matches what handleClickAction does in that mode
		// (retry in type 0, search in type 1).
		remoteViews.setViewVisibility(R.id.tv_tips, View.GONE);
		if(WidgetDataCache.getInstance().getCurruntType()==0){
			remoteViews.setTextViewText(R.id.tv_title, "十秒高潮");
			remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
			remoteViews.setImageViewResource(R.id.iv_left, R.drawable.chajian_fanye1_1);
			remoteViews.setImageViewResource(R.id.iv_right, R.drawable.chajian_fanye2_2);
			if(WidgetDataCache.getInstance().getTenSecondsDatas()!=null && WidgetDataCache.getInstance().getTenSecondsDatas().size()>0){
				remoteViews.setViewVisibility(R.id.rl_empty, View.GONE);
			}else{
				remoteViews.setViewVisibility(R.id.rl_empty, View.VISIBLE);
				remoteViews.setTextViewText(R.id.tv_empty_tips, "视频加载失败，请检查网络设置");
				remoteViews.setTextViewText(R.id.tv_control, "刷新");
			}
		}else{
			remoteViews.setTextViewText(R.id.tv_title, "我的缓存");
			remoteViews.setViewVisibility(R.id.iv_refresh, View.GONE);
			remoteViews.setImageViewResource(R.id.iv_left, R.drawable.chajian_fanye1_2);
			remoteViews.setImageViewResource(R.id.iv_right, R.drawable.chajian_fanye2_1);
			if(WidgetDataCache.getInstance().getDatas()!=null && WidgetDataCache.getInstance().getDatas().size()>0){
				remoteViews.setViewVisibility(R.id.rl_empty, View.GONE);
			}else{
				remoteViews.setViewVisibility(R.id.rl_empty, View.VISIBLE);
				remoteViews.setTextViewText(R.id.tv_empty_tips, "没有缓存任何剧集，快来添加离线视频吧");
				remoteViews.setTextViewText(R.id.tv_control, "去找片儿");
			}
		}
		// The list is shown again here because requestTenSeconds hides it while loading.
		remoteViews.setViewVisibility(R.id.listView, View.VISIBLE);  
		ComponentName componentName = new ComponentName(this, SokuWidget.class);  
		// Updating by ComponentName reaches every placed instance; the notify call then makes the
		// list adapter reload its rows from the cache.
		AppWidgetManager.getInstance(this).updateAppWidget(componentName, remoteViews);
		int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, SokuWidget.class));
		AppWidgetManager.getInstance(this).notifyAppWidgetViewDataChanged(ids, R.id.listView);
	}
	
	/**
	 * The arrow picks the target mode: 0 means type 0, 1 means type 1. Example: right arrow while
	 * in type 0 calls switchMode(true) and flips to type 1. Right arrow while already in type 1
	 * calls switchMode(false), so the mode stays and only data is checked or reloaded.
	 */
	private void switchVideos(int position){
		DebugLog.log("SokuWidget", "switchVideos   position=="+position);
		if(position==0){
			if (WidgetDataCache.getInstance().getCurruntType()==1) {
				switchMode(true);
			} else {
				switchMode(false);
			}
		}else{
			if (WidgetDataCache.getInstance().getCurruntType()==0) {
				switchMode(true);
			} else {
				switchMode(false);
			}
		}
	}
	
	/**
	 * The branch is chosen by the mode before any flip; post flips it. In both branches the list
	 * checked is the one belonging to the other mode, and it is loaded only when null or empty;
	 * otherwise the views are just redrawn.
	 */
	private void switchMode(boolean post){
		if(WidgetDataCache.getInstance().getCurruntType()==0){
			if(post){
				WidgetDataCache.getInstance().setCurruntType(1);
			}
			if(WidgetDataCache.getInstance().getDatas()!=null && WidgetDataCache.getInstance().getDatas().size()>0){
				refreshViews();
			}else{
				loadDownloads();
			}
		}else{
			if(post){
				WidgetDataCache.getInstance().setCurruntType(0);
			}
			if(WidgetDataCache.getInstance().getTenSecondsDatas()!=null && WidgetDataCache.getInstance().getTenSecondsDatas().size()>0){
				refreshViews();
			}else{
				requestTenSeconds();
			}
		}
	}
	
	/**
	 * The index is checked against the current mode's list; an index at or past its size does
	 * nothing.
	 */
	private void openItem(int position){
		if(WidgetDataCache.getInstance().getCurruntType()==0){
			if(WidgetDataCache.getInstance().getTenSecondsDatas()!=null && 
					WidgetDataCache.getInstance().getTenSecondsDatas().size()>position){
				TenSecondsEntity entity = WidgetDataCache.getInstance().getTenSecondsDatas().get(position);
				Intent openIntent = new Intent(getApplicationContext(), HomeActivity.class);
				openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				openIntent.putExtra("go10Seconds", true);
				openIntent.putExtra("go", true);
				openIntent.putExtra("tenseconds", true);
				openIntent.putExtra("entity", entity);
				this.startActivity(openIntent);
			}
		}else{
			if(WidgetDataCache.getInstance().getDatas()!=null && WidgetDataCache.getInstance().getDatas().size()>position){
				DownloadInfo info = WidgetDataCache.getInstance().getDatas().get(position);
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				intent.putExtra("video_group_type", info.cateId);
				intent.putExtra("video_group_id", info.videoGroupId);
				intent.putExtra("video_group_name", info.videoGroupName);
				intent.putExtra("video_id", info.videoid);
				// Only downloads whose cateId equals 无类型 get a VideoMode with id, title, logo and
				// duration attached.
				if(VideoType.VideoTypeMode.无类型.getValue() == info.cateId){
					VideoMode videoMode = new VideoMode();
					videoMode.setEncodeVid(info.videoid);
					videoMode.setTitle(info.title);
					videoMode.setLogo(info.imgUrl);
					videoMode.setSeconds(String.valueOf(info.seconds));
					intent.putExtra("videomode", videoMode);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("go", true);
				intent.putExtra("downloaded", true);
				this.startActivity(intent);
			}
		}
	}

	/**
	 * Same action as the empty panel's label: type 0 retries the clip request, and type 1 opens
	 * search.
	 */
	private void handleClickAction() {
		if(WidgetDataCache.getInstance().getCurruntType()==0){
			requestTenSeconds();
		}else{
			Intent intent = new Intent(this,
					HomeActivity.class);
			intent.putExtra("go", true);
			intent.putExtra("search", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	/**
	 * Only type 0 shows the loading state; in type 1 the request just refreshes the cached clips
	 * in the background.
	 */
	private void requestTenSeconds(){
		if(WidgetDataCache.getInstance().getCurruntType()==0){
			remoteViews.setViewVisibility(R.id.listView, View.GONE);
			remoteViews.setViewVisibility(R.id.rl_empty, View.GONE);
			remoteViews.setViewVisibility(R.id.tv_tips, View.VISIBLE);
			ComponentName componentName = new ComponentName(this, SokuWidget.class);  
			AppWidgetManager.getInstance(this).updateAppWidget(componentName, remoteViews);  
		}
		// Both listeners end in refreshViews, so the loading state set above is cleared whether
		// the request succeeds or fails.
		d request = new
				d(SokuApi.shortVideoUrl(1, 0), tenSecondsListener, errorListener, (byte) 0);
		RequestManager.getInstance().addRequest(request);
	}
	
	/**
	 * Rebuilds the download list from scratch from the manager's map on each call, so it also
	 * drops entries that were deleted.
	 */
	private void loadDownloads(){
		Iterator<Map.Entry<String, DownloadInfo>> iterator = DownloadManager.getDownloadedData().entrySet().iterator();
		ArrayList<DownloadInfo> datas=new ArrayList<>();
		while (iterator.hasNext()) {
			DownloadInfo info = iterator.next().getValue();
			datas.add(info);
		}
		// These sort settings are static on DownloadInfo, so they must be set before the sort and
		// stay in effect for later DownloadInfo comparisons.
		DownloadInfo.compareBySeq=false;
		DownloadInfo.sortMode=DownloadInfo.DownloadInfoSort.缓存完成时间倒序;
		WidgetDataCache.getInstance().setDatas(datas);
		Collections.sort(WidgetDataCache.getInstance().getDatas());
		refreshViews();
	}

	/**
	 * Accepts only code 1 with a non-empty data.datas array. It saves the raw response under
	 * widgetTenCache and keeps only entities with mDataType 1. Example: 5 parsed entities, 3 of
	 * them type 1, gives a 3-row list; if none qualify the list becomes empty and the empty panel
	 * shows. Any other response leaves the previous list in place.
	 */
	private Listener<JSONObject> tenSecondsListener = new Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			if (response != null && response.containsKey("code")
					&& response.containsKey("data")
					&& response.getIntValue("code") == 1) {
				JSONArray datas = response.getJSONObject("data").getJSONArray(
						"datas");
				if (datas != null && datas.size() > 0) {
					SokuApp.saveString("widgetTenCache", response.toString());
					List<TenSecondsEntity> resultDatas = TenSecondsEntity
							.parse(response, false);
					// 32 is only the starting capacity; the list grows as needed.
					ArrayList<TenSecondsEntity> widgetDatas = new ArrayList<>(32);
					for (int i = 0; i < resultDatas.size(); i++) {
						TenSecondsEntity entity = resultDatas.get(i);
						if (entity.mDataType == 1) {
							widgetDatas.add(entity);
						}
					}
					WidgetDataCache.getInstance().setTenSecondsDatas(widgetDatas);
					
				}
			}
			refreshViews();
		}
	};
	/**
	 * On failure the cached clip list is kept and simply redrawn.
	 */
	private ErrorListener errorListener = new ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			
			refreshViews();
		}
	};
	
	/**
	 * Routes broadcasts to the same handlers that the start intents use; the two download actions
	 * both rebuild the download list.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SokuWidget.updateAction)) {
				DebugLog.log("SokuWidget", "UPDATE_WIDGET_SOKU_ACTION="+SokuUpdateListService.this);
				requestTenSeconds();
			} else if (action
					.equals("com.renvomex.service.download.ACTION_DOWNLOAD_FINISH") || action
					.equals(SokuWidget.downloadAction)) {
				DebugLog.log("SokuWidget", "UPDATE_WIDGET_DWONLOAD_ACTION="+SokuUpdateListService.this);
				loadDownloads();
			} else if(action
					.equals(SokuWidget.switchAction)){
				DebugLog.log("SokuWidget", "UPDATE_WIDGET_SWITCH_ACTION   position=="+intent.getIntExtra("position", 0));
				// A missing position extra defaults to 0, the left arrow, which targets type 0.
				switchVideos(intent.getIntExtra("position", 0));
			} else if(action
					.equals(SokuWidget.playAction)){
				DebugLog.log("SokuWidget", "UPDATE_WIDGET_PLAY_ACTION   position=="+intent.getIntExtra("position", 0)+"==="+SokuUpdateListService.this);
				openItem(intent.getIntExtra("position", 0));
			}else if(action
					.equals(SokuWidget.clickAction)){
				DebugLog.log("SokuWidget", "UPDATE_WIDGET_CLICK_ACTION="+SokuUpdateListService.this);
				handleClickAction();
			}
		}
	};
	
}
