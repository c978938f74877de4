package com.bradador.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that reports the soft keyboard showing or hiding, judged from its own height
 * change.
 */
public class InputMethodLayout extends RelativeLayout {

	/** 软键盘隐藏 */
	public static final int KEYBOARD_STATE_HIDE = -2;
	/** 软键盘弹出 */
	public static final int KEYBOARD_STATE_SHOW = -3;

	public interface onKeyboardsChangeListener {
		void onKeyBoardStateChange(int state);
	}

	private onKeyboardsChangeListener listener;

	public InputMethodLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkeyboarddStateListener(onKeyboardsChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 宽度不变、高度变化才是软键盘引起的
		if (listener == null || oldh == 0 || w != oldw || h == oldh) {
			return;
		}
		listener.onKeyBoardStateChange(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
	}
}
