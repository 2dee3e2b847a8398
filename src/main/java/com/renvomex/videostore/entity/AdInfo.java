/*
 * Holds one advertisement record with an optional list of PhotoInfo and converts it to and from
 * fastjson text. toJsonString writes every field, and each photo as a flat object, under fixed
 * keys. fromJsonString reads those same keys back into a new AdInfo and new PhotoInfo objects. The
 * two methods form a pair: a key added, renamed or dropped in one must change in the other, or
 * that value is lost on a round trip. playVv travels under the key "playvv", not its field name.
 */
package com.renvomex.videostore.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.photoedit.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告
 */
public final class AdInfo {

    public int adId;
    public String adName;
    public String adImage;
    public String adLink;
    public long playVv;

    /**
     * Null unless fromJsonString found a non-empty "photoList" array. toJsonString skips the key
     * for both null and empty, so an empty list set here comes back as null after a round trip.
     */
    public List<PhotoInfo> photoList;

    /**
     * Builds a fresh JSONObject on each call and returns its text; neither that object nor this
     * AdInfo is kept or changed.
     */
    public final String toJsonString() {
        final JSONObject jsonAd = new JSONObject();
        jsonAd.put("adId", adId);
        jsonAd.put("adName", adName);
        jsonAd.put("adImage", adImage);
        jsonAd.put("adLink", adLink);
        jsonAd.put("playvv", playVv);
        if (photoList != null && !photoList.isEmpty()) {
            final JSONArray jsonPhotoList = new JSONArray();
            // Every element must be non-null, since the getters are called on it directly.
            for (PhotoInfo photo : photoList) {
                final JSONObject phJson = new JSONObject();
                phJson.put("photoType", photo.getPhotoType());
                phJson.put("videoGroupId", photo.getVideoGroupId());
                phJson.put("videoGroupType", photo.getVideoGroupType());
                phJson.put("videoId", photo.getVideoId());
                phJson.put("videoName", photo.getVideoName());
                phJson.put("videoEpisodeCollected", photo.getVideoEpisodeCollected());
                phJson.put("publishTime", photo.getPublishTime());
                phJson.put("time", photo.getTime());
                phJson.put("limit", photo.getLimit());
                phJson.put("fileName", photo.getFileName());
                phJson.put("editContent", photo.getEditContent());
                phJson.put("gifPhotoCount", photo.getGifPhotoCount());
                phJson.put("startTime", photo.getStartTime());
                phJson.put("endTime", photo.getEndTime());
                phJson.put("quality", photo.getQuality());
                phJson.put("serverUrl", photo.getServerUrl());
                phJson.put("isUpload", photo.getIsUpload());
                phJson.put("isEdit", photo.getIsEdit());
                phJson.put("isShare", photo.getIsShare());
                phJson.put("gifAnimationTime", photo.getGifAnimationTime());
                phJson.put("gifShowImage", photo.getGifShowImage());
                // From here on the fields are read directly instead of through getters. The keys
                // "introduction" and "gifUrl" drop the m prefix, while "mAnonymous", "mTagInfo",
                // "mWaterGifUrl" and "mWaterMpsUrl" keep it; fromJsonString uses the same
                // spellings.
                phJson.put("introduction", photo.mIntroduction);
                phJson.put("gifUrl", photo.mGifUrl);
                phJson.put("zipUrl", photo.zipUrl);
                phJson.put("videoUrl", photo.videoUrl);
                phJson.put("lookCount", photo.lookCount);
                phJson.put("zanCount", photo.zanCount);
                phJson.put("isShow", photo.isShow);
                phJson.put("photoInfoSource", photo.photoInfoSource);
                phJson.put("mAnonymous", photo.mAnonymous);
                phJson.put("mTagInfo", photo.mTagInfo);
                phJson.put("mWaterGifUrl", photo.mWaterGifUrl);
                phJson.put("mWaterMpsUrl", photo.mWaterMpsUrl);
                
                jsonPhotoList.add(phJson);
            }
            jsonAd.put("photoList", jsonPhotoList);
        }
        return jsonAd.toJSONString();
    }

