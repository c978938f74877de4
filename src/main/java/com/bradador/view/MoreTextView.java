package com.bradador.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text folded to maxLine lines, with a toggle below it to show all or fold again.
 */
public class MoreTextView extends LinearLayout {

	private TextView contentView;
	private TextView moreView;
	private int maxLine = 3;
	private boolean expanded;

	public MoreTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		int textColor = Color.GRAY;

		contentView = new TextView(context);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		contentView.setTextColor(textColor);
		contentView.setEllipsize(TextUtils.TruncateAt.END);
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		moreView = new TextView(context);
		moreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		moreView.setTextColor(textColor);
		moreView.setGravity(Gravity.RIGHT);
		moreView.setVisibility(GONE);
		moreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				expanded = !expanded;
				showState();
			}
		});
		addView(moreView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		contentView.setText(text);
	}

	/** 文字变化后重新折叠：超过 maxLine 行才显示“展开” */
	public void refreshText() {
		expanded = false;
		contentView.setMaxLines(Integer.MAX_VALUE);
		contentView.post(new Runnable() {

			@Override
			public void run() {
				if (contentView.getLineCount() > maxLine) {
					moreView.setVisibility(VISIBLE);
					showState();
				} else {
					moreView.setVisibility(GONE);
				}
			}
		});
	}

	private void showState() {
		contentView.setMaxLines(expanded ? Integer.MAX_VALUE : maxLine);
		moreView.setText(expanded ? "收起" : "展开");
	}
}
