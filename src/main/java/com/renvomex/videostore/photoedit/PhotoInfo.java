/*
 * Holds the metadata of one GIF or MP4 clip, carries it between components through a Parcel,
 * orders lists of clips with compareTo, and builds the upload status notifications.
 * notifyUploadSuccess, notifyUploadError and getNotifactionProgress all go through
 * createNotifaction, which keeps one Notification per instance and swaps in a fresh RemoteViews on
 * each call, so the three share that notification and the mUploadProgress high-water mark. Their
 * PendingIntents use hashCode() as request code, and hashCode() hashes fileName, so fileName must
 * be set before any of them run.
 */
package com.renvomex.videostore.photoedit;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.baseproject.image.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.service.push.NotificationReceiver;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.SokuApi;

public class PhotoInfo implements Parcelable, Cloneable, Comparable<PhotoInfo> {
	public static final int PHOTOINFO_LOCAL = 0;
	public static final int PHOTOINFO_NET = 1;

	public static final String VIDEO_SHOW_IMAGE = "showImage.jpg";
	public static final String VIDEO_NAME = "video.mp4";

	/**
	 * 图片和视频区分字段，1为gif
	 */
	private int photoType;

	/**
	 * Not written to the Parcel, so a copy rebuilt from one has null here; the same holds for
	 * isShow, videoUrl, praise, playvv, mGifUrl, mVideoCovers and mCoverRate.
	 */
	public String zipUrl;

	private long videoGroupId;

	private int videoGroupType;

	/**
	 * 视频Id
	 */
	private String videoId;

	/**
	 * 视频名称
	 */
	private String videoName;

	private String videoEpisodeCollected;

	/**
	 * 创建时间
	 */
	private long time;

	private int limit;

	private String fileName;

	/**
	 * GIF描述信息
	 */
	private String editContent;

	/**
	 * 拍摄帧数
	 */
	private int gifPhotoCount;

	/**
	 * 开始时间
	 */
	private long startTime;

	/**
	 * 结束时间
	 */
	private long endTime;

	private long publishTime;

	private int quality;

	/**
	 * gif URL 地址
	 */
	private String serverUrl;
	public int isShow;

	private int isUpload;

	private int isEdit;

	private int isShare;

	/**
	 * 动画时长
	 */
	private int gifAnimationTime;

	private String gifShowImage;

	/**
	 * 视频地址
	 */
	public String videoUrl;

	/**
	 * 赞
	 */
	public int praise;

	public int playvv;

	/**
	 * 短视频的宽
	 */
	public int width;

	/**
	 * 短视频的高
	 */
	public int height;

	/**
	 * 总大小
	 */
	public long mTotalSize;

	/** gif发布后的Url */
	public String mGifUrl;

	/** 封面帧, comma-separated, and the frame time in ms the cover plays at */
	public String mVideoCovers;
	public long mCoverRate;

	/**
	 * Cached hash, where 0 means not yet computed; it is parcelled, so a rebuilt copy keeps the
	 * cached value even if fileName is changed afterwards.
	 */
	private int mHashCode = 0;

	/**
	 * Sort keys for compareTo: 创建时间 compares time and 发布时间 compares publishTime; getValue returns
	 * the number given in each constant.
	 */
	public enum TheSort {

		创建时间(1), 发布时间(2);

		private int value = 0;

		TheSort(int value) {
			this.value = value;
		}

		public final int getValue() {
			return this.value;
		}
	}

	/**
	 * Lets Parcel rebuild instances through the Parcel constructor below.
	 */
	public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {

		@Override
		public PhotoInfo createFromParcel(Parcel source) {
			return new PhotoInfo(source);
		}

		@Override
		public PhotoInfo[] newArray(int size) {
			return new PhotoInfo[size];
		}
	};