    /**
     * Returns null for null or empty text. Any other text goes to JSON.parseObject, and its parse
     * errors are not caught here.
     */
    public static AdInfo fromJsonString(String adJson) {
        AdInfo ad = null;
        if (!TextUtils.isEmpty(adJson)) {
            final JSONObject adJsonObj = JSON.parseObject(adJson);
            ad = new AdInfo();
            // Missing keys do not fail: getIntValue and getLongValue give 0 and getString gives
            // null, so {"adId":5} yields adId 5, adName null and playVv 0.
            ad.adId = adJsonObj.getIntValue("adId");
            ad.adName = adJsonObj.getString("adName");
            ad.adImage = adJsonObj.getString("adImage");
            ad.adLink = adJsonObj.getString("adLink");
            ad.playVv = adJsonObj.getLongValue("playvv");
            JSONArray photos = adJsonObj.getJSONArray("photoList");
            // photoList stays null when the array is absent or empty, never an empty list.
            if (photos != null && !photos.isEmpty()) {
                ad.photoList = new ArrayList<>();
                for (int i = 0, size = photos.size(); i < size; i++) {
                    final JSONObject item = photos.getJSONObject(i);
                    // Each element becomes a new PhotoInfo whose fields are set one by one from
                    // the keys toJsonString writes.
                    final PhotoInfo photo = new PhotoInfo();
                    photo.setPhotoType(item.getIntValue("photoType"));
                    photo.setVideoGroupId(item.getLongValue("videoGroupId"));
                    photo.setVideoGroupType(item.getIntValue("videoGroupType"));
                    photo.setVideoId(item.getString("videoId"));
                    photo.setVideoName(item.getString("videoName"));
                    photo.setVideoEpisodeCollected(item.getString("videoEpisodeCollected"));
                    photo.setPublishTime(item.getLongValue("publishTime"));
                    photo.setTime(item.getLongValue("time"));
                    photo.setLimit(item.getIntValue("limit"));
                    photo.setFileName(item.getString("fileName"));
                    photo.setEditContent(item.getString("editContent"));
                    photo.setGifPhotoCount(item.getIntValue("gifPhotoCount"));
                    photo.setStartTime(item.getLongValue("startTime"));
                    photo.setEndTime(item.getLongValue("endTime"));
                    photo.setQuality(item.getIntValue("quality"));
                    photo.setServerUrl(item.getString("serverUrl"));
                    photo.setIsUpload(item.getIntValue("isUpload"));
                    photo.setIsEdit(item.getIntValue("isEdit"));
                    photo.setIsShare(item.getIntValue("isShare"));
                    photo.setGifAnimationTime(item.getIntValue("gifAnimationTime"));
                    photo.setGifShowImage(item.getString("gifShowImage"));
                    photo.mIntroduction = item.getString("introduction");
                    photo.mGifUrl = item.getString("gifUrl");
                    photo.zipUrl = item.getString("zipUrl");
                    photo.videoUrl = item.getString("videoUrl");
                    photo.lookCount = item.getLongValue("lookCount");
                    photo.zanCount = item.getLongValue("zanCount");
                    photo.isShow = item.getIntValue("isShow");
                    photo.photoInfoSource = item.getIntValue("photoInfoSource");
                    photo.mAnonymous = item.getIntValue("mAnonymous");
                    photo.mTagInfo = item.getString("mTagInfo");
                    photo.mWaterMpsUrl = item.getString("mWaterMpsUrl");
                    photo.mWaterGifUrl = item.getString("mWaterGifUrl");
                    ad.photoList.add(photo);
                }
            }
        }
        // Null only for empty input; otherwise an AdInfo filled from every key it found.
        return ad;
    }

}
