/*
 * Static single-slot holder for the dialog on screen. show closes the current dialog before
 * showing the new one. dismiss closes and forgets it, and isNull also forgets a dialog that closed
 * itself.
 */
package com.bradador.manager;

import com.bradador.dialog.CustomDialog;

/**
 * 对话框管理，同一时间只显示一个对话框。
 */
public class DialogManager {

	/**
	 * Keeps the dialog, and with it its Context, until dismiss or isNull clears it.
	 */
	private static CustomDialog dialog;

	/**
	 * 显示对话框，先关闭正在显示的
	 */
	public static void show(CustomDialog customDialog) {
		dismiss();
		dialog = customDialog;
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 没有对话框，或对话框已被自己关闭
	 */
	public static boolean isNull() {
		if (dialog != null && !dialog.isShowing()) {
			dialog = null;
		}
		return dialog == null;
	}
}
