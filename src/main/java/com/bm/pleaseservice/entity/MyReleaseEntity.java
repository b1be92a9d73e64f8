package com.bm.pleaseservice.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的主题
 */
public class MyReleaseEntity {

	public String theme_id;
	public String user_id;
	public String type;// need 或 offer
	public String name;
	public String serve_time;// yyyy-MM-dd HH:mm:ss
	public String cost_type;// 0请客 1AA
	public String pay_amount;
	public String payment;// 0线上 1当面付
	public String number;
	public String gender;// 0不限 1男 2女
	public String adress;
	public String click_view;
	public String comment_num;
	public String apply_num;
	public String distance;// 距离，单位米
	public String publish_status;// 0生效中 1已取消 2已失效 3已成功

	/**
	 * 解析 content.data 数组。出错时返回已解析的部分
	 */
	public static ArrayList<MyReleaseEntity> toBeanList(JSONObject content) {
		ArrayList<MyReleaseEntity> list = new ArrayList<MyReleaseEntity>();
		try {
			JSONArray array = new JSONArray(content.getString("data"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				MyReleaseEntity entity = new MyReleaseEntity();
				entity.theme_id = item.optString("theme_id");
				entity.user_id = item.optString("user_id");
				entity.type = item.optString("type");
				entity.name = item.optString("name");
				entity.serve_time = item.optString("serve_time");
				entity.cost_type = item.optString("cost_type");
				entity.pay_amount = item.optString("pay_amount");
				entity.payment = item.optString("payment");
				entity.number = item.optString("number");
				entity.gender = item.optString("gender");
				entity.adress = item.optString("adress");
				entity.click_view = item.optString("click_view");
				entity.comment_num = item.optString("comment_num");
				entity.apply_num = item.optString("apply_num");
				entity.distance = item.optString("distance");
				entity.publish_status = item.optString("publish_status");
				list.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
