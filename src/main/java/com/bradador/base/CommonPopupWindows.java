/*
 * Base for popups built from a layout resource. The constructor inflates the layout, makes it the
 * whole content, sizes the popup to setWidth() by wrap-content, makes it focusable with a
 * transparent background, and calls the subclass's initViews. A touch listener on the root then
 * dismisses the popup when a finger lifts outside the child view that getChidView returns, and
 * isTop chooses which edges count.
 */
package com.bradador.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/*
 * 自定义PopupWindows基类
 */
public abstract class  CommonPopupWindows extends PopupWindow {

	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	protected View mMenuView;
	protected Context context;
	protected Activity activity;

	public CommonPopupWindows(Activity context, int layout) {
		super(context);
		this.context = context;
		this.activity = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(layout, null);
		
		this.setContentView(mMenuView);
		// setWidth() can be overridden; an override runs here, before subclass fields are
		// initialised.
		this.setWidth(setWidth());
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		initViews(context);

		// 点击内容区域之外时关闭弹窗
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With no child view, every touch is consumed and the popup stays open.
				if (getChidView() == null) {
					return true;
				}
				int top = getChidView().getTop();
				int bottom = getChidView().getBottom();
				int right = getChidView().getRight();
				int y = (int) event.getY();
				int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Bottom case, for example with child top 400 and right 1080: a release at y
					// 300 or x 1100 dismisses, and one at y 500, x 500 does not.
					if (!isTop()) {
						// 底部
						if (y < top || x > right) {
							dismiss();
						}
					} else {
						// top
						if (y > bottom || y < top) {
							dismiss();
						}
					}
				}
				return true;
			}
		});

	}

	protected abstract void initViews(Context context);

	protected abstract View getChidView();

	protected abstract boolean isTop();

	public int setWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}
}
