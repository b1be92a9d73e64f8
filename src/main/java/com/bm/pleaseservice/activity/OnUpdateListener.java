package com.bm.pleaseservice.activity;

/**
 * 监听发布信息更新
 * 
 */
interface OnUpdateListener {
	/**
	 * 发布信息更新
	 */
	void onUpdate();
}
