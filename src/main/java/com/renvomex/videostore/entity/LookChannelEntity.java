/*
 * Holds a channel id and name. parse reads them from a JSON object whose id key is cateId, copy
 * duplicates them field by field, and Parcels carry them as a long followed by a string.
 */
package com.renvomex.videostore.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

/**
 * 频道实体类
 */
public class LookChannelEntity implements Parcelable {

    public long mId;
    public String mName;


    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Returns null for a null origin. Otherwise it returns a new instance with the same id and the
     * same name reference.
     */
    public static LookChannelEntity copy(LookChannelEntity origin) {

        LookChannelEntity entity = null;

        if (null == origin) {
            return entity;
        }

        entity = new LookChannelEntity();
        entity.mId = origin.mId;
        entity.mName = origin.mName;

        return entity;
    }

    /**
     * The id comes from the key cateId, not id; getLongValue yields 0 when that key is absent.
     */
    public static LookChannelEntity parse(JSONObject json) {

        LookChannelEntity entity = new LookChannelEntity();
        entity.mId = json.getLongValue("cateId");
        entity.mName = json.getString("name");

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
    }

    public LookChannelEntity() {
    }

    /**
     * Reads the id and then the name, the same order writeToParcel writes them.
     */
    public LookChannelEntity(Parcel in) {
        mId = in.readLong();
        mName = in.readString();
    }

    public static final Creator<LookChannelEntity> CREATOR = new Creator<LookChannelEntity>() {
        @Override
        public LookChannelEntity createFromParcel(Parcel in) {
            return new LookChannelEntity(in);
        }

        @Override
        public LookChannelEntity [] newArray(int size) {
            return new LookChannelEntity [size];
        }
    };
}
