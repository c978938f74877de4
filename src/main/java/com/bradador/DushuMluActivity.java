/*
 * Displays a read-only table of contents for the course given by an integer kc_id. initData hides
 * the content and shows the progress bar, then requests the index. On success the content is shown
 * and parseMulu builds nested chapter and section views straight into the container. On error only
 * the progress bar is hidden, and the content stays invisible.
 */
package com.bradador;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.bean.DushuMuluBean;
import com.bradador.bean.DushuMuluBean.IndexItem;
import com.bradador.bean.DushuMuluBean.IndexItem1;
import com.bradador.utils.HttpUtils;

import java.util.List;

public class DushuMluActivity extends BaseActivity {

	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.progressBar1)
	private ProgressBar progressBar1;
	@ViewInject(R.id.main_content)
	private RelativeLayout main_content;
	@ViewInject(R.id.scoll_view)
	private LinearLayout scoll_view;
	
	private int kc_id ;
	@Override
	public void initViews() {
		back_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_dushu_mulu);
		
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
		// Defaults to 0 when the extra is missing, and 0 is then sent as Kc_id.
		kc_id = getIntent().getIntExtra("kc_id", 0);
		
		main_content.setVisibility(View.INVISIBLE);
		progressBar1.setVisibility(View.VISIBLE);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.sendGet(DushuMluActivity.this, getMulu(), DushuMuluBean.class, httpUtils.new HttpCallBack() {
			public void LoadSuccess(Object result) {
				main_content.setVisibility(View.VISIBLE);
				progressBar1.setVisibility(View.INVISIBLE);
				parseMulu((DushuMuluBean) result);
				
			};
			
			@Override
			public void LoadError() {
				super.LoadError();
				progressBar1.setVisibility(View.INVISIBLE);
			}
			
		});
	}
	/**
	 * Builds every chapter and section view at once with no recycling, and the sections are plain
	 * titles with no click handling.
	 */
	protected void parseMulu(DushuMuluBean result) {
		title.setText(result.kc_name);
		
		List<IndexItem> index_1 = result.index_1;
		for (int i = 0; i < index_1.size(); i++) {
			// 章节
			View view = View.inflate(this, R.layout.dushu_zhangjie_item, null);
			TextView zhangjie_title = (TextView) view.findViewById(R.id.zhangjie_title);
			zhangjie_title.setText(index_1.get(i).title_1);

			LinearLayout mulu_item_ll = (LinearLayout) view.findViewById(R.id.mulu_item_ll);

			// 节
			List<IndexItem1> index_2 = index_1.get(i).index_2;

			for (int j = 0; j < index_2.size(); j++) {
				View view1 = View.inflate(this, R.layout.dushu_zhangjie_yi_zhang, null);
				TextView zhangjie_item = (TextView) view1.findViewById(R.id.zhangjie_item);
				// 设置子节目
				zhangjie_item.setText(index_2.get(j).title_2);
				mulu_item_ll.addView(view1);
			}
			// 加入目录列表
			scoll_view.addView(view);
		}
	}
	private String getMulu() {
		return "http://api.bookplatform.example/getval_utf8?Action=getBookIndexs&Kc_id="+ kc_id + "&Kc_types=2";

	}
}
