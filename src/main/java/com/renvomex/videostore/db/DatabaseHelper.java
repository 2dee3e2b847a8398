/*
 * Keeps the home channel list in the SQLite table home_channel: it creates and upgrades the
 * schema, seeds the table from a bundled JSON response and replaces it when the server's list
 * changes. Both the bundled and server paths go through syncChannels, which merges the response
 * with the channels the user had selected. It then hands the result to saveChannels, which wipes
 * the table, prepends a fixed 精选 row and rewrites every row in one transaction. Readers query all,
 * selected or unselected rows, while updateSequences writes only order and selection back. The
 * database always comes from DatabaseHelper2.getInstance().
 */
package com.renvomex.videostore.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Response;
import com.android.volley.toolbox.d;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renvomex.videostore.SokuApp;
import com.renvomex.videostore.entity.HomeChannelEntity;
import com.renvomex.videostore.service.util.CommonUtil;
import com.renvomex.videostore.utils.DebugLog;
import com.renvomex.videostore.utils.EventCenter;
import com.renvomex.videostore.utils.ListUtils;
import com.renvomex.videostore.utils.RequestManager;
import com.renvomex.videostore.utils.SokuApi;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DatabaseHelper {

	private static final String TAG = DatabaseHelper.class.getSimpleName();

	private static final String TABLE_CHANNEL = "home_channel";
	/**
	 * These column names are also spelled out literally in createTable and upgradeTable, so
	 * renaming a constant means changing that SQL too.
	 */
	private static final String CHANNEL_ID = "channel_id";
	private static final String CHANNEL_NAME = "name";
	private static final String CHANNEL_STATUS = "status";
	private static final String CHANNEL_SELECTED = "selected";
	private static final String CHANNEL_SEQUENCE = "sequence";
	private static final String CHANNEL_TYPE = "type";
	private static final String CHANNEL_IMAGE = "image";
	private static final String CHANNEL_IMAGE_2 = "image2";
	private static final String CHANNEL_IMAGE_3 = "image3";
	private static final String CHANNEL_SUMMARY = "summary";
	private static final String CHANNEL_ORIGINAL_POSITION = "original_position";
	private static final String CHANNEL_STYLE = "style";
	/**
	 * Published with a null payload after syncChannels has rewritten the table.
	 */
	private static final String EVENT_HOME_CHANNEL = "notification:home_channel";

	/**
	 * Rows are looked up by the channel_id and type pair, but the schema puts no unique constraint
	 * on it; _id is the only key.
	 */
	public static void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL +
				" (_id INTEGER PRIMARY KEY" + 
				", channel_id INTEGER" + 
				", name VARCHAR" + 
				", status INTEGER" + 
				", selected INTEGER" + 
				", type INTEGER" + 
				", image VARCHAR" + 
				", image2 VARCHAR" + 
				", image3 VARCHAR" + 
				", original_position INTEGER" + 
				", summary VARCHAR" + 
				", style INTEGER" + 
				", sequence INTEGER" +
				")";
		db.execSQL(sql);
	}
	
	/**
	 * Each case brings an older schema to the full column set in one step, so there is no
	 * fall-through: version 1 gets all four columns, and version 2 only lacks style.
	 */
	public static void upgradeTable(SQLiteDatabase db, int oldVersion) {
		switch (oldVersion) {
		case 1:
			db.execSQL("ALTER TABLE " + TABLE_CHANNEL + " ADD COLUMN " + "image2 VARCHAR");
			db.execSQL("ALTER TABLE " + TABLE_CHANNEL + " ADD COLUMN " + "image3 VARCHAR");
			db.execSQL("ALTER TABLE " + TABLE_CHANNEL + " ADD COLUMN " + "style INTEGER");
			db.execSQL("ALTER TABLE " + TABLE_CHANNEL + " ADD COLUMN " + "original_position INTEGER");
			// Existing rows get image2 and image3 filled from image, so older rows have values in
			// the new image columns.
			db.execSQL("update " + TABLE_CHANNEL + " set image2=image,image3=image");
			break;
		case 2:
			db.execSQL("ALTER TABLE " + TABLE_CHANNEL + " ADD COLUMN " + "style INTEGER");
			break;
		default:
			break;
		}
	}
	
	/**
	 * The bundled JSON has the same code/data shape as a server response; isDefault true makes
	 * every channel in it selected.
	 */
	public static void loadDefaultChannels() {
		String defaultJson = "{\"ver\":1,\"code\":1,\"data\":[{\"id\":57,\"name\":\"头条\",\"description\":\"你关心的，才是头条\",\"imgUrl\":\"http://g2.media.example/0511F16354CAFC580A488D27B2E87FA3\",\"status\":1,\"folderNum\":33},{\"id\":52,\"name\":\"搞笑\",\"description\":\"笑死人不偿命\",\"imgUrl\":\"http://g2.media.example/0511309554C876FD6F081A44B3AD36F3\",\"status\":1,\"folderNum\":61},{\"id\":38,\"name\":\"八卦\",\"description\":\"压力这么大，没有一颗八卦的心，怎么生活？\",\"imgUrl\":\"http://g2.media.example/0511C24E54C8766C6F081A44B3861BBA\",\"status\":1,\"folderNum\":47},{\"id\":43,\"name\":\"冷知识\",\"description\":\"知识从未如此性感\",\"imgUrl\":\"http://g4.media.example/0511E0EB54C876896F081A44B377CF98\",\"status\":1,\"folderNum\":22},{\"id\":47,\"name\":\"高B格\",\"description\":\"\",\"imgUrl\":\"http://g4.media.example/05110D7B54C876C86F081A44B321E6BC\",\"status\":1,\"folderNum\":33},{\"id\":44,\"name\":\"音乐\",\"description\":\"那些年，我们一起追的音乐\",\"imgUrl\":\"http://g4.media.example/051166EA54C876996F081A44B3563604\",\"status\":1,\"folderNum\":60},{\"id\":45,\"name\":\"萌\",\"description\":\"萌的世界\",\"imgUrl\":\"http://g3.media.example/0511677254C876B06F081A44B3F92DFA\",\"status\":1,\"folderNum\":20},{\"id\":42,\"name\":\"爱美丽\",\"description\":\"人生苦短，必须性感\",\"imgUrl\":\"http://g3.media.example/0511E0F354C8767C6F081A44B3B92229\",\"status\":1,\"folderNum\":34},{\"id\":48,\"name\":\"游戏控\",\"description\":\"就是爱玩游戏，怎么了？\",\"imgUrl\":\"http://g1.media.example/0511715E54C876DA6F081A44B333AF6E\",\"status\":1,\"folderNum\":115},{\"id\":46,\"name\":\"爱运动\",\"description\":\"爱运动，没理由！\",\"imgUrl\":\"http://g4.media.example/05113E0D54C876BD6F081A44B3CB5C1D\",\"status\":1,\"folderNum\":37},{\"id\":37,\"name\":\"说段子\",\"description\":\"\",\"imgUrl\":\"http://g3.media.example/0511C0B054C876606F081A44B3542C80\",\"status\":1,\"folderNum\":35},{\"id\":51,\"name\":\"杂货铺\",\"description\":\"这里有你想看的  一切应有尽有\",\"imgUrl\":\"http://g1.media.example/051134C154C876F26F081A44B3865FA6\",\"status\":1,\"folderNum\":76}]}";
		boolean isDefault = true;
		DatabaseHelper.syncChannels(JSONObject.parseObject(defaultJson), isDefault);
	}
	
	/**
	 * Called once at start: seeds the channel table from the bundled list while it is empty, then
	 * asks the server for the current channels.
	 */
	public static void initialize() {
		// The bundled list is loaded only into an empty table; fetchChannels runs either way and
		// completes asynchronously.
		if (queryChannels().isEmpty()) {
			loadDefaultChannels();
		}
		fetchChannels();
	}

	public static List<HomeChannelEntity> queryChannels() {
		List<HomeChannelEntity> list = new ArrayList<HomeChannelEntity>(8);
		SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
		if (db != null) {
			// Every row, ordered by original_position; an empty table or missing cursor yields an
			// empty list.
			Cursor cursor = db.rawQuery("select * from " + TABLE_CHANNEL + " order by original_position", null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(readChannel(cursor));
				}
			}
			ListUtils.release(cursor);
		}
		return list;
	}
	
	public static List<HomeChannelEntity> querySelectedChannels() {
		List<HomeChannelEntity> list = new ArrayList<HomeChannelEntity>(16);
		SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
		if (db != null) {
			// Selected rows in user order; channel_id breaks ties between equal sequence values.
			Cursor cursor = db.rawQuery("select * from " + TABLE_CHANNEL + " where selected=1 order by sequence,channel_id", null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(readChannel(cursor));
				}
			}
			ListUtils.release(cursor);
		}
		return list;
	}
	
	/** 未选中的频道，按原顺序 */
	public static List<HomeChannelEntity> queryUnselectedChannels() {
		List<HomeChannelEntity> list = new ArrayList<HomeChannelEntity>(16);
		SQLiteDatabase db = DatabaseHelper2.getInstance().getReadableDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_CHANNEL + " where selected=0 order by sequence,channel_id", null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					list.add(readChannel(cursor));
				}
			}
			ListUtils.release(cursor);
		}
		return list;
	}

	/** 保存用户排好的频道（精选之外的已选和未选频道） */
	public static boolean saveChannels(List<HomeChannelEntity> channels) {
		// The private overload clears the table and inserts the 精选 row at index 0 of the list
		// passed in, so the caller's list grows by one.
		return saveChannels(channels, DatabaseHelper2.getInstance().getWritableDatabase());
	}

	/** 只更新各频道的顺序和选中状态 */
	public static void updateSequences(List<HomeChannelEntity> channels) {
		// No transaction is used; each channel is a separate update, and a channel whose
		// channel_id and type match no row changes nothing.
		SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
		if (db == null) {
			return;
		}
		for (HomeChannelEntity channel : channels) {
			ContentValues values = new ContentValues();
			values.put(CHANNEL_SEQUENCE, channel.mSequence);
			values.put(CHANNEL_SELECTED, channel.mSelected ? 1 : 0);
			db.update(TABLE_CHANNEL, values, "channel_id=? and type=?",
					new String[] { String.valueOf(channel.mId), String.valueOf(channel.mType) });
		}
	}

	/**
	 * 请求频道列表，结果交给handleChannelResponse处理
	 */
	public static void fetchChannels() {
		// The response listener forwards to handleChannelResponse; null and (byte) 0 are passed to
		// d as they stand.
		d request = new d(SokuApi.channelListUrl(), new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				handleChannelResponse(response);
			}
			
		}, null, (byte) 0);
		RequestManager.getInstance().addToQueue(request);
	}
	
	private static void syncChannels(JSONObject response, boolean isDefault) {
		// Only a response with code 1 and a data key is used; anything else, including null,
		// leaves the table unchanged.
		if (response != null && response.containsKey("code") && response.getIntValue("code") == 1
				&& response.containsKey("data")) {
			String preMD5 = SokuApp.getStringPref("home_channels_md5", "");
			String curMD5 = CommonUtil.md5(response.toString());
			// The MD5 of the whole response text is compared with the saved one, so an identical
			// list is skipped; the new hash is saved before the table is written.
			if (!preMD5.equals(curMD5)) {
				SokuApp.saveString("home_channels_md5", curMD5);
				HomeChannelEntity channelEntity;
				JSONArray data = response.getJSONArray("data");
				int seq;
				List<HomeChannelEntity> newChannels = new LinkedList<HomeChannelEntity>();
				for (int i = 0; i < data.size(); ++i) {
					// Positions passed to HomeChannelEntity.parse are 1-based, so the first item
					// in data gets 1.
					seq = i + 1;
					channelEntity = HomeChannelEntity.parse(data.getJSONObject(i), seq);
					newChannels.add(channelEntity);
				}
				
				List<HomeChannelEntity> channels = new LinkedList<HomeChannelEntity>();
				
				int newListIndex = 1;
				// Previously selected channels that are still in the response stay selected, in
				// their old order, with sequences 1, 2, ...; selected channels missing from the
				// response are dropped.
				List<HomeChannelEntity> oldSelectedChannels = querySelectedChannels();
				for (HomeChannelEntity oldChannel : oldSelectedChannels) {
					for (HomeChannelEntity newChannel : newChannels) {
						if (oldChannel.mId == newChannel.mId) {
							newChannel.mSelected = true;
							newChannel.mType = 1;
							newChannel.mSequence = newListIndex;
							channels.add(newChannel);
							newChannels.remove(newChannel);
							++newListIndex;
							// The break is required because newChannels was just modified;
							// continuing the for-each over it would throw
							// ConcurrentModificationException.
							break;
						}
					}
				}
				ListUtils.release(oldSelectedChannels);
				// Remaining channels are numbered from 0 and selected only for the bundled
				// defaults. Example: old selected [52, 38], response [57, 52, 38, 43] gives 52
				// (seq 1), 38 (seq 2) selected, then 57 (seq 0) and 43 (seq 1) selected only if
				// isDefault.
				newListIndex = 0;
				for (HomeChannelEntity channel : newChannels) {
					channel.mSelected = isDefault;
					channel.mType = 1;
					channel.mSequence = newListIndex;
					channels.add(channel);
					++newListIndex;
				}
				ListUtils.release(newChannels);
				SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
				saveChannels(channels, db);
				ListUtils.release(channels);
				// The event is published whatever saveChannels returns.
				EventCenter.getInstance().publish(EVENT_HOME_CHANNEL, null);
			}
		}
	}
	
	public static void handleChannelResponse(JSONObject response) {
		syncChannels(response, false);
	}
	
	/**
	 * 将List<HomeChannelEntity>保存到home_channel表
	 * @see #queryChannels()
	 */
	private static boolean saveChannels(List<HomeChannelEntity> channels, SQLiteDatabase db) {
		// An empty list or missing database returns false before the table is touched.
		if (channels.size() == 0 || db == null) {
			return false;
		}
		
		String sql = "select 1 from " + TABLE_CHANNEL + " where channel_id=? and type=?";
		db.beginTransaction();
		try {
			// Clearing happens inside the transaction, so an exception later rolls back to the old
			// rows.
			db.delete(TABLE_CHANNEL, null, null); // 先清空表
			
			//精选作为默认的第一个频道，channelId为0
			HomeChannelEntity first = new HomeChannelEntity();
			first.mId = 0;
			first.mName = "精选";
			first.mStatus = 1;
			first.mSelected = true;
			first.mSequence = 0;
			first.mType = 1;
			first.mSummary = "精选频道，看你所看";
			first.mImageUrl = null;
			first.mImageFind = null;
			first.mImageFindSelected = null;
			first.mOriginalPosition = 0;
			first.mStyle = 1;
			channels.add(0, first);
			
			for (HomeChannelEntity channel : channels) {
			    // 是否已经存在
                String[] args = new String[]{String.valueOf(channel.mId), String.valueOf(channel.mType)};
                // Because the table was just cleared, a row is found only when an earlier list
                // entry had the same channel_id and type, and that row is then overwritten instead
                // of duplicated.
                Cursor cursor = db.rawQuery(sql, args);
			    
			    ContentValues values = new ContentValues();
				values.put(CHANNEL_ID, channel.mId);
				values.put(CHANNEL_NAME, channel.mName);
				values.put(CHANNEL_STATUS, channel.mStatus);
				values.put(CHANNEL_SELECTED, channel.mSelected ? 1 : 0);
				values.put(CHANNEL_SEQUENCE, channel.mSequence);
				values.put(CHANNEL_TYPE, channel.mType);
				values.put(CHANNEL_IMAGE, channel.mImageUrl);
				values.put(CHANNEL_IMAGE_2, channel.mImageFind);
				values.put(CHANNEL_IMAGE_3, channel.mImageFindSelected);
				values.put(CHANNEL_SUMMARY, channel.mSummary);
				values.put(CHANNEL_ORIGINAL_POSITION, channel.mOriginalPosition);
				values.put(CHANNEL_STYLE, channel.mStyle);
				
				if (cursor != null && cursor.getCount() > 0) {
					db.update(TABLE_CHANNEL, values, "channel_id=? and type=?", args);
				} else {
                    db.insert(TABLE_CHANNEL, null, values);
                }
				ListUtils.release(cursor);
			}
			// The transaction is committed only if every row was written; on an exception the
			// error is logged, endTransaction rolls back and false is returned.
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			DebugLog.logError(TAG, "save", e);
		} finally {
			db.endTransaction();
		}
		
		return false;
	}
	
	/** 从cursor中读取一条频道 */
	private static HomeChannelEntity readChannel(Cursor cursor) {
		// Columns are read by name, so columns that ALTER TABLE adds at the end are still found;
		// selected is true only for the value 1.
		HomeChannelEntity channel = new HomeChannelEntity();
		channel.mId = cursor.getLong(cursor.getColumnIndex(CHANNEL_ID));
		channel.mName = cursor.getString(cursor.getColumnIndex(CHANNEL_NAME));
		channel.mStatus = cursor.getInt(cursor.getColumnIndex(CHANNEL_STATUS));
		channel.mSelected = cursor.getInt(cursor.getColumnIndex(CHANNEL_SELECTED)) == 1;
		channel.mSequence = cursor.getInt(cursor.getColumnIndex(CHANNEL_SEQUENCE));
		channel.mType = cursor.getInt(cursor.getColumnIndex(CHANNEL_TYPE));
		channel.mImageUrl = cursor.getString(cursor.getColumnIndex(CHANNEL_IMAGE));
		channel.mImageFind = cursor.getString(cursor.getColumnIndex(CHANNEL_IMAGE_2));
		channel.mImageFindSelected = cursor.getString(cursor.getColumnIndex(CHANNEL_IMAGE_3)); 
		channel.mSummary = cursor.getString(cursor.getColumnIndex(CHANNEL_SUMMARY));
		channel.mOriginalPosition = cursor.getInt(cursor.getColumnIndex(CHANNEL_ORIGINAL_POSITION));
		channel.mStyle = cursor.getInt(cursor.getColumnIndex(CHANNEL_STYLE));
		return channel;
	}
}
