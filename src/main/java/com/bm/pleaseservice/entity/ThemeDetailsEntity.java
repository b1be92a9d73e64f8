/*
 * Carries the detail view of one activity theme: ids, name, place and coordinates, cost, service
 * time, requirements, image text, head count, gender rule, view count and a list of related
 * user-info entries. Numbers and flags are held as Strings. Every field is public and also has a
 * plain getter and setter. The wide constructor fills most fields at once, and the empty one
 * leaves them all null.
 */
package com.bm.pleaseservice.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 活动主题详情 entity
 */
public class ThemeDetailsEntity implements Serializable {

	private static final long serialVersionUID = 5978722075149906064L;
	public String theme_id;//主题ID
	public String user_id;// 用户ID
	public String name;
	public String adress;// 具体的地址
	public String city_name;// 城市名字
	public String maplng;// 经度
	public String maplat;// 纬度
	public String cost_type;// //0付订金1 AA
	public String pay_amount;// 价钱
	public String serve_time;// 活动服务时间
	public String note;// 具体要求
	/**
	 * A single String rather than the ImagesEntity list used by ThemeDataListEntity, so code that
	 * moves images between the two classes must convert them.
	 */
	public String imgs;//图片
	public String number;// 招聘人数
	public String gender;// 性别：0不限1男2女
	public String click_view;// 浏览量
	/**
	 * Stored by reference from the constructor and setter, so edits to the passed list show
	 * through here.
	 */
	public List<ThemeUserInfoEntity> infoDetailsEntities;

	/**
	 * note and imgs are not parameters, so both stay null after this constructor until setNote and
	 * setImgs are called. Fifteen of the sixteen parameters are Strings, so the argument order
	 * must match exactly.
	 */
	public ThemeDetailsEntity(String theme_id, String user_id, String name,
			String adress, String city_name, String maplng, String maplat,
			String cost_type, String pay_amount, String serve_time,
			String number, String gender, String click_view,
			String comment_num, String apply_num,
			List<ThemeUserInfoEntity> infoDetailsEntities) {
		super();
		this.theme_id = theme_id;
		this.user_id = user_id;
		this.name = name;
		this.adress = adress;
		this.city_name = city_name;
		this.maplng = maplng;
		this.maplat = maplat;
		this.cost_type = cost_type;
		this.pay_amount = pay_amount;
		this.serve_time = serve_time;
		this.number = number;
		this.gender = gender;
		this.click_view = click_view;
		this.infoDetailsEntities = infoDetailsEntities;
	}
	
	public ThemeDetailsEntity(){}
	
	/**
	 * Each getter and setter below reads or writes its public field directly, with no checks or
	 * copying.
	 */
	public String getTheme_id() {
		return theme_id;
	}
	public void setTheme_id(String theme_id) {
		this.theme_id = theme_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAdress() {
		return adress;
	}
	public void setAdress(String adress) {
		this.adress = adress;
	}
	public String getCity_name() {
		return city_name;
	}
	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
	public String getMaplng() {
		return maplng;
	}
	public void setMaplng(String maplng) {
		this.maplng = maplng;
	}
	public String getMaplat() {
		return maplat;
	}
	public void setMaplat(String maplat) {
		this.maplat = maplat;
	}
	public String getCost_type() {
		return cost_type;
	}
	public void setCost_type(String cost_type) {
		this.cost_type = cost_type;
	}
	public String getPay_amount() {
		return pay_amount;
	}
	public void setPay_amount(String pay_amount) {
		this.pay_amount = pay_amount;
	}
	public String getServe_time() {
		return serve_time;
	}
	public void setServe_time(String serve_time) {
		this.serve_time = serve_time;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}

	public List<ThemeUserInfoEntity> getInfoDetailsEntities() {
		return infoDetailsEntities;
	}

	public void setInfoDetailsEntities(
			List<ThemeUserInfoEntity> infoDetailsEntities) {
		this.infoDetailsEntities = infoDetailsEntities;
	}

	/**
	 * Static helper that returns the serialization version constant.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getNote() {
		return note;
	}

	public String getClick_view() {
		return click_view;
	}

	public void setClick_view(String click_view) {
		this.click_view = click_view;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getImgs() {
		return imgs;
	}

	public void setImgs(String imgs) {
		this.imgs = imgs;
	}

}
