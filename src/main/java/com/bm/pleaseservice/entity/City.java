/*
 * Pairs an area id with its name, set by the constructor.
 */
package com.bm.pleaseservice.entity;

/**
 * 城市（地区）
 */
public class City {

	public int id;// 地区ID
	public String name;// 地区名

	public City(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
