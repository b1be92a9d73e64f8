/*
 * Wraps one string that names the selected page for event receivers.
 */
package com.bm.pleaseservice.entity;

/**
 * EventBus 事件：标识哪个页面被选中，如"消息"
 */
public class IdentificationEntity {

	private String identifi;

	public String getIdentifi() {
		return identifi;
	}

	public void setIdentifi(String identifi) {
		this.identifi = identifi;
	}
}