	public PhotoInfo() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in one
	 * method without the other shifts every later read.
	 */
	public PhotoInfo(Parcel source) {
		this();
		photoType = source.readInt();
		videoGroupId = source.readLong();
		videoGroupType = source.readInt();
		videoId = source.readString();
		videoName = source.readString();
		videoEpisodeCollected = source.readString();
		time = source.readLong();
		limit = source.readInt();
		fileName = source.readString();
		editContent = source.readString();
		gifPhotoCount = source.readInt();
		startTime = source.readLong();
		endTime = source.readLong();
		publishTime = source.readLong();
		quality = source.readInt();
		serverUrl = source.readString();
		isUpload = source.readInt();
		isEdit = source.readInt();
		isShare = source.readInt();
		gifAnimationTime = source.readInt();
		gifShowImage = source.readString();
		mTotalSize = source.readLong();
		width = source.readInt();
		height = source.readInt();
		mIsRecommend = source.readInt();
		mRecommendTime = source.readLong();
		mHashCode = source.readInt();
		mImageTitle = source.readString();
		mUserTitle = source.readString();
		lookCount = source.readLong();
		zanCount = source.readLong();
		mPlatform = source.readInt();
		mAnonymous = source.readInt();
		mAddSource = source.readInt();
		mUID = source.readString();
		mNickname = source.readString();
		mAvatar = source.readString();
		mIntroduction = source.readString();
		mTagInfo = source.readString();
		mTagInfoId = source.readInt();
		mTagInfoName = source.readString();
		mDeviceId = source.readString();
		photoInfoSource = source.readInt();
		// The boolean travels as a single byte, 1 for true.
		mHasOriginalVideo = source.readByte() == 1 ? true : false;
		mWaterGifUrl = source.readString();
		mWaterMpsUrl = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The upload listener, cached notification, mUploadProgress and mNeedNotifyError are not
	 * written, so a rebuilt copy starts with their field defaults.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(photoType);
		dest.writeLong(videoGroupId);
		dest.writeInt(videoGroupType);
		dest.writeString(videoId);
		dest.writeString(videoName);
		dest.writeString(videoEpisodeCollected);
		dest.writeLong(time);
		dest.writeInt(limit);
		dest.writeString(fileName);
		dest.writeString(editContent);
		dest.writeInt(gifPhotoCount);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeLong(publishTime);
		dest.writeInt(quality);
		dest.writeString(serverUrl);
		dest.writeInt(isUpload);
		dest.writeInt(isEdit);
		dest.writeInt(isShare);
		dest.writeInt(gifAnimationTime);
		dest.writeString(gifShowImage);
		dest.writeLong(mTotalSize);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(mIsRecommend);
		dest.writeLong(mRecommendTime);
		dest.writeInt(mHashCode);
		dest.writeString(mImageTitle);
		dest.writeString(mUserTitle);
		dest.writeLong(lookCount);
		dest.writeLong(zanCount);
		dest.writeInt(mPlatform);
		dest.writeInt(mAnonymous);
		dest.writeInt(mAddSource);
		dest.writeString(mUID);
		dest.writeString(mNickname);
		dest.writeString(mAvatar);
		dest.writeString(mIntroduction);
		dest.writeString(mTagInfo);
		dest.writeInt(mTagInfoId);
		dest.writeString(mTagInfoName);
		dest.writeString(mDeviceId);
		dest.writeInt(photoInfoSource);
		dest.writeByte((byte) (mHasOriginalVideo ? 1 : 0));
		dest.writeString(mWaterGifUrl);
		dest.writeString(mWaterMpsUrl);
	}

	public int getPhotoType() {
		return photoType;
	}

	public void setPhotoType(int photoType) {
		this.photoType = photoType;
	}

	public long getVideoGroupId() {
		return videoGroupId;
	}

	public void setVideoGroupId(long videoGroupId) {
		this.videoGroupId = videoGroupId;
	}

	public int getVideoGroupType() {
		return videoGroupType;
	}

