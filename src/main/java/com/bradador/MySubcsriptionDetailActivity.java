/*
 * Shows one subscription item's title, reply content and time, taken from the Serializable
 * "subscription" extra when the views are set up; the back label closes the screen.
 */
package com.bradador;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradador.base.BaseActivity;
import com.bradador.bean.SubcsriptionBean;

public class MySubcsriptionDetailActivity extends BaseActivity {
	private TextView back;
	private TextView tv_title;
	private TextView tv_conent;
	private TextView tv_time;
	@Override
	public void initViews() {
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_conent = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		Intent intent = getIntent();
		// The extra must be present, since a null item fails at the first setText.
		SubcsriptionBean.SubcsriptionItem subcriptionItem = (SubcsriptionBean.SubcsriptionItem) intent.getSerializableExtra("subscription");
		tv_title.setText(subcriptionItem.title);
		tv_conent.setText(subcriptionItem.hfcontent);
		tv_time.setText(subcriptionItem.addtime);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_mysubscription_detail);
	}

	/**
	 * Nothing to load, since all data comes from the intent in initViews.
	 */
	@Override
	public void initData() {
		
	}

}
