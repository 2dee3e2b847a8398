package com.renvomex.videostore.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VideoMode implements Parcelable {
	public static final Parcelable.Creator<VideoMode> CREATOR = new Parcelable.Creator() {
		public final Object createFromParcel(Parcel source) {
			return new VideoMode(source);
		}

		public final Object[] newArray(int size) {
			return new VideoMode[size];
		}
	};
	private int vid;
	private String encodeVid;
	private int public_type;
	private int pay_type;
	private String rurl;
	private int is_trailer;

	private String title;
	private String title_hl;

	private String logo;
	private String seconds;
	private String createtime;
	private String owner_username;
	private int total_pv;

	private List<VideoMode> listData = new ArrayList<VideoMode>();

	public VideoMode() {
	}

	public VideoMode(Parcel paramParcel) {
		this.vid = paramParcel.readInt();
		this.encodeVid = paramParcel.readString();
		this.title = paramParcel.readString();
		this.logo = paramParcel.readString();
		this.seconds = paramParcel.readString();
		this.createtime = paramParcel.readString();
		this.owner_username = paramParcel.readString();
		this.total_pv = paramParcel.readInt();
		this.title_hl = paramParcel.readString();
		this.public_type = paramParcel.readInt();
		this.pay_type = paramParcel.readInt();
		this.rurl = paramParcel.readString();
		this.is_trailer = paramParcel.readInt();

		paramParcel.readTypedList(this.listData, CREATOR);
	}

	public static List<VideoMode> parseVideoJson(JSONObject jsVideo) {
		boolean isHasNext = true;
		int length = 0;
		VideoMode videoMode = new VideoMode();
		VideoMode mode;
		List<VideoMode> listData = new ArrayList<VideoMode>();
		while (isHasNext) {
			JSONObject itemJson = jsVideo.getJSONObject(length + "");
			if (itemJson == null) {
				isHasNext = false;
			} else {
				mode = new VideoMode();
				mode.setPublic_type(itemJson.getIntValue("public_type"));
				if (0 == mode.getPublic_type()) {
					mode.setVid(itemJson.getIntValue("vid"));
					mode.setEncodeVid(itemJson.getString("encodeVid"));
					mode.setTitle(itemJson.getString("title"));
					mode.setLogo(itemJson.getString("logo"));
					mode.setSeconds(itemJson.getString("seconds"));
					mode.setCreatetime(itemJson.getString("createtime"));
					mode.setOwner_username(itemJson.getString("owner_username"));
					mode.setTotal_pv(itemJson.getIntValue("total_pv"));
					mode.setTitle_hl(itemJson.getString("title_hl"));
					if (mode.getTitle_hl() != null) {
						mode.setTitle_hl(mode.getTitle_hl().replaceAll(
								"<span class=\"highlight\">", "<font color=\"#eb464c\">"));
						mode.setTitle_hl(mode.getTitle_hl().replaceAll("</span>",
								"</font>"));
					}
					mode.setPay_type(itemJson.getIntValue("pay_type"));
					mode.setRurl(itemJson.getString("rurl"));
					listData.add(mode);
				}
				length++;
			}
		}
		videoMode.setListData(listData);
		return listData;
	}

	public int getVid() {
		return this.vid;
	}

	public void setVid(int paramInt) {
		this.vid = paramInt;
	}

	public String getEncodeVid() {
		return this.encodeVid;
	}

	public void setEncodeVid(String paramString) {
		this.encodeVid = paramString;
	}

	public int getPublic_type() {
		return this.public_type;
	}

	public void setPublic_type(int paramInt) {
		this.public_type = paramInt;
	}

	public int getPay_type() {
		return this.pay_type;
	}

	public void setPay_type(int paramInt) {
		this.pay_type = paramInt;
	}

	public String getRurl() {
		return this.rurl;
	}

	public void setRurl(String paramString) {
		this.rurl = paramString;
	}

	public int getIs_trailer() {
		return this.is_trailer;
	}

	public void setIs_trailer(int paramInt) {
		this.is_trailer = paramInt;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String paramString) {
		this.title = paramString;
	}

	public String getTitle_hl() {
		return this.title_hl;
	}

	public void setTitle_hl(String paramString) {
		this.title_hl = paramString;
	}

	public String getLogo() {
		return this.logo;
	}

	public void setLogo(String paramString) {
		this.logo = paramString;
	}

	public String getSeconds() {
		return this.seconds;
	}

	public void setSeconds(String paramString) {
		this.seconds = paramString;
	}

	public String getCreatetime() {
		return this.createtime;
	}

	public void setCreatetime(String paramString) {
		this.createtime = paramString;
	}

	public String getOwner_username() {
		return this.owner_username;
	}

	public void setOwner_username(String paramString) {
		this.owner_username = paramString;
	}

	public int getTotal_pv() {
		return this.total_pv;
	}

	public void setTotal_pv(int paramInt) {
		this.total_pv = paramInt;
	}

	public List<VideoMode> getListData() {
		return this.listData;
	}

	public void setListData(List<VideoMode> paramList) {
		this.listData = paramList;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel paramParcel, int paramInt) {
		paramParcel.writeInt(this.vid);
		paramParcel.writeString(this.encodeVid);
		paramParcel.writeString(this.title);
		paramParcel.writeString(this.logo);
		paramParcel.writeString(this.seconds);
		paramParcel.writeString(this.createtime);
		paramParcel.writeString(this.owner_username);
		paramParcel.writeInt(this.total_pv);
		paramParcel.writeString(this.title_hl);
		paramParcel.writeInt(this.public_type);
		paramParcel.writeInt(this.pay_type);
		paramParcel.writeString(this.rurl);
		paramParcel.writeInt(this.is_trailer);

		paramParcel.writeTypedList(this.listData);
	}
}
