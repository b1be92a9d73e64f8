package com.bm.pleaseservice.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我订阅的类别下的主题
 */
public class MyOrderEntity {

	public String theme_id;
	public String user_id;
	public String type;// need 或 offer
	public String name;
	public String serve_time;
	public String cost_type;// 0我请客 1AA
	public String pay_amount;
	public String number;
	public String gender;// 0不限 1男 2女
	public String adress;
	public String click_view;
	public String comment_num;
	public String apply_num;
	public String distance;// 距离，单位米
	public String publish_status;// 0生效中 1已取消 2已失效
	public User user;// 发布者

	/**
	 * 解析 content.data 数组，每项的 user_info 是对象或 JSON 字符串。出错时返回已解析的部分
	 */
	public static ArrayList<MyOrderEntity> toBeanList(JSONObject content) {
		ArrayList<MyOrderEntity> list = new ArrayList<MyOrderEntity>();
		try {
			JSONArray array = new JSONArray(content.getString("data"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				MyOrderEntity entity = new MyOrderEntity();
				entity.theme_id = item.optString("theme_id");
				entity.user_id = item.optString("user_id");
				entity.type = item.optString("type");
				entity.name = item.optString("name");
				entity.serve_time = item.optString("serve_time");
				entity.cost_type = item.optString("cost_type");
				entity.pay_amount = item.optString("pay_amount");
				entity.number = item.optString("number");
				entity.gender = item.optString("gender");
				entity.adress = item.optString("adress");
				entity.click_view = item.optString("click_view");
				entity.comment_num = item.optString("comment_num");
				entity.apply_num = item.optString("apply_num");
				entity.distance = item.optString("distance");
				entity.publish_status = item.optString("publish_status");

				JSONObject userInfo = new JSONObject(item.getString("user_info"));
				User user = new User();
				user.setUserid(userInfo.optString("userid"));
				user.setUsername(userInfo.optString("username"));
				user.setNickname(userInfo.optString("nickname"));
				user.setAvatar(userInfo.optString("avatar"));
				user.setAge(userInfo.optString("age"));
				user.setConstellation(userInfo.optString("constellation"));
				user.setUser_lv_name(userInfo.optString("user_lv_name"));
				entity.user = user;
				list.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
