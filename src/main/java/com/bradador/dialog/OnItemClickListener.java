/*
 * Callback pair for two-choice dialogs, one method per option; the implementations shown dismiss
 * the dialog themselves.
 */
package com.bradador.dialog;

/**
 * 两项选择对话框的点击回调（如男/女、拍照/相册）。
 */
public interface OnItemClickListener {
	void firstClick();

	void secondClick();
}
