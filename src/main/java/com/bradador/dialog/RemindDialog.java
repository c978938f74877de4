/*
 * Reminder dialog that cannot be cancelled; its cancel and submit views both use the caller's
 * listener. The caller must tell the two apart by view id and close the dialog itself, because
 * this class's own onClick does nothing.
 */
package com.bradador.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bradador.R;

public class RemindDialog extends CustomDialog {
	private View.OnClickListener onClickListener;

	public RemindDialog(Context context,View.OnClickListener onClickListener) { // 继承了CustomDialog这个父类
		super(context,false,false);

		this.onClickListener = onClickListener;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.remind_dialog, null);
	}

	@Override
	public void initData() {
		view.findViewById(R.id.tv_remind_cancel).setOnClickListener(onClickListener);
		view.findViewById(R.id.tv_remind_submit).setOnClickListener(onClickListener);
	}

}
