/*
 * Maps video content types between Chinese text labels, integer codes and display style numbers.
 * VideoTypeMode fixes each code, and parseTypeValue turns a text label into a code. The static
 * block fills lookup maps by code and by constant name, plus a table from code to style.
 */
package com.renvomex.videostore.entity;

import android.util.SparseIntArray;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class VideoType {

    // 通过文本类型的值查找整形的值
    public static int parseTypeValue(String textValue) {

        // Only exact, case-sensitive matches count; any other text, including an empty string,
        // gives 1000 for 无类型. textValue must not be null, since equals is called on it. 主题 and 自频道
        // are never returned here.
        int value = VideoTypeMode.无类型.getValue();
        if(textValue.equals("电视剧")) {
            value = VideoTypeMode.电视剧.getValue();
        }else if(textValue.equals("电影")) {
            value = VideoTypeMode.电影.getValue();
        }else if(textValue.equals("综艺")) {
            value = VideoTypeMode.综艺.getValue();
        }else if(textValue.equals("动漫")) {
            value = VideoTypeMode.动漫.getValue();
        }else if(textValue.equals("教育")) {
            value = VideoTypeMode.教育.getValue();
        }else if(textValue.equals("纪录片")) {
            value = VideoTypeMode.纪录片.getValue();
        }else if(textValue.equals("资讯")) {
            value = VideoTypeMode.资讯.getValue();
        }else if(textValue.equals("电影系列")) {
            value = VideoTypeMode.电影系列.getValue();
        }

        return value;
    }

    public enum VideoTypeMode {

        /**
         * 无类型, 主题 and 自频道 (a user's own channel) use 1000, 1001 and 1002 to stay clear of the
         * content codes. 4 and 6 to 7 are not used.
         */
        无类型(1000),
        主题(1001),
        电视剧(1),
        电影(2),
        综艺(3),
        动漫(5),
        教育(8),
        纪录片(9),
        资讯(17),
        电影系列(16),
        自频道(1002);

        private int value;

        VideoTypeMode(int v) {
            value = v;
        }

        public final int getValue() {
            return value;
        }
    }

    /**
     * Holds 11 entries after the static block, so it grows past its initial capacity of 8. A code
     * with no entry reads back as 0 from get(key).
     */
    public static SparseIntArray typeStyles = new SparseIntArray(8);

    public static Map<String, VideoTypeMode> typeByName = new HashMap<String, VideoTypeMode>();
    public static Map<Integer, VideoTypeMode> typeById = new TreeMap<Integer, VideoTypeMode>();

    static {
        for (VideoTypeMode e : VideoTypeMode.values()) {
            typeById.put(e.getValue(), e);
            typeByName.put(e.name(), e);
        }

        // Style numbers: 主题 gets 1, 自频道 gets 2, the eight content codes get 3, and 无类型 gets -1.
        typeStyles.put(VideoTypeMode.主题.getValue(), 1);
        typeStyles.put(VideoTypeMode.电视剧.getValue(), 3);
        typeStyles.put(VideoTypeMode.电影.getValue(), 3);
        typeStyles.put(VideoTypeMode.综艺.getValue(), 3);
        typeStyles.put(VideoTypeMode.动漫.getValue(), 3);
        typeStyles.put(VideoTypeMode.教育.getValue(), 3);
        typeStyles.put(VideoTypeMode.纪录片.getValue(), 3);
        typeStyles.put(VideoTypeMode.资讯.getValue(), 3);
        typeStyles.put(VideoTypeMode.电影系列.getValue(), 3);
        typeStyles.put(VideoTypeMode.无类型.getValue(), -1);
        typeStyles.put(VideoTypeMode.自频道.getValue(), 2);
    }

}
