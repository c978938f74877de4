/*
 * Cancelable dialog with one link that opens MyDayiActivity and then closes through DialogManager.
 */
package com.bradador.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.MyDayiActivity;
import com.bradador.R;
import com.bradador.manager.DialogManager;

public class DayiDialog extends CustomDialog {

	public DayiDialog(Context context) {
		super(context, true, true);
	}

	/**
	 * Filled by ViewUtils.inject in initData and null before that.
	 */
	@ViewInject(R.id.to_my_dayi_tv)
	private TextView to_my_dayi_tv;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_my_dayi_tv:
			Intent intent = new Intent(context,MyDayiActivity.class);
			// The activity starts before the dialog is dismissed, so the intent uses the context
			// while the dialog still holds it.
			context.startActivity(intent);
			DialogManager.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public View setView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.dayi_success_dialog, null);
	}

	@Override
	public void initData() {
		// Injection has to come first, because the listener line that follows dereferences the
		// injected field.
		ViewUtils.inject(this, view);
		to_my_dayi_tv.setOnClickListener(this);
	}

}
