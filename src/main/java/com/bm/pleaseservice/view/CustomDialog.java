/*
 * Dialog that applies the given theme style and sets the given layout as its content when it is
 * constructed.
 */
package com.bm.pleaseservice.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 以给定样式和布局显示的对话框, 布局中的控件用 findViewById 取得。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int style, int layout) {
		super(context, style);
		setContentView(layout);
	}
}
