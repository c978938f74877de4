/*
 * Shows one subscription item passed in the intent extra "subscription". initViews looks up the
 * views, wires the back label to finish, and copies the item's title, content, add time and hot
 * count into text views. No network request or other loading happens on this screen.
 */
package com.bradador;

import android.view.View;
import android.widget.TextView;

import com.bradador.base.BaseActivity;
import com.bradador.bean.SubcsriptionBean;

public class AllSubcsriptionDetailActivity extends BaseActivity {

	private TextView back;
	private TextView tv_hot_num;
	private TextView tv_title;
	private TextView tv_conent;
	private TextView tv_time;
	
	@Override
	public void initViews() {
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		tv_hot_num = (TextView) findViewById(R.id.hot_num);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_conent = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		// The extra must hold a serialized SubcsriptionItem; its fields are displayed as they
		// arrive, with no formatting.
		SubcsriptionBean.SubcsriptionItem sub = (SubcsriptionBean.SubcsriptionItem) getIntent().getSerializableExtra("subscription");
		tv_title.setText(sub.title);
		tv_conent.setText(sub.content);
		tv_time.setText(sub.addtime);
		tv_hot_num.setText(sub.hot);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_allsubscription_detail);
	}

	@Override
	public void initData() {

	}

}
