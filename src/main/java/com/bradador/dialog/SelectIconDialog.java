/*
 * Cancelable two-choice menu that maps a click on select_tack_tv to firstClick and on
 * select_photo_tv to secondClick of the caller's OnItemClickListener. It never dismisses itself,
 * so the listener must close it.
 */
package com.bradador.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bradador.R;

public class SelectIconDialog extends CustomDialog {
	private OnItemClickListener onItemClickListener;

	public SelectIconDialog(Context context,OnItemClickListener onItemClickListener) { // 继承了CustomDialog这个父类
		super(context, true, true);
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.select_icon_dialog, null);
	}

	@Override
	public void initData() {
		view.findViewById(R.id.select_tack_tv).setOnClickListener(this);
		view.findViewById(R.id.select_photo_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_tack_tv:
			// The listener is used without a null check, so constructing with null makes this
			// click throw.
			onItemClickListener.firstClick();
			break;
		case R.id.select_photo_tv:
			onItemClickListener.secondClick();
			break;

		default:
			break;
		}
	}

}
