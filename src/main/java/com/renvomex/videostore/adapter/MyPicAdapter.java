/*
 * Binds a list of PhotoInfo clips into a multi-column waterfall list, one card per photo. Each
 * card shows a cover, a title, up to three tag chips, badges, and the look and zan counts. getView
 * recycles cards through a PhotoHolder and sizes the cover once for each new card. It then fills
 * the card from the current PhotoInfo and finally sets the card's side margins from the column the
 * MultiColumnListView places it in. Covers for types 1 and 3 come from a local cache directory or
 * the server. Tag chips open TagAct through the hosting MyPicStorageAct.
 */
package com.renvomex.videostore.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.act.MyPicStorageAct;
import com.renvomex.videostore.act.TagAct;
import com.renvomex.videostore.photoedit.PhotoEditUtil;
import com.renvomex.videostore.photoedit.PhotoInfo;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.FileUtils;
import com.renvomex.videostore.utils.VideoUtils;
import com.renvomex.videostore.waterfallflow.MultiColumnListView;

import java.io.File;
import java.util.List;

@SuppressLint("UseSparseArrays")
public final class MyPicAdapter extends BaseAdapter {
    /**
     * Backing list, read by index on each bind. The constructor keeps this reference rather than a
     * copy.
     */
    private List<PhotoInfo> photos;
    private MultiColumnListView listView;
    private LayoutInflater inflater;
    /**
     * Width that the cover size is derived from when a card is first created.
     */
    private int itemWidth;
    /**
     * Side margins in pixels, 5dp for the inner side and 10dp for the outer side, chosen per
     * column at the end of getView.
     */
    private int gapSmall;
    private int gapLarge;
    private MyPicStorageAct activity;

    private final class PhotoHolder {
        private TextView title;
        private TextView anonymousBadge;
        private ImageView recommendIcon;
        private ImageView typeIcon;
        private ImageView cover;
        private TextView tagA;
        private TextView tagB;
        private TextView tagC;
        private TextView lookCount;
        private TextView zanCount;
    }

    public MyPicAdapter(List<PhotoInfo> photos, int itemWidth,
            MultiColumnListView listView, MyPicStorageAct act) {
        gapLarge = CommonUtil.dpToPx(SokuApp.appContext, 10);
        gapSmall = CommonUtil.dpToPx(SokuApp.appContext, 5);
        inflater = LayoutInflater.from(SokuApp.appContext);
        this.listView = listView;
        this.itemWidth = itemWidth;
        activity = act;
        this.photos = photos;
    }

    /**
     * A null list counts as empty, so the list shows no rows.
     */
    public final int getCount() {
        return photos != null ? photos.size() : 0;
    }

    /**
     * Returns the position itself rather than a PhotoInfo. Code that needs the data must index
     * photos directly.
     */
    public final Object getItem(int pos) {
        return pos;
    }

    public final long getItemId(int pos) {
        return pos;
    }

