/*
 * A LinearLayout that only fills its child pull_to_refresh_updated_at text view with a given
 * string and makes that view visible.
 */
package com.bradador.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradador.R;

/**
 * LinearLayout holding a pull-to-refresh header; only the "last updated" text is used.
 */
public class PullToRefreshView extends LinearLayout {

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置上次更新时间（布局中有 pull_to_refresh_updated_at 时） */
	public void setLastUpdated(String lastUpdated) {
		// findViewById searches this layout's children, so when the id is absent the call does
		// nothing.
		TextView updatedAt = (TextView) findViewById(R.id.pull_to_refresh_updated_at);
		if (updatedAt != null) {
			updatedAt.setText(lastUpdated);
			updatedAt.setVisibility(VISIBLE);
		}
	}
}
