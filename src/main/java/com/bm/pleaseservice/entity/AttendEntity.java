/*
 * Holds one theme a user took part in, together with the review written for it, as plain string
 * fields. Every field has a setter, but only the serve time, the two nicknames and the review
 * fields can be read back, so code outside this class sees only those.
 */
package com.bm.pleaseservice.entity;

/**
 * 某用户参与过的主题及其评价
 */
public class AttendEntity {

	/**
	 * Ids, amounts and counts are all kept as strings, exactly as they were set, and nothing here
	 * parses them.
	 */
	private String theme_id;
	private String user_id;
	private String item_id;
	private String name;
	private String cost_type;
	private String pageCount;
	private String pay_amount;
	private String serve_time;
	private String number;
	private String publish_status;
	private String fq_nickname;// 发起人昵称
	private String cj_nickname;// 参加者昵称
	private String com_ctime;// 评价时间
	private String com_content;// 评价内容
	private String com_lv;// 评价等级，"" 为未评价

	public void setTheme_id(String theme_id) {
		this.theme_id = theme_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCost_type(String cost_type) {
		this.cost_type = cost_type;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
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

	public void setNumber(String number) {
		this.number = number;
	}

	public void setPublish_status(String publish_status) {
		this.publish_status = publish_status;
	}

	public String getFq_nickname() {
		return fq_nickname;
	}

	public void setFq_nickname(String fq_nickname) {
		this.fq_nickname = fq_nickname;
	}

	public String getCj_nickname() {
		return cj_nickname;
	}

	public void setCj_nickname(String cj_nickname) {
		this.cj_nickname = cj_nickname;
	}

	public String getCom_ctime() {
		return com_ctime;
	}

	public void setCom_ctime(String com_ctime) {
		this.com_ctime = com_ctime;
	}

	public String getCom_content() {
		return com_content;
	}

	public void setCom_content(String com_content) {
		this.com_content = com_content;
	}

	/**
	 * Returned unchanged. Apart from the empty value for no review, it stays null if setCom_lv was
	 * never called, so callers comparing it should handle both.
	 */
	public String getCom_lv() {
		return com_lv;
	}

	public void setCom_lv(String com_lv) {
		this.com_lv = com_lv;
	}
}
