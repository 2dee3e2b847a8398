/*
 * Lists video source sites with their numeric ids. When the class loads, it indexes every constant
 * into two static maps: one by id, kept in ascending id order by the TreeMap, and one by the enum
 * constant's name.
 */
package com.renvomex.videostore.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class ProgramSite {

    public static Map<String, ProgramSiteId> siteByName = new HashMap<String, ProgramSiteId>();
    public static Map<Integer, ProgramSiteId> siteById = new TreeMap<Integer, ProgramSiteId>();

    public enum ProgramSiteId {
        优酷网(14),
        土豆网(1),
        搜狐(6),
        腾讯视频(27),
        乐视网(17),
        芒果TV(24),
        爱奇艺(19),
        PPTV(31),
        迅雷(28),
        华数(131),
        风行(130),
        m1905电影网(16),
        凤凰视频(8),
        CNTV(15),
        v56网(2),
        酷6(10),
        PPS(83),
        暴风(132);

        private int value;

        ProgramSiteId(int v) {
            value = v;
        }

        public final int getValue() {
            return value;
        }
    }

    static {
        // All ids are distinct, so neither map loses a constant. Looking up an unknown id or name
        // returns null.
        for (ProgramSiteId e : ProgramSiteId.values()) {
            siteById.put(e.getValue(), e);
            siteByName.put(e.name(), e);
        }
    }
}
