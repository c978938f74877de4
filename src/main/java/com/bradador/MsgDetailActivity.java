/*
 * Shows one notice in full: the Message that MessageActivity put under the "message" extra is read
 * back as a Serializable, and its title, content and add time fill three text views, while the
 * back view closes the screen.
 */
package com.bradador;

import android.view.View;
import android.widget.TextView;

import com.bradador.base.BaseActivity;
import com.bradador.bean.MessageListBean;

public class MsgDetailActivity extends BaseActivity {

	private TextView back;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_time;

	@Override
	public void initViews() {

		back = (TextView) findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MsgDetailActivity.this.finish();
			}
		});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		// The extra is used with no null check, so any other caller that opens this screen must
		// put a Message under the same "message" key.
		MessageListBean.Message message = (MessageListBean.Message) getIntent()
				.getSerializableExtra("message");
		tv_title.setText(message.title);
		tv_content.setText(message.content);
		tv_time.setText(message.addtime);
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_msg_detail);
	}

	@Override
	public void initData() {

	}

}
