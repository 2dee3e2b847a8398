/*
 * Keeps the channel list in the look_channel table and rewrites it only when the channel JSON
 * differs from the last one saved. syncChannels hashes the whole JSON text with MD5 and compares
 * it with the value in preferences. On a difference it parses the data array into entities and has
 * saveChannels replace the table inside one transaction. It stores the new MD5 only after a
 * successful save, then publishes a look_channel notification. loadDefaultChannels feeds a
 * built-in list through the same path.
 */
package com.renvomex.videostore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.entity.LookChannelEntity;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.ListUtils;

import java.util.LinkedList;
import java.util.List;

public final class LookChannelTable {

  private static final String tag = LookChannelTable.class.getSimpleName();

  public static void createTable(SQLiteDatabase db) {
    String str = "CREATE TABLE IF NOT EXISTS look_channel (_id INTEGER PRIMARY KEY, "
        + "channel_id INTEGER, name VARCHAR"
        + ")";
    db.execSQL(str);
  }

  public static void noOp() {
  }

  // 默认栏目
  public static void loadDefaultChannels() {
    // The string carries code 1 and a data array, which syncChannels requires before doing
    // anything; changing either turns the call into a no-op.
    final String tempJson =
        "{\"ver\":1,\"code\":1,\"data\":[" + "{\"name\":\"推荐\",\"cateId\":1}" + ","
            + "{\"name\":\"最热\",\"cateId\":2}" + ","
            + "{\"name\":\"新闻\",\"cateId\":3}" + ","
            + "{\"name\":\"娱乐\",\"cateId\":4}" + ","
            + "{\"name\":\"搞笑\",\"cateId\":5}" + ","
            + "{\"name\":\"酷运动\",\"cateId\":6}" + ","
            + "{\"name\":\"科技\",\"cateId\":7}"
            + "]}";
    JSONObject json = JSONObject.parseObject(tempJson);
    syncChannels(json);
  }

  /**
   * Returns false without touching the table for an empty list or a null database. The delete runs
   * first, so the per-channel lookup only finds rows inserted earlier in this same loop. A channel
   * id listed twice ends as one row with the later name.
   */
  private static boolean saveChannels(List<LookChannelEntity> channels, SQLiteDatabase db) {
    boolean success = false;
    if (channels.size() != 0 && db != null) {
      db.beginTransaction();
      try {
        String lookChannelTableName = "look_channel";
        db.delete(lookChannelTableName, null, null);
        for (LookChannelEntity lookChannel : channels) {
          String lookChannelWhereClause = "channel_id=?";
          String[] lookChannelWhereArgs = new String[] { String.valueOf(lookChannel.mId) };
          Cursor c = db.rawQuery(
              "select 1 from " + lookChannelTableName + " where " + lookChannelWhereClause,
              lookChannelWhereArgs);
          ContentValues lookChannelValues = new ContentValues();
          lookChannelValues.put("channel_id", lookChannel.mId);
          lookChannelValues.put("name", lookChannel.mName);
          if (c != null && c.getCount() > 0) {
            db.update(lookChannelTableName, lookChannelValues, lookChannelWhereClause,
                lookChannelWhereArgs);
          } else {
            db.insert(lookChannelTableName, null, lookChannelValues);
          }
          ListUtils.closeCursor(c);
        }
        success = true;
        // Any exception skips this line, so endTransaction rolls back the delete and the inserts
        // together and the old channels remain.
        db.setTransactionSuccessful();
      } catch (Exception e) {
        DebugLog.logError(tag, "save", e);
      } finally {
        db.endTransaction();
      }
    }

    return success;
  }

  private synchronized static void syncChannels(JSONObject json) {
    if (json != null && json.containsKey("code") && json.getIntValue("code") == 1 && json.containsKey("data")) {
      // 先比较 MD5
      String savedMd5 = SokuApp.getStringPref("look_channels_md5", "");
      String newMd5 = CommonUtil.md5(json.toString());
      // A matching MD5 means the same JSON was already stored, so nothing is parsed, saved or
      // published.
      if (!savedMd5.equals(newMd5)) {

        JSONArray chs = json.getJSONArray("data");
        List<LookChannelEntity> channels = new LinkedList<LookChannelEntity>();
        for (int i = 0; i < chs.size(); ++i) {
          JSONObject item = chs.getJSONObject(i);
          channels.add(LookChannelEntity.parse(item));
        }
        // 数据变化，保存新的数据
        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
        if (saveChannels(channels, db)) {
          SokuApp.saveString("look_channels_md5", newMd5);
        }
        // Published whenever the JSON changed, even if the save failed; in that case the MD5 is
        // left as it was, so the next call tries again.
        EventCenter.getInstance().publish("notification:look_channel", null);
      }
    }
  }
}
