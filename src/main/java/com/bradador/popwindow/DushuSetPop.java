/*
 * Reading-settings popup whose views are looked up by id from mMenuView. The caller reads the seek
 * bar through getSet_progress and passes one click listener for the four theme rows and the two
 * font-size buttons, telling them apart by view id.
 */
package com.bradador.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.bradador.R;
import com.bradador.base.CommonPopupWindows;

public class DushuSetPop extends CommonPopupWindows{
	private RelativeLayout top_back;
	private LinearLayout top_ll_lightTheme;
	private SeekBar set_progress;
	public DushuSetPop(Activity context) {
		super(context, R.layout.dushu_set_pop);
	}
	@Override
	protected void initViews(Context context) {
		top_back=(RelativeLayout) mMenuView.findViewById(R.id.top_rl);
		// Alpha 200 of 255 leaves the top bar about 78% opaque.
		top_back.getBackground().setAlpha(200);
		top_ll_lightTheme=(LinearLayout) mMenuView.findViewById(R.id.top_ll_lightTheme);
		set_progress=(SeekBar) mMenuView.findViewById(R.id.set_progress);
	}

	@Override
	protected View getChidView() {
		// Looks top_ll up again on each call instead of keeping a field.
		return mMenuView.findViewById(R.id.top_ll);
	}

	@Override
	protected boolean isTop() {
		return false;
	}
	public void setLightThemeVisible(boolean visible){
		if(visible){
			top_ll_lightTheme.setVisibility(View.VISIBLE);
		}else{
			// GONE removes the theme row from layout, so the panel shrinks instead of leaving a
			// blank gap.
			top_ll_lightTheme.setVisibility(View.GONE);
		}
	}
	public SeekBar getSet_progress(){
		return set_progress;
	}
	public void setClickListener(View.OnClickListener listener){
		// One shared listener for all six controls; the caller must switch on the clicked view's
		// id.
		mMenuView.findViewById(R.id.ll_morbidezza).setOnClickListener(listener);
		mMenuView.findViewById(R.id.ll_optimistic).setOnClickListener(listener);
		mMenuView.findViewById(R.id.ll_fresh).setOnClickListener(listener);
		mMenuView.findViewById(R.id.ll_nostalgia).setOnClickListener(listener);
		mMenuView.findViewById(R.id.tv_size_subtruct).setOnClickListener(listener);
		mMenuView.findViewById(R.id.tv_size_add).setOnClickListener(listener);
	}
}
