/*
 * Carries a user's profile fields and makes them Parcelable. The Parcel constructor reads back the
 * six fields in the order writeToParcel writes them.
 */
package com.renvomex.videostore.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class User implements Parcelable{

	public long 	id;
	public String	id_enc;
	public String	screen_name;
	public String	description;
	public String 	headImage;
	public String	home_page;

    /**
     * Public so CREATOR can call it. The read order must stay identical to writeToParcel, since a
     * Parcel stores values without field names.
     */
    public User(Parcel data) {
        this.id = data.readLong();
        this.id_enc = data.readString();
        this.screen_name = data.readString();
        this.description = data.readString();
        this.headImage = data.readString();
        this.home_page = data.readString();
    }
	/**
	 * Allows building a User by hand, since declaring the Parcel constructor removes the implicit
	 * no-argument one.
	 */
	public User() {}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
        dest.writeString(id_enc);
        dest.writeString(screen_name);
        dest.writeString(description);
        dest.writeString(headImage);
        dest.writeString(home_page);
	}

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel data) {
            return new User(data);
        }
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
