/*
 * Checkable category row for the subscription dialog, holding an id, a display name, a
 * need-or-offer kind and whether the row is currently checked.
 */
package com.bm.pleaseservice.entity;

/**
 * 订阅对话框里的类别（需要或提供），可勾选
 */
public class Type {

	private int itme_id;// 类别ID，-1 为"全部"
	private String name;
	private String type;// need 或 offer
	private boolean checked;

	public int getItme_id() {
		return itme_id;
	}

	public void setItme_id(int itme_id) {
		this.itme_id = itme_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
