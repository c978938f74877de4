/*
 * Cancelable dialog that shows the two balances passed to its constructor in a single line of
 * text; clicks do nothing.
 */
package com.bradador.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bradador.R;

public class DuihuanDialog extends CustomDialog {
	private String xuebi, jifen;

	public DuihuanDialog(Context context, String xuebi, String jifen) {
		super(context, true, true);
		this.xuebi = xuebi;
		this.jifen = jifen;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.duihuan_success_dialog, null);
	}

	@Override
	public void initData() {
		TextView tv_info = (TextView) view.findViewById(R.id.success_info);
		// The values are inserted as they are; a null string appears as the text "null" through
		// string concatenation.
		tv_info.setText("您的当前余额为:\t" + xuebi + "学币\t\t" + jifen + "积分");
	}

}
