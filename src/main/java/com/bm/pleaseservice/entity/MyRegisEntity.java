/*
 * Parses a response's "data" array into registration entries, each carrying its status fields, the
 * publisher built from user_info and a list of comments taken from the item's own "comments"
 * array. Items are read with getJSONObject, so every element of "data" must be a JSON object.
 */
package com.bm.pleaseservice.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.pc.util.Handler_Json;

/**
 * 我报名的主题
 */
public class MyRegisEntity extends ThemeDataListEntity {

	public String apply_status;// 0待同意 1已同意 2已完成 3已结束 4已取消 5未支付
	public String is_comment;// 是否已评价："0"/"1"
	public User user;// 发布者
	public ArrayList<CommentEntity> comments;// 该主题的评价

	/**
	 * 解析 content.data 数组，每项的 user_info 是对象或 JSON 字符串，comments 是评价数组。
	 * 出错时返回已解析的部分
	 */
	public static ArrayList<MyRegisEntity> toBeanList(JSONObject content) {
		ArrayList<MyRegisEntity> list = new ArrayList<MyRegisEntity>();
		try {
			JSONArray array = new JSONArray(content.getString("data"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				MyRegisEntity entity = Handler_Json.JsonToBean(MyRegisEntity.class, item.toString());
				entity.user = Handler_Json.JsonToBean(User.class, entity.user_info);
				// The list is always created, so an item without a "comments" array, or with a
				// non-array value there, gets an empty list rather than null: optJSONArray returns
				// null and the loop guard stops at once.
				entity.comments = new ArrayList<CommentEntity>();
				JSONArray comments = item.optJSONArray("comments");
				for (int j = 0; comments != null && j < comments.length(); j++) {
					entity.comments.add(Handler_Json.JsonToBean(CommentEntity.class, comments.getString(j)));
				}
				list.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
