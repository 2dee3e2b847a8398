/*
 * Process-wide holder for the two download tabs: it keeps their titles and one fragment per tab,
 * and routes tab positions to them. Position 0 maps to the Channel constant with value 0 and the
 * downloaded fragment, position 1 to the in-progress fragment. Callers get the single instance,
 * read titles and counts from it, and forward edit, refresh, new-task and playback-progress events
 * through it to the matching fragment.
 */
package com.renvomex.videostore.ui;

import com.renvomex.videostore.fragment.download.DownloadedFragment;
import com.renvomex.videostore.fragment.download.DownloadingFragment;
import com.renvomex.videostore.fragment.download.EmptyDownloadFragment;
import com.renvomex.videostore.service.download.DownloadInfo;
import com.renvomex.videostore.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public final class DownloadChannel {

	private static DownloadChannel instance;

	public enum Channel {
        已缓存(0), 缓存中(1);

        private int value;

        private Channel(int value) {
        	this.value = value;
        }
        public final int getValue() {
        	return this.value;
        }
    }
	
    /**
     * Titles are added in Channel value order, so a list index equals the Channel value used by
     * getFragment and the routing methods.
     */
    private List<String> channelNames = new ArrayList<String>(2);
    private DownloadingFragment downloadingFragment;
    private DownloadedFragment downloadedFragment;

    private DownloadChannel() {
    	channelNames.add(Channel.已缓存.name());
    	channelNames.add(Channel.缓存中.name());
    	downloadingFragment = new DownloadingFragment();
    	downloadedFragment = new DownloadedFragment();
    }

    public static synchronized DownloadChannel getInstance() {

        if (instance == null) {
            instance = new DownloadChannel();
        }

        return instance;
    }

    /**
     * Empties the title list so this instance reports zero tabs, and drops the singleton so the
     * next getInstance builds new fragments; the old fragments are left untouched.
     */
    public final void release() {

        ListUtils.clear(channelNames);

        instance = null;
    }

    public final CharSequence getChannelName(int position) {
        return channelNames.get(position);
    }

    public final int getChannelCount() {
        return channelNames.size();
    }
    
	/**
	 * Any position other than 0 or 1 returns null.
	 */
	public final EmptyDownloadFragment getFragment(int position) {
		EmptyDownloadFragment fragment = null;
		if (position == Channel.缓存中.getValue()) {
			fragment = downloadingFragment;
		} else if (position == Channel.已缓存.getValue()) {
			fragment = downloadedFragment;
		}
		return fragment;
	}
    
    /**
     * Only asks both fragments to schedule a refresh; nothing is freed or cleared here.
     */
    public final void releaseFragments() {
    	if (downloadingFragment != null) {
			downloadingFragment.scheduleRefresh();
		}
		if (downloadedFragment != null) {
			downloadedFragment.scheduleRefresh();
		}
    }
    
    /**
     * The constructor always sets downloadedFragment and nothing here clears it, so this asks it
     * to refresh and returns true.
     */
    public final boolean releaseDownloaded() {
    	boolean res = false;
		if (downloadedFragment != null) {
			downloadedFragment.scheduleRefresh();
			res = true;
		}
		return res;
    }
    
	/**
	 * Reports whether the tab's fragment is in edit mode rather than whether it holds items;
	 * unknown positions give false.
	 */
	public final boolean hasData(int position) {
		boolean editing = false;
		if (position == Channel.缓存中.getValue()) {
			editing = downloadingFragment.isEditing();
		} else if (position == Channel.已缓存.getValue()) {
			editing = downloadedFragment.isEditing();
		}
		return editing;
	}

	/**
	 * Leaves edit mode on the chosen tab; the two fragments expose differently named calls for
	 * this.
	 */
	public final void refreshChannel(int position) {
		if (position == Channel.缓存中.getValue()) {
			downloadingFragment.cancelEditing();
		} else if (position == Channel.已缓存.getValue()) {
			downloadedFragment.exitEdit();
		}
	}

	/**
	 * New or updated tasks always go to the in-progress fragment, whatever tab is showing.
	 */
	public final void addDownloadInfo(DownloadInfo info) {
		downloadingFragment.refreshTask(info);
	}

	/**
	 * Only the downloaded tab takes a pending selection made of the video id and the played time;
	 * other positions are ignored.
	 */
	public final void updateProgress(int position, long vid, int playedTime) {
		if (position == Channel.已缓存.getValue()) {
			downloadedFragment.setPendingSelection(vid, playedTime);
		}
	}
}
