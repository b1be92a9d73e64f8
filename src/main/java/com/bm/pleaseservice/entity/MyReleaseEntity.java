/*
 * Converts the "data" array of a response into MyReleaseEntity objects, one per element, with
 * nothing extra attached; the list grows item by item, so a JSONException part-way through still
 * returns the entries parsed before it.
 */
package com.bm.pleaseservice.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.pc.util.Handler_Json;

/**
 * 我发布的主题
 */
public class MyReleaseEntity extends ThemeDataListEntity {

	/**
	 * 解析 content.data 数组。出错时返回已解析的部分
	 */
	public static ArrayList<MyReleaseEntity> toBeanList(JSONObject content) {
		ArrayList<MyReleaseEntity> list = new ArrayList<MyReleaseEntity>();
		try {
			JSONArray array = new JSONArray(content.getString("data"));
			for (int i = 0; i < array.length(); i++) {
				list.add(Handler_Json.JsonToBean(MyReleaseEntity.class, array.getString(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
