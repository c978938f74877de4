/*
 * ArrayAdapter that fills one row per Circle. It reuses convertView when one is given and
 * otherwise inflates the layout id passed to the constructor. That layout must contain
 * image_circle_head, tv_circle_title and tv_circle_content.
 */
package com.bradador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradador.R;
import com.bradador.bean.Circle;

import java.util.List;

/**
 * 学术圈列表：每行一个头像、标题和内容（item_academic_circle）。
 */
public class CircleAdapter extends ArrayAdapter<Circle> {

	/**
	 * Kept so new rows can be inflated from the same layout id given to the superclass.
	 */
	private int resource;

	public CircleAdapter(Context context, int resource, List<Circle> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// attachToRoot is false because the list view adds the row to itself.
			view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		Circle circle = getItem(position);
		((ImageView) view.findViewById(R.id.image_circle_head)).setImageResource(circle.getResource());
		((TextView) view.findViewById(R.id.tv_circle_title)).setText(circle.getCircleTitle());
		((TextView) view.findViewById(R.id.tv_circle_content)).setText(circle.getCircleContent());
		return view;
	}
}
