/*
 * Shows the server's subscription list and lets the user open an item's detail screen or send an
 * add request for it. loadData fetches the list and, when it has items, hands that same list
 * object to the row adapter, so page clicks and rows read one shared list by position. Each row's
 * button sends a request built from the stored user and the row's id, then bumps that row's count
 * and redraws.
 */
package com.bradador.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.AllSubcsriptionDetailActivity;
import com.bradador.R;
import com.bradador.base.BasePage;
import com.bradador.bean.SubcsriptionBean;
import com.bradador.bean.SubcsriptionBean.SubcsriptionItem;
import com.bradador.bean.UserBean;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

import java.util.List;

public class AllSubcsriptionPage extends BasePage {
	@ViewInject(R.id.zhengdin_lv)
	private ListView zhengdin_lv;
	/**
	 * Set by loadData and null until a response arrives; the item click indexes it by list
	 * position, which lines up because the adapter holds this same object.
	 */
	private List<SubcsriptionItem> subcsriptionItems;
	private MyListSubcsriptionAdapter subcsriptionAdapter;
	/**
	 * Read in initViews; adSubsription needs its username and Acode, so the add button relies on
	 * initViews having run.
	 */
	private UserBean userBean;

	public AllSubcsriptionPage(Context ct) {
		super(ct, R.layout.layout_all_subcsription_page);
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
		userBean = UserInfoUtil.getUser();
		zhengdin_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SubcsriptionItem subcsriptionItem= subcsriptionItems.get(position);
				Intent intent=new Intent(ct, AllSubcsriptionDetailActivity.class);
				intent.putExtra("subscription", subcsriptionItem);
				ct.startActivity(intent);
			}
		});
	}

	@Override
	public void loadData() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getUrl(), SubcsriptionBean.class, httpUtils.new HttpCallBack() {
			
			@Override
			public void LoadSuccess(Object object) {
				// loadEnd runs before any check, so loading ends whether the list is missing,
				// empty or full; only the full case marks the page as loaded.
				loadEnd();
				SubcsriptionBean subcsriptionBean=(SubcsriptionBean) object;
				subcsriptionItems = subcsriptionBean.subList;
				// In both the null and the empty case no adapter is set, so the view keeps what it
				// showed before.
				if(subcsriptionItems==null){
					Toast.makeText(ct, "加载失败", 3000).show();
				}else if(subcsriptionItems.size()==0){
					Toast.makeText(ct, "当前没有数据", 3000).show();
				}else{
					loadSucess=true;//设置currentPage加载成功
					subcsriptionAdapter=new MyListSubcsriptionAdapter(ct, subcsriptionItems);
					zhengdin_lv.setAdapter(subcsriptionAdapter);
				}
			}
			
			@Override
			public void LoadError() {
				super.LoadError();
				loadEnd();
			}
		});
	}
	
	//获取正在定阅的内容
	private String getUrl() {
		return "http://api.service.example/getval_utf8?Action=getSubscription";
	}
	//加入到定阅
	private String adSubsription(String itemId){
		String url = "http://api.service.example/getval_utf8?Action=SubscriptionAgree"
				+"&Acode="+CommonUtil.getUserAcode(userBean)+"&uid="+userBean.username+"&id="+itemId;
		return url;
	}
	//保存加入到定阅的返回数据
	class GetResult{
		public String result;
	}

	/**
	 * Keeps the page's list object, so a hot count written by a button callback is what getView
	 * reads on the next redraw.
	 */
	class MyListSubcsriptionAdapter extends BaseAdapter{

		private Context context;
		private List<SubcsriptionItem> subcsriptionItems;

		public MyListSubcsriptionAdapter(Context context,List<SubcsriptionItem> subcsriptionItems){
			this.context=context;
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
		public View getView(int position, View contentView, ViewGroup parent) {
		   SubcsriptionItem subcsriptionItem=subcsriptionItems.get(position);
			// A new row is inflated on every call and contentView is never reused, so each row's
			// listeners stay bound to its own item.
			View view=View.inflate(context, R.layout.zhengdin_item, null);
			TextView tv_zhendin_title = (TextView) view.findViewById(R.id.zhendin_title);
			// Integer addition runs before the string join: position 0 gives 1, so the row reads
			// "1." followed by the title.
			tv_zhendin_title.setText(position+1+"."+subcsriptionItem.title);
			Button czk_btn = (Button) view.findViewById(R.id.czk_btn);
			czk_btn.setBackgroundResource(R.drawable.fasong_back_shape);
			czk_btn.setText(subcsriptionItem.hot+" 追加");
			czk_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpUtils httpUtils = new HttpUtils();
					httpUtils.sendGet(ct, adSubsription(subcsriptionItem.id), GetResult.class, httpUtils.new HttpCallBack() {
						
						@Override
						public void LoadSuccess(Object object) {
							loadEnd();
							GetResult result=(GetResult) object;
							if(result==null){
								Toast.makeText(ct, "加载失败", 3000).show();
							}else{
								if(result.result.equals("success")){
									Toast.makeText(ct, "追加成功啦", 3000).show();
								}
								// The count is parsed and written back as text, so "12" becomes
								// "13"; notifyDataSetChanged rebuilds the rows, which puts the new
								// number on the button.
								subcsriptionItem.hot=String.valueOf(Integer.valueOf(subcsriptionItem.hot)+1);
								notifyDataSetChanged();
							}
						}
						
						@Override
						public void LoadError() {
							super.LoadError();
							loadEnd();
						}
					});
				}
			});
			// Tapping the row body opens the same detail screen as the list's item click, passing
			// the item under the same "subscription" key.
			view.findViewById(R.id.rl_all).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(ct, AllSubcsriptionDetailActivity.class);
					intent.putExtra("subscription", subcsriptionItem);
					ct.startActivity(intent);
				}
			});
			return view;
		}
		
	}

}
