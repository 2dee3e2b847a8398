/*
 * Renders a mixed feed of RecommendItem rows in five layouts chosen by each item's showType. The
 * layouts are a top row with one cover and a rank badge, a big-picture row, a three-picture row, a
 * text-only row and a date separator. getView first inflates or recovers the holder for the row's
 * type, then binds the item's title, source, tag, publish time or rank badge, and covers. Picture
 * sizes are derived once per new row from the container width, a 10dp padding and a 16:9 ratio.
 * Titles are drawn grey when PerfectHciTable.hasPerfectId finds the item's id, and black
 * otherwise.
 */
package com.renvomex.videostore.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.db.PerfectHciTable;
import com.renvomex.videostore.entity.RecommendItem;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DateFormatter;
import com.renvomex.videostore.utils.DateParser;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.VideoUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("UseSparseArrays")
public final class PerfectAdapter extends BaseAdapter {
    private final String logTag = "PerfectAdapter";

    private LayoutInflater inflater;
    /**
     * Feed items, read by index on each bind. The constructor keeps this reference rather than a
     * copy.
     */
    private List<RecommendItem> items;
    /**
     * Width in pixels that every picture size is computed from. It is read only when a row is
     * first created, so recycled rows keep the sizes worked out at their creation.
     */
    private int containerWidth;
    /**
     * 10dp in pixels, used as the gap around and between pictures.
     */
    private final int paddingPx = CommonUtil
            .dpToPx(SokuApp.appContext, 10);
    /**
     * Day-name characters indexed by Calendar.DAY_OF_WEEK - 1, so Sunday (1) maps to the first
     * character and Saturday (7) to the last.
     */
    private final String weekNames = "日一二三四五六";

    private final int greyColor = 0xFF999999;
    private final int blackColor = 0xFF000000;

    public PerfectAdapter(List<RecommendItem> items, int width) {
        this.inflater = LayoutInflater.from(SokuApp.appContext);
        this.containerWidth = width;
        this.items = items;
    }

    /**
     * Each holder caches the views of one row type in that row's tag. getView casts the tag back
     * according to the row's type.
     */
    final class TopHolder {
        private TextView title;
        private TextView tag;
        private TextView source;
        private TextView playCount;
        private ImageView pic;
        private ImageView badge;
        private RelativeLayout rightContent;
    }

    final class BigHolder {
        private TextView title;
        private TextView desc;
        private TextView tag;
        private TextView source;
        private TextView publishTime;
        private ImageView pic;
    }

    final class MpicHolder {
        private TextView title;
        private TextView desc;
        private TextView tag;
        private TextView source;
        private TextView publishTime;
        private ImageView picA;
        private ImageView picB;
        private ImageView picC;
    }

    final class TextHolder {
        private TextView title;
        private TextView tag;
        private TextView source;
        private TextView publishTime;
    }

    final class LineDateHolder {
        private TextView day;
        private TextView week;
    }

    /**
     * A null list and an empty list both count as zero rows, so the list never asks for a view
     * type or a view when there is no data.
     */
    public final int getCount() {
        if (items != null && !items.isEmpty()) {
            return items.size();
        } else {
            return 0;
        }
    }

    public final Object getItem(int pos) {
        return pos;
    }

    public final long getItemId(int pos) {
        return pos;
    }

    /**
     * ListView keeps one recycle pool per type and expects getItemViewType to return 0 to 5. The
     * showType values 1 to 5 each have a layout below.
     */
    public final int getViewTypeCount() {
        return 6;
    }

