/*
 * Builds a feed list from a JSON array that mixes videos and banners, and lets the items travel as
 * Parcels. parse reads each element's dataType. Videos without a URL or with state 0 are dropped;
 * the rest get their fields, the highest-weight tag and optional audit counts. Banners are kept
 * only when flashTagBanner is false and todayShow finds no stored click inside the banner's time
 * window. bannerClick writes that click time into the "10sbanner" SharedPreferences, so it must
 * run for a banner to stop appearing on later parses.
 */
package com.renvomex.videostore.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.SokuApp;

import java.util.ArrayList;
import java.util.List;

public class TenSecondsEntity implements Parcelable {

    /**
     * dataType values sent in the JSON. Any other value yields no entry, and so does a banner when
     * flashTagBanner is true.
     */
    public static final int DATATYPE_VIDEO = 1;
    public static final int DATATYPE_BANNER = 2;

    public String videoUrl;
    public String deviceId;
    public String imageUrl;
    public String nickname;
    public int platId;
    public String avatar;
    public long createTime;
    public String title;
    public String imageid;
    public long praise;
    public long playvv;
    public boolean mHasOriginalVideo;
    public int rate;
    public String encodeVid;
    public String account;
    public int cateid;
    public long showid;
    public String catename;

    public int imagetype;
    public String mWaterGifUrl;
    public String mWaterMpsUrl;
    public String gifUrl;
    public String introduction;
    public int state;
    public String tagInfo;

    public long tagId;
    public String tagName;
    public long lvCount;
    public long nLvCount;
    /**
     * Built from the same tagInfo string as tagId and tagName, via CheckableOption.fromJsonArray.
     */
    public List<CheckableOption> tagEntitys;

    /**
     * Set for both kinds of item. For banners it is also the suffix of the SharedPreferences click
     * key.
     */
    public int id;
    /**
     * Set by parse to DATATYPE_VIDEO or DATATYPE_BANNER, recording which of the two field groups
     * was filled.
     */
    public int mDataType;

    /**
     * Banner-only fields; mStartTime and mEndTime bound the window that todayShow checks.
     */
    public String mCoverImage;
    public String mTitle;
    public String mSubTitle;
    public long mStartTime;
    public long mEndTime;
    public int width;
    public int height;
    public int quality;
    public long starttime;
    public long endtime;
    public String text;
    public int edited;
    public int isshare;
    public int isTop;
    public int isShow;
    public int userDelete;
    /**
     * Plain flags that parse never sets and the Parcel never carries.
     */
    public boolean isMoreOpen = false;
    public boolean isResultOpen = false;

    public TenSecondsEntity() {
    }

    /**
     * Reads the same sequence writeToParcel writes, so only these fields survive a Parcel round
     * trip. The boolean is stored as one byte, with nonzero meaning true.
     */
    protected TenSecondsEntity(Parcel in) {
        videoUrl = in.readString();
        deviceId = in.readString();
        imageUrl = in.readString();
        nickname = in.readString();
        platId = in.readInt();
        avatar = in.readString();
        createTime = in.readLong();
        title = in.readString();
        imageid = in.readString();
        praise = in.readLong();
        playvv = in.readLong();
        mHasOriginalVideo = in.readByte() != 0;
        rate = in.readInt();
        encodeVid = in.readString();
        account = in.readString();
        cateid = in.readInt();
        showid = in.readLong();
        catename = in.readString();
        imagetype = in.readInt();
        mWaterGifUrl = in.readString();
        mWaterMpsUrl = in.readString();
        gifUrl = in.readString();
        introduction = in.readString();
        state = in.readInt();
        tagInfo = in.readString();
    }

