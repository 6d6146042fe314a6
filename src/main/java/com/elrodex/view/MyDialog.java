/*
 * A Dialog built with the caller's theme; it adds no behaviour of its own.
 */
package com.elrodex.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用给定主题（R.style.My_Dialog）的对话框；内容和按钮由调用者设置。
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}
}
