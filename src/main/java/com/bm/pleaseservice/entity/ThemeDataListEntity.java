/*
 * Carries one activity theme: its ids, place and coordinates, cost, time, head count, gender rule,
 * contact details with hide flags, images, view, comment and sign-up counts, and the poster's user
 * info. Every scalar value, including numbers and flags, is held as a String, so callers parse
 * numbers and compare flags as text. All fields except user_info also have getters and setters
 * that read or write them directly. The class also has a 30-argument constructor and a toString.
 */
package com.bm.pleaseservice.entity;

import java.io.Serializable;
import java.util.List;

public class ThemeDataListEntity implements Serializable {

	private static final long serialVersionUID = 6413969112308293490L;
	/**
	 * Neither constructor sets it and it has no accessor, so it is filled only by writing the
	 * public field directly.
	 */
	public String user_info;
	public String theme_id;//主题ID
	public String user_id;// 用户ID
	public String item_id;// 标签IDs
	public String name;
	public String adress;// 具体的地址
	public String city_name;// 城市名字
	/**
	 * Coordinates are held as text; parse them to numbers before any numeric use.
	 */
	public String maplng;// 经度
	public String maplat;// 纬度
	public String distance;// 距离
	public String cost_type;// //0付订金1 AA
	public String pay_amount;// 价钱
	public String serve_time;// 活动服务时间

	public String is_apply;//是否已經報名

	public String number;// 招聘人数
	/**
	 * Compared as text against "0", "1" or "2" per the note; nothing here rejects other values.
	 */
	public String gender;// 性别：0不限1男2女

	public String phone; //联系电话
	/**
	 * Flag text where 1 means hide the phone and 0 means show it; the phone value is stored either
	 * way, so hiding is up to whoever displays it.
	 */
	public String phone_status; //联系电话是否隐藏  1 隐藏，0不隐藏
	public String relname;//联系人
	public String relname_status;//联系人是否隐藏   1隐藏，0不隐藏

	public String payment;//订金
	public String note;// 具体要求

	/**
	 * Held by reference, so changes to the passed list show through this object;
	 * ThemeDetailsEntity keeps images as a single string instead.
	 */
	public List<ImagesEntity> imgs;//图片
	public String click_view;// 浏览量
	/**
	 * Uses the same 0/1 coding as cost_type, but the two come from separate constructor arguments,
	 * so nothing keeps them equal.
	 */
	public String is_pay_amount;// 0付订金1 AA
	public String comment_num; // 评论条数
	public String apply_num; //报名人数
	/**
	 * Text flag, so a check for the collected or signed-up case must compare against the string
	 * "0" or "1".
	 */
	public String type; //0收藏1 已报名
	public String publish_status;
	public String offer_time; //活动举办时间
	/**
	 * Holds one ThemeUserInfoEntity, while ThemeDetailsEntity keeps a list of them.
	 */
	public ThemeUserInfoEntity infoEntities;
	
	
	/**
	 * Leaves every field null; callers fill them through setters or the public fields.
	 */
	public ThemeDataListEntity(){};

	/**
	 * Parameter order differs from field order: note comes before imgs and payment, and click_view
	 * is followed by is_apply, the four contact fields and then is_pay_amount. With 28 String
	 * parameters, two arguments passed in swapped order still compile, so match each position
	 * against this list.
	 */
	public ThemeDataListEntity(String theme_id, String user_id, String item_id,
			String name, String adress, String city_name, String maplng,
			String maplat, String distance, String cost_type, String pay_amount,
			String serve_time, String number, String gender, String note,
			List<ImagesEntity> imgs,
			String payment,			
			String click_view,String is_apply,
			String phone, String phone_status, String relname,
			String relname_status, String is_pay_amount, String comment_num,
			String apply_num, String type, String publish_status, 
			String offer_time, ThemeUserInfoEntity infoEntities) {
		super();
		this.theme_id = theme_id;
		this.user_id = user_id;
		this.item_id = item_id;
		this.name = name;
		this.adress = adress;
		this.city_name = city_name;
		this.maplng = maplng;
		this.maplat = maplat;
		this.distance = distance;
		this.cost_type = cost_type;
		this.pay_amount = pay_amount;
		this.serve_time = serve_time;
		this.number = number;
		this.gender = gender;
		this.note = note;
		this.imgs = imgs;
		this.payment = payment;		
		this.click_view = click_view;	
		this.is_apply=is_apply;
		this.phone=phone;
		this.phone_status=phone_status;
		this.relname=relname;
		this.relname_status=relname_status;
		this.is_pay_amount = is_pay_amount;
		this.comment_num = comment_num;
		this.apply_num = apply_num;
		this.type = type;
		this.publish_status = publish_status;
		this.offer_time = offer_time;
		this.infoEntities = infoEntities;
	}

