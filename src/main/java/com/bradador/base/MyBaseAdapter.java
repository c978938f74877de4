/*
 * Base list adapter holding the list subclasses fill. getItem returns null while the list is null,
 * and item ids are just positions.
 */
package com.bradador.base;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类。
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected List<T> list;

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
