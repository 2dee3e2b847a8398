/*
 * Carries one recommended collection (id, name, type, site and video fields, plus create and
 * update times) and passes it between Android components as a Parcelable. The Parcel constructor
 * reads the same ten values in the same order writeToParcel writes them, with mSiteId last.
 * mCollectionNewEntity is left out of the parcel and is null on the receiving side.
 */
package com.renvomex.videostore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

/**
 * 推荐收藏实体类
 */
public class RecommendCollectionEntity implements Parcelable {

    public static final int TYPE_UGC = -1;
    public static final int TYPE_ALBUM = 1;
    public static final int TYPE_ALBUM_GROUP = 2;
    public static final int TYPE_PROGRAM = 3;
    public static final int TYPE_PROGRAM_GROUP = 4;
    public static final int TYPE_CHANNEL = 5;


    public long mId;    // 唯一identify标识
    public String mName;    // 收藏名称
    /**
     * Defaults to the VideoType 主题 value, 1001, which matches none of this class's TYPE_
     * constants.
     */
    public int mType = VideoType.VideoTypeMode.主题.getValue();   // 收藏类型
    public FavoriteFolder mCollectionNewEntity; // 本地收藏实体
    public int mSiteId = 0; // 站点id
    public String vid;
    public String url;
    public int localSite;
    public long createTime;
    public long updateTime;
    public int status;

    /**
     * Returns an instance with all fields at their defaults; nothing is read from json.
     */
    public static RecommendCollectionEntity parse(JSONObject json) {
        RecommendCollectionEntity entity = new RecommendCollectionEntity();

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
        dest.writeInt(mType);
        dest.writeString(vid);
        dest.writeString(url);
        dest.writeInt(localSite);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeInt(status);
        dest.writeInt(mSiteId);
    }

    public RecommendCollectionEntity() {
    }

    public RecommendCollectionEntity(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
        mType = in.readInt();
        vid = in.readString();
        url = in.readString();
        localSite = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
        status = in.readInt();
        mSiteId = in.readInt();
    }

    public static final Creator<RecommendCollectionEntity> CREATOR = new Creator<RecommendCollectionEntity>() {
        @Override
        public RecommendCollectionEntity createFromParcel(Parcel in) {
            return new RecommendCollectionEntity(in);
        }

        @Override
        public RecommendCollectionEntity[] newArray(int size) {
            return new RecommendCollectionEntity[size];
        }
    };

}
