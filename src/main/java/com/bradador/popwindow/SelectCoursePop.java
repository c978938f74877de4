/*
 * Lists the categories of a SelectCourseType in a grid popup, highlights the one passed in as
 * current, and on a tap hands the chosen CourseCatogry back to the list activity that opened it.
 * The constructor copies the category names into strings, which MyAdapter reads by position.
 * Because t_list and strings are filled in the same order, a grid position indexes both. send
 * checks which of four list activities the host is, resets its page index to 1, stores the
 * category and reloads; any other host gets no call.
 */
package com.bradador.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.bradador.ListArticleActivity;
import com.bradador.ListDushuActivity;
import com.bradador.ListVideoActivity;
import com.bradador.ListVoiceActivity;
import com.bradador.R;
import com.bradador.base.CommonPopupWindows;
import com.bradador.bean.SelectCourseType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectCoursePop extends CommonPopupWindows{

	@ViewInject(R.id.top_rl)
	private RelativeLayout top_rl;
	@ViewInject(R.id.pop_grid)
	private GridView pop_grid;
	@ViewInject(R.id.alpha_ll)
	private LinearLayout alpha_ll;

	/**
	 * Source list; each grid position maps straight onto the entry at the same index.
	 */
	List<SelectCourseType.CourseCatogry> t_list; 
	private SimpleAdapter gradViewAdapter;
	private MyAdapter myAdapter;
	private List<Map<String, Object>> items;
	/**
	 * Names taken from t_list in the same order; the adapter's count and labels come from here.
	 */
	private List<String> strings;
	/**
	 * The currently chosen category. getView compares its name against each cell, so it must be
	 * non-null.
	 */
	private SelectCourseType.CourseCatogry courseCatogry;
	
	public SelectCoursePop(Activity context, SelectCourseType selectCourseType,SelectCourseType.CourseCatogry courseCatogry) {
		super(context, R.layout.select_course_pop);

		// initGrid uses pop_grid, so this relies on the base constructor having injected the views
		// first.
		initGrid(selectCourseType,courseCatogry);
	}

	private void initGrid(SelectCourseType selectCourseType,SelectCourseType.CourseCatogry courseCatogry) {
		t_list = selectCourseType.t_list;
		this.courseCatogry = courseCatogry;
		strings = new ArrayList<String>();
		// An empty t_list gives an empty grid.
		for (int i = 0; i < t_list.size(); i++) {
			strings.add(t_list.get(i).name);
		}

		myAdapter = new MyAdapter();
		pop_grid.setAdapter(myAdapter);

		pop_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Looks up by position in t_list, which matches strings because both share the
				// same order.
				SelectCourseType.CourseCatogry courseCatogry = t_list.get(position);
				send(courseCatogry);
				// send runs before dismiss, so the host activity starts its reload while the popup
				// is still showing.
				dismiss();
			}
		});

	}

	/**
	 * Four activity types are handled, each the same way: page index back to 1, then the category,
	 * then loadAgains. The reload therefore starts from the first page of the new category.
	 */
	protected void send(SelectCourseType.CourseCatogry courseCatogry) {
		if (activity instanceof ListVideoActivity) {
			((ListVideoActivity)context).setPageIndex(1);
			((ListVideoActivity)context).setCourseCatogry(courseCatogry);
			((ListVideoActivity)context).loadAgains();
		}else if (activity instanceof ListVoiceActivity) {
			((ListVoiceActivity)context).setPageIndex(1);
			((ListVoiceActivity)context).setCourseCatogry(courseCatogry);
			((ListVoiceActivity)context).loadAgains();
		}else if (activity instanceof ListDushuActivity) {
			((ListDushuActivity)context).setPageIndex(1);
			((ListDushuActivity)context).setCourseCatogry(courseCatogry);
			((ListDushuActivity)context).loadAgains();
		}else if (activity instanceof ListArticleActivity) {
			((ListArticleActivity)context).setPageIndex(1);
			((ListArticleActivity)context).setCourseCatogry(courseCatogry);
			((ListArticleActivity)context).loadAgains();
		}
	}

	@Override
	protected View getChidView() {
		return pop_grid;
	}

	@Override
	protected void initViews(Context context) {
		ViewUtils.inject(this, mMenuView);
	}

	@Override
	protected boolean isTop() {
		return true;
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return strings.size();
		}

		@Override
		public Object getItem(int position) {
			return strings.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh cell on each call and marks it when its name equals
			// courseCatogry.name. Matching is by name, so two categories with the same name would
			// both be highlighted.
			View view = View.inflate(context, R.layout.item_course_list, null);
			TextView tv_course_item = (TextView) view.findViewById(R.id.tv_course_item);
			tv_course_item.setText(strings.get(position));
			if (courseCatogry.name.equals(strings.get(position))) {
				tv_course_item.setTextColor(Color.parseColor("#0A7409"));
				tv_course_item.setBackgroundResource(R.drawable.green_back_shape);
			}
			return view;
		}

	}
	
}
