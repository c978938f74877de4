/*
 * Progress dialog that cannot be cancelled, with optional text and a cancel button. The button
 * closes it through DialogManager and then calls MyOnCancelListener, which ConfirmDialog uses to
 * abort its request.
 */
package com.bradador.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradador.R;
import com.bradador.listener.MyOnCancelListener;
import com.bradador.manager.DialogManager;

public class LoadingViewDialog  extends CustomDialog {
	private String text;
	private MyOnCancelListener onCancelListener;
	
	
	public LoadingViewDialog( Context context, String text,MyOnCancelListener onCancelListener) {
		super(context,false,false);
		this.text = text;
		this.onCancelListener=onCancelListener;
	}

	@Override
	public void onClick(View v) {
		// Dismissal runs before the listener; ConfirmDialog's listener calls dismiss again, so
		// that call must be harmless.
		DialogManager.dismiss();
		if(onCancelListener!=null){
			onCancelListener.cancel();
		}
	}

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.loading_view, null);
	}

	@Override
	public void initData() {
		TextView textView=(TextView) view.findViewById(R.id.textView1);
		// Null text keeps the layout's default text.
		if(text!=null){
			textView.setText(text);
		}
		((Button)view.findViewById(R.id.cancel_btn)).setOnClickListener(this);
	}
}
