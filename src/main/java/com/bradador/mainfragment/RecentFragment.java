/*
 * Shows four RecentPage pages in a ViewPager, with four text tabs above it. Tapping a tab jumps to
 * its page, and selecting a page highlights its tab and calls that page's load(). Only page 0 is
 * loaded when the view is built; the others load when they are first selected. The adapter uses
 * each page's view as its own key.
 */
package com.bradador.mainfragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.R;
import com.bradador.base.BaseFragment;
import com.bradador.base.BasePage;
import com.bradador.page.RecentPage;

import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends BaseFragment {
	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;
	@ViewInject(R.id.collect_shipin_tv)
	private TextView collect_shipin_tv;
	@ViewInject(R.id.collect_dushu_tv)
	private TextView collect_dushu_tv;
	@ViewInject(R.id.collect_wenzhang_tv)
	private TextView collect_wenzhang_tv;
	@ViewInject(R.id.collect_yinpin_tv)
	private TextView collect_yinpin_tv;
	@ViewInject(R.id.shipin_tab)
	private View shipin_tab;
	@ViewInject(R.id.yinpin_tab)
	private View yinpin_tab;
	@ViewInject(R.id.wenzhang_tab)
	private View wenzhang_tab;
	@ViewInject(R.id.dushu_tab)
	private View dushu_tab;
	/**
	 * The constructor argument 0 to 3 matches the pager position. The tabs use the same mapping in
	 * the click listeners and in setTab: shipin 0, yinpin 1, dushu 2, wenzhang 3.
	 */
	private RecentPage recentPage1, recentPage2, recentPage3, recentPage4;
	private List<BasePage> basePages;
	private View view;

	public static RecentFragment newInstance() {
		return new RecentFragment();
	}

	@Override
	public void refresh(Context context) {
		
	}

	@Override
	public View initView(LayoutInflater inflater) {
		// Inflates and wires the view only once; later calls return the same view with its pages
		// and listeners.
		if (!isLoad) {
			view = inflater.inflate(R.layout.recent_frag_layout, null);
			ViewUtils.inject(this, view);
			collect_shipin_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(0);
				}
			});
			collect_dushu_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(2);
				}
			});
			collect_wenzhang_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(3);
				}
			});
			collect_yinpin_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(1);
				}
			});

			recentPage1 = new RecentPage(ct, 0);
			recentPage2 = new RecentPage(ct, 1);
			recentPage3 = new RecentPage(ct, 2);
			recentPage4 = new RecentPage(ct, 3);

			basePages = new ArrayList<BasePage>();
			basePages.add(recentPage1);
			basePages.add(recentPage2);
			basePages.add(recentPage3);
			basePages.add(recentPage4);
			// 设置ViewPager预加载的页面
			viewPager.setOffscreenPageLimit(0);
			// 设置Adapter
			viewPager.setAdapter(new ViewPagerAdapter(basePages, ct));
			// 监听viewPager的页面选择
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// The tab is highlighted before the page loads. load() runs each time a page
					// is selected, including when the user returns to a page seen before.
					setTab(position);
					// 手动调用load加载数据
					basePages.get(position).load();
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});

			// onPageSelected does not fire for the page shown at start, so page 0 is loaded here
			// directly.
			recentPage1.load();

			isLoad = true;
		}

		return view;
	}

	/**
	 * Resets every tab first and then highlights the one that matches the position; a position
	 * outside 0 to 3 leaves all tabs in their reset state.
	 */
	private void setTab(int tab) {
		removeAllTab();
		switch (tab) {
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
	 * Hides every underline and gives every label the default colour, so only the tab that setTab
	 * picks afterwards stands out.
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
	public void initData() {

	}

	/**
	 * Uses each page's view as the key object. isViewFromObject compares by identity, so it relies
	 * on getView returning the same view in instantiateItem and destroyItem.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<BasePage> pages;
		private Context mContext;

		public ViewPagerAdapter(List<BasePage> pages, Context context) {
			mContext = context;
			this.pages = pages;
		}

		@Override
		public int getCount() {
			// Always four, the number of pages added in initView.
			return this.pages.size();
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
