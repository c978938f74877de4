/*
 * Hosts four collection pages in a ViewPager under a tab header whose labels and underline views
 * follow the selected page. The pages are kept in one list in the order shipin, yinpin, dushu,
 * wenzhang, and that index is shared by the pager adapter, the label click handlers and setTab. A
 * page fetches its content only when load() is called: once for the first page in initViews and
 * once on each later selection in onPageSelected. xUtils injects the views in setContentView, and
 * initViews relies on those fields.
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
import com.bradador.page.CollectDushuPage;
import com.bradador.page.CollectShipinPage;
import com.bradador.page.CollectWenzhangPage;
import com.bradador.page.CollectYinpinPage;

import java.util.ArrayList;
import java.util.List;

public class MyCollectCourse extends BaseActivity {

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

	private CollectShipinPage collectShipinPage;
	private CollectYinpinPage collectYinpinPage;
	private CollectDushuPage collectDushuPage;
	private CollectWenzhangPage collectWenzhangPage;
	/**
	 * The index order fixes both the pager position and the tab: 0 shipin, 1 yinpin, 2 dushu, 3
	 * wenzhang.
	 */
	private List<BasePage> basePages;

	@Override
	public void initViews() {

		collectShipinPage = new CollectShipinPage(this);
		collectYinpinPage = new CollectYinpinPage(this);
		collectDushuPage = new CollectDushuPage(this);
		collectWenzhangPage = new CollectWenzhangPage(this);

		basePages = new ArrayList<BasePage>();
		basePages.add(collectShipinPage);
		basePages.add(collectYinpinPage);
		basePages.add(collectDushuPage);
		basePages.add(collectWenzhangPage);

		// ViewPager raises any limit below 1 to 1, so the pages on each side of the current one
		// are still created and attached.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(new ViewPagerAdapter(basePages, this));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Runs on a swipe or on a label click through setCurrentItem; it restyles the header
			// and calls load, so going back to a page loads it again.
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

		// Each label jumps straight to its pager index; yinpin is index 1 even though its listener
		// is set last.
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

		// ViewPager does not report the starting page through onPageSelected, so the first page is
		// loaded here, and setTab is not called for it.
		collectShipinPage.load();

	}

	/**
	 * Clears every tab, then highlights one; for example, curPage 2 shows dushu_tab and gives the
	 * dushu label the #2E9F29 colour. A value outside 0 to 3 leaves all four tabs cleared.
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
	 * Sets all four underline views to INVISIBLE, which keeps their space in the layout, and
	 * resets all four labels to the #474A4B colour.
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

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_collect_course);
		// Injection has to follow setContentView so the annotated ids resolve in the inflated
		// layout, and it must finish before initViews uses those fields.
		ViewUtils.inject(this);

		back_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyCollectCourse.this.finish();
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * Serves each page's own view as that position's key, so isViewFromObject can compare by
	 * identity.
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
		 * Removes only the view from the pager; the BasePage stays in the list, so instantiateItem
		 * can add its view back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position).getView());
		}

		/**
		 * Adds the page view as child 0 and returns that same view, which is the key
		 * isViewFromObject checks.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(
					pages.get(position).getView(), 0);
			return pages.get(position).getView();
		}
	}
}
