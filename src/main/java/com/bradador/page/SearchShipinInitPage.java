/*
 * Builds the starting view of a search screen from two lists: recent searches and keywords. Recent
 * searches are read from shared preferences under "my_search" as one comma-joined string and shown
 * in a grid. Keywords are fetched over HTTP for kc_type and shown as TextViews in a FlowLayout.
 * Tapping either kind calls loadSearchView on the hosting SearchActivity, so ct must be that
 * activity. loadData fetches only the keywords, so the owner calls loadZuijin separately.
 */
package com.bradador.page;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.R;
import com.bradador.SearchActivity;
import com.bradador.app.MyApplication;
import com.bradador.base.BasePage;
import com.bradador.utils.CommonUtil;
import com.bradador.utils.Debug;
import com.bradador.utils.SharedPreferencesUtils;
import com.bradador.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchShipinInitPage extends BasePage {

	private static final String TAG = "SearchShipinInitPage";

	@ViewInject(R.id.delete_zuijin)
	private ImageView imageView;

	@ViewInject(R.id.flow)
	private FlowLayout flowLayout; 

	@ViewInject(R.id.grid_view1)
	private GridView zuijin_search;

	@ViewInject(R.id.or)
	private LinearLayout remen_ll;

	ArrayAdapter<String> adapter;
	
	private int kc_type;

	public SearchShipinInitPage(Context context,int kc_type) {
		super(context, R.layout.search_shipin_init_page);
		this.kc_type=kc_type;
	}

	@Override
	public void initViews() {
		ViewUtils.inject(this, mView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Overwrites the stored history with null and rebuilds the grid from it.
				// getMySearch treats a null or empty value as no history, so the grid is then
				// hidden.
				SharedPreferencesUtils.saveString(MyApplication.getInstance(),
						"my_search", null);
				loadZuijin();
			}
		});

	}

	@Override
	public void loadData() {
		loadRemenData(kc_type);
	}

	public void refreshZuijin() {
		loadZuijin();
	}

	public void loadZuijin() {
		// Kept final so the click listener can look up the tapped text by position in the same
		// list that backs the adapter.
		final List<String> strings = getMySearch();
		if (strings != null && strings.size() > 0) {
			zuijin_search.setVisibility(View.VISIBLE);
			adapter = new ArrayAdapter<String>(ct,
					R.layout.search_zuijin_item, R.id.cur_tv, strings);
			zuijin_search.setAdapter(adapter);

			zuijin_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					((SearchActivity) ct).loadSearchView(strings.get(position));
				}
			});
		} else {
			zuijin_search.setVisibility(View.GONE);
		}
	}

	private void loadRemen(List<String> strings) {
		if (strings != null && strings.size() > 0) {
			// Old keywords are cleared only when new ones arrived, so an empty response leaves the
			// previous keywords on screen.
			flowLayout.removeAllViews();
			for (int i = 0; i < strings.size(); i++) {
				final TextView textView = new TextView(ct);
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, // 这个view的width
						LinearLayout.LayoutParams.WRAP_CONTENT); // 这个view的height
				// Margins and padding are each 15dp, converted to pixels for the current screen
				// density.
				para.setMargins(CommonUtil.dip2px(ct, 15),
						CommonUtil.dip2px(ct, 15), CommonUtil.dip2px(ct, 15),
						CommonUtil.dip2px(ct, 15));
				para.gravity = Gravity.CENTER;
				textView.setLayoutParams(para);
				textView.setPadding(CommonUtil.dip2px(ct, 15),
						CommonUtil.dip2px(ct, 15), CommonUtil.dip2px(ct, 15),
						CommonUtil.dip2px(ct, 15));
				textView.setTextColor(Color.parseColor("#747474"));
				textView.setBackgroundResource(R.drawable.search_iocn);
				textView.setText(strings.get(i));
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((SearchActivity) ct).loadSearchView(textView.getText()
								.toString());
					}
				});
				flowLayout.addView(textView);
			} 
		}
	}

	/**
	 * Appends type as the kc_types query value of the keyword request.
	 */
	private String getRemenString(int type) {
		return "http://api.courses.example/getval_utf8?Action=getKeywords&kc_types="+type;
	}

	public void loadRemenData(int type) {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, getRemenString(type),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						loadEnd();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// loadEnd runs in both callbacks. loadSucess is set only here, so a failed
						// request can be loaded again.
						loadEnd();
						flowLayout.setVisibility(View.VISIBLE);
						loadSucess = true;
						// strip the surrounding brackets and the quotes around each keyword
						String value = responseInfo.result;
						// Expects a bracketed list of quoted keywords with no commas inside a
						// keyword. Example: ["java","c"] becomes "java","c", splits into "java"
						// and "c", and then each pair of quotes is stripped. [] gives no keyword.
						value = value.substring(1, value.length() - 1);
						Debug.d(TAG, value);
						// An empty string is handled on its own because "".split(",") returns one
						// empty element, not none.
						String[] paras = value.length() == 0 ? new String[0] : value.split(",");
						List<String> strings = new ArrayList<String>();
						for (int i = 0; i < paras.length; i++) {
							// Drops the first and last character of each element, which are
							// expected to be the quotes.
							strings.add(paras[i].substring(1,
									paras[i].length() - 1));
						}
						loadRemen(strings);
					}
				});
	}

	/**
	 * Returns null when nothing is stored; otherwise returns the comma-separated parts in order.
	 * For example, "a,b" gives [a, b], and ",a" gives ["", "a"], because split keeps leading empty
	 * parts but drops trailing ones.
	 */
	private List<String> getMySearch() {
		List<String> list = null;
		String search = SharedPreferencesUtils.getString(
				MyApplication.getInstance(), "my_search");
		Debug.d(TAG, "search:" + search);
		if (!TextUtils.isEmpty(search)) {
			list = new ArrayList<String>();
			if (search.contains(",")) {
				String[] paras = search.split(",");
				for (int i = 0; i < paras.length; i++) {
					list.add(paras[i]);
				}
			} else {
				list.add(search);
			}
		}
		return list;
	}

}
