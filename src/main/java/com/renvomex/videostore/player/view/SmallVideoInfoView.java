/*
 * Fills an info panel from a video's JSON object: name, genre, area, a score, a brief, a cast line
 * and a cover image. bind first calls resetViews, so fields absent from the new object do not keep
 * an earlier video's values, then shows each view only when its key holds data. The area list
 * feeds the cast line, because a matching area entry switches the label used for voice entries.
 * hide fades the panel out, and the view must be created with a SmallScreenAct as its context.
 */
package com.renvomex.videostore.player.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.image.ImageLoader;
import com.renvomex.videostore.R;
import com.renvomex.videostore.act.SmallScreenAct;
import com.renvomex.videostore.player.util.ViewAnimator;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.VideoUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SmallVideoInfoView extends LinearLayout {

    private TextView nameView;
    private TextView genreView;
    private TextView areaView;
    private TextView performerView;
    private TextView scoreView;
    private TextView doubanScoreView;
    private TextView briefView;
    private ImageView coverView;

    private SmallScreenAct screen;

    public SmallVideoInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_info, this);
        setOrientation(LinearLayout.VERTICAL);
        // The cast requires a SmallScreenAct context; any other context throws here.
        screen = (SmallScreenAct) context;
        findViewById(R.id.comment_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        coverView = (ImageView) findViewById(R.id.iv_cover);
        nameView = (TextView) findViewById(R.id.tv_name);
        genreView = (TextView) findViewById(R.id.tv_type);
        areaView = (TextView) findViewById(R.id.tv_area);
        performerView = (TextView) findViewById(R.id.tv_person);
        scoreView = (TextView) findViewById(R.id.tv_score);
        doubanScoreView = (TextView) findViewById(R.id.tv_score2);
        briefView = (TextView) findViewById(R.id.tv_info);
        // Starts with every field hidden until bind supplies data.
        resetViews();
    }

    /**
     * Cover and name go INVISIBLE and keep their space in the layout, while the other fields go
     * GONE and collapse.
     */
    public void resetViews() {
        coverView.setVisibility(View.INVISIBLE);
        nameView.setVisibility(View.INVISIBLE);
        genreView.setVisibility(View.GONE);
        areaView.setVisibility(View.GONE);
        performerView.setVisibility(View.GONE);
        scoreView.setVisibility(View.GONE);
        doubanScoreView.setVisibility(View.GONE);
        briefView.setVisibility(View.GONE);
    }

    public void bind(JSONObject video) {
        resetViews();
        // Set while reading the area list and read later by the voice branch, so area has to be
        // processed before the cast line.
        boolean isJapanese = false;
        if (video.containsKey("name")) {
            nameView.setText(video.getString("name"));
            nameView.setVisibility(View.VISIBLE);
        }
        if (video.containsKey("genre")) {
            JSONArray genre = video.getJSONArray("genre");
            if (genre.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("类型：");
                // Each entry is followed by a space, so two genres yield the prefix, both names
                // and a trailing space.
                for (int i = 0; i < genre.size(); i++) {
                    sb.append(genre.getString(i)).append(" ");
                }
                genreView.setText(sb.toString());
                genreView.setVisibility(View.VISIBLE);
            }
        }
        if (video.containsKey("area")) {
            JSONArray area = video.getJSONArray("area");
            if (area.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("地区：");
                for (int i = 0; i < area.size(); i++) {
                    String str = area.getString(i);
                    // An exact match on this area entry switches the voice label chosen further
                    // down.
                    if (TextUtils.equals("日本", str)) isJapanese = true;
                    sb.append(str).append(" ");
                }
                areaView.setText(sb.toString());
                areaView.setVisibility(View.VISIBLE);
            }
        }
        // doubanScore wins when it is at least 5.0, and only otherwise is score tried; values
        // under 5.0 in both leave both score views hidden. fastjson's getDoubleValue gives 0 for a
        // missing key, so an absent score counts as below 5.
        if (video.getDoubleValue("doubanScore") >= 5.0) {
            doubanScoreView.setText(video.getString("doubanScore"));
            doubanScoreView.setVisibility(View.VISIBLE);
        } else if (video.getDoubleValue("score") >= 5.0) {
            // Formats with one decimal place and US symbols, so the separator is always a dot:
            // 7.26 becomes 7.3. The part before the dot gets the large text size and the dot plus
            // decimal the small one, so for 7.3 the 7 is large and .3 is small.
            String scoreFormat =
                    new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US))
                            .format(video.getDoubleValue("score"));
            int dot = scoreFormat.indexOf(".");
            SpannableString ss = new SpannableString(scoreFormat);
            ss.setSpan(new AbsoluteSizeSpan(
                    getResources().getDimensionPixelSize(R.dimen.textsize_large)), 0, dot,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(
                    getResources().getDimensionPixelSize(R.dimen.textsize_tsmall)), dot,
                    scoreFormat.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            scoreView.setText(ss);
            scoreView.setVisibility(View.VISIBLE);
        }
        if (video.containsKey("brief")) {
            briefView.setText(video.getString("brief"));
            briefView.setVisibility(View.VISIBLE);
        }
        // Only one of performer, host or voice is used, in that order. If performer exists but is
        // an empty array, host and voice are not consulted and the line stays hidden.
        if (video.containsKey("performer")) {
            JSONArray performer = video.getJSONArray("performer");
            if (performer.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("主演：");
                for (int i = 0; i < performer.size(); i++) {
                    // Names are joined with a slash separator, so entries A and B read as the
                    // prefix followed by A / B.
                    if (i != 0) sb.append(" / ");
                    sb.append(performer.getJSONObject(i).getString("name"));
                }
                performerView.setText(sb.toString());
                performerView.setVisibility(View.VISIBLE);
            }
        } else if (video.containsKey("host")) {
            JSONArray host = video.getJSONArray("host");
            if (host.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("主持人：");
                for (int i = 0; i < host.size(); i++) {
                    if (i != 0) sb.append(" / ");
                    sb.append(host.getJSONObject(i).getString("name"));
                }
                performerView.setText(sb.toString());
                performerView.setVisibility(View.VISIBLE);
            }
        } else if (video.containsKey("voice")) {
            JSONArray voice = video.getJSONArray("voice");
            if (voice.size() > 0) {
                StringBuilder sb = new StringBuilder();
                // The label depends on isJapanese, which was set in the area loop above.
                if (isJapanese)
                    sb.append("声优：");
                else
                    sb.append("配音：");
                for (int i = 0; i < voice.size(); i++) {
                    if (i != 0) sb.append(" / ");
                    sb.append(voice.getJSONObject(i).getString("name"));
                }
                performerView.setText(sb.toString());
                performerView.setVisibility(View.VISIBLE);
            }
        }
        if (video.containsKey("vpic")) {
            // The cast assumes the cover's parent is a RelativeLayout. The size is fixed at 60 by
            // 90 dp before the image loads, with the background from bgColorFor(0) shown until it
            // arrives.
            RelativeLayout.LayoutParams lp =
                    (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            lp.width = CommonUtil.dpToPx(screen, 60.0F);
            lp.height = CommonUtil.dpToPx(screen, 90.0F);
            coverView.setLayoutParams(lp);
            ImageLoader.displayCover(video.getString("vpic"), coverView,
                    VideoUtils.bgColorFor(0));
            coverView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades out and sets GONE only when the animation ends; a panel that is already GONE is left
     * alone.
     */
    public void hide() {
        if (getVisibility() != View.GONE) {
            ViewAnimator.fadeOut(this, new ViewAnimator.AnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    setVisibility(View.GONE);
                }
            });
        }
    }

}