    /**
     * Parses video and banner items; banners are skipped when flashTagBanner is set.
     */
    public static List<TenSecondsEntity> parse(JSONArray tentsArray, boolean flashTagBanner) {
        // tentsArray must not be null, since its size is read directly; 32 is only an initial
        // capacity hint.
        List<TenSecondsEntity> list = new ArrayList<TenSecondsEntity>(32);
        for (int i = 0, ii = tentsArray.size(); i < ii; i++) {
            TenSecondsEntity entity = null;
            JSONObject datasObj = tentsArray.getJSONObject(i);
            // getIntValue gives 0 for a missing dataType, so such an element matches neither
            // branch and is skipped.
            if (datasObj.getIntValue("dataType") == DATATYPE_VIDEO) {
                String videoUrl = datasObj.getString("videoUrl");

                if (TextUtils.isEmpty(videoUrl)
                        || datasObj.getIntValue("state") == 0) {// 没有视频地址：我们不显示
                    continue;
                }

                entity = new TenSecondsEntity();
                entity.mDataType = DATATYPE_VIDEO;
                entity.id = datasObj.getIntValue("id");
                entity.deviceId = datasObj.getString("deviceId");
                entity.platId = datasObj.getIntValue("platId");
                entity.account = datasObj.getString("account");
                entity.imagetype = datasObj.getIntValue("imagetype");
                entity.imageid = datasObj.getString("imageid");
                entity.cateid = datasObj.getIntValue("cateid");
                // A missing or zero cateid is replaced by the value of VideoType.VideoTypeMode's
                // 无类型 constant.
                entity.cateid = entity.cateid == 0 ? VideoType.VideoTypeMode.无类型.getValue()
                        : entity.cateid;
                entity.catename = datasObj.getString("catename");
                entity.showid = datasObj.getLongValue("showid");
                entity.encodeVid = datasObj.getString("encodeVid");
                entity.title = datasObj.getString("title");
                entity.width = datasObj.getIntValue("width");
                entity.height = datasObj.getIntValue("height");
                entity.quality = datasObj.getIntValue("quality");
                entity.createTime = datasObj.getLongValue("createtime");
                entity.starttime = datasObj.getLongValue("starttime");
                entity.endtime = datasObj.getLongValue("endtime");
                entity.text = datasObj.getString("text");
                entity.edited = datasObj.getIntValue("edited");
                entity.isshare = datasObj.getIntValue("isshare");
                entity.userDelete = datasObj.getIntValue("userDelete");
                entity.state = datasObj.getIntValue("state");
                entity.imageUrl = datasObj.getString("imageUrl");
                entity.gifUrl = datasObj.getString("gifUrl");
                entity.isTop = datasObj.getIntValue("isTop");
                entity.isShow = datasObj.getIntValue("isShow");
                entity.praise = datasObj.getLongValue("praise");
                entity.playvv = datasObj.getLongValue("playvv");
                // Several JSON keys differ in case from the field names, such as nickName and
                // createtime; getString yields null for an absent key.
                entity.nickname = datasObj.getString("nickName");
                entity.avatar = datasObj.getString("avatar");
                entity.rate = datasObj.getIntValue("rate");
                entity.introduction =
                        datasObj.getString("introduction");
                entity.videoUrl = datasObj.getString("videoUrl");
                entity.tagInfo = datasObj.getString("tagInfo");
                entity.mHasOriginalVideo = datasObj.getBooleanValue("hasOriginalVideo");
                entity.mWaterMpsUrl = datasObj.getString("waterMpsUrl");
                entity.mWaterGifUrl = datasObj.getString("waterGifUrl");

                // pick the tag with the highest weight
                JSONArray tagInfoArrays = JSONArray.parseArray(entity.tagInfo);
                // tempWeight starts at 0 and the comparison is strict, so only a positive weight
                // can select a tag, and the first of equal weights wins. For example, weights 3,
                // 5, 5 pick the second tag. All-zero weights leave tagId 0 and tagName null.
                long tempWeight = 0;
                if (tagInfoArrays != null) {
                    for (int j = 0; j < tagInfoArrays.size(); j++) {
                        JSONObject tagInfo = tagInfoArrays.getJSONObject(j);
                        if (tempWeight < tagInfo.getLongValue("weight")) {
                            entity.tagId = tagInfo.getLongValue("id");
                            entity.tagName = tagInfo.getString("name");
                            tempWeight = tagInfo.getLongValue("weight");
                        }
                    }
                }
                // Parses the same tagInfo string a second time, into the full option list.
                entity.tagEntitys = CheckableOption.fromJsonArray(entity.tagInfo);

                // The audit counts are read only when the key exists; otherwise lvCount and
                // nLvCount stay 0.
                if (datasObj.containsKey("auditImageView")) {
                    JSONObject json = datasObj.getJSONObject("auditImageView");
                    entity.lvCount = json.getLongValue("lvCount");
                    entity.nLvCount = json.getLongValue("nLvCount");

                }
            } else if (!flashTagBanner && datasObj.getIntValue("dataType") == DATATYPE_BANNER) {
                // A banner carries only id, titles, cover and time window; its video fields stay
                // at their defaults.
                entity = new TenSecondsEntity();
                entity.mDataType = DATATYPE_BANNER;
                entity.id = datasObj.getIntValue("id");
                // The JSON "name" becomes mTitle, and "title" becomes mSubTitle.
                entity.mTitle = datasObj.getString("name");
                entity.mSubTitle = datasObj.getString("title");
                entity.mCoverImage = datasObj.getString("coverImage");
                entity.mStartTime = datasObj.getLongValue("startTime");
                entity.mEndTime = datasObj.getLongValue("endTime");
                // hide the banner once it was clicked within its display period
                if (!entity.todayShow()) {
                    entity = null;
                }
            }
            if (entity != null)
                list.add(entity);
        }
        return list;
    }

