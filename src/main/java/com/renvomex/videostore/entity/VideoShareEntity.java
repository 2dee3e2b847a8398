/*
 * Holds what is needed to share a video as a Parcelable: title, video id, group id, type and name,
 * cover image, and first and last times.
 */
package com.renvomex.videostore.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** 视频分享信息 */
public class VideoShareEntity implements Parcelable {

    /**
     * createFromParcel hands the parcel to the Parcel constructor below, and newArray gives an
     * array of nulls of the requested size.
     */
    public static final Creator<VideoShareEntity> CREATOR = new Creator<VideoShareEntity>() {
        @Override
        public VideoShareEntity createFromParcel(Parcel source) {
            return new VideoShareEntity(source);
        }
        @Override
        public VideoShareEntity[] newArray(int size) {
            return new VideoShareEntity[size];
        }
    };
    /** 标题 */
    public String mTitle;
    /** 视频id */
    public String mVid;
    /** 视频组id */
    public long mVideoGroupId;
    /** 视频组类型 */
    public int mVideoGroupType;
    /** 视频组名称 */
    public String mVideoGroupName;
    /** 封面 */
    public String mImageUrl;
    /** 首次时间 */
    public long mFirstTime;
    /** 最后时间 */
    public long mLastTime;

    public VideoShareEntity(){}

    /**
     * Reads eight values in writeToParcel's order: title, video id, group id as a long, group type
     * as an int, group name, image, then the two long times.
     */
    public VideoShareEntity(Parcel in) {
        mTitle = in.readString();
        mVid = in.readString();
        mVideoGroupId = in.readLong();
        mVideoGroupType = in.readInt();
        mVideoGroupName = in.readString();
        mImageUrl = in.readString();
        mFirstTime = in.readLong();
        mLastTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mVid);
        dest.writeLong(mVideoGroupId);
        dest.writeInt(mVideoGroupType);
        dest.writeString(mVideoGroupName);
        dest.writeString(mImageUrl);
        dest.writeLong(mFirstTime);
        dest.writeLong(mLastTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
