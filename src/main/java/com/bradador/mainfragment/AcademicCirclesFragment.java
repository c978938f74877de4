/*
 * Builds a screen with an auto-rolling image banner above a non-scrolling list of Circle rows.
 * initView does all the work once: initdot creates one indicator dot per banner image, and
 * RollViewPager receives those dots, the focus and normal drawables and five fixed image URLs
 * before it starts rolling. The list is then filled through CircleAdapter with four references to
 * one sample Circle. initData and refresh are empty, so the content never changes after the first
 * build.
 */
package com.bradador.mainfragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bradador.R;
import com.bradador.adapter.CircleAdapter;
import com.bradador.base.BaseFragment;
import com.bradador.bean.Circle;
import com.bradador.utils.CommonUtil;
import com.bradador.view.NonScrollListView;
import com.bradador.view.RollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 学术圈
 */
public class AcademicCirclesFragment extends BaseFragment {

	LinearLayout top_news_viewpager;
	private View view;
	private List<String> imageUrlList;
	private List<View> myDotList;
	LinearLayout dots_ll;
	private List<Circle> circleList = new ArrayList<>();
	private CircleAdapter circleAdapter;
	private NonScrollListView lv_circle;

	@Override
	public View initView(LayoutInflater inflater) {
		// isLoad is inherited and set at the end of this block, so while it stays true later calls
		// return the same view without rebuilding the banner or list.
		if (!isLoad) {
			view = inflater.inflate(R.layout.frag_academic_circles, null);
			top_news_viewpager = (LinearLayout) view.findViewById(R.id.top_news_viewpager);
			dots_ll = (LinearLayout) view.findViewById(R.id.dots_ll);
			imageUrlList = new ArrayList<String>();
			imageUrlList.add("http://api.sample.example/CS/1.png");
			imageUrlList.add("http://api.sample.example/CS/2.png");
			imageUrlList.add("http://api.sample.example/CS/3.png");
			imageUrlList.add("http://api.sample.example/CS/4.png");
			imageUrlList.add("http://api.sample.example/CS/5.png");
			// initdot must run before the RollViewPager is created, because it fills myDotList,
			// which the pager receives; the count 5 matches the five URLs above.
			initdot(5);
			RollViewPager mViewPage = new RollViewPager(ct, myDotList, R.drawable.line_focus, R.drawable.line_normal);
			mViewPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mViewPage.setTitleList(null, null);
			mViewPage.setImageUrlList(imageUrlList);
			mViewPage.startRoll();

			// Clearing the container first keeps a second banner from stacking on the first if
			// this block runs again.
			top_news_viewpager.removeAllViews();
			top_news_viewpager.addView(mViewPage);

			// 初始化 circle listview
			this.circleList.clear();
			// One Circle object is added four times, so all four rows share one instance and a
			// change to it shows in every row.
			Circle circle = new Circle();
			circle.setResource(R.drawable.ic_launcher);
			circle.setCircleTitle("Angelababy");
			circle.setCircleContent("Angelababy");
			circleList.add(circle);
			circleList.add(circle);
			circleList.add(circle);
			circleList.add(circle);
			lv_circle = (NonScrollListView) view.findViewById(R.id.lv_circle);
			circleAdapter = new CircleAdapter(ct, R.layout.item_academic_circle, circleList);
			Log.d("devlog", circleList.size() + "");
			lv_circle.setAdapter(circleAdapter);
			isLoad = true;

		}
		return view;
	}

	@Override
	public void initData() {

	}

	/**
	 * Replaces myDotList and the children of dots_ll with size new views, each 12dp by 6dp with
	 * 5px side margins; size 5 gives five dots, with only the first using line_focus.
	 */
	private void initdot(int size) {

		myDotList = new ArrayList<View>();
		dots_ll.removeAllViews();
		LinearLayout.LayoutParams params;
		for (int i = 0; i < size; i++) {
			params = new LinearLayout.LayoutParams(CommonUtil.dip2px(ct, 12), CommonUtil.dip2px(ct, 6));
			View dot = new View(ct);
			params.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(params);
			if (i == 0) {
				dot.setBackgroundResource(R.drawable.line_focus);
			} else {
				dot.setBackgroundResource(R.drawable.line_normal);
			}
			myDotList.add(dot);
			dots_ll.addView(dot);
		}
	}

	@Override
	public void refresh(Context context) {

	}

}
