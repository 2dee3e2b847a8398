/*
 * Holds one watch-later entry and lets Android pass it between components as a Parcel.
 * writeToParcel and the Parcel constructor, reached through CREATOR, must handle the same fields
 * in the same order.
 */
package com.renvomex.videostore.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SeeLaterEntity implements Parcelable {

    public long mId;
    public String title;
    public String imageURL;
    public String vid;
    public long mVideoGroupId;
    public String mVideoGroupName;
    public int mVideoGroupType;
    public int duration;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field on one side without the other misaligns every later read.
     */
    protected SeeLaterEntity(Parcel in) {
        mId = in.readLong();
        title = in.readString();
        imageURL = in.readString();
        vid = in.readString();
        mVideoGroupId = in.readLong();
        mVideoGroupName = in.readString();
        mVideoGroupType = in.readInt();
        duration = in.readInt();
    }

    /**
     * Needed because declaring the Parcel constructor removes the implicit no-argument one.
     */
    public SeeLaterEntity(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(title);
        dest.writeString(imageURL);
        dest.writeString(vid);
        dest.writeLong(mVideoGroupId);
        dest.writeString(mVideoGroupName);
        dest.writeInt(mVideoGroupType);
        dest.writeInt(duration);
    }

    public static final Parcelable.Creator<SeeLaterEntity> CREATOR = new Parcelable.Creator<SeeLaterEntity>() {
        @Override
        public SeeLaterEntity createFromParcel(Parcel in) {
            return new SeeLaterEntity(in);
        }

        @Override
        public SeeLaterEntity[] newArray(int size) {
            return new SeeLaterEntity[size];
        }
    };
}
