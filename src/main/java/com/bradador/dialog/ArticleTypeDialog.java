/*
 * Shows a two-option chooser that marks the current choice, type 1 or 2, by swapping background
 * drawables. A click sets type, redraws the marks, passes the value to the hosting
 * ArticleItemActivity and closes the dialog. The dialog can be cancelled and closes on an outside
 * touch.
 */
package com.bradador.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.ArticleItemActivity;
import com.bradador.R;

public class ArticleTypeDialog extends CustomDialog{

	@ViewInject(R.id.xiazai_zuijia_rl)
	private RelativeLayout xiazai_zuijia_rl;
	@ViewInject(R.id.xiazai_zhineng_rl)
	private RelativeLayout xiazai_zhineng_rl;
	@ViewInject(R.id.xiazai_zuijia)
	private ImageView xiazai_zuijia;
	@ViewInject(R.id.xiazai_zhineng)
	private ImageView xiazai_zhineng;
	
	/**
	 * Only 1 and 2 are drawn by initType; any other value leaves both icons at their layout
	 * defaults.
	 */
	private int type;
	
	public ArticleTypeDialog(Context context,int type) {
		super(context, true, true);
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The context must be an ArticleItemActivity, or the cast that follows throws
		// ClassCastException.
		case R.id.xiazai_zuijia_rl:
			type = 1;
			initType();
			((ArticleItemActivity)context).setType(type);
			dismiss();
			break;
		case R.id.xiazai_zhineng_rl:
			type = 2;
			initType();
			((ArticleItemActivity)context).setType(type);
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public View setView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.article_type, null);
		// Injection must run before the listeners are set, because the @ViewInject fields stay
		// null until then.
		ViewUtils.inject(this, view);
		xiazai_zuijia_rl.setOnClickListener(this);
		xiazai_zhineng_rl.setOnClickListener(this);
		initType();
		return view;
	}

	/**
	 * Exactly one icon gets the selected drawable and the other gets the normal one, so a second
	 * call fully replaces the first.
	 */
	private void initType(){
		if(type==1){ //最佳质量
			xiazai_zuijia.setBackgroundResource(R.drawable.article_set_net_xuanzhong);
			xiazai_zhineng.setBackgroundResource(R.drawable.article_set_net_normal);
		}else if(type==2){ //智能模式
			xiazai_zhineng.setBackgroundResource(R.drawable.article_set_net_xuanzhong);
			xiazai_zuijia.setBackgroundResource(R.drawable.article_set_net_normal);
		}
	}
	
	@Override
	public void initData() {
		
	}
	
	
}
