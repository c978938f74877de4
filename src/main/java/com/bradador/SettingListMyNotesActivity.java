/*
 * Shows the user's notes in three ViewPager pages, one per content type, under a row of tab labels
 * with underline views. initViews builds the pages so that list index equals the type given to
 * each page, wires the tabs and the back button, and starts the first page's load. Selecting a
 * page highlights its tab and calls load on it. onResume calls loadData on whichever page is
 * current, so that page refreshes each time the screen returns to the foreground.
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
import com.bradador.page.MyShipinNotesPage;

import java.util.ArrayList;
import java.util.List;

public class SettingListMyNotesActivity extends BaseActivity {

	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.collect_shipin_tv)
	private TextView collect_shipin_tv;
	@ViewInject(R.id.collect_dushu_tv)
	private TextView collect_dushu_tv;
	@ViewInject(R.id.collect_yinpin_tv)
	private TextView collect_yinpin_tv;
	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;
	@ViewInject(R.id.shipin_tab)
	private View shipin_tab;
	@ViewInject(R.id.dushu_tab)
	private View dushu_tab;
	@ViewInject(R.id.yinpin_tab)
	private View yinpin_tab;
	private MyShipinNotesPage shipinNotesPage;
	private MyShipinNotesPage yinpinNotesPage;
	private MyShipinNotesPage dushuNotesPage;
	private List<BasePage> basePages;

	@Override
	public void initViews() {
		shipinNotesPage = new MyShipinNotesPage(this,0);
		yinpinNotesPage = new MyShipinNotesPage(this,1);
		dushuNotesPage = new MyShipinNotesPage(this,2);
		// Pages are added in type order 0, 1, 2, so a page's index, its tab in setTab and its
		// constructor type all agree.
		basePages = new ArrayList<BasePage>();
		basePages.add(shipinNotesPage);
		basePages.add(yinpinNotesPage);
		basePages.add(dushuNotesPage);

		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(new ViewPagerAdapter(basePages, this));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setTab(position);
				// load runs on every selection, so a page reloads each time it becomes current,
				// not only the first time.
				basePages.get(position).load();

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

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
		collect_yinpin_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);

			}
		});

		back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		
		// Page 0 is current from the start and no page-change event fires for it, so its first
		// load is started here.
		shipinNotesPage.load();

	}


	private void setTab(int tab) {
		// Clearing all three indicators first leaves exactly one highlighted. Values outside 0 to
		// 2 leave none.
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
		}

	}

	private void removeAllTab() {
		shipin_tab.setVisibility(View.INVISIBLE);
		dushu_tab.setVisibility(View.INVISIBLE);
		yinpin_tab.setVisibility(View.INVISIBLE);
		collect_dushu_tv.setTextColor(Color.parseColor("#474A4B"));
		collect_shipin_tv.setTextColor(Color.parseColor("#474A4B"));
		collect_yinpin_tv.setTextColor(Color.parseColor("#474A4B"));

	}

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_list_set_my_notes);
		// Only injects views. The back button is wired in initViews, which therefore needs this
		// method to have run first.
		ViewUtils.inject(this);
	}

	@Override
	public void initData() {
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Depends on initViews having filled basePages before the activity resumes. It refreshes
		// with loadData, a different call from the load used on page selection.
		basePages.get(viewPager.getCurrentItem()).loadData();
	}

	/**
	 * Reuses the pages' views. instantiateItem attaches a page's view and returns it as the key,
	 * so isViewFromObject compares identity and getView must return the same view on each call.
	 * destroyItem only detaches it.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private Context mContext;
		private List<BasePage> pages;

		public ViewPagerAdapter(List<BasePage> pages, Context context) {
			this.mContext = context;
			this.pages = pages;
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
