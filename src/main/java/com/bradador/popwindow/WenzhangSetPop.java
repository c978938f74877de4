/*
 * Provides a settings popup for ArticleItemActivity. Two entries call setZihao(true) and
 * setZihao(false), and a third opens an ArticleTypeDialog for the current type. initType shows the
 * constructor's type as a label. The listeners set in initViews read type only when tapped, by
 * which time the constructor has stored it. Each action that goes ahead dismisses the popup
 * afterwards.
 */
package com.bradador.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.ArticleItemActivity;
import com.bradador.R;
import com.bradador.base.CommonPopupWindows;
import com.bradador.dialog.ArticleTypeDialog;
import com.bradador.manager.DialogManager;

public class WenzhangSetPop extends CommonPopupWindows {

	@ViewInject(R.id.top_rl)
	private RelativeLayout top_back;
	@ViewInject(R.id.zihao_da)
	private TextView zihao_da;
	@ViewInject(R.id.zihao_xiao)
	private TextView zihao_xiao;
	@ViewInject(R.id.type_tv)
	private TextView type_tv;
	@ViewInject(R.id.goto_type)
	private RelativeLayout goto_type;
	/**
	 * Only 1 and 2 get a label in initType; other values leave type_tv with the text from the
	 * layout.
	 */
	private int type;

	public WenzhangSetPop(Context context, View parent, Activity ac, int type) {
		super(ac, R.layout.article_item_set);
		this.type = type;
		// Runs after the base constructor, which is where initViews set up type_tv and the
		// listeners.
		initType();
	}

	private void initType() {
		if (type == 1) {
			type_tv.setText("最佳效果");
		} else if (type == 2) {
			type_tv.setText("最省流量");
		}

	}

	@Override
	protected void initViews(Context context) {
		ViewUtils.inject(this, mMenuView);
		// Alpha 200 out of 255, the same as ItemPop uses for top_rl, makes the background partly
		// see-through.
		top_back.getBackground().setAlpha(200);
		zihao_da.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ArticleItemActivity) WenzhangSetPop.this.context).setZihao(true);
				dismiss();
			}
		});
		zihao_xiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((ArticleItemActivity) WenzhangSetPop.this.context).setZihao(false);
				dismiss();
			}
		});
		goto_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only one dialog goes through DialogManager at a time. If one is already held,
				// the tap does nothing and the popup stays open.
				if (!DialogManager.isNull()) {
					return;
				}
				// type is read at tap time rather than in initViews, so the value stored in the
				// constructor is the one used.
				ArticleTypeDialog articleTypeDialog = new ArticleTypeDialog(WenzhangSetPop.this.context, type);
				DialogManager.show(articleTypeDialog);
				dismiss();
			}
		});
	}

	@Override
	protected View getChidView() {
		// Looked up with findViewById on each call rather than injected.
		return mMenuView.findViewById(R.id.top_ll);
	}

	@Override
	protected boolean isTop() {
		return false;
	}

}
