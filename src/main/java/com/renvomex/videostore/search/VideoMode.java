/*
 * Parcelable record of one video's fields, which can hold a nested list of further records.
 * parseVideoJson builds a list of records from a fastjson object whose items sit under the keys
 * "0", "1", "2" and onward. It keeps only items with public_type 0 and rewrites their highlight
 * markup. writeToParcel and the Parcel constructor must move the fields in the same order, with
 * the nested list last, and it is rebuilt recursively through CREATOR.
 */
package com.renvomex.videostore.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VideoMode implements Parcelable {
	/**
	 * CREATOR is raw-typed, so its methods return Object. The Parcel constructor also passes it to
	 * readTypedList to rebuild the nested list.
	 */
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
	/**
	 * Carried through the parcel, but parseVideoJson never sets it, so parsed records keep 0.
	 */
	private int is_trailer;

	private String title;
	private String title_hl;

	private String logo;
	private String seconds;
	private String createtime;
	private String owner_username;
	private int total_pv;

	/**
	 * Starts as an empty list so that readTypedList in the Parcel constructor has a non-null list
	 * to fill.
	 */
	private List<VideoMode> listData = new ArrayList<VideoMode>();

	public VideoMode() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field on
	 * one side only shifts every later value and misreads ints as strings or the other way round.
	 */
	public VideoMode(Parcel source) {
		this.vid = source.readInt();
		this.encodeVid = source.readString();
		this.title = source.readString();
		this.logo = source.readString();
		this.seconds = source.readString();
		this.createtime = source.readString();
		this.owner_username = source.readString();
		this.total_pv = source.readInt();
		this.title_hl = source.readString();
		this.public_type = source.readInt();
		this.pay_type = source.readInt();
		this.rurl = source.readString();
		this.is_trailer = source.readInt();

		// Nested records are rebuilt recursively with the same CREATOR, so each one can carry its
		// own list.
		source.readTypedList(this.listData, CREATOR);
	}

	/**
	 * Tries the keys "0", "1", "2" and so on, and stops at the first key whose getJSONObject
	 * result is null. A gap such as "0", "1", "3" therefore drops "3" and everything after it. An
	 * empty object gives an empty list.
	 */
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
				// Items whose public_type is not 0 are left out entirely, and none of their other
				// fields are read.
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
					// Turns highlight spans into font tags, so <span class="highlight">ab</span>
					// becomes <font color="#eb464c">ab</font>. Both patterns contain no regex
					// metacharacters, so replaceAll matches them literally.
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
				// Advanced for skipped items as well, so the walk goes on past them to the next
				// key.
				length++;
			}
		}
		videoMode.setListData(listData);
		return listData;
	}

	public int getVid() {
		return this.vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public String getEncodeVid() {
		return this.encodeVid;
	}

	public void setEncodeVid(String encodeVid) {
		this.encodeVid = encodeVid;
	}

	public int getPublic_type() {
		return this.public_type;
	}

	public void setPublic_type(int public_type) {
		this.public_type = public_type;
	}

	public int getPay_type() {
		return this.pay_type;
	}

	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}

	public String getRurl() {
		return this.rurl;
	}

	public void setRurl(String rurl) {
		this.rurl = rurl;
	}

	public int getIs_trailer() {
		return this.is_trailer;
	}

	public void setIs_trailer(int is_trailer) {
		this.is_trailer = is_trailer;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle_hl() {
		return this.title_hl;
	}

	public void setTitle_hl(String title_hl) {
		this.title_hl = title_hl;
	}

	public String getLogo() {
		return this.logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSeconds() {
		return this.seconds;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	public String getCreatetime() {
		return this.createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getOwner_username() {
		return this.owner_username;
	}

	public void setOwner_username(String owner_username) {
		this.owner_username = owner_username;
	}

	public int getTotal_pv() {
		return this.total_pv;
	}

	public void setTotal_pv(int total_pv) {
		this.total_pv = total_pv;
	}

	public List<VideoMode> getListData() {
		return this.listData;
	}

	public void setListData(List<VideoMode> listData) {
		this.listData = listData;
	}

	/**
	 * Returns 0 because no field written here is a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.vid);
		dest.writeString(this.encodeVid);
		dest.writeString(this.title);
		dest.writeString(this.logo);
		dest.writeString(this.seconds);
		dest.writeString(this.createtime);
		dest.writeString(this.owner_username);
		dest.writeInt(this.total_pv);
		dest.writeString(this.title_hl);
		dest.writeInt(this.public_type);
		dest.writeInt(this.pay_type);
		dest.writeString(this.rurl);
		dest.writeInt(this.is_trailer);

		// The nested list goes last, matching readTypedList at the end of the Parcel constructor.
		dest.writeTypedList(this.listData);
	}
}
