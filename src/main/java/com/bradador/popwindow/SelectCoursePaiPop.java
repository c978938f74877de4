/*
 * Offers six sort choices as text views in a popup and highlights the one matching the tag given
 * at construction. Tapping any choice dismisses the popup and, if a listener is set, forwards to
 * the matching PaixuListener method. The constructor body colours a choice right after super, so
 * it relies on initViews having injected the views by then.
 */
package com.bradador.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.R;
import com.bradador.base.CommonPopupWindows;
import com.bradador.listener.PaixuListener;

public class SelectCoursePaiPop extends CommonPopupWindows implements View.OnClickListener{

	@ViewInject(R.id.zonghe_tv)
	private TextView zonghe_tv;
	@ViewInject(R.id.remen_tv)
	private TextView remen_tv;
	@ViewInject(R.id.zuixin_tv)
	private TextView zuixin_tv;
	@ViewInject(R.id.pingfen_tv)
	private TextView pingfen_tv;
	@ViewInject(R.id.jiage_dizeng_tv)
	private TextView jiage_dizeng_tv;
	@ViewInject(R.id.jiage_dijian_tv)
	private TextView jiage_dijian_tv;
	
	/**
	 * Optional and set with setPaixuListener after construction; while it is null, a tap only
	 * dismisses.
	 */
	private PaixuListener  paixuListener;
	@ViewInject(R.id.pai_ll)
	private LinearLayout pai_ll;

	public void setPaixuListener(PaixuListener paixuListener) {
		this.paixuListener = paixuListener;
	}

	/**
	 * tag picks the highlighted choice: 0 zonghe_tv, 2 remen_tv, 3 zuixin_tv, 4 pingfen_tv, 5
	 * jiage_dijian_tv, 6 jiage_dizeng_tv. Tag 1 and any other value highlight none. Example: tag 5
	 * colours jiage_dijian_tv with #0A7409.
	 */
	public SelectCoursePaiPop(Activity context, int tag) {
		super(context, R.layout.select_course_pai_pop);
		switch (tag) {
		case 0:
			zonghe_tv.setTextColor(Color.parseColor("#0A7409"));;
			break;
		case 2:
			remen_tv.setTextColor(Color.parseColor("#0A7409"));
			break;
		case 3:
			zuixin_tv.setTextColor(Color.parseColor("#0A7409"));
			break;
		case 4:
			pingfen_tv.setTextColor(Color.parseColor("#0A7409"));
			break;
		case 5:
			jiage_dijian_tv.setTextColor(Color.parseColor("#0A7409"));
			break;
		case 6:
			jiage_dizeng_tv.setTextColor(Color.parseColor("#0A7409"));;
			break;
		default:
			break;
		}
		
	}

	
	@Override
	protected View getChidView() {
		return pai_ll;
	}

	@Override
	protected void initViews(Context context) {
		ViewUtils.inject(this, mMenuView);
		// All six views share this one onClick, which tells them apart by view id.
		zonghe_tv.setOnClickListener(this);
		remen_tv.setOnClickListener(this);
		zuixin_tv.setOnClickListener(this);
		pingfen_tv.setOnClickListener(this);
		jiage_dizeng_tv.setOnClickListener(this);
		jiage_dijian_tv.setOnClickListener(this);
		
	}

	@Override
	protected boolean isTop() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Dismissing comes before the callback, so the listener runs after the popup has closed.
		dismiss();
		switch (v.getId()) {
		case R.id.zonghe_tv:
			if (paixuListener != null) {
				paixuListener.zonghe();
			}
			break;
		case R.id.remen_tv:
			if (paixuListener != null) {
				paixuListener.remen();
			}
			break;
		case R.id.zuixin_tv:
			if (paixuListener != null) {
				paixuListener.zuixin();
			}
			break;
		case R.id.pingfen_tv:
			if (paixuListener != null) {
				paixuListener.pinfen();
			}
			break;
		case R.id.jiage_dijian_tv:
			if (paixuListener != null) {
				paixuListener.dijian();
			}
			break;
		case R.id.jiage_dizeng_tv:
			if (paixuListener != null) {
				paixuListener.dizeng();
			}
			break;

		default:
			break;
		}
	}

}
