/*
 * Serializable holder for the public profile fields of a user shown alongside themes. Every field
 * is a public String, so JSON binding and direct field access both reach it, and each accessor
 * only reads or writes the field it names. User extends this class to add account and registration
 * data.
 */
package com.bm.pleaseservice.entity;

import java.io.Serializable;

/**
 * 主题发布者、评论者等用户的基本信息
 */
public class ThemeUserInfoEntity implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable after the class is rebuilt, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String userid;
	public String username;
	public String nickname;
	public String realname;
	public String avatar;
	public String age;
	public String constellation;// 星座
	public String user_lv_name;// 用户等级名称，如"实名认证"

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getUser_lv_name() {
		return user_lv_name;
	}

	public void setUser_lv_name(String user_lv_name) {
		this.user_lv_name = user_lv_name;
	}
}
