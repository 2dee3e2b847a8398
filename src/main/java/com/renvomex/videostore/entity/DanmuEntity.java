/*
 * Turns a JSON response into one flat list of DanmuEntity items. Entries under "data" keep their
 * own time. Entries under "cData" are appended after them, and any whose time is 0 get a random
 * time within the video length.
 */
package com.renvomex.videostore.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DanmuEntity {

	public int	id;
	public String imageid;
    public String context;
    public String color;
    public int	  status;
    public int    checkStatus;
    public long time;
    
    /**
     * Returns null for null input. It also returns null when "data" is missing or empty and there
     * is no "cData" key.
     */
    public static List<DanmuEntity> parse(JSONObject data, long timeOfVideo) {
    	if(data == null)
    		return null;
    	List<DanmuEntity> list = parse(data.getJSONArray("data"), 0);
    	if(data.containsKey("cData")) {
    		if(list == null)
    			list = new ArrayList<DanmuEntity>();
    		List<DanmuEntity> cList = parse(data.getJSONArray("cData"), timeOfVideo);
    		if(cList != null && cList.size() > 0)
    			list.addAll(cList);
    	}
    	return list;
    }
    public static List<DanmuEntity> parse(JSONArray jsonArray, long timeOfVideo) {
    	if(jsonArray == null || jsonArray.size() == 0)
    		return null;
    	List<DanmuEntity> parsedArray = new ArrayList<DanmuEntity>(32);
    	for(int i=0, ii=jsonArray.size(); i<ii; i++) {
    		JSONObject itemJson = jsonArray.getJSONObject(i);
    		DanmuEntity item = new DanmuEntity();
    		item.id = itemJson.getIntValue("id");
    		item.imageid = itemJson.getString("imageid");
    		item.context = itemJson.getString("context");
    		item.color = itemJson.getString("color");
    		item.status = itemJson.getIntValue("status");
    		item.time = itemJson.getLongValue("time");
    		// Math.random() is in [0,1), so the result falls in [0, timeOfVideo); for example,
    		// timeOfVideo 60000 and a random 0.25 give 15000.
    		if(timeOfVideo > 0 && item.time == 0) {
    			// add custom danmu to the time randomly
    			item.time = (long)(Math.random() * timeOfVideo);
    		}
    		item.checkStatus = itemJson.getIntValue("checkStatus");
    		parsedArray.add(item);
    	}
    	return parsedArray;
    }
}
