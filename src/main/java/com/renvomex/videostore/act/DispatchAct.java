/*
 * Turns a launch URI into a screen. The value of the query's first pair picks a Dispatcher, and
 * the other pairs go into a parameter map together with two analytics extras from the intent. That
 * dispatcher then starts the target activity. Parse or launch errors are logged and ignored, and
 * the activity finishes in every case, so it never stays on screen.
 */
package com.renvomex.videostore.act;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvomex.videostore.entity.VideoType;
import com.renvomex.videostore.search.SearchResultActivity;
import com.renvomex.videostore.search.WebViewPlayActivity;
import com.renvomex.videostore.utils.DebugLog;
import com.youku.analytics.AnalyticsAgent;

import java.util.HashMap;

/**
 * 用来对将要启动的页面进行分发<br>
 * 第一个参数的值为类型，使用如下格式：<br>
 * 1、web: fromType=1&to=0&url=地址<br>
 * 2、不处理: fromType=2<br>
 * 3、专辑或节目集: fromType=3&id=100<br>
 * 4、视频: fromType=4&cateId=1&id=100&vid=200(无cateId时跳转到SplashAct)<br>
 * 5、搜索: fromType=5&kw=关键字<br>
 * 6、7、标签: fromType=7&id=100<br>
 */
public class DispatchAct extends BaseAct {

    /**
     * Compared with the value of the first query pair; that pair's key is never checked.
     */
    private static final int fromWeb = 1;
    private static final int fromEmpty = 2;
    private static final int fromAlbum = 3;
    private static final int fromSmallScreen = 4;
    private static final int fromSearch = 5;
    private static final int fromNoSrc = 6;
    private static final int fromTag = 7;

    /*
     * (non-Javadoc)
     * @see com.renvomex.videostore.act.BaseAct#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        // The encoded form is used so that escaped '&' and '=' inside values survive the split and
        // are decoded only afterwards.
        String query = data.getEncodedQuery();

        try {
            if (!TextUtils.isEmpty(query)) {
                HashMap<String, String> params = new HashMap<String, String>(8);
                String[] queryPairs = query.split("&");
                int pairCount = queryPairs.length;
                String[] keyValue;
                Dispatcher dispatcher = null;
                for (int i = 0; i < pairCount; i++) {
                    // Splitting at the first '=' keeps any later '=' in the value. A pair with no
                    // '=' gives -1 here, so substring throws, and the catch below just finishes
                    // the activity.
                    int equalsIndex = queryPairs[i].indexOf("=");
                    String key = Uri.decode(queryPairs[i].substring(0, equalsIndex));
                    String value = Uri.decode(queryPairs[i].substring(equalsIndex + 1, queryPairs[i].length()));
                    keyValue = new String[2];
                    keyValue[0] = key;
                    keyValue[1] = value;
                    // Only the first pair selects the dispatcher, and it is not stored. For
                    // example, "fromType=5&kw=abc" picks SearchDispatcher with kw=abc in params. A
                    // non-numeric value throws NumberFormatException.
                    if (i == 0) {
                        int source = Integer.parseInt(keyValue[1]);
                        switch (source) {
                            case fromWeb:
                                dispatcher = new WebDispatcher();
                                break;
                            case fromEmpty:
                                dispatcher = new EmptyDispatcher();
                                break;
                            case fromAlbum:
                                dispatcher = new AlbumDispatcher();
                                break;
                            case fromSmallScreen:
                                dispatcher = new SmallScreenDispatcher();
                                break;
                            case fromSearch:
                                dispatcher = new SearchDispatcher();
                                break;
                            case fromNoSrc:
                                // The value 6 therefore ends up with a TagDispatcher and needs an
                                // id pair just like 7.
                                dispatcher = new NoOpDispatcher();
                                // 无break，继续按标签处理
                            case fromTag:
                                dispatcher = new TagDispatcher();
                                break;
                            // An unknown type leaves dispatcher null, so nothing is launched.
                            default:
                                dispatcher = null;
                                break;
                        }
                    } else
                        params.put(keyValue[0], keyValue[1]);
                }
                // These are put after the loop, so both entries always exist and override any
                // query pairs with the same keys. A missing intent extra is stored as "-1" or
                // "false".
                params.put("analytics_position",
                        String.valueOf(getIntent().getIntExtra("analytics_position", -1)));
                params.put("analytics_from_promotion",
                        String.valueOf(getIntent().getBooleanExtra("analytics_from_promotion", false)));
                if (dispatcher != null)
                    dispatcher.dispatch(params);
            }
        } catch (Exception e) {
            DebugLog.logError("DispatchAct", "startActivity", e);
        }
        // Finishing is unconditional: it follows a launch, a do-nothing type or an exception
        // alike.
        finish();
    }

    /**
     * 根据参数进行跳转
     */
    private interface Dispatcher {
        /**
         * 根据参数进行跳转
         *
         * @param params
         */
        public void dispatch(HashMap<String, String> params);
    }

