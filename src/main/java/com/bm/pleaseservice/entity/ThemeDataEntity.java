/*
 * Wraps one page of theme results: a list of ThemeDataListEntity rows plus a page count and a
 * good_comment value. Both of those are kept as strings, so callers parse them if they need
 * numbers.
 */
package com.bm.pleaseservice.entity;

import java.io.Serializable;
import java.util.List;

public class ThemeDataEntity implements Serializable {

	private static final long serialVersionUID = 8390872595035173659L;
	/**
	 * Stored by reference from the constructor and setter, so later changes to the passed list
	 * show through this object.
	 */
	private List<ThemeDataListEntity> themeDataListEntities;
	public String pageCount;
	public String good_comment;
	public ThemeDataEntity(){}
	public ThemeDataEntity(List<ThemeDataListEntity> themeDataListEntities,
			String pageCount, String good_comment) {
		super();
		this.themeDataListEntities = themeDataListEntities;
		this.pageCount = pageCount;
		this.good_comment = good_comment;
	}
	public List<ThemeDataListEntity> getThemeDataListEntities() {
		return themeDataListEntities;
	}
	public void setThemeDataListEntities(
			List<ThemeDataListEntity> themeDataListEntities) {
		this.themeDataListEntities = themeDataListEntities;
	}
	public String getPageCount() {
		return pageCount;
	}
	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}
	public String getGood_comment() {
		return good_comment;
	}
	public void setGood_comment(String good_comment) {
		this.good_comment = good_comment;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
