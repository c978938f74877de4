/*
 * Fetches the logged-in user's bookmarks for one course and builds one row per bookmark inside a
 * scrolling layout, showing its title, target page, time added and the position as a percentage of
 * the book. loadData requests the list and loadShuqian either shows the empty placeholder or
 * appends the rows. Tapping a row asks the hosting DushuYueduActivity to load that section and
 * page, so the page's context must be that activity. setTheme has to be called before loadShuqian
 * for the divider lines to match the theme.
 */
package com.bradador.page;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.DushuItemActivity;
import com.bradador.DushuYueduActivity;
import com.bradador.R;
import com.bradador.base.BasePage;
import com.bradador.bean.DushuShuqian;
import com.bradador.bean.UserBean;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.UserInfoUtil;

import java.util.List;

public class DushuShuqianPage extends BasePage {
	@ViewInject(R.id.no_shuqian_ll_ll)
	private RelativeLayout no_shuqian_ll;
	@ViewInject(R.id.scroll_view_shuqian)
	private ScrollView scroll_view;
	@ViewInject(R.id.shuqian_hasdata_ll_ll)
	private LinearLayout shuqian_hasdata;
	private String kc_id;
	private DushuItemActivity.BookContent bookContent;
	/**
	 * Filled by getShuqianUrl on each load with the current user.
	 */
	private UserBean userBean; 
	private boolean isDark;
	
	public DushuShuqianPage(Context context,String kc_id,DushuItemActivity.BookContent bookContent) {
		super(context, R.layout.dushu_shuqian_page);
		this.kc_id = kc_id;
		this.bookContent = bookContent;
	}

	public void initViews() {
		ViewUtils.inject(this, mView);
	}
	public void setTheme(boolean isDark){
		// Only rows built after this call use the new theme; rows already shown keep their lines.
		this.isDark = isDark;
	}

	@Override
	public void loadData() {
		HttpUtils httpUtils = new HttpUtils();
		// loadEnd runs on both outcomes, but only success sets loadSucess and builds the rows.
		httpUtils.sendGet(ct, getShuqianUrl(), DushuShuqian.class,httpUtils.new HttpCallBack() {
					@Override
					public void LoadSuccess(Object data) {
						loadSucess = true;
						loadEnd();
						loadShuqian((DushuShuqian) data);
					}
					
					@Override
					public void LoadError() {
						super.LoadError();
						loadEnd();
					}
					
				});
	}
	protected void loadShuqian(DushuShuqian data) {
		List<DushuShuqian.ShuqianItem> shuqianItems = data.Bookmark;
		// A null or empty bookmark list shows the placeholder and hides the data area.
		if(shuqianItems == null || shuqianItems.size() ==0){
			no_shuqian_ll.setVisibility(View.VISIBLE);
			shuqian_hasdata.setVisibility(View.INVISIBLE);			
		}else{
			no_shuqian_ll.setVisibility(View.INVISIBLE);
			shuqian_hasdata.setVisibility(View.VISIBLE);
			for (int i = 0; i < shuqianItems.size(); i++) {
				final DushuShuqian.ShuqianItem shuqianItem = shuqianItems.get(i);
				View view = View.inflate(ct, R.layout.dushu_shuqian_item, null);
				TextView biji_title = (TextView) view.findViewById(R.id.biji_title);
				TextView biji_info = (TextView) view.findViewById(R.id.biji_info);
				TextView shuqian_time = (TextView) view.findViewById(R.id.shuqian_time);
				View buttom_line = view.findViewById(R.id.buttom_line);
				if(isDark){
					buttom_line.setBackgroundResource(R.drawable.line_dark);
				}else{
					buttom_line.setBackgroundColor(Color.parseColor("#DFDBD8"));
				}
				TextView shuqian_beifenshu = (TextView) view.findViewById(R.id.shuqian_beifenshu);
				view.findViewById(R.id.dushu_shuqian_item_ll).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Already on the bookmark's section and page, so nothing is loaded;
						// otherwise the reader jumps there and the popup closes.
						if(bookContent.zhang_id.equals(shuqianItem.aid)&&shuqianItem.page_i.equals(String.valueOf(((DushuYueduActivity)ct).getPage_i()))){
							Toast.makeText(ct, "当前已经在该页，无法跳转", 3000).show();
						}else{
							((DushuYueduActivity)ct).loadCurrentBook(shuqianItem.aid, shuqianItem.page_i);
							((DushuYueduActivity)ct).getItemPop().dismiss();
						}
					}
				});
				biji_title.setText(shuqianItem.title);
				// page_i is zero-based, so "4" is shown as page 5; Integer.parseInt throws on a
				// non-numeric value.
				biji_info.setText("转到第" + (Integer.parseInt(shuqianItem.page_i)+1) + "页");
				shuqian_time.setText(shuqianItem.addtime);
				// Position is (page_i + 1) / total pages * 100, e.g. page_i "4" in a 20-page book
				// gives 25.00%.
				float baifenshu = (float) ((Integer.parseInt(shuqianItem.page_i)+1)*1.0/
						((DushuYueduActivity)ct).getPageTatol())*100;
				shuqian_beifenshu.setText(String.format("%.2f", baifenshu)+ "%");
				shuqian_hasdata.addView(view);
			}
		}
	}

	private String getShuqianUrl() {
		userBean = UserInfoUtil.getUser();
		return "http://api.example/getval_utf8?Action=getBookmarkList&Acode=" + CommonUtil.getUserAcode(userBean) + "&kc_id=" 
				+ kc_id + "&uid=" + userBean.username;
	}


}