    public final int getItemViewType(int position) {
        // The type is the item's showType. The null branch returns 1, but with null items getCount
        // is 0, so no row asks.
        return (items == null) ? 1 : items.get(position).showType;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        // The type is computed once and drives both the holder switch and the binding switch, so
        // the two switches must cover the same types.
        int type = getItemViewType(position);
        TopHolder top = null;
        BigHolder big = null;
        MpicHolder mpic = null;
        TextHolder text = null;
        LineDateHolder linedate = null;

        // A new row is inflated for its type and its holder is filled. A recycled row comes from
        // the pool of the same type, so its tag holds the holder class that the cast by type
        // expects.
        if (convertView == null) {
            DebugLog.logError(logTag, "~~~ 新创建view");
            switch (type) {
                case 1: {
                    convertView = inflater.inflate(R.layout.item_perfect_top,
                            parent, false);
                    top = new TopHolder();
                    top.pic = (ImageView) convertView
                            .findViewById(R.id.id_iv_img);
                    top.badge = (ImageView) convertView
                            .findViewById(R.id.id_iv_img_jiaobiao);
                    top.rightContent = (RelativeLayout) convertView
                            .findViewById(R.id.id_rl_right_content);
                    top.title = (TextView) convertView
                            .findViewById(R.id.id_tv_title);
                    top.tag = (TextView) convertView.findViewById(R.id.id_tv_tag);
                    top.source = (TextView) convertView
                            .findViewById(R.id.id_tv_source);
                    top.playCount = (TextView) convertView
                            .findViewById(R.id.id_tv_playcnt);

                    // Type 1: the picture is one column wide at 16:9. With containerWidth 1080 and
                    // 10dp at 30px, columnWidth is (1080 - 90) / 3 = 330 and the height is 330 * 9
                    // / 16 = 185.
                    final int columnWidth = columnWidth();
                    final int height = columnWidth * 9 / 16;

                    // The right content area spans the full inner width, containerWidth minus
                    // padding on both sides, and is 3dp taller than the picture.
                    setRelativeSize(top.rightContent, containerWidth - paddingPx * 2,
                            CommonUtil.dpToPx(SokuApp.appContext, 3) + height);

                    setRelativeSize(top.pic, columnWidth, height);
                    convertView.setTag(top);
                    break;
                }

                case 2: {
                    convertView = inflater.inflate(R.layout.item_perfect_big,
                            parent, false);
                    big = new BigHolder();
                    big.title = (TextView) convertView
                            .findViewById(R.id.id_tv_title);
                    big.desc = (TextView) convertView.findViewById(R.id.id_tv_desc);
                    big.pic = (ImageView) convertView.findViewById(R.id.id_iv_img);
                    big.tag = (TextView) convertView.findViewById(R.id.id_tv_tag);
                    big.source = (TextView) convertView
                            .findViewById(R.id.id_tv_source);
                    big.publishTime = (TextView) convertView
                            .findViewById(R.id.id_tv_publishtime);

                    // Type 2: full inner width at 16:9, so 1080 - 60 = 1020 wide gives 1020 * 9 /
                    // 16 = 573 high.
                    final int width = containerWidth - paddingPx * 2;
                    final int height = width * 9 / 16;
                    setRelativeSize(big.pic, width, height);
                    convertView.setTag(big);
                    break;
                }

                case 3: {
                    convertView = inflater.inflate(R.layout.item_perfect_mpic,
                            parent, false);
                    mpic = new MpicHolder();
                    mpic.title = (TextView) convertView.findViewById(R.id.id_tv_title);
                    mpic.desc = (TextView) convertView.findViewById(R.id.id_tv_desc);
                    mpic.tag = (TextView) convertView.findViewById(R.id.id_tv_tag);
                    mpic.source = (TextView) convertView
                            .findViewById(R.id.id_tv_source);
                    mpic.publishTime = (TextView) convertView
                            .findViewById(R.id.id_tv_publishtime);
                    mpic.picA = (ImageView) convertView
                            .findViewById(R.id.id_iv_img_a);
                    mpic.picB = (ImageView) convertView
                            .findViewById(R.id.id_iv_img_b);
                    mpic.picC = (ImageView) convertView
                            .findViewById(R.id.id_iv_img_c);
                    // Type 3: three one-column pictures side by side, each 330 by 185 in the 1080
                    // example. Their parent must be a LinearLayout for the cast in setLinearSize.
                    final int width = columnWidth();
                    final int height = width * 9 / 16;
                    setLinearSize(mpic.picA, width, height);
                    setLinearSize(mpic.picB, width, height);
                    setLinearSize(mpic.picC, width, height);
                    convertView.setTag(mpic);
                    break;
                }

                case 4: {
                    convertView = inflater.inflate(R.layout.item_perfect_text,
                            parent, false);
                    text = new TextHolder();
                    text.title = (TextView) convertView
                            .findViewById(R.id.id_tv_title);
                    text.tag = (TextView) convertView.findViewById(R.id.id_tv_tag);
                    text.source = (TextView) convertView
                            .findViewById(R.id.id_tv_source);
                    text.publishTime = (TextView) convertView
                            .findViewById(R.id.id_tv_publishtime);
                    convertView.setTag(text);
                    break;
                }

                // Type 5 holds only the day and week texts and has no sized views.
                case 5: {
                    convertView = inflater.inflate(R.layout.item_perfect_linedate,
                            parent, false);
                    linedate = new LineDateHolder();
                    linedate.day = (TextView) convertView.findViewById(R.id.id_tv_day);
                    linedate.week = (TextView) convertView
                            .findViewById(R.id.id_tv_week);
                    convertView.setTag(linedate);
                }
                default:
                    break;
            }
        } else {
            DebugLog.logError(logTag, "~~~ 重复利用view");
            switch (type) {
                case 1:
                    top = (TopHolder) convertView.getTag();
                    break;

                case 2:
                    big = (BigHolder) convertView.getTag();
                    break;

                case 3:
                    mpic = (MpicHolder) convertView.getTag();
                    break;

                case 4:
                    text = (TextHolder) convertView.getTag();
                    break;

                case 5:
                    linedate = (LineDateHolder) convertView.getTag();

                default:
                    break;
            }
        }

        RecommendItem curItem = items.get(position);
        switch (type) {
            case 1:
                top.title.setText(curItem.title);
                top.source.setText(curItem.source);
                top.tag.setText(curItem.vTag);
                // The tag text is always set but is shown only when vTagId is positive, so an item
                // with tag text and no id keeps it hidden.
                if (curItem.vTagId > 0) {
                    top.tag.setVisibility(View.VISIBLE);
                } else {
                    top.tag.setVisibility(View.GONE);
                }

                if (curItem.enabled) { // 排行榜显示排名标识
                    top.playCount.setVisibility(View.GONE);
                    ImageView view = top.badge;
                    // When enabled, playCount is hidden and the badge shows rank 1, 2 or 3, each
                    // with its own image. Any other rank hides the badge.
                    int rank = curItem.rank;
                    if (rank == 1) {
                        view.setVisibility(View.VISIBLE);
                        view.setImageResource(R.drawable.shouye_paiming1);
                    } else if (rank == 2) {
                        view.setVisibility(View.VISIBLE);
                        view.setImageResource(R.drawable.shouye_paiming2);
                    } else if (rank == 3) {
                        view.setVisibility(View.VISIBLE);
                        view.setImageResource(R.drawable.shouye_paiming3);
                    } else {
                        view.setVisibility(View.GONE);
                    }
                } else { // 其余类型显示发布时间

                    // Otherwise the badge is hidden and the playCount view shows the publish time
                    // instead of a count.
                    top.badge.setVisibility(View.GONE);
                    Date pusTime = DateParser
                            .parseDate(curItem.pusTime, 2);

                    // Pinned items with immediate 1 are checked first, so an item that is also
                    // featured uses the first format. Featured alone uses the second format, and
                    // anything else hides the time. Types 2, 3 and 4 repeat the same rule.
                    if (curItem.isPinned && curItem.immediate == 1) {
                        top.playCount.setVisibility(View.VISIBLE);
                        top.playCount.setText(DateFormatter.formatTime(
                                pusTime, true, false));
                    } else if (curItem.isFeatured) {
                        top.playCount.setVisibility(View.VISIBLE);
                        top.playCount.setText(DateFormatter.formatTime(
                                pusTime, false, true));
                    } else {
                        top.playCount.setVisibility(View.GONE);
                    }
                }

                // Top rows show only the first cover entry.
                loadCover(top.pic, curItem.logo, 0);
                setFavoriteColor(top.title, curItem.id);
                break;

            case 2: {
                big.title.setText(curItem.title);
                big.source.setText(curItem.source);
                // An empty description is hidden rather than shown blank, and a non-empty one is
                // made visible again on a recycled row.
                if (TextUtils.isEmpty(curItem.des)) {
                    big.desc.setVisibility(View.GONE);
                } else {
                    big.desc.setVisibility(View.VISIBLE);
                    big.desc.setText(curItem.des);
                }

                big.tag.setText(curItem.vTag);
                if (curItem.vTagId > 0) {
                    big.tag.setVisibility(View.VISIBLE);
                } else {
                    big.tag.setVisibility(View.GONE);
                }

                Date pusTime = DateParser
                        .parseDate(curItem.pusTime, 2);

                if (curItem.isPinned && curItem.immediate == 1) {
                    big.publishTime.setVisibility(View.VISIBLE);
                    big.publishTime.setText(DateFormatter.formatTime(
                            pusTime, true, false));
                } else if (curItem.isFeatured) {
                    big.publishTime.setVisibility(View.VISIBLE);
                    big.publishTime.setText(DateFormatter.formatTime(
                            pusTime, false, true));
                } else {
                    big.publishTime.setVisibility(View.GONE);
                }

                loadCover(big.pic, curItem.logo, 0);
                setFavoriteColor(big.title, curItem.id);
                break;
            }

            case 3: {
                mpic.title.setText(curItem.title);
                mpic.source.setText(curItem.source);
                if (TextUtils.isEmpty(curItem.des)) {
                    mpic.desc.setVisibility(View.GONE);
                } else {
                    mpic.desc.setVisibility(View.VISIBLE);
                    mpic.desc.setText(curItem.des);
                }

                mpic.tag.setText(curItem.vTag);
                if (curItem.vTagId > 0) {
                    mpic.tag.setVisibility(View.VISIBLE);
                } else {
                    mpic.tag.setVisibility(View.GONE);
                }

                Date pusTime = DateParser
                        .parseDate(curItem.pusTime, 2);

                if (curItem.isPinned && curItem.immediate == 1) {
                    mpic.publishTime.setVisibility(View.VISIBLE);
                    mpic.publishTime.setText(DateFormatter.formatTime(
                            pusTime, true, false));
                } else if (curItem.isFeatured) {
                    mpic.publishTime.setVisibility(View.VISIBLE);
                    mpic.publishTime.setText(DateFormatter.formatTime(
                            pusTime, false, true));
                } else {
                    mpic.publishTime.setVisibility(View.GONE);
                }

                // Each picture takes its own index into logo, so an item with fewer than three
                // entries blanks the later slots.
                loadCover(mpic.picA, curItem.logo, 0);
                loadCover(mpic.picB, curItem.logo, 1);
                loadCover(mpic.picC, curItem.logo, 2);

                setFavoriteColor(mpic.title, curItem.id);
                break;
            }

            // Type 4 has no picture or description, only the title, source, tag and time.
            case 4: {
                text.title.setText(curItem.title);
                text.source.setText(curItem.source);

                text.tag.setText(curItem.vTag);
                if (curItem.vTagId > 0) {
                    text.tag.setVisibility(View.VISIBLE);
                } else {
                    text.tag.setVisibility(View.GONE);
                }

                Date pusTime = DateParser
                        .parseDate(curItem.pusTime, 2);

                if (curItem.isPinned && curItem.immediate == 1) {
                    text.publishTime.setVisibility(View.VISIBLE);
                    text.publishTime.setText(DateFormatter.formatTime(
                            pusTime, true, false));
                } else if (curItem.isFeatured) {
                    text.publishTime.setVisibility(View.VISIBLE);
                    text.publishTime.setText(DateFormatter.formatTime(
                            pusTime, false, true));
                } else {
                    text.publishTime.setVisibility(View.GONE);
                }

                setFavoriteColor(text.title, curItem.id);
                break;
            }

            case 5: {
                // With no dateTitle both texts are set to empty, which clears what a recycled row
                // showed.
                String dayStr = "";
                String weekStr = "";
                // The date title is parsed and the day text comes from DateParser.formatDate. The
                // week text is the prefix plus one weekNames character, so a date falling on
                // Monday (DAY_OF_WEEK 2) takes index 1.
                if (!TextUtils.isEmpty(curItem.dateTitle)) {
                    Date date = DateParser
                            .parseDate(curItem.dateTitle, 1);
                    dayStr = DateParser.formatDate(date, 104);

                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    weekStr = "星期" + weekNames.charAt(cal.get(Calendar.DAY_OF_WEEK) - 1);
                }
                linedate.day.setText(dayStr);
                linedate.week.setText(weekStr);
                break;
            }

            default:
                break;
        }
        return convertView;
    }

