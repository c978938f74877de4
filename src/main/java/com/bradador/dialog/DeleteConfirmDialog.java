/*
 * Generic OK/Cancel dialog that reuses the confirm_dialog layout and hands both clicks to a
 * DialogClickListener instead of acting itself. It does not dismiss itself, so the listener is
 * responsible for closing it.
 */
package com.bradador.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.R;

public class DeleteConfirmDialog extends CustomDialog {

	@ViewInject(R.id.ok)
	private Button okButton;
	@ViewInject(R.id.cancel)
	private Button cancelButton;
	private DialogClickListener listener;
	
	/**
	 * Must be called before the user can click, because onClick calls the listener without a null
	 * check.
	 */
	public void setListener(DialogClickListener listener) {
		this.listener = listener;
	}

	public DeleteConfirmDialog(Context context) {
		super(context,false,false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// Only the listener runs; the dialog stays open unless the listener closes it.
			listener.onOkClick();
			break;
		case R.id.cancel:
			listener.onCancleClick();
			break;
		default:
			break;
		}
		
	}

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.confirm_dialog, null);
	}

	@Override
	public void initData() {
		ViewUtils.inject(this, view);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * This class never assigns sendGet.
	 */
	HttpHandler<String> sendGet;
	
	public interface DialogClickListener{
		public void onOkClick();
		public void onCancleClick();
	}
	
	class ResultBean{
		String result;
	}
}