	public void setVideoGroupType(int videoGroupType) {
		this.videoGroupType = videoGroupType;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoEpisodeCollected() {
		return videoEpisodeCollected;
	}

	public void setVideoEpisodeCollected(String videoEpisodeCollected) {
		this.videoEpisodeCollected = videoEpisodeCollected;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getEditContent() {
		return editContent;
	}

	public void setEditContent(String editContent) {
		this.editContent = editContent;
	}

	public int getGifPhotoCount() {
		return gifPhotoCount;
	}

	public void setGifPhotoCount(int gifPhotoCount) {
		this.gifPhotoCount = gifPhotoCount;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public int getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(int isEdit) {
		this.isEdit = isEdit;
	}

	public int getIsShare() {
		return isShare;
	}

	public void setIsShare(int isShare) {
		this.isShare = isShare;
	}

	public int getGifAnimationTime() {
		return gifAnimationTime;
	}

	public void setGifAnimationTime(int gifAnimationTime) {
		this.gifAnimationTime = gifAnimationTime;
	}

	public String getGifShowImage() {
		return gifShowImage;
	}

	public void setGifShowImage(String gifShowImage) {
		this.gifShowImage = gifShowImage;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 用户标识，设备ID
	 */
	public String mDeviceId;

	public int photoInfoSource;

	/**
	 * 标题
	 */
	public String mImageTitle;
	/**
	 * 用户自定义标题
	 */
	public String mUserTitle;

	/**
	 * -1 is the default for a new instance; the Parcel constructor overwrites it with the written
	 * value.
	 */
	public long mRecommendTime = -1L;

	/**
	 * 查看次数
	 */
	public long lookCount;
	/**
	 * 赞 的计数
	 */
	public long zanCount;

	/**
	 * 视频来源
	 */
	public int mPlatform;

	/**
	 * 是否是匿名模式
	 */
	public int mAnonymous = 1;

	public int mAddSource = 0;

	/**
	 * 是否有原始视频
	 */
	public boolean mHasOriginalVideo;

	public int mIsRecommend = 0;

	/** 专辑信息 **/
	public String mTagInfo;
	public int mTagInfoId;
	public String mTagInfoName;

	/** 用户Id **/
	public String mUID;
	public String mNickname;
	public String mAvatar;
	public String mIntroduction;

	public String mWaterGifUrl;
	public String mWaterMpsUrl;

	/**
	 * Told the outcome: onSuccess from notifyUploadSuccess, and onFailure from notifyUploadError
	 * only when that method builds no notification.
	 */
	public SokuApi.UploadCallback mUploadFileListener;

	/**
	 * Built once by createNotifaction and reused afterwards; only its contentView is replaced on
	 * later calls.
	 */
	public Notification mUploadGifNotification;
	/**
	 * Highest percentage shown so far; getNotifactionProgress only ever raises it, so a smaller
	 * later reading never moves the shown value back.
	 */
	public int mUploadProgress = 0;

	/**
	 * When false, notifyUploadError builds no notification and calls onFailure instead.
	 */
	public boolean mNeedNotifyError = true;

	/**
	 * Tells the listener first, then returns the cached notification retitled as finished; tapping
	 * it broadcasts the GIF or video upload action with fileName as both image_id and mid, and
	 * dismissing it broadcasts REMOVE with mid. The caller still has to post it.
	 */
	public Notification notifyUploadSuccess(String shareUrl) {
		if (mUploadFileListener != null) {
			mUploadFileListener.onSuccess(fileName, shareUrl);
		}
		Intent intent = new Intent(SokuApp.getInstance(), NotificationReceiver.class);
		if (photoType == 1) {
			intent.setAction("com.renvomex.android.action.UPLOAD_GIF");
		} else {
			intent.setAction("com.renvomex.android.action.UPLOAD_VIDEO");
		}
		intent.putExtra("image_id", fileName);
		intent.putExtra("mid", fileName);
		// Both PendingIntents share the request code hashCode(); their different actions keep them
		// distinct, and FLAG_UPDATE_CURRENT replaces the extras of an existing match.
		PendingIntent contentPending = PendingIntent.getBroadcast(SokuApp.getInstance(), hashCode(), intent,
		        PendingIntent.FLAG_UPDATE_CURRENT);

		Intent removeIntent = new Intent(SokuApp.getInstance(), NotificationReceiver.class);
		removeIntent.setAction("com.renvomex.android.action.REMOVE");
		removeIntent.putExtra("mid", fileName);

		PendingIntent clearPending = PendingIntent.getBroadcast(SokuApp.getInstance(), hashCode(), removeIntent,
		        PendingIntent.FLAG_UPDATE_CURRENT);
		Notification n = createNotifaction();
		n.contentIntent = contentPending;
		n.deleteIntent = clearPending;
		if (photoType == 1) {
			n.contentView.setTextViewText(R.id.tv_title, "Gif图片上传成功");
		} else {
			n.contentView.setTextViewText(R.id.tv_title, "Mp4视频上传成功");
		}
		n.contentView.setTextViewText(R.id.tv_desc, "点击浏览");
		return n;
	}

	/**
	 * Returns null after calling onFailure when Wi-Fi is connected or mNeedNotifyError is false;
	 * otherwise returns a retry notification and leaves the listener uncalled.
	 */
	public Notification notifyUploadError(Throwable e) {
		Notification n = null;
		if (!CommonUtil.isWifiConnected() && mNeedNotifyError) {
			Intent intent = new Intent(SokuApp.getInstance(), NotificationReceiver.class);
			if (photoType == 1) {
				intent.setAction("com.renvomex.android.action.RETRY_UPLOAD_GIF");
			} else {
				intent.setAction("com.renvomex.android.action.RETRY_UPLOAD_VIDEO");
			}
			intent.putExtra("image_id", fileName);
			PendingIntent contentPending = PendingIntent.getBroadcast(SokuApp.getInstance(), hashCode(), intent,
			        PendingIntent.FLAG_UPDATE_CURRENT);
			Intent removeIntent = new Intent(SokuApp.getInstance(), NotificationReceiver.class);
			removeIntent.setAction("com.renvomex.android.action.REMOVE");
			removeIntent.putExtra("mid", fileName);

			PendingIntent clearPending = PendingIntent.getBroadcast(SokuApp.getInstance(), hashCode(), removeIntent,
			        PendingIntent.FLAG_UPDATE_CURRENT);

			n = createNotifaction();
			n.contentIntent = contentPending;
			n.deleteIntent = clearPending;
			if (photoType == 1) {
				n.contentView.setTextViewText(R.id.tv_title, "Gif图片上传失败");
			} else {
				n.contentView.setTextViewText(R.id.tv_title, "Mp4视频上传失败");
			}
			n.contentView.setTextViewText(R.id.tv_desc, "点击重试");
		} else {
			if (mUploadFileListener != null) {
				mUploadFileListener.onFailure();

			}
		}
		return n;
	}

	private Notification createNotifaction() {
		if (mUploadGifNotification == null) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(SokuApp.getInstance());
			builder.setAutoCancel(true);
			if (photoType == 1) {
				builder.setTicker("Gif图片上传");
			} else {
				builder.setTicker("Mp4视频上传");
			}
			builder.setSmallIcon(R.drawable.notifaction_icon);
			mUploadGifNotification = builder.build();
		}
		RemoteViews rv = new RemoteViews(SokuApp.getInstance().getPackageName(), R.layout.notification_gif);
		if (photoType == 1) {
			rv.setTextViewText(R.id.tv_title, "Gif图片上传中");
			// loadImageSync blocks until the bitmap is decoded, so the calling thread waits on the
			// disk read.
			rv.setImageViewBitmap(R.id.iv_pic, ImageLoader.getInstance().loadImageSync(
			        "file://" + PhotoEditUtil.gifCacheDir + fileName + "/" + gifShowImage,
			        new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.ARGB_8888)
			                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build()));
		} else {
			rv.setTextViewText(R.id.tv_title, "Mp4视频上传中");
			rv.setImageViewBitmap(R.id.iv_pic, ImageLoader.getInstance().loadImageSync(
			        "file://" + PhotoEditUtil.gifCacheDir + fileName + "/" + gifShowImage,
			        new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.ARGB_8888)
			                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build()));
		}
		mUploadGifNotification.contentView = rv;
		return mUploadGifNotification;

	}

	/**
	 * Returns null while Wi-Fi is connected; otherwise refreshes the cached notification and shows
	 * mUploadProgress as text.
	 */
	public Notification getNotifactionProgress(long current) {
		Notification n = null;
		if (!CommonUtil.isWifiConnected()) {
			// Example: current 512 and mTotalSize 2048 give 0.25 × 100 = 25; the int cast
			// truncates, so 2047 of 2048 gives 99 rather than 100.
			int progress = (int) (((float) current / (float) mTotalSize) * 100);
			n = createNotifaction();
			if (photoType == 1) {
				n.contentView.setTextViewText(R.id.tv_title, "Gif图片上传中");
			} else {
				n.contentView.setTextViewText(R.id.tv_title, "Mp4视频上传中");
			}
			if (progress > mUploadProgress) {
				mUploadProgress = progress;
			}
			n.contentView.setTextViewText(R.id.tv_desc, mUploadProgress + "%");
		}
		return n;
	}

	@Override
	public int hashCode() {
		// Any value of 0 or below triggers a recompute, so a fileName whose String hash is
		// negative is rehashed on every call; fileName must be non-null when this runs.
		if (mHashCode <= 0) {
			mHashCode = fileName.hashCode();
		}
		return mHashCode;
	}

	/**
	 * Sorts newest first by the static sortMode. Equal times give 0, and a null argument gives
	 * -1.
	 */
	@Override
	public int compareTo(PhotoInfo another) {
		if (another != null) {
			if (TheSort.创建时间.equals(sortMode)) {
				return time > another.time ? -1 : (time < another.time ? 1 : 0);
			} else if (TheSort.发布时间.equals(sortMode)) {
				return publishTime > another.publishTime ? -1 : (publishTime < another.publishTime ? 1 : 0);
			}
			// Reached only when sortMode is null, since both enum constants are handled above.
			return 1;
		}
		return -1;
	}

	/**
	 * Object.clone gives a shallow copy: the listener, cached notification and strings are shared
	 * with the original, and mHashCode is copied as is.
	 */
	@Override
	public Object clone() {
		PhotoInfo photoInfo = null;
		try {
			photoInfo = (PhotoInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			// cannot happen, the class implements Cloneable
		}
		return photoInfo;
	}

	/**
	 * Static and shared by all instances, so changing it changes the order of every later sort.
	 */
	public static TheSort sortMode = TheSort.创建时间;

}
