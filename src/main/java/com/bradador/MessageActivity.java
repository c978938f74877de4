/*
 * Shows the cached user's notices in a list and marks a notice read when it is opened. Each
 * onResume fetches the list from the remote getNotice action through HttpUtils, stores it in the
 * shared list field and binds it to MyAdapter. Tapping a row passes that Message to
 * MsgDetailActivity and then sends a changeNoticeFlag request for its id. Both URLs carry the same
 * acode, the lowercase MD5 of the user's username followed by zcode.
 */
package com.bradador;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradador.base.BaseActivity;
import com.bradador.bean.MessageListBean;
import com.bradador.bean.UserBean;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

import java.util.List;

public class MessageActivity extends BaseActivity {

	private TextView back;
	private TextView title;
	private ListView mListView;
	/**
	 * Last list received from the server; the item click handler indexes into it by position, so
	 * it has to stay the same list the adapter is showing.
	 */
	private List<MessageListBean.Message> list;
	private MyAdapter mAdapter;

	@Override
	public void initViews() {
		back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MessageActivity.this.finish();
			}
		});

		mListView = (ListView) findViewById(R.id.xListView);
		title = (TextView) findViewById(R.id.back);

		// The detail screen is started before the read request is sent, and the reply is ignored,
		// so a row's look changes only when loadMessage runs again on a later onResume and the
		// server reports the new flag.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//已读数据接口调用,请求数据;
				
				MessageListBean.Message message = list.get(position);
				
				Intent intent = new Intent(MessageActivity.this,MsgDetailActivity.class);
				intent.putExtra("message", message);
				startActivity(intent);
				//进入消息详情页面;
				readPost(message.id);
			}
		});
		initTitle();
	}

	private void initTitle() {
		title.setText("消息中心");
	}

	/**
	 * Builds the notice-list URL; for a cached user with username "u1" and zcode "abc", acode is
	 * md5("u1abc") in lowercase and uid is "u1". The cached user's fields are read with no null
	 * check, so a user must be cached before this screen loads.
	 */
	private String getMessageUrl() {
		UserBean userBean = UserInfoUtil.getmCacheUser();
		String userName = userBean.username;
		String userNameCode = userName + userBean.zcode;
		String acode = CommonUtil.md5(userNameCode).toLowerCase();
		return "http://api.learning.example/getval_utf8?Action=getNotice&acode="
				+ acode + "&uid=" + userName;
	}
	
	/**
	 * Uses the same acode scheme as getMessageUrl and adds the notice id as the id parameter.
	 */
	private String getReadPostUrl(String id){
		
		UserBean userBean = UserInfoUtil.getmCacheUser();
		String userName = userBean.username;
		String userNameCode = userName + userBean.zcode;
		String acode = CommonUtil.md5(userNameCode).toLowerCase();
		return "http://api.learning.example/getval_utf8?Action=changeNoticeFlag&acode="+acode+"&uid=" + userName+"&id="+id;
	}

	private void loadMessage() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(this, getMessageUrl(), MessageListBean.class,
				httpUtils.new HttpCallBack() {

					@Override
					public void LoadSuccess(Object data) {
						MessageListBean messageListBean = (MessageListBean) data;
						// A null result counts as a failed request: the list is hidden and a toast
						// is shown.
						if (messageListBean == null) {
							mListView.setVisibility(View.INVISIBLE);
							Toast.makeText(MessageActivity.this, "请求失败", 3000)
									.show();
						} else {
							list = messageListBean.list;
							// An empty list hides the ListView instead of binding an adapter with
							// no rows.
							if (list.size() > 0) {
								mAdapter = new MyAdapter(MessageActivity.this,
										list);
								mListView.setAdapter(mAdapter);
							}else{
								mListView.setVisibility(View.INVISIBLE);
							}
						}
					}
				});

	}
	
	/**
	 * Reloading here, not once in initData, refreshes the list each time the screen comes back to
	 * the front, such as on return from MsgDetailActivity.
	 */
	@Override
	protected void onResume() {
		loadMessage();
		super.onResume();
	}
	
	//已读请求方法;
	private void readPost(String id){
		
		HttpUtils httpUtils = new HttpUtils();
		// ChangeResult only gives HttpUtils a type to parse the reply into; the callback does
		// nothing with it.
		httpUtils.sendGet(this, getReadPostUrl(id), ChangeResult.class, httpUtils.new HttpCallBack() {
			
			@Override
			public void LoadSuccess(Object data) {
			}
		});
	}
	
	/**
	 * Reply type for the read-flag request, declaring a single success field.
	 */
	class ChangeResult{
		
		public String success;
	
	}

	/**
	 * Binds each Message to an item_message row, using the same list object the activity stored in
	 * its own list field.
	 */
	public class MyAdapter extends BaseAdapter {

		private Context context;
		private List<MessageListBean.Message> list;
		private ImageView iv_logo;
		private TextView tv_title;
		private TextView tv_time;

		public MyAdapter(Context context, List<MessageListBean.Message> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MessageListBean.Message message = list.get(position);

			// A new row is inflated on every call, so the three view fields below always refer to
			// the row built last.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_message, null);

			iv_logo = (ImageView) view.findViewById(R.id.item_image);
			tv_title = (TextView) view.findViewById(R.id.item_title);
			tv_time = (TextView) view.findViewById(R.id.item_time);
			tv_time.setText(message.addtime);
			tv_title.setText(message.title);

			// A read value of "1" gives the msg_red icon and a grey title; any other value gives
			// msg_unred and a green title.
			if (message.read.equals("1")) {

				iv_logo.setImageResource(R.drawable.msg_red);
				tv_title.setTextColor(Color.parseColor("#7A7B7C"));
			} else {
				iv_logo.setImageResource(R.drawable.msg_unred);
				tv_title.setTextColor(Color.parseColor("#137315"));
			}

			return view;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; the item click handler also works from the position,
			// not this id.
			return position;
		}

	}
	
	@Override
	public void setContentView() {
		setContentView(R.layout.activity_message);
	}

	/**
	 * Loading is done in onResume, so nothing happens here.
	 */
	@Override
	public void initData() {

	}

}