    /**
     * A never-clicked banner reads the default -1, so it shows whenever mStartTime is above -1.
     * Otherwise it shows only if the stored click is before or after the window. For example, a
     * window of 1000 to 2000 hides after a click at 1500 but shows after one at 2500. Clicks are
     * stored from System.currentTimeMillis, so the window must be in epoch milliseconds for the
     * comparison to mean anything.
     */
    private boolean todayShow() {
        SharedPreferences sp = SokuApp.context.getSharedPreferences(
                "10sbanner", Context.MODE_PRIVATE);
        long lastClick = sp.getLong("time" + id, -1);
        return mStartTime > lastClick || lastClick > mEndTime;
    }

    /**
     * Stores the click time under "time" plus id (for example, "time7" for id 7) in the same file
     * todayShow reads. commit writes synchronously, so a parse right after sees the click.
     */
    public void bannerClick() {
        SharedPreferences sp = SokuApp.context.getSharedPreferences(
                "10sbanner", Context.MODE_PRIVATE);
        sp.edit().putLong("time" + id, System.currentTimeMillis())
                .commit();
    }

    /**
     * Keeps banners, the same as passing false.
     */
    public static List<TenSecondsEntity> parse(JSONArray tentsArray) {
        return parse(tentsArray, false);
    }

    /**
     * Expects the array at data, then datas, inside the response object.
     */
    public static List<TenSecondsEntity> parse(JSONObject data, boolean flashTagBanner) {
        JSONArray tentsArray = data.getJSONObject("data").getJSONArray("datas");
        return parse(tentsArray, flashTagBanner);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoUrl);
        dest.writeString(deviceId);
        dest.writeString(imageUrl);
        dest.writeString(nickname);
        dest.writeInt(platId);
        dest.writeString(avatar);
        dest.writeLong(createTime);
        dest.writeString(title);
        dest.writeString(imageid);
        dest.writeLong(praise);
        dest.writeLong(playvv);
        dest.writeByte((byte) (mHasOriginalVideo ? 1 : 0));
        dest.writeInt(rate);
        dest.writeString(encodeVid);
        dest.writeString(account);
        dest.writeInt(cateid);
        dest.writeLong(showid);
        dest.writeString(catename);
        dest.writeInt(imagetype);
        dest.writeString(mWaterGifUrl);
        dest.writeString(mWaterMpsUrl);
        dest.writeString(gifUrl);
        dest.writeString(introduction);
        dest.writeInt(state);
        dest.writeString(tagInfo);
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<TenSecondsEntity> CREATOR = new Creator<TenSecondsEntity>() {
        @Override
        public TenSecondsEntity createFromParcel(Parcel in) {
            return new TenSecondsEntity(in);
        }

        @Override
        public TenSecondsEntity[] newArray(int size) {
            return new TenSecondsEntity[size];
        }
    };
}
