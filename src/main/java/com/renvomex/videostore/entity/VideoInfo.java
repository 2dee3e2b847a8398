/*
 * Holds the data of one video item (title, images, ids, rating, play state, payment flag and the
 * video group it belongs to) and passes it between Android components as a Parcelable. Android
 * rebuilds an item through CREATOR, which calls the protected Parcel constructor. That constructor
 * must read exactly the values writeToParcel writes, in the same order and with the same types,
 * and that order is not the declaration order. isPay turns the integer paid field into a boolean.
 */
package com.renvomex.videostore.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable{

    public static final int PAY_NO = 0;
    public static final int PAY_YES = 1;

    /**评论数*/
    public String comments;

    public String showid;
    public String expire_time;
    public String dct;
    public String ver;
    public String title;
    public int pos;
    public int md;
    public int apt;
    public String req_id;
    public String timeline_create;
    public String ord;
    public String imageURL;
    public int id;
    public String imageVUrl;
    public int stage;
    public double rating;
    public String vv;
    public String dma;
    public int isStage;
    public int duration;
    public String vid;
    public String algInfo;
    public String publishTime;

    public String showName;
    /**
     * Starts as PAY_NO, so an item that was never filled in counts as unpaid.
     */
    public int paid = PAY_NO;

    public String type;
    public double length;
    public long lastPlayTime;
    public String stripe_top;
    public String stripe_middle;
    public String stripe_bottom;

    public int playTime;
    public float starNum;
    public int state;

    /** 系列视频ID */
    public long mVideoGroupId;
    /** 系列视频名称 */
    public String mVideoGroupName;
    /** 系列视频类型 */
    public int mVideoGroupType;

    /**
     * Only the value PAY_YES (1) counts as paid; 0 and any other number give false.
     */
    public boolean isPay(){
        return PAY_YES == paid;
    }

    /**
     * Reads in writeToParcel's order, starting with lastPlayTime. Each read type must match its
     * write: for example, starNum is a float while rating and length are doubles. A mismatch
     * misreads every later value.
     */
    protected VideoInfo(Parcel in) {
        lastPlayTime = in.readLong();
        isStage = in.readInt();
        stage = in.readInt();
        stripe_top = in.readString();
        stripe_middle = in.readString();
        stripe_bottom = in.readString();
        title = in.readString();
        imageURL = in.readString();
        imageVUrl = in.readString();
        duration = in.readInt();
        vid = in.readString();
        showid = in.readString();
        showName = in.readString();
        type = in.readString();
        playTime = in.readInt();
        starNum = in.readFloat();
        state = in.readInt();
        rating = in.readDouble();
        length =in.readDouble();
        vv = in.readString();
        comments = in.readString();
        paid = in.readInt();
        publishTime = in.readString();
        timeline_create = in.readString();
        expire_time = in.readString();
        dma = in.readString();
        apt = in.readInt();
        dct = in.readString();
        ord = in.readString();
        md = in.readInt();
        ver =in.readString();
        id =in.readInt();
        algInfo = in.readString();
        pos = in.readInt();
        req_id = in.readString();
        mVideoGroupId = in.readLong();
        mVideoGroupName = in.readString();
        mVideoGroupType = in.readInt();
    }

    /**
     * Moving, adding or removing a write requires the same change at the same place in the Parcel
     * constructor, because a Parcel is read by position only.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lastPlayTime);
        dest.writeInt(isStage);
        dest.writeInt(stage);
        dest.writeString(stripe_top);
        dest.writeString(stripe_middle);
        dest.writeString(stripe_bottom);
        dest.writeString(title);
        dest.writeString(imageURL);
        dest.writeString(imageVUrl);
        dest.writeInt(duration);
        dest.writeString(vid);
        dest.writeString(showid);
        dest.writeString(showName);
        dest.writeString(type);
        dest.writeInt(playTime);
        dest.writeFloat(starNum);
        dest.writeInt(state);
        dest.writeDouble(rating);
        dest.writeDouble(length);
        dest.writeString(vv);
        dest.writeString(comments);
        dest.writeInt(paid);
        dest.writeString(publishTime);
        dest.writeString(timeline_create);
        dest.writeString(expire_time);
        dest.writeString(dma);
        dest.writeInt(apt);
        dest.writeString(dct);
        dest.writeString(ord);
        dest.writeInt(md);
        dest.writeString(ver);
        dest.writeInt(id);
        dest.writeString(algInfo);
        dest.writeInt(pos);
        dest.writeString(req_id);
        dest.writeLong(mVideoGroupId);
        dest.writeString(mVideoGroupName);
        dest.writeInt(mVideoGroupType);
    }

    @Override public int describeContents() {
        return 0;
    }

    public VideoInfo() {
    }

	/**
	 * Android calls createFromParcel when unpacking a VideoInfo and newArray when unpacking an
	 * array of them; the public no-argument constructor builds an empty item instead.
	 */
	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
		@Override
		public VideoInfo createFromParcel(Parcel source) {
			return new VideoInfo(source);
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};
}
