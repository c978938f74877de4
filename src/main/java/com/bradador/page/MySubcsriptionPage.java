/*
 * Fetches the current user's subscriptions and lists them as numbered titles, opening a detail
 * screen only for rows that carry reply content. initViews injects the list and reads the user, so
 * it must run before loadData, whose URL needs userBean. The fetched list is kept in
 * subcsriptionItems for the item click listener and is handed to MyListSubcsriptionAdapter, which
 * builds every row.
 */
package com.bradador.page;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.MySubcsriptionDetailActivity;
import com.bradador.R;
import com.bradador.base.BasePage;
import com.bradador.bean.SubcsriptionBean;
import com.bradador.bean.UserBean;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

import java.util.List;

public class MySubcsriptionPage extends BasePage {
	private UserBean userBean;
	/**
	 * Null until a load delivers a list; it is assigned even when that list is null or empty.
	 */
	private List<SubcsriptionBean.SubcsriptionItem> subcsriptionItems;
	private MyListSubcsriptionAdapter subcsriptionAdapter;
	

	@ViewInject(R.id.zhengdin_lv)
	private ListView zhengdin_lv;

	public MySubcsriptionPage(Context context) {
		super(context, R.layout.layout_all_subcsription_page);
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
		// The user is read once here, so later loads build their URL from the user present at
		// setup.
		userBean = UserInfoUtil.getUser();
		zhengdin_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SubcsriptionBean.SubcsriptionItem subcsriptionItem = subcsriptionItems.get(position);
				
			}
		});
	}

	@Override
	public void loadData() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getUrl(), SubcsriptionBean.class, httpUtils.new HttpCallBack() {

			@Override
			public void LoadSuccess(Object result) {
				loadEnd();
				SubcsriptionBean subcsriptionBean = (SubcsriptionBean) result;
				subcsriptionItems = subcsriptionBean.subList;
				// A null list and an empty list get different toasts. In both cases loadSucess
				// stays unset and no adapter is attached, so the list keeps whatever it showed
				// before.
				if (subcsriptionItems == null) {
					Toast.makeText(ct, "加载失败", 3000).show();
					return;
				} else if (subcsriptionItems.size() == 0) {
					Toast.makeText(ct, "当前没有数据", 3000).show();
					return;
				}

				// Success is flagged only once there are rows to show.
				loadSucess = true;
				subcsriptionAdapter = new MyListSubcsriptionAdapter(ct, subcsriptionItems);
				zhengdin_lv.setAdapter(subcsriptionAdapter);

			}

			@Override
			public void LoadError() {
				super.LoadError();
				// Failure is left to the base handler; this page shows no error view of its own.
				loadEnd();
			}

		});

		
	}
	private String getUrl() {
		// Sends the user's acode and username as the Acode and uid parameters.
		return "http://api.learning-site.example/getval_utf8?Action=getSubscription"+"&Acode="+ CommonUtil.getUserAcode(userBean)+"&uid="+userBean.username;
	}

	class MyListSubcsriptionAdapter extends BaseAdapter {
		private Context context;
		private List<SubcsriptionBean.SubcsriptionItem> subcsriptionItems;

		public MyListSubcsriptionAdapter(Context context, List<SubcsriptionBean.SubcsriptionItem> subcsriptionItems) {
			this.context = context;
			this.subcsriptionItems = subcsriptionItems;
		}

		@Override
		public int getCount() {
			return subcsriptionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return subcsriptionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated fresh on every call, and convertView is not reused.
			final SubcsriptionBean.SubcsriptionItem subcsriptionItem = subcsriptionItems.get(position);
			View view = View.inflate(context, R.layout.zhengdin_my_item, null);
			TextView content = (TextView) view.findViewById(R.id.zhendin_title);
			ImageView btn = (ImageView) view.findViewById(R.id.czk_btn);
			// TextUtils.isEmpty treats both null and "" as no reply, so those rows show the arrow
			// and all others show the reply icon.
			if(TextUtils.isEmpty(subcsriptionItem.hfcontent)){
				btn.setImageResource(R.drawable.goto_right);
			}else{
				btn.setImageResource(R.drawable.reply);
			}
			// Numbering is one-based, so position 0 is shown as "1. " followed by the title.
			content.setText((position+1) +". "+subcsriptionItem.title);
			view.findViewById(R.id.rl_all).setOnClickListener(new View.OnClickListener() {//点击进入该订阅详情页
				
				@Override
				public void onClick(View v) {
					// Only rows with reply content open the detail screen. The whole item goes in
					// as the subscription extra, so it must be Serializable or Parcelable.
					if(!TextUtils.isEmpty(subcsriptionItem.hfcontent)){
						Intent intent = new Intent(ct,MySubcsriptionDetailActivity.class);
						intent.putExtra("subscription", subcsriptionItem);
						ct.startActivity(intent);
					}
				}
			});
			return view;
		}
	}
}
