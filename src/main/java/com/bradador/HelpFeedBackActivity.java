/*
 * Help list screen. initData requests getHelpList and, when the list is non-empty, binds the item
 * titles to the ListView through the inner adapter. Tapping a row opens HelpDetailActivity with
 * that item's id. The feedback text opens AddFeedBackActivity. The helpBeans field is written by
 * the load callback and read by the click listener.
 */
package com.bradador;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.HelpListBean;
import com.bradador.bean.HelpListBean.HelpBean;
import com.bradador.utils.HttpUtils;

import java.util.List;

/**
 * 帮助与反馈
 *
 */
public class HelpFeedBackActivity extends BaseActivity{
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.feed_back_tv)
	private TextView feed_back_tv;
	@ViewInject(R.id.lv_help)
	private ListView lv_help;
	/**
	 * Stays null until the load succeeds. The click listener can only fire once an adapter is set,
	 * which happens only for a non-empty list.
	 */
	private List<HelpBean> helpBeans;
	@Override
	public void initViews() {
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_help_feedback_layout);
		ViewUtils.inject(this);
		// Listeners are attached right after injection because initViews is empty here.
		back_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpFeedBackActivity.this.finish();
			}
		});
		feed_back_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(AddFeedBackActivity.class);
			}
		});
		lv_help.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position maps straight to the list index because the adapter adds no header
				// rows.
				HelpBean helpBean = helpBeans.get(position);
				Intent intent = new Intent(HelpFeedBackActivity.this, HelpDetailActivity.class);
				// HelpDetailActivity reads this with getStringExtra, so the id reaches it only if
				// it is put as a String.
				intent.putExtra("id", helpBean.id);
				startActivity(intent);
			}
		});
	}

	@Override
	public void initData() {
		HttpUtils utils = new HttpUtils();
		utils.sendGet(this,getUrl(), HelpListBean.class, utils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object obj) {
				HelpListBean helpListBean = (HelpListBean) obj;
				helpBeans = helpListBean.list;
				// A null list shows the load-failure toast, and an empty list shows the no-data
				// toast. In both cases no adapter is set, so the list stays blank.
				if (helpBeans == null) {
					Toast.makeText(HelpFeedBackActivity.this, "加载失败",3000).show();
				}else{
					if(helpBeans.size() == 0){
						Toast.makeText(HelpFeedBackActivity.this, "当前没有数据",3000).show();
					}else{
						// The adapter keeps the same list reference rather than its own copy.
						MyListSubcsriptionAdapter subcsriptionAdapter = new MyListSubcsriptionAdapter(HelpFeedBackActivity.this,helpBeans);
						lv_help.setAdapter(subcsriptionAdapter);
					}
					
				}
				
			}
			@Override
			public void LoadError() {
				super.LoadError();
			}
		});
	}
	private String getUrl(){
		return "http://api.coursesite.example/getval_utf8?Action=getHelpList";
	}
	/**
	 * Builds one title row per help item from the list it was given.
	 */
	class MyListSubcsriptionAdapter extends BaseAdapter {

		 private Context context;
	        private List<HelpBean> helpbeans;

	        public MyListSubcsriptionAdapter(Context context,
	                List<HelpBean> helpBeans) {

	            this.context = context;
	            this.helpbeans = helpBeans;
	        }

	        @Override
	        public int getCount() {
	            return helpbeans.size();
	        }

	        @Override
	        public Object getItem(int position) {
	            return helpbeans.get(position);
	        }

	        @Override
	        public long getItemId(int position) {
	            // The row position doubles as the item id.
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            HelpBean helpbean = helpbeans.get(position);
	            // convertView is ignored, so every call inflates a fresh row.
	            View ll_item = View.inflate(context, R.layout.item_helpfeedback,
	                    null);
	            TextView tv_title = (TextView) ll_item
	                    .findViewById(R.id.tv_title);
	              tv_title.setText(helpbean.title);
	            return ll_item;
	        }
	}
}
