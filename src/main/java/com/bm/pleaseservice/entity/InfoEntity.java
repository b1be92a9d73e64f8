/*
 * Extends the theme data of ThemeDataListEntity with the publisher's profile, so one object
 * describes both a posted need and who posted it. Age, avatar, constellation and nickname can be
 * read back. User level, real name and pageCount have setters only, and every value is kept as a
 * string exactly as set.
 */
package com.bm.pleaseservice.entity;

/**
 * 某用户发布的需要，带发布者信息（ReleaseActivity）
 */
public class InfoEntity extends ThemeDataListEntity {

	private String user_lv;
	private String nickname;
	private String realname;
	private String avatar;
	private String constellation;
	private String age;
	private String pageCount;

	public String getAge() {
		return age;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getConstellation() {
		return constellation;
	}

	public String getNickname() {
		return nickname;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setUser_lv(String user_lv) {
		this.user_lv = user_lv;
	}
}
