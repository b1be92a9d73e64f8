package com.bm.pleaseservice.entity;

/**
 * 某用户发布的主题，含发布者信息
 */
public class InfoEntity {

	private String theme_id;
	private String user_id;
	private String item_id;
	private String name;
	private String adress;
	private String city_name;
	private String maplng;
	private String maplat;
	private String cost_type;
	private String pay_amount;
	private String serve_time;
	private String number;
	private String gender;
	private String comment_num;
	private String apply_num;
	private String click_view;
	private String user_lv;
	private String nickname;
	private String realname;
	private String avatar;
	private String constellation;
	private String age;
	private String pageCount;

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

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setMaplng(String maplng) {
		this.maplng = maplng;
	}

	public void setMaplat(String maplat) {
		this.maplat = maplat;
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

	public void setGender(String gender) {
		this.gender = gender;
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

	public String getClick_view() {
		return click_view;
	}

	public void setClick_view(String click_view) {
		this.click_view = click_view;
	}

	public void setUser_lv(String user_lv) {
		this.user_lv = user_lv;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}
}
