/*
 * Lists course items from a list supplied at construction. Every call inflates a fresh row and
 * fills it with the item's cover (loaded through the shared BitmapUtils from BitmapHelp), title,
 * points price (积分), lesson count (课时) and a hot value in the right-hand text.
 */
package com.bradador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bradador.R;
import com.bradador.bean.CourseListBean;
import com.bradador.utils.BitmapHelp;

import java.util.List;

public class CourseDetailAdapter extends BaseAdapter {
    private List<CourseListBean.CourseItem> courseItems;
    private Context context;
    public CourseDetailAdapter(Context context,List<CourseListBean.CourseItem> courseItems){
        // Holds the caller's list by reference; changes to it appear after notifyDataSetChanged.
        this.courseItems=courseItems;
        this.context=context;
    }
    @Override
    public int getCount() {
        return courseItems.size();
    }

    @Override
    public Object getItem(int position) {
        return courseItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseListBean.CourseItem courseItem=courseItems.get(position);
        LayoutInflater layoutInflater=LayoutInflater.from(context);
        // convertView is ignored, so each call inflates a new row and looks up its views again;
        // with a null parent the root's XML layout params are not applied.
        View view=layoutInflater.inflate(R.layout.item_course_detail,null);
        ImageView course_image= (ImageView) view.findViewById(R.id.course_image);
        TextView tv_item_title= (TextView) view.findViewById(R.id.tv_item_title);
        TextView tv_keshi= (TextView) view.findViewById(R.id.tv_keshi);
        TextView tv_jifen= (TextView) view.findViewById(R.id.tv_jifen);
        TextView right_tv= (TextView) view.findViewById(R.id.right_tv);
        BitmapUtils bitmapUtils= BitmapHelp.getBitmapUtils();
        bitmapUtils.display(course_image, courseItem.img);
        tv_item_title.setText(courseItem.title);
        tv_jifen.setText(courseItem.money+"积分");
        tv_keshi.setText(courseItem.keshi+"课时");
        // Concatenating with an empty string converts hot to a String, so the text overload of
        // setText is used.
        right_tv.setText(courseItem.hot+"");
        return view;
    }
}