    /**
     * web类型分发器
     */
    private final class WebDispatcher implements Dispatcher {
        /**
         * With no "to" key, or to=0, the url opens inside WebViewPlayActivity. Any other number
         * hands it to an external app through ACTION_VIEW, and a toast is shown if no app can
         * handle it. A non-numeric "to" throws to the outer catch.
         */
        @Override
        public final void dispatch(HashMap<String, String> params) {
            if (!params.containsKey("to")) {
                Intent intent = new Intent(DispatchAct.this, WebViewPlayActivity.class);
                intent.putExtra("url", params.get("url"));
                startActivity(intent);
            } else {
                if (Integer.parseInt(params.get("to")) == 0) {
                    Intent intent = new Intent(DispatchAct.this, WebViewPlayActivity.class);
                    intent.putExtra("url", params.get("url"));
                    startActivity(intent);
                } else {
                    Uri uri = Uri.parse(params.get("url"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showToast("\u624b\u673a\u672a\u5b89\u88c5\u6d4f\u89c8\u5668\uff0c\u8bf7\u5148\u5b89\u88c5\u6d4f\u89c8\u5668");
                    }
                }
            }
        }
    }

    /**
     * 专辑/节目集类型分发器
     */
    private final class AlbumDispatcher implements Dispatcher {
        /**
         * The promotion entry is always present here, so album pages opened outside a promotion
         * get the "left_find_topic5" analytics page. A missing or non-numeric id makes
         * Long.parseLong throw, and nothing is started.
         */
        @Override
        public final void dispatch(HashMap<String, String> params) {
            Intent intent = new Intent(DispatchAct.this, AlbumDetailAct.class);
            if (params.containsKey("analytics_from_promotion")) {
                boolean fromPromotion = Boolean.valueOf(params.get("analytics_from_promotion").toString());
                if (!fromPromotion) {
                    intent.putExtra("analytics_page", "left_find_topic5");
                }
            }
            intent.putExtra("video_group_id", Long.parseLong(params.get("id")));
            startActivity(intent);
        }
    }

    /**
     * 标签类型分发器
     */
    private final class TagDispatcher implements Dispatcher {
        /**
         * Serves types 6 and 7; the id pair becomes the tag id.
         */
        @Override
        public final void dispatch(HashMap<String, String> params) {
            Intent intent = new Intent(DispatchAct.this, TagAct.class);
            intent.putExtra("tag_id", Long.parseLong(params.get("id")));
            startActivity(intent);
        }
    }

