/*
 * Base for tab fragments. onAttach keeps the activity as ct. onCreateView gets the subclass's view
 * and detaches it from any old parent so a cached view can be reused. onActivityCreated then calls
 * initData. refresh lets the host reload data, and isLoad and isChange are flags shared with
 * subclasses and the host.
 */
package com.bradador.base;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 主界面各页签的基础Fragment。
 */
public abstract class BaseFragment extends Fragment {

	public Context ct;
	/**
	 * 界面是否已经创建（子类缓存自己的view）
	 */
	public boolean isLoad = false;
	/**
	 * 数据是否已加载成功，为false时MainActivity会调用refresh
	 */
	public boolean isChange = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// ct is set before onCreateView and initData run, so both can use it.
		ct = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView may return the same View each time, and adding a View that still has a parent
		// throws IllegalStateException, so it is removed first.
		View view = initView(inflater);
		// 缓存的view可能还挂在上一次的父布局上
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs on every onActivityCreated, so initData can run again when the fragment's view is
		// recreated.
		initData();
	}

	public abstract View initView(LayoutInflater inflater);

	public abstract void initData();

	public abstract void refresh(Context context);
}
