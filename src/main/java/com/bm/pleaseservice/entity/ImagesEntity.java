/*
 * Holds one image address; because it is Serializable, it can be put in an Intent or Bundle as an
 * extra.
 */
package com.bm.pleaseservice.entity;

import java.io.Serializable;

/**
 * 主题图片
 */
public class ImagesEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public String image;// 图片地址

	public void setImage(String image) {
		this.image = image;
	}
}
