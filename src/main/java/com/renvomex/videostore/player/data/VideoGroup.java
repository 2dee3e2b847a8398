/*
 * Serializable value naming a video category, holding its numeric ID, its type code and its name.
 * The ID and type default to 0 and the name to an empty string.
 */
package com.renvomex.videostore.player.data;

import java.io.Serializable;

public class VideoGroup implements Serializable{
	
    /**
     * A fixed serialVersionUID keeps saved instances readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -7817032607323159363L;

    /*类别ID*/
	private long mVideoGroupId = 0;
	/*类别类型*/
	private int mVideoGroupType = 0;
	/*类别名称*/
	private  String mVideoGroupName = "";
	public long getmVideoGroupId() {
		return mVideoGroupId;
	}
	public void setmVideoGroupId(long mVideoGroupId) {
		this.mVideoGroupId = mVideoGroupId;
	}
	public int getmVideoGroupType() {
		return mVideoGroupType;
	}
	public void setmVideoGroupType(int mVideoGroupType) {
		this.mVideoGroupType = mVideoGroupType;
	}
	public String getmVideoGroupName() {
		return mVideoGroupName;
	}
	public void setmVideoGroupName(String mVideoGroupName) {
		this.mVideoGroupName = mVideoGroupName;
	}
	
}
