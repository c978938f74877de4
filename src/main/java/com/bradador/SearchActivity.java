/*
 * Runs a course search over four pages in a ViewPager, one per content type, with a row of tab
 * labels and underline views above it. A page's position in basePages doubles as its content type:
 * it picks the tab in setTab, the page that receives results, and the kc_types value in the search
 * URL. The search button passes the trimmed text to loadSearchView, which saves it to the
 * recent-search history, resets the current page and sends a GET whose callback fills that same
 * page. Emptying the input calls changeRemen on the current page. The intent extra search_type
 * chooses the starting page.
 */
package com.bradador;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.app.MyApplication;
import com.bradador.base.BaseActivity;
import com.bradador.base.BasePage;
import com.bradador.bean.SearchBean;
import com.bradador.page.SearchShipinPage;
import com.bradador.utils.HttpUtils;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.net.HttpAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseActivity {

	@ViewInject(R.id.search_edt)
	private EditText search_edt;
	@ViewInject(R.id.back_ll)
	private LinearLayout back_ll;
	@ViewInject(R.id.collect_shipin_tv)
	private TextView collect_shipin_tv;
	@ViewInject(R.id.collect_dushu_tv)
	private TextView collect_dushu_tv;
	@ViewInject(R.id.collect_yinpin_tv)
	private TextView collect_yinpin_tv;
	@ViewInject(R.id.collect_wenzhang_tv)
	private TextView collect_wenzhang_tv;
	@ViewInject(R.id.view_pager)
	private ViewPager viewPager;
	@ViewInject(R.id.shipin_tab)
	private View shipin_tab;
	@ViewInject(R.id.wenzhang_tab)
	private View wenzhang_tab;
	@ViewInject(R.id.dushu_tab)
	private View dushu_tab;
	@ViewInject(R.id.yinpin_tab)
	private View yinpin_tab;
	@ViewInject(R.id.clear_edit)
	private Button clear_edit;
	@ViewInject(R.id.search_tv)
	private TextView search_tv;
	private SearchShipinPage searchShipinPage;
	private SearchShipinPage searchWenzhangPage;
	private SearchShipinPage searchDushuPage;
	private SearchShipinPage searchYinpinPage;

	/**
	 * Used only by loadSearchView, to close the soft keyboard once a search starts.
	 */
	InputMethodManager imm;
	HttpHandler<String> sendGet;
	private List<BasePage> basePages;
	private int search_type = 0;//输入框类型 0视频1音频2读书3文章

	@Override
	public void initViews() {
		// Needs setContentView to have run first, because viewPager, clear_edit and the tab views
		// are only filled in by the injection there.
		imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Pages are added so that each one's index equals the type passed to its constructor (0,
		// 1, 2, 3), although the fields are declared in another order. loadSearchView sends the
		// index as kc_types, so reordering these adds without changing the types would search one
		// type and show the results on another page.
		basePages = new ArrayList<BasePage>();
		searchShipinPage = new SearchShipinPage(this,0);
		searchYinpinPage = new SearchShipinPage(this,1);
		searchWenzhangPage = new SearchShipinPage(this,3);
		searchDushuPage = new SearchShipinPage(this,2);
		basePages.add(searchShipinPage);
		basePages.add(searchYinpinPage);
		basePages.add(searchDushuPage);
		basePages.add(searchWenzhangPage);
		
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(new ViewPagerAdapter(basePages, this));

		clear_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				search_edt.setText("");
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Selecting a page, by swipe or through setCurrentItem, highlights its tab and
				// then asks that page to load, each time it becomes current.
				setTab(position);
				basePages.get(position).loadData();

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		search_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input made only of spaces counts as empty and shows the prompt
				// toast instead of searching.
				String search_text = search_edt.getText().toString().trim();
				if (TextUtils.isEmpty(search_text)) {
					Toast.makeText(SearchActivity.this, "请输入你要搜索的内容",
							3000).show();
				} else {
					loadSearchView(search_text);
				}
			}

		});

		// The labels map to pages 0 to 3 in basePages order. setCurrentItem then fires
		// onPageSelected, which updates the tab and loads the page.
		collect_shipin_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);

			}
		});
		collect_yinpin_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);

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
		search_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit but acts only when the field becomes empty, for example after
				// clear_edit or after deleting the last character. The search button only passes
				// non-empty text to loadSearchView, so its setText does not reach this branch.
				if (TextUtils.isEmpty(s)) {
					addZuijinSearch();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		init();
	}

	protected void addZuijinSearch() {
		// Acts on whichever page is current when the text empties, which may not be the page that
		// ran the last search.
		basePages.get(viewPager.getCurrentItem()).changeRemen();
	}

	private void init() {
		// Defaults to 0 when the extra is absent. ViewPager fires no onPageSelected when asked for
		// the item it already shows, and page 0 is current from the start, so case 0 loads
		// directly. Cases 1 to 3 rely on the page-change listener to set the tab and load. Any
		// other value loads nothing.
		search_type = getIntent().getIntExtra("search_type", 0);
		switch (search_type) {
		case 0:
			searchShipinPage.loadData();
			break;
		case 1:
			viewPager.setCurrentItem(1);
			break;
		case 2:
			viewPager.setCurrentItem(2);
			break;
		case 3:
			viewPager.setCurrentItem(3);
			break;
		}
	}
	protected void saveSearch(String search_text) {
		// History is one comma-joined string, newest first, with no repeats. With "a" stored,
		// saving "b" gives "b,a", and saving "a" again leaves it unchanged.
		String mySearch = SharedPreferencesUtils.getString(MyApplication.getInstance(), "my_search");
		if(TextUtils.isEmpty(mySearch)){
			SharedPreferencesUtils.saveString(MyApplication.getInstance(), "my_search", search_text);
		} else {
			if(mySearch.contains(",")){
				// a whole entry, not part of one ("会" is not "会计")
				if(!Arrays.asList(mySearch.split(",")).contains(search_text)){
					mySearch = search_text + ","+mySearch;
					SharedPreferencesUtils.saveString(MyApplication.getInstance(), "my_search", mySearch);
				}
			} else{
				// A stored value without commas is a single entry, so plain equals is enough here.
				if(!mySearch.equals(search_text)){
					mySearch = search_text + ","+mySearch;
					SharedPreferencesUtils.saveString(MyApplication.getInstance(), "my_search", mySearch);
				}
			}
		}

	}

	private String getSearchUrl(int type, String kc_word) {
		// The current page index goes in as kc_types, and the keyword is passed through
		// HttpAPI.encodeParam before being appended.
		return "http://api.courses.example/getval_utf8?Action=searchCourse" + "&kc_types=" + type
				+ "&keywords="+ HttpAPI.encodeParam(kc_word);
	}

	private void setTab(int tab) {
		// Clearing first leaves exactly one tab highlighted. A value outside 0 to 3 leaves all
		// four cleared.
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
		setContentView(R.layout.activity_search_layout);
		// Injection looks the views up in the layout just set, so it must come after
		// setContentView. The back listener below depends on that order.
		ViewUtils.inject(this);
		back_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void initData() {
	}

	public void loadSearchView(final String search_text) {
		// The term is written back into the box with the cursor at its end, so any caller of this
		// public method sees it shown before the search runs.
		search_edt.setText(search_text);
		search_edt.setSelection(search_edt.length());
		saveSearch(search_text);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// The index is read once and captured, so the callback fills the page that was current
		// when the request started, even if the user has since swiped away. remove and loadPre
		// reset that page before the request goes out.
		final int currentItem = viewPager.getCurrentItem();
		basePages.get(currentItem).remove();
		basePages.get(currentItem).loadPre();
		HttpUtils httpUtils = new HttpUtils();
		String searchUrl = getSearchUrl(currentItem, search_text);
		httpUtils.sendGet(this, searchUrl, SearchBean.class,
				httpUtils.new HttpCallBack() {
					@Override
					public void LoadSuccess(Object o) {
						// Both outcomes end the page's loading state first. Then the page gets
						// either the parsed SearchBean or the term that failed, so it can show an
						// error.
						basePages.get(currentItem).loadEnd();
						basePages.get(currentItem).search((SearchBean)o,search_text);
					}

					@Override
					public void LoadError() {
						basePages.get(currentItem).loadEnd();
						basePages.get(currentItem).loadErrorNet(search_text);
					}

					@Override
					public boolean isLoadErrorDialog() {
						return false;
					}
				});
		
	}

	/**
	 * Serves the pre-built BasePage objects rather than creating pages. instantiateItem attaches a
	 * page's view and returns that same view as the key, so isViewFromObject is an identity check
	 * and getView must return the same instance on each call. destroyItem only detaches the view;
	 * the page stays in the list and its view is re-added when scrolled back.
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
