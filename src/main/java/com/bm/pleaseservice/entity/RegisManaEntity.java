/*
 * Holds one row's avatar URL, nickname, display flag and agree value in public fields; getName and
 * setName read and write nickName.
 */
package com.bm.pleaseservice.entity;

public class RegisManaEntity {
	
	private static final String TAG=RegisManaEntity.class.getSimpleName();
	public String headUrl;
	public String nickName;
	public boolean isDisplay;
	public String isAgree;
	public String getName() {
		return nickName;
	}
	public void setName(String name) {
		this.nickName = name;
	}
	
	public RegisManaEntity(){}
	public RegisManaEntity(String headUrl, String nickName, boolean isDisplay, String isAgree){
		this.headUrl=headUrl;
		this.nickName=nickName;
		this.isDisplay=isDisplay;
		this.isAgree=isAgree;
	}
}
