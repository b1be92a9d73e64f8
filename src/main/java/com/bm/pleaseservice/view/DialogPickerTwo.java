/*
 * Two linked wheels: the first lists group names, and the second lists every id-to-name entry of
 * the chosen group, flattened in list order. Moving the first wheel rebuilds the second and
 * selects its first row. secondIds runs parallel to secondNames, so the chosen row's id can be
 * read back.
 */
package com.bm.pleaseservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 两列联动滚轮选择器: 第一列为分组名, 第二列为所选分组下的 id->名称 项。
 */
public class DialogPickerTwo extends LinearLayout {

	private NumberPicker firstPicker;
	private NumberPicker secondPicker;
	/**
	 * Starts as an empty map so that fillSecond and the getters work before setData. setData keeps
	 * the caller's map itself, not a copy.
	 */
	private HashMap<String, ArrayList<HashMap<Integer, String>>> data =
			new HashMap<String, ArrayList<HashMap<Integer, String>>>();
	private ArrayList<String> firstNames = new ArrayList<String>();
	private ArrayList<String> secondNames = new ArrayList<String>();
	private ArrayList<Integer> secondIds = new ArrayList<Integer>();

	public DialogPickerTwo(Context context) {
		super(context);
		init(context);
	}

	public DialogPickerTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		firstPicker = DialogPicker.newPicker(context);
		secondPicker = DialogPicker.newPicker(context);
		addView(firstPicker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		addView(secondPicker, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fillSecond();
			}
		});
	}

	public void setData(HashMap<String, ArrayList<HashMap<Integer, String>>> data) {
		this.data = data;
		// Group order follows HashMap iteration, which is not insertion order.
		firstNames = new ArrayList<String>(data.keySet());
		DialogPicker.fill(firstPicker, firstNames, 0);
		fillSecond();
	}

	/** 按第一列当前选中的分组填第二列 */
	private void fillSecond() {
		secondNames = new ArrayList<String>();
		secondIds = new ArrayList<Integer>();
		// Example: a group mapped to [{3:"x"}, {5:"y"}] gives rows x and y with ids 3 and 5. An
		// unknown group, or "" when the first column is empty, returns null and leaves one blank
		// row.
		ArrayList<HashMap<Integer, String>> items = data.get(getFirstSelected());
		if (items != null) {
			for (HashMap<Integer, String> item : items) {
				for (Map.Entry<Integer, String> entry : item.entrySet()) {
					secondIds.add(entry.getKey());
					secondNames.add(entry.getValue());
				}
			}
		}
		DialogPicker.fill(secondPicker, secondNames, 0);
	}

	public String getFirstSelected() {
		return DialogPicker.selected(firstPicker, firstNames);
	}

	public String getSecondSelected() {
		return DialogPicker.selected(secondPicker, secondNames);
	}

	/** 第二列选中项的id, 没有数据时为 0 */
	public int getSecondSelectedId() {
		int index = secondPicker.getValue();
		return index < secondIds.size() ? secondIds.get(index) : 0;
	}
}
