/*
 * Two-column province and city chooser built from two NumberPickers side by side. setData fills
 * the province column in the map's key order and the city column from the selected province.
 * Turning the province wheel refills the cities and jumps back to the first city. The getters look
 * values up again by the current province name, so setData must be called first, and the province
 * id getter also needs setProvince.
 */
package com.bm.pleaseservice.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bm.pleaseservice.entity.City;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 省份、城市两级选择器：左边选省份，右边是该省的城市
 */
public class CityPicker extends LinearLayout {

	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	/** 省份名 -> 省份 id */
	private LinkedHashMap<String, Integer> provinces;
	/** 省份名 -> 该省城市 */
	private LinkedHashMap<String, ArrayList<City>> data;
	private String[] provinceNames = new String[0];

	public CityPicker(Context context) {
		super(context);
		init(context);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		provincePicker = new NumberPicker(context);
		cityPicker = new NumberPicker(context);
		provincePicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		cityPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(provincePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(cityPicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// A new province always starts at its first city, because the old city index may
				// not exist in the new list.
				showCities(newVal, 0);
			}
		});
	}

	public void setProvince(LinkedHashMap<String, Integer> provinces) {
		this.provinces = provinces;
	}

	public void setData(LinkedHashMap<String, ArrayList<City>> data) {
		setData(data, 0, 0);
	}

	/**
	 * @param prvPosition 初始选中的省份位置
	 * @param cityPosition 初始选中的城市位置
	 */
	public void setData(LinkedHashMap<String, ArrayList<City>> data, int prvPosition, int cityPosition) {
		this.data = data;
		// Province order follows the map's insertion order. For example, with keys A, B, C and
		// prvPosition 1, B is shown and its cities fill the right column, with cityPosition
		// selected.
		provinceNames = data.keySet().toArray(new String[0]);
		setValues(provincePicker, provinceNames);
		provincePicker.setValue(prvPosition);
		showCities(prvPosition, cityPosition);
	}

	private void showCities(int prvPosition, int cityPosition) {
		ArrayList<City> cities = data.get(provinceNames[prvPosition]);
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).name;
		}
		setValues(cityPicker, names);
		cityPicker.setValue(cityPosition);
	}

	private void setValues(NumberPicker picker, String[] values) {
		// 先清空显示值，否则新的最大值可能超出旧数组
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
	}

	public String getFirstSelected() {
		return provinceNames[provincePicker.getValue()];
	}

	public int getFirstSelectedId() {
		// The Integer from provinces is unboxed, so a province name missing from that map, or a
		// map that was never set, throws NullPointerException.
		return provinces.get(getFirstSelected());
	}

	public String getSecondSelected() {
		return data.get(getFirstSelected()).get(cityPicker.getValue()).name;
	}

	public int getSecondSelectedId() {
		return data.get(getFirstSelected()).get(cityPicker.getValue()).id;
	}
}
