/*
 * Mutable search-result record populated through setters, several of whose fields have a setter
 * but no getter in this class. The quality value doubles as the sort order, and the badge list is
 * held by reference as passed in.
 */
package com.renvomex.videostore.search;

import java.util.List;

public final class SearchResult {
    /**
     * Write-only here, like total below; nothing in this class reads them back.
     */
    private int rank;
    private int total;
    /**
     * The only backing field for both getQuality and getSortOrder, so setQuality changes both
     * results.
     */
    private int quality;
    private String title;
    private String subtitle;
    private String description;
    private String thumbnail;
    private String poster;
    private int episodeCount;
    private int updatedCount;
    private int rating;
    private String extra;
    private List<Badge> badges;
    
    public void setRank(int rank) {
        this.rank = rank;
    }
    public void setTotal(int total) {
        this.total = total;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    public String getPoster() {
        return poster;
    }
    public void setPoster(String poster) {
        this.poster = poster;
    }
    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
    }
    public void setUpdatedCount(int updatedCount) {
        this.updatedCount = updatedCount;
    }
    public void setRating(int rating) {
        this.rating = rating;
    }
    /**
     * The episode order, which is the programme's "completed": 0 (still running) lists the newest
     * episode first.
     */
    public int getSortOrder() {
        // Returns exactly what getQuality returns; there is no separate sort-order field to set.
        return quality;
    }
    public int getQuality() {
        return quality;
    }
    public void setQuality(int quality) {
        this.quality = quality;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    public List<Badge> getBadges() {
        return badges;
    }
    public void setBadges(List<Badge> badges) {
        // Stores the caller's list itself, so later changes to that list show through getBadges.
        this.badges = badges;
    }
    
}
