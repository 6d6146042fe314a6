package com.elrodex.view;

import android.content.Context;

/**
 * 退出登录的对话框：与 MyDialog 相同，布局 exit_popup 由调用者设置。
 */
public class ExitDialog extends MyDialog {

	public ExitDialog(Context context, int theme) {
		super(context, theme);
	}
}
