/*
 * Shows a caller-supplied error message with one button that closes the dialog through
 * DialogManager; the caller decides whether it can be cancelled.
 */
package com.bradador.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradador.R;
import com.bradador.manager.DialogManager;

public class LoadingErrorDialog extends CustomDialog {
	private String message;
	
	TextView textView;
	private Button btn;
	private Context context;

	public LoadingErrorDialog(Context context,boolean cancelable ,
			boolean canceledOnTouchOutside,String message) {
		super(context, cancelable, canceledOnTouchOutside);
		this.context = context;
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		// Every click closes the dialog, and only the one button is wired to it.
		DialogManager.dismiss();
	}

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.loading_error_dialog, null);
	}

	@Override
	public void initData() {
		textView =(TextView) view.findViewById(R.id.message);
		// Inside loading_error_dialog, the button uses the submit_buy id.
		btn = (Button) view.findViewById(R.id.submit_buy);
		btn.setOnClickListener(this);
		textView.setText(message);
	}

}
