/*
 * Shows a list of strings as a side menu with one highlighted position, which starts at 0.
 * changeSelected moves the highlight and redraws only when the position actually changes.
 */
package com.bradador.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradador.R;

import java.util.List;

public class SelectCourseAdapter extends ArrayAdapter<String> {
	private int resourceId;
	private int mSelect = 0;   //选中项

	public SelectCourseAdapter(Context context, int resource,
			List<String> objects) {
		super(context,resource,objects);
		resourceId=resource;
	}

	/**
	 * @param position 新的选中项
	 */
	public void changeSelected(int position){
		if(position != mSelect){
			mSelect = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String title=getItem(position).toString();
		// Inflates a new row on each call without a parent and ignores convertView.
		View view= LayoutInflater.from(getContext()).inflate(resourceId, null);
		TextView tv_title= (TextView) view.findViewById(R.id.tv_course_item);
		tv_title.setText(title);

		// The selected row gets a white background and green text; other rows get a gray
		// background and keep the layout's text color, since every row is freshly inflated.
		if(mSelect==position){
			tv_title.setBackgroundResource(R.drawable.course_left_white);
			tv_title.setTextColor(Color.parseColor("#24c12a"));
		}else{
			tv_title.setBackgroundResource(R.drawable.course_left_gray);
		}

		return view;
	}
}
