/*
 * Same shape as ItemAllEntity for offer categories, except that type can also be read back. An
 * item_id that was never set reads as 0, the all-categories value.
 */
package com.bm.pleaseservice.entity;

/**
 * "提供"类别
 */
public class ItemOfferEntity {

	private int item_id;// 类别ID，0 为"全部"
	private String name;
	private String type;

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
