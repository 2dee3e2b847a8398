package com.renvomex.videostore.search;

import com.renvomex.videostore.entity.RankChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rank channels of the last answer, shared by RankAct's pager, its tabs and its pages.
 */
public final class RankDataStore {
    private static final List<RankChannel> channels = new ArrayList<RankChannel>();

    public static void addChannel(RankChannel channel) {
        channels.add(channel);
    }

    public static void clear() {
        channels.clear();
    }

    public static RankChannel getChannel(int position) {
        return channels.get(position);
    }

    public static int getChannelCount() {
        return channels.size();
    }

    /**
     * Null for a position with no channel.
     */
    public static String getChannelName(int position) {
        return position >= 0 && position < channels.size() ? channels.get(position).name : null;
    }
}
