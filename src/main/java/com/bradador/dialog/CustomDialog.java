/*
 * Base for the app's dialogs. The constructor applies the MyDialog style and the two cancel flags.
 * onCreate runs when the dialog is first shown; it asks the subclass for its content view, sets
 * it, then calls initData.
 */
package com.bradador.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.bradador.R;

/**
 * 所有自定义对话框的基类，界面在onCreate中创建（子类的字段此时已赋值）。
 */
public abstract class CustomDialog extends Dialog implements View.OnClickListener {

	protected Context context;
	/**
	 * null until onCreate runs; subclasses should read it only in initData or later.
	 */
	protected View view;

	public CustomDialog(Context context, boolean cancelable,
			boolean canceledOnTouchOutside) {
		super(context, R.style.MyDialog);
		this.context = context;
		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = setView(LayoutInflater.from(context));
		setContentView(view);
		initData();
	}

	public abstract View setView(LayoutInflater inflater);

	public abstract void initData();
}
