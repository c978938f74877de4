/*
 * Loads courses similar to one course, identified by kc_types and cid, and lists them inside a
 * VideoPlayActivity. initViews finds the views and sets the click handler. loadData then fetches
 * the list and either binds a new TuijianAdapter or shows an error layout that retries on tap.
 * sameCourse is filled only on success, and it is the list the click handler reads.
 */
package com.bradador.page;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bradador.R;
import com.bradador.VideoPlayActivity;
import com.bradador.base.BasePage;
import com.bradador.bean.TuijianBean;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.HttpUtils;

import java.util.List;

/** 推荐课程界面 */
public class TuijianPage extends BasePage{
	private ListView lv_tuijian;
	private List<TuijianBean.SameCourseItem> sameCourse;
	private int kc_types;
	private int cid;
	private LinearLayout error_data_ll;
	public TuijianPage(Context context,int kc_types,int cid) {
		super(context, R.layout.tuijian_page_layout);
		this.kc_types = kc_types;
		this.cid = cid;
	}
	@Override
	public void loadData() {
		// Hides any error layout left from an earlier failed attempt before fetching again.
		error_data_ll.setVisibility(View.INVISIBLE);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(ct, getTuijianUrl(), TuijianBean.class, httpUtils.new HttpCallBack() {
			@Override
			public void LoadSuccess(Object obj) {
				// Records success in loadSucess before the list is shown.
				loadSucess = true;
				loadEnd();
				lv_tuijian.setVisibility(View.VISIBLE);
				TuijianBean tuijianBean = (TuijianBean) obj;
				sameCourse = tuijianBean.sameCourse;
				// A new adapter is set on each success, replacing any rows from an earlier load.
				lv_tuijian.setAdapter(new TuijianAdapter(ct, sameCourse));
			}

			@Override
			public boolean isLoadErrorDialog() {
				return false;
			}
			
			public void LoadError() {
				super.LoadError();
				loadEnd();
				lv_tuijian.setVisibility(View.INVISIBLE);
				error_data_ll.setVisibility(View.VISIBLE);
				// Tapping the error layout hides it and calls load() to try again.
				error_data_ll.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						error_data_ll.setVisibility(View.INVISIBLE);
						load();
					}
				});
			};
		});
	}
	private String getTuijianUrl() {
		// For example, kc_types 0 and cid 15 end the URL with kc_types=0&cid=15.
		return "http://api.courses.example/getval_utf8?Action=GetSameCourse&kc_types="
				+ kc_types+"&cid="+cid;
	}
	@Override
	public void initViews() {
		lv_tuijian = (ListView) mView.findViewById(R.id.lv_tuijian);
		error_data_ll = (LinearLayout) mView.findViewById(R.id.error_data_ll);
		lv_tuijian.setDividerHeight(0);
		
		//课程点击
		lv_tuijian.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/** 对应视频课程 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				  // The page must be created with a VideoPlayActivity as its context; any other
				  // context makes this cast throw ClassCastException. The tapped item is passed to
				  // jumpTo by its list position.
				  VideoPlayActivity activity = (VideoPlayActivity) ct;
				  activity.jumpTo(sameCourse.get(position));
			}
		});
	}
	class TuijianAdapter extends BaseAdapter{
		private Context context;
		private List<TuijianBean.SameCourseItem> sameCourseItems;
		public TuijianAdapter(Context context, List<TuijianBean.SameCourseItem> sameCourseItems) {
			super();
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
			// A new row is inflated on each call; money and keshi are shown with their 积分 and 课时
			// suffixes.
			View view = View.inflate(context, R.layout.item_tuijian_detail, null);
			TuijianBean.SameCourseItem sameCourseItem = sameCourseItems.get(position);
			TextView tv_keshi = (TextView) view.findViewById(R.id.tv_keshi);
			TextView tv_dianjiliang = (TextView) view.findViewById(R.id.tv_dianjiliang);
			TextView tv_item_title = (TextView) view.findViewById(R.id.tv_item_title);
			TextView tv_item_describe = (TextView) view.findViewById(R.id.tv_item_describe);
			TextView tv_jiage_num = (TextView) view.findViewById(R.id.tv_jifen);
			ImageView course_image = (ImageView) view.findViewById(R.id.course_image);
			tv_item_title.setText(sameCourseItem.title);
			tv_item_describe.setText(sameCourseItem.info);
			// 设置积分，课时内容
			tv_jiage_num.setText(sameCourseItem.money+"积分");
			tv_keshi.setText(sameCourseItem.keshi+"课时");
			tv_dianjiliang.setText(sameCourseItem.hot);
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			bitmapUtils.display(course_image, sameCourseItem.img);
			return view;
		}
	}
}
