/*
 * Handles the ad endpoint's JSON reply and acts only when code is 1 and data is present. It then
 * downloads the new image on a background thread, deletes the stored image, or downloads it again
 * when the marker is missing. The splashADID it saves is what AdFetcher sends with the next
 * request.
 */
package com.renvomex.videostore.utils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response.Listener;
import com.renvomex.videostore.SokuApp;

/**
 * update 字段：1 更新广告图片；2 删除广告；其他值 不更新，仅在之前未下载成功时补充下载
 */
final class AdResponseListener implements Listener<JSONObject> {

	final AdFetcher owner;

	AdResponseListener(AdFetcher fetcher) {
		this.owner = fetcher;
	}

	@Override
	public final void onResponse(JSONObject response) {
		
		DebugLog.logError("AdFetch", "~ ~ ~ reqSuccess");

		if (response != null && response.containsKey("code") && response.containsKey("data")) {
			int statCode = response.getIntValue("code");
			if (statCode == 1) {
				JSONObject data = response.getJSONObject("data");
				if (data != null) {
					// A missing update value reads as 0 in fastjson, which leads to the branch
					// that refills a missing image.
					final int updateStatus = data.getIntValue("update");
					final int splashADID = data.getIntValue("id");
					final String imageUri = data.getString("adImage");
					DebugLog.logError("AdFetch", "~ ~ ~ updateStatus : " + updateStatus + ", splashADID : " + splashADID + ", imageUri : " + imageUri);
					
					// The new id is saved as soon as the thread starts, before the download ends;
					// if the download fails no marker exists, and a later reply with another
					// update value downloads it again.
					if (updateStatus == 1) {
						DebugLog.logError("AdFetch", "~ 创建新广告 ~ [" + splashADID + "] " + imageUri);
						new Thread() {
							@Override
							public void run() {
								AdImageHelper.saveAdImage(imageUri);
							}
						}.start();
						// 记录当前的ID
						SokuApp.saveInt("splashADID", splashADID);
					} else if (updateStatus == 2) {
						DebugLog.logError("AdFetch", "~ 删除广告 ~ ");
						// Resetting the id to 0 makes the next fetch report that no ad is stored.
						AdImageHelper.deleteAdImages();
						// 重置 ID
						SokuApp.saveInt("splashADID", 0);
					} else {
						DebugLog.logError("AdFetch", "~ 0 不处理 ~ ");
						
						// 如果之前更新时候没有下载成功，补充之
						if (!AdImageHelper.hasAdImage()) {
							
							DebugLog.logError("AdFetch", "~ 之前没有下载成功，补充之 ~ ");
							
							new Thread() {
								@Override
								public void run() {
									AdImageHelper.saveAdImage(imageUri);
								}
							}.start();
						}
					}
				}
			}
		}
		
		// This runs after every response, including the handled ones.
		DebugLog.logError("AdFetch", "~  其他情况不处理 ~ ");
	}
}
