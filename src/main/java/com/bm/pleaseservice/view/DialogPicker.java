/*
 * Single-wheel picker plus the helpers that the two- and three-column pickers reuse. newPicker
 * builds a non-wrapping wheel that blocks focus to its children, fill loads text into a wheel and
 * clamps the selection, and selected reads the chosen text back. names and ids are parallel lists,
 * and ids stays empty for plain text data.
 */
package com.bm.pleaseservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 单列滚轮选择器。数据为文字列表, 或 名称->id 的有序表(可取选中项的id)。
 */
public class DialogPicker extends LinearLayout {

	private NumberPicker picker;
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Integer> ids = new ArrayList<Integer>();

	public DialogPicker(Context context) {
		super(context);
		init(context);
	}

	public DialogPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		picker = newPicker(context);
		addView(picker, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	static NumberPicker newPicker(Context context) {
		NumberPicker picker = new NumberPicker(context);
		// Blocking descendant focus keeps the wheel's inner text field from taking focus and
		// opening the keyboard.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setWrapSelectorWheel(false);
		return picker;
	}

	/** 给滚轮设置显示的文字并选中第 selected 项(越界时取最近的一项) */
	static void fill(NumberPicker picker, ArrayList<String> values, int selected) {
		// Old displayed values are cleared before the range changes, so they are never checked
		// against a new max that does not fit them.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		// An empty list still gets one blank row at value 0, so the wheel always has a valid text
		// array to show.
		if (values.isEmpty()) {
			picker.setMaxValue(0);
			picker.setDisplayedValues(new String[] { "" });
		} else {
			picker.setMaxValue(values.size() - 1);
			picker.setDisplayedValues(values.toArray(new String[values.size()]));
		}
		// Clamps the selection into range: with 3 values, 7 becomes 2 and -1 becomes 0; with no
		// values, it becomes 0.
		picker.setValue(Math.max(0, Math.min(selected, values.size() - 1)));
		// Wrapping is switched off again after the new range is set, since changing min and max
		// can change the wrap setting.
		picker.setWrapSelectorWheel(false);
	}

	/** 选中项文字, 没有数据时为 "" */
	static String selected(NumberPicker picker, ArrayList<String> values) {
		int index = picker.getValue();
		return index < values.size() ? values.get(index) : "";
	}

	public void setData(ArrayList<String> data, int selected) {
		names = new ArrayList<String>(data);
		ids = new ArrayList<Integer>();
		fill(picker, names, selected);
	}

	public void setData(LinkedHashMap<String, Integer> data, int selected) {
		names = new ArrayList<String>();
		ids = new ArrayList<Integer>();
		for (Map.Entry<String, Integer> entry : data.entrySet()) {
			names.add(entry.getKey());
			ids.add(entry.getValue());
		}
		fill(picker, names, selected);
	}

	public String getSelected() {
		return selected(picker, names);
	}

	/** 选中项的id (数据为 名称->id 表时), 否则为 0 */
	public int getSelectedId() {
		int index = picker.getValue();
		if (index < ids.size() && ids.get(index) != null) {
			return ids.get(index);
		}
		return 0;
	}
}
