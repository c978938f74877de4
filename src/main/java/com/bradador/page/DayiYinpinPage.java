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

	@ViewInject(R.id.lv_pinglun)
	private ListView listView;
	protected TuijianAdapter tuijianAdapter;
	private UserBean userBean;
	private DayiBean collectBean;
	List<DayiBean.DayiItem> course;
	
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
		userBean = UserInfoUtil.getUser();
		
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getCollectUrl(), DayiBean.class, httpUtils.new HttpCallBack() {
			public void LoadSuccess(Object object) {
				loadSucess = true;
				loadEnd();
				collectBean = (DayiBean) object;
				course = collectBean.list;
				if(course.size() == 0) {
					Toast.makeText(ct, "音频下你还没有答疑喔", 3000).show();
					listView.setVisibility(View.INVISIBLE);
				}else {
					tuijianAdapter = new TuijianAdapter(ct, course);
					listView.setAdapter(tuijianAdapter);
				}
				
			};
			@Override
			public void LoadError() {
				super.LoadError();
				loadEnd();
			}
		});
	}

	private String getCollectUrl() {
		return "http://api.course-service.example/getval_utf8?Action=getMyQuestion&acode=" + 
				CommonUtil.md5(String.valueOf(userBean.username) + userBean.zcode).toLowerCase() + "&uid=" + userBean.username + "&kc_types=1";
	}
	class TuijianAdapter extends BaseAdapter {
		private Context context;
		private List<DayiBean.DayiItem> sameCourseItems;

		public TuijianAdapter(Context context, List<DayiBean.DayiItem> sameCourseItems){
			this.context = context;
			this.sameCourseItems = sameCourseItems;
		}

		@Override
		public int getCount() {
			return sameCourseItems.size();
		}

		@Override
		public Object getItem(int position) {
			return sameCourseItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View inflate = View.inflate(context, R.layout.list_dayi_item, null);
			final DayiBean.DayiItem sameCourseItem = sameCourseItems.get(position);
			TextView dayi_wenti = (TextView) inflate.findViewById(R.id.dayi_wenti);
			dayi_wenti.setText(sameCourseItem.question);
			TextView chakan_item_tv = (TextView) inflate.findViewById(R.id.chakan_item_tv);
			chakan_item_tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DayiYinpinPage.this.ct,VoiceItemActivity.class);
					intent.putExtra("tid", Integer.parseInt(sameCourseItem.kc_id));
					DayiYinpinPage.this.ct.startActivity(intent);
				}
			});
			return inflate;
		}
	}
}