    /**
     * 视频类型分发器
     */
    private final class SmallScreenDispatcher implements Dispatcher {
        /**
         * Without cateId, the splash screen is opened instead of the player.
         */
        @Override
        public final void dispatch(HashMap<String, String> params) {
            // push打开
            if (params.containsKey("cateId")) {
                // 获取推送位置
                int position = -1;
                // Always true here because onCreate stores analytics_position, so position is -1
                // only when the intent extra was absent.
                if (params.containsKey("analytics_position")) {
                    position = Integer.parseInt(params.get("analytics_position"));
                }
                int cateId = Integer.parseInt(params.get("cateId"));
                StringBuilder analyticsPath = new StringBuilder();
                // 专题
                if (cateId == VideoType.VideoTypeMode.主题.getValue()) {
                    // Topic case: opens by group id with the topic type and passes vid only if it
                    // was given. For example, id=100, vid=200 and position 0 build
                    // "s1.view_selected.push_topic100.1_200_1"; the trailing number is position
                    // plus one.
                    Intent intent = new Intent(DispatchAct.this, SmallScreenAct.class);
                    intent.putExtra("video_group_id", Long.parseLong(params.get("id")));
                    intent.putExtra("video_group_type", VideoType.VideoTypeMode.主题.getValue());
                    // 如果有vid
                    if (params.containsKey("vid")) {
                        intent.putExtra("video_id", params.get("vid"));
                    }
                    startActivity(intent);
                    analyticsPath.append("s1.view_selected.push_topic").append(params.get("id"))
                            .append(".1_").append(params.get("vid"))
                            .append("_").append(position + 1);
                }
                // ugc
                else if (cateId == VideoType.VideoTypeMode.无类型.getValue()) {
                    // Untyped videos are opened by vid alone, with no group id.
                    Intent intent = new Intent(DispatchAct.this, SmallScreenAct.class);
                    intent.putExtra("video_id", params.get("vid"));
                    intent.putExtra("video_group_type", VideoType.VideoTypeMode.无类型.getValue());
                    startActivity(intent);
                    analyticsPath.append("s1.view_selected.push_ugc").append(".1_")
                            .append(params.get("vid")).append("_").append(position + 1);
                }
                // 其他类型
                else {
                    // Any other cateId is passed on unchanged as the group type. Without vid the
                    // path uses ".2_"; for example, id=100 and position 2 give
                    // "s1.view_selected.push.2_100_3".
                    Intent intent = new Intent(DispatchAct.this, SmallScreenAct.class);
                    intent.putExtra("video_group_id", Long.parseLong(params.get("id")));
                    intent.putExtra("video_group_type", cateId);
                    // 如果有vid
                    if (params.containsKey("vid")) {
                        intent.putExtra("video_id", params.get("vid"));
                    }
                    startActivity(intent);
                    if (params.containsKey("vid")) {
                        analyticsPath.append("s1.view_selected.push_prog").append(params.get("id"))
                                .append(".1_").append(params.get("vid"))
                                .append("_").append(position + 1);
                    } else {
                        analyticsPath.append("s1.view_selected.push").append(".2_")
                                .append(params.get("id")).append("_")
                                .append(position + 1);
                    }
                }
                // The click is reported only for a known push position; the launch above happens
                // either way.
                if (position >= 0) {
                    //统计
                    AnalyticsAgent.pageClick(DispatchAct.this, "pushplay", "view_selected", null, analyticsPath.toString(), null, null);
                }
            } else {
                Intent intent = new Intent(DispatchAct.this, SplashAct.class);
                startActivity(intent);
            }
        }
    }

    /**
     * 搜索分发器
     */
    private final class SearchDispatcher implements Dispatcher {
        @Override
        public final void dispatch(HashMap<String, String> params) {
            Intent intent = new Intent(DispatchAct.this, SearchResultActivity.class);
            intent.putExtra("search_keyword", params.get("kw"));
            startActivity(intent);
        }
    }

    /**
     * 不处理
     */
    private final class EmptyDispatcher implements Dispatcher {
        /**
         * Type 2 lands here, and the activity just finishes.
         */
        @Override
        public final void dispatch(HashMap<String, String> params) {
        }
    }

    /**
     * 不处理
     */
    private final class NoOpDispatcher implements Dispatcher {
        /**
         * Does nothing; the activity just finishes.
         */
        @Override
        public final void dispatch(HashMap<String, String> params) {
            return;
        }

    }
}
