/*
 * Turns the "data" array inside a response's content object into a list of MyOrderEntity,
 * attaching each item's publisher as a User parsed from that item's user_info field.
 */
package com.bm.pleaseservice.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.pc.util.Handler_Json;

/**
 * 我订阅的类别下的主题
 */
public class MyOrderEntity extends ThemeDataListEntity {

	public User user;// 发布者

	/**
	 * 解析 content.data 数组，每项的 user_info 是对象或 JSON 字符串。出错时返回已解析的部分
	 */
	public static ArrayList<MyOrderEntity> toBeanList(JSONObject content) {
		ArrayList<MyOrderEntity> list = new ArrayList<MyOrderEntity>();
		try {
			// The "data" value is read as text and parsed as an array, so a missing key or
			// malformed text throws JSONException and the list comes back empty.
			JSONArray array = new JSONArray(content.getString("data"));
			for (int i = 0; i < array.length(); i++) {
				MyOrderEntity entity = Handler_Json.JsonToBean(MyOrderEntity.class, array.getString(i));
				entity.user = Handler_Json.JsonToBean(User.class, entity.user_info);
				list.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
