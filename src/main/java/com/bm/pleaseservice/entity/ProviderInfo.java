/*
 * Plain data holder for one entry in a service list: a posting's title, amount, time, head count
 * and address, the poster's picture, name, age and sign, its view, comment and sign-up counts, and
 * a distance. Each field is private and reached only through its paired getter and setter, with no
 * logic beyond that.
 */
package com.bm.pleaseservice.entity;

/**
 * 服务列表的Propertity
 */
public class ProviderInfo {
	private String title; //标题
	private int choujin; //抽金
	private String time; //时间
	private int renshu;//人数
	private String address;//地址
	
	private String imgAddress;//图片地址
	private String user; //用户名字
	private int age;//年龄
	private String xingzuo;//星座
	private int checkCount;//查看数量
	private int pinglunCount;//评论数量
	private int baomingCount;//报名数量
	
	/**
	 * Held as a whole int, so the caller must round or scale any fractional distance before
	 * setting it.
	 */
	private int distance;//距离
	/**
	 * Every accessor below returns or overwrites its field directly with no checks, so null
	 * strings and negative counts are stored as given, and int fields read as 0 until set.
	 */
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getChoujin() {
		return choujin;
	}
	public void setChoujin(int choujin) {
		this.choujin = choujin;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getRenshu() {
		return renshu;
	}
	public void setRenshu(int renshu) {
		this.renshu = renshu;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getImgAddress() {
		return imgAddress;
	}
	public void setImgAddress(String imgAddress) {
		this.imgAddress = imgAddress;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public String getXingzuo() {
		return xingzuo;
	}
	public void setXingzuo(String xingzuo) {
		this.xingzuo = xingzuo;
	}
	public int getCheckCount() {
		return checkCount;
	}
	public void setCheckCount(int checkCount) {
		this.checkCount = checkCount;
	}
	public int getPinglunCount() {
		return pinglunCount;
	}
	public void setPinglunCount(int pinglunCount) {
		this.pinglunCount = pinglunCount;
	}
	public int getBaomingCount() {
		return baomingCount;
	}
	public void setBaomingCount(int baomingCount) {
		this.baomingCount = baomingCount;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
}
