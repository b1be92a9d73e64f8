/*
 * Runs once at process start: it publishes itself in the static app field, sets up the global
 * ImageLoader and the shared display options, registers the injection lifecycle callbacks and
 * starts the chat SDK. The login user and the current city live in static fields and are cleared
 * when the process ends.
 */
package com.bm.pleaseservice.app;

import android.app.Application;

import com.android.pc.ioc.inject.InjectActivityCallbacks;
import com.bm.pleaseservice.entity.User;
import com.bm.pleaseservice.utils.SaveCityUtil;
import com.easemob.chat.EMChat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存登录用户、当前城市，初始化图片加载、注入框架和聊天
 */
public class App extends Application {

	public static App app;

	/** 当前登录用户，只保存在内存中 */
	private static User loginUser;
	private static String currentCity = "";

	private boolean running;
	private DisplayImageOptions options;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that static helpers such as getCurrentCity, which pass app to
		// SaveCityUtil, have a context.
		app = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		registerActivityLifecycleCallbacks(new InjectActivityCallbacks());
		EMChat.getInstance().init(this);
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public DisplayImageOptions getOptions() {
		return options;
	}

	public static User getLoginUser() {
		return loginUser;
	}

	public static void setLoginUser(User user) {
		loginUser = user;
	}

	/**
	 * 保存登录用户，同时记下其支付密码标志
	 */
	public static void setLoginUser(User user, String payType) {
		// user must not be null; its pay_type is overwritten before it becomes the login user.
		user.setPay_type(payType);
		loginUser = user;
	}

	/**
	 * 当前城市；还没定位到时取上次保存的城市，都没有时为 ""
	 */
	public static String getCurrentCity() {
		if (currentCity.length() == 0) {
			return SaveCityUtil.get(app);
		}
		return currentCity;
	}

	public static void setCurrentCity(String city) {
		currentCity = city;
	}
}