    public final View getView(final int position, View convertView, ViewGroup parent) {
        PhotoHolder holder = null;
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.item_mypic_tensecond, null);
            holder = new PhotoHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.id_iv_img);
            holder.recommendIcon = (ImageView) convertView
                    .findViewById(R.id.id_iv_tuijian);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.id_iv_biao);
            holder.title = (TextView) convertView.findViewById(R.id.id_tv_title);
            holder.anonymousBadge = (TextView) convertView
                    .findViewById(R.id.id_niming_btn);
            holder.tagA = (TextView) convertView.findViewById(R.id.id_tv_biaoqian_a);
            holder.tagB = (TextView) convertView.findViewById(R.id.id_tv_biaoqian_b);
            holder.tagC = (TextView) convertView.findViewById(R.id.id_tv_biaoqian_c);
            holder.lookCount = (TextView) convertView
                    .findViewById(R.id.id_tv_look_count);
            holder.zanCount = (TextView) convertView.findViewById(R.id.id_tv_zan_count);

            // Cover width for a two-column card takes 30dp of spacing off itemWidth and halves the
            // rest. With itemWidth 1080 and 30dp at 90px this gives (1080 - 90) / 2 = 495, and the
            // 16:9 height is 495 * 9 / 16 = 278 after integer division.
            final int twoColumnWidth = (itemWidth - CommonUtil.dpToPx(
                    SokuApp.appContext, 30)) / 2;
            final int twoColumnHeight = twoColumnWidth * 9 / 16;

            // The cast needs the cover's parent to be a FrameLayout. The params are changed in
            // place before the new card is first laid out, and recycled cards keep the size set
            // here.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.cover.getLayoutParams();
            if (params != null) {
                params.width = twoColumnWidth;
                params.height = twoColumnHeight;
            }
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
        }

        PhotoInfo photoInfo = photos.get(position);
        // tempText starts with the highlight prefix when isShow is 1. It then takes the first
        // non-empty value of introduction, image title and collected episode text. With all three
        // empty, it is the prefix alone or an empty string.
        String tempText = "";
        String isNewString = "";
        if (photoInfo.isShow == 1) {
            isNewString = "入选（10秒高潮）";
            tempText = isNewString;
        }
        if (!TextUtils.isEmpty(photoInfo.mIntroduction)) {
            tempText = tempText + photoInfo.mIntroduction;
        } else if (!TextUtils.isEmpty(photoInfo.mImageTitle)) {
            tempText = tempText + photoInfo.mImageTitle;
        } else if (!TextUtils.isEmpty(photoInfo.getVideoEpisodeCollected())) {
            tempText = tempText + photoInfo.getVideoEpisodeCollected();
        }

        // Only the prefix, from index 0 to its length, gets the color span, so the appended text
        // keeps the view's normal color.
        if (photoInfo.isShow == 1) {
            SpannableString spannableString = new SpannableString(tempText);
            spannableString.setSpan(new ForegroundColorSpan(0xFFFE8F00),
                    0, isNewString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.title.setText(spannableString);
        } else {
            holder.title.setText(tempText);
        }
        if (photoInfo.mAnonymous == 1) {
            holder.anonymousBadge.setVisibility(View.VISIBLE);
        } else {
            holder.anonymousBadge.setVisibility(View.GONE);
        }
        // mTagInfo is parsed as a JSON array of objects carrying id and name, and at most the
        // first three entries are shown. An empty value hides all three chips, so a recycled card
        // shows no tags from its previous item.
        if (!TextUtils.isEmpty(photoInfo.mTagInfo)) {
            JSONArray tagArray = JSONArray.parseArray(photoInfo.mTagInfo);
            bindTag(holder.tagA, tagArray, 0);
            bindTag(holder.tagB, tagArray, 1);
            bindTag(holder.tagC, tagArray, 2);
        } else {
            holder.tagA.setVisibility(View.GONE);
            holder.tagB.setVisibility(View.GONE);
            holder.tagC.setVisibility(View.GONE);
        }
        if (photoInfo.isShow == 1) {
            holder.recommendIcon.setVisibility(View.VISIBLE);
        } else {
            holder.recommendIcon.setVisibility(View.GONE);
        }

        // Type 1 gets the gif badge and type 3 the shipin badge. Any other type hides the badge.
        if (photoInfo.getPhotoType() == 1) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.gif);
        } else if (photoInfo.getPhotoType() == 3) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setImageResource(R.drawable.shipin);
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        if (photoInfo.getPhotoType() == 1
                || photoInfo.getPhotoType() == 3) {
            // Cached cover path: for fileName a1 this is gifCacheDir + a1 + separator + a1.jpg, a
            // folder named after the file holding a jpg of the same name.
            String url = PhotoEditUtil.gifCacheDir
                    + photoInfo.getFileName()
                    + File.separator
                    + photoInfo.getFileName() + ".jpg";
            File file = new File(url);
            if (file.exists()) {
                ImageLoader.displayImage("file://" + url, holder.cover,
                        VideoUtils.bgColorFor(position));
            } else {
                // Source 0 looks for the folder named after the file. If it exists, the image
                // named by getGifShowImage inside it is shown. Without the folder, path stays null
                // and that null is what ImageLoader receives.
                if (photoInfo.photoInfoSource == 0) {
                    String fileName = photoInfo.getFileName();
                    String imageString = photoInfo.getGifShowImage();
                    String path = null;
                    file = new File(PhotoEditUtil.gifCacheDir + fileName);
                    if (file.exists()) {
                        path = "file://" + PhotoEditUtil.gifCacheDir + fileName
                                + File.separator + imageString;
                    }
                    ImageLoader.displayImage(path, holder.cover,
                            VideoUtils.bgColorFor(position));
                } else if (photoInfo.photoInfoSource == 1) {
                    // Source 1 asks FileUtils to download the server URL into the same folder and
                    // jpg name that the cache check above reads. For this bind it shows the server
                    // URL directly.
                    FileUtils.downloadToDir(photoInfo.getServerUrl(), PhotoEditUtil.gifCacheDir + photoInfo.getFileName()
                            + File.separator, photoInfo.getFileName() + ".jpg");
                    ImageLoader.displayImage(photoInfo.getServerUrl(), holder.cover, VideoUtils.bgColorFor(position));
                }

            }
        } else {
            // Every type other than 1 and 3 uses the URL PhotoEditUtil builds from the file name.
            ImageLoader.displayImage(
                    PhotoEditUtil.getFileUrl(photoInfo
                            .getFileName()), holder.cover,
                    VideoUtils.bgColorFor(position));
        }
        holder.lookCount.setText(String.valueOf(photoInfo.lookCount));
        holder.zanCount.setText(String.valueOf(photoInfo.zanCount));

        // Margins are set on every bind, not only for new cards, because a recycled card can land
        // in a different column.
        View parentLayout = convertView
                .findViewById(R.id.id_rl_parent);
        // The cast needs id_rl_parent's parent to be a FrameLayout, and updateViewLayout below
        // needs that parent to be convertView itself.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parentLayout
                .getLayoutParams();
        // getColumnIndex works on list positions, which count header views, so the header count is
        // added to the adapter position. Column 0 gets 10dp outside and 5dp inside, and other
        // columns get 5dp left and 10dp right. In two columns, adjacent cards are therefore 5 + 5
        // = 10dp apart, the same as the outer edges.
        if (listView.getColumnIndex(listView.getHeaderViewsCount() + position) == 0) {
            params.leftMargin = gapLarge;
            params.rightMargin = gapSmall;
        } else {
            params.leftMargin = gapSmall;
            params.rightMargin = gapLarge;
        }
        ((ViewGroup) convertView).updateViewLayout(
                convertView.findViewById(R.id.id_rl_parent), params);
        return convertView;
    }

    /**
     * Shows entry tagIndex of the array as "#name" and makes it open TagAct, or hides the chip
     * when the array has no such entry. The id and name go into a TagItem on the view's tag. The
     * listener reads that tag from the clicked view at click time, so a rebound chip opens its
     * current tag.
     */
    private void bindTag(TextView img, JSONArray jsonArray, int tagIndex) {
        if (jsonArray.size() > tagIndex) {
            img.setVisibility(View.VISIBLE);
            JSONObject ob = jsonArray.getJSONObject(tagIndex);
            img.setText("#" + ob.getString("name"));
            img.setTag(new TagItem(ob.getLong("id"), ob.getString("name")));
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.umeng.analytics.b.a(activity, "mine_clips_video_tag");
                    TagItem ti = (TagItem) v.getTag();
                    // A chip without a TagItem does nothing further on click.
                    if (ti == null) {
                        return;
                    }
                    Intent intent = new Intent(activity, TagAct.class);
                    intent.putExtra("tag_id", ti.id);
                    intent.putExtra("tag_name", ti.name);
                    activity.startActivity(intent);
                }
            });
        } else {
            img.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the tag id and name a chip opens. The click listener passes them to TagAct as tag_id
     * and tag_name.
     */
    private final class TagItem {
        private long id;
        private String name;

        public TagItem(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
