/*
 * Serializable detail record for one video, extending the base ID and title with descriptive text,
 * counters, ratings and series fields. Callers fill it either through the setters or by writing
 * the public fields directly, so both routes reach the same state. getId works out and caches an
 * identifier from the playlist, video and fetch IDs, and clearDetailLayout resets the identifying
 * text fields so that the next getId call derives it again. The boolean flags hold view state,
 * such as which detail sections are expanded and whether each section is still on its first load.
 */
package com.renvomex.videostore.player.data;

import android.text.TextUtils;

import java.io.Serializable;

public class DetailVideoInfo extends BaseVideoInfo implements Serializable {

    public String singer;
    private String id;
    private String channel_type_id;
    public String teacher;
    public String genre;
    public String publisher;
    public String original;
    public String area;
    public String voice;
    public String username;
    /**
     * Spelled duation as it stands; getDuation and setDuation read and write it without any
     * conversion.
     */
    public int duation;
    public String singers;
    public String host;
    private int limit;

    private String imageString; // 影集海报图片
    public String cats;
    public int cats_id;
    public String subcates;// 子分类
    /**
     * Starts at 1 rather than the int default of 0, and clearDetailLayout does not reset it.
     */
    public int complete = 1;
    public boolean hasAudioLan = false;
    private int type;

    private int playPos;

    public int episode_total; // 总集数
    public String fetch_id;// 影集id

    /**
     * Starts as an empty string, not null, so getStripe_bottom returns "" until a value is set.
     */
    private String stripe_bottom = "";

    private float rate;
    
    private float douban_rate;// 豆瓣评分

    private int searchTimes; // 搜索次数

    private String playTimes; // 播放次数

    private int favTimes; // 收藏次数

    private int commentTimes; // 评论次数

    private String format;

    private String tag_type;

    private int currentTab;

    public String showid;

    private String show_videotype = "";

    /**
     * getId uses this field only as a switch: when it is empty the ID comes from videoId,
     * otherwise from fetch_id.
     */
    public String playList_id;

    public boolean isCollected = false;
    public boolean isPraised = false;

    /**
     * These expand flags are public fields with no accessors, all false at first, and
     * clearDetailLayout leaves them unchanged.
     */
    public boolean isShowAllVideoDetail = false;
    public boolean isShowAllSerise = false;
    public boolean isShowAllSeriseCache = false;
    public boolean isShowAllRelatedPart = false;
    public boolean isShowAllComment = false;
    public boolean hasRelatedPart = false;

    /**
     * 加载相关初始化状态
     */

    public boolean isFirstLoadSeriesData = true;
    /**
     * All first-load flags start true; nothing in this class sets them back, so callers flip and
     * reset them.
     */
    public boolean isFirstLoadRelatedPartData = true;
    public boolean isFirstLoadSeriesDescData = true;
    public boolean isFirstLoadSubscribeData = true;
    public boolean isFirstLoadCommentData = true;
    public boolean isFirstLoadGameData = true;

    public DetailVideoInfo() {
    }

    /**
     * The ID is worked out lazily and then kept. When id is null or empty, an empty playList_id
     * picks videoId and a non-empty one picks fetch_id. For example, with id null, playList_id "p"
     * and fetch_id "f", the call returns "f" and stores it, so later changes to videoId or
     * fetch_id are ignored until clearDetailLayout nulls id. If the chosen source is also empty,
     * the lookup runs again on the next call.
     */
    public String getId() {
        if (TextUtils.isEmpty(id)) {
            if (TextUtils.isEmpty(playList_id)) {
                id = videoId;
            } else {
                id = fetch_id;
            }
        }
        return id;
    }

    public String getStripe_bottom() {
        return stripe_bottom;
    }

    public void setStripe_bottom(String stripe_bottom) {
        this.stripe_bottom = stripe_bottom;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getDuation() {
        return duation;
    }

    public void setDuation(int duation) {
        this.duation = duation;
    }

    public String getSingers() {
        return singers;
    }

    public void setSingers(String singers) {
        this.singers = singers;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public float getDouban_rate() {
        return douban_rate;
    }

    public void setDouban_rate(float douban_rate) {
        this.douban_rate = douban_rate;
    }

    /**
     * directors and actors are declared here, in the middle of the class, yet they behave like the
     * other public fields with plain accessors.
     */
    public String directors;
    public String actors;

    public String getDirectors() {
        return directors;
    }

    public void setDirectors(String directors) {
        this.directors = directors;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getImageString() {
        return imageString;
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    public String getFetch_id() {
        return fetch_id;
    }

    public void setFetch_id(String fetch_id) {
        this.fetch_id = fetch_id;
    }

    public String getChannel_Type_id() {
        return channel_type_id;
    }

    public void setChannel_Type_id(String channel_Type_id) {
        this.channel_type_id = channel_Type_id;
    }

    /**
     * 清空详情数据
     */
    public void clearDetailLayout() {
        // text 类型成员变量
        id = null;
        // Nulling id above makes the next getId call derive it again; only these identifying text
        // fields are reset, while the counters, ratings, flags and other text fields keep their
        // values.
        tag_type = null;

        showid = null;
        desc = null;
        videoId = null;
        title = null;

    }

    public String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    /**
     * Reads and writes the title field inherited from BaseVideoInfo.
     */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSearchTimes() {
        return searchTimes;
    }

    public void setSearchTimes(int searchTimes) {
        this.searchTimes = searchTimes;
    }

    public String getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(String playTimes) {
        this.playTimes = playTimes;
    }

    public int getFavTimes() {
        return favTimes;
    }

    public void setFavTimes(int favTimes) {
        this.favTimes = favTimes;
    }

    public int getCommentTimes() {
        return commentTimes;
    }

    public void setCommentTimes(int commentTimes) {
        this.commentTimes = commentTimes;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getTag_type() {
        return tag_type;
    }

    public void setTag_type(String tag_type) {
        this.tag_type = tag_type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEpisode_total() {
        return episode_total;
    }

    public void setEpisode_total(int episode_total) {
        this.episode_total = episode_total;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public String getShowid() {
        return showid;
    }

    public void setShowid(String showid) {
        this.showid = showid;
    }

    public String getShow_videotype() {
        return show_videotype;
    }

    public void setShow_videotype(String show_videotype) {
        this.show_videotype = show_videotype;
    }

    public void clear() {

    }

    /**
     * Both accessors work on the inherited videoId field, which getId may copy into id.
     */
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }
}
