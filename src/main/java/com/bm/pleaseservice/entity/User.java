/*
 * Account-level user record that adds login, wallet, contact and registration fields on top of the
 * profile fields inherited from ThemeUserInfoEntity. The same class serves as the logged-in user,
 * a contact, an applicant or a blocked user, so only some fields are filled in any one use. Its
 * own fields are private and are reached only through the accessors below.
 */
package com.bm.pleaseservice.entity;

import java.io.Serializable;

/**
 * 用户：登录用户、联系人、报名者、黑名单用户
 */
public class User extends ThemeUserInfoEntity implements Serializable {

	/**
	 * Each class in a serializable hierarchy has its own id, so User declares one separate from
	 * its parent's.
	 */
	private static final long serialVersionUID = 1L;
	private String phone;
	private String pwd;
	private int gender;// 性别：1男2女
	private int is_certificate;// 是否实名认证
	private String is_RealName;
	private String pay_type;// 支付密码标志
	private String gold;// 金币
	private String number;
	private String is_Gag;// 是否禁言
	private String remark_name;// 联系人备注名
	private int status;// 报名状态
	private String is_view;
	private int apply_id;// 报名ID
	private String is_comment;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getIs_certificate() {
		return is_certificate;
	}

	/**
	 * The Integer argument is unboxed into the int field, so passing null throws
	 * NullPointerException.
	 */
	public void setIs_certificate(Integer is_certificate) {
		this.is_certificate = is_certificate;
	}

	public void setIs_RealName(String is_RealName) {
		this.is_RealName = is_RealName;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getGold() {
		return gold;
	}

	public void setGold(String gold) {
		this.gold = gold;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setIs_Gag(String is_Gag) {
		this.is_Gag = is_Gag;
	}

	public String getRemark_name() {
		return remark_name;
	}

	public void setRemark_name(String remark_name) {
		this.remark_name = remark_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setIs_view(String is_view) {
		this.is_view = is_view;
	}

	public int getApply_id() {
		return apply_id;
	}

	public void setApply_id(int apply_id) {
		this.apply_id = apply_id;
	}

	public String getIs_comment() {
		return is_comment;
	}

	public void setIs_comment(String is_comment) {
		this.is_comment = is_comment;
	}
}
