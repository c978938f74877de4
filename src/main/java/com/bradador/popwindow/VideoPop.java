/*
 * Shows a wrap-content popup with two entries that hand control back to the hosting
 * VideoPlayActivity, one calling startToDayi and the other startToNotes. The popup stays open
 * after either tap, since onClick does not call dismiss.
 */
package com.bradador.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.R;
import com.bradador.VideoPlayActivity;
import com.bradador.base.CommonPopupWindows;

public class VideoPop extends CommonPopupWindows implements View.OnClickListener{

	@ViewInject(R.id.pop_ll)
	private LinearLayout pop_ll;
	@ViewInject(R.id.dayi_ll)
	private LinearLayout dayi_ll;
	@ViewInject(R.id.biji_ll)
	private LinearLayout biji_ll;
	
	private Context context;

	public VideoPop(Activity context) {
		super(context, R.layout.video_pop);
		this.context = context;
		// Listeners are attached in the constructor body, after super has injected biji_ll and
		// dayi_ll.
		biji_ll.setOnClickListener(this);
		dayi_ll.setOnClickListener(this);
	}

	@Override
	protected View getChidView() {
		return pop_ll;
	}

	@Override
	protected void initViews(Context context) {
		ViewUtils.inject(this, mMenuView);
	}

	@Override
	protected boolean isTop() {
		return true;
	}

	@Override
	public int setWidth() {
		return LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void onClick(View v) {
		// context must be a VideoPlayActivity, or these casts throw ClassCastException.
		switch (v.getId()) {
		case R.id.dayi_ll:
			((VideoPlayActivity)context).startToDayi();
			break;
		case R.id.biji_ll:
			((VideoPlayActivity)context).startToNotes();
			break;

		default:
			break;
		}
	}

}
