/*
 * Supplies the rows of a widget collection view from the shared WidgetDataCache singleton.
 * onGetViewFactory creates a ListViewFactory. Its onDataSetChanged walks whichever list the
 * cache's data type selects and fills the cache's bitmap map, downloading over HTTP any image URL
 * that has no entry yet. getCount and getViewAt then read the same lists and bitmaps. Each row
 * attaches its position as a fill-in extra for the collection's click template.
 */
package com.renvomex.videostore.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.renvomex.videostore.R;
import com.renvomex.videostore.entity.TenSecondsEntity;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.utils.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("NewApi")
public class WidgetSetService extends RemoteViewsService {
	/**
	 * Reassigned on every getViewAt call, so it only ever holds the most recently built row.
	 */
	RemoteViews remoteViews;

	@SuppressLint("NewApi")
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ListViewFactory(this.getApplicationContext());
	}

	public final class ListViewFactory implements
			RemoteViewsService.RemoteViewsFactory {

		private Context context;

		public ListViewFactory(Context context) {
			this.context = context;
			// Looper.prepare throws if the thread already has a Looper, hence the check before
			// calling it.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
		}

		@Override
		public final void onCreate() {
		}
		
		@Override
		public final void onDataSetChanged() {
			
			if(WidgetDataCache.getInstance().getDataType() == 0){
				for (TenSecondsEntity temp : WidgetDataCache.getInstance().getTenSeconds()) {
					Bitmap bmp = null;
					String imgUrl = temp.imageUrl;
					URL url;
					try {
						// A cached bitmap is reused, so only URLs without an entry cause a
						// request. A failed fetch leaves the URL uncached, so it is requested
						// again on the next refresh.
						if(null!=WidgetDataCache.getInstance().getBitmap(imgUrl)){
							bmp = WidgetDataCache.getInstance().getBitmap(imgUrl);
						}else{
							url = new URL(imgUrl);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							try {
							conn.setConnectTimeout(5000);// 设置超时时间
							conn.setDoInput(true);// 设置获取图片
							conn.setUseCaches(false);// 不使用缓存
							conn.connect();
							// Only a 200 response is decoded and other codes leave bmp null.
							// decodeStream also returns null for data it cannot decode.
							if (conn.getResponseCode() == 200) {
								InputStream is = conn.getInputStream();// 获得图片的数据流
								try {
									bmp = BitmapFactory.decodeStream(is);// 读取图像数据
								} finally {
									is.close();
								}
							}
							} finally {
							conn.disconnect();
							}
						}
						
						// Only successful decodes are stored, which lets getViewAt's null check
						// fall back to a placeholder.
						if (bmp != null) {
							WidgetDataCache.getInstance().putBitmap(imgUrl, bmp);
						}

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}else{
				// Same fetch-and-cache loop for downloads, reading DownloadInfo.imgUrl instead of
				// imageUrl.
				for (DownloadInfo temp : WidgetDataCache.getInstance().getDownloads()) {
					Bitmap bmp = null;
					String imgUrl = temp.imgUrl;
					URL url;
					try {
						if(null!=WidgetDataCache.getInstance().getBitmap(imgUrl)){
							bmp = WidgetDataCache.getInstance().getBitmap(imgUrl);
						}else{
							url = new URL(imgUrl);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							try {
							conn.setConnectTimeout(5000);// 设置超时时间
							conn.setDoInput(true);// 设置获取图片
							conn.setUseCaches(false);// 不使用缓存
							conn.connect();
							if (conn.getResponseCode() == 200) {
								InputStream is = conn.getInputStream();// 获得图片的数据流
								try {
									bmp = BitmapFactory.decodeStream(is);// 读取图像数据
								} finally {
									is.close();
								}
							}
							} finally {
							conn.disconnect();
							}
						}

						if (bmp != null) {
							WidgetDataCache.getInstance().putBitmap(imgUrl, bmp);
						}

					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

		@Override
		public final void onDestroy() {
			DebugLog.log("SokuWidget", "WidgetSetService  onDestroy====");
		}

		@Override
		public final int getCount() {
			// getViewAt compares each position against this same count before it indexes a list.
			return WidgetDataCache.getInstance().getCount();
		}

		@Override
		public final RemoteViews getViewAt(int position) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_item_listview);
			
			if (WidgetDataCache.getInstance().getCount() <= 0 || position >= WidgetDataCache.getInstance().getCount()) {
				return null;
			}
			// Data type 0 shows a view count formatted by VideoUtils.formatCount with an icon.
			// Other types show downloads with a fixed label and the icon cleared.
			if(WidgetDataCache.getInstance().getDataType() == 0){
				remoteViews.setTextViewText(R.id.tv_title1, WidgetDataCache.getInstance().getTenSeconds().get(position).title);
				remoteViews.setTextViewCompoundDrawables(R.id.tv_count1, R.drawable.bianji_guankan, 0, 0, 0);
				remoteViews.setTextViewText(R.id.tv_count1, VideoUtils.formatCount(WidgetDataCache.getInstance().getTenSeconds().get(position).playvv)+"人看过");
				// With an empty URL the image view keeps its layout default. Otherwise the cached
				// bitmap is used, or, when nothing is cached, the resource VideoUtils.bgColorFor
				// picks for this position. The download branch works the same way.
				if(!TextUtils.isEmpty(WidgetDataCache.getInstance().getTenSeconds().get(position).imageUrl)){
					if(null!=WidgetDataCache.getInstance().getBitmap(WidgetDataCache.getInstance().getTenSeconds().get(position).imageUrl)){
						remoteViews.setImageViewBitmap(R.id.iv_item_img1, WidgetDataCache.getInstance().getBitmap(WidgetDataCache.getInstance().getTenSeconds().get(position).imageUrl));
					}else{
						remoteViews.setImageViewBitmap(R.id.iv_item_img1, BitmapFactory.decodeResource(getResources(), VideoUtils.bgColorFor(position)));
					}
				}
			}else{
				remoteViews.setTextViewText(R.id.tv_title1, WidgetDataCache.getInstance().getDownloads().get(position).title);
				remoteViews.setTextViewText(R.id.tv_count1, "已缓存");
				remoteViews.setTextViewCompoundDrawables(R.id.tv_count1, 0, 0, 0, 0);
				if(!TextUtils.isEmpty(WidgetDataCache.getInstance().getDownloads().get(position).imgUrl)){
					if(null!=WidgetDataCache.getInstance().getBitmap(WidgetDataCache.getInstance().getDownloads().get(position).imgUrl)){
						remoteViews.setImageViewBitmap(R.id.iv_item_img1, WidgetDataCache.getInstance().getBitmap(WidgetDataCache.getInstance().getDownloads().get(position).imgUrl));
					}else{
						remoteViews.setImageViewBitmap(R.id.iv_item_img1, BitmapFactory.decodeResource(getResources(), VideoUtils.bgColorFor(position)));
					}
				}
			}
			// This extra is merged into the click template set on the collection view, so the
			// click handler receives this row's position.
			Bundle extras = new Bundle();
			extras.putInt("position", position);
			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);

			remoteViews.setOnClickFillInIntent(R.id.rl_video, fillInIntent);
			return remoteViews;
		}
		
		@Override
		public final RemoteViews getLoadingView() {
			// Returning null lets the widget host show its default loading view.
			return null;
		}
		
		@Override
		public final int getViewTypeCount() {
			return 1;
		}
		
		@Override
		public final long getItemId(int position) {
			// Each row's id is simply its position index.
			return position;
		}
		
		@Override
		public final boolean hasStableIds() {
			return true;
		}
	}
}
