/*
 * readList ignores its input and returns a new empty list. getJsonString builds a fixed object
 * with Cmd 1, a Name entry and an UpdateInformation array of three strings.
 */
package com.lorbebex.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json
{
	public static List<Map<String, Object>> readList(String jsonString){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		return list;
	}
	public static String getJsonString() throws JSONException {
		JSONObject json  = new JSONObject();
		json.put("Cmd",1);
		json.put("Name", "Value");
		JSONArray arr = new JSONArray();
		arr.put("新版本内容1");
		arr.put("新版本内容3");
		arr.put("新版本内容2");
		json.put("UpdateInformation", arr);
		return json.toString();
	}
}
