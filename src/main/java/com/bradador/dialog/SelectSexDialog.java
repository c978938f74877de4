/*
 * Cancelable two-choice menu like SelectIconDialog that also marks the current choice: sex_tag 0
 * shows the first mark, 1 the second, and any other value hides both. Clicks go to firstClick or
 * secondClick, and the dialog stays open.
 */
package com.bradador.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bradador.R;

public class SelectSexDialog extends CustomDialog {
	private OnItemClickListener onItemClickListener;
	/**
	 * The constructor always overwrites the -1 default, so the initial mark depends only on the
	 * argument.
	 */
	private int sex_tag = -1;

	public SelectSexDialog(int sex_tag,Context context,OnItemClickListener onItemClickListener) { // 继承了CustomDialog这个父类
		super(context, true, true);
		this.onItemClickListener = onItemClickListener;
		this.sex_tag = sex_tag;
	}

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.select_sex_dialog, null);
	}

	@Override
	public void initData() {
		view.findViewById(R.id.select_nan_rl).setOnClickListener(this);
		view.findViewById(R.id.select_nv_rl).setOnClickListener(this);
		ImageView sex_nan_tag_iv, sex_nv_tag_iv;
		sex_nan_tag_iv = (ImageView) view.findViewById(R.id.sex_nan_tag_iv);
		sex_nv_tag_iv = (ImageView) view.findViewById(R.id.sex_nv_tag_iv);
		// For example, sex_tag 2 falls through to default and hides both marks.
		switch (sex_tag) {
		case 0:
			sex_nan_tag_iv.setVisibility(View.VISIBLE);
			sex_nv_tag_iv.setVisibility(View.INVISIBLE);
			break;
		case 1:
			sex_nan_tag_iv.setVisibility(View.INVISIBLE);
			sex_nv_tag_iv.setVisibility(View.VISIBLE);
			break;
		default:
			sex_nan_tag_iv.setVisibility(View.INVISIBLE);
			sex_nv_tag_iv.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks do not move the marks; they show sex_tag only as it was when initData ran.
		switch (v.getId()) {
		case R.id.select_nan_rl:
			onItemClickListener.firstClick();
			break;
		case R.id.select_nv_rl:
			onItemClickListener.secondClick();
			break;

		default:
			break;
		}
	}

}
