/*
 * Parses activity-management data and also serves as a chat-style message. toBeanList reads the
 * reply's content.data array into entries that hold their applicants as User objects and a few
 * theme fields, and leaves the other public fields at their defaults. The five-argument
 * constructor and the date, text and message-type accessors use only avatar, nickname, time, text
 * and a flag.
 */
package com.bm.pleaseservice.entity;

import com.bm.pleaseservice.view.SlideView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动管理
 */
public class RegiManaEntity {

    public String nickName,name;
    public int age,pageCount,order_item_id,publish_status,collect_id;
    public String headUrl;
    public String constellation;
    public String gender;
    public String city_name;
    public String adress
            , pay_amount;
    public String cost_type,theme_id,serve_time,number;
    
    public String item_id;
    public String order_name,maplat,maplng,realname,vnum;
    public String order_type;// 0 付订金1 勾选AA
    public String user_id;
    public String user_info;//申请的用户基本信息
    public  ArrayList <User> users;
    public SlideView slideView;

	public RegiManaEntity(){}

    /**
     * Reads and writes nickName, not the name field that toBeanList fills.
     */
    public String getName() {
        return nickName;
    }

    public void setName(String nickName) {
        this.nickName = nickName;
    }

	/**
	 * Replaced with a new list at the start of each toBeanList call, so it refers to the latest
	 * result; lists returned earlier are not changed.
	 */
	static  ArrayList<RegiManaEntity> arrayList= null;
	public static ArrayList<RegiManaEntity> toBeanList(JSONObject jsonObject) {
		
		try {
			 arrayList = new ArrayList<RegiManaEntity>();
			// The content value is itself a JSON string, so it is parsed a second time before its
			// data array is read; a missing key throws JSONException.
			JSONObject content = new JSONObject(jsonObject.getString("content"));
			JSONArray jsonArray = content.getJSONArray("data");
			for(int i=0; i< jsonArray.length(); i++) {
			    ArrayList<User> tmpusers=new ArrayList<User>();
                JSONObject temp_obj = jsonArray.getJSONObject(i);
				RegiManaEntity regiEntity = new RegiManaEntity();
                // When the string form of apply is empty, no array parse is tried and the entry
                // keeps an empty users list; a missing apply key throws instead.
                if (temp_obj.get("apply").toString().length() > 0) {
                    JSONArray jsonuserArray = temp_obj.getJSONArray("apply");
                    for (int k = 0; k < jsonuserArray.length(); k++) {
                        User user = new User();
                        JSONObject jsonuserOj = (JSONObject) jsonuserArray.get(k);
                        user.setPhone( jsonuserOj.getString("phone"));
                        user.setStatus( jsonuserOj.getInt("status"));
                        user.setIs_view( jsonuserOj.getString("is_view"));
                        user.setRealname( jsonuserOj.getString("user_realname"));
                        user.setNickname(jsonuserOj.getString("user_nickname"));
                        user.setUserid( jsonuserOj.getString("user_id"));
                        user.setAvatar( jsonuserOj.getString("user_avatar"));
                        user.setApply_id( jsonuserOj.getInt("apply_id"));
                        user.setIs_comment( jsonuserOj.getString("is_comment"));
                        // optString gives an empty string when user_lv_name is absent, whereas the
                        // getString calls above throw on a missing key.
                        user.setUser_lv_name( jsonuserOj.optString("user_lv_name"));
                        tmpusers.add(user);
                    }
                }
                regiEntity.users=tmpusers;
                regiEntity.theme_id = temp_obj.getString("theme_id");
                regiEntity.number = temp_obj.getString("number");
                // A non-numeric publish_status throws NumberFormatException, which the
                // JSONException catch below does not handle.
                regiEntity.publish_status = Integer.parseInt(temp_obj.getString("publish_status"));
                regiEntity.vnum = temp_obj.getString("vnum");
                regiEntity.item_id = temp_obj.getString("item_id");
                regiEntity.name = temp_obj.getString("name");
				
				arrayList.add(regiEntity);
			}
		} catch (JSONException e) {
			// On a JSON error the loop stops, and the list is returned with only the entries
			// parsed before the failure.
			e.printStackTrace();
		}
		return arrayList;
	}

    public String timeDate;
    public String info;
    public String avatar;
    public String nickname;
    /**
     * Defaults to true, so objects made by the no-argument constructor report true from
     * getMsgType.
     */
    private boolean isComMeg = true;

    public RegiManaEntity(String _avatar, String _nickname, String _timeDate, String _info, boolean _isComMsg) {
        avatar = _avatar;
        nickname = _nickname;
        timeDate = _timeDate;
        info = _info;
        isComMeg = _isComMsg;
    }

    public String getDate() {
        return timeDate;
    }

    public void setDate(String date) {
        this.timeDate = date;
    }

    public String getText() {
        return info;
    }

    public void setText(String text) {
        this.info = text;
    }

    public boolean getMsgType() {
        return isComMeg;
    }

    public void setMsgType(boolean isComMsg) {
        isComMeg = isComMsg;
    }
}
