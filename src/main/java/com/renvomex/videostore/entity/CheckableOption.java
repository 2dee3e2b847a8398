/*
 * Selectable option with an id, name, type, status and checked flag. It is built from a single
 * JSON object or from the text of a whole array.
 */
package com.renvomex.videostore.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class CheckableOption {

    public CheckableOption() {
        this.checked = false;
    }

    /**
     * Uses -1 for type and status, while fromJson gives 0 for those when the keys are absent.
     */
    public CheckableOption(long itemId, String name) {
        this.itemId = itemId;
        this.name = name;
        this.type = -1;
        this.status = -1;
    }

    public long itemId;

    public String name;

    /**
     * 文件夹类型
     */
    public int type;

    /**
     * 文件夹状态
     */
    public int status;

    public boolean checked;

    /**
     * Returns null for null or empty text rather than an empty list. Text that is not a JSON array
     * fails the cast.
     */
    public static List<CheckableOption> fromJsonArray(String json) {
        List<CheckableOption> options = null;
        if (!TextUtils.isEmpty(json)) {
            final JSONArray array = (JSONArray) JSONArray.parse(json);
            options = new ArrayList<CheckableOption>(32);
            for (int i = 0, size = array.size(); i < size; i++) {
                options.add(fromJson(array.getJSONObject(i)));
            }
        }
        return options;
    }

    public static CheckableOption fromJson(JSONObject json) {
        final CheckableOption opt = new CheckableOption();
        opt.itemId = json.getLongValue("id");
        opt.name = json.getString("name");
        opt.type = json.getIntValue("type");
        opt.status = json.getIntValue("status");
        // checked is true only for a "check" value of exactly 1; an absent key or any other value
        // leaves it false.
        opt.checked = json.getIntValue("check") == 1;
        return opt;
    }
}
