/*
 * Three independent wheels laid out 2:1:1, so the wider first column fits a full date. Each column
 * keeps its own copy of the data it shows and is filled and read through DialogPicker's shared
 * helpers, and changing one column never changes another. The static generators supply the usual
 * contents: upcoming dates, hours and minutes as two-digit text.
 */
package com.bm.pleaseservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 三列滚轮选择器, 用于选日期("yyyy-MM-dd")、小时("HH")、分钟("mm")。
 */
public class DialogPickerThree extends LinearLayout {

	/** getDates() 给出的天数, 从今天起 */
	private static final int DAYS = 30;

	private NumberPicker firstPicker;
	private NumberPicker secondPicker;
	private NumberPicker thirdPicker;
	private ArrayList<String> firstData = new ArrayList<String>();
	private ArrayList<String> secondData = new ArrayList<String>();
	private ArrayList<String> thirdData = new ArrayList<String>();

	public DialogPickerThree(Context context) {
		super(context);
		init(context);
	}

	public DialogPickerThree(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		firstPicker = DialogPicker.newPicker(context);
		secondPicker = DialogPicker.newPicker(context);
		thirdPicker = DialogPicker.newPicker(context);
		addView(firstPicker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
		addView(secondPicker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addView(thirdPicker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/** 从今天起 DAYS 天的日期, "yyyy-MM-dd" */
	public static ArrayList<String> getDates() {
		ArrayList<String> dates = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Calendar.getInstance uses the device's default time zone, so "today" is the local date.
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < DAYS; i++) {
			// Adding one day at a time lets Calendar roll over month and year ends, and today is
			// the first entry.
			dates.add(format.format(calendar.getTime()));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return dates;
	}

	/** "00" 到 "23" */
	public static ArrayList<String> getHours() {
		return numbers(24);
	}

	/** "00" 到 "59" */
	public static ArrayList<String> getMinues() {
		return numbers(60);
	}

	private static ArrayList<String> numbers(int count) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// %02d pads to two digits, so 5 becomes "05".
			list.add(String.format(Locale.CHINA, "%02d", i));
		}
		return list;
	}

	public void setFirstData(ArrayList<String> data, int selected) {
		// The list is copied, so later changes to the caller's list do not change what
		// getFirstSelected returns.
		firstData = new ArrayList<String>(data);
		DialogPicker.fill(firstPicker, firstData, selected);
	}

	public void setSecondData(ArrayList<String> data, int selected) {
		secondData = new ArrayList<String>(data);
		DialogPicker.fill(secondPicker, secondData, selected);
	}

	public void setThirdData(ArrayList<String> data, int selected) {
		thirdData = new ArrayList<String>(data);
		DialogPicker.fill(thirdPicker, thirdData, selected);
	}

	/**
	 * Returns "" when this column has no data.
	 */
	public String getFirstSelected() {
		return DialogPicker.selected(firstPicker, firstData);
	}

	public String getSecondSelected() {
		return DialogPicker.selected(secondPicker, secondData);
	}

	public String getThirdSelected() {
		return DialogPicker.selected(thirdPicker, thirdData);
	}
}
