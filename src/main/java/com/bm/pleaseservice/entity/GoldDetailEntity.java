/*
 * Holds one gold-coin change as three strings. MyGoldItemAdapter shows them and picks the amount's
 * color by whether value starts with a minus sign.
 */
package com.bm.pleaseservice.entity;

/**
 * 金币明细
 */
public class GoldDetailEntity {

	private String time;// 时间
	private String remark;// 说明
	private String value;// 变动值，带正负号，如"+10"

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
