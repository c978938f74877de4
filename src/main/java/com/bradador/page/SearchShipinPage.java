/*
 * Hosts one search tab inside frame_content and switches it between three views: the
 * SearchShipinInitPage start view, a SearchView of results, and a network-error panel. type is
 * passed to both child pages.
 */
package com.bradador.page;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.bradador.R;
import com.bradador.SearchActivity;
import com.bradador.base.BasePage;
import com.bradador.bean.SearchBean;

public class SearchShipinPage extends BasePage {

	private SearchView searchView ;

	private SearchShipinInitPage searchShipinInitPage;
	
	private int type;

	public SearchShipinPage(Context context,int type) {
		super(context, R.layout.search_shipin_page);
		this.type=type;
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
	}

	@Override
	public void search(SearchBean searchBean,String search_text) {
		// setPageIndex is called only after the results view has been added to frame_content.
		searchView = new SearchView(ct, searchBean,search_text,type);
		frame_content.addView(searchView.getView());
		searchView.setPageIndex();
	}
	
	@Override
	public void loadData() {
		// The start page is created only once, and later loadData calls reuse it.
		if (searchShipinInitPage == null) {
			searchShipinInitPage = new SearchShipinInitPage(ct,type);
			frame_content.addView(searchShipinInitPage.getView());
		}
		searchShipinInitPage.loadZuijin();
		searchShipinInitPage.load();
	}

	@Override
	public void changeRemen() {
		frame_content.removeAllViews();
		frame_content.addView(searchShipinInitPage.getView());
		searchShipinInitPage.refreshZuijin();
	}
	
	@Override
	public void loadErrorNet(final String search_text) {
		frame_content.removeAllViews();
		View view = View.inflate(ct, R.layout.error_net_data, null);
		LinearLayout error_data_ll=(LinearLayout) view.findViewById(R.id.error_data_ll);
		error_data_ll.setVisibility(View.VISIBLE);
		// Tapping the error panel runs the same search again through SearchActivity.
		error_data_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((SearchActivity)ct).loadSearchView(search_text);
			}
		});
		frame_content.addView(view);
	}

}
