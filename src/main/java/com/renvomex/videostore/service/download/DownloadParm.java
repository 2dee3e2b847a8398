/*
 * Carries one video's download details (ids, names, group, sequence, category, image URL, size)
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order and types.
 */
package com.renvomex.videostore.service.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 序列化实体类
 */
public class DownloadParm implements Parcelable {
    
    public String videoId;
    
    public String videoName;
    
    /**
     * The no-argument constructor keeps these group defaults, while the Parcel constructor
     * overwrites them.
     */
    public long videoGroupId = 0;
    
    public String videoGroupName = "其它";
    
    public int show_videoseq;
    
    public int cateId;
    
    public String imgUrl;
    
    public long videosize;
    
    /**
     * 构造函数
     */
    public DownloadParm() {
        super();
    }
    
    /**
     * Reads each field in exactly the order and type writeToParcel writes them, or values would
     * land in the wrong fields.
     */
    protected DownloadParm(Parcel in) {
        videoId = in.readString();
        videoName = in.readString();
        videoGroupId = in.readLong();
        videoGroupName = in.readString();
        show_videoseq = in.readInt();
        cateId = in.readInt();
        imgUrl = in.readString();
        videosize = in.readLong();
    }
    
    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DownloadParm> CREATOR = new Creator<DownloadParm>() {
        @Override
        public DownloadParm createFromParcel(Parcel in) {
            return new DownloadParm(in);
        }
        
        @Override
        public DownloadParm[] newArray(int size) {
            return new DownloadParm[size];
        }
    };
    
    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(videoName);
        dest.writeLong(videoGroupId);
        dest.writeString(videoGroupName);
        dest.writeInt(show_videoseq);
        dest.writeInt(cateId);
        dest.writeString(imgUrl);
        dest.writeLong(videosize);
    }
    
}
