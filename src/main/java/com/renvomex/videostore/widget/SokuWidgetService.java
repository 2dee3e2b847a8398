/*
 * Routes widget click intents, each carrying a clickType and a position. DeviceUtil's TextureView
 * check picks the target, SokuUpdateListService or SokuUpdateService. If that service is not
 * running, it is started with the click as extras. Otherwise the click becomes a SokuWidget action
 * broadcast or, for type 3, a HomeActivity launch. showItemDetail reads the tapped item from the
 * shared WidgetDataCache singleton.
 */
package com.renvomex.videostore.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvomex.videostore.entity.TenSecondsEntity;
import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.home.HomeActivity;
import com.renvomex.videostore.search.VideoMode;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.utils.DebugLog;
import com.youku.player.util.DeviceUtil;

/**
 * Handles widget clicks: starts the update service if it is not running,
 * otherwise forwards the click to it as a broadcast.
 */
public class SokuWidgetService extends Service {

	/**
	 * Returning null means clients cannot bind, so all work arrives through onStartCommand.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(null != intent){
			// Missing extras default to 0, which matches no branch below, so such an intent can
			// only start a stopped service.
			int clickType = intent.getIntExtra("clickType", 0);
			int position = intent.getIntExtra("position", 0);
			
			if(DeviceUtil.isAndroidSupportTextureView()){
				// The running check matches this class-name string, so it must stay in step with
				// SokuUpdateListService's real name.
				if(!ServiceUtils.isServiceRunning(SokuWidgetService.this, "com.renvomex.videostore.widget.SokuUpdateListService")){
					DebugLog.log("SokuWidget", "SokuUpdateListService  startService");
					Intent i = new Intent(this, SokuUpdateListService.class);
					i.putExtra("clickType", clickType);
					i.putExtra("position", position);
					startService(i);
				}else{
					// Types 1, 2 and 4 become broadcasts and type 3 opens the item directly. Types
					// 5 and 6 are handled only on the non-TextureView path.
					if (clickType == 1) {
						Intent i = new Intent(SokuWidget.switchAction);
						i.putExtra("position", position);
						sendBroadcast(i);
					}else if (clickType == 2) {
						Intent i = new Intent(SokuWidget.updateAction);
						sendBroadcast(i);
					}else if (clickType == 3) {
						showItemDetail(position);
					}else if (clickType == 4) {
						Intent i = new Intent(SokuWidget.clickAction);
						sendBroadcast(i);
					}
				}
			}else{
						if (!ServiceUtils.isServiceRunning(SokuWidgetService.this, "com.renvomex.videostore.widget.SokuUpdateService")) {
							Intent i = new Intent(this, SokuUpdateService.class);
							i.putExtra("clickType", clickType);
							i.putExtra("position", position);
							startService(i);
						}else{
							if (clickType == 1) {
								Intent i = new Intent(SokuWidget.switchAction);
								i.putExtra("position", position);
								sendBroadcast(i);
							}else if (clickType == 2) {
								Intent i = new Intent(SokuWidget.updateAction);
								sendBroadcast(i);
							}else if (clickType == 3) {
								showItemDetail(position);
							}else if (clickType == 4) {
								Intent i = new Intent(SokuWidget.clickAction);
								sendBroadcast(i);
							}else if (clickType == 5) {
								Intent i = new Intent(SokuWidget.pageAction);
								i.putExtra("position", position);
								sendBroadcast(i);
							}else if (clickType == 6) {
								Intent i = new Intent(SokuWidget.playAction);
								i.putExtra("position", position);
								sendBroadcast(i);
							}
						}
			}
			
		}
		
		// The base implementation returns a sticky mode, so a restart may deliver the null intent
		// that the check above skips.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Data type 0 selects the ten-seconds list and any other value selects the downloads. A null
	 * list, or a position not below the list's size, opens nothing; for example, position 3 with 3
	 * downloads is ignored.
	 */
	private void showItemDetail(int position){
		if(WidgetDataCache.getInstance().getDataType() == 0){
			if(null != WidgetDataCache.getInstance().getTenSeconds() && WidgetDataCache.getInstance().getTenSeconds().size()>position){
				TenSecondsEntity mode = WidgetDataCache.getInstance().getTenSeconds().get(position);
				Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
				// NEW_TASK is needed because the activity is started from a Service rather than
				// from an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("go10Seconds", true);
				intent.putExtra("go", true);
				intent.putExtra("tenseconds", true);
				intent.putExtra("entity", mode);
				startActivity(intent);
			}
		}else{
			if(null != WidgetDataCache.getInstance().getDownloads() && WidgetDataCache.getInstance().getDownloads().size()>position){
				DownloadInfo mode = WidgetDataCache.getInstance().getDownloads().get(position);
				Intent intent = new Intent(getApplicationContext(),HomeActivity.class);
				intent.putExtra("video_group_type", mode.cateId);
				intent.putExtra("video_group_id", mode.videoGroupId);
				intent.putExtra("video_group_name", mode.videoGroupName);
				intent.putExtra("video_id", mode.videoid);
				// Only downloads whose cateId equals 无类型's value also get a VideoMode, built from
				// the download's id, title, image and seconds.
				if(VideoType.VideoTypeMode.无类型.getValue() == mode.cateId){
					VideoMode videoMode = new VideoMode();
					videoMode.setEncodeVid(mode.videoid);
					videoMode.setTitle(mode.title);
					videoMode.setLogo(mode.imgUrl);
					videoMode.setSeconds(String.valueOf(mode.seconds));
					intent.putExtra("videomode", videoMode);
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("go", true);
				intent.putExtra("downloaded", true);
				startActivity(intent);
			}
			
		}
	}

}