	public List<ImagesEntity> getImgs() {
		return imgs;
	}

	public void setImgs(List<ImagesEntity> imgs) {
		this.imgs = imgs;
	}

	/**
	 * The accessors below read or write the public fields directly, so a value set through a field
	 * is seen by its getter and the reverse.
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

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getClick_view() {
		return click_view;
	}

	public void setClick_view(String click_view) {
		this.click_view = click_view;
	}

	public String getIs_pay_amount() {
		return is_pay_amount;
	}

	public void setIs_pay_amount(String is_pay_amount) {
		this.is_pay_amount = is_pay_amount;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getApply_num() {
		return apply_num;
	}

	public void setApply_num(String apply_num) {
		this.apply_num = apply_num;
	}

	/**
	 * Static helper that returns the serialization version constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPublish_status() {
		return publish_status;
	}

	public void setPublish_status(String publish_status) {
		this.publish_status = publish_status;
	}

	public String getOffer_time() {
		return offer_time;
	}

	public void setOffer_time(String offer_time) {
		this.offer_time = offer_time;
	}

	public ThemeUserInfoEntity getInfoEntities() {
		return infoEntities;
	}

	public void setInfoEntities(ThemeUserInfoEntity infoEntities) {
		this.infoEntities = infoEntities;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getIs_apply() {
		return is_apply;
	}

	public void setIs_apply(String is_apply) {
		this.is_apply = is_apply;
	}


	public String getPhone() {
		return phone;
	}


	public void setPhone(String phone) {
		this.phone = phone;
	}


	public String getPhone_status() {
		return phone_status;
	}


	public void setPhone_status(String phone_status) {
		this.phone_status = phone_status;
	}


	public String getRelname() {
		return relname;
	}


	public void setRelname(String relname) {
		this.relname = relname;
	}


	public String getRelname_status() {
		return relname_status;
	}


	public void setRelname_status(String relname_status) {
		this.relname_status = relname_status;
	}

	/**
	 * Builds a bracketed name=value list that leaves out user_info, is_apply, phone, phone_status,
	 * relname and relname_status, and prints imgs and infoEntities through their own toString.
	 */
	@Override
	public String toString() {
		return "ThemeDataListEntity [theme_id=" + theme_id + ", user_id="
				+ user_id + ", item_id=" + item_id + ", name=" + name + ", adress=" + adress
				+ ", city_name=" + city_name + ", maplng=" + maplng
				+ ", maplat=" + maplat + ", distance=" + distance
				+ ", cost_type=" + cost_type + ", pay_amount=" + pay_amount
				+ ", serve_time=" + serve_time + ", number=" + number
				+ ", gender=" + gender
				 + ", note=" + note + ", imgs=" + imgs + ","
				+ "payment=" + payment
				+ ", click_view=" + click_view
				+ ", is_pay_amount=" + is_pay_amount
				+ ", comment_num=" + comment_num + ", apply_num=" + apply_num
				+ ", type=" + type + ", publish_status=" + publish_status
				+ ", offer_time=" + offer_time
				+ ", infoEntities=" + infoEntities
				+ "]";
	}

}
