/*
 * Loads the current user's questions from a remote service and shows each one as a list row whose
 * view control opens VoiceItemActivity for that row's kc_id. initViews must run first, because
 * ViewUtils.inject fills listView. loadData then reads the user from UserInfoUtil before building
 * the request URL. On success the callback ends BasePage's loading state and then does one of two
 * things. An empty result gets a toast and a hidden list; otherwise a new TuijianAdapter is
 * attached.
 */
package com.bradador.page;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.R;
import com.bradador.VoiceItemActivity;
import com.bradador.base.BasePage;
import com.bradador.bean.DayiBean;
import com.bradador.bean.UserBean;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

import java.util.List;

public class DayiYinpinPage extends BasePage {

	/**
	 * Null until ViewUtils.inject runs in initViews.
	 */
	@ViewInject(R.id.lv_pinglun)
	private ListView listView;
	protected TuijianAdapter tuijianAdapter;
	private UserBean userBean;
	private DayiBean dayiBean;
	List<DayiBean.DayiItem> dayiItems;
	
	public DayiYinpinPage(Context ct) {
		super(ct, R.layout.search_view_shipin_page);
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
		listView.setDivider(ct.getResources().getDrawable(R.color.list_divier_back));
	}

	@Override
	public void loadData() {
		// Must be set before getDayiUrl, which reads username and zcode from it.
		userBean = UserInfoUtil.getUser();
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getDayiUrl(), DayiBean.class, httpUtils.new HttpCallBack() {
			public void LoadSuccess(Object object) {
				// loadSucess and loadEnd belong to BasePage; the loading state ends before the
				// result is shown.
				loadSucess = true;
				loadEnd();
				dayiBean = (DayiBean) object;
				dayiItems = dayiBean.list;
				// With no questions the list is hidden and no adapter is attached.
				if(dayiItems.size() == 0) {
					Toast.makeText(ct, "音频下你还没有答疑喔", 3000).show();
					listView.setVisibility(View.INVISIBLE);
				}else {
					// A new adapter is made on each successful load and shares the same list
					// reference as dayiItems.
					tuijianAdapter = new TuijianAdapter(ct, dayiItems);
					listView.setAdapter(tuijianAdapter);
				}
				
			};
			@Override
			public void LoadError() {
				// After the parent's error handling the loading state ends, and the list and
				// loadSucess are left unchanged.
				super.LoadError();
				loadEnd();
			}
		});
	}

	private String getDayiUrl() {
		// acode is the lowercased result of CommonUtil.md5 over username followed by zcode; for
		// example, username 42 and zcode "ab" hash the string "42ab".
		return "http://api.course-service.example/getval_utf8?Action=getMyQuestion&acode=" + 
				CommonUtil.md5(String.valueOf(userBean.username) + userBean.zcode).toLowerCase() + "&uid=" + userBean.username + "&kc_types=1";
	}
	class TuijianAdapter extends BaseAdapter {
		private Context context;
		private List<DayiBean.DayiItem> items;

		public TuijianAdapter(Context context, List<DayiBean.DayiItem> items){
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every call inflates a new row; convertView is not reused.
			View view = View.inflate(context, R.layout.list_dayi_item, null);
			final DayiBean.DayiItem dayiItem = items.get(position);
			TextView dayi_wenti = (TextView) view.findViewById(R.id.dayi_wenti);
			dayi_wenti.setText(dayiItem.question);
			TextView chakan_item_tv = (TextView) view.findViewById(R.id.chakan_item_tv);
			chakan_item_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DayiYinpinPage.this.ct,VoiceItemActivity.class);
					// kc_id is stored as a string and parsed here, so a non-numeric value throws
					// NumberFormatException on click.
					intent.putExtra("tid", Integer.parseInt(dayiItem.kc_id));
					DayiYinpinPage.this.ct.startActivity(intent);
				}
			});
			return view;
		}
	}
}
