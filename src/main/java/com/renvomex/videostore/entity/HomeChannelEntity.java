/*
 * Describes one home-page channel, which parse builds from a server JSON object and which moves
 * between Android components as a Parcelable. parse fills the find-page image fields with
 * fallbacks, so they are set even when their own keys are absent, and it records the list position
 * the entry was parsed at. writeToParcel and the Parcel constructor share one field order;
 * mFindSelectFlag is not part of that order and comes back false.
 */
package com.renvomex.videostore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

/**
 * 首页频道实体类
 */
public class HomeChannelEntity implements Parcelable {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_LOCK = 1;
    public static final int STATUS_HOT = 2;
    // 发现页面样式
    public static final int STYLE_OLD = 1;
    public static final int STYLE_NEW = 2;

    public static final int TYPE_CHANNEL = 1;
    public static final int TYPE_ALBUM = 2;
    public long mId;
    public String mName;
    public int mStatus = STATUS_NONE;
    public boolean mSelected = false;
    public int mSequence = -1;
    public int mType = TYPE_CHANNEL;
    public String mImageUrl;    // 频道封面URL
    public String mSummary; // 描述
    public int mAlbumCount;
    public String mImageFind;   // 发现页图片
    public String mImageFindSelected;   // 发现页选中图片
    public boolean mFindSelectFlag;
    public int mOriginalPosition;
    public int mStyle = STYLE_OLD; // 样式


    /**
     * position is stored as mOriginalPosition. mSelected and mSequence are not read from json and
     * keep false and -1. status comes through fastjson getIntValue, which gives 0 (STATUS_NONE)
     * when the key is absent.
     */
    public static HomeChannelEntity parse(JSONObject json, int position) {

        HomeChannelEntity entity = new HomeChannelEntity();
        entity.mId = json.getLongValue("id");
        entity.mName = json.getString("name");
        entity.mStatus = json.getIntValue("status");

        // mType is set to TYPE_CHANNEL whatever the json holds.
        entity.mType = TYPE_CHANNEL;
        entity.mImageUrl = json.getString("imgUrl");
        entity.mSummary = json.getString("description");
        entity.mAlbumCount = json.getIntValue("folderNum");
        // Fallback chain: with only imgUrl present, mImageFind and mImageFindSelected both equal
        // mImageUrl; with imgUrl and imgUrl2 present, the selected image equals imgUrl2. A key
        // that is present with a null value is taken as it is and does not fall back.
        if (json.containsKey("imgUrl2")) {
            entity.mImageFind = json.getString("imgUrl2");
        } else {
            entity.mImageFind = entity.mImageUrl;
        }
        if (json.containsKey("imgUrl3")) {
            entity.mImageFindSelected = json.getString("imgUrl3");
        } else {
            entity.mImageFindSelected = entity.mImageFind;
        }
        entity.mOriginalPosition = position;
        // A missing style key keeps the old page look, STYLE_OLD (1).
        if (json.containsKey("style")) {
            entity.mStyle = json.getIntValue("style");
        } else {
            entity.mStyle = STYLE_OLD;
        }
        return entity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeInt(mSequence);
        dest.writeByte((byte) (mSelected ? 1 : 0));
        dest.writeInt(mStatus);
        dest.writeInt(mType);
        dest.writeString(mImageUrl);
        dest.writeString(mSummary);
        dest.writeInt(mAlbumCount);
        dest.writeString(mImageFind);
        dest.writeString(mImageFindSelected);
        dest.writeInt(mOriginalPosition);
        dest.writeInt(mStyle);
    }

    public HomeChannelEntity() {
    }

    public HomeChannelEntity(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mSequence = in.readInt();
        mSelected = in.readByte() == 1;
        mStatus = in.readInt();
        mType = in.readInt();
        mImageUrl = in.readString();
        mSummary = in.readString();
        mAlbumCount = in.readInt();
        mImageFind = in.readString();
        mImageFindSelected = in.readString();
        mOriginalPosition = in.readInt();
        mStyle = in.readInt();
    }

    public static final Creator<HomeChannelEntity> CREATOR = new Creator<HomeChannelEntity>() {
        @Override
        public HomeChannelEntity createFromParcel(Parcel in) {
            return new HomeChannelEntity(in);
        }

        @Override
        public HomeChannelEntity[] newArray(int size) {
            return new HomeChannelEntity[size];
        }
    };
}
