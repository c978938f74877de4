/*
 * Lists the questions the signed-in user asked under video courses, fetched once in loadData
 * without paging. initViews injects the ListView and sets its divider; loadData then reads the
 * user and requests the list. An empty list hides the ListView; otherwise an adapter is set over
 * the response's list. Each row hides its bottom line when it is the last row. Its view button
 * opens VideoPlayActivity with the course packed as a CourseListBean.CourseItem.
 */
package com.bradador.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.R;
import com.bradador.VideoPlayActivity;
import com.bradador.base.BasePage;
import com.bradador.bean.CourseListBean;
import com.bradador.bean.DayiBean;
import com.bradador.bean.UserBean;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

import java.util.List;

/**
 * 视频答疑界面
 */
public class DayiShipinPage extends BasePage {
	/**
	 * Set at the start of loadData and dereferenced by getDayiUrl.
	 */
	private UserBean userBean;
	@ViewInject(R.id.lv_pinglun)
	private ListView listView;
	private DayiBean dayiBean;
	protected TuijianAdapter tuijianAdapter;
	List<DayiBean.DayiItem> course;

	public DayiShipinPage(Context ct) {
		super(ct, R.layout.search_view_shipin_page);
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
		listView.setDivider(ct.getResources().getDrawable(R.color.list_divier_back));
	}

	@Override
	public void loadData() {
		// Must come before getDayiUrl, which builds acode and uid from this user.
		userBean = UserInfoUtil.getUser();
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getDayiUrl(), DayiBean.class, httpUtils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object data) {
				// The flag and loadEnd come from BasePage. The error path calls loadEnd without
				// setting the flag.
				loadSucess = true;
				loadEnd();
				dayiBean = (DayiBean) data;
				course = dayiBean.list;
				// With no questions the ListView is hidden and no adapter is set.
				if (course.size() == 0) {
					Toast.makeText(ct, "视频下你还没有答疑喔", 3000).show();
					listView.setVisibility(View.INVISIBLE);
				} else {
					tuijianAdapter = new TuijianAdapter(ct, course);
					listView.setAdapter(tuijianAdapter);
				}
			}

			@Override
			public void LoadError() {
				super.LoadError();
				loadEnd();
			}
		});
	}

	// 获取答疑列表的连接
	private String getDayiUrl() {
		StringBuffer buffer = new StringBuffer("http://api.courses.example/getval_utf8?");
		buffer.append("Action=getMyQuestion");
		// acode is the lower-cased CommonUtil.md5 of username followed directly by zcode.
		buffer.append("&acode=" + CommonUtil.md5(userBean.username + userBean.zcode).toLowerCase());
		buffer.append("&uid=" + userBean.username);
		// Sends kc_types 0; the reading and article question pages send 2 and 3 with an otherwise
		// identical URL.
		buffer.append("&kc_types=" + 0);
		return buffer.toString();
	}

	class TuijianAdapter extends BaseAdapter {
		private Context context;
		private List<DayiBean.DayiItem> dayiItems;

		public TuijianAdapter(Context context, List<DayiBean.DayiItem> dayiItems) {
			this.context = context;
			this.dayiItems = dayiItems;
		}

		@Override
		public int getCount() {
			return dayiItems.size();
		}

		@Override
		public Object getItem(int position) {
			return dayiItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so each row starts with its bottom line
			// visible.
			View view = View.inflate(context, R.layout.list_dayi_item, null);
			final DayiBean.DayiItem dayiItem = dayiItems.get(position);
			TextView dayi_wenti = (TextView) view.findViewById(R.id.dayi_wenti);
			final View buttom_line = view.findViewById(R.id.buttom_line);
			// Only the row at position size - 1 loses its bottom line. For example, with 3 items
			// only position 2 hides it.
			if(position == dayiItems.size() - 1){
				buttom_line.setVisibility(View.GONE);
			}
			dayi_wenti.setText(dayiItem.question);
			TextView chakan_item_tv = (TextView) view.findViewById(R.id.chakan_item_tv);
			chakan_item_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ct, VideoPlayActivity.class);
					intent.putExtra("type", 0);
					Bundle bundle = new Bundle();
					// Builds the item from kc_name, img, info and money. parseInt throws
					// NumberFormatException if kc_id is not a decimal integer.
					bundle.putSerializable("video_item", new CourseListBean.CourseItem(Integer.parseInt(dayiItem.kc_id),
							dayiItem.kc_name, dayiItem.img, dayiItem.info, dayiItem.money));
					// kc_id also goes out as the raw string extra, alongside the int inside the
					// serialised item and the type extra 0.
					intent.putExtra("kc_id",dayiItem.kc_id);
					intent.putExtras(bundle);
					ct.startActivity(intent);
				}
			});
			return view;
		}
	}
}