    // 三列等宽，扣除三个间隔
    private int columnWidth() {
        // Integer division drops the remainder, so up to 2 pixels of width go unused. For 1000px
        // with 30px padding, (1000 - 90) / 3 = 303 with 1px left over.
        return (containerWidth - paddingPx * 3) / 3;
    }

    /**
     * Sets a view's size through its RelativeLayout params, in place. The view must sit in a
     * RelativeLayout or the cast throws, and a view without params is left unchanged. No layout
     * request is made, which works because it runs on a new row before it is laid out.
     */
    private static void setRelativeSize(View view, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
                .getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
        }
    }

    /**
     * Same as setRelativeSize, for a view inside a LinearLayout.
     */
    private static void setLinearSize(View view, int width, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
                .getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
        }
    }

    /**
     * The id is turned into a string for the lookup. Both branches set a color, so a recycled row
     * never keeps the previous item's title color.
     */
    private static void setFavoriteColor(TextView tv, long id) {
        if (PerfectHciTable.hasPerfectId(id + "")) {
            tv.setTextColor(0xFF999999);
        } else {
            tv.setTextColor(0xFF000000);
        }
    }

    /**
     * The slot stays visible only when the array has a non-empty entry at the index; otherwise it
     * becomes invisible. INVISIBLE keeps the slot's space, so the other columns do not shift.
     */
    private static void loadCover(ImageView view, String[] cover, int index) {
        if (cover != null && cover.length > index && !TextUtils.isEmpty(cover[index])) {
            String logo = cover[index];
            if (!TextUtils.isEmpty(logo)) {
                ImageLoader.displayImage(logo, view, VideoUtils.randomBgColor());
            }
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
