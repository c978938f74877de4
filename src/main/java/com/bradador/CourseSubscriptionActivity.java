/*
 * Shows two subscription lists, the user's own and all of them, as pages of a ViewPager with a
 * pair of text tabs above it. initData builds the page list in a fixed order and hands it to a
 * private adapter. It also keeps the tabs and the pager in step: tapping a tab recolours both tabs
 * and moves the pager, while swiping recolours the tabs, hides the soft keyboard and calls load()
 * on the newly selected page. The first page is also reloaded on every onResume, and the add icon
 * opens AddSubscriptionActivity.
 */
package com.bradador;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.base.BasePage;
import com.bradador.page.AllSubcsriptionPage;
import com.bradador.page.MySubcsriptionPage;

import java.util.ArrayList;
import java.util.List;

public class CourseSubscriptionActivity extends BaseActivity {

	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;

	@ViewInject(R.id.my_subscription_tv)
	private TextView my_subscription_tv;

	@ViewInject(R.id.all_subscription_tv)
	private TextView all_subscription_tv;

	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;

	private MySubcsriptionPage mySubcsriptionPage;

	private AllSubcsriptionPage allSubcsriptionPage;

	private List<BasePage> basePages;

	private ImageView iv_add;

	InputMethodManager imm;

	@Override
	public void initViews() {
		ImageView iv_add = (ImageView) this.findViewById(R.id.add_iv);
		iv_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CourseSubscriptionActivity.this,
						AddSubscriptionActivity.class));
			}
		});

	}

	@Override
	public void setContentView() {

		setContentView(R.layout.activity_course_subscription_layout);
		// Fills the @ViewInject fields; back_ll and the other injected views are null until this
		// runs, so every listener set up here and in initData depends on it coming first.
		ViewUtils.inject(this);

		// Kept for onPageSelected, which uses it to close the keyboard when the user swipes
		// between pages.
		imm = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		back_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void initData() {
		allSubcsriptionPage = new AllSubcsriptionPage(this);
		mySubcsriptionPage = new MySubcsriptionPage(this);
		// List order fixes the page index: position 0 is the user's page and 1 is the full list,
		// matching setTab's 1 and 2 and the setCurrentItem calls below.
		basePages = new ArrayList<BasePage>();
		basePages.add(mySubcsriptionPage);
		basePages.add(allSubcsriptionPage);

		viewPager.setOffscreenPageLimit(0);

		viewPager.setAdapter(new ViewPagerAdapter(basePages, this));

		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {

						// Pager positions are 0-based and setTab indexes are 1-based, so swiping
						// to position 1 calls setTab(2) and highlights the all-subscriptions tab.
						setTab(position + 1);

						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getApplicationWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);

						// The adapter only attaches each page's view; loading a page's content is
						// triggered here when that page is selected.
						basePages.get(position).load();
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

		all_subscription_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTab(2);
				viewPager.setCurrentItem(1);
			}
		});

		my_subscription_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTab(1);
				viewPager.setCurrentItem(0);
			}
		});
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the return from AddSubscriptionActivity, so the first
		// page is refreshed each time; it relies on basePages having been built in initData.
		basePages.get(0).load();
		super.onResume();
	}

	/**
	 * Index 1 gives my_subscription_tv the #366636 colour and all_subscription_tv #7F7F7F, index 2
	 * swaps them, and any other value leaves both unchanged.
	 */
	private void setTab(int index) {
		switch (index) {
		case 1:
			all_subscription_tv.setTextColor(Color.parseColor("#7F7F7F"));
			my_subscription_tv.setTextColor(Color.parseColor("#366636"));
			break;

		case 2:
			all_subscription_tv.setTextColor(Color.parseColor("#366636"));
			my_subscription_tv.setTextColor(Color.parseColor("#7F7F7F"));
			break;
		}
	}

	/**
	 * Uses each page's own view as the page object: instantiateItem returns getView(), so
	 * isViewFromObject can compare by identity, and destroyItem detaches that same view.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private List<BasePage> pages;

		private Context mContext;

		public ViewPagerAdapter(List<BasePage> list, Context context) {
			mContext = context;
			pages = list;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position).getView());
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position).getView(), 0);
			return pages.get(position).getView();
		}
	}
}
