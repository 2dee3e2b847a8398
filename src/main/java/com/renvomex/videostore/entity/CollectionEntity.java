/*
 * Holds one collection entry (display fields, download and push flags, ordering, site data and a
 * linked local folder object) and moves it across Android Parcels. The Parcel constructor and
 * writeToParcel must keep exactly the same field order and types, because Parcel data carries no
 * field names. The static parse method builds an instance with default values; mType starts as the
 * VideoType 主题 value (1001) and mPosition as -1.
 */
package com.renvomex.videostore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

/**
 * 收藏实体类
 */
public class CollectionEntity implements Parcelable {

    public static final int TYPE_UGC = -1;
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_ALBUM_GROUP = 2;
    public static final int TYPE_PROGRAM = 3;
    public static final int TYPE_PROGRAM_GROUP = 4;
    public static final int TYPE_CHANNEL = 5;

    public long mId;    // 唯一identify标识
    public String mName;    // 收藏名称
    public String mImageUrl; // 收藏封面图片URL
    public boolean mLock;   // 加锁
    public int mType = VideoType.VideoTypeMode.主题.getValue();   // 收藏类型
    public boolean mCanAutoDownload = false;// 是否允许自动离线
    public boolean mAutoDownload = false;   // 是否自动离线下载
    public boolean mPush = false;   // 是否推送
    public long mLastUpdateTime;    // 最终更新时间
    public int mPosition = -1;  // 收藏排序序号
    public FavoriteFolder mCollectionNewEntity; // 本地收藏实体
    public int mSiteId = 0; // 站点id
    public String mSiteUrl; // 站点URL
    public boolean mIsOver = false; // 是否已完结
    public String mSummary; // 描述
    public boolean mIsOutside = false; // 是否外链

    public CollectionEntity() {
    }

    /**
     * Returns a new entity with every field at its declared default, because the json argument is
     * not read, so mType stays 1001 and mPosition stays -1.
     */
    public static CollectionEntity parse(JSONObject json) {
        CollectionEntity entity = new CollectionEntity();

        return entity;
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. Each boolean travels as one byte,
     * and only the byte 1 reads back as true. mCollectionNewEntity is not in the parcel, so it is
     * null after this constructor.
     */
    public CollectionEntity(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mImageUrl = in.readString();
        mLock = in.readByte() == 1;
        mType = in.readInt();
        mCanAutoDownload = in.readByte() == 1;
        mAutoDownload = in.readByte() == 1;
        mPush = in.readByte() == 1;
        mLastUpdateTime = in.readLong();
        mPosition = in.readInt();

        mSiteId = in.readInt();
        mSiteUrl = in.readString();
        mIsOver = in.readByte() == 1;
        mSummary = in.readString();

        mIsOutside = in.readByte() == 1;
    }

    public static final Creator<CollectionEntity> CREATOR = new Creator<CollectionEntity>() {
        @Override
        public CollectionEntity createFromParcel(Parcel in) {
            return new CollectionEntity(in);
        }

        @Override
        public CollectionEntity[] newArray(int size) {
            return new CollectionEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mName);
        dest.writeString(mImageUrl);
        dest.writeByte((byte) (mLock ? 1 : 0));
        dest.writeInt(mType);
        dest.writeByte((byte) (mCanAutoDownload ? 1 : 0));
        dest.writeByte((byte) (mAutoDownload ? 1 : 0));
        dest.writeByte((byte) (mPush ? 1 : 0));
        dest.writeLong(mLastUpdateTime);
        dest.writeInt(mPosition);

        dest.writeInt(mSiteId);
        dest.writeString(mSiteUrl);
        dest.writeByte((byte) (mIsOver ? 1 : 0));
        dest.writeString(mSummary);

        dest.writeByte((byte) (mIsOutside ? 1 : 0));
    }
}
