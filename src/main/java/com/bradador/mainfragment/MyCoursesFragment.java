/*
 * Shows the user header and switches between two child fragments, recent courses and offline
 * downloads, through a radio group. initView finds the views, measures the header to get the
 * scroll threshold, and creates both child fragments. initData must run after initView: it shows
 * the recent list, wires the radio group and re-selects the last tab. onScroll moves a divider
 * line between two containers depending on whether the scroll position has passed the header
 * height. The nickname and avatar are reloaded on resume, on refresh and after any activity
 * result.
 */
package com.bradador.mainfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bradador.R;
import com.bradador.UpdateMeActivity;
import com.bradador.base.BaseFragment;
import com.bradador.bean.UserBean;
import com.bradador.cache.ImageCache;
import com.bradador.listener.UploadIconListener;
import com.bradador.utils.BitmapHelp;
import com.bradador.utils.UserInfoUtil;
import com.bradador.view.MyScrollView;
import com.bradador.view.img.CircleImageView;

/**
 * 类名: MyCoursesFragment.java <br>
 * 功能：	  我的课程碎片 <br>
 */
public class MyCoursesFragment extends BaseFragment implements MyScrollView.OnScrollListener, UploadIconListener {
	
	LinearLayout ll_my_course_header;
	/*
	 * 以下为用户信息
	 */
	private UserBean userBean;
	private CircleImageView iv_head_portrait;
	private TextView nickName;
	
	private RecentFragment recentFragment;
	private DownFragment downFragment;
	
	private RadioGroup main_radio;
	/**
	 * The id of the last checked radio button; initData checks it again, so the same tab is
	 * selected when the page is rebuilt.
	 */
	int currentItem = R.id.rb_recent_course;
    private TextView cu_download_tv;
	private ImageView cu_download_iv;
	private RelativeLayout cu_download_rl;
    private ImageView yi_download_iv;
	private LinearLayout huancun_course_ll;
	private TextView yi_download_tv;
	private RelativeLayout yi_download_rl;
	private ImageCache imageCache;
	private View view;
	int titleHeight;
	
	LinearLayout ll_title;
	LinearLayout view_line;
	LinearLayout ll_view_line01;
	LinearLayout ll_view_line02;
	/**
	 * The header's measured height, used by onScroll as the point where the divider line changes
	 * container.
	 */
	private int searchLayoutTop;
	@Override
	public View initView(LayoutInflater inflater) {
		// There is no isLoad guard here, so each call inflates a new view and creates new child
		// fragments.
		view = inflater.inflate(R.layout.frag_my_courses, null);
		view_line = (LinearLayout) view.findViewById(R.id.view_line);
		ll_view_line01 = (LinearLayout) view.findViewById(R.id.ll_view_line01);
		ll_view_line02 = (LinearLayout) view.findViewById(R.id.ll_view_line02);

		ll_my_course_header = (LinearLayout) view.findViewById(R.id.ll_my_course_header);
		iv_head_portrait = (CircleImageView) view.findViewById(R.id.iv_head_portrait);
		iv_head_portrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 更改用户信息（更改昵称，更改签名）
				startActivityForResult(new Intent(ct, UpdateMeActivity.class), 1);
			}
		});
		nickName = (TextView) view.findViewById(R.id.nickName);

		// measure(0, 0) passes UNSPECIFIED for both sides, so the header reports the height it
		// wants before any layout pass has run.
		ll_my_course_header.measure(0, 0);
		searchLayoutTop = ll_my_course_header.getMeasuredHeight();

		main_radio = (RadioGroup) view.findViewById(R.id.my_course_radio);
		recentFragment = RecentFragment.newInstance();
		downFragment = DownFragment.newInstance();
		isLoad = true;
		return view;
	}
	
	@Override
	public void onResume() {
		initUser();
		super.onResume();
	}
	
	/**
	 * Clearing all BitmapUtils caches before display forces the avatar to be downloaded again, so
	 * a changed picture shows even if its address is the same.
	 */
	public void initUser() {
		userBean = UserInfoUtil.getUser();
		if (userBean != null) {
			if (nickName != null) {
				nickName.setText(userBean.Nickname);
			}
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			// 清空缓存
			bitmapUtils.clearCache();
			bitmapUtils.clearDiskCache();
			bitmapUtils.clearMemoryCache();
			bitmapUtils.display(iv_head_portrait, userBean.Pic);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads the user after every result, whatever the request and result codes are.
		initUser();
	}

	@Override
	public void initData() {
		Log.i("mycoursefragment", "initdata");
		// The recent list is shown first. check() below fires the listener only if currentItem
		// differs from the group's checked button; in that case it swaps in the matching fragment.
		getFragmentManager().beginTransaction().replace(R.id.content_fragment, recentFragment).commit();
		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				switch (checkedId) {
				case R.id.rb_recent_course:
					getFragmentManager().beginTransaction().replace(R.id.content_fragment, recentFragment).commit();
					break;
				case R.id.rb_Offline_caching:
					getFragmentManager().beginTransaction().replace(R.id.content_fragment, downFragment).commit();
					break;
				
				default:
					break;
				}
				// Recorded for every change, including ids with no case, so the next initData
				// restores the tab the user last picked.
				currentItem = checkedId;
			}
		});
		main_radio.check(currentItem);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("mycoursefragment", "attach");
	}

	@Override
	public void onScroll(int searchLayoutTop) {
		// Example: with a header height of 200, a value of 150 puts the line in ll_view_line01 and
		// 250 puts it in ll_view_line02. The parent checks prevent adding a view that already has
		// a parent, which Android rejects with an exception.
		if (searchLayoutTop <= this.searchLayoutTop) {
			if (view_line.getParent() != ll_view_line01) {
				ll_view_line02.removeView(view_line);
				ll_view_line01.addView(view_line);
			}
		} else {
			if (view_line.getParent() != ll_view_line02) {
				ll_view_line01.removeView(view_line);
				ll_view_line02.addView(view_line);
			}
		}
	}
	
	@Override
	public void refresh(Context context) {
		initUser();
	}

	public void setUploadIconListener() {
	}
	
	@Override
	public void loadSuccess(String picUrl) {
	}

}
