/*
 * Builds a four-page ViewPager for the dayi pages, with a header of labels and underline views
 * that track the current page. The pages sit in one list ordered shipin, yinpin, dushu, wenzhang,
 * and that index is used by the pager adapter, the label clicks and setTab alike. Content is
 * fetched only through load(): for the shipin page directly in initViews, and for each later
 * selection in onPageSelected. Views come from xUtils injection in setContentView, which must run
 * before initViews touches them.
 */
package com.bradador;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.base.BaseActivity;
import com.bradador.base.BasePage;
import com.bradador.page.DayiDushuPage;
import com.bradador.page.DayiShipinPage;
import com.bradador.page.DayiWenzhangPage;
import com.bradador.page.DayiYinpinPage;

import java.util.ArrayList;
import java.util.List;

public class MyDayiActivity extends BaseActivity {

	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	
	@ViewInject(R.id.collect_shipin_tv)
	private TextView collect_shipin_tv;

	@ViewInject(R.id.collect_yinpin_tv)
	private TextView collect_yinpin_tv;

	@ViewInject(R.id.collect_dushu_tv)
	private TextView collect_dushu_tv;

	@ViewInject(R.id.collect_wenzhang_tv)
	private TextView collect_wenzhang_tv;

	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;

	@ViewInject(R.id.wenzhang_tab)
	private View wenzhang_tab;

	@ViewInject(R.id.shipin_tab)
	private View shipin_tab;

	@ViewInject(R.id.yinpin_tab)
	private View yinpin_tab;

	@ViewInject(R.id.dushu_tab)
	private View dushu_tab;
	
	private DayiShipinPage dayiShipinPage;
	private DayiYinpinPage dayiYinpinPage;
	private DayiWenzhangPage dayiWenzhangPage;
	private DayiDushuPage dayiDushuPage;
	/**
	 * Position order is 0 shipin, 1 yinpin, 2 dushu, 3 wenzhang, matching the label handlers and
	 * the setTab cases.
	 */
	private List<BasePage> basePages;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_list_dayi_layout);
		// Injection resolves the annotated ids against the layout set just above; every listener
		// in initViews, including the back handler, uses these fields.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initViews() {
		
		dayiShipinPage = new DayiShipinPage(this);
		dayiYinpinPage = new DayiYinpinPage(this);
		dayiDushuPage = new DayiDushuPage(this);
		dayiWenzhangPage = new DayiWenzhangPage(this);

		basePages = new ArrayList<BasePage>();
		basePages.add(dayiShipinPage);
		basePages.add(dayiYinpinPage);
		basePages.add(dayiDushuPage);
		basePages.add(dayiWenzhangPage);

		// A limit below 1 is raised to 1 by ViewPager, so the neighbouring pages are still created
		// and attached.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(new ViewPagerAdapter(basePages, this));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Fires for swipes and for setCurrentItem calls from the labels; each selection
			// restyles the header and calls load, even on a page already loaded.
			@Override
			public void onPageSelected(int position) {
				setTab(position);
				basePages.get(position).load();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		back_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyDayiActivity.this.finish();
			}
		});

		// The labels jump straight to their pager index; note that yinpin maps to 1 and dushu to
		// 2.
		collect_shipin_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(0);
			}
		});

		collect_dushu_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(2);
			}
		});

		collect_wenzhang_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(3);
			}
		});

		collect_yinpin_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewPager.setCurrentItem(1);
			}
		});

		// The starting page gets no onPageSelected call, so its load is done here, and setTab is
		// not called for it.
		dayiShipinPage.load();
		
	}
	
	/**
	 * Resets the header, then marks one tab; for example, curPage 1 shows yinpin_tab and gives the
	 * yinpin label the #2E9F29 colour. Any other index leaves the header fully cleared.
	 */
	private void setTab(int curPage) {
		removeAllTab();
		switch (curPage) {
		case 0:
			shipin_tab.setVisibility(View.VISIBLE);
			collect_shipin_tv.setTextColor(Color.parseColor("#2E9F29"));
			break;
		case 1:
			yinpin_tab.setVisibility(View.VISIBLE);
			collect_yinpin_tv.setTextColor(Color.parseColor("#2E9F29"));
			break;
		case 2:
			dushu_tab.setVisibility(View.VISIBLE);
			collect_dushu_tv.setTextColor(Color.parseColor("#2E9F29"));
			break;
		case 3:
			wenzhang_tab.setVisibility(View.VISIBLE);
			collect_wenzhang_tv.setTextColor(Color.parseColor("#2E9F29"));
			break;

		}
	}

	/**
	 * Hides all four underline views with INVISIBLE, so the header layout does not shift, and
	 * returns every label to #474A4B.
	 */
	private void removeAllTab() {

		shipin_tab.setVisibility(View.INVISIBLE);
		wenzhang_tab.setVisibility(View.INVISIBLE);
		dushu_tab.setVisibility(View.INVISIBLE);
		yinpin_tab.setVisibility(View.INVISIBLE);
		collect_dushu_tv.setTextColor(Color.parseColor("#474A4B"));
		collect_shipin_tv.setTextColor(Color.parseColor("#474A4B"));
		collect_yinpin_tv.setTextColor(Color.parseColor("#474A4B"));
		collect_wenzhang_tv.setTextColor(Color.parseColor("#474A4B"));
	}
	
	/**
	 * Uses each BasePage's view as the key for its position, so the identity check in
	 * isViewFromObject matches the view added in instantiateItem.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		private List<BasePage> pages;
		private Context mContext;

		public ViewPagerAdapter(List<BasePage> pageList, Context context) {
			mContext = context;
			pages = pageList;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return object == view;
		}

		/**
		 * Only the page's view leaves the pager; the BasePage object stays in the list and can be
		 * added again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position).getView());
		}

		/**
		 * Inserts the page view as child 0 and returns that same view as the key for this
		 * position.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(
					pages.get(position).getView(), 0);
			return pages.get(position).getView();
		}
	}

}
